/*
 * Holds an Flmv between two expression lists, and Fileerror is thrown both on save and on load.
 */
package kiv.expr

import kiv.basic.Fileerror
import kiv.printer.Prepenv
import kiv.printer.Prepobj

case class Fl3(override val fmalist1: List[Expr],override val flmv : Flmv, override val fmalist2: List[Expr]) extends Fl
{override def convertSave: (String, List[Any]) = throw new Fileerror(List("Trying to save Fl3"));
 /**
  * Printing passes the container and position straight to prep_fl3.
  */
 override def fl3p = true; override def prep(container: Any, pos:Int, pe: Prepenv): Prepobj = pe.prep_fl3(container, pos, this);}
object Fl3{def convertLoad: (Any, Array[Any] => Any) =  throw new Fileerror(List("Cannot load an obsolete Fl3"));}
