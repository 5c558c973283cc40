/*
 * Builds the HTML shown by the "show info" rule for a Java statement inside a program formula of a
 * sequent. The test with a rule argument accepts a formula position only when it points at a Java
 * unit whose statement is a return or a qualifying expression statement. The rule with that
 * argument then calls jshow_info_return or jshow_info_expr on the formula. Those collect the
 * unit's type declarations and ask jinfo_expr for a text that recurses through the expression.
 * That text is wrapped by jinfo_html and displayed in a dialog.
 */
package kiv.java

import kiv.expr._
import kiv.proof.Seq
import kiv.rule.{Notestres, Oktestres, Rulearg, Testresult}
import kiv.gui.dialog_fct
import kiv.kivstate.{Devinfo, Unitinfo}
import kiv.java.JktypedeclarationList._
import kiv.java.JavaConstrs.mkjkconstrmode
import kiv.java.jk._
import kiv.util.basicfuns._
import kiv.util.morestringfuns.escape_lsgt
import kiv.printer.prettyprint._


object jshowinfo {

  def jinfo_html[A](str : A) : String =
    // Wraps any value, printed with ~A, in a 14px HTML body, so every dialog text gets the same
    // frame.
    lformat("<HTML><BODY style=\"font-size:14px\">~%~A~%</BODY></HTML>~%", str)

  /**
   * A return with an expression also reports that expression's static type; a bare return only
   * says what it is; any other statement is rejected with kivthrow.
   */
  def jinfo_return(stm : Jkstatement) : String =
    {if (stm.jkreturnexprp)
      {val e = stm.jkexpr
       lformat("<p>This is a return statement.~%~\n" +
               "               <p>The expression has static type <font color=\\\"#4682b4\\\">~A</font>.", 
       e.jktype)}
     else if (stm.jkreturnp) lformat("<p>This is a return statement.")
     else kivthrow(lformat("jinfo-return: not a return but ~A.", stm))}

  /**
   * Only local variable accesses and literals are described here; every other expression kind is
   * rejected with kivthrow.
   */
  def jinfo_basic(e : Jkexpression) : String =
    {val str = e match 
     {case _ : Jklocvaraccess => "local variable access"
      case _ : Jkliteralexpr => "literal"
      case _ => kivthrow(lformat("jinfo-basic: unexpected expression ~A.", e)) }
    lformat("<p>This is a ~A.~%~\n" +
             "               <p>The expression has static type <font color=\\\"#4682b4\\\">~A</font>.", 
     str, e.jktype)}

  /**
   * Without a rule argument the test never offers the rule.
   */
  def jshow_info_test[A,B,C](seq : A,info : B,devinfo : C) : Testresult = Notestres

  def jshow_info_rule[A,B,C,D](seq : A,info : B,testres : C,devinfo :D) =
    fail

  /**
   * Three answers are possible. Oktestres is given for a return, or for an accepted expression
   * statement. Notestres is given when the formula is a program but not a Java unit, or when the
   * expression statement does not qualify. The branches that call fail are covered by Notestres,
   * which is passed to orl as the alternative result.
   */
  def jshow_info_test_arg[A,B](seq : Seq,goalinfo : A,devinfo : B,arg : Rulearg) : Testresult =
    orl({
        if (arg.fmaposargp) //rule arg is a fmapos
          {val fpos = arg.thefmapos
          val phi = seq.get_fma_from_fmapos(fpos)
          if (phi.progfmap)
            {val ju = phi.prog
            if (ju.javaunitp)
              {val stm = ju.jkstatement
              //return statements always qualify, expression statements only if they
              //are assignments, reference casts or calls
              if (stm.jkreturnp || stm.jkreturnexprp) Oktestres
              else if (stm.jkexprstatementp)
                {val xe = stm.jkexpr
                // For a local variable assignment the right-hand side is checked instead, so `x =
                // (T) y` counts as a reference cast and `x = o.m()` counts as a call.
                val e = if (xe.jklocvarassignp) xe.jkexpr else xe
                if (xe.jklocvarassignp || xe.jkfieldassignp || e.jkrefcastp || e.jkmethodcallp || e.jkconstrcallp)
                  Oktestres
                else Notestres}
              else fail}
            else Notestres}
          else fail}
        else fail},
        Notestres)

