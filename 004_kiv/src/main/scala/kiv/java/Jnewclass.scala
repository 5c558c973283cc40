/*
 * Case class for one Java expression node whose jnewclassp answers true; all nine fields override
 * members of Jexpression.
 */
package kiv.java

/**
 * As a case class, equality and pattern matching compare all nine fields.
 */
case class Jnewclass(override val jexpr: Jexpression, override val jclasstype: Jtype, override val jinnerp: Boolean, override val jtypeargs: List[Jtype], override val jexprs: List[Jexpression],
                     override val jtypes: List[Jtype], override val jhasbodyp: Boolean, override val jnewclassbody: List[Jtypedeclaration], override val jtype: Jtype) extends Jexpression {override def jnewclassp = true }
