package kiv.parser

import kiv.expr._
import kiv.util.KivType

/** A type as the parser reads it; system type variables stand for types still to be inferred. */
abstract class PreType extends KivType {
  def pp_pretype : String
  override def toString = pp_pretype
}

case class PreSort(presortsym : Symbol) extends PreType {
  def pp_pretype = presortsym.name
}

case class PreFuntype(pretypelist : List[PreType], pretype : PreType) extends PreType {
  def pp_pretype = pretypelist.map(_.pp_pretype).mkString("(", " × ", " → ") + pretype.pp_pretype + ")"
}

/** A type constructor applied to argument types. */
case class PreTyCo(tyco : TyCo, pretypelist : List[PreType]) extends PreType {
  def pp_pretype = tyco.sortsym.name + pretypelist.map(_.pp_pretype).mkString("(", ", ", ")")
}

/** A type variable written by the user. */
case class PreTyOv(tyov : TyOv) extends PreType {
  def pp_pretype = tyov.tyovsym.name
}

/** A type variable introduced by type inference; a Substitution binds it. */
case class PreSysTyOv(num : Int) extends PreType {
  def pp_pretype = "?" + num
}
