/*
 * Models the members of a Java class body as an immutable sealed family of seven case classes: a
 * static or instance initializer, a field, a method, a constructor, a nested type declaration and
 * a doc comment. The base class gives every variant the same interface: one boolean predicate per
 * variant, read accessors for all variants' fields, and seventeen setters for the field, method
 * and constructor parts. Each case class turns on its own predicate and overrides only the
 * accessors and setters for its own fields. Every other accessor or setter throws Typeerror. So
 * callers test the matching predicate, or pattern-match, before reading or rebuilding a member.
 * JmemberdeclarationList wraps a plain list so that behaviour from its mixed-in traits can be
 * called on it, with an implicit conversion supplying the wrapper.
 */
package kiv.java
import scala.language.implicitConversions

import kiv.basic.Typeerror
import kiv.util._

object JmemberdeclarationList{
	/**
	 * Each conversion allocates a new wrapper around the same List instance, so the wrapper holds
	 * no state of its own beyond that reference. The implicitConversions import above lets this
	 * implicit def compile without a feature warning wherever the conversion is applied.
	 */
	implicit def toJmemberdeclarationList(jmemberdeclarationlist : List[Jmemberdeclaration]) : JmemberdeclarationList = 
		new JmemberdeclarationList(jmemberdeclarationlist)
}

/**
 * The body is empty, so everything this wrapper offers comes from the six traits it mixes in. The
 * list is a public val, so the traits and callers can reach the wrapped members directly.
 */
class JmemberdeclarationList (val jmemberdeclarationlist : List[Jmemberdeclaration]) 
  extends ConstantsJmemberdeclarationList with CompileJmemberdeclarationList with AnnotateJmemberdeclarationList with QualifyJmemberdeclarationList with AnalyseJmemberdeclarationList with CheckSecurityKernelJmemberdeclarationList {
}


/**
 * Being sealed, every subclass must live in this file, and matches on Jmemberdeclaration elsewhere
 * are checked for exhaustiveness against the seven case classes below. Besides the processing
 * traits, it mixes in KivType, whose simpleClassName feeds the error texts of the default
 * accessors.
 */
