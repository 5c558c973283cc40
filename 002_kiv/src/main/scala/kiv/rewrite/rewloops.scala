/*
 * Search helpers for rewriting applications of associative and associative-commutative functions:
 * they pick single elements, sub-multisets or prefixes out of flattened argument lists and pass
 * each candidate to a callback, returning the first non-null result, with null meaning no match
 * throughout. The numeral reducers merge pairs of numerals through numeralfuns, adjacent pairs for
 * associative symbols and any pair for commutative ones. The side-formula and forward-rule tests
 * match rule patterns against the sequent held in a SimpExpEnv, first taking a snapshot of its
 * used-rule state and writing it back on their failure paths. The call_* functions rebuild a term
 * and try one rewrite step on it.
 */
package kiv.rewrite

import kiv.expr._
import kiv.gui.dialog_fct
import kiv.signature.globalsig
import kiv.simplifier._
import kiv.util._
import primitive._
import basicfuns._
import Acmatch._

object rewloops {

  /**
   * Delegates straight to detunion; only the argument order is fixed here.
   */
  def nunion[T](x : List[T], y : List[T]) = detunion(x, y)
  
  // calls fun with acargs minus the first occurrence of new_acop, null if new_acop does not occur
  def loop_for_constant(acargs : List[Expr], new_acop : Expr,
                        fun : List[Expr] => Expr) : Expr = {
    // iargs collects the elements already passed in order, so the list given to fun keeps the
    // original order; for [a,b,c] and new_acop b, fun receives [a,c].
    var iargs = List[Expr]()
    var rargs = acargs
    while(!rargs.isEmpty) {
      val acarg = rargs.head
      // Whatever fun returns is returned, including null, so after the first match no later
      // occurrence is tried.
      if (acarg == new_acop) return fun(append(iargs, rargs.tail))
      rargs = rargs.tail
      iargs = iargs :+ acarg 
 
    }
    return null
  }
  
  
  def find_numeral(numer : Expr, arglist : List[Expr],
                   fun : List[Expr] => Expr, simp : Csimprule) : Expr =  {
     // A non-numeral only triggers a warning on stderr; the search still goes on with it.
     if (!numer.numeralp) System.err.println ("Call of find_numeral with illegal rule "+simp.thecsimpseq)
     // Only one equal occurrence is removed, so for [2,x,2] with numer 2 fun receives [x,2].
     if (arglist.contains(numer)) fun(remove_equal_once(numer, arglist)) else null
  }
  
  def find_any_numeral(arglist : List[Expr],
                   fun : (Expr, List[Expr]) => Expr) : Expr =  {
     // Takes the first numeral in list order; fun gets it together with the list minus one equal
     // occurrence.
     val nume = arglist.find(_.numeralp)
     if (nume.isEmpty) null else 
     fun(nume.get, remove_equal_once(nume.get, arglist))
  }
  
  
  
  //fun gets as args: acarg, list of acargs - except acarg, flattened arglist of term new_acarg
  def loop_for_acap(acargs : List[Expr], fct : Expr,
                    fun : (Expr, List[Expr], List[Expr]) => Expr) : Expr = {
    var racargs = acargs
    while (!racargs.isEmpty) {
      val new_acarg = racargs.head
      racargs = racargs.tail
      // fct is compared by reference (eq), so only applications built with that very function
      // object qualify.
      if (new_acarg.app && (fct eq new_acarg.fct)) {
        // Removes the first element equal to new_acarg, which may be an earlier duplicate; the
        // rest is the same multiset either way.
        val new_acargs = remove_equal_once(new_acarg, acargs)
        // The arguments of the inner application are flattened with respect to fct before fun sees
        // them, so nested applications of fct count as one level.
        val new_acarglist = fct.flatten_a_op(new_acarg.termlist)      
        val res = fun(new_acarg, new_acargs, new_acarglist)
        // A null result moves on to the next candidate; equal duplicates are each tried again.
        if (res!=null) return res
      }
    }
    return null
  }
  
