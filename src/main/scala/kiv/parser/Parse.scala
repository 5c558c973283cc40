package kiv.parser

import kiv.basic.Parsererror
import kiv.expr._
import kiv.printer.prettyprint

/** The state of a parse: the stack that the grammar actions (ParserStackManipulation) work on. */
class Parse {
  var stack : List[Any] = Nil

  /** The type a resolved pretype stands for; system type variables must be substituted before. */
  def pretypetotype(pretype : PreType) : Type = pretype match {
    case PreSort(sym) => TyCo(sym, 0).toType
    case PreFuntype(tys, ty) => Funtype(tys.map(pretypetotype), pretypetotype(ty))
    case PreTyCo(tyco, tys) => TyAp(tyco, tys.map(pretypetotype))
    case PreTyOv(tyov) => tyov
    case stv : PreSysTyOv =>
      throw Parsererror(List(prettyprint.lformat("Unresolved type variable ~A", stv.pp_pretype)))
  }
}
