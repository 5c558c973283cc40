/*
 * A case class that is one variant of Lheuinfo, carrying a list of pairs in which each expression
 * list is paired with two untyped values. It reports itself through lexisttlheuinfop, and its only
 * working setter returns a fresh instance holding the new list. Every other setter of the Lheuinfo
 * interface throws a Typeerror naming itself. A caller unsure which variant it holds can test
 * lexisttlheuinfop before calling a setter.
 */
package kiv.heuristic

import kiv.basic.Typeerror
import kiv.expr.{Expr, Xov}
import kiv.instantiation.Substlist
import kiv.proofreuse.{Analogy,Sequencerelation}
import kiv.proof.{Goalinfo, Tree}
import kiv.proofreuse.Partidentifier
import kiv.proofreuse.Reusemode

/*DevelopmentStart*/

case class Lexisttlheuinfo(override val thelexisttlheuinfo : List[(List[Expr], (Any, Any))]) extends Lheuinfo {
/**
 * Answers true for this variant, which marks setThelexisttlheuinfo as the setter that works here.
 */
override def lexisttlheuinfop = true
/**
 * Builds a new instance with the given list rather than changing this one, so other holders of the
 * old value still see the old list; an empty list is kept as is.
 */
def setThelexisttlheuinfo(x : List[(List[Expr], (Any, Any))]) : Lheuinfo =
Lexisttlheuinfo(x)
/**
 * From here on, each setter ignores its argument and throws a Typeerror whose single message names
 * the class and method, since this variant carries no such field.
 */
def setLreusemode(x : Reusemode) : Lheuinfo =
throw new Typeerror(List("Lexisttlheuinfo.setLreusemode undefined"))
def setLreusepart(x : Partidentifier) : Lheuinfo =
throw new Typeerror(List("Lexisttlheuinfo.setLreusepart undefined"))
def setLreusemarker(x : Int) : Lheuinfo =
throw new Typeerror(List("Lexisttlheuinfo.setLreusemarker undefined"))
def setLreusepointers(x : List[Any]) : Lheuinfo =
throw new Typeerror(List("Lexisttlheuinfo.setLreusepointers undefined"))
def setLreuseinters(x : List[Partidentifier]) : Lheuinfo =
throw new Typeerror(List("Lexisttlheuinfo.setLreuseinters undefined"))
def setLparticlepath_reltoconclusio(x : Sequencerelation) : Lheuinfo =
throw new Typeerror(List("Lexisttlheuinfo.setLparticlepath_reltoconclusio undefined"))
def setLpredreuse_oldtree(x : Tree) : Lheuinfo =
throw new Typeerror(List("Lexisttlheuinfo.setLpredreuse_oldtree undefined"))
def setLpredreuse_oldseqinfos(x : List[Goalinfo]) : Lheuinfo =
throw new Typeerror(List("Lexisttlheuinfo.setLpredreuse_oldseqinfos undefined"))
def setLpredreuse_anatonewtree(x : Analogy) : Lheuinfo =
throw new Typeerror(List("Lexisttlheuinfo.setLpredreuse_anatonewtree undefined"))
def setLmodspecentries(x : List[PatternEntry]) : Lheuinfo =
throw new Typeerror(List("Lexisttlheuinfo.setLmodspecentries undefined"))
def setThelquantinfo(x : List[(Expr, List[List[Expr]])]) : Lheuinfo =
throw new Typeerror(List("Lexisttlheuinfo.setThelquantinfo undefined"))
def setThelvdindinfo(x : List[(List[Any], List[(Expr, Substlist)])]) : Lheuinfo =
throw new Typeerror(List("Lexisttlheuinfo.setThelvdindinfo undefined"))
def setThesimpheuinfo(x : Boolean) : Lheuinfo =
throw new Typeerror(List("Lexisttlheuinfo.setThesimpheuinfo undefined"))
def setThepredtestheuinfo(x : Boolean) : Lheuinfo =
throw new Typeerror(List("Lexisttlheuinfo.setThepredtestheuinfo undefined"))
def setCutfmalist(x : List[Expr]) : Lheuinfo =
throw new Typeerror(List("Lexisttlheuinfo.setCutfmalist undefined"))
def setCutvarlist(x : List[(Xov, List[Expr])]) : Lheuinfo =
throw new Typeerror(List("Lexisttlheuinfo.setCutvarlist undefined"))
def setConlist(x : List[List[Expr]]) : Lheuinfo =
throw new Typeerror(List("Lexisttlheuinfo.setConlist undefined"))
/**
 * Like the setters above, this throws for any Int, so no goal value can be set on this variant.
 */
def setThegoalvalue(x : Int) : Lheuinfo =
throw new Typeerror(List("Lexisttlheuinfo.setThegoalvalue undefined"))
}
/*DevelopmentEnd*/
