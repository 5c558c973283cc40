/*
 * Provides the proof rules jfield, jsfield and jsifield, which remove a single instance or static
 * field access or assignment from the Java unit of a program formula. Predicates such as
 * is_jfield_fma decide whether a rule applies. The rule functions locate the formula, either at a
 * given position or by asking the user when several match, and pass it to a subst function. That
 * subst function returns goals as pairs of test formulas and a continuation formula, and
 * RuleGenerator.make_new_goals turns them into the new sequents of a proof tree. The static
 * variants add first-active-use initialisation goals unless the field is a constant, and they
 * return proof extras for constants.
 */
package kiv.java

import kiv.expr.{Expr, Xov, variables}
import kiv.expr.exprfuns.{mkeq, mkneg}
import kiv.prog.progfct.mkprogfma
import kiv.prog.progconstrs.mkjavaunit
import kiv.proof.{Extrajkstatfield, Goalinfo, Proofextra, Seq, Text, Tree, treeconstrs}
import kiv.rule.{Fmaposarg, Fmaposrestarg, Proofextras, Refineredtype, RuleGenerator, Rulearg, Rulerestarg, Ruleresult, Testresult}
import kiv.kivstate.{Devinfo, Unitinfo}
import kiv.util.{basicfuns, primitive}
import kiv.gui.outputfunctions
import basicfuns.{fail, orl}

object field {

  def update_jfield(x0:Tree, x1 : Goalinfo, x2 : Rulerestarg) = x1.update_generic(x0,x2)
  def jfield_test_arg(x0:Seq,x1:Goalinfo,x2:Devinfo,x3:Rulearg) =
    // The generic test and rule builders all use is_jfield_fma, bound through a lambda, as their
    // applicability predicate.
    RuleGenerator.generic_test_arg((expr : Expr,unit_info : Unitinfo) => expr.is_jfield_fma(unit_info))(x0,x1,x2,x3)
  def jfield_test(x0:Seq,x1:Goalinfo,x2:Devinfo) =
    RuleGenerator.generic_test((expr : Expr,unit_info : Unitinfo) => expr.is_jfield_fma(unit_info))(x0,x1,x2)
  def jfield_rule_arg(x0:Seq,x1:Goalinfo,x2:Testresult,x3:Devinfo,x4:Rulearg):Ruleresult =
    RuleGenerator.genericx_rule_arg("jfield",jfield_subst)(x0,x1,x2,x3,x4)
  def jfield_rule(x0:Seq,x1:Goalinfo,x2:Testresult,x3:Devinfo):Ruleresult =
    RuleGenerator.genericx_rule("jfield",(expr : Expr,unit_info : Unitinfo) => expr.is_jfield_fma(unit_info),jfield_subst)(x0,x1,x2,x3)
  /**
   * Expects phi to satisfy is_jfield_fma. Returns three goals in this order: the jump goal on s,
   * the null pointer goal for the receiver, and the normal case, which tests jnormal_test(s) and
   * that the receiver is not null.
   */
  def jfield_subst(phi:Expr,fmas:List[Expr],unit_info : Unitinfo):(List[(List[Expr],Expr)]) = {
    val s = phi.prog.jkxov
    val tds =  phi.prog.jktypedeclarations
    val rest_fma = phi.fma
    val e = phi.prog.jkstatement.jkexpr
    val asgp = e.jklocvarassignp
    // bad_vars, taken from phi and all other formulas, goes to get_new_vars_if_needed whenever s
    // or an assigned local is replaced by a new variable.
    val bad_vars = jk.jkbadvars(phi,fmas)
    // Chooses the receiver object of the field expression. For x = o.f or x = o.f = v it reaches
    // into the right side, giving o in both cases.
    val invo = if(asgp)if(e.jkexpr.jkfieldaccessp) e.jkexpr.jkexpr else e.jkexpr.jkexpr1 else
               if(e.jkfieldaccessp) e.jkexpr else e.jkexpr1
    val fs = if(asgp) e.jkexpr.jkfieldspec else e.jkfieldspec
    //Access to pointer s
    val vali = invo.get_basic_jexpr
    val res1 = jk.make_nullpointer_goal(vali,rest_fma,phi)
    val nu_eq = mkneg(jk.mkjkeq(vali,jk.null_object,s))
    // A bare field read has no effect on the state, so its normal goal keeps rest_fma unchanged.
    if(e.jkfieldaccessp) List(jk.jjump_goal(s,rest_fma),res1,(List(jk.jnormal_test(s),nu_eq),rest_fma)) else
    if(asgp && e.jkexpr.jkfieldaccessp){
      // For x = o.f, x is renamed in the rest, and the new x is equated to the value looked up in
      // s, coerced to the field's Java type and selected by its sort.
      val old_vars = List(e.jkxov); val new_vars = variables.get_new_vars_if_needed(old_vars,bad_vars)
      val new_rest = rest_fma.replace(old_vars,new_vars,false)
      val new_var = new_vars.head
      val new_expr = jk.select_from_javavalue(jk.coerce2jktype(jk.mkjkfieldlookup(e.jkexpr,s),e.jkexpr.jktype),
                                              e.jkexpr.jktype.expr.javatype2sortname)
      val the_eq = jk.mkjkeqexpr(new_var,new_expr)
      List(jk.jjump_goal(s,rest_fma),res1,(List(jk.jnormal_test(s),the_eq,nu_eq),new_rest)) } else {
      // add an equality as a test; update rest_fma
      val old_vars = List(s); val new_vars = variables.get_new_vars_if_needed(old_vars,bad_vars)
      val new_rest = rest_fma.replace(old_vars,new_vars,false)
      val asgasgp = e.jklocvarassignp
      val asg = if(asgasgp) e.jkexpr else e
      val the_eq  = mkeq(new_vars.head,jk.mkputjexpr(vali,asg.jkfieldspec,asg.jkexpr2,s))
      val new_asg = if(asgasgp) JavaConstrs.mkjklocvarassign(e.jkxov,asg.jkexpr2,e.jktype)  else asg
      // For x = o.f = v, the continuation first runs x = v in the new state and then the renamed
      // rest. A plain assignment continues with the renamed rest directly.
      val new_phi = if(asgasgp) mkprogfma(phi,
                                          mkjavaunit(new_vars.head,tds,JavaConstrs.mkjkexprstatement(new_asg)),new_rest) else
                                          new_rest
      List(jk.jjump_goal(s,rest_fma),res1,(List(jk.jnormal_test(s),the_eq,nu_eq),new_phi))
    }
  }

