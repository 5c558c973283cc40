package kiv.project

import kiv.basic.Fileerror
import kiv.fileio.{Directory, file, globalfiledirnames}
import kiv.java.SemcheckDevgraphordummy
import kiv.printer.prettyprint.lformat
import kiv.signature.defnewsig
import kiv.spec.Spec
import kiv.util.KivType
import kiv.util.basicfuns.{fail, print_confirm, print_error_fail}

/** The development graph of a project, or none (Dummydevgraph, which has no units). */
abstract class Devgraphordummy extends KivType with SemcheckDevgraphordummy {
  def devunits : List[Devunit]

  def devget_spec(name : String) : Devspec =
    devunits.collectFirst { case u : Devspec if u.specname == name => u }
      .getOrElse(print_error_fail(lformat("There is no specification ~A in the development graph.", name)))
  def devget_mod(name : String) : Devmod =
    devunits.collectFirst { case u : Devmod if u.modname == name => u }
      .getOrElse(print_error_fail(lformat("There is no module ~A in the development graph.", name)))

  /** The specifications the specification uses, directly or through others. */
  def devallusing(name : String) : List[String] = {
    def all(todo : List[String], found : List[String]) : List[String] = todo match {
      case Nil => found.reverse
      case n :: rest => if (found.contains(n)) all(rest, found) else all(devget_spec(n).specusing ::: rest, n :: found)
    }
    all(devget_spec(name).specusing, Nil)
  }

  /** The name of the import specification of the module. */
  def impspecname(modname : String) : String = devget_mod(modname).modimport

  /** The specification of the name; fails if it is not installed. */
  def get_spec_dvg(name : String) : Spec =
    devget_spec(name).specspec.getOrElse(print_error_fail(lformat("The specification ~A is not installed.", name)))

  /** Makes the signature of the specification the current one. */
  def set_unitsig_dvg(name : Specname) : Unit = defnewsig.setcurrentsig_sig(get_spec_dvg(name.theuname).specsignature)
}

case class Devgraph(devunits : List[Devunit]) extends Devgraphordummy

case object Dummydevgraph extends Devgraphordummy {
  def devunits : List[Devunit] = Nil
}

object devgraphfct {
  /** Loads the development graph of the project in the directory, asking again while that fails. */
  def load_devgraph_dir_til_ok(dir : Directory) : Devgraph = {
    val name = kiv.util.string.concdir(dir.truename, globalfiledirnames.devgraph_file_name)
    try file.load_obj[Devgraph](None, name)
    catch { case e : Fileerror =>
      if (print_confirm(lformat("I can't load the development graph from~%~A~2%~{~A~^~%~}~2%Try to load it again?",
                                name, e.errorstringlist)))
        load_devgraph_dir_til_ok(dir)
      else fail()
    }
  }

  def load_devgraph_til_ok : Devgraph = load_devgraph_dir_til_ok(Directory(""))
}
