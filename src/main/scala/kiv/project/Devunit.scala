package kiv.project

import kiv.spec.Spec
import kiv.util.KivType

/** How far a unit of the development graph is. */
abstract class Unitstatus extends KivType {
  /** The state as the window writes it: created, installed ... */
  def statename : String = simpleClassName.stripPrefix("Unit")
}
case object Unitcreated extends Unitstatus { def Unitcreated = this }
case object Unitinstalled extends Unitstatus { def Unitinstalled = this }
case object Unitproved extends Unitstatus { def Unitproved = this }
case object Unitlocked extends Unitstatus { def Unitlocked = this }
case object Unitinvalid extends Unitstatus { def Unitinvalid = this }

/** A unit of the development graph: a specification or a module; libp if it comes from a library. */
abstract class Devunit extends KivType {
  def unitname : Unitname
  def unitstatus : Unitstatus
  def libp : Boolean
}

/** A specification with the names of the specifications it uses; specspec once it is installed. */
case class Devspec(specname : String, specspec : Option[Spec], specusing : List[String],
                   unitstatus : Unitstatus, libp : Boolean) extends Devunit {
  def unitname : Unitname = Specname(specname)
}

/** A module that implements its export specification over its import specification. */
case class Devmod(modname : String, modimport : String, modexport : String,
                  unitstatus : Unitstatus, libp : Boolean) extends Devunit {
  def unitname : Unitname = Modulename(modname)
}