sealed abstract class Jmemberdeclaration()
  extends KivType with SecKernelJmemberdeclaration with LabelsJmemberdeclaration with ConstantsJmemberdeclaration with CompileJmemberdeclaration with AnnotateJmemberdeclaration with QualifyJmemberdeclaration with AnalyseJmemberdeclaration with ReturnstmJmemberdeclaration
{

  /**
   * jmemberdeclarationp holds for every instance. Each of the seven predicates after it defaults
   * to false, and every case class overrides exactly one of them to true. So for any value exactly
   * one of them holds: for example, a Jfielddeclaration answers true only to jfielddeclarationp.
   */
  def jmemberdeclarationp = true
  def jfielddeclarationp = false
  def jmethoddeclarationp = false
  def jconstructordeclarationp = false
  def jstaticinitializerp = false
  def jinstanceinitializerp = false
  def jmembertypedeclarationp = false
  /**
   * Doc comments are members in their own right here, so a walk over a member list meets them
   * alongside real declarations and must skip or handle them through this predicate.
   */
  def jmemberdoccommentp = false

/* accessors */
	def jfd_modifiers : List[Jmodifier] = throw new Typeerror(List(simpleClassName+".jfd_modifiers undefined"))
	/**
	 * These default accessors throw Typeerror with a one-element message list of simpleClassName
	 * plus the accessor name. A case class replaces only the accessors for its own constructor
	 * fields, through override val. For example, Jfielddeclaration(m, t, "x", i).jfd_name returns
	 * "x", but .jmd_name on the same value throws.
	 */
	def jfd_type : Jtype = throw new Typeerror(List(simpleClassName+".jfd_type undefined"))
	def jfd_name : String = throw new Typeerror(List(simpleClassName+".jfd_name undefined"))
	def jfd_init : Jvarinitializer = throw new Typeerror(List(simpleClassName+".jfd_init undefined"))
	def jmd_modifiers : List[Jmodifier] = throw new Typeerror(List(simpleClassName+".jmd_modifiers undefined"))
	def jmd_typeparams : List[Jtype] = throw new Typeerror(List(simpleClassName+".jmd_typeparams undefined"))
	def jmd_type : Jtype = throw new Typeerror(List(simpleClassName+".jmd_type undefined"))
	def jmd_name : String = throw new Typeerror(List(simpleClassName+".jmd_name undefined"))
	def jmd_params : List[Jparameter] = throw new Typeerror(List(simpleClassName+".jmd_params undefined"))
	def jmd_throws : List[Jtype] = throw new Typeerror(List(simpleClassName+".jmd_throws undefined"))
	def jmd_block : Jstatement = throw new Typeerror(List(simpleClassName+".jmd_block undefined"))
	def jcd_modifiers : List[Jmodifier] = throw new Typeerror(List(simpleClassName+".jcd_modifiers undefined"))
	def jcd_typeparams : List[Jtype] = throw new Typeerror(List(simpleClassName+".jcd_typeparams undefined"))
	/**
	 * Unlike jfd_name and jmd_name, which are Strings, the constructor's name is a Jtype, and its
	 * setter below takes a Jtype as well.
	 */
	def jcd_name : Jtype = throw new Typeerror(List(simpleClassName+".jcd_name undefined"))
	def jcd_params : List[Jparameter] = throw new Typeerror(List(simpleClassName+".jcd_params undefined"))
	def jcd_throws : List[Jtype] = throw new Typeerror(List(simpleClassName+".jcd_throws undefined"))
	def jcd_block : Jstatement = throw new Typeerror(List(simpleClassName+".jcd_block undefined"))
	/**
	 * Each of the last four accessors belongs to a single-field variant. No setter is declared for
	 * any of them, so replacing a wrapped statement, type declaration or doc comment means
	 * building a new case instance, for example with the case class copy method.
	 */
	def jstaticinitializer : Jstatement = throw new Typeerror(List(simpleClassName+".jstaticinitializer undefined"))
	def jinstanceinitializer : Jstatement = throw new Typeerror(List(simpleClassName+".jinstanceinitializer undefined"))
	def jtypedeclaration : Jtypedeclaration = throw new Typeerror(List(simpleClassName+".jtypedeclaration undefined"))
	def jdoccomment : Jdoccomment = throw new Typeerror(List(simpleClassName+".jdoccomment undefined"))

/* update functions */
	def setJfd_modifiers(x : List[Jmodifier]) : Jmemberdeclaration
	/**
	 * The setters have no default body here, so every case class must define all seventeen. None
	 * mutates anything: the owning variant returns a fresh instance, and every other variant
	 * throws. The result type is Jmemberdeclaration, so callers lose the concrete subtype and must
	 * match again to regain it.
	 */
	def setJfd_type(x : Jtype) : Jmemberdeclaration
	def setJfd_name(x : String) : Jmemberdeclaration
	def setJfd_init(x : Jvarinitializer) : Jmemberdeclaration
	def setJmd_modifiers(x : List[Jmodifier]) : Jmemberdeclaration
	def setJmd_typeparams(x : List[Jtype]) : Jmemberdeclaration
	def setJmd_type(x : Jtype) : Jmemberdeclaration
	def setJmd_name(x : String) : Jmemberdeclaration
	def setJmd_params(x : List[Jparameter]) : Jmemberdeclaration
	def setJmd_throws(x : List[Jtype]) : Jmemberdeclaration
	def setJmd_block(x : Jstatement) : Jmemberdeclaration
	def setJcd_modifiers(x : List[Jmodifier]) : Jmemberdeclaration
	def setJcd_typeparams(x : List[Jtype]) : Jmemberdeclaration
	def setJcd_name(x : Jtype) : Jmemberdeclaration
	def setJcd_params(x : List[Jparameter]) : Jmemberdeclaration
	def setJcd_throws(x : List[Jtype]) : Jmemberdeclaration
	def setJcd_block(x : Jstatement) : Jmemberdeclaration
}

/**
 * Wraps a single statement. It has no field, method or constructor parts, so every one of its
 * seventeen setters throws Typeerror. Their messages use a fixed "Jstaticinitializer." prefix
 * rather than simpleClassName.
 */
