/*
 * Bundles parsed sorts, operation expressions and a Boolean flag into one immutable value, with
 * extra behaviour mixed in from CheckEnrGenDataspecPregen.
 */
package kiv.parser

import kiv.expr.{Expr, Sort}
import kiv.util._
import kiv.spec._

case class Pregen(pregensortlist: List[Sort], pregenoplist: List[Expr], prefreep: Boolean)
  extends KivType with CheckEnrGenDataspecPregen
