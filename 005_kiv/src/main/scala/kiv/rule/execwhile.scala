/*
 * Provides two proof rules for loops in modal program formulas: "execute while" handles while
 * loops, and "execute loop" handles counted loop programs, each pairing an antecedent formula with
 * a succedent formula. For each rule, a test predicate decides whether a pair of formulas fits:
 * the modalities must match, the bodies must rename into one another, and procedures must pass a
 * determinism check where a diamond has to be strengthened. Finder functions list every fitting
 * pair of positions. The rule functions take positions from a Rulearg, use the only candidate, or
 * ask the user. The tree builders rename the succedent body onto the antecedent body and move
 * clashing variables to fresh static ones. They then emit premises that prove the equations the
 * renaming needs and the shifted succedent goal.
 */
package kiv.rule

import kiv.expr._
import kiv.expr.exprconstrs._
import kiv.expr.exprfuns._
import kiv.expr.formulafct._
import kiv.expr.FormulaPattern.Con
import kiv.prog._
import kiv.prog.progconstrs.mkloop
import kiv.prog.progfct.mkcprogfma
import kiv.basic.Typeerror
import kiv.proof._
import kiv.proof.treeconstrs._
import kiv.gui.outputfunctions
import kiv.printer.prettyprint.lformat
import kiv.signature.defnewsig
import kiv.signature.globalsig.nat_add
import kiv.simplifier.{Forwardsimpinfo, plsimplifier}
import kiv.util.basicfuns._
import kiv.util.listfct._
import kiv.util.primitive._
import kiv.kivstate.Devinfo

object execwhile {

  /**
   * Two groups of modality pairs are tried in order, and a fail in one moves on to the next, so a
   * pair that fits no group yields false. In the first group, the antecedent body only has to
   * rename into the succedent body. The second group is a plain diamond on the left against a
   * strong diamond or box on the right; it also needs the antecedent body's procedures to pass the
   * determinism check.
   */
  def exec_while_test[A,B,C,D](phi10: Expr, phi20: Expr, strongp: A, l_not_r: B, seq: C,
    simp_stuff: D): Boolean = {
    val phi1 = phi10.split_leadingstm
    val phi2 = phi20.split_leadingstm
    orl(
      ()=>{
        val (alpha,beta) =
          (phi1,phi2) match{
            case (Sdia(aprog:While,_), Sdia(bprog:While,_)) => (aprog.prog, bprog.prog)
            case (Sdia(aprog:While,_), Dia(bprog:While,_)) => (aprog.prog, bprog.prog)
            case (Sdia(aprog:While,_), Box(bprog:While,_)) => (aprog.prog, bprog.prog)
            case (Dia(aprog:While,_), Dia(bprog:While,_)) => (aprog.prog, bprog.prog)
            case (Box(aprog:While,_), Box(bprog:While,_)) => (aprog.prog, bprog.prog)
            case _ => fail
          }
        // rename_prog fails when the bodies do not match up to renaming, which sends control to
        // the next alternative; its result is not needed here.
        alpha.rename_prog(beta, false)
        true},
      ()=>{
        val (alpha,beta) =
          (phi1, phi2) match {
            case (Dia(aprog:While,_), Sdia(bprog:While,_)) => (aprog.prog, bprog.prog)
            case (Dia(aprog:While,_), Box(bprog:While,_)) => (aprog.prog, bprog.prog)
            case _ => fail
          }
        alpha.rename_prog(beta, false)
        alpha.get_procnames_if_deterministicp
        true},
      ()=>false)}


  /**
   * Same search as get_all_exec_while_fmas but with the flag set to true. It fails instead of
   * returning an empty list when nothing fits, and otherwise yields the first candidate position
   * list.
   */
  def get_first_exec_while_fma[A](seq: Seq, info: Goalinfo, simp_stuff: A): List[Fmapos]  = {
    val res = contractexecute.get_exec_fma(seq, info,
      (x1: Expr, x2: Expr, x3: Boolean, x4: Boolean, x5: Seq, x6: A) => exec_while_test(x1, x2, x3, x4, x5, x6),
      true, simp_stuff)
    if(res.isEmpty) fail else res.head
  }

