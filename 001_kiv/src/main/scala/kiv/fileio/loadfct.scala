/*
 * Loads project, configuration, formula, program, heuristic, proof-name and Java source data,
 * mostly through parsers that work against a given signature. Most loaders follow one pattern:
 * build the path with concdir and a name from globalfiledirnames, then read and parse the file. On
 * any error they show a confirm dialog and either call themselves again or give up through fail.
 * Loaders that save the global current signature restore it before prompting, so a failed parse
 * leaves it unchanged. The if-exists variants check for the file first, and load_java_source falls
 * back to Nojavasource instead of failing.
 */
package kiv.fileio

import kiv.basic.{Fileerror, Typeerror}
import kiv.expr.Expr
import kiv.heuristic.Modulespecific
import kiv.kivstate.Systeminfo
import kiv.lemmabase.{Lemmabase, Loadedjavasource, Nojavasource}
import kiv.project.Devgraphordummy
import kiv.proof.Seq
import kiv.signature.{Currentsig, globalsig}
import kiv.spec.{Morphism, Spec, Theorem}
import kiv.util.basicfuns._
import kiv.util.primitive._
import kiv.util.string._
import kiv.util.listfct._
import kiv.util.morestringfuns._
import kiv.util.globaloptions
import kiv.gui.{dialog_fct, outputfunctions}
import kiv.project.Projectinfo
import kiv.prog.Prog

import kiv.kivstate.configfct

import kiv.printer.prettyprint._

import kiv.signature.defnewsig

import kiv.parser.Parse

import kiv.fileio.file._

import java.io.File

object loadfct{

  /**
   * Splits the flags into known and unknown ones and maps the short forms s, ls, e, f, lf, c and lc
   * to their long names; every other known flag passes unchanged and order is kept. Example:
   * List("e","s","x") gives (List("elim","simp"), List("x")).
   */
  def convert_usedfors_to_internal_V1(usedfors : List[String]) : (List[String], List[String]) =  {
    // Anything not in this list, such as "le" or a misspelled flag, lands in the second result;
    // long forms and short forms like "ws" or "las" are kept as they are.
    val (legalflags, illegalflags) = usedfors.partition(List("s","ls","ws","lws","as","las","ss","lss","f","lf","e","c","lc", "forward","localforward","elim","cut", "localcut","theorem","tl","generated", "kodkodax", "kodkodaxweak", "kodkodaxstrong", "nokodkodax", "smt").contains) 
    
    val internalflags = 
      for(x <- legalflags) yield 
        x match {
        case "s" => "simp"
        case "ls" => "localsimp"
        case "e" => "elim"
        case "f" => "forward"
        case "lf" => "localforward"
        case "c" => "cut"
        case "lc" => "localcut"
        case x => x
      }
    (internalflags, illegalflags)
  }   

  /**************************** Loading of Project Stuff  ***************************/

  def load_projectinfo_til_ok(dir: Directory): Projectinfo = {
    val file = concdir(dir.truename, globalfiledirnames.projectinfo_file_name)
    try {
      // The loaded object goes through convert_projectinfo before it is returned; only a Fileerror
      // triggers the retry prompt, and other exceptions propagate.
      load_obj[Projectinfo](None, file).convert_projectinfo
    }
    catch { case e : Fileerror =>
 	 if (print_confirm(lformat("I can't load the projectinfo from~%~A~2%~{~A~^~%~}~2%Try to load it again?",
 				   file, e.errorstringlist)))
 					load_projectinfo_til_ok(dir)
      else fail
        }
  }

  def load_config_file_til_ok(dir: Directory): List[List[String]] = {
    var file = concdir(dir.truename, globalfiledirnames.config_file_name)
    try {
      // Blank lines and lines whose first token begins with ";" are dropped as comments before
      // anything else sees the list.
      val res = read_stringlists_from_file(file).filterNot(line => line.isEmpty || string_begins_with(line.head, ";"))
      // the old, weak overload check is used if the config requests it
      val oldcheck = configfct.get_config_configs(configfct.adjust_configs(res)).contains("weak overload check") 
      // Every successful load overwrites this global flag, setting it to false when the config
      // lacks "weak overload check".
      globaloptions.oldweakcheckforsigconflicts = oldcheck
      res
    }
    catch {case e: Throwable =>
      if (dialog_fct.confirm(lformat("I can't load the config file ~A~2%~A~2%Try again?", file, e)))
        load_config_file_til_ok(dir)
      else fail}
  }

  def load_config_file_if_exists(dir: Directory) : List[(String, List[List[String]])] = {
    val file = concdir(dir.truename, globalfiledirnames.config_file_name)
    // Unlike load_config_file_til_ok, this returns the configs already grouped by adjust_configs,
    // and calls fail when the file is absent.
    if (file_existsp(file)) configfct.adjust_configs(load_config_file_til_ok(dir)) else fail
  }

