/*
 * Finds the member in a jk member list that is a field declaration whose field spec is named
 * field_name.
 */
package kiv.java

import kiv.util.primitive._
import javafct._

trait AnalyseJkmemberdeclarationList {this: JkmemberdeclarationList => 

  def get_jkfielddeclaration(field_name: String): Jkmemberdeclaration =
    find({(md : Jkmemberdeclaration) =>
           md.jkfielddeclarationp &&
           (field_name  == jkfieldspec_name(md.jkfd_fieldspec))}, jkmemberdeclarationlist)
}
