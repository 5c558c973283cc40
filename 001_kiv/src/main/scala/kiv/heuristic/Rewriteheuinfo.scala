/*
 * Rewriteheuinfo is the Heuinfo variant that holds two lists of Rulearg, one for local and one for
 * spec rewrite rules. Its rewriteheuinfop test answers true, so code with a general Heuinfo can
 * recognise it before reading localrewriterules or specrewriterules. The setReuse*,
 * setPredreuseheuinfo_* and setReplay* setters are all overridden to throw a Typeerror naming this
 * class and the setter. This variant therefore stores nothing beyond the two rule lists.
 */
package kiv.heuristic

import kiv.basic.Typeerror
import kiv.kivstate.Devinfo
import kiv.kivstate.Options
import kiv.proof.Goaltypeinfo
import kiv.proof.Tree
import kiv.proof.Treepath
import kiv.prog.Proc
import kiv.proof.Seq
import kiv.proofreuse.Reuseinfo
import kiv.proofreuse.Stmlpart
import kiv.proofreuse.Replayinfo
import kiv.proof.Goalinfo
import kiv.proofreuse.Stmpart
import kiv.proofreuse.Analogy
import kiv.proofreuse.Treestruct
import kiv.rule.Anyrule
import kiv.rule.Rulearg
import kiv.simplifier.Datasimpstuff

/**
 * Both constructor values override Heuinfo members, so reading localrewriterules or
 * specrewriterules through a Heuinfo reference gives these lists. Neither has a setter here, so
 * changing one means building a new instance, for example copy(localrewriterules = newList), which
 * keeps specrewriterules as it was.
 */
case class Rewriteheuinfo(override val localrewriterules: List[Rulearg], override val specrewriterules: List[Rulearg])
		   extends Heuinfo
/*------------------------------------------------------------------------------------------------------*/
/* class Rewriteheuinfo                                                                                 */
/*   Concrete class for Rewriteheuinfos.                                                                   */
/*------------------------------------------------------------------------------------------------------*/
  {
  /**
   * Type test for this variant: true here, so a caller can branch on it and then read the two rule
   * lists.
   */
  override def rewriteheuinfop = true                                                                                       /*Rewriteheuinfo*/
  /**
   * This and each following setReuse* override throw a Typeerror whose one-element message is the
   * class and setter name. The argument is never stored, so reuse state cannot be attached to a
   * Rewriteheuinfo.
   */
  override def setReuseoptions(options : Options): Heuinfo = throw new Typeerror(List("Rewriteheuinfo.setReuseoptions undefined"))
  override def setReuseused(usedPaths : List[Treepath]): Heuinfo = throw new Typeerror(List("Rewriteheuinfo.setReuseused undefined"))
  override def setReuseproc(proc : Proc): Heuinfo = throw new Typeerror(List("Rewriteheuinfo.setReuseproc undefined"))
  override def setReuseparts(parts : List[Stmlpart]): Heuinfo = throw new Typeerror(List("Rewriteheuinfo.setReuseparts undefined"))
  override def setReuseorgparts(orgParts : List[Stmpart]): Heuinfo = throw new Typeerror(List("Rewriteheuinfo.setReuseorgparts undefined"))
  override def setReusestruct(struct : Treestruct): Heuinfo = throw new Typeerror(List("Rewriteheuinfo.setReusestruct undefined"))
  override def setReusename(name : String): Heuinfo = throw new Typeerror(List("Rewriteheuinfo.setReusename undefined"))
  override def setReusetree(tree : Tree): Heuinfo = throw new Typeerror(List("Rewriteheuinfo.setReusetree undefined"))
  override def setReuseorgstruct(orgStruct : Treestruct): Heuinfo = throw new Typeerror(List("Rewriteheuinfo.setReuseorgstruct undefined"))
  override def setReuseinfos(infos : List[Goalinfo]): Heuinfo = throw new Typeerror(List("Rewriteheuinfo.setReuseinfos undefined"))
  override def setReusehist(hist : List[Reuseinfo]): Heuinfo = throw new Typeerror(List("Rewriteheuinfo.setReusehist undefined"))
  /**
   * The two setPredreuseheuinfo_ overrides reject a whole tree or a lemma list in the same way.
   */
  override def setPredreuseheuinfo_wholetree(wholeTree : Tree): Heuinfo = throw new Typeerror(List("Rewriteheuinfo.setPredreuseheuinfo_wholetree undefined"))
  override def setPredreuseheuinfo_usedlemmata(usedLemmata : List[(Goaltypeinfo,Analogy)]): Heuinfo = throw new Typeerror(List("Rewriteheuinfo.setPredreuseheuinfo_usedlemmata undefined"))
  /**
   * From here to the end, every setReplay* override throws likewise. Replay options, heuristics,
   * quotient, done names, infos, simplifier data and user functions all fail with the
   * class-qualified setter name as the message.
   */
  override def setReplayoptions(replayOptions : Options): Heuinfo = throw new Typeerror(List("Rewriteheuinfo.setReplayoptions undefined"))
  override def setReplayoldheuristics(oldHeuristics : List[(String, Devinfo => Devinfo, (Seq, Goalinfo, Devinfo) => Devinfo)]): Heuinfo = throw new Typeerror(List("Rewriteheuinfo.setReplayoldheuristics undefined"))
  override def setReplayquotient(quotient : Int): Heuinfo = throw new Typeerror(List("Rewriteheuinfo.setReplayquotient undefined"))
  override def setReplaydone(done : List[String]): Heuinfo = throw new Typeerror(List("Rewriteheuinfo.setReplaydone undefined"))
  override def setReplayinfos(replayInfos : List[Replayinfo]): Heuinfo = throw new Typeerror(List("Rewriteheuinfo.setReplayinfos undefined"))
  override def setReplaysimpstuff(simpStuff : Datasimpstuff): Heuinfo = throw new Typeerror(List("Rewriteheuinfo.setReplaysimpstuff undefined"))
  override def setReplayuserfuns(userFuns : List[(String, Rulearg, Seq, Goalinfo, Tree, Goalinfo, Devinfo, List[Anyrule], Options) => (String, Rulearg, String)]): Heuinfo = throw new Typeerror(List("Rewriteheuinfo.setReplayuserfuns undefined"))
}
