package kiv.tl

import kiv.basic.Typeerror
import kiv.expr.{Expr, Xov}
import kiv.instantiation.applypatmatch
import kiv.mvmatch.{PatExpr, PatMatch, PatPair, PatTlseq, PatVl, PatVlmatch}
import kiv.util.basicfuns

/**
 * Side parameters of lemma rules: a function computes the instances of some metavariables of the
 * lemma (the output pattern) from the instances of others (the input pattern). Patterns are
 * metavariables or expression patterns, paired with PatPair (objects: pairs) or PatTlseq (Tlseqs).
 */
object param {
  type Sparam = Tlstate[List[PatMatch]] => (() => Tlstate[List[PatMatch]])

  /** The instance of the pattern under the matches. */
  def inst(pat : Any, mt : List[PatMatch]) : Any = pat match {
    case PatPair(pat1, pat2) => (inst(pat1, mt), inst(pat2, mt))
    case PatTlseq(envpat, phipat) => Tlseq(inst(envpat, mt).asInstanceOf[Expr], inst(phipat, mt).asInstanceOf[Expr])
    case _ =>
      mt.find(m => (m.progmatchp && m.progmatchmv == pat) || (m.vlmatchp && m.vlmatchmv == pat) ||
                   (m.flmatchp && m.flmatchmv == pat)) match {
        case Some(m) => if (m.progmatchp) m.progmatchprog else if (m.vlmatchp) m.vlmatchvl else m.flmatchfl
        case None => pat match {
          case patexpr : PatExpr => applypatmatch.apply_patmatch_exprlist(List(patexpr), mt).head
          case _ => throw Typeerror(List("param.inst: no pattern " + pat))
        }
      }
  }

  /** The matches extended by matching the pattern against the object (fails if they don't match). */
  def bind(pat : Any, obj : Any, mt : List[PatMatch]) : List[PatMatch] = (pat, obj) match {
    case (PatPair(pat1, pat2), (obj1, obj2)) => bind(pat2, obj2, bind(pat1, obj1, mt))
    case (PatTlseq(envpat, phipat), Tlseq(env, phi)) => bind(phipat, phi, bind(envpat, env, mt))
    case (patexpr : PatExpr, expr : Expr) => patexpr.patmatch(expr, mt)
    case (patvl : PatVl, vl : List[_]) => PatVlmatch(patvl, vl.asInstanceOf[List[Xov]]) :: mt
    case _ => basicfuns.fail()
  }

  /** The test gets the state with the input instance; its result state gives the output instance. */
  def mksparam_state[A, B](pin : Any, pout : Any, tst : Tlstate[A] => (() => Tlstate[B])) : Sparam =
    (state : Tlstate[List[PatMatch]]) => {
      val mt = state.st_obj
      val app = tst(state.setSt_obj(inst(pin, mt).asInstanceOf[A]))
      () => {
        val res = app()
        res.setSt_obj(bind(pout, res.st_obj, mt))
      }
    }

  /** The test gets the input instance and gives (delayed) the output instance. */
  def mksparam[A, B](pin : Any, pout : Any, tst : A => (() => B)) : Sparam =
    (state : Tlstate[List[PatMatch]]) => {
      val mt = state.st_obj
      val app = tst(inst(pin, mt).asInstanceOf[A])
      () => state.setSt_obj(bind(pout, app(), mt))
    }

  /** As mksparam, with a computation that always applies. */
  def mksparam_app[A, B](pin : Any, pout : Any, app : A => B) : Sparam =
    mksparam(pin, pout, (obj : A) => () => app(obj))

  /** Only a test on the input instance; the matches stay as they are. */
  def mksparam_tst[A](pin : Any, tst : A => Boolean) : Sparam =
    (state : Tlstate[List[PatMatch]]) =>
      if (tst(inst(pin, state.st_obj).asInstanceOf[A])) () => state else basicfuns.fail()

  /** A rule replacing a goal matching lhs by the instance of rhs, under the side parameter. */
  def pprimrule(name : String, lhs : PatTlseq, rhs : PatTlseq, sparam : Sparam) : Primrule[Tlseq, () => Tlstate[List[PatMatch]]] =
    Primrule(operatorfct.pattern_hashval(lhs), name,
             (state : Tlstate[Tlseq]) => sparam(state.setSt_obj(bind(lhs, state.st_obj, Nil))),
             (state : Tlstate[Tlseq], app : () => Tlstate[List[PatMatch]]) =>
               state.setSt_obj(inst(rhs, app().st_obj).asInstanceOf[Tlseq]))
}
