/*
 * Turns substitutions, held as a variable list and a term list in matching order, into programs,
 * and splits them by which pairs may move past assignments, calls or blocks. Most helpers recurse
 * on both lists together and keep pair order within each part they return. parsubst_to_seqasg
 * drives parsubst_one_to_seqasgs through parsubst_to_seqasgs, threading a list fb that fresh
 * variables must avoid.
 */
package kiv.expr

import kiv.prog._
import kiv.util.basicfuns._
import kiv.util.primitive._
import kiv.signature._
import kiv.printer.prettyprint

object parsubst {

  /**
   * None acts as the empty program: with one side absent the other is returned unchanged,
   * otherwise Comp(cmd1, cmd2).
   */
  def mk_compound(cmd1: Option[Prog], cmd2: Option[Prog]): Option[Prog] =
    if (cmd1.isEmpty) cmd2 else if (cmd2.isEmpty) cmd1 else Some(Comp(cmd1.get, cmd2.get))

  /**
   * Drops each pair whose test holds and keeps the rest in order; the term list must be at least
   * as long as the variable list.
   */
  def subst_remove_if[A, B](tst: (A, B) => Boolean, varlist: List[A], termlist: List[B]): (List[A], List[B]) =
    if (varlist.isEmpty) (List(), List())
    else
      (varlist.head, termlist.head) match {
        case (v, tau) =>
          val res = subst_remove_if(tst, varlist.tail, termlist.tail)
          if (tst(v, tau)) res
          else (v :: res._1, tau :: res._2) }

  def restrict_subst_to_domain[A, B](varlist: List[A], termlist: List[B], dom: Option[List[A]]): (List[A], List[B]) =
    if (dom.isEmpty) (varlist, termlist) else subst_remove_if((v: A, tau: B) => !dom.get.contains(v), varlist, termlist)

  def subst_split[A, B](tst: (A, B) => Boolean, varlist: List[A], termlist: List[B]): ((List[A], List[B]), (List[A], List[B])) =
    if (varlist.isEmpty) ((List(), List()), (List(), List()))
    else
      (varlist.head, termlist.head) match {
        case (v, tau) =>
          subst_split(tst, varlist.tail, termlist.tail) match {
            case (pos, neg) =>
              if (tst(v, tau)) ((v :: pos._1, tau :: pos._2), neg)
              else (pos, (v :: neg._1, tau :: neg._2))
          }
      }

  /**
   * Picks, for each old variable in turn, the first candidate with the same type and flexibility
   * and removes it, so no candidate is picked twice; with no match it prints a message and calls
   * fail.
   */
  def select_vars_from(old_vs: List[Xov], poss_vs: List[Xov]): List[Xov] =
    if (old_vs.isEmpty) List()
    else {
      val old_v = old_vs.head
      val new_v = orl(() => find((poss_v: Xov) => old_v.typ == poss_v.typ && old_v.flexiblep == poss_v.flexiblep, poss_vs),
                      () => { println(prettyprint.lformat("'ps::select-vars-from': No variable found for '~A'! Should never occur!", old_v))
                              fail })
      new_v :: select_vars_from(old_vs.tail, remove(new_v, poss_vs))
    }

  /**
   * Quantifies phi over vl after pulling leading assignments that split_leading_asgs frees from vl
   * out in front. For example, with vl = y, <x:=1; y:=2> fma becomes <x:=1> Ex y. <y:=2> fma; if
   * nothing of the program remains, the body is just fma.
   */
  def move_out_asgs(vl: Vl, phi: Expr, allp: Boolean): Expr =
    if (!phi.diap && !phi.boxp && !phi.sdiap) if (allp) All(vl, phi) else Ex(vl, phi)
    else {
      val asgs_pr = phi.prog.split_leading_asgs(vl.varlist1)
      if (asgs_pr._1.isEmpty) if (allp) All(vl, phi) else Ex(vl, phi)
      else {
        val new_pr = asgs_pr._2
        val new_body = if (new_pr.isEmpty) phi.fma else if (phi.diap) exprconstrs.mkdia(new_pr.get, phi.fma)
                                                        else if (phi.sdiap) exprconstrs.mksdia(new_pr.get, phi.fma)
                                                        else exprconstrs.mkbox(new_pr.get, phi.fma)
        val new_ex = if (allp) All(vl, new_body) else Ex(vl, new_body)
        if (phi.diap) exprconstrs.mkdia(asgs_pr._1.get, new_ex)
        else if (phi.sdiap) exprconstrs.mksdia(asgs_pr._1.get, new_ex)
        else exprconstrs.mkbox(asgs_pr._1.get, new_ex)
      }
    }

