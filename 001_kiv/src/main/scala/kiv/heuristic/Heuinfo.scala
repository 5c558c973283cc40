/*
 * Holds per-goal data for the proof heuristics, grouped by heuristic: reuse, predicate reuse,
 * simplifier, global induction, replay, unfolding, counterexamples, rewriting, structural and
 * difference induction, breadth-first search and others. Each group has a boolean flag that
 * defaults to false and accessors whose default throws a Typeerror, so only a subclass that
 * overrides them actually carries that data. Callers are expected to test a group's flag before
 * reading its accessors. Updates go through the abstract setters at the end of the class, each of
 * which returns a Heuinfo.
 */
package kiv.heuristic

import kiv.basic._
import kiv.expr._
import kiv.prog.Proc
import kiv.proof._
import kiv.simplifier.Datasimpstuff
import kiv.spec._
import kiv.kivstate.{Devinfo, Options}
import kiv.proofreuse._
import kiv.rule.{Anyrule, Cutrule, Rulearg}


/**
 * Shared base for heuristic information; a subclass overrides just the flag and accessors for the
 * group it carries, and every other accessor keeps the throwing default.
 */
abstract class Heuinfo extends kiv.util.KivType {

  /**
   * Type test used within the KivType hierarchy; it answers true here, while each group flag below
   * answers false unless a subclass overrides it.
   */
  def heuinfop = true;

  /*reusable information*/

  /* general reuse information */

  def reuseheuinfop = false
  /**
   * Every default accessor builds its error from simpleClassName and the accessor's own name, so
   * calling reuseoptions on a class whose simple name is X throws Typeerror(List("X.reuseoptions
   * undefined")); check reuseheuinfop first.
   */
  def reuseoptions : Options = throw new Typeerror(List(simpleClassName + ".reuseoptions undefined"))
  def reuseused : List[Treepath] = throw new Typeerror(List(simpleClassName + ".reuseused undefined"))
  def reuseproc : Proc = throw new Typeerror(List(simpleClassName + ".reuseproc undefined"))
  def reuseparts : List[Stmlpart] = throw new Typeerror(List(simpleClassName + ".reuseparts undefined"))
  def reuseorgparts : List[Stmpart] =  throw new Typeerror(List(simpleClassName + ".reuseorgparts undefined"))
  def reusestruct : Treestruct = throw new Typeerror(List(simpleClassName + ".reusestruct undefined"))
  def reusename : String = throw new Typeerror(List(simpleClassName + ".reusename undefined"))
  def reusetree : Tree =  throw new Typeerror(List(simpleClassName + ".reusetree undefined"))
  def reuseorgstruct : Treestruct = throw new Typeerror(List(simpleClassName + ".reuseorgstruct undefined"))
  def reuseinfos : List[Goalinfo] = throw new Typeerror(List(simpleClassName + ".reuseinfos undefined"))
  def reusehist : List[Reuseinfo] = throw new Typeerror(List(simpleClassName + ".reusehist undefined"))

  /*special reuse information*/

  def predreuseheuinfop = false
  /**
   * Predicate-reuse data, guarded by predreuseheuinfop rather than by the general reuse flag
   * above.
   */
  def predreuseheuinfo_wholetree : Tree = throw new Typeerror(List(simpleClassName + ".predreuseheuinfo_wholetree undefined"))
  /**
   * Pairs each Goaltypeinfo with the Analogy recorded for it.
   */
  def predreuseheuinfo_usedlemmata : List[(Goaltypeinfo,Analogy)] = 
    throw new Typeerror(List(simpleClassName + ".predreuseheuinfo_usedlemmata undefined"))

  /* simplifier heuristic */
 
  def simplifierheuinfop = false
  /**
   * Element type is Any, so a caller must cast the entries to whatever the overriding class
   * stored.
   */
  def thesimplifierheuinfo : List[Any]
    = throw new Typeerror(List(simpleClassName + ".thesimplifierheuinfo undefined"))

  /* global induction heuristic */

  def globalindheuinfop = false
  /**
   * Returns a pair whose first part is untyped and whose second is a String.
   */
  def theglobalindheuinfo : (Any,String) =
    throw new Typeerror(List(simpleClassName + ".theglobalindheuinfo undefined"))

  /*replay heuristic*/

