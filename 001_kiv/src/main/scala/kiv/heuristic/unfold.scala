package kiv.heuristic

import kiv.rule.{Oktestres, Fmaposarg, Rightloc, Leftloc, Fmapos, Fmaloc, callrule}
import kiv.prog._
import kiv.proof.Seq
import kiv.proof._
import kiv.expr._
import kiv.simplifier._
import kiv.kivstate._
import kiv.proofreuse._

import kiv.util.primitive.remove_duplicates
import kiv.util.primitive.detintersection
import kiv.util.primitive.detunion

import kiv.expr.exprfuns.mkneg
import kiv.expr.Expr
import kiv.expr.variables.get_new_vars_if_needed

import kiv.util.primitive.find

import kiv.heuristic.heuristicswitch.heu_switch

import kiv.proof.treeconstrs.mkfl1
import kiv.proof.treeconstrs.mkseq
import kiv.util.basicfuns.orl
import kiv.util.basicfuns.fail

import kiv.expr.formulafct.mk_conjunction
import kiv.expr.formulafct.mk_t_f_neg

import kiv.util.basicfuns.print_error_anyfail

import kiv.util.primitive.mapcan

import kiv.simplifier.plsimplifier.logic_test_new

object unfold {

/*DV restrict-machine. machine is a list of unfoldcallentries,
and vars is a list of variables. Then new-machine is the machine, where in the
unfoldcallentries, we add the elements of vars to unfoldblockedvars, and
delete the conditions that contain one of the vars.*/
def restrict_machine(ma : List[Unfoldcallentry],vars : List[Xov]) : List[Unfoldcallentry] =
   ma map (tri => {val Unfoldcallentry(phili, devars, prg) = (tri)
   // Conditions mentioning any of vars are dropped whole, not weakened. The vars are prepended to
   // the blocked variables without removing duplicates.
   Unfoldcallentry(phili filter (phi => detintersection(phi.variables_expr,vars).isEmpty), vars ::: devars, prg) } )

/*DV subst-machine. Completely analogous to restrict-machine, with the only difference that
we apply the substitution (subst dt da t) to the unfoldconds, in stead of   discarding them.*/
def subst_machine(ma : List[Unfoldcallentry],vars : List[Xov],terms : List[Expr]) : List[Unfoldcallentry] =
   ma map (tri => {
         val Unfoldcallentry(phili, devars, prg) = (tri)
   // Only the conditions are substituted; blocked variables and the call stay as they are.
   Unfoldcallentry(phili map (phi => phi.subst(vars,terms,false,false)), devars, prg) } )

/*DV machine-prog. Input is prog-list, i.e. the list of programs in the body of a procedure
declaration. After an input prog alpha = {G}A, this procedure calculates a list of
unfoldcallentries [e_1 ... e_n] such that:
For all e_i from this list and all formulas post:
 {G /\ (/\ t_i != b_i) /\ (/\conds)} alpha {post} is valid iff
 {G} alpha {post} is valid, where the t_i, b_i and conds
are of e_i.
 -- This is done by recursively merging the substitution that we obtain, whenever
a parallel assignment occur in the machine-prog
 -- The merging of the different algorithm flows obtained by the program if-branches,
both the condition and negation of a condition is added to the then and else branch, respectively.
 -- The unfoldcallentries together with the corresponding conditions have to be updated 
whenever a new program alpha is computed.
 -- machine-prog does not accept bcalls. Otherwise it proceeds as follows:
*/
def machine_prog(alphas : List[Prog]) : List[Unfoldcallentry] =
   {
       alphas match {
case List() => List()
case alpha :: ralphas => {
            alpha match {
// 1. if the prog is a call, then
//    -) the corresponding unfoldcallentry is constructed [(); (); alpha]. We issue an
//       empty list of unfoldconds since these will be generated while calling.
//    -) put this entry together with a recursively built list, of the remaining [call+1 prog].
//       On the way we restrict the resulting tri_list, by blocking the call parameter
               //like the value parameter; i.e. 
               //in x = extlen(l, cnt) may not call something of the form extlen(x + 1, xx - 1)
               case Call(_,apl)  => val unfoldcallentry = Unfoldcallentry(List(), List(), alpha)
                                               unfoldcallentry::
                                               // The call may change its var parameters. Later
                                               // conditions mentioning them are dropped, and those
                                               // variables become blocked for the entries after the
                                               // call.
                                               restrict_machine(machine_prog(ralphas), 
                                               apl.avarparams map (_.top_fctvar))
// 2. if the prog is a bcall, then fail, this call should not occur here!
               case Bcall(_,_,_)  => print_error_anyfail("machine-prog: bcall found in the body of a procedure declaration.")
// 3. if the first operator is a comp operator prog1; prog2
//    -) call machine-prog on prog1, prog2::rprogs        
               case Comp(alpha1,alpha2)  => machine_prog(alpha1::alpha2::ralphas)
// 4. if the next operator is a (if b alpha1 else alpha2), then:
//    -) we calculate the machines ma1 for alpha1::ralphas and ma2 for alpha2::ralphas.
//    -) we append (b::condli, blockli, call) for each (condli, blockli, call) in ma1, and
//       we append (neg b::condli, blockli, call) for each (condli, blockli, call) in ma2
               case If(bxp,alpha1,alpha2)  => val ma1 = machine_prog(alpha1::ralphas)
                                             val ma2 = machine_prog(alpha2::ralphas)
                                             // The remaining programs are analysed once per
                                             // branch. Entries after the if therefore appear
                                             // twice, once under bxp and once under its negation.
                                             ma1.map (tri => { val Unfoldcallentry(phili, devars, prg) = (tri)
                                                Unfoldcallentry(bxp::phili, devars, prg) })  :::
                                             ma2.map (tri => { val Unfoldcallentry(phili, devars, prg) = (tri)
                                                Unfoldcallentry(mk_t_f_neg(bxp)::phili, devars, prg) })
// 5. if the first operator is parasg, then
//    -) compute the machine for the rest and look at all assignments of the list:
//    remote assignments restrict the machine to their variables, the others' terms are substituted.
               case parasg : Parasg1
                                     => 
                  val ma = machine_prog(ralphas)
                  // The rest's machine is computed first and substitution then moves its
                  // conditions backwards over the assignment. Example: for x := x + 1 followed by
                  // if x > 0 then a call, the condition x > 0 becomes x + 1 > 0. All
                  // assignments of the list are looked at.
                  val asl = parasg.assignlist1
                  val rasl = asl filter (_.rasgp)
                  val nasl = asl filterNot (_.rasgp)
                  // For a remote assignment, conditions mentioning its variable are dropped and
                  // the variable becomes blocked, instead of being substituted.
                  subst_machine(restrict_machine(ma, rasl map (_.vari)),
                                nasl map (_.vari), nasl map (_.term))
// 6. if the first operator is a var s.th. block, then
//    -) compute the machine for the block-body with the rest of the program, call it ma
//    -) take only the blockli and calli for each tri in ma that do not contain local vars.
//    -) compute the machine for block-body
//    -) get those triples in the body-machine that contains no local vars, build cond1li' by replacing
//       remotevari with localvari (asgvars body in remotevarli; these get instantiated to the glob vars).
//       Blocks can be nested so this actually occurs!
//    -) get those triples from the machine of the program behind the block.
               case Vblock(vdl,alpha1)  
                             => val ma1 = machine_prog(List(alpha1))
                                     val ma2 = machine_prog(ralphas)
                                   val vdli = vdl.vdecllist1
                                   // rvli holds the declarations that are not vardeclp, and vli
                                   // those that are not rvardeclp. The body machine is built
                                   // without the following programs, so local declarations do not
                                   // reach beyond the block.
                                   val rvli = (vdli filterNot (_.vardeclp)) map (_.vari)
                                   val vardli = (vdli filterNot (_.rvardeclp))
                                   val vli = vardli map (_.vari)
                                     val terli = vardli map (_.term)
                     // restrict ma1 by the remote variables
                     // and substitute the local variables by their terms
                     val list = restrict_machine(ma1, rvli);
                     // The machine of the following programs is restricted by every variable
                     // assigned anywhere in the block. If that restriction fails, orl makes it
                     // contribute no entries.
                     subst_machine(list, vli, terli)  ::: 
                     orl(restrict_machine(ma2,alpha.asgvars), List()) 
// 7. if the next operator is a while loop with format {G}(while b do alpha)
//    we calculate the machine directly for {G}while b do alpha:
               //    -) {()}while b do alpha  
               //    -) the machine of alpha
               //    -) the machine of the rest restricted to asgvars(alpha)
               case While(bxp,alpha1)    
                             => val unfoldcallentry = Unfoldcallentry(List(), List(), alpha)
                                   // The loop itself becomes an entry with no conditions. Body
                                   // entries are added without the loop test, and later entries
                                   // are restricted by the variables assigned in the body.
                                   val ma1 = machine_prog(List(alpha1))
                                   unfoldcallentry::
                                   ma1 ::: orl(restrict_machine(machine_prog(ralphas), alpha1.asgvars), List())
// 8. if the next operator is a loop loop with format {G}(loop alpha)
//    we calculate the machine directly for {G}loop alpha:
               //    -) {()}loop alpha  
               //    -) the machine of alpha
               //    -) the machine of the rest restricted to asgvars(alpha)
               case Loop(alpha1,biprog)    
                             => val unfoldcallentry = Unfoldcallentry(List(), List(), alpha)
                                   // As for while: an unconditioned entry for the loop, the body's
                                   // entries, then the rest restricted by the body's assigned
                                   // variables.
                                   val ma1 = machine_prog(List(alpha1))
                                   unfoldcallentry::
                                   ma1 ::: orl(restrict_machine(machine_prog(ralphas), alpha1.asgvars), List())
// 9. if the next operator is a skip, skip it.
               case Skip  => machine_prog(ralphas)
// 10. if the next operator is an abort, the whole machine is dead
               case Abort     => List()
// 11. for any other program the machine is empty
               case _            => List()
           } } } }

/* DV vars-machine. This simply extracts, the variables of the conds and then the variables
that occur as parameters in the calls. This is the difference between machines-pdl and machine-prog.*/
def vars_machine(fvaluepar : List[Xov],trili : List[Unfoldcallentry]) : List[Xov] =
   // For call entries only the var-parameter variables are added, since the value arguments are
   // handled by substitution. Other entries add all variables of their program.
   remove_duplicates(fvaluepar ::: mapcan((tri : Unfoldcallentry) => { val Unfoldcallentry(phili, devars, prg) = (tri)
           mkfl1(phili).variables_fl ::: 
           (if ( prg.callp)  prg.apl.avarparams map (_.top_fctvar) else prg.vars_prog ) }, trili))

/*DV machine-pdl. Here we apply machine-prog to the body of the defprocs, and add the other
information to make triples, see above.
Is part of the initialisation: creates all machines for the procedures.*/
def machine_pdl(apdl : List[Procdecl]) : List[Unfoldentry] =
   apdl map (pd => { val trili = machine_prog(List(pd.abstraction.prog))
                     // Functions contribute only value parameters; other procedures contribute
                     // value then var parameters. This matches the order in which actual arguments
                     // are listed in should_be_calledp and tri_test.
                     val fvaluepar = pd.abstraction.fpl.fvalueparams :::
                                       (if (pd.proc.functp)  List()
                                                else pd.abstraction.fpl.fvarparams);
{Unfoldentry(pd.proc,
                          vars_machine(fvaluepar, trili),
                                     fvaluepar, trili)
 } } )

/*DV tri-test. Input is a procedure p, a triple tri from its unfoldcallentries part of the
corresponding machine (where also the parameters and vars are extracted from).
Furthermore we input machvars, newmachvars, which are machvars modified such as to not
interfere with variables in the seq. We also input avalparams which is the list
of value parameters of the call which is checked, and rfvalparams which is the list of value
parameters in the procedure declaration of p, finally the conditions plfmas
(oft he shape phi <-> (...)) from the sequent.*/
def tri_test(p : Proc,tri : Unfoldcallentry,machvars : List[Xov],newmachvars : List[Xov],avalparams : List[Expr],rfvalparams : List[Xov],plfmas : List[Expr],allterms : List[Expr],callsinseq : List[Prog],simpstuff : Datasimpstuff,options : Options,callagainp : Boolean,initialforwardinfo : Forwardsimpinfo) : Tuple2[Boolean, Boolean] =
                                                                               //(callagain: BOOL * MUSTCALL: BOOL)
   {
   // 1. get the necessary from the unfold call entry: the machcondli and the blocked vars, both with
   // the machvars replaced by the newmachvars (the same, but chosen to not occur in the seq), and the call.
   val machcondli = tri.unfoldconds.map (phi => phi.replace(machvars, newmachvars , true))
   // Blocked variables are renamed with the same mapping as the conditions. Otherwise the later
   // intersection with the renamed argument variables would never match.
   val blockedvars = tri.unfoldblockedvars.map (ter => ter.replace(machvars, newmachvars, true).asInstanceOf[Xov])
   val thecall = tri.unfoldcall
   // 2. everything gets uniformized with the call that we investigate by substituting
   // the formal value parameters with the actual ones.
   val condli = machcondli.map (phi => 
                                       phi.  subst    (rfvalparams , avalparams, false,false ))  ::: plfmas
   // 3. for simplification and smt_test, we make a assertion list (conds that are equations, ...) and 
   // a suc list (where all conds of condli appear positive as conjunctions) (coming from a neg conjuncts.)
   val negcondli = condli.foldLeft[List[Expr]] (List[Expr]()) ((res,phi) => if ( phi.negp)  phi.fma::res else res)
   // A condition of the form not phi contributes phi to the succedent lists instead of the
   // antecedent ones.
   val anteqli = condli.filter(_.eqp)
   val antpredli = condli.filter(_.predp)
   val suceqli = negcondli.filter(_.eqp)
   val sucpredli = negcondli.filter(_.predp)
   // 4. here we test, whether we can conclude false from the conds, this would tell us, that this is a 
   // blocked path through the program. The first shot at proving false is simply by logic_test_new 
   // with the conds as sucs.
   if ( orl({ logic_test_new(mkseq(mkfl1(List()), mkfl1(List())),
                                        mkneg(mk_conjunction(condli)),
                                        simpstuff, options,
                                        initialforwardinfo, true)
              // The value of logic_test_new is discarded. The block yields true only when that
              // call returns without failing, and orl turns any failure into false, so "proved"
              // here means "did not fail".
              true }, false))
       return (true, true) // callagainp=  true, mustcallp=true: blocked branch, hence we do not need to callagain, 
   // and we proved that this must be the call, second shot is only with smt, that it succeeds for sure.
   // NOT YET IMPLEMENTED****
   else if ( thecall.callp) {
      // 5. compute the termlist stermli of the call: 1st map replace all the machvars with the newmachvars,
      //    then map subst applied to rfvalparams for avalparams. Then we try to simplify these terms
      //    once with the conds to try to get shorter call.
      val stermli = (thecall.apl.avalueparams ::: (if ( thecall.proc.functp)  List()  else thecall.apl.avarparams)) map 
             (ter => {
                // Renaming comes before substitution because rfvalparams already carry the new
                // names. Substituting first would miss the formal parameters.
                val ster = ter.replace(machvars, newmachvars, true).
                    subst (rfvalparams , avalparams, false, false)
                // The conditions serve as a structured sequent for simplification, with negated
                // conditions on the succedent side. If simplification fails, the unsimplified term
                // is kept.
                orl(ster.simplify_expr(Structseq(anteqli, antpredli, List(), List(), suceqli, sucpredli, List(), List()),   
                                                     anteqli, true, true, true, simpstuff,
                                                     Forwardsimpinfo.empty_forwardsimpinfo(simpstuff),
                                                     options)._1._1._1, 
                    ster) } )// 6. we test, only if the call is a recursive call, that the simplified termlist is
      //     not equal to the avalparams used in the seq, this *must* be true for the recursive call..
      //     We only allow a recursive call after the first iterations.
      //     Calls further down with the same variables will be seen 
      //     as termination and must be called.
      if ( callsinseq exists (callinseq =>
             thecall.proc == callinseq.proc &&
             ! (p == thecall.proc && stermli == avalparams) && 
             stermli == callinseq.apl.avalueparams ::: 
                     (if ( callinseq.proc.functp) List() else callinseq.apl.avarparams) ))
          // Matches a call of the same procedure already in the sequent whose arguments equal the
          // simplified ones. A recursive call of p whose arguments come out unchanged is excluded
          // from that match.
          return (true, true) // normal: callagain p mustcall p = (true, true)
      else if ( ! callagainp || ! stermli.forall(ter => 
                        ! detintersection(ter.variables_expr,blockedvars).isEmpty ||  
                           allterms.contains(ter))  )
          return (false, false) // normal: callagain p mustcall p = (false, false)
      else return (true, false)    }  // normal: callagain p mustcall p = (true, false)
   else return (false, false)    }  // normal: callagain p mustcall p = (false, false)

/*DV should-be-called?. Input is the call acall of a formula (prog, p) of the sequent.
We further input:
- the set of all machines machines (for all procs), this was initially computed by machines-pdl.
- plfmas, the rest of the formulas, in principle available for case splitting.
- allterms, all the terms that occur in seq.
- simpstuff, initially given by sysinfo.
- options, it is a heu, but do we change the options? Currently we do not change the options..
- callsinseq, we need to know whether the recursive call is together with all previous calls as the
  seq for the termination condition.
- callagainp. If the first shot fails, then we call with callagainp=False again. This means, that those cases
  which are neither blocked yet known to be positive are finally treated as positive. If the unfold
  was initiated via strong unfold, then we do not do the first part, and take these cases as the first shot.
It follows, that the output (boolean * boolean) (callagainp * mustcallp), the first value is whether
this heuristic would choose phi to call on. The second yields whether, we can be sure that
the defining axiom has to be called, even though the user might have ordered strong unfold,
in this case we might actually call with the defining axiom, even when the heu is called
with callagainp=False, see heu-switch.*/
def should_be_calledp(acall : Prog,machines : List[Unfoldentry], 
                              plfmas : List[Expr], allterms : List[Expr],
                              simpstuff : Datasimpstuff, options : Options,
                              callsinseq : List[Prog],
                              callagainp : Boolean, initialforwardinfo : Forwardsimpinfo) : Tuple2[Boolean, Boolean] =
                                                                                         //(callagain: BOOL * MUSTCALL: BOOL)
   {
  // Any failure gives (false, false). This includes find failing when the procedure has no
  // machine.
  orl({ val p = acall.proc
   // 1. we find the corresponding information for this call:
   val themachine = find((ma : Unfoldentry) => ma.unfoldproc == p, machines)
   val machvars = themachine.unfoldvars
   val fvalparams = themachine.unfoldparams
   val trili = themachine.unfoldcallentries
   val avalparams = acall.apl.avalueparams ::: 
                  (if ( p.functp)  List()  else acall.apl.avarparams)
   // 2. compute the new machvars that do not interfere with the cup of fvsucc, fvant+allformulas,
   // which is simply the free of the avalparams together with the plfmas:
   val newmachvars = {val avalvars = avalparams.foldLeft[List[Xov]](List())((res, ter) =>
                                               detunion(ter.variables_expr, res))
                    // The fresh names avoid every variable of the actual arguments and of plfmas.
                    // This prevents the substitution of actuals for formals in tri_test from
                    // capturing sequent variables.
                    get_new_vars_if_needed(machvars,
                                         detunion(avalvars, mkfl1(plfmas).variables_fl)) }
   // Formal parameters get the same renaming as the machine variables, so the substitution in
   // tri_test finds them in the renamed conditions.
   val rfvalparams = fvalparams.map (ter => ter.
                                        replace(machvars, newmachvars, true).asInstanceOf[Xov])
   val boolpairli = trili.map(tri => tri_test(p, tri, 
                               machvars, newmachvars,
                               avalparams, rfvalparams, 
                               plfmas, allterms, callsinseq, simpstuff,
                               options, callagainp, initialforwardinfo))
   // The fold starts from (true, true) and ANDs every entry's pair, so one entry answering false
   // vetoes the unfold. An entry whose conditions are contradictory returns (true, true) and
   // leaves the verdict unchanged. With no entries at all the result stays (true, true). Example:
   // entry results (true, true) and (true, false) give (true, false).
   boolpairli.foldLeft[(Boolean, Boolean)]((true, true))(
         (resboolpair : Tuple2[Boolean, Boolean], newboolpair : Tuple2[Boolean, Boolean]) 
                          => {val (resbool1, resbool2) = (resboolpair)
                              val (newbool1, newbool2) = (newboolpair)
                              (resbool1 && newbool1, resbool2 && newbool2) }) },  
//           calls to the prover could end in a crash (rare), we simply dont do anything.
           (false, false)) } // normal: callagain p mustcall p = (false, false)

/*DV nooffcalls Computes how often aproc occurs in callinfoli*/
def noofcalls( aproc : Proc,callinfoli : List[Callinfo]) : Int =
  // Gives 0 when the procedure has no callinfo entry.
  orl( find ((callinf : Callinfo) => aproc == callinf.callname, callinfoli).callno, 0)

/*DV fmas-should-be-called?   Input:
callinfosli: Is a  List[callinfo] and we can be sure (prove by mutual induction), that the 
formulas in fmali and callinfosli have exactly the same lengths...
Go through the fmali and see whether their head might be called.
If so, we produce its position together with whether it must be called.*/
def fmas_should_be_called[A,B]( fmali : List[Expr],callinfosli : List[List[Callinfo]],
                                       machines : List[Unfoldentry],
                                       plfmas: List[Expr],
                                       allterms: List[Expr],
                                       pos : Int, simpstuff : Datasimpstuff,
                                       options: Options, 
                                       callsinseq : List[Prog],
                                       callagainp: Boolean, onlymustcallp : Boolean,
                                       ivp : A,
                                       initialforwardinfo : Forwardsimpinfo,
                                       procs: List[Proc],                                        
                                       seqvars : B ) : List[Tuple2[Int, Boolean]] =                                         
fmali match {
      // 1. recursively stop.
   case List()      => List()
      // 2. We firstly check, whether the call can be taken at all,
      //    by collecting for each formula the corresponding callinfo and the
      //    should-be-called? tests.
   case phi :: rest => 
      // callinfosli advances in step with fmali, so it must be at least as long. Taking tail of an
      // empty list throws.
      if ( ! (callrule.call_is_possible(phi, procs))) 
          fmas_should_be_called(rest, 
                                  callinfosli.tail, machines, 
                                  plfmas, allterms,
                                  pos + 1, simpstuff, options,
                                  callsinseq, callagainp, onlymustcallp,
                                  ivp, initialforwardinfo, procs, seqvars)
      else { 
         val thecall = phi.prog
         // onlymustcallp tells us, that callagainp is only allowed to be true, if the
         // user said unfold:UNFOLD mustcallp!
         val againp = callagainp || ( (noofcalls(thecall.proc, callinfosli.head) == 0) && ! onlymustcallp)
         val res =  should_be_calledp( thecall, machines,
                               plfmas, allterms, simpstuff, options,
                               callsinseq, againp, initialforwardinfo );                    
         // pos counts from 1 on each side and grows for every formula, unfoldable or not, so it is
         // the formula's position in that side.
         if ( res._1)
          (pos, res._2)::
          fmas_should_be_called(rest, 
                                    callinfosli.tail, machines, 
                                    plfmas, allterms,
                                    pos + 1, simpstuff, options,
                                    callsinseq, callagainp, onlymustcallp,
                                    ivp, initialforwardinfo, procs, seqvars)
          else fmas_should_be_called(rest, 
                                    callinfosli.tail, machines, 
                                    plfmas, allterms,
                                    pos + 1, simpstuff, options,
                                    callsinseq, callagainp, onlymustcallp,
                                    ivp, initialforwardinfo, procs, seqvars) }}

/*DV callsp x y. This tests if x calls y*/
def callsp(aproc1 : Proc,aproc2 : Proc,ma : List[Unfoldentry]) : Boolean =
   // True only if aproc1 has a machine holding a call entry for aproc2. Either find failing gives
   // false.
   orl({val thequad = find((x : Unfoldentry) => x.unfoldproc == aproc1, ma)
      val thetri = find((tri : Unfoldcallentry) => {val prg = tri.unfoldcall
                           prg.callp &&    prg.proc == aproc2 }, 
                                     thequad.unfoldcallentries)
      true }, 
             false)

/*DV compute the best pos. If there is a must call, then choose this, otherwise, check the
procedures for a call-relation, take the calle, if existent. Otherwise return just the first
possible.*/                                     
def compute_the_best_pos(xposli : List[Tuple2[Fmaloc, Tuple2[Int, Boolean]]],
                             machines : List[Unfoldentry], seq : Seq) : Fmapos =
// A must-call position wins outright, taking the first in list order. Since succedent positions
// are listed first, the succedent is preferred.
orl({val xpos = find((xpos : Tuple2[Fmaloc, Tuple2[Int, Boolean]]) => xpos._2._2, xposli)
     Fmapos(xpos._1, xpos._2._1) },
            {val posli = xposli map (xpos => Fmapos(xpos._1, xpos._2._1))
             // Without any position the heuristic fails.
             if ( posli.isEmpty) { fail } else {
         val phiprog = seq.get_fma_from_fmapos(posli.head).prog
         (posli.tail).foldLeft[Tuple2[Fmapos, Proc]] ((posli.head, phiprog.proc))(
                 (theselectedpos_proc,
                   anotherfpos) => { val (_, selproc) = (theselectedpos_proc)
                                   val phiprog2 = seq.get_fma_from_fmapos(anotherfpos).prog
                                   val anotherproc = phiprog2.proc
                                   // A later position replaces the selection when the currently
                                   // selected procedure calls its procedure. Each position is compared
                                   // only with the current selection, so the result depends on
                                   // list order.
                                   if ( callsp(selproc, anotherproc, machines))
                                       (anotherfpos, anotherproc)
                                   else theselectedpos_proc })._1 }})

/*DV seq-should-be-called?. Input is a seq and so forth and we apply
fmas-should-be-called to the antecedent and succedent formulas.
The positions found in the succedent come before those of the antecedent,
and compute-the-best-pos chooses among them.*/                                     
def seq_should_be_called(seq : Seq, goalinfo : Goalinfo, 
                              machines : List[Unfoldentry],
                              simpstuff : Datasimpstuff, options : Options,
                              callagainp: Boolean, onlymustcallp : Boolean,
                              procs: List[Proc]) : Fmapos = { 
   (goalinfo.goaltype) match {
   case Maingoaltype
         => val mainfmasleft = seq.ant.fmalist1 take goalinfo.antmainfmano
            val antcallinfos = goalinfo.antfmainfos map (_.callinfos)
            val succallinfos = goalinfo.sucfmainfos map (_.callinfos)
            val mainfmasright = seq.suc.fmalist1
            val seqvars = seq.variables
            // Example: antmainfmano = 2 with indhypp gives plfmas = antecedent from the fourth
            // formula on. The formula right after the main ones is skipped.
            val left_no = if ( goalinfo.indhypp)(1 + (goalinfo.antmainfmano))  
                                  else goalinfo.antmainfmano
            val plfmas = seq.ant.fmalist1 drop left_no
            val allterms = seq.terms_of_seq(false)
            val callsinseq =
               (seq.ant.fmalist1 ::: seq.suc.fmalist1).foldLeft(List[Prog]())((callsinseq1,phi) =>
                      if (callrule.call_is_possible(phi, procs)) phi.prog::callsinseq1 else callsinseq1)
            val alreadyforwarded = 
                // Without forward information nothing counts as already forwarded.
                orl(goalinfo.get_goal_heuristic_info("forward").cutfmalist,List())
            val initialforwardinfo = Forwardsimpinfo(simpstuff.forwardrules, alreadyforwarded)
            val xposli = (fmas_should_be_called(mainfmasright, succallinfos, 
                                                      machines, plfmas, allterms,
                                                      1, simpstuff,
                                                      options, callsinseq, callagainp, onlymustcallp, 
                                                      goalinfo.indhypp, initialforwardinfo,
                                                      procs, seqvars)  map ((Rightloc, _))) :::
                     (fmas_should_be_called(mainfmasleft, antcallinfos,
                                                 machines, plfmas, allterms,
                                                 1, simpstuff, options, callsinseq,
                                                 callagainp, onlymustcallp, 
                                                 goalinfo.indhypp, initialforwardinfo,
                                                 procs, seqvars)
                                              map ((Leftloc, _)))
            compute_the_best_pos(xposli, machines, seq) 
      // Only main goals are handled; any other goal type fails.
      case _ => fail } }

/*DV init-h_unfold. Init unfold, could probably anywhere, but here it makes most
sense. Applied, the prooftree, such that the machines and other heu-informations
can be build from the proof-tree. All the necessary knowledge to build the heuristics
must be taken from the proof-tree only, except of course the information found in the config files.*/   
def init_h_unfold(devinfo : Devinfo) : Devinfo =
                                                                          