case class Jstaticinitializer(override val jstaticinitializer : Jstatement) extends Jmemberdeclaration  {

	/**
	 * The only predicate this variant turns on. On the same value, jinstanceinitializerp stays
	 * false and the jinstanceinitializer accessor throws.
	 */
	override def jstaticinitializerp = true

/* update functions */
	override def setJfd_modifiers(x : List[Jmodifier]) : Jmemberdeclaration = throw new Typeerror(List("Jstaticinitializer.setJfd_modifiers undefined"))
	override def setJfd_type(x : Jtype) : Jmemberdeclaration = throw new Typeerror(List("Jstaticinitializer.setJfd_type undefined"))
	override def setJfd_name(x : String) : Jmemberdeclaration = throw new Typeerror(List("Jstaticinitializer.setJfd_name undefined"))
	override def setJfd_init(x : Jvarinitializer) : Jmemberdeclaration = throw new Typeerror(List("Jstaticinitializer.setJfd_init undefined"))
	override def setJmd_modifiers(x : List[Jmodifier]) : Jmemberdeclaration = throw new Typeerror(List("Jstaticinitializer.setJmd_modifiers undefined"))
	override def setJmd_typeparams(x : List[Jtype]) : Jmemberdeclaration = throw new Typeerror(List("Jstaticinitializer.setJmd_typeparams undefined"))
	override def setJmd_type(x : Jtype) : Jmemberdeclaration = throw new Typeerror(List("Jstaticinitializer.setJmd_type undefined"))
	override def setJmd_name(x : String) : Jmemberdeclaration = throw new Typeerror(List("Jstaticinitializer.setJmd_name undefined"))
	override def setJmd_params(x : List[Jparameter]) : Jmemberdeclaration = throw new Typeerror(List("Jstaticinitializer.setJmd_params undefined"))
	override def setJmd_throws(x : List[Jtype]) : Jmemberdeclaration = throw new Typeerror(List("Jstaticinitializer.setJmd_throws undefined"))
	override def setJmd_block(x : Jstatement) : Jmemberdeclaration = throw new Typeerror(List("Jstaticinitializer.setJmd_block undefined"))
	override def setJcd_modifiers(x : List[Jmodifier]) : Jmemberdeclaration = throw new Typeerror(List("Jstaticinitializer.setJcd_modifiers undefined"))
	override def setJcd_typeparams(x : List[Jtype]) : Jmemberdeclaration = throw new Typeerror(List("Jstaticinitializer.setJcd_typeparams undefined"))
	override def setJcd_name(x : Jtype) : Jmemberdeclaration = throw new Typeerror(List("Jstaticinitializer.setJcd_name undefined"))
	override def setJcd_params(x : List[Jparameter]) : Jmemberdeclaration = throw new Typeerror(List("Jstaticinitializer.setJcd_params undefined"))
	override def setJcd_throws(x : List[Jtype]) : Jmemberdeclaration = throw new Typeerror(List("Jstaticinitializer.setJcd_throws undefined"))
	override def setJcd_block(x : Jstatement) : Jmemberdeclaration = throw new Typeerror(List("Jstaticinitializer.setJcd_block undefined"))
}

/**
 * Has the same shape as Jstaticinitializer and differs only in its predicate and accessor. Because
 * case-class equality also compares the class, Jinstanceinitializer(s) and Jstaticinitializer(s)
 * with the same statement s are not equal.
 */
