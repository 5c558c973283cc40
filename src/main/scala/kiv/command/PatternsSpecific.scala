package kiv.command

import kiv.heuristic.{Modulespecific, Specific}

/** The patterns module's part of a pattern entry. */
trait PatternsSpecific {
  this: Specific =>
}

/** The patterns module's part of the module specific patterns. */
trait PatternsModulespecific {
  this: Modulespecific =>
}
