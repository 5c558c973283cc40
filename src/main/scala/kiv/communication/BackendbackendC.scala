package kiv.communication

import java.io.File

import kiv.command.Namecmdparam
import kiv.fileio.{Directory, ScalaType, file, globalfiledirnames, loadfct}
import kiv.gui.{dialog_fct, davinci_fct, outputfunctions}
import kiv.heuristic.{Modulespecific, cutfct}
import kiv.kivstate.{Dataempty, Datas, Devinfo, Predlogicpt, Systeminfo, Unitinfo, configfct}
import kiv.lemmabase.{Axiomlemma, Lemmabase, Speclemmabases, addlemma, speclemmabasesfct}
import kiv.lemmabase.SpeclemmabasesList._
import kiv.parser.Parse
import kiv.printer.prettyprint.lformat
import kiv.project.{Devgraph, Devgraphordummy, Devspec, Dummydevgraph, Specname, Unitcreated, Unitinstalled, Unitname,
                    devgraphfct}
import kiv.proof.{Seq, Treeinfo}
import kiv.signature.{defnewsig, globalsig}
import kiv.simplifier.{Datasimpstuff, SeqWithFeatures, mtermfct}
import kiv.spec.Spec
import kiv.util.basicfuns.{orl, print_error_fail}

/**
 * The unit commands of the backend: the development graph of the project (the units of specs/),
 * installing a specification with its theorem base, opening a unit (its state built from its
 * specification, its base and the bases of the units it uses), switching, closing, reloading and
 * uninstalling units.
 */
object BackendbackendC {
  private def devgraph_file(dir : Directory) : String = kiv.util.string.concdir(dir.truename, globalfiledirnames.devgraph_file_name)

  /** The development graph of the project in the directory (the saved one, else none), shown in the project's window. */
  def project_devgraph(dir : Directory) : Devgraphordummy = {
    val dvg = if (file.file_existsp(devgraph_file(dir))) devgraphfct.load_devgraph_dir_til_ok(dir) else Dummydevgraph
    dialog_fct.showDevgraph(projectname(dir))
    dvg match {
      case d : Devgraph => davinci_fct.update_devgraph(projectname(dir), d)
      case _ =>
    }
    dvg
  }

  /** The name of the project: the name of its directory. */
  def projectname(dir : Directory) : String = new File(dir.truename).getName

  /** Saves the development graph (it changed) and shows it. */
  def save_devgraph(dvg : Devgraph, devinfo : Devinfo) : Devinfo = {
    file.save_obj(dvg, ScalaType.Ty("Devgraph"), devgraph_file(devinfo.devinfoprojectdir))
    davinci_fct.update_devgraph(projectname(devinfo.devinfoprojectdir), dvg)
    devinfo.copy(devinfodvg = dvg)
  }

  private def spec_text(name : String, devinfo : Devinfo) : String =
    file.read_file_into_string(devinfo.unitdir_why(Specname(name))._1.truename + globalfiledirnames.specification_file_name)

  /** Adds the specifications of specs/ (the folders with a specification file) that the graph lacks, with the units they use. */
  def add_units(devinfo : Devinfo) : Devinfo = {
    val specsdir = devinfo.devinfoprojectdir.truename + globalfiledirnames.default_specs_directory
    BackendbackendE.add_java_library(specsdir)
    val have = devinfo.devinfodvg.devunits.map(_.unitname)
    val names = (if (file.file_existsp(specsdir)) file.list_directory(specsdir).sorted else Nil).filter(n =>
      !have.contains(Specname(n)) && file.file_existsp(specsdir + n + "/" + globalfiledirnames.specification_file_name))
    if (names.isEmpty) print_error_fail(lformat("There are no new specifications in ~A.", specsdir))
    val units = names.map(n => Devspec(n, None, Parse.specification_usednames(spec_text(n, devinfo)), Unitcreated, false))
    val newdevinfo = save_devgraph(Devgraph(devinfo.devinfodvg.devunits ::: units), devinfo)
    dialog_fct.write_status(lformat("Added ~{~A~^, ~}.", names))
    newdevinfo
  }