  /**
   * Pairs whose variable lies in vars get a fresh variable of the same name, type and flexibility
   * that avoids fb. Returns the untouched pairs, the pairs with the fresh variable instead, and
   * the old-to-fresh renaming. Each fresh variable joins fb before the tail is processed, so later
   * ones differ from it.
   */
  def split_subst[A](varlist: List[Xov], termlist: List[A], vars: Option[List[Xov]], fb: List[Xov]): ((List[Xov], List[A]), (List[Xov], List[A]), (List[Xov], List[Xov])) =
    if (varlist.isEmpty) ((List(), List()), (List(), List()), (List(), List()))
    else
      (varlist.head, termlist.head) match {
        case (x, tau) =>
          if (!vars.isEmpty && vars.get.contains(x)) {
            val newx = defnewsig.newxov(x.xovsym.name, x.typ, x.flexiblep, fb)
            val (sub1, sub2, sub3) = split_subst(varlist.tail, termlist.tail, vars, newx :: fb)
            (sub1, (newx :: sub2._1, tau :: sub2._2), (x :: sub3._1, newx :: sub3._2))
          } else {
            val (sub1, sub2, sub3) = split_subst(varlist.tail, termlist.tail, vars, fb)
            ((x :: sub1._1, tau :: sub1._2), sub2, sub3)
          }
      }

  // one single assignment per substituted variable, composed sequentially
  def seqsubst_to_seqasg(varlist: List[Xov], termlist: List[Expr]): Option[Prog] =
    if (varlist.isEmpty) None else mk_compound(Some(Parasg1(List(asgconstrs.mkasg(varlist.head,termlist.head)))), seqsubst_to_seqasg(varlist.tail, termlist.tail))

  /**
   * All pairs become one parallel assignment, so every term reads pre-assignment values; an empty
   * substitution gives None.
   */
  def parsubst_to_parasg(varlist: List[Xov], termlist: List[Expr]): Option[Prog] =
    if (varlist.isEmpty) None else Some(Parasg1(mapcar2((vari : Xov, term : Expr) => Asg(vari,term),varlist, termlist)))

  def remove_substs_for_vars[A, B](varlist: List[A], termlist: List[B], vars: List[A]): (List[A], List[B]) =
    subst_remove_if((v: A, tau: B) => vars.contains(v), varlist, termlist)

    // Adds v := rho to the sequential form of a parallel substitution. vasg1 lists asg1's
    // variables with the last assignment first, and vtasg1 their terms' variables in the same
    // order; asg1 is left-nested, so its prog2 is the last assignment. For the swap x := y, y :=
    // x, the result is z := x; x := y; y := z.
    def  parsubst_one_to_seqasgs(v: Xov, rho: Expr, varrho: List[Xov], vasg1:List[Xov], vtasg1:List[List[Xov]], asg1: Option[Prog], asg2: Option[Prog], asg3: Option[Prog], fb: List[Xov]): (List[Xov], List[List[Xov]], Option[Prog], Option[Prog], Option[Prog], List[Xov]) =
    // If rho reads no variable assigned so far, v := rho can go last: rho still sees old values,
    // and earlier terms have already read the old v.
    if (detintersection(varrho, vasg1).isEmpty)
      (v::vasg1, varrho::vtasg1, mk_compound(asg1,Some(progconstrs.mkparasg1(List(asgconstrs.mkasg(v,rho))))), asg2, asg3, fb) //it+
    else if (vtasg1.head.contains(v)){//it1n
      val z=defnewsig.newxov(v.xovsym.name,v.typ,v.flexiblep,fb)
      (vasg1, vtasg1, asg1, mk_compound(Some(Parasg1(List(Asg(v,z)))),asg2),
       mk_compound(Some(Parasg1(List(Asg(z,rho)))),asg3), z::fb)}
    else if (vasg1.tail.isEmpty)//it1
      (List(vasg1.head,v),List(vtasg1.head,varrho),
       mk_compound(Some(Parasg1(List(Asg(v,rho)))),asg1), asg2, asg3, fb)
    else{//it
      val (vas1, vtas1, as1, as2, as3, newfb)=
        parsubst_one_to_seqasgs(v,rho,varrho,vasg1.tail,vtasg1.tail,Some(asg1.get.prog1),asg2,asg3,fb)
      (vasg1.head::vas1,vtasg1.head::vtas1,mk_compound(as1,Some(asg1.get.prog2)),as2,as3, newfb)
    }

  /*input: substitution, variables already assigned by asg1 and the variables of their terms*/
  /*output: three sequences of parasgs:
    asg1: assignments v := rho that need no new variable.
    asg2: changes x to newx.
    asg3: changes newx to term of substitution.*/
  def parsubst_to_seqasgs(varlist : List[Xov], termlist : List[Expr], vasg1: List[Xov], vtasg1:List[List[Xov]], asg1 : Option[Prog], asg2 : Option[Prog], asg3 : Option[Prog], fb : List[Xov]) : (List[Xov], List[List[Xov]], Option[Prog], Option[Prog] ,Option[Prog]) =
    if (varlist.isEmpty)
      (vasg1, vtasg1, asg1, asg2, asg3)
    else {val v=varlist.head
          val rho=termlist.head
          val varrho=rho.vars_term
          val (vas1, vtas1, as1, as2, as3, newfb) =
            parsubst_one_to_seqasgs(v, rho, varrho, vasg1, vtasg1, asg1, asg2,asg3, fb)
          parsubst_to_seqasgs(varlist.tail, termlist.tail, vas1, vtas1, as1, as2, as3, newfb)}

