/*
 * Holds the heuristic info for calls of non recursive procedures: the parameter sorts of the
 * specification and the procedures that call no recursive procedure, both given as overridden vals
 * of Heuinfo. Its type test answers true. Every reuse and replay setter it defines throws a
 * Typeerror naming that setter, so none of them can be used on this info.
 */
package kiv.heuristic

import kiv.basic.Typeerror
import kiv.expr.Type
import kiv.kivstate.{Devinfo, Options}
import kiv.proof.{Goalinfo, Goaltypeinfo, Seq, Tree, Treepath}
import kiv.proofreuse.{Analogy, Replayinfo, Reuseinfo, Stmlpart, Stmpart, Treestruct}
import kiv.prog.Proc
import kiv.rule.{Anyrule, Rulearg}
import kiv.simplifier.Datasimpstuff

/**
 * The info of the call heuristics that call non recursive procedures: the parameter sorts of the
 * specification and the procedures that call no recursive procedure.
 */
case class Nonreccallsheuinfo(override val paramsortlist : List[Type], override val nonrecproclist : List[Proc]) extends Heuinfo {
  /**
   * True here, so a test on a Heuinfo tells this variant apart.
   */
  override def nonreccallsheuinfop = true

  /**
   * Only builds the Typeerror; each setter throws it, so the message names that setter, e.g.
   * "Nonreccallsheuinfo.setReusename undefined".
   */
  private def undef(setter : String) = Typeerror(List("Nonreccallsheuinfo." + setter + " undefined"))
  /**
   * Reuse setters: each throws at once whatever x is, so no changed info is ever returned.
   */
  def setReuseoptions(x : Options) : Heuinfo = throw undef("setReuseoptions")
  def setReuseused(x : List[Treepath]) : Heuinfo = throw undef("setReuseused")
  def setReuseproc(x : Proc) : Heuinfo = throw undef("setReuseproc")
  def setReuseparts(x : List[Stmlpart]) : Heuinfo = throw undef("setReuseparts")
  def setReuseorgparts(x : List[Stmpart]) : Heuinfo = throw undef("setReuseorgparts")
  def setReusestruct(x : Treestruct) : Heuinfo = throw undef("setReusestruct")
  def setReusename(x : String) : Heuinfo = throw undef("setReusename")
  def setReusetree(x : Tree) : Heuinfo = throw undef("setReusetree")
  def setReuseorgstruct(x : Treestruct) : Heuinfo = throw undef("setReuseorgstruct")
  def setReuseinfos(x : List[Goalinfo]) : Heuinfo = throw undef("setReuseinfos")
  def setReusehist(x : List[Reuseinfo]) : Heuinfo = throw undef("setReusehist")
  def setPredreuseheuinfo_wholetree(x : Tree) : Heuinfo = throw undef("setPredreuseheuinfo_wholetree")
  def setPredreuseheuinfo_usedlemmata(x : List[(Goaltypeinfo, Analogy)]) : Heuinfo = throw undef("setPredreuseheuinfo_usedlemmata")
  /**
   * Replay setters throw the same way.
   */
  def setReplayoptions(x : Options) : Heuinfo = throw undef("setReplayoptions")
  def setReplayoldheuristics(x : List[(String, Devinfo => Devinfo, (Seq, Goalinfo, Devinfo) => Devinfo)]) : Heuinfo =
    throw undef("setReplayoldheuristics")
  def setReplayquotient(x : Int) : Heuinfo = throw undef("setReplayquotient")
  def setReplaydone(x : List[String]) : Heuinfo = throw undef("setReplaydone")
  def setReplayinfos(x : List[Replayinfo]) : Heuinfo = throw undef("setReplayinfos")
  def setReplaysimpstuff(x : Datasimpstuff) : Heuinfo = throw undef("setReplaysimpstuff")
  /**
   * The function type of the argument is never looked at; only the setter name reaches the error.
   */
  def setReplayuserfuns(x : List[(String, Rulearg, Seq, Goalinfo, Tree, Goalinfo, Devinfo, List[Anyrule], Options) =>
                                  (String, Rulearg, String)]) : Heuinfo = throw undef("setReplayuserfuns")
}
