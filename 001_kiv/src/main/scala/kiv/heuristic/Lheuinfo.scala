/*
 * Defines the common base for heuristic information records in the proof system, each read by type
 * test and then by field. Every kind predicate defaults to false except lheuinfop, so a subclass
 * marks its own kind by overriding one predicate to true, and callers check that predicate before
 * reading the matching fields. Field accessors throw a Typeerror unless a subclass overrides them,
 * while the setters are abstract and return an Lheuinfo, leaving each subclass to decide how an
 * update is produced. The final method reads the simplifier fields and assembles them into the
 * tuple shape of a simplifier result.
 */
package kiv.heuristic

import kiv.basic._
import kiv.expr.{Expr, Fl, Xov}
import kiv.instantiation.Substlist
import kiv.prog.Prog
import kiv.proof._
import kiv.proofreuse.{Analogy, Partidentifier, Reusemode, Sequencerelation}
import kiv.rule.{Rulearg, Simplifierresult, Testresult}
import kiv.simplifier.Csimprule
import kiv.util.KivType

/**
 * Root of all heuristic info kinds. A concrete subclass should override exactly the predicates and
 * accessors for the data it carries; the rest keep the failing defaults below.
 */
abstract class Lheuinfo extends KivType {
  /**
   * Kind predicates. lheuinfop is true for every record, so it only distinguishes these records
   * from other KivType values, not one kind from another.
   */
  def analogyinfop: Boolean = false
  def lheuinfop: Boolean = true
  def lreuseheuinfop: Boolean = false
  def forallinvinfop: Boolean = false
  def lparticlepathinfop: Boolean = false
  def lpredreuseheuinfop: Boolean = false
  def lreplayheuinfop: Boolean = false
  def lmodspecheuinfop: Boolean = false
  def lquantinfop: Boolean = false
  def lvdindinfop: Boolean = false
  def lsimpheuinfop: Boolean = false
  def lstatisticp: Boolean = false
  def lcutinfop: Boolean = false
  def lcntexinfop: Boolean = false
  def lconlistinfop: Boolean = false
  def lrewriteinfop: Boolean = false
  def lgoalvalueinfop: Boolean = false
  def linductioninfop: Boolean = false
  def lplsimplifyinfop: Boolean = false
  def lnameheuinfop: Boolean = false
  def lweaksimpinfop: Boolean = false
  def lexisttlheuinfop: Boolean = false
  def lprogrulesheuinfop: Boolean = false

