package kiv.communication

import java.nio.file.{Files, Paths}

import kiv.command.Commandparam
import kiv.expr.{Expr, Xov}
import kiv.fileio.{globalfiledirnames, loadfct}
import kiv.graph.AxiomGraphUpdate
import kiv.gui.{dialog_fct, file, iofunctions, outputfunctions, painttree}
import kiv.heuristic.heuristicswitch
import kiv.kivstate.{Devinfo, Unitinfo}
import kiv.latex.{latexhistory, latexprint}
import kiv.lemmabase.{Lemmainfo, Speclemmabases, SpeclemmabasesList, Userlemma, beginproof, change}
import kiv.lemmabase.SpeclemmabasesList._
import kiv.printer.prettyprint.{lformat, xpp}
import kiv.project.{Devmod, Devspec, Devunit}
import kiv.proof._
import kiv.proof.goalinfofct.{interactive_heu, proof_finishedp}
import kiv.rule.{FullLemmaarg, Namearg, Notestres, Rulearg, constructorcutrule}
import kiv.simplifier.{Csimpelim, Csimpforward, Csimprule, Csimpseq}
import kiv.spec.Theorem
import kiv.spec.TheoremList._
import kiv.util.basicfuns.{orl, print_error_fail}
import kiv.util.misc

/** The backend's commands of the theorem base, proofs and their trees, subproofs, rule lists and LaTeX. */
object BackendbackendD {
  /* the theorem base */

  /**
   * Gives the theorem the features (simp, localsimp, forward, localforward, cut, localcut, elim), checked
   * as an edit of it; the simplifier rules of the unit are built again.
   */
  def set_theorem_features(name : String, features : List[String], devinfo : Devinfo) : Devinfo = {
    val uinfo = devinfo.get_unitinfo()
    val sysinfo = uinfo.unitinfosysinfo
    sysinfo.check_proofstate()
    val base = uinfo.unitinfobase
    val linfo = base.thelemmas.find(_.lemmaname == name).getOrElse(print_error_fail(lformat("There is no theorem ~A.", name)))
    val errs = change.check_edit_theorem(true, Theorem(name, linfo.thelemma, features, linfo.lemmacomment), name,
                                         base.thelemmas, devinfo.lemmabaseversion())
    if (errs.nonEmpty) print_error_fail(lformat("~A: ~{~A~^ ~}", name, errs))
    val newlinfo = linfo.setSimpfeatures(features).setExtralemmainfo(linfo.extralemmainfo.set_features_extralinfo(features))
    val newbase = base.setThelemmas(base.thelemmas.map(l => if (l.lemmaname == name) newlinfo else l)).setSavelemmasp(true)
    val newdevinfo = devinfo.put_unitinfo(uinfo.setUnitinfosysinfo(sysinfo.setBasemodifiedp(true)
      .adjust_local_sysinfo_simpstuff(newbase, devinfo.devinfodvg)).setUnitinfobase(newbase))
    dialog_fct.dialog_thmbase_savebutton(true)
    newdevinfo
  }

  /**
   * Gives the theorems of the base that the sequents file holds with another sequent, features or
   * comment these, each checked as an edit of the theorem; a changed sequent has no proof yet.
   */
  def load_changed_theorems(devinfo : Devinfo) : Devinfo = {
    val uinfo = devinfo.get_unitinfo()
    val sysinfo = uinfo.unitinfosysinfo
    sysinfo.check_proofstate()
    val base = uinfo.unitinfobase
    val filename = sysinfo.sysdatas.moduledirectory.truename + globalfiledirnames.sequents_file_name
    val text = kiv.fileio.file.read_file_into_string(filename)
    kiv.parser.Parse.set_parserinfo(text, filename)
    val theorems = kiv.parser.Parse.parse_theoremlist(text, uinfo.unitinfocursig).adjust_loaded_theorems(false, base.lemmaversion.theversion)
    val changed = theorems.filter(th => base.thelemmas.exists(l => l.lemmaname == th.theoremname && l.lemmagoal.seqgoalp &&
      (l.thelemma != th.theoremseq || l.simpfeatures != th.theoremusedfors || l.lemmacomment != th.theoremcomment)))
    if (changed.isEmpty) print_error_fail(lformat("No theorem of ~A is changed.", filename))
    val linfos = base.thelemmas.map(l => changed.find(_.theoremname == l.lemmaname) match {
      case None => l
      case Some(th) =>
        val errs = change.check_edit_theorem(true, th, l.lemmaname, base.thelemmas, devinfo.lemmabaseversion())
        if (errs.nonEmpty) print_error_fail(lformat("~A: ~{~A~^ ~}", l.lemmaname, errs))
        val l1 = l.setSimpfeatures(th.theoremusedfors).setLemmacomment(th.theoremcomment)
                  .setExtralemmainfo(l.extralemmainfo.set_features_extralinfo(th.theoremusedfors))
        if (l.thelemma == th.theoremseq) l1
        else l1.set_thelemma(th.theoremseq).copy(proofexistsp = false, provedp = false, lemmaproofbag = None, lemmaproofinfobag = None)
    })
    dialog_fct.write_status(lformat("Loaded the changed theorems ~{~A~^, ~}.", changed.map(_.theoremname)))
    devinfo.put_unitinfo(uinfo.setUnitinfosysinfo(sysinfo.setBasemodifiedp(true))
                              .setUnitinfobase(base.setThelemmas(linfos).setSavelemmasp(true)))
  }

