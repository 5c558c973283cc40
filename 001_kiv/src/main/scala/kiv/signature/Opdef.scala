/*
 * Rebuilds one operation definition from five loaded fields. Without a domain the pretype decides:
 * a bare sort gives a Constdef, a function type with result sort bool gives a Prddef, and any
 * other function type gives a Fctdef. With a domain, which must be an Expr, the converted function
 * type feeds a POpdef.
 */
package kiv.signature

import kiv.parser._
import kiv.expr._
import kiv.basic.Fileerror

object Opdef {
  /**
   * Works recursively: sorts are registered through globalsig.add_cached_entry, and function types
   * are built after converting each argument type and then the result type.
   */
  def Pty2Ty(pt: Pretype): Type = pt match {
    case Presort(presortsym) => globalsig.add_cached_entry(presortsym, Sort(presortsym))
    case Prefuntype(pretypelist, pretype) => globalsig.mkfuntype(pretypelist.map(Pty2Ty(_)), Pty2Ty(pretype))
  }

  // fields: symbol, pretype, priority, optional domain, comment
  def convertLoad(): (Int, Array[Any] => Any) = (5, (fields: Array[Any]) => {
    val opsym = fields(0).asInstanceOf[Symbol]
    val pty = fields(1).asInstanceOf[Pretype]
    val prio = fields(2).asInstanceOf[Int]
    val optdom = fields(3).asInstanceOf[Option[Any]]
    val com = fields(4).asInstanceOf[String]
    if (optdom.isEmpty) pty match {
      case Presort(sym) =>
        if (prio != 0) throw new Fileerror(List("Loaded constant with prio !=0"))
        new Constdef(opsym, sym, com)
      // Must come before the general Prefuntype case, or predicates would load as Fctdefs.
      case Prefuntype(tyli, Presort(Symbol("bool"))) =>
        new Prddef(opsym, tyli, prio, com)
      case Prefuntype(tyli, pretype1) => new Fctdef(opsym, tyli, pretype1, prio, com)
    }
    else {
      val dom = optdom.get match {
        case expr : Expr =>
          expr
        case _ =>
          throw new Fileerror(List("Loaded illegal domain of op (no expression)"))
      }
      val ty = pty match {
        case fun: Prefuntype =>
          Pty2Ty(fun).asInstanceOf[Funtype]
        case _ => throw new Fileerror(List("Loaded illegal pop without function type"))
      }
      new POpdef(opsym, ty, prio, dom, com)
    }
  })
}
