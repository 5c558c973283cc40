/*
 * One record covers every constructor shape: the name is a SymOrStringOrInt, and the prd triple is
 * optional.
 */
package kiv.parser

case class XPreConstructorDef(constructorsym : SymOrStringOrInt,
                              preselectorlist : List[PreSelector],
					     prioint : Int, constructorcomment : String,
                              constructorprd : Option[(Symbol,Int,String)]
                                  )
