/*
 * Pattern expressions from the parser are modelled here as case classes, each holding a mutable
 * source location and answering typelist. Single-child wrappers pass on their child's location and
 * types. Until, Unless and Sustains join the locations of their two children. Quantifier, modal,
 * rely-guarantee and temporal nodes report the boolean type. Application and lambda take their
 * types from their own fields, and the base trait throws a Typeerror when asked.
 */
package kiv.parser

import kiv.basic.Typeerror
import kiv.expr._
import kiv.signature.globalsig
import kiv.util.KivType

trait PrePatExpr extends KivType with SourceLocation  {
  // Trait initialisation runs before a case class body, so a subclass that assigns location
  // afterwards overrides this None, and classes that assign nothing keep None.
  location = None

  // only subclasses that carry types answer this
  def typelist : List[Type] = throw Typeerror(List(simpleClassName + ".typelist undefined"))
}
//CE(expr)
case class PrePatCE(expr:PreExpr) extends PrePatExpr  {
  // The pattern reuses the wrapped pre-expression's location and types, so a CE pattern is typed
  // exactly like its contents.
  location = expr.location

  override def typelist =  expr.typelist
}

/**
 * Numeric, primed and double-primed wrappers are transparent: both location and type list come
 * from the single child pattern.
 */
case class PrePatNumexpr(patnumexpr : PrePatExpr) extends PrePatExpr {
  location = patnumexpr.location
  override def typelist = patnumexpr.typelist
}

case class PrePatPrime(patfma : PrePatExpr) extends PrePatExpr {
  location = patfma.location
  override def typelist = patfma.typelist
}
case class PrePatDprime(patfma : PrePatExpr) extends PrePatExpr {
  location = patfma.location
  override def typelist = patfma.typelist
}

/**
 * No location is assigned, so it stays None; the type list is funtypelist with typ applied to each
 * entry, so an empty funtypelist yields an empty list.
 */
case class PrePatAp(patfct : PrePatExpr, pattermlist : List[PrePatExpr], funtypelist : List[Type]) extends PrePatExpr {
  override def typelist = funtypelist.map(x => x.typ)
}

/**
 * The type list is stored as a constructor field, which replaces the throwing default with a fixed
 * value.
 */
case class PrePatLambda(patvl : PrePatVl, patlambdaexpr:PrePatExpr, override val typelist : List[Type]) extends PrePatExpr

/**
 * This and the following formula-building nodes report the single boolean type from globalsig,
 * whatever their children are.
 */
case class PrePatAll(patvl : PrePatVl, patfma :PrePatExpr) extends PrePatExpr {
  override def typelist = List(globalsig.bool_type)
}
case class PrePatEx(patvl : PrePatVl, patfma:PrePatExpr) extends PrePatExpr {
  override def typelist = List(globalsig.bool_type)
}

case class PrePatBox(patprog:PrePatProg, patfma : PrePatExpr) extends PrePatExpr {
  override def typelist = List(globalsig.bool_type)
}
case class PrePatDia(patprog:PrePatProg, patfma : PrePatExpr) extends PrePatExpr {
  override def typelist = List(globalsig.bool_type)
}
case class PrePatSdia(patprog:PrePatProg, patfma : PrePatExpr) extends PrePatExpr {
  override def typelist = List(globalsig.bool_type)
}
case class PrePatRgbox(patvl : PrePatVl, patrely:PrePatExpr, patguar : PrePatExpr, patinv : PrePatExpr, patprog:PrePatProg, patfma : PrePatExpr) extends PrePatExpr {
  override def typelist = List(globalsig.bool_type)
}
case class PrePatRgdia(patvl : PrePatVl, patrely:PrePatExpr, patguar : PrePatExpr, patinv : PrePatExpr, patprog:PrePatProg, patfma : PrePatExpr) extends PrePatExpr {
  override def typelist = List(globalsig.bool_type)
}
case class PrePatAlw(patfma : PrePatExpr) extends PrePatExpr {
  override def typelist = List(globalsig.bool_type)
}
case class PrePatStar(patfma : PrePatExpr) extends PrePatExpr {
    // Star is the only unary temporal node here that copies its child's location.
    location = patfma.location

  override def typelist = List(globalsig.bool_type)
}
case class PrePatEv(patfma : PrePatExpr) extends PrePatExpr {
  override def typelist = List(globalsig.bool_type)
}

case class PrePatUntil(patfma1:PrePatExpr, patfma2 : PrePatExpr) extends PrePatExpr {
    // OptLocation wraps the first child's optional location and ++ joins it with the second's,
    // giving one span over both operands; Unless and Sustains do the same.
    location = Location.OptLocation(patfma1.location) ++ patfma2.location

  override def typelist = List(globalsig.bool_type)
}

case class PrePatUnless(patfma1:PrePatExpr, patfma2 : PrePatExpr) extends PrePatExpr {
  location = Location.OptLocation(patfma1.location) ++ patfma2.location

  override def typelist = List(globalsig.bool_type)
}
case class PrePatSustains(patfma1:PrePatExpr, patfma2 : PrePatExpr) extends PrePatExpr {
    location = Location.OptLocation(patfma1.location) ++ patfma2.location

  override def typelist = List(globalsig.bool_type)

}
case class PrePatSnx(patfma : PrePatExpr) extends PrePatExpr {
  override def typelist = List(globalsig.bool_type)

}
case class PrePatWnx(patfma : PrePatExpr) extends PrePatExpr {
  override def typelist = List(globalsig.bool_type)

}
/**
 * Tlprefix is binary but assigns no location, so it keeps None, unlike Until.
 */
case class PrePatTlprefix(patfma1:PrePatExpr, patfma2 : PrePatExpr) extends PrePatExpr {
  override def typelist = List(globalsig.bool_type)

}
case class PrePatPall(patfma : PrePatExpr) extends PrePatExpr {
  override def typelist = List(globalsig.bool_type)

}
case class PrePatPex(patfma : PrePatExpr) extends PrePatExpr {
  override def typelist = List(globalsig.bool_type)

}
case class PrePatVarprogexpr(patvl:PrePatVl, patprog : PrePatProg) extends PrePatExpr {
  override def typelist =  List(globalsig.bool_type)
}