  /**
   * Checks the theorems of used specifications that the proof under way applies: each must still
   * exist under its name with its sequent. Shows those that don't.
   */
  def check_spec_theorems(devinfo : Devinfo) : Unit = {
    def specgoals(tree : Tree) : List[(Goaltypeinfo, kiv.lemmabase.Lemmagoal)] =
      (if (!tree.seqp && tree.comment.cosicommentp && tree.comment.cominfo.goaltype == Speclemmagoaltype)
         List((tree.comment.cominfo.goaltypeinfo, kiv.lemmabase.Seqgoal(tree.concl))) else Nil) ::: tree.subtr.flatMap(specgoals)
    val statuses = devinfo.rspb.compute_spec_lem_statusstar(specgoals(devinfo.devinfoctree))
    val bad = statuses.filterNot(st => st._2 && st._3 && st._4).map(st => lformat("~A (~A ~A)", st._1._3, st._1._1, st._1._2))
    dialog_fct.display("Spec theorems", if (statuses.isEmpty) "The proof uses no theorems of used specifications."
                                        else if (bad.isEmpty) lformat("The ~A theorems of used specifications the proof uses are unchanged.", statuses.length)
                                        else lformat("Changed or missing theorems of used specifications:~%~{~A~^~%~}", bad))
  }

  /**
   * Loads the theorem bases of the used specifications again and puts them into the bases kept for
   * every open unit; the simplifier rules of the unit are built again.
   */
  def reload_spec_theorems(devinfo : Devinfo) : Devinfo = {
    val uinfo = devinfo.get_unitinfo()
    val csig = uinfo.unitinfocursig
    val specs = devinfo.rspb.map(_.speclemmabasespec)
    val newdevinfo = specs.foldLeft(devinfo) { (dev, spec) =>
      val (dir, why) = dev.unitdir_why(kiv.project.Specname(spec))
      val base = kiv.lemmabase.basicfuns.load_dl_lemmabase_til_ok_why(dir.lemmadir_dir, Some(csig), false, why)
      val bases = kiv.lemmabase.speclemmabasesfct.subst_in_all_speclemmabases_unitinfo(spec, base, kiv.lemmabase.Nojavasource,
                    dev.devinfobases, dev.devinfounitinfos, dev.devinfodvg)
      kiv.signature.defnewsig.setcurrentsig(csig)
      val sysinfo = dev.devinfosysinfo
      val unitbases = sysinfo.sysdatas.speclemmabases.map(_.subst_in_speclemmabase(uinfo.unitinfoname.theuname, spec,
                        base.remove_trees_from_base, kiv.lemmabase.Nojavasource))
      kiv.signature.defnewsig.setcurrentsig(csig)
      dev.setDevinfobases(bases).set_devinfosysinfo(sysinfo.setSysdatas(sysinfo.sysdatas.copy(speclemmabases = unitbases)))
    }
    dialog_fct.write_status(lformat("Reloaded the theorems of ~{~A~^, ~}.", specs))
    newdevinfo.set_devinfosysinfo(newdevinfo.devinfosysinfo.adjust_local_sysinfo_simpstuff(newdevinfo.devinfobase, newdevinfo.devinfodvg))
  }

  private def get_linfo(name : String, devinfo : Devinfo) : Lemmainfo =
    devinfo.devinfobase.thelemmas.find(_.lemmaname == name).getOrElse(print_error_fail(lformat("There is no theorem ~A.", name)))

