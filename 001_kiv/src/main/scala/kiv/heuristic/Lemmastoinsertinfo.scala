/*
 * Wraps a list of strings in a Heuinfo variant that answers true to lemmastoinsertinfop and
 * exposes the list through the overridden thelemmanames accessor. The list is stored unchanged,
 * with order and duplicates kept. Every reuse, predicate-reuse and replay setter throws Typeerror
 * with a one-element message naming this class and the setter, so code that updates those fields
 * must first check which Heuinfo variant it holds.
 */
package kiv.heuristic

import kiv.prog.Proc
import kiv.rule._
import kiv.basic._
import kiv.simplifier.Datasimpstuff
import kiv.proof._
import kiv.proofreuse._
import kiv.kivstate.{Devinfo, Options}

/**
 * Equality and copy of this case class depend only on the string list; an empty list is a valid
 * value.
 */
case class Lemmastoinsertinfo(override val thelemmanames : List[String]) extends Heuinfo
{  override def lemmastoinsertinfop : Boolean = true
/**
 * The reuse setters, through setReusehist, never produce a Heuinfo: the call ends in Typeerror, so
 * a caller that does not catch it aborts.
 */
override def setReuseoptions(a: Options): Heuinfo = throw Typeerror(List("Lemmastoinsertinfo.setReuseoptions undefined"))
override def setReuseused(a: List[Treepath]): Heuinfo = throw Typeerror(List("Lemmastoinsertinfo.setReuseused undefined"))
override def setReuseproc(a: Proc): Heuinfo = throw Typeerror(List("Lemmastoinsertinfo.setReuseproc undefined"))
override def setReuseparts(a: List[Stmlpart]): Heuinfo = throw Typeerror(List("Lemmastoinsertinfo.setReuseparts undefined"))
override def setReuseorgparts(a: List[Stmpart]): Heuinfo = throw Typeerror(List("Lemmastoinsertinfo.setReuseorgparts undefined"))
override def setReusestruct(a: Treestruct): Heuinfo = throw Typeerror(List("Lemmastoinsertinfo.setReusestruct undefined"))
override def setReusename(a: String): Heuinfo = throw Typeerror(List("Lemmastoinsertinfo.setReusename undefined"))
override def setReusetree(a: Tree): Heuinfo = throw Typeerror(List("Lemmastoinsertinfo.setReusetree undefined"))
override def setReuseorgstruct(a: Treestruct): Heuinfo = throw Typeerror(List("Lemmastoinsertinfo.setReuseorgstruct undefined"))
override def setReuseinfos(a: List[Goalinfo]): Heuinfo = throw Typeerror(List("Lemmastoinsertinfo.setReuseinfos undefined"))
override def setReusehist(a: List[Reuseinfo]): Heuinfo = throw Typeerror(List("Lemmastoinsertinfo.setReusehist undefined"))
/**
 * Both predicate-reuse setters follow the same pattern, keeping this variant free of reuse state.
 */
override def setPredreuseheuinfo_wholetree(a: Tree): Heuinfo = throw Typeerror(List("Lemmastoinsertinfo.setPredreuseheuinfo_wholetree undefined"))
override def setPredreuseheuinfo_usedlemmata(a: List[(Goaltypeinfo, Analogy)]): Heuinfo = throw Typeerror(List("Lemmastoinsertinfo.setPredreuseheuinfo_usedlemmata undefined"))
/**
 * The replay setters from here to the end of the class throw as well; the argument, such as the
 * quotient or user function list, is never read.
 */
override def setReplayoptions(a: Options): Heuinfo =  throw Typeerror(List("Lemmastoinsertinfo.setReplayoptions undefined"))
override def setReplayoldheuristics(a: List[(String, Devinfo => Devinfo, (Seq, Goalinfo, Devinfo) => Devinfo)]): Heuinfo =  throw Typeerror(List("Lemmastoinsertinfo.setReplayoldheuristics undefined"))
override def setReplayquotient(a: Int): Heuinfo =  throw Typeerror(List("Lemmastoinsertinfo.setReplayquotient undefined"))
override def setReplaydone(a: List[String]): Heuinfo =  throw Typeerror(List("Lemmastoinsertinfo.setReplaydone undefined"))
override def setReplayinfos(a: List[Replayinfo]): Heuinfo =  throw Typeerror(List("Lemmastoinsertinfo.setReplayinfos undefined"))
override def setReplaysimpstuff(a: Datasimpstuff): Heuinfo =  throw Typeerror(List("Lemmastoinsertinfo.setReplaysimpstuff undefined"))
override def setReplayuserfuns(a: List[(String, Rulearg, Seq, Goalinfo, Tree, Goalinfo, Devinfo, List[Anyrule], Options) => (String, Rulearg, String)]): Heuinfo =  throw Typeerror(List("Lemmastoinsertinfo.setReplayuserfuns undefined"))
};
