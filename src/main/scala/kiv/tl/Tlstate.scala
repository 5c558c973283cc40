package kiv.tl

import kiv.kivstate.Devinfo
import kiv.util.KivType

/** What a temporal rule works on (a goal, a match list, a rule's input ...) in the current development. */
case class Tlstate[A](st_obj : A, st_devinfo : Devinfo) extends KivType {
  def setSt_obj[B](obj : B) : Tlstate[B] = Tlstate(obj, st_devinfo)
}
