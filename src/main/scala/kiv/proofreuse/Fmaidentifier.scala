package kiv.proofreuse

import kiv.util.KivType

/** Identifies a formula of a goal across the steps of a proof, so that a reused proof can find it again. */
case class Fmaidentifier(fmaidno : Int) extends KivType

object Fmaidentifier {
  /** A new identifier above the greatest one handed out so far. */
  def new_fmaid(maxfmaiden : Int) : Fmaidentifier = Fmaidentifier(maxfmaiden + 1)
}
