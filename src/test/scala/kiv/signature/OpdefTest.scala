/*
 * Checks that the loader from Opdef.convertLoad turns saved five-field arrays into constant,
 * predicate or function definitions, that Pty2Ty reuses the signature's sort objects, and that
 * malformed arrays raise Fileerror.
 */
package kiv.signature

import kiv.basic.Fileerror
import kiv.expr.{Funtype, Sort}
import kiv.parser.{Prefuntype, Presort}
import org.junit.Assert._
import org.junit.Test

class OpdefTest {
  private val load = Opdef.convertLoad()._2
  private val nat = Presort(Symbol("nat"))

  /** A saved op definition comes back as constant, predicate or function by its type. */
  @Test def loadsOpdefsByKind() : Unit = {
    assertEquals(Constdef(Symbol("c"), Symbol("nat"), "a"), load(Array(Symbol("c"), nat, 0, None, "a")))
    // A function type with result sort bool loads as Prddef, which keeps only the argument sorts.
    assertEquals(Prddef(Symbol("p"), List(nat), 0, ""),
                 load(Array(Symbol("p"), Prefuntype(List(nat), Presort(Symbol("bool"))), 0, None, "")))
    assertEquals(Fctdef(Symbol("f"), List(nat), nat, 9, ""), load(Array(Symbol("f"), Prefuntype(List(nat), nat), 9, None, "")))
  }

  /** Loaded sorts are the signature's shared objects. */
  @Test def typesShareSorts() : Unit = {
    val ty = Opdef.Pty2Ty(Prefuntype(List(nat), Presort(Symbol("bool"))))
    assertEquals(Funtype(List(Sort(Symbol("nat"))), globalsig.bool_sort), ty)
    // assertSame checks identity, so an equal but freshly built sort would fail here.
    assertSame(globalsig.bool_sort, ty.typ)
    assertSame(globalsig.nat_sort, ty.typelist.head)
  }

  @Test def rejectsBadDefinitions() : Unit = {
    // A plain sort with number 1, or a filled fourth field, is rejected.
    assertThrows(classOf[Fileerror], () => load(Array(Symbol("c"), nat, 1, None, "")))
    assertThrows(classOf[Fileerror], () => load(Array(Symbol("d"), nat, 0, Some("dom"), "")))
  }
}