case class Jinstanceinitializer(override val jinstanceinitializer : Jstatement) extends Jmemberdeclaration  {

	/**
	 * Callers that must tell the two initializer kinds apart rely on this predicate, or on a type
	 * match, since both hold just one Jstatement.
	 */
	override def jinstanceinitializerp = true

/* update functions */
	override def setJfd_modifiers(x : List[Jmodifier]) : Jmemberdeclaration = throw new Typeerror(List("Jinstanceinitializer.setJfd_modifiers undefined"))
	override def setJfd_type(x : Jtype) : Jmemberdeclaration = throw new Typeerror(List("Jinstanceinitializer.setJfd_type undefined"))
	override def setJfd_name(x : String) : Jmemberdeclaration = throw new Typeerror(List("Jinstanceinitializer.setJfd_name undefined"))
	override def setJfd_init(x : Jvarinitializer) : Jmemberdeclaration = throw new Typeerror(List("Jinstanceinitializer.setJfd_init undefined"))
	override def setJmd_modifiers(x : List[Jmodifier]) : Jmemberdeclaration = throw new Typeerror(List("Jinstanceinitializer.setJmd_modifiers undefined"))
	override def setJmd_typeparams(x : List[Jtype]) : Jmemberdeclaration = throw new Typeerror(List("Jinstanceinitializer.setJmd_typeparams undefined"))
	override def setJmd_type(x : Jtype) : Jmemberdeclaration = throw new Typeerror(List("Jinstanceinitializer.setJmd_type undefined"))
	override def setJmd_name(x : String) : Jmemberdeclaration = throw new Typeerror(List("Jinstanceinitializer.setJmd_name undefined"))
	override def setJmd_params(x : List[Jparameter]) : Jmemberdeclaration = throw new Typeerror(List("Jinstanceinitializer.setJmd_params undefined"))
	override def setJmd_throws(x : List[Jtype]) : Jmemberdeclaration = throw new Typeerror(List("Jinstanceinitializer.setJmd_throws undefined"))
	override def setJmd_block(x : Jstatement) : Jmemberdeclaration = throw new Typeerror(List("Jinstanceinitializer.setJmd_block undefined"))
	override def setJcd_modifiers(x : List[Jmodifier]) : Jmemberdeclaration = throw new Typeerror(List("Jinstanceinitializer.setJcd_modifiers undefined"))
	override def setJcd_typeparams(x : List[Jtype]) : Jmemberdeclaration = throw new Typeerror(List("Jinstanceinitializer.setJcd_typeparams undefined"))
	override def setJcd_name(x : Jtype) : Jmemberdeclaration = throw new Typeerror(List("Jinstanceinitializer.setJcd_name undefined"))
	override def setJcd_params(x : List[Jparameter]) : Jmemberdeclaration = throw new Typeerror(List("Jinstanceinitializer.setJcd_params undefined"))
	override def setJcd_throws(x : List[Jtype]) : Jmemberdeclaration = throw new Typeerror(List("Jinstanceinitializer.setJcd_throws undefined"))
	override def setJcd_block(x : Jstatement) : Jmemberdeclaration = throw new Typeerror(List("Jinstanceinitializer.setJcd_block undefined"))
}

/**
 * Holds one declared field: its modifier list, a type, a name as a String and a Jvarinitializer.
 * The four jfd accessors come from these override vals. Every other accessor keeps the throwing
 * default from the base class.
 */
case class Jfielddeclaration(override val jfd_modifiers : List[Jmodifier], override val jfd_type : Jtype, override val jfd_name : String, override val jfd_init : Jvarinitializer) extends Jmemberdeclaration  {

	override def jfielddeclarationp = true

/* update functions */
	override def setJfd_modifiers(x : List[Jmodifier]) : Jmemberdeclaration = Jfielddeclaration(x, jfd_type, jfd_name, jfd_init)
	/**
	 * Each jfd setter rebuilds the case class with one argument replaced, like copy, and leaves
	 * the receiver unchanged. For example, setJfd_name("y") on Jfielddeclaration(m, t, "x", i)
	 * yields Jfielddeclaration(m, t, "y", i), and the other three fields are the same references.
	 */
	override def setJfd_type(x : Jtype) : Jmemberdeclaration = Jfielddeclaration(jfd_modifiers, x, jfd_name, jfd_init)
	override def setJfd_name(x : String) : Jmemberdeclaration = Jfielddeclaration(jfd_modifiers, jfd_type, x, jfd_init)
	/**
	 * setJfd_init replaces only the initializer, keeping modifiers, type and name in their
	 * positions.
	 */
	override def setJfd_init(x : Jvarinitializer) : Jmemberdeclaration = Jfielddeclaration(jfd_modifiers, jfd_type, jfd_name, x)
	/**
	 * From here on, the jmd and jcd setters throw. So no setter can turn a field declaration into
	 * a method or constructor; a new value of the other case class has to be built instead.
	 */
	override def setJmd_modifiers(x : List[Jmodifier]) : Jmemberdeclaration = throw new Typeerror(List("Jfielddeclaration.setJmd_modifiers undefined"))
	override def setJmd_typeparams(x : List[Jtype]) : Jmemberdeclaration = throw new Typeerror(List("Jfielddeclaration.setJmd_typeparams undefined"))
	override def setJmd_type(x : Jtype) : Jmemberdeclaration = throw new Typeerror(List("Jfielddeclaration.setJmd_type undefined"))
	override def setJmd_name(x : String) : Jmemberdeclaration = throw new Typeerror(List("Jfielddeclaration.setJmd_name undefined"))
	override def setJmd_params(x : List[Jparameter]) : Jmemberdeclaration = throw new Typeerror(List("Jfielddeclaration.setJmd_params undefined"))
	override def setJmd_throws(x : List[Jtype]) : Jmemberdeclaration = throw new Typeerror(List("Jfielddeclaration.setJmd_throws undefined"))
	override def setJmd_block(x : Jstatement) : Jmemberdeclaration = throw new Typeerror(List("Jfielddeclaration.setJmd_block undefined"))
	override def setJcd_modifiers(x : List[Jmodifier]) : Jmemberdeclaration = throw new Typeerror(List("Jfielddeclaration.setJcd_modifiers undefined"))
	override def setJcd_typeparams(x : List[Jtype]) : Jmemberdeclaration = throw new Typeerror(List("Jfielddeclaration.setJcd_typeparams undefined"))
	override def setJcd_name(x : Jtype) : Jmemberdeclaration = throw new Typeerror(List("Jfielddeclaration.setJcd_name undefined"))
	override def setJcd_params(x : List[Jparameter]) : Jmemberdeclaration = throw new Typeerror(List("Jfielddeclaration.setJcd_params undefined"))
	override def setJcd_throws(x : List[Jtype]) : Jmemberdeclaration = throw new Typeerror(List("Jfielddeclaration.setJcd_throws undefined"))
	override def setJcd_block(x : Jstatement) : Jmemberdeclaration = throw new Typeerror(List("Jfielddeclaration.setJcd_block undefined"))
}