   // 1. get the sysinfo structure, as finally, the components needed might have changed and have    
   // to be inserted again.
   {val sysinfo = devinfo.devinfosysinfo
   val base = devinfo.devinfobase
   val data = sysinfo.sysdatas
   devinfo.devinfoseq
   // 2. we compute the machines from the procdecls:
   val all_procdecls = (data.speclemmabasesdecls ::: base.thedecllemmas) map (_.thedecllemma)
   // Machines are built once here and stored under "unfold". The h_ functions read them back and
   // take procs from the same two declaration lists, so both must agree.
   val unfoldmachine = machine_pdl(all_procdecls)
   // 3. we put these machines into the sysinfo structure.
   val new_sysinfo = sysinfo.set_heuristic_info("unfold", Unfoldheuinfo(unfoldmachine))
   // 4. we put the updated sysinfo structure into the devinfo structure and give it back.
    devinfo.set_devinfosysinfo(new_sysinfo) }

/*h: Will generate one output without a backtracking list.
      Strategy: only the strategy without goalinfo and devinfo hs argument will be pushed.
                Therefore, when arguments shall be passed, that do not depend on the goal itself,
                they have to be bound here.
*/                
def h_unfold(seq : Seq,  goalinfo : Goalinfo,
                 devinfo : Devinfo) : Devinfo =
   {(goalinfo.goaltype) match {
   case Maingoaltype
         => val sysinfo = devinfo.devinfosysinfo
            val base = devinfo.devinfobase
            val data = sysinfo.sysdatas
            val machines = sysinfo.get_heuristic_info("unfold").unfoldentries
            val options = sysinfo.sysoptions
            val simpstuff = sysinfo.sysdatas.datasimp
            val procs = (data.speclemmabasesdecls ::: 
                             base.thedecllemmas) map (_.thedecllemma.proc)
            // Plain unfold has callagainp false and onlymustcallp false, so only formulas whose
            // procedure has not been called yet get the lenient test.
            val fpos = seq_should_be_called(seq, goalinfo, machines,
                                                 simpstuff, options, false, false, 
                                                 procs)
            heu_switch(Nil, true, true,
                      (if ( fpos.theloc.leftlocp)  "call left"  else "call right"), 
                      Fmaposarg(fpos), Oktestres, "unfold", seq, goalinfo, devinfo)
      case _ => fail } }

/*h: Will generate one output without a backtracking list.
      Strategy: only the strategy without goalinfo and devinfo hs argument will be pushed.
                Therefore, when arguments shall be passed, that do not depend on the goal itself,
                they have to be bound here.
*/
def h_strong_unfold(seq : Seq,  goalinfo : Goalinfo,
                        devinfo : Devinfo) : Devinfo =
   {(goalinfo.goaltype) match {
   case Maingoaltype
         => val sysinfo = devinfo.devinfosysinfo
            val base = devinfo.devinfobase
            val data = sysinfo.sysdatas
            val machines = sysinfo.get_heuristic_info("unfold").unfoldentries
            val options = sysinfo.sysoptions
            val simpstuff = data.datasimp
            val procs = (data.speclemmabasesdecls ::: 
                             base.thedecllemmas) map (_.thedecllemma.proc)
            // Strong unfold sets callagainp, so entries that are neither blocked nor must-call
            // still count as positive.
            val fpos = seq_should_be_called(seq, goalinfo, machines,
                                                simpstuff, options, true, false, 
                                                procs)
            heu_switch(Nil, true, true,
                      (if ( fpos.theloc.leftlocp)  "call left"  else "call right"), 
                      Fmaposarg(fpos), Oktestres, "strong unfold", seq, goalinfo, devinfo)
      case _ => fail } }

/*h: Will generate one output without a backtracking list.
      Strategy: only the strategy without goalinfo and devinfo hs argument will be pushed.
                Therefore, when arguments shall be passed, that do not depend on the goal itself,
                they have to be bound here.
*/
def h_weak_unfold(seq : Seq,  goalinfo : Goalinfo,
                      devinfo : Devinfo) : Devinfo =
  {(goalinfo.goaltype) match {
   case Maingoaltype
         => val sysinfo = devinfo.devinfosysinfo
            val base = devinfo.devinfobase
            val data = sysinfo.sysdatas
            val machines = sysinfo.get_heuristic_info("unfold").unfoldentries
            val options = sysinfo.sysoptions
            val simpstuff = data.datasimp
            val procs = (data.speclemmabasesdecls ::: 
                             base.thedecllemmas) map (_.thedecllemma.proc)
           // Weak unfold sets onlymustcallp, which keeps againp false throughout. A formula is
           // then chosen only when every entry gives (true, true) or (true, false) under the
           // strict test.
           val fpos = seq_should_be_called(seq, goalinfo, machines,
                                                 simpstuff, options, false, true, 
                                                 procs)
            heu_switch(Nil, true, true,
                      (if ( fpos.theloc.leftlocp)  "call left"  else "call right"), 
                      Fmaposarg(fpos), Oktestres, "weak unfold", seq, goalinfo, devinfo)
      case _ => fail } }

}
