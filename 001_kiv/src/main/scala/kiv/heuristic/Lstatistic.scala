/*
 * Represents the Lheuinfo variant that holds a list of statistics, each a string key paired with a
 * Statisticinfo. Unlike the goal-value variant, it supports none of the setters it overrides. Each
 * one throws a Typeerror naming the class and method, so changing the data means constructing a
 * new Lstatistic. Callers can test lstatisticp first to avoid these exceptions.
 */
package kiv.heuristic

import kiv.basic.Typeerror
import kiv.expr.{Expr, Xov}
import kiv.proofreuse.{Partidentifier, Reusemode, Sequencerelation}
import kiv.proof.{Goalinfo, Tree}
import kiv.instantiation.Substlist
import kiv.proofreuse.Analogy

/**
 * The list is stored exactly as given. Duplicate keys, their order and an empty list are all kept,
 * because nothing here checks, merges or sorts the entries.
 */
case class Lstatistic(override val thestatisticinfo : List[(String, Statisticinfo)]) extends Lheuinfo {
  /**
   * This type-test flag returns true to mark this variant, so callers can pick the statistics
   * branch before reading thestatisticinfo.
   */
  override def lstatisticp = true

  /**
   * Each setter from here on fails with a Typeerror instead of returning a modified copy. A call
   * made on the wrong variant therefore raises an error at once rather than silently dropping the
   * data.
   */
  override def setLreusemode(x: Reusemode): Lheuinfo = throw new Typeerror(List("Lstatistic.setLreusemode undefined"))
  override def setLreusepart(x: Partidentifier): Lheuinfo = throw new Typeerror(List("Lstatistic.setLreusepart undefined"))
  override def setLreusemarker(x: Int): Lheuinfo = throw new Typeerror(List("Lstatistic.setLreusemarker undefined"))
  override def setLreusepointers(x: List[Any]): Lheuinfo = throw new Typeerror(List("Lstatistic.setLreusepointers undefined"))
  override def setLreuseinters(x: List[Partidentifier]): Lheuinfo = throw new Typeerror(List("Lstatistic.setLreuseinters undefined"))
  override def setLparticlepath_reltoconclusio(x : Sequencerelation): Lheuinfo = throw new Typeerror(List("Lstatistic.setLparticlepath_reltoconclusio undefined"))
  override def setLpredreuse_oldtree(x: Tree): Lheuinfo = throw new Typeerror(List("Lstatistic.setLpredreuse_oldtree undefined"))
  override def setLpredreuse_oldseqinfos(x: List[Goalinfo]): Lheuinfo = throw new Typeerror(List("Lstatistic.setLpredreuse_oldseqinfos undefined"))
  override def setLpredreuse_anatonewtree(x: Analogy): Lheuinfo = throw new Typeerror(List("Lstatistic.setLpredreuse_anatonewtree undefined"))
  override def setLmodspecentries(x: List[PatternEntry]): Lheuinfo = throw new Typeerror(List("Lstatistic.setLmodspecentries undefined"))
  override def setThelquantinfo(x : List[(Expr, List[List[Expr]])]): Lheuinfo = throw new Typeerror(List("Lstatistic.setThelquantinfo undefined"))
  override def setThelvdindinfo(x : List[(List[Any], List[(Expr, Substlist)])]): Lheuinfo = throw new Typeerror(List("Lstatistic.setThelvdindinfo undefined"))
  override def setThesimpheuinfo(x : Boolean): Lheuinfo = throw new Typeerror(List("Lstatistic.setThesimpheuinfo undefined"))
  override def setThepredtestheuinfo(x : Boolean): Lheuinfo = throw new Typeerror(List("Lstatistic.setThepredtestheuinfo undefined"))
  
  
  override def setCutfmalist(x : List[Expr]): Lheuinfo = throw new Typeerror(List("Lstatistic.setCutfmalist undefined"))
  override def setCutvarlist(x : List[(Xov, List[Expr])]): Lheuinfo = throw new Typeerror(List("Lstatistic.setCutvarlist undefined"))
  override def setConlist(x : List[List[Expr]]): Lheuinfo = throw new Typeerror(List("Lstatistic.setConlist undefined"))
  /**
   * Unlike in Lgoalvalueinfo, this variant cannot take a goal value either. The call throws rather
   * than turning this object into an Lgoalvalueinfo.
   */
  override def setThegoalvalue(x : Int): Lheuinfo = throw new Typeerror(List("Lstatistic.setThegoalvalue undefined"))
  override def setThelexisttlheuinfo(x : List[(List[Expr], (Any, Any))]): Lheuinfo = throw new Typeerror(List("Lstatistic.setThelexisttlheuinfo undefined"))
}
