/*
 * Models Java types as one sealed hierarchy, where each case class or object stands for one kind
 * of type. Every kind turns exactly one kind predicate to true, so callers can test the kind
 * before reading fields. The base class makes every field accessor throw a Typeerror, and each
 * case class overrides with constructor vals only the accessors its kind carries. Reading a field
 * that a kind lacks fails at runtime instead of returning a default.
 */
package kiv.java

import kiv.util._
import kiv.basic._

// Java types; the predicates tell the kinds apart, the accessors throw where a kind has no such field
sealed abstract class Jtype extends KivType with Java2KivJtype with SecKernelJtype with AnalyseJtype with JkJtype {
  /**
   * jtypep is true for every instance, and each subclass flips only its own kind predicate from
   * this false default.
   */
  def jtypep = true
  def jclasstypep = false
  def jarraytypep = false
  def jbooleantypep = false
  def jchartypep = false
  def jbytetypep = false
  def jshorttypep = false
  def jinttypep = false
  def jlongtypep = false
  def jfloattypep = false
  def jdoubletypep = false
  def jvoidtypep = false
  def jparameterizedtypep = false
  def jtypevarp = false
  def jtypeparameterp = false
  def jextendswildcardp = false
  def jsuperwildcardp = false
  def junboundedwildcardp = false
  def jabstracttypep = false

  /**
   * The message joins simpleClassName with the accessor name, for example ".jdims undefined" when
   * jdims is read on Jinttype.
   */
  def jtypename: Jname = throw new Typeerror(List(simpleClassName + ".jtypename undefined")) 
  def jdims: Int = throw new Typeerror(List(simpleClassName + ".jdims undefined"))
  def jstring: String = throw new Typeerror(List(simpleClassName + ".jstring undefined"))
  def jtypes: List[Jtype] = throw new Typeerror(List(simpleClassName + ".jtypes undefined"))
  def jtype: Jtype = throw new Typeerror(List(simpleClassName + ".jtype undefined"))

  def jabstracttype: String = throw new Typeerror(List(simpleClassName + ".jabstracttype undefined"))
}

case class Jclasstype(override val jtypename: Jname) extends Jtype {
  override def jclasstypep = true
}

/**
 * Only jtype and jdims are supplied here, so jtypename, jstring and jtypes still throw.
 */
case class Jarraytype(override val jtype: Jtype, override val jdims: Int) extends Jtype {
  override def jarraytypep = true
}

case object Jbooleantype extends Jtype {
  /**
   * A def with the object's own name returns the singleton, so Jbooleantype.Jbooleantype is the
   * same instance.
   */
  def Jbooleantype = this
  override def jbooleantypep = true
}

case object Jchartype extends Jtype {
  def Jchartype = this
  override def jchartypep = true
}

case object Jbytetype extends Jtype {
  def Jbytetype = this
  override def jbytetypep = true
}

case object Jshorttype extends Jtype {
  /**
   * The explicit Jtype result type widens the result from the singleton type, unlike Jbooleantype.
   */
  def Jshorttype: Jtype = this
  override def jshorttypep = true
}
  
case object Jinttype extends Jtype {
  def Jinttype = this
  override def jinttypep = true
}

case object Jlongtype extends Jtype {
  def Jlongtype: Jtype = this
  override def jlongtypep = true
}
  
case object Jfloattype extends Jtype {
  def Jfloattype = this
  override def jfloattypep = true
}
    
case object Jdoubletype extends Jtype {
  def Jdoubletype = this
  override def jdoubletypep = true
}

case object Jvoidtype extends Jtype {
  def Jvoidtype = this
  override def jvoidtypep = true
}

case class Jabstracttype(override val jabstracttype: String) extends Jtype {
  override def jabstracttypep = true
}

// example: java.util.Map<A, B> should be jtypes = List(A, B), jtype = java.util.Map)
case class Jparameterizedtype(override val jtype: Jtype, override val jtypes: List[Jtype]) extends Jtype {
  override def jparameterizedtypep = true
}

// jstring contains the name of the type parameter
case class Jtypeparameter(override val jstring: String, override val jtype: Jtype, override val jtypes: List[Jtype]) extends Jtype {
  override def jtypeparameterp = true
}

case class Jtypevar(override val jstring: String) extends Jtype {
  override def jtypevarp = true
}

// ? extends jtype
case class Jextendswildcard(override val jtype: Jtype) extends Jtype {
  override def jextendswildcardp = true
}

// ? super jtype
case class Jsuperwildcard(override val jtype: Jtype) extends Jtype {
  override def jsuperwildcardp = true
}

// ?
case object Junboundedwildcard extends Jtype {
  def Junboundedwildcard = this
  override def junboundedwildcardp = true
}
