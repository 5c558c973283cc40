package kiv.rule

import kiv.expr.{Ap, Expr, variables}
import kiv.kivstate.Devinfo
import kiv.proof.{Goalinfo, Seq, Text, Tree}
import kiv.proof.treeconstrs.mkvtree
import kiv.util.basicfuns.fail

/**
 * The rule "constructor cut" on a free variable of a generated sort (its argument, Vararg): one
 * premise per constructor of the generation of the sort, the variable replaced by the constructor
 * applied to new variables, so that the cases of the constructors are all covered.
 */
object constructorcutrule {

  /** The constructors of the generation of the variable's sort in the specification of the unit. */
  private def constructors(arg : Rulearg, seq : Seq, devinfo : Devinfo) : List[Expr] = {
    if (!arg.varargp || !seq.free.contains(arg.thevararg)) fail()
    val x = arg.thevararg
    devinfo.devinfosysinfo.sysdatas.dataspec.specgens.find(_.gensortlist.contains(x.typ)) match {
      case Some(gen) => gen.genconstlist ::: gen.genfctlist
      case None => fail()
    }
  }

  def constructor_cut_test(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Testresult = Notestres
  def constructor_cut_test_arg(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo, arg : Rulearg) : Testresult =
    kiv.util.basicfuns.orl({ constructors(arg, seq, devinfo); Oktestres }, Notestres)
  def constructor_cut_rule(seq : Seq, goalinfo : Goalinfo, testres : Testresult, devinfo : Devinfo) : Ruleresult = fail()

  /** The terms the variable is replaced by in the premises: each constructor applied to new variables. */
  def constructor_cases(arg : Rulearg, seq : Seq, devinfo : Devinfo) : List[Expr] = {
    val specvars = devinfo.devinfosysinfo.sysdatas.dataspec.specvars
    constructors(arg, seq, devinfo).map(c =>
      if (!c.typ.funtypep) c
      else Ap(c, variables.get_new_vars_for_sorts(c.typ.typelist, c.typ.typelist.map(_ => false), seq.variables, specvars)))
  }

  def constructor_cut_rule_arg(seq : Seq, goalinfo : Goalinfo, testres : Testresult, devinfo : Devinfo, arg : Rulearg) : Ruleresult = {
    val prems = constructor_cases(arg, seq, devinfo).map(t => seq.subst_seq(List(arg.thevararg), List(t), true, false))
    Ruleresult("constructor cut", mkvtree(seq, prems, Text("constructor cut")), Refineredtype, arg, Emptyrestarg, testres)
  }

  def update_constructor_cut_rule(tree : Tree, goalinfo : Goalinfo, rulerestarg : Rulerestarg) : List[Goalinfo] =
    RuleGenerator.generic_update_fun(tree, goalinfo, rulerestarg)
}
