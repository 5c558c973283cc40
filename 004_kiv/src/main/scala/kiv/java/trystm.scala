/*
 * Implements proof rules that rewrite Java try, finally and endfinally statements at the front of
 * a program formula into simpler goals. Each rule has a subst function that returns a list of
 * goals, each a pair of added antecedent formulas and a new formula, plus test, rule and update
 * functions that hand the subst function and a recognizer from the Expr trait to RuleGenerator.
 * jtry splits a try into its block, catches and finally parts. jfinally runs the finally body, on
 * a fresh normal-mode store followed by an endfinally when the mode is abrupt. jendfinally then
 * either drops itself or writes the saved mode back into a fresh store.
 */
package kiv.java

import kiv.expr.{Expr, Xov}
import kiv.expr.exprconstrs.mkfctterm
import kiv.expr.exprfuns.{mkdis, mkeq, mkneg}
import kiv.expr.formulafct.{mk_conjunction, mk_disjunction}
import kiv.expr.free.jop
import kiv.expr.variables.get_new_vars_if_needed
import kiv.kivstate.{Devinfo, Options, Unitinfo}
import kiv.prog.Prog
import kiv.prog.progconstrs.mkjavaunit
import kiv.prog.progfct.{mkprogfma, mkprogsfma}
import kiv.proof.{Goalinfo, Seq, Tree}
import kiv.rule.{Fmapos, RuleGenerator, Rulearg, Rulerestarg, Ruleresult, Testresult}
import kiv.signature.globalsig
import kiv.util.primitive.mk_append
import JavaConstrs._
import javafct.{classname_of_type_erasure, new_store_modelp}
import jk._
import normalize.simplify_jstms



/**
 * Each of the three rules follows the same shape: a subst function plus update, test, test_arg,
 * rule and rule_arg wrappers that differ only in the recognizer and the subst they pass on.
 */
object trystm{
/******************************************************************************
* This rule splits a try statement into its block, a catches statement
* and a finally statement
******************************************************************************/ 

// an empty catch list and an empty finally block are dropped

def jtry_subst(phi:Expr,fmas:List[Expr],unit_info:Unitinfo):List[(List[Expr],Expr)] =

