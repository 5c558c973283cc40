/*
 * Defines four pre-parsed data sort definition variants over a sort symbol, a list of constructor
 * definitions and a comment, split by whether they have setters and whether they are partial. The
 * two opdefs methods build a sort's operation definitions by merging each constructor's
 * definitions in turn with detunion. Only the complete variants are handled there; the partial
 * ones raise Brancherror. Saving writes three fields plus a setter flag, and the Predatasortdef
 * loader reads that flag back to choose the class.
 */
package kiv.parser

import kiv.basic.Brancherror
import kiv.util.KivType
import kiv.util.primitive.detunion
import kiv.signature.Fctdef

sealed abstract class Allpredatasortdef extends KivType {
  def datasortsym : Symbol;
  def preconstructordeflist : List[Preconstructordef];
  def datasortcomment : String;

  /**
   * The fold starts from an empty list, and each constructor's definitions are the first argument
   * to detunion with the accumulated list second. The setter variant asks each constructor for its
   * setter-aware definitions instead.
   */
  def allpredatasortdef_opdefs =  this match { 
    case Predatasortdef(_, constructordeflist, _) =>
      constructordeflist.foldLeft[List[Fctdef]] (List[Fctdef]()) { case (ops, preconstructordef) =>
      	detunion(preconstructordef.preconstructordef_opdefs(datasortsym), ops) }
    case Predatasortsetdef(_, constructordeflist, _) => 
      constructordeflist.foldLeft[List[Fctdef]] (List[Fctdef]()) { case (ops, preconstructordef) =>
      	detunion(preconstructordef.preconstructorsetdef_opdefs(datasortsym), ops) }
    // Partial sort definitions have no operation definitions here, so calling this on them fails.
    case _ : Partialpredatasortdef | _ : Partialpredatasortsetdef => throw new Brancherror
  }

  /**
   * Uses the same fold as allpredatasortdef_opdefs but draws on the constructors' newer opdefs
   * methods.
   */
  def newallpredatasortdef_opdefs =  this match { 
    case Predatasortdef(_, constructordeflist, _) =>
    	constructordeflist.foldLeft[List[Fctdef]] (List[Fctdef]()) { case (ops, preconstructordef) =>
      	  detunion(preconstructordef.newpreconstructordef_opdefs(datasortsym), ops) }
    case Predatasortsetdef(_, constructordeflist, _) =>
    	constructordeflist.foldLeft[List[Fctdef]] (List[Fctdef]()) { case (ops, preconstructordef) =>
      	  detunion(preconstructordef.newpreconstructorsetdef_opdefs(datasortsym), ops) }
    case _ : Partialpredatasortdef | _ : Partialpredatasortsetdef => throw new Brancherror
  }
}  
case class Predatasortdef(override val datasortsym : Symbol, 
    				  override val preconstructordeflist : List[Preconstructordef],
    				  override val datasortcomment : String) extends Allpredatasortdef {  
  /**
   * The trailing false marks the saved record as having no setters.
   */
  override def convertSave = {
    (this.getClass.getName, List(datasortsym, preconstructordeflist, datasortcomment, false))
  }}; 

/**
 * The 4 is the expected field count, matching the four values saved by convertSave.
 */
object Predatasortdef { def convertLoad() : (Int, Array[Any] => Any) = (4, (fields : Array[Any]) => {
    val sort = fields(0).asInstanceOf[Symbol]
    val constructordeflist = fields(1).asInstanceOf[List[Preconstructordef]]
    val datasortcomment = fields(2).asInstanceOf[String]
    // the fourth field tells whether the sort was saved with setters
    val hassetters = fields(3).asInstanceOf[Boolean]
    // A saved true rebuilds a Predatasortsetdef, and false a Predatasortdef.
    if (hassetters) Predatasortsetdef(sort, constructordeflist, datasortcomment) else Predatasortdef(sort, constructordeflist, datasortcomment)})}

case class Predatasortsetdef(override val datasortsym : Symbol, 
    				  override val preconstructordeflist : List[Preconstructordef],
    				  override val datasortcomment : String) extends Allpredatasortdef {  
  /**
   * The trailing true is the flag that the loader turns back into a setter sort.
   */
  override def convertSave = {
    (this.getClass.getName, List(datasortsym, preconstructordeflist, datasortcomment, true))
  }};

case class Partialpredatasortdef(override val datasortsym : Symbol, 
    				  override val preconstructordeflist : List[Preconstructordef],
    				  override val datasortcomment : String) extends Allpredatasortdef;

case class Partialpredatasortsetdef(override val datasortsym : Symbol, 
    				  override val preconstructordeflist : List[Preconstructordef],
    				  override val datasortcomment : String) extends Allpredatasortdef;
