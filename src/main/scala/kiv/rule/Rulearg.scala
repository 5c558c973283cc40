package kiv.rule

import kiv.basic.Typeerror
import kiv.expr.{Expr, Xov}
import kiv.instantiation.Substlist
import kiv.prog.Prog
import kiv.proof.Seq
import kiv.util.KivType
import kiv.util.basicfuns.fail

/** The argument a rule is applied with: none, a formula position, a term, a formula ... */
abstract class Rulearg extends KivType with kiv.latex.LatexPrintRulearg with VdindRulearg
  with kiv.mvmatch.PatRulearg with kiv.gui.PainttreeRulearg {
  private def undef(acc : String) = Typeerror(List(simpleClassName + "." + acc + " undefined"))
  def emptyargp = false
  def fmaposargp = false
  def fmaposlistargp = false
  def fmaargp = false
  def fmalistargp = false
  def termargp = false
  def termlistargp = false
  def intsargp = false
  def nameargp = false
  def rulearglistp = false
  def casedargp = false
  def exrargp = false
  def fmaposargargp = false
  def fmafmaposargp = false
  def invariantargp = false
  def varwithvarseqsargp = false
  def varwithfmavarsargp = false
  def progargp = false
  def thefmapos : Fmapos = throw undef("thefmapos")
  def thefmaposlist : List[Fmapos] = throw undef("thefmaposlist")
  def thefmaarg : Expr = throw undef("thefmaarg")
  def thefmalistarg : List[Expr] = throw undef("thefmalistarg")
  def theterm : Expr = throw undef("theterm")
  def thetermlistarg : List[Expr] = throw undef("thetermlistarg")
  def theints : List[Int] = throw undef("theints")
  def thetreepath : List[Int] = throw undef("thetreepath")
  def thenamearg : String = throw undef("thenamearg")
  def therulearglist : List[Rulearg] = throw undef("therulearglist")
  def therulearg : Rulearg = throw undef("therulearg")
  def casedpos : Fmapos = throw undef("casedpos")
  def casedints : List[Int] = throw undef("casedints")
  def exrpos : Fmapos = throw undef("exrpos")
  def exrquant : Quantinput = throw undef("exrquant")
  def invbound : Expr = throw undef("invbound")
  def varwithvarseqsvar : Xov = throw undef("varwithvarseqsvar")
  def varwithvarseqsvarseqs : List[(Xov, (List[Expr], List[Expr]))] = throw undef("varwithvarseqsvarseqs")
  def varwithfmavarsvar : Xov = throw undef("varwithfmavarsvar")
  def varwithfmavarsfmavars : List[(Expr, Xov)] = throw undef("varwithfmavarsfmavars")
  def theprogarg : Prog = throw undef("theprogarg")
  def indhypargp = false
  def substlistargp = false
  def vdinductionargp = false
  def indtype : Inductiontype = throw undef("indtype")
  def precond : Expr = throw undef("precond")
  def postcond : Expr = throw undef("postcond")
  def indvar : Expr = throw undef("indvar")
  def indsubst : Substlist = throw undef("indsubst")
  def indpred : Expr = throw undef("indpred")
  def substlist : Substlist = throw undef("substlist")
  def lemmaargp = false
  def fulllemmaargp = false
  def x0lemmaargp = false
  def newinserteqargp = false
  def speclemmaargp = false
  def crewriteargp = false
  def flssubstargp = false
  def exnames3substargp = false
  def varargp = false
  def intboolargp = false
  def lemmanamearg : String = throw undef("lemmanamearg")
  def substlistarg : Substlist = throw undef("substlistarg")
  def xlemmaargspec : String = throw undef("xlemmaargspec")
  def xlemmaarginst : String = throw undef("xlemmaarginst")
  def xlemmaargname : String = throw undef("xlemmaargname")
  def xlemmaargseq : Seq = throw undef("xlemmaargseq")
  def xlemmaargsuc : List[Expr] = throw undef("xlemmaargsuc")
  def xlemmaargsulist : Substlist = throw undef("xlemmaargsulist")
  def xlemmaargprecondsp : Boolean = throw undef("xlemmaargprecondsp")
  def xlemmaargcurrentp : Boolean = throw undef("xlemmaargcurrentp")
  def setXlemmaargname(name : String) : Rulearg = throw undef("setXlemmaargname")
  def setXlemmaargsulist(sulist : Substlist) : Rulearg = throw undef("setXlemmaargsulist")
  def setFullLemmaargseq(seq : Seq) : Rulearg = throw undef("setFullLemmaargseq")
  def setFullLemmaargsulist(sulist : Substlist) : Rulearg = throw undef("setFullLemmaargsulist")
  def inserteqfmapos : Fmapos = throw undef("inserteqfmapos")
  def inserteqrotatep : Boolean = throw undef("inserteqrotatep")
  def inserteqdropp : Boolean = throw undef("inserteqdropp")
  def inserteqpaths : List[List[Int]] = throw undef("inserteqpaths")
  def speclemmaargfl1 : List[Expr] = throw undef("speclemmaargfl1")
  def speclemmaargfl2 : List[Expr] = throw undef("speclemmaargfl2")
  def speclemmaargsulist : Substlist = throw undef("speclemmaargsulist")
  def speclemmaargspec : String = throw undef("speclemmaargspec")
  def speclemmaarginst : String = throw undef("speclemmaarginst")
  def speclemmaargname : String = throw undef("speclemmaargname")
  def speclemmaargseq : Seq = throw undef("speclemmaargseq")
  def setSpeclemmaarginst(inst : String) : Rulearg = throw undef("setSpeclemmaarginst")
  def boolarg : Boolean = throw undef("boolarg")
  def thesubstlist : Substlist = throw undef("thesubstlist")
  def theflarg1 : List[Expr] = throw undef("theflarg1")
  def theflarg2 : List[Expr] = throw undef("theflarg2")
  def theflssubst : Substlist = throw undef("theflssubst")
  def thevararg : Xov = throw undef("thevararg")
  def intboolintarg : Int = throw undef("intboolintarg")

  /** The position of a formula position argument or of a quantifier instance argument. */
  def arg_fmapos : Fmapos = if (fmaposargp) thefmapos else if (exrargp) exrpos else fail()
}

