/*
 * Jxtd is the six-field variant of Jxtdorenv: two Int numbers, a type declaration, a Jcounit, a
 * list of name and Jvisible pairs, and an Int state. Each of its six setters copies every field
 * into a new Jxtd and changes only the named one, and jxtdp reports the variant.
 */
package kiv.java

import kiv.basic.Typeerror

case class Jxtd (override val jxtdcunum:Int,override val jxtdtdnum:Int,override val jxtdtd:Jtypedeclaration,override val jxtdjcounit:Jcounit,override val jxtdmemvisible:List[(String,Jvisible)],override val jxtdstate:Int) extends Jxtdorenv  {
  override def jxtdp = true
  /**
   * Arguments keep constructor order, so Jxtd(1,2,td,cu,vis,0).setJxtdstate(3) gives
   * Jxtd(1,2,td,cu,vis,3).
   */
  override def setJxtdcunum (newval:Int):Jxtdorenv = Jxtd(newval,jxtdtdnum,jxtdtd,jxtdjcounit,jxtdmemvisible,jxtdstate)
  override def setJxtdtdnum (newval:Int):Jxtdorenv = Jxtd(jxtdcunum,newval,jxtdtd,jxtdjcounit,jxtdmemvisible,jxtdstate)
  override def setJxtdtd (newval:Jtypedeclaration):Jxtdorenv = Jxtd(jxtdcunum,jxtdtdnum,newval,jxtdjcounit,jxtdmemvisible,jxtdstate)
  override def setJxtdjcounit (newval:Jcounit):Jxtdorenv = Jxtd(jxtdcunum,jxtdtdnum,jxtdtd,newval,jxtdmemvisible,jxtdstate)
  override def setJxtdmemvisible (newval:List[(String,Jvisible)]):Jxtdorenv = Jxtd(jxtdcunum,jxtdtdnum,jxtdtd,jxtdjcounit,newval,jxtdstate)
  override def setJxtdstate (newval:Int):Jxtdorenv = Jxtd(jxtdcunum,jxtdtdnum,jxtdtd,jxtdjcounit,jxtdmemvisible,newval)
  /**
   * Setters for Jxenv and Jstd fields throw Typeerror.
   */
  def setJxenvtd (newval:Jtypedeclaration):Jxtdorenv = throw Typeerror(List("Jxtd.setJxenvtd undefined"))
  def setJxenvinnernames (newval:List[String]):Jxtdorenv = throw Typeerror(List("Jxtd.setJxenvinnernames undefined"))
  def setJxenvinnertds (newval:List[Jtypedeclaration]):Jxtdorenv = throw Typeerror(List("Jxtd.setJxenvinnertds undefined"))
  def setJstdtd (newval:Jtypedeclaration):Jxtdorenv = throw Typeerror(List("Jxtd.setJstdtd undefined"))
}
