/*
 * Holds the state of a proof-reuse heuristic as one immutable Heuinfo value: options, tree paths
 * already used, the procedure, part lists, current and original tree structures, a name, a tree,
 * goal infos and a history. Each reuse setter builds a new Reuseheuinfo that differs only in the
 * named field. Callers must keep the returned value, because the receiver is never changed. The
 * predicate-reuse and replay setters inherited from Heuinfo have no fields here and raise
 * Typeerror. reuseheuinfop answering true lets code holding a plain Heuinfo recognise this
 * variant.
 */
package kiv.heuristic

import kiv.basic._
import kiv.prog.Proc
import kiv.kivstate.Options
import kiv.proof.{Tree, Treepath, Goalinfo, Goaltypeinfo}
import kiv.proofreuse.{Reuseinfo, Analogy, Stmlpart, Stmpart, Treestruct}
import kiv.rule.Anyrule
import kiv.rule.Rulearg
import kiv.simplifier.Datasimpstuff
import kiv.kivstate.Devinfo
import kiv.proof.Seq
import kiv.proofreuse.Replayinfo


/**
 * All eleven fields override members of Heuinfo. This constructor order is the argument order
 * every setter below repeats, so adding or reordering a field means editing all eleven copy calls.
 */
case class Reuseheuinfo(override val reuseoptions : Options, override val reuseused : List[Treepath], override val reuseproc : Proc,
			override val reuseparts : List[Stmlpart], override val reuseorgparts : List[Stmpart], override val reusestruct : Treestruct,
			override val reusename : String, override val reusetree : Tree, override val reuseorgstruct : Treestruct, override val reuseinfos : List[Goalinfo],
			override val reusehist : List[Reuseinfo]) extends Heuinfo
{
  /**
   * Returns true for every instance, marking this Heuinfo as the reuse variant.
   */
  override def reuseheuinfop = true
    // Each setter acts like copy with one named argument. For example, setReusename(x) returns a
    // new value whose reusename is x and whose other ten fields equal the receiver's.
    override def setReuseoptions(x : Options) : Heuinfo = Reuseheuinfo(x, reuseused, reuseproc, reuseparts, reuseorgparts, reusestruct, reusename, reusetree, reuseorgstruct, reuseinfos, reusehist)
  override def setReuseused(x : List[Treepath]) : Heuinfo = Reuseheuinfo(reuseoptions, x, reuseproc, reuseparts, reuseorgparts, reusestruct, reusename, reusetree, reuseorgstruct, reuseinfos, reusehist)
  override def setReuseproc(x : Proc) : Heuinfo = Reuseheuinfo(reuseoptions, reuseused, x, reuseparts, reuseorgparts, reusestruct, reusename, reusetree, reuseorgstruct, reuseinfos, reusehist)
  override def setReuseparts(x : List[Stmlpart]) : Heuinfo = Reuseheuinfo(reuseoptions, reuseused, reuseproc, x, reuseorgparts, reusestruct, reusename, reusetree, reuseorgstruct, reuseinfos, reusehist)
  override def setReuseorgparts(x : List[Stmpart]) : Heuinfo = Reuseheuinfo(reuseoptions, reuseused, reuseproc, reuseparts, x, reusestruct, reusename, reusetree, reuseorgstruct, reuseinfos, reusehist)
  override def setReusestruct(x : Treestruct) : Heuinfo = Reuseheuinfo(reuseoptions, reuseused, reuseproc, reuseparts, reuseorgparts, x, reusename, reusetree, reuseorgstruct, reuseinfos, reusehist)
  override def setReusename(x : String) : Heuinfo = Reuseheuinfo(reuseoptions, reuseused, reuseproc, reuseparts, reuseorgparts, reusestruct, x, reusetree, reuseorgstruct, reuseinfos, reusehist)
  override def setReusetree(x : Tree) : Heuinfo = Reuseheuinfo(reuseoptions, reuseused, reuseproc, reuseparts, reuseorgparts, reusestruct, reusename, x, reuseorgstruct, reuseinfos, reusehist)
  override def setReuseorgstruct(x : Treestruct) : Heuinfo = Reuseheuinfo(reuseoptions, reuseused, reuseproc, reuseparts, reuseorgparts, reusestruct, reusename, reusetree, x, reuseinfos, reusehist)
  override def setReuseinfos(x : List[Goalinfo]) : Heuinfo = Reuseheuinfo(reuseoptions, reuseused, reuseproc, reuseparts, reuseorgparts, reusestruct, reusename, reusetree, reuseorgstruct, x, reusehist)
  /**
   * The history list is replaced wholesale, not appended to. To add an entry, the caller must pass
   * the old reusehist extended.
   */
  override def setReusehist(x : List[Reuseinfo]) : Heuinfo = Reuseheuinfo(reuseoptions, reuseused, reuseproc, reuseparts, reuseorgparts, reusestruct, reusename, reusetree, reuseorgstruct, reuseinfos, x)



  //nur die reuseinfo sachen sind gesetzt
  override def setPredreuseheuinfo_wholetree(x : Tree) : Heuinfo = throw new Typeerror(List("Reuseheuinfo.setPredreuseheuinfo_wholetree undefined"))
  /**
   * These setters serve other Heuinfo variants. Each throws Typeerror carrying a single message
   * that names Reuseheuinfo and the method, so a wrong call fails at once instead of returning a
   * value.
   */
  override def setPredreuseheuinfo_usedlemmata(x : List[(Goaltypeinfo, Analogy)]) : Heuinfo = throw new Typeerror(List("Reuseheuinfo.setPredreuseheuinfo_usedlemmata undefined"))
  override def setReplayoptions(x : Options) : Heuinfo = throw new Typeerror(List("Reuseheuinfo.setReplayoptions undefined"))
  override def setReplayoldheuristics(x : List[(String, (Devinfo => Devinfo), (Seq, Goalinfo, Devinfo) => Devinfo)]) : Heuinfo = throw new Typeerror(List("Reuseheuinfo.setReplayoldheuristics undefined"))
  override def setReplayquotient(x : Int) : Heuinfo = throw new Typeerror(List("Reuseheuinfo.setReplayquotient undefined"))
  override def setReplaydone(x : List[String]) : Heuinfo = throw new Typeerror(List("Reuseheuinfo.setReplaydone undefined"))
  override def setReplayinfos(x : List[Replayinfo]) : Heuinfo = throw new Typeerror(List("Reuseheuinfo.setReplayinfos undefined"))
  override def setReplaysimpstuff(x : Datasimpstuff) : Heuinfo = throw new Typeerror(List("Reuseheuinfo.setReplaysimpstuff undefined"))
  /**
   * Like the setters above it, this one ignores its function list and raises Typeerror.
   */
  override def setReplayuserfuns(x : List[(String, Rulearg, Seq, Goalinfo, Tree, Goalinfo, Devinfo, List[Anyrule], Options) => (String, Rulearg, String)]) : Heuinfo = throw new Typeerror(List("Reuseheuinfo.setReplayuserfuns undefined"))
}
