package kiv.parser

import kiv.util.KivType

// Pattern variable lists as read by the parser

abstract class PrePatVl extends KivType
  with SourceLocation

/* plain list of pattern expressions */
case class PrePatVl1(patvarlist1: List[PrePatExpr]) extends PrePatVl

/**
 * pattern expressions split around one PreVlmv: patvarlist1 before it, patvarlist2 after
 */
case class PrePatVl3(patvarlist1: List[PrePatExpr], vlmv: PreVlmv, patvarlist2: List[PrePatExpr]) extends PrePatVl
