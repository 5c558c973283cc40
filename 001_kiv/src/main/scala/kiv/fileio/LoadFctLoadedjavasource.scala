/*
 * Saves this Java source object to a file, by default the Java source file name in a given
 * directory, and recursively offers a retry after any failure, ending in fail if declined.
 */
package kiv.fileio

import kiv.util.basicfuns._
import kiv.util.string._
import kiv.gui.dialog_fct
import kiv.lemmabase._

import kiv.printer.prettyprint._

import kiv.fileio.file._

trait LoadFctLoadedjavasource{self : Loadedjavasource =>

  def save_java_source_til_ok(file: String) {
    try {
      save_obj(this, ScalaType.Ty("Loadedjavasource"), file)
    }
    catch {case e: Throwable =>
        if (!dialog_fct.confirm(lformat("I can't save the Java source code to ~%~A~2%~A~2%Try again?",
            file, e)))
          fail
      else save_java_source_til_ok(file)
    }
  }

  def save_java_source(dir: Directory) {
    val file = concdir(dir.truename, globalfiledirnames.java_source_file_name)
    save_java_source_til_ok(file)
  }

}
