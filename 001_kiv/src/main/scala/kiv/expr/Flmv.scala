/*
 * Wraps a symbol and also serves as a pattern and a signature entry keyed by that symbol.
 */
package kiv.expr

import kiv.basic.Fileerror
import kiv.mvmatch.PatFl
import kiv.signature.Sigentry

case class Flmv(override val flmvsym: Symbol) extends Fl with PatFl with Sigentry
{override def convertSave = if (kiv.fileio.NewSave.inPatExpr) (this.getClass.getName, factors)
                            else throw new Fileerror(List("Trying to save Flmv outside PatExpr"));
 override def entrysym = flmvsym; override def flmvp = true;}
