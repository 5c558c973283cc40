/*
 * Lconlistinfo is the Lheuinfo variant that carries only a conlist, a list of expression lists.
 * Callers can test for it with lconlistinfop, and setConlist returns a new instance holding the
 * given lists. Each other setter on the Lheuinfo interface throws a Typeerror whose message names
 * this class and the setter. Code that works on a general Lheuinfo should therefore check the
 * variant before calling any setter other than setConlist.
 */
package kiv.heuristic

import kiv.instantiation.Substlist
import kiv.basic.Typeerror
import kiv.expr.{Expr, Xov}
import kiv.proof.{Goalinfo, Tree}
import kiv.proofreuse.{Analogy, Partidentifier, Reusemode, Sequencerelation}

/**
 * conlist overrides the Lheuinfo member, so generic Lheuinfo code reads the same list that was
 * passed to the constructor.
 */
case class Lconlistinfo(override val conlist: List[List[Expr]]) extends Lheuinfo {

  /**
   * Returns true, which marks this variant for callers that test the kind of an Lheuinfo before
   * picking a setter.
   */
  override def lconlistinfop = true
  /**
   * Builds a fresh Lconlistinfo instead of changing this one, so other holders of the old value
   * still see the old lists.
   */
  override def setConlist(x: List[List[Expr]]): Lheuinfo = Lconlistinfo(x)
  /* Undefined junk */
  def setLreusemode(x: Reusemode): Lheuinfo = throw Typeerror(List("Lconlistinfo.setLreusemode undefined"))
  def setLreusepart(x: Partidentifier): Lheuinfo = throw Typeerror(List("Lconlistinfo.setLreusepart undefined"))
  def setLreusemarker(x: Int): Lheuinfo = throw Typeerror(List("Lconlistinfo.setLreusemarker undefined"))
  def setLreusepointers(x: List[Any]): Lheuinfo = throw Typeerror(List("Lconlistinfo.setLreusepointers undefined"))
  def setLreuseinters(x: List[Partidentifier]): Lheuinfo = throw Typeerror(List("Lconlistinfo.setLreuseinters undefined"))
  def setLparticlepath_reltoconclusio(x: Sequencerelation): Lheuinfo = throw Typeerror(List("Lconlistinfo.setLparticlepath_reltoconclusio undefined"))
  def setLpredreuse_oldtree(x: Tree): Lheuinfo = throw Typeerror(List("Lconlistinfo.setLpredreuse_oldtree undefined"))
  def setLpredreuse_oldseqinfos(x: List[Goalinfo]): Lheuinfo = throw Typeerror(List("Lconlistinfo.setLpredreuse_oldseqinfos undefined"))
  def setLpredreuse_anatonewtree(x: Analogy): Lheuinfo = throw Typeerror(List("Lconlistinfo.setLpredreuse_anatonewtree undefined"))
  def setLmodspecentries(x: List[PatternEntry]): Lheuinfo = throw Typeerror(List("Lconlistinfo.setLmodspecentries undefined"))
  def setThelquantinfo(x: List[(Expr,List[List[Expr]])]): Lheuinfo = throw Typeerror(List("Lconlistinfo.setThelquantinfo undefined"))
  def setThelvdindinfo(x: List[(List[Any],List[(Expr,Substlist)])]): Lheuinfo = throw Typeerror(List("Lconlistinfo.setThelvdindinfo undefined"))
  def setThesimpheuinfo(x: Boolean): Lheuinfo = throw Typeerror(List("Lconlistinfo.setThesimpheuinfo undefined"))
  def setThepredtestheuinfo(x: Boolean): Lheuinfo = throw Typeerror(List("Lconlistinfo.setThepredtestheuinfo undefined"))
  def setCutfmalist(x: List[Expr]): Lheuinfo = throw Typeerror(List("Lconlistinfo.setCutfmalist undefined"))
  def setCutvarlist(x: List[(Xov,List[Expr])]): Lheuinfo = throw Typeerror(List("Lconlistinfo.setCutvarlist undefined"))
  def setThegoalvalue(x: Int): Lheuinfo = throw Typeerror(List("Lconlistinfo.setThegoalvalue undefined"))
  /**
   * Called with any value, this throws, so a value of this variant never gets this field set.
   */
  def setThelexisttlheuinfo(x: List[(List[Expr], (Any, Any))]): Lheuinfo = throw Typeerror((List("Lconlistinfo.setThelexisttlheuinfo undefined")))
}
