/*
 * Defines the Lheuinfo variant that holds thelvdindinfo and answers true to lvdindinfop. Each
 * entry of that list pairs a List[Any] with a list of (Expr, Substlist) pairs. Its one working
 * setter, setThelvdindinfo, returns a fresh Lvdindinfo around the new list and does not change the
 * current instance. Every other set override throws a Typeerror that names the class and the
 * method.
 */
package kiv.heuristic

import kiv.basic.Typeerror
import kiv.proof._
import kiv.expr._
import kiv.instantiation._
import kiv.proofreuse._
;

/**
 * The list is stored exactly as passed, with no check of its contents. An empty list therefore
 * gives a valid instance.
 */
case class Lvdindinfo(override val thelvdindinfo : List[(List[Any],List[(Expr,Substlist)])]) extends Lheuinfo {
  override def lvdindinfop = true
  /**
   * The whole list is replaced. For example, calling it with Nil on an instance holding two
   * entries returns Lvdindinfo(Nil), and the original still holds both entries, so callers must
   * keep the returned value.
   */
  override def setThelvdindinfo(x : List[(List[Any],List[(Expr,Substlist)])]) : Lheuinfo = Lvdindinfo(x)
  /**
   * From here to the end each setter throws on any argument, so only thelvdindinfo can be updated
   * through this type.
   */
  override def setLreusemode(x : Reusemode) : Lheuinfo = throw new Typeerror(List("Lvdindinfo.setLreusemode undefined"))
  override def setLreusepart(x : Partidentifier) : Lheuinfo = throw new Typeerror(List("Lvdindinfo.setLreusepart undefined"))
  override def setLreusemarker(x : Int) : Lheuinfo = throw new Typeerror(List("Lvdindinfo.setLreusemarker undefined"))
  override def setLreusepointers(x : List[Any]) : Lheuinfo = throw new Typeerror(List("Lvdindinfo.setLreusepointers undefined"))
  override def setLreuseinters(x : List[Partidentifier]) : Lheuinfo = throw new Typeerror(List("Lvdindinfo.setLreuseinters undefined"))
  override def setLparticlepath_reltoconclusio(x : Sequencerelation) : Lheuinfo = throw new Typeerror(List("Lvdindinfo.setLparticlepath_reltoconclusio undefined"))
  override def setLpredreuse_oldtree(x : Tree) : Lheuinfo = throw new Typeerror(List("Lvdindinfo.setLpredreuse_oldtree undefined"))
  override def setLpredreuse_oldseqinfos(x : List[Goalinfo]) : Lheuinfo = throw new Typeerror(List("Lvdindinfo.setLpredreuse_oldseqinfos undefined"))
  override def setLpredreuse_anatonewtree(x : Analogy) : Lheuinfo = throw new Typeerror(List("Lvdindinfo.setLpredreuse_anatonewtree undefined"))
  override def setLmodspecentries(x : List[PatternEntry]) : Lheuinfo = throw new Typeerror(List("Lvdindinfo.setLmodspecentries undefined"))
  override def setThelquantinfo(x : List[(Expr,List[List[Expr]])]) : Lheuinfo = throw new Typeerror(List("Lvdindinfo.setThelquantinfo undefined"))
  override def setThesimpheuinfo(x : Boolean) : Lheuinfo = throw new Typeerror(List("Lvdindinfo.setThesimpheuinfo undefined"))
  override def setThepredtestheuinfo(x : Boolean) : Lheuinfo = throw new Typeerror(List("Lvdindinfo.setThepredtestheuinfo undefined"))
  override def setCutfmalist(x : List[Expr]) : Lheuinfo = throw new Typeerror(List("Lvdindinfo.setCutfmalist undefined"))
  override def setCutvarlist(x: List[(Xov,List[Expr])]) : Lheuinfo = throw new Typeerror(List("Lvdindinfo.setCutvarlist undefined"))
  override def setConlist(x: List[List[Expr]]) : Lheuinfo = throw new Typeerror(List("Lvdindinfo.setConlist undefined"))
  override def setThegoalvalue(x: Int) : Lheuinfo = throw new Typeerror(List("Lvdindinfo.setThegoalvalue undefined"))
  override def setThelexisttlheuinfo(x: List[(List[Expr], (Any, Any))]) : Lheuinfo = throw new Typeerror(List("Lvdindinfo.setThelexisttlheuinfo undefined"))

}
