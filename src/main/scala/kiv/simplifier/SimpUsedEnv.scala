package kiv.simplifier

import kiv.expr.{Expr, Xov, variables}
import kiv.proof.{Fmainfo, Seq}
import kiv.util.{KivType, primitive}

/** A sequent after simplification: closed, or a structured sequent. */
trait Okstructseq extends KivType

case object Closed extends Okstructseq

/** The outcome of simplifying one formula of the sequent. */
sealed abstract class SimplificationResult
/** The run ended: with the resulting sequent, or None when it failed. */
case class SuccessfulFinishedSimplification(res : Option[Okstructseq]) extends SimplificationResult
/** The formula was simplified and the run goes on. */
case object SuccessfulUnfinishedSimplification extends SimplificationResult
/** The formula could not be simplified. */
case object UnsuccessfulSimplification extends SimplificationResult

/**
 * What a simplifier run records: the formulas already forwarded, whether this is the first round,
 * the formulas forwarded from the start, the rules used and their count, whether anything was
 * simplified, whether the rules were printed and the equations dropped.
 */
case class SimpUsedEnv(var alreadyforwarded : List[Expr], var first_round : Boolean, selvt : List[Expr],
                       var usedrules : List[Csimprule], var usedrulno : Int, var simplified : Boolean,
                       var rulesprinted : Boolean, var dropeqs : List[Expr]) extends KivType {
  def setSimplified() : Unit = simplified = true
  def simplified_success() : Unit = simplified = true

  /** Records the use of rule ru. */
  def pushur(ru : Userule) : Boolean = {
    usedrules = ru :: usedrules
    usedrulno += 1
    true
  }

  /** Takes over the state of other (a copy saved before or made by another thread). */
  def writeback(other : SimpUsedEnv) : Unit = {
    alreadyforwarded = other.alreadyforwarded
    first_round = other.first_round
    usedrules = other.usedrules
    usedrulno = other.usedrulno
    simplified = other.simplified
    rulesprinted = other.rulesprinted
    dropeqs = other.dropeqs
  }

  /**
   * Sorts formulas into a structured sequent: conjunctions in the antecedent and disjunctions and
   * implications in the succedent are split, negations change sides, existential quantifiers in
   * the antecedent and universal ones in the succedent are dropped (their variables renamed away
   * from freevars and the variables seen so far), true and false are removed. Closed if false is
   * in the antecedent, true or a reflexive equation in the succedent, or a formula on both sides.
   */
  def convert_topfmalist_strseq(antfmas : List[Expr], sucfmas : List[Expr], freevars : List[Xov]) : Okstructseq = {
    val strseq = Structseq.empty_strseq.copy()
    var forbs = antfmas.foldLeft(sucfmas.foldLeft(freevars)((vs, phi) => primitive.detunion(vs, phi.free)))((vs, phi) => primitive.detunion(vs, phi.free))
    def dropquant(phi : Expr) : Expr = {
      val vars = phi.vl.varlist1
      val newvars = variables.get_new_vars_if_needed(vars, forbs)
      forbs = primitive.detunion(forbs, newvars)
      phi.fma.replace(vars, newvars, false)
    }
    def add(li : List[Expr], phi : Expr) = if (li contains phi) li else li :+ phi
    var ants = antfmas
    var sucs = sucfmas
    while (ants.nonEmpty || sucs.nonEmpty) {
      if (ants.nonEmpty) {
        val phi = ants.head
        ants = ants.tail
        if (phi.falsep) return Closed
        else if (phi.truep) ()
        else if (phi.negp) sucs = phi.fma :: sucs
        else if (phi.conp) ants = phi.fma1 :: phi.fma2 :: ants
        else if (phi.exp) ants = dropquant(phi) :: ants
        else if (phi.equp) { if (phi.term1 != phi.term2) strseq.anteqs = add(strseq.anteqs, phi) }
        else if (phi.predp) strseq.antpreds = add(strseq.antpreds, phi)
        else if (phi.progfmap) strseq.antdls = add(strseq.antdls, phi)
        else strseq.antothers = add(strseq.antothers, phi)
      } else {
        val phi = sucs.head
        sucs = sucs.tail
        if (phi.truep) return Closed
        else if (phi.falsep) ()
        else if (phi.negp) ants = phi.fma :: ants
        else if (phi.disp) sucs = phi.fma1 :: phi.fma2 :: sucs
        else if (phi.impp) { ants = phi.fma1 :: ants; sucs = phi.fma2 :: sucs }
        else if (phi.allp) sucs = dropquant(phi) :: sucs
        else if (phi.equp) { if (phi.term1 == phi.term2) return Closed else strseq.suceqs = add(strseq.suceqs, phi) }
        else if (phi.predp) strseq.sucpreds = add(strseq.sucpreds, phi)
        else if (phi.progfmap) strseq.sucdls = add(strseq.sucdls, phi)
        else strseq.sucothers = add(strseq.sucothers, phi)
      }
    }
    val antall = strseq.anteqs ::: strseq.antpreds ::: strseq.antothers ::: strseq.antdls
    val sucall = strseq.suceqs ::: strseq.sucpreds ::: strseq.sucothers ::: strseq.sucdls
    if (sucall.exists(phi => antall.contains(phi) || (phi.equp && strseq.anteqs.contains(kiv.expr.FormulaPattern.Eq(phi.term2, phi.term1)))))
      Closed
    else strseq
  }

  def seqtostructseq(seq : Seq) : Okstructseq = convert_topfmalist_strseq(seq.ant, seq.suc, seq.free)

  /** The simplified formulas sorted into a structured sequent (dlp: they come from a dl formula). */
  def simplify_predlogic(antfmas : List[Expr], sucfmas : List[Expr], freevars : List[Xov], dlp : Boolean) : Okstructseq =
    convert_topfmalist_strseq(antfmas, sucfmas, freevars)

  /** As simplify_predlogic; every resulting formula gets the info of the first formula (the callers give one). None: closed. */
  def newsimplify_predlogic(antfis : List[(Expr, Fmainfo)], sucfis : List[(Expr, Fmainfo)], freevars : List[Xov],
                            dlp : Boolean) : Option[NewStructseq] = {
    val finfo = (antfis ::: sucfis).headOption.map(_._2).getOrElse(Fmainfo.default_fmainfo)
    simplify_predlogic(antfis.map(_._1), sucfis.map(_._1), freevars, dlp) match {
      case strseq : Structseq => Some(strseq.toNewStructseq(finfo))
      case _ => None
    }
  }

  /**
   * Simplifies all formulas of strseq (with the infos of its dl formulas) and returns whether the
   * rules were printed, the result, the infos of the remaining dl formulas, the used rules, the
   * forwarded formulas and the dropped equations.
   */
  def simplify_strseq(strseq : Structseq, antinfos : List[Fmainfo], sucinfos : List[Fmainfo], indhypp : Boolean,
                      simplifiedp : Boolean) :
      Option[(Boolean, Okstructseq, (List[Fmainfo], List[Fmainfo]), List[Csimprule], List[Expr], List[Expr])] = {
    simplified = simplifiedp
    val state = SimpAllEnvNew.init_simpallenv(strseq, antinfos, sucinfos, this, first_round, indhypp)
    val (res, infos) = SimpAllEnvNew.simplify_all_fmas(state)
    Some((rulesprinted, res, infos, usedrules, alreadyforwarded, dropeqs))
  }
}

object SimpUsedEnv {
  def empty_simpusedenv(alreadyforwarded : List[Expr], first_round : Boolean = true, selvt : List[Expr] = Nil) : SimpUsedEnv =
    SimpUsedEnv(alreadyforwarded, first_round, selvt, Nil, 0, false, false, Nil)
}