case object Emptyarg extends Rulearg { override def emptyargp = true; def Emptyarg = this }
case class Fmaposarg(override val thefmapos : Fmapos) extends Rulearg { override def fmaposargp = true }
case class Fmaposlistarg(override val thefmaposlist : List[Fmapos]) extends Rulearg {
  override def fmaposlistargp = true
}
case class Fmaarg(override val thefmaarg : Expr) extends Rulearg { override def fmaargp = true }
case class Fmalistarg(override val thefmalistarg : List[Expr]) extends Rulearg { override def fmalistargp = true }
case class Termarg(override val theterm : Expr) extends Rulearg { override def termargp = true }
case class Termlistarg(override val thetermlistarg : List[Expr]) extends Rulearg { override def termlistargp = true }
case class Intsarg(override val theints : List[Int]) extends Rulearg { override def intsargp = true }
case class Namearg(override val thenamearg : String) extends Rulearg { override def nameargp = true }
case class Rulearglist(override val therulearglist : List[Rulearg]) extends Rulearg { override def rulearglistp = true }
case class Progarg(override val theprogarg : Prog) extends Rulearg { override def progargp = true }
/** The position of the formula to split by cases, and the cases chosen. */
case class Casedarg(override val casedpos : Fmapos, override val casedints : List[Int]) extends Rulearg {
  override def casedargp = true
}
/** The position of a quantified formula and the instance for its variables. */
case class Exrarg(override val exrpos : Fmapos, override val exrquant : Quantinput) extends Rulearg {
  override def exrargp = true
}
case class Fmaposargarg(override val thefmapos : Fmapos, override val therulearg : Rulearg) extends Rulearg {
  override def fmaposargargp = true
}
case class Fmafmaposarg(override val thefmaarg : Expr, override val thefmapos : Fmapos) extends Rulearg {
  override def fmafmaposargp = true
}
/** A bound, an invariant and the position of the loop. */
case class Invariantarg(override val invbound : Expr, override val thefmaarg : Expr, override val thefmapos : Fmapos)
  extends Rulearg { override def invariantargp = true }
/** An induction variable with the sequents (antecedent, succedent) for each of its cases. */
case class Varwithvarseqsarg(override val varwithvarseqsvar : Xov,
                             override val varwithvarseqsvarseqs : List[(Xov, (List[Expr], List[Expr]))]) extends Rulearg {
  override def varwithvarseqsargp = true
}
case class Varwithfmavarsarg(override val varwithfmavarsvar : Xov,
                             override val varwithfmavarsfmavars : List[(Expr, Xov)]) extends Rulearg {
  override def varwithfmavarsargp = true
}

/**
 * An induction: its kind, the pre- and postcondition, the variable (or term) inducted on, the
 * instance of the other variables and the order predicate.
 */
case class Indhyparg(override val indtype : Inductiontype, override val precond : Expr, override val postcond : Expr,
                     override val indvar : Expr, override val indsubst : Substlist, override val indpred : Expr)
  extends Rulearg { override def indhypargp = true }
case class Substlistarg(override val substlist : Substlist) extends Rulearg { override def substlistargp = true }
/** The instance of an induction hypothesis and the path of the node it comes from. */
case class Vdinductionarg(override val substlist : Substlist, override val theints : List[Int]) extends Rulearg {
  override def vdinductionargp = true
}

