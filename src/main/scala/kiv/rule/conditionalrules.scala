package kiv.rule

import kiv.expr.Expr
import kiv.expr.exprfuns.mkneg
import kiv.proof.{Seq, Text, Tree}
import kiv.proof.treeconstrs.mkvtree
import kiv.util.basicfuns.fail

/**
 * The refinements of the conditional rules for a conditional as the first program of the first
 * formula of the succedent (..rf) or the antecedent (..lf), under a diamond (d), strong diamond
 * (sd) or box (b): both cases with the test or its negation added to the antecedent, only the
 * then-branch (pos, the test is known to hold) or only the else-branch (neg). They fail on any
 * other sequent.
 */
object conditionalrules {
  private def branches(phi : Expr, modality : Expr => Boolean) : (Expr, Expr, Expr) =
    if (modality(phi) && phi.prog.ifp) {
      val stm = phi.prog
      (stm.bxp, kiv.prog.progfct.mkcprogfma(phi, stm.prog1, phi.fma), kiv.prog.progfct.mkcprogfma(phi, stm.prog2, phi.fma))
    } else fail()

  private def right(modality : Expr => Boolean, cases : Int)(seq : Seq) : Tree = seq.suc match {
    case phi :: rest =>
      val (b, thn, els) = branches(phi, modality)
      val prems = cases match {
        case 0 => List(Seq(b :: seq.ant, thn :: rest), Seq(mkneg(b) :: seq.ant, els :: rest))
        case 1 => List(Seq(seq.ant, thn :: rest))
        case _ => List(Seq(seq.ant, els :: rest))
      }
      mkvtree(seq, prems, Text("if right"))
    case _ => fail()
  }

  private def left(modality : Expr => Boolean, cases : Int)(seq : Seq) : Tree = seq.ant match {
    case phi :: rest =>
      val (b, thn, els) = branches(phi, modality)
      val prems = cases match {
        case 0 => List(Seq(thn :: b :: rest, seq.suc), Seq(els :: mkneg(b) :: rest, seq.suc))
        case 1 => List(Seq(thn :: rest, seq.suc))
        case _ => List(Seq(els :: rest, seq.suc))
      }
      mkvtree(seq, prems, Text("if left"))
    case _ => fail()
  }

  private val dia : Expr => Boolean = _.diap
  private val sdia : Expr => Boolean = _.sdiap
  private val box : Expr => Boolean = _.boxp

  val conditional_drf : Seq => Tree = right(dia, 0)
  val conditional_sdrf : Seq => Tree = right(sdia, 0)
  val conditional_brf : Seq => Tree = right(box, 0)
  val conditional_dlf : Seq => Tree = left(dia, 0)
  val conditional_sdlf : Seq => Tree = left(sdia, 0)
  val conditional_blf : Seq => Tree = left(box, 0)
  val conditional_pos_drf : Seq => Tree = right(dia, 1)
  val conditional_pos_sdrf : Seq => Tree = right(sdia, 1)
  val conditional_pos_brf : Seq => Tree = right(box, 1)
  val conditional_neg_drf : Seq => Tree = right(dia, 2)
  val conditional_neg_sdrf : Seq => Tree = right(sdia, 2)
  val conditional_neg_brf : Seq => Tree = right(box, 2)
  val conditional_pos_dlf : Seq => Tree = left(dia, 1)
  val conditional_pos_sdlf : Seq => Tree = left(sdia, 1)
  val conditional_pos_blf : Seq => Tree = left(box, 1)
  val conditional_neg_dlf : Seq => Tree = left(dia, 2)
  val conditional_neg_sdlf : Seq => Tree = left(sdia, 2)
  val conditional_neg_blf : Seq => Tree = left(box, 2)
}
