package kiv

import kiv.expr.{Ap, Expr, Vl, Xov}
import kiv.prog.{Vdecl, Vdl}
import scala.language.implicitConversions

/**
 * The rules of the newer generation bind variable lists (List[Xov]) and declaration lists
 * (List[Vdecl]) where the expressions hold a Vl or a Vdl.
 */
package object rule {
  implicit def xovs_to_vl(vars : List[Xov]) : Vl = kiv.expr.vlconstrs.mkvl1(vars)
  implicit def vl_to_xovs(vl : Vl) : List[Xov] = vl.varlist1
  implicit def vdl_to_vdecls(vdl : Vdl) : List[Vdecl] = vdl.vdecllist1

  /** The conditional term (formula) "if test then e1 else e2". */
  def mkite(test : Expr, e1 : Expr, e2 : Expr) : Expr = Ap(kiv.signature.globalsig.ite_op, List(test, e1, e2))
}
