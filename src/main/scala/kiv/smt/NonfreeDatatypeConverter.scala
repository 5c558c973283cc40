package kiv.smt

/** Non-freely generated datatypes are axiomatized with an equivalence relation instead of equality. */
object NonfreeDatatypeConverter {
  val eqOpSymbol: Symbol = Symbol("≈")
}
