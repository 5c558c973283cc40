/*
 * Renders a morphism as its symbol renamings joined by latex_symrens.
 */
package kiv.latex

import kiv.spec.Morphism
import latexspecification._

trait LatexSpecificationMorphism {
  this: Morphism =>

   def latex_morphism_intern = latex_symrens(symrenlist)
}
