/*
 * Pairs a parameter's type with an expression that is expected to be a variable.
 */
package kiv.java

import kiv.basic._
import kiv.util._

import kiv.expr._
import kiv.printer.prettyprint
import kiv.signature._

case class Jkparameter(jkparamtype: Jktype,xjkxov: Expr) extends KivType with CvarsJkparameter with CurrentsigJkparameter{

  /**
   * Any non-Xov expression raises Typeerror naming its printed form.
   */
  def jkxov:Xov = xjkxov match {
    case x:Xov => x
    case e => throw new Typeerror(List(prettyprint.lformat("jkxov: Nonvariable ~A",xjkxov),
        "Type error in jkxov") )
  }
  
}
