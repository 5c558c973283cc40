/*
 * Collects bytes in memory and writes them to the file in one step in `flush`, which also closes
 * the stream. Nothing reaches the file before `flush`, and the stream is closed after it. Integers
 * are written big-endian to match LispReader.readInt, and atoms pass through
 * KivFont.convertToAscii.
 */
package kiv.loadsave

import java.io.{FileOutputStream}
import scala.collection.mutable.ArrayBuffer
import kiv.converter.KivFont
import kiv.basic.Fileerror

class LispWriter(filename: String) {
  val stream = new FileOutputStream(filename)
  val buf = new ArrayBuffer[Byte]

  def pos = buf.length
  /**
   * Values from 256 upward are rejected, because each call stores exactly one byte.
   */
  def write(i: Int): Unit = if (i < 256) buf += i.asInstanceOf[Byte] else throw new Fileerror(List("Invalid with character in write", i.toString))
  def flush = { stream.write(buf.toArray); stream.close }

  def writeInt(i: Int) { write(i >> 24 & 0xff); write(i >> 16 & 0xff); write(i >> 8 & 0xff); write(i & 0xff) }
  def write(str: String) { for (c <- str) write(c.asInstanceOf[Int]) }
  def writeLine(line: String) { write(line); write('\n') }

  def formatInt(i: Int) { writeLine(i.toString) }

  def formatAtom(atom: Atom) { write(KivFont.convertToAscii(atom.escapedString)) }

  def formatAtomlist(atoms: List[Atom]) {
    if (atoms.isEmpty) writeLine("()")
    else {
      write('(')
      formatAtom(atoms.head)
      for (atom <- atoms.tail) {
        write(' ');
        formatAtom(atom)
      }
      write(')')
      write('\n');
    }
  }
  /**
   * Pads the output to a multiple of four, adding four 'x' bytes when it is already aligned: pos
   * 10 gets "xx", pos 12 gets "xxxx".
   */
  def padX {
    var n = pos % 4
    if (n==0) write("xxxx")
    if (n==1) write("xxx")
    if (n==2) write("xx")
    if (n==3) write("x")
  }
  /**
   * Negative indexes are written as conscounter, the value Load.untransform treats as the leaf
   * marker in the tails array.
   */
  def writeArray(a: collection.Seq[Int], conscounter: Int) = for (i <- a) if (i < 0) writeInt(conscounter) else writeInt(i)
}
