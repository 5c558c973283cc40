/*
 * Program node holding Java type declarations, a statement and an expression meant as its
 * variable.
 */
package kiv.prog

import kiv.expr._
import kiv.printer.prettyprint._
import kiv.basic.Typeerror
import kiv.java._
import kiv.mvmatch._

case class Javaunit(override val xjkxov: Expr, override val jktypedeclarations: Jktypedeclarations, override val jkstatement: Jkstatement) extends Prog with PatProg {
   override def javaunitp = true
   /**
    * Casts lazily; any non-variable expression raises a Typeerror here.
    */
   override def jkxov : Xov = xjkxov match { case x : Xov => x
                                    case e => throw Typeerror(List(lformat("jkxov: Nonvariable ~A", xjkxov), "Type error in jkxov")) }

}