  /**
   * Static access needs no basic receiver check; only the assigned value of a static assignment
   * must be basic. Autoboxing formulas are rejected, as in is_jfield_fma.
   */
  def is_jsfield_fma(phi:Expr):Boolean = orl(
      {if(autoboxing.needs_autoboxing_fma(phi)) false else {
       if(!phi.progfmap) throw fail
       val stm = phi.prog
       if(!stm.javaunitp) throw fail
       val jp = stm.jkstatement
       if(!jp.jkexprstatementp) throw fail
       val e = jp.jkexpr
       e.jksfieldaccessp || (e.jksfieldassignp && e.jkexpr.is_basic_jexpr) ||
         (e.jklocvarassignp &&
          (e.jkexpr.jksfieldaccessp || (e.jkexpr.jksfieldassignp && e.jkexpr.jkexpr.is_basic_jexpr)))}},
      false)
  /**
   * Takes and ignores unit_info so that it has the two-argument form passed to generic_test below.
   */
  def is_jsfield_fma_plus(phi:Expr,unit_info : Unitinfo) = is_jsfield_fma(phi)
  // Get rid of static field: analogous to is_jfield_fma.
  // One twist: the first time a static field is used it must be initialised

  // assignment lookahead for static field assignment.
  def next_static_asgs(s:Xov,tds:List[Jktypedeclaration],global_tdsp:Boolean,aclass:Expr,phi:Expr):(List[Jkexpression],Expr) =
    // Walks down nested program formulas and collects consecutive static field assignments to
    // class aclass on the same s, stopping at the first one that fails a check. Returns the
    // collected list and the formula after it. For example, <A.x = 1> <A.y = 2> psi gives ([A.x =
    // 1, A.y = 2], psi). Any failure at the top gives (Nil, phi).
    orl( {
        if(autoboxing.needs_autoboxing_fma(phi)) throw fail
        if(!phi.progfmap) throw fail
        val ju = phi.prog; if(!ju.javaunitp) throw fail
        val stm = ju.jkstatement; if(!stm.jkexprstatementp) throw fail
        val e = stm.jkexpr; if(!e.jksfieldassignp) throw fail
        val fs = e.jkfieldspec
        if(! e.jkexpr.is_basic_jexpr) throw fail; val rh = e.jkexpr.get_basic_jexpr
        // All collected assignments are later merged into one update of s, so a right side that
        // mentions s ends the collection.
        if(rh.variables.contains(s)) throw fail;
        if(s != ju.jkxov) throw fail;
        // Unless the type declarations are global, the next unit must carry the same declaration
        // list.
        if(!global_tdsp && (tds != ju.jktypedeclarations.jktypedecls)) throw fail
        // Only fields of the same class, which is the first term of the field spec, are merged.
        if(aclass != fs.termlist.head) throw fail
        val res = next_static_asgs(s,tds,global_tdsp,aclass,phi.fma)
        (e::res._1,res._2)
    },(Nil,phi))