/**
 * Holds a method: modifiers, a list of type parameters as Jtypes, the declared type, the name as a
 * String, the parameter list, the list of thrown types and a single Jstatement for the body. The
 * order of these seven arguments is repeated in every setter below.
 */
case class Jmethoddeclaration(override val jmd_modifiers : List[Jmodifier], override val jmd_typeparams : List[Jtype], override val jmd_type : Jtype, override val jmd_name : String, override val jmd_params : List[Jparameter], override val jmd_throws : List[Jtype], override val jmd_block : Jstatement) extends Jmemberdeclaration  {

	override def jmethoddeclarationp = true

/* update functions */
	override def setJmd_modifiers(x : List[Jmodifier]) : Jmemberdeclaration = Jmethoddeclaration(x, jmd_typeparams, jmd_type, jmd_name, jmd_params, jmd_throws, jmd_block)
	/**
	 * Each jmd setter passes the other six fields through unchanged. For example,
	 * setJmd_params(ps) on Jmethoddeclaration(m, tp, t, "f", old, th, b) gives
	 * Jmethoddeclaration(m, tp, t, "f", ps, th, b).
	 */
	override def setJmd_typeparams(x : List[Jtype]) : Jmemberdeclaration = Jmethoddeclaration(jmd_modifiers, x, jmd_type, jmd_name, jmd_params, jmd_throws, jmd_block)
	override def setJmd_type(x : Jtype) : Jmemberdeclaration = Jmethoddeclaration(jmd_modifiers, jmd_typeparams, x, jmd_name, jmd_params, jmd_throws, jmd_block)
	override def setJmd_name(x : String) : Jmemberdeclaration = Jmethoddeclaration(jmd_modifiers, jmd_typeparams, jmd_type, x, jmd_params, jmd_throws, jmd_block)
	override def setJmd_params(x : List[Jparameter]) : Jmemberdeclaration = Jmethoddeclaration(jmd_modifiers, jmd_typeparams, jmd_type, jmd_name, x, jmd_throws, jmd_block)
	override def setJmd_throws(x : List[Jtype]) : Jmemberdeclaration = Jmethoddeclaration(jmd_modifiers, jmd_typeparams, jmd_type, jmd_name, jmd_params, x, jmd_block)
	/**
	 * setJmd_block swaps the body statement and keeps the signature parts as they were.
	 */
	override def setJmd_block(x : Jstatement) : Jmemberdeclaration = Jmethoddeclaration(jmd_modifiers, jmd_typeparams, jmd_type, jmd_name, jmd_params, jmd_throws, x)
	/**
	 * The field and constructor setters all throw on a method declaration, even for parts such as
	 * modifiers that exist under a jmd_ name.
	 */
	override def setJfd_modifiers(x : List[Jmodifier]) : Jmemberdeclaration = throw new Typeerror(List("Jmethoddeclaration.setJfd_modifiers undefined"))
	override def setJfd_type(x : Jtype) : Jmemberdeclaration = throw new Typeerror(List("Jmethoddeclaration.setJfd_type undefined"))
	override def setJfd_name(x : String) : Jmemberdeclaration = throw new Typeerror(List("Jmethoddeclaration.setJfd_name undefined"))
	override def setJfd_init(x : Jvarinitializer) : Jmemberdeclaration = throw new Typeerror(List("Jmethoddeclaration.setJfd_init undefined"))
	override def setJcd_modifiers(x : List[Jmodifier]) : Jmemberdeclaration = throw new Typeerror(List("Jmethoddeclaration.setJcd_modifiers undefined"))
	override def setJcd_typeparams(x : List[Jtype]) : Jmemberdeclaration = throw new Typeerror(List("Jmethoddeclaration.setJcd_typeparams undefined"))
	override def setJcd_name(x : Jtype) : Jmemberdeclaration = throw new Typeerror(List("Jmethoddeclaration.setJcd_name undefined"))
	override def setJcd_params(x : List[Jparameter]) : Jmemberdeclaration = throw new Typeerror(List("Jmethoddeclaration.setJcd_params undefined"))
	override def setJcd_throws(x : List[Jtype]) : Jmemberdeclaration = throw new Typeerror(List("Jmethoddeclaration.setJcd_throws undefined"))
	override def setJcd_block(x : Jstatement) : Jmemberdeclaration = throw new Typeerror(List("Jmethoddeclaration.setJcd_block undefined"))
}

