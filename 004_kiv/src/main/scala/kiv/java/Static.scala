/*
 * Implements the two proof rules for Java static class initialization: jstatic, for a program
 * formula whose first statement is a static statement, and jendstatic, for the matching end
 * marker. jstatic_rule chooses the formula, asking the user when several match, and
 * jstatic_rule_arg hands it to jstatic_subst. That function returns pairs of new premises and a
 * new formula, which RuleGenerator.make_new_goals turns into sequents. The jendstatic rule is
 * routed through RuleGenerator's generic drivers. The store helpers build different terms
 * depending on new_store_modelp, and StaticExpr supplies the formula tests both rules use.
 */
package kiv.java
import kiv.util.basicfuns._
import kiv.util.primitive.fsts
import kiv.expr._
import kiv.expr.exprconstrs.mkfctterm
import kiv.expr.exprfuns.{mkdis, mkeq, mkneg}
import kiv.expr.free.{jop, mkjkclasstype}
import kiv.expr.variables.get_new_vars_if_needed
import kiv.prog.progfct.{mkprogfma, mkprogsfma}
import kiv.proof.{Extrajkstatic, Proofextra, Seq, Text, Tree}
import kiv.proof.treeconstrs.mkvtree
import kiv.proof.{Goalinfo}
import kiv.kivstate.{Devinfo, Options, Unitinfo}
import kiv.rule._
import javafct._
import jk._
import JavaConstrs.{mkjkendstatic, mkjkstatic}
import JktypedeclarationList.toJktypedeclarationList
import kiv.gui.outputfunctions

object static {

    /**
     * Builds the goal for a class whose initialization cannot start. Its premise says the class is
     * not in initundone state or execution is not normal, and the program continues by throwing
     * NoClassDefFoundError in the same state st.
     */
    def jiniterror_goal(c: Expr, st: Xov, tds: List[Jktypedeclaration], global_tdsp: Boolean,
                        phi: Expr, rest_fma: Expr): (List[Expr], Expr) = {
      val new_fmas1 = List(mkdis(mkneg(init_lookup(c, "initundone", st)), mkneg(jnormal_test(st))))
      val new_stm1 = make_throw_stm("java.lang.NoClassDefFoundError")
      val ju = makejavaunit(st, tds, global_tdsp, new_stm1)
      (new_fmas1, mkprogfma(phi, ju, rest_fma))
  }

  /**
   * Yields the equation st0 = store after adding class c. The new model calls addClass on the
   * erased class name. The old model calls addclass with one field init per static field, each set
   * to its type's default value, so two static fields give two inits.
   */
  def add_class_to_store_fma(st: Expr, st0: Expr, c: Expr, s_fields: List[Jkmemberdeclaration]) : Expr = {
    if (new_store_modelp) {
      val add_exp = mkfctterm(jop("addClass", List("classname", "context", "context")),
        List(classname_of_type_erasure(c), st))
      mkeq(st0, add_exp)
    }
    else {
      val fis = mkfieldinits(s_fields.map((f_decl : Jkmemberdeclaration) =>
        (f_decl.jkfd_fieldspec, mkjavavalue(f_decl.jkfd_type.jkdefault_value))))
      val add_exp = mkfctterm(jop("addclass", List("classname", "fieldinits", "store", "store")),
                              List(c, fis, st))
      mkeq(st0, add_exp)
    }
  }

  /**
   * Runs static(superclass), then the static initializer of cur_class, then endstatic(cur_class).
   * The list is simplified first, which may change the statement count, and each remaining
   * statement becomes one java unit over st before all are composed with rest_fma.
   */
  def  static_endstatic_fma(cur_class: Expr, su_class: Expr, st: Xov, tds: List[Jktypedeclaration], global_tdsp: Boolean,
                            bad_vars: List[Xov], phi: Expr, rest_fma:Expr, options : Options): Expr  = {
    val new_stms = normalize.simplify_jstms(List(mkjkstatic(su_class),
      tds.get_static_initializer(cur_class),
      mkjkendstatic(cur_class)), bad_vars, options)._1
    val jus = for (stm <- new_stms) yield makejavaunit(st, tds, global_tdsp, stm)
    mkprogsfma(phi, jus, rest_fma)
  }