  /**
   * Same shape as is_jfield_fma but for the sifield forms, and without the autoboxing check.
   */
  def is_jsifield_fma(phi:Expr):Boolean =  orl(
      {if(!phi.progfmap) throw fail
       val stm = phi.prog
       if(!stm.javaunitp) throw fail
       val jp = stm.jkstatement
       if(!jp.jkexprstatementp) throw fail
       val e = jp.jkexpr
       (e.jksifieldaccessp && e.jkexpr.is_basic_jexpr) ||
            (e.jksifieldassignp && e.jkexpr1.is_basic_jexpr && e.jkexpr2.is_basic_jexpr) ||
         (e.jklocvarassignp &&
          ((e.jkexpr.jksifieldaccessp && e.jkexpr.jkexpr.is_basic_jexpr) ||
           (e.jkexpr.jksifieldassignp && e.jkexpr.jkexpr1.is_basic_jexpr && e.jkexpr.jkexpr2.is_basic_jexpr)))},
      false)
  def is_jsifield_fma_plus[A](phi:Expr,unit_info:A) = is_jsifield_fma(phi)

  /**
   * Unlike jfield, asgp also holds for a direct static field assignment. The goals are the
   * first-active-use goals, with the main goal appended last. The second result holds proof
   * extras, which are only non-empty when a constant is read into a local.
   */
  def jsfield_subst[A](phi:Expr,fma_pos:A,fmas:List[Expr],unit_info:Unitinfo):(List[(List[Expr],Expr)],List[Proofextra]) = {
    val ju = phi.prog
    val s = ju.jkxov
    val tds =  jk.all_jktypedeclarations(ju,unit_info)
    val global_tdsp = jk.globaltdsp(ju)
    val rest_fma = phi.fma
    val e = ju.jkstatement.jkexpr
    val asgp = e.jklocvarassignp || e.jksfieldassignp
    val bad_vars = jk.jkbadvars(phi,fmas)
    jk.jnormal_test(s)
    // thesfa is the static field expression itself, or the right side when it is wrapped in a
    // local assignment.
    val thesfa = if(e.jksfieldaccessp) e else if(e.jksfieldassignp) e else e.jkexpr
    val sfaccp = e.jksfieldaccessp || (asgp && e.jkexpr.jksfieldaccessp)
    val fs = thesfa.jkfieldspec
    val aclass = fs.termlist.head
    //Get field declaration
    val fd = primitive.find((x:Jkmemberdeclaration)=>fs==x.jkfd_fieldspec,
                            JktypedeclarationList.toJktypedeclarationList(tds).jkallstaticfields(aclass))
    val is_a_constantp = fd.jkfd_modifiers.contains(JavaConstrs.mkjconstant)
    //If this was the first access, we need to load the field first by calling initialisation routines.
    val faup = !is_a_constantp
    // A constant needs no class initialisation, so it only gets the jump goal and the normal test
    // in place of the first-active-use goals and formulas.
    val fau_goals = if(faup) static.first_active_use_goals(true,aclass,s,tds,global_tdsp,phi) else List(jk.jjump_goal(s,rest_fma))
    val fau_fmas =  if(faup) static.first_active_use_fmas(true,aclass,s) else List(jk.jnormal_test(s))
    if(asgp){
      if(e.jksfieldassignp){
        // collect the directly following static field assignments of the same class
        val asgs_rest = next_static_asgs(s,tds,global_tdsp,aclass,rest_fma)
        val all_asgs = e::asgs_rest._1
        val nrest_fma = asgs_rest._2
        val old_vars = List(s); val new_vars = variables.get_new_vars_if_needed(old_vars,bad_vars)
        val new_phi = nrest_fma.replace(old_vars,new_vars,false)
        val ters = jk.update_static_fields(all_asgs.map(asg => (asg.jkfieldspec,asg.jkexpr)),s)
        val the_eq = mkeq(new_vars.head,ters)
        // The main goal is appended after the first-active-use goals and carries the state
        // equation in front of their test formulas.
        val goals = fau_goals:+((the_eq::fau_fmas,new_phi))
        (goals,Nil)
      } else if(e.jkexpr.jksfieldassignp){
        val old_vars = List(s); val new_vars = variables.get_new_vars_if_needed(old_vars,bad_vars)
        val new_rest = rest_fma.replace(old_vars,new_vars,false)
        val asgasgp = true
        val asg = e.jkexpr
        val the_eq  = mkeq(new_vars.head,jk.update_static_field(asg.jkfieldspec,asg.jkexpr,s))
        val new_asg = JavaConstrs.mkjklocvarassign(e.jkxov,asg.jkexpr,e.jktype)
        val new_phi = mkprogfma(phi,
                                jk.makejavaunit(new_vars.head,tds,global_tdsp,JavaConstrs.mkjkexprstatement(new_asg)),new_rest)
        val goals = fau_goals:+((the_eq::fau_fmas,new_phi))
        (goals,Nil)
      } else {
        if(!e.jkexpr.jksfieldaccessp) throw basicfuns.kivthrow("sfield-subst: unexpected expression")
        // A constant read such as x = A.C becomes x = initializer of C in the same s with no fresh
        // variable. The goal has no tests, and an Extrajkstatfield records fs and fd.
        if(is_a_constantp){
          val rightside = e.jkexpr
          // a constant is replaced by its initializer
          val new_e = JavaConstrs.mkjklocvarassign(e.jkxov,fd.jkfd_init.jkexpr,e.jktype)
          val new_phi = mkprogfma(phi,
                                  jk.makejavaunit(s,tds,global_tdsp,JavaConstrs.mkjkexprstatement(new_e)),rest_fma)
          val goals = fau_goals:+((Nil,new_phi))
          val p_e = List(Extrajkstatfield(fs,fd))// add the proof extra
          (goals,p_e)
        } else {
          // A non-constant read into a local renames the local and equates it to the value looked
          // up in s.
          val rightside = e.jkexpr
          if(!rightside.jksfieldaccessp) throw basicfuns.kivthrow("sfield-subst: unexpected expression")
          val asg = e
          val old_vars = List(asg.jkxov); val new_vars = variables.get_new_vars_if_needed(old_vars,bad_vars)
          val new_phi = rest_fma.replace(old_vars,new_vars,false)
          val new_val = jk.select_from_javavalue(jk.coerce2jktype(jk.mkjkfieldlookup(thesfa,s),thesfa.jktype),
                                                 thesfa.jktype.expr.javatype2sortname)
          val the_eq = jk.mkjkeqexpr(new_vars.head,new_val)
          val goals = fau_goals:+((the_eq::fau_fmas,new_phi))
          (goals,Nil)
        }
      }
    } else (fau_goals:+((fau_fmas,rest_fma)),Nil)
  }
  def update_jsfield(x0:Tree, x1 : Goalinfo, x2 : Rulerestarg) = x1.update_generic(x0,x2)
  def jsfield_test_arg(x0:Seq,x1:Goalinfo,x2:Devinfo,x3:Rulearg) =
    RuleGenerator.generic_test_arg(is_jsfield_fma_plus)(x0,x1,x2,x3)
  def jsfield_test(x0:Seq,x1:Goalinfo,x2:Devinfo) =
    RuleGenerator.generic_test(is_jsfield_fma_plus)(x0,x1,x2)
  /**
   * Splits the sequent at the given position into phi and the rest of the antecedent and
   * succedent. All other formulas feed bad_vars. The resulting tree is labelled jsfield and
   * carries the subst's proof extras.
   */
  def jsfield_rule_arg[A,B](seq:Seq,goalinfo:A,testres:B,devinfo:Devinfo,arg:Rulearg):Ruleresult = {
    val fma_pos = arg.thefmapos
    val unit_info = devinfo.devinfounitinfo
    val phi_ant_suc = fma_pos.get_fma_and_rest(seq)
    val phi = phi_ant_suc._1
    val rest_ant = phi_ant_suc._2
    val rest_suc = phi_ant_suc._3
    val fmas = rest_ant:::rest_suc
    val eqs_phis_sel = jsfield_subst(phi,fma_pos,fmas,unit_info)
    val eqs_phis = eqs_phis_sel._1
    val new_seqs = RuleGenerator.make_new_goals(eqs_phis,fma_pos,rest_ant,rest_suc)
    val res_tree = treeconstrs.mkvtree(seq,new_seqs,new Text("jsfield"))
    Ruleresult("jsfield",res_tree,Refineredtype,arg,Fmaposrestarg(fma_pos),Proofextras(eqs_phis_sel._2))
  }
  def jsfield_rule[A,B](seq:Seq,goalinfo:A,testres:B,devinfo:Devinfo):Ruleresult = {
    // When exactly one formula qualifies, it is used without asking. Otherwise the user's 1-based
    // choice indexes all_posses; choosing 2 of three formulas takes all_posses(1).
    val all_posses = seq.enumerate_fmas(is_jsfield_fma)
    val nas = outputfunctions.format_fmas(primitive.fsts(all_posses))
    val res = if(1 == nas.length) 1 else
     outputfunctions.print_buttonlist("Java Static Field","jsfield for which formula?",nas)._1
    val fpos = all_posses(res-1)._2
    val arg = Fmaposarg(fpos)
    jsfield_rule_arg(seq,goalinfo,testres,devinfo,arg)
  }

