package kiv.fileio

//The mothedology with simple values for file and dir names is: If a regular file, DONT end in "/".
//A dir by definition should end with "/"
//If using file and dir names in than extra routines like shortfiledirname or lastfilename have to be used,
//these routines also go by this definition.

//When generating subdirs there might be problems, so perhaps  its for the most save to
//check for each derived filedir on top level: direndswith "/"

object globalfiledirnames {
  val null_name = ""

  val cosi_projects_file_name =  "?/projects"
  val devgraph_file_name = "devgraph"
  val devgraph_status_file_name = "devgraph.hidden"
  val DevGraphHiddenNodesFileName = "devGraphHiddenNodes"
  val library_info_file_name = "libraries"
  val module_file_name = "module"
  val patterns_file_name = "patterns"
  val config_file_name = "config"
  val parser_abbrevs_file_name = "abbreviations"
  val sequents_file_name = "sequents"
  val fmas_file_name = "formulas"
  val decls_file_name = "declarations"
  val javafile_name = "javafiles"
  val qvtfile_name = "qvtfiles"
  val javastaticchecksfile_name = "javastaticchecks"
  val java_source_file_name = "Javasource"
  val java_export_source_dir = "java_source"
  val java_needed_subspec = "junkrefs"
  /**
   * Stored without a leading dot; projectinfo_file_name, by contrast, spells its full extension
   * out.
   */
  val intern_postfix = "ppl"
  val specification_file_name= "specification"
  /**
   * Per the rule above, every directory name from here on ends in "/" and no plain file name does.
   */
  val lemma_subdirectory = "proofs/"
  val proofs_subdirectory = "doc/"
  val export_subdirectory = "export/"
  /**
   * Empty and without the trailing "/" that the other directory names carry.
   */
  val intern_subdirectory = ""
  val global_lemma_filename = "Base"
  val hidden_simp_rules_filename = "HiddenSimpRules"
  val proof_string = "-proof"
  val proof_info_string = "-proof-info"
  val directory_lock = "lock"
  val lemma_lock = "locked-lemmas"
  val projectinfo_file_name = "projectinfo.ppl"
  val default_specs_directory="specs/"
  val default_module_directory="mods/"
  val doc_directory="doc/"
  val classdiagramdirectory= "classdiagram/"
}
