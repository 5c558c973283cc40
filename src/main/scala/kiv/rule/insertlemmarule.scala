package kiv.rule

import kiv.expr.Expr
import kiv.expr.exprfuns.mkimp
import kiv.expr.formulafct.{mk_conjunction, mk_disjunction}
import kiv.kivstate.Devinfo
import kiv.proof.{Fmainfo, Goalinfo, Seq, Text, Tree}
import kiv.proof.treeconstrs.mkvtree
import kiv.util.basicfuns.{fail, orl}

/**
 * The rules "insert lemma" and "insert elim lemma" with a Lemmaarg (the name of a lemma of the
 * theorem base and a substitution): the lemma, instantiated, goes as one formula (the conjunction
 * of its antecedent implies the disjunction of its succedent) in front of the antecedent.
 * An elimination lemma is inserted only where it applies: its instance has no variable that the
 * goal lacks, and the goal does not hold it already.
 */
object insertlemmarule {

  /** The instance of the lemma of the argument as a formula. */
  private def lemma_fma(arg : Rulearg, devinfo : Devinfo) : Expr = {
    if (!arg.lemmaargp) fail()
    val linfo = devinfo.devinfobase.theseqlemmas.find(_.lemmaname == arg.lemmanamearg).getOrElse(fail())
    val theta = arg.substlistarg
    val lem = linfo.thelemma.subst_seq(theta.suvarlist, theta.sutermlist, true, false)
    mkimp(mk_conjunction(lem.ant), mk_disjunction(lem.suc))
  }

  private def elim_fma(seq : Seq, arg : Rulearg, devinfo : Devinfo) : Expr = {
    val phi = lemma_fma(arg, devinfo)
    if (phi.free.forall(seq.free.contains) && !seq.ant.contains(phi)) phi else fail()
  }

  private def insert(name : String, phi : Expr, seq : Seq, testres : Testresult, arg : Rulearg) : Ruleresult =
    Ruleresult(name, mkvtree(seq, List(Seq(phi :: seq.ant, seq.suc)), Text(name)), Refineredtype, arg, Emptyrestarg, testres)

  def insert_lemma_test(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Testresult = Notestres
  def insert_lemma_test_arg(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo, arg : Rulearg) : Testresult =
    orl({ lemma_fma(arg, devinfo); Oktestres }, Notestres)
  def insert_lemma_rule(seq : Seq, goalinfo : Goalinfo, testres : Testresult, devinfo : Devinfo) : Ruleresult = fail()
  def insert_lemma_rule_arg(seq : Seq, goalinfo : Goalinfo, testres : Testresult, devinfo : Devinfo, arg : Rulearg) : Ruleresult =
    insert("insert lemma", lemma_fma(arg, devinfo), seq, testres, arg)

  def insert_elim_lemma_test_arg(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo, arg : Rulearg) : Testresult =
    orl({ elim_fma(seq, arg, devinfo); Oktestres }, Notestres)
  def insert_elim_lemma_rule_arg(seq : Seq, goalinfo : Goalinfo, testres : Testresult, devinfo : Devinfo, arg : Rulearg) : Ruleresult =
    insert("insert elim lemma", elim_fma(seq, arg, devinfo), seq, testres, arg)

  /** The inserted formula gets a fresh info in front of the antecedent. */
  def update_insert_lemma(tree : Tree, goalinfo : Goalinfo, restarg : Rulerestarg) : List[Goalinfo] =
    List(goalinfo.setAntfmainfos(Fmainfo.default_fmainfo :: goalinfo.antfmainfos))
}
