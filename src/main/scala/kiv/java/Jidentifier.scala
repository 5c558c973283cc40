/*
 * Immutable value pairing an identifier string with its category and type.
 */
package kiv.java

import kiv.util.KivType

case class Jidentifier(jstring: String, jcategory: Jcategory, jtype: Jtype) extends KivType
  with Java2KivJidentifier with ConstantsJidentifier