  def load_parser_abbreviations_til_ok(dir : Directory, failp : Boolean, cursig : Currentsig) : List[(Symbol, Expr)] =  {
    val file = concdir(dir.truename, globalfiledirnames.parser_abbrevs_file_name)
    try {
      val str = read_file_into_string(file)
      val abbs = Parse.parse_parserabbrevs(str, cursig)
      abbs
    }
    catch {case e: Throwable => 
      // With failp set, the caller gets fail at once and no dialog is shown.
      if (failp) 
        fail
      else if (dialog_fct.confirm(lformat("I cannot load the file ~A~2%~A~2%with the parser abbreviations. Try again?", 
                                      file, e)))
        load_parser_abbreviations_til_ok(dir, failp, cursig)
      else 
        fail
    }
  }

  def have_parser_abbreviations(dir : Directory) = {
    val file = concdir(dir.truename, globalfiledirnames.parser_abbrevs_file_name)
    file_existsp(file)
  }

  def load_and_set_parser_abbreviations_if_exist(dir : Directory, 
                                                 specs : List[(String, Spec)], 
                                                 using : List[String]) : (Boolean, List[(Symbol, List[Expr])]) =
    // A missing abbreviations file counts as success with no abbreviations, giving (true, List()).
    if (have_parser_abbreviations(dir)) {
      orl({
        val file = concdir(dir.truename, globalfiledirnames.parser_abbrevs_file_name)
        val usedspecs = using.flatMap(x => assocsndbag(x, specs))
        // The parse signature is the union of the signatures of every spec found for the names in
        // using, folded from the empty signature; names with no match add nothing.
        val csig = usedspecs.foldLeft(globalsig.empty_sig)((y, x) => x.specsignature.toCurrentsig cursig_union y)
        val abbs = load_parser_abbreviations_til_ok(dir, false, csig)
        // Entries that share a symbol are merged into one pair holding a list of expressions, the
        // shape set_parser_abbreviations receives.
        val abbs2 = join_duplicates_assoclist(abbs)
        Parse.set_parser_abbreviations(abbs2)
        (true, abbs2)
      },
          (false, List()))
    }
    else (true, List())

  /****************************** Loading of Formulas ***********************************/

  def load_term_til_ok(file : String, csig : Currentsig): Expr = {
    val the_sig = globalsig.readcurrentsig
    try {
      val str = read_file_into_string(file)
      val res = Parse.parse_expr(str, csig)
      // check_term runs inside the try, so a term that parses but fails the check also leads to
      // the retry prompt.
      res.check_term
      res
    }
    catch {case e: Throwable =>
      defnewsig.setcurrentsig(the_sig)
      if (dialog_fct.confirm(lformat("I can't load the term from ~%~A~2%~A~2%Try again?", file, e)))
        load_term_til_ok(file, csig)
      else fail
        }
  }

  def parse_user_input(str : String, csig : Currentsig) : (List[Expr], List[Theorem], List[(String, (List[Expr], List[Morphism]))]) = {
    val res = Parse.parse_any(str, csig)
    // Cases are tried in order: a single expression becomes a one-element list, and an empty list
    // matches the first list case, yielding three empty lists.
    res match { case r : Expr => (List(r), List(), List())
    		 case r : List[Any]
    		 if r.forall(_.isInstanceOf[Expr]) => (r.asInstanceOf[List[Expr]], List(), List())
    		 case r : List[Any]
    		 if r.forall(_.isInstanceOf[Theorem]) => (List(), r.asInstanceOf[List[Theorem]], List())
    		 case r : List[Any]
        // Each element must be a name paired with two lists, whose members are all expressions and
        // all morphisms respectively; any other mix falls through to the Typeerror.
        if r.forall({case (x : String, (y1 : List[Any], y2 : List[Any])) => 
                      y1.forall(_.isInstanceOf[Expr]) &&
                      y2.forall(_.isInstanceOf[Morphism])
                    case _ => false})
      => (List(), List(), r.asInstanceOf[List[(String, (List[Expr], List[Morphism]))]])
    		 case _ => throw Typeerror(List("parse_user_input: Illegal input"))}
  }

  def load_fma_til_ok(file : String, csig : Currentsig, sysinfo : Systeminfo,
                      base:Lemmabase, dvg : Devgraphordummy): 
      (List[Expr], List[Theorem], List[(String, (List[Expr], List[Morphism]))]) = {
    val the_sig = globalsig.readcurrentsig
    try {
      val str = read_file_into_string(file)
      // Read and parse errors, including the Typeerror from parse_user_input, end in the retry
      // dialog.
      parse_user_input(str, csig)
    }
    catch {case e: Throwable =>
      defnewsig.setcurrentsig(the_sig)
      if (dialog_fct.confirm(lformat("I can't load the formula from ~%~A~2%~A~2%Try again?", file, e)))
	 load_fma_til_ok(file, csig, sysinfo, base, dvg)
      else fail
        }
  }

