/*
 * Defines the common base for command parameters: one value type with many kinds, where each kind
 * has a predicate ending in "cmdparamp" and accessors for its contents. Every predicate here
 * returns false and every accessor throws a Typeerror, so a subclass overrides only the predicate
 * and accessors for what it holds. Callers test a predicate first and then read the matching
 * accessors; reading an accessor that no subclass override supplies fails at run time instead of
 * returning a default. The one concrete operation, convert_unit_name_arg, rewrites a plain name
 * parameter of the form "Specification …" or "Module …" into a unit name parameter and leaves
 * every other parameter unchanged.
 */
package kiv.command

import kiv.basic.Typeerror
import kiv.communication.CosiCommand
import kiv.expr.Expr
import kiv.heuristic.Heuinfo
import kiv.kivstate.Options
import kiv.lemmabase.{BeginProofCommandparam, Extralemmabase, Lemmagoal}
import kiv.printer.prettyprint
import kiv.prog.{Pdl, Proc}
import kiv.project.{Modulename, Specname, Unitname}
import kiv.proof.{Comment, Seq, Tree, Treepath}
import kiv.proofreuse.Nodeinfo
import kiv.rule.{Rulearg, Testresult}
import kiv.spec.Theorem
import kiv.util.{KivType, basicfuns, stringfuns}

/**
 * Nothing in this class is abstract, so a subclass compiles even if it overrides nothing; a
 * missing override shows up only as a false predicate or a thrown Typeerror when that member is
 * used. It also mixes in ForwardCommandparam, BeginProofCommandparam and
 * CounterexampleCommandparam.
 */
