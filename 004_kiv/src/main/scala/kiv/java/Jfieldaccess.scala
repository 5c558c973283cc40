/*
 * Expression node pairing a subexpression with an identifier and a type, with jfieldaccessp
 * answering true.
 */
package kiv.java

case class Jfieldaccess(override val jexpr: Jexpression, override val jidentifier: Jidentifier, override val jtype: Jtype) extends Jexpression {
  override def jfieldaccessp = true
}