  def get_all_exec_while_fmas[A](seq: Seq, info: Goalinfo, simp_stuff: A): List[List[Fmapos]]  = 
    contractexecute.get_exec_fma(seq, info, 
                (x1: Expr, x2: Expr, x3: Boolean, x4: Boolean, x5: Seq, x6: A) => exec_while_test(x1, x2, x3, x4, x5, x6), false, simp_stuff)

  /**
   * Only the emptiness of the result matters; exec_while_rule_test turns this answer into
   * Oktestres or Notestres.
   */
  def any_exec_while_fmas[A](seq: Seq, info: Goalinfo, simp_stuff: A): Boolean = {
    val res = contractexecute.get_exec_fma(seq, info,
      (x: Expr, y: Expr, b1: Boolean, b2: Boolean, s: Seq, a: A) => exec_while_test(x, y, b1, b2, s, a), true, simp_stuff)
    !res.isEmpty
  }

  def exec_while_rule_test(seq: Seq, goalinfo: Goalinfo, devinfo: Devinfo): Testresult = 
    if(any_exec_while_fmas(seq, goalinfo, devinfo.devinfosysinfo.sysdatas.datasimp)) Oktestres else Notestres

  /**
   * Accepts only a list of exactly two positions, one in the antecedent and one in the succedent,
   * in either order, normalised to (antecedent, succedent). Positions are 1-based, hence the -1
   * when indexing. An index past the end gives Notestres, and any fail inside also ends in
   * Notestres.
   */
  def exec_while_rule_arg_test(seq: Seq, goalinfo: Goalinfo, devinfo: Devinfo, args: Rulearg): Testresult = 
    orl(()=>{
      if(!args.fmaposlistargp) fail
      val pos_list = args.thefmaposlist
      if(2 != pos_list.length) fail
      val left_right = 
        if(pos_list.head.theloc.leftlocp){
          if(!pos_list(1).theloc.rightlocp) fail
          (pos_list.head.thepos, pos_list(1).thepos)}
        else{ 
          if(!pos_list(1).theloc.leftlocp) fail
          (pos_list(1).thepos, pos_list.head.thepos)}
      val (ant_fmas, suc_fmas) = (seq.ant, seq.suc)
      if(left_right._1 <= ant_fmas.length && left_right._2 <= suc_fmas.length && 
         exec_while_test(seq.ant(left_right._1-1), seq.suc(left_right._2-1), true, false, seq, devinfo.devinfosysinfo.sysdatas.datasimp)) Oktestres
      else Notestres},
       ()=>Notestres)


