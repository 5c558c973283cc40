/*
 * Defines an immutable heuristic-info variant that holds one expression and answers true to
 * forallinvinfop. Code holding a general Lheuinfo can use that flag to recognise it. It supports
 * no updates. Every setter that Lheuinfo declares throws a Typeerror here, so no changed copy can
 * be derived from an existing instance. A different expression needs a fresh instance built
 * through the constructor.
 */
package kiv.heuristic

import kiv.expr._
import kiv.instantiation._
import kiv.basic._
import kiv.proof._
import kiv.proofreuse.{Analogy, Partidentifier, Reusemode, Sequencerelation}

/**
 * The single constructor value overrides Lheuinfo's forallinvinfo_atinv accessor. As a case class,
 * two instances are equal and match the same patterns exactly when their expressions are equal.
 */
case class Forallinvinfo(override val forallinvinfo_atinv: Expr) extends Lheuinfo {
  /**
   * This variant's type test; it returns true unconditionally.
   */
  override def forallinvinfop = true

  /**
   * From here to the end of the class, each setter throws a Typeerror carrying one message that
   * names Forallinvinfo and the setter. None of them returns a value, so a caller that tries an
   * update on this variant fails at once.
   */
  def setLreusemode(reusemode: Reusemode): Lheuinfo = throw Typeerror(List("Forallinvinfo.setLreusemode undefined"))
  def setLreusepart(partidentifier: Partidentifier): Lheuinfo = throw Typeerror(List("Forallinvinfo.setLreusepart undefined"))
  def setLreusemarker(marker: Int): Lheuinfo = throw Typeerror(List("Forallinvinfo.setLreusemarker undefined"))
  def setLreusepointers(pointers: List[Any]): Lheuinfo = throw Typeerror(List("Forallinvinfo.setLreusepointers undefined"))
  def setLreuseinters(inters: List[Partidentifier]): Lheuinfo = throw Typeerror(List("Forallinvinfo.setLreuseinters undefined"))
  /**
   * Lparticlepathinfo returns a new instance for this setter, but here it throws like the others.
   */
  def setLparticlepath_reltoconclusio(sequencerelation: Sequencerelation): Lheuinfo =
    throw Typeerror(List("Forallinvinfo.setLparticlepath_reltoconclusio undefined"))
  def setLpredreuse_oldtree(tree: Tree): Lheuinfo = throw Typeerror(List("Forallinvinfo.setLpredreuse_oldtree undefined"))
  def setLpredreuse_oldseqinfos(goalinfos: List[Goalinfo]): Lheuinfo =
    throw Typeerror(List("Forallinvinfo.setLpredreuse_oldseqinfos undefined"))
  def setLpredreuse_anatonewtree(analogy: Analogy): Lheuinfo =
    throw Typeerror(List("Forallinvinfo.setLpredreuse_anatonewtree undefined"))
  def setLmodspecentries(entries: List[PatternEntry]): Lheuinfo =
    throw Typeerror(List("Forallinvinfo.setLmodspecentries undefined"))
  def setThelquantinfo(info: List[(Expr, List[List[Expr]])]): Lheuinfo =
    throw Typeerror(List("Forallinvinfo.setThelquantinfo undefined"))
  def setThelvdindinfo(info: List[(List[Any], List[(Expr, Substlist)])]): Lheuinfo =
    throw Typeerror(List("Forallinvinfo.setThelvdindinfo undefined"))
  def setThesimpheuinfo(flag: Boolean): Lheuinfo = throw Typeerror(List("Forallinvinfo.setThesimpheuinfo undefined"))
  def setThepredtestheuinfo(flag: Boolean): Lheuinfo = throw Typeerror(List("Forallinvinfo.setThepredtestheuinfo undefined"))
  def setCutfmalist(exprs: List[Expr]): Lheuinfo = throw Typeerror(List("Forallinvinfo.setCutfmalist undefined"))
  def setCutvarlist(info: List[(Xov, List[Expr])]): Lheuinfo = throw Typeerror(List("Forallinvinfo.setCutvarlist undefined"))
  def setConlist(exprs: List[List[Expr]]): Lheuinfo = throw Typeerror(List("Forallinvinfo.setConlist undefined"))
  def setThegoalvalue(value: Int): Lheuinfo = throw Typeerror(List("Forallinvinfo.setThegoalvalue undefined"))
  def setThelexisttlheuinfo(info: List[(List[Expr], (Any, Any))]): Lheuinfo =
    throw Typeerror(List("Forallinvinfo.setThelexisttlheuinfo undefined"))
}