  /*
   * like loop_for_acap, but without flattening the arglist
   */
  def loop_for_nonacap(acargs : List[Expr], fct : Expr, 
                       fun : (Expr, List[Expr]) => Expr) : Expr = {
    var racargs = acargs
    while (!racargs.isEmpty) {
      val new_acarg = racargs.head
      racargs = racargs.tail
      if (new_acarg.app && (fct eq new_acarg.fct)) {
        val new_acargs = remove_equal_once(new_acarg, acargs)        
        val res = fun(new_acarg, new_acargs)
        if (res!=null) return res
      }
    }
    return null
  }
  
  /*
   * knen alle vorkommenden expression herausfiltrieren, die applikationen sind mit anzahl n,
   * also einstellig, zweistellig etc.
   * Es muss nicht die gleiche Funktion vorkommen!
   */
   def loop_for_anyap(acargs : List[Expr], n : Int, 
                       fun : (Expr, List[Expr]) => Expr) : Expr = {
    var racargs = acargs
    while (!racargs.isEmpty) {
      val new_acarg = racargs.head
      racargs = racargs.tail
      // Any function symbol qualifies, as long as its argument count is exactly n.
      if (new_acarg.app && new_acarg.termlist.length==n) {
        val new_acargs = remove_equal_once(new_acarg, acargs)        
        val res = fun(new_acarg, new_acargs) 
        if (res!=null) return res
      }
    }
    return null
  }

  
  /*
   * For every term of termlist an element of acargs equal modulo ac is searched and removed.
   * If all are found, fun is called with the remaining acargs, otherwise null.
   * At least nrrest elements have to remain.
   * The usedrules of expenv are updated and restored again if the result is null.
   */    
  def equal_mod_ac_sublist(expenv : SimpExpEnv, termlist : List[Expr],  
                               acargs : List[Expr], fun : List[Expr] => Expr, nrrest : Int) :  Expr = {
    // Too few elements to cover termlist and still leave nrrest behind: give up before touching
    // the used-rule state.
    if(acargs.length < termlist.length+nrrest) return null
    val saved_ur = expenv.env_used.usedrules
    val saved_rn : Int = expenv.env_used.usedrulno
    // Seeds the acmatch state with the current used rules, so that the rules it records during the
    // eql_mod_ac comparisons can be read back afterwards.
    init_acmatch(expenv.env_used.usedrules, expenv.env_used.usedrulno)
    var racargs = acargs
    var res : Expr = null
    var rterms = termlist
    var stop = false
    while (!stop && !rterms.isEmpty) {
      val te = rterms.head
      rterms = rterms.tail
      // Each term takes the first remaining element equal to it modulo ac; an element removed once
      // cannot be matched again by a later term.
      val acarg = racargs.find(_.eql_mod_ac(te))
      if (acarg.isEmpty) stop = true else {
        racargs = remove_equal_once(acarg.get, racargs)
      }
    }
    val (us, ur) = get_acmatch_usedrules
    // The rules gathered are written back even when a term was not found; the next steps undo this
    // if no result follows.
    expenv.env_used.usedrules = us; expenv.env_used.usedrulno = ur    
    if (!stop) res = fun(racargs)
    // Covers both failures, a missing term and fun returning null, by restoring the usedrules and
    // usedrulno saved on entry.
    if (res==null) {expenv.env_used.usedrules = saved_ur; expenv.env_used.usedrulno = saved_rn}
    return res
  }
 
  // like equal_mod_ac_sublist, but termlist is compared in order with the first elements of aargs
  def equal_mod_a_sublist(expenv : SimpExpEnv, termlist : List[Expr], aargs : List[Expr],
                          fun : List[Expr] => Expr, nrrest : Int) : Expr = {
    val len = termlist.length
    if (aargs.length < len+nrrest) return null
    val saved_ur = expenv.env_used.usedrules
    val saved_rn : Int = expenv.env_used.usedrulno
    init_acmatch(expenv.env_used.usedrules, expenv.env_used.usedrulno)
    var res : Expr = null
    var i = 0
    var stop = false
    while(!stop && i<len) {
      i = i+1
      // i is raised before the lookup, so positions 1 to len are compared pairwise with no
      // reordering, unlike the search in equal_mod_ac_sublist.
      if (!get(i, termlist).eql_mod_ac(get(i, aargs))) stop = true
    }
    val (us, ur) = get_acmatch_usedrules
    expenv.env_used.usedrules = us; expenv.env_used.usedrulno = ur
    // The elements after the matched prefix are handed on; for termlist [x,y] and aargs [x,y,z],
    // fun receives [z].
    if (!stop) res = fun(aargs.drop(len))
    if (res==null) {expenv.env_used.usedrules = saved_ur; expenv.env_used.usedrulno = saved_rn}
    res
  }
  