  /** The popup of the theorem in the theorem base: whether the unit is in the proved state and the theorem's rule flags. */
  def show_theorem_popup(name : String, newp : Boolean, devinfo : Devinfo) : Unit = {
    val linfo = get_linfo(name, devinfo)
    val flags = dialog_fct.dlg_simp(linfo.extralemmainfo.set_features_extralinfo(linfo.simpfeatures))._1
    val path = Paths.get(devinfo.devinfosysinfo.sysdatas.moduledirectory.truename + globalfiledirnames.sequents_file_name)
    val provedstate = devinfo.devinfosysinfo.provedstatep
    if (newp) dialog_fct.new_dialog_theorem_popup(path, provedstate, flags(0) || flags(1), false, false, flags(2) || flags(3),
                                                  flags(4) || flags(5), flags(6))
    else dialog_fct.dialog_theorem_popup(path, provedstate, flags(0) || flags(1), flags(2) || flags(3), flags(4) || flags(5), flags(6))
  }

  /** Shows the theorem of a used specification (its first instance); an empty name is asked for. */
  def view_spec_theorem(thname0 : String, specname0 : String, devinfo : Devinfo) : Unit = {
    val specbases = devinfo.devinfosysinfo.sysdatas.speclemmabases
    def ask(names : List[String], title : String, lbl : String) : String = {
      if (names.isEmpty) print_error_fail(lformat("There are no ~A.", title))
      names(outputfunctions.print_buttonlist(title, lbl, names)._1 - 1)
    }
    val specname = if (specname0.nonEmpty) specname0
                   else ask(specbases.speclemmabaseslist.map(_.speclemmabasespec), "used specifications", "View a theorem of which specification?")
    val instname = orl(specbases.get_specbases_for_spec(specname).speclemmabasebases.head.instlbname,
                       print_error_fail(lformat("~A is no used specification.", specname)))
    val base = specbases.get_speclemmabase(specname, instname)
    val thname = if (thname0.nonEmpty) thname0 else ask(base.thelemmas.map(_.lemmaname), "theorems", lformat("View which theorem of ~A?", specname))
    specbases.get_speclemma_plus(specname, instname, thname)
    dialog_fct.write_new_recent_lemma(thname, specname, instname)
    dialog_fct.display(lformat("~A (~A)", thname, specname),
                       iofunctions.print_one_linfo_string(thname, Nil, devinfo.devinfosysinfo.is_predlogicpt, base))
  }

  /** The theorems the proofs use, as the GUI's axiom graph: of the theorem (and what it uses) or of all. */
  def view_dependency_graph(thname : Option[String], devinfo : Devinfo) : Unit = {
    val linfos = devinfo.devinfobase.thelemmas
    def used(names : List[String], seen : List[String]) : List[String] = names match {
      case Nil => seen
      case n :: rest if seen.contains(n) => used(rest, seen)
      case n :: rest => used(linfos.find(_.lemmaname == n).map(_.usedlemmas).getOrElse(Nil) ::: rest, seen :+ n)
    }
    val names = thname.fold(linfos.map(_.lemmaname))(n => used(List(get_linfo(n, devinfo).lemmaname), Nil))
    val nodes = names.map(AxiomGraphNode)
    val edges = for (n <- names; u <- linfos.find(_.lemmaname == n).map(_.usedlemmas).getOrElse(Nil)) yield AxiomGraphEdge(n, u)
    val graph = new AxiomGraphUpdate
    graph.update((nodes.toSet, edges.toSet))
    dialog_fct.theJkivDialog.jkiv_send_scala(ViewAxiomDependenciesEvent(nodes, edges, graph))
  }

  /* proofs and their trees */

  /** Shows the saved proof of the theorem in a new tree window. */
  def view_proof(thname : String, devinfo : Devinfo) : Unit = {
    val linfo = get_linfo(thname, devinfo)
    if (!linfo.proofexistsp) print_error_fail(lformat("~A has no proof.", thname))
    val dir = devinfo.devinfobase.lemmadir.truename
    val csig = Some(devinfo.get_unitinfo().unitinfocursig)
    val tree = linfo.lemmaproofbag.getOrElse(kiv.lemmabase.basicfuns.load_tree_til_ok(csig, dir + linfo.prooffilename))
    val infos = linfo.lemmaproofinfobag.getOrElse(kiv.lemmabase.basicfuns.load_proofinfo_til_ok(csig, dir + linfo.infofilename))
    dialog_fct.pptree(tree, 0, thname, false, 0, infos.proofgoalinfos, devinfo.devinfosysinfo.sysoptions)
  }

