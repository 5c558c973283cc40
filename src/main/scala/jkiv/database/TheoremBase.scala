package jkiv.database

/** The theorems of a unit as the GUI shows them. */
class TheoremBase(val unit: Unit)
