/*
 * Pairs an expression with a string; all other behaviour comes from the mixed-in traits.
 */
package kiv.java
import kiv.util.KivType
import kiv.expr._
import kiv.latex._
import kiv.signature._

case class Jktype(expr:Expr,string:String) extends KivType with LatexJavaJktype with PrimtcJktype with JkJktype
  with SubstReplJktype with CvarsJktype with CurrentsigJktype
  { def jktypep = true }