  /*
   * Tries selections of low up to high0 elements of acargs (high0 bounded depending on the
   * number of acargs) as arguments of acsym; fun gets the built term and the remaining arguments.
   */ 
  def gen_search_ac(acargs : List[Expr], acsym : Expr, simp : Anysimpl,
                    low : Int, high : Int, fun : (Expr, List[Expr]) => Expr) : Expr = {
    // Bounds the selection size so the subset search stays small. With more than 6 arguments and
    // low 1 it stops at 3 (len 8, high 5 gives 3); with low 2 at most two sizes beyond low are
    // tried (high 7 gives 4). With 6 or fewer arguments the limits are 4 and low+3.
    dialog_fct.check_stop_overflow(acsym)
    val len = acargs.length
    val high0 = if (len>6) 
                  if(low==1) (if (high>3) 3 else high) 
                  else 
                    (if ((high-low)>2) low+2 else high)
                else
                  if(low==1) 
                    (if (high>4) 4 else high)
                  else 
                    (if ((high-low)>3) low+3 else high)
    var i = low
    while (i<=high0) {
      // Each size i is tried fully, in increasing order, before the next one, so smaller
      // selections win.
      val res = gen_search_ac_h(Nil, acargs, len, acsym, i, fun, Nil)
      if (res!=null) return res
      i += 1
    }
    return null
  }
  
  /*
   * chooses count elements of acargs as arguments for acsym, the other arguments are passed to fun.
   * returns the first non-null result of fun
   */
  def gen_search_ac_h(alreadytried : List[Expr], acargs : List[Expr], acarglen : Int,
                      acsym : Expr, count : Int, fun : (Expr, List[Expr]) => Expr,
                      permargs : List[Expr]) : Expr =
    {
      dialog_fct.check_stop_overflow(acsym)
      // permargs was built by consing, so it holds the chosen elements in reverse and
      // mkrevassocterm receives them that way; the remainder is the skipped elements, reversed,
      // followed by the untried tail.
      if (count==0) fun(acsym.mkrevassocterm(permargs), revappend(alreadytried, acargs))
      else {
        // First branch: include the head. For [a,b,c] and count 2 the order is {a,b} with rest
        // [c], then {a,c} with [b], then {b,c} with [a].
        val res = gen_search_ac_h(alreadytried, acargs.tail, acarglen-1, acsym, count-1, fun,
                                acargs.head::permargs)
        res match {
          case null  =>
            // acarglen is the length of acargs, tracked alongside it. Skipping the head is only
            // possible while more elements remain than must still be picked; count must not exceed
            // acarglen, since acargs.head is taken whenever count is positive.
            if (acarglen>count) 
              gen_search_ac_h(acargs.head::alreadytried, acargs.tail, acarglen-1, 
                                   acsym, count, fun, permargs)
            else null
          case res => res
        }
      }
    }
  
  
  def gen_search_a(acargs : List[Expr], acsym : Expr, simp : Anysimpl,
                   low : Int, high : Int, fun : (Expr, List[Expr]) => Expr) : Expr = {
    var i = low
    while(i<=high) {
      dialog_fct.check_stop_overflow(acsym)
      // The first i arguments form the new term and the rest follow in order; for i beyond the
      // list length, take gives all of them and fun receives an empty rest.
      val res = fun(acsym.mkassocterm(acargs.take(i)), acargs.drop(i))
      if (res!=null) return res
      i = i+1
    }
    return null
  }
  
  
  
  def reduce_numfun(numfun : Symbol, arglist : List[Expr], com : Boolean) : List[Expr] = {
      if (com) {
      // Commutative case: numerals can be combined regardless of position, so they are split off,
      // reduced and put in front of the non-numerals; null if no numerals exist or none combine.
      val (numops, nonnumops) = listfct.detdivide((_: Expr).numeralp, arglist)
      if (numops.isEmpty) return null
      val rednumops = reduce_ac_numfun(numfun, numops)
      if (rednumops == null) return null
      else append(rednumops, nonnumops)
    }
    else reduce_a_numfun(numfun, arglist.head, arglist.tail)
  }
  
