/*
 * Identifies a Vdl by a single Symbol and also mixes in PatVdl and Sigentry. Like Vdl3, it can be
 * saved only inside NewSave.inPatExpr.
 */
package kiv.prog


import kiv.basic.Fileerror
import kiv.fileio.NewSave
import kiv.mvmatch.PatVdl
import kiv.signature._

case class Vdlmv(override val vdlmvsym: Symbol)
     extends Vdl  
with PatVdl
with Sigentry {
      override def vdlmvp = true
      override def convertSave = if (NewSave.inPatExpr) (this.getClass.getName, factors)
      else throw Fileerror(List("Trying to save Vdlmv outside PatExpr"))

      /**
       * The Sigentry key is vdlmvsym itself.
       */
      def entrysym = vdlmvsym
}