  /**
   * The base adjusted to the specification: its axioms are those the specification states (their
   * used-fors read as in the sequents file; the unnamed ones, generated, named ax-1, ... as the
   * first install names them), its generation principles and declarations, each once. An axiom of
   * the base with the same name, goal, used-fors and comment stays as it is.
   */
  private def adjust_base_to_spec(spec : Spec, base : Lemmabase, version : Int) : Lemmabase = {
    val (gens, decls) = if (spec.basicspecp || spec.genspecp || spec.enrichedspecp) (spec.cgenlist, spec.decllist)
                        else if (spec.basicdataspecp || spec.gendataspecp)
                          (kiv.spec.generate.dataspec_gens(spec.datasortdeflist).map(kiv.spec.Cgen("", _, "")), Nil)
                        else (Nil, Nil)
    val axioms = kiv.spec.TheoremList.toTheoremList(spec.top_namedaxioms(version)).adjust_loaded_theorems(false, version)
    val base1 = addlemma.add_some_axioms("ax", axioms, base.setThelemmas(base.thelemmas.filterNot(_.is_axiom)), Systeminfo.default_sysinfo())
    val linfos = (base1.thelemmas.filter(_.is_axiom) ::: gens.map(addlemma.create_new_gen_linfo(_, Axiomlemma)) :::
                  decls.map(addlemma.create_new_decl_linfo(_, Axiomlemma))).map(l => base.thelemmas.find(o => o.is_axiom &&
                    (o.lemmaname, o.lemmagoal, o.simpfeatures, o.lemmacomment) == (l.lemmaname, l.lemmagoal, l.simpfeatures, l.lemmacomment)).getOrElse(l))
    base1.setThelemmas(base1.thelemmas.filterNot(_.is_axiom) ::: linfos)
      .setAddedlemmas(base.addedlemmas ::: linfos.filterNot(base.thelemmas.contains).map(_.lemmaname))
      .setSavelemmasp(base.savelemmasp || linfos != base.thelemmas.filter(_.is_axiom))
  }

  /** Parses the specification of the unit over the installed specifications it uses. */
  private def parse_spec(name : String, devinfo : Devinfo) : Spec = {
    val dvg = devinfo.devinfodvg
    Parse.parse_specification(spec_text(name, devinfo), dvg.devget_spec(name).specusing.map(u => (u, dvg.get_spec_dvg(u))))
  }

  /** Saves the base of the specification, adjusted to it, in proofs/ of its folder (the saved one is adjusted if there is one). */
  private def save_spec_base(name : String, spec : Spec, devinfo : Devinfo) : Unit = {
    val (unitdir, why) = devinfo.unitdir_why(Specname(name))
    val dir = unitdir.lemmadir_dir
    new File(dir.truename).mkdirs()
    kiv.lemmabase.basicfuns.lockdir_wait(dir)
    try {
      val old = if (file.file_existsp(dir.truename + globalfiledirnames.global_lemma_filename))
                  kiv.lemmabase.basicfuns.load_dl_lemmabase_til_ok_why(dir, None, false, why)
                else Lemmabase.default_lemmabase(devinfo.lemmabaseversion()).copy(lemmadir = dir, savelemmasp = true)
      adjust_base_to_spec(spec, old, devinfo.lemmabaseversion()).save_lemmas_intern(Nil, false, globalsig.readcurrentsig)
    }
    finally kiv.lemmabase.basicfuns.unlockdir(dir)
  }

  private def set_devspec(dspec : Devspec, devinfo : Devinfo) : Devinfo =
    save_devgraph(Devgraph(devinfo.devinfodvg.devunits.map(u => if (u.unitname == dspec.unitname) dspec else u)), devinfo)

