package kiv.java

import kiv.expr.{Expr, Xov, formulafct}
import kiv.expr.typefuns
import kiv.kivstate.Devinfo
import kiv.kivstate.Unitinfo
import kiv.proof.Goalinfo
import kiv.proof.Proofextra
import kiv.proof.Seq
import kiv.proof.Tree
import kiv.proof.Text
import kiv.rule.{Fmapos, Fmaposarg, Fmaposrestarg, Proofextras, Refineredtype, RuleGenerator, Rulearg, Rulerestarg, Ruleresult, Testresult}
import kiv.signature.defnewsig
import kiv.util.primitive
import kiv.util.primitive.{detunion, fsts, mk_append, snds}
import JavaConstrs.{mkjkbinaryexpr, mkjkblock, mkjkexprstatement, mkjklocvarassign, mkjklocvardeclstm}
import blocks._
import jk._
import kiv.prog.progconstrs.mkjavaunit
import kiv.expr.exprconstrs.mkbox
import kiv.expr.exprfuns.{mkeq, mkcon, mkneg}
import kiv.prog.progfct.mkprogsfma
import kiv.expr.cvars.mkjktypedeclarations
import kiv.proof.treeconstrs.mkvtree
import kiv.util.basicfuns._
import kiv.gui.outputfunctions.{format_fmas, print_buttonlist}

/*
Symbolic execution of Java switch statement.
*/


trait JswitchstmExpr {
  this : Expr =>

  /**
   * orl yields false when phi is not a suitable program formula; only basic selectors of primitive
   * type qualify.
   */
  def is_jswitch_fma = orl(progfmap && prog.javaunitp && prog.jkstatement.jkswitchp 
						&& prog.jkstatement.jkexpr.is_basic_jexpr
						&& prog.jkstatement.jkexpr.jktype.is_primitive_jktype,false)
}

object jswitchstm {
  
  def is_jswitch_fma_plus[A](phi : Expr, unit_info:A) = phi.is_jswitch_fma

  def default_init_for_locvardecl(stm: Jkstatement) : Jkstatement = {
    val ty = stm.jklocvardecltype
    val new_val = mk_basic_jkexpr(ty.jkdefault_value, ty)
    mkjklocvardeclstm(stm.jkmodifiers, stm.jklocvardecltype, stm.jkxov, new_val)
  }
  
  /* get_switchstms(locdecls, stmlist) == litab where
  stmlist is a list of statements from Java switch
  locdecls is a list of the local variable declaration statements
     for local variables that are declared before the current case clause
  litab is a list of pairs (lis, stms) where 
  - lis is a list of integer literals preceding a statement sequence,
    lis empty if the statement sequence is preceded by default
  - stms are the statements following the literals
  - - earlier locvardeclstms are put in front of stms with default initial values
    */
  def get_switchstms(loc_var_decls : List[Jkstatement], stms : List[Jkstatement]) :
                                                 List[(List[Jkexpression], List[Jkstatement])] =
    // Each label gets every later non-label statement, so cases fall through; labels are dropped
    // and breaks stay in. Example: [case 1:, a, case 2:, b] gives ([1],[a,b]) then ([2],[b]).
    if (stms.isEmpty) List()
    else if (stms.head.jkswitchlabelp)
      (stms.head.jkswitchlabels, loc_var_decls ::: stms.tail.filterNot(s => s.jkswitchlabelp)) :: get_switchstms(loc_var_decls, stms.tail)
    else if (stms.head.jklocvardeclstmp)
      // A declaration seen before a label is copied, with the type's default value, in front of
      // each later case, so a jump past it still has the variable declared.
      get_switchstms(loc_var_decls :+ default_init_for_locvardecl(stms.head), stms.tail)
    else get_switchstms(loc_var_decls, stms.tail)


