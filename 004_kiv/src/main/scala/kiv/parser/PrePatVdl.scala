/*
 * Pattern declaration lists from parsing: either one plain list, or two lists around a PreVdlmv.
 */
package kiv.parser

import kiv.util._

/* PatVdl */

abstract class PrePatVdl extends KivType with SourceLocation { this.location=None }

case class PrePatVdl1(patvdecllist1: List[PrePatVdecl]) extends PrePatVdl
case class PrePatVdl3(patvdecllist1: List[PrePatVdecl], vdlmv: PreVdlmv, patvdecllist2: List[PrePatVdecl]) extends PrePatVdl
