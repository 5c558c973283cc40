/*
 * Expression node carrying a type, array dimensions and a variable initializer; jprenewarrayinitp
 * returns true.
 */
package kiv.java

case class Jprenewarrayinit(override val jtype: Jtype, override val jarraydims: List[Jarraydim], override val jvarinit: Jvarinitializer, override val jcharposition: Int) extends Jexpression {
  override def jprenewarrayinitp = true
}