  /** Saves the tree of the window (or of the current proof) to the file named (or asked for). */
  def export_proof(filename : Option[String], devinfo : Devinfo) : Unit = {
    val id = devinfo.devinfosysinfo.treewindow
    if (id == 0) print_error_fail(lformat("There is no tree shown."))
    val name = filename.getOrElse(dialog_fct.read_input("Export Proof", "The file to export the tree to:"))
    painttree.save_tree_to_file(id, true, name)
    dialog_fct.dialog_export_tree(id, name)
  }

  /** Saves the tree of the window and the sequent of its selected node in the unit's directory. */
  def save_prune_view_tree(id : Int, devinfo : Devinfo) : Unit = {
    val dir = devinfo.unitdir_why(devinfo.devinfounitname)._1.truename
    painttree.save_tree_to_file(id, true, dir + "tree-" + id)
    painttree.print_sequent_to_file(id, dir + "sequent-" + id)
    dialog_fct.write_status(lformat("Saved the tree to ~Atree-~A.", dir, id))
  }

  /** The concrete simplifier rules the proof of the theorem used: of the proof under way its tree's, else the saved proof's. */
  def used_simprules(thname : String, devinfo : Devinfo) : List[Csimprule] =
    if (devinfo.devinfosysinfo.current_proofp && devinfo.devinfosysinfo.proofname == thname) devinfo.devinfoctree.used_simprules
    else {
      val linfo = get_linfo(thname, devinfo)
      val infos = linfo.lemmaproofinfobag.getOrElse(
        if (!linfo.proofexistsp) print_error_fail(lformat("~A has no proof.", thname))
        else kiv.lemmabase.basicfuns.load_proofinfo_til_ok(Some(devinfo.get_unitinfo().unitinfocursig),
                                                          devinfo.devinfobase.lemmadir.truename + linfo.infofilename))
      beginproof.get_simpresused_proofextras(infos.proofextras)
    }

  /** Shows the simplifier rules the proof of the theorem used. */
  def view_used_simprules(thname : String, devinfo : Devinfo) : Unit = {
    val rules = used_simprules(thname, devinfo)
    dialog_fct.display(lformat("Simplifier rules used in ~A", thname),
                       if (rules.isEmpty) lformat("The proof of ~A used no simplifier rules.", thname)
                       else lformat("~{~A~^~%~}", rules))
  }

  /** Shows the open goals of the proof. */
  def open_goals(devinfo : Devinfo) : Unit = {
    BackendbackendA.require_proof(devinfo)
    val goals = devinfo.devinfoseqinfo.filter(misc.is_good_goal)
    dialog_fct.display("Open goals", if (goals.isEmpty) "There is no open goal."
                                     else lformat("~{~A~^~%~}", goals.map(g => lformat("~A: ~A", g.goalno, painttree.goalinfo_text(g)))))
  }

  /** Asks in the goal popup for one of the open goals (or of the selected ones); its number. */
  def goal_popup(take_node_selection : Boolean, selection : List[Int], devinfo : Devinfo) : Int = {
    BackendbackendA.require_proof(devinfo)
    val goals = devinfo.devinfoseqinfo.filter(g => misc.is_good_goal(g) && (!take_node_selection || selection.contains(g.goalno)))
    if (goals.isEmpty) print_error_fail(lformat("There is no open goal."))
    val texts = goals.map(g => lformat("~A: ~A", g.goalno, painttree.goalinfo_text(g)))
    goals(texts.indexOf(dialog_fct.display_popup_menu(texts, selection))).goalno
  }

  /** Switches to the open goal before the current one, else to the last. */
  def previous_goal(devinfo : Devinfo) : Devinfo = {
    val sysinfo = devinfo.devinfosysinfo
    BackendbackendA.require_proof(devinfo)
    val nos = devinfo.devinfoseqinfo.filter(misc.is_good_goal).map(_.goalno).sorted
    if (nos.isEmpty) print_error_fail(lformat("There is no open goal."))
    val no = nos.filter(_ < sysinfo.currentgoal).lastOption.getOrElse(nos.last)
    devinfo.set_devinfosysinfo(sysinfo.switch_to_goal(no, devinfo.devinfoseqinfo))
  }

