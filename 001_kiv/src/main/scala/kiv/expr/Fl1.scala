/*
 * Wraps a single expression list that can be saved by class name, but its convertLoad always
 * throws Fileerror.
 */
package kiv.expr

import kiv.basic.Fileerror
import kiv.printer.Prepenv
import kiv.printer.Prepobj

case class Fl1(override val fmalist1: List[Expr]) extends Fl
{override def convertSave = (this.getClass.getName, List(fmalist1));
 override def fl1p = true;
 override def prep(container: Any, pos:Int, pe: Prepenv): Prepobj = pe.prep_fl1(container, pos, this);}
object Fl1{def convertLoad: (Any, Array[Any] => Any) =  throw new Fileerror(List("Cannot load an obsolete Fl1"));}
