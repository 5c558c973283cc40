/*
 * Adds Java-related operations to Devinfo. One operation gathers the unit's Java type declarations
 * and stores them in the global options, the system datas and the parser abbreviations. Two
 * analyses read the goals of the selected lemmas. They show a dialog or an info text and then
 * yield fail.
 */
package kiv.java

import kiv.gui.dialog_fct
import kiv.java.JktypedeclarationList.toJktypedeclarationList
import kiv.kivstate._
import kiv.lemmabase.Lemmainfo
import kiv.lemmabase.LemmainfoList.toLemmainfoList
import kiv.parser.Parse
import kiv.printer.prettyprint._
import kiv.util.basicfuns.{fail, orl, print_error_anyfail, print_error_fail, print_info}
import kiv.util.globaloptions
import kiv.util.listfct
import kiv.util.primitive.{FlatMap, mapremove, mk_union, remove_duplicates}

trait BaseDevinfo { this: Devinfo =>

    /**
     * The parser abbreviations are taken from the updated datas, and the new sysinfo goes into a
     * copy of this Devinfo that is returned.
     */
    def update_jktypedeclarations_devinfo : Devinfo = {
     val unit_info = this.get_unitinfo
     val xtra_tds = unit_info.javaclasses_of_unit
     globaloptions.setcurrentjktypedeclarations(xtra_tds)
     var sysinfo = unit_info.unitinfosysinfo
      var datas = sysinfo.sysdatas
      datas = datas.setDatajavatypedecls(xtra_tds)
      sysinfo = sysinfo.setSysdatas(datas)
      Parse.set_parser_abbreviations( datas.dataparserabbrevs)
      val ndevinfo = this.set_devinfosysinfo(sysinfo)
     return ndevinfo }
    
    def analyse_theorem_java_locvars(lem_names : List[String]) = {
    		  val base = this.devinfobase
    		  val linfos = base.thelemmas.get_some_lemmas(lem_names)
    		  val onep = 1 == linfos.length
    		  val all_ps = for (linfo <- linfos) yield
    		               {  val jk_tds = linfo.lemmagoal.goaltds.jktypedecls
    		                  val jps = jk_tds.locvars_jktds
    				      jps } 
    		  // The local variables of all selected lemmas are merged. They are then reduced to
    		  // (name, type) pairs, sorted and deduplicated, so a variable found in two lemmas is
    		  // listed once.
    		  val ups = mk_union(all_ps)
    		  var sps = listfct.sort_stringpairs(for (x <- ups) yield (x.jkxov.xovsym.name, x.jkparamtype))
    		  sps = remove_duplicates(sps)
    		  // Each table row holds the variable name, its Java parameter type and the sort name
    		  // derived from that type.
    		  val strs = for (x <- sps) yield lformat("<tr><td>~A</td><td>~A</td><td>~A</td></tr>", x._1, x._2, x._2.jktype2sortname)
    		  val str = lformat("<HTML><p style=\"font-size:24px;\">The following local variables are defined: ~2%<table border=1 style=\"font-size:14px;border\">~%~{~A~%~}</table></p>~%</HTML>", strs)
    		  dialog_fct.display("Java: local variables", str) 
    		  // The result is fail rather than a computed value; the dialog is the only output.
    		  fail }

    def analyse_theorem_java_statistics(lem_names : List[String]) = {
    		  val base1 = this.devinfobase
    		  // With orl, a failure of get_some_lemmas becomes a reported error.
    		  val linfos = orl(base1.thelemmas.get_some_lemmas(lem_names), print_error_anyfail("analyse-theorem-java-statistics: Unexpected failure in get-some-lemmas"))
    		  val res = FlatMap((linfo : Lemmainfo) =>
    		                    { val tds = linfo.lemmagoal.goaltds.jktypedecls
    		                      mapremove((x : Jktypedeclaration) => x.java_statistics_td, tds) }, linfos)
    		  // Without any statistics row there is nothing to sum, and java_statistics_sum reads
    		  // the head of its list.
    		  if (res.isEmpty) print_error_fail("Java Statistics: No Java classes selected.")
    		  val sum = base.java_statistics_sum(res)
    		  // The output has one line of comma-separated "name: count" pairs per class, then the
    		  // column sums. For example, rows [(A,10),(constructors,1)] and
    		  // [(B,5),(constructors,2)] give "Sum: A: 15, constructors: 3".
    		  val str = lformat("Statistics:~2%~{~A~%~}~2%Sum: ~A", for (x <- res) yield lformat("~{~A, ~}", for (y <- x) yield lformat("~A: ~A", y._1, y._2)),
    		      lformat("~{~A, ~}", for (y <- sum) yield lformat("~A: ~A", y._1, y._2)))
    		  print_info("Java statistics:", str)
    		  fail }

} /* BaseDevinfo */