  // reduces a numfun. If it cannot be reduced returns null, otherwise the new arglist
  def reduce_a_numfun(numfun : Symbol, arg : Expr, arglist : List[Expr]) : List[Expr] =
    if (arglist.isEmpty) null
    else {
      // The tail is reduced first, right to left; rargli is the reduced tail or, if nothing
      // changed, the original one.
      val redargli = reduce_a_numfun(numfun, arglist.head, arglist.tail)
      val rargli = if (redargli==null) arglist else redargli
      // Only neighbouring numerals are merged. For [x,2,3], with call_numeralfun turning 2 and 3
      // into n, the inner call returns [n] and the result is [x,n].
      if (arg.numeralp && rargli.head.numeralp) {
        val redarg12 = numeralfuns.call_numeralfun(numfun, List(arg, rargli.head))
        // The pair does not combine: null if the tail was also unchanged, otherwise arg in front
        // of the reduced tail.
        if (redarg12 == null) if (redargli==null) return null else (arg::redargli)
        else {
          // The merged numeral may combine again with the next element, so the reduction restarts
          // from it.
          val res = reduce_a_numfun(numfun, redarg12, rargli.tail)
          if (res == null) return (redarg12 :: rargli.tail)
          else return res
        }
      }
      else
        if (redargli==null) return null
        else (arg::redargli)
    }
  
  def reduce_ac_numfun(numfun : Symbol, numargs : List[Expr]) : List[Expr] = {
    if (numargs.isEmpty) null
    else {
      // Reduces the tail first, then tries to combine the head with any element of the reduced
      // tail.
      val rednumargs = reduce_ac_numfun(numfun, numargs.tail)
      val rnumargs = if (rednumargs == null)  numargs.tail else rednumargs
      val res = reduce_ac_numfun_h(numfun, numargs.head, rnumargs, List())
      if(res!=null) res
      else
        // null signals that neither step changed anything.
        if (rednumargs==null) return null
        else return (numargs.head::rednumargs)
    }
  }
  
