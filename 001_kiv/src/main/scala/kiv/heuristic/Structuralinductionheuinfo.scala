/*
 * Holds structural-induction data as a list of expression and tree-path pairs, published through
 * the overridden structindheuinfos field, and marks itself by returning true from
 * structuralinductionheuinfop. It accepts no reuse or replay updates: every such setter overridden
 * here throws Typeerror with a message of the form "Structuralinductionheuinfo.<setter>
 * undefined". Callers holding a general Heuinfo need to test its kind before calling a set method,
 * or catch the Typeerror.
 */
package kiv.heuristic

import kiv.expr.Expr
import kiv.proof.Treepath
import kiv.basic.Typeerror



/******************Heuristic information*********************/

case class Structuralinductionheuinfo(override val structindheuinfos: List[(Expr,Treepath)]) extends Heuinfo {
  /**
   * True for any instance, even when the pair list is empty, so it reports the variant and not
   * whether induction data exists.
   */
  override def structuralinductionheuinfop = true
  /**
   * Because each setter throws instead of returning a new Heuinfo, a chain of set calls stops at
   * the first call made on an object of this class.
   */
  override def setReuseoptions(x : kiv.kivstate.Options) : Heuinfo = throw Typeerror (List("Structuralinductionheuinfo.setReuseoptions undefined"))
  override def setReuseused(x : List[kiv.proof.Treepath]) : Heuinfo = throw Typeerror (List("Structuralinductionheuinfo.setReuseused undefined"))
  override def setReuseproc(x : kiv.prog.Proc) : Heuinfo = throw Typeerror (List("Structuralinductionheuinfo.setReuseproc undefined"))
  /**
   * The argument plays no part in the result, so a null or empty list raises the same Typeerror as
   * any other value.
   */
  override def setReuseparts(x : List[kiv.proofreuse.Stmlpart]) : Heuinfo =  throw Typeerror (List("Structuralinductionheuinfo.setReuseparts undefined"))
  override def setReuseorgparts(x : List[kiv.proofreuse.Stmpart]) : Heuinfo = throw Typeerror (List("Structuralinductionheuinfo.setReuseorgparts undefined"))
  override def setReusestruct(x : kiv.proofreuse.Treestruct) : Heuinfo = throw Typeerror (List("Structuralinductionheuinfo.setReusestruct undefined"))
  override def setReusename(x : String) : Heuinfo = throw Typeerror (List("Structuralinductionheuinfo.setReusename undefined"))
  override def setReusetree(x : kiv.proof.Tree) : Heuinfo = throw Typeerror (List("Structuralinductionheuinfo.setReusetree undefined"))
  override def setReuseorgstruct(x : kiv.proofreuse.Treestruct) : Heuinfo = throw Typeerror (List("Structuralinductionheuinfo.setReuseorgstruct undefined"))
  override def setReuseinfos(x : List[kiv.proof.Goalinfo]) : Heuinfo = throw Typeerror (List("Structuralinductionheuinfo.setReuseinfos undefined"))
  override def setReusehist(x : List[kiv.proofreuse.Reuseinfo]) : Heuinfo = throw Typeerror (List("Structuralinductionheuinfo.setReusehist undefined"))
  /**
   * The predicate-reuse setters raise the same error, and each message carries the setter's own
   * name, so a caught Typeerror shows which update was tried.
   */
  override def setPredreuseheuinfo_wholetree(x : kiv.proof.Tree) : Heuinfo = throw Typeerror (List("Structuralinductionheuinfo.setPredreuseheuinfo_wholetree undefined"))
  override def setPredreuseheuinfo_usedlemmata(x : List[(kiv.proof.Goaltypeinfo,kiv.proofreuse.Analogy)]) : Heuinfo = throw Typeerror (List("Structuralinductionheuinfo.setPredreuseheuinfo_usedlemmata undefined"))
  override def setReplayoptions(x : kiv.kivstate.Options) : Heuinfo = throw Typeerror (List("Structuralinductionheuinfo.setReplayoptions undefined"))
  override def setReplayoldheuristics(x: List[(String, kiv.kivstate.Devinfo => kiv.kivstate.Devinfo, (kiv.proof.Seq, kiv.proof.Goalinfo, kiv.kivstate.Devinfo) => kiv.kivstate.Devinfo)]): Heuinfo = throw Typeerror (List("Structuralinductionheuinfo.setReplayoldheuristics undefined"))
  override def setReplayquotient(x : Int) : Heuinfo = throw Typeerror (List("Structuralinductionheuinfo.setReplayquotient undefined"))
  override def setReplaydone(x : List[String]) : Heuinfo = throw Typeerror (List("Structuralinductionheuinfo.setReplaydone undefined"))
  override def setReplayinfos(x : List[kiv.proofreuse.Replayinfo]) : Heuinfo = throw Typeerror (List("Structuralinductionheuinfo.setReplayinfos undefined"))
  override def setReplaysimpstuff(x : kiv.simplifier.Datasimpstuff) : Heuinfo = throw Typeerror (List("Structuralinductionheuinfo.setReplaysimpstuff undefined"))
  /**
   * Even this setter, whose argument is a list of replay user functions, stores nothing and calls
   * none of the functions.
   */
  override def setReplayuserfuns(x : List[((String,kiv.rule.Rulearg, kiv.proof.Seq, kiv.proof.Goalinfo, kiv.proof.Tree, kiv.proof.Goalinfo, kiv.kivstate.Devinfo,List[kiv.rule.Anyrule], kiv.kivstate.Options) => (String, kiv.rule.Rulearg, String))]) : Heuinfo = throw Typeerror (List("Structuralinductionheuinfo.setReplayuserfuns undefined"))

}
