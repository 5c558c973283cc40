package kiv.kivstate

import kiv.fileio.Directory
import kiv.gui.dialog_fct
import kiv.heuristic.{Heuinfo, Modulespecific}
import kiv.lemmabase.Lemmabase
import kiv.printer.prettyprint.lformat
import kiv.project.{Aname, Unitname}
import kiv.proof.Goalinfo
import kiv.rule.{Anyrule, kivrules}
import kiv.util.KivType
import kiv.util.basicfuns.{fail, print_error_fail}

/** The kind of the proofs of a unit: of a specification's theorems (predicate logic) or of a module. */
abstract class Prooftype extends KivType
case object Unknownpt extends Prooftype
case object Predlogicpt extends Prooftype

/**
 * The state of the work in a unit: its data and options, the proof under way (its name, current
 * and selected goal, tree window and number of steps), the heuristics chosen with their infos,
 * whether the theorem base was changed, whether the unit is in proved state, and for each lemma
 * the lemmas its proof uses.
 */
case class Systeminfo(sysunitname : Unitname, sysdatas : Datas, sysoptions : Options, prooftype : Prooftype,
                      proofname : String, currentgoal : Int, selectedgoal : Int, treewindow : Int,
                      sysproofsteps : Int, currentheuristics : State.Heuristics, heuristicsoffp : Boolean,
                      heuristicinfos : List[(String, Heuinfo)], basemodifiedp : Boolean, provedstatep : Boolean,
                      lemmahierarchy : List[(String, List[String])]) extends KivType with kiv.latex.LatexReuseSysteminfo with AdjustSysteminfo {
  def setSysdatas(datas : Datas) : Systeminfo = copy(sysdatas = datas)
  def setProofname(name : String) : Systeminfo = copy(proofname = name)
  def setCurrentgoal(no : Int) : Systeminfo = copy(currentgoal = no)
  def setSelectedgoal(no : Int) : Systeminfo = copy(selectedgoal = no)
  def setCurrentheuristics(heus : State.Heuristics) : Systeminfo = copy(currentheuristics = heus)
  def setBasemodifiedp(modifiedp : Boolean) : Systeminfo = copy(basemodifiedp = modifiedp)

  def is_predlogicpt : Boolean = prooftype == Predlogicpt
  def is_specpt : Boolean = is_predlogicpt
  def current_proofp : Boolean = proofname != ""

  /** The rules that may be applied. */
  def allrulebags : List[Anyrule] = kivrules.all_rules

  /** The info the heuristic of the name keeps; fails if it has none. */
  def get_heuristic_info(name : String) : Heuinfo =
    heuristicinfos.find(_._1 == name).map(_._2).getOrElse(fail())
  def set_heuristic_info(name : String, info : Heuinfo) : Systeminfo =
    copy(heuristicinfos = (name, info) :: heuristicinfos.filterNot(_._1 == name))
  def remove_heuristic_info(name : String) : Systeminfo =
    copy(heuristicinfos = heuristicinfos.filterNot(_._1 == name))

  /** Makes the goal of the number (one of the goals of the infos) the current and selected one. */
  def switch_to_goal(no : Int, infos : List[Goalinfo]) : Systeminfo =
    if (infos.exists(_.goalno == no)) copy(currentgoal = no, selectedgoal = no)
    else print_error_fail(lformat("There is no goal ~A.", no))

  /** The theorem base may only be changed when the unit is not in proved state. */
  def check_proofstate() : Unit =
    if (provedstatep) print_error_fail(lformat("~A is in proved state; leave the proved state first.", sysunitname.pp_unitname))

  /** Stores for each lemma of the base the lemmas its proof uses. */
  def compute_lemma_hierarchy_sysinfo(base : Lemmabase) : Systeminfo =
    copy(lemmahierarchy = base.thelemmas.map(linfo => (linfo.lemmaname, linfo.usedlemmas)))

  /** The lemmas whose proofs use the lemma of the name, directly or through other lemmas. */
  def trans_users_of(name : String) : List[String] = {
    def users(todo : List[String], found : List[String]) : List[String] = todo match {
      case Nil => found.reverse
      case n :: rest =>
        val direct = lemmahierarchy.collect { case (user, used) if used.contains(n) && !found.contains(user) && user != name => user }
        users(rest ::: direct, direct.reverse ::: found)
    }
    users(List(name), Nil)
  }

  /** Shows the unit and the proof under way in the status line. */
  def restore_line() : Unit = dialog_fct.write_status(status_line)
  /** Shows the status line with the rule that is being applied. */
  def restore_linex(rulename : String) : Unit = dialog_fct.write_status(lformat("~A: ~A", status_line, rulename))
  private def status_line : String =
    if (current_proofp) lformat("~A, proof of ~A", sysunitname.pp_unitname, proofname) else sysunitname.pp_unitname
}

object Systeminfo {
  /**
   * The state before a unit is opened: the default options, no proof, and no data (there is no
   * specification and no simplifier rules yet, so these stay null).
   */
  def default_sysinfo() : Systeminfo =
    Systeminfo(Aname(""), Datas(Dataempty, null, Nil, Nil, null, Nil, Modulespecific(Nil), Directory(""), Directory(""),
                                Nil, Nil, Nil),
               Options.default_options, Unknownpt, "", 0, 0, 0, 0, Nil, false, Nil, false, false, Nil)
}