abstract class Commandparam extends KivType with ForwardCommandparam with BeginProofCommandparam with CounterexampleCommandparam {
  /**
   * Kind predicates all default to false; a subclass carrying a given kind of data overrides the
   * matching one to true, and code that dispatches on parameter kinds relies on these tests before
   * calling any accessor below.
   */
  def nullcmdparamp = false
  def boolcmdparamp = false
  def boolandcmdparamp = false
  def intcmdparamp = false
  def procscmdparamp = false
  def unitnamecmdparamp = false
  def unitnamescmdparamp = false
  def boolunitnamecmdparamp = false
  def namecmdparamp = false
  def namescmdparamp = false
  def boolnamescmdparamp = false
  def nameseqcmdparamp = false
  def addlcmdparamp = false
  def namepdlcmdparamp = false
  def treecmdparamp = false
  def treepathcmdparamp = false
  def treepathnamecmdparamp = false
  def prdcmdparamp = false
  def opscmdparamp = false
  def symscmdparamp = false
  def seqscmdparamp = false
  def theoremscmdparamp = false
  def ngocscmdparamp = false
  def pdlscmdparamp = false
  def nameoptionscmdparamp = false
  def beginproofcmdparamp = false
  def replaycmdparamp = false
  def cmdandheuscmdparamp = false
  def reusecompletecmdparamp = false
  def specheuinfocmdparamp = false
  def applyrulecmdparamp = false
  def declscmdparamp = false
  def changepdlcmdparamp = false
  def subproofcmdparamp = false
  def counterexamplecmdparamp = false
  def heuinfocmdparamp = false
  def backtracecmdparamp = false
  def proofscriptcmdparamp = false
  def listofcmdparamsp = false
  /**
   * Accessors default to throwing Typeerror with a one-element message list built from
   * simpleClassName and the accessor name. For example, if a subclass that does not override
   * theintcmdparam is called with it, the Typeerror carries its simpleClassName followed by
   * ".theintcmdparam undefined". The throw has type Nothing, which lets each default satisfy any
   * declared result type.
   */
  def thecmdparam: Commandparam = throw Typeerror(List(simpleClassName + ".thecmdparam undefined"))
  def theintcmdparam: Int = throw Typeerror(List(simpleClassName + ".theintcmdparam undefined"))
  def theprocscmdparam: List[Proc] = throw Typeerror(List(simpleClassName + ".theprocscmdparam undefined"))
  def theunitnamecmdparam: Unitname = throw Typeerror(List(simpleClassName + ".theunitnamecmdparam undefined"))
  def theunitnamescmdparam: List[Unitname] = throw Typeerror(List(simpleClassName + ".theunitnamescmdparam undefined"))
  /**
   * These two accessors share the "bu" tag and return a Boolean and a Unitname, separate from
   * theboolcmdparam and theunitnamecmdparam, so a subclass must override these exact names for
   * callers that read them.
   */
  def theboolbucmdparam: Boolean = throw Typeerror(List(simpleClassName + ".theboolbucmdparam undefined"))
  def theunitnamebucmdparam: Unitname = throw Typeerror(List(simpleClassName + ".theunitnamebucmdparam undefined"))
  def thenamecmdparam: String = throw Typeerror(List(simpleClassName + ".thenamecmdparam undefined"))
  def theboolcmdparam: Boolean = throw Typeerror(List(simpleClassName + ".theboolcmdparam undefined"))
  def thenamescmdparam: List[String] = throw Typeerror(List(simpleClassName + ".thenamescmdparam undefined"))
  def thennseqcmdparam: String = throw Typeerror(List(simpleClassName + ".thennseqcmdparam undefined"))
  def thesnseqcmdparam: Seq = throw Typeerror(List(simpleClassName + ".thesnseqcmdparam undefined"))
  def theaddlncmdparam: String = throw Typeerror(List(simpleClassName + ".theaddlncmdparam undefined"))
  def theaddlscmdparam: Tree = throw Typeerror(List(simpleClassName + ".theaddlscmdparam undefined"))
  def theaddltcmdparam: Comment = throw Typeerror(List(simpleClassName + ".theaddltcmdparam undefined"))
  def thenpdlcmdparam: String = throw Typeerror(List(simpleClassName + ".thenpdlcmdparam undefined"))
  def thenamepcmdparam: Pdl = throw Typeerror(List(simpleClassName + ".thenamepcmdparam undefined"))
  def thetreecmdparam: Tree = throw Typeerror(List(simpleClassName + ".thetreecmdparam undefined"))
  def treepathcmdparamid: Int = throw Typeerror(List(simpleClassName + ".treepathcmdparamid undefined"))
  def thetreepathcmdparam: Treepath = throw Typeerror(List(simpleClassName + ".thetreepathcmdparam undefined"))
  def thelemmanamecmdparam: String = throw Typeerror(List(simpleClassName + ".thelemmanamecmdparam undefined"))
  def theprdcmdparam: Expr = throw Typeerror(List(simpleClassName + ".theprdcmdparam undefined"))
  def theopscmdparam: List[Expr] = throw Typeerror(List(simpleClassName + ".theopscmdparam undefined"))
  def thesymscmdparam: List[Symbol] = throw Typeerror(List(simpleClassName + ".thesymscmdparam undefined"))
  def theseqscmdparam: List[Seq] = throw Typeerror(List(simpleClassName + ".theseqscmdparam undefined"))
  def thetheoremscmdparam: List[Theorem] = throw Typeerror(List(simpleClassName + ".thetheoremscmdparam undefined"))
  /**
   * Each element is a triple of a String, a Lemmagoal and another String; a subclass supplies the
   * list and the tuple order is part of the contract with callers.
   */
  def thengocscmdparam: List[(String, Lemmagoal, String)] = throw Typeerror(List(simpleClassName + ".thengocscmdparam undefined"))
  def thepdlscmdparam: List[(Pdl, Pdl)] = throw Typeerror(List(simpleClassName + ".thepdlscmdparam undefined"))
  def thenameofnameoptionscmdparam: String = throw Typeerror(List(simpleClassName + ".thenameofnameoptionscmdparam undefined"))
  def theoptionsofnameoptionscmdparam: Options = throw Typeerror(List(simpleClassName + ".theoptionsofnameoptionscmdparam undefined"))
  def thebeginproofname: String = throw Typeerror(List(simpleClassName + ".thebeginproofname undefined"))
  def beginproofloadp: Boolean = throw Typeerror(List(simpleClassName + ".beginproofloadp undefined"))
  def beginproofdiscardoldp: Boolean = throw Typeerror(List(simpleClassName + ".beginproofdiscardoldp undefined"))
  def beginproofheuristicsoffp: Boolean = throw Typeerror(List(simpleClassName + ".beginproofheuristicsoffp undefined"))
  def replaylemmaname: String = throw Typeerror(List(simpleClassName + ".replaylemmaname undefined"))
  def replayheuristics: List[String] = throw Typeerror(List(simpleClassName + ".replayheuristics undefined"))
  def replayextratreep: Boolean = throw Typeerror(List(simpleClassName + ".replayextratreep undefined"))
  def replayversionp: Boolean = throw Typeerror(List(simpleClassName + ".replayversionp undefined"))
  def replayversion: String = throw Typeerror(List(simpleClassName + ".replayversion undefined"))
  def replaycurrenttreep: Boolean = throw Typeerror(List(simpleClassName + ".replaycurrenttreep undefined"))
  def replayusecompletep: Boolean = throw Typeerror(List(simpleClassName + ".replayusecompletep undefined"))
  def replayasksubtreep: Boolean =  throw Typeerror(List(simpleClassName + ".replayasksubtreep undefined"))
  def replaytreepath: Treepath = throw Typeerror(List(simpleClassName + ".replaytreepath undefined"))
  def cmdandheusheus: List[String] = throw Typeerror(List(simpleClassName + ".cmdandheusheus undefined"))
  /**
   * Returns another Commandparam, so parameters can nest. A caller reading it gets a value it must
   * test again with the kind predicates.
   */
  def cmdandheusarg: Commandparam = throw Typeerror(List(simpleClassName + ".cmdandheusarg undefined"))
  def reusecompletetodo: List[String] = throw Typeerror(List(simpleClassName + ".reusecompletetodo undefined"))
  def reusecompletesuccess: List[String] = throw Typeerror(List(simpleClassName + ".reusecompletesuccess undefined"))
  def reusecompletefailure: List[String] = throw Typeerror(List(simpleClassName + ".reusecompletefailure undefined"))
  def reusecompleteheus: List[String] = throw Typeerror(List(simpleClassName + ".reusecompleteheus undefined"))
  def reusecompleteproofsteps: Int = throw Typeerror(List(simpleClassName + ".reusecompleteproofsteps undefined"))
  def reusecompleteoldoptions: Options = throw Typeerror(List(simpleClassName + ".reusecompleteoldoptions undefined"))
  def reusecompletecommands: List[CosiCommand] = throw Typeerror(List(simpleClassName + ".reusecompletecommands undefined"))
  def thespecheuinfocmdparam: Extralemmabase = throw Typeerror(List(simpleClassName + ".thespecheuinfocmdparam undefined"))
  def applyruleinteractivep: Boolean = throw Typeerror(List(simpleClassName + ".applyruleinteractivep undefined"))
  def applyrulename: String = throw Typeerror(List(simpleClassName + ".applyrulename undefined"))
  def applyrulearg: Rulearg = throw Typeerror(List(simpleClassName + ".applyrulearg undefined"))
  def applyruleapplier: String = throw Typeerror(List(simpleClassName + ".applyruleapplier undefined"))
  def applyruletestres: Testresult = throw Typeerror(List(simpleClassName + ".applyruletestres undefined"))
  def stringdeclscmdparam: String = throw Typeerror(List(simpleClassName + ".stringdeclscmdparam undefined"))
  def pdldeclscmdparam: Pdl = throw Typeerror(List(simpleClassName + ".pdldeclscmdparam undefined"))
  def theoldpdl: Pdl = throw Typeerror(List(simpleClassName + ".theoldpdl undefined"))
  def thenewpdl: Pdl = throw Typeerror(List(simpleClassName + ".thenewpdl undefined"))
  def changepdlaskuserp: Boolean = throw Typeerror(List(simpleClassName + ".changepdlaskuserp undefined"))
  def subproofseq: Seq = throw Typeerror(List(simpleClassName + ".subproofseq undefined"))
  def subproofcmds: List[CosiCommand] = throw Typeerror(List(simpleClassName + ".subproofcmds undefined"))
  def cexknown: List[Expr] = throw Typeerror(List(simpleClassName + ".cexknown undefined"))
  def cexcontinuep: Boolean = throw Typeerror(List(simpleClassName + ".cexcontinuep undefined"))
  def cexaskuserp: Boolean = throw Typeerror(List(simpleClassName + ".cexaskuserp undefined"))
  def heuinfocmdparamname: String = throw Typeerror(List(simpleClassName + ".heuinfocmdparamname undefined"))
  def heuinfocmdparamheuinfo: Heuinfo = throw Typeerror(List(simpleClassName + ".heuinfocmdparamheuinfo undefined"))
  def backtracecondition: List[List[Expr]] = throw Typeerror(List(simpleClassName + ".backtracecondition undefined"))
  def backtracenodeinfolist: List[Nodeinfo] = throw Typeerror(List(simpleClassName + ".backtracenodeinfolist undefined"))
  def proofscriptheus: List[String] = throw Typeerror(List(simpleClassName + ".proofscriptheus undefined"))
  def proofscriptrules: List[(String, Rulearg)] = throw Typeerror(List(simpleClassName + ".proofscriptrules undefined"))
  /**
   * Holds a list of nested parameters, each of which is again tested through its own predicates
   * rather than assumed to be of one kind.
   */
  def thecmdparams: List[Commandparam] = throw Typeerror(List(simpleClassName + ".thecmdparams undefined"))
   
