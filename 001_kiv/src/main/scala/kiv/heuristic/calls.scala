/*
 * Proof heuristics that pick a procedure call in the current sequent and hand its position to
 * heu_switch as the formula argument of a call rule. Each search scans the succedent's main
 * formulas first and falls back to the antecedent through orl, failing when neither side has a
 * match. The concrete, nonrecursive and flat variants need their init function to run first: it
 * stores per-heuristic data in the system info under a string key, and the matching h_ function
 * reads it back under that same key. The bounded variant needs no stored data.
 */
package kiv.heuristic
import kiv.expr._
import kiv.kivstate.{Datamodule, Devinfo}
import kiv.rule.{Fmaposarg, _}
import kiv.prog._
import kiv.proof._
import kiv.util.basicfuns._
import kiv.util.primitive._
import kiv.heuristic.heuristicswitch._

object calls {

   /**
    * Checks, across the terms and their subterms, that no variable appears outside a subterm whose
    * type is in sortli or outside a numopp term. A term whose type is in sortli is accepted
    * without looking at its subterms. For example, with sortli empty, f(x) expands to x, and since
    * x is a variable the result is false. An empty list gives true.
    */
   def no_exp(terms : List[Expr], sortli : List[Type]) : Boolean =
     if (terms.isEmpty) true
     else if (sortli.contains(terms.head.typ)) no_exp(terms.tail,sortli)
     else if (terms.head.varp) false
     else if (terms.head.numopp) no_exp(terms.tail,sortli)
     else no_exp(terms.head.termlist ::: terms.tail, sortli)

  
   /**
    * pos counts from 1 in step with flist's head, so flist must hold at least max - pos + 1
    * formulas. The first call whose value arguments pass no_exp is taken, and the search fails
    * once pos exceeds max.
    */
   def get_good_concrete_call_h(pos : Int, max : Int, left : Fmaloc, flist : List[Expr], paramsortli : List[Type]) : Fmapos = 
     if (pos > max) fail else {
       var phi = flist.head
       if (phi.is_call && no_exp(phi.prog.apl.avalueparams,paramsortli))
	 Fmapos(left,pos)
       else
	 get_good_concrete_call_h(pos + 1,max,left,flist.tail,paramsortli)
     }
  
   // The succedent is searched first, so a matching call on the right wins over one on the left.
   def get_good_concrete_call(seq : Seq, info : Goalinfo, paramsortli : List[Type]) : Fmapos = 
     orl(get_good_concrete_call_h(1,info.sucmainfmano,Rightloc,seq.suc.fmalist1,
				  paramsortli),
	 get_good_concrete_call_h(1,info.antmainfmano,Leftloc,seq.ant.fmalist1,
				  paramsortli))
  
   // For data that is not a Datamodule the parameter sorts are Nil, so no_exp then rejects any
   // call whose arguments contain a variable.
   def init_h_calls_concrete(devinfo : Devinfo) : Devinfo = {
     val sysinfo = devinfo.devinfosysinfo
     //concrete calls only interesting if have parameters in signature.
     val paramsrts = sysinfo.sysdatas.datadata match { case Datamodule(mod) => mod.exportspec.specparamsorts
				                       case _ => Nil }
     val new_sysinfo = sysinfo.set_heuristic_info("concrete calls",Concallsheuinfo(paramsrts))
     devinfo.set_devinfosysinfo(new_sysinfo)
   }
  

