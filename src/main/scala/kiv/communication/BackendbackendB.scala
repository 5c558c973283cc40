package kiv.communication

import kiv.fileio.loadfct
import kiv.gui.dialog_fct
import kiv.heuristic.{Heuinfo, kivheuristics}
import kiv.kivstate.{Booloption, Devinfo, Options, configfct}
import kiv.latex.latexreuse
import kiv.printer.prettyprint.lformat
import kiv.util.basicfuns.fail

/** The backend's option, configuration, heuristics and export commands on the state of the system. */
object BackendbackendB {
  /** The options of the current unit with the boolean options given set to their new values. */
  def set_options(options : List[Booloption], devinfo : Devinfo) : Devinfo = {
    val sysinfo = devinfo.devinfosysinfo
    val newoptions = sysinfo.sysoptions.theoptions.map(opt =>
      options.find(o => opt.booloptionp && o.booloptionname == opt.booloptionname).getOrElse(opt))
    devinfo.set_devinfosysinfo(sysinfo.copy(sysoptions = Options(newoptions)))
  }

  /** Tells the GUI whether the heuristics are on and which are selected. */
  def transmit_heuristics_state(devinfo : Devinfo) : Unit = {
    val sysinfo = devinfo.devinfosysinfo
    dialog_fct.dialog_send_heuristics(!sysinfo.heuristicsoffp, lformat("~{~A~^, ~}", sysinfo.currentheuristics.map(_._1)))
  }

  /** Turns the heuristics on (they work on the proof at once) or off. */
  def enable_heuristics(yes : Boolean, devinfo : Devinfo) : Devinfo = {
    val newdevinfo = devinfo.set_devinfosysinfo(devinfo.devinfosysinfo.copy(heuristicsoffp = !yes))
    transmit_heuristics_state(newdevinfo)
    kiv.heuristic.heuloop.run_heuristics(newdevinfo)
  }

  /**
   * Makes the heuristics of the names (asked for when none are given) the current ones, in the order
   * of the heuristics table, and runs the init functions of those not selected before; a flag given
   * turns the heuristics on or off, heuristics chosen in the dialog are on. Then the heuristics work on the proof.
   */
  def select_heuristics(sel : Option[(Option[Boolean], List[String])], devinfo : Devinfo) : Devinfo = {
    val table = kivheuristics.cosi_heuristics
    val oldnames = devinfo.devinfosysinfo.currentheuristics.map(_._1)
    val (onp, names) = sel.getOrElse((Some(true), dialog_fct.dialog_select_heuristics("Select the heuristics.", table.map(_._1), oldnames)))
    val selected = table.filter(h => names.contains(h._1))
    val devinfo1 = devinfo.set_devinfosysinfo(devinfo.devinfosysinfo.setCurrentheuristics(selected))
    val devinfo2 = selected.filterNot(h => oldnames.contains(h._1)).foldLeft(devinfo1)((dev, h) => h._2(dev))
    val sysinfo = devinfo2.devinfosysinfo
    val newdevinfo = devinfo2.set_devinfosysinfo(onp.fold(sysinfo)(on => sysinfo.copy(heuristicsoffp = !on)))
    transmit_heuristics_state(newdevinfo)
    kiv.heuristic.heuloop.run_heuristics(newdevinfo)
  }

  def add_global_heuinfo(name : String, info : Heuinfo, devinfo : Devinfo) : Devinfo =
    devinfo.set_devinfosysinfo(devinfo.devinfosysinfo.set_heuristic_info(name, info))

  /** The options of the current unit read again from the config file of its directory. */
  def reload_config(devinfo : Devinfo) : Devinfo = {
    val configs = loadfct.load_config_file_if_exists(devinfo.unitdir_why(devinfo.devinfounitname)._1)
    val sysinfo = devinfo.devinfosysinfo
    devinfo.set_devinfosysinfo(sysinfo.copy(sysoptions = configfct.options_from_configs(configs)))
  }

  /** The patterns of the current unit read again from the patterns file of its directory. */
  def reload_patterns(devinfo : Devinfo) : Devinfo = {
    val uinfo = devinfo.get_unitinfo()
    val patterns = loadfct.load_patterns_if_exists(devinfo.unitdir_why(uinfo.unitinfoname)._1, uinfo.unitinfocursig)
    val sysinfo = uinfo.unitinfosysinfo
    devinfo.set_devinfosysinfo(sysinfo.setSysdatas(sysinfo.sysdatas.copy(modulespecific = patterns)))
  }

  /**
   * The parser abbreviations of the current unit read again from the file of its directory, over the
   * signature of its specification; fails if the file exists but can't be loaded.
   */
  def load_parser_abbreviations(devinfo : Devinfo) : Devinfo = {
    val sysinfo = devinfo.devinfosysinfo
    val name = devinfo.devinfounitname
    val (okp, abbs) = loadfct.load_and_set_parser_abbreviations_if_exist(devinfo.unitdir_why(name)._1,
                                                                          List((name.theuname, sysinfo.sysdatas.dataspec)), List(name.theuname))
    if (!okp) fail()
    devinfo.set_devinfosysinfo(sysinfo.setSysdatas(sysinfo.sysdatas.setDataparserabbrevs(abbs)))
  }

  /** Shows in a new tree window the proof of a file the user names (with its info file "<file>-info"). */
  def view_extern_proof(devinfo : Devinfo) : Unit = {
    val uinfo = devinfo.get_unitinfo()
    val proof_file = loadfct.read_proofname().getPath
    val tree = kiv.lemmabase.basicfuns.load_tree_til_ok(Some(uinfo.unitinfocursig), proof_file)
    val info = kiv.lemmabase.basicfuns.load_proofinfo_til_ok(Some(uinfo.unitinfocursig), proof_file + "-info")
    dialog_fct.pptree(tree, 0, proof_file, false, 0, info.proofgoalinfos, uinfo.unitinfosysinfo.sysoptions)
  }

  /** The replay of the current proof in LaTeX, in the proof directory of the unit. */
  def latex_replay(devinfo : Devinfo) : Unit = {
    val sysinfo = devinfo.devinfosysinfo
    latexreuse.print_replayed_info(sysinfo.proofname, sysinfo.get_heuristic_info("Replay").replayinfos,
                                   sysinfo.sysdatas.proofdirectory, sysinfo)
  }
}
