/*
 * Renders Java syntax trees (expressions, statements, compilation units) and QVT transformation
 * expressions as LaTeX source text, and wraps lemma goals in verbatim blocks. Each trait uses a
 * self-type, so its printers run as methods of the tree class they are mixed into. Every
 * pretty-printer takes offset, prefix, fitp, dont_indentp and text_width, and returns a triple of
 * (offset, prefix, text). Compound nodes print their children recursively and pass the offset and
 * prefix returned by one child into the next. Names go through latexsym.latex for escaping, and
 * text is assembled with lformat/xformat using Lisp-style format directives such as ~A, ~{…~^, ~}
 * and ~%.
 */
package kiv.latex


import kiv.prog.Prog
import kiv.util.{basicfuns, stringfuns}
import kiv.expr._
import kiv.lemmabase.Lemmagoal
import kiv.java._
import kiv.printer.prettyprint
import kiv.printer.prettyprint._
import kiv.qvt._

/**
 * Helpers that turn name terms from the Java syntax tree into escaped LaTeX strings, shared by the
 * expression and statement printers below.
 */
object latexjava {

   /**
    * Each of these name helpers reads the numstring of the first subterm of e and escapes it, so e
    * must have at least one subterm or head throws.
    */
   def latex_classname(e : Expr) : String = latexsym.latex(e.termlist.head.numstring)
   def latex_fieldname(e : Expr) : String = latexsym.latex(e.termlist.head.numstring)

   def latex_jklabel(e : Expr) : String = latexsym.latex(e.termlist.head.numstring)

   /**
    * A field spec keeps the class term at index 0 and the field term at index 2, and index 1 is
    * not read. For subterms [C, _, f] the result is "C.f" with with_classp true and just "f"
    * without it.
    */
   def latex_fieldspec(fs : Expr, with_classp : Boolean) : String = {
      val c = latex_classname(fs.termlist.head.asInstanceOf[Expr])
      val fn = latex_fieldname(fs.termlist(2).asInstanceOf[Expr])
      if(with_classp) lformat("~A.~A", c, fn) else fn
   }
}

import latexsym._

/**
 * Prints a Java type by taking its ~A string form and passing it through the LaTeX escaping in
 * latexsym.
 */
trait LatexJavaJktype { self : Jktype =>

   def latex_jktype : String = latex(xformat("~A", self))
}

import latexbasic._
/**
 * In every case shown, pp_latex_jkexpr hands back the same offset and prefix it received, either
 * directly or by returning the last child's result. Threading them through children therefore
 * keeps the position unchanged. Callers may rely on this when they chain results.
 */
trait LatexJavaJkexpression { self : Jkexpression =>
   import latexjava._

   /**
    * Builds "receiver.Class(args)". The receiver text comes from jkexpr, and each argument is
    * printed independently at the caller's offset, keeping only its text (._3). The ~{~A~^, ~}
    * directive joins the arguments with ", " and gives "()" for an empty list.
    */
   def pp_latex_jkconstrcall(offset : Int, prefix : String, fitp : Boolean, dont_indentp : Boolean, text_width : Int) : (Int, String, String) = {
      val p_n = latex_classname(jkclassname)
      val inve = jkexpr.pp_latex_jkexpr(offset, prefix, fitp, dont_indentp, text_width)._3
      val p_es = jkexprs.map(a => a.pp_latex_jkexpr(offset, prefix, fitp, dont_indentp, text_width)._3)
      (offset, prefix, lformat("~A.~A(~{~A~^, ~})", inve, p_n, p_es))
   }

   /**
    * The text before the dot depends on the invocation mode, checked in order. Static mode prints
    * the class name, super mode prints "super", and any other mode prints the receiver expression.
    * A static call with arguments a and b therefore becomes "C.m(a, b)". The receiver is printed
    * only in that last mode.
    */
   def pp_latex_jkmethodcall(offset : Int, prefix : String, fitp : Boolean, dont_indentp : Boolean, text_width : Int) : (Int, String, String) = {
      val p_n = latex(jkstring)
      val mo = jkimode
      val inve =
         if (mo.jkstaticmodep) latex_classname(mo.jkclassname)
         else if (mo.jksupermodep) "super"
         else jkexpr.pp_latex_jkexpr(offset, prefix, fitp, dont_indentp, text_width)._3
      val p_es = jkexprs.map(a => a.pp_latex_jkexpr(offset, prefix, fitp, dont_indentp, text_width)._3)
      (offset, prefix, lformat("~A.~A(~{~A~^, ~})", inve, p_n, p_es))
   }

