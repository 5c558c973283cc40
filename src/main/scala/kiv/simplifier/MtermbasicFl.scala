package kiv.simplifier

/** The rule-net module's part of formula lists. */
trait MtermbasicFl {
  this: kiv.expr.Fl =>
}
