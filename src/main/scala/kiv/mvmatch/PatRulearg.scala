package kiv.mvmatch

import kiv.basic.Typeerror
import kiv.expr.{Expr, Xov}
import kiv.instantiation.Substlist
import kiv.printer.prettyprint.lformat
import kiv.proof.Seq
import kiv.rule.{Crewritearg, Exnames3substarg, Flssubstarg, Lemmaarg, Rulearg, Speclemmaarg}
import kiv.util.KivType
import kiv.util.basicfuns.mktypeerror

/** A substitution whose variables and terms are patterns. */
case class PatSubstlist(patsuvarlist : List[PatExpr], patsutermlist : List[PatExpr]) extends KivType {
  def apply_patmatch(matcher : List[PatMatch]) : Substlist =
    Substlist(patsuvarlist.map(_.apply_patmatch(matcher) match {
                case x : Xov => x
                case e => mktypeerror(List(lformat("~A is no variable in a substitution", e)))
              }),
              applypatmatch.apply_patmatch_exprlist(patsutermlist, matcher))
}

/** The pattern of a rule argument: a rule argument whose substitution is a pattern. */
trait PatRulearg extends KivType {
  private def undef(acc : String) = Typeerror(List(simpleClassName + "." + acc + " undefined"))
  def patfulllemmaargp = false
  def patlemmaargp = false
  def patexnames3substargp = false
  def patxlemmaargspec : String = throw undef("patxlemmaargspec")
  def patxlemmaarginst : String = throw undef("patxlemmaarginst")
  def patxlemmaargname : String = throw undef("patxlemmaargname")
  def patxlemmaargseq : Seq = throw undef("patxlemmaargseq")
  def patxlemmaargsulist : PatSubstlist = throw undef("patxlemmaargsulist")
  def patxlemmaargprecondsp : Boolean = throw undef("patxlemmaargprecondsp")
  def patxlemmaargrewritep : Boolean = throw undef("patxlemmaargrewritep")
  def patxlemmaargcurrentp : Boolean = throw undef("patxlemmaargcurrentp")
  def patxlemmaargrotatep : Boolean = throw undef("patxlemmaargrotatep")
  def patxlemmaargallp : Boolean = throw undef("patxlemmaargallp")
  def patxlemmaargpaths : List[List[Int]] = throw undef("patxlemmaargpaths")
  def pattheseq : Seq = throw undef("pattheseq")
  def patsubstlist : PatSubstlist = throw undef("patsubstlist")
  def patboolarg : Boolean = throw undef("patboolarg")
  def patlemmanamearg : String = throw undef("patlemmanamearg")

  /** The rule argument the matcher makes of the pattern; a concrete rule argument is itself. */
  def apply_patmatch(matcher : List[PatMatch]) : Rulearg = this match {
    case PatSpeclemmaarg(fl1, fl2, sl, b, spec, inst, name) =>
      Speclemmaarg(fl1, fl2, sl.apply_patmatch(matcher), b, spec, inst, name)
    case PatLemmaarg(name, sl) => Lemmaarg(name, sl.apply_patmatch(matcher))
    case PatCrewritearg(name, b, sl) => Crewritearg(name, b, sl.apply_patmatch(matcher))
    case PatFlssubstarg(fl1, fl2, sl) => Flssubstarg(fl1, fl2, sl.apply_patmatch(matcher))
    case PatExnames3substarg(n1, n2, n3, b, sl) => Exnames3substarg(n1, n2, n3, b, sl.apply_patmatch(matcher))
    case r : Rulearg => r
    case _ => mktypeerror(List(lformat("apply_patmatch: rule argument pattern ~A not supported", this)))
  }
}

/** A lemma of the current base by name, with the pattern of the instance of its variables. */
case class PatLemmaarg(override val patlemmanamearg : String, override val patsubstlist : PatSubstlist) extends PatRulearg {
  override def patlemmaargp = true
}
/** A lemma of a specification instance: its sequent, the instance pattern, a flag, specification, instance and name. */
case class PatSpeclemmaarg(patspeclemmaargfl1 : List[Expr], patspeclemmaargfl2 : List[Expr],
                           override val patsubstlist : PatSubstlist, override val patboolarg : Boolean,
                           patspeclemmaargspec : String, patspeclemmaarginst : String, patspeclemmaargname : String)
  extends PatRulearg
/** A rewrite lemma by name, whether rotated, and the instance pattern. */
case class PatCrewritearg(patnamearg : String, override val patboolarg : Boolean, override val patsubstlist : PatSubstlist)
  extends PatRulearg
/** A sequent (antecedent, succedent) with an instance pattern. */
case class PatFlssubstarg(patflarg1 : List[Expr], patflarg2 : List[Expr], override val patsubstlist : PatSubstlist)
  extends PatRulearg
/** Specification and lemma names with an instance pattern. */
case class PatNamessubstarg(name1 : String, name2 : String, override val patsubstlist : PatSubstlist) extends PatRulearg
case class PatExnamessubstarg(name1 : String, name2 : String, override val patboolarg : Boolean,
                              override val patsubstlist : PatSubstlist) extends PatRulearg
/** Three names (specification, instance, lemma), (a flag) and an instance pattern. */
case class PatNames3substarg(name1 : String, name2 : String, name3 : String, override val patsubstlist : PatSubstlist)
  extends PatRulearg
case class PatExnames3substarg(name1 : String, name2 : String, name3 : String, override val patboolarg : Boolean,
                               override val patsubstlist : PatSubstlist) extends PatRulearg {
  override def patexnames3substargp = true
}
