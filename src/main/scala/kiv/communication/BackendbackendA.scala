package kiv.communication

import kiv.basic.Failure
import kiv.command.Applyrulecmdparam
import kiv.gui.{dialog_fct, outputfunctions, painttree}
import kiv.heuristic.{heuristicswitch, select_goal_or_first}
import kiv.kivstate.Devinfo
import kiv.lemmabase.basicfuns.{loadlockedlemmas, lockdir_wait, savelockedlemmas, unlockdir}
import kiv.lemmabase.{Userlemma, change, speclemmabasesfct}
import kiv.printer.prettyprint.lformat
import kiv.proof.goalinfofct.interactive_heu
import kiv.rule.{Emptyarg, Intsarg, Notestres}
import kiv.spec.Theorem
import kiv.util.basicfuns.{orl, print_error_fail}
import kiv.util.misc
import kiv.util.primitive.{adjoin, detdifference}

/** The proof and theorem base commands of the backend that take more than one call. */
object BackendbackendA {
  /**
   * The theorems named, or (with none) those the user selects among the theorems that may take the
   * feature (add) or have it.
   */
  def feature_lemmas(names : Option[List[String]], feature : String, add : Boolean, devinfo : Devinfo) : List[String] =
    names.getOrElse {
      val cands = devinfo.devinfobase.theseqlemmas.filter(_.simpfeatures.contains(feature) != add).map(_.lemmaname)
      if (cands.isEmpty) print_error_fail(lformat("There are no theorems to change."))
      dialog_fct.select_set(false, lformat(if (add) "Select the theorems to add as ~A rules." else "Select the ~A rules to delete.",
                                           feature), cands.map(n => (n, n)))
    }

  /**
   * Adds the feature (simp, localsimp, forward, localforward, cut, localcut, elim) to the named
   * theorems, or removes it; an added feature is checked as an edit of the theorem is. The base is
   * flagged modified, the simplifier rules of the unit are built again.
   */
  def change_feature(names : List[String], feature : String, add : Boolean, devinfo : Devinfo) : Devinfo = {
    val uinfo = devinfo.get_unitinfo()
    val sysinfo = uinfo.unitinfosysinfo
    sysinfo.check_proofstate()
    val base = uinfo.unitinfobase
    val linfos = base.thelemmas.map(l =>
      if (!names.contains(l.lemmaname)) l
      else if (!add) l.setSimpfeatures(l.simpfeatures.filterNot(_ == feature))
      else {
        val fs = adjoin(feature, l.simpfeatures)
        val errs = change.check_edit_theorem(true, Theorem(l.lemmaname, l.thelemma, fs, l.lemmacomment), l.lemmaname,
                                             base.thelemmas, devinfo.lemmabaseversion())
        if (errs.nonEmpty) print_error_fail(lformat("~A: ~{~A~^ ~}", l.lemmaname, errs))
        l.setSimpfeatures(fs)
      })
    val newbase = base.setThelemmas(linfos).setSavelemmasp(true)
    devinfo.put_unitinfo(uinfo.setUnitinfosysinfo(sysinfo.setBasemodifiedp(true).adjust_local_sysinfo_simpstuff(newbase, devinfo.devinfodvg))
                              .setUnitinfobase(newbase))
  }

  /** Adds the feature to, or removes it from, the theorems named or (with none) selected. */
  def change_feature_ask(names : Option[List[String]], feature : String, add : Boolean, devinfo : Devinfo) : Devinfo =
    change_feature(feature_lemmas(names, feature, add, devinfo), feature, add, devinfo)

  /** Asks for a feature of theorems, then adds it to (add) or removes it from the theorems selected. */
  def change_feature_menu(add : Boolean, devinfo : Devinfo) : Devinfo = {
    val features = List("simp", "localsimp", "forward", "localforward", "cut", "localcut", "elim")
    val feature = outputfunctions.print_buttonlist("Feature", if (add) "Which feature to add?" else "Which feature to delete?",
                                                   features)._2
    change_feature_ask(None, feature, add, devinfo)
  }

