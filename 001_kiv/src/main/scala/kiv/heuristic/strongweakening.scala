/*
 * Heuristic that picks one formula for which allp or exp holds and hands its position to the
 * "weakening" rule. Antecedent candidates are tried first, then succedent ones. Each candidate is
 * removed from its side, and plsimplifier.logic_test_new is run on the remaining sequent with that
 * formula (negated when it comes from the succedent). The first position whose test does not fail
 * becomes the rule argument passed to heu_switch.
 */
package kiv.heuristic

import kiv.expr.{Expr, formulafct}
import kiv.kivstate.{Devinfo, Options}
import kiv.proof.{Goalinfo, Seq, treeconstrs}
import kiv.rule.{Fmapos, Fmaposlistarg, Leftloc, Oktestres, Rightloc, Rulearg}
import kiv.simplifier.{Datasimpstuff, Forwardsimpinfo, plsimplifier}
import kiv.util.basicfuns.{fail, orl}
import kiv.util.listfct

import scala.language.postfixOps
import heuristicswitch.heu_switch

object strongweakening {
  /**
   * Only formulas for which allp or exp holds are offered for weakening.
   */
  def weak_candidate(phi : Expr) : Boolean = phi.allp || phi.exp

  /* tries the positions in order; the first one whose logic test does not fail is taken */
  def get_strong_weakening_fma_left[A](posli : List[Int],seq : Seq, simpstuff : Datasimpstuff,
                   fwinfos : Forwardsimpinfo,opts : Options,goalinfo : A) : Rulearg =
    // No positions left means failure, which lets the caller's orl fall back to the succedent
    // search or abandon the heuristic.
    if (posli.isEmpty) fail
    else {
      val pos = posli.head
      val antli = seq.ant fmalist1
      // Positions are 1-based, so position 2 selects antli(1).
      val phi = antli(pos - 1)
      val restant = formulafct.remove_posses(1, antli, List(pos))
      // The test's result is discarded; only whether it fails decides if this position is taken or
      // the tail is searched.
      orl( {
        plsimplifier.logic_test_new(treeconstrs.mkseq (treeconstrs.mkfl1(restant), seq.suc),phi,
          simpstuff,opts,fwinfos,false)
        Fmaposlistarg(List(Fmapos(Leftloc,pos)))
      },
      get_strong_weakening_fma_left(posli.tail,seq, simpstuff,fwinfos,opts,goalinfo))
    }

  /* tries the positions in order; the first one whose logic test does not fail is taken */
  def get_strong_weakening_fma_right[A](posli : List[Int],seq : Seq, simpstuff : Datasimpstuff,
                    fwinfos : Forwardsimpinfo,opts : Options,goalinfo : A) : Rulearg =
    if (posli.isEmpty) fail
    else {
      val pos = posli.head
      val sucli = seq.suc fmalist1
      val phi = sucli(pos - 1)
      val restsuc = formulafct.remove_posses(1, sucli, List(pos))
      orl( {
        // A succedent formula is tested in negated form, matching its meaning when moved to the
        // other side of the sequent.
        plsimplifier.logic_test_new(treeconstrs.mkseq (seq.ant, treeconstrs.mkfl1(restsuc)),phi.negate,
          simpstuff, opts,fwinfos,false)
        Fmaposlistarg(List(Fmapos(Rightloc,pos)))
      },
      get_strong_weakening_fma_right(posli.tail,seq, simpstuff,fwinfos,opts,goalinfo))
    }

  def h_strong_weakening (seq : Seq,goalinfo : Goalinfo,devinfo : Devinfo) : Devinfo = {
    import goalinfo.get_goal_heuristic_info
    val antli = seq.ant fmalist1
    val sucli = seq.suc fmalist1
    val sysinfo = devinfo.devinfosysinfo
    val simpstuff = sysinfo.sysdatas.datasimp
    // Cut formulas stored under the "forward" heuristic info are used, or none if that lookup
    // fails.
    val initialforwardinfo = Forwardsimpinfo(simpstuff.forwardrules, orl(get_goal_heuristic_info("forward").cutfmalist, Nil) )
    val syoptions = sysinfo.sysoptions
    val antposs = listfct positions_if(weak_candidate, antli)
    val sucposs = listfct positions_if(weak_candidate, sucli)

    // Succedent candidates are searched only when every antecedent candidate has failed.
    val the_fmapos = orl(get_strong_weakening_fma_left(antposs,seq, simpstuff,initialforwardinfo,syoptions,goalinfo),
      get_strong_weakening_fma_right(sucposs,seq, simpstuff,initialforwardinfo,syoptions,goalinfo))
    heu_switch(Nil,true,true,"weakening",the_fmapos,Oktestres,"strong weakening",seq,goalinfo,devinfo)
    }

}
