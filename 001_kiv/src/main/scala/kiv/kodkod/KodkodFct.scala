/*
 * Runs bounded counterexample searches on theorems of the current unit's lemma base, leaving out
 * axioms. Each named lemma's sequent becomes one formula, which goes to checkTheorem with the spec
 * name and the configured minimum scope, maximum scope and solver timeout. The outcome is shown
 * through show_info_fail, either for one theorem or as one combined report.
 */
package kiv.kodkod

import kiv.lemmabase.{basicfuns => _, _}
import kiv._
import kiv.kivstate.Devinfo
import kiv.util._
import CounterexampleSearch._

trait KodkodFctDevinfo {
  this: Devinfo =>
  def kodkod_check_theorem(name: String) : Unit = {
    val unit_info = get_unitinfo
    val base = unit_info.unitinfobase
    val golem = base.thelemmas.filterNot(_.is_axiom)
    if (golem.isEmpty) basicfuns.show_info_fail("This base contains no theorems.")
    // The name is looked up only among non-axiom lemmas.
    val lemma = golem.get_lemma(name)
    val specname = unit_info.unitinfoname.name
    val theorem = lemma.thelemma.seq_to_fma(List())
    val result = checkTheorem(this, specname, theorem, config.kodkod.MIN_SCOPE,
      config.kodkod.MAX_SCOPE, config.kodkod.SOLVER_TIMEOUT_MS)
    val msg = result.resultMsg
    basicfuns.show_info_fail(msg)
  }

  def kodkod_check_theorems(names : List[String]) : Unit = {
    val unit_info = get_unitinfo
    val base = unit_info.unitinfobase
    val golem = base.thelemmas.filterNot(_.is_axiom)
    if (golem.isEmpty) basicfuns.show_info_fail("This base contains no theorems.")
    val specname = unit_info.unitinfoname.name
    // Names are checked in list order, each paired with its result for the report.
    val results = names.map { name =>
      val lemma = golem.get_lemma(name)
      val theorem = lemma.thelemma.seq_to_fma(List())
      val result = checkTheorem(this, specname, theorem, config.kodkod.MIN_SCOPE,
        config.kodkod.MAX_SCOPE, config.kodkod.SOLVER_TIMEOUT_MS)
      (name, result)
    }
    // Every result but "no counterexample up to max scope" is reported, so timeouts, capacity
    // limits and solver errors also appear in the message.
    val cxs = results.filterNot(r => r._2 == ScopeLimit)
    // theorem name, underlined with dashes, followed by the check result
    val msgs = cxs.map(cx =>
      "\n" + cx._1 + "\n" + (cx._1.map(_ => '-')) + "\n" +cx._2.resultMsg + "\n")
    // With nothing to report, the summary gives the limits, for example "scope <= 5. Timeout:
    // 1000ms." for those settings.
    val msg = if (msgs.isEmpty)
      "All Theorems checked, no counterexample found for scope <= " +
        config.kodkod.MAX_SCOPE + ". Timeout: " +
        config.kodkod.SOLVER_TIMEOUT_MS + "ms."
    else
      // The else branch is reached only when msgs is non-empty, so reduceLeft cannot fail here.
      msgs.reduceLeft(_ + _)
    basicfuns.show_info_fail(msg)
  }
}
