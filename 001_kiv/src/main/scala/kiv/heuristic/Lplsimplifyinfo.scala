/*
 * Holds the outcome of one simplifier step as heuristic information: the rules used, the
 * simplified conclusion and premise pairs, forwarded formulas, goal info, dropped equations, a
 * weak-result flag and an analogy. It answers the lplsimplifyinfop test with true. Each setter it
 * overrides from Lheuinfo throws a Typeerror. convertSave writes the class name and seven fields,
 * leaving out the analogy. The companion's convertLoad rebuilds an instance from those seven
 * values in the same order and fills the analogy with a dummy, so a save and load keeps everything
 * but the analogy.
 */
package kiv.heuristic

import kiv.basic.Typeerror
import kiv.expr.{Expr, Fl, Xov}
import kiv.instantiation.Substlist
import kiv.proof.{Goalinfo, Tree}
import kiv.proofreuse.{Analogy, Partidentifier, Reusemode, Sequencerelation, analogyfct}
import kiv.simplifier.Csimprule

/**
 * Fields are immutable vals. Their constructor order is the order convertSave writes and
 * convertLoad reads back by index, so reordering them means changing both places.
 */
case class Lplsimplifyinfo(override val lplsimpusedrules : List[Csimprule],override val lplsimpconcl : (Fl,Fl),
override val lplsimpprems : List[(Fl,Fl)],override val lplsimpforwarded : List[Expr],override val lplsimpgoalinfo : Goalinfo,
override val lplsimpdropeqs : List[Expr],override val weakresultp : Boolean,override val lplsimpanalogy : Analogy)
extends Lheuinfo(){
/**
 * Callers can test this flag before reading the lplsimp fields, which this class fills with real
 * values.
 */
override def lplsimplifyinfop = true
/**
 * This setter and those below it belong to reuse and other heuristic infos. Calling any of them
 * here raises a Typeerror naming the method instead of returning an updated copy.
 */
override def setLreusemode(x : Reusemode) = throw new Typeerror(List("Lplsimplifyinfo.setLreusemode undefined"))
override def setLreusepart(x : Partidentifier) = throw new Typeerror(List("Lplsimplifyinfo.setLreusepart undefined"))
override def setLreusemarker(x : Int) = throw new Typeerror(List("Lplsimplifyinfo.setLreusemarker undefined"))
override def setLreusepointers(x : List[Any]) = throw new Typeerror(List("Lplsimplifyinfo.setLreusepointers undefined"))
override def setLreuseinters(x : List[Partidentifier]) = throw new Typeerror(List("Lplsimplifyinfo.setLreuseinters undefined"))
override def setLparticlepath_reltoconclusio(x : Sequencerelation) = throw new Typeerror(List("Lplsimplifyinfo.setLparticlepath_reltoconclusio undefined"))
override def setLpredreuse_oldtree(x : Tree) = throw new Typeerror(List("Lplsimplifyinfo.setLpredreuse_oldtree undefined"))
override def setLpredreuse_oldseqinfos(x : List[Goalinfo]) = throw new Typeerror(List("Lplsimplifyinfo.setLpredreuse_oldseqinfos undefined"))
override def setLpredreuse_anatonewtree(x : Analogy) = throw new Typeerror(List("Lplsimplifyinfo.setLpredreuse_anatonewtree undefined"))
override def setLmodspecentries(x : List[PatternEntry]) = throw new Typeerror(List("Lplsimplifyinfo.setLmodspecentries undefined"))
override def setThelquantinfo(x : List[(Expr,List[List[Expr]])]) = throw new Typeerror(List("Lplsimplifyinfo.setThelquantinfo undefined"))
override def setThelvdindinfo(x : List[(List[Any],List[(Expr,Substlist)])]) = throw new Typeerror(List("Lplsimplifyinfo.setThelvdindinfo undefined"))
override def setThesimpheuinfo(x : Boolean) = throw new Typeerror(List("Lplsimplifyinfo.setThesimpheuinfo undefined"))
override def setThepredtestheuinfo(x : Boolean) = throw new Typeerror(List("Lplsimplifyinfo.setThepredtestheuinfo undefined"))
override def setCutfmalist(x : List[Expr]) = throw new Typeerror(List("Lplsimplifyinfo.setCutfmalist undefined"))
override def setCutvarlist(x : List[(Xov,List[Expr])]) = throw new Typeerror(List("Lplsimplifyinfo.setCutvarlist undefined"))
override def setConlist(x : List[List[Expr]]) = throw new Typeerror(List("Lplsimplifyinfo.setConlist undefined"))
override def setThegoalvalue(x : Int) = throw new Typeerror(List("Lplsimplifyinfo.setThegoalvalue undefined"))
override def setThelexisttlheuinfo(x : List[(List[Expr],(Any, Any))]) = throw new Typeerror(List("Lplsimplifyinfo.setThelexisttlheuinfo undefined"))

  // the analogy is not saved; convertLoad restores a dummy one
  override def convertSave =  {
    (this.getClass.getName, List(lplsimpusedrules.asInstanceOf[Any],lplsimpconcl.asInstanceOf[Any],lplsimpprems.asInstanceOf[Any],
      lplsimpforwarded.asInstanceOf[Any],lplsimpgoalinfo.asInstanceOf[Any],lplsimpdropeqs.asInstanceOf[Any],weakresultp.asInstanceOf[Any])) }
}

object Lplsimplifyinfo{
/**
 * The 7 is the number of saved values. Index p(6) is cast to the weak-result Boolean, and the
 * eighth constructor argument comes from analogyfct.analogy_dummy rather than from the array.
 */
def convertLoad = (7, (p : Array[Any]) => Lplsimplifyinfo(p(0).asInstanceOf[List[Csimprule]], p(1).asInstanceOf[(Fl,Fl)], p(2).asInstanceOf[List[(Fl,Fl)]], p(3).asInstanceOf[List[Expr]], p(4).asInstanceOf[Goalinfo], p(5).asInstanceOf[List[Expr]], p(6).asInstanceOf[Boolean], analogyfct.analogy_dummy)) }
