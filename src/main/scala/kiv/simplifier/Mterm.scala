package kiv.simplifier

import kiv.basic.Typeerror
import kiv.expr.{Ap, Expr, Xov}
import kiv.util.KivType

/**
 * A simplifier rule ready for use: the literals it needs in the antecedent and succedent, its
 * conditions, the formula it rewrites (predcomplexfma) and the result (predsimplfma), whether it
 * applies at top level only, the AC arguments kept aside when it was stored, the rule it comes
 * from and its extra variables.
 */
abstract class Anysimpl extends KivType {
  def anteqlist : List[Expr]
  def antpredlist : List[Expr]
  def suceqlist : List[Expr]
  def sucpredlist : List[Expr]
  def conditionlist : List[Expr]
  def predcomplexfma : Expr
  def predsimplfma : Expr
  def acargs : List[Expr]
  def csimprule : Csimprule
  def extravarlist : List[Xov]
  def setAcargs(args : List[Expr]) : Anysimpl
}

case class Predsimpl(anteqlist : List[Expr], antpredlist : List[Expr], suceqlist : List[Expr], sucpredlist : List[Expr],
                     conditionlist : List[Expr], predcomplexfma : Expr, predsimplfma : Expr, toponlyp : Boolean,
                     acargs : List[Expr], csimprule : Csimprule, extravarlist : List[Xov]) extends Anysimpl {
  def setAcargs(args : List[Expr]) : Anysimpl = copy(acargs = args)
}

/**
 * What follows a symbol in a rule net: the rules stored there (the term stack is used up) or the
 * net for the next term.
 */
abstract class Cont extends KivType {
  def mdel_cont_new(termstack : List[Expr], csimpru : Csimprule, mvrepl : (List[Xov], List[Xov]), afcts : List[Expr]) : Cont
}

case class Simplcont(simpllist : List[Anysimpl]) extends Cont {
  def mdel_cont_new(termstack : List[Expr], csimpru : Csimprule, mvrepl : (List[Xov], List[Xov]), afcts : List[Expr]) : Cont =
    Simplcont(simpllist filterNot (_.csimprule == csimpru))
}

case class Mtermcont(mterm : Mterm) extends Cont {
  def mdel_cont_new(termstack : List[Expr], csimpru : Csimprule, mvrepl : (List[Xov], List[Xov]), afcts : List[Expr]) : Cont =
    if (termstack.isEmpty) this else Mtermcont(mterm.mdel_new(termstack.head, csimpru, termstack.tail, mvrepl, afcts))
}

/**
 * A discrimination net over term stacks. The first term of the stack selects an operation or
 * constant (mtermops), a variable of the net (mtermvars, with the flags: occurs only once, numeral)
 * or, for an application, the net for its arity (mtermaps) that continues with the function and
 * its arguments. The variables of a stored rule are renamed one-to-one to the variables of the net
 * (the pair of lists mvrepl).
 */
case class Mterm(mtermops : List[(Expr, Cont)], mtermvars : List[((Xov, (Boolean, Boolean)), Cont)],
                 mtermaps : List[(Int, Mterm)]) extends KivType {
  def emptymtermp : Boolean = mtermops.isEmpty && mtermvars.isEmpty && mtermaps.isEmpty

  /** Removes the rule csimpru stored under term and the rest of the stack. */
  def mdel_new(term : Expr, csimpru : Csimprule, termstack : List[Expr], mvrepl : (List[Xov], List[Xov]), afcts : List[Expr]) : Mterm =
    if (term.xovp) copy(mtermvars = mtermfct.mdelvp_new(term.asInstanceOf[Xov], csimpru, mtermvars, termstack, mvrepl, afcts, false))
    else if (term.app) copy(mtermaps = mtermfct.mdelapp_new(term.asInstanceOf[Ap], csimpru, mtermaps, termstack, mvrepl, afcts))
    else copy(mtermops = mtermfct.mdelopp_new(term, csimpru, mtermops, termstack, mvrepl, afcts))

  def mdelete_new(termli : List[Expr], csimpru : Csimprule, afcts : List[Expr]) : Mterm =
    if (termli.isEmpty) throw Typeerror(List("mdelete_new: empty term list"))
    else mdel_new(termli.head, csimpru, termli.tail, (Nil, Nil), afcts)
}