  def exec_while(old_seq: Seq, pos_list: List[Fmapos], devinfo: Devinfo): Tree = {
    // Rotation brings the chosen formulas to the head of the antecedent and succedent of the
    // single premise, which the head accesses below rely on.
    val tree1 = old_seq.rotate_fmas_tree(pos_list)
    val seq = tree1.prem(1)

    val (fmal0,exloop0) = (seq.ant.head.split_leadingstm, seq.suc.head.split_leadingstm)
    // a box loop on the left is moved to the right as negated formula and vice versa
    val swap_fmasp = fmal0.boxp && (exloop0.boxp || exloop0.diap)
    val (fmal,exloop) = 
      if(swap_fmasp){
        // Example: with left [W1]p and right <W2>q, the left becomes [W2]not q and the right
        // <W1>not p.
        val newfmal = if (exloop0.boxp) mkdia(exloop0.prog, mkneg(exloop0.fma)) 
        else mkbox(exloop0.prog, mkneg(exloop0.fma))
        val newexloop = mkdia(fmal0.prog, mkneg(fmal0.fma))
        (newfmal, newexloop)}
      else (fmal0, exloop0)
    // After the swap, both sides must carry while programs; otherwise an error is printed and the
    // rule fails.
    if(!fmal.is_while || !exloop.is_while)
      print_error_fail(lformat("Internal error in exec-while: formulas contain no while loops:~\n                                     ~2%~A~2%~A~%",
                               fmal, exloop))
    val (stl, str) = (fmal.prog, exloop.prog)
    val (testl, testr) = (stl.bxp, str.bxp)
    val (alpha, beta) = (stl.prog,str.prog)
    val (phi, psi) = (fmal.fma,exloop.fma)
    


    // ren is a pair of variable lists. The replace below maps ren._1 to ren._2, turning the
    // succedent loop into one over the antecedent body's variables.
    val ren = orl(()=>beta.rename_prog(alpha, false), 
                  ()=>print_error_anyfail(lformat("Internal error in exec-while:~\n                                       bodys of while loops cannot be renamed:~2%~A~2%~A~%",
                                                  alpha, beta)))
    val y_list = alpha.asgvars
    
    // critvars are the postcondition variables that appear as renaming targets in ren._2 but not
    // in ren._1, so the renaming would clash with them. They are first moved to fresh static
    // variables that avoid exloop and the sequent's free variables, and critequ records old = new.
    val critvars = detintersection(psi.variables, detdifference(ren._2,ren._1))
    val newvars = variables.get_new_static_vars_if_needed(critvars, detunion(exloop.variables, seq.free), devinfo)
    val critequ = mk_con_equation(critvars, newvars)
    val repl = exloop.replace(critvars, newvars, false)

    val free_seq = seq.variables
    val free_repl_loop = repl.free
    // A fail drops a pair, so x = y is kept only when x is still free in the shifted loop.
    val necessary_eqs = mapremove2((x: Xov, y: Xov) => if( free_repl_loop contains x) mkeq(x,y) else fail, ren._1, ren._2)
    val ren_exloop = repl.replace(ren._1, ren._2, false)

    // The new goal quantifies over the variables alpha assigns: if the left test holds, the
    // renamed right test must hold; otherwise phi implies the renamed succedent loop.
    val newphi = mkall(y_list,  mkite(testl, ren_exloop.prog.bxp,  mkimp(phi, ren_exloop)))
    val pr1 = mkseq(seq.ant, mk_conjunction(necessary_eqs) :: seq.suc.tail)
    val pr2 = mkseq(seq.ant, mk_t_f_imp(critequ, newphi) :: seq.suc.tail)
    // pr1, proving the conjunction of kept equations, is added only when there are any. The tree's
    // conclusion is the unrotated sequent.
    val restree = mkvtree(old_seq, if(necessary_eqs.isEmpty) List(pr2) else List(pr1,pr2), Text("execute while"))
    restree} 

  def exec_while_rule_arg(seq: Seq, goalinfo: Goalinfo, testres: Testresult, devinfo: Devinfo, arg: Rulearg): Ruleresult = {
    val pos_list = arg.thefmaposlist
    val rtree = exec_while(seq, pos_list, devinfo)
    Ruleresult("execute while", rtree, Refineredtype, arg, 
               Fmaposlistrestarg(pos_list), testres)}

  /**
   * With no candidates the rule fails with a message. With exactly one, it is used directly;
   * otherwise the user picks from the list.
   */
  def exec_while_rule(seq: Seq, goalinfo: Goalinfo, testres: Testresult, devinfo: Devinfo): Ruleresult = {
    val all_posses = get_all_exec_while_fmas(seq, goalinfo, devinfo.devinfosysinfo.sysdatas.datasimp)
    if(all_posses.isEmpty) print_error_fail("Rule not applicable.")
    val the_pos = 
      if(1 == all_posses.length) all_posses.head
      else outputfunctions.read_execute_fmas("execute while", seq, all_posses)
    exec_while_rule_arg(seq, goalinfo, testres, devinfo, Fmaposlistarg(the_pos))}




//====================================================================
//Execute loop
//====================================================================

  def exec_loop_test(antloop: Expr, exloop: Expr): Boolean = orl(
     ()=>{
       // The antecedent must be a program formula with a loop whose body passes the determinism
       // check. The succedent may be wrapped in an existential, in which case its inner formula is
       // the loop formula.
       val phiant = antloop.split_leadingstm
       if(!phiant.progfmap || !phiant.prog.loopp) fail
       val alpha = phiant.prog.prog
       val proc_names = alpha.get_procnames_if_deterministicp 
       val (psi,ex) = (phiant.fma, exloop.exp)
       val phisuc = (if(ex) exloop.fma else exloop).split_leadingstm
       if(!phisuc.progfmap || !phisuc.prog.loopp) fail
       // Without a quantifier, the two loop counters must be equal expressions.
       if(!ex && phisuc.prog.cxp!=phiant.prog.cxp) fail
       val beta = phisuc.prog.prog
       val phi = phiant.fma
       val ren = beta.rename_prog(alpha, false)
       // A box on the left cannot discharge a diamond or strong diamond on the right, so such
       // pairs are rejected. A diamond on the left against a box or strong diamond on the right
       // repeats the determinism check.
       if(phiant.boxp && (phisuc.diap || phisuc.sdiap)) fail
       if(phiant.diap && (phisuc.boxp || phisuc.sdiap)) 
         alpha.get_procnames_if_deterministicp
       true},
    ()=> false) 


