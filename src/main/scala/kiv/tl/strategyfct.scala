package kiv.tl

import kiv.basic.Typeerror
import kiv.expr.{Ap, Expr}
import kiv.mvmatch.{PatExpr, PatExprmatch, PatMatch}
import kiv.signature.globalsig
import kiv.util.basicfuns

/** Strategies from monotonicity lemmas. */
object strategyfct {
  /**
   * A lemma  (true -> $Phi1) -> (true -> $Phi2)  ->  (($Env -> ctxt[$Phi1]) -> ($Env -> ctxt[$Phi2])):
   * down matches  $Env -> ctxt[$Phi1]  against the goal and gives the goal  true -> Phi1; up puts
   * the new formula of that goal for $Phi1 into the context.
   */
  def primsublem(name : String, lem : PatExpr) : Primsublem = {
    val (envpat, ctxtpat) = lem.pattermlist match {
      case List(_, concl) => concl.pattermlist match {
        case List(from, _) => from.pattermlist match {
          case List(e, c) => (e, c)
          case _ => throw Typeerror(List("strategyfct: lemma " + name + " has no context"))
        }
        case _ => throw Typeerror(List("strategyfct: lemma " + name + " is no implication"))
      }
      case _ => throw Typeerror(List("strategyfct: lemma " + name + " is no implication"))
    }
    // the match of the formula in the context: the one binding made by matching the context
    def inner(mt : List[PatMatch], envmt : List[PatMatch]) : PatMatch =
      mt.filter(m => m.exprmatchp && !envmt.contains(m)) match {
        case List(m) => m
        case _ => throw Typeerror(List("strategyfct: lemma " + name + " has no formula in its context"))
      }
    Primsublem(name,
      (state : Tlstate[Tlseq]) => {
        val envmt = envpat.patmatch(state.st_obj.env, Nil)
        val mt = ctxtpat.patmatch(state.st_obj.phi, envmt)
        (state.setSt_obj(Tlseq(globalsig.bool_true, inner(mt, envmt).exprmatchexpr)), mt)
      },
      (state : Tlstate[Tlseq], mt : List[PatMatch], rulestate : Tlstate[Tlseq]) => {
        val envmt = envpat.patmatch(state.st_obj.env, Nil)
        val m = inner(mt, envmt)
        val newmt = mt.map(m0 => if (m0 == m) PatExprmatch(m.exprmatchmv, rulestate.st_obj.phi) else m0)
        rulestate.setSt_obj(Tlseq(state.st_obj.env, param.inst(ctxtpat, newmt).asInstanceOf[Expr]))
      })
  }

  /** The subformula at the path (argument numbers from 1); fails if there is none. */
  def expr_at_path(phi : Expr, path : List[Int]) : Expr = path match {
    case Nil => phi
    case i :: rest =>
      if (phi.app && 1 <= i && i <= phi.termlist.length) expr_at_path(phi.termlist(i - 1), rest)
      else basicfuns.fail()
  }

  def replace_at_path(phi : Expr, path : List[Int], sub : Expr) : Expr = path match {
    case Nil => sub
    case i :: rest => Ap(phi.fct, phi.termlist.updated(i - 1, replace_at_path(phi.termlist(i - 1), rest, sub)))
  }

  private def down_path(state : Tlstate[Tlseq], path : List[Int]) : Tlstate[Tlseq] =
    state.setSt_obj(Tlseq(state.st_obj.env, expr_at_path(state.st_obj.phi, path)))

  private def up_path(state : Tlstate[Tlseq], path : List[Int], rulestate : Tlstate[Tlseq]) : Tlstate[Tlseq] =
    rulestate.setSt_obj(Tlseq(state.st_obj.env, replace_at_path(state.st_obj.phi, path, rulestate.st_obj.phi)))

  /** The strategy applied to the subformula at the path of the goal formula. */
  def s_path_prefix(path : List[Int], strat : Strategy[Tlseq, Tlseq]) : Strategy[Tlseq, Tlseq] =
    new Strategy(strat.s_hash, (rule : Tlrule[Tlseq, Tlseq]) => {
      val srule = strat.s_func(rule)
      new Tlrule(srule.r_hash, srule.r_name, (state : Tlstate[Tlseq]) =>
        srule.r_func(down_path(state, path)).map(opt => (opt._1, () => up_path(state, path, opt._2()))))
    })

  /** The lemma applied to the subformula at the path of the goal formula. */
  def prims_path_prefix(path : List[Int], prims : Primsublem) : Primsublem =
    Primsublem(prims.prims_name,
      (state : Tlstate[Tlseq]) => prims.prims_downfun(down_path(state, path)),
      (state : Tlstate[Tlseq], mt : List[PatMatch], rulestate : Tlstate[Tlseq]) =>
        up_path(state, path, prims.prims_upfun(down_path(state, path), mt, rulestate)))
}
