package kiv.tl

import kiv.basic.Typeerror
import kiv.expr.Expr
import kiv.mvmatch.{PatExpr, PatMatch, PatTlseq}
import kiv.util.{Hashval, KivType, basicfuns}

/** Rules from equivalence lemmas lhs <-> rhs, and ways to combine rules. */
object operatorfct {
  /** The kind of formula a pattern (or the goal formula of a PatTlseq) applies to, by its top constructor. */
  def pattern_hashval(pat : Any) : Hashval = pat match {
    case PatTlseq(_, phipat) => pattern_hashval(phipat)
    case p : KivType => Hashval(p.simpleClassName.stripPrefix("Pat").toLowerCase)
    case _ => throw Typeerror(List("operatorfct.pattern_hashval: no pattern " + pat))
  }

  private def lemma_sides(name : String, lem : PatExpr) : (PatExpr, PatExpr) = lem.pattermlist match {
    case List(lhs, rhs) => (lhs, rhs)
    case _ => throw Typeerror(List("operatorfct: lemma " + name + " is no equivalence"))
  }

  /**
   * The goal formula matching lhs is replaced by rhs, instantiated with the match and the
   * instances the side parameter computes (delayed until the rule is applied).
   */
  def primr_pmlem(name : String, lem : PatExpr, sparam : param.Sparam) : Primrule[Tlseq, () => Tlstate[List[PatMatch]]] = {
    val (lhs, rhs) = lemma_sides(name, lem)
    Primrule(pattern_hashval(lhs), name,
             (state : Tlstate[Tlseq]) => sparam(state.setSt_obj(lhs.patmatch(state.st_obj.phi, Nil))),
             (state : Tlstate[Tlseq], app : () => Tlstate[List[PatMatch]]) =>
               state.setSt_obj(Tlseq(state.st_obj.env, param.inst(rhs, app().st_obj).asInstanceOf[Expr])))
  }

  def primr_mlem(name : String, lem : PatExpr) : Primrule[Tlseq, () => Tlstate[List[PatMatch]]] =
    primr_pmlem(name, lem, (state : Tlstate[List[PatMatch]]) => () => state)

  /** As primr_pmlem, then the result is treated further by fun. */
  def primr_pmlem_pre(name : String, lem : PatExpr, sparam : param.Sparam, fun : Tlstate[Tlseq] => Tlstate[Tlseq])
  : Primrule[Tlseq, () => Tlstate[List[PatMatch]]] = {
    val rule = primr_pmlem(name, lem, sparam)
    rule.copy(primr_appfunc = (state : Tlstate[Tlseq], app : () => Tlstate[List[PatMatch]]) => fun(rule.primr_appfunc(state, app)))
  }

  def primr_mlem_pre(name : String, lem : PatExpr, fun : Tlstate[Tlseq] => Tlstate[Tlseq])
  : Primrule[Tlseq, () => Tlstate[List[PatMatch]]] =
    primr_pmlem_pre(name, lem, (state : Tlstate[List[PatMatch]]) => () => state, fun)

  /** The options of the first rule that applies. */
  def r_or2[A, B](rule1 : Tlrule[A, B], rule2 : Tlrule[A, B]) : Tlrule[A, B] =
    new Tlrule(rule1.r_hash, rule1.r_name, (state : Tlstate[A]) =>
      basicfuns.orl({ val opts = rule1.r_func(state); if (opts.isEmpty) basicfuns.fail() else opts },
                    rule2.r_func(state)))

  def rfun_or2[A, B](fun1 : Tlstate[A] => Tlstate[B], fun2 : Tlstate[A] => Tlstate[B]) : Tlstate[A] => Tlstate[B] =
    (state : Tlstate[A]) => basicfuns.orl(fun1(state), fun2(state))

  /** The function, or the state unchanged where it fails. */
  def rfun_opt[A](fun : Tlstate[A] => Tlstate[A]) : Tlstate[A] => Tlstate[A] =
    (state : Tlstate[A]) => basicfuns.orl(fun(state), state)
}
