/*
 * Writes this project info, converted to its external form, to a directory's project info file,
 * offering a recursive retry when saving fails.
 */
package kiv.fileio

import kiv.basic.Fileerror

import kiv.util.basicfuns._
import kiv.util.string._
import kiv.project.Projectinfo

import kiv.printer.prettyprint._

import kiv.fileio.file._

trait LoadFctProjectinfo { self : Projectinfo =>

  def save_projectinfo_dir_til_ok(dir: Directory) : Unit = {
    val file = concdir(dir.truename, globalfiledirnames.projectinfo_file_name)
    val out = convert_projectinfo_to_extern
    // Only a Fileerror is caught here; other exceptions from save_obj reach the caller without a
    // prompt.
    try {save_obj(out, ScalaType.Ty("Projectinfo"),file)}
    catch { case e : Fileerror =>
        if (print_confirm(lformat("I can't save the projectinfo to~%~A~2%~A~2%Try to save it again?", file, e))) save_projectinfo_dir_til_ok(dir)
        else fail 
    }
  }

  def save_projectinfo_til_ok : Unit = save_projectinfo_dir_til_ok(Directory(""))

}
