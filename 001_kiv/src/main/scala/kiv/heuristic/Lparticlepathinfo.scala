/*
 * Defines an immutable heuristic-info variant that carries one Sequencerelation and answers true
 * to lparticlepathinfop. Exactly one of its Lheuinfo setters works:
 * setLparticlepath_reltoconclusio, which returns a new instance and leaves the receiver unchanged.
 * Each other setter throws a Typeerror naming this class and the setter. An update on the wrong
 * variant therefore fails loudly instead of returning a partly filled value.
 */
package kiv.heuristic

import kiv.expr._
import kiv.instantiation._
import kiv.basic._
import kiv.proof._
import kiv.proofreuse.{Analogy, Partidentifier, Reusemode, Sequencerelation}

/**
 * The relation overrides Lheuinfo's lparticlepath_reltoconclusio accessor. Case-class equality and
 * pattern matching compare only this value.
 */
case class Lparticlepathinfo(override val lparticlepath_reltoconclusio:Sequencerelation) extends Lheuinfo {
    /**
     * This variant's type test; it returns true unconditionally.
     */
    override def lparticlepathinfop = true

    /**
     * This is the only setter here that returns a value, and it builds a fresh instance instead of
     * changing this one. For example, calling it with relation r on an instance holding q returns
     * a new object that answers r, while the original still answers q.
     */
    def setLparticlepath_reltoconclusio(sequencerelation: Sequencerelation): Lheuinfo = Lparticlepathinfo(sequencerelation)
    /**
     * This setter and every one after it throws a Typeerror whose single message names
     * Lparticlepathinfo and the setter.
     */
    def setLreusemode(reusemode: Reusemode): Lheuinfo = throw Typeerror(List("Lparticlepathinfo.setLreusemode undefined"))
    def setLreusepart(partidentifier: Partidentifier): Lheuinfo = throw Typeerror(List("Lparticlepathinfo.setLreusepart undefined"))
    def setLreusemarker(marker: Int): Lheuinfo = throw Typeerror(List("Lparticlepathinfo.setLreusemarker undefined"))
    def setLreusepointers(pointers: List[Any]): Lheuinfo = throw Typeerror(List("Lparticlepathinfo.setLreusepointers undefined"))
    def setLreuseinters(inters: List[Partidentifier]): Lheuinfo = throw Typeerror(List("Lparticlepathinfo.setLreuseinters undefined"))
    def setLpredreuse_oldtree(tree: Tree): Lheuinfo = throw Typeerror(List("Lparticlepathinfo.setLpredreuse_oldtree undefined"))
    def setLpredreuse_oldseqinfos(goalinfos: List[Goalinfo]): Lheuinfo = throw Typeerror(List("Lparticlepathinfo.setLpredreuse_oldseqinfos undefined"))
    def setLpredreuse_anatonewtree(analogy: Analogy): Lheuinfo = throw Typeerror(List("Lparticlepathinfo.setLpredreuse_anatonewtree undefined"))
    def setLmodspecentries(entries: List[PatternEntry]): Lheuinfo = throw Typeerror(List("Lparticlepathinfo.setLmodspecentries undefined"))
    def setThelquantinfo(info: List[(Expr, List[List[Expr]])]): Lheuinfo = throw Typeerror(List("Lparticlepathinfo.setThelquantinfo undefined"))
    def setThelvdindinfo(info: List[(List[Any], List[(Expr, Substlist)])]): Lheuinfo = throw Typeerror(List("Lparticlepathinfo.setThelvdindinfo undefined"))
    def setThesimpheuinfo(flag: Boolean): Lheuinfo = throw Typeerror(List("Lparticlepathinfo.setThesimpheuinfo undefined"))
    def setThepredtestheuinfo(flag: Boolean): Lheuinfo = throw Typeerror(List("Lparticlepathinfo.setThepredtestheuinfo undefined"))
    def setCutfmalist(exprs: List[Expr]): Lheuinfo = throw Typeerror(List("Lparticlepathinfo.setCutfmalist undefined"))
    def setCutvarlist(info: List[(Xov, List[Expr])]): Lheuinfo = throw Typeerror(List("Lparticlepathinfo.setCutvarlist undefined"))
    def setConlist(exprs: List[List[Expr]]): Lheuinfo = throw Typeerror(List("Lparticlepathinfo.setConlist undefined"))
    def setThegoalvalue(value: Int): Lheuinfo = throw Typeerror(List("Lparticlepathinfo.setThegoalvalue undefined"))
    def setThelexisttlheuinfo(info: List[(List[Expr], (Any, Any))]): Lheuinfo = throw Typeerror(List("Lparticlepathinfo.setThelexisttlheuinfo undefined"))

}
