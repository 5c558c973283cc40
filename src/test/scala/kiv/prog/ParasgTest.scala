/*
 * Tests how parsubst turns substitutions into parallel or sequential assignments, how assignments
 * are type-checked, and which variables a Java compound assignment assigns.
 */
package kiv.prog

import org.junit.Test
import org.junit.Assert._
import kiv.basic.Typeerror
import kiv.expr._
import kiv.signature.globalsig

class ParasgTest {
  private val nat = globalsig.nat_sort
  private val x = Xov(Symbol("x"), nat, false)
  private val y = Xov(Symbol("y"), nat, false)

  @Test def parallelSubstitutionBecomesAssignments() : Unit = {
    // A parallel substitution becomes one Parasg1 with an Asg for each variable and term pair, in
    // order.
    assertEquals(Some(Parasg1(List(Asg(x, y), Asg(y, x)))), parsubst.parsubst_to_parasg(List(x, y), List(y, x)))
    // the swap needs a new variable: z := x; x := y; y := z
    val Some(Comp(Parasg1(List(Asg(z, `x`))), Comp(Parasg1(List(Asg(`x`, `y`))), Parasg1(List(Asg(`y`, z2)))))) =
      parsubst.parsubst_to_seqasg(List(x, y), List(y, x), List(x, y))
    // The pattern binds z and z2 separately, so this checks that the temporary written first is
    // the one read last.
    assertEquals(z, z2)
    assertTrue(z != x && z != y)
  }

  @Test def assignmentsAreChecked() : Unit = {
    val b = Xov(Symbol("b"), globalsig.bool_sort, false)
    // Assigning the boolean b to the nat x mismatches sorts, so this must throw a Typeerror.
    try { parsubst.seqsubst_to_seqasg(List(x), List(b)); fail("no type error") } catch { case _ : Typeerror => }
    // Assigning x twice in one parallel assignment is refused in the same way.
    try { progconstrs.mkparasg1(List(Asg(x, y), Asg(x, x))); fail("no type error") } catch { case _ : Typeerror => }
  }

  @Test def assignedVariablesOfACompoundAssignment() : Unit = {
    // a[i = x] += y assigns i (the array element is no variable)
    val (i, a) = (Xov(Symbol("i"), nat, false), Xov(Symbol("a"), nat, false))
    val lhs = kiv.java.Jkarrayaccess(kiv.java.Jklocvaraccess(a, null), kiv.java.Jklocvarassign(i, kiv.java.Jklocvaraccess(x, null), null), null)
    assertEquals(List(i), kiv.java.Jkcompassign(lhs, "+int=", kiv.java.Jklocvaraccess(y, null), null).asgv)
  }
}
