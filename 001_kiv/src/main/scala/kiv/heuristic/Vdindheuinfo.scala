/*
 * Wraps a mutable hash table, vdindhyptable, as heuristic information. The table maps pairs of
 * expressions to lists of entries, each an untyped value paired with a list of untyped values. The
 * case class holds only a reference to the map, so instances made with copy share the same table,
 * and an update through one is seen through all of them. vdindheuinfop answers true for this
 * variant. Every reuse, predicate-reuse and replay setter throws a Typeerror naming the class and
 * the setter.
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
import scala.collection.mutable.HashMap
import scala.math.Ordering.Implicits._

//Hilfsobjekte

case class Vdindheuinfo(override val vdindhyptable : HashMap[(Expr, Expr), List[(Any, List[Any])]])
    extends Heuinfo {

  /**
   * Type test that returns true, letting code holding a Heuinfo pick out this variant before
   * reading vdindhyptable.
   */
  override def vdindheuinfop = true
  /**
   * Each reuse setter below throws a Typeerror with one message, the class name, setter name and
   * undefined. The table is left untouched and no new Heuinfo is built.
   */
  override def setReuseoptions(x: Options): Heuinfo = throw new Typeerror(List("Vdindheuinfo.setReuseoptions undefined"))
  override def setReuseused(x: List[Treepath]): Heuinfo = throw new Typeerror(List("Vdindheuinfo.setReuseused undefined"))
  override def setReuseproc(x: Proc): Heuinfo = throw new Typeerror(List("Vdindheuinfo.setReuseproc undefined"))
  override def setReuseparts(x: List[Stmlpart]): Heuinfo = throw new Typeerror(List("Vdindheuinfo.setReuseparts undefined"))
  override def setReuseorgparts(x: List[Stmpart]): Heuinfo = throw new Typeerror(List("Vdindheuinfo.setReuseorgparts undefined"))
  override def setReusestruct(x: Treestruct): Heuinfo = throw new Typeerror(List("Vdindheuinfo.setReusestruct undefined"))
  override def setReusename(x: String): Heuinfo = throw new Typeerror(List("Vdindheuinfo.setReusename undefined"))
  override def setReusetree(x: Tree): Heuinfo = throw new Typeerror(List("Vdindheuinfo.setReusetree undefined"))
  override def setReuseorgstruct(x: Treestruct): Heuinfo = throw new Typeerror(List("Vdindheuinfo.setReuseorgstruct undefined"))
  override def setReuseinfos(x: List[Goalinfo]): Heuinfo = throw new Typeerror(List("Vdindheuinfo.setReuseinfos undefined"))
  override def setReusehist(x: List[Reuseinfo]): Heuinfo = throw new Typeerror(List("Vdindheuinfo.setReusehist undefined"))
  /**
   * Predicate-reuse setters behave the same way, and their tree or lemma-list argument is not
   * read.
   */
  override def setPredreuseheuinfo_wholetree(x: Tree): Heuinfo = throw new Typeerror(List("Vdindheuinfo.setPredreuseheuinfo_wholetree undefined"))
  override def setPredreuseheuinfo_usedlemmata(x: List[(Goaltypeinfo, Analogy)]): Heuinfo = throw new Typeerror(List("Vdindheuinfo.setPredreuseheuinfo_usedlemmata undefined"))
  /**
   * The replay setters, down to the user functions, also throw rather than record options,
   * quotient, done names or infos.
   */
  override def setReplayoptions(x: Options): Heuinfo = throw new Typeerror(List("Vdindheuinfo.setReplayoptions undefined"))
  override def setReplayoldheuristics(x: List[(String, (Devinfo) => Devinfo, (Seq, Goalinfo, Devinfo) => Devinfo)]): Heuinfo = throw new Typeerror(List("Vdindheuinfo.setReplayoldheuristics undefined"))
  override def setReplayquotient(x: Int): Heuinfo = throw new Typeerror(List("Vdindheuinfo.setReplayquotient undefined"))
  override def setReplaydone(x: List[String]): Heuinfo = throw new Typeerror(List("Vdindheuinfo.setReplaydone undefined"))
  override def setReplayinfos(x: List[Replayinfo]): Heuinfo = throw new Typeerror(List("Vdindheuinfo.setReplayinfos undefined"))
  override def setReplaysimpstuff(x: Datasimpstuff): Heuinfo = throw new Typeerror(List("Vdindheuinfo.setReplaysimpstuff undefined"))
  /**
   * The declared Heuinfo result is never produced, because the continuation line throws.
   */
  override def setReplayuserfuns(x: List[(String, Rulearg, Seq, Goalinfo, Tree, Goalinfo, Devinfo, List[Anyrule], Options) => (String, Rulearg, String)]): Heuinfo =
    throw new Typeerror(List("Vdindheuinfo.setReplayuserfuns undefined"))
}