  /**
   * Like static_endstatic_fma but without the superclass step, for when the superclass needs no
   * initialization.
   */
  def statinit_endstatic_fma(cur_class: Expr, st: Xov, tds: List[Jktypedeclaration], global_tdsp: Boolean,
                            bad_vars: List[Xov], phi: Expr, rest_fma:Expr, options : Options): Expr = {
    val new_stms = normalize.simplify_jstms(List(tds.get_static_initializer(cur_class),
      mkjkendstatic(cur_class)), bad_vars, options)._1
    val jus = for (stm <- new_stms) yield makejavaunit(st, tds, global_tdsp, stm)
    mkprogsfma(phi, jus, rest_fma)
  }

  
  /**
   * Always yields the normal-mode test. The initdone test for c is added only when faup holds and
   * c is not predefined, so faup = false gives a single formula.
   */
  def first_active_use_fmas(faup: Boolean, c: Expr, st: Expr): List[Expr] = {
    jnormal_test(st)::(if (faup && !is_predefined_jkclass(c)) List(init_lookup(c, "initdone", st)) else List())
  }

  /**
   * With faup and a non-predefined class, a second goal assumes c is not yet initialized, runs
   * static(c), and then continues with phi itself.
   */
  def first_active_use_goals(faup: Boolean, c: Expr, st: Xov, tds: List[Jktypedeclaration], global_tdsp: Boolean, phi: Expr) =
    if (faup && !is_predefined_jkclass(c)) {
      val new_fmas2 = List(jnormal_test(st), mkneg(init_lookup(c, "initdone", st)))
      val new_stms2 = List(mkjkstatic(c))
      val jus2 = for (stm <- new_stms2) yield makejavaunit(st, tds, global_tdsp, stm)
      val new_phi2 =  mkprogsfma(phi, jus2, phi)
      List(jjump_goal(st, phi.fma), (new_fmas2, new_phi2))
    }
    else List(jjump_goal(st, phi.fma))


  /**
   * Returns up to three goals: the init-error goal; a goal where the superclass is not yet
   * initialized, so static(superclass) runs first; and a goal where it is initialized, so only
   * this class's initializer runs. A predefined superclass drops the middle goal and the
   * superclass test. The proof extra records class, superclass, static fields and initializer.
   */
  def jstatic_subst[A](phi: Expr, fma_pos: A, fmas: List[Expr], unit_info: Unitinfo): (List[(List[Expr], Expr)], List[Proofextra]) = {
    val ju = phi.prog
    val stm = ju.jkstatement
    val st = ju.jkxov
    val tds = all_jktypedeclarations(ju, unit_info)
    val options = unit_info.unitinfosysinfo.sysoptions
    val global_tdsp = globaltdsp(ju)
    val rest_fma = phi.fma
    val bad_vars = jkbadvars(phi, fmas)
    val curcl = stm.jkclassname
    val su_class = jksuperclass(curcl, tds)
    val old_vars = List(st)
    // new_st stands for the state after the class is added. The continuation is renamed to it,
    // while the premises still speak of st and link both through add_class_to_store_fma.
    val new_vars = get_new_vars_if_needed(old_vars, bad_vars)
    val new_st = new_vars.head
    val pre_defp = is_predefined_jkclass(su_class)
    val this_class = curcl

    val new_rest = rest_fma.replace(old_vars, new_vars, false)
    val stat_fields = tds.jkstaticfields(this_class)
    val un_fmas = List(jnormal_test(st), init_lookup(curcl, "initundone", st), add_class_to_store_fma(st, new_st, curcl, stat_fields))
    val stat_init = tds.get_static_initializer(curcl)
    // Middle goal: superclass not initialized, plus the shared premises in un_fmas.
    val new_fmas2 = mkneg(init_lookup(su_class, "initdone", st))::un_fmas
    val new_phi2 = static_endstatic_fma(curcl, su_class, new_st, tds, global_tdsp, bad_vars, phi, new_rest, options)
    // The superclass initdone test is omitted for predefined superclasses.
    val new_fmas3 = if (pre_defp) un_fmas else jnormal_test(st)::init_lookup(su_class, "initdone", st)::un_fmas
    val new_phi3 = statinit_endstatic_fma(curcl, new_st, tds, global_tdsp, bad_vars, phi, new_rest, options)

    val goals = if (pre_defp)
      List(jiniterror_goal(curcl, st, tds, global_tdsp, phi, rest_fma),
                           (new_fmas3, new_phi3))
    else List(jiniterror_goal(curcl, st, tds, global_tdsp, phi, rest_fma),
          (new_fmas2, new_phi2),
          (new_fmas3, new_phi3))
    val p_e = Extrajkstatic(curcl, su_class, stat_fields, stat_init)
    (goals, List(p_e))
  }

