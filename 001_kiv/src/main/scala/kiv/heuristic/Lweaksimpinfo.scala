/*
 * Carries two lists of expressions as an Lheuinfo variant that identifies itself through
 * lweaksimpinfop. Every setter overridden here throws a Typeerror naming the class and the method,
 * so no method in this class yields a modified value. A changed instance has to be built with the
 * constructor or the case-class copy. Callers can test lweaksimpinfop to tell this variant apart
 * before calling any setter.
 */
package kiv.heuristic

import kiv.basic.Typeerror
import kiv.expr.{Expr, Xov}
import kiv.instantiation.Substlist
import kiv.proof.{Goalinfo, Tree}
import kiv.proofreuse.{Analogy, Partidentifier, Reusemode, Sequencerelation}

/**
 * Both lists override Lheuinfo members and are stored as given, with no check on emptiness,
 * duplicates or contents. Because this is a case class, two instances with equal lists compare
 * equal.
 */
case class Lweaksimpinfo(override val donotsimpants : List[Expr],
                         override val donotsimpsucs : List[Expr]) extends Lheuinfo {

   /**
    * Returns true unconditionally, so code that holds a plain Lheuinfo can recognise this variant
    * without pattern matching.
    */
   override def lweaksimpinfop = true

   /**
    * Fails because this variant keeps no reuse state. The thrown Typeerror carries a one-element
    * message list of the form "Lweaksimpinfo.<method> undefined", as every setter below does.
    */
   override def setLreusemode(reusemode : Reusemode) : Lheuinfo = throw Typeerror(List("Lweaksimpinfo.setLreusemode undefined")) 

   override def setLreusepart(partidentifier : Partidentifier) : Lheuinfo = throw Typeerror(List("Lweaksimpinfo.setLreusepart undefined")) 

   override def setLreusemarker(marker : Int) : Lheuinfo = throw Typeerror(List("Lweaksimpinfo.setLreusemarker undefined")) 

   override def setLreusepointers(pointers : List[Any]) : Lheuinfo = throw Typeerror(List("Lweaksimpinfo.setLreusepointers undefined"))
   override def setLreuseinters(inters: List[Partidentifier]) : Lheuinfo = throw Typeerror(List("Lweaksimpinfo.setLreuseinters undefined"))
   override def setLparticlepath_reltoconclusio(relation : Sequencerelation) : Lheuinfo = throw Typeerror(List("Lweaksimpinfo.setLparticlepath_reltoconclusio undefined"))
   override def setLpredreuse_oldtree(tree : Tree) : Lheuinfo = throw Typeerror(List("Lweaksimpinfo.setLpredreuse_oldtree undefined")) 

   override def setLpredreuse_oldseqinfos(seqinfos : List[Goalinfo]) : Lheuinfo = throw Typeerror(List("Lweaksimpinfo.setLpredreuse_oldseqinfos undefined"))
   override def setLpredreuse_anatonewtree(analogy : Analogy) : Lheuinfo = throw Typeerror(List("Lweaksimpinfo.setLpredreuse_anatonewtree undefined"))
   override def setLmodspecentries(entries : List[PatternEntry]) : Lheuinfo = throw Typeerror(List("Lweaksimpinfo.setLmodspecentries undefined")) 
   override def setThelquantinfo(quantinfo : List[(Expr, List[List[Expr]])]) : Lheuinfo = throw Typeerror(List("Lweaksimpinfo.setThelquantinfo undefined"))

   override def setThelvdindinfo(vdindinfo : List[(List[Any],List[(Expr,Substlist)])]) : Lheuinfo = throw Typeerror(List("Lweaksimpinfo.setThelvdindinfo undefined")) 

   /**
    * Unlike in Lsimpheuinfo, the two Boolean flag setters also throw here, because this variant
    * holds no such flags.
    */
   override def setThesimpheuinfo(simpheuinfo : Boolean) : Lheuinfo = throw Typeerror(List("Lweaksimpinfo.setThesimpheuinfo undefined")) 
   override def setThepredtestheuinfo(predtestheuinfo : Boolean) : Lheuinfo = throw Typeerror(List("Lweaksimpinfo.setThepredtestheuinfo undefined"))
   override def setCutfmalist(fmalist : List[Expr]) : Lheuinfo = throw Typeerror(List("Lweaksimpinfo.setCutfmalist undefined")) 

   override def setCutvarlist(varlist : List[(Xov, List[Expr])]) : Lheuinfo = throw Typeerror(List("Lweaksimpinfo.setCutvarlist undefined"))
   override def setConlist(conlist : List[List[Expr]]) : Lheuinfo = throw Typeerror(List("Lweaksimpinfo.setConlist undefined")) 

   /**
    * Goal values and existence info are likewise not stored, so these last two setters throw as
    * well.
    */
   override def setThegoalvalue(goalvalue : Int) : Lheuinfo = throw Typeerror(List("Lweaksimpinfo.setThegoalvalue undefined")) 
   override def setThelexisttlheuinfo(lexisttlheuinfo : List[(List[Expr],(Any, Any))]) : Lheuinfo = throw Typeerror(List("Lweaksimpinfo.setThelexisttlheuinfo undefined"))
}
