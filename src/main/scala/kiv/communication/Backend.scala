/*
 * Carries out the user's commands on a development state held in an immutable Backend. Each
 * command method returns a new Backend, or this when it only sends information to the window. Most
 * commands hand the Devinfo to a helper object and pass the result through next, which decides
 * whether the window must be shown the current goal and the proof tree, and delays that while
 * commands are queued. A subproof pushes the interrupted unit onto suspended, and ending it pops
 * that unit again. Backend.run drives the whole process: it takes queued commands before reading
 * new ones, applies each one to the current Backend and reports any exception while keeping the
 * last good Backend.
 */
package kiv.communication

import kiv.basic.{Failure, Kiverror, Usererror}
import kiv.command.{Namecmdparam, Namescmdparam, Treepathcmdparam, goals}
import kiv.communication.SystemState.{Busy, Idle}
import kiv.expr._
import kiv.fileio.{Directory, file}
import kiv.gui.{dialog_fct, iofunctions}
import kiv.heuristic.{Heuinfo, heufct}
import kiv.kivstate.{Booloption, Devinfo, Unitinfo}
import kiv.lemmabase.rename
import kiv.printer.prettyprint.lformat
import kiv.project.{Dummydevgraph, Unitname}
import kiv.proof._
import kiv.proofreuse._
import kiv.rule.Emptyarg
import kiv.spec.Theorem
import kiv.command.{Applyrulecmdparam, Beginproofcmdparam, Reusecompletecmdparam}

/**
 * The backend: the commands of the user applied to the state of the system (a Devinfo). Each
 * command gives the backend with the new state; exitp ends the command loop (run). suspended holds the
 * units of the proofs that subproofs interrupted, the innermost first. unshown: the proof under way
 * changed while commands were queued, and the window has not been shown it yet.
 */
class Backend(val devinfo: Devinfo, val exitp: Boolean = false, val suspended: List[Unitinfo] = Nil, val unshown: Boolean = false) extends KIVInterface {
  /**
   * The backend with the new state. Where the command changed the proof under way or its current
   * goal, the window is shown the current goal (if one is open) and the proof's tree; while commands
   * are queued (a heuristic's), once they have run.
   */
  private def next(newdevinfo: Devinfo): KIVInterface = {
    // Gives None when there is no current unit, when that unit is not among devinfounitinfos, or
    // when it has no proof under way; otherwise gives the unit's tree info paired with its current
    // goal number.
    def proof(dev: Devinfo) = dev.currentUnit.flatMap(u => dev.devinfounitinfos.find(_.unitinfoname == u)).filter(_.unitinfosysinfo.current_proofp)
                                .map(u => (u.unitinfotreeinfo, u.unitinfosysinfo.currentgoal))
    // A proof is kept only if something changed: the tree info must be a different object
    // (reference eq, so a rebuilt but equal tree still counts as new) or the goal number must
    // differ. For example, going from goal 2 to goal 3 in the same tree keeps it, while a command
    // that changes neither drops it. If unshown is true, the proof is kept anyway, because a
    // change made during the queue is still owed to the window.
    proof(newdevinfo).filter { case (tinfo, goal) => unshown || !proof(devinfo).exists(p => (p._1 eq tinfo) && p._2 == goal) } match {
      // While commands are still queued, nothing is shown yet; unshown is set so that run shows
      // the proof once, after the queue is empty.
      case Some(_) if newdevinfo.currentdevcommands.nonEmpty => new Backend(newdevinfo, false, suspended, true)
      case Some((tinfo, goal)) =>
        // Shows only the treeinfoinfo whose goalno equals the current goal; if none matches, no
        // goal is displayed, but the tree is still painted below.
        tinfo.treeinfoinfos.find(_.goalno == goal).foreach(iofunctions.display_goal(newdevinfo.devinfoseq, _, newdevinfo.devinfosysinfo))
        // Built with unshown at its default of false, since the proof has now been shown;
        // show_tree stores the tree window's id in the state.
        new Backend(_root_.kiv.util.basicfuns.orl(show_tree(newdevinfo), newdevinfo), false, suspended)
      // Reached when there is no proof under way or nothing changed; unshown is cleared, so a
      // pending display is dropped once the proof is gone.
      case None => new Backend(newdevinfo, false, suspended)
    }
  }

  /** The proof's tree painted in its tree window (a new one if it has none). */
  private def show_tree(dev: Devinfo): Devinfo = {
    val sysinfo = dev.devinfosysinfo
    // pptree is given the existing window id and returns the id of the window it painted; that id
    // is written back below, so later calls repaint the same window.
    val id = dialog_fct.pptree(dev.devinfoctree, sysinfo.treewindow, sysinfo.proofname, true, sysinfo.currentgoal,
                               dev.devinfoseqinfo, sysinfo.sysoptions)
    dev.set_devinfosysinfo(sysinfo.copy(treewindow = id))
  }

  /**
   * Typed Nothing so that it can stand as the result of any command; the thrown error ends the
   * command, and run keeps the previous Backend.
   */
  private def notAvailable(command: String): Nothing =
    throw Usererror(List(lformat("The command ~A is not available.", command)))

  /** Asks for one of the theorems of the current unit that are sequents; its name. */
  private def ask_lemmaname(lbl: String): String =
    // The dialog is offered the name, goal and comment of each sequent theorem of the base; only
    // the second element of the pair it returns, the chosen name, is used.
    iofunctions.read_lemmaname(lbl, devinfo.devinfobase.theseqlemmas.map(l => (l.lemmaname, l.lemmagoal, l.lemmacomment)),
                               devinfo.devinfosysinfo.is_predlogicpt)._2

  /**
   * Commands like this one only send data to the window and return this, so neither the state nor
   * the unshown flag changes.
   */
  def TransmitOpenUnits(): KIVInterface = { dialog_fct.dialog_send_open_units(devinfo.devinfounitinfos.map(_.unitinfoname)); this }

  def TransmitCurrentUnits(): KIVInterface = { devinfo.currentUnit.foreach(dialog_fct.dialog_send_current_unit); this }

  def ShowTheorembase(): KIVInterface = { devinfo.dlg_send_current_theorembase(); this }

