/*
 * Applies the "jnew" proof rule, which symbolically runs a Java object creation statement inside a
 * program formula of a sequent. jnew_rule finds the candidate formulas and asks the user to choose
 * when there is more than one, then hands the position to jnew_rule_arg. jnew_rule_arg splits the
 * sequent and calls jnew_subst. jnew_subst makes a fresh reference and a fresh store variable,
 * gets the formulas that describe the new object from add_new_object_fmas, and rewrites the new
 * expression into a constructor call on that reference. The resulting goals and an Extrajknew
 * proof extra become the rule result.
 */
package kiv.java

import kiv.proof.treeconstrs.mkvtree

import kiv.prog.progfct
import kiv.printer.prettyprint.lformat
import kiv.rule.RuleGenerator._
import kiv.util.primitive.fsts
import kiv.gui.outputfunctions
import kiv.signature.defnewsig
import kiv.kivstate.{Devinfo, Unitinfo}
import kiv.java.JktypedeclarationList.toJktypedeclarationList

import kiv.expr._
import kiv.expr.exprfuns.mkeq
import kiv.expr.exprconstrs.mkfctterm
import kiv.expr.free.{jop, mkjkclasstype}
import kiv.expr.typefuns.mksort
import kiv.rule._
import kiv.proof._

/******************************************************/
/* new */
/******************************************************/

object jnew {

  /* This helper function adds the new_fmas for new to the store and must be in synch with the jnew_rule */

  def add_new_object_fmas(r: Expr, s: Expr, s0: Expr, c: Expr, inst_fields: List[Jkmemberdeclaration]) : List[Expr] = {
    // Under the store model there are three formulas: r is new in s, s0 is s with r added, and the
    // type of r is the class type of c; inst_fields is not used here. The other branch gives two
    // formulas, and s0 holds an object of class c whose instance fields have their default values.
    if(javafct.new_store_modelp) {
      val new_r = r
      val new_fma1 = jk.jknewref(new_r, s)
      val new_fma2 = mkeq(s0,mkfctterm(jop("add", List("reference", "context", "context")), List(new_r, s)))
      val new_fma3 = mkeq(mkfctterm(jop(".type", List("reference", "javatype")), List(new_r)), mkjkclasstype(c).expr)
      List(new_fma1, new_fma2, new_fma3)
    }
    else {
      val new_fma1 = jk.jknewref(r, s)
      //only add instance fields since all other fields are static
      val fis = jk.mkfieldinits(inst_fields.map(f_decl => (f_decl.jkfd_fieldspec, jk.mkjavavalue(f_decl.jkfd_type.jkdefault_value))))
      val new_fma2 = mkeq(s0,jk.add_obj_expr(r, c, fis, s))
      List(new_fma1,new_fma2)
    }
  }

