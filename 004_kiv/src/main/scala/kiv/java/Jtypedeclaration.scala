/*
 * Defines the shared shape of every Java type-declaration node: callers ask which kind a node is
 * through the boolean predicates, then read its parts through the accessors that belong to that
 * kind. Each accessor here throws a Typeerror, so a value comes back only when a subclass
 * overrides it for its own kind. Changes go through the set methods, which each return a
 * Jtypedeclaration and have no default here. Calling an accessor without first checking the
 * matching predicate is reported at run time rather than caught by the compiler.
 */
package kiv.java
import kiv.basic.Typeerror
import kiv.util.KivType

/**
 * Every concrete subclass must implement all set methods below, including those for fields its
 * kind does not have. The mixed-in traits add further operations to each variant.
 */
abstract class Jtypedeclaration extends KivType with ReturnstmJtypedeclaration with
            CheckSecurityKernelJtypedeclaration with QualifyJtypedeclaration with
            AnnotateJtypedeclaration with CompileJtypedeclaration
            with ConstantsJtypedeclaration with LabelsJtypedeclaration with
            SecKernelJtypedeclaration {
  /**
   * Always true here, so any subclass answers true unless it overrides this; the kind predicates
   * below start false and each subclass turns on its own one.
   */
  def jtypedeclarationp : Boolean = true
  def jclassdoccommentp : Boolean = false
  def jpackagedeclarationp : Boolean = false
  def jsingleimportp : Boolean = false
  def jimportondemandp : Boolean = false
  def jclassdeclarationp : Boolean = false
  def jenumdeclarationp : Boolean = false
  def jlocalclassdeclarationp : Boolean = false
  def janonclassdeclarationp : Boolean = false
  def jinterfacedeclarationp : Boolean = false
  def jlocalinterfacedeclarationp : Boolean = false

  /**
   * The doc comment and string list have no set method in this class, so they can only be given
   * through a subclass. Example: calling jdoccomment on a node whose class does not override it
   * throws a Typeerror whose single message is that node's simpleClassName followed by
   * ".jdoccomment undefined".
   */
  def jdoccomment : Jdoccomment = throw new Typeerror(List(this.simpleClassName + ".jdoccomment undefined"))
  def jstrings : List[String] = throw new Typeerror(List(this.simpleClassName + ".jstrings undefined"))

  /**
   * Class parts: the name is a Jtype, and a source file string is kept alongside the body, as it
   * is for enums and interfaces.
   */
  def jclassmodifiers : List[Jmodifier] = throw new Typeerror(List(this.simpleClassName + ".jclassmodifiers undefined"))
  def jclassdeclname : Jtype = throw new Typeerror(List(this.simpleClassName + ".jclassdeclname undefined"))
  def jclasssupers : List[Jtype] = throw new Typeerror(List(this.simpleClassName + ".jclasssupers undefined"))
  def jclassimplements : List[Jtype] = throw new Typeerror(List(this.simpleClassName + ".jclassimplements undefined"))
  def jclassbody : List[Jmemberdeclaration] = throw new Typeerror(List(this.simpleClassName + ".jclassbody undefined"))
  def jclasssourcefile : String = throw new Typeerror(List(this.simpleClassName + ".jclasssourcefile undefined"))

  /**
   * Enum parts mirror the class parts one for one, with the same types, so code handling both must
   * still pick the accessor set by checking jenumdeclarationp or jclassdeclarationp.
   */
  def jenummodifiers : List[Jmodifier] = throw new Typeerror(List(this.simpleClassName + ".jenummodifiers undefined"))
  def jenumdeclname : Jtype = throw new Typeerror(List(this.simpleClassName + ".jenumdeclname undefined"))
  def jenumsupers : List[Jtype] = throw new Typeerror(List(this.simpleClassName + ".jenumsupers undefined"))
  def jenumimplements : List[Jtype] = throw new Typeerror(List(this.simpleClassName + ".jenumimplements undefined"))
  def jenumbody : List[Jmemberdeclaration] = throw new Typeerror(List(this.simpleClassName + ".jenumbody undefined"))
  def jenumsourcefile : String = throw new Typeerror(List(this.simpleClassName + ".jenumsourcefile undefined"))

  /**
   * Unlike top-level classes, local classes carry their name as a plain String and have no source
   * file accessor.
   */
  def jlocalclassmodifiers : List[Jmodifier] = throw new Typeerror(List(this.simpleClassName + ".jlocalclassmodifiers undefined"))
  def jlocalclassdeclname : String = throw new Typeerror(List(this.simpleClassName + ".jlocalclassdeclname undefined"))
  def jlocalclasssupers : List[Jtype] = throw new Typeerror(List(this.simpleClassName + ".jlocalclasssupers undefined"))
  def jlocalclassimplements : List[Jtype] = throw new Typeerror(List(this.simpleClassName + ".jlocalclassimplements undefined"))
  /**
   * Locals are a list of Jxparameter, held only by the local, anonymous and local-interface kinds.
   */
  def jlocalclasslocals : List[Jxparameter] = throw new Typeerror(List(this.simpleClassName + ".jlocalclasslocals undefined"))
  def jlocalclassbody : List[Jmemberdeclaration] = throw new Typeerror(List(this.simpleClassName + ".jlocalclassbody undefined"))

  /**
   * Anonymous class parts follow the local class layout, with a String name and a list of locals.
   */
  def janonclassmodifiers : List[Jmodifier] = throw new Typeerror(List(this.simpleClassName + ".janonclassmodifiers undefined"))
  def janonclassdeclname : String = throw new Typeerror(List(this.simpleClassName + ".janonclassdeclname undefined"))
  def janonclasssupers : List[Jtype] = throw new Typeerror(List(this.simpleClassName + ".janonclasssupers undefined"))
  def janonclassimplements : List[Jtype] = throw new Typeerror(List(this.simpleClassName + ".janonclassimplements undefined"))
  def janonclasslocals : List[Jxparameter] = throw new Typeerror(List(this.simpleClassName + ".janonclasslocals undefined"))
  def janonclassbody : List[Jmemberdeclaration] = throw new Typeerror(List(this.simpleClassName + ".janonclassbody undefined"))

  /**
   * Interfaces have one list of extended interfaces instead of separate supers and implements
   * lists.
   */
  def jinterfacemodifiers : List[Jmodifier] = throw new Typeerror(List(this.simpleClassName + ".jinterfacemodifiers undefined"))
  def jinterfacename : Jtype = throw new Typeerror(List(this.simpleClassName + ".jinterfacename undefined"))
  def jextendsinterfaces : List[Jtype] = throw new Typeerror(List(this.simpleClassName + ".jextendsinterfaces undefined"))
  def jinterfacebody : List[Jmemberdeclaration] = throw new Typeerror(List(this.simpleClassName + ".jinterfacebody undefined"))
  def jinterfacesourcefile : String = throw new Typeerror(List(this.simpleClassName + ".jinterfacesourcefile undefined"))

  /**
   * Local interfaces pair a String name with locals, following the local class layout rather than
   * the top-level interface one.
   */
  def jlocalinterfacemodifiers : List[Jmodifier] = throw new Typeerror(List(this.simpleClassName + ".jlocalinterfacemodifiers undefined"))
  def jlocalinterfacename : String = throw new Typeerror(List(this.simpleClassName + ".jlocalinterfacename undefined"))
  def jlocalextendsinterfaces : List[Jtype] = throw new Typeerror(List(this.simpleClassName + ".jlocalextendsinterfaces undefined"))
  def jlocalinterfacelocals : List[Jxparameter] = throw new Typeerror(List(this.simpleClassName + ".jlocalinterfacelocals undefined"))
  def jlocalinterfacebody : List[Jmemberdeclaration] = throw new Typeerror(List(this.simpleClassName + ".jlocalinterfacebody undefined"))

  /**
   * Each setter returns a Jtypedeclaration, so the result of a call must be used in place of the
   * receiver wherever the changed node is wanted; how a subclass without the field answers is left
   * to that subclass.
   */
  def setJclassmodifiers(x : List[Jmodifier]) : Jtypedeclaration
  def setJclassdeclname(x : Jtype) : Jtypedeclaration
  def setJclasssupers(x : List[Jtype]) : Jtypedeclaration
  def setJclassimplements(x : List[Jtype]) : Jtypedeclaration
  def setJclassbody(x : List[Jmemberdeclaration]) : Jtypedeclaration
  def setJclasssourcefile(x : String) : Jtypedeclaration
  def setJenummodifiers(x : List[Jmodifier]) : Jtypedeclaration
  def setJenumdeclname(x : Jtype) : Jtypedeclaration
  def setJenumsupers(x : List[Jtype]) : Jtypedeclaration
  def setJenumimplements(x : List[Jtype]) : Jtypedeclaration
  def setJenumbody(x : List[Jmemberdeclaration]) : Jtypedeclaration
  def setJenumsourcefile(x : String) : Jtypedeclaration
  /**
   * Setters for local and anonymous names take a String, matching their accessors, while class,
   * enum and interface name setters take a Jtype.
   */
  def setJlocalclassmodifiers(x : List[Jmodifier]) : Jtypedeclaration
  def setJlocalclassdeclname(x : String) : Jtypedeclaration
  def setJlocalclasssupers(x : List[Jtype]) : Jtypedeclaration
  def setJlocalclassimplements(x : List[Jtype]) : Jtypedeclaration
  def setJlocalclasslocals(x : List[Jxparameter]) : Jtypedeclaration
  def setJlocalclassbody(x : List[Jmemberdeclaration]) : Jtypedeclaration
  def setJanonclassmodifiers(x : List[Jmodifier]) : Jtypedeclaration
  def setJanonclassdeclname(x : String) : Jtypedeclaration
  def setJanonclasssupers(x : List[Jtype]) : Jtypedeclaration
  def setJanonclassimplements(x : List[Jtype]) : Jtypedeclaration
  def setJanonclasslocals(x : List[Jxparameter]) : Jtypedeclaration
  def setJanonclassbody(x : List[Jmemberdeclaration]) : Jtypedeclaration
  def setJinterfacemodifiers(x : List[Jmodifier]) : Jtypedeclaration
  def setJinterfacename(x : Jtype) : Jtypedeclaration
  def setJextendsinterfaces(x : List[Jtype]) : Jtypedeclaration
  def setJinterfacebody(x : List[Jmemberdeclaration]) : Jtypedeclaration
  def setJinterfacesourcefile(x : String) : Jtypedeclaration
  def setJlocalinterfacemodifiers(x : List[Jmodifier]) : Jtypedeclaration
  def setJlocalinterfacename(x : String) : Jtypedeclaration
  def setJlocalextendsinterfaces(x : List[Jtype]) : Jtypedeclaration
  def setJlocalinterfacelocals(x : List[Jxparameter]) : Jtypedeclaration
  def setJlocalinterfacebody(x : List[Jmemberdeclaration]) : Jtypedeclaration
}
