/*
 * Implements the "let left" and "let right" sequent rules for program formulas whose program is a
 * variable block. The test and rule entry points hand dl_let_pred and a side to the generic
 * RuleGenerator wrappers. The argument variants pass modify_dl_let_hoare_fun, curried on the side
 * flag, to gen_rule_rename_arg. That function renames the declared variables, states the initial
 * values as equations, and rebuilds the formula around the block body.
 */
package kiv.rule

import kiv.prog.Vdecl
import kiv.util.primitive._
import kiv.proof._
import kiv.kivstate.Devinfo
import kiv.expr.Xov
import kiv.expr.substrepl
import kiv.expr.variables
import kiv.expr.formulafct
import kiv.expr.exprconstrs
import kiv.expr.Expr
import kiv.prog.progfct
import kiv.signature._;

object letrule{

import RuleGenerator._;

def update_dl_let_l_rule(tree : Tree, goalinfo : Goalinfo, rulerestarg : Rulerestarg) : List[Goalinfo] = 
 generic_update_fun(tree, goalinfo, rulerestarg);

def update_dl_let_r_rule(tree : Tree, goalinfo : Goalinfo, rulerestarg : Rulerestarg) : List[Goalinfo] = 
 generic_update_fun(tree, goalinfo, rulerestarg);

def dl_let_l_rule(seq : Seq, goalinfo : Goalinfo, testresult : Testresult, devinfo : Devinfo) : Ruleresult =
 gen_rule_left("let left", dl_let_pred, dl_let_l_rule_arg)(seq, goalinfo, testresult, devinfo)

def dl_let_r_rule(seq : Seq, goalinfo : Goalinfo, testresult : Testresult, devinfo : Devinfo) : Ruleresult =
 gen_rule_right("let right", dl_let_pred, dl_let_r_rule_arg)(seq, goalinfo, testresult, devinfo)

def dl_let_l_rule_arg(seq : Seq, goalinfo : Goalinfo, testresult : Testresult,
                      devinfo : Devinfo, rulearg : Rulearg) : Ruleresult =
 dl_let_l_rule_arg_hoare(seq, goalinfo, testresult, devinfo, rulearg)

def dl_let_l_rule_arg_hoare(seq : Seq, goalinfo : Goalinfo, testresult : Testresult,
                            devinfo : Devinfo, rulearg : Rulearg) : Ruleresult =
 gen_rule_rename_arg(Leftloc,"let left", modify_dl_let_hoare_fun(true))(seq, goalinfo, testresult, devinfo, rulearg)

def dl_let_r_rule_arg(seq : Seq, goalinfo : Goalinfo, testresult : Testresult,
                      devinfo : Devinfo, rulearg : Rulearg) : Ruleresult =
 dl_let_r_rule_arg_hoare(seq, goalinfo, testresult, devinfo, rulearg)

def dl_let_r_rule_arg_hoare(seq : Seq, goalinfo : Goalinfo, testresult : Testresult,
                            devinfo : Devinfo, rulearg : Rulearg) : Ruleresult =
 gen_rule_rename_arg(Rightloc,"let right", modify_dl_let_hoare_fun(false))(seq, goalinfo, testresult, devinfo, rulearg)

def dl_let_l_test(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Testresult =
 gen_test_left(dl_let_pred)(seq, goalinfo, devinfo)

def dl_let_r_test(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Testresult =
 gen_test_right(dl_let_pred)(seq, goalinfo, devinfo)

def dl_let_l_test_arg(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo, rulearg : Rulearg) : Testresult =
 gen_test_arg_left(dl_let_pred)(seq, goalinfo, devinfo, rulearg)

def dl_let_r_test_arg(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo, rulearg : Rulearg) : Testresult =
 gen_test_arg_right(dl_let_pred)(seq, goalinfo, devinfo, rulearg)

/**
 * Returns triples of new formula, replaced variables and their replacements; leftp selects the
 * left-hand shape and the quantifier choice below.
 */
def modify_dl_let_hoare_fun(leftp : Boolean)(phi : Expr, restseq : Seq,
                                             devinfo : Devinfo) : List[(Expr, List[Xov], List[Xov])] = {
 val alpha = phi.prog
 val stm = alpha.prog
 val the_decls = alpha.vdl
 // split declarations with an initial value from random ones
 val (vds,rvds) = divide((v:Vdecl) => v.vardeclp, the_decls)
 val vs = vds.map(_.vari)
 val ts = vds.map(_.term)
 val rvs = rvds.map(_.vari)
 val declvs = vs:::rvs
 // Replacements must avoid the variables of phi, of the rest of the sequent and of the
 // declarations themselves; the drop below assumes they come back in the same order as declvs,
 // initialised ones first.
 val newdeclvs = variables.get_new_static_vars_if_needed(declvs, 
                                                         detunion(detunion(phi.vars_fma, restseq.variables), declvs), devinfo)
 val newrvs = newdeclvs.drop(vs.length)
 // Declared variables occurring inside the initial terms are renamed as well, so each equation
 // refers to the fresh names.
 val rents = substrepl.replace_exprs(ts, declvs, newdeclvs, false)
 val eqcon = formulafct.mk_conjunction(formulafct.mk_equation(vs, rents))
 val phi2 = phi.fma.replace(declvs, newdeclvs, false)
 val rest_phi = progfct.mkcprogfma(phi, stm, phi2)

 // Only uninitialised replacements still free in the rebuilt formula are quantified, and only when
 // modality and side disagree: a diamond on the right gets an existential, a box on the left a
 // universal, so diamond-left and box-right keep them free.
 val random_vars = detintersection(rest_phi.free, newrvs) 
 val new_phi = if(!random_vars.isEmpty && phi.diap != leftp)
                if(phi.diap)
                 exprconstrs.mkex(random_vars, rest_phi)
                else
                 exprconstrs.mkall(random_vars, rest_phi)
               else
                rest_phi

 // Joins the delta of every renamed initial term; under box and on the right it is an assumption
 // of the implication.
 val alldelta = formulafct.mk_t_f_conjunction(rents.map(_.delta))
 if(leftp){
  if(phi.boxp)
   List((formulafct.mk_t_f_imp(formulafct.mk_t_f_con(eqcon,alldelta),new_phi), declvs, newdeclvs))
  else
   List((formulafct.mk_t_f_conjunction(List(alldelta, eqcon, new_phi)), declvs, newdeclvs))
 }
 else{
  if(phi.boxp)
   List((formulafct.mk_t_f_imp(formulafct.mk_t_f_con(eqcon,alldelta),new_phi), declvs, newdeclvs))
  else{
    // A right-hand diamond also yields a second goal built from the deltas of the original terms,
    // dropped when alldelta is already true.
    List((formulafct.mk_t_f_imp(formulafct.mk_t_f_con(eqcon,alldelta),new_phi), declvs, newdeclvs)) :::
    (if(alldelta != globalsig.bool_true) List((formulafct.mk_t_f_conjunction(ts.map(_.delta)),Nil,Nil)) else Nil)
  }
 }
}

/**
 * Holds only for program formulas whose program is a variable block.
 */
def dl_let_pred(phi : Expr, devinfo : Devinfo) : Boolean = phi.progfmap && phi.prog.vblockp

}
