/*
 * Defines an Lheuinfo variant that carries only the string thelname and answers true to
 * lnameheuinfop, so callers can tell it apart from other variants. Every set override shown here
 * throws a Typeerror whose message names the class and the setter. Setting any field through this
 * variant therefore fails at run time and never returns a new Lheuinfo. The name is fixed when the
 * instance is built, and nothing in this class changes it afterwards.
 */
package kiv.heuristic

import kiv.basic.Typeerror
import kiv.proof._
import kiv.expr._
import kiv.instantiation._
import kiv.proofreuse._
;

/**
 * The name is stored in the overridden thelname field, and as a case class its equality, hashing
 * and copy depend on that one string alone.
 */
case class Lnameheuinfo(override val thelname : String) extends Lheuinfo {
  /**
   * This flag is the only way the code here marks the instance's kind, and it is set to true
   * unconditionally.
   */
  override def lnameheuinfop = true

  /**
   * Each setter from here down ignores its argument and throws. The Typeerror carries a
   * one-element list reading class name, dot, method name, then "undefined", which tells which
   * setter was called on this variant.
   */
  override def setLreusemode(x : Reusemode) : Lheuinfo = throw new Typeerror(List("Lnameheuinfo.setLreusemode undefined"))
  override def setLreusepart(x : Partidentifier) : Lheuinfo = throw new Typeerror(List("Lnameheuinfo.setLreusepart undefined"))
  override def setLreusemarker(x : Int) : Lheuinfo = throw new Typeerror(List("Lnameheuinfo.setLreusemarker undefined"))
  override def setLreusepointers(x : List[Any]) : Lheuinfo = throw new Typeerror(List("Lnameheuinfo.setLreusepointers undefined"))
  override def setLreuseinters(x : List[Partidentifier]) : Lheuinfo = throw new Typeerror(List("Lnameheuinfo.setLreuseinters undefined"))
  override def setLparticlepath_reltoconclusio(x : Sequencerelation) : Lheuinfo = throw new Typeerror(List("Lnameheuinfo.setLparticlepath_reltoconclusio undefined"))
  override def setLpredreuse_oldtree(x : Tree) : Lheuinfo = throw new Typeerror(List("Lnameheuinfo.setLpredreuse_oldtree undefined"))
  override def setLpredreuse_oldseqinfos(x : List[Goalinfo]) : Lheuinfo = throw new Typeerror(List("Lnameheuinfo.setLpredreuse_oldseqinfos undefined"))
  override def setLpredreuse_anatonewtree(x : Analogy) : Lheuinfo = throw new Typeerror(List("Lnameheuinfo.setLpredreuse_anatonewtree undefined"))
  override def setLmodspecentries(x : List[PatternEntry]) : Lheuinfo = throw new Typeerror(List("Lnameheuinfo.setLmodspecentries undefined"))
  override def setThelquantinfo(x : List[(Expr,List[List[Expr]])]) : Lheuinfo = throw new Typeerror(List("Lnameheuinfo.setThelquantinfo undefined"))
  override def setThelvdindinfo(x : List[(List[Any],List[(Expr,Substlist)])]) : Lheuinfo = throw new Typeerror(List("Lnameheuinfo.setThelvdindinfo undefined"))
  override def setThesimpheuinfo(x : Boolean) : Lheuinfo = throw new Typeerror(List("Lnameheuinfo.setThesimpheuinfo undefined"))
  override def setThepredtestheuinfo(x : Boolean) : Lheuinfo =  throw new Typeerror(List("Lnameheuinfo.setThepredtestheuinfo undefined"))
  override def setCutfmalist(x : List[Expr]) : Lheuinfo = throw new Typeerror(List("Lnameheuinfo.setCutfmalist undefined"))
  override def setCutvarlist(x: List[(Xov,List[Expr])]) : Lheuinfo = throw new Typeerror(List("Lnameheuinfo.setCutvarlist undefined"))
  override def setConlist(x: List[List[Expr]]) : Lheuinfo = throw new Typeerror(List("Lnameheuinfo.setConlist undefined"))
  override def setThegoalvalue(x: Int) : Lheuinfo = throw new Typeerror(List("Lnameheuinfo.setThegoalvalue undefined"))
  /**
   * This is the last setter and it follows the same pattern, so no setter in this class yields a
   * result.
   */
  override def setThelexisttlheuinfo(x: List[(List[Expr], (Any, Any))]) : Lheuinfo = throw new Typeerror(List("Lnameheuinfo.setThelexisttlheuinfo undefined"))

}
