/*
 * Classifies Java expressions and translates pre-parsed expressions into Jk expressions. Each
 * predicate runs its structural checks inside orl, calls fail when a check does not match, and
 * gives orl a second thunk that returns false. The predicates spot a super member access, a print
 * or println call on System.out, and a constructor call. jpre2jk_expr handles only plain "="
 * assignment to a single name and method calls whose receiver and arguments are plain names. It
 * finds the called method by name in the given type declarations.
 */
package kiv.java

import kiv.expr.free.mkjkclasstype
import kiv.printer.prettyprint._
import kiv.util.basicfuns._
import kiv.util.primitive._
import javafct._
import JavaConstrs._

trait Java2KivJexpression { this: Jexpression =>

  def is_simple_super_call = orl(
    () => this match {
      case Jnameexpr(Jname(jids), _) =>
        (1 < jids.length || fail) && {
          val the_id = jids.init.last
          "super" == the_id.jstring && the_id.jcategory.jsimplefieldcategoryp
        }
      case Jfieldaccess(invo, _, _) =>
        // the identifier in front of the accessed member
        val the_id =
          if (invo.jfieldaccessp) invo.jidentifier
          else if (invo.jnameexprp) invo.jname.jids.last
          else fail
        "super" == the_id.jstring && the_id.jcategory.jsimplefieldcategoryp
      case _ => fail
    },
    () => false)

  def is_jsystem_out_println_call =
    if (jmethodcallp) {
      val md = jmethoddecl
      val cn = classname_type(jclasstype)
      // Both the short and the fully qualified PrintStream name are accepted.
      val isPrintStream = cn == "PrintStream" || cn == "java.io.PrintStream"
      isPrintStream && md.jmethoddeclarationp &&
        (md.jmd_name == "print" || md.jmd_name == "println")
    }
    else orl(
      () => {
        // expects java.lang.System.out.print(ln) as the invoked expression
        val invo = jexpr
        if (invo.jfieldaccessp) {
          val e1 = invo.jexpr
          // nam is reused level by level: first print or println, then out, then the head of the
          // name, which must be java.lang.System.
          var nam = invo.jidentifier.jstring
          if (nam != "print" && nam != "println") fail
          if (e1.jfieldaccessp) {
            nam = e1.jidentifier.jstring
            if (nam == "out") {
              val e2 = e1.jexpr
              if (e2.jnameexprp) {
                nam = e2.jname.jids.head.jstring
                if (nam == "java.lang.System") true
                else fail
              } else fail
            } else fail
          } else fail
        } else fail
      },
      () => false)

  def is_jconstrcall: Boolean = this match {
    case j: Jmethodcall => j.jmethoddecl.jconstructordeclarationp
    case j: Jmethodinvocation => j.jimode.jconstrmodep
    case _ =>
      orl(
        () => (jexpr.jnameexprp || fail) &&
          jexpr.jname.jids.last.jcategory.jconstructorcategoryp,
        () => false)
  }

  def jpre2jk_expr(tds: List[Jktypedeclaration], jki: Jkinfo): Jkexpression =
    this match {
      case Jpreassignexpr(jexpr1, jasgop, jexpr2, _) =>
        if ("=" != jasgop.jstring)
          kivthrow(lformat("jpre2jk-expr not implemented for complex assignment ~A", this))
        // The target must be one name. With a.b, jstrings has length 2 and the call throws.
        if (!jexpr1.jprenameexprp || 1 != jexpr1.jstrings.length)
          kivthrow(lformat("jpre2jk-expr not implemented for assignment to ~A", this))
        val x = jexpr1.jstrings.head
        val jk_expr = jexpr2.jpre2jk_expr(tds, jki)
        // The target local is typed with the right-hand side's type.
        mkjklocvarassign(jk_expr.jktype.locvar2jk_jktype(x, jki), jk_expr, jk_expr.jktype)
      case Jpremethodcall(e, n, args, _) =>
        // Only calls with an empty n, a name receiver and name arguments are handled.
        if (n != "" || !e.jprenameexprp || !args.forall(_.jprenameexprp))
          kivthrow(lformat("jpre2jk-expr: Can't deal with method call ~A", this))
        val ns = e.jstrings
        val me_name = ns.last
        val (aclass, me_decl) = JktypedeclarationList.toJktypedeclarationList(tds).find_jkmethod_for_name(me_name)
        val arg_tys = me_decl.jkmd_params.map(_.jkparamtype) //arglist types
        val res_ty = me_decl.jkmd_type //result type
        // map2 pairs each argument name with the parameter type at the same position, so each
        // argument becomes a typed local-variable access.
        val arg_exprs = map2((x: Jexpression, ty: Jktype) => mkjklocvaraccess(ty.locvar2jk_jktype(x.jstrings.head, jki), ty), args, arg_tys)
        // A qualified o.m gives a virtual call on local o, typed by the found class. A bare m
        // gives a static call on that class with jk.null_object as the receiver.
        val invop = ns.length > 1
        if (invop) mkjkmethodcall(mkjklocvaraccess(jk.locvar2jk(ns.head, "reference", jki), mkjkclasstype(aclass)), me_name, mkjkvirtualmode, arg_exprs, arg_tys, res_ty)
        else mkjkmethodcall(jk.null_object, me_name, mkjkstaticmode(aclass), arg_exprs, arg_tys, res_ty)
      case _ => kivthrow(lformat("jpre2jk-expr not (yet) implemented for ~A", this))
    }
}
