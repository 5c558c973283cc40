package kiv.communication

import kiv.expr.cvars
import kiv.fileio.{file, globalfiledirnames, loadfct}
import kiv.java.JcounitList.toJcounitList
import kiv.java.JktypedeclarationList.toJktypedeclarationList
import kiv.java.JtypedeclarationList.toJtypedeclarationList
import kiv.java._
import kiv.kivstate.Devinfo
import kiv.lemmabase.{Extralemmabasejavainfo, Javaaxiomtype, Javagoal, Javasources}
import kiv.lemmabase.SpeclemmabasesList.toSpeclemmabasesList
import kiv.printer.prettyprint.lformat
import kiv.util.basicfuns.kivthrow
import kiv.util.primitive.{enumerate, mk_append, snds}

/** The Java commands of the backend: loading a unit's Java files, exporting their sources. */
object BackendbackendE {
  /** The Java files the unit's file javafiles names (the first word of each line), relative to the unit's directory. */
  def javafiles_of_unit(devinfo : Devinfo) : List[String] = {
    val dir = devinfo.unitdir_why(devinfo.devinfounitname)._1.truename
    val jfile = dir + globalfiledirnames.javafile_name
    if (!file.file_existsp(jfile)) kivthrow(lformat("The unit has no file ~A.", jfile))
    file.read_stringlists_from_file(jfile).flatMap(_.headOption).map(f => if (f.startsWith("/")) f else dir + f)
  }

  /**
   * Loads the Java files into the current unit: parsed, compiled (the annotated units are saved),
   * converted, and their classes made the Java axiom of the base with the axioms generated for
   * them (replacing those of an earlier load); the sources are saved with the base, and the unit's
   * type declarations and parser abbreviations are updated.
   */
  def load_java_files(paths : List[String], devinfo : Devinfo) : Devinfo = {
    devinfo.devinfosysinfo.check_proofstate()
    val parsed = paths.map(javafct.parse_javafile)
    val nam_cus = mk_append(parsed.map { case (tds, f) =>
      enumerate(tds.divide_compilationunits).map(x => (lformat("~A (cu ~A)", f, x._1), x._2)) })
    val (undone, compiled) = javafct.predefined_jenv.jcompileandsave(nam_cus)
    if (undone.nonEmpty) kivthrow(lformat("jcompile: failed for ~{~A ~}", undone))
    val (_, jpd) = nam_cus.map(x => JavaConstrs.mkjcounit(x._1, x._1, x._2)).jcompile_create_jpd(false, javafct.predefined_jenv, false)
    val jtds = mk_append(snds(compiled)).filter(td => td.jclassdeclarationp || td.jinterfacedeclarationp)
    val (jktds, _) = jtds.j2k_convert_javaprog(jpd, Nil)
    val uinfo = devinfo.get_unitinfo()
    val sysinfo = uinfo.unitinfosysinfo
    val xtra_tds = sysinfo.sysdatas.speclemmabases.javaclasses_of_speclemmas
    val errs = jktds.fulltc_tds(true, xtra_tds, sysinfo.sysoptions)
    if (errs.nonEmpty) kivthrow(lformat("~{~A~2%~}", errs))
    val base = uinfo.unitinfobase
    val spec_name = uinfo.unitinfoname.theuname
    val classlemma = generate.create_java_linfo(lformat("~A-classes", spec_name), Javagoal(cvars.mkjktypedeclarations(jktds)),
                                                "classes", false).setLemmatype(Javaaxiomtype)
    val sub_specs = sysinfo.sysdatas.speclemmabases.filter(_.speclemmabasebases.exists(_.instlbbase.javaclasses_of_base.nonEmpty))
                      .map(_.speclemmabasespec)
    val axioms = generate.generate_java_axioms(List(classlemma), spec_name, sub_specs, xtra_tds, base.thelemmas.map(_.lemmaname), devinfo)
    val newlemmas = classlemma :: axioms
    val kept = base.thelemmas.filterNot(l => l.lemmatype.is_javaaxiomtype || l.lemmatype.javalemmatypep)
    val newbase = base.setThelemmas(kept ::: newlemmas).setAddedlemmas(base.addedlemmas ::: newlemmas.map(_.lemmaname))
                      .setExtralemmabases(Extralemmabasejavainfo("javafile", file.get_run_time())
                                            .merge_javaextralemmabase_h(base.extralemmabases))
                      .setSavelemmasp(true).sort_lemmas_base(sysinfo.sysoptions)
    Javasources(parsed.map { case (tds, f) => Javasource("java", javafct.jpackagestatement(tds), f, file.read_file_into_string(f)) })
      .save_java_source(base.lemmadir)
    val datas = sysinfo.sysdatas.compute_parser_abbreviations_datas(newbase.javaclasses_of_base ::: xtra_tds)
    devinfo.put_unitinfo(uinfo.setUnitinfobase(newbase).setUnitinfosysinfo(sysinfo.setSysdatas(datas).setBasemodifiedp(true)))
      .update_jktypedeclarations_devinfo
  }

  /** The name of the Java library unit, whose specification (the resource kiv/java/specification) the units with Java classes enrich. */
  val java_library_name = "java"

  /** When a specification in the directory specsdir uses the Java library and the directory lacks it, the library is written there. */
  def add_java_library(specsdir : String) : Unit = {
    val libfile = specsdir + java_library_name + "/" + globalfiledirnames.specification_file_name
    val specs = if (file.file_existsp(specsdir)) file.list_directory(specsdir).map(n => specsdir + n + "/" + globalfiledirnames.specification_file_name) else Nil
    if (!file.file_existsp(libfile) && specs.exists(f => file.file_existsp(f) &&
          scala.util.Try(kiv.parser.Parse.specification_usednames(file.read_file_into_string(f))).toOption.exists(_.contains(java_library_name)))) {
      new java.io.File(specsdir + java_library_name).mkdirs()
      val in = getClass.getResourceAsStream("/kiv/java/specification")
      try file.overwrite(new String(in.readAllBytes, "UTF-8"), libfile) finally in.close()
    }
  }

  /** Writes the saved Java sources of the current unit into its directory java_source, by package; the files written. */
  def export_java_source_files(devinfo : Devinfo) : List[String] = {
    val uinfo = devinfo.get_unitinfo()
    val dir = devinfo.unitdir_why(uinfo.unitinfoname)._1.truename + globalfiledirnames.java_export_source_dir + "/"
    loadfct.load_java_source(uinfo.unitinfobase.lemmadir).javasources.map { src =>
      val pdir = dir + src.jsourcepackage.map(_ + "/").mkString
      new java.io.File(file.true_filename(pdir)).mkdirs()
      val out = pdir + new java.io.File(src.jsourcepath).getName
      file.overwrite(src.jsourcesource, out)
      out
    }
  }
}