  def execute_loop_test(seq: Seq, goalinfo: Goalinfo, devinfo: Devinfo): Testresult ={
    // Each antecedent loop formula is tried against every succedent formula; one fitting pair is
    // enough.
    if(seq.ant.exists(antfma => 
                        antfma.progfmap && antfma.prog.loopp && 
                        seq.suc.exists(sucfma => exec_loop_test(antfma, sucfma)))) Oktestres else Notestres}

  /**
   * Works like exec_loop_test, but it rejects a box on the left unless the right is a box too. It
   * then asks the simplifier whether the equations required by the renaming follow from plant.
   * Forward cut formulas come from the goal's "forward" heuristic info when present, else Nil; any
   * fail gives Notestres.
   */
  def strong_execute_loop_test(seq: Seq, phiant_phisuc: Tuple2[Expr,Expr], plant: List[Expr], goalinfo: Goalinfo, devinfo: Devinfo): Testresult = orl(
      ()=>{
        val sysinfo = devinfo.devinfosysinfo
        val simpstuff = sysinfo.sysdatas.datasimp
        val syoptions = sysinfo.sysoptions

        val initial_forward_fmas = simpstuff.selvt

        val (antloop, exloop) = phiant_phisuc
        val phiant = antloop.split_leadingstm
        if(!phiant.progfmap || !phiant.prog.loopp) fail
        val alpha = phiant.prog.prog
        val proc_names = alpha.get_procnames_if_deterministicp 
        val (psi,ex) = (phiant.fma, exloop.exp)
        val phisuc = (if(ex) exloop.fma else exloop).split_leadingstm
        if(!phisuc.progfmap || !phisuc.prog.loopp) fail
        if(!ex && phisuc.prog.cxp!=phiant.prog.cxp) fail
        val beta = phisuc.prog.prog
        val phi = phiant.fma
        if(!phisuc.boxp && phiant.boxp) fail
        val ren = beta.rename_prog(alpha, false)

        val initial_forward_cutfmas =  orl(()=>{goalinfo.get_goal_heuristic_info("forward").cutfmalist}, ()=>Nil)
        val initialforwardinfo = Forwardsimpinfo(simpstuff.forwardrules, initial_forward_cutfmas)

        val critvars = detintersection(psi.variables, detdifference(ren._2,ren._1))
        val newvars = variables.get_new_static_vars_if_needed(critvars, detunion(exloop.variables, seq.free), devinfo)
        val critequ = mk_con_equation(critvars, newvars)
        val repl = exloop.replace(critvars, newvars, false)

        val free_seq = seq.variables
        val free_repl_loop = repl.free
        val vars_repl_loop = repl.vars_fma
        // An equation x = y is kept when x is free in the shifted loop or y occurs among its
        // formula variables, the same rule execute_loop uses.
        val necessary_eqs = mapremove2((x: Xov, y: Xov) => 
                                      if(!(free_repl_loop contains x) && !(vars_repl_loop contains y)) fail
                                      else mkeq(x,y), ren._1, ren._2)

        val rl_test = plsimplifier.logic_test(mkseq(plant,Nil), 
          mk_conjunction(necessary_eqs), simpstuff, syoptions, initialforwardinfo, true)
        rl_test},
    ()=> Notestres) 


