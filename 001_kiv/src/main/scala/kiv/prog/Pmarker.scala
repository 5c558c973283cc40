/*
 * Program node that wraps one inner program and answers pmarkerp with true; any attempt to save it
 * throws a Fileerror.
 */
package kiv.prog

import kiv.basic.Fileerror

case class Pmarker(override val prog : Prog) extends Prog{ 
override def convertSave: (String, List[Any]) =
  throw new Fileerror(List("Internal error: Pmarker is an obsolete object."))

/*PO*/override def pmarkerp = true
}
