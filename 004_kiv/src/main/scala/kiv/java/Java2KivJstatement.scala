/*
 * Translates J statements into Jk statements. One path converts pre-statements recursively,
 * handling only blocks and expression statements. The other path annotates a statement using the
 * context in jki, converts it with java2kiv and then runs three type checks in order.
 */
package kiv.java

import kiv.basic.Usererror
import kiv.util.basicfuns
import kiv.printer.prettyprint.{lformat, xformat}

import JavaConstrs._

trait Java2KivJstatement {
 self: Jstatement =>

  // Nested statements and the expression are converted with the same tds and jki. Any other
  // statement kind raises kivthrow.
  def jpre2jk_stm(tds: List[Jktypedeclaration], jki: Jkinfo) : Jkstatement = {
    val jk_stm =
      if (jblockp) {
        val stms = jstms.map(s => s.jpre2jk_stm(tds, jki))
        // a block with a single statement is replaced by that statement
        if(1 == stms.length) stms.head else mkjkblock(stms)
      }
      else if (jexprstatementp) mkjkexprstatement(jexpr.jpre2jk_expr(tds, jki))
      else basicfuns.kivthrow(xformat("jpre2jk-stm not (yet) implemented for ~A", self))

    jk_stm
   }

  def jprestm2kiv_updated(class_name: String, locals: List[Jxparameter], jki: Jkinfo,
                          is_specp: Boolean): Jkstatement = {
    val context = false
    // Annotation always runs with context false. It also yields jpd, whose predefined_xtrajktds
    // supply the declarations for the full type check.
    val (j_stm, jpd) = jki.jkipd.annotate_jstm(self, class_name, context, locals)
    val (jk_stm, _) = java2kiv.jstm2kiv(class_name, j_stm, jki)
    // only the primitive type check is fatal, the others are just reported
    if(jk_stm.primtc_jkstm){
      try {
        // The full check is skipped for specifications. A false result or a Usererror only shows
        // info, and jk_stm is still returned.
        if(!is_specp && !(JktypedeclarationList.toJktypedeclarationList(jpd.predefined_xtrajktds).fulltc_jkstm(jk_stm)))
          basicfuns.show_info(lformat("jprestm2kiv-updated: fulltc type check failed for ~A.", jk_stm)) }
      catch { case e:Usererror =>
        basicfuns.show_info(lformat("jprestm2kiv-updated: fulltc type check failed for ~A.~%~A", jk_stm, e)) }
      try {
        if(!jk_stm.xtratc_jkstm)
          basicfuns.show_info(lformat("jprestm2kiv-updated: xtratc type check failed for ~A.",
          jk_stm)) }
      catch { case e:Usererror =>
        basicfuns.show_info(lformat("jprestm2kiv-updated: xtratc type check failed for ~A.~%~A", jk_stm, e)) } }
    else basicfuns.kivthrow(lformat("jprestm2kiv-updated: primitive type check failed for ~A.",
      jk_stm))
    jk_stm
  }

}
