/*
 * Implements the KIV proof rules for Java for-loops inside program formulas by rewriting the loop
 * statement in the formula's Java unit. Each rule family pairs a shape predicate (is_..._fma) with
 * a rewrite (..._subst); thin wrappers hand both to RuleGenerator, or for invariants to whileloop,
 * which apply the rewrite to the chosen formula. Enhanced for-loops become an index loop over an
 * array or an iterator loop, for-init loops move their initialisers in front of a plain for, and
 * plain for-loops are unrolled once into an if. The induction rule checks for a counting loop,
 * builds a cut formula and a natural-number measure, and chains the cut formula, weakening and
 * induction rules.
 */
package kiv.java

import kiv.expr.Expr
import kiv.expr.exprconstrs.mkfctterm
import kiv.expr.exprfuns.mkcon
import kiv.expr.free
import kiv.expr.free.{free_exprlist, jop}
import kiv.instantiation.Substlist
import kiv.java.JktypedeclarationList.toJktypedeclarationList
import kiv.java.blocks.{get_all_labels, has_empty_break, has_empty_continue, innermost_label_stm, mkjklabels, nested_labels}
import kiv.java.hierarchy.apply_jk_type_subst_type
import kiv.java.javafct.classname2jk
import kiv.java.jk.{all_jktypedeclarations, boolean_jktype, get_new_vars_for_jktypes, immediate_jksubclasses, int2jk, int_jktype, jjump_goal, jkallsupers, jkemptybreaktarget, jkemptycontinuetarget, jkobject_type, jktrue, jnormal_test, mkjkfs, mkparameterizedtype, mktypevar, sb2int, string2jk}
import kiv.kivstate.{Devinfo, Unitinfo}
import kiv.printer.prettyprint.{lformat, xformat}
import kiv.prog.progconstrs.mkjavaunit
import kiv.prog.progfct.mkprogsfma
import kiv.proof.{Goalinfo, Proofextra, Seq, Tree}
import kiv.rule.{Fmaarg, Fmapos, Fmaposarg, Fmaposlistarg, Indhyparg, Leftloc, Newinfosrestarg, Notestres, Oktestres, Proofextras, RuleGenerator, Rulearg, Rulerestarg, Ruleresult, Standardinductiontype, Testresult, kivrules, ruleio}
import kiv.signature.globalsig
import kiv.util.basicfuns.{fail, kivthrow, orl, print_warning_anyfail, print_warning_fail}
import kiv.util.primitive.{find, position_test}

object forloop {
/* *** Iterator Loop *** */

  def is_jenhancedfor_fma(phi : Expr, unit_info : Unitinfo) : Boolean =
    // orl turns a failure in any of these accessors into false, so formulas that are not Java
    // program formulas are rejected instead of raising an error.
    orl(phi.progfmap && phi.prog.javaunitp &&
      { val stm = phi.prog.jkstatement
        // Labels around the loop are skipped, so a labelled enhanced for matches too;
        // jenhancedfor_subst puts the labels back with mkjklabels.
        innermost_label_stm(stm).jkenhancedforp}, false)

  /**
   * Builds the type java.lang.Iterable parameterized by a type variable T; the argument ty is not
   * consulted.
   */
  def iterator_class[A](ty : A) : Expr =
    mkparameterizedtype (classname2jk("java.lang.Iterable"), List(mkfctterm(jop("mktypevar", List("string", "javatype")),
      List(string2jk("T")))))