  def load_seq_til_ok(file : String, csig : Currentsig, sysinfo : Systeminfo, 
                      base : Lemmabase, dvg : Devgraphordummy): Seq = {
    val the_sig = globalsig.readcurrentsig
    try {
      val str = read_file_into_string(file)
      var res = Parse.parse_seq(str, csig)
      // The sequent is checked with check_seq_add_pdls before it is returned, so a failed check
      // also leads to the retry prompt.
      res.check_seq_add_pdls(false, sysinfo, base, false, dvg)
      res
    }
    catch {case e: Throwable =>
      defnewsig.setcurrentsig(the_sig)
      if (dialog_fct.confirm(lformat("I can't load the formula from ~%~A~2%~A~2%Try again?", file, e)))
         load_seq_til_ok(file, csig, sysinfo, base, dvg)
      else fail
    }
  }

  /****************************** Loading of Programs ***********************************/

  def load_prog_from_sequents_til_ok2(dir : Directory, csig : Currentsig) : Option[Prog] = {
    // The program is parsed from the sequents file, the same file the theorem list is loaded from.
    val file = concdir(dir.truename, globalfiledirnames.sequents_file_name)
    var the_sig = globalsig.readcurrentsig
    try {
      val str = read_file_into_string(file)
      val res = Parse.parse_prog(str, csig)
      Some(res)
    }
    catch {case e: Throwable =>
	  defnewsig.setcurrentsig(the_sig)
	  if (dialog_fct.confirm(lformat("I can't load the program from ~%~A~2%~A~2%Try again?", file, e)))
	    load_prog_from_sequents_til_ok2(dir, csig)
      else fail
	}

  }

  /******************************* Loading of Heuristics ***************************/

  def load_patterns_til_ok(dir: Directory, csig : Currentsig) : Modulespecific = {
    val file = concdir(dir.truename, globalfiledirnames.patterns_file_name)
    var the_sig = globalsig.readcurrentsig
    try {
      val str = read_file_into_string(file)
      val res = Parse.parse_patterns(str, csig)
      res
    }
    catch {case e: Throwable =>
	  defnewsig.setcurrentsig(the_sig)
	  // The errors are listed one per line from errorstringlist rather than printed as the raw
	  // exception.
	  if (dialog_fct.confirm(lformat("I can't load patterns from ~%~A~2%~{~A~^~%~}~2%Try again?", file, e.errorstringlist)))
	    load_patterns_til_ok(dir, csig)
      else fail
	}
  }

  def load_patterns_if_exists(dir: Directory, csig : Currentsig) = {
    var file = concdir(dir.truename, globalfiledirnames.patterns_file_name)
    var file_utf8 = concdir(dir.truename, globalfiledirnames.patterns_file_name + ".utf8")
    // Either the plain patterns file or its ".utf8" variant lets the load go ahead; the load
    // itself builds its path from the plain name.
    if (file_existsp(file) || file_existsp(file_utf8))
      load_patterns_til_ok(dir, csig)
    else fail
  }

  /******************************** Deliver Proofname *****************************/

  def read_proofname() : File = {
    // Asks again by recursion until the user names an existing file whose sibling with "-info"
    // appended also exists; for example, "p1" needs "p1-info".
    val lbl = lformat("Please give the filename < file> of the extern proof~%~\n                         (note that a corresponding info-file < file>-info must exist)")
    val proof_file = resolveKIVPath(outputfunctions.read_any_string ("Proofname", lbl, List()))
    if (proof_file.exists) {
      val infofile = FileOperations(proof_file) + "-info"
      if (!infofile.exists) {
        dialog_fct.input_error("File " + infofile.getPath + " does not exist.")
        read_proofname
      }
      else {
        // input_ok is called only on the accepted path; each rejected path is reported through
        // input_error and asked again.
        dialog_fct.input_ok
        proof_file
      }
    }
    else {
      dialog_fct.input_error("File " + proof_file.getPath + " does not exist. Try again.")
      read_proofname
    }

  }

  /******************************** Loading of Java Sources *************************/

  def load_java_source_til_ok(file: String) : Loadedjavasource = 
    try {
      load_obj(None, file)
   }
  catch {case e: Throwable =>
    // Declining the retry yields Nojavasource rather than fail, so loading can go on with an empty
    // source.
    if (dialog_fct.confirm(lformat("I can't load the Java source code from ~%~A~2%~A~2%Try again? (If you select 'no', an empty source will be used.)", file, e)))
      load_java_source_til_ok(file)
    else Nojavasource
  }

  def load_java_source(dir: Directory) = 
  { val file = concdir(dir.truename, globalfiledirnames.java_source_file_name)
    // A missing file also gives Nojavasource, with no dialog.
    if (file_existsp(file)) load_java_source_til_ok(file)
    else Nojavasource
  }

}
