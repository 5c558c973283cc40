/*
 * Holds the state of a replay heuristic as an immutable Heuinfo variant. Each replay setter builds
 * a new Replayheuinfo that differs from the receiver only in the one named field, so callers must
 * keep the returned value rather than expect the receiver to change. The setters for reuse and
 * predicate-reuse state throw a Typeerror naming the method, so a caller can test replayheuinfop
 * to tell this variant apart before choosing which setters to call.
 */
package kiv.heuristic

import kiv.basic.Typeerror
import kiv.kivstate.{Devinfo, Options}
import kiv.prog.Proc
import kiv.proof.{Goalinfo, Goaltypeinfo, Seq, Tree, Treepath}
import kiv.proofreuse.{Analogy, Replayinfo, Reuseinfo, Stmlpart, Stmpart, Treestruct}
import kiv.rule.{Anyrule, Rulearg}
import kiv.simplifier.Datasimpstuff

/**
 * The seven fields override abstract members of Heuinfo. replayoldheuristics pairs a name with two
 * functions that each yield a Devinfo. replayuserfuns holds functions from nine arguments, ending
 * in a rule list and Options, to a triple of String, Rulearg and String.
 */
case class Replayheuinfo(override val replayoptions: Options,
                         override val replayoldheuristics: List[(String, Devinfo => Devinfo, (Seq, Goalinfo, Devinfo) => Devinfo)],
                         override val replayquotient: Int,
                         override val replaydone: List[String],
                         override val replayinfos: List[Replayinfo],
                         override val replaysimpstuff: Datasimpstuff,
                         override val replayuserfuns : List[(String, Rulearg, Seq, Goalinfo, Tree, Goalinfo, Devinfo, List[Anyrule], Options) => (String, Rulearg, String)]) extends Heuinfo {
  /**
   * Returns true for every instance, marking this as the replay variant of Heuinfo.
   */
  override def replayheuinfop: Boolean = true
  /**
   * Passes the other six fields through in constructor order. Adding a field means extending every
   * setter here, since each lists all seven arguments by position.
   */
  override def setReplayoptions(x : Options): Heuinfo = Replayheuinfo(x, replayoldheuristics, replayquotient, replaydone, replayinfos, replaysimpstuff, replayuserfuns)
  override def setReplayoldheuristics(x : List[(String, Devinfo => Devinfo, (Seq, Goalinfo, Devinfo) => Devinfo)]): Heuinfo = Replayheuinfo(replayoptions, x, replayquotient, replaydone, replayinfos, replaysimpstuff, replayuserfuns)
  /**
   * The quotient is not range-checked; any Int, including zero or a negative value, is stored as
   * given.
   */
  override def setReplayquotient(x : Int): Heuinfo =  Replayheuinfo(replayoptions, replayoldheuristics, x, replaydone, replayinfos, replaysimpstuff, replayuserfuns)
  override def setReplaydone(x : List[String]): Heuinfo =  Replayheuinfo(replayoptions, replayoldheuristics, replayquotient, x, replayinfos, replaysimpstuff, replayuserfuns)
  override def setReplayinfos(x : List[Replayinfo]): Heuinfo = Replayheuinfo(replayoptions, replayoldheuristics, replayquotient, replaydone, x, replaysimpstuff, replayuserfuns)
  override def setReplaysimpstuff(x : Datasimpstuff): Heuinfo = Replayheuinfo(replayoptions, replayoldheuristics, replayquotient, replaydone, replayinfos, x, replayuserfuns)
  override def setReplayuserfuns(x : List[(String, Rulearg, Seq, Goalinfo, Tree, Goalinfo, Devinfo, List[Anyrule], Options) => (String, Rulearg, String)]): Heuinfo =  Replayheuinfo(replayoptions, replayoldheuristics, replayquotient, replaydone, replayinfos, replaysimpstuff, x)

  // reuse setters do not apply to replay heuristic info
  override def setReuseoptions(x : Options): Heuinfo = throw new Typeerror(List("Replayheuinfo.setReuseoptions undefined"))
  /**
   * Each throws with a message naming the class and setter, so a failure shows which reuse field a
   * caller tried to set on replay state.
   */
  override def setReuseused(x : List[Treepath]): Heuinfo = throw new Typeerror(List("Replayheuinfo.setReuseused undefined"))
  override def setReuseproc(x : Proc): Heuinfo = throw new Typeerror(List("Replayheuinfo.setReuseproc undefined"))
  override def setReuseparts(x : List[Stmlpart]): Heuinfo = throw new Typeerror(List("Replayheuinfo.setReuseparts undefined"))
  override def setReuseorgparts(x : List[Stmpart]): Heuinfo = throw new Typeerror(List("Replayheuinfo.setReuseorgparts undefined"))
  override def setReusestruct(x : Treestruct): Heuinfo = throw new Typeerror(List("Replayheuinfo.setReusestruct undefined"))
  override def setReusename(x : String): Heuinfo = throw new Typeerror(List("Replayheuinfo.setReusename undefined"))
  override def setReusetree(x : Tree): Heuinfo = throw new Typeerror(List("Replayheuinfo.setReusetree undefined"))
  override def setReuseorgstruct(x : Treestruct): Heuinfo = throw new Typeerror(List("Replayheuinfo.setReuseorgstruct undefined"))
  override def setReuseinfos(x : List[Goalinfo]): Heuinfo = throw new Typeerror(List("Replayheuinfo.setReuseinfos undefined"))
  override def setReusehist(x : List[Reuseinfo]): Heuinfo = throw new Typeerror(List("Replayheuinfo.setReusehist undefined"))
  /**
   * The predicate-reuse setters fail the same way as the reuse setters above.
   */
  override def setPredreuseheuinfo_wholetree(x : Tree): Heuinfo = throw new Typeerror(List("Replayheuinfo.setPredreuseheuinfo_wholetree undefined"))
  override def setPredreuseheuinfo_usedlemmata(x : List[(Goaltypeinfo, Analogy)]): Heuinfo = throw new Typeerror(List("Replayheuinfo.setPredreuseheuinfo_usedlemmata undefined"))

}