  /**
   * Looks up iterator() for the class of ty and returns a triple: the class declaring it, its
   * declared result type, and that result type instantiated for ty. If the declared type is not
   * parameterized, the declared type is returned as both the second and the third component.
   */
  def iterator_type(ty : Jktype, tds : List[Jktypedeclaration]) : (Expr, Jktype, Jktype) = {
    val aclass = ty.jktype_class
    val res = tds.find_jkmethoddecl(aclass, "iterator", List(), true)
    val resty = res._2.jkmd_type.expr // can be parameterized or not!
    val instp = resty.is_parameterized_typeexpr
    val result = if(instp) {
      val top_class = res._1
      // construct the right type for the class instance
      val instsu = tds.compute_new_jk_type_subst(ty.expr)
      val instresty = apply_jk_type_subst_type(instsu,resty)
      val tri = (top_class,List(instsu),instresty)
      // Pushes the instantiated result type down from the declaring class through its subclasses
      // toward aclass, so a type variable renamed along the way is still resolved.
      val inst_tys = tds.instantiate_type_variable(immediate_jksubclasses(top_class, tds), List(top_class), List(tri), jkallsupers(aclass, tds))
      // The entry for aclass itself is the instance needed; if none exists the rule stops with a
      // message listing all candidates.
      val inst_type = orl(find((x : (Expr, List[(List[Expr], List[Expr])], Expr)) => aclass == x._1, inst_tys),
                          kivthrow(lformat("iterator-type: cannot find correct instance with: class = ~A, resty = ~A, top-class = ~A, inst-tys = ~A.", aclass, resty, top_class, inst_tys)))
      (top_class, res._2.jkmd_type, JavaConstrs.mkjktype(inst_type._3, ""))
    } else (res._1, res._2.jkmd_type, res._2.jkmd_type)
    result
  }

  /**
   * Returns only the class that declares hasNext(), the first component of the lookup.
   */
  def hasnext_iterator_class(ty : Jktype, tds : List[Jktypedeclaration]) : Expr = {
    val aclass = ty.jktype_class
    val res = tds.find_jkmethoddecl(aclass, "hasNext", List(), true)
    res._1
  }

  /**
   * Returns only the class that declares next(), the first component of the lookup.
   */
  def next_iterator_class(ty : Jktype, tds : List[Jktypedeclaration]) : Expr = {
    val aclass = ty.jktype_class
    val res = tds.find_jkmethoddecl(aclass, "next", List(), true)
    res._1
  }

  // listexpr.iterator() ---> static-or-dynamic-type<ClassInstance> iterator = listexpr.iterator(); for(; iterator.hasNext(); ) {...}
  // (a) when listexpr has an array type, translate to a for loop over an auxiliary index variable
  // (b) when listexpr has static type which is instance type, take resp. instance type for declaration of iterator variable

