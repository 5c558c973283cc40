package kiv

import kiv.expr._

package object parser {
  /** The types bound to the polymorphic variables in scope. */
  type Environment = Map[PrePolyXov, PreType]
  /** A solution of type inference: the types of the system type variables. */
  type Substitution = Map[PreSysTyOv, PreType]

  type PreSymmap = Presymmap
  /** A constructor of a data type declaration; only constructors with a symbol have selectors. */
  type PreConstructorDef = Preconstructordef

  implicit class TypeToPreType(val typ : Type) extends AnyVal {
    def typetopretype : PreType = typ match {
      case Funtype(tys, ty) => PreFuntype(tys.map(_.typetopretype), ty.typetopretype)
      case TyAp(tyco, tys) => PreTyCo(tyco, tys.map(_.typetopretype))
      case tyov : TyOv => PreTyOv(tyov)
      case _ => PreSort(typ.sortsym)
    }
  }
}
