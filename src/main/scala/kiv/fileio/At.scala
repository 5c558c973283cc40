package kiv.fileio

/**
 * The atoms of a saved object (format "KIV-SAVED-OBJECT"): values without references, and the
 * heads of the non-atomic entries (class names, arrays). NewSave shares equal atoms, NewLoad
 * returns content for the value atoms. The kind letter tags the atom in the file.
 */
sealed abstract class At {
  def content : Any
  def kind : Char
  def text : String = content.toString
}

case class IntAt(i : Int) extends At { def content = i; def kind = 'I' }
case class LongAt(l : Long) extends At { def content = l; def kind = 'L' }
case class BigIntAt(b : BigInt) extends At { def content = b; def kind = 'N' }
case class StringAt(s : String) extends At { def content = s; def kind = 'S' }
case class BoolAt(b : Boolean) extends At { def content = b; def kind = 'B' }
case class SymbolAt(s : Symbol) extends At { def content = s; def kind = 'Y'; override def text = s.name }
case object NilAt extends At { def content = Nil; def kind = 'Z'; override def text = "" }
/** an object without fields (case object), by class name */
case class ObjectAt(classname : String) extends At { def content = classname; def kind = 'O' }
/** the head of an object with fields: the class whose constructor or conversion builds it */
case class ClassNameAt(classname : String) extends At { def content = classname; def kind = 'C' }
/** the head of an array of len fields */
case class ArrayAt(len : Int) extends At { def content = len; def kind = 'A' }

object At {
  /** The atom of the given kind letter and text, as written by KIVWriter. */
  def apply(kind : Char, text : String) : At = kind match {
    case 'I' => IntAt(text.toInt)
    case 'L' => LongAt(text.toLong)
    case 'N' => BigIntAt(BigInt(text))
    case 'S' => StringAt(text)
    case 'B' => BoolAt(text.toBoolean)
    case 'Y' => SymbolAt(Symbol(text))
    case 'Z' => NilAt
    case 'O' => ObjectAt(text)
    case 'C' => ClassNameAt(text)
    case 'A' => ArrayAt(text.toInt)
  }
}
