/*
 * Carries a pair of lists, plain expressions and expressions paired with integers, as heuristic
 * information for easy simplifier rules, exposed through the inherited field theeasysimprules. The
 * predicate easysimprulesinfop answers true for this variant. Every setter for proof reuse,
 * predicate reuse and replay state is overridden to throw a Typeerror naming this class and the
 * setter. This variant therefore cannot be updated as reuse or replay information, and its
 * constructor argument is the only data it holds.
 */
package kiv.heuristic

import kiv.basic.Typeerror
import kiv.expr.Expr
import kiv.kivstate.Devinfo
import kiv.kivstate.Options
import kiv.prog.Proc
import kiv.proof.Goalinfo
import kiv.proof.Goaltypeinfo
import kiv.proof.Seq
import kiv.proof.Tree
import kiv.proof.Treepath
import kiv.proofreuse.Analogy
import kiv.proofreuse.Replayinfo
import kiv.proofreuse.Reuseinfo
import kiv.proofreuse.Stmlpart
import kiv.proofreuse.Stmpart
import kiv.proofreuse.Treestruct
import kiv.rule.Anyrule
import kiv.rule.Rulearg
import kiv.simplifier.Datasimpstuff
import scala.math.Ordering.Implicits._

//Hilfsobjekte

case class Easysimprulesinfo(override val theeasysimprules : (List[Expr],List[(Expr, Int)])) extends Heuinfo{

  /**
   * Type test that returns true, so code holding a general Heuinfo can check for this variant
   * before it reads theeasysimprules.
   */
  override def easysimprulesinfop = true
  /**
   * From here down, each reuse setter throws a Typeerror whose single message is the class name,
   * the setter name and the word undefined. None returns a changed copy, so a call on this variant
   * ends the caller's computation unless the Typeerror is caught.
   */
  override def setReuseoptions(x: Options): Heuinfo = throw new Typeerror(List("Easysimprulesinfo.setReuseoptions undefined"))
  override def setReuseused(x: List[Treepath]): Heuinfo = throw new Typeerror(List("Easysimprulesinfo.setReuseused undefined"))
  override def setReuseproc(x: Proc): Heuinfo = throw new Typeerror(List("Easysimprulesinfo.setReuseproc undefined"))
  override def setReuseparts(x: List[Stmlpart]): Heuinfo = throw new Typeerror(List("Easysimprulesinfo.setReuseparts undefined"))
  override def setReuseorgparts(x: List[Stmpart]): Heuinfo = throw new Typeerror(List("Easysimprulesinfo.setReuseorgparts undefined"))
  override def setReusestruct(x: Treestruct): Heuinfo = throw new Typeerror(List("Easysimprulesinfo.setReusestruct undefined"))
  override def setReusename(x: String): Heuinfo = throw new Typeerror(List("Easysimprulesinfo.setReusename undefined"))
  override def setReusetree(x: Tree): Heuinfo = throw new Typeerror(List("Easysimprulesinfo.setReusetree undefined"))
  override def setReuseorgstruct(x: Treestruct): Heuinfo = throw new Typeerror(List("Easysimprulesinfo.setReuseorgstruct undefined"))
  override def setReuseinfos(x: List[Goalinfo]): Heuinfo = throw new Typeerror(List("Easysimprulesinfo.setReuseinfos undefined"))
  override def setReusehist(x: List[Reuseinfo]): Heuinfo = throw new Typeerror(List("Easysimprulesinfo.setReusehist undefined"))
  /**
   * The predicate-reuse setters fail the same way, and the tree and lemma list passed in are not
   * read.
   */
  override def setPredreuseheuinfo_wholetree(x: Tree): Heuinfo = throw new Typeerror(List("Easysimprulesinfo.setPredreuseheuinfo_wholetree undefined"))
  override def setPredreuseheuinfo_usedlemmata(x: List[(Goaltypeinfo, Analogy)]): Heuinfo = throw new Typeerror(List("Easysimprulesinfo.setPredreuseheuinfo_usedlemmata undefined"))
  /**
   * The replay setters, including the quotient and the list of old heuristics, likewise throw
   * instead of storing their argument.
   */
  override def setReplayoptions(x: Options): Heuinfo = throw new Typeerror(List("Easysimprulesinfo.setReplayoptions undefined"))
  override def setReplayoldheuristics(x: List[(String, (Devinfo) => Devinfo, (Seq, Goalinfo, Devinfo) => Devinfo)]): Heuinfo = throw new Typeerror(List("Easysimprulesinfo.setReplayoldheuristics undefined"))
  override def setReplayquotient(x: Int): Heuinfo = throw new Typeerror(List("Easysimprulesinfo.setReplayquotient undefined"))
  override def setReplaydone(x: List[String]): Heuinfo = throw new Typeerror(List("Easysimprulesinfo.setReplaydone undefined"))
  override def setReplayinfos(x: List[Replayinfo]): Heuinfo = throw new Typeerror(List("Easysimprulesinfo.setReplayinfos undefined"))
  override def setReplaysimpstuff(x: Datasimpstuff): Heuinfo = throw new Typeerror(List("Easysimprulesinfo.setReplaysimpstuff undefined"))
  /**
   * The result type is declared as Heuinfo, but the body on the next line only throws, so no value
   * is ever returned.
   */
  override def setReplayuserfuns(x: List[(String, Rulearg, Seq, Goalinfo, Tree, Goalinfo, Devinfo, List[Anyrule], Options) => (String, Rulearg, String)]): Heuinfo =
    throw new Typeerror(List("Easysimprulesinfo.setReplayuserfuns undefined"))

}