   /**
    * Dispatches on the concrete expression node. Binary-shaped cases print left to right, feeding
    * each child the position returned by the one before it. List-valued parts (arguments,
    * dimensions, initializers) are printed independently and contribute only their text.
    */
   def pp_latex_jkexpr(offset : Int, prefix : String, fitp : Boolean, dont_indentp : Boolean, text_width : Int) : (Int, String, String) = {
      val res = this match {
         case Jkliteralexpr(e, _)  =>
            // Literal values are formulas, so they go through the formula printer rather than the
            // Java printer. Only the resulting text is kept, and the caller's offset and prefix
            // are returned.
            val res = e.pp_latex_fma_plus(offset, prefix, false, fitp, text_width)
            (offset, prefix, res)
         case Jkunaryexpr(opr, e, _) =>
            val sres = e.pp_latex_jkexpr(offset, prefix, fitp, dont_indentp, text_width)
            val res = lformat("~A ~A", latex(opr), sres._3)
            (sres._1, sres._2, res)
         case Jkincdecexpr(opr, e, _) =>
            val sres = e.pp_latex_jkexpr(offset, prefix, fitp, dont_indentp, text_width)
            // the three-character operators are the postfix forms
            val res = opr match {
               case "++" => lformat("++ ~A", sres._3)
               case "--" => lformat("-- -- ~A", sres._3)
               case "+++" => lformat("~A ++", sres._3)
               case _ => lformat("~A -- --", sres._3)
            }
            (sres._1, sres._2, res)
         case Jkprimcast(p, e, _) =>
            val sres = e.pp_latex_jkexpr(offset, prefix, fitp, dont_indentp, text_width)
            val res = lformat("(~A)~A",p.latex_jktype, sres._3)
            (sres._1, sres._2, res)
         case Jkrefcast(r, e, _) =>
            val sres = e.pp_latex_jkexpr(offset, prefix, fitp, dont_indentp, text_width)
            val res = lformat("(~A)~A",r.latex_jktype, sres._3)
            (sres._1, sres._2, res)
         case Jkinstanceexpr(e, r, _) =>
            val sres = e.pp_latex_jkexpr(offset, prefix, fitp, dont_indentp, text_width)
            val res = lformat("~A instanceof ~A", sres._3, r.latex_jktype)
            (sres._1, sres._2, res)
         // Children are printed in source order (condition, then-branch, else-branch), so a, b, c
         // yield "a ? b : c". The result carries the position from the third child.
         case Jkcondexpr(e1, e2, e3, _) =>
            val sres1 = e1.pp_latex_jkexpr(offset, prefix, fitp, dont_indentp, text_width)
            val sres2 = e2.pp_latex_jkexpr(sres1._1, sres1._2, fitp, dont_indentp, text_width)
            val sres3 = e3.pp_latex_jkexpr(sres2._1, sres2._2, fitp, dont_indentp, text_width)
            val res = lformat("~A ? ~A : ~A", sres1._3, sres2._3, sres3._3)
            (sres3._1, sres3._2, res)
         case Jkcondbinexpr(e1, opr, e2, _) =>
            val sres1 = e1.pp_latex_jkexpr(offset, prefix, fitp, dont_indentp, text_width)
            val sres2 = e2.pp_latex_jkexpr(sres1._1, sres1._2, fitp, dont_indentp, text_width)
            val res = lformat("~A ~A ~A", sres1._3, latex(opr), sres2._3)
            (sres2._1, sres2._2, res)
         case Jkbinaryexpr(e1, opr, e2, _) =>
            val sres1 = e1.pp_latex_jkexpr(offset, prefix, fitp, dont_indentp, text_width)
            val sres2 = e2.pp_latex_jkexpr(sres1._1, sres1._2, fitp, dont_indentp, text_width)
            val res = lformat("~A ~A ~A", sres1._3, latex(opr), sres2._3)
            (sres2._1, sres2._2, res)
         case Jkexbinexpr(e1, opr, e2, _) =>
            val sres1 = e1.pp_latex_jkexpr(offset, prefix, fitp, dont_indentp, text_width)
            val sres2 = e2.pp_latex_jkexpr(sres1._1, sres1._2, fitp, dont_indentp, text_width)
            val res = lformat("~A ~A ~A", sres1._3, latex(opr), sres2._3)
            (sres2._1, sres2._2, res)
         // The variable name comes from this node's own jkxov, not from a pattern binding, and is
         // escaped before output.
         case Jklocvaraccess(_, _) => (offset, prefix, latex(jkxov))
         // Static field access keeps the class qualifier ("C.f"). Instance access below drops it
         // and prefixes the printed object instead ("obj.f").
         case Jksfieldaccess(fs, _) =>
            val res = latex_fieldspec(fs, true)
            (offset, prefix, res)
         case Jkfieldaccess(obj, fs, _) =>
            val sres = obj.pp_latex_jkexpr(offset, prefix, fitp, dont_indentp, text_width)
            val fs1 = latex_fieldspec(fs, false)
            val res = lformat("~A.~A", sres._3, fs1)
            (sres._1, sres._2, res)
         case Jkarrayaccess(e1, e2, _) =>
            val sres1 = e1.pp_latex_jkexpr(offset, prefix, fitp, dont_indentp, text_width)
            val sres2 = e2.pp_latex_jkexpr(sres1._1, sres1._2, fitp, dont_indentp, text_width)
            val res = lformat("~A[~A]", sres1._3, sres2._3)
            (sres2._1, sres2._2, res)
         case Jklocvarassign(_, e, _) =>
            val resr = e.pp_latex_jkexpr(offset, prefix, fitp, dont_indentp, text_width)
            val res = xformat("~A = ~A", latex(jkxov), resr._3)
            (resr._1, resr._2, res)
         case Jksfieldassign(fs, e, _) =>
            val resr = e.pp_latex_jkexpr(offset, prefix, fitp, dont_indentp, text_width)
            val res = xformat("~A = ~A", latex_fieldspec(fs, true), resr._3)
            (resr._1, resr._2, res)
         case Jkfieldassign(fr, fs, e, _) =>
            val resr1 = fr.pp_latex_jkexpr(offset, prefix, fitp, dont_indentp, text_width)
            val resr2 = e.pp_latex_jkexpr(resr1._1, resr1._2, fitp, dont_indentp, text_width)
            val res = xformat("~A.~A = ~A", resr1._3, latex_fieldspec(fs, false), resr2._3)
            (resr2._1, resr2._2, res)
         case Jkarrayassign(e0, e1, e2, _) =>
            val resr1 = e0.pp_latex_jkexpr(offset, prefix, fitp, dont_indentp, text_width)
            val resr2 = e1.pp_latex_jkexpr(resr1._1, resr1._2, fitp, dont_indentp, text_width)
            val resr3 = e2.pp_latex_jkexpr(resr2._1, resr2._2, fitp, dont_indentp, text_width)
            val res = xformat("~A[~A] = ~A", resr1._3, resr2._3, resr3._3)
            (resr3._1, resr3._2, res)
         case Jkcompassign(e1, opr, e2, _) =>
            val resr1 = e1.pp_latex_jkexpr(offset, prefix, fitp, dont_indentp, text_width)
            val resr2 = e2.pp_latex_jkexpr(resr1._1, resr1._2, fitp, dont_indentp, text_width)
            val res = xformat("~A ~A ~A", resr1._3, latex(opr), resr2._3)
            (resr2._1, resr2._2, res)
         // Constructor arguments are printed independently, each at the caller's offset. Class C
         // with arguments x, y gives "new C(x, y)".
         case Jknewexpr(classname, exprs, _, _) =>
            val subs = exprs.map(a => a.pp_latex_jkexpr(offset, prefix, fitp, dont_indentp, text_width)._3)
            val res = lformat("new ~A(~{~A~^, ~})", latex_classname(classname), subs)
            (offset, prefix, res)
         // Given dimension expressions are bracketed one by one, then jdims empty "[]" pairs are
         // appended. For type int, dimensions [n] and jdims 2, the output is "new int[n][][]".
         case Jknewarrayexpr(t, exprs, jdims, _) =>
            val subs = exprs.map(a => a.pp_latex_jkexpr(offset, prefix, fitp, dont_indentp, text_width)._3)
            val res = lformat("new ~A~{[~A]~}~A",
                              t.latex_jktype,
                              subs,
                              (if (0 == jdims) "" else "[]" * jdims))
            (offset, prefix, res)
         // Braces are written as \{ and \} so LaTeX prints them literally instead of treating them
         // as grouping; {1, 2} becomes "\{ 1, 2 \}".
         case Jkvarinitarray(exprs, _) =>
            val subs = exprs.map(a => a.pp_latex_jkexpr(offset, prefix, fitp, dont_indentp, text_width)._3)
            val res = lformat("\\{ ~{~A~^, ~} \\}", subs)
            (offset, prefix, res)
         case e : Jkconstrcall => pp_latex_jkconstrcall(offset, prefix, fitp, dont_indentp, text_width)
         case e : Jkmethodcall => pp_latex_jkmethodcall(offset, prefix, fitp, dont_indentp, text_width)
         // Any node type not matched above raises an error through print_info_anyfail rather than
         // emitting partial text.
         case _ => throw basicfuns.print_info_anyfail("pp-latex-jkexpr", lformat("Unknown java expression~%~A", this))
      }
      res
   }
}

