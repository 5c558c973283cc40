package kiv.expr

import kiv.basic.Typeerror
import kiv.util.KivType
import kiv.util.primitive.{adjoin, detunionmap}

/**
 * The type of a term: a sort, a function type, an applied type constructor or a type variable.
 */
abstract class Type extends KivType with kiv.latex.LatexSpecificationType with kiv.spec.ApplyMorphismType
    with kiv.spec.ApplyMappingType {
  def sortp = false
  def funtypep = false
  def sortsym : Symbol = throw Typeerror(List(simpleClassName + ".sortsym undefined"))
  /** The result type of a function type. */
  def typ : Type = throw Typeerror(List(simpleClassName + ".typ undefined"))
  /** The argument types of a function type. */
  def typelist : List[Type] = throw Typeerror(List(simpleClassName + ".typelist undefined"))
  def toSort : TyCo = if (sortp) TyCo(sortsym, 0) else throw Typeerror(List(ppty0 + " is not a sort"))
  def toType : Type = this
  /** The sorts that occur in the type. */
  def sortsoftype() : List[Type] = this match {
    case _ if sortp => List(this)
    case Funtype(ts, t) => detunionmap((ty : Type) => ty.sortsoftype, ts :+ t)
    case TyAp(_, ts) => detunionmap((ty : Type) => ty.sortsoftype, ts)
    case _ => Nil
  }
  /** The type constructors that occur in the type. */
  def sorts_of_type : List[TyCo] = this match {
    case TyAp(c, ts) => adjoin(c, detunionmap((ty : Type) => ty.sorts_of_type, ts))
    case Funtype(ts, t) => detunionmap((ty : Type) => ty.sorts_of_type, ts :+ t)
    case _ => sortsoftype.map(_.toSort)
  }
  /** The target sort: the result type of a function type, else the type itself. */
  def tarsort_type : Type = if (funtypep) typ else this
  def ppty0 : String
  def ppty : String
  override def toString = ppty0
}

/** A type constructor with its arity; a zero-arity one names a sort. */
case class TyCo(sortsym : Symbol, arity : Int) extends KivType {
  /** The sort, as the one shared object that the signature holds for it. */
  def toType : Type =
    if (arity == 0) kiv.signature.globalsig.add_cached_entry(sortsym, Sort(sortsym))
    else throw Typeerror(List("TyCo.toType of non-sort " + sortsym.name))
}

case class Funtype(override val typelist : List[Type], override val typ : Type) extends Type {
  override def funtypep = true
  def ppty0 = typelist.map(_.ppty).mkString(" × ") + " → " + typ.ppty
  def ppty = "(" + ppty0 + ")"
}

/** A type constructor applied to its argument types. */
case class TyAp(tyco : TyCo, override val typelist : List[Type]) extends Type {
  def ppty0 = tyco.sortsym.name + typelist.map(_.ppty0).mkString("(", ", ", ")")
  def ppty = ppty0
}

object TyAp {
  /** A sort is saved as a TyAp of its zero-arity constructor without arguments: it loads as the sort. */
  def convertLoad() : (Int, Array[Any] => Any) = (2, (fields : Array[Any]) => (fields(0), fields(1)) match {
    case (c : TyCo, Nil) if c.arity == 0 => c.toType
    case (c : TyCo, ts) => TyAp(c, ts.asInstanceOf[List[Type]])
  })
}

case class TyOv(tyovsym : Symbol) extends Type {
  def ppty0 = tyovsym.name
  def ppty = ppty0
}

/** Matches a sort type, giving its type constructor. */
object Sorttype {
  def unapply(ty : Type) : Option[TyCo] = if (ty.sortp) Some(ty.toSort) else None
}

object typefuns {
  def mksort(sym : Symbol) : TyCo = TyCo(sym, 0)
  /** The key by which lists of types are kept sorted. */
  def typesym(ty : Type) : String = ty.ppty0
}
