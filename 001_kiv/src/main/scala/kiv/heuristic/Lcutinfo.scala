/*
 * Represents the Lheuinfo variant that carries only a list of expressions, cutfmalist. Updating it
 * goes through setCutfmalist, which wraps the new list in a fresh Lcutinfo and leaves the receiver
 * unchanged. Each other setter overridden here throws a Typeerror whose message names this class
 * and the setter. lcutinfop answers true, marking the variant.
 */
package kiv.heuristic
import kiv.basic._
import kiv.expr._
import kiv.instantiation._
import kiv.proof._
import kiv.proofreuse._

/**
 * Equality and pattern matching go by cutfmalist only. For example, Lcutinfo(Nil).setCutfmalist(l)
 * equals Lcutinfo(l) for any list l.
 */
case class Lcutinfo(override val cutfmalist : List[Expr]) extends Lheuinfo {
   /**
    * Lets code that holds a general Lheuinfo pick out this variant before calling setCutfmalist,
    * its one non-throwing setter.
    */
   override def lcutinfop : Boolean = true
   
   // cutfmalist : List[Expr]
   override def setCutfmalist(x : List[Expr]) : Lheuinfo = Lcutinfo(x)
   // setXXXX only if the info is present
   override def setLreusemode(x : Reusemode) : Lheuinfo = throw new Typeerror(List("Lcutinfo.setLreusemode undefined"))
   /**
    * This and the setters after it all fail the same way, with a single-element message such as
    * "Lcutinfo.setLreusepart undefined". Calling any of them on this variant ends in that
    * exception.
    */
   override def setLreusepart(x : Partidentifier) : Lheuinfo = throw new Typeerror(List("Lcutinfo.setLreusepart undefined"))
   override def setLreusemarker(x : Int) : Lheuinfo = throw new Typeerror(List("Lcutinfo.setLreusemarker undefined"))
   override def setLreusepointers(x : List[Any]) : Lheuinfo = throw new Typeerror(List("Lcutinfo.setLreusepointers undefined"))
   override def setLreuseinters(x : List[Partidentifier]) : Lheuinfo = throw new Typeerror(List("Lcutinfo.setLreuseinters undefined"))
   override def setLparticlepath_reltoconclusio(x : Sequencerelation) : Lheuinfo = throw new Typeerror(List("Lcutinfo.setLparticlepath_reltoconclusio undefined"))
   override def setLpredreuse_oldtree(x : Tree) : Lheuinfo = throw new Typeerror(List("Lcutinfo.setLpredreuse_oldtree undefined"))
   override def setLpredreuse_oldseqinfos(x : List[Goalinfo]) : Lheuinfo = throw new Typeerror(List("Lcutinfo.setLpredreuse_oldseqinfos undefined"))
   override def setLpredreuse_anatonewtree(x : Analogy) : Lheuinfo = throw new Typeerror(List("Lcutinfo.setLpredreuse_anatonewtree undefined"))
   override def setLmodspecentries(x : List[PatternEntry]) : Lheuinfo = throw new Typeerror(List("Lcutinfo.setLmodspecentries undefined"))
   override def setThelquantinfo(x : List[(Expr, List[List[Expr]])]) : Lheuinfo = throw new Typeerror(List("Lcutinfo.setThelquantinfo undefined"))
   override def setThelvdindinfo(x : List[(List[Any], List[(Expr,Substlist)])]) : Lheuinfo = throw new Typeerror(List("Lcutinfo.setThelvdindinfo undefined"))
   override def setThesimpheuinfo(x : Boolean) : Lheuinfo = throw new Typeerror(List("Lcutinfo.setThesimpheuinfo undefined"))
   override def setThepredtestheuinfo(x : Boolean) : Lheuinfo = throw new Typeerror(List("Lcutinfo.setThepredtestheuinfo undefined"))
   override def setCutvarlist(x : List[(Xov, List[Expr])]) : Lheuinfo = throw new Typeerror(List("Lcutinfo.setCutvarlist undefined"))
   override def setConlist(x : List[List[Expr]]) : Lheuinfo = throw new Typeerror(List("Lcutinfo.setConlist undefined"))
   override def setThegoalvalue(x : Int) : Lheuinfo = throw new Typeerror(List("Lcutinfo.setThegoalvalue undefined"))
   /**
    * Like the rest, this setter throws and never builds another Lheuinfo variant.
    */
   override def setThelexisttlheuinfo(x : List[(List[Expr],(Any, Any))]) : Lheuinfo = throw new Typeerror(List("Lcutinfo.setThelexisttlheuinfo undefined"))
}