  /** Applies the first of the lemmas that applies to the current goal (the rule "apply lemma"). */
  def apply_lemma(names : List[String], devinfo : Devinfo) : Devinfo = names match {
    case Nil => print_error_fail(lformat("No lemma applies."))
    case name :: rest =>
      orl(apply_lemma_arg(Namearg(name), devinfo),
          if (rest.isEmpty) print_error_fail(lformat("The lemma ~A does not apply.", name)) else apply_lemma(rest, devinfo))
  }

  /** Applies the rule "apply lemma" with the argument to the current goal. */
  private def apply_lemma_arg(arg : Rulearg, devinfo : Devinfo) : Devinfo =
    heuristicswitch.heu_switch_test_silentp(Nil, false, true, "apply lemma", arg, Notestres, interactive_heu, _ => (), true,
                                            devinfo.devinfoseq, devinfo.devinfogoalinfo, devinfo)

  /**
   * Makes the goal at the path a new lemma of the name and closes the goal with it; with no path
   * and name, the current goal and a name asked for.
   */
  def make_lemma(lemmainfo : Option[(Treepath, String)], devinfo : Devinfo) : Devinfo = {
    val (path, name) = lemmainfo.getOrElse((devinfo.devinfogoalinfo.goaltreepath, dialog_fct.read_input("Make Lemma", "The name of the lemma:")))
    val goal = devinfo.devinfoseqinfo.find(_.goaltreepath == path).getOrElse(print_error_fail(lformat("There is no goal at this path.")))
    val uinfo = devinfo.get_unitinfo()
    val sysinfo = uinfo.unitinfosysinfo
    val base = uinfo.unitinfobase
    val seq = devinfo.devinfoctree.prem(goal.goalno)
    val errs = kiv.lemmabase.addlemma.check_new_theorem(Theorem(name, seq, Nil, ""), base.thelemmas, base.lemmaversion.theversion)
    if (errs.nonEmpty) print_error_fail(lformat("~A: ~{~A~^ ~}", name, errs))
    val devinfo1 = devinfo.put_unitinfo(uinfo.setUnitinfosysinfo(sysinfo.setBasemodifiedp(true).switch_to_goal(goal.goalno, uinfo.unitinfoseqinfo))
      .setUnitinfobase(base.add_some_theorems("lemma", List(Theorem(name, seq, Nil, "")), Userlemma, true, sysinfo)))
    dialog_fct.write_new_recent_lemma(name, "", "")
    // the lemma is the goal, applied with each of its variables for itself (nothing to match or ask for): besides the
    // lemma goal, its precondition (true) and the goal with its conclusion (false) close
    val arg = FullLemmaarg("", "", name, seq, kiv.instantiation.Substlist(seq.free, seq.free), false, false, true, false, false, Nil)
    List((2, "true right"), (3, "false left")).foldLeft(apply_lemma_arg(arg, devinfo1)) { case (dev, (i, rule)) =>
      val info = dev.devinfoseqinfo.find(_.goaltreepath == Treepath(path.thetreepath :+ i)).get
      kiv.heuristic.heufct.apply_rule_silent(rule, kiv.rule.Emptyarg, interactive_heu, dev.devinfoctree.prem(info.goalno), info, dev)
    }
  }

  /** Ends the proof under way: no proof is current, its tree windows close, the unit's window shows. */
  private def end_proof(devinfo : Devinfo) : Devinfo = {
    dialog_fct.close_all_treewins()
    val ended = devinfo.set_devinfosysinfo(devinfo.devinfosysinfo.setProofname(""))
    BackendbackendC.show_window(ended)
    ended
  }

  /**
   * Ends the proof under way; with save it is stored in its theorem and the base saved (as Save Unit
   * does), else the theorem keeps what it had.
   */
  def close_proof(save : Boolean, devinfo : Devinfo) : Devinfo = {
    BackendbackendA.require_proof(devinfo)
    val devinfo1 = end_proof(if (save) BackendbackendA.save_base(devinfo) else devinfo)
    if (save) devinfo1.dlg_send_current_theorembase()
    devinfo1.devinfosysinfo.restore_line()
    devinfo1
  }

  /** Proof -> Close Proof: asks whether to save the proof under way (cancel keeps it), then ends it. */
  def close_proof_ask(devinfo : Devinfo) : Devinfo =
    close_proof(devinfo.devinfosysinfo.current_proofp && dialog_fct.confirm_or_cancel("Save the proof?"), devinfo)

