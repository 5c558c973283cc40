package kiv.simplifier

import kiv.expr.{Expr, Xov}

/** Storing rules in the discrimination nets (Mterm); mtermfct.mdel*_new take them out again. */
object mtermbasic {

  private def newcont(termstack : List[Expr]) : Cont =
    if (termstack.isEmpty) Simplcont(Nil) else Mtermcont(mtermfct.create_new_empty_mterm())

  private def insc(cont : Cont, termstack : List[Expr], predsim : Anysimpl, afcts : List[Expr], acargs : List[Expr],
                   mvrepl : (List[Xov], List[Xov])) : Cont = cont match {
    case Simplcont(li) if termstack.isEmpty => Simplcont(li :+ predsim.setAcargs(acargs))
    case Simplcont(Nil) => insc(newcont(termstack), termstack, predsim, afcts, acargs, mvrepl)
    case Mtermcont(mt) if termstack.isEmpty && mt.emptymtermp => insc(Simplcont(Nil), termstack, predsim, afcts, acargs, mvrepl)
    case Mtermcont(mt) if termstack.nonEmpty => Mtermcont(mins(mt, termstack.head, termstack.tail, predsim, afcts, acargs, mvrepl))
    case _ => throw kiv.basic.Typeerror(List("mins_cont: rules and terms left at the same place of the net"))
  }

  /** Stores predsim under term and the rest of the stack; mirrors the lookup of mtermfct.mdel*_new. */
  private def mins(mt : Mterm, term : Expr, termstack : List[Expr], predsim : Anysimpl, afcts : List[Expr], acargs : List[Expr],
                   mvrepl : (List[Xov], List[Xov])) : Mterm =
    if (term.xovp) {
      val var1 = term.asInstanceOf[Xov]
      val (fstmv, sndmv) = mvrepl
      val replpos = fstmv.indexOf(var1)
      val xsinglep = !termstack.exists(_.variables contains var1)
      // An unbound variable takes the first net variable of its type with the same flags that is
      // not yet bound; a bound one goes under its partner with the flag false.
      val (pos, key, newmvrepl) =
        if (replpos < 0) {
          val pos = mt.mtermvars.indexWhere { case ((y, (z1, z2)), _) => z1 == xsinglep && !z2 && y.typ == var1.typ && !sndmv.contains(y) }
          val mv1 = if (pos < 0) var1 else mt.mtermvars(pos)._1._1
          (pos, (mv1, (xsinglep, false)), (var1 :: fstmv, mv1 :: sndmv))
        } else {
          val mv1 = sndmv(replpos)
          (mt.mtermvars.indexWhere { case ((y, (z1, z2)), _) => !z1 && !z2 && y == mv1 }, (mv1, (false, false)), mvrepl)
        }
      val oldcont = if (pos < 0) newcont(termstack) else mt.mtermvars(pos)._2
      val entry = (key, insc(oldcont, termstack, predsim, afcts, acargs, newmvrepl))
      mt.copy(mtermvars = if (pos < 0) mt.mtermvars :+ entry else mt.mtermvars.updated(pos, entry))
    } else if (term.app) {
      val n = term.termlist.length
      val pos = mt.mtermaps.indexWhere(_._1 == n)
      val oldmt = if (pos < 0) mtermfct.create_new_empty_mterm() else mt.mtermaps(pos)._2
      val stack = if (afcts contains term.fct) termstack else term.termlist ::: termstack
      val entry = (n, mins(oldmt, term.fct, stack, predsim, afcts, acargs, mvrepl))
      mt.copy(mtermaps = if (pos < 0) mt.mtermaps :+ entry else mt.mtermaps.updated(pos, entry))
    } else {
      val pos = mt.mtermops.indexWhere(_._1 == term)
      val oldcont = if (pos < 0) newcont(termstack) else mt.mtermops(pos)._2
      val entry = (term, insc(oldcont, termstack, predsim, afcts, acargs, mvrepl))
      mt.copy(mtermops = if (pos < 0) mt.mtermops :+ entry else mt.mtermops.updated(pos, entry))
    }

  /** The net mterm with predsim stored under the terms termli (destr: the net may be reused). */
  def minsert(destr : Boolean, mterm : Mterm, termli : List[Expr], predsim : Anysimpl, afcts : List[Expr]) : Mterm =
    mins(mterm, termli.head, termli.tail, predsim, afcts, Nil, (Nil, Nil))

  /** The continuation cont with predsim stored under termstack; theacargs are kept with the rule. */
  def mins_cont(destr : Boolean, cont : Cont, termstack : List[Expr], predsim : Anysimpl, afcts : List[Expr],
                theacargs : List[Expr]) : Cont =
    insc(cont, termstack, predsim, afcts, theacargs, (Nil, Nil))
}
