package kiv.expr

import org.junit.Test
import org.junit.Assert._
import kiv.basic.{Brancherror, Typeerror}
import kiv.signature.globalsig
import kiv.expr.FormulaPattern.{Con, Dis}

class TermsTest {
  private val nat = globalsig.nat_sort
  private val x = Xov(Symbol("x"), nat, false)
  private val y = Xov(Symbol("y"), nat, false)
  private val z = Xov(Symbol("z"), nat, false)
  private val p = Xov(Symbol("p"), globalsig.bool_sort, false)
  private val q = Xov(Symbol("q"), globalsig.bool_sort, false)
  private def succ(t : Expr) = exprconstrs.mkap(globalsig.nat_succ, List(t))
  /** all y. x = y */
  private val phi = exprconstrs.mkall(Vl1(List(y)), exprfuns.mkeq(x, y))

  @Test def substitutionRenamesCapturingBoundVariables() : Unit = {
    // (all y. x = y)[x := y + 1]: the bound y is renamed so the y of the term stays free
    val All(Vl1(List(y0 : Xov)), body) = phi.subst(List(x), List(succ(y)), true, false)
    assertTrue(y0 != y && y0 != x && y0.typ == nat)
    assertEquals(exprfuns.mkeq(succ(y), y0), body)
    // a bound variable is not substituted, and the formula is kept as it is
    assertSame(phi, phi.subst(List(y), List(z), true, false))
    assertEquals(Fl1(List(exprfuns.mkeq(z, z))), Fl1(List(exprfuns.mkeq(x, z))).subst_fl(List(x), List(z), Nil, true, false))
    // pairs that substitute a variable by itself are dropped (the result is reversed)
    assertEquals((List(z), List(succ(z))), substrepl.remove_nullsubsts(List(x, z), List(x, succ(z)), Nil, Nil))
    assertThrows(classOf[Typeerror], () => phi.subst(List(x, y), List(z), true, false))
  }

  @Test def renamingReplacesBoundAndFreeVariables() : Unit = {
    assertEquals(exprconstrs.mkall(Vl1(List(z)), exprfuns.mkeq(x, z)), phi.replace(List(y), List(z), true))
    val fl = Fl1(List(phi))
    assertEquals(Fl1(List(exprconstrs.mkall(Vl1(List(y)), exprfuns.mkeq(z, y)))), fl.repl(List(x), List(z), Nil, true))
    assertSame(fl, fl.repl(List(q), List(p), Nil, true))
    // a variable is only renamed into one of its own type
    assertThrows(classOf[Typeerror], () => phi.replace(List(x), List(p), true))
  }

  @Test def variablesOfTermsWithBinders() : Unit = {
    val psi = exprconstrs.mkex(Vl1(List(z)), exprfuns.mkcon(phi, exprfuns.mkeq(succ(z), x)))
    // all variables, bound ones too, in the order they first occur
    assertEquals(List(z, y, x), psi.cvars_expr)
    assertEquals(List(y, x, p), Fl1(List(phi, p)).cvars_fl)
    assertEquals(List(x), psi.free)
    // a binder over a non-variable is rejected
    assertThrows(classOf[Brancherror], () => All(Vl1(List(globalsig.nat_zero)), p).cvars_expr)
  }

  @Test def conjunctionsAndDisjunctions() : Unit = {
    val r = exprfuns.mkeq(x, y)
    assertEquals(Con(p, Con(q, r)), formulafct.mk_conjunction(List(p, q, r)))
    assertEquals(Dis(p, Dis(q, r)), formulafct.mk_disjunction(List(p, q, r)))
    assertEquals(globalsig.bool_true, formulafct.mk_conjunction(Nil))
    assertEquals(globalsig.bool_false, formulafct.mk_disjunction(Nil))
    // true and false are folded away
    val (t, f) = (globalsig.bool_true, globalsig.bool_false)
    assertEquals(p, formulafct.mk_t_f_conjunction(List(t, p, t)))
    assertEquals(f, formulafct.mk_t_f_conjunction(List(p, f, q)))
    assertEquals(Dis(p, q), formulafct.mk_t_f_disjunction(List(f, p, q, f)))
    assertEquals(t, formulafct.mk_t_f_disjunction(List(p, t)))
    assertEquals(Con(t, p), formulafct.mkrawconjunction(List(t, p)))
    assertThrows(classOf[Typeerror], () => formulafct.mk_conjunction(List(p, x)))
  }

  @Test def charAppendedToStringIsAString() : Unit = {
    // the numeral function of + : char, string => string, as the simplifier calls it
    val r = kiv.simplifier.numeralfuns.call_numeralfun(Symbol("RW::|+:char, string => string|"),
              List(Numstring("a", globalsig.char_type), Numstring("bc", globalsig.string_sort)))
    assertEquals(Numstring("abc", globalsig.string_sort), r)
  }

  @Test def applicationOfAMetavariableIsNotConcrete() : Unit = {
    assertFalse(Ap(Termmv(Symbol("$f"), Funtype(List(nat), nat), false, false), List(x)).concrete_exprp)
    assertTrue(succ(x).concrete_exprp)
  }
}