  /** Ends the proof under way (kept in its theorem) and begins the proof of the theorem. */
  def begin_proof_ext(name : String, noreplay : Boolean, devinfo : Devinfo) : Devinfo = {
    val devinfo2 = end_proof(devinfo.devinput_store_current_proof())
    val newdevinfo = devinfo2.devinput_begin_proof_arg_loadp(kiv.command.Beginproofcmdparam(name, !noreplay, noreplay, false), !noreplay)
    dialog_fct.dialog_begin_proof()
    BackendbackendC.show_window(newdevinfo)
    newdevinfo
  }

  /* subproofs */

  /** The unit with the proof of the sequent (one main goal) in place of the proof under way. */
  def begin_subproof(seq : Seq, uinfo : Unitinfo) : Unitinfo = {
    val info = Goalinfo(Maingoaltype, Nogoaltypeinfo, 1, Treepath(Nil), seq.ant.length, seq.suc.length, 0,
                        seq.ant.map(_ => Fmainfo.default_fmainfo), seq.suc.map(_ => Fmainfo.default_fmainfo), Nil, false, false, Nil)
    val sysinfo = uinfo.unitinfosysinfo
    dialog_fct.window("WindowSubproof", sysinfo.proofname, "")
    uinfo.setUnitinfotreeinfo(Treeinfo(seq, List(info)))
         .setUnitinfosysinfo(sysinfo.copy(currentgoal = 1, selectedgoal = 1, treewindow = 0, sysproofsteps = 0))
  }

  /**
   * The unit of the proof the subproof interrupted, with the subproof's result in front of its
   * subproof results; its tree window shows again.
   */
  def end_subproof(sub : Unitinfo, outer : Unitinfo) : Unitinfo = {
    dialog_fct.window(if (outer.unitinfoname.modulenamep) "WindowModuleStrategy" else "WindowSpecificationStrategy",
                      outer.unitinfosysinfo.proofname, "")
    dialog_fct.open_treewin(outer.unitinfosysinfo.treewindow)
    dialog_fct.write_status(if (proof_finishedp(sub.unitinfoseqinfo)) "The subproof was successful." else "The subproof was not successful.")
    outer.copy(unitinfobase = sub.unitinfobase,
               unitinfosubproofresults = (sub.unitinfoctree.concl, sub.unitinfotreeinfo) :: outer.unitinfosubproofresults)
  }

  /**
   * Shows the counterexample found at the current goal: the goal asked about (the root of the
   * proof, the search's subproof) with the formulas given and the values the constructor cuts on
   * the branch to the current goal gave its variables; a variable of a value that the current goal
   * no longer holds may be anything, it is given a constant of its sort.
   */
  def show_counterexample(counterex : Option[(List[Expr], Any, Any)], devinfo : Devinfo) : Unit = {
    val (tree, leaf) = (devinfo.devinfoctree, devinfo.devinfoseq)
    def cuts(t : Tree, path : List[Int]) : List[(Xov, Expr)] = path match {
      case k :: rest =>
        val cut = if (!t.comment.cosicommentp || t.comment.comhist.histrulename != "constructor cut") Nil
                  else { val arg = t.comment.comhist.histrulearg; List((arg.thevararg, constructorcutrule.constructor_cases(arg, t.concl, devinfo)(k - 1))) }
        cut ::: cuts(t.subtr(k - 1), rest)
      case Nil => Nil
    }
    val steps = cuts(tree, tree.treepath_to_prem(devinfo.devinfosysinfo.currentgoal).thetreepath)
    val gens = devinfo.devinfosysinfo.sysdatas.dataspec.specgens
    def ground(v : Xov) : Expr =
      if (leaf.free.contains(v)) v else gens.find(_.gensortlist.contains(v.typ)).flatMap(_.genconstlist.headOption).getOrElse(v)
    val values = tree.concl.free.map(v => (v, steps.foldLeft(v : Expr)((e, c) => e.subst_term(List(c._1), List(c._2))))).filter(p => p._1 != p._2)
    val lines = counterex.map(_._1).getOrElse(Nil).map(xpp(_)) :::
                values.map { case (v, e) => lformat("~A = ~A", xpp(v), xpp(e.subst_term(e.free, e.free.map(ground)))) }
    dialog_fct.display("Counterexample", lformat("Counterexample found for ~A:~2%~{  ~A~%~}", xpp(tree.concl), lines))
  }

