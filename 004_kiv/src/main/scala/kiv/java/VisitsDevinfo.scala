/*
 * Collects the Java type declarations attached to the goals of the named lemmas, lets the user
 * pick some of their members, and computes which classes and members those members can reach. The
 * chosen members become the start worklist for visits_loop over the system's Java declarations,
 * with no class counted as already initialized. The result is shown with one line per element.
 */
package kiv.java

import kiv.util.basicfuns._
import kiv.util.primitive._
import kiv.util.listfct
import kiv.printer.prettyprint._
import kiv.gui.outputfunctions
import kiv.kivstate.Devinfo
import kiv.lemmabase._
import kiv.lemmabase.LemmainfoList._
import javafct._
import JavaConstrs._
import JktypedeclarationList._


trait VisitsDevinfo { this: Devinfo =>
   def analyse_theorem_java_visits(lem_names : List[String]) =
       {
	val base = this.devinfobase
        val sysinfo = this.devinfosysinfo
        val linfos = orl(base.thelemmas.get_some_lemmas(lem_names),
                              print_error_anyfail("analyse-theorem-java-visits: Unexpected failure in get-some-lemmas"))
        val sel_tds = FlatMap((linfo : Lemmainfo) => linfo.lemmagoal.goaltds.jktypedecls, linfos)
        // An empty selection stops the command here, before any dialog is opened.
        if(sel_tds.isEmpty) print_error_fail("Java Visits: No Java classes selected.")

	// print the member declarations to possibly select
	val all_cmds = FlatMap((td : Jktypedeclaration) => jkbody(td).map((md : Jkmemberdeclaration) => (jktdname(td), md)), sel_tds)

	val buts = for(x <- all_cmds) yield(lformat("~A: ~A", x._1, x._2.pp_jkmemberdecl_header))

	/**
	 * With exactly one candidate the dialog is skipped and index 1 picks it; gets turns the chosen
	 * indices back into (class name, member) pairs.
	 */
	val sel_mems = if(1==all_cmds.length) List(1)
	                else (outputfunctions.print_multichoice_list("Compute visits for which members?", buts))._1

        val sel_ves = for(x <- listfct.gets(sel_mems, all_cmds)) yield(mkjavavisitelemcmemdecl(x._1,x._2))

        val jk_tds = sysinfo.sysdatas.datajavatypedecls
      val res = jk_tds.visits_loop(sel_ves, List())
      // Member elements print as "class: header", and class elements print as "<class>".
      val str = lformat("~{~A~%~}", for(x <- res) yield(if(x.javavisitelemcmemdeclp) lformat("~A: ~A",x.javavisitelemclass, x.javavisitelemmemdecl.pp_jkmemberdecl_header) else lformat("<~A>", x.javavisitelemclass)))
      print_info("Visits", str)
      fail
    }
}
