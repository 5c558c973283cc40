package kiv.heuristic

import kiv.instantiation.Substlist
import kiv.kivstate.Devinfo
import kiv.lemmabase.Lemmainfo
import kiv.proof.{Goalinfo, Maingoaltype, Seq}
import kiv.rule.Lemmaarg
import kiv.util.basicfuns.{fail, orl}

/**
 * The elimination heuristics: they insert the elimination lemmas (lemmas with the feature "elim")
 * of the current theorem base with the rule "insert elim lemma", whose test decides whether a lemma
 * applies to the goal. Lemmas whose proof uses the lemma being proved are left out. "var elimination"
 * uses only the lemmas that eliminate a variable: their first premise is an equation x = t.
 */
object elimination {
  def elim_lemmas(devinfo : Devinfo) : List[Lemmainfo] = {
    val base = devinfo.devinfobase
    base.thelemmas.filter(linfo => linfo.linfo_features.contains("elim") &&
      orl({ linfo.fail_if_lemma_not_good_for_current_proof(devinfo.devinfosysinfo, base); true }, false))
  }

  def eliminate(heuname : String, lemmas : List[Lemmainfo], seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo =
    if (goalinfo.goaltype != Maingoaltype) fail()
    else heufct.first_applicable(lemmas)(linfo =>
      heufct.apply_rule_silent("insert elim lemma", Lemmaarg(linfo.lemmaname, Substlist(Nil, Nil)), heuname,
                               seq, goalinfo, devinfo))

  def h_elimination(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo =
    eliminate("elimination", elim_lemmas(devinfo), seq, goalinfo, devinfo)

  def h_elimination_var(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo =
    eliminate("var elimination", elim_lemmas(devinfo).filter(linfo => linfo.thelemma.ant match {
      case phi :: _ => phi.eqp && (phi.term1.xovp || phi.term2.xovp)
      case Nil => false }), seq, goalinfo, devinfo)
}