  def showOptionsDialog(): KIVInterface = { dialog_fct.dialog_send_options(devinfo.devinfosysinfo.sysoptions.theoptions); this }

  def viewTheorem(thname: Option[String]): KIVInterface = {
    val sysinfo = devinfo.devinfosysinfo
    // With no name given, the user is asked for one among the sequent theorems.
    val name = thname.getOrElse(ask_lemmaname("Choose the theorem to view."))
    dialog_fct.display(name, iofunctions.print_one_linfo_string(name, sysinfo.sysdatas.provedstatelocks, sysinfo.is_predlogicpt,
                                                                 devinfo.devinfobase))
    this
  }

  /** Begins the proof; the window is told and shown the status line (and its goal, see next). */
  def BeginProof(theoremName: String): KIVInterface = {
    // Loads the proof with loadp false, and the window is told that a proof begins before the
    // heuristics run.
    val dev = devinfo.devinput_begin_proof_arg_loadp(Namecmdparam(theoremName), false)
    dialog_fct.dialog_begin_proof()
    BackendbackendC.show_window(dev)
    dev.devinfosysinfo.restore_line()
    // Heuristics run on the new proof before next compares states, so the goal shown is the one
    // the heuristics left; if they queued commands, the showing waits for run.
    next(kiv.heuristic.heuloop.run_heuristics(dev))
  }

  /**
   * Asks for the name first, then follows the same path as BeginProof.
   */
  def BeginProofAsk(): KIVInterface = BeginProof(ask_lemmaname("Choose the theorem to prove."))

  def ContinueProof(theoremName: Option[String]): KIVInterface = {
    // The same order of steps as BeginProof, but the named proof is continued instead of begun.
    val dev = Namecmdparam(theoremName.getOrElse(ask_lemmaname("Choose the theorem to continue."))).devinput_continue_proof_arg(devinfo)
    dialog_fct.dialog_begin_proof()
    BackendbackendC.show_window(dev)
    dev.devinfosysinfo.restore_line()
    next(kiv.heuristic.heuloop.run_heuristics(dev))
  }

  def ContinueProofAsk(): KIVInterface = ContinueProof(None)

  def renameTheorem(theorem : String, newTheoremName : String): KIVInterface =
    // The old name comes first and the new name second in the Namescmdparam list.
    next(rename.devinput_rename_lemma_arg_complete(Namescmdparam(List(theorem, newTheoremName)), devinfo))

  def UnlockTheorem(thname: String): KIVInterface = next(BackendbackendA.unlock_theorems(List(thname), devinfo))

  def DeleteForwardRules(simpnames: Option[List[String]]): KIVInterface = simpnames match {
    case Some(names) => next(Namescmdparam(names).devinput_delete_from_forward_rules_arg(devinfo))
    // Without names, the forward rules to delete are asked for via feature_lemmas; the call then
    // recurses once with Some.
    case None => DeleteForwardRules(Some(BackendbackendA.feature_lemmas(None, "forward", false, devinfo)))
  }

  def SwitchGoal(gindex: Int): KIVInterface =
    // Builds a one-element tree path, which goals.devinput_switch_goal_arg reads as the goal
    // number; for example, gindex 3 gives Treepath(List(3)) and switches to goal 3 in the current
    // tree window.
    next(goals.devinput_switch_goal_arg(Treepathcmdparam(devinfo.devinfosysinfo.treewindow, Treepath(List(gindex))), devinfo))

  def ApplyRule(ruleName: String): KIVInterface =
    // An empty name makes the method ask for a rule and try again, so it keeps asking as long as
    // the answer is empty. Otherwise the rule is applied with Emptyarg and an empty applier, and
    // the heuristics run on the result.
    if (ruleName == "") ApplyRule(BackendbackendA.ask_rule(devinfo)) else next(kiv.heuristic.heuloop.run_heuristics(heufct.apply_rule_silent(ruleName, Emptyarg, "", devinfo.devinfoseq, devinfo.devinfogoalinfo, devinfo)))

  def checkTheoremWithKodkod(theoremName: String): KIVInterface = {
    // Only checks the theorem and returns this; an empty name means the user is asked for one.
    devinfo.kodkod_check_theorem(if (theoremName == "") ask_lemmaname("Choose the theorem to check.") else theoremName); this }

  /** Goal -> Show Tree: the proof's tree painted and its window opened (the Proof tree tab shows it). */
  def ShowCurrentTree(showAll: Boolean): KIVInterface = {
    // Called before any painting, so the command depends on a proof being under way.
    BackendbackendA.require_proof(devinfo)
    // show_tree stores the window id, and open_treewin below opens that same id.
    val dev = show_tree(devinfo)
    dialog_fct.open_treewin(dev.devinfosysinfo.treewindow)
    // Since only the window id changed, next finds the same tree and goal as before and repaints
    // nothing more, unless a display is still owed through unshown.
    next(dev)
  }

  /** Closes the open units, asking as Close All Units does (the proof under way, each changed base), then ends. */
  def ExitKIV(): KIVInterface = new Backend(BackendbackendC.close_units(devinfo), true)

