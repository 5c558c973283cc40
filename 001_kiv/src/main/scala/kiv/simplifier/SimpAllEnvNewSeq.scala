/*
 * Converts a sequent into a structured sequent, runs the simplifier over it and rebuilds the goal
 * info from the outcome. simplify_seq_ext installs the rewrite and forward functions, creates a
 * fresh used environment and calls simplify_seq, turning any missing result or user error into
 * fail(). simplify_seq sorts antecedent formulas into main (dl) formulas, an optional induction
 * hypothesis and predicate-logic formulas, converts them and hands them to simplify_strseq. Its
 * result is passed on unchanged when the goal closed, marked as a side goal when no main formulas
 * remain, or given fresh main and side formula counts.
 */
package kiv.simplifier

import kiv.basic.Usererror
import kiv.expr.Expr
import kiv.expr.FormulaPattern.Neg
import kiv.printer.prettyprint.lformat
import kiv.proof.{Goalinfo, Maingoaltype, Seq, Sidegoaltype}
import kiv.util.basicfuns.{fail, orl, print_error_anyfail}
import kiv.util.primitive.{mk_append, remove_duplicates}

trait SimpAllEnvNewSeq {
  // The self-type lets both methods read ant, suc and free of the sequent this trait is mixed
  // into.
  self: Seq =>
  def seqtostructseq: Okstructseq = {
    val ses = SimpUsedEnv.empty_simpusedenv(Nil)
    ses.seqtostructseq(self)
  }

  def simplify_seq_ext(goalinfo: Goalinfo, simpstuff: Datasimpstuff, forwardinfo: Forwardsimpinfo, options: kiv.kivstate.Options): (Boolean, Okstructseq, List[Csimprule], Goalinfo, List[Expr], List[Expr]) = {
    globalsimpopts.simp_simpstuff = simpstuff
    // The used environment is seeded with the formulas that forwardinfo already forwarded.
    val simpusedenv = SimpUsedEnv.empty_simpusedenv(forwardinfo.alreadyforwardedfmas)
    simpstuff.dsimplist.maybe_install_rewrite_functions
    forwardinfo.theforwardrules.maybe_install_forward_functions

    val simp_res = try {
      orl(() => simplify_seq(simpusedenv, goalinfo),
        () => print_error_anyfail(lformat("Unexpected failure in simplify-seq with ~A", self)))
    }
    catch {
      // A Usererror is not passed on but replaced by the generic fail(), just as an empty result
      // is below.
      case (error: Usererror) => throw fail()
    }
    if (simp_res.isDefined) {
      simp_res.get
    } else {
      throw fail()
    }
  }

  def simplify_seq(simpusedenv: SimpUsedEnv, goalinfo: Goalinfo): Option[(Boolean, Okstructseq, List[Csimprule], Goalinfo, List[Expr], List[Expr])] = {
    val goaltype = goalinfo.goaltype

    val maingoaltypep = (goaltype == Maingoaltype)
    val antfmas = ant
    val sucfmas = suc

    val ind_hypp = goalinfo.indhypinfos.nonEmpty
    // The induction hypothesis sits at index antmainfmano for a main goal, and is the last
    // antecedent formula otherwise.
    val indhyp_li = if (ind_hypp)
      if (maingoaltypep)
        List(antfmas(goalinfo.antmainfmano))
      else List(antfmas.last)
    else Nil

    val freeseq = free
    val okstructseq = if (maingoaltypep) {
      val antmainfmano = goalinfo.antmainfmano
      val antdls = antfmas.take(antmainfmano) ::: indhyp_li
      // formulas behind the main formulas (and the induction hypothesis) are predicate logic formulas
      val allpls = antfmas.drop(if (ind_hypp) 1 + antmainfmano else antmainfmano).reverse
      // Negated formulas move to the succedent without their negation, so after reversing, [a, ¬b]
      // yields antpls [a] and sucpls [b].
      val antpls = allpls.filterNot(x => x.negp)
      val sucpls = allpls.filter(x => x.negp)
      val okpl_strseq = simpusedenv.convert_topfmalist_strseq(antpls, sucpls.map(x => x.fma), freeseq)

      okpl_strseq match {
        case Closed => Some(simpusedenv.rulesprinted, Closed, (Nil, Nil),
          simpusedenv.usedrules, simpusedenv.alreadyforwarded, simpusedenv.dropeqs)
        case strseq: Structseq =>
          val okres_strseq = strseq.setSucdls(sucfmas).setAntdls(antdls)
          simpusedenv.simplify_strseq(okres_strseq, goalinfo.antfmainfos, goalinfo.sucfmainfos, ind_hypp, simpusedenv.simplified)
      }
    } else {
      // The hypothesis is held out of conversion and put back as the only antecedent dl formula.
      val xant = if (ind_hypp) antfmas.init else antfmas
      val okxstrseq = simpusedenv.convert_topfmalist_strseq(xant.reverse, sucfmas.reverse, freeseq)

      okxstrseq match {
        case Closed => Some(simpusedenv.rulesprinted, Closed,
          (Nil, Nil), simpusedenv.usedrules,
          simpusedenv.alreadyforwarded, simpusedenv.dropeqs)
        case strseq: Structseq =>
          val okres_strseq = strseq.setAntdls(indhyp_li)
          simpusedenv.simplify_strseq(okres_strseq, Nil, Nil, ind_hypp, simpusedenv.simplified)
      }
    }

    okstructseq match {
      case Some((rulesprinted, okres_strseq, (res_antinfos, res_sucinfos),
      res_usedrules, res_alreadyforwarded, res_dropeqs)) =>
        okres_strseq match {
          case Closed => Some((rulesprinted, okres_strseq, remove_duplicates(res_usedrules),
            goalinfo, res_alreadyforwarded, res_dropeqs))
          case structseq: Structseq =>
            val res_antdls = structseq.antdls
            val res_sucdls = structseq.sucdls
            // Without a hypothesis (or in a main goal) no dl formula may remain; with one in a
            // side goal, only the hypothesis may remain in the antecedent.
            if (if (maingoaltypep || !ind_hypp) res_antdls.isEmpty && res_sucdls.isEmpty
            else res_sucdls.isEmpty && res_antdls.length <= 1) Some(rulesprinted, structseq,
              remove_duplicates(res_usedrules), goalinfo.setGoaltype(Sidegoaltype),
              res_alreadyforwarded, res_dropeqs)
            else {
              // Its length becomes sidefmano; succedent equations, predicates and others are
              // counted as negations in the antecedent.
              val antplfmas = mk_append(List(remove_duplicates(structseq.anteqs), remove_duplicates(structseq.suceqs).map(x => Neg(x)),
                remove_duplicates(structseq.antpreds), remove_duplicates(structseq.sucpreds).map(x => Neg(x)),
                remove_duplicates(structseq.antothers), remove_duplicates(structseq.sucothers).map(x => Neg(x))))
              // The hypothesis is excluded from antmainfmano, so three remaining antecedent dls
              // with one hypothesis give 2.
              Some(rulesprinted, structseq, remove_duplicates(res_usedrules),
                goalinfo.setSucfmainfos(res_sucinfos).setAntfmainfos(res_antinfos).setSucmainfmano(res_sucdls
                  .length).setAntmainfmano(res_antdls.length - indhyp_li.length).setSidefmano(antplfmas
                  .length), res_alreadyforwarded, res_dropeqs)
            }
        }
      case None => None
    }
  }

}