   // Only main goals are handled; any other goal type fails at once.
   def h_calls_concrete(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo = {
     val goaltype = goalinfo.goaltype
     if (goaltype != Maingoaltype) fail
     else {
     val sysinfo = devinfo.devinfosysinfo
     val heu_info = sysinfo.get_heuristic_info("concrete calls")
     val paramsrts = heu_info.paramsortlist
     val good_call = get_good_concrete_call(seq,goalinfo, paramsrts)
     heu_switch(Nil, true,true,
		if (good_call.theloc.leftlocp) "call left" else "call right",
		Fmaposarg(good_call),Oktestres,"concrete calls", seq,goalinfo,devinfo)
   }}

   // The Boolean is true when the formula itself is a call to a listed procedure. It is false when
   // the match is the leading statement of the formula's program.
   def get_good_non_rec_call_h[A](pos : Int, max : Int, left : Fmaloc, flist : List[Expr],
				nonrec : List[Proc], paramsortli : A) : (Fmapos,Boolean) = 
     if (pos > max) fail else {
       var phi = flist.head
       if (phi.is_call && nonrec.contains(phi.prog.proc)) 
	 (Fmapos(left,pos), true)
       else
	 // A direct call is preferred. The leading-statement test runs only after that fails, and
	 // failing both moves on to the next position.
	 orl(
	     {val stm = phi.leading_stm_phi
	      if (stm.callp && nonrec.contains(stm.proc)) (Fmapos(left,pos), false) else fail}
	     ,
	     get_good_non_rec_call_h(pos + 1,max,left,flist.tail,nonrec,paramsortli))
     }
  
   def get_good_non_rec_call[A](seq : Seq, info : Goalinfo, nonrec : List[Proc], paramsortli : A) : (Fmapos,Boolean) = 
     orl(get_good_non_rec_call_h(1,info.sucmainfmano,Rightloc,seq.suc.fmalist1,nonrec,
				 paramsortli),
	 get_good_non_rec_call_h(1,info.antmainfmano,Leftloc,seq.ant.fmalist1,nonrec,
				 paramsortli))
  
  
   // The procedure declarations come from the spec lemma bases together with the basis declaration
   // lemmas. Unlike the concrete variant, this falls back to dataspec's parameter sorts for data
   // that is not a module.
   def init_h_calls_nonrecursive(devinfo : Devinfo) : Devinfo = {
     val sysinfo = devinfo.devinfosysinfo
     val sysdata = sysinfo.sysdatas
     val basis = devinfo.devinfobase
     val all_procdecls = (sysdata.speclemmabasesdecls ::: basis.thedecllemmas) map (_ thedecllemma)
     val seq = devinfo.devinfoseq
     val paramsrts = sysdata.datadata match { case Datamodule(mod) => mod.exportspec.specparamsorts
                                              case _ => sysdata.dataspec.specparamsorts }
     val glob_no_rec_calls = get_non_recursive_calls(all_procdecls)
     val new_sysinfo = sysinfo.set_heuristic_info("nonrecursive calls",
						  Nonreccallsheuinfo(paramsrts,glob_no_rec_calls))
     devinfo.set_devinfosysinfo(new_sysinfo)
   }

  /**
   * Uses the same "nonrecursive calls" key as init_h_calls_nonrecursive, so whichever of the two
   * runs last decides the stored procedure list.
   */
  def init_h_calls_nonrecursive_nowhile(devinfo : Devinfo) : Devinfo = {
     val sysinfo = devinfo.devinfosysinfo
     val sysdata = sysinfo.sysdatas
     val basis = devinfo.devinfobase
     sysdata.datadata
     val all_procdecls = (sysdata.speclemmabasesdecls ::: basis.thedecllemmas) map (_ thedecllemma)
     val seq = devinfo.devinfoseq
     val paramsrts = sysdata.datadata match { case Datamodule(mod) => mod.exportspec.specparamsorts
                                              case _ => sysdata.dataspec.specparamsorts }
     val glob_no_rec_calls = get_non_recursive_nowhile_calls(all_procdecls)
     val new_sysinfo = sysinfo.set_heuristic_info("nonrecursive calls",
						  Nonreccallsheuinfo(paramsrts,glob_no_rec_calls))
     devinfo.set_devinfosysinfo(new_sysinfo)
   }

  

   // Reads the list stored by init_h_calls_nonrecursive or init_h_calls_nonrecursive_nowhile, so
   // one of these must have run before.
   def h_calls_nonrecursive(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo = {
     val goaltype = goalinfo.goaltype
     if (goaltype != Maingoaltype) fail
     else {
     val sysinfo = devinfo.devinfosysinfo
     val heu_info = sysinfo.get_heuristic_info("nonrecursive calls")
     val no_rec_calls = heu_info.nonrecproclist
     val paramsrts = heu_info.paramsortlist
     val (good_call,dlp) = 
       get_good_non_rec_call(seq,goalinfo, no_rec_calls,paramsrts)
     // The "tl" rule names are chosen when the call was found as the leading statement (dlp false)
     // instead of as the whole formula.
     heu_switch(Nil, true, true,
		if (dlp)
		if (good_call.theloc.leftlocp) "call left" else "call right"
		else
		if (good_call.theloc.leftlocp) "tl call left" else "tl call right",
		Fmaposarg(good_call),
                Oktestres,
                "nonrecursive calls",
                seq,
                goalinfo,
                devinfo)
   }}

  /**
   * This matches h_calls_nonrecursive except for the heuristic name given to heu_switch. It reads
   * the same key, so it relies on the nowhile init having stored the list.
   */
  def h_calls_nonrecursive_nowhile(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo = {
     val goaltype = goalinfo.goaltype
     if (goaltype != Maingoaltype) fail
     else {
     val sysinfo = devinfo.devinfosysinfo
     val heu_info = sysinfo.get_heuristic_info("nonrecursive calls")
     val no_rec_calls = heu_info.nonrecproclist
     val paramsrts = heu_info.paramsortlist
     val (good_call,dlp) = 
       get_good_non_rec_call(seq,goalinfo,no_rec_calls,paramsrts)
     heu_switch(Nil, true, true,
		if (dlp)
		if (good_call.theloc.leftlocp) "call left" else "call right"
		else
		if (good_call.theloc.leftlocp) "tl call left" else "tl call right",
		Fmaposarg(good_call),
                Oktestres,
                "nonrec nowhile calls",
                seq,
                goalinfo,
                devinfo)
   }}
  
  
  
   // mapremove leaves out each declaration for which the lambda fails. The result therefore holds
   // the procs of the flat declarations, judged against the whole list prdli.
   def get_flat_calls(prdli : List[Procdecl]) : List[Proc] =
     mapremove (((pd : Procdecl) => if (pd.is_flat_procedure(prdli)) pd.proc else fail), prdli)

   // Recursion is judged against the full list prdli.
   def get_non_recursive_calls(prdli : List[Procdecl]) : List[Proc] =
     mapremove (((pd : Procdecl) => if (pd.is_recursive_procedure(prdli)) fail else pd.proc), prdli)

  /**
   * Drops procedures that are recursive or contain a while loop.
   */
  def get_non_recursive_nowhile_calls(prdli : List[Procdecl]) : List[Proc] =
     mapremove (((pd : Procdecl) => if (pd.is_recursive_or_while_procedure(prdli)) fail else pd.proc), prdli)


   // Stores the flat procedures in a Nonreccallsheuinfo. This lets h_calls_flat read them through
   // nonrecproclist and reuse the nonrecursive search.
   def init_h_calls_flat(devinfo : Devinfo) : Devinfo = {
     val sysinfo = devinfo.devinfosysinfo
     val sysdata = sysinfo.sysdatas
     val basis = devinfo.devinfobase
     val seq = devinfo.devinfoseq
     val all_procdecls = (sysdata.speclemmabasesdecls ::: basis.thedecllemmas) map (_ thedecllemma)
     val seq2 = devinfo.devinfoseq
     val paramsrts = sysdata.datadata match { case Datamodule(mod) => mod.exportspec.specparamsorts
                                              case _ => sysdata.dataspec.specparamsorts }
     val glob_flat_calls = get_flat_calls(all_procdecls)
     val new_sysinfo = sysinfo.set_heuristic_info("flat calls",
						  Nonreccallsheuinfo(paramsrts,glob_flat_calls))
     devinfo.set_devinfosysinfo(new_sysinfo)
   }
  

  /**
   * The search and the rule names are shared with the nonrecursive heuristics. Only the procedure
   * list, read from "flat calls", is different.
   */
  def h_calls_flat(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo = {
    val goaltype = goalinfo.goaltype
    if (goaltype != Maingoaltype) fail
    else {
    val sysinfo = devinfo.devinfosysinfo
    val heu_info = sysinfo.get_heuristic_info("flat calls")
    val no_rec_calls = heu_info.nonrecproclist
    val paramsrts = heu_info.paramsortlist
    val (good_call,dlp) = 
      get_good_non_rec_call(seq,goalinfo,no_rec_calls,paramsrts)
    heu_switch(Nil, true, true,
	       if (dlp)
	       if (good_call.theloc.leftlocp) "call left" else "call right"
	       else
	       if (good_call.theloc.leftlocp) "tl call left" else "tl call right",
               Fmaposarg(good_call),
               Oktestres,
               "flat calls",
               seq,
               goalinfo,
               devinfo)
  }}
  


   // Takes the first main formula, counting from pos, that is_call_bounded_by_nonvar_counter
   // accepts. Like the other scans, this fails past max.
   def get_good_bounded_call_h(pos : Int, max : Int, left : Fmaloc, flist : List[Expr]) : Fmapos = 
     if (pos > max) fail else
     if (flist.head.is_call_bounded_by_nonvar_counter) Fmapos(left,pos)
     else
       get_good_bounded_call_h(pos + 1,max,left,flist.tail)
  
   def get_good_bounded_call(seq : Seq, info : Goalinfo) : Fmapos = 
     orl(get_good_bounded_call_h(1,info.sucmainfmano,Rightloc,seq.suc.fmalist1),
	 get_good_bounded_call_h(1,info.antmainfmano,Leftloc,seq.ant.fmalist1))
  
   // No stored info is read here, so no init step is needed before this heuristic.
   def h_calls_bounded(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo = {
     val goaltype = goalinfo.goaltype
     if (goaltype != Maingoaltype) fail
     else {
     val good_call = get_good_bounded_call(seq,goalinfo)
     heu_switch(Nil, true,true,
		if (good_call.theloc.leftlocp) "call left" else "call right",
		Fmaposarg(good_call),Oktestres,"bounded calls", seq,goalinfo,devinfo)
 }}


}
