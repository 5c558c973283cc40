package kiv.rule

import kiv.expr.{All, Ex, Expr, Vl1, Xov, variables}
import kiv.expr.exprfuns.{mkcon, mkdis, mkimp, mkneg}
import kiv.kivstate.Devinfo
import kiv.prog.{Abort, Por, Prog, Vardecl, Vblock, Vdl1}
import kiv.prog.progfct.mkcprogfma
import kiv.proof.{Goalinfo, Seq}
import kiv.util.primitive.detunion

/**
 * The rules that split a program choice p1 or p2 into one premise per branch. A choice splits
 * where every run must be considered: in a diamond on the left (one premise per branch the run may
 * take), in a box or strong diamond on the right (the formula must hold for both branches).
 */
object chooserule {

  def split_modality_p(leftp : Boolean, phi : Expr) : Boolean =
    if (leftp) phi.diap else phi.boxp || phi.sdiap

  /** A choice formula that splits on its side. */
  def or_split_p(leftp : Boolean)(phi : Expr) : Boolean =
    phi.progfmap && phi.prog.porp && split_modality_p(leftp, phi)

  /**
   * The formula at the argument's position (on the rule's side) passes the test; no argument
   * means the first formula of the side, as for the conditional rules.
   */
  def split_test_arg(leftp : Boolean, test : Expr => Boolean)(seq : Seq, arg : Rulearg) : Testresult = {
    val loc = if (leftp) Leftloc else Rightloc
    val fpos = if (arg.fmaposargp) arg.thefmapos else Fmapos(loc, 1)
    val fmas = if (leftp) seq.ant else seq.suc
    if ((arg.fmaposargp || arg.emptyargp) && fpos.theloc == loc &&
        fpos.thepos >= 1 && fpos.thepos <= fmas.length && test(fmas(fpos.thepos - 1)))
      Oktestres
    else Notestres
  }

  /** The branches of a choice, p1 or (p2 or p3) giving p1, p2, p3. */
  def branches(p : Prog) : List[Prog] = p match {
    case Por(p1, p2) => branches(p1) ::: branches(p2)
    case _ => List(p)
  }

  def or_split_l_test_arg(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo, arg : Rulearg) : Testresult =
    split_test_arg(true, or_split_p(true))(seq, arg)
  def or_split_r_test_arg(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo, arg : Rulearg) : Testresult =
    split_test_arg(false, or_split_p(false))(seq, arg)

  /** The rule with argument; no argument means the first formula of the side. */
  def split_rule_arg(leftp : Boolean, name : String, modify : Expr => List[Expr])
      (seq : Seq, goalinfo : Goalinfo, testres : Testresult, devinfo : Devinfo, arg : Rulearg) : Ruleresult = {
    val arg1 = if (arg.emptyargp) Fmaposarg(Fmapos(if (leftp) Leftloc else Rightloc, 1)) else arg
    val mod = (phi : Expr, rest : Seq, d : Devinfo) => modify(phi)
    if (leftp) RuleGenerator.gen_l_rule_arg(name, mod)(seq, goalinfo, testres, devinfo, arg1)
    else RuleGenerator.gen_r_rule_arg(name, mod)(seq, goalinfo, testres, devinfo, arg1)
  }

  /** One formula per branch, with the modality and the formula after the program kept. */
  def or_split_fmas(phi : Expr) : List[Expr] = branches(phi.prog).map(mkcprogfma(phi, _, phi.fma))

  private def pred(test : Expr => Boolean) = (phi : Expr, d : Devinfo) => test(phi)
  def split_test(leftp : Boolean, test : Expr => Boolean) : (Seq, Goalinfo, Devinfo) => Testresult =
    if (leftp) RuleGenerator.gen_test_left(pred(test)) else RuleGenerator.gen_test_right(pred(test))
  /** The rule without argument applies to the first formula of the side that passes the test. */
  def split_rule(leftp : Boolean, name : String, test : Expr => Boolean, modify : Expr => List[Expr])
      : (Seq, Goalinfo, Testresult, Devinfo) => Ruleresult =
    if (leftp) RuleGenerator.gen_rule_left(name, pred(test), split_rule_arg(leftp, name, modify) _)
    else RuleGenerator.gen_rule_right(name, pred(test), split_rule_arg(leftp, name, modify) _)

