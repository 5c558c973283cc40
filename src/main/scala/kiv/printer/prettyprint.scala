/*
 * Formats text after Common Lisp format and prints values as laid-out text. lformat parses the
 * format into tokens, then run walks them while an Args cursor hands out the arguments in order;
 * ~^ stops early by throwing Up, which the enclosing loop or lformat catches. The xpp family lays
 * out a value through Prepenv and Printenv, and princ sends KivType arguments of ~A back through
 * xpp.
 */
package kiv.printer

import kiv.basic.Typeerror
import kiv.util.KivType

object prettyprint {

  // Common Lisp format: ~A ~S ~D (mincol,padchar) ~R ~:R ~P ~:P ~n% ~nT ~{ ~} ~:{ ~} ~^ and ~newline.
  private sealed abstract class Tok
  private case class Txt(s : String) extends Tok
  private case class Dir(ps : List[String], colon : Boolean, c : Char) extends Tok
  private case class Loop(colon : Boolean, body : List[Tok]) extends Tok
  /**
   * Each ~{ makes a fresh Args over its list, so directives inside the loop take list items, not
   * the outer arguments.
   */
  private class Args(val a : IndexedSeq[Any], var i : Int = 0) {
    def next() : Any =
      if (i < a.length) { i += 1; a(i - 1) } else throw Typeerror(List("lformat: too few arguments"))
  }
  private object Up extends Exception

  // Parses from i until the end or a ~} (whose end position is returned).
  private def parse(f : String, i0 : Int) : (List[Tok], Int) = {
    val toks = List.newBuilder[Tok]
    var i = i0
    while (i < f.length) {
      val j = f.indexOf('~', i)
      if (j < 0) { toks += Txt(f.substring(i)); i = f.length }
      else {
        if (j > i) toks += Txt(f.substring(i, j))
        var k = j + 1
        val ps = List.newBuilder[String]
        var more = true
        while (more) {
          val s = k
          // A parameter is a quote and one character, or a run of digits that may be empty; commas
          // separate them, so ~5,'0D gives ps = List("5", "'0").
          if (k < f.length && f(k) == '\'') k += 2 else while (k < f.length && f(k).isDigit) k += 1
          ps += f.substring(s, k)
          if (k < f.length && f(k) == ',') k += 1 else more = false
        }
        var colon = false
        while (k < f.length && (f(k) == ':' || f(k) == '@')) { colon |= f(k) == ':'; k += 1 }
        if (k >= f.length) throw Typeerror(List("lformat: format ends in a directive: " + f))
        f(k).toUpper match {
          // A tilde before a newline drops the newline and the spaces and tabs that begin the next
          // line.
          case '\n' => k += 1; while (k < f.length && (f(k) == ' ' || f(k) == '\t')) k += 1; i = k
          // The nested parse stops after the matching ~} and returns the position where this parse
          // resumes.
          case '{' => val (body, e) = parse(f, k + 1); toks += Loop(colon, body); i = e
          case '}' => return (toks.result(), k + 1)
          case c => toks += Dir(ps.result(), colon, c); i = k + 1
        }
      }
    }
    (toks.result(), i)
  }

  private def items(x : Any) : IndexedSeq[Any] = x match {
    case a : Array[_] => a.toIndexedSeq
    case s : Iterable[_] => s.toIndexedSeq
    case _ => throw Typeerror(List("lformat: not a list for ~{: " + x))
  }

  private val ones = Vector("zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine", "ten",
    "eleven", "twelve", "thirteen", "fourteen", "fifteen", "sixteen", "seventeen", "eighteen", "nineteen")
  private val tens = Vector("", "", "twenty", "thirty", "forty", "fifty", "sixty", "seventy", "eighty", "ninety")
  private val scales = List((1000000000L, "billion"), (1000000L, "million"), (1000L, "thousand"), (100L, "hundred"))

  // English cardinal (~R) of n.
  private def cardinal(n : Long) : String =
    if (n < 0) "minus " + cardinal(-n)
    else if (n < 20) ones(n.toInt)
    else if (n < 100) tens((n / 10).toInt) + (if (n % 10 == 0) "" else "-" + ones((n % 10).toInt))
    else {
      // Here n is at least 100: 1234 takes scale 1000 and gives "one thousand" plus " " plus "two
      // hundred thirty-four".
      val (sc, name) = scales.find(_._1 <= n).get
      cardinal(n / sc) + " " + name + (if (n % sc == 0) "" else " " + cardinal(n % sc))
    }

  // English ordinal (~:R): the last word of the cardinal turned into its ordinal.
  private def ordinal(n : Long) : String = {
    val c = cardinal(n)
    // Only the word after the last space or hyphen changes: 21 gives twenty-first, 20 gives
    // twentieth, 100 gives one hundredth.
    val k = c.lastIndexWhere(ch => ch == ' ' || ch == '-') + 1
    val (pre, w) = c.splitAt(k)
    pre + (Map("one" -> "first", "two" -> "second", "three" -> "third", "five" -> "fifth", "eight" -> "eighth",
      "nine" -> "ninth", "twelve" -> "twelfth").getOrElse(w, if (w.endsWith("y")) w.init + "ieth" else w + "th"))
  }

