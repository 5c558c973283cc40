/*
 * Loads the module's theorem list from its sequents file for this lemma base, parsing it against
 * the given signature. The loaded theorems are then adjusted and checked against the system info,
 * this lemma base and the development graph. On any failure the global current signature saved
 * before parsing is restored and the error is shown. If the user asks, the whole load is retried
 * by recursion; otherwise it ends in fail.
 */
package kiv.fileio

import kiv.util.basicfuns._
import kiv.util.string._
import kiv.gui.{dialog_fct, iofunctions}
import kiv.project.Devgraphordummy

import kiv.spec.Theorem
import kiv.spec.TheoremList._
import kiv.lemmabase._
import kiv.signature.{Currentsig, globalsig}
import kiv.kivstate.Systeminfo

import kiv.parser.Parse

import kiv.printer.prettyprint._

import kiv.signature.defnewsig

import kiv.fileio.file._

trait LoadFctLemmabase {self : Lemmabase =>

  def load_theorems_from_sequents_til_ok(csig : Currentsig, sysinfo: Systeminfo, dvg : Devgraphordummy) : List[Theorem] = {
    val dir = sysinfo.sysdatas.moduledirectory
    val file_name = concdir(dir.truename, globalfiledirnames.sequents_file_name)
    val the_sig = globalsig.readcurrentsig
    try {
      val str = read_file_into_string(file_name)
      Parse.set_parserinfo(str, file_name)
      val res = Parse.parse_theoremlist(str, csig)
      // Theorems are adjusted to the current lemma version first and only then checked, so the
      // check sees the adjusted entries.
      val res1 = res.adjust_loaded_theorems(false, lemmaversion.theversion).check_and_adjust_loaded_theorems(sysinfo, this, dvg)
      res1
    }
    catch {case e : Throwable =>
      defnewsig.setcurrentsig(the_sig)
      val htmlp = sysinfo.sysoptions.prettyprinthtmlp
      val errs = e.errorstringlist

      // The HTML dialog embeds only the last error string and passes the earlier ones as a
      // separate list; the plain dialog prints the exception itself.
      val retryp = if (htmlp)
        iofunctions.handle_html_retry_error(lformat("<HTML><p style=\"font-size:18px\"><b>I can't load the file sequents from ~%~A</b></p>~2%<p style=\"font-size:12px\"><PRE style=\"font-family: KIV;font-size:14px\">~A~2%</PRE></p>~2%",
              file_name, errs.last), errs.init)
      else
        dialog_fct.confirm(lformat("I can't load the file sequents from ~%~A~2%~A~2%Try again?", file_name, e))

      if (retryp)
        load_theorems_from_sequents_til_ok(csig, sysinfo, dvg) 
      else fail
    }
  }


}
