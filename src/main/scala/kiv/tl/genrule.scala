package kiv.tl

import kiv.util.Hashval

object genrule {
  def r_make[A, B](name : String, func : Tlstate[A] => List[(String, () => Tlstate[B])], hash : Hashval) : Tlrule[A, B] =
    new Tlrule(hash, name, func)

  def r_set_name[A, B](name : String, rule : Tlrule[A, B]) : Tlrule[A, B] = new Tlrule(rule.r_hash, name, rule.r_func)

  def primr_set_name[A, R](name : String, rule : Primrule[A, R]) : Primrule[A, R] = rule.copy(primr_name = name)

  /** The rule under the given kind and name, its options named by the rule. */
  def r_to_nhr[A, B](hash : Hashval, name : String, rule : Tlrule[A, B]) : Tlrule[A, B] =
    new Tlrule(hash, name, (state : Tlstate[A]) => rule.r_func(state).map(opt => (name, opt._2)))

  /**
   * Marks the variant of a rule that produces a disjunctive (conjunctive) form. The states record
   * no preferred form, so the variant stays the same rule; r_or2 tries the variants in turn.
   */
  def primr_dnfp[A, R](rule : Primrule[A, R]) : Primrule[A, R] = rule
  def primr_cnfp[A, R](rule : Primrule[A, R]) : Primrule[A, R] = rule
}