/**
 * Holds a constructor: modifiers, type parameters, the name as a Jtype, parameters, thrown types
 * and a single Jstatement body. It has six fields, one fewer than a method, because there is no
 * separate declared type besides jcd_name.
 */
case class Jconstructordeclaration(override val jcd_modifiers : List[Jmodifier], override val jcd_typeparams : List[Jtype], override val jcd_name : Jtype, override val jcd_params : List[Jparameter], override val jcd_throws : List[Jtype], override val jcd_block : Jstatement) extends Jmemberdeclaration  {

	override def jconstructordeclarationp = true

/* update functions */
	override def setJcd_modifiers(x : List[Jmodifier]) : Jmemberdeclaration = Jconstructordeclaration(x, jcd_typeparams, jcd_name, jcd_params, jcd_throws, jcd_block)
	/**
	 * Each jcd setter keeps the other five arguments in place. For example, setJcd_throws(Nil) on
	 * Jconstructordeclaration(m, tp, n, ps, th, b) yields Jconstructordeclaration(m, tp, n, ps,
	 * Nil, b).
	 */
	override def setJcd_typeparams(x : List[Jtype]) : Jmemberdeclaration = Jconstructordeclaration(jcd_modifiers, x, jcd_name, jcd_params, jcd_throws, jcd_block)
	override def setJcd_name(x : Jtype) : Jmemberdeclaration = Jconstructordeclaration(jcd_modifiers, jcd_typeparams, x, jcd_params, jcd_throws, jcd_block)
	override def setJcd_params(x : List[Jparameter]) : Jmemberdeclaration = Jconstructordeclaration(jcd_modifiers, jcd_typeparams, jcd_name, x, jcd_throws, jcd_block)
	override def setJcd_throws(x : List[Jtype]) : Jmemberdeclaration = Jconstructordeclaration(jcd_modifiers, jcd_typeparams, jcd_name, jcd_params, x, jcd_block)
	/**
	 * setJcd_block replaces only the body statement. The constructor's name, parameters and thrown
	 * types are untouched.
	 */
	override def setJcd_block(x : Jstatement) : Jmemberdeclaration = Jconstructordeclaration(jcd_modifiers, jcd_typeparams, jcd_name, jcd_params, jcd_throws, x)
	/**
	 * Setters for field and method parts throw here. For example, setJmd_modifiers on a
	 * constructor raises Typeerror even though a constructor has modifiers of its own, which live
	 * under setJcd_modifiers.
	 */
	override def setJfd_modifiers(x : List[Jmodifier]) : Jmemberdeclaration = throw new Typeerror(List("Jconstructordeclaration.setJfd_modifiers undefined"))
	override def setJfd_type(x : Jtype) : Jmemberdeclaration = throw new Typeerror(List("Jconstructordeclaration.setJfd_type undefined"))
	override def setJfd_name(x : String) : Jmemberdeclaration = throw new Typeerror(List("Jconstructordeclaration.setJfd_name undefined"))
	override def setJfd_init(x : Jvarinitializer) : Jmemberdeclaration = throw new Typeerror(List("Jconstructordeclaration.setJfd_init undefined"))
	override def setJmd_modifiers(x : List[Jmodifier]) : Jmemberdeclaration = throw new Typeerror(List("Jconstructordeclaration.setJmd_modifiers undefined"))
	override def setJmd_typeparams(x : List[Jtype]) : Jmemberdeclaration = throw new Typeerror(List("Jconstructordeclaration.setJmd_typeparams undefined"))
	override def setJmd_type(x : Jtype) : Jmemberdeclaration = throw new Typeerror(List("Jconstructordeclaration.setJmd_type undefined"))
	override def setJmd_name(x : String) : Jmemberdeclaration = throw new Typeerror(List("Jconstructordeclaration.setJmd_name undefined"))
	override def setJmd_params(x : List[Jparameter]) : Jmemberdeclaration = throw new Typeerror(List("Jconstructordeclaration.setJmd_params undefined"))
	override def setJmd_throws(x : List[Jtype]) : Jmemberdeclaration = throw new Typeerror(List("Jconstructordeclaration.setJmd_throws undefined"))
	override def setJmd_block(x : Jstatement) : Jmemberdeclaration = throw new Typeerror(List("Jconstructordeclaration.setJmd_block undefined"))
}