  def update_jstatic(tree: Tree, goalinfo: Goalinfo, rulerestarg: Rulerestarg) =
    goalinfo.update_generic(tree: Tree, rulerestarg: Rulerestarg)

  def jstatic_test_arg(seq: Seq, goalinfo: Goalinfo, devinfo: Devinfo, rulearg: Rulearg): Testresult =
    RuleGenerator.generic_test_arg(_.is_jstatic_fma(_), seq, goalinfo, devinfo, rulearg)

  def jstatic_test(seq: Seq, goalinfo: Goalinfo, devinfo: Devinfo): Testresult =
    RuleGenerator.generic_test(_.is_jstatic_fma(_), seq, goalinfo, devinfo)
  
  /**
   * The other sequent formulas decide which variables count as bad for fresh-state renaming. The
   * tree gets one premise per goal pair.
   */
  def jstatic_rule_arg[A, B](seq: Seq, goalinfo: A,
                                        testres: B, devinfo: Devinfo, arg: Rulearg): Ruleresult = {
    val fma_pos = arg.thefmapos
    val unit_info = devinfo.devinfounitinfo
    val (phi, rest_ant, rest_suc) = fma_pos.get_fma_and_rest(seq)
    val fmas = rest_ant ::: rest_suc
    val eqs_phis_sel = jstatic_subst(phi, fma_pos, fmas, unit_info)
    val eqs_phis: List[(List[Expr], Expr)] = eqs_phis_sel._1
    val new_seqs = RuleGenerator.make_new_goals(eqs_phis, fma_pos, rest_ant, rest_suc)
    val res_tree = mkvtree(seq, new_seqs, new Text("jstatic"))
    Ruleresult("jstatic", res_tree, Refineredtype, arg, Fmaposrestarg(fma_pos), Proofextras(eqs_phis_sel._2))
  }
  
  /**
   * With one candidate no dialog is shown. Otherwise the button list returns a 1-based choice,
   * hence res - 1 when indexing posses.
   */
  def jstatic_rule[A, B](seq: Seq, goalinfo: A,
                                              testres: B, devinfo: Devinfo): Ruleresult = {
    val unit_info = devinfo.devinfounitinfo
    val posses = seq.enumerate_fmas(_.is_jstatic_fma(unit_info))
    val nas = outputfunctions.format_fmas(fsts(posses))
    val res = if (1==nas.length) 1 else
      outputfunctions.print_buttonlist("Java Static", "jstatic for which formula?", nas)._1
    val fpos = posses(res - 1)._2
    val arg = Fmaposarg(fpos)
    jstatic_rule_arg(seq, goalinfo, testres, devinfo, arg)
  }

    // Marks class c's initialization as failed. The new model writes false into c's init field,
    // and the old model stores initval(error) under c's init key.
    def set_initstate_to_error(c: Expr, s: Expr): Expr =
      if (new_store_modelp) mkfctterm(jop("]", List("context", "fieldspec",  "javavalue", "context")), List(s, jinitfs(c), mkjavavalue(jkfalse)))
      else mkputexprkey(jinitkey(c), mkfctterm(jop("initval", List("initstate", "javavalue")),
        List(jop("error", List("initstate")))), s)
  
