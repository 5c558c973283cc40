/*
 * Works over a list of Jk type declarations. It finds the single class that declares a method of a
 * given name, and it converts every declaration to its J form.
 */
package kiv.java

import kiv.util.basicfuns
import kiv.util.primitive.mapremove
import kiv.printer.prettyprint._

trait Java2KivJktypedeclarationList {
 self: JktypedeclarationList =>

  def find_jkmethod_for_name(me_name: String) = {
    val me_decls = mapremove((td:Jktypedeclaration) =>
      if (td.jkclassdeclarationp) (td.jkclassname, td.find_jkmethod_for_name_td(me_name)) else basicfuns.fail(), jktypedeclarationlist)
      if(me_decls.isEmpty) basicfuns.kivthrow(lformat("find-jkmethod-for-name: nothing found for ~A", me_name))
    else {
        // Exactly one match is accepted. Zero matches or several matches raise kivthrow naming
        // me_name.
        if (1 == me_decls.length) me_decls.head else
          basicfuns.kivthrow(lformat("find-jkmethod-for-name: more than one match for ~A", me_name))
      }
  }

  def jktds2jtds =
    // Package and import declarations are dropped here, whereas jktds2jtds_keep translates them as
    // well.
    mapremove((jk_td:Jktypedeclaration) => jk_td.jktd2jtd(false), jktypedeclarationlist)

  def jktds2jtds_keep =
    mapremove((jk_td:Jktypedeclaration) => jk_td.jktd2jtd(true), jktypedeclarationlist)

}
