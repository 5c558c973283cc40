/*
 * Pattern variable declarations from parsing: a pattern bound to a term, or a pattern alone.
 */
package kiv.parser

import kiv.util._

/* PatVdecl */

sealed abstract class PrePatVdecl extends KivType with SourceLocation { this.location=None }

/**
 * Runs after the base class sets None, so the merged location of both patterns wins.
 */
case class PrePatVardecl(patvar: PrePatExpr, patterm : PrePatExpr) extends PrePatVdecl {this.location = Location.OptLocation(patvar.location)++patterm.location}
case class PrePatRvardecl(patvar: PrePatExpr) extends PrePatVdecl
