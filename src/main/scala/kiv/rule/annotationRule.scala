package kiv.rule

import kiv.expr.Expr
import kiv.kivstate.Devinfo

/** The rules on annotated programs. */
object annotationRule extends SelectRuleFromAnnotation {
  /** Whether the formula is a program formula with an annotation (leading, or leading the body of a leading while loop). */
  def annotation_pred(phi : Expr, devinfo : Devinfo) : Boolean =
    phi.progfmap && (try { select_annotation(phi, devinfo.devinfosysinfo.proofname); true }
                     catch { case _ : MatchError | _ : kiv.basic.Brancherror => false })
}
