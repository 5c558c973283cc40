/*
 * Expression node holding a type, a variable initializer, a dimension count and a result type,
 * with jnewarrayinitp answering true.
 */
package kiv.java

case class Jnewarrayinit(override val jclasstype: Jtype, override val jvarinit: Jvarinitializer, override val jdims: Int, override val jtype: Jtype)
  extends Jexpression {
  override def jnewarrayinitp = true
}
