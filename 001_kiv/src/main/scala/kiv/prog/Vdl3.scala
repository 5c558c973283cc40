/*
 * Holds two Vdecl lists on either side of a Vdlmv and overrides all three of those accessors. It
 * can be saved only while NewSave.inPatExpr is set, and it can never be loaded.
 */
package kiv.prog


import kiv.basic._
import kiv.fileio.NewSave
import kiv.printer.Prepenv

case class Vdl3(override val vdecllist1: List[Vdecl],
                       override val vdlmv: Vdlmv,
                       override val vdecllist2: List[Vdecl])
     extends Vdl  
{
      override def vdl3p = true
      /**
       * When inPatExpr is false, saving throws a Fileerror instead of returning the class name
       * with its factors.
       */
      override def convertSave = if (NewSave.inPatExpr) (this.getClass.getName, factors)
      else throw Fileerror(List("Trying to save Vdl3 outside PatExpr"))

      override def prep(container: Any, pos: Int, pe: Prepenv)  = pe.prep_vdl3(container, pos, this)

} 

object Vdl3 {
	def convertLoad(): (Any, Array[Any] => Any) = {
			throw new Fileerror(List("Cannot load an obsolete Vdl3"))
	}
}
