/*
 * Reads the whole file into memory when constructed, then parses it with one byte of lookahead. It
 * handles newline-terminated text fields as well as big-endian 32-bit integers. `peek` holds the
 * byte that `next` will return, so a caller must call `next` once to load the first byte before
 * parsing. The string, integer, package-qualified symbol and parenthesized atom-list parsers are
 * all built on `next`, `trymatch` and `skip`. Decoded characters pass through
 * `KivFont.convertToUnicode`.
 */
package kiv.loadsave

import java.io.{File, FileInputStream}
import scala.collection.mutable.ArrayBuffer
import kiv.basic.Fileerror
import kiv.converter.KivFont

class LispReader(filename: String) {
  val file = new File(filename)
  var len = file.length().asInstanceOf[Int]
  if (len == 0) throw new Fileerror(List(filename, "Empty file"));
  val stream = new FileInputStream(file)
  var pos = 0
  val buf = new Array[Byte](len)
  // A single read must fill the whole buffer; a partial read is rejected as an error and not
  // retried.
  if (stream.read(buf) != buf.length) throw new Fileerror(List("Short read"))
  stream.close
  /**
   * -1 means nothing has been loaded yet before the first `next`, and end of input after the last
   * byte.
   */
  var peek: Int = -1

  /**
   * Returns the current lookahead and loads the following byte. Bytes are mapped into 0..255 so
   * that -1 stays distinct as the end marker; for example, byte -2 becomes 254.
   */
  def next = {
    var c = peek
    if (pos < buf.length) {
      peek = buf(pos)
      if (peek < 0) peek = 256+peek
      pos = pos+1
    } else {
      peek = -1
    }
    c
  }
  def nextChar = {
    var c = next
    if (c < 0) throw new Fileerror(List(filename + " is broken, unexpected EOF at position " + pos))
    KivFont.convertToUnicode(c)
  }
  /**
   * The cast undoes the 0..255 mapping. Past the end it yields byte -1 without any error.
   */
  def nextByte = next.asInstanceOf[Byte]
  def trymatch(c: Int) = if (peek == c) { next; true } else false

  def isDigit = '0' <= peek && peek <= '9'
  def isWhitespace = peek == ' ' || peek == '\n'

  /**
   * Big-endian order: bytes 0x00 0x00 0x01 0x02 give 258. Masking each byte stops sign extension
   * of negative bytes.
   */
  def unpackInt(b3: Byte, b2: Byte, b1: Byte, b0: Byte) = (b3 & 0xff) << 24 | (b2 & 0xff) << 16 | (b1 & 0xff) << 8 | (b0 & 0xff)
  def readInt = { val b3 = nextByte; val b2 = nextByte; val b1 = nextByte; val b0 = nextByte; unpackInt(b3, b2, b1, b0) }

  def parseInt: BigInt = {
    val buf = new StringBuilder()
    if (peek == '-') buf append nextChar
    while (isDigit) buf append nextChar
    BigInt(buf.toString)
  }
  def parseLineInt = {
    var line = readLine
    try {
      Integer.parseInt(line)
    }
    catch { case _: NumberFormatException =>
      throw new Fileerror(List(filename, "invalid numeric constant", line))
    }
  }
  /**
   * Reads up to `last` and consumes it, without adding it to the result. A backslash followed by a
   * character in `escape` is dropped and that character is kept, so parseString on a\"b" gives
   * a"b. A missing terminator ends in the Fileerror from nextChar.
   */
  def parseUntil(last: Int, escape: Set[Int]) = {
    val buf = new StringBuilder()
    while (!trymatch(last)) {
      var c = nextChar
      if (c == '\\' && (escape contains peek)) c = nextChar
      buf append c
    }
    buf.toString
  }

  def readLine: String = parseUntil('\n', Set())
  def parseString: String = parseUntil('\"', Set('\\', '\"'))
  def parseBarstring: String = parseUntil('|', Set('\\', '|'))

  def parseSimpleSymbol = {
    val buf = new StringBuilder()
    // Stops before ':' so that parseSymstring can split off a package prefix.
    while (!isWhitespace && peek != ':' && peek != ')') buf append nextChar
    buf.toString
  }

  def parseSimpleSymbolEscaped = {
    val buf = new StringBuilder()
    while (!isWhitespace && peek != ':' && peek != ')') {
      var c = nextChar
      if (c == '\\' && (peek == '\\' || peek == '|')) c = nextChar
      buf append c
    }
    buf.toString
  }

  def parseSymstring = {
    val pkg = parseSimpleSymbol
    if (peek == ':') {
      // skip consumes every consecutive colon, so PKG:X and PKG::X both give (PKG, X).
      skip(':')
      val sym = if (trymatch('|')) parseBarstring else parseSimpleSymbolEscaped
      (pkg, sym)
    } else {
      (null,pkg)
    }
  }

  def parseAtom = {
    val atom = if (trymatch('\"'))
      Literal(parseString)
    else if (peek == '-' || isDigit)
      Literal(parseInt)
    else
      Symbol(parseSymstring)
    // Consumes trailing whitespace so the list loop next sees ')' or the start of another atom.
    skip_white
    atom
  }
  def parseAtomlist: Seq[Atom] = {
    if (!trymatch('('))
      throw new Fileerror(List(filename, "expected '(' start of atomlist", peek.toString))
    var buf = new ArrayBuffer[Atom]
    while (!trymatch(')')) buf += parseAtom
    // Discards the one character that follows the closing parenthesis.
    next
    buf.toSeq
  }

  def parseSAtom: Atom = {
    val atom = if (trymatch('\"'))
      Literal(parseString)
    else if (peek == '-' || isDigit)
      Literal(parseInt)
    else {
      val (pkg,sym) = parseSymstring
      // Only an unqualified NIL becomes LispNil; PKG:NIL stays an ordinary symbol.
      if (pkg==null && sym=="NIL") LispNil
      else LispSymbol(pkg,sym)
    }
    skip_white
    atom
  }

  def parseSAtomlist: Seq[Atom] = {
    if (!trymatch('('))
      throw new Fileerror(List(filename, "expected '(' start of atomlist", peek.toString))
    var buf = new ArrayBuffer[Atom]
    while (!trymatch(')')) buf += parseSAtom
    next
    buf.toSeq
  }



  def skip(c: Char) {
    while (peek == c) next
  }
  def skip_white {
    while (isWhitespace) next
  }
  /**
   * Reads `len` big-endian integers of four bytes each.
   */
  def readArray(len: Int) = {
    val a = new Array[Int](len)
    var i = 0; while (i < a.length) { a(i) = readInt; i += 1 }
    a
  }
}
