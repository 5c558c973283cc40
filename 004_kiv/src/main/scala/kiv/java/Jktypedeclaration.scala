/*
 * Models the Java type declarations and compilation-unit entries (doc comment, package, imports,
 * classes, interfaces) as one sealed hierarchy. The base class gives every field accessor a
 * default that throws Typeerror, and each case class overrides only the fields it holds and sets
 * exactly one kind flag. Callers therefore test a flag such as jkclassdeclarationp before reading
 * that kind's fields. A list of declarations gets its list-level operations through an implicit
 * wrapper, JktypedeclarationList, which mixes in further traits.
 */
package kiv.java

import kiv.basic._
import kiv.util._
import kiv.expr._
import kiv.command.CheckProofsJktypedeclarationList
import kiv.signature.CurrentsigJktypedeclaration

/**
 * Importing this conversion lets a plain List[Jktypedeclaration] call the JktypedeclarationList
 * methods directly.
 */
object JktypedeclarationList {

  // Implicit Conversions:
  implicit def toJktypedeclarationList(jktypedeclarationlist: List[Jktypedeclaration]): JktypedeclarationList =
                 // Each implicit conversion builds a new wrapper around the given list.
                 new JktypedeclarationList(jktypedeclarationlist)
}

/**
 * Only stores the list; all behaviour comes from the mixed-in traits, which work on
 * jktypedeclarationlist.
 */
class JktypedeclarationList(val jktypedeclarationlist: List[Jktypedeclaration])
   extends CheckProofsJktypedeclarationList
   with CheckJktypedeclarationList
   with ShortarithJktypedeclarationList
   with VisitsJktypedeclarationList
   with CallsJktypedeclarationList
   with BaseJktypedeclarationList
   with LocvarsJktypedeclarationList
   with Java2KivJktypedeclarationList
   with ConstantsJktypedeclarationList
   with FulltcJktypedeclarationList
   with PrimtcJktypedeclarationList
   with HierarchyJktypedeclarationList

/**
 * Being sealed, every subclass is declared in this file, so the compiler can check pattern matches
 * over declarations for missing cases.
 */
sealed abstract class Jktypedeclaration extends KivType
    with ShortarithJktypedeclaration
    with BaseJktypedeclaration
    with LocvarsJktypedeclaration
    with Java2KivJktypedeclaration
    with ConstantsJktypedeclaration
    with CompileJktypedeclaration
    with PrimtcJktypedeclaration
    with MemoryJktypedeclaration
    with HierarchyJktypedeclaration
    with CvarsJktypedeclaration
    with CurrentsigJktypedeclaration {

  // Defined methods
  def jktypedeclarationp = true
  /**
   * Kind flags default to false, and each case class below overrides exactly one of them to true,
   * while jktypedeclarationp stays true for all.
   */
  def jkclassdoccommentp = false
  def jkpackagedeclarationp = false
  def jksingleimportp = false
  def jkimportondemandp = false

  def jkclassdeclarationp = false
  def jkinnerclassdeclarationp = false
  def jklocalclassdeclarationp = false
  def jkanonclassdeclarationp = false

  def jkinterfacedeclarationp = false
  def jkinnerinterfacedeclarationp = false
  def jklocalinterfacedeclarationp = false

  /**
   * Each unsupported accessor throws a Typeerror whose message joins simpleClassName and the
   * accessor name. For example, calling jdoccomment on a Jksingleimport yields a message ending in
   * ".jdoccomment undefined".
   */
  def jdoccomment: Jdoccomment = throw new Typeerror(List(simpleClassName + ".jdoccomment undefined"))
  /**
   * Overridden by the package, single-import and on-demand-import cases, which store the dotted
   * name as separate strings.
   */
  def jstrings: List[String] = throw new Typeerror(List(simpleClassName + ".jstrings undefined"))

  //jkclassdeclaration
  def jkclassmodifiers: List[Jmodifier] = throw new Typeerror(List(simpleClassName + ".jkclassmodifiers undefined"))
  def jkclassname: Expr = throw new Typeerror(List(simpleClassName + ".jkclassname undefined"))
  def jkclasssupers: List[Expr] = throw new Typeerror(List(simpleClassName + ".jkclasssupers undefined"))
  def jkclassimplements: List[Expr] = throw new Typeerror(List(simpleClassName + ".jkclassimplements undefined"))
  /**
   * Only the local and anonymous class cases override jkclasslocals, so on the top-level and inner
   * class cases it throws.
   */
  def jkclasslocals: List[Jkxparameter] = throw new Typeerror(List(simpleClassName + ".jkclasslocals undefined"))
  def jkclassbody: List[Jkmemberdeclaration] = throw new Typeerror(List(simpleClassName + ".jkclassbody undefined"))

  //jkinterfacedeclaration
  def jkinterfacemodifiers: List[Jmodifier] = throw new Typeerror(List(simpleClassName + ".jkinterfacemodifiers undefined"))
  def jkinterfacename: Expr = throw new Typeerror(List(simpleClassName + ".jkinterfacename undefined"))
  def jkextendsinterfaces: List[Expr] = throw new Typeerror(List(simpleClassName + ".jkextendsinterfaces undefined"))
  /**
   * Only the local interface case overrides jkinterfacelocals.
   */
  def jkinterfacelocals: List[Jkxparameter] = throw new Typeerror(List(simpleClassName + ".jkinterfacelocals undefined"))
  def jkinterfacebody: List[Jkmemberdeclaration] = throw new Typeerror(List(simpleClassName + ".jkinterfacebody undefined"))

}