  def reduce_ac_numfun_h(numfun : Symbol, numarg : Expr, numargs : List[Expr],
                         triedargs : List[Expr]) : List[Expr] = {
    if (numargs.isEmpty) null
    else {
      // Tries numarg against each element in turn; triedargs collects those that did not combine,
      // in reverse.
      val redarg = numeralfuns.call_numeralfun(numfun, List(numarg, numargs.head)) 
      if (redarg != null) {
        // revappend restores the original order of the skipped elements before the rest. The
        // merged value is then tried against all of them again, so chains such as a with b, then
        // the result with c, are found.
        val tryagainargs = revappend(triedargs, numargs.tail)
        val res = reduce_ac_numfun_h(numfun, redarg, tryagainargs, List())
        if (res == null) redarg::tryagainargs
        else res
      }
      else reduce_ac_numfun_h(numfun, numarg, numargs.tail, numargs.head::triedargs)
    }
  }
  
  
  /**
   * Calls fun on each split of acargs into a prefix firstn and the remaining restn, for prefix
   * lengths 0 to len-1; for [a,b,c] and len 2: fun([a,b,c], []) and then fun([b,c], [a]).
   */
  def loop_thru_start(acargs : List[Expr], len : Int,
                      fun : (List[Expr], List[Expr]) => Expr) : Expr = {
    var firstn = List[Expr]();
    var i= 0
    var restn = acargs
    while (!restn.isEmpty && i<len) {
      val res = fun(restn, firstn)
      if (res !=null) return res
      else {
        firstn = firstn :+ restn.head
        restn = restn.tail
        i=i+1
      }
    }
    return null
  }

  
  /*
   * Tests, if subst+formulalisten SI_matches with an instance of the rule.
   * In case yes: The instantiation of the rules extravariables is returned, otherwise null.
   */
  def fun_sidefmatest_noconds(subst : List[(Xov, Expr)], anteqp : List[Expr], antpredp : List[Expr], suceqp : List[Expr],
                              sucpredp : List[Expr], extravars : List[Xov], expenv : SimpExpEnv,
                              simp : Anysimpl) : List[Expr] = {
    // Snapshot of the used-rule state, written back below if the match or the delta test fails.
    val save_usedenv = expenv.env_used.copy()
    // bool_true is matched, so only the side-formula patterns and the substitution decide the
    // outcome; the second element of the result holds the instantiations of extravars.
    val optres = globalsig.bool_true.acmatchrec(expenv.env_used, subst, anteqp, antpredp, suceqp,
                                                sucpredp, extravars, expenv.env_strseq.anteqs,
                                                expenv.env_strseq.antpreds, expenv.env_strseq.suceqs, expenv.env_strseq.sucpreds,
                                                Nil, false, simp.csimprule.thecsimpseq)
    val instvars = if (optres.isEmpty) null else optres.get._2
    // && binds tighter than ||, so delta_comp runs only when a match was found and env_dlprogp is
    // set.
    if (instvars == null || 
        expenv.env_dlprogp && !delta_comp(subst, extravars, instvars, simp, expenv.env_strseq)) {
      expenv.env_used.writeback(save_usedenv)
      return null
    }
    else
      return instvars
  }
  
  
  def delta_comp(subst : List[(Xov, Expr)], extravars : List[Xov], instvars : List[Expr], simp : Anysimpl, strseq : Structseq) : Boolean = {
    val vars = subst.map(_._1)
    val terms = subst.map(_._2)
    // vars and extravars are paired by position with terms and instvars, so instvars must list the
    // extravars' instances in the same order.
    val allvars = vars:::extravars
    val allterms = terms:::instvars
    val inst_simpl = simp.predsimplfma.subst(allvars, allterms, false, false)
    val inst_complex = simp.predcomplexfma.subst(allvars, allterms, false, false)
    // The deltas of the instantiated complex and simplified formulas are each reduced to the part
    // not given by strseq; the rule applies only when these parts agree.
    val not_given_strseq_left = inst_complex.delta.not_given_strseq(strseq)
    val not_given_strseq_right = inst_simpl.delta.not_given_strseq(strseq)
    
    //if deltas are equal, then return true. Otherwise return false.
    val res = not_given_strseq_left.strseq_equal(not_given_strseq_right)
    if (res) return true else return false
  }
  
