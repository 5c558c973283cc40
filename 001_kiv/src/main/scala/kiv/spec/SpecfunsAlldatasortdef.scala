/*
 * Collects the free selectors of a data sort definition by merging, without duplicates, those of
 * each constructor definition.
 */
package kiv.spec

import kiv.basic.Brancherror
import kiv.expr.Expr
import kiv.util.primitive._

trait SpecfunsAlldatasortdef { self: Alldatasortdef =>
  def freeselectors_alldatasortdef: List[Expr] =
    if (datasortdefp) detnunionmap((x:Constructordef) => x.freeselectors_constructordef)(constructordeflist)
    else if (datasortsetdefp) detnunionmap((x:Constructordef) => x.freeselectors_constructordef)(constructordeflist)
    else throw new Brancherror
}
