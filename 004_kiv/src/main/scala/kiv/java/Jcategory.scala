/*
 * Defines the kinds of meaning a Java name or construct can take: package, type, expression,
 * local, field, enum constant, simple field, method, constructor or ambiguous. Each case sets one
 * of the kind predicates to true, so callers test the kind before reading any data. The base
 * class's accessors throw a Typeerror unless the case supplies that accessor as a constructor
 * field. Reading data meant for another kind therefore fails only at runtime.
 */
package kiv.java

import kiv.basic.Typeerror
import kiv.util.KivType

/**
 * jcategoryp is true for every instance, and each subclass overrides exactly one other predicate.
 */
sealed abstract class Jcategory extends KivType {
  def jcategoryp = true
  def jpackagecategoryp = false
  def jtypecategoryp = false
  def jlocalcategoryp = false
  def jfieldcategoryp = false
  def jenumconstantcategoryp = false
  def jsimplefieldcategoryp = false
  def jconstructorcategoryp = false
  def jexprcategoryp = false
  def jmethodcategoryp = false
  def jambigouscategoryp = false

  /**
   * The message joins simpleClassName with the accessor name. For example, jtype is overridden
   * only by Jsimplefieldcategory, Jmethodcategory and Jconstructorcategory, so calling it on a
   * Jfieldcategory throws.
   */
  def jbool: Boolean = throw Typeerror(List(simpleClassName + ".jbool undefined"))
  def jfieldcategoryclass: String = throw Typeerror(List(simpleClassName + ".jfieldcategoryclass undefined"))
  def jfieldcategoryfield: Jmemberdeclaration = throw Typeerror(List(simpleClassName + ".jfieldcategoryfield undefined"))
  def jfieldcategoryname: String = throw Typeerror(List(simpleClassName + ".jfieldcategoryname undefined"))
  def jfieldcategoryclasstype: Jtype = throw Typeerror(List(simpleClassName + ".jfieldcategoryclasstype undefined"))
  def jfieldcategoryenclclasstype: Jtype = throw Typeerror(List(simpleClassName + ".jfieldcategoryenclclasstype undefined"))
  def jfieldcategoryisstatic: Boolean = throw Typeerror(List(simpleClassName + ".jfieldcategoryisstatic undefined"))
  def jtypevariables: List[Jtype] = throw Typeerror(List(simpleClassName + ".jtypevariables undefined"))
  def jstring: String = throw Typeerror(List(simpleClassName + ".jstring undefined"))
  def jtypes: List[Jtype] = throw Typeerror(List(simpleClassName + ".jtypes undefined"))
  def jtype: Jtype = throw Typeerror(List(simpleClassName + ".jtype undefined"))
  def jclasstype: Jtype = throw Typeerror(List(simpleClassName + ".jclasstype undefined"))
  def jenclclasstype: Jtype = throw Typeerror(List(simpleClassName + ".jenclclasstype undefined"))
  def jmethodcategorystaticp: Boolean = throw Typeerror(List(simpleClassName + ".jmethodcategorystaticp undefined"))
  def jmethodcategoryprivatep: Boolean = throw Typeerror(List(simpleClassName + ".jmethodcategoryprivatep undefined"))
}

case object Jpackagecategory extends Jcategory {
  /**
   * Returns the singleton itself; the same pattern repeats in the other case objects.
   */
  def Jpackagecategory = this
  override def jpackagecategoryp = true
}
case object Jtypecategory extends Jcategory {
  def Jtypecategory = this
  override def jtypecategoryp = true
}
case object Jexprcategory extends Jcategory {
  def Jexprcategory = this
  override def jexprcategoryp = true
}
/**
 * jstring is also a field of Jmethodcategory, so reading it does not by itself show which kind it
 * came from.
 */
case class Jlocalcategory(override val jstring: String, override val jbool: Boolean) extends Jcategory {override def jlocalcategoryp = true}
/**
 * Supplies only jfieldcategoryclass and jfieldcategoryfield; the other jfieldcategory accessors
 * still throw here.
 */
case class Jfieldcategory(override val jfieldcategoryclass: String,
                          override val jfieldcategoryfield: Jmemberdeclaration) extends Jcategory {override def jfieldcategoryp = true}
case object Jenumconstantcategory extends Jcategory {
  def Jenumconstantcategory = this
  override def jenumconstantcategoryp = true
}

/**
 * Supplies jfieldcategoryname, jfieldcategoryclasstype, jfieldcategoryenclclasstype,
 * jfieldcategoryisstatic and jtype. jfieldcategoryclass and jfieldcategoryfield throw here.
 */
case class Jsimplefieldcategory(override val jfieldcategoryname: String,
                                override val jfieldcategoryclasstype: Jtype,
                                override val jfieldcategoryenclclasstype: Jtype,
                                override val jfieldcategoryisstatic: Boolean,
                                override val jtype: Jtype) extends Jcategory {override def jsimplefieldcategoryp = true}

/**
 * Shares jtypes and jtype with Jconstructorcategory, so code reading those accessors works for
 * both kinds.
 */
case class Jmethodcategory(override val jtypevariables: List[Jtype],
                           override val jstring: String,
                           override val jtypes: List[Jtype],
                           override val jtype: Jtype,
                           override val jclasstype: Jtype,
                           override val jenclclasstype: Jtype,
                           override val jmethodcategorystaticp: Boolean,
                           override val jmethodcategoryprivatep: Boolean) extends Jcategory {override def jmethodcategoryp = true}

case class Jconstructorcategory(override val jtype: Jtype,
                                override val jtypes: List[Jtype]) extends Jcategory {override def jconstructorcategoryp = true}
/**
 * A data-free marker, tested through jambigouscategoryp.
 */
case object Jambigouscategory extends Jcategory {
  def Jambigouscategory = this
  override def jambigouscategoryp = true
}