  /**
   * Installs the specification (and first the ones it uses): its parsed specification goes into the
   * development graph, its axioms into its theorem base. An installed one stays as it is. A refused
   * install leaves the graph as it was, as a failed command leaves the state: the graph before it is
   * saved and shown again, the used ones it installed are not installed (their bases stay), and the
   * status line says that the specification is not installed.
   */
  def install_spec(name : String, devinfo : Devinfo) : Devinfo = {
    val dspec = devinfo.devinfodvg.devget_spec(name)
    if (dspec.specspec.nonEmpty) devinfo
    else try {
      val devinfo1 = dspec.specusing.foldLeft(devinfo)((dev, u) => install_spec(u, dev))
      val spec = parse_spec(name, devinfo1)
      save_spec_base(name, spec, devinfo1)
      dialog_fct.write_status(lformat("~A installed.", dspec.unitname.pp_unitname))
      set_devspec(dspec.copy(specspec = Some(spec), unitstatus = Unitinstalled), devinfo1)
    } catch { case e : Throwable =>
      save_devgraph(Devgraph(devinfo.devinfodvg.devunits), devinfo)
      dialog_fct.write_status(lformat("~A not installed.", dspec.unitname.pp_unitname))
      throw e }
  }

  /** The unit of a name: "Specification <name>", "Module <name>" or the name of a unit of the graph. */
  def unit_of_name(name : String, devinfo : Devinfo) : Unitname =
    devinfo.devinfodvg.devunits.map(_.unitname).find(_.theuname == name)
      .getOrElse(Namecmdparam(name).convert_unit_name_arg.theunitnamecmdparam)

  /** Asks for one of the specifications of the graph that satisfy the test. */
  def ask_spec(lbl : String, test : Devspec => Boolean, devinfo : Devinfo) : Unitname = {
    val units = devinfo.devinfodvg.devunits.collect { case u : Devspec if test(u) => u.unitname }
    if (units.isEmpty) print_error_fail(lformat("There is no specification to choose."))
    units(outputfunctions.print_buttonlist("Specifications", lbl, units.map(_.theuname))._1 - 1)
  }

  /** The window of the current unit's proof under way, else of the current unit, else of the project: its title names it. */
  def show_window(devinfo : Devinfo) : Unit = devinfo.currentUnit match {
    case Some(u) if devinfo.devinfosysinfo.current_proofp =>
      dialog_fct.window(if (u.modulenamep) "WindowModuleStrategy" else "WindowSpecificationStrategy", devinfo.devinfosysinfo.proofname, "")
    case Some(u) => dialog_fct.window(if (u.modulenamep) "WindowModule" else "WindowSpecification", u.theuname, "")
    case None => dialog_fct.showDevgraph(projectname(devinfo.devinfoprojectdir))
  }

  /** Tells the window the open units, the current unit and its theorem base; the status line names the current unit or none. */
  private def send_units(devinfo : Devinfo) : Devinfo = {
    show_window(devinfo)
    if (devinfo.currentUnit.isEmpty) dialog_fct.write_status("No unit is open.")
    dialog_fct.dialog_send_open_units(devinfo.devinfounitinfos.map(_.unitinfoname))
    devinfo.currentUnit.foreach { u =>
      dialog_fct.dialog_send_current_unit(u)
      devinfo.dlg_send_current_theorembase()
      devinfo.devinfosysinfo.restore_line()
    }
    devinfo
  }

  /** Makes the open unit the current one. */
  def switch_unit(uname : Unitname, devinfo : Devinfo) : Devinfo = {
    val newdevinfo = devinfo.copy(currentUnit = Some(uname))
    defnewsig.setcurrentsig(newdevinfo.get_unitinfo().unitinfocursig)
    send_units(newdevinfo.update_jktypedeclarations_devinfo)
  }