/**
 * Statement printers follow the same (offset, prefix, text) convention as the expression printers.
 * The try printer is the only one here that chooses between a single-line and a multi-line layout.
 */
trait LatexJavaJkstatement { self : Jkstatement =>
   import latexjava._

   /**
    * Lays out try/catch/finally either on one line or over several LaTeX lines, depending on
    * whether the statement fits within text_width.
    */
   def pp_latex_jktry(offset : Int, prefix : String, fitp : Boolean, dont_indentp : Boolean, text_width : Int) : (Int, String, String) = {
      // A finally part is printed unless jkstm2 is an empty block, and catches are printed only
      // when jkcatches is non-empty. A try with no catches and a finally of {} therefore prints as
      // just "try " plus its body.
      val finp = !jkstm2.jkblockp || !jkstm2.jkstms.isEmpty
      val csp = !jkcatches.isEmpty
      // The width check adds 4 to the offset, and another 6 when a finally part is present, before
      // asking fits_line whether the whole statement fits.
      if(fits_line(offset+4+(if(finp) 6 else 0), self, text_width)){
         // In the one-line layout the children are printed from offset 0 with an empty prefix and
         // fitp and dont_indentp forced true, because their text is spliced into a single line.
         val sres1 = jkstm1.pp_latex_jkstm(0,"", true, true, text_width)
         val sres2 = JavaConstrs.mkjkcatches(jkcatches).pp_latex_jkstm(0, "", true, true, text_width)
         val sres3 = jkstm2.pp_latex_jkstm(0, "", true, true, text_width)
         val res = lformat("try ~A~A~A", sres1._3,
                           (if(csp) " " + sres2._3 else ""),
                           (if(finp) " finally " + sres3._3 else ""))
         (offset, prefix, res)
      }
      else {
         // The multi-line layout extends the prefix with \tab{try } for the try body and
         // \tab{finally } for the finally body. The catches stay at the caller's offset and
         // prefix.
         val offset1 = offset + 4
         val prefix1 = lformat("~A\\tab{try }", prefix)
         val offset3 = offset + 6
         val prefix3 = lformat("~A\\tab{finally }", prefix)
         val sres1 = jkstm1.pp_latex_jkstm(offset1, prefix1, fitp, dont_indentp, text_width)
         val sres2 = JavaConstrs.mkjkcatches(jkcatches).pp_latex_jkstm(offset, prefix, fitp, dont_indentp, text_width)
         val sres3 = jkstm2.pp_latex_jkstm(offset3, prefix3, fitp, dont_indentp, text_width)
         val res1 = lformat("try ~A", sres1._3)
         // Each further part starts with a LaTeX line break (\\), a newline and the caller's
         // prefix, so catch and finally line up under the try.
         val res2 = if(csp) lformat(" \\\\~%~A~A", prefix, sres2._3) else ""
         val res3 = if(finp) lformat(" \\\\~%~Afinally ~A", prefix, sres3._3) else ""
         (offset, prefix, stringfuns.concat(List(res1, res2, res3)))
      }
   }

