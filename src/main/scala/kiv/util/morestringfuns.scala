package kiv.util

/** Searching, splitting and replacing in strings. Positions are 1-based, 0 meaning absent. */
object morestringfuns {

  def string_begins_with(str : String, prefix : String) : Boolean = str.startsWith(prefix)
  def string_ends_with(str : String, suffix : String) : Boolean = str.endsWith(suffix)

  /** Position (1-based) of the first occurrence of sub in str, 0 if there is none. */
  def string_position(sub : String, str : String) : Int = str.indexOf(sub) + 1

  /** The part of str after the first occurrence of sep (str itself if there is none). */
  def string_postfix(str : String, sep : String) : String = {
    val i = str.indexOf(sep)
    if (i < 0) str else str.substring(i + sep.length)
  }

  /** The part of str before the last occurrence of sep (str itself if there is none). */
  def string_prefix(str : String, sep : String) : String = {
    val i = str.lastIndexOf(sep)
    if (i < 0) str else str.substring(0, i)
  }

  /** Replaces every occurrence of old in str by replacement. */
  def replace_string(old : String, replacement : String, str : String) : String =
    if (old.isEmpty) str else str.replace(old, replacement)

  /** The parts between the separators, empty parts included. */
  def split_string_at(str : String, sep : String) : List[String] =
    str.split(java.util.regex.Pattern.quote(sep), -1).toList

  /** The parts between the separator characters, empty parts left out. */
  def divide_string_omit(str : String, sep : Char) : List[String] = str.split(sep).toList.filter(_.nonEmpty)

  def string_to_int(str : String) : Int = str.trim.toInt

  def number_of_lines(str : String) : Int = if (str.isEmpty) 0 else str.linesIterator.size

  /** Escapes & < > for HTML. */
  def escape_lsgt(str : String) : String = str.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

  def keep_only_letters(str : String) : String = str.filter(_.isLetter)

  /** n in base 16 written with the letters a..p (names in LaTeX may have no digits), at least width long. */
  def int_To_qhex(n : Int, width : Int) : String = {
    val digits = Integer.toHexString(n).map(c => ('a' + Character.digit(c, 16)).toChar)
    "a" * (width - digits.length) + digits
  }
}