/**
 * Wraps a whole Jtypedeclaration, readable through the jtypedeclaration accessor. All seventeen
 * setters throw, so replacing the nested declaration means constructing a new
 * Jmembertypedeclaration.
 */
case class Jmembertypedeclaration(override val jtypedeclaration : Jtypedeclaration) extends Jmemberdeclaration  {

	/**
	 * The only predicate true for this variant. It lets list walks pick out nested type
	 * declarations before reading jtypedeclaration, which throws on every other variant.
	 */
	override def jmembertypedeclarationp = true

/* update functions */
	override def setJfd_modifiers(x : List[Jmodifier]) : Jmemberdeclaration = throw new Typeerror(List("Jmembertypedeclaration.setJfd_modifiers undefined"))
	/**
	 * As in the two initializer variants, every setter below throws Typeerror with a fixed
	 * class-name prefix in its message.
	 */
	override def setJfd_type(x : Jtype) : Jmemberdeclaration = throw new Typeerror(List("Jmembertypedeclaration.setJfd_type undefined"))
	override def setJfd_name(x : String) : Jmemberdeclaration = throw new Typeerror(List("Jmembertypedeclaration.setJfd_name undefined"))
	override def setJfd_init(x : Jvarinitializer) : Jmemberdeclaration = throw new Typeerror(List("Jmembertypedeclaration.setJfd_init undefined"))
	override def setJmd_modifiers(x : List[Jmodifier]) : Jmemberdeclaration = throw new Typeerror(List("Jmembertypedeclaration.setJmd_modifiers undefined"))
	override def setJmd_typeparams(x : List[Jtype]) : Jmemberdeclaration = throw new Typeerror(List("Jmembertypedeclaration.setJmd_typeparams undefined"))
	override def setJmd_type(x : Jtype) : Jmemberdeclaration = throw new Typeerror(List("Jmembertypedeclaration.setJmd_type undefined"))
	override def setJmd_name(x : String) : Jmemberdeclaration = throw new Typeerror(List("Jmembertypedeclaration.setJmd_name undefined"))
	override def setJmd_params(x : List[Jparameter]) : Jmemberdeclaration = throw new Typeerror(List("Jmembertypedeclaration.setJmd_params undefined"))
	override def setJmd_throws(x : List[Jtype]) : Jmemberdeclaration = throw new Typeerror(List("Jmembertypedeclaration.setJmd_throws undefined"))
	override def setJmd_block(x : Jstatement) : Jmemberdeclaration = throw new Typeerror(List("Jmembertypedeclaration.setJmd_block undefined"))
	override def setJcd_modifiers(x : List[Jmodifier]) : Jmemberdeclaration = throw new Typeerror(List("Jmembertypedeclaration.setJcd_modifiers undefined"))
	override def setJcd_typeparams(x : List[Jtype]) : Jmemberdeclaration = throw new Typeerror(List("Jmembertypedeclaration.setJcd_typeparams undefined"))
	override def setJcd_name(x : Jtype) : Jmemberdeclaration = throw new Typeerror(List("Jmembertypedeclaration.setJcd_name undefined"))
	override def setJcd_params(x : List[Jparameter]) : Jmemberdeclaration = throw new Typeerror(List("Jmembertypedeclaration.setJcd_params undefined"))
	override def setJcd_throws(x : List[Jtype]) : Jmemberdeclaration = throw new Typeerror(List("Jmembertypedeclaration.setJcd_throws undefined"))
	override def setJcd_block(x : Jstatement) : Jmemberdeclaration = throw new Typeerror(List("Jmembertypedeclaration.setJcd_block undefined"))
}