  def replayheuinfop = false
  /**
   * Replay data is read only after replayheuinfop answers true.
   */
  def replayoptions : Options = throw new Typeerror(List(simpleClassName + ".replayoptions undefined"))
  /**
   * Each entry holds a name, a Devinfo-to-Devinfo function, and a function that takes a sequent,
   * its Goalinfo and a Devinfo and returns a new Devinfo.
   */
  def replayoldheuristics : List[(String, Devinfo=>Devinfo, (Seq, Goalinfo, Devinfo)=>Devinfo)] = 
    throw new Typeerror(List(simpleClassName + ".replayoldheuristics undefined"))
  def replayquotient : Int = throw new Typeerror(List(simpleClassName + ".replayquotient undefined"))
  def replaydone : List[String] = throw new Typeerror(List(simpleClassName + ".replaydone undefined"))
  def replayinfos : List[Replayinfo] = throw new Typeerror(List(simpleClassName + ".replayinfos undefined"))
  def replaysimpstuff : Datasimpstuff = throw new Typeerror(List(simpleClassName + ".replaysimpstuff undefined"))
  /**
   * Each function takes nine arguments, from a String and a Rulearg through trees, goal infos, the
   * Devinfo, candidate rules and Options, and returns a String, a Rulearg and another String.
   */
  def replayuserfuns : List[(String, Rulearg, Seq, Goalinfo, Tree, Goalinfo, Devinfo,List[Anyrule],Options)=>
                                         (String, Rulearg, String)] =  
    throw new Typeerror(List(simpleClassName + ".replayuserfuns undefined"))

  /*unfolding heuristic*/ 

  def unfoldheuinfop = false
  /**
   * Guarded by unfoldheuinfop.
   */
  def unfoldentries : List[Unfoldentry] = throw new Typeerror(List(simpleClassName + ".unfoldentries undefined"))

  /* non recursive calls heuristic */

  def nonreccallsheuinfop = false
  /**
   * Both lists are guarded by nonreccallsheuinfop; concallsheuinfop has no accessors of its own.
   */
  def nonrecproclist : List[Proc] =   throw new Typeerror(List(simpleClassName + ".nonrecproclist undefined"))
  def paramsortlist : List[Type] =  throw new Typeerror(List(simpleClassName + ".paramsortlist undefined"))
 
  /* concalls heuristic */

  def concallsheuinfop = false

  /*axiom weakening heuristic*/ 

  def axweakheuinfop = false
  /**
   * Each entry pairs an expression and two expression lists with a String.
   */
  def theaxweakheuinfo : List[((Expr,(List[Expr],List[Expr])),String)] =
    throw new Typeerror(List(simpleClassName + ".theaxweakheuinfo undefined"))

  /*lemmatoinsert heuristic*/
  def lemmastoinsertinfop = false
  /**
   * Guarded by lemmastoinsertinfop.
   */
  def thelemmanames : List[String] = throw new Typeerror(List(simpleClassName + ".thelemmanames undefined"))

  /* counterexample heuristic */

  def cntexheuinfop = false
  /**
   * All counterexample accessors through ignoredgenoppairs depend on cntexheuinfop.
   */
  def specopshierarchy : List[List[Expr]] =  throw new Typeerror(List(simpleClassName + ".specopshierarchy undefined"))
  def sortshierarchy : List[List[Type]] =  throw new Typeerror(List(simpleClassName + ".sortshierarchy undefined"))
  def recursiv_positions : List[(Expr,List[Any])] =  
    throw new Typeerror(List(simpleClassName + ".recursiv_positions undefined"))
  def nonrecursive_positions : List[(Expr,List[Any])] =  
    throw new Typeerror(List(simpleClassName + ".nonrecursive_positions undefined"))
  def free_gens : List[Gen] =  throw new Typeerror(List(simpleClassName + ".free_gens undefined"))
  def notfree_gens : List[(Gen,Expr)] =  throw new Typeerror(List(simpleClassName + ".notfree_gens undefined"))
  def oneconstructor_sorts : List[Type] =  throw new Typeerror(List(simpleClassName + ".oneconstructor_sorts undefined"))
  def cntexseq : Tree =  throw new Typeerror(List(simpleClassName + ".cntexseq undefined"))
  def ignoredgenoppairs : List[(Expr,Expr)] =
    throw new Typeerror(List(simpleClassName + ".ignoredgenoppairs undefined"))


  /*rewriteheuristic*/
 