  /** Saves the base and shows it. */
  def Save(): KIVInterface = { val dev = BackendbackendA.save_base(devinfo); dev.dlg_send_current_theorembase(); next(dev) }
  /**
   * Commands answered by notAvailable throw a Usererror naming themselves and leave the state as
   * it was; their arguments are ignored.
   */
  def Import(importSpec: Option[(String, List[String])]): KIVInterface = notAvailable("Import")
  def AddUnits(): KIVInterface = next(BackendbackendC.add_units(devinfo))
  def EnterProvedState(unit: Option[Unitname]): KIVInterface = notAvailable("EnterProvedState")
  def EnterProvedStateSpecification(): KIVInterface = notAvailable("EnterProvedStateSpecification")
  def EnterProvedStateModule(): KIVInterface = notAvailable("EnterProvedStateModule")
  def EnterProvedStateCurrent(): KIVInterface = notAvailable("EnterProvedStateCurrent")
  def EnterLockedState(unit: Option[Unitname]): KIVInterface = notAvailable("EnterLockedState")
  def EnterLockedStateSpecification(): KIVInterface = notAvailable("EnterLockedStateSpecification")
  def EnterLockedStateModule(): KIVInterface = notAvailable("EnterLockedStateModule")
  def EnterLockedStateCurrent(): KIVInterface = notAvailable("EnterLockedStateCurrent")
  def LeaveProvedState(unit: Option[Unitname]): KIVInterface = notAvailable("LeaveProvedState")
  def LeaveProvedStateSpecification(): KIVInterface = notAvailable("LeaveProvedStateSpecification")
  def LeaveProvedStateModule(): KIVInterface = notAvailable("LeaveProvedStateModule")
  def LeaveProvedStateCurrent(): KIVInterface = notAvailable("LeaveProvedStateCurrent")
  def WorkOnUnit(toWorkOn: Option[Unitname]): KIVInterface =
    // ask_spec is given a predicate that accepts every unit, so any unit may be chosen when none
    // is given.
    next(BackendbackendC.work_on_unit(toWorkOn.getOrElse(BackendbackendC.ask_spec("Work on which unit?", _ => true, devinfo)), devinfo))
  def WorkOnSpecification(): KIVInterface = WorkOnUnit(None)
  def WorkOnModule(): KIVInterface = notAvailable("WorkOnModule")
  def PrintSpecification(): KIVInterface = notAvailable("PrintSpecification")
  def PrintModule(): KIVInterface = notAvailable("PrintModule")
  def LeaveLockedState(unit: Option[Unitname]): KIVInterface = notAvailable("LeaveLockedState")
  def LeaveLockedStateSpecification(): KIVInterface = notAvailable("LeaveLockedStateSpecification")
  def LeaveLockedStateModule(): KIVInterface = notAvailable("LeaveLockedStateModule")
  def LeaveLockedStateCurrent(): KIVInterface = notAvailable("LeaveLockedStateCurrent")
  def checkLibraries(): KIVInterface = notAvailable("checkLibraries")
  def checkSpecifications(): KIVInterface = notAvailable("checkSpecifications")
  def editProjectProperties(): KIVInterface = notAvailable("editProjectProperties")
  /**
   * Returns this, so the LaTeX output does not change the state.
   */
  def latexPrintSpecifications(): KIVInterface = { BackendbackendD.latex_specification(devinfo); this }
  def latexPrintModules(): KIVInterface = notAvailable("latexPrintModules")
  def latexPrintShortLemmaInfos(): KIVInterface = notAvailable("latexPrintShortLemmaInfos")
  def latexPrintSymbolTable(): KIVInterface = notAvailable("latexPrintSymbolTable")
  def viewProjectStatistics(): KIVInterface = notAvailable("viewProjectStatistics")
  def viewStatistic(): KIVInterface = notAvailable("viewStatistic")
  def viewSpecifications(): KIVInterface = notAvailable("viewSpecifications")
  def viewSpecification(): KIVInterface = notAvailable("viewSpecification")
  def viewSpecTheorems(): KIVInterface = notAvailable("viewSpecTheorems")
  def viewModules(): KIVInterface = notAvailable("viewModules")
  def viewTheoremBases(): KIVInterface = notAvailable("viewTheoremBases")
  def viewProjectInfo(): KIVInterface = notAvailable("viewProjectInfo")
  def viewEverythingProved(): KIVInterface = notAvailable("viewEverythingProved")
  def specificationCreate(unitName: String): KIVInterface = notAvailable("specificationCreate")
  def editUnit(unit: Unitname): KIVInterface = notAvailable("editUnit")
  def EditSpecification(): KIVInterface = notAvailable("EditSpecification")
  def EditThisSpecification(): KIVInterface = notAvailable("EditThisSpecification")
  def editModule(): KIVInterface = notAvailable("editModule")
  def renameUnit(unit: Unitname, newName: Option[String]): KIVInterface = notAvailable("renameUnit")
  def renameSpecification(): KIVInterface = notAvailable("renameSpecification")
  def renameModule(): KIVInterface = notAvailable("renameModule")
  def renameEntireLibrary(): KIVInterface = notAvailable("renameEntireLibrary")
  def renameLibrary(lib: Option[Unitname]): KIVInterface = notAvailable("renameLibrary")
  def DeleteUnit(unit: Unitname): KIVInterface = notAvailable("DeleteUnit")
  def DeleteSpecification(): KIVInterface = notAvailable("DeleteSpecification")
  def DeleteModule(): KIVInterface = notAvailable("DeleteModule")
  def specificationPrint(unit: Unitname): KIVInterface = notAvailable("specificationPrint")
  def specificationAdd(): KIVInterface = notAvailable("specificationAdd")
  def moduleCreate(): KIVInterface = notAvailable("moduleCreate")
  def modulePrint(unit: Unitname): KIVInterface = notAvailable("modulePrint")
  def moduleAdd(): KIVInterface = notAvailable("moduleAdd")
  def makeLibrary(): KIVInterface = notAvailable("makeLibrary")
  def unmakeLibrary(): KIVInterface = notAvailable("unmakeLibrary")
  /**
   * Unlocks the project directory, whereas UnlockProofdir unlocks the theorem base's lemmadir.
   */
  def unlockProjectDir(): KIVInterface = { kiv.lemmabase.basicfuns.unlockdir(devinfo.devinfoprojectdir); this }
  def CloseUnits(): KIVInterface = next(BackendbackendC.close_units(devinfo))
  /**
   * Turns the name into a Unitname and passes it as Some, so WorkOnUnit asks nothing.
   */
  def OpenUnit(unit: String): KIVInterface = WorkOnUnit(Some(BackendbackendC.unit_of_name(unit, devinfo)))
  def SaveUnit(): KIVInterface = Save()
  /**
   * Closes the unit named by devinfounitname; CloseThisUnit below leads here too.
   */
  def CloseCurrentUnit(): KIVInterface = CloseUnit(devinfo.devinfounitname)
  def CloseUnit(unit: Unitname): KIVInterface = next(BackendbackendC.close_unit(unit, devinfo))
  def CloseProof(save: Boolean): KIVInterface = next(BackendbackendD.close_proof(save, devinfo))
  def CloseProofAsk(): KIVInterface = next(BackendbackendD.close_proof_ask(devinfo))
  def CloseThisUnit(): KIVInterface = CloseCurrentUnit()
  /**
   * Passes None, so the user is asked which unit to work on.
   */
  def LoadUnit(): KIVInterface = WorkOnUnit(None)
  def ReloadConfig(): KIVInterface = next(BackendbackendB.reload_config(devinfo))
  def ReloadPatterns(): KIVInterface = next(BackendbackendB.reload_patterns(devinfo))
  /** Loads the unit's Java files, shows the base and says what was loaded. */
  def LoadJavaFile(): KIVInterface = {
    // These are the paths of the unit's Java files; the same list is loaded and then named in the
    // status line.
    val files = BackendbackendE.javafiles_of_unit(devinfo)
    val dev = BackendbackendE.load_java_files(files, devinfo)
    dev.dlg_send_current_theorembase()
    // Only each file's base name is printed, joined with ", ", so /p/a/X.java and /p/a/Y.java
    // appear as "X.java, Y.java". The count is taken over all theorems of the base whose type is a
    // Java axiom or a Java lemma, not only those from these files.
    dialog_fct.write_status(lformat("Loaded the Java files ~{~A~^, ~}: ~A Java theorems.", files.map(new java.io.File(_).getName),
                                    dev.devinfobase.thelemmas.count(l => l.lemmatype.is_javaaxiomtype || l.lemmatype.javalemmatypep)))
    next(dev)
  }
  def LoadJavaStaticChecks(): KIVInterface = notAvailable("LoadJavaStaticChecks")
  /**
   * The user picks among the locked theorems, and those picked are unlocked.
   */
  def UnlockTheorems(): KIVInterface = next(BackendbackendA.unlock_theorems(BackendbackendA.ask_locked_theorems(devinfo), devinfo))
  def UnlockProofdir(): KIVInterface = { kiv.lemmabase.basicfuns.unlockdir(devinfo.devinfobase.lemmadir); this }
  def LoadNewTheorems(): KIVInterface = next(BackendbackendA.load_new_theorems(devinfo))
  /**
   * Leads to LoadNewTheorems, so only new theorems are loaded.
   */
  def LoadTheorems(): KIVInterface = LoadNewTheorems()
  def LoadChangedTheorems(): KIVInterface = next(BackendbackendD.load_changed_theorems(devinfo))
  def EditSequentsFile(): KIVInterface = notAvailable("EditSequentsFile")
  def OverwriteSequentsFile(): KIVInterface = notAvailable("OverwriteSequentsFile")
  def DeleteTheorems(thnames: Option[List[String]]): KIVInterface = notAvailable("DeleteTheorems")
  def DeleteTheorem(thname: String): KIVInterface = notAvailable("DeleteTheorem")
  def CopyTheorem(toSpec: Option[String]): KIVInterface = notAvailable("CopyTheorem")
  def AnalyzeTheorem(): KIVInterface = { BackendbackendA.analyze_theorem(devinfo); this }
  def deleteProof(theoremName: String): KIVInterface = notAvailable("deleteProof")
  def DeleteSomeProofs(): KIVInterface = notAvailable("DeleteSomeProofs")
  /**
   * Only the name and noReplay are passed to begin_proof_ext; the heuristics then run before next.
   */
  def BeginProofExt(theoremName: String, shouldReplay: Boolean, noReplay: Boolean, fullReplay: Boolean): KIVInterface = next(kiv.heuristic.heuloop.run_heuristics(BackendbackendD.begin_proof_ext(theoremName, noReplay, devinfo)))
  def BeginSomeProofs(args: Option[Reusecompletecmdparam]): KIVInterface = notAvailable("BeginSomeProofs")
  def ProveSomeState(arg: Reusecompletecmdparam): KIVInterface = notAvailable("ProveSomeState")
  def ReproveSome(): KIVInterface = notAvailable("ReproveSome")
  def ReplaySomeProofs(args: Option[Reusecompletecmdparam]): KIVInterface = notAvailable("ReplaySomeProofs")
  def ReplaySomeState(arg: Reusecompletecmdparam): KIVInterface = notAvailable("ReplaySomeState")
  /**
   * An empty name is replaced by one the user picks. Unlike ContinueProof, no heuristics run, so
   * next sees the continued proof exactly as it was loaded.
   */
  def ContinueProofArg(arg: Beginproofcmdparam): KIVInterface = { val dev = (if (arg.thebeginproofname == "") arg.copy(thebeginproofname = ask_lemmaname("Choose the theorem to continue.")) else arg).devinput_continue_proof_arg(devinfo); dialog_fct.dialog_begin_proof(); BackendbackendC.show_window(dev); dev.devinfosysinfo.restore_line(); next(dev) }
  def LoadProof(filename: Option[String]): KIVInterface = notAvailable("LoadProof")
  def Reprove(arg: Option[String]): KIVInterface = notAvailable("Reprove")
  def ExportProof(filename: Option[String]): KIVInterface = { BackendbackendD.export_proof(filename, devinfo); this }
  def setOptions(options: List[Booloption]): KIVInterface = next(BackendbackendB.set_options(options, devinfo))
  def Backtrack(): KIVInterface = notAvailable("Backtrack")
  /**
   * The feature kind is a string (simp, localsimp, forward, localforward, cut, localcut, elim),
   * and the Boolean chooses adding (true) or deleting (false); with None, the user is asked for
   * the theorems.
   */
  def AddSimplifierRules(simpnames: Option[List[String]]): KIVInterface = next(BackendbackendA.change_feature_ask(simpnames, "simp", true, devinfo))
  def DeleteSimplifierRules(simpnames: Option[List[String]]): KIVInterface = next(BackendbackendA.change_feature_ask(simpnames, "simp", false, devinfo))
  def AddLocalSimplifierRules(simpnames: Option[List[String]]): KIVInterface = next(BackendbackendA.change_feature_ask(simpnames, "localsimp", true, devinfo))
  def DeleteLocalSimplifierRules(simpnames: Option[List[String]]): KIVInterface = next(BackendbackendA.change_feature_ask(simpnames, "localsimp", false, devinfo))
  def AddForwardRules(simpnames: Option[List[String]]): KIVInterface = next(BackendbackendA.change_feature_ask(simpnames, "forward", true, devinfo))
  def AddLocalForwardRules(simpnames: Option[List[String]]): KIVInterface = next(BackendbackendA.change_feature_ask(simpnames, "localforward", true, devinfo))
  def DeleteLocalForwardRules(simpnames: Option[List[String]]): KIVInterface = next(BackendbackendA.change_feature_ask(simpnames, "localforward", false, devinfo))
  def AddCutRulesAsk(): KIVInterface = next(BackendbackendA.change_feature_ask(None, "cut", true, devinfo))
  /**
   * With change_feature the names are given directly and nobody is asked.
   */
  def DeleteCutRules(names: List[String]): KIVInterface = next(BackendbackendA.change_feature(names, "cut", false, devinfo))
  def DeleteCutRulesAsk(): KIVInterface = next(BackendbackendA.change_feature_ask(None, "cut", false, devinfo))
  def AddLocalCutRules(names: List[String]): KIVInterface = next(BackendbackendA.change_feature(names, "localcut", true, devinfo))
  def AddLocalCutRulesAsk(): KIVInterface = next(BackendbackendA.change_feature_ask(None, "localcut", true, devinfo))
  def DeleteLocalCutRules(names: List[String]): KIVInterface = next(BackendbackendA.change_feature(names, "localcut", false, devinfo))
  def DeleteLocalCutRulesAsk(): KIVInterface = next(BackendbackendA.change_feature_ask(None, "localcut", false, devinfo))
  def AddEliminationRules(names: List[String]): KIVInterface = next(BackendbackendA.change_feature(names, "elim", true, devinfo))
  def AddEliminationRulesAsk(): KIVInterface = next(BackendbackendA.change_feature_ask(None, "elim", true, devinfo))
  def DeleteEliminationRules(names: List[String]): KIVInterface = next(BackendbackendA.change_feature(names, "elim", false, devinfo))
  def DeleteEliminationRulesAsk(): KIVInterface = next(BackendbackendA.change_feature_ask(None, "elim", false, devinfo))
  def EnableHeuristics(yes: Boolean): KIVInterface = next(BackendbackendB.enable_heuristics(yes, devinfo))
  def SelectHeuristics(sel: Option[(Option[Boolean], List[String])]): KIVInterface = next(BackendbackendB.select_heuristics(sel, devinfo))
  def AddSpecheuinfo(): KIVInterface = notAvailable("AddSpecheuinfo")
  def DeleteSpecheuinfo(): KIVInterface = notAvailable("DeleteSpecheuinfo")
  def CheckSpecTheorems(): KIVInterface = { BackendbackendD.check_spec_theorems(devinfo); this }
  def ReloadSpecTheorems(): KIVInterface = next(BackendbackendD.reload_spec_theorems(devinfo))
  def EditPatterns(): KIVInterface = notAvailable("EditPatterns")
  def EditFormulas(): KIVInterface = notAvailable("EditFormulas")
  def viewTheorembase(): KIVInterface = notAvailable("viewTheorembase")
  /**
   * With no name, the user picks the theorem whose proof is shown.
   */
  def viewProof(thname: Option[String]): KIVInterface = { BackendbackendD.view_proof(thname.getOrElse(ask_lemmaname("Choose the theorem whose proof to view.")), devinfo); this }
  /**
   * Local rules are chosen by the second argument, not by a "local…" kind string as in the add and
   * delete commands above.
   */
  def viewSimplifierRules(): KIVInterface = { BackendbackendD.view_rules("simp", false, devinfo); this }
  def viewLocalSimplifierRules(): KIVInterface = { BackendbackendD.view_rules("simp", true, devinfo); this }
  def viewForwardRules(): KIVInterface = { BackendbackendD.view_rules("forward", false, devinfo); this }
  def viewLocalForwardRules(): KIVInterface = { BackendbackendD.view_rules("forward", true, devinfo); this }
  def viewCutRules(): KIVInterface = { BackendbackendD.view_rules("cut", false, devinfo); this }
  def viewLocalCutRules(): KIVInterface = { BackendbackendD.view_rules("cut", true, devinfo); this }
  def viewEliminationRules(): KIVInterface = notAvailable("viewEliminationRules")
  def viewDependencyList(): KIVInterface = notAvailable("viewDependencyList")
  def viewDependencyGraph(thname: Option[String]): KIVInterface = { BackendbackendD.view_dependency_graph(thname, devinfo); this }
  def viewPatterns(): KIVInterface = notAvailable("viewPatterns")
  def viewConfigFile(): KIVInterface = { BackendbackendD.view_config_file(devinfo); this }
  def viewHeuristicInfo(): KIVInterface = notAvailable("viewHeuristicInfo")
  def viewUsedSpecTheorems(): KIVInterface = notAvailable("viewUsedSpecTheorems")
  /**
   * Asks which theorem to use, whereas viewSimprulesProof below uses the current proof's name.
   */
  def viewUsedSimprules(): KIVInterface = { BackendbackendD.view_used_simprules(ask_lemmaname("Choose the theorem."), devinfo); this }
  def viewProofinfo(thname: Option[String]): KIVInterface = notAvailable("viewProofinfo")
  def viewSimprulesProof(): KIVInterface = { BackendbackendD.view_used_simprules(devinfo.devinfosysinfo.proofname, devinfo); this }
  def viewExternProof(): KIVInterface = { BackendbackendB.view_extern_proof(devinfo); this }
  def AddExternProof(): KIVInterface = notAvailable("AddExternProof")
  def viewProvedstateInfo(): KIVInterface = notAvailable("viewProvedstateInfo")
  /**
   * install_spec is given the unit's name as a string, taken from theuname.
   */
  def InstallUnit(unit: Unitname): KIVInterface = next(BackendbackendC.install_spec(unit.theuname, devinfo))
  /**
   * Only units whose specspec is empty are offered; UninstallSpecification offers those with a
   * non-empty specspec.
   */
  def InstallSpecification(): KIVInterface = InstallUnit(BackendbackendC.ask_spec("Install which specification?", _.specspec.isEmpty, devinfo))
  def InstallModule(): KIVInterface = notAvailable("InstallModule")
  def ViewUnit_2(unit: Unitname): KIVInterface = notAvailable("ViewUnit_2")
  def hideUnit(unit : Unitname): KIVInterface = notAvailable("hideUnit")
  def ViewSignature(unit : Unitname): KIVInterface = notAvailable("ViewSignature")
  def EnrichSpecification(unit : Unitname): KIVInterface = notAvailable("EnrichSpecification")
  def ExportProjectHTML(export_spec: Boolean, export_mod: Boolean, export_proof: Boolean, open_browser: Boolean, css: Boolean): KIVInterface = notAvailable("ExportProjectHTML")
  def RemoveExportedProjectHTML(): KIVInterface = notAvailable("RemoveExportedProjectHTML")
  def ExportHTML(unit: Unitname, with_proofs: Boolean): KIVInterface = notAvailable("ExportHTML")
  def ViewUnitSignature(unit: Unitname): KIVInterface = notAvailable("ViewUnitSignature")
  def CopySpecification(lib: Option[Unitname]): KIVInterface = notAvailable("CopySpecification")
  def UninstallUnit(unit: Unitname): KIVInterface = next(BackendbackendC.uninstall_unit(unit, devinfo))
  def UninstallSpecification(): KIVInterface = UninstallUnit(BackendbackendC.ask_spec("Uninstall which specification?", _.specspec.nonEmpty, devinfo))
  def UninstallModule(): KIVInterface = notAvailable("UninstallModule")
  /**
   * Reloads the unit together with its users, while ReloadonlythisUnit reloads the unit alone.
   */
  def ReloadUnit(unit: Unitname): KIVInterface = next(BackendbackendC.reload_unit_and_users(unit, devinfo))
  def ReloadSpecification(): KIVInterface = ReloadUnit(devinfo.devinfounitname)
  def ReloadModule(): KIVInterface = notAvailable("ReloadModule")
  def ReloadonlythisUnit(unit: Unitname): KIVInterface = next(BackendbackendC.reload_unit(unit, devinfo))
  def CreateSpecification(): KIVInterface = notAvailable("CreateSpecification")
  def CreateModule(): KIVInterface = notAvailable("CreateModule")
  def TransmitHeuristicsState(): KIVInterface = { BackendbackendB.transmit_heuristics_state(devinfo); this }
  def ShowUnitsummary(): KIVInterface = { BackendbackendD.show_unit_summary(devinfo); this }
  /**
   * An empty name means the user is asked; the false flag here contrasts with true in
   * ShowNewTheoremPopup, which never asks.
   */
  def ShowTheoremPopup(theoremName: String): KIVInterface = { BackendbackendD.show_theorem_popup(if (theoremName == "") ask_lemmaname("Choose the theorem.") else theoremName, false, devinfo); this }
  def ShowNewTheoremPopup(theoremName: String): KIVInterface = { BackendbackendD.show_theorem_popup(theoremName, true, devinfo); this }
  def SetTheoremFeatures(feature_selection: String, features: List[String]): KIVInterface = next(BackendbackendD.set_theorem_features(feature_selection, features, devinfo))
  def HideSimplifierRules(): KIVInterface = notAvailable("HideSimplifierRules")
  /**
   * goal_popup yields a goal index, which then takes the SwitchGoal path.
   */
  def openGoalPopup(take_node_selection: Boolean, selection: List[Int]): KIVInterface = SwitchGoal(BackendbackendD.goal_popup(take_node_selection, selection, devinfo))
  def SwitchGoalMenu(): KIVInterface = SwitchGoal(BackendbackendA.ask_goal(devinfo))
  def NextGoal(): KIVInterface = next(BackendbackendA.next_goal(devinfo))
  def PreviousGoal(): KIVInterface = next(BackendbackendD.previous_goal(devinfo))
  def OpenGoals(): KIVInterface = { BackendbackendD.open_goals(devinfo); this }
  def ShowGoalinfo(): KIVInterface = { dialog_fct.display("Goal info", kiv.gui.painttree.goalinfo_text(devinfo.devinfogoalinfo)); this }
  /**
   * Shows the current goal again without changing the state, so unshown stays as it is.
   */
  def GoalAgain(): KIVInterface = { iofunctions.display_goal(devinfo.devinfoseq, devinfo.devinfogoalinfo, devinfo.devinfosysinfo); this }
  def GoalAgainWithIndhyp(): KIVInterface = notAvailable("GoalAgainWithIndhyp")
  /**
   * A proof must be under way. With no counterexample, a subproof of the current sequent begins,
   * driven by the subproof commands from an empty-named parameter's verify_commandparam. With a
   * counterexample, that counterexample is shown and the state is kept.
   */
  def Counterexample(counterex: Option[(List[Expr], Any, Any)]): KIVInterface = { BackendbackendA.require_proof(devinfo); counterex match { case None => BeginSubproof(devinfo.devinfoseq, Namecmdparam("").verify_commandparam(devinfo.devinfoseq, devinfo.devinfosysinfo, false).subproofcmds); case _ => BackendbackendD.show_counterexample(counterex, devinfo); this } }
  def MakeCurrentLemma(): KIVInterface = notAvailable("MakeCurrentLemma")
  def ExportJavaSourceFiles(): KIVInterface = {
    // stripPrefix makes each path relative to the project directory and leaves any path outside it
    // unchanged.
    val files = BackendbackendE.export_java_source_files(devinfo).map(_.stripPrefix(devinfo.devinfoprojectdir.truename))
    // An empty list means nothing was written, and the status line says how to save sources first.
    dialog_fct.write_status(if (files.isEmpty) "The unit has no saved Java sources: Load Java File saves them." else lformat("Wrote ~{~A~^, ~}.", files))
    this
  }
  def ExportPPJavaSource(): KIVInterface = notAvailable("ExportPPJavaSource")
  def PrintSpecificationXML(): KIVInterface = notAvailable("PrintSpecificationXML")
  def PrintSimplifierrules(): KIVInterface = { BackendbackendD.print_simplifierrules(devinfo); this }
  def ViewSpecheuinfo(): KIVInterface = notAvailable("ViewSpecheuinfo")
  def ViewPatterns(): KIVInterface = notAvailable("ViewPatterns")
  def ViewConfigFile(): KIVInterface = viewConfigFile()
  def AnalyzeBranch(): KIVInterface = notAvailable("AnalyzeBranch")
  def LatexTheorems(): KIVInterface = { BackendbackendD.latex_theorems(devinfo); this }
  def LatexProofProtocol(): KIVInterface = { BackendbackendD.latex_proof_protocol(devinfo); this }
  def LatexMegaStatistic(): KIVInterface = notAvailable("LatexMegaStatistic")
  def LatexUsedProperties(): KIVInterface = notAvailable("LatexUsedProperties")
  def LatexSpecification(): KIVInterface = { BackendbackendD.latex_specification(devinfo); this }
  def HtmlStatistics(): KIVInterface = notAvailable("HtmlStatistics")
  def HtmlSymbols(): KIVInterface = notAvailable("HtmlSymbols")
  def HtmlProofs(): KIVInterface = notAvailable("HtmlProofs")
  def HtmlEverythingButproofs(): KIVInterface = notAvailable("HtmlEverythingButproofs")
  def DeleteHtml(): KIVInterface = notAvailable("DeleteHtml")
  /**
   * The current unitinfo is pushed onto suspended before the subproof's unitinfo replaces it, so
   * the head of suspended is always the innermost interrupted proof. The tasks are queued, so run
   * carries them out before reading user input. This Backend is built directly, not through next,
   * so the subproof is not shown now.
   */
  def BeginSubproof(seq: Seq, tasks: List[CosiCommand]): KIVInterface = new Backend(devinfo.put_unitinfo(BackendbackendD.begin_subproof(seq, devinfo.get_unitinfo())).add_currentdevcommands_plus(tasks, false), false, devinfo.get_unitinfo() :: suspended)
  /**
   * Fails with "There is no subproof to end." when suspended is empty. Otherwise end_subproof
   * combines the current unitinfo with the innermost suspended one. next is called on a fresh
   * Backend whose suspended list has already been popped, so the result carries the shortened
   * stack and compares against the subproof's state.
   */
  def EndSubproof(): KIVInterface = new Backend(devinfo, false, suspended.drop(1)).next(devinfo.put_unitinfo(BackendbackendD.end_subproof(devinfo.get_unitinfo(), suspended.headOption.getOrElse(throw Usererror(List("There is no subproof to end."))))))
  def AddFeature(): KIVInterface = next(BackendbackendA.change_feature_menu(true, devinfo))
  def DeleteFeature(): KIVInterface = next(BackendbackendA.change_feature_menu(false, devinfo))
  def MergeExternBase(): KIVInterface = notAvailable("MergeExternBase")
  def UpdateProof(): KIVInterface = notAvailable("UpdateProof")
  def Continue(): KIVInterface = notAvailable("Continue")
  def TreeContinue(arg: Int): KIVInterface = notAvailable("TreeContinue")
  def HideFormulas(): KIVInterface = notAvailable("HideFormulas")
  def EditDocDirectory(): KIVInterface = notAvailable("EditDocDirectory")
  def ViewFeatures(): KIVInterface = notAvailable("ViewFeatures")
  def ViewParserAbbreviations(): KIVInterface = notAvailable("ViewParserAbbreviations")
  def ViewSysinfo(): KIVInterface = notAvailable("ViewSysinfo")
  def LatexReplay(): KIVInterface = { BackendbackendB.latex_replay(devinfo); this }
  def LoadParserAbbrevations(): KIVInterface = next(BackendbackendB.load_parser_abbreviations(devinfo))
  def SaveParserAbbrevations(): KIVInterface = notAvailable("SaveParserAbbrevations")
  def PrintSpecifications(): KIVInterface = notAvailable("PrintSpecifications")
  def PrintModules(): KIVInterface = notAvailable("PrintModules")
  def PrintShortLemmainfos(): KIVInterface = notAvailable("PrintShortLemmainfos")
  def PrintSymbolTable(): KIVInterface = notAvailable("PrintSymbolTable")
  def PruneTree(index : Int, uptonode: Option[Treepath]): KIVInterface = notAvailable("PruneTree")
  def KeepTree(index: Int, toall: Boolean): KIVInterface = notAvailable("KeepTree")
  def QuitTree(index : Int): KIVInterface = { kiv.gui.painttree.close_tree(index); this }
  def CollapseTree(index : Int): KIVInterface = { kiv.gui.painttree.tree_collapse(index); this }
  /**
   * An index of 0 stands for the current proof's tree window; MarkSimprules below reads it the
   * same way.
   */
  def SavePruneViewTree(index : Int): KIVInterface = { BackendbackendD.save_prune_view_tree(if (index == 0) devinfo.devinfosysinfo.treewindow else index, devinfo); this }
  def MarkSimprules(index: Int): KIVInterface = { kiv.gui.painttree.select_and_mark_rules_tree(if (index == 0) devinfo.devinfosysinfo.treewindow else index); this }
  /**
   * The induction is applied at the given goal index, and the heuristics then run on the result.
   */
  def ApplyVDInduction(gindex: Int): KIVInterface = next(kiv.heuristic.heuloop.run_heuristics(BackendbackendA.apply_vd_induction(gindex, devinfo)))
  def InsertProofLemma(protocollines: Int): KIVInterface = notAvailable("InsertProofLemma")
  def ReplayTree(protocollines: Int): KIVInterface = notAvailable("ReplayTree")
  def ReplayProof(proofName: String): KIVInterface = notAvailable("ReplayProof")
  /**
   * make_lemma may add to the base, so the base is sent to the window again before next.
   */
  def MakeLemma(protocolline: Int, lemmaInfo: Option[(Treepath, String)]): KIVInterface = { val dev = BackendbackendD.make_lemma(lemmaInfo, devinfo); dev.dlg_send_current_theorembase(); next(dev) }
  def UpdateTreeComment(lineNodeToStartFrom: Int, lineToAddComment: Int, comment: String): KIVInterface = { kiv.gui.painttree.update_tree_comment(lineNodeToStartFrom, lineToAddComment, comment); this }
  def SendCurrentSigEntries(): KIVInterface = { BackendbackendD.send_current_sig_entries(devinfo); this }
  def SendCurrentSpecText(): KIVInterface = { BackendbackendD.send_current_spec_text(devinfo); this }
  def FileSave(): KIVInterface = Save()
  def ApplyRuleArg(arg : Applyrulecmdparam): KIVInterface = next(kiv.heuristic.heuloop.run_heuristics(BackendbackendA.apply_rule_arg(arg, devinfo)))
  /**
   * Unlike InsertLemma, no heuristics run after the lemmas are applied.
   */
  def ApplyHotLemma(lemmalist: List[String]): KIVInterface = { BackendbackendA.require_proof(devinfo); next(BackendbackendD.apply_lemma(lemmalist, devinfo)) }
  def ViewSpecTheorem(thname: String, specname: String): KIVInterface = { BackendbackendD.view_spec_theorem(thname, specname, devinfo); this }
  /**
   * Requires a proof under way; an empty name means the user picks the lemma, and the heuristics
   * run afterwards.
   */
  def InsertLemma(lemmaname: String): KIVInterface = { BackendbackendA.require_proof(devinfo); next(kiv.heuristic.heuloop.run_heuristics(BackendbackendD.apply_lemma(List(if (lemmaname == "") ask_lemmaname("Choose the lemma to insert.") else lemmaname), devinfo))) }
  def InitVerify(): KIVInterface = GoalAgain()
  /**
   * Reports that no counterexample was found, then ends the innermost subproof; this fails like
   * EndSubproof if none is suspended.
   */
  def ExitVerify(): KIVInterface = { BackendbackendD.show_no_counterexample(devinfo); EndSubproof() }
  def Backtrace(box: List[List[Expr]], clicked: List[Nodeinfo]): KIVInterface = notAvailable("Backtrace")
  def VerifyInfo(box: List[List[Expr]], clicked: List[Nodeinfo]): KIVInterface = notAvailable("VerifyInfo")
  def EvalCounterExample(box: List[List[Expr]], clicked: List[Nodeinfo]): KIVInterface = notAvailable("EvalCounterExample")
  /**
   * A given name and heuinfo are added globally; without them the command is refused.
   */
  def AddGlobalHeuinfo(heuinfo: Option[(String,Heuinfo)]): KIVInterface = heuinfo match {
    case Some((name, info)) => next(BackendbackendB.add_global_heuinfo(name, info, devinfo))
    case None => notAvailable("AddGlobalHeuinfo")
  }
  def CntexContinueInfo(): KIVInterface = notAvailable("CntexContinueInfo")
  def AddTheoremUnit(make_spec: Unitname): KIVInterface = notAvailable("AddTheoremUnit")
  def SwitchWindowsFlag(): KIVInterface = notAvailable("SwitchWindowsFlag")
  def ChangeLemmas(selectedLemmas : List[Theorem]): KIVInterface = next(BackendbackendA.change_lemmas(selectedLemmas, devinfo))
}

