/*
 * Heuristic information that holds only a list of Xov values, exposed through the overridden
 * vdindvars member of Heuinfo. The vdindvarsinfop predicate answers true so code can recognise
 * this variant before reading vdindvars. The overridden reuse, pred-reuse and replay setters
 * accept nothing: each throws a Typeerror naming this class and the setter, so none of that
 * information can be stored in this variant. The case-class value is immutable and compares equal
 * by its variable list.
 */
package kiv.heuristic

import kiv.basic.Typeerror
import kiv.expr.Xov
import kiv.kivstate.{Devinfo, Options}
import kiv.prog.Proc
import kiv.proof.{Goalinfo, Goaltypeinfo, Seq, Tree, Treepath}
import kiv.proofreuse.{Analogy, Replayinfo, Reuseinfo, Stmlpart, Stmpart, Treestruct}
import kiv.rule.{Anyrule, Rulearg}
import kiv.simplifier.Datasimpstuff

case class Vdindvarsinfo(override val vdindvars : List[Xov]) extends Heuinfo {
  /**
   * True marks this variant; test it before reading vdindvars or calling a setter on an unknown
   * Heuinfo.
   */
  override def vdindvarsinfop = true
  /**
   * Each reuse setter throws Typeerror with a single message such as
   * "Vdindvarsinfo.setReuseoptions undefined" instead of returning an updated Heuinfo.
   */
  override def setReuseoptions(x : Options) : Heuinfo = throw new Typeerror(List("Vdindvarsinfo.setReuseoptions undefined"))
  override def setReuseused (x : List[Treepath]) : Heuinfo = throw new Typeerror(List("Vdindvarsinfo.setReuseused undefined"))
  override def setReuseproc (x : Proc) : Heuinfo = throw new Typeerror(List("Vdindvarsinfo.setReuseproc undefined"))
  override def setReuseparts (x : List[Stmlpart]) : Heuinfo = throw new Typeerror(List("Vdindvarsinfo.setReuseparts undefined"))
  override def setReuseorgparts (x : List[Stmpart]) : Heuinfo = throw new Typeerror(List("Vdindvarsinfo.setReuseorgparts undefined"))
  override def setReusestruct (x : Treestruct) : Heuinfo = throw new Typeerror(List("Vdindvarsinfo.setReusestruct undefined"))
  override def setReusename (x : String) : Heuinfo = throw new Typeerror(List("Vdindvarsinfo.setReusename undefined"))
  override def setReusetree (x : Tree) : Heuinfo = throw new Typeerror(List("Vdindvarsinfo.setReusetree undefined"))
  override def setReuseorgstruct (x : Treestruct) : Heuinfo = throw new Typeerror(List("Vdindvarsinfo.setReuseorgstruct undefined"))
  /**
   * setReuseinfos and setReusehist also throw, so neither goal infos nor reuse history can be
   * attached.
   */
  override def setReuseinfos (x : List[Goalinfo]) : Heuinfo =
    throw new Typeerror(List("Vdindvarsinfo.setReuseinfos undefined"))
  override def setReusehist (x : List[Reuseinfo]) : Heuinfo =
    throw new Typeerror(List("Vdindvarsinfo.setReusehist undefined"))
  /* information for pred-reuse heuristic */
  override def setPredreuseheuinfo_wholetree (x : Tree) : Heuinfo =
    throw new Typeerror(List("Vdindvarsinfo.setPredreuseheuinfo_wholetree undefined"))
  override def setPredreuseheuinfo_usedlemmata (x : List[(Goaltypeinfo, Analogy)]) : Heuinfo =
    throw new Typeerror(List("Vdindvarsinfo.setPredreuseheuinfo_usedlemmata undefined"))
  /* information for replay */
  override def setReplayoptions (x : Options) : Heuinfo =
    throw new Typeerror(List("Vdindvarsinfo.setReplayoptions undefined"))
  override def setReplayoldheuristics (x : List[(String, Devinfo=>Devinfo,
    (Seq, Goalinfo, Devinfo) => Devinfo)]): Heuinfo =
      throw new Typeerror(List("Vdindvarsinfo.setReplayoldheuristics undefined"))
  override def setReplayquotient (x : Int) : Heuinfo =
    throw new Typeerror(List("Vdindvarsinfo.setReplayquotient undefined"))
  override def setReplaydone (x : List[String]): Heuinfo =
    throw new Typeerror(List("Vdindvarsinfo.setReplaydone undefined"))
  override def setReplayinfos (x : List[Replayinfo]) : Heuinfo =
    throw new Typeerror(List("Vdindvarsinfo.setReplayinfos undefined"))
  override def setReplaysimpstuff (x : Datasimpstuff) : Heuinfo =
    throw new Typeerror(List("Vdindvarsinfo.setReplaysimpstuff undefined"))
  /**
   * The function list is accepted only to fit the override signature and is never applied.
   */
  override def setReplayuserfuns (x : List[(String,Rulearg,Seq,Goalinfo,Tree,
    Goalinfo, Devinfo, List[Anyrule], Options)=>(String, Rulearg,
    String)]): Heuinfo =
      throw new Typeerror(List("Vdindvarsinfo.setReplayuserfuns undefined"))
  
}