   /**
    * Dispatches on the concrete statement node. Like the expression printer, each case returns the
    * offset and prefix it was given, directly or through its last child.
    */
   def pp_latex_jkstm(offset : Int, prefix : String, fitp : Boolean, dont_indentp : Boolean, text_width : Int) : (Int, String, String) = {
      val res = this match {
         // All statements of the block are printed before the fit check. If the block fits, they
         // are joined with spaces as "\{ s1 s2 \}"; otherwise a newline follows each one.
         case b @ Jkblock(stms) =>
            val subs = stms.map(a => a.pp_latex_jkstm(offset, prefix, fitp, dont_indentp, text_width)._3)
            if(fits_line(offset, b, text_width)){
               (offset, prefix, xformat("\\{ ~{~A ~}\\}", subs))
            }
            else {
               (offset, prefix, xformat("\\{ ~{~A~%~}\\}", subs))
            }
         case Jklocvardeclstm(_, t, _, e) =>
            val sres = e.pp_latex_jkexpr(offset, prefix, fitp, dont_indentp, text_width)
            val res = lformat("~A ~A = ~A", t.latex_jktype, latex(jkxov), sres._3)
            (sres._1, sres._2, res)
         case Jkexprstatement(e) =>
            val sres = e.pp_latex_jkexpr(offset, prefix, fitp, dont_indentp, text_width)
            val res = lformat("~A;", sres._3)
            (sres._1, sres._2, res)
         // Both branches are always printed, with an "else" between them. The position flows from
         // the condition to the then-branch and on to the else-branch.
         case Jkif(e, s1, s2) =>
            val sres1 = e.pp_latex_jkexpr(offset, prefix, fitp, dont_indentp, text_width)
            val sres2 = s1.pp_latex_jkstm(sres1._1, sres1._2, fitp, dont_indentp, text_width)
            val sres3 = s2.pp_latex_jkstm(sres2._1, sres2._2, fitp, dont_indentp, text_width)
            val res = lformat("if (~A) ~A else ~A", sres1._3, sres2._3, sres3._3)
            (sres3._1, sres3._2, res)
         case Jklabel(l, s) =>
            val sres1 = s.pp_latex_jkstm(offset, prefix, fitp, dont_indentp, text_width)
            val res = lformat("~A : ~A", latex_jklabel(l), sres1._3)
            (sres1._1, sres1._2, res)
         case Jkwhile(e, s) =>
            val sres1 = e.pp_latex_jkexpr(offset, prefix, fitp, dont_indentp, text_width)
            val sres2 = s.pp_latex_jkstm(sres1._1, sres1._2, fitp, dont_indentp, text_width)
            val res = lformat("while (~A) ~A", sres1._3, sres2._3)
            (sres2._1, sres2._2, res)
         case Jkdo(s, e) =>
            val sres1 = s.pp_latex_jkstm(offset, prefix, fitp, dont_indentp, text_width)
            val sres2 = e.pp_latex_jkexpr(sres1._1, sres1._2, fitp, dont_indentp, text_width)
            val res = lformat("do ~A while (~A)", sres1._3, sres2._3)
            (sres2._1, sres2._2, res)
         // The header prints the single init expression, then the update expressions joined by ",
         // ". The body receives the position returned by the init expression.
         case Jkfor(e, exprs, s) =>
            val sres1 = e.pp_latex_jkexpr(offset, prefix, fitp, dont_indentp, text_width)
            val subs = exprs.map(a => a.pp_latex_jkexpr(offset, prefix, fitp, dont_indentp, text_width)._3)
            val sres3 = s.pp_latex_jkstm(sres1._1, sres1._2, fitp, dont_indentp, text_width)
            val res = lformat("for(~A; ~{~A~^, ~}) ~A", sres1._3, subs, sres3._3)
            (sres3._1, sres3._2, res)
         // Init and update parts are statements and the test is a list of expressions, each joined
         // with ", ". Empty lists leave empty slots, so a loop with none of them prints "for(; ; )
         // body".
         case Jkforinit(jkforinit, jkfortest, jkforupdate, jkstm) =>
            val inits = jkforinit.map(a => a.pp_latex_jkstm(offset, prefix, fitp, dont_indentp, text_width)._3)
            val sres1 = jkfortest.map(a => a.pp_latex_jkexpr(offset, prefix, fitp, dont_indentp, text_width)._3)
            val subs = jkforupdate.map(a => a.pp_latex_jkstm(offset, prefix, fitp, dont_indentp, text_width)._3)
            val sres3 = jkstm.pp_latex_jkstm(offset, prefix, fitp, dont_indentp, text_width)
            val res = lformat("for(~{~A~^, ~}; ~{~A~^, ~}; ~{~A~^, ~}) ~A", inits, sres1, subs,sres3._3)
            (sres3._1, sres3._2, res)
         case Jkenhancedfor(jkenhancedforinit, jkstm) =>
            val sres1 = jkenhancedforinit.pp_latex_jkstm(offset, prefix, fitp, dont_indentp, text_width)
            val sres2 = jkstm.pp_latex_jkstm(sres1._1, sres1._2, fitp, dont_indentp, text_width)
            val res = lformat("for(~A) ~A", sres1._3, sres2._3)
            (sres2._1, sres2._2, res)
         case Jkswitch(e, s) =>
            val sres1 = e.pp_latex_jkexpr(offset, prefix, fitp, dont_indentp, text_width)
            val sres2 = s.pp_latex_jkstm(sres1._1, sres1._2, fitp, dont_indentp, text_width)
            val res = lformat("switch (~A) ~A", sres1._3, sres2._3)
            (sres2._1, sres2._2, res)
         // A switch label with no expressions is the default label; otherwise its values are
         // comma-joined, as in "case 1, 2 : ".
         case Jkswitchlabel(exprs) =>
            val labs = exprs.map(a => a.pp_latex_jkexpr(offset, prefix, fitp, dont_indentp, text_width)._3)
            val str = if(labs.isEmpty)
               lformat("default : ")
            else lformat("case ~{~A~^, ~} : ", labs)
            (offset, prefix, str)
         case Jkbreak(l) =>
            (offset, prefix, lformat("break ~A;", latex_jklabel(l)))
         case Jkcontinue(l) =>
            basicfuns.print_info("pp-latex-jkstm", lformat("not yet implemented for ~%~A", self))
            (offset, prefix, "")
         case Jkreturn =>
            (offset, prefix, xformat("return;"))
         case Jkreturnexpr(e) =>
            val sres = e.pp_latex_jkexpr(offset, prefix, fitp, dont_indentp, text_width)
            val res = lformat("return ~A;", sres._3)
            (sres._1, sres._2, res)
         case Jkthrow(e) =>
            val sres = e.pp_latex_jkexpr(offset, prefix, fitp, dont_indentp, text_width)
            val res = lformat("throw ~A;", sres._3)
            (sres._1, sres._2, res)
         case e : Jktry => pp_latex_jktry(offset, prefix, fitp, dont_indentp, text_width)
         // Each catch clause becomes "catch (C e) body". The clauses are separated by a LaTeX line
         // break and a newline, and no separator follows the last one.
         case Jkcatches(catches) =>
            val subs = catches.map(c =>{
               val sres = c.jkstm.pp_latex_jkstm(offset, prefix, fitp, dont_indentp, text_width)
               lformat("catch (~A ~A) ~A", latex_classname(c.jkclassname), latex(c.jkxov), sres._3)
            })
            val res = lformat("~{~A~^ \\\\~%~}", subs)
            (offset, prefix, res)
         case Jkstatic(jkclassname) =>
            (offset, prefix, lformat("static(~A)", latex_classname(jkclassname)))
         case Jkendstatic(jkclassname) =>
            (offset, prefix, lformat("endstatic(~A)", latex_classname(jkclassname)))
         // Target and endfinally markers wrap a formula printed with the formula printer, keeping
         // only its text.
         case Jktarget(fma) =>
            val res1 = fma.pp_latex_fma_plus(offset, prefix, false, fitp, text_width)
            val res = lformat("target(~A)", res1)
            (offset, prefix, res)
         case Jktargetexpr(_, _) =>
            (offset, prefix, lformat("targetexpr(~A)", latex(jkxov)))
         case Jkfinally(s) =>
            val sres1 = s.pp_latex_jkstm(offset, prefix, fitp, dont_indentp, text_width)
            val res = lformat("finally ~A", sres1._3)
            (sres1._1, sres1._2, res)
         case Jkendfinally(fma) =>
            val res1 = fma.pp_latex_fma_plus(offset, prefix, false, fitp, text_width)
            val res = lformat("endfinally(~A)", res1)
            (offset, prefix, res)
         // Unknown statement nodes raise an error through print_info_anyfail, as unknown
         // expressions do.
         case _ => throw basicfuns.print_info_anyfail("pp-latex-jkstm", xformat("Unknown java statement~%~A", self))
      }
      res
   }
}

