/*
 * Adds no members; it only ties its self type to Jkexpression.
 */
package kiv.latex

import kiv.java.Jkexpression

trait LatexBasicJkexpression { this: Jkexpression => }
