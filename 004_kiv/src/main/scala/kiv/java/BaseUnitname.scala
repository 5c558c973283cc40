/*
 * Checks that Java-file load dates are consistent before entering the proved state. A base with
 * Java axioms must record a 'Load Java File' date. Each sub-specification base with Java axioms
 * must also record one. A sub-specification date later than the unit's date is reported through
 * printcmd.
 */
package kiv.java

import kiv.fileio.file
import kiv.lemmabase.Lemmabase
import kiv.lemmabase.Instlemmabase
import kiv.lemmabase.Speclemmabases
import kiv.printer.prettyprint.lformat
import kiv.project.Unitname
import kiv.util.basicfuns.fail
import kiv.util.basicfuns.orl
import kiv.util.listfct.mapunit

trait BaseUnitname { this: Unitname =>

    def check_java_enter_proved_state[A](printcmd: String => Unit, base: Lemmabase, spec_bases: List[Speclemmabases], devinfo: A) = {
    if (base.has_java_axioms) {
      // If no date is stored, the orl fallback prints instructions through printcmd and then
      // yields fail.
      val longtime = orl(base.get_javafile_javainfo_base.extralemmabasejavainfodate,
                         { printcmd(lformat("The theorem base for ~A does not contain~%a date for the last 'Load Java File'.~2%Do a 'Load Java File' and try again.", pp_unitname)); fail})
      mapunit((spec_base: Speclemmabases) => 
              { val n = spec_base.speclemmabasespec
                mapunit((inst_base: Instlemmabase) => 
                        { val sub_base = inst_base.instlbbase
                          if (sub_base.has_java_axioms) {
                            val longtime1 = orl(sub_base.get_javafile_javainfo_base.extralemmabasejavainfodate,
                                                { printcmd(lformat("The theorem base for the sub specification ~A does not contain~%a date for the last 'Load Java File'.~2%Do a 'Load Java File' in this specification and try again.", n)); fail})
                            // This branch calls only printcmd, with no fail. For example, a unit
                            // date of 100 and a sub-specification date of 120 print the message.
                            if (longtime < longtime1) 
                            printcmd(lformat("The last 'Load Java File' in sub specification ~A is more recent~%than in the current unit ~A.~%(in ~A: ~A,~% in ~A: ~A).~2%Do a 'Load Java File' and try again.", 
                                   n, pp_unitname, n, file.pp_universal_time(longtime1), pp_unitname, file.pp_universal_time(longtime))) }},
                        spec_base.speclemmabasebases) },
             spec_bases) }} 
}
