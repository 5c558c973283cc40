package kiv.proof

import kiv.expr.{Expr, Xov}
import kiv.rule.{Fmapos, Rulearg}
import kiv.util.basicfuns.fail
import kiv.util.primitive.detunion

/**
 * A sequent: the antecedent and the succedent formulas. As a tree it is an open premise: its own
 * conclusion and its only premise.
 */
case class Seq(ant : List[Expr], suc : List[Expr]) extends Tree with kiv.latex.LatexSequentSeq
  with kiv.latex.LatexPrintSeq with kiv.latex.LatexHistorySeq with kiv.expr.ConcreteSeq with kiv.expr.CvarsSeq
  with kiv.simplifier.SimpAllEnvNewSeq with kiv.java.RewriteJavaSeq with kiv.expr.FormulaFctSeq with kiv.spec.ApplyMappingSeq with kiv.simplifier.SimplifySimpleSeq with RuleSeq with kiv.lemmabase.ChangeSeq {
  override def seqp = true
  def concl : Seq = this
  def subtr : List[Tree] = Nil
  def premno : Int = 1
  override def prems : List[Seq] = List(this)

  def combine(i : Int, tree : Tree) : Tree = if (i == 1 && tree.concl == this) tree else fail()

  def fmas : List[Expr] = ant ::: suc
  /** True if all formulas are predicate logic formulas. */
  def is_pl_seq : Boolean = fmas.forall(_.is_pl_fma)
  /** The formula of the sequent: the conjunction of the antecedent implies the disjunction of the succedent, closed over the variables. */
  def seq_to_fma(vars : List[Xov]) : Expr = {
    import kiv.expr.exprfuns.{mkcon, mkdis, mkimp}
    import kiv.signature.globalsig.{bool_false, bool_true}
    val succ = suc.reduceRightOption(mkdis).getOrElse(bool_false)
    val phi = if (ant.isEmpty) succ else mkimp(ant.reduceRight(mkcon), succ)
    if (vars.isEmpty) phi else kiv.expr.exprconstrs.mkall(kiv.expr.vlconstrs.mkvl1(vars), phi)
  }

  def emptyseqp : Boolean = ant.isEmpty && suc.isEmpty
  /** All variables of the formulas, in order of occurrence, antecedent first. */
  def vars_seq : List[Xov] = fmas.foldLeft(List[Xov]())((vs, phi) => phi.vrs(vs)).reverse
  def free : List[Xov] = fmas.foldLeft(List[Xov]())((vs, phi) => detunion(vs, phi.free))

  /** The formula at the position (1-based); fails if there is none. */
  def select_fpos(fpos : Fmapos) : Expr = {
    val side = if (fpos.theloc.leftlocp) ant else suc
    if (1 <= fpos.thepos && fpos.thepos <= side.length) side(fpos.thepos - 1) else fail()
  }
  def get_fma_from_fmapos(fpos : Fmapos) : Expr = select_fpos(fpos)
  def get_rulearg_fma(arg : Rulearg) : Expr = select_fpos(arg.thefmapos)

  /** The sequent with the formula at the position replaced. */
  def repl(fpos : Fmapos, phi : Expr) : Seq = {
    select_fpos(fpos)
    if (fpos.theloc.leftlocp) Seq(ant.updated(fpos.thepos - 1, phi), suc)
    else Seq(ant, suc.updated(fpos.thepos - 1, phi))
  }

  /** The induction hypothesis is the last antecedent formula of a goal that has one. */
  def get_indhyppos(goalinfo : Goalinfo) : Int = if (goalinfo.indhypp && ant.nonEmpty) ant.length else fail()
  def get_indhyp(goalinfo : Goalinfo) : Expr = ant(get_indhyppos(goalinfo) - 1)

  /** The conjuncts of the induction hypothesis that are VD induction hypotheses (none without hypothesis). */
  def get_vdindhyps(goalinfo : Goalinfo) : List[Expr] =
    if (goalinfo.indhypp) get_indhyp(goalinfo).split_conjunction.filter(_.vdindhypp) else Nil

  /**
   * Moves the formulas at the positions to the front of their side, in the order given. The tree
   * has the sequent as conclusion and the rotated sequent as its premise.
   */
  def rotate_fmas_tree(poslist : List[Fmapos]) : Tree = {
    def rot(fmas : List[Expr], nos : List[Int]) = nos.map(n => fmas(n - 1)) ::: remove_elems(nos, fmas)
    def remove_elems(nos : List[Int], fmas : List[Expr]) =
      fmas.zipWithIndex.filterNot(x => nos.contains(x._2 + 1)).map(_._1)
    poslist.foreach(select_fpos)
    val (l, r) = poslist.partition(_.theloc.leftlocp)
    val rotated = Seq(rot(ant, l.map(_.thepos)), rot(suc, r.map(_.thepos)))
    treeconstrs.mkvtree(this, List(rotated), Text("rotate"))
  }

  def subst_seq(vars : List[Xov], terms : List[Expr], trp : Boolean, substeqp : Boolean) : Seq =
    Seq(ant.map(_.subst(vars, terms, trp, substeqp)), suc.map(_.subst(vars, terms, trp, substeqp)))

  def remnumexpr : Seq = Seq(ant.map(_.remnumexpr), suc.map(_.remnumexpr))

  /** The formulas that satisfy the test with their positions (1-based), antecedent first. */
  def enumerate_fmas(test : Expr => Boolean) : List[(Expr, Fmapos)] =
    ant.zipWithIndex.collect { case (phi, i) if test(phi) => (phi, Fmapos(kiv.rule.Leftloc, i + 1)) } :::
    suc.zipWithIndex.collect { case (phi, i) if test(phi) => (phi, Fmapos(kiv.rule.Rightloc, i + 1)) }
}

object Seq {
  /** The sequent without formulas. */
  val null_seq : Seq = Seq(Nil, Nil)
}
