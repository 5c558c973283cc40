/*
 * Represents one variant of the Lheuinfo heuristic information, carrying only a list that pairs
 * each Xov with a list of expressions. That list is the only part that can be replaced.
 * setCutvarlist returns a fresh Lcntexinfo, while each other setter overridden here throws a
 * Typeerror. lcntexinfop answers true so callers can recognise this variant.
 */
package kiv.heuristic
import kiv.basic._
import kiv.expr._
import kiv.instantiation._
import kiv.proof._
import kiv.proofreuse._

/**
 * As a case class, equality and copying depend on cutvarlist alone, so two instances with equal
 * lists compare equal.
 */
case class Lcntexinfo(override val cutvarlist : List[(Xov, List[Expr])]) extends Lheuinfo {
   /**
    * A caller holding a plain Lheuinfo can test this first, since setCutvarlist is the only setter
    * here that does not throw.
    */
   override def lcntexinfop : Boolean = true
   // cutvarlist : List[(Xov, List[Expr])]
   override def setCutvarlist(x : List[(Xov, List[Expr])]) : Lheuinfo = Lcntexinfo(x)
   // setXXXX only if the info is present
   override def setLreusemode(x : Reusemode) : Lheuinfo = throw new Typeerror(List("Lcntexinfo.setLreusemode undefined"))
   /**
    * Like the setter just above and those below, this throws instead of returning a changed copy.
    * The message list holds one string, "Lcntexinfo.<setter> undefined", naming the field that was
    * asked for.
    */
   override def setLreusepart(x : Partidentifier) : Lheuinfo = throw new Typeerror(List("Lcntexinfo.setLreusepart undefined"))
   override def setLreusemarker(x : Int) : Lheuinfo = throw new Typeerror(List("Lcntexinfo.setLreusemarker undefined"))
   override def setLreusepointers(x : List[Any]) : Lheuinfo = throw new Typeerror(List("Lcntexinfo.setLreusepointers undefined"))
   override def setLreuseinters(x : List[Partidentifier]) : Lheuinfo = throw new Typeerror(List("Lcntexinfo.setLreuseinters undefined"))
   override def setLparticlepath_reltoconclusio(x : Sequencerelation) : Lheuinfo = throw new Typeerror(List("Lcntexinfo.setLparticlepath_reltoconclusio undefined"))
   override def setLpredreuse_oldtree(x : Tree) : Lheuinfo = throw new Typeerror(List("Lcntexinfo.setLpredreuse_oldtree undefined"))
   override def setLpredreuse_oldseqinfos(x : List[Goalinfo]) : Lheuinfo = throw new Typeerror(List("Lcntexinfo.setLpredreuse_oldseqinfos undefined"))
   override def setLpredreuse_anatonewtree(x : Analogy) : Lheuinfo = throw new Typeerror(List("Lcntexinfo.setLpredreuse_anatonewtree undefined"))
   override def setLmodspecentries(x : List[PatternEntry]) : Lheuinfo = throw new Typeerror(List("Lcntexinfo.setLmodspecentries undefined"))
   override def setThelquantinfo(x : List[(Expr, List[List[Expr]])]) : Lheuinfo = throw new Typeerror(List("Lcntexinfo.setThelquantinfo undefined"))
   override def setThelvdindinfo(x : List[(List[Any], List[(Expr,Substlist)])]) : Lheuinfo = throw new Typeerror(List("Lcntexinfo.setThelvdindinfo undefined"))
   override def setThesimpheuinfo(x : Boolean) : Lheuinfo = throw new Typeerror(List("Lcntexinfo.setThesimpheuinfo undefined"))
   override def setThepredtestheuinfo(x : Boolean) : Lheuinfo = throw new Typeerror(List("Lcntexinfo.setThepredtestheuinfo undefined"))
   override def setCutfmalist(x : List[Expr]) : Lheuinfo = throw new Typeerror(List("Lcntexinfo.setCutfmalist undefined"))
   override def setConlist(x : List[List[Expr]]) : Lheuinfo = throw new Typeerror(List("Lcntexinfo.setConlist undefined"))
   override def setThegoalvalue(x : Int) : Lheuinfo = throw new Typeerror(List("Lcntexinfo.setThegoalvalue undefined"))
   /**
    * Even the last setter does not convert the value into another Lheuinfo variant; it only
    * throws.
    */
   override def setThelexisttlheuinfo(x : List[(List[Expr],(Any, Any))]) : Lheuinfo = throw new Typeerror(List("Lcntexinfo.setThelexisttlheuinfo undefined"))
}
