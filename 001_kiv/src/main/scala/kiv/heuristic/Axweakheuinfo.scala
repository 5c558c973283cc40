/*
 * Holds a list of entries, each pairing an expression and two expression lists with a string, in a
 * Heuinfo variant that answers true to axweakheuinfop. The entries are kept as given and read back
 * through the overridden theaxweakheuinfo accessor. None of the reuse or replay setters apply
 * here: each throws Typeerror, so callers should test the kind predicate before updating such
 * fields.
 */
package kiv.heuristic

import kiv.prog.Proc
import kiv.expr._
import kiv.rule._
import kiv.basic._
import kiv.simplifier.Datasimpstuff
import kiv.proof._
import kiv.proofreuse._
import kiv.kivstate.{Devinfo, Options}

/**
 * Being a case class, equality and copy depend only on this one list, and an empty list is
 * accepted.
 */
case class Axweakheuinfo(override val theaxweakheuinfo: List[((Expr,(List[Expr],List[Expr])),String)]) extends Heuinfo
{  override def axweakheuinfop : Boolean = true
/**
 * Each reuse setter from here through setReusehist raises Typeerror instead of returning a new
 * Heuinfo, whose message names this class and the setter.
 */
override def setReuseoptions(a: Options): Heuinfo = throw Typeerror(List("Axweakheuinfo.setReuseoptions undefined"))
override def setReuseused(a: List[Treepath]): Heuinfo = throw Typeerror(List("Axweakheuinfo.setReuseused undefined"))
override def setReuseproc(a: Proc): Heuinfo = throw Typeerror(List("Axweakheuinfo.setReuseproc undefined"))
override def setReuseparts(a: List[Stmlpart]): Heuinfo = throw Typeerror(List("Axweakheuinfo.setReuseparts undefined"))
override def setReuseorgparts(a: List[Stmpart]): Heuinfo = throw Typeerror(List("Axweakheuinfo.setReuseorgparts undefined"))
override def setReusestruct(a: Treestruct): Heuinfo = throw Typeerror(List("Axweakheuinfo.setReusestruct undefined"))
override def setReusename(a: String): Heuinfo = throw Typeerror(List("Axweakheuinfo.setReusename undefined"))
override def setReusetree(a: Tree): Heuinfo = throw Typeerror(List("Axweakheuinfo.setReusetree undefined"))
override def setReuseorgstruct(a: Treestruct): Heuinfo = throw Typeerror(List("Axweakheuinfo.setReuseorgstruct undefined"))
override def setReuseinfos(a: List[Goalinfo]): Heuinfo = throw Typeerror(List("Axweakheuinfo.setReuseinfos undefined"))
override def setReusehist(a: List[Reuseinfo]): Heuinfo = throw Typeerror(List("Axweakheuinfo.setReusehist undefined"))
/**
 * The predicate-reuse setters fail the same way.
 */
override def setPredreuseheuinfo_wholetree(a: Tree): Heuinfo = throw Typeerror(List("Axweakheuinfo.setPredreuseheuinfo_wholetree undefined"))
override def setPredreuseheuinfo_usedlemmata(a: List[(Goaltypeinfo, Analogy)]): Heuinfo = throw Typeerror(List("Axweakheuinfo.setPredreuseheuinfo_usedlemmata undefined"))
/**
 * Every replay setter to the end of the class also throws, without inspecting its argument first.
 */
override def setReplayoptions(a: Options): Heuinfo =  throw Typeerror(List("Axweakheuinfo.setReplayoptions undefined"))
override def setReplayoldheuristics(a: List[(String, Devinfo => Devinfo, (Seq, Goalinfo, Devinfo) => Devinfo)]): Heuinfo =  throw Typeerror(List("Axweakheuinfo.setReplayoldheuristics undefined"))
override def setReplayquotient(a: Int): Heuinfo =  throw Typeerror(List("Axweakheuinfo.setReplayquotient undefined"))
override def setReplaydone(a: List[String]): Heuinfo =  throw Typeerror(List("Axweakheuinfo.setReplaydone undefined"))
override def setReplayinfos(a: List[Replayinfo]): Heuinfo =  throw Typeerror(List("Axweakheuinfo.setReplayinfos undefined"))
override def setReplaysimpstuff(a: Datasimpstuff): Heuinfo =  throw Typeerror(List("Axweakheuinfo.setReplaysimpstuff undefined"))
override def setReplayuserfuns(a: List[(String, Rulearg, Seq, Goalinfo, Tree, Goalinfo, Devinfo, List[Anyrule], Options) => (String, Rulearg, String)]): Heuinfo =  throw Typeerror(List("Axweakheuinfo.setReplayuserfuns undefined"))
};
