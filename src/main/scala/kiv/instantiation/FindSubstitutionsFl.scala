package kiv.instantiation

/** The instantiation module's part of formula lists. */
trait FindSubstitutionsFl {
  this: kiv.expr.Fl =>
}
