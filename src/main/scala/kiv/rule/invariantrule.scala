package kiv.rule

import kiv.expr.{Ap, Box, Dia, Expr, Sdia, variables}
import kiv.expr.exprfuns.{mkcon, mkeq, mkneg}
import kiv.kivstate.Devinfo
import kiv.lemmabase.SpeclemmabasesList._
import kiv.prog.While
import kiv.prog.progfct.mkcprogfma
import kiv.proof.{Goalinfo, Seq, Text, Tree}
import kiv.proof.treeconstrs.mkvtree
import kiv.signature.globalsig
import kiv.util.basicfuns.{fail, orl}

/**
 * The rule "invariant right" on a while loop leading a program formula of the succedent, always
 * with its argument: the invariant and the position (Fmafmaposarg) for a box, the bound as well
 * (Invariantarg) for a diamond or strong diamond. Premises: the invariant holds at the start; the
 * loop body keeps it (and lowers the bound); at the exit it gives the rest of the formula.
 */
object invariantrule {

  /** The formula at the position with its leading while loop, if the argument fits it. */
  private def while_fma(seq : Seq, arg : Rulearg) : Expr = {
    if (!(arg.fmafmaposargp || arg.invariantargp) || !arg.thefmapos.theloc.rightlocp ||
        arg.thefmapos.thepos < 1 || arg.thefmapos.thepos > seq.suc.length) fail()
    val phi = seq.select_fpos(arg.thefmapos)
    if (!phi.progfmap) fail()
    phi.split_leadingstm match {
      case psi @ Box(_ : While, _) if arg.fmafmaposargp => psi
      case psi @ (Dia(_ : While, _) | Sdia(_ : While, _)) if arg.invariantargp => psi
      case _ => fail()
    }
  }

  def invariant_r_test(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Testresult = Notestres
  def invariant_r_test_arg(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo, arg : Rulearg) : Testresult =
    orl({ while_fma(seq, arg); Oktestres }, Notestres)
  def invariant_r_rule(seq : Seq, goalinfo : Goalinfo, testres : Testresult, devinfo : Devinfo) : Ruleresult = fail()

  def invariant_r_rule_arg(seq : Seq, goalinfo : Goalinfo, testres : Testresult, devinfo : Devinfo, arg : Rulearg) : Ruleresult = {
    val psi = while_fma(seq, arg)
    val loop = psi.prog
    val inv = arg.thefmaarg
    val step = if (arg.invariantargp) {
      val bound = arg.invbound
      val sysinfo = devinfo.devinfosysinfo
      val less_preds = sysinfo.sysdatas.speclemmabases.lprds_of_specbases ::: devinfo.devinfobase.get_lprds_from_base
      val less = orl(variables.get_less_pred(bound, less_preds),
                     if (bound.typ == globalsig.nat_type) globalsig.nat_less else fail())
      val n = variables.get_new_vars_for_sorts(List(bound.typ), List(false), seq.variables ::: psi.variables, Nil).head
      Seq(List(mkeq(bound, n), loop.bxp, inv), List(mkcprogfma(psi, loop.prog, mkcon(inv, Ap(less, List(bound, n))))))
    } else Seq(List(loop.bxp, inv), List(mkcprogfma(psi, loop.prog, inv)))
    val prems = List(seq.repl(arg.thefmapos, inv), step, Seq(List(mkneg(loop.bxp), inv), List(psi.fma)))
    Ruleresult("invariant right", mkvtree(seq, prems, Text("invariant right")), Refineredtype, arg,
               Fmaposrestarg(arg.thefmapos), testres)
  }

  def update_invariant_r_rule(tree : Tree, goalinfo : Goalinfo, rulerestarg : Rulerestarg) : List[Goalinfo] =
    RuleGenerator.generic_update_fun(tree, goalinfo, rulerestarg)
}
