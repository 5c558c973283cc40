/*
 * Holds only the first Vdecl list, and loading one from a file always fails because it is
 * obsolete.
 */
package kiv.prog


import kiv.basic.Fileerror
import kiv.printer.Prepenv

case class Vdl1(override val vdecllist1: List[Vdecl])
     extends Vdl  
{
  override def vdl1p = true
  override def prep(container: Any, pos: Int, pe: Prepenv)  = pe.prep_vdl1(container, pos, this)
} 

object Vdl1 {
	def convertLoad(): (Any, Array[Any] => Any) = {
			throw new Fileerror(List("Cannot load an obsolete Vdl1"))
	}
}
