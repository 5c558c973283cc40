package kiv.proof

import kiv.basic.Typeerror
import kiv.expr.Expr
import kiv.java.{Jkinvocationmode, Jkmemberdeclaration, Jkstatement, Jktype}

/** The Java declarations a Java rule step relied on; proof checking compares them with the current classes. */
trait ExtrajkProofextra { this: Proofextra =>
  def extrajkconstrp = false
  def extrajksmethodp = false
  def extrajkimethodp = false
  def extrajknewp = false
  def extrajkstatfieldp = false
  def extrajkstaticp = false
  def extrajkclass: Expr = throw new Typeerror(List(simpleClassName + ".extrajkclass undefined"))
  def extrajktypes: List[Jktype] = throw new Typeerror(List(simpleClassName + ".extrajktypes undefined"))
  def extrajkdecl: Jkmemberdeclaration = throw new Typeerror(List(simpleClassName + ".extrajkdecl undefined"))
  def extrajkfields: List[Jkmemberdeclaration] = throw new Typeerror(List(simpleClassName + ".extrajkfields undefined"))
  def extrajkname: String = throw new Typeerror(List(simpleClassName + ".extrajkname undefined"))
  def extrajkivm: Jkinvocationmode = throw new Typeerror(List(simpleClassName + ".extrajkivm undefined"))
  def extrajkresultclass: Expr = throw new Typeerror(List(simpleClassName + ".extrajkresultclass undefined"))
  def extrajkfieldspec: Expr = throw new Typeerror(List(simpleClassName + ".extrajkfieldspec undefined"))
  def extrajksuperclass: Expr = throw new Typeerror(List(simpleClassName + ".extrajksuperclass undefined"))
  def extrajkstatinit: Jkstatement = throw new Typeerror(List(simpleClassName + ".extrajkstatinit undefined"))
}

/** A constructor call: its class, parameter types, declaration and the instance fields it initialises. */
case class Extrajkconstr(override val extrajkclass: Expr, override val extrajktypes: List[Jktype],
                         override val extrajkdecl: Jkmemberdeclaration, override val extrajkfields: List[Jkmemberdeclaration]) extends Proofextra {
  override def extrajkconstrp = true
}
/** A static method call. */
case class Extrajksmethod(override val extrajkclass: Expr, override val extrajkname: String, override val extrajktypes: List[Jktype],
                          override val extrajkdecl: Jkmemberdeclaration) extends Proofextra {
  override def extrajksmethodp = true
}
/** An instance method call on one runtime class, with the class whose declaration is run. */
case class Extrajkimethod(override val extrajkclass: Expr, override val extrajkname: String, override val extrajkivm: Jkinvocationmode,
                          override val extrajktypes: List[Jktype], override val extrajkresultclass: Expr,
                          override val extrajkdecl: Jkmemberdeclaration) extends Proofextra {
  override def extrajkimethodp = true
}
/** Object creation: the class and all its instance fields. */
case class Extrajknew(override val extrajkclass: Expr, override val extrajkfields: List[Jkmemberdeclaration]) extends Proofextra {
  override def extrajknewp = true
}
/** A constant static field replaced by its initializer. */
case class Extrajkstatfield(override val extrajkfieldspec: Expr, override val extrajkdecl: Jkmemberdeclaration) extends Proofextra {
  override def extrajkstatfieldp = true
}
/** Static initialisation of a class: superclass, static fields and static initializer. */
case class Extrajkstatic(override val extrajkclass: Expr, override val extrajksuperclass: Expr,
                         override val extrajkfields: List[Jkmemberdeclaration], override val extrajkstatinit: Jkstatement) extends Proofextra {
  override def extrajkstaticp = true
}
