/*
 * Heuristic information that holds only a list of tree paths, exposed through the overridden
 * treepathlist member of Heuinfo. The breadthfirstheuinfop predicate answers true, so code holding
 * a Heuinfo can tell this variant apart before reading treepathlist. Every reuse, pred-reuse and
 * replay setter overridden here throws a Typeerror whose message names this class and the setter,
 * so a caller that might hold this variant should check the predicate before calling any setter.
 * As a case class the value is immutable, and two instances are equal exactly when their path
 * lists are equal.
 */
package kiv.heuristic

import kiv.basic.Typeerror
import kiv.kivstate.{Devinfo, Options}
import kiv.prog.Proc
import kiv.proof.{Goalinfo, Goaltypeinfo, Seq, Tree, Treepath}
import kiv.proofreuse.{Analogy, Replayinfo, Reuseinfo, Stmlpart, Stmpart, Treestruct}
import kiv.rule.{Anyrule, Rulearg}
import kiv.simplifier.Datasimpstuff

/* ******************************************** */
/* Datastructure for dealing with heuristic *************/
/* information                          *************/
/* ******************************************** */

      
case class Breadthfirstheuinfo(override val treepathlist: List[Treepath]) extends Heuinfo {
  /**
   * Answers true for this variant only among the two shown here; it is the check to make before
   * relying on treepathlist.
   */
  override def breadthfirstheuinfop = true
  /* information for reuse heuristic */
  override def setReuseoptions(x : Options) : Heuinfo = throw new Typeerror(List("Breadthfirstheuinfo.setReuseoptions undefined"))
  override def setReuseused (x : List[Treepath]) : Heuinfo = throw new Typeerror(List("Breadthfirstheuinfo.setReuseused undefined"))
  override def setReuseproc (x : Proc) : Heuinfo = throw new Typeerror(List("Breadthfirstheuinfo.setReuseproc undefined"))
  override def setReuseparts (x : List[Stmlpart]) : Heuinfo = throw new Typeerror(List("Breadthfirstheuinfo.setReuseparts undefined"))
  override def setReuseorgparts (x : List[Stmpart]) : Heuinfo = throw new Typeerror(List("Breadthfirstheuinfo.setReuseorgparts undefined"))
  override def setReusestruct (x : Treestruct) : Heuinfo = throw new Typeerror(List("Breadthfirstheuinfo.setReusestruct undefined"))
  override def setReusename (x : String) : Heuinfo = throw new Typeerror(List("Breadthfirstheuinfo.setReusename undefined"))
  override def setReusetree (x : Tree) : Heuinfo = throw new Typeerror(List("Breadthfirstheuinfo.setReusetree undefined"))
  override def setReuseorgstruct (x : Treestruct) : Heuinfo = throw new Typeerror(List("Breadthfirstheuinfo.setReuseorgstruct undefined"))
  /**
   * setReuseinfos and setReusehist fail in the same way, so no goal infos or reuse history can be
   * attached to this variant.
   */
  override def setReuseinfos (x : List[Goalinfo]) : Heuinfo =
    throw new Typeerror(List("Breadthfirstheuinfo.setReuseinfos undefined"))
  override def setReusehist (x : List[Reuseinfo]) : Heuinfo =
    throw new Typeerror(List("Breadthfirstheuinfo.setReusehist undefined"))
  /* information for pred-reuse heuristic */
  override def setPredreuseheuinfo_wholetree (x : Tree) : Heuinfo =
    throw new Typeerror(List("Breadthfirstheuinfo.setPredreuseheuinfo_wholetree undefined"))
  override def setPredreuseheuinfo_usedlemmata (x : List[(Goaltypeinfo, Analogy)]) : Heuinfo =
    throw new Typeerror(List("Breadthfirstheuinfo.setPredreuseheuinfo_usedlemmata undefined"))
  /* information for replay */
  override def setReplayoptions (x : Options) : Heuinfo =
    throw new Typeerror(List("Breadthfirstheuinfo.setReplayoptions undefined"))
  /**
   * The list of function triples is taken only to match the overridden signature; none of its
   * functions are called before the throw.
   */
  override def setReplayoldheuristics (x : List[(String, Devinfo=>Devinfo,
    (Seq, Goalinfo, Devinfo) => Devinfo)]): Heuinfo =
      throw new Typeerror(List("Breadthfirstheuinfo.setReplayoldheuristics undefined"))
  override def setReplayquotient (x : Int) : Heuinfo =
    throw new Typeerror(List("Breadthfirstheuinfo.setReplayquotient undefined"))
  override def setReplaydone (x : List[String]): Heuinfo =
    throw new Typeerror(List("Breadthfirstheuinfo.setReplaydone undefined"))
  override def setReplayinfos (x : List[Replayinfo]) : Heuinfo =
    throw new Typeerror(List("Breadthfirstheuinfo.setReplayinfos undefined"))
  override def setReplaysimpstuff (x : Datasimpstuff) : Heuinfo =
    throw new Typeerror(List("Breadthfirstheuinfo.setReplaysimpstuff undefined"))
  /**
   * The long function type mirrors the Heuinfo signature; the argument is discarded and the call
   * ends in Typeerror.
   */
  override def setReplayuserfuns (x : List[(String,Rulearg,Seq,Goalinfo, Tree,
    Goalinfo, Devinfo, List[Anyrule], Options)=>(String, Rulearg,
    String)]): Heuinfo =
      throw new Typeerror(List("Breadthfirstheuinfo.setReplayuserfuns undefined"))
}