   { val stm = phi.prog.jkstatement
     // s0 is the store variable of the java unit, and every unit built here reuses it, so the
     // split statements all run on the same store.
     val s0 = phi.prog.jkxov
     val tds = phi.prog.jktypedeclarations
     val rest_fma = phi.fma
     // bad_vars are variables taken from phi and the other formulas of the sequent, which the
     // simplifier must not reuse as fresh names.
     val bad_vars = jkbadvars(phi,fmas)
     val options = unit_info.unitinfosysinfo.sysoptions
     // jkstm2 is the finally part and jkstm1 is the protected block.
     val fin_stm = stm.jkstm2
     // simplify_jstms returns a pair; only its first component, the simplified statement list, is
     // kept.
     val blo_stms = simplify_jstms(List(stm.jkstm1),bad_vars,options)._1
     // The order block, catches, finally is the execution order of the sequence. For example, try
     // {a; b} with no catches and an empty finally block yields only the simplified a and b.
     val new_stms = mk_append(List(blo_stms,
                                   if (stm.jkcatches.isEmpty) List()
                                    else List(mkjkcatches(stm.jkcatches)),
                                   if (fin_stm.jkblockp && fin_stm.jkstms.isEmpty) List()
                                   else List(mkjkfinally(fin_stm))))
     // Each statement gets its own java unit with the same store and type declarations, and
     // mkprogsfma then nests them in front of rest_fma.
     val jus = for(st <- new_stms) yield mkjavaunit(s0,tds,st)     
     val new_phi = mkprogsfma(phi,jus,rest_fma)
    // The first goal comes from jjump_goal on s0 and the rest formula, without the try statement.
    // The second assumes the normal test on s0 and runs the split statements.
    List(jjump_goal(s0,rest_fma),
         (List(jnormal_test(s0)),new_phi))}

  

/**
 * The update functions of all three rules only delegate to goalinfo.update_generic.
 */
def update_jtry(tree:Tree,goalinfo:Goalinfo,rulerestarg:Rulerestarg) =
    goalinfo.update_generic(tree,rulerestarg)

def jtry_test_arg(seq:Seq,goalinfo:Goalinfo,devinfo:Devinfo,rulearg:Rulearg) = 
   // The test functions accept a formula only when is_jtry_fma holds, that is, a program formula
   // whose java unit starts with a try statement.
   RuleGenerator.generic_test_arg((x:Expr,unitinfo:Unitinfo) => x.is_jtry_fma(unitinfo:Unitinfo),seq,goalinfo,devinfo,rulearg)

def jtry_test(seq:Seq,goalinfo:Goalinfo,devinfo:Devinfo) = 
   RuleGenerator.generic_test((x:Expr,unitinfo:Unitinfo) => x.is_jtry_fma(unitinfo:Unitinfo),seq,goalinfo,devinfo)

def jtry_rule_arg(seq:Seq,goalinfo:Goalinfo,testresult:Testresult,devinfo:Devinfo,rulearg:Rulearg):Ruleresult = 
    // The rule functions pass the rule name "jtry" and jtry_subst to the generic rule builder; the
    // variant without an argument also passes the recognizer.
    RuleGenerator.genericx_rule_arg("jtry",(phi:Expr,fmas:List[Expr],unit_info:Unitinfo) => jtry_subst(phi,fmas,unit_info),seq,goalinfo,testresult,devinfo,rulearg)	

def jtry_rule(seq:Seq,goalinfo:Goalinfo,testresult:Testresult,devinfo:Devinfo):Ruleresult = 
    RuleGenerator.genericx_rule("jtry",(x:Expr,unitinfo:Unitinfo) => x.is_jtry_fma(unitinfo:Unitinfo),
	 (phi:Expr,fmas:List[Expr],unit_info:Unitinfo) => jtry_subst(phi,fmas,unit_info))(seq,goalinfo,testresult,devinfo)

/**********************************************************************************************
 catch goals
 A catch clause matches when the reference is the jvm reference or when the
 type of the thrown value is a subclass of the class of the catch clause.
**********************************************************************************************/


// builds the formula c1 \u2264 c2 on the erased class names
def make_subclass_fma[A](c1:Expr,c2:Expr,tds:A) =
   {   val res = mkfctterm(jop("\u2264",List("classname","classname","bool")),List(classname_of_type_erasure(c1),classname_of_type_erasure(c2)))
       res}


// Given a list of Jkcatch it adds one goal per catch clause to res.
// The order of the catch clauses is important: each goal assumes that
// none of the previous clauses matched.
// Returns the accumulated negated match conditions and the goals.

def make_jcatches_goals[A,B,C](jcs:List[Jkcatch],e:A,use_e_or_rp:B,r:Expr,ty:Expr,
                               eqs:List[Expr],neg_fmas:List[Expr], phi:Expr, ju:Prog,
                               all_tds:C,bad_vars:List[Xov] ,rest_fma:Expr,
                               res:List[(List[Expr],Expr)],
                              options:Options):(List[Expr],List[(List[Expr],Expr)]) =
 // The recursion ends on an empty list, returning the accumulated negations and the goals
 // collected so far.
 if (jcs.isEmpty) (neg_fmas,res)
 else
 { val jc = jcs.head
   val c = jc.jkclassname
   val v = jc.jkxov
   val stm = jc.jkstm
   // A clause matches if r is jvmref or if the thrown type ty is a subclass of the clause class c.
   val ok_fma = mkdis(mkeq(r,jvmref),make_subclass_fma(ty,c,all_tds))
   // The antecedent conjoins this clause's match condition with the negations of all earlier ones.
   // For clauses c1, c2, the c2 goal gets (r=jvmref ∨ ty≤c2) ∧ ¬(r=jvmref ∨ ty≤c1).
   val ant_eq = mk_conjunction(ok_fma::neg_fmas)
   val old_vars = List(v)
   // The catch variable is renamed only if it clashes with bad_vars. The new name joins nbad_vars
   // so that later clauses cannot pick it again.
   val new_vars = get_new_vars_if_needed(old_vars,bad_vars)
   val new_v = new_vars.head
   val nbad_vars = new_v::bad_vars
   val new_stm = stm.replace_jkstatement(old_vars,new_vars)
   val new_ju = jk.newjavaunit(ju,new_stm)
   // Normalization avoids both the bad variables and the variables of the new unit.
   val new_jus = new_ju.normalize_javaunit(nbad_vars:::new_ju.variables,options)
   val new_phi = mkprogsfma(phi,new_jus,rest_fma)
   // This negation is prepended, so it reaches the antecedent of every later clause.
   val new_negs = mkneg(ok_fma)::neg_fmas
   // The goal adds eqs, the match antecedent and new_v = r, which binds the caught variable to the
   // reference. The :+ keeps goals in clause order.
   val new_res = res:+((eqs:::List(ant_eq,mkeq(new_v,r))),new_phi)
 make_jcatches_goals(jcs.tail,e,use_e_or_rp,r,ty,eqs,new_negs,phi,ju,all_tds,nbad_vars,rest_fma,new_res,options)}

  
/**********************************************************************************************
  finally rule
 1. mode_lookup(s)!=normal, s_new = s with normal mode:
      the finally statement runs on s_new, followed by an endfinally
      that restores the saved mode; the rest formula is renamed to s_new
 2. mode_lookup(s)=normal:
      the finally statement runs on s
****************************************************************************************************************************************/
def jfinally_subst(phi:Expr,fmas:List[Expr],unit_info:Unitinfo):List[(List[Expr],Expr)] =

