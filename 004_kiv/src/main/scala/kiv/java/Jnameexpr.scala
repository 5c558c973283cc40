//#########
//# Names #
//#########


package kiv.java


/**
 * Name expression pairing a Jname with a Jtype; jnameexprp reports true.
 */
case class Jnameexpr(override val jname: Jname, override val jtype: Jtype) extends Jexpression {override def jnameexprp = true}
