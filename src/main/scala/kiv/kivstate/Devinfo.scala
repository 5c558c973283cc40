package kiv.kivstate

import kiv.communication.CosiCommand
import kiv.fileio.{Directory, globalfiledirnames}
import kiv.gui.dialog_fct
import kiv.java.{BaseDevinfo, ShortarithDevinfo, VisitsDevinfo}
import kiv.kodkod.KodkodFctDevinfo
import kiv.lemmabase.{Lemmabase, Speclemmabases}
import kiv.printer.prettyprint.lformat
import kiv.project.{Devgraphordummy, Unitname}
import kiv.proof.{Goalinfo, Seq, Tree, Treeinfo, Treepath}
import kiv.util.KivType
import kiv.util.basicfuns.{orl, print_error_fail}

/**
 * The state of the system in a project: its development graph and directory, the open units and
 * the current one, the theorem bases loaded for the specifications (per specification the names
 * of the instances of its subspecifications and the bases), the commands to run next, whether
 * errors in loading are ignored, and the version of the theorem bases.
 */
case class Devinfo(devinfodvg : Devgraphordummy, devinfoprojectdir : Directory, devinfounitinfos : List[Unitinfo],
                   currentUnit : Option[Unitname],
                   devinfobases : List[(String, List[(String, List[String])], List[Speclemmabases])],
                   currentdevcommands : List[CosiCommand], ignore_all_errorsp : Boolean, devinfobaseversion : Int)
  extends KivType with KodkodFctDevinfo with BaseDevinfo with VisitsDevinfo with ShortarithDevinfo with kiv.lemmabase.BeginProofDevinfo {

  def setDevinfobases(bases : List[(String, List[(String, List[String])], List[Speclemmabases])]) : Devinfo =
    copy(devinfobases = bases)
  def lemmabaseversion() : Int = devinfobaseversion

  /** The info of the current unit; fails if no unit is open. */
  def get_unitinfo() : Unitinfo =
    currentUnit.flatMap(name => devinfounitinfos.find(_.unitinfoname == name)).getOrElse(print_error_fail("No unit is open."))
  def devinfounitinfo : Unitinfo = get_unitinfo()
  /** Replaces the info of the unit (or adds it). */
  def put_unitinfo(uinfo : Unitinfo) : Devinfo =
    copy(devinfounitinfos = devinfounitinfos.filterNot(_.unitinfoname == uinfo.unitinfoname) :+ uinfo)

  def devinfounitname : Unitname = get_unitinfo().unitinfoname
  def devinfosysinfo : Systeminfo = get_unitinfo().unitinfosysinfo
  def set_devinfosysinfo(sysinfo : Systeminfo) : Devinfo = put_unitinfo(get_unitinfo().setUnitinfosysinfo(sysinfo))
  def devinfobase : Lemmabase = get_unitinfo().unitinfobase
  def devinfoctree : Tree = get_unitinfo().unitinfoctree
  def devinfoseqinfo : List[Goalinfo] = get_unitinfo().unitinfoseqinfo
  /** the current goal and its info */
  def devinfoseq : Seq =
    orl(devinfoctree.prem(devinfosysinfo.currentgoal), print_error_fail("There is no current goal."))
  def devinfogoalinfo : Goalinfo =
    devinfoseqinfo.find(_.goalno == devinfosysinfo.currentgoal).getOrElse(print_error_fail("There is no current goal."))

  def rspb : List[Speclemmabases] = devinfosysinfo.sysdatas.speclemmabases
  def rbas : Lemmabase = devinfobase
  def rdvg : Devgraphordummy = devinfodvg

  /** Replaces the info of the goal of the same number. */
  def adjust_goalinfo(info : Goalinfo) : Devinfo = {
    val uinfo = get_unitinfo()
    val tinfo = uinfo.unitinfotreeinfo
    put_unitinfo(uinfo.setUnitinfotreeinfo(
      Treeinfo(tinfo.treeinfotree, tinfo.treeinfoinfos.map(gi => if (gi.goalno == info.goalno) info else gi))))
  }

  /**
   * Refines the goal at the path with the tree of the treeinfo (a proof step): its premises become
   * goals with the infos of the treeinfo in its place, and all goals are numbered again. The current
   * goal is the open goal of its number or the next one (a closed goal's follower), else the first.
   */
  def update_treeinfo(treeinfo : Treeinfo, path : Treepath) : Devinfo = {
    val uinfo = get_unitinfo()
    val infos = uinfo.unitinfoseqinfo.sortBy(_.goalno)
    val no = infos.find(_.goaltreepath == path).getOrElse(print_error_fail("There is no goal at this path.")).goalno
    val tree = uinfo.unitinfoctree.combine(no, treeinfo.treeinfotree)
    val newinfos = (infos.filter(_.goalno < no) ::: treeinfo.treeinfoinfos ::: infos.filter(_.goalno > no))
      .zipWithIndex.map { case (gi, i) => gi.copy(goalno = i + 1, goaltreepath = tree.treepath_to_prem(i + 1)) }
    val sysinfo = uinfo.unitinfosysinfo
    val sysinfo1 = sysinfo.copy(sysproofsteps = sysinfo.sysproofsteps + 1)
    val current = kiv.heuristic.select_goal_or_first(sysinfo.currentgoal, newinfos)
    put_unitinfo(uinfo.setUnitinfotreeinfo(Treeinfo(tree, newinfos))
                      .setUnitinfosysinfo(if (current == 0) sysinfo1 else sysinfo1.switch_to_goal(current, newinfos)))
  }

  /** Adds commands to run, after (appendp) or before the ones waiting. */
  def add_currentdevcommands_plus(commands : List[CosiCommand], appendp : Boolean) : Devinfo =
    copy(currentdevcommands = if (appendp) currentdevcommands ::: commands else commands ::: currentdevcommands)
  /** Adds the commands a heuristic queues: they run next, before the ones waiting (in a subproof, before its end). */
  def add_currentdevcommands(commands : List[CosiCommand]) : Devinfo = add_currentdevcommands_plus(commands, false)

  /** The directory of the unit in the project and what it is, for messages. */
  def unitdir_why(name : Unitname) : (Directory, String) = {
    val sub = if (name.modulenamep) globalfiledirnames.default_module_directory else globalfiledirnames.default_specs_directory
    val dir = Directory(devinfoprojectdir.truename + sub + name.theuname + "/")
    (dir, lformat("~A in ~A", name.pp_unitname, dir.truename))
  }

  /** Sends the theorem base of the current unit to the GUI. */
  def dlg_send_current_theorembase() : Unit = {
    val uinfo = get_unitinfo()
    val base = uinfo.unitinfobase
    dialog_fct.display_thmbase(uinfo.unitinfoname, base.lemmadir.truename + globalfiledirnames.global_lemma_filename,
                               base.thelemmas)
  }
}
