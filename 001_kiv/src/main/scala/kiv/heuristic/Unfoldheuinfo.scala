/*
 * Models a heuristic-info variant whose only payload is a list of Unfoldentry values, flagged by
 * unfoldheuinfop. Its setters for reuse, predicate-reuse and replay state throw a Typeerror naming
 * this class and the setter rather than producing an updated Heuinfo. Code handling a generic
 * Heuinfo should check the flag and read unfoldentries instead of calling these setters.
 */
package kiv.heuristic

import kiv.basic.Typeerror
import kiv.proof._
import kiv.kivstate.{Devinfo, Options}
import kiv.proofreuse.{Analogy, Replayinfo, Reuseinfo, Treestruct, Stmlpart, Stmpart}
import kiv.prog._
import kiv.rule._
import kiv.proof.Seq
import kiv.simplifier.Datasimpstuff

/**
 * unfoldentries overrides the parent's member with the list supplied at construction. Two
 * instances are equal exactly when their entry lists are equal, and an empty list is accepted
 * unchanged.
 */
case class Unfoldheuinfo(override val unfoldentries : List[Unfoldentry]) extends Heuinfo{
  /**
   * A true flag here lets callers single out unfold info from other Heuinfo variants.
   */
  override def unfoldheuinfop = true

  /**
   * Each reuse setter ignores its argument and throws. The message list holds one string of the
   * form "Unfoldheuinfo.<setter> undefined".
   */
  def setReuseoptions(options: Options): Heuinfo =
    throw new Typeerror(List("Unfoldheuinfo.setReuseoptions undefined"))
  def setReuseused(used: List[Treepath]): Heuinfo =
    throw new Typeerror(List("Unfoldheuinfo.setReuseused undefined"))
  def setReuseproc(proc: Proc): Heuinfo =
    throw new Typeerror(List("Unfoldheuinfo.setReuseproc undefined"))
  def setReuseparts(parts: List[Stmlpart]): Heuinfo =
    throw new Typeerror(List("Unfoldheuinfo.setReuseparts undefined"))
  def setReuseorgparts(orgparts: List[Stmpart]): Heuinfo =
    throw new Typeerror(List("Unfoldheuinfo.setReuseorgparts undefined"))
  def setReusestruct(struct: Treestruct): Heuinfo =
    throw new Typeerror(List("Unfoldheuinfo.setReusestruct undefined"))
  def setReusename(name: String): Heuinfo =
    throw new Typeerror(List("Unfoldheuinfo.setReusename undefined"))
  def setReusetree(tree: Tree): Heuinfo =
    throw new Typeerror(List("Unfoldheuinfo.setReusetree undefined"))
  def setReuseorgstruct(orgstruct: Treestruct): Heuinfo =
    throw new Typeerror(List("Unfoldheuinfo.setReuseorgstruct undefined"))
  def setReuseinfos(infos: List[Goalinfo]): Heuinfo =
    throw new Typeerror(List("Unfoldheuinfo.setReuseinfos undefined"))
  def setReusehist(hist: List[Reuseinfo]): Heuinfo =
    throw new Typeerror(List("Unfoldheuinfo.setReusehist undefined"))
  /**
   * The predicate-reuse setters throw in the same way, so no tree or analogy list is stored.
   */
  def setPredreuseheuinfo_wholetree(wholetree: Tree): Heuinfo =
    throw new Typeerror(List("Unfoldheuinfo.setPredreuseheuinfo_wholetree undefined"))
  def setPredreuseheuinfo_usedlemmata(usedlemmata: List[(Goaltypeinfo,Analogy)]): Heuinfo =
    throw new Typeerror(List("Unfoldheuinfo.setPredreuseheuinfo_usedlemmata undefined"))
  /**
   * Replay setters also raise Typeerror, independent of the value passed.
   */
  def setReplayoptions(options: Options): Heuinfo =
    throw new Typeerror(List("Unfoldheuinfo.setReplayoptions undefined"))
  def setReplayoldheuristics(heuristics: List[(String, Devinfo => Devinfo, (Seq, Goalinfo, Devinfo) => Devinfo)]): Heuinfo =
    throw new Typeerror(List("Unfoldheuinfo.setReplayoldheuristics undefined"))
  def setReplayquotient(quotient: Int): Heuinfo =
    throw new Typeerror(List("Unfoldheuinfo.setReplayquotient undefined"))
  def setReplaydone(done: List[String]): Heuinfo =
    throw new Typeerror(List("Unfoldheuinfo.setReplaydone undefined"))
  def setReplayinfos(infos: List[Replayinfo]): Heuinfo =
    throw new Typeerror(List("Unfoldheuinfo.setReplayinfos undefined"))
  def setReplaysimpstuff(simpstuff: Datasimpstuff): Heuinfo =
    throw new Typeerror(List("Unfoldheuinfo.setReplaysimpstuff undefined"))
  /**
   * The user-function list is discarded unread before the Typeerror is thrown, so none of its
   * functions run.
   */
  def setReplayuserfuns(userfuns: List[(String, Rulearg, Seq, Goalinfo, Tree, Goalinfo, Devinfo, List[Anyrule], Options) => (String, Rulearg, String)]): Heuinfo =
    throw new Typeerror(List("Unfoldheuinfo.setReplayuserfuns undefined"))
}
