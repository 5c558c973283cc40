/*
 * Finds the member that is a field declaration named field_name in a member list, as one lookup
 * through find.
 */
package kiv.java

import kiv.util.primitive._

trait AnalyseJmemberdeclarationList {this: JmemberdeclarationList => 

  def get_fielddeclaration(field_name: String) : Jmemberdeclaration =
    find({(md : Jmemberdeclaration) =>
           md.jfielddeclarationp &&
           (field_name  == md.jfd_name)}, jmemberdeclarationlist)

}
