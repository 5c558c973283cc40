/*
 * Immutable record holding a parsed specification's comment, its parameter and used specs, and its
 * sort, variable, function and predicate definition lists.
 */
package kiv.parser

import kiv.signature._
import kiv.util._
import kiv.spec._

case class Pregendataspec(speccomment: String, parameterspec: Spec, usedspeclist: List[Spec],
			  predatasortdeflist: List[Allpredatasortdef], vardeflist: List[Vardef],
			  sizefctdeflist: List[Fctdef],
			  lessprddeflist: List[Prddef]) extends KivType
