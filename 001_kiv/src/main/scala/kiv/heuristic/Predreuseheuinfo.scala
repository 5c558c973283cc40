/*
 * Holds heuristic state made of a whole proof tree and a list of lemmata, each paired with an
 * analogy, exposed through the Heuinfo accessors and changed only by setters that build a new
 * instance. Saving keeps the tree and just the Goaltypeinfo half of each pair. Loading rebuilds
 * each pair with analogyfct.analogy_dummy, so analogies do not survive a save and load. The reuse
 * and replay setters throw a Typeerror here.
 */
package kiv.heuristic

import kiv.basic.Typeerror
import kiv.prog._
import kiv.proof._
import kiv.proofreuse._
import kiv.rule.Rulearg
import kiv.rule.Anyrule
import kiv.kivstate.{Devinfo, Options}
import kiv.proofreuse.analogyfct

import kiv.simplifier.Datasimpstuff

/**
 * Both fields override Heuinfo members, so callers read them through the shared Heuinfo interface
 * after checking predreuseheuinfop.
 */
case class Predreuseheuinfo(override val predreuseheuinfo_wholetree: Tree, override val predreuseheuinfo_usedlemmata: List[(Goaltypeinfo, Analogy)]) extends Heuinfo {
   /**
    * The analogy in each pair is dropped, so three used lemmata are saved as three Goaltypeinfo
    * values.
    */
   override def convertSave = (this.getClass.getName, List(predreuseheuinfo_wholetree, predreuseheuinfo_usedlemmata.map(_._1)))
   override def predreuseheuinfop = true
   /**
    * Returns a new instance with one field replaced and leaves this one unchanged.
    */
   override def setPredreuseheuinfo_wholetree(x: Tree) = Predreuseheuinfo(x, predreuseheuinfo_usedlemmata)
   override def setPredreuseheuinfo_usedlemmata(x : List[(Goaltypeinfo, Analogy)]) = Predreuseheuinfo(predreuseheuinfo_wholetree, x)

   /**
    * Calling any setter from here down throws a Typeerror naming the method instead of returning a
    * Heuinfo.
    */
   override def setReuseoptions(x : Options) = throw new Typeerror(List("Predreuseheuinfo.setReuseoptions undefined"))
   override def setReuseused(x : List[Treepath]): Heuinfo = throw new Typeerror(List("Predreuseheuinfo.setReuseused undefined"))
   override def setReuseproc(x : Proc) = throw new Typeerror(List("Predreuseheuinfo.setReuseproc undefined"))
   override def setReuseparts(x : List[Stmlpart]) = throw new Typeerror(List("Predreuseheuinfo.setReuseparts undefined"))
   override def setReuseorgparts(x : List[Stmpart]) = throw new Typeerror(List("Predreuseheuinfo.setReuseorgparts undefined"))
   override def setReusestruct(x : Treestruct) = throw new Typeerror(List("Predreuseheuinfo.setReusestruct undefined"))
   override def setReusename(x : String) = throw new Typeerror(List("Predreuseheuinfo.setReusename undefined"))
   override def setReusetree(x : Tree) = throw new Typeerror(List("Predreuseheuinfo.setReusetree undefined"))
   override def setReuseorgstruct(x : Treestruct) = throw new Typeerror(List("Predreuseheuinfo.setReuseorgstruct undefined"))
   override def setReuseinfos(x : List[Goalinfo]) = throw new Typeerror(List("Predreuseheuinfo.setReuseinfos undefined"))
   override def setReusehist(x : List[Reuseinfo]) = throw new Typeerror(List("Predreuseheuinfo.setReusehist undefined"))
   override def setReplayoptions(x : Options) = throw new Typeerror(List("Predreuseheuinfo.setReplayoptions undefined"))
   override def setReplayoldheuristics(x : List[(String, Devinfo => Devinfo, (kiv.proof.Seq, Goalinfo, Devinfo) => Devinfo)]) = throw new Typeerror(List("Predreuseheuinfo.setReplayoldheuristics undefined"))
   override def setReplayquotient(x : Int) = throw new Typeerror(List("Predreuseheuinfo.setReplayquotient undefined"))
   override def setReplaydone(x : List[String]) = throw new Typeerror(List("Predreuseheuinfo.setReplaydone undefined"))
   override def setReplayinfos(x : List[Replayinfo]) = throw new Typeerror(List("Predreuseheuinfo.setReplayinfos undefined"))
   override def setReplaysimpstuff(x : Datasimpstuff) = throw new Typeerror(List("Predreuseheuinfo.setReplaysimpstuff undefined"))
   override def setReplayuserfuns(x : List[(String, Rulearg, kiv.proof.Seq, Goalinfo, Tree, Goalinfo, Devinfo, 
                                            List[Anyrule], Options) => (String, Rulearg, String)]) = throw new Typeerror(List("Predreuseheuinfo.setReplayuserfuns undefined"))

}

object Predreuseheuinfo { 
  /**
   * Reads the entries in the order convertSave wrote them: fields(0) is the tree and fields(1) is
   * the Goaltypeinfo list. The 2 equals that entry count. A lemma saved as (g1, a1) loads back as
   * (g1, analogy_dummy).
   */
  def convertLoad = (2, (fields : Array[Any]) => 
                                Predreuseheuinfo(fields(0).asInstanceOf[Tree], fields(1).asInstanceOf[List[Goaltypeinfo]].map((x: Goaltypeinfo) => (x, analogyfct.analogy_dummy))))
}