  /**
   * Opens the unit (installing it first if it isn't) and makes it the current one: its theorem
   * base, the bases of the specifications it uses, its simplifier and cut rules, its options (config),
   * patterns and parser abbreviations. An open unit becomes the current one.
   */
  def work_on_unit(uname : Unitname, devinfo : Devinfo) : Devinfo =
    if (devinfo.devinfounitinfos.exists(_.unitinfoname == uname)) switch_unit(uname, devinfo)
    else {
      val name = uname.theuname
      val devinfo1 = install_spec(name, devinfo)
      val dvg = devinfo1.devinfodvg
      val spec = dvg.get_spec_dvg(name)
      val csig = globalsig.empty_sig cursig_union spec.specsignature.toCurrentsig
      defnewsig.setcurrentsig(csig)
      val (unitdir, why) = devinfo1.unitdir_why(uname)
      val base = kiv.lemmabase.basicfuns.load_dl_lemmabase_til_ok_why(unitdir.lemmadir_dir, Some(csig), true, why)
      val (spbases, devinfo2) = dvg.devget_spec(name).specusing.foldLeft((List[Speclemmabases](), devinfo1)) {
        case ((bases, dev), used) =>
          val (ubases, dev1) = speclemmabasesfct.load_all_devlemmabases_til_ok(used, Nil, dev)
          (bases.merge_speclemmabases(ubases), dev1)
      }
      defnewsig.setcurrentsig(csig)
      val configs = orl(loadfct.load_config_file_if_exists(unitdir), Nil)
      def rules(linfos : List[kiv.lemmabase.Lemmainfo]) =
        mtermfct.generate_simplifierrules(linfos.map(l => SeqWithFeatures(l.thelemma, l.simpfeatures)))._1
      val simprules = spbases.get_all_simprules_config(configs, Nil) ::: base.theseqlemmas.filter(l => l.is_simprule || l.is_localsimprule)
      val forwardrules = spbases.get_all_forwardrules_config(configs) :::
                         base.theseqlemmas.filter(l => l.simpfeatures.exists(f => f == "forward" || f == "localforward"))
      val patterns = orl(loadfct.load_patterns_if_exists(unitdir, csig), Modulespecific(Nil))
      val (_, abbrevs) = loadfct.load_and_set_parser_abbreviations_if_exist(unitdir, List((name, spec)), List(name))
      val datas = Datas(Dataempty, spec, spbases, spbases.flatMap(_.speclemmabasebases.decllinfos_from_baselist),
                        Datasimpstuff(rules(simprules), rules(forwardrules), (Nil, Nil), Nil),
                        base.gen_cutrules_base(false, cutfct.gen_cutrules(base, spbases, true)), patterns,
                        unitdir, unitdir.lemmadir_dir, Nil, Nil, abbrevs)
      val sysinfo0 = Systeminfo.default_sysinfo()
      val sysinfo = sysinfo0.copy(sysunitname = uname, sysdatas = datas, prooftype = Predlogicpt,
                                  sysoptions = if (configs.isEmpty) sysinfo0.sysoptions else configfct.options_from_configs(configs))
                      .compute_lemma_hierarchy_sysinfo(base)
      val uinfo = Unitinfo(uname, sysinfo, base, csig, Treeinfo(Seq(Nil, Nil), Nil), Nil)
      send_units(devinfo2.copy(devinfounitinfos = devinfo2.devinfounitinfos :+ uinfo, currentUnit = Some(uname)).update_jktypedeclarations_devinfo)
    }

