/*
 * Holds one variant of heuristic info: a list pairing an expression with lists of expression
 * lists. Only this list can be replaced through the setter interface, and only by building a new
 * instance. Every other setter throws a Typeerror naming the method, and lquantinfop reports true
 * so callers can test for this variant before reading the list.
 */
package kiv.heuristic

import kiv.basic.Typeerror
import kiv.proof.Goalinfo
import kiv.proof.Tree
import kiv.proofreuse._
import kiv.expr._
import kiv.instantiation.Substlist

case class Lquantinfo(override val thelquantinfo: List[(Expr, List[List[Expr]])]) extends Lheuinfo {
  /**
   * Marks this variant as the quantinfo kind, so a caller can check it before reading
   * thelquantinfo.
   */
  override def lquantinfop = true

  /**
   * Builds a new instance with the given list and leaves this one untouched, since the field is a
   * val.
   */
  override def setThelquantinfo(n:List[(Expr, List[List[Expr]])]) = Lquantinfo(n)
  /**
   * Setters for fields of other variants fail with a Typeerror of the form "Lquantinfo.<method>
   * undefined", so a call on the wrong variant stops at once instead of returning a changed
   * object.
   */
  override def setLreusemode(n:Reusemode) = throw new Typeerror(List("Lquantinfo.setLreusemode undefined"))
  override def setLreusepart(n:Partidentifier)  = throw new Typeerror(List("Lquantinfo.setLreusepart undefined"))
  override def setLreusemarker(n:Int) = throw new Typeerror(List("Lquantinfo.setLreusemarker undefined"))
  override def setLreusepointers(n:List[Any]) = throw new Typeerror(List("Lquantinfo.setLreusepointers undefined"))
  override def setLreuseinters(n:List[Partidentifier]) = throw new Typeerror(List("Lquantinfo.setLreuseinters undefined"))
  override def setLparticlepath_reltoconclusio(n:Sequencerelation) = throw new Typeerror(List("Lquantinfo.setLparticlepath_reltoconclusio undefined"))
  override def setLpredreuse_oldtree(n:Tree) = throw new Typeerror(List("Lquantinfo.setLpredreuse_oldtree undefined"))
  override def setLpredreuse_oldseqinfos(n:List[Goalinfo]) = throw new Typeerror(List("Lquantinfo.setLpredreuse_oldseqinfos undefined"))
  override def setLpredreuse_anatonewtree(n:Analogy) = throw new Typeerror(List("Lquantinfo.setLpredreuse_anatonewtree undefined"))
  override def setLmodspecentries(n:List[PatternEntry]) = throw new Typeerror(List("Lquantinfo.setLmodspecentries undefined"))
  override def setThelvdindinfo(n:List[(List[Any],List[(Expr, Substlist)])]) = throw new Typeerror(List("Lquantinfo.setThelvdindinfo undefined"))
  override def setThesimpheuinfo(n:Boolean) = throw new Typeerror(List("Lquantinfo.setThesimpheuinfo undefined"))
  override def setThepredtestheuinfo(n:Boolean) = throw new Typeerror(List("Lquantinfo.setThepredtestheuinfo undefined"))
  override def setCutfmalist(n:List[Expr]) = throw new Typeerror(List("Lquantinfo.setCutfmalist undefined"))
  override def setCutvarlist(n:List[(Xov, List[Expr])]) = throw new Typeerror(List("Lquantinfo.setCutvarlist undefined"))
  override def setConlist(n:List[List[Expr]]) = throw new Typeerror(List("Lquantinfo.setConlist undefined"))
  override def setThegoalvalue(n:Int) = throw new Typeerror(List("Lquantinfo.setThegoalvalue undefined"))
  override def setThelexisttlheuinfo(n:List[(List[Expr],(Any, Any))]) = throw new Typeerror(List("Lquantinfo.setThelexisttlheuinfo undefined"))
}
