/*
 * Checked assignment constructors; each throws a type error with a formatted message unless the
 * left side is a variable.
 */
package kiv.prog

import kiv.expr.Expr
import kiv.printer.prettyprint._
import kiv.util.basicfuns._

object asgconstrs{

  def mkasg(vari : Expr, term : Expr) : Assign =
    if(!vari.varp) throw mktypeerror(List(lformat ("left side is not a variable in assignment ~A := ~A", vari, term),
					 "dynamic type error in mkasg"))
    else if(!(vari.typ eq term.typ)) throw mktypeerror(List(lformat ("sorts ~A and ~A do not match in assignment ~A := ~A",
						    vari.typ, term.typ, vari, term),
					 "dynamic type error in mkasg"))
    else Asg(vari, term)

  //constructor for random assignment.
  def mkrasg(vari : Expr) : Assign =
    if(!vari.varp) throw mktypeerror(List(lformat("not a variable in random assignment ~A := [?]", vari),
    "dynamic type error in mkasg"))
  else Rasg(vari)

}
