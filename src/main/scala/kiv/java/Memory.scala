/*
 * Empty traits whose self-types restrict each to one Jk class.
 */
package kiv.java

trait MemoryJkexpression { self: Jkexpression => }
trait MemoryJkstatement { self: Jkstatement => }
trait MemoryJkmemberdeclaration { self: Jkmemberdeclaration => }
trait MemoryJktypedeclaration { self: Jktypedeclaration => }