  /** The rule of the name for the formulas that pass the test, each replaced by the formulas modify gives, one premise each. */
  def split_rulewrapper(leftp : Boolean, name : String, test : Expr => Boolean, modify : Expr => List[Expr]) : RuleWrapper =
    new RuleWrapper(name, Set(kiv.proof.Maingoaltype), split_test(leftp, test), split_rule(leftp, name, test, modify),
                    (seq, goalinfo, devinfo, arg) => split_test_arg(leftp, test)(seq, arg),
                    split_rule_arg(leftp, name, modify) _, RuleGenerator.generic_update_fun _)

  def or_rule(leftp : Boolean, name : String) : RuleWrapper = split_rulewrapper(leftp, name, or_split_p(leftp), or_split_fmas)

  /*
   * choose x with b in p ifnone q: the program p runs with local variables x chosen such that b
   * holds; if there are none, q runs (abort for a choose without ifnone). The chosen values are
   * new variables x0 handed to p as the local variables of a block let x = x0 in p. On the side
   * where every choice must be considered (box or strong diamond on the right, diamond on the left)
   * x0 stay free, else they are bound; the ifnone case is a premise of its own where the sides split.
   */
  def choose_p(phi : Expr) : Boolean = phi.progfmap && (phi.prog.choosep || phi.prog.fullchoosep)

  def choose_fmas(leftp : Boolean)(phi : Expr, restseq : Seq, devinfo : Devinfo) : List[Expr] = {
    val ch = phi.prog
    val xs = ch.choosevl.varlist1
    val xs0 = variables.get_new_static_vars_if_needed(xs, detunion(detunion(phi.vars_fma, restseq.variables), xs), devinfo)
    val b0 = ch.bxp.replace(xs, xs0, false)
    val run = mkcprogfma(phi, Vblock(Vdl1(xs.lazyZip(xs0).map((x : Xov, x0 : Xov) => Vardecl(x, x0))), ch.prog), phi.fma)
    val ifnone = if (ch.fullchoosep) ch.prog2 else Abort
    val none = mkneg(Ex(Vl1(xs), ch.bxp))
    val nonerun = mkcprogfma(phi, ifnone, phi.fma)
    val abortp = ifnone == Abort
    if (!leftp) {
      if (phi.diap) List(if (abortp) Ex(Vl1(xs0), mkcon(b0, run)) else mkdis(Ex(Vl1(xs0), mkcon(b0, run)), mkcon(none, nonerun)))
      else if (abortp) (if (phi.sdiap) List(Ex(Vl1(xs), ch.bxp)) else Nil) ::: List(mkimp(b0, run))
      else List(mkimp(b0, run), mkimp(none, nonerun))
    } else {
      if (phi.diap) mkcon(b0, run) :: (if (abortp) Nil else List(mkcon(none, nonerun)))
      else if (abortp) List(if (phi.sdiap) mkcon(Ex(Vl1(xs), ch.bxp), All(Vl1(xs0), mkimp(b0, run))) else All(Vl1(xs0), mkimp(b0, run)))
      else List(mkcon(All(Vl1(xs0), mkimp(b0, run)), mkimp(none, nonerun)))
    }
  }

  /** The rule with argument; no argument means the first formula of the side. */
  def choose_rule_arg(leftp : Boolean, name : String) : (Seq, Goalinfo, Testresult, Devinfo, Rulearg) => Ruleresult =
    if (leftp) RuleGenerator.gen_l_rule_arg(name, choose_fmas(true)) else RuleGenerator.gen_r_rule_arg(name, choose_fmas(false))

  def choose_rule(leftp : Boolean, name : String) : RuleWrapper = {
    val pred = (phi : Expr, d : Devinfo) => choose_p(phi)
    new RuleWrapper(name, Set(kiv.proof.Maingoaltype),
                    if (leftp) RuleGenerator.gen_test_left(pred) else RuleGenerator.gen_test_right(pred),
                    if (leftp) RuleGenerator.gen_rule_left(name, pred, choose_rule_arg(leftp, name))
                    else RuleGenerator.gen_rule_right(name, pred, choose_rule_arg(leftp, name)),
                    (seq, goalinfo, devinfo, arg) => split_test_arg(leftp, choose_p)(seq, arg),
                    choose_rule_arg(leftp, name), RuleGenerator.generic_update_fun _)
  }
}