  def jenhancedfor_subst(phi : Expr, fmas: List[Expr], unit_info:Unitinfo) : List[(List[Expr], Expr)] = {
    // Returns exactly one pair: no side equations, plus phi with the enhanced for replaced by the
    // rewritten loop.
    val ju = phi.prog
    val s = ju.jkxov
    val tds = all_jktypedeclarations(ju, unit_info)
    val stm = ju.jkstatement
    val options = unit_info.unitinfosysinfo.sysoptions
    val rest_fma = phi.fma
    val for_stm = innermost_label_stm(stm)
    val labs = nested_labels(stm)
    val initstm = for_stm.jkenhancedforinit
    val body = for_stm.jkstm
    initstm.jkxov
    val initexpr = initstm.jkexpr
    // The static type of the iterated expression picks the branch: arrays get an index loop,
    // anything else an iterator loop.
    val arrayp = javafct.is_arraytype(initexpr.jktype.expr)
    val vars = stm.variables
    // Fresh names avoid every variable in the statement: two for arrays (the array copy and the
    // int index), one for the iterator.
    val new_vars = get_new_vars_for_jktypes((if(arrayp) List(initexpr.jktype,int_jktype) else List(jkobject_type)),vars)
    val new_for =
      // Builds { A a = expr; labels: for (int i = 0; i < a.length; ++i) { decl x = a[i]; body } },
      // so expr is evaluated once and the labels stay on the loop that break and continue must
      // target.
      if(arrayp) {
        val int_ty = int_jktype
        val aty = initexpr.jktype
        val avar = new_vars(0)
        val ivar = new_vars(1)
        val a = JavaConstrs.mkjklocvaraccess(avar, aty)
        // The length access is modelled as an int field on the pseudo-class "*Array*".
        val i = JavaConstrs.mkjklocvaraccess(ivar, int_ty)
        //i < a.length, a.length ---> jkfieldaccess(jklocvaraccess(avar,aty),jkfs(class problem, int array field),int)
        JavaConstrs.mkjkblock(
          List(JavaConstrs.mkjklocvardeclstm(Nil,aty,avar,initexpr),
               mkjklabels(labs,
                 JavaConstrs.mkjkforinit(List(JavaConstrs.mkjklocvardeclstm(Nil,int_ty,ivar,JavaConstrs.mkjkliteralexpr(int2jk(0),int_ty))),
                   List(JavaConstrs.mkjkbinaryexpr(i,"<",JavaConstrs.mkjkfieldaccess(a,mkjkfs(classname2jk("*Array*"),int_ty.expr,"length"),int_ty),boolean_jktype)),
                   List(JavaConstrs.mkjkexprstatement(JavaConstrs.mkjkincdecexpr("++int",i,int_ty))),
                   JavaConstrs.mkjkblock(List(JavaConstrs.mkjklocvardeclstm(initstm.jkmodifiers,initstm.jklocvardecltype,initstm.jkxov,JavaConstrs.mkjkarrayaccess(a,i,initstm.jklocvardecltype)),body))))))
      } else {
        // Iterator case: the iterator variable is declared with the instantiated type from
        // iterator_type.
        val itvar = new_vars(0)
        val itres = iterator_type(initexpr.jktype,tds)
        val itcla = itres._1
        val resty = itres._2
        val itty = itres._3
        // Static class used for the virtual calls to hasNext() and next() on the iterator.
        val nextcla = mkparameterizedtype(classname2jk("java.util.Iterator"), List(mktypevar("E")))
        // Element type of the instantiated iterator type; for example, an instantiated type
        // Iterator<String> gives String. Without type arguments it falls back to Object.
        val nextty =
          if(itty.expr.is_parameterized_typeexpr)
            JavaConstrs.mkjktype(javafct.typeparameter2type((javafct.typeparameters_of_paramexpr(itty.expr)).head),"")
          else jkobject_type
        // The same element type taken from the uninstantiated declared result type; it is the
        // method type of the next() call, while nextty is the call's result type.
        val orignextty =
          if(resty.expr.is_parameterized_typeexpr)
            JavaConstrs.mkjktype(javafct.typeparameter2type(javafct.typeparameters_of_paramexpr(resty.expr).head),"")
          else jkobject_type
        val it = JavaConstrs.mkjklocvaraccess(itvar,itty)
        mkjklabels(labs,JavaConstrs.mkjkforinit(List(JavaConstrs.mkjklocvardeclstm(Nil, itty, itvar, JavaConstrs.mkjkmethodcall(initexpr, "iterator", JavaConstrs.mkjknewvirtualmode(free.mkjkclasstype(itcla).expr,resty), Nil, Nil, itty))),
                                                List(JavaConstrs.mkjkmethodcall(it, "hasNext", JavaConstrs.mkjknewvirtualmode(free.mkjkclasstype(nextcla).expr,boolean_jktype), Nil, Nil, boolean_jktype)),Nil,
                                                JavaConstrs.mkjkblock(List(JavaConstrs.mkjklocvardeclstm(initstm.jkmodifiers,initstm.jklocvardecltype,initstm.jkxov,JavaConstrs.mkjkmethodcall(it, "next", JavaConstrs.mkjknewvirtualmode(free.mkjkclasstype(nextcla).expr,orignextty), Nil, Nil, nextty)),body))))
      }
    // Keeps the unit's state variable and type declarations and swaps in only the new statement.
    val ju1 = mkjavaunit(s,ju.jktypedeclarations,new_for)
    // Normalizing against the free variables of phi and all other formulas keeps new names clear
    // of the whole sequent.
    val sub_jus = ju1.normalize_javaunit(free_exprlist(phi :: fmas),options)
    val new_phi = mkprogsfma(phi,sub_jus,rest_fma)
    val eqs = Nil
    List((eqs,new_phi))
  }

