/*
 * Singleton Rule named "SMT (Debug)", whose three flags all differ from RuleQE's.
 */
package kiv.smt

object RuleDebug extends Rule("SMT (Debug)", true, false, true)
