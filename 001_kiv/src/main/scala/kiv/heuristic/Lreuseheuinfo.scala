/*
 * Records reuse state as an Lheuinfo variant: a Reusemode, a current Partidentifier, an integer
 * marker, a list of untyped pointers and a list of further part identifiers. Each of its five
 * setters for these fields builds a fresh Lreuseheuinfo with one field replaced and the other four
 * copied. The receiver stays unchanged, so updates can be chained. Every other setter of Lheuinfo
 * is overridden to raise Typeerror naming the class and method, since this variant holds none of
 * that data. lreuseheuinfop returns true so callers can recognise the variant before reading its
 * fields.
 */
package kiv.heuristic

import kiv.basic.Typeerror
import kiv.expr.{Expr, Xov}
import kiv.instantiation.Substlist
import kiv.proof.{Goalinfo, Tree}
import kiv.proofreuse.{Analogy, Partidentifier, Reusemode, Sequencerelation}

/**
 * All five fields are vals overriding Lheuinfo accessors, so reads return the constructor
 * arguments directly.
 */
case class Lreuseheuinfo(override val lreusemode: Reusemode, override val lreusepart: Partidentifier,
                         override val lreusemarker: Int, override val lreusepointers: List[Any], override val lreuseinters: List[Partidentifier]) extends Lheuinfo {
  override def lreuseheuinfop = true

  override def setLreusemode(x: Reusemode): Lheuinfo = Lreuseheuinfo(x, lreusepart, lreusemarker, lreusepointers, lreuseinters)

  override def setLreusepart(x: Partidentifier): Lheuinfo = Lreuseheuinfo(lreusemode, x, lreusemarker, lreusepointers, lreuseinters)

  /**
   * For example, setLreusemarker(3) on Lreuseheuinfo(m, p, 1, ps, is) returns Lreuseheuinfo(m, p,
   * 3, ps, is); the original still holds marker 1.
   */
  override def setLreusemarker(x: Int): Lheuinfo = Lreuseheuinfo(lreusemode, lreusepart, x, lreusepointers, lreuseinters)

  override def setLreusepointers(x: List[Any]): Lheuinfo = Lreuseheuinfo(lreusemode, lreusepart, lreusemarker, x, lreuseinters)

  override def setLreuseinters(x: List[Partidentifier]): Lheuinfo = Lreuseheuinfo(lreusemode, lreusepart, lreusemarker, lreusepointers, x)

  /**
   * From here to the end, each setter throws Typeerror instead of returning, so using one on this
   * variant aborts the caller. Only the five reuse setters above produce a new value.
   */
  override def setLparticlepath_reltoconclusio(x: Sequencerelation): Lheuinfo = throw new Typeerror(List[Any]("Lreuseheuinfo.setLparticlepath_reltoconclusio undefined"))

  override def setLpredreuse_oldtree(x: Tree): Lheuinfo = throw new Typeerror(List[Any]("Lreuseheuinfo.setLpredreuse_oldtree undefined"))

  override def setLpredreuse_oldseqinfos(x: List[Goalinfo]): Lheuinfo = throw new Typeerror(List[Any]("Lreuseheuinfo.setLpredreuse_oldseqinfos undefined"))

  override def setLpredreuse_anatonewtree(x: Analogy): Lheuinfo = throw new Typeerror(List[Any]("Lreuseheuinfo.setLpredreuse_anatonewtree undefined"))

  override def setLmodspecentries(x: List[PatternEntry]): Lheuinfo = throw new Typeerror(List[Any]("Lreuseheuinfo.setLmodspecentries undefined"))

  override def setThelquantinfo(x: List[(Expr, List[List[Expr]])]): Lheuinfo = throw new Typeerror(List[Any]("Lreuseheuinfo.setThelquantinfo undefined"))

  override def setThelvdindinfo(x: List[(List[Any], List[(Expr, Substlist)])]): Lheuinfo = throw new Typeerror(List[Any]("Lreuseheuinfo.setThelvdindinfo undefined"))

  override def setThesimpheuinfo(x: Boolean): Lheuinfo = throw new Typeerror(List[Any]("Lreuseheuinfo.setThesimpheuinfo undefined"))

  override def setThepredtestheuinfo(x: Boolean): Lheuinfo = throw new Typeerror(List[Any]("Lreuseheuinfo.setThepredtestheuinfo undefined"))

  override def setCutfmalist(x: List[Expr]): Lheuinfo = throw new Typeerror(List[Any]("Lreuseheuinfo.setCutfmalist undefined"))

  override def setCutvarlist(x: List[(Xov, List[Expr])]): Lheuinfo = throw new Typeerror(List[Any]("Lreuseheuinfo.setCutvarlist undefined"))

  override def setConlist(x: List[List[Expr]]): Lheuinfo = throw new Typeerror(List[Any]("Lreuseheuinfo.setConlist undefined"))

  override def setThegoalvalue(x: Int): Lheuinfo = throw new Typeerror(List[Any]("Lreuseheuinfo.setThegoalvalue undefined"))

  override def setThelexisttlheuinfo(x: List[(List[Expr], (Any, Any))]): Lheuinfo = throw new Typeerror(List[Any]("Lreuseheuinfo.setThelexisttlheuinfo undefined"))
}