  /**
   * Returns the new goals as pairs of extra antecedent formulas and the rewritten formula,
   * together with the proof extras for the rule result.
   */
  def jnew_subst[A](phi: Expr, fma_pos: A, fmas: List[Expr], unit_info: Unitinfo) : (List[(List[Expr], Expr)], List[Proofextra]) = {
    val ju = phi.prog
    val stm = ju.jkstatement
    val s = ju.jkxov
    val tds = jk.all_jktypedeclarations(ju, unit_info)
    val options = unit_info.unitinfosysinfo.sysoptions
    val global_tdsp = jk.globaltdsp(ju)
    val rest_fma = phi.fma
    val e = stm.jkexpr
    val asgp = e.jklocvarassignp
    // For a statement of the form x = new C(...), the new expression is the right-hand side of the
    // assignment.
    val the_expr = if(asgp) e.jkexpr else e
    var bad_vars = jk.jkbadvars(phi,fmas)
    val c = the_expr.jkclassname
    jk.is_predefined_jkclass(c)
    /* new fmas and goals for active use of c */
    val qualp = (the_expr.jkqualifiednewexprp || the_expr.jkqualifiedanonnewexprp || the_expr.jkqualifiedlocalnewexprp)
    val anonp = (the_expr.jkanonnewexprp || the_expr.jkqualifiedanonnewexprp)
    val localp = (the_expr.jklocalnewexprp || the_expr.jkqualifiedlocalnewexprp)
    val so = "reference"
    // The fresh reference is named after the assigned variable, or "r" when there is none, and
    // avoids bad_vars; it is then added to bad_vars so the new store variable cannot clash with
    // it.
    val new_ref =  defnewsig.newxov(if(asgp) lformat("~A",e.jkxov) else "r", mksort(Symbol(so)).toType, false, bad_vars)
    bad_vars = new_ref::bad_vars
    val old_vars = List(s)
    val new_vars = variables.get_new_vars_if_needed(old_vars, bad_vars)
    val new_s = new_vars.head
    val fau_fmas = static.first_active_use_fmas(true, c, s)
    val fau_goals = static.first_active_use_goals(true, c, s, tds, global_tdsp, phi)

    val inst_fields = tds.all_jkinstfields(c)
    val invo = JavaConstrs.mkjklocvaraccess(new_ref, the_expr.jktype)
    val new_fmas4 = add_new_object_fmas(new_ref, s, new_s, c, inst_fields)
    // Gives the constructor call its kind code. The qualified anonymous test comes first because
    // such an expression sets both qualp and anonp: qualified anonymous gives 3, anonymous 2,
    // qualified local 4, local 1, and any other expression 0.
    val mo = if(qualp && anonp) 3 else if(anonp) 2 else if(qualp && localp) 4 else if(localp) 1 else 0
    val loc_vars = the_expr match {case Jkanonnewexpr(_,_,_,lv,_,_) => lv case Jkqualifiedanonnewexpr(_,_,_,_,lv,_,_) => lv
    case Jklocalnewexpr(_,_,_,lv,_,_) => lv case Jkqualifiedlocalnewexpr(_,_,_,_,lv,_,_) => lv case _ => List()}
    val fss = the_expr match {case Jkanonnewexpr(_,_,_,_,f,_) => f case Jkqualifiedanonnewexpr(_,_,_,_,_,f,_) => f
    case Jklocalnewexpr(_,_,_,_,f,_) => f case Jkqualifiedlocalnewexpr(_,_,_,_,_,f,_) => f case _ => List()}
    // A plain new becomes a constructor call on the local access to the fresh reference.
    var new_expr4 = if (!qualp && !anonp && !localp) { //constrcall
      //a call of the default constructor of a predefined class becomes a plain locvaraccess
      if(jk.is_predefined_jkclass(c) && the_expr.jkexprs.isEmpty) invo
      else JavaConstrs.mkjkconstrcall(invo, c, the_expr.jkexprs, the_expr.jktypes, the_expr.jktype)
    }
    else JavaConstrs.mkjkqualifiedconstrcall(if(qualp) the_expr.jkexpr else jk.null_object, invo, c, mo, the_expr.jkexprs, the_expr.jktypes, loc_vars, fss, the_expr.jktype)
    /* construct assignment if there was one */
    new_expr4 = if(asgp) JavaConstrs.mkjklocvarassign(e.jkxov,new_expr4,e.jktype) else new_expr4
    val new_stm4 = JavaConstrs.mkjkexprstatement(new_expr4)
    val ju4 = jk.makejavaunit(s,tds,global_tdsp,new_stm4)
    // Normalizing while avoiding new_s and bad_vars keeps names added during normalization from
    // clashing with the fresh variables.
    val jus4 = ju4.normalize_javaunit(new_s::bad_vars, options)
    var new_phi4 = progfct.mkprogsfma(phi,jus4,rest_fma)
    // Renames s to new_s so the remaining program and formula refer to the store that now holds
    // the new object.
    new_phi4 = new_phi4.replace(old_vars,new_vars,false)
    // The first-active-use goals come first; the final goal assumes the first-active-use formulas
    // together with the formulas for the new object.
    val goals = fau_goals :+ (fau_fmas:::new_fmas4, new_phi4)
    val p_e = Extrajknew(c,inst_fields)
    (goals, List(p_e))
  }

  def update_jnew(tree : Tree, goalinfo : Goalinfo, rulerestarg : Rulerestarg) : List[Goalinfo]
  = goalinfo.update_generic(tree, rulerestarg)

  def jnew_test_arg(seq: Seq, goalinfo: Goalinfo, devinfo: Devinfo, arg: Rulearg): Testresult
  = generic_test_arg((e,u) => e.is_jnew_fma_plus(u), seq, goalinfo, devinfo, arg)

  def jnew_test(seq: Seq, goalinfo: Goalinfo, devinfo: Devinfo) : Testresult
  = generic_test((e,u) => e.is_jnew_fma_plus(u), seq, goalinfo, devinfo)

  def jnew_rule_arg(seq: Seq, goalinfo: Goalinfo, testres: Testresult, devinfo: Devinfo, arg: Rulearg): Ruleresult = {
    val fma_pos = arg.thefmapos
    val unit_info = devinfo.devinfounitinfo
    val (phi, rest_ant, rest_suc) = fma_pos.get_fma_and_rest(seq)
    val fmas = rest_ant:::rest_suc
    val eqs_phis_sel = jnew_subst(phi, fma_pos, fmas, unit_info)
    val eqs_phis = eqs_phis_sel._1
    val new_seqs = make_new_goals(eqs_phis, fma_pos, rest_ant, rest_suc)
    val res_tree = mkvtree(seq, new_seqs, Text("jnew"))
    // The rule argument and the chosen formula position are kept in the result so it can be
    // updated or replayed.
    Ruleresult("jnew", res_tree, Refineredtype, arg, Fmaposrestarg(fma_pos), Proofextras(eqs_phis_sel._2))
  }

  def jnew_rule(seq: Seq, goalinfo: Goalinfo, testres: Testresult, devinfo: Devinfo): Ruleresult = {
    val posses = seq.enumerate_fmas(e => e.is_jnew_fma)
    val nas = outputfunctions.format_fmas(fsts(posses))
    // With exactly one candidate, no dialog is shown; otherwise the choice the user returns is
    // 1-based, which is why the next line subtracts one.
    val res = if (1 == nas.length) 1 else outputfunctions.print_buttonlist("Java new Object", "jnew for which formula?", nas)._1
    val fpos = posses(res - 1)._2
    val arg = Fmaposarg(fpos)
    jnew_rule_arg(seq, goalinfo, testres, devinfo, arg)
  }
}