  // Macro Reuse
  // Reusemode, Reusepart, Reusemarker, Reusepointers, Reuseinterfaces
  def lreusemode: Reusemode = throw new Typeerror(List(this.simpleClassName + ".lreusemode undefined"))
  /**
   * Each accessor default raises a Typeerror whose single message joins the receiver's
   * simpleClassName and the accessor name. For example, a subclass named Foo that does not
   * override lreusemarker fails with "Foo.lreusemarker undefined". Reading a field that the
   * record's kind does not carry is therefore a runtime error, not a null.
   */
  def lreusepart: Partidentifier = throw new Typeerror(List(this.simpleClassName + ".lreusepart undefined"))
  def lreusemarker: Int = throw new Typeerror(List(this.simpleClassName + ".lreusemarker undefined"))
  def lreusepointers: List[Any] = throw new Typeerror(List(this.simpleClassName + ".lreusepointers undefined"))
  def lreuseinters: List[Partidentifier] = throw new Typeerror(List(this.simpleClassName + ".lreuseinters undefined"))
  def ainfo_analogy: Analogy = throw new Typeerror(List(this.simpleClassName + ".ainfo_analogy undefined"))
  def forallinvinfo_atinv: Expr = throw new Typeerror(List(this.simpleClassName + ".forallinvinfo_atinv undefined"))
  def lparticlepath_reltoconclusio: Sequencerelation = throw new Typeerror(List(this.simpleClassName + ".lparticlepath_reltoconclusio undefined"))
  def lpredreuse_oldtree: Tree = throw new Typeerror(List(this.simpleClassName + ".lpredreuse_oldtree undefined"))
  def lpredreuse_oldseqinfos: List[Goalinfo] = throw new Typeerror(List(this.simpleClassName + ".lpredreuse_oldseqinfos undefined"))
  def lpredreuse_anatonewtree: Analogy = throw new Typeerror(List(this.simpleClassName + ".lpredreuse_anatonewtree undefined"))
  def lreplaytree: Tree = throw new Typeerror(List(this.simpleClassName + ".lreplaytree undefined"))
  def lreplaytreepath: Treepath = throw new Typeerror(List(this.simpleClassName + ".lreplaytreepath undefined"))
  def lreplaygoalinfos: List[Goalinfo] = throw new Typeerror(List(this.simpleClassName + ".lreplaygoalinfos undefined"))
  def lreplaybool1: Boolean = throw new Typeerror(List(this.simpleClassName + ".lreplaybool1 undefined"))
  def lmodspecentries: List[PatternEntry] = throw new Typeerror(List(this.simpleClassName + ".lmodspecentries undefined"))
  /**
   * Each entry pairs one expression with a list of expression lists.
   */
  def thelquantinfo: List[(Expr, List[List[Expr]])] = throw new Typeerror(List(this.simpleClassName + ".thelquantinfo undefined"))
  /**
   * The first component of each entry is untyped (List[Any]), so callers must know which subclass
   * produced it before casting.
   */
  def thelvdindinfo: List[(List[Any], List[(Expr, Substlist)])] = throw new Typeerror(List(this.simpleClassName + ".thelvdindinfo undefined"))
  def thesimpheuinfo: Boolean = throw new Typeerror(List(this.simpleClassName + ".thesimpheuinfo undefined"))
  def thepredtestheuinfo: Boolean = throw new Typeerror(List(this.simpleClassName + ".thepredtestheuinfo undefined"))
  def thestatisticinfo: List[(String, Statisticinfo)] = throw new Typeerror(List(this.simpleClassName + ".thestatisticinfo undefined"))
  def cutfmalist: List[Expr] = throw new Typeerror(List(this.simpleClassName + ".cutfmalist undefined"))
  /**
   * Each cut variable is paired with a list of candidate expressions.
   */
  def cutvarlist: List[(Xov, List[Expr])] = throw new Typeerror(List(this.simpleClassName + ".cutvarlist undefined"))
  def conlist: List[List[Expr]] = throw new Typeerror(List(this.simpleClassName + ".conlist undefined"))
  def localused: List[Rulearg] = throw new Typeerror(List(this.simpleClassName + ".localused undefined"))
  def specused: List[Rulearg] = throw new Typeerror(List(this.simpleClassName + ".specused undefined"))
  def thegoalvalue: Int = throw new Typeerror(List(this.simpleClassName + ".thegoalvalue undefined"))
  def theflag: Boolean = throw new Typeerror(List(this.simpleClassName + ".theflag undefined"))
  def lplsimpusedrules: List[Csimprule] = throw new Typeerror(List(this.simpleClassName + ".lplsimpusedrules undefined"))
  /**
   * The first and second Fl become the two formula lists of the conclusion sequent built in
   * lplsimpinfo_to_pl_simplify_result.
   */
  def lplsimpconcl: (Fl, Fl) = throw new Typeerror(List(this.simpleClassName + ".lplsimpconcl undefined"))
  /**
   * Each pair becomes one premise sequent in that method, kept in list order.
   */
  def lplsimpprems: List[(Fl, Fl)] = throw new Typeerror(List(this.simpleClassName + ".lplsimpprems undefined"))
  def lplsimpforwarded: List[Expr] = throw new Typeerror(List(this.simpleClassName + ".lplsimpforwarded undefined"))
  def lplsimpgoalinfo: Goalinfo = throw new Typeerror(List(this.simpleClassName + ".lplsimpgoalinfo undefined"))
  def lplsimpdropeqs: List[Expr] = throw new Typeerror(List(this.simpleClassName + ".lplsimpdropeqs undefined"))
  def weakresultp: Boolean = throw new Typeerror(List(this.simpleClassName + ".weakresultp undefined"))
  def lplsimpanalogy: Analogy = throw new Typeerror(List(this.simpleClassName + ".lplsimpanalogy undefined"))
  def thelname: String = throw new Typeerror(List(this.simpleClassName + ".thelname undefined"))
  def donotsimpants: List[Expr] = throw new Typeerror(List(this.simpleClassName + ".donotsimpants undefined"))
  def donotsimpsucs: List[Expr] = throw new Typeerror(List(this.simpleClassName + ".donotsimpsucs undefined"))
  def thelexisttlheuinfo: List[(List[Expr], (Any, Any))] = throw new Typeerror(List(this.simpleClassName + ".thelexisttlheuinfo undefined"))
  def rulenameproglist: List[(String, Prog)] = throw new Typeerror(List(this.simpleClassName + ".rulenameproglist undefined"))

