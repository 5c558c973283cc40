/*
 * Builds one statistics row for a Java type declaration. The row starts with the class name paired
 * with the number of lines in its printed form. It then gives counts of constructors, instance and
 * static methods, and instance and static fields.
 */
package kiv.java

import kiv.printer.prettyprint._
import kiv.util._

trait BaseJktypedeclaration { this: Jktypedeclaration =>
  
  def java_statistics_td: List[(String, Int)] = { 
    val name = lformat("~A", javafct.jktdname(this))
    val lines = morestringfuns.number_of_lines(lformat("~A", this))
    val mems = javafct.jkbody(this)
    val constrs = listfct.count_if((x : Jkmemberdeclaration) => x.jkconstructordeclarationp, mems)
    // Methods and fields are split by whether their modifiers include the static modifier.
    val imethods = listfct.count_if((x : Jkmemberdeclaration) => x.jkmethoddeclarationp && !x.jkmd_modifiers.contains(JavaConstrs.mkjstatic), mems)
    val smethods = listfct.count_if((x : Jkmemberdeclaration) => x.jkmethoddeclarationp && x.jkmd_modifiers.contains(JavaConstrs.mkjstatic), mems)
    val ifields = listfct.count_if((x : Jkmemberdeclaration) => x.jkfielddeclarationp && !x.jkfd_modifiers.contains(JavaConstrs.mkjstatic), mems)
    // Static fields that also carry the constant modifier are left out, so static constants are
    // counted in neither field column.
    val sfields = listfct.count_if((x : Jkmemberdeclaration) => x.jkfielddeclarationp && x.jkfd_modifiers.contains(JavaConstrs.mkjstatic) 
                                                                    && !x.jkfd_modifiers.contains(JavaConstrs.mkjconstant), mems)
    // The row order is fixed because java_statistics_sum adds rows position by position, so every
    // row must keep this layout.
    List((name, lines), ("constructors", constrs), ("imethods", imethods), ("smethods", smethods), ("ifields", ifields), ("sfields", sfields)) }
}
