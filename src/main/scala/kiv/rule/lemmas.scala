package kiv.rule

import kiv.expr.{Expr, Xov}
import kiv.expr.exprfuns.mkeq
import kiv.instantiation.Substlist
import kiv.kivstate.Devinfo
import kiv.proof.{Goalinfo, Seq}

/** Helpers of the lemma rules. */
object lemmas {
  /**
   * Links the VD induction hypotheses of a lemma (uninstantiated lemhypos0, instantiated
   * lemhypos) to the goal's hypotheses (seqhypos): for each lemma hypothesis whose predicate the
   * goal's hypotheses use, the equation of its instantiated induction term with the goal's term.
   */
  def mk_eqs_indhyps(lemhypos0 : List[Expr], lemhypos : List[Expr], seqhypos : List[Expr]) : List[Expr] =
    lemhypos0.zip(lemhypos).flatMap { case (h0, h) =>
      seqhypos.find(s => h0.vdindhypp && s.vdindhypp && s.fct == h0.fct).map(s => mkeq(h.termlist.head, s.termlist.head))
    }

  /**
   * The instance of the lemma (free variables fvars_lem) from the given partial instances: the
   * variables restvars they leave open are matched against the goal (seq) under each given
   * instance, and the user picks or enters their terms (in which the goal's free variables
   * fvars_seq may occur), in the order of fvars_lem. Without open variables the first given
   * instance is the instance.
   */
  def complete_substs_and_get_match_lemma_input(fvars_lem : List[Xov], substs : List[Substlist], lemmaname : String,
                                                lem : Seq, rotp : Boolean, fvars_seq : List[Xov], seq : Seq,
                                                restvars : List[Xov], goalinfo : Goalinfo, devinfo : Devinfo) : Substlist =
    if (restvars.isEmpty) substs.head
    else {
      val pairs = substs.flatMap { su =>
        val inst = lem.subst_seq(su.suvarlist, su.sutermlist, true, false)
        val found = try kiv.rule.lemma.match_apply_lemma_subst_both(seq, lemmaname, inst, goalinfo, devinfo.devinfosysinfo, restvars, false)._1
                    catch { case kiv.basic.Stoperror => Nil }
        found.map(m => (su, Substlist(su.suvarlist ::: m.suvarlist, su.sutermlist ::: m.sutermlist)))
      }
      val completed = pairs.map(_._2)
      val rest = ruleio.get_match_lemma_input_print_used_substs(lemmaname, restvars, completed, lem, None, fvars_seq, Nil,
                                                               devinfo.get_unitinfo.unitinfocursig)
      val base = pairs.find { case (_, c) =>
        rest.suvarlist.zip(rest.sutermlist).forall(p => c.suvarlist.zip(c.sutermlist).contains(p))
      }.map(_._1).getOrElse(substs.head)
      kiv.instantiation.substitutionfct.sort_substlist(
        Substlist(base.suvarlist ::: rest.suvarlist, base.sutermlist ::: rest.sutermlist), fvars_lem)
    }
}