object Backend {
  /** The state at the start: the project in the working directory with its development graph (if it has one), no unit open. */
  def initial: Backend = {
    // The project is the one in the process's current working directory.
    val dir = Directory(file.pwd())
    // project_devgraph builds the development graph for that directory.
    new Backend(Devinfo(BackendbackendC.project_devgraph(dir), dir, Nil, None, Nil, Nil, false, 1))
  }

  /**
   * The command loop: runs the commands the state queues (devinfo.currentdevcommands), else the
   * next command read, until a command ends it (ExitKIV). A failed command leaves the state as it
   * was; its error is shown (an exception that is no Kiverror in the status line, as a failure).
   */
  def run(start: Backend, read: () => CosiCommand = () => dialog_fct.read_cosicommand()): Backend = {
    // The local name kiv hides the kiv package inside this method, which is why package paths
    // below are written with _root_.
    var kiv = start
    // Only a Backend with exitp set ends the loop; ExitKIV builds one.
    while (!kiv.exitp) {
      try {
        val command = kiv.devinfo.currentdevcommands match {
          // The queue is shortened before the command runs. A command that throws is therefore not
          // run again, and the remaining queued commands are still taken in later rounds.
          case c :: rest => kiv = new Backend(kiv.devinfo.copy(currentdevcommands = rest), false, kiv.suspended, kiv.unshown); c
          case Nil =>
            // the queued commands have run (or one failed): the proof as they left it is shown, once (also should showing it fail)
            if (kiv.unshown) { val queued = kiv; kiv = new Backend(queued.devinfo, false, queued.suspended); kiv = queued.next(queued.devinfo).asInstanceOf[Backend] }
            // Idle is reported only when nothing is queued, and read then waits for the next
            // command; a different read can be passed in place of the dialog.
            dialog_fct.write_sysstate(Idle); read()
        }
        dialog_fct.write_sysstate(Busy)
        // Cleared for each command, so a Failure reports only a message set during that command.
        _root_.kiv.util.basicfuns.last_message = None
        // apply returns a KIVInterface; the cast relies on every command producing a Backend.
        kiv = command.apply(kiv).asInstanceOf[Backend]
      } catch {
        // If no message was set, a generic text is shown instead.
        case Failure => dialog_fct.write_status(_root_.kiv.util.basicfuns.last_message.fold("The command failed.")("The command failed: " + _))
        // All lines of the error are joined with spaces into one warning.
        case e: Kiverror => dialog_fct.warn(e.errorstringlist.mkString(" "))
        // Any other exception is printed to standard error with its stack trace, and a short form
        // goes to the status line.
        case e: Throwable => e.printStackTrace(); dialog_fct.write_status("The command failed: " + e)
      }
    }
    // The Backend whose command ended the loop, with exitp set.
    kiv
  }
}
