/*
 * Reads the projects file once, on first use, and turns each three-field entry into a project that
 * can be found by name.
 */
package kiv.fileio
import kiv.gui.file.load_cosi_projects_file_til_ok

object ProjectsFile {
  case class Project(name: String, path:String, category:String)
  lazy val get : List[Project] =
    load_cosi_projects_file_til_ok(globalfiledirnames.cosi_projects_file_name)
                                  .filter(_.size == 3)
                                  .map(triple => Project(triple(0), triple(1), triple(2)))
  def lookup(projectName: String) : Option[Project] =
    // If names repeat, the first match wins; an unknown name gives None.
    get.find(_.name == projectName)
}
