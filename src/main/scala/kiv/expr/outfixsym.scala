package kiv.expr

/**
 * Outfix operations (a[i], ⌈x⌉ ...) are named by their closing bracket, optionally followed
 * by a suffix.
 */
object outfixsym {
  val closingbrackets = "}]⌉⌋⌝⟩⟧⦊"
  def outfixsymp(sym : Symbol) : Boolean = sym.name.nonEmpty && closingbrackets.contains(sym.name.head)
}
