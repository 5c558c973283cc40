package kiv.spec

/**
 * testV21V22 is a mutable global, so setting it affects every later reader until it is set back.
 */
object XTheorem {

  /**
   * Global switch, off by default. It is global because the condition it
   * stands for can only be checked at the top node of a proof tree.
   */
   var testV21V22 = false
}
