/*
 * Holds the replay state of a heuristic as an immutable Lheuinfo: a proof tree, a path into it,
 * goal infos and a flag. It answers true to the replay test. Every setter inherited from Lheuinfo
 * throws a Typeerror, so this variant carries only its four constructor values.
 */
package kiv.heuristic

import kiv.basic._
import kiv.expr.Expr
import kiv.expr.Xov
import kiv.instantiation.Substlist
import kiv.proof._
import kiv.proofreuse._

/**
 * The four constructor values override Lheuinfo's accessors directly. To change one, build a new
 * instance (for example with the case-class copy), since none of the setters below return an
 * updated value.
 */
case class Lreplayheuinfo(override val lreplaytree: Tree,
                              override val lreplaytreepath: Treepath,
                              override val lreplaygoalinfos: List[Goalinfo],
                              override val lreplaybool1: Boolean) extends Lheuinfo {
   /**
    * Marks this value as the replay kind of Lheuinfo, so code holding a plain Lheuinfo can test
    * for it before reading the replay fields.
    */
   override def lreplayheuinfop = true
   /**
    * Each setter ignores its argument and throws a Typeerror whose one-element message names this
    * class and the setter, so a failure shows which field was wrongly set.
    */
   def setLreusemode(x: Reusemode): Lheuinfo =
     throw Typeerror(List("Lreplayheuinfo.setLreusemode undefined")) 
   def setLreusepart(x: Partidentifier): Lheuinfo =
     throw Typeerror(List("Lreplayheuinfo.setLreusepart undefined")) 
   def setLreusemarker(x: Int): Lheuinfo =
     throw Typeerror(List("Lreplayheuinfo.setLreusemarker undefined")) 
   def setLreusepointers(x: List[Any]): Lheuinfo =
     throw Typeerror(List("Lreplayheuinfo.setLreusepointers undefined")) 
   def setLreuseinters(x: List[Partidentifier]): Lheuinfo =
     throw Typeerror(List("Lreplayheuinfo.setLreuseinters undefined")) 
   def setLparticlepath_reltoconclusio(x: Sequencerelation): Lheuinfo =
     throw Typeerror(List("Lreplayheuinfo.setLparticlepath_reltoconclusio undefined")) 
   def setLpredreuse_oldtree(x: Tree): Lheuinfo =
     throw Typeerror(List("Lreplayheuinfo.setLpredreuse_oldtree undefined")) 
   def setLpredreuse_oldseqinfos(x: List[Goalinfo]): Lheuinfo =
     throw Typeerror(List("Lreplayheuinfo.setLpredreuse_oldseqinfos undefined")) 
   def setLpredreuse_anatonewtree(x: Analogy): Lheuinfo =
     throw Typeerror(List("Lreplayheuinfo.setLpredreuse_anatonewtree undefined")) 
   def setLmodspecentries(x: List[PatternEntry]): Lheuinfo =
     throw Typeerror(List("Lreplayheuinfo.setLmodspecentries undefined")) 
   def setThelquantinfo(x: List[(Expr,List[List[Expr]])]): Lheuinfo =
     throw Typeerror(List("Lreplayheuinfo.setThelquantinfo undefined")) 
   def setThelvdindinfo(x: List[(List[Any],List[(Expr,Substlist)])]): Lheuinfo =
     throw Typeerror(List("Lreplayheuinfo.setThelvdindinfo undefined")) 
   def setThesimpheuinfo(x: Boolean): Lheuinfo =
     throw Typeerror(List("Lreplayheuinfo.setThesimpheuinfo undefined")) 
   def setThepredtestheuinfo(x: Boolean): Lheuinfo =
     throw Typeerror(List("Lreplayheuinfo.setThepredtestheuinfo undefined")) 
   def setCutfmalist(x: List[Expr]): Lheuinfo =
     throw Typeerror(List("Lreplayheuinfo.setCutfmalist undefined")) 
   def setCutvarlist(x: List[(Xov,List[Expr])]): Lheuinfo =
     throw Typeerror(List("Lreplayheuinfo.setCutvarlist undefined")) 
   def setConlist(x: List[List[Expr]]): Lheuinfo =
     throw Typeerror(List("Lreplayheuinfo.setConlist undefined")) 
   /**
    * The argument is never read, so any goal value, including 0, raises the same Typeerror.
    */
   def setThegoalvalue(x: Int): Lheuinfo =
     throw Typeerror(List("Lreplayheuinfo.setThegoalvalue undefined")) 
   /**
    * The last setter follows the same rule as the rest: no setter of this class returns normally.
    */
   def setThelexisttlheuinfo(x: List[(List[Expr],(Any,Any))]): Lheuinfo =
     throw Typeerror(List("Lreplayheuinfo.setThelexisttlheuinfo undefined")) 
}
