/*
 * Holds an assignment operator as its string and answers true to jassignopp.
 */
package kiv.java

import kiv.util.KivType

case class Jassignop(jstring : String) extends KivType with AnnotateJassignop {
  def jassignopp = true
}
