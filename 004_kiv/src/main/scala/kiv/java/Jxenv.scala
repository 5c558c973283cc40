/*
 * Jxenv is the variant of Jxtdorenv that pairs a type declaration with two lists, one of inner
 * names and one of inner type declarations. Each of its three setters rebuilds a Jxenv with one
 * field replaced and the other two carried over, and jxenvp marks the variant.
 */
package kiv.java

import kiv.basic.Typeerror

case class Jxenv (override val jxenvtd:Jtypedeclaration,override val jxenvinnernames:List[String],override val jxenvinnertds:List[Jtypedeclaration]) extends Jxtdorenv  {
  override def jxenvp = true
  override def setJxenvtd (newval:Jtypedeclaration):Jxtdorenv = Jxenv(newval,jxenvinnernames,jxenvinnertds)
  override def setJxenvinnernames (newval:List[String]):Jxtdorenv = Jxenv(jxenvtd,newval,jxenvinnertds)
  override def setJxenvinnertds (newval:List[Jtypedeclaration]):Jxtdorenv = Jxenv(jxenvtd,jxenvinnernames,newval)
  /**
   * setJxtdtd and setJstdtd throw here even though Jxenv has its own declaration field; only
   * setJxenvtd replaces that field.
   */
  def setJxtdcunum (newval:Int):Jxtdorenv = throw Typeerror(List("Jxenv.setJxtdcunum undefined"))
  def setJxtdtdnum (newval:Int):Jxtdorenv = throw Typeerror(List("Jxenv.setJxtdtdnum undefined"))
  def setJxtdtd (newval:Jtypedeclaration):Jxtdorenv = throw Typeerror(List("Jxenv.setJxtdtd undefined"))
  def setJxtdjcounit (newval:Jcounit):Jxtdorenv = throw Typeerror(List("Jxenv.setJxtdjcounit undefined"))
  def setJxtdmemvisible (newval:List[(String,Jvisible)]):Jxtdorenv = throw Typeerror(List("Jxenv.setJxtdmemvisible undefined"))
  def setJxtdstate (newval:Int):Jxtdorenv = throw Typeerror(List("Jxenv.setJxtdstate undefined"))
  def setJstdtd (newval:Jtypedeclaration):Jxtdorenv = throw Typeerror(List("Jxenv.setJstdtd undefined"))
}
