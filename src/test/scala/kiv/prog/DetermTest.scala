/*
 * Tests determp on programs, blocks, boxes, diamonds and calls, and shows that determp on a
 * procedure declaration whose procedure is undeclared throws a Typeerror.
 */
package kiv.prog

import org.junit.Test
import org.junit.Assert._
import kiv.basic.Typeerror
import kiv.expr._
import kiv.signature.globalsig

class DetermTest {
  private val nat = globalsig.nat_sort
  private val x = Xov(Symbol("x"), nat, false)
  private val y = Xov(Symbol("y"), nat, false)
  private val b = Xov(Symbol("b"), globalsig.bool_sort, false)
  /**
   * The assignment x := y serves as the deterministic body in every case below.
   */
  private val asg = Parasg1(List(asgconstrs.mkasg(x, y)))
  private val fpl = procpdlconstrs.mkfpl(List(x), List(y), Nil)

  @Test def deterministicProgramsAndDeclarations() : Unit = {
    // An if on b with deterministic branches is itself deterministic.
    val body = progconstrs.mkif(b, asg, Skip)
    assertTrue(abstractionconstr.mkabstractionc(fpl, body).determp)
    // Declaring x with the value of y keeps the block deterministic, and determp looks into the
    // program of the box.
    assertTrue(Box(Vblock(vdlconstrs.mkvdl1(List(vdlconstrs.mkvardecl(x, y))), body), b).determp)
    // a random declaration, a choose and a random assignment make a choice
    assertFalse(Vblock(vdlconstrs.mkvdl1(List(vdlconstrs.mkrvardecl(x))), body).determp)
    assertFalse(Dia(progconstrs.mkchoose(Vl1(List(x)), b, asg), b).determp)
    assertFalse(abstractionconstr.mkabstractionc(fpl, Parasg1(List(asgconstrs.mkrasg(x)))).determp)
    // a call is deterministic as its procedure symbol is declared
    val mode = Mode(List(nat), List(nat), Nil)
    val apl = progconstrs.mkapl(List(x), List(y), Nil)
    // The two calls differ only in the two boolean flags of their Proc, and these alone decide
    // determp here.
    assertTrue(progconstrs.mkcall(Proc(Symbol("f"), mode, true, true), apl).determp)
    assertFalse(progconstrs.mkcall(Proc(Symbol("g"), mode, false, false), apl).determp)
  }

  @Test def undeclaredProceduresAreRejected() : Unit = {
    val pre = Preprocdeclc(Proc(Symbol("f"), fpl.mode, false, true), b, fpl, asg, Nil, None)
    // The catch accepts only a Typeerror; any other exception escapes and fails the test.
    try { pre.determp; fail("no type error") } catch { case _ : Typeerror => }
  }
}
