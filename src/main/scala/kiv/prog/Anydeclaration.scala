/*
 * Declarations of procedures: an abstract base whose kind predicates all answer false and whose
 * accessors throw a Typeerror naming the class and the accessor, and two case classes that
 * override the predicate of their kind and, through constructor vals, the accessors they carry.
 */
package kiv.prog

import kiv.basic.Typeerror
import kiv.expr.Expr
import kiv.spec.Property
import kiv.util.KivType

abstract class Anydeclaration extends KivType {
  def declarationp = false
  def extdeclarationp = false
  def reddeclarationp = false
  def opdeclarationp = false
  /**
   * undef returns Nothing, so it can serve as the body of an accessor of any type.
   */
  private def undef(acc : String) = throw Typeerror(List(simpleClassName + "." + acc + " undefined"))
  def declname : String = undef("declname")
  def declprocdecl : Procdecl = undef("declprocdecl")
  def declcomment : String = undef("declcomment")
  def declpropertylist : List[Property] = undef("declpropertylist")
  def reddeclproc : Proc = undef("reddeclproc")
  def reddeclredproc : Proc = undef("reddeclredproc")
  def reddeclauxvars : List[Expr] = undef("reddeclauxvars")
  def precondition : Expr = undef("precondition")
}

case class Declaration(override val declname : String, override val declprocdecl : Procdecl,
                       override val declcomment : String) extends Anydeclaration {
  override def declarationp = true
}

/** A declaration with properties (contracts) of the procedure. */
case class Extdeclaration(override val declname : String, override val declprocdecl : Procdecl,
                          override val declpropertylist : List[Property], override val declcomment : String) extends Anydeclaration {
  override def extdeclarationp = true
}
