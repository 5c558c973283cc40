/*
 * Parsed constructor entries come in six shapes, named by a Symbol, a BigInt or a String, each
 * with or without a trailing constructorprdsym that has its own priority and comment. Only the
 * Symbol-named shapes carry a selector list and a priority, and they override preselectorlist from
 * PreConstructorDef.
 */
package kiv.parser

case class Preconstrprddef(constructorsym : Symbol,
			   override val preselectorlist : List[Preselector],
					     prioint : Int, constructorcomment : String,
					     constructorprdsym : Symbol,
					     prdprioint : Int, constructorprdcomment : String) extends PreConstructorDef

case class Preconstrintprddef(constructorint : BigInt, constructorcomment : String,
					     constructorprdsym : Symbol,
					     prdprioint : Int, constructorprdcomment : String) extends PreConstructorDef

case class Preconstrstringprddef(constructorstring : String, constructorcomment : String,
					     constructorprdsym : Symbol,
					     prdprioint : Int, constructorprdcomment : String) extends PreConstructorDef

/**
 * The plain Symbol constructor has the same leading fields as Preconstrprddef but no
 * constructorprd triple.
 */
case class Preconstrdef(constructorsym : Symbol,
			   override val preselectorlist : List[Preselector],
					     prioint : Int, constructorcomment : String) extends PreConstructorDef

case class Preconstrintdef(constructorint : BigInt,
				       constructorcomment : String) extends PreConstructorDef

case class Preconstrstringdef(constructorstring : String,
				       constructorcomment : String) extends PreConstructorDef
