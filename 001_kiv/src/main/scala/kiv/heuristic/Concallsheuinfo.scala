/*
 * Holds a heuristic-info variant that carries only a list of parameter types and marks itself
 * through concallsheuinfop. Each setter for reuse, predicate-reuse or replay data throws a
 * Typeerror naming this class and the setter instead of returning a new Heuinfo. Callers should
 * test the variant flag before updating such fields, since no setter here yields a value.
 */
package kiv.heuristic

import kiv.basic.Typeerror
import kiv.expr.{Type}
import kiv.proof._
import kiv.kivstate.{Devinfo, Options}
import kiv.proofreuse.{Analogy, Replayinfo, Reuseinfo, Treestruct, Stmlpart, Stmpart}
import kiv.prog._
import kiv.rule._
import kiv.proof.Seq
import kiv.simplifier.Datasimpstuff

/**
 * paramsortlist overrides the parent's member, so code reading it through a Heuinfo gets the types
 * given at construction. Case-class equality compares instances by this list alone.
 */
case class Concallsheuinfo(override val paramsortlist : List[Type]) extends Heuinfo {
  /**
   * Returning true lets generic code holding a Heuinfo recognise this variant without pattern
   * matching on the class.
   */
  override def concallsheuinfop = true
  /**
   * The reuse setters below share one shape: no state changes, and the thrown Typeerror's
   * single-element message list reads "Concallsheuinfo.<setter> undefined", which identifies the
   * failing call.
   */
  def setReuseoptions(options: Options): Heuinfo =
    throw new Typeerror(List("Concallsheuinfo.setReuseoptions undefined"))
  def setReuseused(used: List[Treepath]): Heuinfo =
    throw new Typeerror(List("Concallsheuinfo.setReuseused undefined"))
  def setReuseproc(proc: Proc): Heuinfo =
    throw new Typeerror(List("Concallsheuinfo.setReuseproc undefined"))
  def setReuseparts(parts: List[Stmlpart]): Heuinfo =
    throw new Typeerror(List("Concallsheuinfo.setReuseparts undefined"))
  def setReuseorgparts(orgparts: List[Stmpart]): Heuinfo =
    throw new Typeerror(List("Concallsheuinfo.setReuseorgparts undefined"))
  def setReusestruct(struct: Treestruct): Heuinfo =
    throw new Typeerror(List("Concallsheuinfo.setReusestruct undefined"))
  def setReusename(name: String): Heuinfo =
    throw new Typeerror(List("Concallsheuinfo.setReusename undefined"))
  def setReusetree(tree: Tree): Heuinfo =
    throw new Typeerror(List("Concallsheuinfo.setReusetree undefined"))
  def setReuseorgstruct(orgstruct: Treestruct): Heuinfo =
    throw new Typeerror(List("Concallsheuinfo.setReuseorgstruct undefined"))
  def setReuseinfos(infos: List[Goalinfo]): Heuinfo =
    throw new Typeerror(List("Concallsheuinfo.setReuseinfos undefined"))
  def setReusehist(hist: List[Reuseinfo]): Heuinfo =
    throw new Typeerror(List("Concallsheuinfo.setReusehist undefined"))
  /**
   * Predicate-reuse setters follow the same pattern, so a whole tree or lemma list cannot be
   * attached to this variant.
   */
  def setPredreuseheuinfo_wholetree(wholetree: Tree): Heuinfo =
    throw new Typeerror(List("Concallsheuinfo.setPredreuseheuinfo_wholetree undefined"))
  def setPredreuseheuinfo_usedlemmata(usedlemmata: List[(Goaltypeinfo,Analogy)]): Heuinfo =
    throw new Typeerror(List("Concallsheuinfo.setPredreuseheuinfo_usedlemmata undefined"))
  /**
   * Replay setters likewise throw whatever option, quotient or list is passed, including empty
   * lists or zero.
   */
  def setReplayoptions(options: Options): Heuinfo =
    throw new Typeerror(List("Concallsheuinfo.setReplayoptions undefined"))
  def setReplayoldheuristics(heuristics: List[(String, Devinfo => Devinfo, (Seq, Goalinfo, Devinfo) => Devinfo)]): Heuinfo =
    throw new Typeerror(List("Concallsheuinfo.setReplayoldheuristics undefined"))
  def setReplayquotient(quotient: Int): Heuinfo =
    throw new Typeerror(List("Concallsheuinfo.setReplayquotient undefined"))
  def setReplaydone(done: List[String]): Heuinfo =
    throw new Typeerror(List("Concallsheuinfo.setReplaydone undefined"))
  def setReplayinfos(infos: List[Replayinfo]): Heuinfo =
    throw new Typeerror(List("Concallsheuinfo.setReplayinfos undefined"))
  def setReplaysimpstuff(simpstuff: Datasimpstuff): Heuinfo =
    throw new Typeerror(List("Concallsheuinfo.setReplaysimpstuff undefined"))
  /**
   * The list of user rule functions is never read or invoked before the Typeerror is raised.
   */
  def setReplayuserfuns(userfuns: List[(String, Rulearg, Seq, Goalinfo, Tree, Goalinfo, Devinfo, List[Anyrule], Options) => (String, Rulearg, String)]): Heuinfo =
    throw new Typeerror(List("Concallsheuinfo.setReplayuserfuns undefined"))
}