  /**
   * Without an fmaposlist argument, the first antecedent and first succedent formulas are tested.
   * A list that is not exactly (left, right) throws a Typeerror instead of failing.
   */
  def execute_loop_arg_test(seq: Seq, goalinfo: Goalinfo, devinfo: Devinfo, arg: Rulearg): Testresult = {
    val (antpos,sucpos) = if(!arg.fmaposlistargp) (1,1)
    else{
      val fposli = arg.thefmaposlist
      if(fposli.length!=2 || fposli(0).theloc!=Leftloc || fposli(1).theloc!=Rightloc)
        throw Typeerror(List("Illegal fmaposlistarg in execute_loop_arg_test"))
      (fposli(0).thepos, fposli(1).thepos) }
    val antfmas = seq.ant
    val sucfmas = seq.suc
    if(antfmas.length < antpos || sucfmas.length < sucpos) Notestres
    else if(exec_loop_test(antfmas(antpos-1), seq.suc(sucpos-1))) Oktestres else Notestres}

  // variable terms are kept, every other term gets a fresh variable named after its y variable
  def split_vars_terms_h(terms: List[Expr], ylist: List[Xov], fvars: List[Xov], vars: List[Xov], newvars: List[Xov], realterms: List[Expr]):
	Tuple2[List[Xov],Tuple2[List[Xov],List[Expr]]] = 
	// ylist must be at least as long as terms. Example: terms [x, f(a)] with ylist [y1, y2] give
	// vars [x, y2'], newvars [y2'] and realterms [f(a)], where y2' is fresh with y2's type and
	// flexibility. vars keeps input order while newvars and realterms are built reversed but stay
	// aligned, and fvars grows so later names stay distinct.
	if(terms.isEmpty) (vars,(newvars, realterms)) 
        else{ 
          if(terms.head.xovp) split_vars_terms_h(terms.tail, ylist.tail, fvars, vars ::: List(terms.head.asInstanceOf[Xov]),
					newvars, realterms)
          else{
             val newvar = defnewsig.newxov(lformat("~A",ylist.head), ylist.head.typ, ylist.head.flexiblep, fvars)
              split_vars_terms_h(terms.tail, ylist.tail, newvar::fvars, vars ::: List(newvar), newvar::newvars, terms.head::realterms)}}

  def split_vars_terms(terms: List[Expr], ylist: List[Xov], fvars: List[Xov]) = split_vars_terms_h(terms, ylist, fvars, Nil, Nil, Nil)


