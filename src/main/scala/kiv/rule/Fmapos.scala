package kiv.rule

import kiv.util.KivType

/** The side of a sequent: the antecedent (left) or the succedent (right). */
abstract class Fmaloc extends KivType {
  def leftlocp = false
  def rightlocp = false
}
case object Leftloc extends Fmaloc { override def leftlocp = true; def Leftloc = this }
case object Rightloc extends Fmaloc { override def rightlocp = true; def Rightloc = this }

/** The position of a formula in a sequent: the side and the number (from 1) within that side. */
case class Fmapos(theloc : Fmaloc, thepos : Int) extends KivType with kiv.expr.FormulaFctFmapos