/**
 * Unit-level printers for programs holding either a Java statement or a QVT transformation body.
 */
trait LatexJavaProg { self : Prog =>

   /**
    * Prints a Java unit as "name/statement", where the name comes from jkxov. The statement is
    * printed two columns further in, under a prefix extended with \tab{name/}, and the statement's
    * returned offset and prefix are passed back.
    */
   def pp_latex_javaunit(offset : Int, prefix : String, fitp : Boolean, dont_indentp : Boolean, text_width : Int) : (Int, String, String) = {
      val s1 = latex(self.jkxov)
      val offset2 = offset + 2
      val prefix2 = lformat("~A\\tab{~A/}", prefix, s1)
      val jstmx = self.jkstatement.pp_latex_jkstm(offset2, prefix2, fitp, dont_indentp, text_width)
      val pstm = lformat("~A/~A", s1, jstmx._3)
      (jstmx._1, jstmx._2, pstm)
   }

   /**
    * Prints a QVT unit as "QVT { context.name(m1, m2); body } ". The body is printed three columns
    * further in, under a prefix extended with \tab{QVT}. The model names are escaped one by one
    * and comma-joined.
    */
   def pp_latex_qvtunit(offset : Int, prefix : String, fitp : Boolean, dont_indentp : Boolean, text_width : Int) : (Int, String, String) = {
      val mos = self.qvtmodels
      val cntxt = self.qvtcontext
      val nam = self.qvtstring
      val body = self.qvtexpr
      val offset2 = offset + 3
      val prefix2 = lformat("~A\\tab{QVT}", prefix)
      val jstmx = body.pp_latex_qvtexpr(offset2, prefix2, fitp, dont_indentp, text_width)
      val pstm = lformat("QVT { ~A.~A(~{~A~^, ~}); ~A } ", latex(cntxt), latex(nam), mos.map(latex(_)), jstmx._3)
      (jstmx._1, jstmx._2, pstm)
   }

}

