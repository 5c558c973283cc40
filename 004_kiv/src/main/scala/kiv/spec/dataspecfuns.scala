/*
 * Builds the pieces of a data specification (selectors, constructor definitions and data sort
 * definitions) from already parsed operations and comments, checking their shape at run time. Each
 * checking builder throws a Typeerror naming itself when its check fails. mkconstructordef picks
 * one of four constructor builders, depending on whether there are selectors and whether a
 * constructor predicate is given.
 */
package kiv.spec

import kiv.basic.Typeerror
import kiv.expr._
import kiv.parser.{PreSelector, PreType}

object dataspecfuns {

  /**
   * The priority must lie strictly between -2 and 2, so only -1, 0 and 1 are accepted; any other
   * value throws.
   */
  def mkpreselector(selectorsym : Symbol, pretype : PreType, prioint : Int, selectorcomment : String) : PreSelector =
    if( -2 < prioint && prioint < 2 ) PreSelector(selectorsym, pretype, prioint, selectorcomment)
    else throw Typeerror(List("dynamic type error in mkpreselector"))

  /**
   * Only an operation for which opp holds may become a selector.
   */
  def mkselector(selectorfct : Op, selectorcomment : String) : Selector =
    if( selectorfct.opp ) Selector(selectorfct, selectorcomment)
    else throw Typeerror(List("dynamic type error in mkselector"))

  /**
   * Because && binds tighter than ||, the constant passes if it is an operation of sort type, or
   * if numintp or numstringp holds on its own. The result has no selectors and no constructor
   * predicate.
   */
  def mkcconstrdef(constructorconst : NumOp, constructorcomment : String) =
    if( constructorconst.opp && constructorconst.typ.sortp || constructorconst.numintp || constructorconst.numstringp )
      Constructordef(constructorconst, List[Selector](), constructorcomment, None)
    else throw Typeerror(List("dynamic type error in mkcconstrdef"))

  /**
   * Takes the selector list as given, without any check.
   */
  def mkconstrdef(constructorfct : NumOp, selectorlist : List[Selector], constructorcomment : String) =
    Constructordef(constructorfct, selectorlist, constructorcomment, None)


  /**
   * With setters, each constructor contributes its list of setter operations from
   * all_setops_constructordef, in constructor order; without setters that field is None.
   */
  def mkdatasortdef(so : TyCo, constructordeflist : List[Constructordef], datasortcomment : String, with_setters : Boolean) =
    if (with_setters) Datasortdef(so.toType, constructordeflist, datasortcomment, Some(constructordeflist.map(_.all_setops_constructordef)))
    else Datasortdef(so.toType, constructordeflist, datasortcomment, None)

  /**
   * Same check as mkcconstrdef, but the constructor predicate and its comment are stored as Some.
   */
  def mkcconstrprddef(constructorconst : NumOp, constructorcomment : String, constructorprd : Op, constructorprdcomment : String) =
    if( constructorconst.opp && constructorconst.typ.sortp || constructorconst.numintp || constructorconst.numstringp )
      Constructordef(constructorconst, List[Selector](), constructorcomment, Some((constructorprd, constructorprdcomment)))
    else throw Typeerror(List("dynamic type error in mkconstrprddef"))

  def mkconstrprddef(constructorfct : NumOp, selectorlist : List[Selector], constructorcomment : String, constructorprd : Op, constructorprdcomment : String) =
    Constructordef(constructorfct, selectorlist, constructorcomment, Some((constructorprd, constructorprdcomment)))

  /**
   * An empty selector list goes to a checked constant builder, so a bad constant throws here. A
   * non-empty list goes to an unchecked builder. A present predicate selects the variant that
   * stores it.
   */
  def mkconstructordef(constructorfct : NumOp, selectorlist : List[Selector], constructorcomment : String, optconstructorprd : Option[(Op, String)]) =
    if (selectorlist.isEmpty) if (optconstructorprd.isEmpty) mkcconstrdef(constructorfct, constructorcomment)
                              else mkcconstrprddef(constructorfct, constructorcomment, optconstructorprd.get._1, optconstructorprd.get._2)
    else                      if (optconstructorprd.isEmpty) mkconstrdef(constructorfct, selectorlist, constructorcomment)
                              else mkconstrprddef(constructorfct, selectorlist, constructorcomment, optconstructorprd.get._1, optconstructorprd.get._2)

}
