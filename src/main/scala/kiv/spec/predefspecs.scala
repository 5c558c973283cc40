package kiv.spec

import kiv.expr.Xov
import kiv.signature.globalsig.nat_type

/** The predefined specifications. */
object predefspecs {
  /** The nat specification with the variables of nat that the examples use: m, m1, m2, n, n0 ... n3. */
  def get_nat_spec : Spec = checkenrgendataspec.get_nat_spec() match {
    case spec : Basicspec =>
      val vars = List("m", "m1", "m2", "n", "n0", "n1", "n2", "n3").map(v => (Xov(Symbol(v), nat_type, false), ""))
      spec.copy(csignature = spec.csignature.copy(varcommentlist = vars))
  }
}
