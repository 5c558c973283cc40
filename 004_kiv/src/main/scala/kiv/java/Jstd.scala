/*
 * Jstd is the variant of Jxtdorenv that carries only a type declaration, which jstdtd reads and
 * jstdp reports. setJstdtd returns a fresh Jstd with the declaration swapped, and the receiver
 * stays as it was because its field is a val.
 */
package kiv.java

import kiv.basic.Typeerror

case class Jstd (override val jstdtd:Jtypedeclaration) extends Jxtdorenv  {
  override def jstdp = true
  override def setJstdtd (newval:Jtypedeclaration):Jxtdorenv = Jstd(newval)
  /**
   * Setters for fields of the Jxtd and Jxenv variants throw Typeerror here instead of returning a
   * value.
   */
  def setJxtdcunum (newval:Int):Jxtdorenv = throw Typeerror(List("Jstd.setJxtdcunum undefined"))
  def setJxtdtdnum (newval:Int):Jxtdorenv = throw Typeerror(List("Jstd.setJxtdtdnum undefined"))
  def setJxtdtd (newval:Jtypedeclaration):Jxtdorenv = throw Typeerror(List("Jstd.setJxtdtd undefined"))
  def setJxtdjcounit (newval:Jcounit):Jxtdorenv = throw Typeerror(List("Jstd.setJxtdjcounit undefined"))
  def setJxtdmemvisible (newval:List[(String,Jvisible)]):Jxtdorenv = throw Typeerror(List("Jstd.setJxtdmemvisible undefined"))
  def setJxtdstate (newval:Int):Jxtdorenv = throw Typeerror(List("Jstd.setJxtdstate undefined"))
  def setJxenvtd (newval:Jtypedeclaration):Jxtdorenv = throw Typeerror(List("Jstd.setJxenvtd undefined"))
  def setJxenvinnernames (newval:List[String]):Jxtdorenv = throw Typeerror(List("Jstd.setJxenvinnernames undefined"))
  def setJxenvinnertds (newval:List[Jtypedeclaration]):Jxtdorenv = throw Typeerror(List("Jstd.setJxenvinnertds undefined"))
}
