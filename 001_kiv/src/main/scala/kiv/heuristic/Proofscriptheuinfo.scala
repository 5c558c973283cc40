/*
 * Wraps a list of name and rule-argument pairs as the proof-script kind of Heuinfo, exposing it
 * through the overridden theproofscriptheuinfo field and answering true to proofscriptheuinfop.
 * Every reuse and replay setter overridden here throws Typeerror with a message naming the class
 * and the setter, so this variant can never carry reuse or replay state. Code that updates a
 * general Heuinfo must check its kind first, for example through proofscriptheuinfop, or be ready
 * to catch Typeerror.
 */
package kiv.heuristic

import kiv.rule.Rulearg
import kiv.basic.Typeerror



/******************Heuristic information*********************/

case class Proofscriptheuinfo(override val theproofscriptheuinfo: List[(String,Rulearg)]) extends Heuinfo {
  /**
   * Returns true for every instance, even when the pair list is empty, so it tells which variant
   * this is and not whether any script data is present.
   */
  override def proofscriptheuinfop = true
  /**
   * Each setter from here to the end fails the same way: it raises Typeerror with a one-element
   * list holding "Proofscriptheuinfo.<setter> undefined" and never returns a Heuinfo, so the
   * argument is ignored and no updated copy of this object is made.
   */
  override def setReuseoptions(x : kiv.kivstate.Options) : Heuinfo = throw Typeerror (List("Proofscriptheuinfo.setReuseoptions undefined"))
  override def setReuseused(x : List[kiv.proof.Treepath]) : Heuinfo = throw Typeerror (List("Proofscriptheuinfo.setReuseused undefined"))
  override def setReuseproc(x : kiv.prog.Proc) : Heuinfo = throw Typeerror (List("Proofscriptheuinfo.setReuseproc undefined"))
  override def setReuseparts(x : List[kiv.proofreuse.Stmlpart]) : Heuinfo =  throw Typeerror (List("Proofscriptheuinfo.setReuseparts undefined"))
  override def setReuseorgparts(x : List[kiv.proofreuse.Stmpart]) : Heuinfo = throw Typeerror (List("Proofscriptheuinfo.setReuseorgparts undefined"))
  override def setReusestruct(x : kiv.proofreuse.Treestruct) : Heuinfo = throw Typeerror (List("Proofscriptheuinfo.setReusestruct undefined"))
  override def setReusename(x : String) : Heuinfo = throw Typeerror (List("Proofscriptheuinfo.setReusename undefined"))
  override def setReusetree(x : kiv.proof.Tree) : Heuinfo = throw Typeerror (List("Proofscriptheuinfo.setReusetree undefined"))
  override def setReuseorgstruct(x : kiv.proofreuse.Treestruct) : Heuinfo = throw Typeerror (List("Proofscriptheuinfo.setReuseorgstruct undefined"))
  override def setReuseinfos(x : List[kiv.proof.Goalinfo]) : Heuinfo = throw Typeerror (List("Proofscriptheuinfo.setReuseinfos undefined"))
  override def setReusehist(x : List[kiv.proofreuse.Reuseinfo]) : Heuinfo = throw Typeerror (List("Proofscriptheuinfo.setReusehist undefined"))
  override def setPredreuseheuinfo_wholetree(x : kiv.proof.Tree) : Heuinfo = throw Typeerror (List("Proofscriptheuinfo.setPredreuseheuinfo_wholetree undefined"))
  override def setPredreuseheuinfo_usedlemmata(x : List[(kiv.proof.Goaltypeinfo,kiv.proofreuse.Analogy)]) : Heuinfo = throw Typeerror (List("Proofscriptheuinfo.setPredreuseheuinfo_usedlemmata undefined"))
  /**
   * The replay setters below, down to the list of user functions, also throw rather than store
   * their argument; none of the passed functions is ever called.
   */
  override def setReplayoptions(x : kiv.kivstate.Options) : Heuinfo = throw Typeerror (List("Proofscriptheuinfo.setReplayoptions undefined"))
  override def setReplayoldheuristics(x: List[(String, kiv.kivstate.Devinfo => kiv.kivstate.Devinfo, (kiv.proof.Seq, kiv.proof.Goalinfo, kiv.kivstate.Devinfo) => kiv.kivstate.Devinfo)]): Heuinfo = throw Typeerror (List("Proofscriptheuinfo.setReplayoldheuristics undefined"))
  override def setReplayquotient(x : Int) : Heuinfo = throw Typeerror (List("Proofscriptheuinfo.setReplayquotient undefined"))
  override def setReplaydone(x : List[String]) : Heuinfo = throw Typeerror (List("Proofscriptheuinfo.setReplaydone undefined"))
  override def setReplayinfos(x : List[kiv.proofreuse.Replayinfo]) : Heuinfo = throw Typeerror (List("Proofscriptheuinfo.setReplayinfos undefined"))
  override def setReplaysimpstuff(x : kiv.simplifier.Datasimpstuff) : Heuinfo = throw Typeerror (List("Proofscriptheuinfo.setReplaysimpstuff undefined"))
  override def setReplayuserfuns(x : List[((String,kiv.rule.Rulearg, kiv.proof.Seq, kiv.proof.Goalinfo, kiv.proof.Tree, kiv.proof.Goalinfo, kiv.kivstate.Devinfo,List[kiv.rule.Anyrule], kiv.kivstate.Options) => (String, kiv.rule.Rulearg, String))]) : Heuinfo = throw Typeerror (List("Proofscriptheuinfo.setReplayuserfuns undefined"))

}