  // Turns a name parameter "Specification <name>" or "Module <name>" into a unit name parameter
  def convert_unit_name_arg : Commandparam = 
    // Any parameter that is not a name parameter, including one that already holds a unit name, is
    // returned as this, so calling the conversion twice is harmless.
    if (namecmdparamp) {
      // Reading thenamecmdparam is only done after namecmdparamp returned true, so the Typeerror
      // default above is not reached on this path.
      val name = thenamecmdparam
      (name, stringfuns.substring(name, 1, 14)) match {
        // For "Specification foo" the prefix slice equals "Specification ", and positions 15 to 17
        // give "foo", yielding Unitnamecmdparam(Specname("foo")). This case is tried before the
        // Module case.
        case (str, "Specification ") => Unitnamecmdparam(Specname(stringfuns.substring(str, 15, str.length)))
        // The tuple carries only the 14-character slice, so the guard takes a fresh slice of
        // positions 1 to 7 to test for the 7-character "Module ". For "Module bar" that slice
        // matches and positions 8 to 10 give "bar", producing Unitnamecmdparam(Modulename("bar")).
        case (str, _) if stringfuns.substring(str, 1, 7) == "Module " => Unitnamecmdparam(Modulename(stringfuns.substring(str, 8, str.length)))
        // Any other name, such as one with neither prefix or with different capitalisation, ends
        // the conversion by throwing whatever print_error_anyfail returns. The message is built by
        // lformat from a format string whose ~A directive receives the rejected name, quoted, and
        // which names 'work-on-unit' as the command.
        case (str, _) => throw basicfuns.print_error_anyfail(prettyprint.lformat("Wrong string as argument to 'work-on-unit':~2%'~A'", str))
      }
    }
    else this
}
