/*
 * Declaration record holding two procedures, auxiliary variables, properties and a comment; it
 * answers true to reddeclarationp and delegates printing to the printer environment.
 */
package kiv.prog

import kiv.expr.Expr
import kiv.spec.Property
import kiv.printer

case class Reddeclaration(override val declname: String,
                          override val reddeclproc: Proc,
                          override val reddeclredproc: Proc,
                          override val reddeclauxvars: List[Expr],
                          override val declpropertylist: List[Property],
                          override val declcomment: String)
    extends Anydeclaration {
  override def reddeclarationp = true

  override def prep(container: Any, pos: Int, pe: printer.Prepenv) =
    pe.prep_reddeclaration(container, pos, this)
}
