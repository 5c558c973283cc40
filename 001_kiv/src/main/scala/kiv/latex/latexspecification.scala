/*
 * Builds the per-section LaTeX of specifications: sorts, constants, functions, predicates,
 * procedures, variables, data sort definitions, symbol maps and renamings, and uniform restriction
 * declarations. Each helper returns "" for an empty input, so callers can test for "" to decide on
 * separators. Sections with one entry are printed inline after a bold keyword. Sections with more
 * entries use a line break and often a tabular, whose rows come from the _tab renderers.
 */
package kiv.latex

import java.lang.String

import kiv.expr._
import kiv.expr.variables._
import kiv.spec.{Symren, Symmap, Alldatasortdef}
import kiv.printer.prettyprint._
import latexbasic._
import latexsym._
import kiv.prog.{Proc, Pdl}
import kiv.util.primitive._

/*DPM
\section{Latex Specification Printer}

\subsection{Misc}

DPM*/

object latexspecification {

  /**
   * Each declaration is followed by a \bigskip, and the heading appears only when the list is
   * non-empty.
   */
  def latex_uniform_restriction_pdls(unif_pdls : List[Pdl]) =
    if(unif_pdls.isEmpty) ""
    else lformat("~2%\\bigskip~2%~\n               {\\bf uniform restriction declarations:}~2%" +
			  "~{~A~2%\\bigskip~2%~}~2%", unif_pdls map (_.pp_latex_pdl(param_latex_short_text)))

  /**
   * Definitions are concatenated with no separator; each already ends in its own line break.
   */
  def latex_datasortdefs(so_defs : List[Alldatasortdef]) = {
    val lsos = so_defs map (_ latex_datasortdef)
    lformat("~{~A~}", lsos)
  }
  
  
  /**
   * Entries that render as "" (identity maps) are removed before joining with "; ", so no empty
   * entries or doubled separators appear.
   */
  def latex_symmaps(sym_maps : List[Symmap]) = {
    val lmaps = remove("", sym_maps map (_.latex_symmap))
    lformat("~{~A~^; ~}", lmaps)
  }

  def latex_symrens(op_rens : List[Symren]) = {
    val lrens = remove("", op_rens map (_.latex_symren))
    lformat("~{~A~^; ~}", lrens)
  }

  /**
   * Rows are built for every procedure, but one procedure uses the inline latex_procdef form
   * instead. The three-column tabular matches the symbol, value and var cells of
   * latex_procdef_mode_tab.
   */
  def latex_procdefs(proc_defs : List[Proc]) = {
    val lprocs = proc_defs map (_.latex_procdef_tab)
    if(proc_defs.isEmpty) ""
    else if(1 == proc_defs.length)
    lformat("{\\bf procedures} ~A", proc_defs.head.latex_procdef)
    else
      lformat("{\\bf procedures}\\\\~%~\n                        " +
				  "\\tabe\\begin{tabular}{lll}~%~\n                        " +
				  "~{~A~^\\\\~%~}~%~\n                        " +
				  "\\end{tabular}", lprocs)
  }

  /**
   * Each element of mvars is a list of variables printed together with the type and flexible mark
   * taken from its first member. A single group stays on the keyword line, and several groups get
   * one tab-aligned line each.
   */
  def latex_vardefs(the_vars : List[Xov]) = {
    val mvars = sort_vars_to_sort(the_vars)
    val lvars = mvars map (var_de =>
		  lformat("~A: ~A~A;",
		  latex_termlist(var_de),
		  var_de.head.typ.latex_type,
		  if(var_de.head.flexiblep) " flexible" else ""))
    if(the_vars.isEmpty) ""
    else if(1 == lvars.length)
    lformat("{\\bf variables} ~{~A~^ ~}", lvars)
    else
      lformat("{\\bf variables}\\\\~%~\n                           " +
				  "~{\\tabe ~A~^\\\\~%~}~%", lvars)
  }

  /**
   * The four-column tabular matches the symbol, colon, argument-sort and priority cells of
   * latex_prddef_tab. A single predicate is printed inline.
   */
  def latex_prddefs(the_prds : List[Expr]) = {
    val lprds = the_prds map (_.latex_prddef_tab)
    if(the_prds.isEmpty) ""
    else if(1 == the_prds.length)
    lformat("{\\bf predicates} ~A", the_prds.head.latex_prddef)
    else
      lformat("{\\bf predicates}\\\\~%~\n                        " +
				  "\\tabe\\begin{tabular}{lcll}~%~\n                        " +
				  "~{~A~^\\\\~%~}~%~\n                        " +
				  "\\end{tabular}", lprds)
  }

  /**
   * Unlike the predicate and procedure tables, every function row, including the last, ends with
   * \\.
   */
  def latex_fctdefs(the_fcts : List[Expr]) = {
    val lfcts = the_fcts map (_.latex_fctdef_tab)
    if(the_fcts.isEmpty) ""
    else if(1 == the_fcts.length)
    lformat("{\\bf functions} ~A", the_fcts.head.latex_fctdef)
    else
      lformat("{\\bf functions}\\\\~%~\n                        " +
				  "\\tabe\\begin{tabular}{lclcll}~%~\n                        " +
				  "~{~A \\\\~%~}~\n                        " +
				  "\\end{tabular}", lfcts)
  }

  /**
   * Zero argument types render as ": \Imp target", since the join then produces nothing.
   */
  def latex_fctdef_sorts(the_fct : Expr) = {
    val lsos = lformat(" : ~{~A~^ $\\times$ ~} \\Imp  ~A ",
      the_fct.argtypes map (_.latex_basictype), the_fct.targettype.latex_type)
    lsos
  }

  /**
   * The & cells split the symbol, colon, arguments, arrow, target and priority into the six
   * columns of latex_fctdefs' table.
   */
  def latex_fctdef_sorts_tab(the_fct : Expr) = {
    val lsos = lformat("& : & ~{~A~^ $\\times$ ~} & \\Imp & ~A &",
      the_fct.argtypes map (_.latex_basictype), the_fct.targettype.latex_type)
    lsos
  }


  /**
   * Each constant is "name : type;". Several constants go one per line with no tabular.
   */
  def latex_constdefs(cos : List[Expr]) = {
    val lcos = cos map (co => lformat("~A : ~A;", latex(co), co.typ.latex_type))
    if(cos.isEmpty) ""
    else if(1 == cos.length)
    lformat("{\\bf constants} ~{~A~^ ~}", lcos)
    else
      lformat("{\\bf constants}\\\\~%~\n                        " +
				  "~{~A~^ \\\\~%~}", lcos)
  }

  /**
   * All sorts go on one line separated by commas and end with a semicolon.
   */
  def latex_sortdefs(sos : List[Type]) = {
    val lsos = sos map (_.latex_type)
    if(sos.isEmpty) ""
    else lformat("{\\bf sorts} ~{~A~^, ~};", lsos)
  }

  /**
   * Renders each name through latex, keeping order; used for name lists joined by format
   * directives.
   */
  def latexs(x : List[String]) = x map latex

}
