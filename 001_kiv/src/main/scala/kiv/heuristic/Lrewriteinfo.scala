/*
 * Lrewriteinfo is the Lheuinfo variant that records two lists of rule arguments, localused and
 * specused, both exposed through Lheuinfo overrides. It answers true to lrewriteinfop, so callers
 * can tell it apart from the other variants. It defines no working setter. Each set method throws
 * a Typeerror whose message names the class and the method. To change either list, a caller must
 * construct a new Lrewriteinfo, for example with the generated copy method.
 */
package kiv.heuristic

import kiv.instantiation.Substlist
import kiv.basic.Typeerror
import kiv.expr.{Expr, Xov}
import kiv.proof.{Goalinfo, Tree}
import kiv.proofreuse.{Analogy, Partidentifier, Reusemode, Sequencerelation}
import kiv.rule.Rulearg

/**
 * Both parameters override Lheuinfo members, so generic code reads these two lists directly
 * without matching on the class. The two lists are kept separate and are never merged here.
 */
case class Lrewriteinfo(override val localused: List[Rulearg], override val specused: List[Rulearg]) extends Lheuinfo {

  /**
   * Returns true, the only kind test this class overrides, so code can check the variant before
   * reading localused and specused.
   */
  override def lrewriteinfop = true
  /* Undefined junk */
  def setLreusemode(x: Reusemode): Lheuinfo = throw Typeerror(List("Lrewriteinfo.setLreusemode undefined"))
  def setLreusepart(x: Partidentifier): Lheuinfo = throw Typeerror(List("Lrewriteinfo.setLreusepart undefined"))
  def setLreusemarker(x: Int): Lheuinfo = throw Typeerror(List("Lrewriteinfo.setLreusemarker undefined"))
  def setLreusepointers(x: List[Any]): Lheuinfo = throw Typeerror(List("Lrewriteinfo.setLreusepointers undefined"))
  def setLreuseinters(x: List[Partidentifier]): Lheuinfo = throw Typeerror(List("Lrewriteinfo.setLreuseinters undefined"))
  def setLparticlepath_reltoconclusio(x: Sequencerelation): Lheuinfo = throw Typeerror(List("Lrewriteinfo.setLparticlepath_reltoconclusio undefined"))
  def setLpredreuse_oldtree(x: Tree): Lheuinfo = throw Typeerror(List("Lrewriteinfo.setLpredreuse_oldtree undefined"))
  def setLpredreuse_oldseqinfos(x: List[Goalinfo]): Lheuinfo = throw Typeerror(List("Lrewriteinfo.setLpredreuse_oldseqinfos undefined"))
  def setLpredreuse_anatonewtree(x: Analogy): Lheuinfo = throw Typeerror(List("Lrewriteinfo.setLpredreuse_anatonewtree undefined"))
  def setLmodspecentries(x: List[PatternEntry]): Lheuinfo = throw Typeerror(List("Lrewriteinfo.setLmodspecentries undefined"))
  def setThelquantinfo(x: List[(Expr,List[List[Expr]])]): Lheuinfo = throw Typeerror(List("Lrewriteinfo.setThelquantinfo undefined"))
  def setThelvdindinfo(x: List[(List[Any],List[(Expr,Substlist)])]): Lheuinfo = throw Typeerror(List("Lrewriteinfo.setThelvdindinfo undefined"))
  def setThesimpheuinfo(x: Boolean): Lheuinfo = throw Typeerror(List("Lrewriteinfo.setThesimpheuinfo undefined"))
  def setThepredtestheuinfo(x: Boolean): Lheuinfo = throw Typeerror(List("Lrewriteinfo.setThepredtestheuinfo undefined"))
  def setCutfmalist(x: List[Expr]): Lheuinfo = throw Typeerror(List("Lrewriteinfo.setCutfmalist undefined"))
  def setCutvarlist(x: List[(Xov,List[Expr])]): Lheuinfo = throw Typeerror(List("Lrewriteinfo.setCutvarlist undefined"))
  /**
   * Unlike Lconlistinfo, this variant does not accept a conlist. A caller that applies setConlist
   * to an unknown Lheuinfo receives a Typeerror when the value is an Lrewriteinfo.
   */
  def setConlist(x: List[List[Expr]]): Lheuinfo = throw Typeerror(List("Lrewriteinfo.setConlist undefined"))
  def setThegoalvalue(x: Int): Lheuinfo = throw Typeerror(List("Lrewriteinfo.setThegoalvalue undefined"))
  /**
   * The message text is built in the same way as in the other setters, giving the class name and
   * then the method name.
   */
  def setThelexisttlheuinfo(x: List[(List[Expr], (Any, Any))]): Lheuinfo = throw Typeerror((List("Lrewriteinfo.setThelexisttlheuinfo undefined")))
}
