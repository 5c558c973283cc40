/*
 * Four immutable fields, with the package held as a list of strings. Its methods come from KivType
 * and JavacmdJavasource.
 */
package kiv.java

import kiv.command.JavacmdJavasource
import kiv.util._

case class Javasource(jsourcetype : String, jsourcepackage : List[String], jsourcepath : String, jsourcesource : String) extends KivType with JavacmdJavasource {
}
