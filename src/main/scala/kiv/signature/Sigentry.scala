package kiv.signature

/** An entry of a signature (sort, operation, variable, metavariable), found under its symbol. */
trait Sigentry {
  def entrysym: Symbol
}