  def parsubst_to_seqasg(varlist : List[Xov], termlist : List[Expr], fb : List[Xov]) : Option[Prog] = {
    val result=parsubst_to_seqasgs(varlist, termlist, List(), List(), None, None, None, fb)
    // asg3 runs first so fresh variables capture terms from old values, then asg1, then asg2,
    // which copies the fresh variables into their targets.
    mk_compound(result._5,mk_compound(result._3,result._4))}

  // splits a substitution into the part that can not and the part that can be shifted over the assignments
  def shiftable_it(varlist: List[Xov], termlist: List[Expr ], asgvars: List[Xov]): ((List[Xov], List[Expr]), (List[Xov], List[Expr]))  =
    if (varlist.isEmpty) ((List(), List()), (List(), List()))
    else (varlist.head, termlist.head) match {
      case (x, tau) =>
	val (sub1, sub2) = shiftable_it(varlist.tail, termlist.tail, asgvars)
        if (!asgvars.contains(x) && detintersection(tau.vars_term, asgvars).isEmpty)
          (sub1, (x :: sub2._1, tau ::sub2._2))
        else ((x :: sub1._1, tau :: sub1._2), sub2)
    }

  def shiftable_if[A](varlist: List[A], termlist: List[Expr ], vars: List[A], asgvars: List[Xov]): ((List[A], List[Expr]), (List[A], List[Expr])) =
    if (varlist.isEmpty) ((List(), List()), (List(), List()))
    else (varlist.head, termlist.head) match {
      case (x, tau) =>
	val (sub1, sub2) = shiftable_if(varlist.tail, termlist.tail, vars, asgvars)
       // A pair moves only when its variable is outside vars and free_expr_bag yields Some with no
       // variable in asgvars; a None keeps the pair in place.
       if (!vars.contains(x) && {val fvs=tau.free_expr_bag; (!fvs.isEmpty && detintersection(fvs.get, asgvars).isEmpty)})
          (sub1, (x :: sub2._1, tau ::sub2._2))
       else ((x :: sub1._1, tau :: sub1._2), sub2)}

  // Three parts: pairs over topvars that stay, pairs outside topvars, and a renaming for variables
  // in topvars and varvars whose term is itself a variable.
  def shiftable_call(varlist: List[Xov], termlist: List[Expr ], topvars: List[Xov], varvars: List[Xov]): ((List[Xov], List[Expr]), (List[Xov], List[Expr]), (List[Xov], List[Xov]))  =
    if (varlist.isEmpty) ((List(), List()), (List(), List()), (List(), List()))
    else (varlist.head, termlist.head) match {
      case (x, tau) =>
	 val (sub12,sub3,sub4) = shiftable_call(varlist.tail, termlist.tail, topvars, varvars)
         if (topvars.contains(x))
           // The tail is split first, so if two such pairs map to the same variable, the later one
           // enters the renaming and the earlier one stays.
           if (tau.xovp && !(sub4._2).contains(tau.asInstanceOf[Xov]) && varvars.contains(x))
             (sub12,sub3,(x :: sub4._1,tau.asInstanceOf[Xov]::sub4._2))
           else
             ((x :: sub12._1, tau ::sub12._2), sub3, sub4)
         else (sub12,(x :: sub3._1, tau ::sub3._2), sub4)
     }

  def valid_replacement(v: Expr, rv: Expr): Boolean =
    ((v.statxovp && rv.statxovp) || (v.dynxovp && rv.dynxovp)) && v.typ == rv.typ

  // Both put pairs with a static variable first when the term passes rigidplfmap, or
  // unprimedplfmap for shiftable_tl_pre.
  def shiftable_tl_sub(varlist: List[Expr], termlist: List[Expr]) : ((List[Expr], List[Expr]), (List[Expr], List[Expr])) =
    subst_split((v: Expr, tau: Expr) => v.statxovp && tau.rigidplfmap, varlist, termlist)
  def shiftable_tl_pre(varlist: List[Expr], termlist: List[Expr]) : ((List[Expr], List[Expr]), (List[Expr], List[Expr])) =
    subst_split((v: Expr, tau: Expr) => v.statxovp && tau.unprimedplfmap, varlist, termlist)

  def shiftable_vblock[A](varlist: List[A], termlist: List[Expr], vars: List[A], asgvars: List[Xov]): ((List[A], List[Expr]), (List[A], List[Expr]))  =
    if (varlist.isEmpty) ((List(), List()), (List(), List()))
    else (varlist.head, termlist.head) match {
      case (x, tau) =>
	val (sub1, sub2) = shiftable_vblock(varlist.tail, termlist.tail, vars, asgvars)
        // A pair stays when its variable is outside vars or its term reads a variable of asgvars;
        // only the rest move to the second part.
        if (!vars.contains(x) || !detintersection(asgvars, tau.vars_term).isEmpty)
          ((x :: sub1._1, tau :: sub1._2), sub2)
        else (sub1, (x :: sub2._1, tau :: sub2._2))
    }
}