  /**
   * Gives the theorems of the base the features and comments of the theorems of the same name; the
   * sequents stay. Each changed theorem is checked as an edit of the theorem is; the simplifier rules
   * of the unit are built again.
   */
  def change_lemmas(theorems : List[Theorem], devinfo : Devinfo) : Devinfo = {
    val uinfo = devinfo.get_unitinfo()
    val sysinfo = uinfo.unitinfosysinfo
    sysinfo.check_proofstate()
    val base = uinfo.unitinfobase
    val linfos = base.thelemmas.map(l => theorems.find(_.theoremname == l.lemmaname) match {
      case None => l
      case Some(th) =>
        if (th.theoremseq != l.thelemma) print_error_fail(lformat("~A: the sequent of a theorem can not be changed here.", l.lemmaname))
        val errs = change.check_edit_theorem(true, th, l.lemmaname, base.thelemmas, devinfo.lemmabaseversion())
        if (errs.nonEmpty) print_error_fail(lformat("~A: ~{~A~^ ~}", l.lemmaname, errs))
        l.setSimpfeatures(th.theoremusedfors).setLemmacomment(th.theoremcomment)
    })
    val newbase = base.setThelemmas(linfos).setSavelemmasp(true)
    devinfo.put_unitinfo(uinfo.setUnitinfosysinfo(sysinfo.setBasemodifiedp(true).adjust_local_sysinfo_simpstuff(newbase, devinfo.devinfodvg))
                              .setUnitinfobase(newbase))
  }

  /** Asks for one of the open goals; its number. */
  def ask_goal(devinfo : Devinfo) : Int = {
    val goals = devinfo.devinfoseqinfo.filter(misc.is_good_goal)
    if (goals.isEmpty) print_error_fail(lformat("There is no open goal."))
    goals(outputfunctions.print_buttonlist("Goals", "Switch to which goal?", goals.map(painttree.goalinfo_text))._1 - 1).goalno
  }

  /** Fails unless a proof is under way. */
  def require_proof(devinfo : Devinfo) : Unit =
    if (!devinfo.devinfosysinfo.current_proofp) print_error_fail(lformat("There is no proof under way."))

  /** Asks for one of the rules of the table that apply to the current goal (their tests pass); its name. */
  def ask_rule(devinfo : Devinfo) : String = {
    require_proof(devinfo)
    val (seq, goalinfo) = (devinfo.devinfoseq, devinfo.devinfogoalinfo)
    val rules = kiv.rule.kivrules.all_rules.filter(r => r.goaltypes.contains(goalinfo.goaltype) &&
                                                        orl(!r.check(seq, goalinfo, devinfo).notestresp, false)).map(_.name)
    if (rules.isEmpty) print_error_fail(lformat("No rule applies to the goal."))
    rules(outputfunctions.print_buttonlist("Rules", "Apply which rule?", rules)._1 - 1)
  }

  /** Adds the theorems of the sequents file of the unit, checked against the base, to the base, and shows the base. */
  def load_new_theorems(devinfo : Devinfo) : Devinfo = {
    val uinfo = devinfo.get_unitinfo()
    val sysinfo = uinfo.unitinfosysinfo
    sysinfo.check_proofstate()
    val base = uinfo.unitinfobase
    val theorems = base.load_theorems_from_sequents_til_ok(uinfo.unitinfocursig, sysinfo, devinfo.devinfodvg)
    val newdevinfo = devinfo.put_unitinfo(uinfo.setUnitinfosysinfo(sysinfo.setBasemodifiedp(true))
                                            .setUnitinfobase(base.add_some_theorems("lemma", theorems, Userlemma, true, sysinfo)))
    newdevinfo.dlg_send_current_theorembase()
    newdevinfo
  }

  /** Asks for an analysis of Java theorems and the theorems, and shows the analysis. */
  def analyze_theorem(devinfo : Devinfo) : Unit = {
    val analyses : List[(String, List[String] => Any)] =
      List(("local variables", devinfo.analyse_theorem_java_locvars), ("statistics", devinfo.analyse_theorem_java_statistics),
           ("visits", devinfo.analyse_theorem_java_visits),
           ("JavaCard short arithmetic (full)", devinfo.analyse_theorem_javacard_short_arith_full),
           ("JavaCard short arithmetic (cap)", devinfo.analyse_theorem_javacard_short_arith_cap),
           ("JavaCard short arithmetic (best)", devinfo.analyse_theorem_javacard_short_arith_best))
    val javalemmas = devinfo.devinfobase.thelemmas.filter(_.lemmagoal.javagoalp).map(_.lemmaname)
    if (javalemmas.isEmpty) print_error_fail(lformat("There are no Java theorems."))
    val analysis = analyses(outputfunctions.print_buttonlist("Analyze Theorem", "Which analysis?", analyses.map(_._1))._1 - 1)._2
    val names = dialog_fct.select_set(false, "Analyze which theorems?", javalemmas.map(n => (n, n)))
    // The analyses show their result and then fail.
    try analysis(names) catch { case Failure => () }
  }

