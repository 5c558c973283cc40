/*
 * Maps saved Lisp symbols, given as package and name, to loader values: fixed names become boolean
 * or None literals or constructor symbols for tuples, Some and Vtree, and other names become
 * literals or type lookups. ConstructorSymbol calls a class's single declared constructor by
 * reflection. adjust narrows loaded BigInt values to a constructor's parameter type. Symbol
 * renders names back to Lisp text for saving.
 */
package kiv.loadsave

import java.lang.reflect.Constructor

import kiv.basic.{Lispsym, Typeerror}
import kiv.proof.{Comment, Seq, Tree, Vtree}

import scala.reflect.{ClassTag, classTag}

/** i.e., saved Lisp symbol */
abstract class Symbol extends Atom {

  def pkg: String
  def sym: String

  override def toString =
    if (pkg != null) pkg + "::|" + sym + "|"
    else sym

  /** Take care of the symbol representation being different
    * for symbols in different packages and symbols with characters other than a-z. */
  override def escapedString = {
    // DATASTR and DECLS names are written without bars; other packages get bars after escaping
    // backslash and bar, so name a|b in package P gives P::|a\|b|.
    if (pkg == null) sym
    else if (pkg == "DATASTR" || pkg == "DECLS") pkg + "::" + sym
    else pkg + "::|" + sym.replace("\\", "\\\\").replace("|", "\\|") + "|"
  }
}

case class ConstructorSymbol[A: ClassTag]() extends ConstructorAtom {
  /**
   * Evaluated on first use only, so a class with zero or several declared constructors throws the
   * Typeerror then, not when the symbol is built.
   */
  lazy val (constr, paramtypes) = {
    val klass = classTag[A].runtimeClass
    klass.getDeclaredConstructors match {
      case Array(c) =>
        (c.asInstanceOf[Constructor[AnyRef]], c.getParameterTypes)
      case _ =>
        throw new Typeerror(List("Constructor is ambiguous (none or several present)", klass.toString))
    }
  }

  def construct(args: Array[AnyRef]) = {
    try constr.newInstance(args: _*)
    catch {
      // Any reflective failure is rethrown with the constructor name and argument classes in the
      // message, keeping the cause.
      case e: Exception =>
        throw new Exception("constructing " + constr.getName + " " +
          args.toList.map(_.getClass.toString), e)
    }
  }
}

case class LispSymbol(pkg: String, sym: String) extends Symbol {
  def create = throw new Typeerror(List("Lisp symbols should be used for saving only", toString))
}

/** Constructs Vtrees. Unlike ConstructorSymbol[Vtree], the third saved field is ignored. */
object VtreeConstructor extends ConstructorAtom {
  def construct(args: Array[AnyRef]): AnyRef = {
    // Exactly five arguments of these types are required, otherwise a MatchError follows; the
    // third is discarded.
    val Array(concl: Seq, subtr: List[Tree @unchecked], _, comment: Comment, premno: Integer) = args
    new Vtree(concl, subtr, comment, premno)
  }

  val paramtypes: Array[Class[_]] =
    Array(classOf[Tree], classOf[List[_]], classOf[AnyRef], classOf[Comment], classOf[Int])
}

object Symbol {
  // Literals for Booleans and None.
  val scala_true = Literal(true)
  val scala_false = Literal(false)
  val scala_None = Literal(None)

  def beautifyName(s: String) =
    // PAIR*SYM gives Pair: first character kept, trailing *SYM dropped, rest lowercased; an empty
    // string throws.
    s.substring(0, 1) +
      s.substring(1, if (s.endsWith("*SYM")) s.length - 4 else s.length).toLowerCase

  /**
    * Maps a saved symbol to either the corresponding Scala symbol
    * or an object used to load the actual object. */
  def apply(pkg_sym: (String, String)) = pkg_sym match {
    // Cases match in order, so specific names win over the DATASTR and DECLS fallbacks and the
    // final catch-all.
    case (null, "NIL")        => LispNil
    case (null, "T")          => scala_true
    case ("DATASTR", "T*SYM") => scala_true
    case ("DATASTR", "F*SYM") => scala_false
    case ("RW", rwsym)        => Literal(scala.Symbol("RW::|" + rwsym + "|"))
    case (_, "FTREE*SYM")     => VtreeConstructor
    case (_, "DUMMY*SYM")     => scala_None
    case (_, "BAG*SYM")       => ConstructorSymbol[Some[_]]()
    case (_, "PAIR*SYM")      => ConstructorSymbol[(_, _)]()
    case (_, "TRIPLE*SYM")    => ConstructorSymbol[(_, _, _)]()
    case (_, "QUAD*SYM")      => ConstructorSymbol[(_, _, _, _)]()
    case (_, "QUINT*SYM")     => ConstructorSymbol[(_, _, _, _, _)]()
    case (_, "HEX*SYM")       => ConstructorSymbol[(_, _, _, _, _, _)]()
    case (_, "SEPT*SYM")      => ConstructorSymbol[(_, _, _, _, _, _, _)]()
    case (_, "OCT*SYM")       => ConstructorSymbol[(_, _, _, _, _, _, _, _)]()
    case ("DATASTR", sym)     => LoadTypes(sym)
    case ("DECLS", sym)       => Literal(Lispsym("DECLS", sym))
    case (_, sym)             => Literal(scala.Symbol(sym))
  }

  /** Lisp's directly supported types differ from Scala's. */
  def adjust(obj: AnyRef, klass: Class[_]) : AnyRef = (obj, klass) match {
    // A BigInt becomes a boxed Long for Long parameters, stays as is for BigInt, and otherwise
    // becomes an Integer via intValue, keeping only its low 32 bits.
    case (bi : BigInt, c) if c == classOf[Long]   => Predef.long2Long(bi.longValue)
    case (bi : BigInt, c) if c == classOf[BigInt] => bi
    case (bi : BigInt, _)                         => Predef.int2Integer(bi.intValue)
    case _                                        => obj
  }
}