   { val stm = phi.prog.jkstatement
     val s0 = phi.prog.jkxov
     val tds = phi.prog.jktypedeclarations
     val rest_fma = phi.fma
     // The mode is read from the original s0 before any renaming, so the endfinally can later
     // restore the abrupt mode that was pending.
     val mode_expr = jk.mode_lookup(s0)
     val bad_vars = jkbadvars(phi,fmas)
     val options = unit_info.unitinfosysinfo.sysoptions
  
     val old_vars = List(s0)
     // new_s is a fresh store variable that stands for s0 with its mode reset to normal.
     val new_vars = get_new_vars_if_needed(old_vars,bad_vars)  
     val new_s = new_vars.head

     // The rest formula is renamed to new_s because, in the abrupt case, it must speak about the
     // store the finally body runs on.
     val new_phi = rest_fma.replace(old_vars,new_vars,false)
     val new_stm = stm.jkstm.replace_jkstatement(old_vars,new_vars)
     val blo_stms = simplify_jstms(List(new_stm),new_s::bad_vars,options)._1
     // Appending endfinally(mode_expr) makes the saved mode take effect again once the finally
     // body has completed.
     val new_stms = blo_stms:+mkjkendfinally(mode_expr)
     val jus = for(st <- new_stms) yield mkjavaunit(new_s,tds,st)     
     val endfin_phi = mkprogsfma(phi,jus,new_phi)
     // ter is s0 with its mode set to normal, and the_eq fixes new_s to that store.
     val ter = jk.set_mode_to_normal(s0)
     val the_eq = mkeq(new_s,ter)
     val fin_stm = stm.jkstm
     // In the normal case the finally body runs directly on s0, and rest_fma stays unrenamed.
     val fin_stms = simplify_jstms(List(fin_stm),bad_vars,options)._1
     val fin_jus = for(st <- fin_stms) yield mkjavaunit(s0,tds,st)     
     val fin_phi = mkprogsfma(phi,fin_jus,rest_fma)

   // First goal: abrupt mode, finally body and endfinally on new_s = normalised s0. Second goal:
   // normal mode, finally body on s0.
   List((List(mkneg(jk.jnormal_test(s0)),the_eq),endfin_phi),
        (List(jnormal_test(s0)),fin_phi))}

  

def update_jfinally(tree:Tree,goalinfo:Goalinfo,rulerestarg:Rulerestarg) =
    goalinfo.update_generic(tree,rulerestarg)

def jfinally_test_arg(seq:Seq,goalinfo:Goalinfo,devinfo:Devinfo,rulearg:Rulearg) = 
  RuleGenerator.generic_test_arg((x:Expr,unitinfo:Unitinfo) => x.is_jfinally_fma_plus(unitinfo:Unitinfo),seq,goalinfo,devinfo,rulearg)

def jfinally_test(seq:Seq,goalinfo:Goalinfo,devinfo:Devinfo) = 
   RuleGenerator.generic_test((x:Expr,unitinfo:Unitinfo) => x.is_jfinally_fma_plus(unitinfo:Unitinfo),seq,goalinfo,devinfo)

def jfinally_rule_arg(seq:Seq,goalinfo:Goalinfo,testresult:Testresult,devinfo:Devinfo,rulearg:Rulearg):Ruleresult = 
    RuleGenerator.genericx_rule_arg("jfinally",(phi:Expr,fmas:List[Expr],unit_info:Unitinfo) => jfinally_subst(phi,fmas,unit_info),seq,goalinfo,testresult,devinfo,rulearg)	


def jfinally_rule(seq:Seq,goalinfo:Goalinfo,testresult:Testresult,devinfo:Devinfo):Ruleresult = 
    RuleGenerator.genericx_rule("jfinally",(x:Expr,unitinfo:Unitinfo) => x.is_jfinally_fma_plus(unitinfo:Unitinfo),
	 (phi:Expr,fmas:List[Expr],unit_info:Unitinfo) => jfinally_subst(phi,fmas,unit_info))(seq,goalinfo,testresult,devinfo)

/******************************************************************************
  endfinally helpers
  each turns a saved mode value into the jump statement it stands for,
  together with the antecedent that selects this mode
******************************************************************************/

def endfinally_other[A,B,C](vali:Expr,rest_fma:A, s:B,tds:C) = 
    { val the_tests = for(x <- List("is_normal_mode","is_return_mode","is_throw_mode",
                                    "is_break_mode","is_continue_mode"))
                      yield mkfctterm(jop(x,List("javavalue","bool")),List(vali))
      // The antecedent states that vali is in none of the five listed modes; rest_fma is returned
      // unchanged.
      val the_fma = mkneg(mk_disjunction(the_tests))
  (List(the_fma),rest_fma)}

/**
 * The simple normal case adds no antecedent and keeps the rest formula.
 */
def endfinally_normal_simple[A,B,C,D](vali:A,rest_fma:B,s:C,tds:D) = 
    (List(),rest_fma)

/**
 * The normal case only assumes is_normal_mode(vali); the formula stays the same.
 */
def endfinally_normal[A,B,C](vali:Expr,rest_fma:A,s:B,tds:C) = 
    { val ant_fma = mkfctterm(jop("is_normal_mode",List("javavalue","bool")),List(vali))
  (List(ant_fma),rest_fma)}

def endfinally_return_simple(vali:Expr,phi:Expr,rest_fma:Expr,s:Xov,tds:Jktypedeclarations) = 
  {  val valik = vali.termlist.head.termlist.head
     // The second argument of vali is taken as the type of the returned value.
     val ty = vali.termlist(1)
     val new_stm = mkjkreturnexpr(valik.mkjklitorla[Expr](mkjktype(ty,""))) 
     val new_phi = mkprogfma(phi,mkjavaunit(s,tds,new_stm),rest_fma)  
   (List(),new_phi)}

def endfinally_return(vali:Expr,phi:Expr,rest_fma:Expr,s:Xov,tds:Jktypedeclarations) = 
  {  val ant_fma = mkfctterm(jop("is_return_mode",List("javavalue","bool")),List(vali))
     // The non-simple variant uses the .val and .type selectors instead of taking vali apart, and
     // guards the goal with is_return_mode.
     val valik = mkfctterm(jop(".val",List("javavalue","javavalue")),List(vali))
     val ty = mkfctterm(jop(".type",List("javavalue","javatype")),List(vali))
     val new_stm = mkjkreturnexpr(mkjkliteralexpr(valik,mkjktype(ty,""))) 
     val new_phi = mkprogfma(phi,mkjavaunit(s,tds,new_stm),rest_fma)  
   (List(ant_fma),new_phi)}


def endfinally_throw_simple(vali:Expr,phi:Expr,rest_fma:Expr,s:Xov,tds:Jktypedeclarations) = 
  {  val v = vali.termlist.head
     val ty = vali.termlist(1)
     val new_stm = mkjkthrow(v.mkjklitorla[Expr](mkjktype(ty,""))) 
     val new_phi = mkprogfma(phi,mkjavaunit(s,tds,new_stm),rest_fma)  
   (List(),new_phi)
  }

def endfinally_throw(vali:Expr,phi:Expr,rest_fma:Expr,s:Xov,tds:Jktypedeclarations) = 
  {  val ant_fma = mkfctterm(jop("is_throw_mode",List("javavalue","bool")),List(vali))
     // The thrown reference is taken with the .refval selector, which yields a reference rather
     // than a javavalue.
     val valik = mkfctterm(jop(".refval",List("javavalue","reference")),List(vali))
     val ty = mkfctterm(jop(".type",List("javavalue","javatype")),List(vali))
     val new_stm = mkjkthrow(mkjkliteralexpr(valik,mkjktype(ty,""))) 
     val new_phi = mkprogfma(phi,mkjavaunit(s,tds,new_stm),rest_fma)  
   (List(ant_fma),new_phi)}


def endfinally_break_simple(vali:Expr,phi:Expr,rest_fma:Expr,s:Xov,tds:Jktypedeclarations) = 
  { val lab = vali.termlist.head
    val new_stm = mkjkbreak(lab)
    val new_phi = mkprogfma(phi,mkjavaunit(s,tds,new_stm),rest_fma)  
   (List(),new_phi)}

def endfinally_break(vali:Expr,phi:Expr,rest_fma:Expr,s:Xov,tds:Jktypedeclarations) = 
  { val so = if (new_store_modelp) "javamode" else "javavalue"
    val ant_fma = mkfctterm(jop("is_break_mode",List(so,"bool")),List(vali))
    val lab = mkfctterm(jop(".label",List(so,"label")),List(vali))
    val new_stm = mkjkbreak(lab)
    val new_phi = mkprogfma(phi,mkjavaunit(s,tds,new_stm),rest_fma)  
   (List(ant_fma),new_phi)}


def endfinally_continue_simple(vali:Expr,phi:Expr,rest_fma:Expr,s:Xov,tds:Jktypedeclarations) = 
  { val lab = vali.termlist.head
    val new_stm = mkjkcontinue(lab)
    val new_phi = mkprogfma(phi,mkjavaunit(s,tds,new_stm),rest_fma)  
   (List(),new_phi)}

def endfinally_continue(vali:Expr,phi:Expr,rest_fma:Expr,s:Xov,tds:Jktypedeclarations) = 
  { val so = if (new_store_modelp) "javamode" else "javavalue"
    val ant_fma = mkfctterm(jop("is_continue_mode",List(so,"bool")),List(vali))
    val lab = mkfctterm(jop(".label",List(so,"label")),List(vali))
    val new_stm = mkjkcontinue(lab)
    val new_phi = mkprogfma(phi,mkjavaunit(s,tds,new_stm),rest_fma)  
   (List(ant_fma),new_phi)}



// abrupt mode: the endfinally is skipped;
// normal mode: the saved mode vali is set in a fresh store
def jendfinally_subst(phi:Expr,fma_pos:Fmapos,fmas:List[Expr],unit_info:Unitinfo): List[(List[Expr],Expr)] = 
  {  val stm = phi.prog.jkstatement
     val s0 = phi.prog.jkxov
     val tds = phi.prog.jktypedeclarations
     val rest_fma = phi.fma
     // vali is the saved mode expression carried by the endfinally statement.
     val vali = stm.jkendfinally   
     val antp = fma_pos.theloc.leftlocp
     val oth_fma = if (antp) globalsig.bool_true else globalsig.bool_false
     val bad_vars = jkbadvars(phi,fmas)

     val old_vars = List(s0)
     val new_vars = get_new_vars_if_needed(old_vars,bad_vars)  
     // new_s is a fresh store, and rest_fma is renamed to it for the normal-mode goal.
     val new_s = new_vars.head
     val new_rest = rest_fma.replace(old_vars,new_vars,false)
     // ter is s0 with its mode set to vali. For example, if a throw mode was saved before the
     // finally ran, the throw mode is written back here.
     val ter = jk.set_mode_expr(vali,s0)
     val the_eq = mkeq(new_s,ter)

  // In abrupt mode, rest_fma stays on s0 and the endfinally is dropped. In normal mode, new_s =
  // ter is assumed and the renamed rest is kept.
  List((List(mkneg(jnormal_test(s0))),rest_fma),
       (List(jnormal_test(s0),the_eq),new_rest))}

def update_jendfinally(tree:Tree,goalinfo:Goalinfo,rulerestarg:Rulerestarg) =
    goalinfo.update_generic(tree,rulerestarg)

def jendfinally_test_arg(seq:Seq,goalinfo:Goalinfo,devinfo:Devinfo,rulearg:Rulearg) = 
   // This recognizer accepts only java units whose statement is an endfinally.
   RuleGenerator.generic_test_arg((x:Expr,unitinfo:Unitinfo) => x.is_jendfinally_fma(unitinfo:Unitinfo),seq,goalinfo,devinfo,rulearg)

def jendfinally_test(seq:Seq,goalinfo:Goalinfo,devinfo:Devinfo) = 
   RuleGenerator.generic_test((x:Expr,unitinfo:Unitinfo) => x.is_jendfinally_fma(unitinfo:Unitinfo),seq,goalinfo,devinfo)

def jendfinally_rule_arg(seq:Seq,goalinfo:Goalinfo,testresult:Testresult,devinfo:Devinfo,rulearg:Rulearg):Ruleresult = 
    // The _pos builders are used because jendfinally_subst also takes the formula position.
    RuleGenerator.genericx_rule_arg_pos("jendfinally",(phi:Expr,pos:Fmapos,fmas:List[Expr],unit_info:Unitinfo) => jendfinally_subst(phi:Expr,pos:Fmapos,fmas:List[Expr],unit_info:Unitinfo),seq,goalinfo,testresult,devinfo,rulearg)	

def jendfinally_rule(seq:Seq,goalinfo:Goalinfo,testresult:Testresult,devinfo:Devinfo):Ruleresult = 
    RuleGenerator.genericx_rule_pos("jendfinally",(x:Expr,unitinfo:Unitinfo) => x.is_jendfinally_fma(unitinfo:Unitinfo),
	 (phi:Expr,fmap:Fmapos,fmas:List[Expr],unit_info:Unitinfo) => jendfinally_subst(phi:Expr,fmap:Fmapos,fmas:List[Expr],unit_info:Unitinfo))(seq,goalinfo,testresult,devinfo)
  

}
