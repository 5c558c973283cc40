/*
 * Holds a local variable declaration as modifiers, type, name string and initializer; jlocvardeclp
 * always returns true.
 */
package kiv.java

import kiv.util._




case class Jlocvardecl(jmodifiers: List[Jmodifier], jtype: Jtype, jstring: String, jvarinit: Jvarinitializer) extends KivType with ConstantsJlocvardecl
{def jlocvardeclp: Boolean = true
}
