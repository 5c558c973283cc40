/*
 * Holds two Boolean flags as an immutable Lheuinfo variant. The only setters here that work are
 * the two for those flags, and each returns a fresh Lsimpheuinfo with one flag replaced and the
 * other carried over. Every other setter overridden here throws a Typeerror that names the class
 * and the method instead of returning a value, so callers can test lsimpheuinfop before choosing
 * which setters to call.
 */
package kiv.heuristic

import kiv.basic.Typeerror
import kiv.expr.{Expr, Xov}
import kiv.instantiation.Substlist
import kiv.proof.{Goalinfo, Tree}
import kiv.proofreuse.{Analogy, Partidentifier, Reusemode, Sequencerelation}

/**
 * Both fields override Lheuinfo members, so code that reads thesimpheuinfo or thepredtestheuinfo
 * through the Lheuinfo type sees these constructor values.
 */
case class Lsimpheuinfo(override val thesimpheuinfo : Boolean,
                        override val thepredtestheuinfo : Boolean) extends Lheuinfo {

   /**
    * Returns true unconditionally, which marks this variant as the one whose flag setters succeed
    * while the setters below throw.
    */
   override def lsimpheuinfop = true

   /**
    * Builds a new instance rather than mutating. For example, Lsimpheuinfo(true,
    * false).setThesimpheuinfo(false) gives Lsimpheuinfo(false, false) and leaves the receiver
    * unchanged. The next setter works the same way for the second flag.
    */
   override def setThesimpheuinfo(simpheuinfo : Boolean) : Lheuinfo = new Lsimpheuinfo(simpheuinfo, thepredtestheuinfo)
   override def setThepredtestheuinfo(predtestheuinfo : Boolean) : Lheuinfo = new Lsimpheuinfo(thesimpheuinfo, predtestheuinfo)

   /**
    * From here on, each setter concerns data that this variant does not store, such as reuse
    * state, cut lists, quantifier info or goal values. Each one fails with a Typeerror holding a
    * one-element message list of the form "Lsimpheuinfo.<method> undefined".
    */
   override def setLreusemode(reusemode : Reusemode) : Lheuinfo = throw Typeerror(List("Lsimpheuinfo.setLreusemode undefined"))
   override def setLreusepart(partidentifier : Partidentifier) : Lheuinfo = throw Typeerror(List("Lsimpheuinfo.setLreusepart undefined"))
   override def setLreusemarker(marker : Int) : Lheuinfo = throw Typeerror(List("Lsimpheuinfo.setLreusemarker undefined"))

   override def setLreusepointers(pointers : List[Any]) : Lheuinfo = throw Typeerror(List("Lsimpheuinfo.setLreusepointers undefined"))
   override def setLreuseinters(inters: List[Partidentifier]) : Lheuinfo = throw Typeerror(List("Lsimpheuinfo.setLreuseinters undefined"))
   override def setLparticlepath_reltoconclusio(relation : Sequencerelation) : Lheuinfo = throw Typeerror(List("Lsimpheuinfo.setLparticlepath_reltoconclusio undefined"))
   override def setLpredreuse_oldtree(tree : Tree) : Lheuinfo = throw Typeerror(List("Lsimpheuinfo.setLpredreuse_oldtree undefined"))

   override def setLpredreuse_oldseqinfos(seqinfos : List[Goalinfo]) : Lheuinfo = throw Typeerror(List("Lsimpheuinfo.setLpredreuse_oldseqinfos undefined"))
   override def setLpredreuse_anatonewtree(analogy : Analogy) : Lheuinfo = throw Typeerror(List("Lsimpheuinfo.setLpredreuse_anatonewtree undefined"))
   override def setLmodspecentries(entries : List[PatternEntry]) : Lheuinfo = throw Typeerror(List("Lsimpheuinfo.setLmodspecentries undefined"))
   override def setThelquantinfo(quantinfo : List[(Expr, List[List[Expr]])]) : Lheuinfo = throw Typeerror(List("Lsimpheuinfo.setThelquantinfo undefined"))

   override def setThelvdindinfo(vdindinfo : List[(List[Any],List[(Expr,Substlist)])]) : Lheuinfo = throw Typeerror(List("Lsimpheuinfo.setThelvdindinfo undefined"))
   override def setCutfmalist(fmalist : List[Expr]) : Lheuinfo = throw Typeerror(List("Lsimpheuinfo.setCutfmalist undefined"))
   override def setCutvarlist(varlist : List[(Xov, List[Expr])]) : Lheuinfo = throw Typeerror(List("Lsimpheuinfo.setCutvarlist undefined"))
   override def setConlist(conlist : List[List[Expr]]) : Lheuinfo = throw Typeerror(List("Lsimpheuinfo.setConlist undefined"))

   override def setThegoalvalue(goalvalue : Int) : Lheuinfo = throw Typeerror(List("Lsimpheuinfo.setThegoalvalue undefined"))
   override def setThelexisttlheuinfo(lexisttlheuinfo : List[(List[Expr],(Any, Any))]) : Lheuinfo = throw Typeerror(List("Lsimpheuinfo.setThelexisttlheuinfo undefined"))
}
