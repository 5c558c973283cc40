/*
 * Declares empty traits, each self-typed to one Java syntax class, so they can be mixed into those
 * classes; none of them adds any member.
 */
package kiv.java

trait AnnotateJexpression { self: Jexpression => }
trait AnnotateJstatement { self: Jstatement => }
trait AnnotateJtypedeclaration { self: Jtypedeclaration => }
trait AnnotateJtypedeclarationList { self: JtypedeclarationList => }
trait AnnotateJmemberdeclaration { self: Jmemberdeclaration => }
trait AnnotateJmemberdeclarationList { self: JmemberdeclarationList => }
trait AnnotateJvarinitializer { self: Jvarinitializer => }
trait AnnotateJcatch { self: Jcatch => }
trait AnnotateJassignop { self: Jassignop => }
