/*
 * Iparlb preprogram; its location merges expr1, prog1 and prog2 locations with OptLocation's ++.
 */
package kiv.parser
import Location._

case class PreIparlb(expr1 : PreExpr, prog1 : PreProg, expr2 : PreExpr, prog2 : PreProg) extends PreProg{
  location = OptLocation(OptLocation(expr1.location) ++ prog1.location) ++ prog2.location
}
