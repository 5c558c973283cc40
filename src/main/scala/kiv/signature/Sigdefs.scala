package kiv.signature

import kiv.expr.{Expr, Funtype}
import kiv.parser.{Premode, Pretype}
import kiv.printer.prettyprint.lformat
import kiv.util.KivType
import kiv.util.basicfuns.mktypeerror

/* Declarations of a signature as parsed, before they are installed: types are still Pretypes. */

case class Sortdef(sortdefsym : Symbol, sortcomment : String) extends KivType

case class Constdef(constdefsym : Symbol, constsortsym : Symbol, constcomment : String) extends KivType

case class Fctdef(fctdefsym : Symbol, pretypelist : List[Pretype], pretype : Pretype, prioint : Int,
                  fctcomment : String) extends KivType

/** A predicate: its result sort is bool, so only the argument types are kept. */
case class Prddef(prddefsym : Symbol, pretypelist : List[Pretype], prioint : Int, prdcomment : String) extends KivType

/** A partial operation with its domain. */
case class POpdef(popdefsym : Symbol, funtype : Funtype, prioint : Int, domain : Expr, popcomment : String) extends KivType

case class Procdef(procdefsym : Symbol, premode : Premode, functp : Boolean, determp : Boolean,
                   proccomment : String) extends KivType

object sigdefconstrs {
  import globalsig._
  /** The signature of the booleans. */
  val bool_sig : Signature = Signature(List(bool_sort), List(bool_true, bool_false), Nil,
                                       List(bool_not, bool_and, bool_or, bool_imp, bool_equiv), Nil, List(bool_var))

  /** The predefined symbols: the booleans, equality, if-then-else and function modification. */
  val predef_sig : Anysignature = Signature(bool_sig.sortlist, bool_sig.constlist, List(ite_op, modfun_op),
                                            bool_sig.prdlist :+ eq_op, Nil, bool_sig.varlist)

  /** A function has arguments; a declaration without any is a constant (Constdef). */
  def mkfctdef(sym : Symbol, pretypelist : List[Pretype], pretype : Pretype, prioint : Int, comment : String) : Fctdef =
    if (pretypelist.isEmpty) mktypeerror(List(lformat("Function ~A has no arguments", sym)))
    else Fctdef(sym, pretypelist, pretype, prioint, comment)

  def mkprddef(sym : Symbol, pretypelist : List[Pretype], prioint : Int, comment : String) : Prddef =
    if (pretypelist.isEmpty) mktypeerror(List(lformat("Predicate ~A has no arguments", sym)))
    else Prddef(sym, pretypelist, prioint, comment)
}