  /** Unlocks the theorems: removes them from the locked lemmas of the lemma directory (under its lock) and of the base. */
  def unlock_theorems(names : List[String], devinfo : Devinfo) : Devinfo = {
    val uinfo = devinfo.get_unitinfo()
    val base = uinfo.unitinfobase
    val dir = base.lemmadir
    lockdir_wait(dir)
    try savelockedlemmas(detdifference(loadlockedlemmas(dir), names), dir) finally unlockdir(dir)
    devinfo.put_unitinfo(uinfo.setUnitinfobase(base.unlock_some_lemmas_base(names)))
  }

  /** The locked theorems of the lemma directory that the user selects. */
  def ask_locked_theorems(devinfo : Devinfo) : List[String] = {
    val locked = loadlockedlemmas(devinfo.devinfobase.lemmadir)
    if (locked.isEmpty) print_error_fail(lformat("No theorem is locked."))
    dialog_fct.select_set(false, "Select the theorems to unlock.", locked.map(n => (n, n)))
  }

  /**
   * Saves the theorem base (the proof under way and the proofs marked for saving, then the base if
   * it changed) under the lock of its directory. The loaded bases of the used specifications get the
   * saved base of a specification; where that fails (a base using it whose unit isn't open) they are
   * loaded again when needed.
   */
  def save_base(devinfo : Devinfo) : Devinfo = {
    val uinfo = devinfo.devinput_store_current_proof().get_unitinfo()
    val sysinfo = uinfo.unitinfosysinfo
    val base = uinfo.unitinfobase
    lockdir_wait(base.lemmadir)
    val saved = try base.save_lemmas_intern(Nil, sysinfo.sysoptions.keepoldversionp, uinfo.unitinfocursig)
                finally unlockdir(base.lemmadir)
    val devinfo1 = devinfo.put_unitinfo(uinfo.setUnitinfobase(saved).setUnitinfosysinfo(sysinfo.setBasemodifiedp(false)))
    if (uinfo.unitinfoname.modulenamep) devinfo1
    else {
      val bases = orl(speclemmabasesfct.subst_in_all_speclemmabases_unitinfo(uinfo.unitinfoname.theuname, saved,
                        kiv.fileio.loadfct.load_java_source(base.lemmadir), devinfo1.devinfobases, devinfo1.devinfounitinfos,
                        devinfo1.devinfodvg), Nil)
      kiv.signature.defnewsig.setcurrentsig(uinfo.unitinfocursig)
      devinfo1.setDevinfobases(bases)
    }
  }

  /** Switches to the next open goal after the current one, else to the first. */
  def next_goal(devinfo : Devinfo) : Devinfo = {
    val sysinfo = devinfo.devinfosysinfo
    require_proof(devinfo)
    val infos = devinfo.devinfoseqinfo
    val no = select_goal_or_first(1 + sysinfo.currentgoal, infos)
    if (no == 0) print_error_fail(lformat("There is no open goal."))
    devinfo.set_devinfosysinfo(sysinfo.switch_to_goal(no, infos))
  }

  /** Applies the rule of the parameter to the current goal; a positive test result given is used instead of the rule's test. */
  def apply_rule_arg(arg : Applyrulecmdparam, devinfo : Devinfo) : Devinfo =
    heuristicswitch.heu_switch_test(Nil, !arg.applyruletestres.notestresp, arg.applyrulearg != Emptyarg, arg.applyrulename,
                                    arg.applyrulearg, arg.applyruletestres, arg.applyruleapplier, _ => (),
                                    devinfo.devinfoseq, devinfo.devinfogoalinfo, devinfo)

  /** Applies the VD induction hypothesis of the node (its number in the tree window of the proof) to the current goal. */
  def apply_vd_induction(nodeno : Int, devinfo : Devinfo) : Devinfo = {
    val path = painttree.get_path_for_node(devinfo.devinfosysinfo.treewindow, nodeno)
    if (path == null) print_error_fail(lformat("There is no node ~A in the tree.", nodeno))
    heuristicswitch.heu_switch_test(Nil, false, true, "apply VD induction", Intsarg(path), Notestres, interactive_heu, _ => (),
                                    devinfo.devinfoseq, devinfo.devinfogoalinfo, devinfo)
  }
}
