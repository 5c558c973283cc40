/*
 * Represents a compilation unit as an immutable name, file and list of type declarations; setters
 * return new copies, and an implicit conversion gives plain lists of units the list-level methods.
 */
package kiv.java
import scala.language.implicitConversions

import kiv.util._
import scala.collection.immutable.List

case class Jcounit(jcounitname: String, jcounitfile:String, jcounittds: List[Jtypedeclaration])
  extends KivType with CompileJcounit {
  def jcounitp = true

  def setJcounitname(x:String) = Jcounit(x, jcounitfile, jcounittds)
  def setJcounitfile(x:String) = Jcounit(jcounitname, x, jcounittds)
  def setJcounittds(x: List[Jtypedeclaration]) = Jcounit(jcounitname, jcounitfile, x)
}


object JcounitList
{
  implicit def toJcounitList(jcounitlist: List[Jcounit]) = new JcounitList(jcounitlist)
}

class JcounitList(val jcounitlist: List[Jcounit]) extends CompileJcounitList {
}
