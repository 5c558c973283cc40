package kiv.fileio

import kiv.util.KivType

/** A directory of a project or unit; its name ends with "/" (or is "" for the current one). */
case class Directory(truename : String) extends KivType {
  /** the subdirectory of the proofs and theorem base */
  def lemmadir_dir : Directory = Directory(truename + globalfiledirnames.lemma_subdirectory)
}
