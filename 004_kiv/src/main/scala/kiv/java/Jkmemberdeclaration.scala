/*
 * Models the member declarations of a Java class as a sealed case-class hierarchy: fields,
 * methods, constructors, static and instance initializers, and class members holding a class name.
 * The abstract base defines a false kind predicate and a throwing accessor for every kind's parts.
 * Each case class turns on its own predicate and supplies its own accessors as constructor vals.
 * Callers check a predicate such as jkmethoddeclarationp before calling that kind's accessors.
 */
package kiv.java

import kiv.basic.Typeerror
import kiv.expr._

object JkmemberdeclarationList {
  /**
   * Implicit conversion that wraps a plain List[Jkmemberdeclaration], so list-level methods from
   * the wrapper's mixed-in traits can be called directly on the list.
   */
  implicit def toJkmemberdeclarationList(jkmemberdeclarationlist : List[Jkmemberdeclaration]) : JkmemberdeclarationList = new JkmemberdeclarationList(jkmemberdeclarationlist);
}
/**
 * Holds the wrapped list as given; every list-level operation comes from the mixed-in traits.
 */
class JkmemberdeclarationList(val jkmemberdeclarationlist: List[Jkmemberdeclaration]) extends ShortarithJkmemberdeclarationList with LocvarsJkmemberdeclarationList with AnalyseJkmemberdeclarationList with kiv.signature.CurrentsigJkmemberdeclarationList
/**
 * Java class member declaration jkmemberdeclaration
 */
sealed abstract class Jkmemberdeclaration extends kiv.util.KivType with ShortarithJkmemberdeclaration with VisitsJkmemberdeclaration with LocvarsJkmemberdeclaration with ConstantsJkmemberdeclaration with PrimtcMembersJkmemberdeclaration with MemoryJkmemberdeclaration with HierarchyJkmemberdeclaration with kiv.expr.CvarsJkmemberdeclaration with kiv.signature.CurrentsigJkmemberdeclaration
{
  /**
   * No subclass overrides this, so it is true for every member declaration.
   */
  def jkmemberdeclarationp: Boolean = true
  /**
   * Kind predicates: each case class below sets exactly one of these six to true, so at most one
   * holds for any value.
   */
  def jkfielddeclarationp: Boolean = false
  def jkmethoddeclarationp: Boolean = false
  def jkconstructordeclarationp: Boolean = false
  def jkinstanceinitializerp: Boolean = false
  def jkstaticinitializerp: Boolean = false
  def jkmemberdeclclassp: Boolean = false
  /**
   * Accessors for parts that a kind lacks throw a Typeerror whose message joins simpleClassName
   * with the accessor name. Calling jkmd_name on a Jkfielddeclaration therefore fails instead of
   * returning a default.
   */
  def jkfd_modifiers : List[Jmodifier] = throw(new Typeerror(List(simpleClassName ++ ".jkfd_modifiers undefined")))
  def jkfd_type : Jktype = throw(new Typeerror(List(simpleClassName ++ ".jkfd_type undefined")))
  def jkfd_fieldspec : Expr = throw(new Typeerror(List(simpleClassName ++ ".jkfd_fieldspec undefined")))
  def jkfd_init : Jkvarinitializer = throw(new Typeerror(List(simpleClassName ++ ".jkfd_init undefined")))
  def jkmd_modifiers : List[Jmodifier] = throw(new Typeerror(List(simpleClassName ++ ".jkmd_modifiers undefined")))
  def jkmd_type : Jktype = throw(new Typeerror(List(simpleClassName ++ ".jkmd_type undefined")))
  def jkmd_name : String = throw(new Typeerror(List(simpleClassName ++ ".jkmd_name undefined")))
  def jkmd_params : List[Jkparameter] = throw(new Typeerror(List(simpleClassName ++ ".jkmd_params undefined")))
  def jkmd_throws : List[Expr] = throw(new Typeerror(List(simpleClassName ++ ".jkmd_throws undefined")))
  def jkmd_block: Jkstatement = throw(new Typeerror(List(simpleClassName ++ ".jkmd_block undefined")))
  def jkcd_modifiers : List[Jmodifier] = throw(new Typeerror(List(simpleClassName ++ ".jkcd_modifiers undefined")))
  def jkcd_name: String = throw(new Typeerror(List(simpleClassName ++ ".jkcd_name undefined")))
  def jkcd_params : List[Jkparameter] = throw(new Typeerror(List(simpleClassName ++ ".jkcd_params undefined")))
  def jkcd_throws: List[Expr] = throw(new Typeerror(List(simpleClassName ++ ".jkcd_throws undefined")))
  def jkcd_block : Jkstatement = throw(new Typeerror(List(simpleClassName ++ ".jkcd_block undefined")))
  def jkinstanceinitializer : Jkstatement = throw(new Typeerror(List(simpleClassName ++ ".jkinstanceinitializer undefined")))
  def jkstaticinitializer : Jkstatement = throw(new Typeerror(List(simpleClassName ++ ".jkstaticinitializer undefined")))
  def jkclassname : Expr = throw(new Typeerror(List(simpleClassName++".jkclassname undefined")))

}


/**
 * A field declaration supplies only the four jkfd_ accessors; every jkmd_, jkcd_ and initializer
 * accessor still throws.
 */
case class Jkfielddeclaration (override val jkfd_modifiers:List[Jmodifier], override val jkfd_type:Jktype,override val jkfd_fieldspec:Expr, override val jkfd_init:Jkvarinitializer) extends Jkmemberdeclaration
{
  override def jkfielddeclarationp = true
}
/**
 * A method declaration supplies the six jkmd_ accessors, including a return type and a body
 * statement.
 */
case class Jkmethoddeclaration(override val jkmd_modifiers:List[Jmodifier], override val jkmd_type:Jktype,override val jkmd_name:String,override val jkmd_params:List[Jkparameter],override val jkmd_throws:List[Expr],override val jkmd_block:Jkstatement) extends Jkmemberdeclaration
{
  override def jkmethoddeclarationp = true
}
/**
 * A constructor supplies the five jkcd_ accessors; unlike a method it has no return type.
 */
case class Jkconstructordeclaration(override val jkcd_modifiers:List[Jmodifier], override val jkcd_name:String,override val jkcd_params:List[Jkparameter],override val jkcd_throws:List[Expr],override val jkcd_block:Jkstatement) extends Jkmemberdeclaration
{
  override def jkconstructordeclarationp = true
}

/**
 * A static initializer carries only its statement, read through jkstaticinitializer.
 */
case class Jkstaticinitializer(override val jkstaticinitializer : Jkstatement) extends Jkmemberdeclaration
{
  override def jkstaticinitializerp = true
}
case class Jkinstanceinitializer(override val jkinstanceinitializer : Jkstatement) extends Jkmemberdeclaration
{
  override def jkinstanceinitializerp = true
}
/**
 * Holds the class name as an Expr rather than a String, and defines no other parts.
 */
case class Jkmemberdeclclass(override val jkclassname : Expr)extends Jkmemberdeclaration
{
  override def jkmemberdeclclassp = true
}
