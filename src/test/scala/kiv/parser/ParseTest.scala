package kiv.parser

import kiv.basic.{Parsererror, Typeerror}
import kiv.expr._
import kiv.proof.Seq
import kiv.prog.{Apl, Call, Proc}
import kiv.signature.{defnewsig, globalsig}
import kiv.spec.checkenrgendataspec
import org.junit.Assert._
import org.junit.Test

class ParseTest {
  @Test def declarationsThenFormulasOverTheNatSpec() : Unit = {
    val oldsig = globalsig.readcurrentsig
    try parseOverNat() finally defnewsig.setcurrentsig(oldsig)
  }

  private def parseOverNat() : Unit = {
    defnewsig.setcurrentspecsig(checkenrgendataspec.get_nat_spec)
    Parse.parse_any("variables u, u1 : nat;")
    Parse.parse_any("procedures q nat : nat nonfunctional;")
    Parse.parse_any("predicates pp : nat, nat;")
    val u = Parse.parse_expr("u").asInstanceOf[Xov]
    val u1 = Parse.parse_expr("u1").asInstanceOf[Xov]
    assertEquals(Xov(Symbol("u1"), globalsig.nat_type, false), u1)
    val Call(q : Proc, Apl(List(`u`), List(`u1`), Nil)) = Parse.parse_prog("q(u; u1)")
    val pp = globalsig.current_sig_entries(Symbol("pp")).head.asInstanceOf[Expr]
    // the box takes the atomic formula after it; the quantifier reaches to the end; + binds tighter than <
    assertEquals(All(Vl1(List(u)), Box(Call(q, Apl(List(u), List(u1), Nil)), Ap(pp, List(u, u1)))),
                 Parse.parse_expr("all u. [q(u; u1)] pp(u, u1)"))
    val less = Ap(globalsig.nat_less, List(u, Ap(globalsig.nat_add, List(u, u1))))
    assertEquals(Seq(List(less), List(Ap(globalsig.eq_op, List(u, u1)))), Parse.parse_seq("u < u + u1 |- u = u1"))
    assertEquals(less, Parse.parse_any("u < u + u1"))
    // an incomplete formula, an undeclared operation, an argument of the wrong sort and trailing text are refused
    for (bad <- List("u < ", "f(u)", "pp(u, u < u1)", "u < u1 u"))
      assertTrue(bad, scala.util.Try(Parse.parse_expr(bad)).failed.toOption.exists(_.isInstanceOf[Parsererror]))
    // an equation between a nat and a formula is refused by the term constructor
    assertThrows(classOf[Typeerror], () => Parse.parse_expr("u = (u < u1)"))
  }

  /** Quantifiers and string literals print as they are read. */
  @Test def quantifiersAndStringsPrintAsRead() : Unit = {
    val oldsig = globalsig.readcurrentsig
    try {
      defnewsig.setcurrentspecsig(checkenrgendataspec.get_nat_spec)
      Parse.parse_any("variables u, u1 : nat; predicates named : string, nat;")
      assertEquals(Numstring("walk", globalsig.string_sort), Parse.parse_expr("named(\"walk\", u)").asInstanceOf[Ap].termlist.head)
      for (text <- List("all u, u1. u < u1 -> (ex u. u1 = u + u)", "(all u. named(\"walk\", u)) and not (ex u1. u < u1)"))
        assertEquals(text, kiv.printer.prettyprint.xpp(Parse.parse_expr(text)))
    } finally defnewsig.setcurrentsig(oldsig)
  }
}
