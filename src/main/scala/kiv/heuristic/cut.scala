package kiv.heuristic

import kiv.expr.{Expr, Type}
import kiv.kivstate.Devinfo
import kiv.mvmatch.PatMatch
import kiv.proof.{Goalinfo, Maingoaltype, Seq}
import kiv.rule.{Cutrule, Fmaarg}
import kiv.util.basicfuns.{fail, orl}

/**
 * The cut heuristics. A cut rule (from a lemma marked cut) says: when a term matching its condition
 * occurs in the goal, cut with its formula instantiated by the match. A cut is done only if neither
 * the formula nor its negation is already in the goal, so each cut is done once per branch.
 * "cut" looks at the terms of the whole goal, "weak cut" only at those of the antecedent.
 * "axiom cut" uses the cut rules of the axioms and lemmas of the used specifications only.
 */
object cut {
  def init_h_cut(devinfo : Devinfo) : Devinfo = {
    val sysinfo = devinfo.devinfosysinfo
    devinfo.set_devinfosysinfo(sysinfo.set_heuristic_info("cut", Axcutrulesheuinfo(sysinfo.sysdatas.cutrulelist)))
  }

  def init_h_axiom_cut(devinfo : Devinfo) : Devinfo = {
    val sysinfo = devinfo.devinfosysinfo
    val rules = cutfct.gen_cutrules(devinfo.devinfobase, sysinfo.sysdatas.speclemmabases, false)
    devinfo.set_devinfosysinfo(sysinfo.set_heuristic_info("axiom cut", Axcutrulesheuinfo(rules)))
  }

  /** The instances of the cut formulas for the terms, not yet in the goal, without duplicates. */
  def cut_fmas(terms : List[Expr], cutrules : List[(Type, List[Cutrule])], seq : Seq) : List[Expr] =
    terms.distinct.flatMap(t => cutrules.find(_._1 == t.typ).map(_._2).getOrElse(Nil).flatMap(cr =>
      orl({ val matcher = cr.cutcondexpr.patmatch(t, List[PatMatch]())
            List(cr.cutfma.apply_patmatch(matcher)) }, Nil)))
      .distinct.filterNot(phi => seq.ant.contains(phi) || seq.suc.contains(phi) ||
                                 seq.ant.contains(phi.negate) || seq.suc.contains(phi.negate))

  /** Cuts with the rules of the info (set by the init function) named infoname. */
  def cut_with(infoname : String, heuname : String, terms : List[Expr], seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo =
    if (goalinfo.goaltype != Maingoaltype) fail()
    else {
      val rules = devinfo.devinfosysinfo.get_heuristic_info(infoname).axcutrulelist
      heufct.first_applicable(cut_fmas(terms, rules, seq))(phi =>
        heufct.apply_rule_silent("cut formula", Fmaarg(phi), heuname, seq, goalinfo, devinfo))
    }

  def h_cut(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo =
    cut_with("cut", "cut", (seq.ant ::: seq.suc).flatMap(heufct.subterms), seq, goalinfo, devinfo)

  def h_weak_cut(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo =
    cut_with("cut", "weak cut", seq.ant.flatMap(heufct.subterms), seq, goalinfo, devinfo)

  def h_axiom_cut(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo =
    cut_with("axiom cut", "axiom cut", (seq.ant ::: seq.suc).flatMap(heufct.subterms), seq, goalinfo, devinfo)
}
