/*
 * Holds an Analogy as one variant of the Lheuinfo heuristic info, exposing it through the
 * overridden ainfo_analogy field and marking itself with analogyinfop. No other heuristic data is
 * stored here. Every setter inherited from Lheuinfo is overridden to raise a Typeerror naming the
 * class and the setter instead of producing a new Lheuinfo. Saving is refused as well: convertSave
 * raises Fileerror instead of returning a name and argument list, so an instance cannot pass
 * through a save path. Callers can test analogyinfop to tell this variant apart before reading
 * ainfo_analogy.
 */
package kiv.heuristic

import kiv.basic.{Fileerror, Typeerror}
import kiv.expr.{Expr, Xov}
import kiv.instantiation.Substlist
import kiv.proof.{Goalinfo, Tree}
import kiv.proofreuse.{Analogy, Partidentifier, Reusemode, Sequencerelation}

/**
 * The analogy is the only state; as a case class, equality and hashing compare just this value.
 */
case class Analogyinfo(override val ainfo_analogy : Analogy) extends Lheuinfo {

  /**
   * Declared to return a tuple but never does. The throw has type Nothing, which Scala accepts for
   * any result type, so every call ends in Fileerror.
   */
  override def convertSave : (String, List[Any]) = throw new Fileerror(
    List("Internal error: Cannot save an Analogyinfo (should be in a context that has eliminated it).")
  )

  /**
   * True for this variant, so a caller holding an Lheuinfo can pick it out before using
   * ainfo_analogy.
   */
  override def analogyinfop = true

  /**
   * None of the setters from here to the end has a field to change. Each one throws Typeerror
   * naming itself, so calling any setter on an Analogyinfo aborts the caller instead of returning
   * a modified copy.
   */
  override def setLreusemode(x : Reusemode) : Lheuinfo = throw new Typeerror(List("Analogyinfo.setLreusemode undefined"))
  override def setLreusepart(x : Partidentifier) : Lheuinfo = throw new Typeerror(List("Analogyinfo.setLreusepart undefined"))
  override def setLreusemarker(x:Int) : Lheuinfo= throw new Typeerror(List("Analogyinfo.setLreusemarker undefined"))
  override def setLreusepointers(x:List[Any]) : Lheuinfo= throw new Typeerror(List("Analogyinfo.setLreusepointers undefined"))
  override def setLreuseinters(x:List[Partidentifier]) : Lheuinfo= throw new Typeerror(List("Analogyinfo.setLreuseinters undefined"))
  override def setLparticlepath_reltoconclusio(x : Sequencerelation) : Lheuinfo= throw new Typeerror(List("Analogyinfo.setLparticlepath_reltoconclusio undefined"))
  override def setLpredreuse_oldtree(x:Tree) : Lheuinfo= throw new Typeerror(List("Analogyinfo.setLpredreuse_oldtree undefined"))
  override def setLpredreuse_oldseqinfos(x: List[Goalinfo]) : Lheuinfo= throw new Typeerror(List("Analogyinfo.setLpredreuse_oldseqinfos undefined"))
  override def setLpredreuse_anatonewtree(x: Analogy) : Lheuinfo= throw new Typeerror(List("Analogyinfo.setLpredreuse_anatonewtree undefined"))
  override def setLmodspecentries(x:List[PatternEntry]) : Lheuinfo= throw new Typeerror(List("Analogyinfo.setLmodspecentries undefined"))
  override def setThelquantinfo(x : List[(Expr,List[List[Expr]])]): Lheuinfo = throw new Typeerror(List("Analogyinfo.setThelquantinfo undefined"))
  override def setThelvdindinfo(x : List[(List[Any],List[(Expr,Substlist)])]): Lheuinfo = throw new Typeerror(List("Analogyinfo.setThelvdindinfo undefined"))
  override def setThesimpheuinfo(x : Boolean): Lheuinfo = throw new Typeerror(List("Analogyinfo.setThesimpheuinfo undefined"))
  override def setThepredtestheuinfo(x : Boolean): Lheuinfo = throw new Typeerror(List("Analogyinfo.setThepredtestheuinfo undefined"))
  override def setCutfmalist(x: List[Expr]):Lheuinfo = throw new Typeerror(List("Analogyinfo.setCutfmalist undefined"))
  override def setCutvarlist(x : List[(Xov,List[Expr])]):Lheuinfo = throw new Typeerror(List("Analogyinfo.setCutvarlist undefined"))
  override def setConlist(x: List[List[Expr]]):Lheuinfo = throw new Typeerror(List("Analogyinfo.setConlist undefined"))
  override def setThegoalvalue(x:Int):Lheuinfo = throw new Typeerror(List("Analogyinfo.setThegoalvalue undefined"))
  override def setThelexisttlheuinfo(x : List[(List[Expr],(Any,Any))]): Lheuinfo = throw new Typeerror(List("Analogyinfo.setThelexisttlheuinfo undefined"))
}