  /*
   * returns instvars if the conditions match, null otherwise.   
   */
  def fun_sidefmatest_conds(subst : List[(Xov, Expr)], anteqp : List[Expr], antpredp : List[Expr], suceqp : List[Expr],
                            sucpredp : List[Expr], extravars : List[Xov], anteqp2 : List[Expr], antpredp2 : List[Expr], 
                            suceqp2 : List[Expr], sucpredp2 : List[Expr], 
                            condlistp : List[Expr], expenv : SimpExpEnv, simp : Anysimpl) : List[Expr] = {
    val save_usedenv = expenv.env_used.copy()
    
    // defaultbranch:
    if (expenv.env_level < globalsimpopts.simp_maxlevel) {
      // The conditions are folded left into a conjunction, [c1,c2,c3] giving Con(Con(c1,c2),c3),
      // and condlistp must be non-empty; the match returns the instantiated condition along with
      // the extravar instances.
      val condit_instvars = condlistp.tail.foldLeft(condlistp.head)(FormulaPattern.Con(_,_)).asInstanceOf[AcmatchExpr].acmatchrec(expenv.env_used, subst, anteqp, antpredp, suceqp,
                                                                  sucpredp, extravars, expenv.env_strseq.anteqs,
                                                                  expenv.env_strseq.antpreds, expenv.env_strseq.suceqs, expenv.env_strseq.sucpreds, 
                                                                  Nil, false, simp.csimprule.thecsimpseq)
      if (condit_instvars.isEmpty || 
          expenv.env_dlprogp && !delta_comp(subst, extravars, condit_instvars.get._2, simp, expenv.env_strseq)) {
        expenv.env_used.writeback(save_usedenv)
        return null
      } 
     else {
        val (condit, instvars) = condit_instvars.get
        
       val newexpenv = expenv.setnoDLprog
       // Conditions that are already true or false are not simplified; false leads to the
       // write-back below.
       val testres = if (condit != globalsig.bool_true && condit != globalsig.bool_false)
                      try{
                        newexpenv.setSucInvnoDiscNoFirstround.simplify_expr0_check(condit, expenv.env_strseq.anteqs)
                      }
                      catch {case e : Throwable => expenv.env_used.writeback(save_usedenv); throw e}
                     else condit
       if (testres == globalsig.bool_true) {
         // On success only alreadyforwarded and first_round are reset to the snapshot; other
         // changes made while simplifying the condition are kept.
         expenv.env_used.alreadyforwarded = save_usedenv.alreadyforwarded
         expenv.env_used.first_round = save_usedenv.first_round
         return instvars
       }
       else {
         expenv.env_used.writeback(save_usedenv)
         return null
       }
     }
    }

    else {
      // maximal level: only match against the second formula lists, conditions are not simplified
      val res = globalsig.bool_true.acmatchrec(expenv.env_used, subst, anteqp2, antpredp2, suceqp2, sucpredp2, extravars,
                                               expenv.env_strseq.anteqs, expenv.env_strseq.antpreds, expenv.env_strseq.suceqs,
                                               expenv.env_strseq.sucpreds, Nil, false, simp.csimprule.thecsimpseq)
      if (res.isEmpty) {
        expenv.env_used.writeback(save_usedenv)
        null
      }
      else res.get._2
    }
     
  }
  
  
  // forwardsimp funs
   
  
  def fun_forwardsimpl_noconds(subst : List[(Xov, Expr)], rule : Csimprule, targetfmap : Expr,
                  anteqp : List[Expr], antpredp : List[Expr], 
                  suceqp : List[Expr], sucpredp : List[Expr], 
                  expenv : SimpExpEnv, simp : Anysimpl) : Expr = {
    val save_usedenv = expenv.env_used.copy()
    // alreadyforwarded is passed to the match, and the first element of the result is the
    // instantiated target formula.
    val res = targetfmap.acmatchrec(expenv.env_used, subst, anteqp, antpredp, suceqp,
                                    sucpredp, Nil, 
                                    expenv.env_strseq.anteqs, expenv.env_strseq.antpreds, expenv.env_strseq.suceqs, expenv.env_strseq.sucpreds, 
                                    expenv.env_used.alreadyforwarded, false, simp.csimprule.thecsimpseq)
    if (res.isEmpty) 
      {
        expenv.env_used.writeback(save_usedenv)
		return null
      }
    
    val ru : Userule = new Csimpforward(rule.thecsimpseq)
    // The result is returned only if pushur accepts the Csimpforward record; it is then prepended
    // to alreadyforwarded.
    if (expenv.env_used.pushur(ru)) {
      expenv.env_used.alreadyforwarded=res.get._1 :: expenv.env_used.alreadyforwarded
      res.get._1
    }
    else 
      {
      null
      }
  }
  
  
  /*
   * matches the target formula together with the conditions and checks by simplification
   * whether the instantiated conditions are true.
   */
  def fun_forwardsimpl_conds(subst : List[(Xov, Expr)], rule : Csimprule, targetfmap : Expr, 
                             condlistp : List[Expr], 
                             anteqp : List[Expr], antpredp : List[Expr], 
                             suceqp : List[Expr], sucpredp : List[Expr], 
                             anteqp2 : List[Expr], antpredp2 : List[Expr], 
                             suceqp2 : List[Expr], sucpredp2 : List[Expr], 
                             expenv : SimpExpEnv, simp : Anysimpl) : Expr = {
    if (expenv.env_level < globalsimpopts.simp_maxlevel)  {
      // The target and the folded conditions are matched as one conjunction, so fma1 of the
      // instance is the target and fma2 the conditions.
      val phi = FormulaPattern.Con(targetfmap, condlistp.tail.foldLeft(condlistp.head)(FormulaPattern.Con(_,_)))
      val mfma_mcond_inst = phi.acmatchrec(expenv.env_used, subst, anteqp, 
                                           antpredp, suceqp, sucpredp, 
                                           Nil, expenv.env_strseq.anteqs, expenv.env_strseq.antpreds,
                                           expenv.env_strseq.suceqs, expenv.env_strseq.sucpreds,
                                           expenv.env_used.alreadyforwarded, true, simp.csimprule.thecsimpseq)
      if (mfma_mcond_inst.isEmpty) {
        return null
      } 
      else {
        // The snapshot is taken after the match, so the write-backs below return to the state the
        // match left.
        val save_usedenv = expenv.env_used.copy()
        val mfma_mcond = mfma_mcond_inst.get._1
        val condit = mfma_mcond.fma2
        val testres = if (condit != globalsig.bool_true &&
          condit != globalsig.bool_false)
                         expenv.setSucInvnoDiscNoFirstround.simplify_expr0_check(condit, expenv.env_strseq.anteqs)
                      else condit
        if (testres == globalsig.bool_true) {
          val ru : Userule = new Csimpforward(rule.thecsimpseq)
          if (expenv.env_used.pushur(ru)) {
            expenv.env_used.alreadyforwarded=mfma_mcond.fma1 :: expenv.env_used.alreadyforwarded
            // Only first_round is reset to the snapshot; everything recorded while simplifying the
            // condition stays.
            expenv.env_used.first_round = save_usedenv.first_round
            return mfma_mcond.fma1
          }
          else {
            expenv.env_used.writeback(save_usedenv)
            return null
          }
        }
        else {
          expenv.env_used.writeback(save_usedenv)
          return null 
        }
      }
    }
    else {
      // Top level reached: the target is matched against the second formula lists, and the
      // conditions are not checked.
      val res = targetfmap.acmatchrec(expenv.env_used, subst, anteqp2, 
                                            antpredp2, suceqp2, sucpredp2, 
                                            Nil, expenv.env_strseq.anteqs, expenv.env_strseq.antpreds,
                                            expenv.env_strseq.suceqs, expenv.env_strseq.sucpreds,
                                            expenv.env_used.alreadyforwarded, false, simp.csimprule.thecsimpseq)
      if (res.isEmpty) return null else {
        val ru : Userule = new Csimpforward(rule.thecsimpseq)
        if(expenv.env_used.pushur(ru)) {
          expenv.env_used.alreadyforwarded=res.get._1 :: expenv.env_used.alreadyforwarded
          return res.get._1
        }
        else
          return null
      }
    }
  }
 
  
  def call_assocfct(expenv : SimpExpEnv, fct : Expr, arg0 : Expr, right : List[Expr]) : Expr = {
    // With no further arguments, arg0 is returned unless it is itself an application of fct, in
    // which case one rewrite step on its arguments is tried.
    if (right.isEmpty) if (arg0.app && (arg0.fct eq fct)) 
                           {val res = rewriting.apply_n(fct, 1, arg0.termlist, expenv)
                           if (res==null) arg0 else res}
                         else arg0
    else {
      // The rewrite is tried on the binary form of arg0 and the associative term of right; if it
      // fails, the flat term of all the arguments is returned instead.
      val res = rewriting.apply_n(fct, 1, List(arg0, fct.mkassocterm(right)), expenv)
      if (res==null) fct.mkassocterm(arg0::right) else res
    }
  }
  
  /*
   * left and right may be empty.
   */
  def call_acfct(expenv : SimpExpEnv, fct : Expr, left : List[Expr], arg0 : Expr, right : List[Expr]) : Expr = {
    // With left empty this behaves like call_assocfct.
    if (left.isEmpty) if (right.isEmpty) if (arg0.app && (arg0.fct eq fct)) 
                           {val res = rewriting.apply_n(fct, 1, arg0.termlist, expenv)
                           if (res==null) arg0 else res}
                         else arg0
    else {
      val res = rewriting.apply_n(fct, 1, List(arg0, fct.mkassocterm(right)), expenv)
      if (res==null) fct.mkassocterm(arg0::right) else res
    }
    else {
      // Otherwise the binary form groups left on one side and arg0 with right on the other; if the
      // rewrite fails, the flat term of left, arg0 and right in order is returned.
      val res = rewriting.apply_n(fct, 1, List(fct.mkassocterm(left), fct.mkassocterm(arg0::right)), expenv)
      if (res==null) fct.mkassocterm(append(left,arg0::right)) else res      
    }
  }

  
}
