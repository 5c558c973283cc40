/*
 * Rewrites a whole program. The labels already used across all type declarations, minus the empty
 * one, seed fresh-label creation for each declaration.
 */
package kiv.java

import kiv.java.JtypedeclarationList.toJtypedeclarationList
import kiv.util.primitive._

trait LabelsJtypedeclarationList { self : JtypedeclarationList =>

def elabels_tds(labs : List[String], all_decls : List[Jtypedeclaration]) : List[Jtypedeclaration] = 
  jtypedeclarationlist.map(_.elabels_td(labs, all_decls))

def elabels_javaprog : List[Jtypedeclaration] = {
  val labs = javafct.labels_tds(jtypedeclarationlist)
  jtypedeclarationlist.elabels_tds(remove("", labs), jtypedeclarationlist)
}


}
