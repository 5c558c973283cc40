package kiv.project

import kiv.util.KivType

/** The name of a unit of the development graph: a specification, a module or the project. */
sealed abstract class Unitname extends KivType with kiv.latex.LatexUnitname with kiv.java.BaseUnitname {
  def theuname: String
  /** the 004 callers' name for theuname */
  def name: String = theuname
  def modulenamep = false
  def anamep = false
  def pp_unitname: String
}

case class Specname(override val theuname: String) extends Unitname {
  def pp_unitname = "Specification " + theuname
}

case class Modulename(override val theuname: String) extends Unitname {
  override def modulenamep = true
  def pp_unitname = "Module " + theuname
}

case class Aname(override val theuname: String) extends Unitname {
  override def anamep = true
  def pp_unitname = "Project " + theuname
}