/**
 * Prints a QVT variable declaration as its name, optionally followed by an initializer.
 */
trait LatexJavaQvtvariabledeclaration { self : Qvtvariabledeclaration =>

   def pp_latex_qvtvardecl(offset : Int, prefix : String, fitp : Boolean, dont_indentp : Boolean, text_width : Int) : (Int, String, String) = {
      val qv = self.qvtvariable
      // A declared variable (qvtvarp) prints its qvtname unescaped, while any other variable
      // escapes its qvtlocvar through latexsym.
      val pv = if(qv.qvtvarp) qv.qvtname else latexsym.latex(qv.qvtlocvar)
      val inis = self.qvtinits.map(x => x.pp_latex_qvtexpr(offset, prefix, fitp, dont_indentp, text_width)._3)
      // Only the first initializer is used: no initializers gives "v", and initializers [e1, e2]
      // give "v := e1".
      val pstm =
         if (inis.isEmpty) pv
         else lformat("~A := ~A", pv , inis.head)
      (offset, prefix, pstm)
       
   }
}

/**
 * Printers for QVT expression trees. Unlike the Java printers they take no line-fitting decisions
 * and return the offset and prefix they were given.
 */
trait LatexJavaQvtexpression  { self : Qvtexpression =>

   /**
    * Prints an imperative iteration as "source-$>$body", using only the first source and the first
    * body expression. The $>$ puts the greater-than sign in math mode so LaTeX renders the arrow
    * "->".
    */
   def pp_latex_qvtimperativeiterateexp(offset : Int, prefix : String, fitp : Boolean, dont_indentp : Boolean, text_width : Int) : (Int, String, String) = {
      val ps = self.qvtsource.map(x => x.pp_latex_qvtexpr(offset, prefix, fitp, dont_indentp, text_width)._3)
      val nam = self.qvtname 
      val its = self.qvtiterators.map(x => x.pp_latex_qvtvardecl(offset, prefix, fitp, dont_indentp, text_width)._3)
      val targs = self.qvttargets.map(x => x.pp_latex_qvtvardecl(offset, prefix, fitp, dont_indentp, text_width)._3)

      val bdys = self.qvtbody
      // a mapping call body is printed without its source
      val sbdys =
         if (bdys.isEmpty) bdys
         else {
            // The rebuilt mapping call keeps every other field of the original first body element
            // and sets the source list to empty, so the mapcall case prints it as "map m(a)". The
            // iteration then reads "xs-$>$map m(a)".
            if (bdys.head.qvtmappingcallexpp) List(QvtConstrs.mkqvtmappingcallexp(List(), bdys.head.qvtname, bdys.head.qvtargs, bdys.head.qvtsigs, bdys.head.qvtisstrictp, bdys.head.qvtisvirtualp, bdys.head.qvttype))
            else bdys
         }
      val pbdys = sbdys.map(x => x.pp_latex_qvtexpr(offset, prefix, fitp, dont_indentp, text_width)._3)
      
      val tsts = self.qvttestexps.map(x => x.pp_latex_qvtexpr(offset, prefix, fitp, dont_indentp, text_width)._3)
      val pstm =
         lformat("~A-$>$~A", ps.head, pbdys.head)
      (offset, prefix, pstm)
   }