  /**
   * Expects a formula-position argument, as accepted by the test above. The info text comes from
   * the formula's own Expr methods, using the unit info of the current development.
   */
  def jshow_info_rule_arg[A,B](seq : Seq,info : A,testres : B,devinfo : Devinfo,arg : Rulearg) =
  {val fpos = arg.thefmapos
  val phi = seq.get_fma_from_fmapos(fpos)
   if (phi.progfmap)
    {val ju = phi.prog
     if (ju.javaunitp)
      {val stm = ju.jkstatement
       if (stm.jkreturnp || stm.jkreturnexprp) phi.jshow_info_return(devinfo.devinfounitinfo)
       else if (stm.jkexprstatementp) phi.jshow_info_expr(devinfo.devinfounitinfo)
       else print_info_anyfail("### show info for Java statement ###",
          lformat("Sorry, no special info available."))}
     else fail}
   else fail
  }

}

/**
 * Each method shows its dialog before ending with fail.
 */
trait JshowInfoExpr { this: Expr =>

  //"show info" on return or returnexpr statement
  def jshow_info_return(unit_info : Unitinfo) =
    {val ju = prog
    // the following calls are made only for their side effects
    fma
    ju.jkxov
    // In the return case the type declarations are computed but not used for the text.
    all_jktypedeclarations(ju, unit_info)
    globaltdsp(ju)
    val stm = ju.jkstatement
    val str = jshowinfo.jinfo_html(jshowinfo.jinfo_return(stm))
    dialog_fct.display("### show info for Java statement ###",str)
    fail
    }
    
  //"show info" on exprstatement
  def jshow_info_expr(unit_info : Unitinfo) =
    {val ju = prog
    // the following calls are made only for their side effects
    fma
    ju.jkxov
    // The declarations are kept here because call descriptions look up applicable method bodies in
    // them.
    val jktypedecls = all_jktypedeclarations(ju, unit_info)
    val stm = ju.jkstatement
    val xe = stm.jkexpr
    val str = xe.jinfo_expr(jktypedecls)
    dialog_fct.display("### show info for Java statement ###",jshowinfo.jinfo_html(str))
    fail
    }
}

trait JshowInfoJkexpression { this: Jkexpression =>

  /**
   * Recurses through assignments and casts. For example, `x = (T) o.m()` yields the assignment
   * text, then the cast text, then the call text. Kinds not matched yield an empty string.
   */
  def jinfo_expr(tds : List[Jktypedeclaration]) : String =
    this match 
    {case _ : Jklocvarassign => jinfo_assign(tds)
     case _ : Jklocvaraccess => jshowinfo.jinfo_basic(this)
     case _ : Jkliteralexpr => jshowinfo.jinfo_basic(this)
     case _ : Jkfieldaccess => jinfo_fieldaccess
     case _ : Jkfieldassign => jinfo_fieldassign(tds)
     case _ : Jkrefcast => jinfo_refcast(tds)
     case _ : Jkmethodcall => jinfo_call(tds)
     case _ => ""
     }

  def jinfo_assign(tds : List[Jktypedeclaration]) : String =  
    {if (jklocvarassignp)
      {val e = jkexpr
       lformat("<p>This is a local variable assignment.~%~\n" +
               "               <p>Left hand side has static type <font color=\\\"#4682b4\\\">~A</font>.~%~\n" + 
               "               <p>Right hand side has static type <font color=\\\"#4682b4\\\">~A</font>.~%~\n" +
               "               <p>Infos about the right hand side:~%" +
               "~A", 
       this.jktype, e.jktype, e.jinfo_expr(tds))}
     else kivthrow(lformat("jinfo-assign: not an assignment but ~A.", this))}

  def jinfo_fieldaccess : String = 
    {val fs = jkfieldspec
     lformat("<p>This is an instance field access.~%~\n" +
             "               <p>Invoker has static type <font color=\\\"#4682b4\\\">~A</font>.~%~\n" + 
             "               <p>The field specification is class:~A, type:~A, name:~A.~%~\n" +
             "               <p>Result type of field access is <font color=\\\"#4682b4\\\">~A</font>.", 
     jkexpr.jktype, fs.termlist(0), fs.termlist(1), fs.termlist(2), this.jktype)}
  
