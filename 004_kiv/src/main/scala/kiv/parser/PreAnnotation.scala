/*
 * Annotation preprogram holding a list of PreAssertion, also usable as a pattern program.
 */
package kiv.parser
import Location._

/******************************************************************************/
/* preprograms */
/******************************************************************************/

case class PreAnnotation(assertionlist : List[PreAssertion]) extends PreProg with PrePatProg {
  // An empty list gives no location, and one assertion reuses its own location. For longer lists
  // the span is merged from the first and last assertions only.
  location = assertionlist.length match {
    case 0 => None
    case 1 => assertionlist.head.location
    case _ => OptLocation(assertionlist.head.location) ++ assertionlist.last.location
  }  
}
