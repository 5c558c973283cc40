/*
 * Defines the proof rules that move symbolic execution past Java jump statements (return, throw,
 * throwIt, break, continue) and past the target and catches statements that receive them.
 * Predicates on formulas (JumpExpr, JumpJkstatement and the is_* functions in jump) recognise the
 * leading statement of a program formula. The *_test functions hand those predicates to
 * RuleGenerator, the *_rule functions hand over the matching *_subst, and the update_* functions
 * delegate to update_generic. Each *_subst returns a list of (added assumptions, formula) pairs,
 * one per premise. The next_* helpers walk down nested program formulas through fma to the
 * statement where execution resumes.
 */
package kiv.java

import kiv.util.basicfuns._
import kiv.expr._
import kiv.prog._
import kiv.rule._
import kiv.proof._
import kiv.kivstate.{Devinfo, Unitinfo}
import kiv.expr.exprconstrs.mkfctterm
import kiv.expr.exprfuns.{mkcon, mkdis, mkeq, mkneg}
import kiv.expr.free.{jop, mkjkclasstype}
import kiv.java.array.is_jarray_fma
import kiv.java.autoboxing.{autobox, conversion_needed}
import kiv.java.cast.is_jinstanceof_fma
import kiv.java.javafct.classname2jk
import kiv.java.jk.{jkvoid, jnormal_test, jvmref, mk_is_return_mode, mk_is_throw_mode, set_mode_expr}
import kiv.java.JavaConstrs.{mkjkexprstatement, mkjkliteralexpr, mkjklocvarassign, mkjkthrow}
import kiv.printer.prettyprint.{lformat, xformat}

/**
 * Formula-level predicates mixed into Expr; each one inspects this.prog and the statement of its
 * Java unit.
 */
trait JumpExpr {
  this: Expr =>

  /* Holds for a Java expression statement (possibly the right side of a local
   * variable assignment) that is a cast, instanceof, array or method call formula. */
  def is_simple_jjump_fma(unit_info : Unitinfo) : Boolean =
    // Two filters must both pass: a syntactic one on the expression kind, and one of four
    // predicates on the whole formula. So a method call that is_jcall_fma rejects is not a simple
    // jump, even though its shape matches.
    orl(progfmap && {
     val ju = prog
     ju.javaunitp && {
     val stm = ju.jkstatement
      stm.jkexprstatementp && {
      val xe = stm.jkexpr
      // A local variable assignment is unwrapped so `x = (T)y` is judged by its right side, the
      // same as the bare `(T)y`.
      val e = if (xe.jklocvarassignp) xe.jkexpr else xe
      (e.jkrefcastp || e.jkinstanceexprp || e.jkarrayassignp || e.jkmethodcallp) &&
      (is_jcast_fma(unit_info) || is_jinstanceof_fma(this, unit_info) || is_jarray_fma(this, unit_info) ||
          is_jcall_fma)}
      } } ,  false)

  /**
   * Holds for a Java unit whose statement is neither a target, a catches,
   * a finally nor an end-static statement.
   */
  def is_jjump_fma_simple : Boolean =  
    // Matches every Java unit statement except the five kinds that can end a jump (targets, target
    // expressions, catches, finally, end-static). These are the same five kinds
    // next_any_java_catcher stops at.
    orl(progfmap && {
     val ju = prog
     ju.javaunitp && {
     val stm = ju.jkstatement
      !stm.jktargetp && !stm.jktargetexprp && 
      !stm.jkcatchesp && !stm.jkfinallyp && !stm.jkendstaticp} } ,  false)
    
  /**
   * unit_info is ignored. The type parameter only lets this be passed where RuleGenerator expects
   * a two-argument predicate.
   */
  def is_jjump_fma[A] (unit_info: A): Boolean = is_jjump_fma_simple
  
  /**
   * A bare `return` always matches. A `return e` matches only when e is already a basic
   * expression, so a return whose value still has to be evaluated is not taken by jreturn.
   */
  def is_jreturn_fma: Boolean =
    orl(progfmap && {
    val ju = prog
    ju.javaunitp && {
    val stm = ju.jkstatement
    stm.jkreturnp || 
    (stm.jkreturnexprp && stm.jkexpr.is_basic_jexpr)} } ,  false) 
  
  def is_jreturn_fma_plus[A] (unit_info: A): Boolean = is_jreturn_fma 
  
  def is_jtarget_fma: Boolean =
    orl(progfmap && {
    val ju = prog
    ju.javaunitp && {
    val stm = ju.jkstatement
    stm.jktargetp || stm.jktargetexprp} } ,  false) 
    
