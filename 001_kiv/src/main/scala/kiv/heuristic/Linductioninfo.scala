/*
 * Models an Lheuinfo variant whose only state is a boolean flag, and which identifies itself by
 * answering true to linductioninfop. Every setter it overrides rejects the call by throwing a
 * Typeerror whose message names this class and the method. A caller must therefore know or test
 * that it holds this variant before calling any of these setters, since none of them yields an
 * updated value.
 */
package kiv.heuristic

import kiv.basic.Typeerror
import kiv.expr.Expr
import kiv.expr.Xov
import kiv.instantiation.Substlist
import kiv.proof.Goalinfo
import kiv.proof.Tree
import kiv.proofreuse.Analogy
import kiv.proofreuse.Partidentifier
import kiv.proofreuse.Reusemode
import kiv.proofreuse.Sequencerelation

/**
 * theflag is fixed at construction and is the only field, so as a case class two instances with
 * the same flag compare equal.
 */
case class Linductioninfo(override val theflag: Boolean) extends Lheuinfo
{
  /**
   * Answers true for this variant; because every setter below fails, this test is how a caller can
   * tell that the instance cannot be updated through them.
   */
  override def linductioninfop = true
  /**
   * From here down each setter ignores its argument and throws before it can return, so the
   * declared Lheuinfo result is never produced; the message list holds a single string naming the
   * method followed by undefined.
   */
  override def setLreusemode(x: Reusemode): Lheuinfo = throw new Typeerror(List("Linductioninfo.setLreusemode undefined"))
  override def setLreusepart(x: Partidentifier): Lheuinfo = throw new Typeerror(List("Linductioninfo.setLreusepart undefined"))
  override def setLreusemarker(x: Int): Lheuinfo = throw new Typeerror(List("Linductioninfo.setLreusemarker undefined"))
  override def setLreusepointers(x: List[Any]): Lheuinfo = throw new Typeerror(List("Linductioninfo.setLreusepointers undefined"))
  override def setLreuseinters(x: List[Partidentifier]): Lheuinfo = throw new Typeerror(List("Linductioninfo.setLreuseinters undefined"))
  override def setLparticlepath_reltoconclusio(x: Sequencerelation): Lheuinfo = throw new Typeerror(List("Linductioninfo.setLparticlepath_reltoconclusio undefined"))
  override def setLpredreuse_oldtree(x: Tree): Lheuinfo = throw new Typeerror(List("Linductioninfo.setLpredreuse_oldtree undefined"))
  override def setLpredreuse_oldseqinfos(x: List[Goalinfo]): Lheuinfo = throw new Typeerror(List("Linductioninfo.setLpredreuse_oldseqinfos undefined"))
  override def setLpredreuse_anatonewtree(x: Analogy): Lheuinfo = throw new Typeerror(List("Linductioninfo.setLpredreuse_anatonewtree undefined"))
  override def setLmodspecentries(x: List[PatternEntry]): Lheuinfo = throw new Typeerror(List("Linductioninfo.setLmodspecentries undefined"))
  override def setThelquantinfo(x: List[(Expr, List[List[Expr]])]): Lheuinfo = throw new Typeerror(List("Linductioninfo.setThelquantinfo undefined"))
  override def setThelvdindinfo(x: List[(List[Any], List[(Expr, Substlist)])]): Lheuinfo = throw new Typeerror(List("Linductioninfo.setThelvdindinfo undefined"))
  override def setThesimpheuinfo(x: Boolean): Lheuinfo = throw new Typeerror(List("Linductioninfo.setThesimpheuinfo undefined"))
  override def setThepredtestheuinfo(x: Boolean): Lheuinfo = throw new Typeerror(List("Linductioninfo.setThepredtestheuinfo undefined"))
  override def setCutfmalist(x: List[Expr]): Lheuinfo = throw new Typeerror(List("Linductioninfo.setCutfmalist undefined"))
  override def setCutvarlist(x: List[(Xov, List[Expr])]): Lheuinfo = throw new Typeerror(List("Linductioninfo.setCutvarlist undefined"))
  override def setConlist(x: List[List[Expr]]): Lheuinfo = throw new Typeerror(List("Linductioninfo.setConlist undefined"))
  override def setThegoalvalue(x: Int): Lheuinfo = throw new Typeerror(List("Linductioninfo.setThegoalvalue undefined"))
  /**
   * Behaves like the other setters, with the throw simply placed on the following line.
   */
  override def setThelexisttlheuinfo(x: List[(List[Expr],(Any,Any))]): Lheuinfo =
    throw new Typeerror(List("Linductioninfo.setThelexisttlheuinfo undefined"))

}
