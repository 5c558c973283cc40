/*
 * Supplies PatternEntry defaults for module-specific heuristic entries: adjustment is a no-op,
 * printing gives fixed text, mvtise throws a Typeerror, and conversion maps each Modspec variant
 * onto a Modspecintern. Fields a variant lacks become empty lists or Emptyarg, and its 1/11 marker
 * goes into the two trailing booleans.
 */
package kiv.command

import kiv.heuristic.{PatternEntry, Modspec, Modspec1, Modspec1a, Modspec1n, Modspec1na, Modspec11, Modspec11a, Modspec11n, Modspec11na, Modspeca, Modspecn, Modspecna, Modspecintern, Modspeci, Modspeci1, Modspeci11, Modulespecificentry, SpecificInst, Specific}
import kiv.lemmabase.{Lemmabase, Speclemmabases}
import kiv.project.Unitname
import kiv.rule.{Emptyarg, Lemmaarg, Rulearg}
import kiv.instantiation.Substlist
import kiv.basic.Typeerror

trait PatternsPatternEntry {
  this: PatternEntry =>

  /**
   * Ignores the name, base and spec bases and returns the entry itself.
   */
  def check_and_adjust_modspec(spec_name: Unitname, base: Lemmabase, spbases: List[Speclemmabases]): PatternEntry = {
    return this
  }

  // default for pretty printing is a fixed placeholder text
  def pp_modspec = "Non-printable modulespecifientry"

  // the default for mvtise is to throw an error
  def mvtise_modspec: PatternEntry =
    throw new Typeerror(List("Non-mvtisable modulespecificentry"))

  // converts the entry to its internal form; entries that are already intern are returned unchanged
  def convert_to_intern_modspec : PatternEntry = this match {
    case x:Modspecintern => x
    case x:Specific => x
    case x:SpecificInst => x
    // A Modulespecificentry keeps all six of its fields, with both flags false; a subtype matched
    // by no case raises a MatchError.
    case x:Modulespecificentry =>
      Modspecintern(x.neededantfmas, x.neededsucfmas, x.forbiddenantfmas, x.forbiddensucfmas, x.rulename, x.ruleargs, false, false)
    // Plain variants have no forbidden formulas and no rule argument, so these become List() and
    // Emptyarg.
    case Modspec(nfas, nsfas, rname) =>
      Modspecintern(nfas, nsfas, List(), List(), rname, Emptyarg, false, false)
    // A 1 in the name sets the last flag and 11 sets the one before it: Modspec1 gives (false,
    // true), Modspec11 gives (true, false).
    case Modspec1(nfas, nsfas, rname) =>
      Modspecintern(nfas, nsfas, List(), List(), rname, Emptyarg, false, true)
    case Modspec11(nfas, nsfas, rname) =>
      Modspecintern(nfas, nsfas, List(), List(), rname, Emptyarg, true, false)
    // n variants supply forbidden antecedent and succedent formula lists, passed through in that
    // order.
    case Modspecn(nfas, nsfas, fafmas, fsfmas, rname) =>
      Modspecintern(nfas, nsfas, fafmas, fsfmas, rname, Emptyarg, false, false)
    case Modspec1n(nfas, nsfas, fafmas, fsfmas, rname) =>
      Modspecintern(nfas, nsfas, fafmas, fsfmas, rname, Emptyarg, false, true)
    case Modspec11n(nfas, nsfas, fafmas, fsfmas, rname) =>
      Modspecintern(nfas, nsfas, fafmas, fsfmas, rname, Emptyarg, true, false)
    // i variants use the rule name "insert lemma", putting the lemma name and substitution pair in
    // a Lemmaarg after el2xl converts the pair's first list.
    case Modspeci(nfas, nsfas, lbn, sub) =>
      Modspecintern(nfas, nsfas, List(), List(), "insert lemma", Lemmaarg(lbn, Substlist(kiv.util.basicfuns.el2xl(sub._1), sub._2)), false, false)
    case Modspeci1(nfas, nsfas, lbn, sub) =>
      Modspecintern(nfas, nsfas, List(), List(), "insert lemma", Lemmaarg(lbn, Substlist(kiv.util.basicfuns.el2xl(sub._1), sub._2)), false, true)
    case Modspeci11(nfas, nsfas, lbn, sub) =>
      Modspecintern(nfas, nsfas, List(), List(), "insert lemma", Lemmaarg(lbn, Substlist(kiv.util.basicfuns.el2xl(sub._1), sub._2)), true, false)
    // a variants pass their own rule arguments; the na variants below combine these with forbidden
    // lists.
    case Modspeca(nfas, nsfas, rname, rargs) =>
      Modspecintern(nfas, nsfas, List(), List(), rname, rargs, false, false)
    case Modspec1a(nfas, nsfas, rname, rargs) =>
      Modspecintern(nfas, nsfas, List(), List(), rname, rargs, false, true)
    case Modspec11a(nfas, nsfas, rname, rargs) =>
      Modspecintern(nfas, nsfas, List(), List(), rname, rargs, true, false)
    case Modspecna(nfas, nsfas, fafmas, fsfmas, rname, rargs) =>
      Modspecintern(nfas, nsfas, fafmas, fsfmas, rname, rargs, false, false)
    case Modspec1na(nfas, nsfas, fafmas, fsfmas, rname, rargs) =>
      Modspecintern(nfas, nsfas, fafmas, fsfmas, rname, rargs, false, true)
    case Modspec11na(nfas, nsfas, fafmas, fsfmas, rname, rargs) =>
      Modspecintern(nfas, nsfas, fafmas, fsfmas, rname, rargs, true, false)
  }
}