  /**
   * Standard wiring: the generic test applies is_jenhancedfor_fma, and the generic rule applies
   * jenhancedfor_subst to the selected formula under the rule name "jenhancedfor".
   */
  def update_jenhancedfor(tree : Tree, goalinfo : Goalinfo, rulerestarg : Rulerestarg) : List[Goalinfo] = goalinfo.update_generic(tree, rulerestarg)
  def jenhancedfor_test_arg(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo, rulearg : Rulearg) : Testresult = RuleGenerator.generic_test_arg(is_jenhancedfor_fma)(seq,goalinfo,devinfo, rulearg)
  def jenhancedfor_test(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Testresult = RuleGenerator.generic_test(is_jenhancedfor_fma)(seq,goalinfo, devinfo)
  def jenhancedfor_rule_arg(seq : Seq, goalinfo : Goalinfo, testres : Testresult, devinfo : Devinfo, rulearg : Rulearg) : Ruleresult =
    RuleGenerator.genericx_rule_arg("jenhancedfor", jenhancedfor_subst)(seq, goalinfo, testres, devinfo, rulearg)
  def jenhancedfor_rule(seq : Seq, goalinfo : Goalinfo, testres : Testresult, devinfo : Devinfo) : Ruleresult =
    RuleGenerator.genericx_rule("jenhancedfor", is_jenhancedfor_fma, jenhancedfor_subst)(seq, goalinfo, testres, devinfo)

  /* *** Initialisation and increase parts of loop *** */

  def is_jforinit_fma(phi : Expr, unit_info:Unitinfo) : Boolean =
    orl(phi.progfmap && phi.prog.javaunitp &&
      { val stm = phi.prog.jkstatement
        stm.jkforinitp }, false)

  /**
   * Rewrites for (init; test; upd) body into { init; for (test; upd) body }, leaving a for without
   * initialisers.
   */
  def jforinit_subst(phi:Expr, fmas:List[Expr], unit_info:Unitinfo) : List[(List[Expr], Expr)] = {
    val stm = phi.prog.jkstatement
    val s = phi.prog.jkxov
    val tds = phi.prog.jktypedeclarations
    val options = unit_info.unitinfosysinfo.sysoptions
    val rest_fma = phi.fma
    val initexpr = stm.jkforinit
    val testexpr = stm.jkfortest
    val increxpr = stm.jkforupdate
    val body = stm.jkstm
    // A missing test becomes the literal true, and only the head of the test list is used; update
    // statements are reduced to their expressions for mkjkfor.
    val new_for = JavaConstrs.mkjkfor(if(testexpr==Nil) JavaConstrs.mkjkliteralexpr(jktrue,boolean_jktype) else testexpr.head,
                           increxpr map (_.jkexpr),body)
    val new_stm = JavaConstrs.mkjkblock(initexpr ::: List(new_for))
    val ju1 = mkjavaunit(s,tds,new_stm)
    val jus = ju1.normalize_javaunit(free_exprlist(phi :: fmas),options)
    val new_phi = mkprogsfma(phi,jus,rest_fma)
    // Two premises: one for abrupt completion of the unit (jjump_goal), and one for the rewritten
    // formula under the normal-completion test of s.
    List(jjump_goal(s,rest_fma), (List(jnormal_test(s)), new_phi))
  }
  def update_jforinit(tree : Tree, goalinfo : Goalinfo, rulerestarg : Rulerestarg) : List[Goalinfo] = goalinfo.update_generic(tree, rulerestarg)
  def jforinit_test_arg(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo, rulearg : Rulearg) : Testresult = RuleGenerator.generic_test_arg(is_jforinit_fma)(seq,goalinfo, devinfo, rulearg)
  def jforinit_test(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Testresult = RuleGenerator.generic_test(is_jforinit_fma)(seq,goalinfo, devinfo)
  def jforinit_rule_arg(seq : Seq, goalinfo : Goalinfo, testres : Testresult, devinfo : Devinfo, rulearg : Rulearg) : Ruleresult =
    RuleGenerator.genericx_rule_arg("jforinit", jforinit_subst)(seq, goalinfo, testres, devinfo, rulearg)
  def jforinit_rule(seq : Seq, goalinfo : Goalinfo, testres : Testresult, devinfo : Devinfo) : Ruleresult =
    RuleGenerator.genericx_rule("jforinit", is_jforinit_fma, jforinit_subst)(seq, goalinfo, testres, devinfo)

  /* *** For Loop *** */

  def is_jfor_fma[A](phi : Expr, unit_info:A) : Boolean =
    orl(phi.progfmap && phi.prog.javaunitp &&
      { val stm =  phi.prog.jkstatement
        stm.jkforp }, false)

  /**
   * Unrolls one iteration: for (t; u) b becomes if (t) { b; [continue target]; u; for (t; u) b }
   * else {}.
   */
  def jfor_subst(phi:Expr, fmas:List[Expr], unit_info:Unitinfo) : List[(List[Expr], Expr)] = {
    val ju = phi.prog
    val s = ju.jkxov
    val tds = ju.jktypedeclarations
    val stm = ju.jkstatement
    val options = unit_info.unitinfosysinfo.sysoptions
    // var because the post formula is prefixed below when the body has an unlabelled break.
    var rest_fma = phi.fma
    val all_labs = get_all_labels(stm)
    val empty_breakp = has_empty_break(all_labs)
    val empty_contp = has_empty_continue(all_labs)
    // Once the loop is replaced by an if, an unlabelled break needs a target after it, so the post
    // formula gets a program running the empty-break target in front.
    rest_fma = if(empty_breakp) mkprogsfma(phi,List(mkjavaunit(s,tds,jkemptybreaktarget)),rest_fma)
               else rest_fma
    // Placed right after the body, so an unlabelled continue jumps to the update statements and
    // then into the re-entered loop.
    val targ_stms = if(empty_contp) List(jkemptycontinuetarget) else List()
    val testexpr = stm.jkexpr
    val increxpr = stm.jkexprs
    val body = stm.jkstm
    val incrstm = increxpr map (JavaConstrs.mkjkexprstatement(_))
    // The original for statement stm comes last, so the loop resumes after one iteration; for
    // example, for (; i<n; i++) b gives if (i<n) { b; i++; for (; i<n; i++) b } else {}.
    val new_block = JavaConstrs.mkjkblock((body :: targ_stms) ::: incrstm ::: List(stm))
    val new_stm = JavaConstrs.mkjkif(testexpr,new_block,JavaConstrs.mkjkblock(List()))
    val ju1 = mkjavaunit(s,tds,new_stm)
    val jus = ju1.normalize_javaunit(free_exprlist(phi :: fmas),options)
    val new_phi = mkprogsfma(phi,jus,rest_fma)
    // Same two-premise shape as jforinit_subst: one for abrupt completion, one for normal
    // completion.
    List(jjump_goal(s,rest_fma), (List(jnormal_test(s)), new_phi))
  }
  def update_jfor(tree : Tree, goalinfo : Goalinfo, rulerestarg : Rulerestarg) : List[Goalinfo] = goalinfo.update_generic(tree, rulerestarg)
  def jfor_test_arg(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo, rulearg : Rulearg) : Testresult = RuleGenerator.generic_test_arg(is_jfor_fma)(seq,goalinfo, devinfo, rulearg)
  def jfor_test(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Testresult = RuleGenerator.generic_test(is_jfor_fma)(seq,goalinfo, devinfo)
  def jfor_rule_arg(seq : Seq, goalinfo : Goalinfo, testres : Testresult, devinfo : Devinfo, rulearg : Rulearg) : Ruleresult =
    RuleGenerator.genericx_rule_arg("jfor", jfor_subst)(seq, goalinfo, testres, devinfo, rulearg)
  def jfor_rule(seq : Seq, goalinfo : Goalinfo, testres : Testresult, devinfo : Devinfo) : Ruleresult =
    RuleGenerator.genericx_rule("jfor", is_jfor_fma, jfor_subst)(seq, goalinfo, testres, devinfo)

  /* *** For Invariant *** */
  def jfor_invariant_test_phi(phi : Expr) : Boolean = whileloop.jinvariant_test_phi(_.jkforp, phi)
  /**
   * Invariant handling is shared with while-loops; only the statement predicate jkforp is
   * for-specific.
   */
  def is_jfor_invariant_fma(antp : Boolean, phi : Expr) : Boolean = whileloop.is_jinvariant_fma_antsuc(_.jkforp, antp, phi)
  def jfor_invariant_test_arg(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo, arg : Rulearg) : Testresult = whileloop.jinvariant_test_arg(_.jkforp, seq, goalinfo, devinfo, arg)
  def jfor_invariant_rule_arg[A,B](orig_seq : Seq, goalinfo : A, testres : B, devinfo : Devinfo, arg : Rulearg) : Ruleresult = whileloop.jinvariant_rule_arg(orig_seq, goalinfo, testres, devinfo, arg)

  /**
   * Non-interactive entry: finds a succedent position whose formula passes the invariant test,
   * wraps it as a right-side position argument and delegates.
   */
  def jfor_invariant_rule[A,B](seq : Seq, goalinfo : A, testres : B, devinfo : Devinfo) : Ruleresult = {
    val pos = ruleio.get_position(seq.suc, "jfor-invariant", jfor_invariant_test_phi)
    val the_pos = new Fmapos(kiv.rule.Rightloc, pos)
    val arg = new Fmaposarg(the_pos)
    jfor_invariant_rule_arg(seq, goalinfo, testres, devinfo, arg)
  }

  def update_jfor_invariant(tree : Tree, goalinfo : Goalinfo, rulerestarg : Rulerestarg) : List[Goalinfo] = whileloop.update_java_invariant_rule(tree,goalinfo,rulerestarg)

  def jfor_invariant_test(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Testresult = RuleGenerator.genericx_test(is_jfor_invariant_fma)(seq,goalinfo, devinfo)

  /* *** Induction Loop *** */

  def jfor_induction_test(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Testresult =
    // Each check calls fail, and orl turns that into Notestres. Only the first succedent formula
    // is examined; it must be a diamond over a for statement with exactly one update, an increment
    // or decrement of a basic variable.
    orl({
      if(seq.suc.isEmpty) fail
      val phi = seq.suc.head
      if(!phi.diap) fail
      val ju = phi.prog
      if(!ju.javaunitp) fail
      val stm = ju.jkstatement
      if(!stm.jkforp) fail
      val ups = stm.jkexprs
      if(1 != ups.length) fail
      val u = ups.head
      // the single update must increment or decrement a basic variable
      if(!(u.jkincdecexprp && u.jkexpr.is_basic_jexpr)) fail
      val unit_info = devinfo.devinfounitinfo
      val tds = all_jktypedeclarations(ju, unit_info)
      val bintp = unit_info.unitinfosysinfo.sysoptions.java_useboundedintegersp
      // The result is discarded; the call only has to succeed, because the rule needs the test
      // expression with constants turned into literals.
      stm.jkexpr.jliteralize_consts(tds,Nil,bintp)
      Oktestres
    }, Notestres)

  def jfor_induction_test_arg(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo, arg : Rulearg) : Testresult =
    // Applies only when the argument is a formula.
    if(arg.fmaargp) jfor_induction_test(seq, goalinfo, devinfo)
    else Notestres

  /**
   * The goal infos were already computed by apply_jfor_induction_rules and travel in the
   * Newinfosrestarg.
   */
  def update_jfor_induction[A, B](tree : A, info : B, rest : Rulerestarg) : List[Goalinfo] = rest.newrainfos

  /* Applies cut formula, weakening and induction in turn, each to the first premise
     of the previous step.
   */

  def apply_jfor_induction_rules(args : List[Rulearg], seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo, rule_arg : Rulearg, used : List[Proofextra]) : Ruleresult = {
    // args must hold three arguments in order: the cut formula, the weakening positions and the
    // induction hypothesis.
    val sysinfo = devinfo.devinfosysinfo
    val base = devinfo.devinfobase
    val ru_bags = sysinfo.allrulebags
    val rule1 = kivrules.get_rule("cut formula", ru_bags)
    val res1 = rule1.noninteractiveApply(seq, goalinfo, Oktestres, devinfo, args.head)
    // Replaces premise 1 of the one-node tree for seq with the cut's reduction tree.
    val tree1 = seq combine (1,res1.redtree)
    val infos1 = goalinfo.update_goalinfos("jfor induction", res1,
                                           ((x : Tree, y : Goalinfo, z : Rulerestarg) => rule1.update(x, y, z)),
                                           sysinfo, base)

    val rule2 = kivrules.get_rule("weakening", ru_bags)
    val res2 = rule2.noninteractiveApply(tree1.prem(1), infos1.head, Oktestres, devinfo, args(1))
    val tree2 = tree1 combine (1,res2.redtree)
    val infos2a = infos1.head.update_goalinfos("jfor induction", res2,
                                               ((x : Tree, y : Goalinfo, z : Rulerestarg) => rule2.update(x, y, z)),
                                               sysinfo, base)
    // After weakening, only the head of its infos is kept; the cut's second premise info from
    // infos1 keeps its place.
    var infos2 = infos2a
    infos2 = List(infos2.head,infos1(1))

    val rule3 = kivrules.get_rule("induction", ru_bags)
    val res3 = rule3.noninteractiveApply(tree2.prem(1), infos2.head, Oktestres, devinfo, args(2))
    val tree3 = tree2 combine (1,res3.redtree)
    val infos3a = infos2.head.update_goalinfos("jfor induction", res3,
                                               ((x : Tree, y : Goalinfo, z : Rulerestarg) => rule3.update(x, y, z)),
                                               sysinfo, base)
    var infos3 = infos3a
    // Induction infos come first, followed by the untouched cut premise info, matching the order
    // of the open premises in tree3.
    infos3 = infos3a ::: infos2.tail
    new Ruleresult("jfor induction", tree3, kiv.rule.Refineredtype, rule_arg, new Newinfosrestarg(infos3), new Proofextras(used))
  }

  /**
   * Asks the user for an extra formula to add to the induction hypothesis; the dialog offers true
   * as its default.
   */
  def read_jfor_fma(seq : Seq, goalinfo : Goalinfo, testres : Testresult, devinfo : Devinfo) : Expr = {
    val unit_info = devinfo.get_unitinfo
    val csig = unit_info.unitinfocursig
    val sysinfo = unit_info.unitinfosysinfo
    val base = devinfo.devinfobase
    kiv.gui.edit.read_fma_plus_plus("For Loop", "Enter your additional induction formula.", List(globalsig.bool_true), sysinfo, csig, seq.free)
  }

  /**
   * Turns a counting loop for (...; v < tau; v++) into an induction on tau - v; v's start value
   * sigma comes from an equation v = sigma in the antecedent.
   */
  def jfor_induction_rule_arg(seq : Seq, ginfo : Goalinfo, testres : Testresult, devinfo : Devinfo, arg : Rulearg) : Ruleresult = {
    val add_fma = arg.thefmaarg
    val phi = seq.suc.head
    val ju = phi.prog
    ju.jkxov
    val unit_info = devinfo.devinfounitinfo
    val tds = all_jktypedeclarations(ju, unit_info)
    val options = unit_info.unitinfosysinfo.sysoptions
    val bintp = options.java_useboundedintegersp
    val stm = ju.jkstatement
    val upd = stm.jkexprs.head
    val v = upd.jkexpr.get_basic_jexpr
    val incp = javafct.is_postincop(upd.jkstring)
    // Only post-increment updates are accepted; print_warning_fail rejects any other update.
    if(!incp) {
      print_warning_fail("jfor induction: update is not a post increment.")
    }
    // used collects the proof extras consumed by the literalization and ends up in the rule
    // result.
    val (e,used) = stm.jkexpr.jliteralize_consts(tds,Nil,bintp)
    // The test must be a function application with "<"; its second argument tau is the upper
    // bound.
    if(e.app) {
      val comp = e.fct.opsym.name

      if(comp != "<") { print_warning_fail(xformat("jfor induction: comparison is not < but ~A in ~A.", comp, e)) }

      val tau = e.termlist(1)
      // position_test gives a one-based index, with 0 when no antecedent equation has v on either
      // side; sigma is the other side of that equation.
      val eqpos = position_test((psi : Expr) => psi.eqp && (v == psi.term1 || v == psi.term2), seq.ant)
      if(0 == eqpos) print_warning_fail(xformat("jfor induction: can't find equation for variable ~A.", v))
      val psi = seq.ant(eqpos-1)
      val sigma = if(v==psi.term1) { psi.term2 } else { psi.term1 }

      // Cut formula sigma ≤ v ∧ v ≤ tau ∧ add_fma; for example, i = 0 and test i < 10 give 0 ≤ i ∧
      // i ≤ 10 ∧ add_fma.
      val cut_fma = mkcon(mkcon(mkfctterm(jop("≤",List("int","int","bool")),List(sb2int(sigma),sb2int(v))),
                                mkfctterm(jop("≤",List("int","int","bool")),List(sb2int(v),sb2int(tau)))),
                          add_fma)
      // Measure i→n(tau - v): with tau = 10 it is 10 at i = 0 and drops by one per i++.
      val ind_term = mkfctterm(jop("i→n",List("int","nat")),List(mkfctterm(jop("-",List("int","int","int")),List(sb2int(tau),sb2int(v)))))
      // The equation is weakened at 1+eqpos, one past its place in the original antecedent,
      // because the cut adds its formula to the antecedent of the premise being weakened.
      val args : List[Rulearg] = List(new Fmaarg(cut_fma),
                                      new Fmaposlistarg(List(new Fmapos(Leftloc,1+eqpos))),
                                      new Indhyparg(Standardinductiontype,globalsig.bool_true,
                                                    globalsig.bool_true,ind_term,
                                                    new Substlist(Nil,Nil),globalsig.nat_less))
      // add_fma alone is recorded as the rule's argument; the three internal arguments are derived
      // again from it.
      apply_jfor_induction_rules(args, seq, ginfo, devinfo, new Fmaarg(add_fma), used)
    } else print_warning_anyfail(xformat("jfor induction: Can't determine comparison in ~A.", e))
  }

  /**
   * Interactive variant: reads the extra formula from the user, then runs the argument version.
   */
  def jfor_induction_rule(seq : Seq, ginfo : Goalinfo, testres : Testresult, devinfo : Devinfo) : Ruleresult = {
    val add_fma = read_jfor_fma(seq, ginfo, testres, devinfo)
    jfor_induction_rule_arg(seq, ginfo, testres, devinfo, new Fmaarg(add_fma))
  }

}
