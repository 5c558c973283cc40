/*
 * Holds the reuse heuristic's data for one variant of Lheuinfo: an old proof tree, the goal infos
 * that go with it, and an analogy that maps it onto the new tree. The object is immutable. Each of
 * the three setters for these fields returns a fresh instance with only that field replaced. Every
 * other Lheuinfo setter throws a Typeerror. Saving and loading work as a pair: convertSave writes
 * the class name with the tree and goal infos, and the companion's convertLoad rebuilds an
 * instance from those two values.
 */
package kiv.heuristic

import kiv.expr.{Expr, Xov}
import kiv.proof.Tree
import kiv.proofreuse._
import kiv.basic.Typeerror
import kiv.instantiation.Substlist
import kiv.proof.Goalinfo

case class Lpredreuseheuinfo(override val lpredreuse_oldtree: Tree,
                             override val lpredreuse_oldseqinfos: List[Goalinfo],
                             override val lpredreuse_anatonewtree: Analogy)
extends Lheuinfo {
  // the analogy is not saved; convertLoad restores it as a dummy
  override def convertSave: (String, List[Any]) = (this.getClass.getName, List(lpredreuse_oldtree, lpredreuse_oldseqinfos))

  /**
   * Returns true so that callers can recognise this variant before reading the lpredreuse fields.
   */
  override def lpredreuseheuinfop = true
  
  /**
   * Builds a new instance and leaves the other two fields unchanged, so existing holders of the
   * old value are not affected.
   */
  override def setLpredreuse_oldtree(x:Tree): Lheuinfo = Lpredreuseheuinfo(x, lpredreuse_oldseqinfos,
                                                                       lpredreuse_anatonewtree)
  override def setLpredreuse_oldseqinfos(x:List[Goalinfo]): Lheuinfo = Lpredreuseheuinfo(lpredreuse_oldtree, x,
                                                                                     lpredreuse_anatonewtree)
  override def setLpredreuse_anatonewtree(x:Analogy): Lheuinfo = Lpredreuseheuinfo(lpredreuse_oldtree, lpredreuse_oldseqinfos,
                                                                               x)

  /**
   * None of the setters from here down apply to this variant, so a caller that uses one of them on
   * it gets a Typeerror that names the method.
   */
  override def setLreusemode(x:Reusemode): Lheuinfo =
    throw new Typeerror(List("Lpredreuseheuinfo.setLreusemode undefined"))
  override def setLreusepart(x:Partidentifier): Lheuinfo =
    throw new Typeerror(List("Lpredreuseheuinfo.setLreusepart undefined"))
  override def setLreusemarker(x:Int): Lheuinfo =
    throw new Typeerror(List("Lpredreuseheuinfo.setLreusemarker undefined"))
  override def setLreusepointers(x:List[Any]): Lheuinfo =
    throw new Typeerror(List("Lpredreuseheuinfo.setLreusepointers undefined"))
  override def setLreuseinters(x:List[Partidentifier]): Lheuinfo =
    throw new Typeerror(List("Lpredreuseheuinfo.setLreuseinters undefined"))
  override def setLparticlepath_reltoconclusio(x:Sequencerelation): Lheuinfo =
    throw new Typeerror(List("Lpredreuseheuinfo.setLparticlepath_reltoconclusio undefined"))
  override def setLmodspecentries(x:List[PatternEntry]): Lheuinfo =
    throw new Typeerror(List("Lpredreuseheuinfo.setLmodspecentries undefined"))
  override def setThelquantinfo(x:List[(Expr,List[List[Expr]])]): Lheuinfo =
    throw new Typeerror(List("Lpredreuseheuinfo.setThelquantinfo undefined"))
  override def setThelvdindinfo(x:List[(List[Any],List[(Expr,Substlist)])]): Lheuinfo =
    throw new Typeerror(List("Lpredreuseheuinfo.setThelvdindinfo undefined"))
  override def setThesimpheuinfo(x:Boolean): Lheuinfo =
    throw new Typeerror(List("Lpredreuseheuinfo.setThesimpheuinfo undefined"))
  override def setThepredtestheuinfo(x:Boolean): Lheuinfo =
    throw new Typeerror(List("Lpredreuseheuinfo.setThepredtestheuinfo undefined"))
  override def setCutfmalist(x:List[Expr]): Lheuinfo =
    throw new Typeerror(List("Lpredreuseheuinfo.setCutfmalist undefined"))
  override def setCutvarlist(x:List[(Xov, List[Expr])]): Lheuinfo = 
    throw new Typeerror(List("Lpredreuseheuinfo.setCutvarlist undefined"))
  override def setConlist(x:List[List[Expr]]): Lheuinfo =
    throw new Typeerror(List("Lpredreuseheuinfo.setConlist undefined"))
  override def setThegoalvalue(x:Int): Lheuinfo =
    throw new Typeerror(List("Lpredreuseheuinfo.setThegoalvalue undefined"))
  override def setThelexisttlheuinfo(x:List[(List[Expr],(Any,Any))]): Lheuinfo =
    throw new Typeerror(List("Lpredreuseheuinfo.setThelexisttlheuinfo undefined"))
  
}

object Lpredreuseheuinfo {
  /**
   * The 2 matches the length of the list written by convertSave. fields(0) must be the Tree and
   * fields(1) the goal-info list. Because of erasure, the cast to List[Goalinfo] does not check
   * the list's elements.
   */
  def convertLoad: (Int, Array[Any] => Any) = (2, (fields: Array[Any]) => Lpredreuseheuinfo(fields(0).asInstanceOf[Tree],fields(1).asInstanceOf[List[Goalinfo]],analogyfct.analogy_dummy))
}
