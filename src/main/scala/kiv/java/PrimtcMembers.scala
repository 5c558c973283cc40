/*
 * Member-level type checks that report problems as message lists, where an empty list means the
 * member passed. primtc_check wraps one by-name condition, and primtc_body bundles the statement,
 * label and return checks used by methods and constructors. The public checks concatenate these
 * lists, so one call reports every failing part.
 */
package kiv.java

import kiv.basic.Usererror
import kiv.expr.Expr
import kiv.printer.prettyprint.lformat

// Primtc for member declarations: each check applies to its own member kind and gives no
// messages for the others.
trait PrimtcMembersJkmemberdeclaration extends PrimtcJkmemberdeclaration { this: Jkmemberdeclaration =>

  // msg when the check is false; a Usererror of the statement/expression checks adds its messages.
  private def primtc_check(msg: => String)(okp: => Boolean): List[String] =
    // Both arguments are by-name, so msg is only formatted on failure, and a Usererror thrown
    // while evaluating okp is caught here. For example, a Usererror with two strings yields three
    // messages, msg first.
    try { if (okp) List() else List(msg) }
    catch { case e: Usererror => msg :: e.errorstringlist.map(lformat("~A", _)) }

  // The body's own check, its breaks/continues against their labels, and every return against ty.
  private def primtc_body(jkstm: Jkstatement, ty: Jktype): Boolean =
    // && stops at the first false result, and breaks are checked starting from an empty list, that
    // is, with no enclosing labels.
    jkstm.primtc_jkstm && jkstm.jkbreaksok(List()) && jkstm.primtcreturnsok_jkstm(ty)

  def primtc_fielddecl[A](c: A): List[String] = this match {
    case Jkfielddeclaration(_, jkfd_type, jkfd_fieldspec, Jkvarinitexpr(jkexpr)) =>
      primtc_check(lformat("primtc-fielddecl in class ~A: initializer ~A of type ~A is bad for field ~A of type ~A.",
          c, jkexpr, jkexpr.jktype, jkfd_fieldspec, jkfd_type)) {
        // Only fields with an initializer expression are checked; the initializer's type must
        // convert to the field type by method invocation conversion.
        autoboxing.ptc_mic(jkexpr.jktype.expr, jkfd_type.expr) && jkexpr.primtc_jkexpr && jkfd_type.primtc_jktype }
    case _ => List()
  }

  def primtc_methoddecl(c: Expr): List[String] = this match {
    case Jkmethoddeclaration(_, jkmd_type, jkmd_name, jkmd_params, _, jkmd_block) =>
      val pc = javafct.jkclassname_name(c)
      val parerrs = if (primtc.primtc_jkparams(jkmd_params)) List()
        else List(lformat("primtc-methoddecl in class ~A: parameters ~A of method ~A are bad.", pc, jkmd_params, jkmd_name))
      // Abstract, native and interface methods have an empty body and need not return.
      val bodylessp = jkmd_block.jkblockp && jkmd_block.jkstms.isEmpty
      // The parameter, body and return results stay separate, so one method can report all three;
      // the return test is skipped for void methods and empty-block bodies.
      parerrs ::: primtc_check(lformat("primtc-methoddecl in class ~A: failed for method declaration ~A: body is bad.",
          pc, jkmd_name))(primtc_body(jkmd_block, jkmd_type)) :::
        primtc_check(lformat("primtc-methoddecl in class ~A: failed for method declaration ~A: does not always return a ~A.",
          pc, jkmd_name, jkmd_type))(jkmd_type == jk.jkvoid || bodylessp || jkmd_block.primtcreturn_jkstm(jkmd_type))
    case _ => List()
  }

  def primtc_constrdecl[A](c: A): List[String] = this match {
    // Constructors reuse the body check with void as the return type and get no always-returns
    // test.
    case Jkconstructordeclaration(_, jkcd_name, jkcd_params, _, jkcd_block) =>
      (if (primtc.primtc_jkparams(jkcd_params)) List()
       else List(lformat("primtc-constrdecl in class ~A: parameters ~A of constructor ~A are bad.", c, jkcd_params, jkcd_name))) :::
        primtc_check(lformat("primtc-constrdecl in class ~A: failed for constructor declaration ~A: body is bad.",
          c, jkcd_name))(primtc_body(jkcd_block, jk.jkvoid))
    case _ => List()
  }

  /**
   * Initializers get no return test at all, only the statement and break checks.
   */
  def primtc_staticinitializer[A](c: A): List[String] = this match {
    case Jkstaticinitializer(jkstm) =>
      primtc_check(lformat("primtc-md in class ~A: static initializer ~A is bad.", c, jkstm))(
        jkstm.primtc_jkstm && jkstm.jkbreaksok(List()))
    case _ => List()
  }

  def primtc_instanceinitializer[A](c: A): List[String] = this match {
    case Jkinstanceinitializer(jkstm) =>
      primtc_check(lformat("primtc-md in class ~A: instance initializer ~A is bad.", c, jkstm))(
        jkstm.primtc_jkstm && jkstm.jkbreaksok(List()))
    case _ => List()
  }
}
