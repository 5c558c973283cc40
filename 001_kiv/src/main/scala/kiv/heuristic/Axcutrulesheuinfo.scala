/*
 * Axcutrulesheuinfo is the Heuinfo variant that carries a list pairing each Type with a list of
 * Cutrules. Its axcutrulesheuinfop test answers true, so code holding a general Heuinfo can
 * recognise it before reading axcutrulelist. The setReuse*, setPredreuseheuinfo_* and setReplay*
 * setters are all overridden to throw a Typeerror naming this class and the setter. Calling any of
 * them on this variant therefore fails at once instead of returning a changed Heuinfo.
 */
package kiv.heuristic

import kiv.basic.Typeerror
import kiv.expr.Type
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
import kiv.rule.Cutrule

/**
 * The constructor value overrides axcutrulelist from Heuinfo, so reading that member through a
 * Heuinfo reference gives this list. No setter for it is defined here, so a changed list means a
 * new instance, for example through the case-class copy. Two instances with equal lists compare
 * equal.
 */
case class Axcutrulesheuinfo(override val axcutrulelist: List[(Type,List[Cutrule])])
		   extends Heuinfo
/*------------------------------------------------------------------------------------------------------*/
/* class Axcutrulesheuinfo                                                                                 */
/*   Concrete class for Axcutrulesheuinfos.                                                                   */
/*------------------------------------------------------------------------------------------------------*/
  {
  /**
   * Type test for this variant: true here, so a caller can branch on it and then use
   * axcutrulelist.
   */
  override def axcutrulesheuinfop = true                                                                                       /*Axcutrulesheuinfo*/
  /**
   * This and every following setReuse* override throw a Typeerror whose single message string is
   * the class and setter name. The only state this variant holds is axcutrulelist, so no reuse
   * options, paths, procedures, parts, trees or histories can be stored.
   */
  override def setReuseoptions(options : Options): Heuinfo = throw new Typeerror(List("Axcutrulesheuinfo.setReuseoptions undefined"))
  override def setReuseused(usedPaths : List[Treepath]): Heuinfo = throw new Typeerror(List("Axcutrulesheuinfo.setReuseused undefined"))
  override def setReuseproc(proc : Proc): Heuinfo = throw new Typeerror(List("Axcutrulesheuinfo.setReuseproc undefined"))
  override def setReuseparts(parts : List[Stmlpart]): Heuinfo = throw new Typeerror(List("Axcutrulesheuinfo.setReuseparts undefined"))
  override def setReuseorgparts(orgParts : List[Stmpart]): Heuinfo = throw new Typeerror(List("Axcutrulesheuinfo.setReuseorgparts undefined"))
  override def setReusestruct(struct : Treestruct): Heuinfo = throw new Typeerror(List("Axcutrulesheuinfo.setReusestruct undefined"))
  override def setReusename(name : String): Heuinfo = throw new Typeerror(List("Axcutrulesheuinfo.setReusename undefined"))
  override def setReusetree(tree : Tree): Heuinfo = throw new Typeerror(List("Axcutrulesheuinfo.setReusetree undefined"))
  override def setReuseorgstruct(orgStruct : Treestruct): Heuinfo = throw new Typeerror(List("Axcutrulesheuinfo.setReuseorgstruct undefined"))
  override def setReuseinfos(infos : List[Goalinfo]): Heuinfo = throw new Typeerror(List("Axcutrulesheuinfo.setReuseinfos undefined"))
  override def setReusehist(hist : List[Reuseinfo]): Heuinfo = throw new Typeerror(List("Axcutrulesheuinfo.setReusehist undefined"))
  /**
   * Both setPredreuseheuinfo_ overrides follow the same rule: the given whole tree or lemma list
   * is ignored and a Typeerror is thrown.
   */
  override def setPredreuseheuinfo_wholetree(wholeTree : Tree): Heuinfo = throw new Typeerror(List("Axcutrulesheuinfo.setPredreuseheuinfo_wholetree undefined"))
  override def setPredreuseheuinfo_usedlemmata(usedLemmata : List[(Goaltypeinfo,Analogy)]): Heuinfo = throw new Typeerror(List("Axcutrulesheuinfo.setPredreuseheuinfo_usedlemmata undefined"))
  /**
   * The setReplay* overrides from here to the end throw the same way. Replay options, old
   * heuristics, quotient, done list, infos, simplifier data and user functions cannot be attached,
   * and a handler catching Typeerror sees the class-qualified setter name.
   */
  override def setReplayoptions(replayOptions : Options): Heuinfo = throw new Typeerror(List("Axcutrulesheuinfo.setReplayoptions undefined"))
  override def setReplayoldheuristics(oldHeuristics : List[(String, Devinfo => Devinfo, (Seq, Goalinfo, Devinfo) => Devinfo)]): Heuinfo = throw new Typeerror(List("Axcutrulesheuinfo.setReplayoldheuristics undefined"))
  override def setReplayquotient(quotient : Int): Heuinfo = throw new Typeerror(List("Axcutrulesheuinfo.setReplayquotient undefined"))
  override def setReplaydone(done : List[String]): Heuinfo = throw new Typeerror(List("Axcutrulesheuinfo.setReplaydone undefined"))
  override def setReplayinfos(replayInfos : List[Replayinfo]): Heuinfo = throw new Typeerror(List("Axcutrulesheuinfo.setReplayinfos undefined"))
  override def setReplaysimpstuff(simpStuff : Datasimpstuff): Heuinfo = throw new Typeerror(List("Axcutrulesheuinfo.setReplaysimpstuff undefined"))
  override def setReplayuserfuns(userFuns : List[(String, Rulearg, Seq, Goalinfo, Tree, Goalinfo, Devinfo, List[Anyrule], Options) => (String, Rulearg, String)]): Heuinfo = throw new Typeerror(List("Axcutrulesheuinfo.setReplayuserfuns undefined"))
}
