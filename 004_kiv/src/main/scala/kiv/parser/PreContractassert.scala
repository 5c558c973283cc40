/*
 * Parsed contract assertion referring to a lemma; its location is copied from the substitution
 * list.
 */
package kiv.parser

import Location._

case class PreContractassert(name : String, specname : Option[String], instname : Option[String],
                             lemmaname : String, subst : PreSubstlist)
  extends PreAssertion { location = subst.location }
