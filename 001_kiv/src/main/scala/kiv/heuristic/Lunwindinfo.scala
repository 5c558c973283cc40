/*
 * Lunwindinfo is a heuristic-info record that carries only a list of rule names paired with
 * programs, passed in when it is built. It overrides one predicate to report itself as the
 * program-rules kind of Lheuinfo. Every setter it overrides throws a Typeerror instead of
 * returning a new Lheuinfo. So the only use of an instance is to read rulenameproglist, and a
 * caller that treats it like a reuse, cut or quantifier info fails at the first setter call.
 */
package kiv.heuristic

import kiv.basic._
import kiv.expr.{Expr, Xov}
import kiv.instantiation.Substlist
import kiv.prog.Prog
import kiv.proof.{Goalinfo, Tree}
import kiv.proofreuse.{Analogy, Partidentifier, Reusemode, Sequencerelation}

// Heuristic info holding rule names with their programs; all setters are undefined here

case class Lunwindinfo(override val rulenameproglist : List[(String, Prog)]) extends Lheuinfo  {
  /**
   * Answering true lets code holding a plain Lheuinfo detect this variant through the predicate
   * before it reads rulenameproglist.
   */
  override def lprogrulesheuinfop = true
  /**
   * None of the setters from here down returns a value. Each throws a Typeerror whose single
   * message is the class and method name, so a stack-free log still shows which setter was called.
   */
  override def setLreusemode(reusemode : Reusemode) : Lheuinfo = throw new Typeerror(List("Lunwindinfo.setLreusemode undefined"))
  override def setLreusepart(partidentifier : Partidentifier) : Lheuinfo = throw new Typeerror(List("Lunwindinfo.setLreusepart undefined"))
  override def setLreusemarker(marker : Int) : Lheuinfo = throw new Typeerror(List("Lunwindinfo.setLreusemarker undefined"))
  override def setLreusepointers(pointers : List[Any]) : Lheuinfo = throw new Typeerror(List("Lunwindinfo.setLreusepointers undefined"))
  override def setLreuseinters(inters : List[Partidentifier]) : Lheuinfo = throw new Typeerror(List("Lunwindinfo.setLreuseinters undefined"))
  override def setLparticlepath_reltoconclusio(sequencerelation : Sequencerelation) : Lheuinfo = throw new Typeerror(List("Lunwindinfo.setLparticlepath_reltoconclusio undefined"))
  override def setLpredreuse_oldtree(tree : Tree) : Lheuinfo = throw new Typeerror(List("Lunwindinfo.setLpredreuse_oldtree undefined"))
  override def setLpredreuse_oldseqinfos(goalinfos : List[Goalinfo]) : Lheuinfo = throw new Typeerror(List("Lunwindinfo.setLpredreuse_oldseqinfos undefined"))
  override def setLpredreuse_anatonewtree(analogy : Analogy) : Lheuinfo = throw new Typeerror(List("Lunwindinfo.setLpredreuse_anatonewtree undefined"))
  /**
   * Module-spec pattern entries, quantifier and induction data from here on are rejected the same
   * way as the reuse fields above.
   */
  override def setLmodspecentries(entries : List[PatternEntry]) : Lheuinfo = throw new Typeerror(List("Lunwindinfo.setLmodspecentries undefined"))
  override def setThelquantinfo(quantinfo : List[(Expr, List[List[Expr]])]) : Lheuinfo = throw new Typeerror(List("Lunwindinfo.setThelquantinfo undefined"))
  override def setThelvdindinfo(vdindinfo : List[(List[Any], List[(Expr, Substlist)])]) : Lheuinfo = throw new Typeerror(List("Lunwindinfo.setThelvdindinfo undefined"))
  override def setThesimpheuinfo(simpheuinfo : Boolean) : Lheuinfo = throw new Typeerror(List("Lunwindinfo.setThesimpheuinfo undefined"))
  override def setThepredtestheuinfo(predtestheuinfo : Boolean) : Lheuinfo = throw new Typeerror(List("Lunwindinfo.setThepredtestheuinfo undefined"))
  override def setCutfmalist(cutfmalist : List[Expr]) : Lheuinfo = throw new Typeerror(List("Lunwindinfo.setCutfmalist undefined"))
  override def setCutvarlist(cutvarlist : List[(Xov, List[Expr])]) : Lheuinfo = throw new Typeerror(List("Lunwindinfo.setCutvarlist undefined"))
  override def setConlist(conlist : List[List[Expr]]) : Lheuinfo = throw new Typeerror(List("Lunwindinfo.setConlist undefined"))
  override def setThegoalvalue(goalvalue : Int) : Lheuinfo = throw new Typeerror(List("Lunwindinfo.setThegoalvalue undefined"))
  /**
   * As with every setter before it, this one never yields an updated copy, so the rule-program
   * list stays as it was given at construction.
   */
  override def setThelexisttlheuinfo(lexisttlheuinfo : List[(List[Expr], (Any, Any))]) : Lheuinfo = throw new Typeerror(List("Lunwindinfo.setThelexisttlheuinfo undefined"))
}