/**
 * Wraps a Jdoccomment as a member of its own, readable only through jdoccomment. It carries no
 * field, method or constructor parts, so all seventeen setters throw.
 */
case class Jmemberdoccomment(override val jdoccomment : Jdoccomment) extends Jmemberdeclaration  {

	/**
	 * Turns on only jmemberdoccommentp. The other six variant predicates stay false, so code that
	 * matches on those predicates alone treats a doc comment as none of them.
	 */
	override def jmemberdoccommentp = true

/* update functions */
	override def setJfd_modifiers(x : List[Jmodifier]) : Jmemberdeclaration = throw new Typeerror(List("Jmemberdoccomment.setJfd_modifiers undefined"))
	/**
	 * Adding another variant to this sealed type means adding a predicate to the base class and
	 * defining all seventeen setters in the new case class. Matches on the sealed type will then
	 * warn about the missing case.
	 */
	override def setJfd_type(x : Jtype) : Jmemberdeclaration = throw new Typeerror(List("Jmemberdoccomment.setJfd_type undefined"))
	override def setJfd_name(x : String) : Jmemberdeclaration = throw new Typeerror(List("Jmemberdoccomment.setJfd_name undefined"))
	override def setJfd_init(x : Jvarinitializer) : Jmemberdeclaration = throw new Typeerror(List("Jmemberdoccomment.setJfd_init undefined"))
	override def setJmd_modifiers(x : List[Jmodifier]) : Jmemberdeclaration = throw new Typeerror(List("Jmemberdoccomment.setJmd_modifiers undefined"))
	override def setJmd_typeparams(x : List[Jtype]) : Jmemberdeclaration = throw new Typeerror(List("Jmemberdoccomment.setJmd_typeparams undefined"))
	override def setJmd_type(x : Jtype) : Jmemberdeclaration = throw new Typeerror(List("Jmemberdoccomment.setJmd_type undefined"))
	override def setJmd_name(x : String) : Jmemberdeclaration = throw new Typeerror(List("Jmemberdoccomment.setJmd_name undefined"))
	override def setJmd_params(x : List[Jparameter]) : Jmemberdeclaration = throw new Typeerror(List("Jmemberdoccomment.setJmd_params undefined"))
	override def setJmd_throws(x : List[Jtype]) : Jmemberdeclaration = throw new Typeerror(List("Jmemberdoccomment.setJmd_throws undefined"))
	override def setJmd_block(x : Jstatement) : Jmemberdeclaration = throw new Typeerror(List("Jmemberdoccomment.setJmd_block undefined"))
	override def setJcd_modifiers(x : List[Jmodifier]) : Jmemberdeclaration = throw new Typeerror(List("Jmemberdoccomment.setJcd_modifiers undefined"))
	override def setJcd_typeparams(x : List[Jtype]) : Jmemberdeclaration = throw new Typeerror(List("Jmemberdoccomment.setJcd_typeparams undefined"))
	override def setJcd_name(x : Jtype) : Jmemberdeclaration = throw new Typeerror(List("Jmemberdoccomment.setJcd_name undefined"))
	override def setJcd_params(x : List[Jparameter]) : Jmemberdeclaration = throw new Typeerror(List("Jmemberdoccomment.setJcd_params undefined"))
	override def setJcd_throws(x : List[Jtype]) : Jmemberdeclaration = throw new Typeerror(List("Jmemberdoccomment.setJcd_throws undefined"))
	override def setJcd_block(x : Jstatement) : Jmemberdeclaration = throw new Typeerror(List("Jmemberdoccomment.setJcd_block undefined"))
}