/** The instance of quantified variables: terms, or a program whose assigned variables are the instance. */
abstract class Quantinput extends KivType {
  def quanttermlistp = false
  def extquanttermlistp = false
  def quantprogp = false
  def thequanttermlist : List[Expr] = throw Typeerror(List(simpleClassName + ".thequanttermlist undefined"))
  def thequantprog : Prog = throw Typeerror(List(simpleClassName + ".thequantprog undefined"))
  def discardp : Boolean = throw Typeerror(List(simpleClassName + ".discardp undefined"))
}
case class Quanttermlist(override val thequanttermlist : List[Expr]) extends Quantinput {
  override def quanttermlistp = true
}
case class Quantprog(override val thequantprog : Prog) extends Quantinput { override def quantprogp = true }
/** Terms with whether the quantified formula is discarded, whether they are needed and whether they close the goal. */
case class Extquanttermlist(override val thequanttermlist : List[Expr], override val discardp : Boolean, neededp : Boolean,
                            closingp : Boolean) extends Quantinput {
  override def extquanttermlistp = true
}

/** The kind of an induction: standard (well-founded order of the sort) or another one. */
abstract class Inductiontype extends KivType {
  def standardinductiontypep = false
}
case object Standardinductiontype extends Inductiontype { override def standardinductiontypep = true; def Standardinductiontype = this }
case object Nonstandardinductiontype extends Inductiontype { def Nonstandardinductiontype = this }

/** A lemma of the current base by name, with the instance of its variables. */
case class Lemmaarg(override val lemmanamearg : String, override val substlistarg : Substlist) extends Rulearg {
  override def lemmaargp = true
}

/**
 * A lemma of a specification (or of the current base) with its sequent, the instance of its
 * variables, flags (whether to add its preconditions, whether it is a program lemma, whether it
 * is from the current base, whether to rotate, whether for all places) and the paths to use it at.
 */
case class X0lemmaarg(override val xlemmaargspec : String, override val xlemmaarginst : String,
                      override val xlemmaargname : String, xlemmaargant : List[Expr], override val xlemmaargsuc : List[Expr],
                      override val xlemmaargsulist : Substlist, override val xlemmaargprecondsp : Boolean, progp : Boolean,
                      override val xlemmaargcurrentp : Boolean, rotatep : Boolean, allp : Boolean, paths : List[List[Int]],
                      rest : List[Any]) extends Rulearg {
  override def x0lemmaargp = true
  override def xlemmaargseq : Seq = Seq(xlemmaargant, xlemmaargsuc)
  override def setXlemmaargname(name : String) : Rulearg = copy(xlemmaargname = name)
  override def setXlemmaargsulist(sulist : Substlist) : Rulearg = copy(xlemmaargsulist = sulist)
}

/** The node of the current proof, by its path, whose goal is inserted as a proof lemma. */
case class Prooflemmaarg(override val thetreepath : List[Int]) extends Rulearg

/** Inserts the equation at the position, rotated or not, dropping it or not, at the paths. */
case class Newinserteqarg(override val inserteqfmapos : Fmapos, override val inserteqrotatep : Boolean,
                          override val inserteqdropp : Boolean, override val inserteqpaths : List[List[Int]]) extends Rulearg {
  override def newinserteqargp = true
}

/** A lemma of a specification instance: its sequent, the instance of its variables, a flag, the specification, instance and name. */
case class Speclemmaarg(override val speclemmaargfl1 : List[Expr], override val speclemmaargfl2 : List[Expr],
                        override val speclemmaargsulist : Substlist, override val boolarg : Boolean,
                        override val speclemmaargspec : String, override val speclemmaarginst : String,
                        override val speclemmaargname : String) extends Rulearg {
  override def speclemmaargp = true
  override def speclemmaargseq : Seq = Seq(speclemmaargfl1, speclemmaargfl2)
  override def setSpeclemmaarginst(inst : String) : Rulearg = copy(speclemmaarginst = inst)
}

/** A rewrite lemma by name, whether rotated, and the instance of its variables. */
case class Crewritearg(override val thenamearg : String, override val boolarg : Boolean, override val thesubstlist : Substlist)
  extends Rulearg { override def crewriteargp = true }

/** A sequent (antecedent, succedent) with an instance of its variables. */
case class Flssubstarg(override val theflarg1 : List[Expr], override val theflarg2 : List[Expr],
                       override val theflssubst : Substlist) extends Rulearg { override def flssubstargp = true }

/** Three names (specification, instance, lemma), a flag and an instance. */
case class Exnames3substarg(name1 : String, name2 : String, name3 : String, override val boolarg : Boolean,
                            override val thesubstlist : Substlist) extends Rulearg {
  override def exnames3substargp = true
}

/** Specification and lemma names (no instance) with an instance. */
case class Namessubstarg(name1 : String, name2 : String, override val thesubstlist : Substlist) extends Rulearg
/** Specification and lemma names (no instance), a flag and an instance. */
case class Exnamessubstarg(name1 : String, name2 : String, override val boolarg : Boolean,
                           override val thesubstlist : Substlist) extends Rulearg
/** Three names (specification, instance, lemma) and an instance. */
case class Names3substarg(name1 : String, name2 : String, name3 : String, override val thesubstlist : Substlist)
  extends Rulearg

case class Vararg(override val thevararg : Xov) extends Rulearg { override def varargp = true }
case class Intboolarg(override val intboolintarg : Int) extends Rulearg { override def intboolargp = true }
