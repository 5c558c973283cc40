package kiv.loadsave

import kiv.basic.Lispsym

/** A leaf of the saved cons structure, written into the atom list by its escapedString. */
abstract class Atom extends Lisp {
  def escapedString : String
}

object Atom {
  /** The atom that saves obj, or null for a list or an object with fields (saved as conses). */
  def apply(obj : Any) : Atom = obj match {
    case Nil => LispNil
    case None | _ : String | _ : Int | _ : Long | _ : BigInt | _ : Boolean | _ : scala.Symbol | _ : Lispsym =>
      Literal(obj)
    case _ => null
  }
}

/** An atom that loads as the value itself: a string, number, boolean, None or symbol. */
case class Literal(value : Any) extends Atom {
  def create : AnyRef = value.asInstanceOf[AnyRef]

  /** as Symbol.escapedString: DATASTR and DECLS symbols unquoted, others as pkg::|name| */
  private def symbolString(pkg : String, sym : String) =
    if (pkg == null) sym
    else if (pkg == "DATASTR" || pkg == "DECLS") pkg + "::" + sym
    else if (sym.startsWith("|")) pkg + "::" + sym
    else pkg + "::|" + sym.replace("\\", "\\\\").replace("|", "\\|") + "|"

  def escapedString : String = value match {
    case s : String => "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\""
    case true => "T"
    case false => "DATASTR::F*SYM"
    case None => "DATASTR::DUMMY*SYM"
    case Lispsym(pkg, sym) => symbolString(pkg, sym)
    case s : scala.Symbol => s.name.indexOf("::") match {
      case -1 => s.name
      case i => symbolString(s.name.substring(0, i), s.name.substring(i + 2))
    }
    case n => n.toString
  }
}

/** The empty list */
case object LispNil extends Atom {
  def create : AnyRef = Nil
  def escapedString = "NIL"
}

/** The head atom of a saved object: builds it from its constructor's arguments. */
abstract class ConstructorAtom extends Atom {
  def paramtypes : Array[Class[_]]
  def construct(args : Array[AnyRef]) : AnyRef
  def create : AnyRef = construct(Array())
  def escapedString : String = throw new kiv.basic.Typeerror(List("A constructor atom is not saved"))
}
