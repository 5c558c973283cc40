package kiv.parser

import kiv.basic.Parsererror
import kiv.expr._
import kiv.printer.prettyprint
import kiv.signature.globalsig
import kiv.util.basicfuns.fail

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

  /**
   * Turns the assignment lhs := v into one to a variable: a selector access x.a becomes x := .a:=(x, v),
   * an outfix access x[t] becomes x := x[t, v] with the update operation of that symbol, a function
   * application f(t) becomes f := modfun(f, t, v); nested accesses are peeled one by one. Fails when
   * lhs is no such access.
   */
  def xshift_var_term(lhs : Expr, v : Expr) : (Expr, Expr) =
    if (lhs.varp) (lhs, v)
    else if (!lhs.app) fail()
    else if (lhs.fct.anyopp) {
      val selop = lhs.fct
      val seltype = selop.typ
      val arg = lhs.termlist.head
      if (selop.outfixopp) {
        val argtypes = seltype.typelist
        val updop = opxovconstrs.makeop(selop.opsym, globalsig.mkfuntype(argtypes ::: List(seltype.typ), argtypes.head))
        xshift_var_term(arg, Ap(updop, lhs.termlist ::: List(v)))
      } else {
        val selname = selop.opsym.name
        if (selop.prioint != 1 || !selname.startsWith(".")) fail()
        val modop = opxovconstrs.makeop(Symbol(selname + ":="),
                                        globalsig.mkfuntype(List(seltype.typelist.head, seltype.typ), seltype.typelist.head))
        xshift_var_term(arg, Ap(modop, List(arg, v)))
      }
    } else xshift_var_term(lhs.fct, Ap(globalsig.modfun_op, lhs.fct :: lhs.termlist ::: List(v)))
}