  private def run(toks : List[Tok], args : Args, sb : StringBuilder) : Unit = toks.foreach {
    case Txt(s) => sb ++= s
    case Loop(colon, body) =>
      val lst = items(args.next())
      // With a colon each element is a list of arguments for one pass, and ~^ ends only that pass.
      if (colon) lst.foreach(sub => try run(body, new Args(items(sub)), sb) catch { case Up => })
      else {
        val la = new Args(lst)
        // Without a colon the passes share one cursor, and the body repeats until the items are
        // used up; ~^ ends the whole loop.
        try while (la.i < lst.length) run(body, la, sb) catch { case Up => }
      }
    case Dir(ps, colon, c) =>
      def num(k : Int, dflt : Int) = if (ps.length > k && ps(k) != "") ps(k).toInt else dflt
      c match {
        case 'A' => sb ++= princ(args.next())
        case 'S' => sb ++= (args.next() match { case s : String => "\"" + s + "\""; case x => princ(x) })
        case 'D' =>
          val s = princ(args.next())
          // ps(1)(1) skips the quote of the pad character; padding goes on the left up to mincol,
          // so ~5,'0D of 42 gives 00042, and a wider value is not cut.
          val pad = if (ps.length > 1 && ps(1) != "") ps(1)(1) else ' '
          sb ++= pad.toString * (num(0, 0) - s.length) ++= s
        case 'R' =>
          val n = args.next().asInstanceOf[Number].longValue
          sb ++= (if (colon) ordinal(n) else cardinal(n))
        case 'P' =>
          // ~:P reuses the previous argument; the s is added unless the argument equals 1.
          if (colon) args.i -= 1
          if (args.next() != 1) sb += 's'
        case '%' => sb ++= "\n" * num(0, 1)
        case 'T' =>
          val col = sb.length - 1 - sb.lastIndexOf('\n')
          val (colnum, colinc) = (num(0, 1), num(1, 1))
          // Below colnum it pads up to colnum; at or past it, it pads to the next later column
          // colnum + k*colinc, so ~10T adds 6 spaces at column 4 and 1 space at column 10.
          sb ++= " " * (if (col < colnum) colnum - col else if (colinc == 0) 0 else colinc - (col - colnum) % colinc)
        case '^' => if (args.i >= args.a.length) throw Up
        case _ => throw Typeerror(List("lformat: unknown directive ~" + c))
      }
  }

  // How ~A shows a value: terms through the printer, lists as (a b c), symbols by name.
  private def princ(x : Any) : String = x match {
    case s : String => s
    case s : Symbol => s.name
    case k : KivType => xpp(k)
    case a : Array[_] => princ(a.toList)
    case s : Iterable[_] => s.map(princ).mkString("(", " ", ")")
    case _ => String.valueOf(x)
  }

  def lformat(fmt : String, args : Any*) : String = {
    val sb = new StringBuilder
    try run(parse(fmt, 0)._1, new Args(args.toIndexedSeq), sb) catch { case Up => }
    sb.toString
  }

  def xformat(fmt : String, args : Any*) : String = lformat(fmt, args : _*)

  var pp_line_length = 80

  private def layout(x : Any, linelength : Int, indent : Int, maxlines : Int, ctxtp : Boolean) : Printenv = {
    val pe = new Printenv(linelength, indent, maxlines, ctxtp)
    // The path is reset to Nil so that context paths start at x; on Truncated the text printed so
    // far is kept, and it already ends in "...".
    try pe.pp_prepobj(new Prepenv().prep_any(null, 0, x).copy(path = Nil)) catch { case Printenv.Truncated => }
    pe
  }

  /** Prints x from column indent on; after maxlines lines (if > 0) the text ends with "...". */
  def xpp_trunc(x : Any, indent : Int, maxlines : Int, ctxtp : Boolean) : Printenv =
    layout(x, pp_line_length, indent, maxlines, ctxtp)

  def xpp_truncated(x : Any, indent : Int, maxlines : Int, ctxtp : Boolean) : String =
    xpp_trunc(x, indent, maxlines, ctxtp).out.toString

  def xpp(x : Any, indent : Int) : String = xpp_truncated(x, indent, 0, false)
  def xpp(x : Any) : String = xpp(x, 0)
  def pp(x : Any, indent : Int) : String = xpp(x, indent)
  def pp(x : Any) : String = xpp(x, 0)
  /** x printed for an HTML text, with &, < and > escaped. */
  def htmlpp(x : Any) : String = kiv.util.morestringfuns.escape_lsgt(xpp(x))

  /** x on one line, cut to width characters. */
  def xpp_one_line(x : Any, width : Int) : String = {
    // Int.MaxValue serves as the line length; a text longer than width, say 10, keeps 7 characters
    // plus "...".
    val s = layout(x, Int.MaxValue, 0, 0, false).out.toString
    if (s.length <= width) s else s.take(width - 3) + "..."
  }
}