   /**
    * Matches on the concrete QVT expression class, taking the first case that fits. Call-like
    * cases print an optional first source, followed by a dot and then the name.
    */
   def pp_latex_qvtexpr(offset : Int, prefix : String, fitp : Boolean, dont_indentp : Boolean, text_width : Int) : (Int, String, String) = {
      val pstm: String = self match {
         case anycall : Qvtanycallexp => {
            val ps = anycall.qvtsource.map(x => x.pp_latex_qvtexpr(offset, prefix, fitp, dont_indentp, text_width)._3)
            val nam = anycall.qvtname
            val args = anycall.qvtargs.map(x => x.pp_latex_qvtexpr(offset, prefix, fitp, dont_indentp, text_width)._3)
            val pstm =
               // With no source the call prints as "f(a, b)"; with a source it becomes "s.f(a,
               // b)". Only the first source element is used.
               if (ps.isEmpty) lformat("~A(~{~A~^, ~})", nam, args)
               else lformat("~A.~A(~{~A~^, ~})", ps.head, nam, args)
            pstm
        }
         case mapcall : Qvtmappingcallexp => {
            val ps = mapcall.qvtsource.map(x => x.pp_latex_qvtexpr(offset, prefix, fitp, dont_indentp, text_width)._3)
            val nam = mapcall.qvtname
            val pargs = mapcall.qvtargs.map(x => x.pp_latex_qvtexpr(offset, prefix, fitp, dont_indentp, text_width)._3)
            val pstm =
               if (ps.isEmpty) lformat("map ~A(~{~A~^, ~})", nam, pargs)
               else lformat("~A.map ~A(~{~A~^, ~})", ps.head, nam, pargs)
            pstm
         }
         case _ : Qvtimperativeiterateexp =>
            pp_latex_qvtimperativeiterateexp(offset, prefix, fitp, dont_indentp, text_width)._3
         case assign : Qvtassignexp => {
            val pl = assign.qvtexp.pp_latex_qvtexpr(offset, prefix, fitp, dont_indentp, text_width)
            // The flag chooses the operator: true prints "x := e" and false prints "x += e". Only
            // the first right-hand expression is printed.
            val op = if(assign.qvtboolean) ":=" else "+="
            val pr = assign.qvtexps.head.pp_latex_qvtexpr(offset, prefix, fitp, dont_indentp, text_width)
            val pstm = lformat("~A ~A ~A", pl._3, op , pr._3) 
            pstm
        }
         case propcall : Qvtpropertycallexp => {
            val ps = propcall.qvtsource.map(x => x.pp_latex_qvtexpr(offset, prefix, fitp, dont_indentp, text_width)._3)
            val nam = propcall.qvtname
            val pstm =
               if(ps.isEmpty) nam
               else lformat("~A.~A", ps.head, nam)
            pstm
         }
         case opcall : Qvtoperationcallexp => {
            val ps = opcall.qvtsource.map(x => x.pp_latex_qvtexpr(offset, prefix, fitp, dont_indentp, text_width)._3)
            val nam = opcall.qvtname
            val args = opcall.qvtargs.map(x => x.pp_latex_qvtexpr(offset, prefix, fitp, dont_indentp, text_width)._3)
            val pstm =
               if(ps.isEmpty) lformat("~A(~{~A~^, ~})", nam, args)
               else lformat("~A.~A(~{~A~^, ~})", ps.head, nam, args)
            pstm
         }
         case varexp : Qvtvariableexp => {
            val qv = varexp.qvtvariable
            val pstm =
               if(qv.qvtvarp) qv.qvtname
               else latexsym.latex(qv.qvtlocvar)
            pstm
         }
         // Unlike the Java printers, an unknown QVT node does not throw. The message goes to
         // standard output and the placeholder text "(((some qvtexpr)))" is returned.
         case _ => {
            println(lformat("pp-latex-qvtexpr: unknown expression ~A", self))
            "(((some qvtexpr)))"
         }
      }
      (offset, prefix, pstm)
   }
}

