package kiv.fileio

import java.io.IOException
import java.nio.charset.StandardCharsets.UTF_8
import java.nio.file.{Files, Paths}

import kiv.basic.Fileerror

/**
 * Reads what KIVWriter wrote. The whole file is read at once; peek holds the next byte (0..255,
 * -1 at the end), next returns it and loads the one after. The first next only loads peek.
 */
class KIVReader(filename : String) {
  val buf : Array[Byte] =
    try Files.readAllBytes(Paths.get(filename))
    catch { case e : IOException => throw Fileerror(List(filename, "cannot be read", e.toString)) }
  var pos = 0
  var peek : Int = -1

  def next : Int = {
    val c = peek
    if (pos < buf.length) { peek = buf(pos) & 0xff; pos += 1 } else peek = -1
    c
  }

  def nextByte : Int = {
    if (peek < 0) throw Fileerror(List(filename, "is broken, unexpected end at position " + pos))
    next
  }

  /** the bytes up to the terminator, which is consumed */
  def readUntil(last : Int) : String = {
    val start = pos - 1
    while (nextByte != last) {}
    new String(buf, start, pos - start - 2 + (if (peek < 0) 1 else 0), UTF_8)
  }

  def readLine : String = readUntil('\n')
  def checkLine(line : String) : Boolean = readLine == line

  def parseLineInt : Int = {
    val line = readLine
    try line.toInt catch { case _ : NumberFormatException =>
      throw Fileerror(List(filename, "invalid numeric constant", line)) }
  }

  def readAtArray(cnt : Int) : Array[At] =
    Array.fill(cnt) {
      val kind = nextByte.toChar
      val text = readUntil(0)  // NewSave.sepchar
      try At(kind, text) catch { case _ : Exception =>
        throw Fileerror(List(filename, "invalid atom", kind + text)) }
    }

  def skipX() : Unit = while (peek == 'x') next

  def readNOArray(cnt : Int) : Array[Int] =
    Array.fill(cnt)(nextByte << 24 | nextByte << 16 | nextByte << 8 | nextByte)
}
