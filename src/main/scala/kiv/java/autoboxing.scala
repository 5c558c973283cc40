package kiv.java

import kiv.expr.Expr
import kiv.prog.progconstrs.mkjavaunit
import kiv.prog.progfct.mkprogsfma
import JavaConstrs._
import javafct._

/** Boxing and unboxing conversions between primitive types and their wrapper classes. */
object autoboxing {

  private val boxes: List[(String, String)] = List(
    "boolean_type" -> "java.lang.Boolean", "char_type" -> "java.lang.Character", "byte_type" -> "java.lang.Byte",
    "short_type" -> "java.lang.Short", "int_type" -> "java.lang.Integer", "long_type" -> "java.lang.Long",
    "float_type" -> "java.lang.Float", "double_type" -> "java.lang.Double")

  /** The primitive type name of a wrapper class, "reference" for any other class. */
  def boxing_conversion_primtype(cla: String): String = boxes.find(_._2 == cla).map(_._1).getOrElse("reference")
  def is_boxed_typeexpr(ty: Expr): Boolean = is_classtype(ty) && boxes.exists(_._2 == jkclassname_name(ty))
  private def primname(ty: Expr): String = mkjktype(ty, "").javatype2string
  /** The primitive type prim boxes to the class type cla. */
  def convertible_by_boxing_conversion(prim: Expr, cla: Expr): Boolean =
    is_classtype(cla) && boxes.exists(b => b._1 == primname(prim) && b._2 == jkclassname_name(cla))
  /** Primitive widening, boxing of ty1 to ty2, or unboxing of ty1 followed by widening to ty2. */
  def convertible_by_primitive_and_autoboxing(ty1: Expr, ty2: Expr): Boolean = {
    val so1 = mkjktype(ty1, "").j2stype
    val so2 = mkjktype(ty2, "").j2stype
    (so1 != "reference" && so2 != "reference" && primtc.wpconvertible(so1, "", so2)) ||
    convertible_by_boxing_conversion(ty1, ty2) ||
    (is_boxed_typeexpr(ty1) && so2 != "reference" && primtc.wpconvertible("reference", jkclassname_name(ty1), so2))
  }
  /** A value of type from must be boxed or unboxed to be used at type to. */
  def conversion_needed(from: Jktype, to: Jktype): Boolean =
    (from.is_primitive_jktype && to.is_referencetype) || (is_boxed_typeexpr(from.expr) && to.is_primitive_jktype)

  def autoboxing_needed_sorts(so1: String, so2: String): Boolean = (so1 == "reference") != (so2 == "reference")
  /** A value of type from assigned to type to must be boxed or unboxed. */
  def autoboxing_needed_types(to: Jktype, from: Jktype): Boolean = conversion_needed(from, to)
  /** Method invocation conversion at the level of primitive types: identity, widening, boxing, unboxing. */
  def ptc_mic(ty1: Expr, ty2: Expr): Boolean = {
    val so1 = mkjktype(ty1, "").j2stype
    val so2 = mkjktype(ty2, "").j2stype
    (so1 == "reference" && so2 == "reference") || (so1 != "reference" && so2 == "reference") ||
    convertible_by_primitive_and_autoboxing(ty1, ty2)
  }