/**
 * Formats the Java, QVT-file and Ecore-metamodel contents of a lemma goal for a LaTeX document.
 */
trait LatexJavaLemmagoal { self : Lemmagoal =>

   def pp_latex_javagoal[A,B](fit_fmasp : A, text_width : B) : String = {
      val tds = self.goaltds
      println("pp-latex-javagoal: not yet implemented.")
      "some java goal"
   }

   def pp_latex_qvtfilegoal[A,B](fit_fmasp : A, text_width : B) : String = {
      val qf = self.goalqvt
      println("pp-latex-qvtfilegoal: not yet implemented.")
      "some qvtfile goal"
   }

   def pp_latex_ecoremetamodelgoal[A,B](fit_fmasp : A, text_width : B) : String = {
      val ep = self.goalmetamodel
      println("pp-latex-ecoremetamodelgoal: not yet implemented.")
      "some ecoremetamodel goal"
   }

   /**
    * Pretty-prints the goal's type declarations at indent 0 and wraps them in a verbatim
    * environment, so LaTeX reproduces the text unchanged.
    */
   def latex_javagoal : String = {
      val tds = self.goaltds
      val str = prettyprint.pp (tds, 0)
      // The ~2% directive emits two newlines after \end{verbatim}, leaving a blank line and so a
      // paragraph break before whatever follows. The QVT-file and metamodel variants below use the
      // same wrapping.
      val res = lformat ("\\begin{verbatim}~%~A~%\\end{verbatim}~2%", str)
      res
   }

   def latex_qvtfilegoal : String = {
      val qf = self.goalqvt
      val str = prettyprint.pp (qf, 0)
      val res = lformat ("\\begin{verbatim}~%~A~%\\end{verbatim}~2%", str)
      res
   }
   
   def latex_ecoremetamodelgoal : String = {
      val ep = self.goalmetamodel
      val str = prettyprint.pp (ep, 0)
      val res = lformat ("\\begin{verbatim}~%~A~%\\end{verbatim}~2%", str)
      res
   }
}
