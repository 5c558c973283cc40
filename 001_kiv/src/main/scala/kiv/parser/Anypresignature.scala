/*
 * Gives every accessor in this sealed hierarchy a default that throws Typeerror, so each subclass
 * overrides just the lists it carries. Presignature supplies the six def lists as case-class
 * fields and sets presignaturep. Callers can test these predicates before calling an accessor that
 * might throw.
 */
package kiv.parser

import kiv.basic.Typeerror
import kiv.expr.{Op, Sort, Xov}
import kiv.prog.Proc
import kiv.signature._
import kiv.util.KivType

sealed abstract class Anypresignature extends KivType {
  /**
   * anypresignaturep is true for every subclass; the other two stay false unless a subclass
   * overrides them.
   */
  def anypresignaturep = true
  def presignaturep = false
  def ppresignaturep = false

  /**
   * Each default throws Typeerror with "<simpleClassName>.<accessor> undefined". For example,
   * sortlist on a Presignature gives "Presignature.sortlist undefined", since Presignature does
   * not override it.
   */
  def sortdeflist : List[Sortdef] =
    throw Typeerror(List(simpleClassName+".sortdeflist undefined"))
  def constdeflist : List[Constdef] =
    throw Typeerror(List(simpleClassName+".constdeflist undefined"))
  def fctdeflist : List[Fctdef] =
    throw Typeerror(List(simpleClassName+".fctdeflist undefined"))
  def prddeflist : List[Prddef] =
    throw Typeerror(List(simpleClassName+".prddeflist undefined"))
  def procdeflist : List[Procdef] =
    throw Typeerror(List(simpleClassName+".procdeflist undefined"))
  def vardeflist : List[Vardef] =
    throw Typeerror(List(simpleClassName+".vardeflist undefined"))
  def popdeflist : List[POpdef] =
    throw Typeerror(List(simpleClassName+".popdeflist undefined"))
  def sortlist : List[(Sort, String)] =
    throw Typeerror(List(simpleClassName+".sortlist undefined"))
  def oplist : List[(Op, String)] =
    throw Typeerror(List(simpleClassName+".oplist undefined"))
  def proclist : List[(Proc, String)] =
    throw Typeerror(List(simpleClassName+".proclist undefined"))
  def varlist : List[(Xov, String)] =
    throw Typeerror(List(simpleClassName+".varlist undefined"))
}

/**
 * The constructor vals override six accessors, so these return their lists; popdeflist and the
 * four pair lists still throw here.
 */
case class Presignature(override val sortdeflist : List[Sortdef],
                        override val constdeflist : List[Constdef],
                        override val fctdeflist : List[Fctdef],
                        override val prddeflist : List[Prddef],
                        override val procdeflist : List[Procdef],
                        override val vardeflist : List[Vardef]) extends Anypresignature {
  override def presignaturep = true
}
