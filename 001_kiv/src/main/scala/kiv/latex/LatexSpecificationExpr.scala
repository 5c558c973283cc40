/*
 * Renders function and predicate symbols of a signature as LaTeX declarations. An operation's
 * printed name, argument count and integer priority decide how its symbol is drawn, with dots for
 * argument positions. The priority suffix and the argument and target sorts are then appended.
 * latex_fctdef and latex_prddef give inline forms, and the _tab variants give rows with & column
 * separators for the tables that latexspecification builds when a section has several entries.
 */
package kiv.latex

import kiv.expr.Expr
import kiv.printer.prettyprint
import kiv.printer.prettyprint._
import kiv.util.stringfuns._
import latexspecification._
import latexsym._

trait LatexSpecificationExpr {
  this: Expr =>

  /**
   * Any nonzero priority with two arguments counts as infix. A priority of 1 with one argument
   * counts as postfix, and -1 with one argument counts as prefix.
   */
  def infixfctp = (argtypes.length == 2 && prioint != 0)
  def postfixfctp = (argtypes.length == 1 && 1 == prioint)
  def prefixfctp = (argtypes.length == 1 && -1 == prioint)

   def latex_constdef_sym = prettyprint.lformat("~A ", latex(this))

   // alwaysp forces the suffix. Without it, priorities 0 and 5 and every non-infix operation print
   // nothing. A negative priority prints its absolute value plus "left": for example -3 gives "
   // {\bf prio} 3 {\bf left}", while 7 gives " {\bf prio} 7".
   def latex_fctprddef_prio(alwaysp : Boolean) = {
    val pri = prioint
    val lprio = if(!alwaysp && (pri == 0 || pri == 5)) ""
    else if(!alwaysp && !infixfctp) ""
    else if(pri < 0) lformat(" {\\bf prio} ~A {\\bf left}", 0 - pri)
    else lformat(" {\\bf prio} ~A", pri) 
    lprio
  }

  /**
   * The first character of the printed name is checked against a fixed set of bracket characters,
   * which are tested before the plain infix, postfix and prefix cases. For a matching bracket, the
   * characters from index 2 onward become a subscript on the closing bracket, and an empty rest
   * gives the bare bracket. Dots mark argument positions.
   */
  def latex_fctprddef_sym = {
    val lfct = latex(this)
    val str = prettyprint.lformat("~A", this)
    val strfst = substring(str, 0, 1)
    val lsym =  if(strfst == "\u2309"){
      val strrest = substring(str, 2, str.length)
      val rstr = if (strrest == "") lformat("$\\rceil$")
      else lformat("$\\rceil_{~A}$", strrest)
      // This rendered closing bracket is also printed to standard output. The same happens in the
      // next two bracket branches and the \Rsem branch, but not in the brace and square-bracket
      // branches.
      println(lformat("~A", rstr))
      val anz = argtypes.length
      val theprio = prioint
      // One argument sits between the brackets. With priority 1, two arguments sit inside; with
      // -1, the second follows the closing bracket; otherwise the first argument precedes the
      // opening bracket.
      if(anz == 1) lformat("$\\lceil$ . ~A ", rstr)
      else if(theprio == 1) lformat("$\\lceil$ . , . ~A ", rstr)
      else if(theprio == -1) lformat("$\\lceil$ . ~A . ", rstr)
      else lformat(". $\\lceil$ . ~A ", rstr)
    }
    else if(strfst == "\u230b"){
      val strrest = substring(str, 2, str.length)
      val rstr = if (strrest == "") lformat("$\\rfloor$")
      else lformat("$\\rfloor_{~A}$", strrest)
      println(lformat("~A", rstr))
      val anz = argtypes.length
      val theprio = prioint
      if(anz == 1) lformat("$\\lfloor$ . ~A ", rstr)
      else if(theprio == 1) lformat("$\\lfloor$ . , . ~A ", rstr)
      else if(theprio == -1) lformat("$\\lfloor$ . ~A . ", rstr)
      else lformat(". $\\lfloor$ . ~A ", rstr)
    }
    else if(strfst == "\u231d"){
      val strrest = substring(str, 2, str.length)
      val rstr = if (strrest == "") lformat("$\\urcorner$")
      else lformat("$\\urcorner_{~A}$", strrest)
      println(lformat("~A", rstr))
      val anz = argtypes.length
      val theprio = prioint
      if(anz == 1) lformat("$\\ulcorner$ . ~A ", rstr)
      else if(theprio == 1) lformat("$\\ulcorner$ . , . ~A ", rstr)
      else if(theprio == -1) lformat("$\\ulcorner$ . ~A . ", rstr)
      else lformat(". $\\ulcorner$ . ~A ", rstr)
    }
    else if(strfst == "\u27e7"){
      val strrest = substring(str, 2, str.length)
      val rstr = if (strrest == "") lformat("$\\Rsem$")
      else lformat("$\\Rsem_{~A}$", strrest)
      println(lformat("~A", rstr))
      val anz = argtypes.length
      val theprio = prioint
      if(anz == 1) lformat("$\\Lsem$ . ~A ", rstr)
      else if(theprio == 1) lformat("$\\Lsem$ . , . ~A ", rstr)
      else if(theprio == -1) lformat("$\\Lsem$ . ~A . ", rstr)
      else lformat(". $\\Lsem$ . ~A ", rstr)
    }
    else if(strfst == "}"){
      val strrest = substring(str, 2, str.length)
      val rstr = if (strrest == "") lformat("\\}")
      else lformat("$\\mbox{\\}}_{~A}$", strrest)
      val anz = argtypes.length
      val theprio = prioint
      if(anz == 1) lformat("\\{ . ~A ", rstr)
      else if(theprio == 1) lformat("\\{ . , . ~A ", rstr)
      else if(theprio == -1) lformat("\\{ . ~A . ", rstr)
      else lformat(". \\{ . ~A ", rstr)
    }
    else if(strfst == "]"){
      val strrest = substring(str, 2, str.length)
      val rstr = if (strrest == "") lformat("$]$")
      else lformat("$]_{~A}$", strrest)
      lformat(". $[$ . ~A ", rstr)
    }
    else if(infixfctp) lformat(". ~A . ", lfct)
    else if(postfixfctp) lformat(". ~A ", lfct)
    else if(prefixfctp) lformat("~A . ", lfct)
    else lformat("~A ", lfct)
  
    lsym
  }

