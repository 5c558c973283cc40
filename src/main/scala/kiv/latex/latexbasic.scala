package kiv.latex

import kiv.expr.{Expr, Xov}
import kiv.printer.prettyprint
import kiv.prog.Anydeclaration
import kiv.spec.Gen
import latexsym._

object latexbasic {
  /** The width in characters of a printed line of LaTeX text. */
  val param_latex_short_text : Int = 80

  def latex_termlist(terms : List[Expr]) : String =
    prettyprint.lformat("~{~A~^, ~}", terms map (latex(_)))

  /** Whether the printed object fits on the line after offset columns. */
  def fits_line(offset : Int, x : Any, text_width : Int) : Boolean = {
    val str = prettyprint.pp(x)
    !str.contains('\n') && offset + str.length <= text_width
  }

  /** At least n names: missing ones are filled with the placeholder name. */
  def gobble_names(placeholder : String, n : Int, names : List[String]) : List[String] =
    names ++ List.fill(n - names.length)(placeholder)

  /** The variables grouped by their type and flexibility, in the order of their first occurrence. */
  def sort_vars_to_sort(vars : List[Xov]) : List[List[Xov]] = {
    val keys = vars.map(v => (v.typ, v.flexiblep)).distinct
    keys map (k => vars.filter(v => (v.typ, v.flexiblep) == k))
  }

  /** The generated-by clauses of a specification, one per line. */
  def latex_genlist(gens : List[Gen]) : String =
    prettyprint.lformat("~{~A~^\\\\~%~}", gens map (gen =>
      prettyprint.lformat("~{~A~^, ~} {\\bf ~A by} ~{~A~^, ~};",
                          gen.gensortlist map (latex(_)), if (gen.freep) "freely generated" else "generated",
                          (gen.genconstlist ++ gen.genfctlist) map (latex(_)))))

  /**
   * The procedure declarations, each under its name; with commentsp the comments of the
   * declarations follow them.
   */
  def pp_latex_declarations(commentsp : Boolean, decls : List[Anydeclaration], text_width : Int) : String =
    prettyprint.lformat("~{~A~^~2%~}", decls map { decl =>
      val body = latex_lines(decl.declprocdecl, 0, "")
      val com = if (commentsp && decl.declcomment != "") prettyprint.lformat("~%\\% ~A", rep(decl.declcomment)) else ""
      prettyprint.lformat("~A:~%~A~A", latex(decl.declname), body, com)
    })

  def latex_fma(fma : Expr, bracketsp : Boolean, prefix : String) : String = {
    val str = latex_term(fma, 0, false)
    prettyprint.lformat("~A~A", prefix, if (bracketsp && (fma.app || fma.allp || fma.exp || fma.lambdap)) "(" + str + ")" else str)
  }

  /** A formula too long for the line is broken where the pretty printer breaks it. */
  def pp_latex_fma(fma : Expr, offset : Int, prefix : String, bracketsp : Boolean, text_width : Int) : String =
    if (fits_line(offset, fma, text_width)) latex_fma(fma, bracketsp, "")
    else if (bracketsp) "(" + latex_lines(fma, offset, prefix) + ")"
    else latex_lines(fma, offset, prefix)

  /** The object as the pretty printer lays it out from column offset, each further line after the prefix. */
  def latex_lines(x : Any, offset : Int, prefix : String) : String = {
    val lines = prettyprint.pp(x, offset).split("\n").toList.map(line => rep(line.trim))
    prettyprint.lformat("~{~A~^\\\\~%~}", lines.head :: lines.tail.map(prefix + _))
  }
}
