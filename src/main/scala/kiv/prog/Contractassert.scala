package kiv.prog

import kiv.instantiation.Substlist

/** Use the contract lemma lemmaname (of spec specname, instance instname) with the substitution subst. */
case class Contractassert(name : String, specname : Option[String], instname : Option[String],
                          lemmaname : String, subst : Substlist) extends Assertion {
  override def contractassertp = true
}
