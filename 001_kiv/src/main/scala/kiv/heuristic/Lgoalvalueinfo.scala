/*
 * Represents the Lheuinfo variant that carries only an integer goal value. The field is an
 * immutable constructor val, so setThegoalvalue changes it by building a fresh instance. Each
 * other setter overridden here throws a Typeerror. Callers therefore need to know they hold this
 * variant, for example by checking lgoalvalueinfop, before calling a setter for any other kind of
 * information.
 */
package kiv.heuristic

import kiv.basic.Typeerror
import kiv.expr.{Expr, Xov}
import kiv.proofreuse.{Partidentifier, Reusemode, Sequencerelation}
import kiv.proof.{Goalinfo, Tree}
import kiv.instantiation.Substlist
import kiv.proofreuse.Analogy

/**
 * Because thegoalvalue overrides the parent's member, code holding a plain Lheuinfo can read it
 * without a cast. Any Int is accepted, and nothing here checks its range.
 */
case class Lgoalvalueinfo(override val thegoalvalue : Int) extends Lheuinfo {

  /**
   * This type-test flag returns true to mark this variant, so callers can pick the right branch
   * before using operations that only work on a goal value.
   */
  override def lgoalvalueinfop = true;

  /**
   * This returns a new object rather than mutating the receiver. For example,
   * Lgoalvalueinfo(3).setThegoalvalue(5) yields Lgoalvalueinfo(5) while the receiver still holds
   * 3, so callers must keep the returned value.
   */
  override def setThegoalvalue(x : Int): Lheuinfo = Lgoalvalueinfo(x)

  /**
   * From here on, setters for the other kinds of information do not apply to this variant. Each
   * throws a Typeerror whose message names this class and the method, instead of returning an
   * unchanged copy.
   */
  override def setLreusemode(x: Reusemode): Lheuinfo = throw new Typeerror(List("Lgoalvalueinfo.setLreusemode undefined"))
  override def setLreusepart(x: Partidentifier): Lheuinfo = throw new Typeerror(List("Lgoalvalueinfo.setLreusepart undefined"))
  override def setLreusemarker(x: Int): Lheuinfo = throw new Typeerror(List("Lgoalvalueinfo.setLreusemarker undefined"))
  override def setLreusepointers(x: List[Any]): Lheuinfo = throw new Typeerror(List("Lgoalvalueinfo.setLreusepointers undefined"))
  override def setLreuseinters(x: List[Partidentifier]): Lheuinfo = throw new Typeerror(List("Lgoalvalueinfo.setLreuseinters undefined"))
  override def setLparticlepath_reltoconclusio(x : Sequencerelation): Lheuinfo = throw new Typeerror(List("Lgoalvalueinfo.setLparticlepath_reltoconclusio undefined"))
  override def setLpredreuse_oldtree(x: Tree): Lheuinfo = throw new Typeerror(List("Lgoalvalueinfo.setLpredreuse_oldtree undefined"))
  override def setLpredreuse_oldseqinfos(x: List[Goalinfo]): Lheuinfo = throw new Typeerror(List("Lgoalvalueinfo.setLpredreuse_oldseqinfos undefined"))
  override def setLpredreuse_anatonewtree(x: Analogy): Lheuinfo = throw new Typeerror(List("Lgoalvalueinfo.setLpredreuse_anatonewtree undefined"))
  override def setLmodspecentries(x: List[PatternEntry]): Lheuinfo = throw new Typeerror(List("Lgoalvalueinfo.setLmodspecentries undefined"))
  override def setThelquantinfo(x : List[(Expr, List[List[Expr]])]): Lheuinfo = throw new Typeerror(List("Lgoalvalueinfo.setThelquantinfo undefined"))
  override def setThelvdindinfo(x : List[(List[Any], List[(Expr, Substlist)])]): Lheuinfo = throw new Typeerror(List("Lgoalvalueinfo.setThelvdindinfo undefined"))
  override def setThesimpheuinfo(x : Boolean): Lheuinfo = throw new Typeerror(List("Lgoalvalueinfo.setThesimpheuinfo undefined"))
  override def setThepredtestheuinfo(x : Boolean): Lheuinfo = throw new Typeerror(List("Lgoalvalueinfo.setThepredtestheuinfo undefined"))
  
  
  override def setCutfmalist(x : List[Expr]): Lheuinfo = throw new Typeerror(List("Lgoalvalueinfo.setCutfmalist undefined"))
  override def setCutvarlist(x : List[(Xov, List[Expr])]): Lheuinfo = throw new Typeerror(List("Lgoalvalueinfo.setCutvarlist undefined"))
  override def setConlist(x : List[List[Expr]]): Lheuinfo = throw new Typeerror(List("Lgoalvalueinfo.setConlist undefined"))
  override def setThelexisttlheuinfo(x : List[(List[Expr], (Any, Any))]): Lheuinfo = throw new Typeerror(List("Lgoalvalueinfo.setThelexisttlheuinfo undefined"))
}
