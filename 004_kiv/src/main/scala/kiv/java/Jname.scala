/*
 * Represents a name as a list of identifiers; jnamep always returns true for this type.
 */
package kiv.java

import kiv.util._




case class Jname(jids: List[Jidentifier]) extends KivType 
{def jnamep: Boolean = true
}
