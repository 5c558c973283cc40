/*
 * Lists a unit's Java classes: first those from its own lemma base, then those from the
 * specification lemma bases in its datas.
 */
package kiv.java

import kiv.kivstate._
import kiv.lemmabase.SpeclemmabasesList.toSpeclemmabasesList

trait BaseUnitinfo { this: Unitinfo =>
  
  
  def javaclasses_of_unit : List[Jktypedeclaration] = {
     val sysinfo = this.unitinfosysinfo
     val base = this.unitinfobase  
     val xtra_tds = sysinfo.sysdatas.speclemmabases.javaclasses_of_speclemmas
     val base_tds = base.javaclasses_of_base
    
     base_tds ::: xtra_tds 
     }
} /* BaseUnitinfo */
