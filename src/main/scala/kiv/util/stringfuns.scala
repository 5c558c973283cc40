package kiv.util

/** String functions in the manner of Common Lisp. */
object stringfuns {

  def concat(strs : List[String]) : String = strs.mkString

  /** The characters of str that are in chars. */
  def keep_chars(str : String, chars : String) : String = str.filter(chars.contains(_))

  def princ_num_to_string(n : Int) : String = n.toString

  /** The current call stack, one frame a line. */
  def printstacktrace : String = Thread.currentThread.getStackTrace.drop(2).mkString("\n")

  /** str without the leading characters that are in chars. */
  def string_left_trim(chars : String, str : String) : String = str.dropWhile(chars.contains(_))

  /** str without the trailing characters that are in chars. */
  def string_right_trim(chars : String, str : String) : String = str.reverse.dropWhile(chars.contains(_)).reverse

  /** The characters from start up to end (exclusive, 0-based); bounds beyond str are cut. */
  def substring(str : String, start : Int, end : Int) : String = str.slice(start, end)
}
