package kiv.simplifier

import kiv.expr.Expr
import kiv.kivstate.Options
import kiv.proof.{Fmainfo, Seq}
import kiv.rule.{Extrasimplifierresult, Testresult}
import kiv.util.basicfuns.fail

/** Tests of rules by the simplifier: does a formula follow from a sequent? */
object plsimplifier {
  /**
   * Whether the simplifier with the rules of simpstuff (and the formulas already forwarded in
   * forwardinfo) closes seq with phi added to the succedent: then the rules it used, else fail.
   */
  def logic_test_new(seq : Seq, phi : Expr, simpstuff : Datasimpstuff, options : Options, forwardinfo : Forwardsimpinfo,
                     quietp : Boolean) : Testresult = {
    val used = SimpUsedEnv.empty_simpusedenv(forwardinfo.alreadyforwardedfmas, true, simpstuff.selvt)
    val saved = globalsimpopts.simp_simpstuff
    globalsimpopts.simp_simpstuff = simpstuff
    val res = try used.seqtostructseq(Seq(seq.ant, seq.suc :+ phi)) match {
      case strseq : Structseq =>
        used.simplify_strseq(strseq, strseq.antdls.map(_ => Fmainfo.default_fmainfo),
                             strseq.sucdls.map(_ => Fmainfo.default_fmainfo), false, false).map(_._2)
      case closed => Some(closed)
    } finally globalsimpopts.simp_simpstuff = saved
    if (res.contains(Closed)) Extrasimplifierresult(used.usedrules, Nil) else fail()
  }

  def logic_test(seq : Seq, phi : Expr, simpstuff : Datasimpstuff, options : Options, forwardinfo : Forwardsimpinfo,
                 quietp : Boolean) : Testresult =
    logic_test_new(seq, phi, simpstuff, options, forwardinfo, quietp)
}