  def execute_loop(seq: Seq, antpos: Int, sucpos: Int, devinfo: Devinfo): Tree = {
    // Positions are 1-based; Gamma and Delta are the antecedent and succedent without the two
    // chosen formulas.
    val phiant = seq.ant(antpos-1).split_leadingstm
    val Gamma = remove_element(antpos, seq.ant)
    val Delta = remove_element(sucpos, seq.suc)
    if(!phiant.progfmap || !phiant.prog.loopp) fail
    val (phi,alpha,cxp) = (phiant.fma, phiant.prog.prog, phiant.prog.cxp)

    val (optctr1,phisuc1,exloop1) = 
      // An existential with exactly one bound variable around a program formula is treated as a
      // loop whose counter is that variable. Otherwise, the succedent must itself be a program
      // formula.
      if(seq.suc(sucpos-1).exp && seq.suc(sucpos-1).vl.varlist1.length==1 
         && seq.suc(sucpos-1).fma.progfmap){
           val optctr1 = Some(seq.suc(sucpos-1).vl.varlist1.head)
           val phisuc1 = seq.suc(sucpos-1).fma.split_leadingstm
           val exloop1 = Ex(seq.suc(sucpos-1).vl, phisuc1)
           (optctr1, phisuc1, exloop1)}
      else{
        if(!seq.suc(sucpos-1).progfmap) fail
        val phisuc1 = seq.suc(sucpos-1).split_leadingstm
        (None, phisuc1, phisuc1)}
    // phisuc1.prog must be loopprog and body must unify with alpha
    // if exloop1 is existentially quantified, cxp must be instatiated with same variable
    if(!phisuc1.prog.loopp) fail
    if(if(optctr1.isEmpty) cxp!=phisuc1.prog.cxp else optctr1.get!=phisuc1.prog.cxp) fail
    val (beta,psi) = (phisuc1.prog.prog,phisuc1.fma)
    val mkdbs = (p: Prog, r: Expr) => mkcprogfma(phiant,p,r)
    val mkdbssuc = (p: Prog, r: Expr) => mkcprogfma(phisuc1,p,r)
    // The antecedent strong diamond is kept as a backup when the right side is quantified or not a
    // strong diamond, and only if the succedent body fails the determinism check.
    val keepsdiap0 = phiant.sdiap && (exloop1.exp || !exloop1.sdiap) 
    val keepsdiap = keepsdiap0 && orl(()=>{ beta.get_procnames_if_deterministicp; false},()=> true)
 
    val ren = beta.rename_prog(alpha, false)
    val y_list = alpha.asgvars
    
    // Same clash handling as exec_while: critical postcondition variables are moved to fresh
    // static ones before the renaming is applied.
    val critvars = detintersection(psi.variables, detdifference(ren._2,ren._1))
    val newvars = variables.get_new_static_vars_if_needed(critvars, detunion(exloop1.variables, seq.free), devinfo)
    val critequ = mk_con_equation(critvars, newvars)
    val repl_loop = exloop1.replace(critvars, newvars, false)

    val free_seq = seq.variables
    val free_repl_loop = repl_loop.free
    val vars_repl_loop = repl_loop.vars_fma
    val necessary_eqs = mapremove2((x: Xov, y: Xov) => 
                                    if(!(free_repl_loop contains x) && !(vars_repl_loop contains y)) fail 
                                    else mkeq(x,y), ren._1, ren._2)
    val ren_exloop = repl_loop.replace(ren._1, ren._2, false)

    // seq1 adds critequ to the antecedent and puts the renamed loop at the head of the succedent.
    // Fresh names chosen below must avoid its variables.
    val seq1 = mkseq(seq.ant ::: List(critequ), ren_exloop::seq.suc.tail)
    val aloop = Loop(alpha, cxp)
    // pr1 keeps the antecedent loop as a diamond and must show the kept equations or Delta.
    val pr1 = Seq( Dia(aloop, phi) :: Gamma, mk_conjunction(necessary_eqs)  ::Delta)

     // diap and boxp case (sdiap is handled as a special case where a backup of the original loop is kept)
     orl(()=>{
       // The first alternative reads values for the assigned variables off phi. If that fails, the
       // second alternative introduces fresh variables instead.
       val y_vals = get_values_for_vars(y_list, phi, ren_exloop.variables)
       val fv_seq1 = seq1.free
       val (y_varvals,(z_vars,z_vals)) = split_vars_terms(y_vals, y_list, fv_seq1) 
       val ren_exloop0 = if(ren_exloop.exp) ren_exloop else ren_exloop.fma 
       val new_exloop = ren_exloop0.replace(y_list, y_varvals, false)
       val equ = mk_con_equation(z_vars, z_vals)
       val new_phi = mk_con_equation(y_list, y_varvals)
       // If the right loop is quantified and its postcondition mentions the counter, the counter
       // is split: kappa becomes kappa0 + kappa1 in the postcondition, kappa0 is bound by the
       // existential, and kappa1 is then replaced by the left counter cxp. E.g. n = kappa turns
       // into an existential over kappa0 with n = kappa0 + cxp.
       val new_exloop0 = if(!ren_exloop.exp || !psi.free.contains(new_exloop.fma.split_leadingstm.prog.cxp)) new_exloop
                         else{
                           val loopfma = new_exloop.fma
                           val kappa = loopfma.prog.cxp.asInstanceOf[Xov]
                           val kappa0_1 = variables.get_new_vars_if_needed(List(kappa, kappa), 
                                                                          detunion(new_exloop.variables, seq.free))
                           val kappa0 = kappa0_1.head
                           val kappa1 = kappa0_1(1)
                           val newloopfma = mkdbs(mkloop(loopfma.prog.prog, kappa0),
                                    loopfma.fma.subst(List(kappa), List(mkap(nat_add,List(kappa0,kappa1))), false, false))
                           mkex(List(kappa0),newloopfma).subst(List(kappa1),List(cxp), false, false)}
       // pr2 assumes the fresh-term equations, critequ, and that the left loop reaches a state
       // where each assigned variable equals its value (plus the backup when keepsdiap). It must
       // show the shifted succedent loop or Delta.
       val pr2 = Seq( mk_t_f_con(mk_t_f_con(equ, critequ), 
                                 if(keepsdiap) Con(Dia(aloop, new_phi), mkdbssuc(aloop,phi)) else Dia(aloop, new_phi)) :: Gamma, new_exloop0::Delta)
       mkvtree(seq, List(pr1,pr2), Text("execute loop")) },
     ()=>{
       // The fresh variables avoid everything in seq1, and phi is carried over with the assigned
       // variables replaced by them.
       val new_vars = variables.get_new_vars_if_needed(y_list, seq1.variables)
       val new_phi = mk_con_equation(y_list, new_vars)
       val phi_subst = phi.replace(y_list, new_vars, false)
       val new_exloop = (if(ren_exloop.exp) ren_exloop else ren_exloop.fma).replace(y_list, new_vars, false)
       val new_exloop0 = if(!ren_exloop.exp || !psi.free.contains(new_exloop.fma.prog.cxp)) new_exloop
                         else{
                           val loopfma = new_exloop.fma
                           val kappa = loopfma.prog.cxp.asInstanceOf[Xov]
                           val kappa0_1 = variables.get_new_vars_if_needed(List(kappa, kappa), 
                                                       detunion(new_exloop.variables, seq.free))
                           val kappa0 = kappa0_1.head
                           val kappa1 = kappa0_1(1)
                           val newloopfma = mkdbs(mkloop(loopfma.prog.prog, kappa0),
                                                 loopfma.fma.subst(List(kappa), List(mkap(nat_add,List(kappa0,kappa1))), false, false))
                           mkex(List(kappa0),newloopfma).subst(List(kappa1),List(cxp), false, false)}
       val pr2 = Seq( mk_t_f_con(critequ, 
                                 if(keepsdiap) Con(Dia(aloop, new_phi), Con(phi_subst, mkdbssuc(aloop,phi)))
                                 else Con(Dia(aloop, new_phi), phi_subst)) :: Gamma, new_exloop0::Delta)
       mkvtree(seq, List(pr1,pr2), Text("execute loop")) })}