  /* create_jkswitch_test(e,c,s,tds,bintp) == e', used
  where e = selector expression in switch statement 
        c is an integer case constant of jswitchstmt with labelvar s
        e' is a formula to be used as case label by jswitch
        used are the proof extras used to literalize c
  */
  def create_jkswitch_test(e: Expr, c : Jkexpression, s : Xov,
              tds:List[Jktypedeclaration], bintp : Boolean) : (Expr,List[Proofextra]) =
    // The first branch tries to turn the constant into a literal, giving the test e = literal; the
    // second branch is the fallback and evaluates the comparison in Java.
    orl(
      { val (e2,used) = c.jliteralize_consts(tds, List(), bintp)
      (mkeq(e, sb2int(e2)), used) },
      { val bad_vars = detunion(e.variables, c.variables)
        // The fresh boolean variable avoids every variable of the selector and the constant.
        val new_var = defnewsig.newxov(jkvarname4sort("bool","",List()),
        typefuns.mksort('bool).toType,false,bad_vars)
        val eq = mkjkbinaryexpr(mk_basic_jkexpr(e,int_jktype),"==",c,boolean_jktype)
        (mkbox(mkjavaunit(s,mkjktypedeclarations(List()),mkjkexprstatement
                       (mkjklocvarassign(new_var,eq,eq.jktype))), mkcon(jnormal_test(s),new_var)), List()) } )

  def create_jkswitch_tests(e: Expr, cs : List[Jkexpression], s : Xov,
              tds:List[Jktypedeclaration], bintp : Boolean) : (List[Expr],List[Proofextra]) =
    { val resp = cs.map(create_jkswitch_test(e,_,s,tds,bintp))
      val used = mk_append(snds(resp))
      val res = fsts(resp)
      (res, used) }

  def jswitch_subst(phi : Expr, fmas : List[Expr], unit_info:Unitinfo) : (List[(List[Expr], Expr)], List[Proofextra]) = {
    val ju = phi.prog
    val s = ju.jkxov
    val tds = ju.jktypedeclarations
    val all_tds = all_jktypedeclarations(ju, unit_info)
	val options = unit_info.unitinfosysinfo.sysoptions
	val bintp = options.java_useboundedintegersp
    val stm = ju.jkstatement
	val bad_vars = jkbadvars(phi, fmas)
    var rest_fma = phi.fma
    val all_labs = get_all_labels(stm)
    val empty_breakp = has_empty_break(all_labs)
    // an empty break in the body: the rest formula is put behind an empty break target
    if (empty_breakp) rest_fma = mkprogsfma(phi, List(mkjavaunit(s, tds,jkemptybreaktarget)), rest_fma)
    val je = stm.jkexpr
    val e = sb2int(je.get_basic_jexpr)
    val body = stm.jkstm
	/**
	 * A body that is not a block is handled as a one-statement list.
	 */
	val stms = if (body.jkblockp) body.jkstms else List(body)
    val sls_stms = get_switchstms(List(), stms)
    // Entries with no literals come from default labels; the rest are real cases.
    val def_cases = primitive.divide((_: (List[Jkexpression], List[Jkstatement]))._1.isEmpty, sls_stms)
    val defaultli = def_cases._1
    val casesli = def_cases._2.reverse
    val tecasesli = casesli.map(c_s => (create_jkswitch_tests(e, c_s._1, s, all_tds,bintp), c_s._2))
    val used = mk_append(snds(fsts(tecasesli)))
    val tecaseslip = tecasesli.map(tecasestm => (tecasestm._1._1, tecasestm._2))
    val nor_test = jk.jnormal_test(s)
    // A case goal assumes normal state plus any of its literal tests; its statements run as a
    // block before the rest formula.
    val cases_prems = tecaseslip.map(c_s => (List(nor_test, formulafct.mk_disjunction(c_s._1)),
       mkprogsfma(phi, mkjavaunit(s, tds, 
                   mkjkblock(c_s._2)).normalize_javaunit(bad_vars,options), rest_fma)))
    val all_tests = primitive.FlatMap((c_s: (List[Expr], List[Jkstatement])) => c_s._1, tecaseslip)
    val neg_tests = all_tests.map(mkneg)
    // The default goal assumes every case test is false; with no default label it continues
    // directly with the rest formula.
    val default_prem = (nor_test :: neg_tests,
                     if (defaultli.isEmpty) rest_fma
                     else mkprogsfma(phi, mkjavaunit(s, tds,
                       mkjkblock(defaultli.head._2)).normalize_javaunit(bad_vars,options), rest_fma))
    // Goal order is the jump goal, then the cases in order, then the default goal.
    val goals = jjump_goal(s, rest_fma) :: cases_prems ::: List(default_prem)
    (goals, used)
  }
  
  def update_jswitch(x0:Tree, x1 : Goalinfo, x2 : Rulerestarg) : List[Goalinfo] = 
	x1.update_generic(x0,x2)
  
  def jswitch_test_arg(x0 : Seq, x1 : Goalinfo, x2 : Devinfo, x3 : Rulearg) : Testresult = 
    RuleGenerator.generic_test_arg((fma,unit_info) => is_jswitch_fma_plus(fma, unit_info))(x0, x1,x2,x3)
 
  def jswitch_test(x0 : Seq, x1 : Goalinfo, x2 : Devinfo) : Testresult = 
	RuleGenerator.generic_test((fma,unit_info) => is_jswitch_fma_plus(fma, unit_info))(x0, x1,x2)
  
  def jswitch_rule_arg(seq : Seq, goalinfo : Goalinfo, testres : Testresult, devinfo : Devinfo, 
						 arg : Rulearg) : Ruleresult = 
	{ val fma_pos = arg.thefmapos
	  val unit_info = devinfo.devinfounitinfo
	  val (phi,rest_ant, rest_suc) = fma_pos.get_fma_and_rest(seq)
	  val fmas = rest_ant:::rest_suc
	  val (eqs_phis,used) = jswitch_subst(phi,fmas,unit_info)	
	  val new_seqs = RuleGenerator.make_new_goals(eqs_phis,fma_pos,rest_ant,rest_suc)
	  val res_tree = mkvtree(seq,new_seqs, Text("jswitch"))
      Ruleresult("jswitch", res_tree,Refineredtype,arg,new Fmaposrestarg(fma_pos),Proofextras(used))}
	
  def jswitch_rule(seq : Seq, goalinfo : Goalinfo, testres : Testresult, devinfo : Devinfo) : Ruleresult = 
    { val posses = seq.enumerate_fmas(fma => fma.is_jswitch_fma)
      val nas = format_fmas(fsts(posses))
      // With one candidate formula no dialog is shown; the choice is 1-based, hence res-1.
      val res = if (1==nas.length) 1
            else print_buttonlist("Java Switch","jswitch for which formula?",nas)._1		
     val fpos : Fmapos = posses(res-1)._2
     val arg = Fmaposarg(fpos)
	 jswitch_rule_arg(seq, goalinfo, testres, devinfo, arg)}
  
  

}
