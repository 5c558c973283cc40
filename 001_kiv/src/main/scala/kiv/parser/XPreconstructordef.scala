/*
 * Holds a parsed constructor's key, selectors, priority, comment and optional predicate.
 */
package kiv.parser

case class XPreconstructordef(constructorsym : SymOrStringOrInt,
preselectorlist : List[Preselector],
prioint : Int,
constructorcomment : String,
constructorprd : Option[(Symbol, Int, String)])
