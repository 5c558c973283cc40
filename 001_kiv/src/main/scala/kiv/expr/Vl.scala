/*
 * Represents variable lists in three shapes: a plain expression list (Vl1), a
 * list–metavariable–list pattern (Vl3), and a lone metavariable (Vlmv). The base class answers
 * false to each shape test and raises Typeerror from each accessor, so callers test vl1p, vl3p or
 * vlmvp before reading fields. Saving checks NewSave.inPatExpr, because metavariables may only be
 * written inside pattern expressions, and loading a Vl1 or Vl3 raises Fileerror.
 */
package kiv.expr

import kiv.basic.{Fileerror, Typeerror}
import kiv.fileio.NewSave
import kiv.mvmatch.PatVl
import kiv.prog._
import kiv.signature.{Sigentry, SigopsymsVl}
import kiv.spec._
import kiv.tl.TlFctVl
import kiv.util.KivType

sealed abstract class Vl extends KivType with TlFctVl with VariablesVl
      with DLTLprogpVl with ApplyMappingVl with ApplyMorphismVl with SubstReplVl
      with ConcreteVl with SigopsymsVl with GlobvarsCalledprocsVl
      with VarsVl with CvarsVl with kiv.signature.CurrentsigVl with kiv.prog.DetermVl {
  /**
   * Shape tests that default to false; each subclass below sets exactly one of them to true.
   */
  def vlmvp = false
  def vl3p = false
  def vl1p = false
  /**
   * Each accessor by default raises a Typeerror naming the runtime class, so reading a field the
   * shape lacks fails at once.
   */
  def vlmvsym : Symbol = throw new Typeerror(List(simpleClassName + ".vlmvsym undefined"))
  def varlist1 : List[Xov] = throw new Typeerror(List(simpleClassName + ".varlist1 undefined"))
  def vlmv : Vlmv = throw new Typeerror(List(simpleClassName + ".vlmv undefined"))
  def varlist2 : List[Xov] = throw new Typeerror(List(simpleClassName + ".varlist2 undefined"))
  //methods for a general list of PatVariables
  def xvarlist1 : List[Expr] = throw new Typeerror(List(simpleClassName + ".xvarlist1 undefined"))
  def xvarlist2 : List[Expr] = throw new Typeerror(List(simpleClassName + ".xvarlist2 undefined"))
}

object Vl1{
  def convertLoad():(Int, Array[Any]=>Any) = throw new Fileerror(List("Cannot load an obsolete Vl1"))
}
case class Vl1(override val xvarlist1:List[Expr]) extends Vl {
  override def vl1p = true
  override def convertSave =
    // Outside a PatExpr, a Vl1 is saved only if every element is a variable, so a list holding a
    // metavariable is rejected. An empty list passes, since exists finds nothing.
    if(!NewSave.inPatExpr && xvarlist1.exists(!_.xovp)){
      throw new Fileerror(List("Trying to save Vl1 with Mvs outside PatExpr"))
    }else (getClass.getName, factors)

  /**
   * The cast holds because forall has just confirmed that each element is a variable; an empty
   * list yields Nil.
   */
  override def varlist1 = if(xvarlist1.forall(_.xovp)) xvarlist1.asInstanceOf[List[Xov]] 
    else throw new Typeerror(List(kiv.printer.prettyprint.lformat("varlist1: Nonvariables ~A", xvarlist1),
				  "Type error in varlist1"))
  override def prep(container:Any,pos:Int,pe:kiv.printer.Prepenv) =
             pe.prep_vl1(container,pos,this)

}

object Vl3{
  def convertLoad():(Int, Array[Any]=>Any) = throw new Fileerror(List("Cannot load an obsolete Vl3"))
}
case class Vl3(override val xvarlist1:List[Expr], override val vlmv:Vlmv, override val xvarlist2:List[Expr]) extends Vl {
 override def vl3p = true
  // A Vl3 always carries a Vlmv, so unlike a Vl1 it is saved only inside a PatExpr.
  override def convertSave = if(NewSave.inPatExpr) (getClass.getName, factors)
    else throw new Fileerror(List("Trying to save Vl3 outside PatExpr"))
  override def varlist1 = if(xvarlist1.forall(_.xovp)) xvarlist1.asInstanceOf[List[Xov]] 
    else throw new Typeerror(List(kiv.printer.prettyprint.lformat("varlist1: Nonvariables ~A", xvarlist1),
				  "Type error in varlist1"))

  // Applies the same check as varlist1 to the list that follows the metavariable.
  override def varlist2 = if(xvarlist2.forall(_.xovp)) xvarlist2.asInstanceOf[List[Xov]] 
    else throw new Typeerror(List(kiv.printer.prettyprint.lformat("varlist2: Nonvariables ~A", xvarlist2),
				  "Type error in varlist2"))
  override def prep(container:Any,pos:Int,pe:kiv.printer.Prepenv) = pe.prep_vl3(container,pos,this)
}

case class Vlmv (override val vlmvsym:Symbol) extends Vl with PatVl with Sigentry {

  /**
   * The signature entry is keyed by the metavariable symbol itself.
   */
  def entrysym = vlmvsym

  override def convertSave = if(NewSave.inPatExpr) (getClass.getName, factors)
    else throw new Fileerror(List("Trying to save Vlmv outside PatExpr"))
  override def vlmvp = true
}
