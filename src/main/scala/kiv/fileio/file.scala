package kiv.fileio

import java.io.{File, IOException}
import java.nio.charset.StandardCharsets.UTF_8
import java.nio.file.{Files, Paths}

import kiv.basic.Fileerror
import kiv.signature.Currentsig

/** Files and directories: reading, writing, names. Errors are Fileerrors. */
object file {

  private def io[A](filename : String)(body : => A) : A =
    try body catch { case e : IOException => throw Fileerror(List(filename, e.toString)) }

  /** "~/" at the start stands for the home directory. */
  def true_filename(name : String) : String =
    if (name.startsWith("~/")) System.getProperty("user.home") + name.substring(1) else name

  def resolveKIVPath(name : String) : File = new File(true_filename(name))

  /** file + "-info" is the file whose name has "-info" appended */
  case class FileOperations(f : File) {
    def +(suffix : String) : File = new File(f.getPath + suffix)
  }

  /** the current directory, ending in "/" */
  def pwd() : String = System.getProperty("user.dir") + "/"

  def current_user : String = System.getProperty("user.name")

  /** milliseconds, for measuring */
  def get_run_time() : Long = System.currentTimeMillis

  /** The time (milliseconds since 1970) as date and time in universal time. */
  def pp_universal_time(time : Long) : String =
    java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss 'UTC'").withZone(java.time.ZoneOffset.UTC)
      .format(java.time.Instant.ofEpochMilli(time))

  def file_existsp(name : String) : Boolean = new File(true_filename(name)).exists

  /** the names of the entries of the directory */
  def list_directory(dir : String) : List[String] =
    Option(new File(true_filename(dir)).list) match {
      case Some(names) => names.toList
      case None => throw Fileerror(List(dir, "is not a readable directory"))
    }

  def read_file_into_string(name : String) : String =
    io(name) { new String(Files.readAllBytes(Paths.get(true_filename(name))), UTF_8) }

  /**
   * One list per line: its words, split at blanks; a word in double quotes may hold blanks.
   * E.g. `simplifier: "a b"` gives List("simplifier:", "a b").
   */
  def read_stringlists_from_file(name : String) : List[List[String]] = {
    val word = "\"([^\"]*)\"|(\\S+)".r
    read_file_into_string(name).split("\n").toList.map(line =>
      word.findAllMatchIn(line).map(m => if (m.group(1) != null) m.group(1) else m.group(2)).toList)
  }

  /** writes str to the file, replacing what was there */
  def overwrite(str : String, name : String) : Unit =
    io(name) { Files.write(Paths.get(true_filename(name)), str.getBytes(UTF_8)) }

  /** the object saved in the file */
  def load_obj[T](optcsig : Option[Currentsig], name : String) : T =
    NewLoad(true_filename(name), optcsig).asInstanceOf[T]

  /** saves obj, an object of type ty; parts are stored once only where they are one object */
  def save_obj(obj : Any, ty : ScalaType, name : String) : Unit = NewSave(obj, true_filename(name), false)

  /** saves the file's object again, now with equal parts stored once */
  def share_file(name : String) : Unit = NewSave(load_obj[Any](None, name), true_filename(name), true)
}
