package kiv.gui

import java.io.{FileOutputStream, IOException}
import java.nio.charset.StandardCharsets.UTF_8
import java.nio.file.{Files, Paths}

import kiv.basic.Fileerror
import kiv.fileio.{Directory, NewLoad, NewSave}
import kiv.project.Unitname
import kiv.util.basicfuns.{fail, print_confirm}
import kiv.printer.prettyprint.lformat

/**
 * File operations that ask the user on failure: "yes" tries again, "no" fails.
 */
object file {

  private def til_ok[A](what : String, name : String)(body : => A) : A =
    try body
    catch { case e @ (_ : IOException | _ : Fileerror) =>
      if (print_confirm(lformat("I can't ~A ~%~A~2%~A~2%Try again?", what, name, e))) til_ok(what, name)(body)
      else fail()
    }

  private def write(str : String, name : String, append : Boolean) : Unit = {
    val out = new FileOutputStream(kiv.fileio.file.true_filename(name), append)
    try out.write(str.getBytes(UTF_8)) finally out.close()
  }

  /** appends str to the file */
  def write_til_ok(str : String, name : String) : Unit = til_ok("write to", name)(write(str, name, true))

  /** writes str to the file, replacing what was there */
  def overwrite_til_ok(str : String, name : String) : Unit = til_ok("write to", name)(write(str, name, false))

  def rename_til_ok(oldname : String, newname : String) : Unit =
    til_ok("rename", oldname) {
      Files.move(Paths.get(kiv.fileio.file.true_filename(oldname)), Paths.get(kiv.fileio.file.true_filename(newname)))
    }

  private val provedstatelocks_file_name = "provedstate-locks"

  /**
   * The proved-state locks saved in the directory: each lemma with the lists of units whose proved
   * state holds it; none if nothing was saved.
   */
  def load_provedstatelocks_til_ok(dir : Directory) : List[(String, List[List[Unitname]])] = {
    val name = dir.truename + provedstatelocks_file_name
    if (!Files.exists(Paths.get(kiv.fileio.file.true_filename(name)))) Nil
    else til_ok("load the proved state locks from", name) {
      NewLoad(name, None).asInstanceOf[List[(String, List[List[Unitname]])]]
    }
  }

  def save_provedstatelocks_til_ok(locks : List[(String, List[List[Unitname]])], dir : Directory) : Unit = {
    val name = dir.truename + provedstatelocks_file_name
    til_ok("save the proved state locks to", name)(NewSave(locks, name, true))
  }

  /** the lines of the projects file: name, path and category of each project */
  def load_cosi_projects_file_til_ok(name : String) : List[List[String]] =
    til_ok("load the projects file", name)(kiv.fileio.file.read_stringlists_from_file(name))
}