  // Macro Reuse
  def setLreusemode(__newval: Reusemode): Lheuinfo
  // Reusepart
  def setLreusepart(__newval: Partidentifier): Lheuinfo
  // Reusemarker
  def setLreusemarker(__newval: Int): Lheuinfo
  // Reusepointers
  def setLreusepointers(__newval: List[Any]): Lheuinfo
  // Reuseinterfaces
  def setLreuseinters(__newval: List[Partidentifier]): Lheuinfo
  /**
   * Unlike the accessors, these setters have no default, so every concrete subclass must implement
   * all of them. Not every accessor has a setter: for example, lreplaytree, thelname and
   * lplsimpconcl have none here.
   */
  def setLparticlepath_reltoconclusio(__newval: Sequencerelation): Lheuinfo
  def setLpredreuse_oldtree(__newval: Tree): Lheuinfo
  def setLpredreuse_oldseqinfos(__newval: List[Goalinfo]): Lheuinfo
  def setLpredreuse_anatonewtree(__newval: Analogy): Lheuinfo
  def setLmodspecentries(__newval: List[PatternEntry]): Lheuinfo
  def setThelquantinfo(__newval: List[(Expr, List[List[Expr]])]): Lheuinfo
  def setThelvdindinfo(__newval: List[(List[Any], List[(Expr, Substlist)])]): Lheuinfo
  def setThesimpheuinfo(__newval: Boolean): Lheuinfo
  def setThepredtestheuinfo(__newval: Boolean): Lheuinfo
  def setCutfmalist(__newval: List[Expr]): Lheuinfo
  def setCutvarlist(__newval: List[(Xov, List[Expr])]): Lheuinfo
  def setConlist(__newval: List[List[Expr]]): Lheuinfo
  def setThegoalvalue(__newval: Int): Lheuinfo
  def setThelexisttlheuinfo(__newval: List[(List[Expr], (Any, Any))]): Lheuinfo

  /**
   * Rebuilds the simplifier's outcome from the stored fields. First it makes a tree whose
   * conclusion is Seq(lplsimpconcl._1, lplsimpconcl._2) and whose premises are one Seq per
   * lplsimpprems pair, labelled with the text "simplifier". That tree and lplsimpusedrules form a
   * Simplifierresult, which is returned together with lplsimpgoalinfo, lplsimpforwarded and
   * lplsimpdropeqs. For example, two pairs in lplsimpprems yield a tree with two premise sequents.
   * If a record does not override the lplsimp accessors, this call fails with the Typeerror of the
   * first accessor it evaluates.
   */
  def lplsimpinfo_to_pl_simplify_result: (Testresult, Goalinfo, List[Expr], List[Expr]) =
    (Simplifierresult(treeconstrs.mkvtree(kiv.proof.Seq(lplsimpconcl._1, lplsimpconcl._2),
      lplsimpprems.map(lplsimpprem =>
        kiv.proof.Seq(lplsimpprem._1, lplsimpprem._2)), Text("simplifier")), lplsimpusedrules),
      lplsimpgoalinfo, lplsimpforwarded, lplsimpdropeqs)
}