  /**
   * After the search's subproof: where it proved the goal asked about, that no counterexample was found; where it
   * ended on a goal that is no counterexample ("wrong goal"), that it found neither.
   */
  def show_no_counterexample(devinfo : Devinfo) : Unit =
    if (proof_finishedp(devinfo.devinfoseqinfo))
      dialog_fct.display("Counterexample", lformat("No counterexample found for ~A.", xpp(devinfo.devinfoctree.concl)))
    else if (!kiv.heuristic.cntexswitchgoal.wrong_goalp(devinfo.devinfoseq, devinfo.devinfogoalinfo))
      dialog_fct.display("Counterexample", lformat("Neither a counterexample nor a proof found for ~A.", xpp(devinfo.devinfoctree.concl)))

  /* the rules of the unit */

  /**
   * The rules (simp, forward or cut) of the used specifications, or (localp) of the unit's theorems
   * with the rule or its local feature, as text.
   */
  def rules_text(kind : String, localp : Boolean, devinfo : Devinfo) : String = {
    val base = devinfo.devinfobase
    if (localp) {
      val linfos = base.theseqlemmas.filter(l => if (kind == "simp") l.is_simprule || l.is_localsimprule
                                                 else l.simpfeatures.contains(kind) || l.simpfeatures.contains("local" + kind))
      if (linfos.isEmpty) lformat("The unit has no ~A rules.", kind)
      else lformat("~{~A~^~%~}", linfos.map(l => lformat("~A: ~A", l.lemmaname, kiv.printer.prettyprint.xpp(l.thelemma))))
    } else {
      val specbases : List[Speclemmabases] = devinfo.rspb
      val configs = orl(loadfct.load_config_file_if_exists(devinfo.unitdir_why(devinfo.devinfounitname)._1), Nil)
      val (specs, linfos) = kind match {
        case "simp" => (specbases.remove_if_empty_simps_config(configs, Nil), specbases.get_all_simprules_config(configs, Nil))
        case "forward" => (specbases.remove_if_empty_forwardrules, specbases.get_all_forwardrules_config(configs))
        case _ => (specbases.remove_if_empty_cutrules, specbases.get_all_cutrules)
      }
      if (linfos.isEmpty) lformat("The used specifications have no ~A rules.", kind)
      else lformat("~A ~A rules from ~{~A~^, ~}:~%~{~A~^~%~}", linfos.length, kind, specs.map(_.speclemmabasespec),
                   linfos.map(l => lformat("~A: ~A", l.lemmaname, kiv.printer.prettyprint.xpp(l.thelemma))))
    }
  }

  def view_rules(kind : String, localp : Boolean, devinfo : Devinfo) : Unit =
    dialog_fct.display(lformat("~A~A rules", if (localp) "Local " else "", kind), rules_text(kind, localp, devinfo))

  /* LaTeX into the doc directory of the unit */

  private def doc_file(name : String, devinfo : Devinfo) : String = {
    val dir = devinfo.unitdir_why(devinfo.devinfounitname)._1.truename + globalfiledirnames.doc_directory
    Files.createDirectories(Paths.get(dir))
    dir + name
  }

  private def write_latex(name : String, body : String, devinfo : Devinfo) : String = {
    val filename = doc_file(name, devinfo)
    file.overwrite_til_ok(latexprint.latex_default_header + body + latexprint.latex_default_trailor, filename)
    dialog_fct.write_status(lformat("Wrote ~A.", filename))
    filename
  }

  /** The specification of the unit in LaTeX. */
  def latex_specification(devinfo : Devinfo) : String = {
    val name = devinfo.devinfounitname.theuname
    val used = devinfo.rspb.map(_.speclemmabasespec).filterNot(_ == name)
    write_latex(name + "-spec.tex", devinfo.devinfosysinfo.sysdatas.dataspec.latex_spec(name :: used, true), devinfo)
  }

  /** The theorems of the unit in LaTeX with their index. */
  def latex_theorems(devinfo : Devinfo) : String = {
    val linfos = devinfo.devinfobase.theseqlemmas
    val theorems = linfos.map(l => Theorem(l.lemmaname, l.thelemma, l.simpfeatures, l.lemmacomment))
    val name = devinfo.devinfounitname.theuname
    write_latex(name + "-theorems.tex", theorems.latex_axiomlist(name, Nil, true, true) + latexprint.latex_lemmaindex(linfos.map(_.lemmaname)),
                devinfo)
  }

