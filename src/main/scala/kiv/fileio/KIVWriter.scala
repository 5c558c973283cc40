package kiv.fileio

import java.io.{ByteArrayOutputStream, FileOutputStream, IOException}
import java.nio.charset.StandardCharsets.UTF_8

import kiv.basic.Fileerror

/**
 * Writes a saved object: header lines, the atoms (kind letter, UTF-8 text, a 0 byte (NewSave.sepchar) each,
 * a newline after the last), one to four 'x' up to a multiple of 4, then the position array as
 * big-endian ints. Nothing reaches the file before flush.
 */
class KIVWriter(filename : String) {
  val buf = new ByteArrayOutputStream

  def pos : Int = buf.size

  def write(bytes : Array[Byte]) : Unit = buf.write(bytes, 0, bytes.length)
  def writeLine(line : String) : Unit = write((line + "\n").getBytes(UTF_8))
  def formatInt(i : Int) : Unit = writeLine(i.toString)

  def formatAtList(ats : List[At]) : Unit = {
    for (at <- ats) {
      buf.write(at.kind)
      write(at.text.getBytes(UTF_8))
      buf.write(0)  // NewSave.sepchar
    }
    buf.write('\n')
  }

  def padX : Unit = write(Array.fill(4 - pos % 4)('x'.toByte))

  def writeArray(a : Array[Int], cnt : Int) : Unit =
    for (i <- 0 until cnt) {
      val n = a(i)
      buf.write(n >> 24); buf.write(n >> 16); buf.write(n >> 8); buf.write(n)
    }

  def flush() : Unit =
    try {
      val out = new FileOutputStream(filename)
      try buf.writeTo(out) finally out.close()
    } catch { case e : IOException => throw Fileerror(List(filename, "cannot be written", e.getMessage)) }
}
