/*
 * Carries an (Int, String) pair as heuristic info and reports its kind through globalindheuinfop.
 * Each of the twenty reuse, predicate-reuse and replay setters it overrides throws a Typeerror
 * naming this class and the setter, and none returns an updated Heuinfo. Callers can test the
 * predicate and then read theglobalindheuinfo, but must keep such a value away from the reuse and
 * replay update paths. Being a case class, it gets structural equality and copy, so a changed pair
 * is made with copy or a new instance.
 */
package kiv.heuristic

import kiv.basic.Typeerror
import kiv.kivstate.{Devinfo, Options}
import kiv.prog.Proc
import kiv.proof._
import kiv.proofreuse.{Analogy, Replayinfo, Reuseinfo, Stmlpart, Stmpart, Treestruct}
import kiv.rule.{Anyrule, Rulearg}
import kiv.simplifier.Datasimpstuff

/**
 * The pair overrides a member of Heuinfo, so code that holds only a Heuinfo reference can read it
 * without a cast.
 */
case class Globalindheuinfo(override val theglobalindheuinfo : (Int, String)) extends Heuinfo {
  /**
   * Returns true unconditionally, which makes it the test to pass before reading
   * theglobalindheuinfo.
   */
  override def globalindheuinfop = true
  /**
   * The eleven reuse setters from here on ignore their argument and throw, so no partial update of
   * this object is ever visible.
   */
  override def setReuseoptions(x : Options) : Heuinfo =
                     throw Typeerror(List("Globalindheuinfo.setReuseoptions undefined"))
  override def setReuseused(x : List[Treepath]) : Heuinfo =
                     throw Typeerror(List("Globalindheuinfo.setReuseused undefined"))
  override def setReuseproc(x : Proc) : Heuinfo =
                     throw Typeerror(List("Globalindheuinfo.setReuseproc undefined"))
  override def setReuseparts(x : List[Stmlpart]) : Heuinfo =
                     throw Typeerror(List("Globalindheuinfo.setReuseparts undefined"))
  override def setReuseorgparts(x : List[Stmpart]) : Heuinfo =
                     throw Typeerror(List("Globalindheuinfo.setReuseorgparts undefined"))
  override def setReusestruct(x : Treestruct) : Heuinfo =
                     throw Typeerror(List("Globalindheuinfo.setReusestruct undefined"))
  override def setReusename(x : String) : Heuinfo =
                     throw Typeerror(List("Globalindheuinfo.setReusename undefined"))
  override def setReusetree(x : Tree) : Heuinfo =
                     throw Typeerror(List("Globalindheuinfo.setReusetree undefined"))
  override def setReuseorgstruct(x : Treestruct) : Heuinfo =
                     throw Typeerror(List("Globalindheuinfo.setReuseorgstruct undefined"))
  override def setReuseinfos(x : List[Goalinfo]) : Heuinfo =
                     throw Typeerror(List("Globalindheuinfo.setReuseinfos undefined"))
  override def setReusehist(x : List[Reuseinfo]) : Heuinfo =
                     throw Typeerror(List("Globalindheuinfo.setReusehist undefined"))
  /**
   * The two predicate-reuse setters behave the same: the whole tree or lemma list passed in is
   * discarded.
   */
  override def setPredreuseheuinfo_wholetree(x :  Tree) : Heuinfo =
                     throw Typeerror(List("Globalindheuinfo.setPredreuseheuinfo_wholetree undefined"))
  override def setPredreuseheuinfo_usedlemmata(x : List[(Goaltypeinfo, Analogy)]) : Heuinfo =
                     throw Typeerror(List("Globalindheuinfo.setPredreuseheuinfo_usedlemmata undefined"))
  /**
   * The replay setters also throw, and each error's single-element list reads "Globalindheuinfo."
   * plus the setter name and " undefined".
   */
  override def setReplayoptions(x : Options) : Heuinfo =
                     throw Typeerror(List("Globalindheuinfo.setReplayoptions undefined"))
  override def setReplayoldheuristics(x : List[(String, Devinfo => Devinfo, (Seq, Goalinfo, Devinfo) => Devinfo)]) : Heuinfo =
                     throw Typeerror(List("Globalindheuinfo.setReplayoldheuristics undefined"))
  override def setReplayquotient(x : Int) : Heuinfo =
                     throw Typeerror(List("Globalindheuinfo.setReplayquotient undefined"))
  override def setReplaydone(x : List[String]) : Heuinfo =
                     throw Typeerror(List("Globalindheuinfo.setReplaydone undefined"))
  override def setReplayinfos(x : List[Replayinfo]) : Heuinfo =
                     throw Typeerror(List("Globalindheuinfo.setReplayinfos undefined"))
  override def setReplaysimpstuff(x : Datasimpstuff) : Heuinfo =
                     throw Typeerror(List("Globalindheuinfo.setReplaysimpstuff undefined"))
  /**
   * The last setter: the list of user functions is dropped unchecked and the call ends in the same
   * kind of Typeerror.
   */
  override def setReplayuserfuns(x : List[(String,Rulearg,Seq,Goalinfo,Tree,Goalinfo,Devinfo,List[Anyrule],Options) => (String,Rulearg,String)]) : Heuinfo =
                     throw Typeerror(List("Globalindheuinfo.setReplayuserfuns undefined"))
}