  def latex_fctprddef_sym_prio(alwaysp : Boolean) = {
    val lsym = latex_fctprddef_sym
    val lprio = latex_fctprddef_prio(alwaysp)
    lformat("~A~A", lsym, lprio)
  }

  /**
   * Inline declaration: symbol, then " : args × ... \Imp target" from latex_fctdef_sorts, then the
   * priority suffix without forcing. The result is terminated by a semicolon.
   */
  def latex_fctdef = {
    val lsos = latex_fctdef_sorts(this)
    val lsym = latex_fctprddef_sym
    val lprio = latex_fctprddef_prio(false)
    lformat("~A~A~A;", lsym, lsos, lprio)
  }

  /**
   * Same as latex_fctdef but uses the tabular sort layout, so it can be a row in latex_fctdefs'
   * multi-function table.
   */
  def latex_fctdef_tab = {
    val lsos = latex_fctdef_sorts_tab(this)
    val lsym = latex_fctprddef_sym
    val lprio = latex_fctprddef_prio(false)
    lformat("~A~A~A;", lsym, lsos, lprio)
  }

  /**
   * Predicates have no target sort, so only the argument sorts are listed. The leading "& : &"
   * fills the colon column of the predicate table.
   */
  def latex_prddef_sorts_tab = {
    lformat("& : & ~{~A~^ $\\times$ ~}", argtypes map (_.latex_basictype))
  }

  def latex_prddef_sorts = {
    lformat(" : ~{~A~^ $\\times$ ~}", argtypes map (_.latex_basictype))
  }

  def latex_prddef = {
    val lsos = latex_prddef_sorts
    val lsym = latex_fctprddef_sym
    val lprio = latex_fctprddef_prio(false)
    lformat("~A~A~A;", lsym, lsos, lprio)
  }

  def latex_prddef_tab = {
    val lsos = latex_prddef_sorts_tab
    val lsym = latex_fctprddef_sym
    val lprio = latex_fctprddef_prio(false)
    lformat("~A~A~A;", lsym, lsos, lprio)
  }

  /**
   * Terms go to latex_term; everything else is treated as a formula and rendered with
   * latex_fma(false, "").
   */
  def latex_expr = if (termp) latex_term else latex_fma(false, "")
}