  def jinfo_fieldassign(tds : List[Jktypedeclaration]) : String = 
    {val fs = jkfieldspec
     // In a field assignment jkexpr1 is the invoker and jkexpr2 is the right-hand side described
     // recursively.
     val invo = jkexpr1
     lformat("<p>This is an instance field assignment.~%~\n" +
             "               <p>Invoker has static type <font color=\\\"#4682b4\\\">~A</font>.~%~\n" + 
             "               <p>The field specification is class:~A, type:~A, name:~A.~%~\n" +
             "               <p>Result type of assignment is <font color=\\\"#4682b4\\\">~A</font>.~%~\n" +
             "               <p>Infos about the right hand side:~%" + 
             "~A", 
     invo.jktype, fs.termlist(0), fs.termlist(1), fs.termlist(2), this.jktype, jkexpr2.jinfo_expr(tds))}

  def jinfo_refcast(tds : List[Jktypedeclaration]) : String = 
    {lformat("<p>This is a reference cast.~%~\n" +
             "             <p>Infos about the argument:~%" + 
             "~A", jkexpr.jinfo_expr(tds))}

  def jinfo_call(tds : List[Jktypedeclaration]) : String = {

      val me_call = this
      val invo = me_call.jkexpr
      val constrp = me_call.jkconstrcallp
      // Constructor calls get an invocation mode built from their class name; other calls use
      // their own mode.
      val me_mode = if (constrp) mkjkconstrmode(me_call.jkclassname) else me_call.jkimode
      val okmodep = me_mode.jknonvirtualmodep || me_mode.jksupermodep || me_mode.jkvirtualmodep ||
                    me_mode.jknewvirtualmodep || me_mode.jkstaticmodep || me_mode.jkconstrmodep
      val intfp = me_mode.jkinterfacemodep
      val virtp = me_mode.jkvirtualmodep || me_mode.jknewvirtualmodep
      val nullckp = !me_mode.jkstaticmodep
      val faup = !constrp && !nullckp
      // declarations that cannot be determined are treated as none
      val me_decls =
        // Declarations are looked up only for the listed modes, so an interface-mode call reports
        // zero applicable declarations.
        if (okmodep)
          // A lookup that throws is treated as having no declarations; the dialog then shows a
          // count of 0 instead of failing.
          try tds.get_method_body(me_call, false)
          catch { case _ : Throwable => Nil }
        else Nil

      // In the directives, ~{~A~^, ~} prints a list separated by commas. ~A takes the next
      // argument in order: kind, mode, invoker type, parameter types, result type, count and
      // declaration lines.
      lformat("<p>This is a ~A call with invocation mode~%<font color=\\\"red\\\">~A</font>.</p><p></p>~2%~\n" +
              "               <p>Invoker has static type <font color=\\\"#4682b4\\\">~A</font>,</p> ~%~\n" + 
              "               <p>the formal parameter types are <font color=\\\"#4682b4\\\">(~{~A~^, ~})</font>,</p>~%~\n" + 
              "               <p>result type is <font color=\\\"#4682b4\\\">~A</font>.</p><p></p>~%~\n" +
              "               <p>We have ~A applicable declarations for this call:</p>~%~\n" + 
              "               ~{~A~}~2%",
              if(constrp) "constructor" else "method",
              escape_lsgt(ppjava(me_mode)),
              htmlpp(invo.jktype),
              me_call.jktypes.map(htmlpp(_)),
              htmlpp(me_call.jktype),
              me_decls.length            ,
              me_decls.map(x => x match
                      {case (_, (c, de)) =>
                        // Method declarations contribute their result type in blue. Constructor
                        // declarations have no result type, so that slot is empty.
                        val (mos, nam, params, tystr) =
                          if(de.jkmethoddeclarationp)
                            (de.jkmd_modifiers, de.jkmd_name, de.jkmd_params,
                             lformat("<font color=\"blue\">~A</font>", htmlpp(de.jkmd_type)))
                          else (de.jkcd_modifiers, de.jkcd_name, de.jkcd_params, "")
                        // Native and abstract modifiers are shown in red so they stand out from
                        // the other modifiers.
                        val mostrs = mos.map(mo => if(mo.jnativep || mo.jabstractp)
                                                  lformat("<font color=\"red\">~A</font>", mo)
                                                  else lformat("<font color=\"#cd1076\">~A</font>", mo))
                        // Each line shows the entry's first component as a bracketed list, then
                        // the class, the modifiers, the result type, the name and the parameters.
                        lformat("for [~{~A~^, ~}] in <font color=\"blue\">~A</font>: ~{~A~^, ~} ~A ~A(~{~A~^, ~})<br>~%",
                                x._1, c, mostrs, tystr, nam, params)})
             )
      
      }

  
}
