package kiv.gui

import kiv.expr.{Expr, Xov}
import kiv.kivstate.Systeminfo
import kiv.printer.prettyprint
import kiv.signature.Currentsig

/** Reading of terms and formulas that the user enters, parsed in the current signature. */
object edit {
  def read_term_plus(title : String, lbl : String, sysinfo : Systeminfo, csig : Currentsig) : Expr =
    read_expr(title, lbl, Nil, csig)

  /** The free variables of the goal may be used in the input. */
  def read_fma_plus(title : String, lbl : String, sysinfo : Systeminfo, csig : Currentsig, vars : List[Xov]) : Expr =
    read_expr(title, lbl, Nil, csig.add_entries(vars))

  /** As read_fma_plus, offering the suggestions as buttons. */
  def read_fma_plus_plus(title : String, lbl : String, suggestions : List[Expr], sysinfo : Systeminfo,
                         csig : Currentsig, vars : List[Xov]) : Expr =
    read_expr(title, lbl, suggestions, csig.add_entries(vars))

  private def read_expr(title : String, lbl : String, suggestions : List[Expr], csig : Currentsig) : Expr =
    dialog_fct.select_elem_parse[Expr](true, title, lbl, suggestions.map(e => (prettyprint.xpp(e), e)), csig)
}