  /**
   * Closes the open unit: a proof under way in it is closed as Close Proof does (asking whether to
   * save it), then it asks whether to save its base if it changed (cancel keeps it open). The last
   * of the other open units becomes the current one if it was.
   */
  def close_unit(uname : Unitname, devinfo : Devinfo) : Devinfo = {
    val proofp = devinfo.devinfounitinfos.find(_.unitinfoname == uname)
      .getOrElse(print_error_fail(lformat("~A is not open.", uname.pp_unitname))).unitinfosysinfo.current_proofp
    val devinfo1 = if (proofp) BackendbackendD.close_proof_ask(devinfo.copy(currentUnit = Some(uname))) else devinfo
    val uinfo = devinfo1.devinfounitinfos.find(_.unitinfoname == uname).get
    val saved =
      if ((uinfo.unitinfosysinfo.basemodifiedp || uinfo.unitinfobase.savelemmasp) &&
          dialog_fct.confirm_or_cancel(lformat("The theorem base of ~A changed. Save it?", uname.pp_unitname)))
        BackendbackendA.save_base(devinfo1.copy(currentUnit = Some(uname)))
      else devinfo1
    val rest = saved.devinfounitinfos.filterNot(_.unitinfoname == uname)
    val current = if (devinfo.currentUnit.contains(uname)) rest.lastOption.map(_.unitinfoname) else devinfo.currentUnit
    current.foreach(u => defnewsig.setcurrentsig(rest.find(_.unitinfoname == u).get.unitinfocursig))
    val closed = saved.copy(devinfounitinfos = rest, currentUnit = current)
    send_units(if (current.isEmpty) closed else closed.update_jktypedeclarations_devinfo)
  }

  def close_units(devinfo : Devinfo) : Devinfo =
    devinfo.devinfounitinfos.map(_.unitinfoname).foldLeft(devinfo)((dev, u) => close_unit(u, dev))

  /**
   * Reads the specification of the installed unit again: the new one goes into the graph and the
   * base follows its axioms. An open unit is closed and opened again (the current unit stays
   * current); the loaded bases of the used specifications are read again when needed.
   */
  def reload_unit(uname : Unitname, devinfo : Devinfo) : Devinfo = {
    val name = uname.theuname
    val dspec = devinfo.devinfodvg.devget_spec(name)
    devinfo.devinfodvg.get_spec_dvg(name)
    val openp = devinfo.devinfounitinfos.exists(_.unitinfoname == uname)
    val devinfo1 = (if (openp) close_unit(uname, devinfo) else devinfo).setDevinfobases(Nil)
    val spec = parse_spec(name, devinfo1)
    save_spec_base(name, spec, devinfo1)
    val devinfo2 = set_devspec(dspec.copy(specspec = Some(spec)), devinfo1)
    dialog_fct.write_status(lformat("~A reloaded.", uname.pp_unitname))
    val devinfo3 = if (openp) work_on_unit(uname, devinfo2) else devinfo2
    if (openp && !devinfo.currentUnit.contains(uname)) switch_unit(devinfo.currentUnit.get, devinfo3) else devinfo3
  }

  /** Reloads the unit, then the installed units that use it (and so on up). */
  def reload_unit_and_users(uname : Unitname, devinfo : Devinfo) : Devinfo = {
    val devinfo1 = reload_unit(uname, devinfo)
    devinfo1.devinfodvg.devunits.collect { case u : Devspec if u.specspec.nonEmpty && u.specusing.contains(uname.theuname) => u.unitname }
      .foldLeft(devinfo1)((dev, u) => reload_unit_and_users(u, dev))
  }

  /**
   * Uninstalls the specification, which no installed specification may use: it is closed and
   * loses its specification in the graph; its files stay.
   */
  def uninstall_unit(uname : Unitname, devinfo : Devinfo) : Devinfo = {
    val name = uname.theuname
    val dspec = devinfo.devinfodvg.devget_spec(name)
    val users = devinfo.devinfodvg.devunits.collect { case u : Devspec if u.specspec.nonEmpty && u.specusing.contains(name) => u.specname }
    if (users.nonEmpty) print_error_fail(lformat("~A is used by the installed ~{~A~^, ~}.", uname.pp_unitname, users))
    val devinfo1 = if (devinfo.devinfounitinfos.exists(_.unitinfoname == uname)) close_unit(uname, devinfo) else devinfo
    set_devspec(dspec.copy(specspec = None, unitstatus = Unitcreated), devinfo1.setDevinfobases(Nil))
  }
}
