package kiv.util

/** Names, file paths and dates as strings. */
object string {

  /** The file name in the directory. */
  def concdir(dir : String, file : String) : String =
    if (dir.isEmpty || dir.endsWith("/")) dir + file else dir + "/" + file

  def current_date_string : String =
    new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date)

  /** The parts between the separators, empty parts included. */
  def split_string(str : String, sep : String) : List[String] = morestringfuns.split_string_at(str, sep)

  /** The parts between the separators, empty parts left out. */
  def split_string_omit(str : String, sep : String) : List[String] = split_string(str, sep).filter(_.nonEmpty)

  /** Only letters, digits, - and _ are kept. */
  def remove_special_characters(str : String) : String = str.filter(c => c.isLetterOrDigit || c == '-' || c == '_')

  private val legal_chars = "-_+=<>0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"

  /** A non-empty name of legal characters only. */
  def legal_name(name : String) : Boolean = name.nonEmpty && name.forall(legal_chars.contains(_))

  /** Whether the lower-case form of name is among the (lower-case) names. */
  def member_downcase(name : String, names : List[String]) : Boolean = names.contains(name.toLowerCase)

  /** The messages against name as a new name beside names; empty if it may be used. */
  def check_name(name : String, names : List[String]) : List[String] =
    (if (legal_name(name)) Nil
     else List("The name contains invalid characters (legal characters are " + legal_chars + ").")) :::
    (if (member_downcase(name, names.map(_.toLowerCase))) List("The name " + name + " exists already.") else Nil)

  /** The lemma name without a trailing -number, which names its variants. */
  def trim_lemmaname(name : String) : String = name.replaceFirst("-[0-9]+$", "")

  /** prefix followed by the least number from 1 on that gives a name not among names. */
  def get_new_name(prefix : String, names : List[String]) : String =
    Iterator.from(1).map(prefix + _).find(!names.contains(_)).get

  /**
   * The names, where each name that is empty, among forbidden or taken before becomes prefix, the
   * name and the least number that gives a name not yet used.
   */
  def new_names(prefix : String, names : List[String], forbidden : List[String]) : List[String] =
    names.foldLeft(List[String]())((done, n) =>
      if (n.nonEmpty && !forbidden.contains(n) && !done.contains(n)) n :: done
      else get_new_name(prefix + n, forbidden ::: names ::: done) :: done).reverse
}
