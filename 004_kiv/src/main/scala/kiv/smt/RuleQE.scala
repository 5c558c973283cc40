/*
 * Singleton Rule named "SMT (QE)", each flag the opposite of RuleDebug's.
 */
package kiv.smt

object RuleQE extends Rule("SMT (QE)", false, true, false)
