/*
 * Represents loaded Java sources as either none or a list, and both cases expose the list so
 * callers read it uniformly.
 */
package kiv.lemmabase

import kiv.java.Javasource
import kiv.fileio.LoadFctLoadedjavasource
import kiv.util.KivType

sealed abstract class Loadedjavasource extends KivType with LoadFctLoadedjavasource {
  val javasources : List[Javasource]
}
case object Nojavasource extends Loadedjavasource {
  /**
   * Returns this same singleton object.
   */
  def Nojavasource: this.type = this
  override val javasources: List[Javasource] = Nil
}
case class Javasources(override val javasources : List[Javasource]) extends Loadedjavasource