  // Each antecedent loop formula is paired with every succedent formula that passes
  // exec_loop_test, giving (Leftloc, Rightloc) position pairs.
  def get_all_exec_loop_fmas(seq: Seq): List[List[Fmapos]] = {
     val (enantfmas, ensucfmas) = (enumerate(seq.ant), enumerate(seq.suc))
     enantfmas.flatMap({case (antpos,antfma) => 
       if(!antfma.progfmap || !antfma.prog.loopp) Nil else
       ensucfmas.flatMap({case (sucpos,sucfma) => 
         if(exec_loop_test(antfma, sucfma)) List(List(Fmapos(Leftloc,antpos), Fmapos(Rightloc,sucpos)))
         else Nil })})}

  // Same selection as exec_while_rule: fail when empty, use a single candidate directly, else ask
  // the user.
  def execute_loop_rule(seq: Seq, goalinfo: Goalinfo, testres: Testresult, devinfo: Devinfo): Ruleresult = {
    val all_posses = get_all_exec_loop_fmas(seq)
    if(all_posses.isEmpty) print_error_fail("Rule not applicable.")
    val the_pos = 
      if(1 == all_posses.length) all_posses.head
      else outputfunctions.read_execute_fmas("execute call", seq, all_posses)
    execute_loop_rule_arg(seq, goalinfo, testres, devinfo, Fmaposlistarg(the_pos))}

  // Same argument handling as execute_loop_arg_test. The result records the positions actually
  // used, including the (1,1) default.
  def execute_loop_rule_arg(seq: Seq, goalinfo: Goalinfo, testres: Testresult, devinfo: Devinfo, arg: Rulearg): Ruleresult = {
    val (antpos,sucpos) = if(!arg.fmaposlistargp) (1,1)
    else{
      val fposli = arg.thefmaposlist
      if(fposli.length!=2 || fposli(0).theloc!=Leftloc || fposli(1).theloc!=Rightloc)
        throw Typeerror(List("Illegal fmaposlistarg in execute_loop_arg_test"))
      (fposli(0).thepos, fposli(1).thepos) }
    val rtree = execute_loop(seq, antpos, sucpos, devinfo)
    Ruleresult("execute loop", rtree, Refineredtype, arg, 
               Fmaposlistrestarg(List(Fmapos(Leftloc,antpos),Fmapos(Rightloc,sucpos))), testres)}

}
