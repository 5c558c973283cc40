/*
 * Jxtdorenv is the abstract root of three immutable variants, Jxtd, Jxenv and Jstd, which the
 * predicates jxtdp, jxenvp and jstdp tell apart. Each field accessor defaults to throwing
 * Typeerror unless a variant overrides it. The ten setters stay abstract, so every variant must
 * answer all of them.
 */
package kiv.java

import kiv.util.KivType
import kiv.basic.Typeerror

abstract class Jxtdorenv () extends KivType with QualifyJxtdorenv {
  /**
   * True for every instance, whichever variant it is.
   */
  def jxtdorenvp = true
  /**
   * Each of these defaults to false, and each shown variant overrides only its own predicate to
   * true.
   */
  def jxtdp = false
  def jxenvp = false
  def jstdp = false
  // Field accessors of the variants; each throws unless the owning case class overrides it
  def jxtdcunum:Int = throw Typeerror(List("" + simpleClassName + ".jxtdcunum undefined"))
  def jxtdtdnum:Int = throw Typeerror(List("" + simpleClassName + ".jxtdtdnum undefined"))
  def jxtdtd:Jtypedeclaration = throw Typeerror(List("" + simpleClassName + ".jxtdtd undefined"))
  def jxtdjcounit:Jcounit = throw Typeerror(List("" + simpleClassName + ".jxtdjcounit undefined"))
  def jxtdmemvisible:List[(String,Jvisible)] = throw Typeerror(List("" + simpleClassName + ".jxtdmemvisible undefined"))
  def jxtdstate:Int = throw Typeerror(List("" + simpleClassName + ".jxtdstate undefined"))
  def jxenvtd:Jtypedeclaration = throw Typeerror(List("" + simpleClassName + ".jxenvtd undefined"))
  def jxenvinnernames:List[String] = throw Typeerror(List("" + simpleClassName + ".jxenvinnernames undefined"))
  def jxenvinnertds:List[Jtypedeclaration] = throw Typeerror(List("" + simpleClassName + ".jxenvinnertds undefined"))
  def jstdtd:Jtypedeclaration = throw Typeerror(List("" + simpleClassName + ".jstdtd undefined"))

  /**
   * The shown variants return a new object for their own fields and throw Typeerror for the rest,
   * so a call never changes the receiver.
   */
  def setJxtdcunum (newval:Int):Jxtdorenv
  def setJxtdtdnum (newval:Int):Jxtdorenv 
  def setJxtdtd (newval:Jtypedeclaration):Jxtdorenv 
  def setJxtdjcounit (newval:Jcounit):Jxtdorenv 
  def setJxtdmemvisible (newval:List[(String,Jvisible)]):Jxtdorenv 
  def setJxtdstate (newval:Int):Jxtdorenv 
  def setJxenvtd (newval:Jtypedeclaration):Jxtdorenv 
  def setJxenvinnernames (newval:List[String]):Jxtdorenv 
  def setJxenvinnertds (newval:List[Jtypedeclaration]):Jxtdorenv 
  def setJstdtd (newval:Jtypedeclaration):Jxtdorenv
}