  /**
   * Every target expression counts as a return target. A plain target counts only if its label
   * term is an application of the operator 'return, which is the same check as
   * is_jreturntarget_stm.
   */
  def is_jreturntarget_fma: Boolean =
    orl(progfmap && {
    val ju = prog
    ju.javaunitp && {
    val stm = ju.jkstatement
    stm.jktargetexprp ||               
    (stm.jktargetp && {       
     val e = stm.jktarget
     e.app && {
     val rop = e.fct 
     rop.opsym == 'return} }) } } ,  false)
  
  def is_jbreaktarget_fma: Boolean =
    orl(progfmap && {
    val ju = prog
    ju.javaunitp && {
    val stm = ju.jkstatement
    stm.is_jbreaktarget_stm} } ,  false)
  
  def is_jcontinuetarget_fma: Boolean =
    orl(progfmap && {
    val ju = prog
    ju.javaunitp && {
    val stm = ju.jkstatement
    stm.is_jcontinuetarget_stm} } ,  false)
  
  def is_jcatches_fma: Boolean =
    orl(progfmap && {
    val ju = prog
    ju.javaunitp && {
    val stm = ju.jkstatement
    stm.jkcatchesp} } ,  false) 
    
  /**
   * Like return, a throw matches only once its thrown expression is basic, because jthrow_subst
   * calls get_basic_jexpr on it.
   */
  def is_jthrow_fma: Boolean =
    orl(progfmap && {
    val ju = prog
    ju.javaunitp && {
    val stm = ju.jkstatement
    stm.jkthrowp && {
    val e = stm.jkexpr
    e.is_basic_jexpr} } } ,  false) 

  def is_jthrow_fma_plus(unit_info:Unitinfo): Boolean = is_jthrow_fma
  
  //a throwIt statement is basically a special kind of method call

  def is_jthrowit_fma: Boolean =
    orl(progfmap && {
    val ju = prog
    ju.javaunitp && {
    val stm = ju.jkstatement
    stm.jkexprstatementp && {
    val xe = stm.jkexpr
    val e = if (xe.jkmethodcallp) xe else 
      // Expression statements that are neither form reach fail instead of returning false
      // directly.
      if (xe.jklocvarassignp && xe.jkexpr.jkmethodcallp) xe.jkexpr else fail
    // The receiver (jkexpr) is checked together with the arguments (jkexprs). For example,
    // throwIt(sw) with a basic sw passes, but throwIt(f(x)) with a nested call does not.
    e.jkstring == "throwIt" && (e.jkexpr :: e.jkexprs).forall(_.is_basic_jexpr) &&
    {val mo = e.jkimode; mo.jkstaticmodep && 
     {val c = mo.jkclassname
      //only the exact class is accepted, subclasses are not checked
      c == classname2jk("javacard.framework.ISOException") } } } } } ,  false)  
  
  def is_jthrowit_fma_plus(unit_info:Unitinfo): Boolean = is_jthrowit_fma

}

/**
 * Premise builders and rule wiring for each jump kind. Every rule that changes the state renames
 * the state variable to a fresh one that avoids the variables from jkbadvars.
 */
object jump
{

 /**
  * Premise one has no extra assumptions and shows the state is in a jump mode: ¬normal(s) on the
  * succedent side, and ¬¬normal(s) when the formula sits in the antecedent. Premise two assumes
  * ¬normal(s) and keeps only the formula after the statement, so the statement is skipped without
  * being executed.
  */
 def simple_jjump_subst[A](phi : Expr, fpos : Fmapos, fmas : A, unit_info: Unitinfo) : List[(List[Expr], Expr)] = {
     val ju = phi.prog
     val stm = ju.jkstatement
     val s = ju.jkxov
     val tds = jk.all_jktypedeclarations(ju, unit_info)
     val tdsp = jk.globaltdsp(ju)
     val level = unit_info.unitinfoname.name
     val rest_fma = phi.fma
     val jump_fma = mkneg(jnormal_test(s))
     // The side of the formula is read from fpos. This is why this rule and jjump are wired
     // through the *_pos variants of RuleGenerator.
     val rfty = if (fpos.theloc.leftlocp) mkneg(jump_fma) else jump_fma              
     val jump_goal = (List(), rfty)
     List(jump_goal, (List(jump_fma), rest_fma))
   }
 
 
   def update_simple_jjump(tree: Tree, goalinfo: Goalinfo, rp: Rulerestarg): List[Goalinfo] = {
    goalinfo.update_generic(tree, rp)
  } 
  
   def simple_jjump_test_arg(seq: Seq, goalinfo: Goalinfo, devinfo: Devinfo, r: Rulearg): Testresult =
    RuleGenerator.generic_test_arg(_.is_simple_jjump_fma(_))(seq, goalinfo, devinfo, r)
  def simple_jjump_test(seq: Seq, goalinfo: Goalinfo, devinfo: Devinfo) : Testresult =
    RuleGenerator.generic_test(_.is_simple_jjump_fma(_))(seq, goalinfo, devinfo)
  
   // The _pos variants pass the formula position to the subst function, which simple_jjump_subst
   // needs to choose the sign of its first premise.
   def simple_jjump_rule_arg(seq: Seq, goalinfo: Goalinfo, rt: Testresult, devinfo: Devinfo, r: Rulearg): Ruleresult =
    RuleGenerator.genericx_rule_arg_pos("simple jump", simple_jjump_subst _ )(seq, goalinfo, rt, devinfo, r)

  def simple_jjump_rule(seq: Seq, goalinfo: Goalinfo, rt: Testresult, devinfo: Devinfo): Ruleresult =
     RuleGenerator.genericx_rule_pos("simple jump", _.is_simple_jjump_fma(_), simple_jjump_subst _)(seq, goalinfo, rt, devinfo)
  
  // 1: the next catching statement of state s, 3: none found
  def next_any_java_catcher(s : Xov,  phi : Expr) : (Int, Expr) =
   if (!phi.progfmap) (3, phi) else
   if (!phi.prog.javaunitp) (3, phi) else
   if (phi.prog.jkxov != s) (3, phi) else 
   {
     val stm = phi.prog.jkstatement
     if (stm.jktargetp ||
         stm.jktargetexprp ||
         stm.jkcatchesp ||
         stm.jkfinallyp ||
         stm.jkendstaticp)
       (1, phi)
     else
       next_any_java_catcher(s, phi.fma)
   }

  // Same two premises as simple_jjump_subst, except that premise two resumes at the catcher that
  // next_any_java_catcher finds. For example, [s: a][s: b][s: catches…] post continues at the
  // catches formula, with a and b skipped in one step.
  def jjump_subst[A](phi : Expr, fpos : Fmapos, fmas : A, unit_info: Unitinfo) : List[(List[Expr], Expr)] = {
     val ju = phi.prog
     val stm = ju.jkstatement
     val s = ju.jkxov
     val tds = jk.all_jktypedeclarations(ju, unit_info)
     val tdsp = jk.globaltdsp(ju)
     val level = unit_info.unitinfoname.name
     val rest_fma = next_any_java_catcher(s, phi)._2
     val jump_fma = mkneg(jnormal_test(s))
     val rfty = if (fpos.theloc.leftlocp) mkneg(jump_fma) else jump_fma              
     val jump_goal = (List(), rfty)
     List(jump_goal, (List(jump_fma), rest_fma))
   }
 
 
   def update_jjump(tree: Tree, goalinfo: Goalinfo, rp: Rulerestarg): List[Goalinfo] = {
    goalinfo.update_generic(tree, rp)
  } 
  
   def jjump_test_arg(seq: Seq, goalinfo: Goalinfo, devinfo: Devinfo, r: Rulearg): Testresult =
    RuleGenerator.generic_test_arg(_.is_jjump_fma(_))(seq, goalinfo, devinfo, r)
  def jjump_test(seq: Seq, goalinfo: Goalinfo, devinfo: Devinfo) : Testresult =
    RuleGenerator.generic_test(_.is_jjump_fma(_))(seq, goalinfo, devinfo)
  
   def jjump_rule_arg(seq: Seq, goalinfo: Goalinfo, rt: Testresult, devinfo: Devinfo, r: Rulearg): Ruleresult =
    RuleGenerator.genericx_rule_arg_pos("jump", jjump_subst _ )(seq, goalinfo, rt, devinfo, r)

  def jjump_rule(seq: Seq, goalinfo: Goalinfo, rt: Testresult, devinfo: Devinfo): Ruleresult =
     RuleGenerator.genericx_rule_pos("jump", _.is_jjump_fma(_), jjump_subst _)(seq, goalinfo, rt, devinfo)
     
  // 1: return target, 2: finally, 3: none found
  def next_jreturntarget(phi : Expr) : (Int, Expr) = 
   if (phi.is_jreturntarget_fma) (1, phi) else
   if (phi.is_jfinally_fma) (2, phi) else   
   if (!phi.progfmap) (3, phi) else
   if (!phi.prog.javaunitp) (3, phi) else
    next_jreturntarget(phi.fma)

  // Produces the jump premise plus one continuation. The continuation either resumes after a
  // matching return target, or records return mode in a fresh state and continues at the finally
  // block or stopping formula.
  def jreturn_subst[A](phi : Expr, fmas : List[Expr], unit_info: Unitinfo) : List[(List[Expr], Expr)] = {
    val stm = phi.prog.jkstatement
    val s = phi.prog.jkxov
    val tds = phi.prog.jktypedeclarations
    val rest_fma = phi.fma
    val has_exprp = stm.jkreturnexprp
    val target_res = next_jreturntarget(rest_fma)
    val target_fma = target_res._2
    if (target_res._1 == 1) {
     
     val tstm = target_fma.prog.jkstatement 
     val targ_exprp = tstm.jktargetexprp

     // A target expression waits for a value, so a value-less return reaching one aborts with a
     // warning.
     if (targ_exprp && !has_exprp) print_warning_fail(xformat("Return and target don't match:~%~A~%~A", stm, tstm))

     val jump_goal = jk.jjump_goal(s, rest_fma)
     
     if (targ_exprp) {
       // If the value needs boxing or unboxing to fit the target type, the target is replaced by a
       // Java unit on s. That unit assigns the converted value to the target's variable and runs
       // before the formula that followed the target.
       if (conversion_needed(stm.jkexpr.jktype, tstm.jktargettype))
       {val jk_expr = stm.jkexpr
        val res_ty = tstm.jktargettype
        val cast_expr = autobox(jk_expr, res_ty)
        val new_asg = mkjklocvarassign(tstm.jkxov, cast_expr, res_ty)
        val new_stm = progconstrs.mkjavaunit(s, tds, mkjkexprstatement(new_asg))
        val new_phi = progfct.mkprogfma(target_fma, new_stm, target_fma.fma)
        List(jump_goal, (List(jnormal_test(s)), new_phi))
       }
       else
       {
        // Without conversion, the target variable is renamed only if it clashes with the bad
        // variables, and the value is bound by an equation in state s. For example, `return 5`
        // reaching a target for x assumes x' = 5 and continues after the target with x replaced by
        // x'.
        val bad_vars = jk.jkbadvars(phi, fmas)
        val old_vars = tstm.jkxov :: Nil
        val new_vars = variables.get_new_vars_if_needed(old_vars, bad_vars)
        val new_eq = jk.mkjkeq(new_vars.head, stm.jkexpr, s)
        val new_phi = target_fma.fma.replace(old_vars, new_vars, false)
        List(jump_goal, (List(new_eq, jnormal_test(s)), new_phi))
       }
     } else {
       // A plain target (no value expected) just resumes with the formula after it.
       List(jump_goal, (List(jnormal_test(s)), target_fma.fma))
     }
   } else {
     
     // No return target was found, so execution continues at the finally formula or stopping
     // formula in return mode. A void return stores jvmref with type jkvoid as its value.
     val ret_val = if(has_exprp) stm.jkexpr.get_basic_jexpr else jvmref
     val ret_lit = jk.jkreturntargetexpr(ret_val, if (has_exprp) stm.jkexpr.jktype else jkvoid)
     val bad_vars = jk.jkbadvars(phi, fmas)
     val old_vars = s::Nil
     
     val new_vars = variables.get_new_vars_if_needed(old_vars, bad_vars)

     val new_rest = target_fma.replace(old_vars, new_vars, false)
     val new_s = new_vars.head

     // The fresh state new_s equals s with its mode set to the return literal, and the rest
     // formula is rewritten to use new_s.
     val ter = mkeq(new_s, set_mode_expr(ret_lit, s)) 

     List(jk.jjump_goal(s, rest_fma), 
                  (List(jnormal_test(s), ter), new_rest))
   }    
  }
  
  def update_jreturn(tree: Tree, goalinfo: Goalinfo, rp: Rulerestarg): List[Goalinfo] = {
    goalinfo.update_generic(tree, rp)
  }

  def jreturn_test_arg(seq: Seq, goalinfo: Goalinfo, devinfo: Devinfo, r: Rulearg): Testresult =
    RuleGenerator.generic_test_arg(_.is_jreturn_fma_plus(_))(seq, goalinfo, devinfo, r)
  def jreturn_test(seq: Seq, goalinfo: Goalinfo, devinfo: Devinfo) : Testresult =
    RuleGenerator.generic_test(_.is_jreturn_fma_plus(_))(seq, goalinfo, devinfo)
  
  def jreturn_rule_arg(seq: Seq, goalinfo: Goalinfo, rt: Testresult, devinfo: Devinfo, r: Rulearg): Ruleresult =
    RuleGenerator.genericx_rule_arg("jreturn", jreturn_subst _ )(seq, goalinfo, rt, devinfo, r)

  def jreturn_rule(seq: Seq, goalinfo: Goalinfo, rt: Testresult, devinfo: Devinfo): Ruleresult =
     RuleGenerator.genericx_rule("jreturn", _.is_jreturn_fma_plus(_), jreturn_subst _)(seq, goalinfo, rt, devinfo)

  // 1: catches statement, 2: finally, 3: none found
  def next_jcatches(phi : Expr) : (Int, Expr) = 
   if (phi.is_jcatches_fma)  (1, phi) else
   if (phi.is_jfinally_fma)  (2, phi) else    
   if (!phi.progfmap) (3, phi) else
   if (!phi.prog.javaunitp) (3, phi) else
   if (phi.prog.jkstatement.jkendstaticp) (3, phi) else     
    next_jcatches(phi.fma)
    
  // Premises in order: the jump premise, the null-pointer premise for the thrown value, then the
  // catch premises, then a fallback. If no catches formula is found, the fallback records throw
  // mode in a fresh state.
  def jthrow_subst(phi : Expr, fmas : List[Expr], unit_info: Unitinfo) : List[(List[Expr], Expr)] = {
   val stm = phi.prog.jkstatement
   val s = phi.prog.jkxov
   val rest_fma = phi.fma
   val options = unit_info.unitinfosysinfo.sysoptions

   val e = stm.jkexpr
   val vali = e.get_basic_jexpr
                        
   val catch_res = next_jcatches(rest_fma)

   val catch_fma = catch_res._2
   val null_goal = jk.make_nullpointer_goal(vali, rest_fma, phi)
   val null_neq = mkneg(jk.null_eq(vali, s))

   if (catch_res._1 == 1) {
     
    val ju = catch_fma.prog
    val all_tds = jk.all_jktypedeclarations(ju, unit_info)
        
    // ty is the class of the thrown value's runtime type in s. make_jcatches_goals matches it
    // against the catch clauses.
    val ty = mkfctterm(jop(".class", List("javatype", "classname")),
                      List(jk.type_lookup(vali, s)))              

    val bad_vars = jk.jkbadvars(phi, fmas)
    
    val neqs_res_fmas =  trystm.make_jcatches_goals(ju.jkstatement.jkcatches, e, true, vali, ty, 
        List(jnormal_test(s)), List(null_neq), catch_fma, 
                                   ju, all_tds, bad_vars, catch_fma.fma, Nil, options)
    
    // make_jcatches_goals yields a pair: _1 holds conditions for no clause matching, and _2 holds
    // one premise per clause.
    val res_fmas = neqs_res_fmas._2                             
    val neg_fmas = neqs_res_fmas._1
    val ant_eq = formulafct.mk_conjunction(neg_fmas)
    
    val new_stm = mkjkthrow(e)
    // Fallback when no clause matches: the same throw is put directly in front of the formula
    // after the catches, so a later jthrow application searches for the next handler outward.
    val new_phi = progfct.mkprogfma(phi, jk.newjavaunit(ju, new_stm), catch_fma.fma)
    val last_fma = (List(jnormal_test(s)) :+ ant_eq, new_phi)

    jk.jjump_goal(s, rest_fma) :: null_goal :: (res_fmas :+ last_fma)
	}
	
	else {
	 // No catches reached, so the exception travels on as the state's mode. The null check
	 // null_neq is assumed alongside the mode update.
	 val ret_lit = jk.jkthrowexpr(vali, e.jktype)
	 val bad_vars = jk.jkbadvars(phi, fmas)
     
     val old_vars = s::Nil
     
     val new_vars = variables.get_new_vars_if_needed(old_vars, bad_vars)

     val new_rest = catch_fma.replace(old_vars, new_vars, false)
     val new_s = new_vars.head

     val ter = mkeq(new_s, jk.set_mode_expr(ret_lit, s)) 

     List(jk.jjump_goal(s, rest_fma), null_goal,
                  (List(jnormal_test(s), null_neq, ter), new_rest))
	}
	}

   def update_jthrow(tree: Tree, goalinfo: Goalinfo, rp: Rulerestarg): List[Goalinfo] = {

    goalinfo.update_generic(tree, rp)
  }

  def jthrow_test_arg(seq: Seq, goalinfo: Goalinfo, devinfo: Devinfo, r: Rulearg): Testresult =
    RuleGenerator.generic_test_arg(_.is_jthrow_fma_plus(_))(seq, goalinfo, devinfo, r)
  def jthrow_test(seq: Seq, goalinfo: Goalinfo, devinfo: Devinfo) : Testresult =
    RuleGenerator.generic_test(_.is_jthrow_fma_plus(_))(seq, goalinfo, devinfo)
  
  def jthrow_rule_arg(seq: Seq, goalinfo: Goalinfo, rt: Testresult, devinfo: Devinfo, r: Rulearg): Ruleresult =
    RuleGenerator.genericx_rule_arg("jthrow", jthrow_subst _ )(seq, goalinfo, rt, devinfo, r)

  def jthrow_rule(seq: Seq, goalinfo: Goalinfo, rt: Testresult, devinfo: Devinfo): Ruleresult =
     RuleGenerator.genericx_rule("jthrow", _.is_jthrow_fma_plus(_), jthrow_subst _)(seq, goalinfo, rt, devinfo)

  // Yields a single premise with no jump or null-pointer check. The first call argument is stored
  // under throwit_key, and then the mode is set to a throw of the store's ISOException reference.
  // Both updates apply to s, and the result equals a fresh state. The premise continues at
  // whatever formula next_jcatches stops at, whatever its code.
  def jthrowit_subst[A](phi : Expr, fmas : List[Expr], unit_info: Unitinfo) : List[(List[Expr], Expr)] = {
    val ju = phi.prog
    val rest_fma = phi.fma
    val s = ju.jkxov
    val tds = ju.jktypedeclarations
    val stm = ju.jkstatement 
    val xe = stm.jkexpr 
    val asgp = xe.jklocvarassignp
    val me_call = if (asgp) xe.jkexpr else xe 
    val vali = me_call.jkexprs.head.get_basic_jexpr
    val catch_res = next_jcatches(rest_fma)
    val catch_fma = catch_res._2
    val ret_lit = jk.jkthrowexpr(mkfctterm(jop(".isoexref", 
                              List("store", "reference")), List(s)),
                              mkjkclasstype(classname2jk("javacard.framework.ISOException")))
    val bad_vars = jk.jkbadvars(phi, fmas)
    val old_vars = s::Nil
    val new_vars = variables.get_new_vars_if_needed(old_vars, bad_vars)
    val new_rest = catch_fma.replace(old_vars, new_vars, false)
    val new_s = new_vars.head
    val ter1 = jk.mkputexprkey(jk.throwit_key, jk.mkjavavalue(vali), s)
    // The mode update is applied on top of ter1, so both keys are changed in the one state term.
    val ter = jk.mkputexprkey(jk.mode_key, ret_lit, ter1)
    List((List(mkeq(new_s, ter)), new_rest))
    
  }  
  
   def update_jthrowit(tree: Tree, goalinfo: Goalinfo, rp: Rulerestarg): List[Goalinfo] =
    goalinfo.update_generic(tree, rp)
  
  def jthrowit_test_arg(seq: Seq, goalinfo: Goalinfo, devinfo: Devinfo, r: Rulearg): Testresult =
    RuleGenerator.generic_test_arg(_.is_jthrowit_fma_plus(_))(seq, goalinfo, devinfo, r)
  def jthrowit_test(seq: Seq, goalinfo: Goalinfo, devinfo: Devinfo) : Testresult =
    RuleGenerator.generic_test(_.is_jthrowit_fma_plus(_))(seq, goalinfo, devinfo)
  
  def jthrowit_rule_arg(seq: Seq, goalinfo: Goalinfo, rt: Testresult, devinfo: Devinfo, r: Rulearg): Ruleresult =
    RuleGenerator.genericx_rule_arg("jthrowit", jthrowit_subst _ )(seq, goalinfo, rt, devinfo, r)

  def jthrowit_rule(seq: Seq, goalinfo: Goalinfo, rt: Testresult, devinfo: Devinfo): Ruleresult =
     RuleGenerator.genericx_rule("jthrowit", _.is_jthrowit_fma_plus(_), jthrowit_subst _)(seq, goalinfo, rt, devinfo)

  /**
  jbreak/jcontinue
  */
  
  def is_jbreak_fma(phi : Expr) : Boolean =
    orl(phi.progfmap && {
     val ju = phi.prog
     ju.javaunitp && {
     val stm = ju.jkstatement
     stm.jkbreakp || stm.jkcontinuep} } ,  false) 
     
  def is_jbreak_fma_plus[A](phi : Expr, unit_info: A) : Boolean = is_jbreak_fma(phi)

  // 1: break target, 0: continue target, 2: finally, 3: none found
  def next_jbreaktarget(phi : Expr) : (Int, Expr) = 
  if (phi.is_jbreaktarget_fma) (1, phi) else 
  if (phi.is_jcontinuetarget_fma) (0, phi) else
  if (phi.is_jfinally_fma) (2, phi) else   
  if (!phi.progfmap) (3, phi) else
  if (!phi.prog.javaunitp) (3, phi) else
  next_jbreaktarget(phi.fma)
     
  // full_lab is break(label) or continue(label). Its result sort follows the store model, so it
  // can be compared with target terms and stored as a mode.
  def jbreak_subst[A](phi : Expr, fmas : List[Expr], unit_info: Unitinfo) : List[(List[Expr], Expr)] = {
    val stm = phi.prog.jkstatement
    val s = phi.prog.jkxov
    val tds = phi.prog.jktypedeclarations

    val rest_fma = phi.fma
    
    val breakp = stm.jkbreakp
    val lab = stm.jklabel
    
    val target_res = next_jbreaktarget(rest_fma)
    val target_fma = target_res._2
    val full_lab = mkfctterm(jop(if(breakp) "break" else "continue", 
                        List("label", if (javafct.new_store_modelp) "javamode" else "javavalue")), List(lab))
    
    // When a target is found, two premises split on whether full_lab equals the target's term. If
    // equal, execution resumes after the target. Otherwise the same break or continue is placed in
    // front of the formula after the target, so the next application searches further out. For
    // example, `break L` hitting a target for break(M) takes the second branch.
    if ((target_res._1 == 0) || (target_res._1 == 1)){
	  val tar_e = target_fma.prog.jkstatement.jktarget 
	  val the_eq = mkeq(full_lab, tar_e)
      val new_phi = progfct.mkprogfma(phi, progconstrs.mkjavaunit(s, tds, stm), target_fma.fma)
          List(jk.jjump_goal(s, rest_fma),
               (List(jnormal_test(s), the_eq), target_fma.fma),
               (List(jnormal_test(s), mkneg(the_eq)), new_phi))    
    
    }
    else {

          // At a finally block or with no target, the label becomes the mode of a fresh state, and
          // the finally block or rest runs in that mode.
          val bad_vars = jk.jkbadvars(phi, fmas)
     
          val old_vars = s::Nil
     
          val new_vars = variables.get_new_vars_if_needed(old_vars, bad_vars)

          val new_rest = target_fma.replace(old_vars, new_vars, false)
          val new_s = new_vars.head

          val ter = mkeq(new_s, jk.set_mode_expr(full_lab, s)) 

          List(jk.jjump_goal(s, rest_fma), 
                  (List(jnormal_test(s), ter), new_rest))
	
    }
  
 }         
     
  def update_jbreak(tree: Tree, goalinfo: Goalinfo, rp: Rulerestarg): List[Goalinfo] = {

    goalinfo.update_generic(tree, rp)
  }

  def jbreak_test_arg(seq: Seq, goalinfo: Goalinfo, devinfo: Devinfo, r: Rulearg): Testresult =
    RuleGenerator.generic_test_arg(is_jbreak_fma_plus(_, _))(seq, goalinfo, devinfo, r)
  def jbreak_test(seq: Seq, goalinfo: Goalinfo, devinfo: Devinfo) : Testresult =
    RuleGenerator.generic_test(is_jbreak_fma_plus(_, _))(seq, goalinfo, devinfo)
  
  def jbreak_rule_arg(seq: Seq, goalinfo: Goalinfo, rt: Testresult, devinfo: Devinfo, r: Rulearg): Ruleresult =
    RuleGenerator.genericx_rule_arg("jbreak", jbreak_subst _)(seq, goalinfo, rt, devinfo, r)

  def jbreak_rule(seq: Seq, goalinfo: Goalinfo, rt: Testresult, devinfo: Devinfo): Ruleresult =
     RuleGenerator.genericx_rule("jbreak", is_jbreak_fma_plus(_, _), jbreak_subst _)(seq, goalinfo, rt, devinfo)
    
  /**
     * jcatcher
     * includes catches and targets.
     */

  def is_jcatcher_fma (phi : Expr) : Boolean =
    orl(phi.progfmap && {
     val ju = phi.prog
     ju.javaunitp && {
    val stm = ju.jkstatement
    stm.jktargetp || stm.jktargetexprp || stm.jkcatchesp} } ,  false) 
    
  def is_jcatcher_fma_plus[A](phi : Expr, unit_info: A): Boolean = is_jcatcher_fma(phi)
  
  def jcatcher_targetexpr_condition(s : Xov) : Expr= {
     mk_is_return_mode(s)
  }
  
  // The condition is a disjunction of three cases. In return mode, both the state mode and the
  // target are return modes, without comparing values. In break or continue mode, the state mode
  // must equal the target term exactly.
  def jcatcher_target_condition(stm : Jkstatement, s : Xov) : Expr= {
   val mos = jk.mode_lookup(s)
   val mot = stm.jktarget
   val so =  if (javafct.new_store_modelp) "javamode" else "javavalue"
   val m1 = mkcon(mkfctterm(jop("is_return_mode", List(so, "bool")), List(mos)),
                  mkfctterm(jop("is_return_mode", List(so, "bool")), List(mot)))
   
   val m2 = mkcon(mkfctterm(jop("is_break_mode", List(so, "bool")), List(mos)), mkeq(mos, mot))
   
   val m3 = mkcon(mkfctterm(jop("is_continue_mode", List(so, "bool")), List(mos)), mkeq(mos, mot))
   
   mkdis(m1, (mkdis(m2, m3)))
  }
  
  def jcatcher_catches_condition(s : Xov) : Expr= {
     mk_is_throw_mode(s)
  }

  // Decides what a target, target expression or catches statement does with the current mode. It
  // gives one premise where the statement takes the jump, resetting the mode to normal in fresh
  // state new_s, and premises where the mode passes through unchanged to rest_fma.
  def jcatcher_subst(phi : Expr, fma_pos : Fmapos, fmas : List[Expr], unit_info: Unitinfo) : List[(List[Expr], Expr)] = {
   val ju = phi.prog
   
   val stm = ju.jkstatement
   val s = ju.jkxov
   val tds = jk.all_jktypedeclarations(ju, unit_info)
    val global_tdsp = jk.globaltdsp(ju)
    val options = unit_info.unitinfosysinfo.sysoptions
    val level = unit_info.unitinfoname.name
    val rest_fma = phi.fma
    val leftp = fma_pos.theloc.leftlocp
    val bad_vars = jk.jkbadvars(phi, fmas)
     
    val old_vars = s::Nil
     
    val new_vars = variables.get_new_vars_if_needed(old_vars, bad_vars)
    val new_s = new_vars.head
    
    if (stm.jktargetp) {
     val condi = jcatcher_target_condition(stm, s)
     val new_rest = rest_fma.replace(old_vars, new_vars, false)
     
     val ter = jk.set_mode_to_normal(s)
     val the_eq = mkeq(new_s, ter)
     // The first premise takes the jump; the second assumes the condition fails and keeps rest_fma
     // with the old state, so the abrupt mode propagates.
     List((List(condi, the_eq), new_rest),
	  (List(mkneg(condi)), rest_fma))
    }  
    else if (stm.jktargetexprp) {  
     val condi = jcatcher_targetexpr_condition(s)
     var new_rest = rest_fma.replace(old_vars, new_vars, false)
     val mo = jk.mode_lookup(s)
     // The returned value is taken out of the mode with .val, coerced to the target type, and
     // converted to the sort of the target variable x. A fresh y is then bound to it, and x is
     // renamed to y in the rest formula.
     val jval = jk.coerce2jktype(mkfctterm(jop(".val",List(if (javafct.new_store_modelp) 
                                     "javamode" else "javavalue", "javavalue")), List(mo)),
                           stm.jktargettype)
     val x = stm.jkxov
     val ty = stm.jktargettype
     val so = x.typ.toSort.sortsym.name
     
     val vali = jk.jv2val(jval, so)
     val nold_vars = x::Nil
     val nnew_vars = variables.get_new_vars_if_needed(nold_vars, bad_vars)
     val y = nnew_vars.head
     new_rest = new_rest.replace(nold_vars, nnew_vars, false)
     
     val ter = jk.set_mode_to_normal(s) 
     val the_eq1 = mkeq(new_s, ter)
     val the_eq2 = mkeq(y, vali)
     // Premises are listed with the pass-through case first, the reverse of the plain-target
     // branch.
     List((List(mkneg(condi)), rest_fma),
	        (List(condi, the_eq1, the_eq2), new_rest))
              
    }
    else {  //catches
      val condi = jcatcher_catches_condition(s)
      val new_phi = phi.replace(old_vars, new_vars, false)
      val mo = jk.mode_lookup(s)
      val r = mkfctterm(jop(".refval",List( if (javafct.new_store_modelp) "javamode" else "javavalue", "reference")), 
                List(mo))
      val ty = jk.type_lookup(r, s) 
      // typeex_fma holds when the mode is not throw, or when the type of the thrown reference r
      // exists at this level. It is added to the assumptions of every catch premise.
      val typeex_fma = mkdis(mkneg(condi), jk.typeexfma(level, ty))
      val rfty = if (fma_pos.theloc.leftlocp) mkneg(typeex_fma) else typeex_fma
      val jump_goal = (Nil, rfty)
      val c = mkfctterm(jop(".class",List("javatype", "classname")), 
                  List(ty))
      val lit = mkjkliteralexpr(r, jkvoid)
      val ter = jk.set_mode_to_normal(s)
      val the_eq = mkeq(new_s, ter)
      //wrap the catches statement into a Java unit for the new state
      val new_ju = jk.makejavaunit(new_s, tds, global_tdsp, stm)
      // The bad variables are recomputed for new_phi, because new_s now occurs there.
      val bad_vars = jk.jkbadvars(new_phi, fmas)
      val neqs_res_fmas = trystm.make_jcatches_goals(
                                 new_phi.prog.jkstatement.jkcatches, lit, false, r, c, 
                                 List(condi, the_eq, typeex_fma), Nil, phi , new_ju, tds, 
                                 bad_vars, new_phi.fma, Nil, options)    
      val res_fmas = neqs_res_fmas._2
      val neg_fmas = neqs_res_fmas._1
      val ant_eq = formulafct.mk_conjunction(neg_fmas)
      // The last premise continues with rest_fma when the mode is not throw or no clause matched,
      // so unhandled exceptions keep propagating.
      val fma4 = mkdis(mkneg(condi), ant_eq)
      val last_fma = (fma4::Nil, rest_fma)
      val classes = stm.jkcatches.map(x=>x.jkclassname)
      // The catch classes are checked against java.lang.Throwable only after the premises are
      // built; any class that fails aborts the rule with an error.
      if (!JktypedeclarationList.toJktypedeclarationList(tds)
        .aresubclassesof(classes, classname2jk("java.lang.Throwable"))) 
        print_error_fail(lformat("jcatcher-subst: areSubclassesOf failed for ~A", classes))
      Nil ::: (res_fmas :+ last_fma)
    }
  
  }
  
  def update_jcatcher(tree: Tree, goalinfo: Goalinfo, rp: Rulerestarg): List[Goalinfo] =
    goalinfo.update_generic(tree, rp)
  
   def jcatcher_test_arg(seq: Seq, goalinfo: Goalinfo, devinfo: Devinfo, r: Rulearg): Testresult =
    RuleGenerator.generic_test_arg(is_jcatcher_fma_plus(_, _))(seq, goalinfo, devinfo, r)
  def jcatcher_test(seq: Seq, goalinfo: Goalinfo, devinfo: Devinfo) : Testresult =
    RuleGenerator.generic_test(is_jcatcher_fma_plus(_, _))(seq, goalinfo, devinfo)
  
  def jcatcher_rule_arg(seq: Seq, goalinfo: Goalinfo, rt: Testresult, devinfo: Devinfo, r: Rulearg): Ruleresult =
    RuleGenerator.genericx_rule_arg_pos("jcatcher", jcatcher_subst _ )(seq, goalinfo, rt, devinfo, r)

  def jcatcher_rule(seq: Seq, goalinfo: Goalinfo, rt: Testresult, devinfo: Devinfo): Ruleresult =
     RuleGenerator.genericx_rule_pos("jcatcher", is_jcatcher_fma_plus(_, _), jcatcher_subst _)(seq, goalinfo, rt, devinfo)

}

/**
 * Statement-level target tests. Each holds only for a plain target whose target term is an
 * application of a function whose operator symbol is 'return, 'break or 'continue.
 */
trait JumpJkstatement
{
  self : Jkstatement =>
  
    def is_jreturntarget_stm : Boolean =
   orl(jktargetp && {
    val e = jktarget
     e.app && {
     val rop = e.fct 
     rop.opsym == 'return}} ,  false)  
     
  def is_jbreaktarget_stm : Boolean =
   orl(jktargetp && {
    val e = jktarget
     e.app && {
     val rop = e.fct 
     rop.opsym == 'break}} ,  false)
    
    def is_jcontinuetarget_stm : Boolean =
   orl(jktargetp && {
    val e = jktarget
     e.app && {
     val rop = e.fct 
     rop.opsym == 'continue}} ,  false) 
  
}