  // Get rid of static field: analogous to is_jfield_fma.
  // One twist: the first time a static field is used it must be initialised
  def jsifield_subst[A](phi:Expr,fma_pos:A,fmas:List[Expr],unit_info:Unitinfo):(List[(List[Expr],Expr)],List[Proofextra]) = {
    val s = phi.prog.jkxov
    val ju = phi.prog
    val tds =  jk.all_jktypedeclarations(ju,unit_info)
    val rest_fma = phi.fma
    val e = phi.prog.jkstatement.jkexpr;
    val global_tdsp = jk.globaltdsp(ju)
    val asgp = e.jklocvarassignp
    val bad_vars = jk.jkbadvars(phi,fmas)
    val invo = if(asgp)if(e.jkexpr.jksifieldaccessp) e.jkexpr.jkexpr else e.jkexpr.jkexpr1 else
               if(e.jksifieldaccessp) e.jkexpr else e.jkexpr1
    val fs = if(asgp) e.jkexpr.jkfieldspec else e.jkfieldspec
    val aclass = fs.termlist.head

    //Access to class name s
    val vali = invo.get_basic_jexpr
    //Get field declaration
    val fd = primitive.find((x:Jkmemberdeclaration)=>fs==x.jkfd_fieldspec,
                            JktypedeclarationList.toJktypedeclarationList(tds).jkallstaticfields(aclass))
    val mop = fd.jkfd_modifiers
    val is_a_constantp = mop.contains(JavaConstrs.mkjconstant)
    //If this was the first access, we need to load the field first by calling initialisation routines.
    val faup = !is_a_constantp
    val fau_goals = if(faup) static.first_active_use_goals(true,aclass,s,tds,global_tdsp,phi) else List(jk.jjump_goal(s,rest_fma))
    val fau_fmas =  if(faup) static.first_active_use_fmas(true,aclass,s) else List(jk.jnormal_test(s))
    if(e.jksifieldaccessp) (fau_goals:+((fau_fmas,rest_fma)),Nil) else
    if(asgp && e.jkexpr.jksifieldaccessp){
      val old_vars = List(e.jkxov);
      val new_vars = variables.get_new_vars_if_needed(old_vars,bad_vars)
      val new_rest = rest_fma.replace(old_vars,new_vars,false)
      val new_var = new_vars.head
      // For a constant, the local is equated to the basic form of the initializer and an
      // Extrajkstatfield is returned. Otherwise it is equated to the looked-up value, as in
      // jfield_subst.
      val new_expr = if(is_a_constantp) fd.jkfd_init.jkexpr.get_basic_jexpr else
       jk.select_from_javavalue(jk.coerce2jktype(jk.mkjkfieldlookup(e.jkexpr,s),e.jkexpr.jktype),
                                e.jkexpr.jktype.expr.javatype2sortname)
      val the_eq = jk.mkjkeqexpr(new_var,new_expr)
      val p_e = if(is_a_constantp) List(Extrajkstatfield(fs,fd)) else Nil// add the proof extra
      (fau_goals:+((the_eq::fau_fmas,new_rest)),p_e)
    } else {
      // add an equality as a test; update rest_fma
      val old_vars = List(s); val new_vars = variables.get_new_vars_if_needed(old_vars,bad_vars)
      val new_rest = rest_fma.replace(old_vars,new_vars,false)
      val asgasgp = e.jklocvarassignp
      var asg = if(asgasgp) e.jkexpr else e
      // The assigned value jkexpr2 becomes the static field's new value in the fresh state. For x
      // = r.f = v, the continuation then runs x = v in that state.
      val the_eq  = mkeq(new_vars.head,jk.update_static_field(asg.jkfieldspec,asg.jkexpr2,s))
      val new_asg = if(asgasgp) JavaConstrs.mkjklocvarassign(e.jkxov,asg.jkexpr2,e.jktype)  else asg
      val new_phi = if(asgasgp) mkprogfma(phi,
                                     jk.makejavaunit(new_vars.head,tds,global_tdsp,JavaConstrs.mkjkexprstatement(new_asg)),new_rest) else new_rest
      (fau_goals:+((the_eq::fau_fmas,new_phi)),Nil)
    }
  }
  def update_jsifield(x0:Tree, x1 : Goalinfo, x2 : Rulerestarg) = x1.update_generic(x0,x2)
  def jsifield_test_arg(x0:Seq,x1:Goalinfo,x2:Devinfo,x3:Rulearg) =
    RuleGenerator.generic_test_arg(is_jsifield_fma_plus)(x0,x1,x2,x3)
  def jsifield_test(x0:Seq,x1:Goalinfo,x2:Devinfo) =
    RuleGenerator.generic_test(is_jsifield_fma_plus)(x0,x1,x2)
  /**
   * Mirrors jsfield_rule_arg, with jsifield_subst and the label jsifield.
   */
  def jsifield_rule_arg[A,B](seq:Seq,goalinfo:A,testres:B,devinfo:Devinfo,arg:Rulearg):Ruleresult = {
    val fma_pos = arg.thefmapos
    val unit_info = devinfo.devinfounitinfo
    val phi_ant_suc = fma_pos.get_fma_and_rest(seq)
    val phi = phi_ant_suc._1
    val rest_ant = phi_ant_suc._2
    val rest_suc = phi_ant_suc._3
    val fmas = rest_ant:::rest_suc
    val eqs_phis_sel = jsifield_subst(phi,fma_pos,fmas,unit_info)
    val eqs_phis = eqs_phis_sel._1
    val new_seqs = RuleGenerator.make_new_goals(eqs_phis,fma_pos,rest_ant,rest_suc)
    val res_tree = treeconstrs.mkvtree(seq,new_seqs,new Text("jsifield"))
    Ruleresult("jsifield",res_tree,Refineredtype,arg,Fmaposrestarg(fma_pos),Proofextras(eqs_phis_sel._2))
  }
  /**
   * Mirrors jsfield_rule, using is_jsifield_fma to find the candidate formulas.
   */
  def jsifield_rule[A,B](seq:Seq,goalinfo:A,testres:B,devinfo:Devinfo):Ruleresult = {
    val all_posses = seq.enumerate_fmas(is_jsifield_fma)
    val nas = outputfunctions.format_fmas(primitive.fsts(all_posses))
    val res = if(1 == nas.length) 1 else
     outputfunctions.print_buttonlist("Java Static Field","jsifield for which formula?",nas)._1
    val fpos = all_posses(res-1)._2
    val arg = Fmaposarg(fpos)
    jsifield_rule_arg(seq,goalinfo,testres,devinfo,arg)
  }

}