// Typedeclarations without statements

case class Jkclassdoccomment(override val jdoccomment: Jdoccomment) extends Jktypedeclaration {
  /**
   * Carries a Javadoc comment as a standalone entry, with no class fields.
   */
  override def jkclassdoccommentp = true
 }
/**
 * Holds the package name parts, for example List("a","b") for package a.b.
 */
case class Jkpackagedeclaration(override val jstrings: List[String]) extends Jktypedeclaration {
 override def jkpackagedeclarationp = true
}
/**
 * Holds the name parts of one imported type.
 */
case class Jksingleimport(override val jstrings: List[String]) extends Jktypedeclaration {
 override def jksingleimportp = true
}
/**
 * Holds the name parts of the package or type whose members are all imported.
 */
case class Jkimportondemand(override val jstrings: List[String]) extends Jktypedeclaration {
 override def jkimportondemandp = true
}

// Typedeclarations with statements

case class Jkclassdeclaration(override val jkclassmodifiers: List[Jmodifier],
                              override val jkclassname: Expr,
                              override val jkclasssupers: List[Expr],
                              override val jkclassimplements: List[Expr],
                              override val jkclassbody: List[Jkmemberdeclaration]) extends Jktypedeclaration {
  /**
   * A top-level class has modifiers, name, superclasses, interfaces and body, but no locals.
   */
  override def jkclassdeclarationp = true
}

/**
 * Same fields as Jkclassdeclaration; only the flag that is set tells the two apart.
 */
case class Jkinnerclassdeclaration(override val jkclassmodifiers: List[Jmodifier],
                                               override val jkclassname: Expr,
                                               override val jkclasssupers: List[Expr],
                                               override val jkclassimplements: List[Expr],
                                               override val jkclassbody: List[Jkmemberdeclaration]) extends Jktypedeclaration {
  override def jkinnerclassdeclarationp = true

}

/**
 * Adds jkclasslocals to the class fields, so a local class can also carry Jkxparameter entries.
 */
case class Jklocalclassdeclaration(override val jkclassmodifiers: List[Jmodifier],
                                               override val jkclassname: Expr,
                                               override val jkclasssupers: List[Expr],
                                               override val jkclassimplements: List[Expr],
                                               override val jkclasslocals: List[Jkxparameter],
                                               override val jkclassbody: List[Jkmemberdeclaration]) extends Jktypedeclaration {
  override def jklocalclassdeclarationp = true

}

/**
 * Has the same shape as the local class, including a name expression and locals; only
 * jkanonclassdeclarationp marks it as anonymous.
 */
case class Jkanonclassdeclaration(override val jkclassmodifiers: List[Jmodifier],
                                               override val jkclassname: Expr,
                                               override val jkclasssupers: List[Expr],
                                               override val jkclassimplements: List[Expr],
                                               override val jkclasslocals: List[Jkxparameter],
                                               override val jkclassbody: List[Jkmemberdeclaration]) extends Jktypedeclaration {
  override def jkanonclassdeclarationp = true

}

// interfacedeclaration

case class Jkinterfacedeclaration(override val jkinterfacemodifiers: List[Jmodifier],
                                               override val jkinterfacename: Expr,
                                               override val jkextendsinterfaces: List[Expr],
                                               override val jkinterfacebody: List[Jkmemberdeclaration]) extends Jktypedeclaration{
  /**
   * A top-level interface uses jkextendsinterfaces for its super-interfaces and has no locals.
   */
  override def jkinterfacedeclarationp = true

}

case class Jkinnerinterfacedeclaration(override val jkinterfacemodifiers: List[Jmodifier],
                                               override val jkinterfacename: Expr,
                                               override val jkextendsinterfaces: List[Expr],
                                               override val jkinterfacebody: List[Jkmemberdeclaration]) extends Jktypedeclaration {
  /**
   * Same fields as Jkinterfacedeclaration, distinguished only by its flag.
   */
  override def jkinnerinterfacedeclarationp = true

}

case class Jklocalinterfacedeclaration(override val jkinterfacemodifiers: List[Jmodifier],
                                               override val jkinterfacename: Expr,
                                               override val jkextendsinterfaces: List[Expr],
                                               override val jkinterfacelocals: List[Jkxparameter],
                                               override val jkinterfacebody: List[Jkmemberdeclaration]) extends Jktypedeclaration {
  /**
   * Like the other interface cases but also overrides jkinterfacelocals with its Jkxparameter
   * entries.
   */
  override def jklocalinterfacedeclarationp = true
}
