package kiv.converter

/**
 * The byte encoding of text in files of the Lisp save format: one byte per character, ISO 8859-1.
 * A character above 255 has no byte; LispWriter refuses it.
 */
object KivFont {
  def convertToAscii(str : String) : String = str
  def convertToUnicode(byte : Int) : Char = byte.toChar
}
