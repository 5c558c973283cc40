/*
 * Parsed assertion pairing an invariant expression with a bound expression.
 */
package kiv.parser

import Location._

case class PreWfinvassert(name : String, invariant : PreExpr, wfbound : PreExpr) extends PreAssertion {
  // The location covers both expressions, joined with ++.
  location = invariant.location ++ wfbound.location
}