    // Splits on the mode after a static initializer ends. In throw mode with a non-null exception
    // that is not a subtype of Exception, the init state becomes error and rest_fma continues in
    // the new state. In throw mode with a null or Exception-subtype reference, the init state
    // becomes error, the mode is reset to normal, and ExceptionInInitializerError is thrown.
    // Outside throw mode rest_fma continues unchanged. Every goal also assumes typeex_fma.
    def jendstatic_subst(phi: Expr, fma_pos: Fmapos, fmas: List[Expr], unit_info: Unitinfo) = {

    val ju = phi.prog
    val stm = ju.jkstatement
    val s = ju.jkxov
    val tds = all_jktypedeclarations(ju, unit_info)
    val global_tdsp = globaltdsp(ju)
    val level = unit_info.unitinfoname.name
    val rest_fma = phi.fma

    val bad_vars = jkbadvars(phi, fmas)
    val c = stm.jkclassname
    val old_vars = List(s)
    val new_vars = get_new_vars_if_needed(old_vars, bad_vars)
    val new_s = new_vars.head

    val pre11 = mk_is_throw_mode(s)
    val exc_class = classname2jk("java.lang.Exception")
    val exc_ty = mkjkclasstype(exc_class).expr
    // r is the reference held by the current mode; the argument sort differs between the two store
    // models.
    val r = mkfctterm(jop(".refval", List(if (new_store_modelp) "javamode" else "javavalue", "reference")), List(mode_lookup(s)))
    val ty_lookup = type_lookup(r, s)
    val typeex_fma = mkdis(mkneg(pre11), typeexfma(level, ty_lookup))
    if (1 == 1) (Nil, if (fma_pos.theloc.leftlocp) mkneg(typeex_fma) else typeex_fma)

    // For example, a null reference satisfies pre12 and so lands in the second goal.
    val pre12 = mkdis(mkeq(r, nullref), mkfctterm(jop("\u2264", List("javatype", "javatype", "bool")), List(ty_lookup, exc_ty)))
    val pre13 = mkeq(new_s, set_initstate_to_error(c, s))
    val new_fmas1 = List(pre11, mkneg(pre12), pre13, typeex_fma)
    val new_phi1 = rest_fma.replace(old_vars, new_vars, false)
    val pre21 = pre11
    val pre22 = pre12
    val pre23 = mkeq(new_s, set_mode_to_normal(set_initstate_to_error(c, s)))
    val new_fmas2 = List(pre21, pre22, pre23, typeex_fma)
    val new_stms2 = List(make_throw_stm("java.lang.ExceptionInInitializerError"))
    val jus2 = for (stm <- new_stms2) yield makejavaunit(s, tds, global_tdsp, stm)
    // The renaming applies to the whole composed formula, so both the throw unit's state and
    // rest_fma refer to new_s.
    var new_phi2 =  mkprogsfma(phi, jus2, rest_fma)
    new_phi2 = new_phi2.replace(old_vars, new_vars, false)
    val pre31 = mkneg(pre11)
    val new_fmas3 = List(pre31, typeex_fma)
    val new_phi3 = rest_fma
    List((new_fmas1, new_phi1), (new_fmas2, new_phi2), (new_fmas3, new_phi3))
  }

  def update_jendstatic(tree: Tree, goalinfo: Goalinfo, rulerestarg: Rulerestarg) =
    goalinfo.update_generic(tree: Tree, rulerestarg: Rulerestarg)

  def jendstatic_test_arg(seq: Seq, goalinfo: Goalinfo, devinfo: Devinfo, rulearg: Rulearg): Testresult =
    RuleGenerator.generic_test_arg(_.is_jendstatic_fma(_), seq, goalinfo, devinfo, rulearg)

  def jendstatic_test(seq: Seq, goalinfo: Goalinfo, devinfo: Devinfo): Testresult =
    RuleGenerator.generic_test(_.is_jendstatic_fma(_), seq, goalinfo, devinfo)
  
  def jendstatic_rule_arg(seq: Seq, goalinfo: Goalinfo,
                                        testres: Testresult, devinfo: Devinfo, rulearg: Rulearg): Ruleresult = {
    RuleGenerator.genericx_rule_arg_pos("jendstatic", jendstatic_subst, seq, goalinfo, testres, devinfo, rulearg)
  }
  
  def jendstatic_rule(seq: Seq, goalinfo: Goalinfo,
                                      testres: Testresult, devinfo: Devinfo): Ruleresult = {
    RuleGenerator.genericx_rule_pos("jendstatic", _.is_jendstatic_fma(_), jendstatic_subst, seq, goalinfo, testres, devinfo)
  }

}

/**
 * Formula tests mixed into Expr, so this refers to the tested expression.
 */
trait StaticExpr {
  this: Expr =>

  /**
   * Holds only for a program formula whose program is a java unit starting with a static
   * statement. Any other shape reaches fail, which orl turns into false.
   */
  def is_jstatic_fma(unit_info : Unitinfo): Boolean =
    orl(if (this.progfmap) {
      val ju = this.prog
      if (ju.javaunitp) {
        val stm = ju.jkstatement
        stm.jkstaticp
      }
      else fail
    }
    else fail, false)

  /**
   * Same shape test as is_jstatic_fma but for the endstatic marker statement.
   */
  def is_jendstatic_fma[A](unit_info : A): Boolean =
    orl(if (this.progfmap) {
      val ju = this.prog
      if (ju.javaunitp) {
        val stm = ju.jkstatement
        stm.jkendstaticp
      }
      else fail
    }
    else fail, false)
}
