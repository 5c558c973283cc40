/*
 * Finds a formula in a sequent to split by case distinction and passes its position, wrapped in
 * Casedarg, to heuristicswitch.heu_switch. h_ite_split handles if-then-else formulas: it takes the
 * first non-propositional one in the succedent, then in the antecedent, and otherwise picks the
 * test shared by the most if-then-else formulas. h_pl_cased_both and h_dl_cased look for
 * conjunctions, disjunctions, equivalences, implications or negated ones in fixed orders chained
 * through orl. Each get_first_* helper fails when nothing matches, so the next alternative is
 * tried. Formula positions are 1-based.
 */
package kiv.heuristic

import kiv.expr.Fl
import kiv.expr.Expr
import scala.collection.immutable.List
import kiv.util.basicfuns._
import kiv.util.primitive._
import kiv.rule._
import kiv.proof._
import kiv.kivstate.Devinfo

object casedistinction {


/* case distinction on if-then-else formulas */

/*
Gets the position of the first if-then-else formula occurring in fmalist
*/

def get_first_ite_pos[A](fmalist: List[Expr], side: Fmaloc, mgt: A): Fmapos =
  // indexWhere gives -1 when no formula qualifies, so the position is 0, which the callers read as
  // none found.
  Fmapos(side, fmalist.indexWhere((varfma) => proprules.good_for_cased_any_ite(varfma)) + 1)

def get_first_ite(fmas: Fl, wpos : Fmapos): List[Expr] =
  // Position 0 gives an empty list; otherwise the 1-based position is turned back into a list
  // index.
  if (wpos.thepos == 0) List[Expr]() else List(fmas.fmalist1(wpos.thepos - 1))

def get_ite_tests(fmalist: List[Expr]): List[Expr] =
  // Collects the test of each if-then-else formula, taken from the first component of split_ite_h.
  mapremove((phi: Expr) => phi.split_ite_h._1, fmalist)

/**
 * Counts how often pi occurs in restfmalist, starting from nr, and gathers the other elements in
 * reverse order into fmalist. For example, pi=a, nr=1 and rest [b,a,c] give ((a,2),[c,b]).
 */
def count_and_remove[A](pi: A, nr : Int, fmalist: List[A], restfmalist : List[A]): ((A, Int), List[A]) =
  if (restfmalist.isEmpty) ((pi, nr), fmalist) else {
    if (pi.equals(restfmalist.head)) count_and_remove(pi, nr + 1, fmalist, restfmalist.tail)
    else {count_and_remove(pi, nr, restfmalist.head :: fmalist, restfmalist.tail)
    }
  }

/**
 * Builds one (element, count) pair for each distinct element, with the first element's pair first.
 * For example, [a,b,a,c] gives [(a,2),(c,1),(b,1)], because the leftover [c,b] comes back
 * reversed.
 */
def make_count_list[A](restfmalist: List[A]): List[(A, Int)] =
  if (restfmalist.isEmpty) List[(A, Int)]() else {
    val pi = restfmalist.head
    val piandnrandrestfmalist2 = count_and_remove(pi, 1, List(), restfmalist.tail)
    val piandnr = piandnrandrestfmalist2._1
    val rest_fmasandnrs = make_count_list(piandnrandrestfmalist2._2)
    piandnr :: rest_fmasandnrs
  }

/**
 * Returns the entry with the highest count and whether it is unique. A tie keeps the earlier entry
 * but sets the flag to false, and a strictly higher count resets it to true. [(a,1),(c,1)] gives
 * (a,(1,false)).
 */
def get_highest_fma[A](fmalist: List[(A, Int)], pi :A, nr: Int, uniquep: Boolean): (A, (Int, Boolean)) =
  if (fmalist.isEmpty) (pi, (nr, uniquep)) else {
    val nextfma = fmalist.head._1
    val next_nr = fmalist.head._2
    if (next_nr > nr) get_highest_fma(fmalist.tail, nextfma, next_nr, true) else {
      if (next_nr == nr) get_highest_fma(fmalist.tail, pi, nr, false) else get_highest_fma(fmalist.tail, pi, nr, uniquep)
    }
  }

def find_ite(pi: Expr, fmalist: List[Expr], side: Fmaloc): Fmapos =
  // Gives the position of the first formula whose if-then-else test equals pi. The orl fallback to
  // false makes a formula whose split_ite_h attempt fails count as no match.
  Fmapos(side, posfail_if((varfma: Expr) => orl(() => varfma.split_ite_h._1.equals(pi), () => false), fmalist))

def find_ite_in(testlist: List[Expr], fmalist: List[Expr], side: Fmaloc): Fmapos =
  // Like find_ite, but matches any test in testlist.
  Fmapos(side, posfail_if((varfma: Expr) => orl(() => testlist.contains(varfma.split_ite_h._1), () => false), fmalist))

def h_ite_split(seq: Seq, goalinfo: Goalinfo, devinfo: Devinfo): Devinfo = {
  val mgt = goalinfo.goaltype == Maingoaltype
  val fst_suc_ite_pos = get_first_ite_pos(seq.suc.fmalist1, Rightloc, mgt)
  val fst_ant_ite_pos = get_first_ite_pos(seq.ant.fmalist1, Leftloc, mgt)
  val fst_suc_ite = get_first_ite(seq.suc, fst_suc_ite_pos)
  val fst_ant_ite = get_first_ite(seq.ant, fst_ant_ite_pos)
  // The thepos check comes first, so head is only taken when the list is non-empty. Only a
  // non-propositional if-then-else is taken directly here.
  if (fst_suc_ite_pos.thepos != 0 && !(fst_suc_ite.head.plfmap))
    (heuristicswitch.heu_switch(Nil, true, true, "case distinction", Casedarg(fst_suc_ite_pos, List[Int]()), Oktestres,
      "if-then-else split", seq, goalinfo, devinfo))
  else if (fst_ant_ite_pos.thepos != 0 && !(fst_ant_ite.head.plfmap))
    (heuristicswitch.heu_switch(Nil, true, true, "case distinction", Casedarg(fst_ant_ite_pos, List[Int]()), Oktestres,
      "if-then-else split", seq, goalinfo, devinfo))
  else if (fst_suc_ite_pos.thepos == 0 && fst_ant_ite_pos.thepos == 0) fail
  else {
    // Every if-then-else found is propositional, so the test that occurs most often across both
    // sides is chosen.
    val ant_ite_test_list = get_ite_tests(seq.ant.fmalist1)
    val suc_ite_test_list = get_ite_tests(seq.suc.fmalist1)
    val ite_test_list = ant_ite_test_list ::: suc_ite_test_list
    val countlist = make_count_list(ite_test_list)
    val testfmaandnranduniquep = get_highest_fma(countlist.tail, countlist.head._1, countlist.head._2, true)
    val testfma = testfmaandnranduniquep._1
    val nr = testfmaandnranduniquep._2._1
    val uniquep = testfmaandnranduniquep._2._2
    val fmapos =
      // With a unique winner, the succedent is searched before the antecedent.
      if(uniquep) orl(() => find_ite(testfma, seq.suc.fmalist1, Rightloc), () => find_ite(testfma, seq.ant.fmalist1, Leftloc))
      else {
        // When several tests tie, any of the tied tests is accepted.
        val testlist1 = countlist.filter((fmaandnr) => fmaandnr._2 == nr)
        val testlist2 = fsts(testlist1)
        orl(() => find_ite_in(testlist2, seq.suc.fmalist1, Rightloc),() => find_ite_in(testlist2, seq.ant.fmalist1, Leftloc))
      }
    heuristicswitch.heu_switch(Nil, true, true, "case distinction", Casedarg(fmapos, List[Int]()),
      Oktestres, "if-then-else split", seq, goalinfo, devinfo)
  }
}

/* case-distinction on propositional logic or data logic formulas */

def get_first_con(fmalist: List[Expr], side: Fmaloc): Fmapos = {
  // No offset is needed because the succedent list is searched whole.
  val pos = fmalist.indexWhere((x) => x.conp) + 1
  if (pos == 0) fail
  else Fmapos(side, pos)
}

/**
 * Adding offset turns a position inside a filtered sublist into a position in the full formula
 * list.
 */
def get_first_dis(fmalist: List[Expr], side: Fmaloc, offset: Int): Fmapos = {
  val pos = fmalist.indexWhere((x) => x.disp) + 1
  if (pos == 0) fail
  else Fmapos(side, pos + offset)
}

def get_first_equiv(fmalist: List[Expr], side: Fmaloc, offset : Int): Fmapos = {
  val pos = fmalist.indexWhere((x) => x.equivp) + 1
  if (pos == 0) fail
  else Fmapos(side, pos + offset)
}

def get_first_imp(fmalist: List[Expr], side: Fmaloc, offset : Int): Fmapos = {
  val pos = fmalist.indexWhere((x) => x.impp) + 1
  if (pos == 0) fail
  else Fmapos(side, pos + offset)
}

def get_first_neg_con(fmalist: List[Expr], side: Fmaloc, offset : Int): Fmapos = {
  val pos = fmalist.indexWhere((varfma) => varfma.negp && varfma.fma.conp) + 1
  if (pos == 0) fail
  else Fmapos(side, pos + offset)
}


def get_first_neg_equiv(fmalist: List[Expr], side: Fmaloc, offset : Int): Fmapos = {
  val pos = fmalist.indexWhere((varfma) => varfma.negp && varfma.fma.equivp) + 1
  if (pos == 0) fail
  else Fmapos(side, pos + offset)
}

// negated conjunctions and equivalences are only split on the main branch

def h_pl_cased_both(weakp: Boolean, seq: Seq, goalinfo: Goalinfo, devinfo: Devinfo): Devinfo = {
  val mainp = goalinfo.goaltype == Maingoaltype
  // The weak variant fails on main goals, so it only splits side goals.
  if (weakp && mainp) fail
  else {
  // Positions found in ant_pls are shifted by ant_dls.length. This lands on the right antecedent
  // formula when all non-propositional formulas come before the propositional ones.
  val ant_dls = seq.ant.fmalist1.filterNot((x) => x.plfmap)
  val ant_pls = seq.ant.fmalist1.filter((x) => x.plfmap)
  val suc_pls = seq.suc.fmalist1
  val sysinfo = devinfo.devinfosysinfo
  val fmapos =
    // The splitleftfirstp option decides whether antecedent splits are tried before succedent
    // ones.
    if (sysinfo.sysoptions.splitleftfirstp)
      orl(() => (if (mainp) get_first_neg_con(ant_pls, Leftloc, ant_dls.length) else fail),
        () => (if (mainp) get_first_neg_equiv(ant_pls, Leftloc, ant_dls.length) else fail),
        () => get_first_dis(ant_pls, Leftloc, ant_dls.length),
        () => get_first_equiv(ant_pls, Leftloc, ant_dls.length),
        () => get_first_imp(ant_pls, Leftloc, ant_dls.length),
        () => get_first_con(seq.suc.fmalist1, Rightloc),
        () => get_first_equiv(seq.suc.fmalist1, Rightloc, 0))
    else
      orl(() => get_first_con(seq.suc.fmalist1, Rightloc),
        () => get_first_equiv(seq.suc.fmalist1, Rightloc, 0),
        () => (if (mainp) get_first_neg_con(ant_pls, Leftloc, ant_dls.length) else fail),
        () => (if (mainp) get_first_neg_equiv(ant_pls, Leftloc, ant_dls.length) else fail),
        () => get_first_dis(ant_pls, Leftloc, ant_dls.length),
        () => get_first_equiv(ant_pls, Leftloc, ant_dls.length),
        () => get_first_imp(ant_pls, Leftloc, ant_dls.length))
  heuristicswitch.heu_switch(Nil, false, true, "case distinction", Casedarg(fmapos, List[Int]()), Oktestres,
    "pl case distinction", seq, goalinfo, devinfo)}}

/**
 * The weak variant, which fails on main goals.
 */
def h_pl_cased(seq: Seq, goalinfo: Goalinfo, devinfo: Devinfo): Devinfo = h_pl_cased_both(true, seq, goalinfo, devinfo)

/**
 * The strong variant, which also splits main goals.
 */
def h_pl_cased_strong(seq: Seq, goalinfo: Goalinfo, devinfo: Devinfo): Devinfo = h_pl_cased_both(false, seq, goalinfo, devinfo)

def h_dl_cased(seq: Seq, goalinfo: Goalinfo, devinfo: Devinfo): Devinfo =
  if (goalinfo.goaltype == Maingoaltype) {
    // Only the first antmainfmano antecedent formulas are searched here.
    val ant_dls = seq.ant.fmalist1.take(goalinfo.antmainfmano)
    val fmapos =
      // Succedent conjunctions and equivalences are tried first, then antecedent disjunctions,
      // equivalences and implications.
      orl(() => (if (goalinfo.goaltype == Maingoaltype) orl(() => get_first_con(seq.suc.fmalist1, Rightloc),
        () => get_first_equiv(seq.suc.fmalist1, Rightloc, 0)) else fail),
        () => get_first_dis(ant_dls, Leftloc, 0),
        () => get_first_equiv(ant_dls, Leftloc, 0),
        () => get_first_imp(ant_dls, Leftloc, 0))
    heuristicswitch.heu_switch(Nil, false, true, "case distinction", Casedarg(fmapos, List[Int]()), Oktestres,
      "dl case distinction", seq, goalinfo, devinfo)
  } else fail

}