  def rewriteheuinfop = false
  /**
   * Local and specification rewrite rules are separate lists behind the one rewriteheuinfop flag.
   */
  def localrewriterules : List[Rulearg] =  throw new Typeerror(List(simpleClassName + ".localrewriterules undefined"))
  def specrewriterules : List[Rulearg] =  throw new Typeerror(List(simpleClassName + ".specrewriterules undefined"))

  /*axcutrules heuristic*/

  def axcutrulesheuinfop = false
  /**
   * Groups the cut rules by Type.
   */
  def axcutrulelist : List[(Type,List[Cutrule])] =  throw new Typeerror(List(simpleClassName + ".axcutrulelist undefined"))

  /*easysimprules-heuristic*/

  def easysimprulesinfop = false
  /**
   * Returns a list of expressions together with a list pairing expressions with untyped values.
   */
  def theeasysimprules : (List[Expr],List[(Expr,Any)]) =
    throw new Typeerror(List(simpleClassName + ".theeasysimprules undefined"))

  /*structural induction heuristics*/

  def structuralinductionheuinfop = false
  /**
   * Each expression is paired with a Treepath.
   */
  def structindheuinfos : List[(Expr,Treepath)] =  throw new Typeerror(List(simpleClassName + ".structindheuinfos undefined"))

  /*proofscript heuristic*/

  def proofscriptheuinfop = false
  /**
   * Pairs a String with a Rulearg for each entry.
   */
  def theproofscriptheuinfo : List[(String,Rulearg)] =  throw new Typeerror(List(simpleClassName + ".theproofscriptheuinfo undefined"))

  /*virtual difference induction heuristic*/

  def vdindheuinfop = false 
  /**
   * Returns a mutable HashMap keyed by a pair of expressions, so entries can be changed in place;
   * no setter is declared for it.
   */
  def vdindhyptable : collection.mutable.HashMap[(Expr,Expr),List[(Any,List[Any])]] =  
    throw new Typeerror(List(simpleClassName + ".vdindhyptable undefined"))
  /**
   * Has its own flag, so vdindvars can be present without the hypothesis table.
   */
  def vdindvarsinfop = false 
  def vdindvars : List[Xov] =  throw new Typeerror(List(simpleClassName + ".vdindvars undefined"))

  /*breadthfirst heuristic*/

  def breadthfirstheuinfop = false
  /**
   * Guarded by breadthfirstheuinfop.
   */
  def treepathlist: List[Treepath] = throw new Typeerror(List(simpleClassName + ".treepathlist undefined"))
  

  /**
   * Setters exist only for the reuse, predicate-reuse and replay groups; they return a Heuinfo
   * rather than Unit, so callers must keep the returned value.
   */
  def setReuseoptions(anoptions : Options) : Heuinfo
  def setReuseused(ausedpathlist : List[Treepath]) : Heuinfo
  def setReuseproc(aproc : Proc) : Heuinfo
  def setReuseparts(aparts : List[Stmlpart]) : Heuinfo
  def setReuseorgparts(aorgparts : List[Stmpart]) : Heuinfo
  def setReusestruct(astruct : Treestruct) : Heuinfo
  def setReusename(aname : String) : Heuinfo
  def setReusetree(atree : Tree) : Heuinfo
  def setReuseorgstruct(astruct : Treestruct) : Heuinfo
  def setReuseinfos(ainfos : List[Goalinfo]) : Heuinfo
  def setReusehist(ahist : List[Reuseinfo]) : Heuinfo
  def setPredreuseheuinfo_wholetree(atree : Tree) : Heuinfo
  def setPredreuseheuinfo_usedlemmata(auselems : List[(Goaltypeinfo,Analogy)]) : Heuinfo
  def setReplayoptions(aoptions : Options) : Heuinfo
  /**
   * Takes the same tuple shape that replayoldheuristics returns.
   */
  def setReplayoldheuristics(ahist : List[(String, Devinfo=>Devinfo, (Seq, Goalinfo, Devinfo)=>Devinfo)]) : Heuinfo
  def setReplayquotient(aquotient : Int) : Heuinfo
  def setReplaydone(ahist : List[String]) : Heuinfo
  def setReplayinfos(ahist : List[Replayinfo]) : Heuinfo
  def setReplaysimpstuff(ahist : Datasimpstuff) : Heuinfo
  /**
   * Takes the same function shape that replayuserfuns returns.
   */
  def setReplayuserfuns(ahist : List[(String, Rulearg, Seq, Goalinfo, Tree, Goalinfo, Devinfo,List[Anyrule],Options)=>
                                         (String, Rulearg, String)]) : Heuinfo
}