  /** Boxing: Wrapper.valueOf(arg). */
  def apply_boxing_conversion(arg: Jkexpression): Jkexpression = {
    val cla = classname2jk(boxes.find(_._1 == arg.jktype.javatype2string).map(_._2).getOrElse(kiv.util.basicfuns.fail()))
    mkjkmethodcall(jk.null_object, "valueOf", mkjkstaticmode(cla), List(arg), List(arg.jktype), mkjktype(classtype(cla), ""))
  }
  /** Unboxing: arg.intValue() etc., then widening to the primitive type to. */
  def apply_unboxing_conversion(arg: Jkexpression, to: Jktype): Jkexpression = {
    val prim = boxing_conversion_primtype(jkclassname_name(arg.jktype.expr))
    val primty = jk.mkprimjktype(prim)
    val unboxed = mkjkmethodcall(arg, prim.stripSuffix("_type") + "Value", mkjkvirtualmode, Nil, Nil, primty)
    if (primty == to) unboxed else mkjkprimcast(to, unboxed, to)
  }
  def unbox(e: Jkexpression): Jkexpression =
    if (is_boxed_typeexpr(e.jktype.expr)) apply_unboxing_conversion(e, jk.mkprimjktype(boxing_conversion_primtype(jkclassname_name(e.jktype.expr)))) else e
  def unbox_jkexprs(es: List[Jkexpression]): List[Jkexpression] = es.map(unbox)
  /** e converted to type ty by boxing or unboxing, where needed. */
  def autobox(e: Jkexpression, ty: Jktype): Jkexpression =
    if (!conversion_needed(e.jktype, ty)) e
    else if (e.jktype.is_primitive_jktype) apply_boxing_conversion(e) else apply_unboxing_conversion(e, ty)
  def jkconversion(e: Jkexpression, ty: Jktype): Jkexpression = autobox(e, ty)
  def autobox_jkexprs_typeexpr(es: List[Jkexpression], ty: Expr): List[Jkexpression] = es.map(autobox(_, mkjktype(ty, "")))
  /** A binary operator on a boxed operand works on the unboxed value, except reference equality and string concatenation. */
  def binary_unboxing_needed(e: Jkexpression): Boolean =
    e.jkbinaryexprp && !e.is_reference_equality && e.jkstring != "+string" &&
    (is_boxed_typeexpr(e.jkexpr1.jktype.expr) || is_boxed_typeexpr(e.jkexpr2.jktype.expr))
  /** The expression (of an expression statement) boxes or unboxes one of its operands. */
  def autoboxing_needed(e: Jkexpression): Boolean =
    if (e.jklocvarassignp) autoboxing_needed_types(e.jktype, e.jkexpr.jktype) || autoboxing_needed(e.jkexpr)
    else if (e.jkbinaryexprp) binary_unboxing_needed(e)
    else if (e.jkunaryexprp || e.jkprimcastp) is_boxed_typeexpr(e.jkexpr.jktype.expr)
    else if (e.jkcondexprp) is_boxed_typeexpr(e.jkexpr1.jktype.expr)
    else if (e.jkfieldassignp || e.jksifieldassignp) conversion_needed(e.jkexpr2.jktype, e.jktype)
    else if (e.jksfieldassignp) conversion_needed(e.jkexpr.jktype, e.jktype)
    else if (e.jkarrayaccessp) is_boxed_typeexpr(e.jkexpr2.jktype.expr)
    else if (e.jkarrayassignp) is_boxed_typeexpr(e.jkexpr2.jktype.expr) || conversion_needed(e.jkexpr3.jktype, e.jktype)
    else false
  /** phi executes an expression statement that needs autoboxing. */
  def needs_autoboxing_fma(phi: Expr): Boolean =
    phi.progfmap && phi.prog.javaunitp && phi.prog.jkstatement.jkexprstatementp && autoboxing_needed(phi.prog.jkstatement.jkexpr)
  /** The statement with its boxing and unboxing made explicit. */
  def jautoboxing_subst(phi: Expr, fmas: List[Expr], unit_info: kiv.kivstate.Unitinfo): List[(List[Expr], Expr)] = {
    val ju = phi.prog
    val xe = ju.jkstatement.jkexpr
    val new_xe =
      if (xe.jklocvarassignp) mkjklocvarassign(xe.xjkxov, autobox(explicit(xe.jkexpr), xe.jktype), xe.jktype)
      else explicit(xe)
    List((Nil, mkprogsfma(phi, List(mkjavaunit(ju.jkxov, ju.jktypedeclarations, mkjkexprstatement(new_xe))), phi.fma)))
  }
  private def explicit(e: Jkexpression): Jkexpression = e match {
    case Jkbinaryexpr(e1, o, e2, ty) if binary_unboxing_needed(e) => mkjkbinaryexpr(unbox(e1), o, unbox(e2), ty)
    case Jkunaryexpr(o, e1, ty) => mkjkunaryexpr(o, unbox(e1), ty)
    case Jkprimcast(cty, e1, ty) => mkjkprimcast(cty, unbox(e1), ty)
    case Jkcondexpr(e1, e2, e3, ty) => mkjkcondexpr(unbox(e1), e2, e3, ty)
    case Jkfieldassign(e1, fs, e2, ty) => mkjkfieldassign(e1, fs, autobox(e2, ty), ty)
    case Jksifieldassign(e1, fs, e2, ty) => mkjksifieldassign(e1, fs, autobox(e2, ty), ty)
    case Jksfieldassign(fs, e1, ty) => mkjksfieldassign(fs, autobox(e1, ty), ty)
    case Jkarrayaccess(e1, e2, ty) => mkjkarrayaccess(e1, unbox(e2), ty)
    case Jkarrayassign(e1, e2, e3, ty) => mkjkarrayassign(e1, unbox(e2), autobox(e3, ty), ty)
    case _ => e
  }
}