  /** The protocol of the proof under way in LaTeX: the goal and the table of the rules applied, then each step with its rule and new goals. */
  def latex_proof_protocol(devinfo : Devinfo) : String = {
    val sysinfo = devinfo.devinfosysinfo
    BackendbackendA.require_proof(devinfo)
    val tree = devinfo.devinfoctree
    val filename = doc_file(sysinfo.proofname + "-protocol.tex", devinfo)
    def rules(t : Tree) : List[String] =
      (if (!t.seqp && t.comment.cosicommentp) List(t.comment.comhist.histrulename) else Nil) ::: t.subtr.flatMap(rules)
    val counts = rules(tree).groupBy(identity).toList.map(r => (r._1, r._2.length)).sortBy(_._1)
    val stats = if (counts.isEmpty) "" else latexprint.latex_pp_counts("Rule & Applications & \\\\ \\hline", counts, true, "")
    file.overwrite_til_ok(tree.concl.latex_start(devinfo.devinfounitname.theuname, sysinfo.proofname, stats, "", "", "", ""), filename)
    latexhistory.produce_latex_history_h("long", 1, List(tree), Nil, 0, filename)
    filename
  }

  /** The simplifier, forward and elimination rules of the unit's theorems in LaTeX. */
  def print_simplifierrules(devinfo : Devinfo) : String = {
    val linfos = devinfo.devinfobase.theseqlemmas
    val rules = linfos.flatMap(l => l.simpfeatures.collect {
      case "simp" | "localsimp" => Csimpseq(l.thelemma)
      case "forward" | "localforward" => Csimpforward(l.thelemma)
      case "elim" => Csimpelim(l.thelemma)
    })
    write_latex(devinfo.devinfounitname.theuname + "-simprules.tex", rules.map(_.latex_csimprule).mkString, devinfo)
  }

  /* the unit */

  /** Sends the unit's summary: its directory, status, the units it uses and those that use it. */
  def show_unit_summary(devinfo : Devinfo) : Unit = {
    val name = devinfo.devinfounitname
    val units = devinfo.devinfodvg.devunits
    def uses(u : Devunit) : List[String] = u match {
      case s : Devspec => s.specusing
      case m : Devmod => List(m.modimport, m.modexport)
    }
    val unit = units.find(_.unitname == name)
    dialog_fct.dialog_send_unit_summary(name, devinfo.unitdir_why(name)._1.truename, unit.fold("")(_.unitstatus.statename), "",
                                        units.filter(u => unit.exists(uses(_).contains(u.unitname.theuname))),
                                        units.filter(u => uses(u).contains(name.theuname)), "")
  }

  /** Sends the text of the unit's specification file. */
  def send_current_spec_text(devinfo : Devinfo) : Unit = {
    val dir = devinfo.unitdir_why(devinfo.devinfounitname)._1.truename
    dialog_fct.dialog_send_curspec(kiv.fileio.file.read_file_into_string(dir + globalfiledirnames.specification_file_name))
  }

  /** Sends the entries of the unit's signature: name, kind, type (where it has one). */
  def send_current_sig_entries(devinfo : Devinfo) : Unit =
    dialog_fct.dialog_send_cursig(devinfo.get_unitinfo().unitinfocursig.allentries.map {
      case s : kiv.expr.Sort => (s.entrysym.name, "sort", "", "")
      case op : kiv.expr.Op => (op.entrysym.name, "operation", kiv.printer.prettyprint.xpp(op.typ), "")
      case op : kiv.expr.POp => (op.entrysym.name, "partial operation", kiv.printer.prettyprint.xpp(op.typ), "")
      case x : kiv.expr.Xov => (x.entrysym.name, "variable", kiv.printer.prettyprint.xpp(x.typ), "")
      case p : kiv.prog.Proc => (p.entrysym.name, "procedure", "", "")
      case e => (e.entrysym.name, e.getClass.getSimpleName.toLowerCase, "", "")
    })

  /** Shows the config file of the unit, one entry a line, or that the unit has none and uses the defaults. */
  def view_config_file(devinfo : Devinfo) : Unit = {
    val dir = devinfo.unitdir_why(devinfo.devinfounitname)._1
    val filename = dir.truename + globalfiledirnames.config_file_name
    dialog_fct.display("Config file",
      if (!kiv.fileio.file.file_existsp(filename))
        lformat("The unit has no config file ~A: it uses the default options and the rules of the used specifications.", filename)
      else lformat("~{~{~A~^ ~}~^~%~}", loadfct.load_config_file_til_ok(dir)))
  }
}
