package kiv.heuristic

import kiv.expr._
import kiv.proof._
import kiv.proof.treeconstrs.{mkseq, mkfl1}
import kiv.kivstate.Devinfo
import kiv.heuristic.heuristicswitch.heu_switch
import kiv.rule._
import kiv.util.listfct.remove_element
import kiv.util.primitive._
import kiv.util._


object tlweaken{
   /*###########################################################*/
   /*###  Weaken  Procedure                                   ###*/
   /*###########################################################*/

def h_tl_weaken(seq:Seq,goalinfo:Goalinfo,devinfo:Devinfo) : Devinfo = {
   // Weakening is only tried on main goals; any other goal type fails the heuristic.
   val goaltype = goalinfo.goaltype
   if (goaltype != Maingoaltype) throw basicfuns.fail
   val statxovli = basicfuns.el2xl(goalinfo.get_goal_heuristic_info("tlweaken").cutfmalist)
   val fmapos_li = all_oldvars_formulas(statxovli,seq,goalinfo.sidefmano);
   // An empty position list also fails, so heu_switch is never called with nothing to weaken.
   if (fmapos_li.isEmpty) throw basicfuns.fail
	val fmaposarg = Fmaposlistarg(fmapos_li)
	heu_switch(Nil, true, true, "weakening", fmaposarg,  Oktestres, "tl weaken", seq, goalinfo, devinfo)
}

def all_oldvars_formulas(statxovli:List[Xov],seq:Seq,noofsidefmas:Int) :
                            List[Fmapos] = {
/*
Gibt die Positionen der letzten noofsidefmas Formeln im Antezedent zurück,
die nach test_weaken gelöscht werden können.
Example call: all_oldvars_formulas(xov_li,seq,goalinfo.sidefmano)
*/
val antfmas = seq.ant.fmalist1; val sucfmas = seq.suc.fmalist1 
// Only the last noofsidefmas antecedent formulas are candidates, since drop skips all earlier
// ones.
mapremove[(Int, Expr), Fmapos](
 { case (n,phi) =>
   // The rest sequent leaves out phi, so phi's own occurrences of a variable do not block the
   // equation case of test_weaken.
   val restseq = mkseq(mkfl1(remove_element(n,antfmas)), seq.suc)
   // Flexible variables are dropped, so only static ones are compared against statxovli.
   val reststatfree = restseq.free.filterNot(_.flexiblep)
   if (test_weaken(phi,true,reststatfree,statxovli))
     Fmapos(Leftloc,n)
   else throw basicfuns.fail
  }, enumerate(antfmas).drop( (antfmas.length-noofsidefmas) ))
}

def test_weaken(phi:Expr,antp:Boolean,reststatfree:List[Xov],statxovli:List[Xov]) : Boolean =
/*
True if all free variables of phi are in statxovli, or if phi is an antecedent
equation with a side from statxovli that is not free in the rest of the sequent.
Example call: test_weaken(phi,true,reststatfree,statxovli).
*/
  subsetp(phi.free,statxovli) ||
  antp && phi.eqp && (statxovli.contains(phi.term1) && !reststatfree.contains(phi.term1) ||
                      statxovli.contains(phi.term2) && !reststatfree.contains(phi.term2))

}
