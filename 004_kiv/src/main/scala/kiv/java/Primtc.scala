/*
 * Checks that a tree of Java statements and expressions is primitively type-correct: each node's
 * sort, a string such as "int", "bool" or "reference" taken from j2stype, must fit its operator,
 * cast, assignment, call, loop condition or return. PrimtcJktype and the primtc object hold the
 * sort predicates, the widening table with unboxing of wrapper classes, and the operator-to-sort
 * tables. The expression and statement traits use these tables as they recurse down the tree, and
 * most violations end in kivthrow with a message naming the node. Type declarations start the run:
 * primtc_jks and primtc_tds go through each declaration's members via primtc_mds and primtc_md,
 * which gather error strings that primtc_td prints and turns into a Boolean. The return checks are
 * a separate pass over statements: one decides whether a body surely ends in return or throw, and
 * the other checks that every return matches the declared result type.
 */
package kiv.java

import kiv.expr.{Expr, Xov}
import kiv.printer.prettyprint._
import kiv.util.basicfuns.{kivthrow, fail, orl, show_info}
import kiv.util.primitive.{forall2, FlatMap}
import kiv.util.stringfuns.concat

// Definition of basic operations
trait PrimtcJktype { this: Jktype =>
  
  /**
   * True for every type whose printed form is anything but "void_type", so a void result is the
   * only thing rejected here.
   */
  def primtc_type: Boolean = 
      if(javatype2string != "void_type") true else false
  def primtcvoid_type: Boolean = javatype2string match {case _ => true }

  /**
   * Numeric sorts include "javachar" but not "bool"; see primtc.jnumsortp for the seven names.
   */
  def jknumtypep: Boolean = {
    primtc.jnumsortp(j2stype)
  }
  
  /**
   * Narrower than jknumtypep: the integral sorts only, so "float" and "double" give false.
   */
  def jkintnumtypep: Boolean = primtc.jintnumsortp(j2stype)
  
  /**
   * Unboxing hook: a "reference" sort that is a class type passes its class name, so wrapper
   * classes can widen like their primitive. Any other type passes "", which matches no wrapper
   * case in primtc.wpconvertible. Example: a java.lang.Integer type and to_so "long" is checked as
   * "int" to "long", which gives true.
   */
  def wpconvertible_type(to_so: String): Boolean = {
    var from_so = j2stype
    val from_class =
      if (from_so=="reference" && javafct.is_classtype(expr)) javafct.jkclassname_name(expr) else ""
    primtc.wpconvertible(from_so, from_class, to_so)
  }
  
  def wpc_tt(to_type: Jktype): Boolean = wpconvertible_type(to_type.j2stype)
  
  /**
   * Symmetric loose equality: equal sorts pass, and "reference" matches any of the eight primitive
   * sorts in either direction, which lets boxed values stand for primitives. Example:
   * ("reference", "int") gives true, ("int", "long") gives false, and ("reference", "string")
   * gives false because "string" is not in the list.
   */
  def ptceq_ts(so: String): Boolean = {
    val so0 = j2stype
    if (so0 == so) true else
    if (so0 == "reference")
      List("bool","int","short","byte","long","javachar","float","double").contains(so)
    else if (so == "reference")
      List("bool","int","short","byte","long","javachar","float","double").contains(so0)
    else
    false
  }
  
  /**
   * Strict form of ptceq_ts: no reference/primitive leeway and no widening.
   */
  def ptceq_tt(jk_ty2: Jktype): Boolean = j2stype == jk_ty2.j2stype
  
  /**
   * Only the sort "javavalue" is rejected; every other sort, "void" included, passes.
   */
  def primtc_jktype: Boolean = j2stype match {
    case "javavalue" => false
    case _ => true
  }
}

// Some operations for primtc typable elements
object primtc {
  /**
   * The seven numeric sorts; "bool", "reference" and "string" are not numeric.
   */
  def jnumsortp(so: String): Boolean = List("byte", "short", "int", "long",
                                            "float", "double", "javachar").contains(so)
  /**
   * Integral subset of jnumsortp, with "javachar" counted as integral.
   */
  def jintnumsortp(so: String): Boolean = List("byte", "short", "int", "long", "javachar").contains(so)
  
  /**
   * Used for == and != operands: sorts are compatible when equal or when both are numeric.
   * Example: ("int", "double") gives true, ("bool", "int") gives false.
   */
  def jkbincompatible(so1: String, so2: String): Boolean = 
    if (so1 == so2) true else
    if (jnumsortp(so1) && jnumsortp(so2)) true else false
  
  /**
   * Widening primitive conversion after unboxing: a "reference" whose class is one of seven
   * numeric wrappers is first replaced by its primitive sort. java.lang.Boolean and any other
   * class stay "reference", which converts only to "reference". Example: ("reference",
   * "java.lang.Short", "double") becomes "short" to "double", which gives true.
   */
  def wpconvertible(from_so0: String, from_class: String, to_so: String): Boolean = {
    val from_so = if (from_so0=="reference")
      from_class match {
        case "java.lang.Byte" => "byte"
        case "java.lang.Short" => "short"
        case "java.lang.Integer" => "int"
        case "java.lang.Long" => "long"
        case "java.lang.Character" => "javachar"
        case "java.lang.Float" => "float"
        case "java.lang.Double" => "double"
        case _ => from_so0
      } else from_so0
    // Equal sorts always pass; otherwise the table only widens. Nothing widens into "byte",
    // "short" or "javachar", so "long" to "int" and "float" to "long" give false, and unknown
    // sorts fall to false.
    if (from_so==to_so) true else from_so match {
      case "byte" => List("short", "int", "long", "float", "double").contains(to_so)
      case "short" => List("int", "long", "float", "double").contains(to_so)
      case "javachar" => List("int", "long", "float", "double").contains(to_so)
      case "int" => List("long", "float", "double").contains(to_so) 
      case "long" => List("float", "double").contains(to_so)
      case "float" => List("double").contains(to_so)
      case _ => false
    }
  }
  
  /**
   * True on an empty list; used to require that array dimensions and switch labels widen to "int".
   */
  def wpc_ees(jk_exprs: List[Jkexpression], so: String): Boolean =
    jk_exprs.forall(_.wpc_es(so))

  def ptceqs_es(jk_exprs: List[Jkexpression], so: String): Boolean =
    jk_exprs.forall(_.ptceq_es(so))
  
  /**
   * The lengths are compared first, so lists of different length give false before forall2 pairs
   * them.
   */
  def ptceqs_et(jk_exprs: List[Jkexpression], jk_tys: List[Jktype]): Boolean =
    jk_exprs.length == jk_tys.length &&
    forall2((x: Jkexpression, y: Jktype) => x.ptceq_es(y.j2stype), jk_exprs, jk_tys)
  
  /**
   * Compares each actual argument's type expression against the formal type with
   * autoboxing.ptc_mic. Any Throwable raised while doing so counts as a mismatch and yields false,
   * and lists of different length also give false.
   */
  def ptc_mics_et(jk_exprs: List[Jkexpression], jk_tys: List[Jktype]): Boolean = 
    try { jk_exprs.length == jk_tys.length &&
      forall2((jk_expr: Jkexpression, jk_ty: Jktype) => autoboxing.ptc_mic(jk_expr.jktype.expr, jk_ty.expr),
        jk_exprs, jk_tys)
    } catch { case _: Throwable => false }
  
  /**
   * Pairs each captured local variable with a field spec; the variable's sort name must equal the
   * sort of the type built from the spec's term at index 1. Both lists must have the same length.
   */
  def ptceqs_vfs(loc_vars: List[Xov], field_specs: List[Expr]): Boolean = loc_vars.length == field_specs.length &&
    forall2((v: Xov, fs: Expr) =>
      v.typ.toSort.sortsym.name == JavaConstrs.mkjktype(fs.termlist(1),"").j2stype, loc_vars, field_specs)
  
  /**
   * "!" yields "bool"; every other unary operator may yield any of the four promoted numeric
   * sorts.
   */
  def unopressorts(un_op: String): List[String] = if (un_op == "!") List("bool") else List("int", "long", "float", "double")
  /**
   * The argument sort is the widest target, so with "double" any numeric argument passes through
   * wpconvertible. Example: a "byte" operand of unary minus widens to "double", which gives true.
   */
  def unopargsort(un_op: String): String = if (un_op == "!") "bool" else "double"
  
  /**
   * Allowed result sorts per binary operator: comparisons and the "&bool", "^bool", "|bool" forms
   * give "bool", arithmetic gives a promoted numeric sort, and bit and shift operators give "int"
   * or "long". "/" and "%" are not listed because Jkexbinexpr checks them, and any other operator
   * string raises an error.
   */
  def binopressorts(bin_op: String): List[String] = bin_op match {
    case bin_op if List("==", "!=", "<", ">", "<=", ">=", "&bool", "^bool", "|bool").contains(bin_op) => List("bool")
    case bin_op if List("+", "*", "-").contains(bin_op) => List("int", "long", "float", "double")
    case bin_op if List("&", "^", "|", "<<", ">>", ">>>", "l>>>", "l>>", "l<<").contains(bin_op) => List("int", "long")
    case "+string" => List("reference")
    case _ => kivthrow(lformat("binopResSort: Unknown binary operation #~A#", bin_op))
  }
  
  /**
   * The argument sort is again the widest allowed target: "double" for arithmetic and ordering
   * comparisons, "long" for bit and shift operators. "==" and "!=" are not listed because
   * Jkbinaryexpr routes them to jkbinc_ee instead, and the "+string" case is skipped by that
   * caller.
   */
  def binopargsort(bin_op: String): String = bin_op match {
    case bin_op if List("&bool", "^bool", "|bool").contains(bin_op) => "bool"
    case bin_op if List("+", "*", "-", "<", ">", "<=", ">=").contains(bin_op) => "double"
    case bin_op if List("&", "^", "|", "<<", ">>", ">>>", "l>>>", "l>>", "l<<").contains(bin_op) => "long"
    case "+string" => "string"
    case _ => kivthrow(lformat("binopArgSort: Unknown binary operation #~A#", bin_op))
  }
  
  /**
   * Compound assignment operators carry their target sort in the name, for example "+short=", and
   * that sort is the required result sort. "float" and "double" have only the five arithmetic
   * forms, and "+string=" maps to "reference".
   */
  def asgopsort(asg_op: String): String = asg_op match {
    case asg_op if List("&bool=", "|bool=", "^bool=").contains(asg_op) => "bool"
    case asg_op if List("+int=", "-int=", "*int=", "/int=", "%int=", "&int=", "|int=",
        "^int=", "<<int=", ">>int=", ">>>int=").contains(asg_op) => "int"
    case asg_op if List("+short=", "-short=", "*short=", "/short=", "%short=", "&short=", "|short=",
        "^short=", "<<short=", ">>short=", ">>>short=").contains(asg_op) => "short"
    case asg_op if List("+byte=", "-byte=", "*byte=", "/byte=", "%byte=", "&byte=", "|byte=",
        "^byte=", "<<byte=", ">>byte=", ">>>byte=").contains(asg_op) => "byte"
    case asg_op if List("+long=", "-long=", "*long=", "/long=", "%long=", "&long=", "|long=",
        "^long=", "<<long=", ">>long=", ">>>long=").contains(asg_op) => "long"
    case asg_op if List("+javachar=", "-javachar=", "*javachar=", "/javachar=", "%javachar=", "&javachar=", "|javachar=",
        "^javachar=", "<<javachar=", ">>javachar=", ">>>javachar=").contains(asg_op) => "javachar"
    case asg_op if List("+float=", "-float=", "*float=", "/float=", "%float=").contains(asg_op) => "float"
    case asg_op if List("+double=", "-double=", "*double=", "/double=", "%double=").contains(asg_op) => "double"
    case asg_op if List("+string=").contains(asg_op) => "reference"
    case _ => kivthrow(lformat("asgOpSort: Unknown assignment operation #~A#", asg_op))
  }

  /**
   * Required sort for the right-hand side: arithmetic forms allow anything that widens to
   * "double", and bit and shift forms allow anything that widens to "long". Example: for "+int=" a
   * "long" right side widens to "double" and passes even though the target is "int".
   */
  def asgopargsort(asg_op: String): String = asg_op match {
    case asg_op if List("&bool=", "|bool=", "^bool=").contains(asg_op) => "bool"
    case asg_op if List("+int=", "-int=", "*int=", "/int=", "%int=",
        "+short=", "-short=", "*short=", "/short=", "%short=",
        "+byte=", "-byte=", "*byte=", "/byte=", "%byte=",
        "+long=", "-long=", "*long=", "/long=", "%long=",
        "+javachar=", "-javachar=", "*javachar=", "/javachar=", "%javachar=",
        "+float=", "-float=", "*float=", "/float=", "%float=",
        "+double=", "-double=", "*double=", "/double=", "%double=").contains(asg_op) => "double"
    case asg_op if List("&int=", "|int=", "^int=", "<<int=", ">>int=", ">>>int=",
        "&short=", "|short=", "^short=", "<<short=", ">>short=", ">>>short=",
        "&byte=", "|byte=", "^byte=", "<<byte=", ">>byte=", ">>>byte=",
        "&long=", "|long=", "^long=", "<<long=", ">>long=", ">>>long=",
        "&javachar=", "|javachar=", "^javachar=", "<<javachar=", ">>javachar=", ">>>javachar=").contains(asg_op) => "long"
    case asg_op if List("+string=").contains(asg_op) => "reference"
    case _ => kivthrow(lformat("asgOpArgSort: Unknown assignment operation #~A#", asg_op))
  }
  
  /**
   * Each parameter's declared type must match its variable's sort under ptceq_ts, unless the
   * declared type's sort is "abstract". An empty list gives true.
   */
  def primtc_jkparams(ps: List[Jkparameter]): Boolean = ps.forall((x: Jkparameter) =>
    (x.jkparamtype.ptceq_ts(x.jkxov.typ.toSort.sortsym.name)) || x.jkparamtype.j2stype == "abstract") 
    
  /**
   * Decides whether a statement list surely ends in return or throw. Either the head does, and the
   * tail holds no catcher or switch label and every return in it fits ty, or the tail does and the
   * head's returns fit ty; && binds tighter than ||. An empty list gives false. Example: [x = 1;
   * return e] has a head that does not return, so the tail [return e] must, and x = 1 contains no
   * bad return, so the result is true.
   */
  def primtcreturn_jkstms(ss: List[Jkstatement], ty: Jktype): Boolean = ss match {
    case List() => false
    case _ => ss.head.primtcreturn_jkstm(ty) && !ss.tail.exists(_.is_catcher) &&
      !ss.tail.exists(_.jkswitchlabelp) && ss.tail.forall(stm => stm.primtcreturn_insideloop(ty)) ||
      primtcreturn_jkstms(ss.tail, ty) && ss.head.primtcreturn_insideloop(ty)
  }
  
  /**
   * Dispatches on the member kind to the matching per-member check, each of which returns a list
   * of error strings. Member classes yield no errors here, and an unrecognised member raises an
   * error naming the class c.
   */
  def primtc_md(c: Expr, md: Jkmemberdeclaration): List[String] = {
    if (md.jkfielddeclarationp) md.primtc_fielddecl(c)
	else if (md.jkmethoddeclarationp) md.primtc_methoddecl(c)
	else if (md.jkconstructordeclarationp) md.primtc_constrdecl(c)
	else if (md.jkstaticinitializerp) md.primtc_staticinitializer(c)
	else if (md.jkinstanceinitializerp) md.primtc_instanceinitializer(c)
	else if (md.jkmemberdeclclassp) List()
	else kivthrow(lformat("primtc-md: In class ~A unknown member declaration ~A.", c, md))
  }
  
  /**
   * Concatenates the error lists of all members, in order; an empty result means the whole body
   * passed.
   */
  def primtc_mds(c: Expr, mds: List[Jkmemberdeclaration]): List[String] =
    FlatMap[Jkmemberdeclaration, String](md => primtc_md(c,md), mds)

  /**
   * Only the second component of each pair is checked. forall stops at the first failing group, so
   * later groups are neither checked nor reported, and an empty input gives true.
   */
  def primtc_jks[A](jks: List[(A, List[Jktypedeclaration])]): Boolean = jks forall {
    case (_, jktds) => JktypedeclarationList.toJktypedeclarationList(jktds).primtc_tds
  }
    
}

// Primtc for jkexpressions
trait PrimtcJkexpression { self: Jkexpression =>
  
  /**
   * Operand compatibility for == and !=. Same or both-numeric sorts pass, a numeric sort paired
   * with any boxed class other than java.lang.Boolean passes, and "bool" paired with a boxed
   * java.lang.Boolean passes, in either order. Example: int with java.lang.Integer gives true,
   * while bool with java.lang.Integer falls through to false.
   */
  def jkbinc_ee(e2: Jkexpression): Boolean = {
    val so1 = jktype.j2stype
    val so2 = e2.jktype.j2stype
    if (primtc.jkbincompatible(so1, so2)) true else
    if (primtc.jnumsortp(so1) &&
        autoboxing.is_boxed_typeexpr(e2.jktype.expr) &&
        javafct.jkclassname_name(e2.jktype.expr) != "java.lang.Boolean") true else
    if (primtc.jnumsortp(so2) &&
        autoboxing.is_boxed_typeexpr(jktype.expr) &&
        javafct.jkclassname_name(jktype.expr) != "java.lang.Boolean") true else
    if (so1 == "bool" &&
        autoboxing.is_boxed_typeexpr(e2.jktype.expr) &&
        javafct.jkclassname_name(e2.jktype.expr) == "java.lang.Boolean") true else
    if (so2 == "bool" &&
        autoboxing.is_boxed_typeexpr(jktype.expr) &&
        javafct.jkclassname_name(jktype.expr) == "java.lang.Boolean") true else false
  }
  
  def wpc_es(so: String): Boolean = jktype.wpconvertible_type(so) 
  
  /**
   * Checks that this expression widens to the other expression's sort.
   */
  def wpc_ee(jk_expr2: Jkexpression): Boolean = wpc_es(jk_expr2.jktype.j2stype)
  
  /**
   * Delegates to ptceq_ts, so "reference" matches any primitive sort here.
   */
  def ptceq_es(so: String): Boolean = jktype.ptceq_ts(so)
  
  def ptceq_et(ty: Jktype): Boolean = ptceq_es(ty.j2stype)
  
  /**
   * Main expression check: two guards apply to every node, then each constructor checks its own
   * typing rule and recurses into its subexpressions. Failures either raise a specific kivthrow
   * message or go to fail; orl pairs the whole match with a generic "type check failed" error for
   * this node.
   */
  def primtc_jkexpr: Boolean = orl({
    val ty = jktype
    val tyf = ty.javatype2string
    val so = ty.j2stype
    // The sort "other" never passes, and only literals may have a void result type.
    if (so == "other")
      kivthrow(lformat("primtc-jkexpr: Illegal type ~A in ~A.", ty, this))
    if ("void_type" == tyf && !jkliteralexprp)
      kivthrow(lformat("primtc-jkexpr: Illegal result type void for expression:" +
          "~%~\n               The result type of the expression ~A~%" +
          "~\n               is void which is illegal in this situation because it must return a value. ", this))
    this match {
      // The parenthesis node must carry exactly the inner expression's type.
      case Jkparenthesizedexpr(jkexpr, jktype1) => ty == jktype1 && jkexpr.primtc_jkexpr  
      case Jkqualifiedthis(_, _, _) => ty.primtc_type && jkxov.typ.toSort.sortsym.name == "reference" 
      // A literal passes when its own sort equals the result sort and the type is not void, or
      // when it is jk.null_object typed void, or when a "string" literal is typed "reference".
      // Anything else raises an error.
      case Jkliteralexpr(expr, _) => {
        val lit_so = expr.typ.toSort.sortsym.name
        val so = jktype.j2stype
        if (!(jktype.primtc_type && lit_so == so) &&
            !("void_type" == jktype.javatype2string && this == jk.null_object)) {
          if (!(lit_so ==  "string" && so == "reference"))
            kivthrow(lformat("primtc-jkexpr: type #~A# of literal #~A# is not equal to" +
              " result type #~A# or type #~A# is not primtc in literal expression #~A#.",
              lit_so, this, so, jktype, this))
        }
        true
      }  
      case Jkunaryexpr(jkstring, jkexpr, _) => {
        // The result sort must be one the operator may produce, and the operand must widen to the
        // operator's argument sort from unopargsort.
        if (!primtc.unopressorts(jkstring).contains(so))
          kivthrow(lformat("primtc-jkexpr: result type ~A is not equal to type ~A of the ~%" +
            "unary operation ~A in ~A", so, primtc.unopressorts(jkstring), jkstring, this))
        if (!jkexpr.wpc_es(primtc.unopargsort(jkstring)))
          kivthrow(lformat("primtc-jkexpr: argument type ~A is not wp convertible to type ~A of" +
            " the unary operation ~A in ~A", jkexpr.jktype, primtc.unopargsort(jkstring)))
        jkexpr.primtc_jkexpr  
      }
        
      // Primitive cast: the node's type must be the cast type, that type must not be a reference,
      // and the operand must match it loosely or be numeric like it. The numeric clause allows
      // narrowing, so casting a double to byte passes.
      case Jkprimcast(jkcasttype, jkexpr, _) => {
        if (jkcasttype != ty)
          kivthrow(lformat("primtc-jkexpr: result type ~A is not equal to the cast type ~A " +
              "in primCast ~A", ty, jkcasttype, this))
        if (so == "reference")
          kivthrow(lformat("primtc-jkexpr: cast type ~A cannot be a reference in primCast ~A",
              ty, this))
        if (!jkexpr.ptceq_es(so) &&
            !(primtc.jnumsortp(so) && jkexpr.jktype.jknumtypep))
          kivthrow(lformat("primtc-jkexpr: argument type ~A and cast type ~A are incompatible " +
              "in primCast ~A", jkexpr.jktype, ty, this))
        jkexpr.primtc_jkexpr  
      }
      // Reference cast: the cast type, the result type and the operand's sort must all be
      // "reference".
      case Jkrefcast(jkcasttype, jkexpr, _) => {
        if (jkcasttype != ty)
          kivthrow(lformat("primtc-jkexpr: refcast: Result type ~A is not equal to cast type ~A" + 
              " in ~A.", ty, jkcasttype, this))
        if (so != "reference")
          kivthrow(lformat("primtc-jkexpr: refcast: Result type ~A is not a reference type ~A.",
              ty, this))
        if (jkexpr.jktype.j2stype != "reference")
          kivthrow(lformat("primtc-jkexpr: refcast: type ~A of expression is a reference type " +
              "in ~A.", ty, jkexpr.jktype, this))
        jkexpr.primtc_jkexpr  
      }
      // instanceof: both sides must be references and the result sort must be "bool".
      case Jkinstanceexpr(jkexpr, jkclasstype, _) =>
        if (jkexpr.jktype.j2stype == "reference" &&
      	  jkclasstype.j2stype == "reference" && so == "bool" && jkexpr.primtc_jkexpr) true else fail
      
      // Conditional expression: the condition sort must be "bool", and both branch types must fit
      // the result type under autoboxing.ptc_mic.
      case Jkcondexpr(jkexpr1, jkexpr2, jkexpr3, _) =>
        if (jkexpr1.jktype.j2stype == "bool" &&
          autoboxing.ptc_mic(jkexpr2.jktype.expr, ty.expr) && autoboxing.ptc_mic(jkexpr3.jktype.expr, ty.expr) &&
          jkexpr1.primtc_jkexpr && jkexpr2.primtc_jkexpr && jkexpr3.primtc_jkexpr) true else fail
  
      // Short-circuit && and ||: the result and both operands must have sort "bool".
      case Jkcondbinexpr(jkexpr1, _, jkexpr2, _) =>
        if (so == "bool" && jkexpr1.jktype.j2stype == "bool" && jkexpr2.jktype.j2stype == "bool" &&
          jkexpr1.primtc_jkexpr && jkexpr2.primtc_jkexpr) true else fail
      // The result sort must be one binopressorts allows, and it is not tied to the operand sorts.
      // For other operators each operand must widen to binopargsort, and "+string" has no operand
      // constraint. Example: int + long typed "long" passes, because "long" is allowed and both
      // operands widen to "double".
      case Jkbinaryexpr(jkexpr1, jkstring, jkexpr2, _) =>
      	if (!primtc.binopressorts(jkstring).contains(so)) fail else
      	if (!(if (List("==", "!=").contains(jkstring)) jkexpr1.jkbinc_ee(jkexpr2)
      	  else jkstring == "+string" || jkexpr1.wpc_es(primtc.binopargsort(jkstring)) &&
      	  jkexpr2.wpc_es(primtc.binopargsort(jkstring)))
      	    || !jkexpr1.primtc_jkexpr || !jkexpr2.primtc_jkexpr) fail else true
      	    
      // Only "/" and "%" are accepted here, with a promoted numeric result, and both operands must
      // widen to that result sort. Example: int / long typed "int" fails because "long" does not
      // widen to "int".
      case Jkexbinexpr(jkexpr1, jkstring, jkexpr2, _) =>
       	if (!("/" == jkstring || "%" == jkstring) || !(List("int", "long", "float", "double").contains(so)) ||
       	    !jkexpr1.wpc_es(so) || !jkexpr2.wpc_es(so) || 
       	    !jkexpr1.primtc_jkexpr || !jkexpr2.primtc_jkexpr) fail else true
       	    
      // The accessed variable's sort must equal the result sort exactly; there is no widening.
      case Jklocvaraccess(_, _) => {
      	if (jkxov.typ.toSort.sortsym.name != so)
      	  kivthrow(lformat("primtc-jkexpr: sort ~A of local variable access ~A is not equal to" +
      	      " sort ~A of result type ~A.", jkxov.typ, this, so, ty))
      	true
      }
      // The field spec's type term at index 1 must equal the result type expression exactly.
      case Jksfieldaccess(jkfieldspec, _) => {
      	if (jkfieldspec.termlist(1) != ty.expr)
      	  kivthrow(lformat("primtc-jkexpr: result type ~A is not equal to type ~A of" +
      	      " the static field access ~A", ty.expr, jkfieldspec.termlist(1), this))
      	true
      }
      // Same type rule as a static field access; the invoker must also match "reference" loosely
      // and is then checked itself.
      case Jksifieldaccess(jkexpr, jkfieldspec, _) => {
      	if (jkfieldspec.termlist(1) != ty.expr)
      	  kivthrow(lformat("primtc-jkexpr: result type ~A is not equal to type ~A of" +
      	      " the static field access (with invoker) ~A", ty.expr, jkfieldspec.termlist(1), this))
      	if (!jkexpr.ptceq_es("reference"))
      	  kivthrow(lformat("primtc-jkexpr: type ~A of invoker should be reference in" +
      	      " static field access (with invoker) ~A", jkexpr.jktype, this))
        jkexpr.primtc_jkexpr
      }
      
      // Unlike static access, the field type only has to fit the result type under ptc_mic rather
      // than be equal to it.
      case Jkfieldaccess(jkexpr, jkfieldspec, _) => {
      	if (!autoboxing.ptc_mic(jkfieldspec.termlist(1), ty.expr))
      	  kivthrow(lformat("primtc-jkexpr: result type ~A is not equal to type ~A of"+
              " the instance field access ~A", ty.expr, jkfieldspec.termlist(1), this))
      	if (!jkexpr.ptceq_es("reference"))
      	  kivthrow(lformat("primtc-jkexpr: type ~A of invoker should be reference in"+
              " instance field access ~A", jkexpr.jktype, this))
        jkexpr.primtc_jkexpr
      }
        
      // The array operand must match "reference" and the index must widen to "int", so byte,
      // short, javachar and int indices pass and a long index fails.
      case Jkarrayaccess(jkexpr1, jkexpr2, _) =>
        if (jkexpr1.ptceq_es("reference") && jkexpr2.wpc_es("int") &&
          jkexpr1.primtc_jkexpr && jkexpr2.primtc_jkexpr) true else fail
        
      // The variable sort must equal the result sort, and the assigned value must fit the result
      // type under ptc_mic.
      case Jklocvarassign(_, jkexpr, _) => {
        if (jkxov.typ.toSort.sortsym.name != so)
          kivthrow(lformat("primtc-jkexpr: result type ~A is not equal to variable type ~A in " +
              "local variable~%assignment ~A", so, jkxov.typ, this))
        if (!autoboxing.ptc_mic(jkexpr.jktype.expr, ty.expr))
          kivthrow(lformat("primtc-jkexpr: argument type ~A is not equal to result type ~A" +
              " in local variable~%assignment ~A", jkexpr.jktype, so, this))
        jkexpr.primtc_jkexpr
      }
      // For all three field assignments the field type must equal the result type exactly, and the
      // right side must fit it under ptc_mic.
      case Jksfieldassign(jkfieldspec, jkexpr, _) =>
        if (jkfieldspec.termlist(1) == ty.expr && autoboxing.ptc_mic(jkexpr.jktype.expr, ty.expr) &&
          jkexpr.primtc_jkexpr) true else fail
        
      // Also requires the invoker to match "reference" and checks it recursively.
      case Jksifieldassign(jkexpr1,jkfieldspec, jkexpr2, _) =>
        if (jkfieldspec.termlist(1) == ty.expr && autoboxing.ptc_mic(jkexpr2.jktype.expr, ty.expr) &&
          jkexpr1.ptceq_es("reference") && jkexpr1.primtc_jkexpr && jkexpr2.primtc_jkexpr) true else fail
        
      case Jkfieldassign(jkexpr1,jkfieldspec, jkexpr2, _) =>
        if (jkfieldspec.termlist(1) == ty.expr && autoboxing.ptc_mic(jkexpr2.jktype.expr, ty.expr) &&
	      jkexpr1.ptceq_es("reference") && jkexpr1.primtc_jkexpr && jkexpr2.primtc_jkexpr) true else fail
        
      // Each condition is checked before any recursion, so a bad array or index is reported with
      // its own message.
      case Jkarrayassign(jkexpr1,jkexpr2, jkexpr3, _) => {
        if (!autoboxing.ptc_mic(jkexpr3.jktype.expr, ty.expr))
          kivthrow(lformat("primtc-jkexpr: type ~A of right hand side is not equal to result type" +
            " ~A in~%array assignment ~A", jkexpr3.jktype, so, this))
        if (!jkexpr1.ptceq_es("reference"))
          kivthrow(lformat("primtc-jkexpr: the type ~A of the first argument (the array) is not" +
            " a reference in~%array reference ~A", jkexpr1.jktype, this))
        if (!jkexpr2.wpc_es("int"))
          kivthrow(lformat("primtc-jkexpr: the index type ~A is not wp convertible to int" +
            " in~%array assignment ~A", jkexpr2.jktype, this))
        jkexpr1.primtc_jkexpr && jkexpr2.primtc_jkexpr && jkexpr3.primtc_jkexpr
      }
        
      // ++ and -- keep their operand's type, and the sort must be one of the seven numeric sorts,
      // so a "bool" operand raises an error.
      case Jkincdecexpr(_, jkexpr, _) => {
        if (jkexpr.jktype != ty)
          kivthrow(lformat("primtc-jkexpr: result type ~A is not equal to argument type ~A" +
            " in~%increment/decrement ~A", ty, jkexpr.jktype, this))
        if (!List("byte","short","javachar","int","long","float","double").contains(so))
          kivthrow(lformat("primtc-jkexpr: argument type ~A is not a numeral type (i.e. a number)" +
            " in~%increment/decrement ~A", jkexpr.jktype, this))
        jkexpr.primtc_jkexpr
      }
      
      // The left side's type must equal the result type, and the result sort must be the sort
      // named inside the operator string. The right side must widen to asgopargsort, except for
      // "+string=", which takes any right side.
      case Jkcompassign(jkexpr1, jkstring,jkexpr2, _) => {
        if (jkexpr1.jktype != ty)
          kivthrow(lformat("primtc-jkexpr: result type ~A is not equal to type ~A" +
            " of the left hand side in~%compound assignment ~A", ty, jkexpr1.jktype, this))
        if (so != primtc.asgopsort(jkstring))
          kivthrow(lformat("primtc-jkexpr: result type ~A is not equal to the type ~A" +
            " of the assignment operation ~A in~%compound assignment ~A",
            so, primtc.asgopsort(jkstring), jkstring, this))
        if (! (jkstring == "+string=" || jkexpr2.wpc_es(primtc.asgopargsort(jkstring))))
          kivthrow(lformat("primtc-jkexpr: type ~A of right hand side is not wp convertible" +
            " to the result type ~A in~%compound assignment ~A", jkexpr2.jktype, so, this))
        if (!(jkexpr1.primtc_jkexpr && jkexpr2.primtc_jkexpr)) fail else true
      }
      // All instance creations must have a "reference" result, and their argument types must fit
      // the constructor's formal types under ptc_mic.
      case Jknewexpr(_, jkexprs, jktypes, _) =>
        if (so == "reference" && primtc.ptc_mics_et(jkexprs, jktypes) &&
          jkexprs.forall(_.primtc_jkexpr)) true else fail
      case Jkqualifiednewexpr(jkexpr, _, jkexprs, jktypes, _) =>
        if (so == "reference" && jkexpr.ptceq_es(so) && primtc.ptc_mics_et(jkexprs, jktypes) &&
          jkexpr.primtc_jkexpr && jkexprs.forall(_.primtc_jkexpr)) true else fail
      // Anonymous and local class creations also require the captured variables to match their
      // field specs via ptceqs_vfs.
      case Jkanonnewexpr(_, jkexprs, jktypes, jklocvars, jkfieldspecs, _) =>
        if (so == "reference" && primtc.ptc_mics_et(jkexprs, jktypes) &&
          primtc.ptceqs_vfs(jklocvars, jkfieldspecs) && jkexprs.forall(_.primtc_jkexpr)) true else fail
      // Qualified forms additionally require the qualifier to match "reference" and check it
      // recursively.
      case Jkqualifiedanonnewexpr(jkexpr, _, jkexprs, jktypes, jklocvars, jkfieldspecs, _) =>
        if (so == "reference" && jkexpr.ptceq_es(so) &&  primtc.ptc_mics_et(jkexprs, jktypes) &&
          primtc.ptceqs_vfs(jklocvars, jkfieldspecs) && jkexpr.primtc_jkexpr && jkexprs.forall(_.primtc_jkexpr)) true
        else fail
      case Jklocalnewexpr(_, jkexprs, jktypes, jklocvars, jkfieldspecs, _) =>
        if (so == "reference" && primtc.ptc_mics_et(jkexprs, jktypes) &&
          primtc.ptceqs_vfs(jklocvars, jkfieldspecs) && jkexprs.forall(_.primtc_jkexpr)) true else fail
      case Jkqualifiedlocalnewexpr(jkexpr, _, jkexprs, jktypes, jklocvars, jkfieldspecs, _) =>
        if (so == "reference" && jkexpr.ptceq_es(so) && primtc.ptc_mics_et(jkexprs, jktypes) &&
          primtc.ptceqs_vfs(jklocvars, jkfieldspecs) && jkexpr.primtc_jkexpr && jkexprs.forall(_.primtc_jkexpr)) true
        else fail
      // Each dimension expression must widen to "int".
      case Jknewarrayexpr(_, jkexprs, _, _) =>
        if (so == "reference" && primtc.wpc_ees(jkexprs, "int") && jkexprs.forall(_.primtc_jkexpr)) true else fail
      // Only the result sort and the elements themselves are checked; element types are not
      // related to an array type here.
      case Jkvarinitarray(jkexprs, _) =>
        if (so == "reference" && jkexprs.forall(_.primtc_jkexpr)) true else fail
      case Jkconstrcall(jkexpr, _, jkexprs, jktypes, _) =>
        if (so == "reference" && jkexpr.ptceq_es("reference") && primtc.ptc_mics_et(jkexprs, jktypes) &&
          jkexpr.primtc_jkexpr && jkexprs.forall(_.primtc_jkexpr)) true else fail
      // The inner expression's type must equal the result type exactly, besides the usual argument
      // and qualifier checks.
      case Jkqualifiedconstrcall(jkqualexpr, jkexpr, _, _, jkexprs, jktypes, _, _, _) =>
        if (so == "reference" && jkqualexpr.ptceq_es(so) && jkexpr.jktype == ty &&
          primtc.ptc_mics_et(jkexprs, jktypes) && jkexpr.primtc_jkexpr && jkexprs.forall(_.primtc_jkexpr)) true
        else fail
      // Arguments and invoker are checked before recursing. A void method call never reaches here
      // because the void guard above rejects it first; primtcorvoid_jkexpr handles that case.
      case Jkmethodcall(jkexpr, _, _, jkexprs, jktypes, _) => {
        if (!primtc.ptc_mics_et(jkexprs, jktypes)) 
          kivthrow(lformat("primtc-jkexpr: types ~A of arguments ~A are not equal " +
              "to formal types ~A in method call ~A", jkexprs.map(_.jktype), jkexprs, jktypes, this))
        if (!jkexpr.ptceq_es("reference"))
          kivthrow(lformat("primtc-jkexpr: type ~A of invoker ~A should be reference " +
              "in method call ~A", jkexpr.jktype, jkexpr, this))
        jkexprs.forall(_.primtc_jkexpr) && jkexpr.primtc_jkexpr
      }
    } }, kivthrow(lformat("primtc-jkexpr: type check failed for ~A.", this)))
  
  /**
   * Allows method calls whose result type is void, as expression statements and for-update lists
   * need. That case repeats the method-call rules without the void guard, and everything else goes
   * to primtc_jkexpr.
   */
  def primtcorvoid_jkexpr: Boolean = {
    val ty = jktype
    val so = ty.j2stype
    if (jkmethodcallp && "void_type" == ty.javatype2string) {
      if (!primtc.ptc_mics_et(jkexprs, jktypes)) 
        kivthrow(lformat("primtcOrVoid-jkexpr: types ~A of arguments ~A are not equal " +
          "to formal types ~A in method call ~A", jkexprs.map(_.jktype), jkexprs, jktypes, this))
      if (!jkexpr.ptceq_es("reference"))
        kivthrow(lformat("primtcOrVoid-jkexpr: type ~A of invoker ~A should be reference " +
          "in method call ~A", jkexpr.jktype, jkexpr, this))
      jkexprs.forall(_.primtc_jkexpr) && jkexpr.primtc_jkexpr
    } else primtc_jkexpr
  }
}

trait PrimtcJkstatement { self: Jkstatement =>
  
  /**
   * Statement check: recurses through nested statements and calls the expression checks on
   * conditions, initializers and returned values. orl pairs it with a generic "type check failed"
   * error for this statement.
   */
  def primtc_jkstm: Boolean = orl({self match {  
    case Jkblock(jkstms) =>
      jkstms.forall(_.primtc_jkstm)

    // The declared type must loosely match the variable's sort, the initializer must fit the
    // declared type under ptc_mic, and the declared type must not be "javavalue".
    case Jklocvardeclstm(_, jklocvardecltype, _, jkexpr) => 
      if (!jklocvardecltype.ptceq_ts(jkxov.typ.toSort.sortsym.name))
        kivthrow(lformat("primtc-jkstm: result type ~A is not equal to type ~A of the variable" +
            " in local variable declaration ~A", jklocvardecltype, jkxov.typ, this))
      if (!autoboxing.ptc_mic(jkexpr.jktype.expr, jklocvardecltype.expr))
        kivthrow(lformat("primtc-jkstm: type ~A of the initializer is not equal to type ~A" +
            " of the variable~%in local variable declaration ~A", jkexpr.jktype, jklocvardecltype, this))
      if (!(jkexpr.primtc_jkexpr && jklocvardecltype.primtc_jktype)) fail else true

    case Jklocalclassstm(_) => true
      
    case Jkexprstatement(jk_expr) => jk_expr.primtcorvoid_jkexpr
    
    // Conditions of if, while, do and for use ptceq_es("bool"), so a "reference" condition also
    // passes, and the condition and both branches are then checked.
    case Jkif(jkexpr, jkstm1, jkstm2) =>
      if (!(jkexpr.ptceq_es("bool") && jkexpr.primtc_jkexpr && jkstm1.primtc_jkstm && jkstm2.primtc_jkstm)) fail
      else true
      
    case Jklabel(jklabel1, jkstm) =>
      jkstm.primtc_jkstm
      
    case Jkwhile(jkexpr, jkstm) =>
      if (!(jkexpr.ptceq_es("bool") && jkexpr.primtc_jkexpr && jkstm.primtc_jkstm)) fail else true
      
    case Jkdo(jkstm, jkexpr) =>
      if (!(jkexpr.ptceq_es("bool") && jkexpr.primtc_jkexpr && jkstm.primtc_jkstm)) fail else true
      
    // Update expressions may be void method calls, so they go through primtcorvoid_jkexpr.
    case Jkfor(jkexpr,jkexprs,jkstm) => 
      if (!(jkexpr.ptceq_es("bool") && jkexpr.primtc_jkexpr &&
          jkexprs.forall(_.primtcorvoid_jkexpr) && jkstm.primtc_jkstm)) fail else true
      
    // The test list must be empty or hold a single boolean expression. Init statements must be
    // expression statements or local declarations, and update statements must be expression
    // statements. Example: two test expressions fail.
    case Jkforinit(jkforinit1, jkfortest, jkforupdate, jkstm) =>
      if (! (jkfortest.isEmpty || (1 == jkfortest.length && jkfortest.head.ptceq_es("bool")
          && jkfortest.head.primtc_jkexpr)) || !(jkforinit1.forall(_.primtc_jkstm) &&
          jkforupdate.forall(_.primtc_jkstm))|| ! jkstm.primtc_jkstm ||
          !(jkforinit1.forall(x => x.jkexprstatementp || x.jklocvardeclstmp) &&
          jkforupdate.forall(_.jkexprstatementp))) fail
      else true   
      
    // Only requires the loop variable part to be a local declaration; its type is not checked
    // here.
    case Jkenhancedfor(jkforvardef, jkstm) => jkforvardef.jklocvardeclstmp && jkstm.primtc_jkstm 
      
    // The selector must widen to "int", so "long" or reference selectors fail.
    case Jkswitch(jkexpr, jkstm) => {
      if (!(jkexpr.wpc_es("int") && jkexpr.primtc_jkexpr && jkstm.primtc_jkstm)) fail else true
    }
    // Each case expression must widen to "int"; an empty list, as for a default label, passes.
    case Jkswitchlabel(jkswitchlabels) => if (!primtc.wpc_ees(jkswitchlabels, "int")) fail else true
    
    case Jkbreak(jklabel) => true
    
    case Jkcontinue(jklabel) => true
    
    case Jkreturn => true
    
    case Jkreturnexpr(jkexpr) => jkexpr.primtc_jkexpr
    
    case Jkthrow(jkexpr) =>
      if (!(jkexpr.ptceq_es("reference") && jkexpr.primtc_jkexpr)) fail else true
      
    // Each catch variable must have sort "reference", and each catch body is checked; the finally
    // part is checked as well.
    case Jktry(jkstm1, jkcatches, jkstm2) =>
      jkstm1.primtc_jkstm && jkcatches.forall((c: Jkcatch) =>
        if (c.jkxov.typ.toSort.sortsym.name == "reference" && c.jkstm.primtc_jkstm) true else fail) &&
        jkstm2.primtc_jkstm
        
    case Jkcatches(jkcatches) =>
      jkcatches.forall((c: Jkcatch) =>
        if (c.jkxov.typ.toSort.sortsym.name == "reference" && c.jkstm.primtc_jkstm) true else fail)
      
    case Jkstatic(_) => true  
    
    case Jkendstatic(_) => true  
    
    case Jktarget(_) => true  
    
    // The target type must loosely match the variable's sort and must not be "javavalue".
    case Jktargetexpr(_, jktargettype) => 
      if (!(jktargettype.ptceq_ts(jkxov.typ.toSort.sortsym.name) && jktargettype.primtc_jktype)) fail else true  
    
    case Jkfinally (jkstm) => jkstm.primtc_jkstm 
    
    case Jkendfinally(_) => true
    
    case Jksyncstatement(jkexpr, jkstm) => jkexpr.primtc_jkexpr && jkstm.primtc_jkstm 
  } }, kivthrow(lformat("primtc-jkstm: type check failed for ~A", this))) 
 
  /**
   * Reports whether a break with label lbl occurs within this statement. It searches branches,
   * loop and switch bodies and all parts of a try, and an unrecognised statement raises an error.
   */
  def has_jkbreak(lbl: Expr): Boolean = orl( {this match {
    case Jkblock(jkstms) => jkstms.exists(_.has_jkbreak(lbl))
    case Jklocvardeclstm(_, _, _, _) => false
    case Jklocalclassstm(_) => false
    case Jkexprstatement(_) => false
    case Jkif(jkexpr, jkstm1, jkstm2) => jkstm1.has_jkbreak(lbl) || jkstm2.has_jkbreak(lbl) 
    // A nested label statement with the same label hides lbl, so breaks inside it are not counted.
    case Jklabel(jklabel1, jkstm) => lbl != jklabel1 && jkstm.has_jkbreak(lbl)
    case Jkwhile(jkexpr, jkstm) => jkstm.has_jkbreak(lbl)
    case Jkdo(jkstm, jkexpr) => jkstm.has_jkbreak(lbl)
    case Jkfor(jkexpr, jkexprs, jkstm) => jkstm.has_jkbreak(lbl)
    case Jkforinit(jkforinit1, jkfortest, jkforupdate, jkstm) => jkstm.has_jkbreak(lbl)
    case Jkswitch(jkexpr, jkstm) => jkstm.has_jkbreak(lbl)
    case Jkswitchlabel(jkswitchlabels) => false
    case Jkbreak(jklabel) => lbl == jklabel
    case Jkcontinue(jklabel) => false
    case Jkreturn => false 
    case Jkreturnexpr(jkexpr) => false 
    case Jkthrow(jkexpr) => false
    case Jktry(jkstm1, jkcatches, jkstm2) => jkstm1.has_jkbreak(lbl) || jkcatches.exists(c => c.jkstm.has_jkbreak(lbl)) || jkstm2.has_jkbreak(lbl)
    case Jkcatches(jkcatches) => jkcatches.exists(_.jkstm.has_jkbreak(lbl))
    case Jkstatic(_) => false
    case Jkendstatic(_) => false
    case Jktarget(_) => false
    case Jktargetexpr(_, _) => false
    case Jkfinally(jkstm) => jkstm.has_jkbreak(lbl)
    case Jkendfinally(_) => true
    case Jksyncstatement(jkexpr, jkstm) => jkstm.has_jkbreak(lbl)
    case s => kivthrow(lformat("has_jkbreak: unknown statement ~A", s))
  } }, kivthrow(lformat("has_jkbreak: type check failed for ~A", this)))  
  
  // lbls holds (true, label) for break targets and (false, label) for continue targets
  def jkbreaksok(lbls: List[(Boolean,Expr)]): Boolean = orl({ self match {
    case Jkblock(jkstms) => jkstms.forall(_.jkbreaksok(lbls))
    case Jklocvardeclstm(_, _, _, _) => true
    case Jklocalclassstm(_) => true
    case Jkexprstatement(_) => true
    case Jkif(jkexpr, jkstm1, jkstm2) => jkstm1.jkbreaksok(lbls) && jkstm2.jkbreaksok(lbls) 
    case Jklabel(jklabel1, jkstm) => jkstm.jkbreaksok((true,jklabel1) :: (false,jklabel1) :: lbls)
    case Jkwhile(jkexpr, jkstm) => jkstm.jkbreaksok((true,jk.empty_label) :: (false,jk.empty_label) :: lbls)
    case Jkdo(jkstm, jkexpr) => jkstm.jkbreaksok((true,jk.empty_label) :: (false,jk.empty_label) :: lbls)
    case Jkfor(jkexpr, jkexprs, jkstm) => jkstm.jkbreaksok((true,jk.empty_label) ::(false,jk.empty_label) :: lbls)
    case Jkforinit(jkforinit1, jkfortest, jkforupdate, jkstm) => jkstm.jkbreaksok((true,jk.empty_label) :: (false,jk.empty_label) :: lbls)
    case Jkenhancedfor(jkforvardef, jkstm) => jkstm.jkbreaksok((true,jk.empty_label) :: (false,jk.empty_label) :: lbls)
    case Jkswitch(jkexpr, jkstm) => jkstm.jkbreaksok((true,jk.empty_label) :: lbls)
    case Jkswitchlabel(jkswitchlabels) => true
    case Jkbreak(jklabel) => 
      if (!lbls.contains((true,jklabel))) 
    	kivthrow(lformat("jkbreaksok: ~A has no enclosing label (current labels are: ~{~A~^, ~})",
          self, lbls))
      else true
    case Jkcontinue(jklabel) => 
      if (!lbls.contains((false,jklabel))) 
    	kivthrow(lformat("jkbreaksok: ~A has no enclosing label (current labels are: ~{~A~^, ~})",
          self, lbls))
      else true 
    case Jkreturn => true 
    case Jkreturnexpr(jkexpr) => true 
    case Jkthrow(jkexpr) => true
    case Jktry(jkstm1, jkcatches, jkstm2) => jkstm1.jkbreaksok(lbls) && jkcatches.forall(c => c.jkstm.jkbreaksok(lbls)) && jkstm2.jkbreaksok(lbls)
    case Jkcatches(jkcatches) => jkcatches.forall(_.jkstm.jkbreaksok(lbls))
    case Jkstatic(_) => true 
    case Jkendstatic(_) => true
    case Jktarget(_) => true
    case Jktargetexpr(_, _) => true
    case Jkfinally(jkstm) => jkstm.jkbreaksok(lbls)
    case Jkendfinally(_) => false
    case Jksyncstatement(jkexpr, jkstm) => jkstm.jkbreaksok(lbls)
  } }, kivthrow(lformat("jkbreaksok: type check failed for ~A", this)))
    
  // true if s contains an unlabelled break that is not inside a nested loop or switch
  private def has_unlabelled_jkbreak(s: Jkstatement): Boolean = s match {
    // Nested loops and switches are not searched, because an unlabelled break inside them ends the
    // inner construct, not the loop being examined.
    case Jkwhile(_, _) | Jkdo(_, _) | Jkfor(_, _, _) | Jkforinit(_, _, _, _) |
         Jkenhancedfor(_, _) | Jkswitch(_, _) => false
    case Jkblock(jkstms) => jkstms.exists(has_unlabelled_jkbreak)
    case Jkif(_, jkstm1, jkstm2) => has_unlabelled_jkbreak(jkstm1) || has_unlabelled_jkbreak(jkstm2)
    case Jklabel(_, jkstm) => has_unlabelled_jkbreak(jkstm)
    case Jktry(jkstm1, jkcatches, jkstm2) => has_unlabelled_jkbreak(jkstm1) ||
      jkcatches.exists(c => has_unlabelled_jkbreak(c.jkstm)) || has_unlabelled_jkbreak(jkstm2)
    case Jkcatches(jkcatches) => jkcatches.exists(c => has_unlabelled_jkbreak(c.jkstm))
    case Jkfinally(jkstm) => has_unlabelled_jkbreak(jkstm)
    case Jksyncstatement(_, jkstm) => has_unlabelled_jkbreak(jkstm)
    // Only a break to jk.empty_label counts as unlabelled.
    case Jkbreak(jklabel) => jklabel == jk.empty_label
    case _ => false
  }

  // true if every return statement inside returns a value matching ty, otherwise an error is raised
  def primtcreturn_insideloop(ty: Jktype): Boolean = { 
    // Every collected return must carry a value whose type fits ty under ptc_mic, so a bare return
    // fails the check. When no return is collected the result is true.
    val rets = self.get_jkreturns
    val okp = rets.forall((x: Jkstatement) =>
      x.jkreturnexprp && autoboxing.ptc_mic(x.jkexpr.jktype.expr, ty.expr))
    if (okp) true else
    kivthrow(lformat("primtcReturn-insideloop: contains a bad return statement ~A", rets))
  }

  /**
   * True when every path through the statement ends in a value return or a throw. A value return
   * of the wrong type raises an error instead of returning false.
   */
  def primtcreturn_jkstm(ty: Jktype): Boolean = self match {
    case Jkblock(jkstms) => primtc.primtcreturn_jkstms(jkstms, ty)
    case Jklocvardeclstm(_, _, _, _) => false
    case Jklocalclassstm(_) => false
    case Jkexprstatement(_) => false
    case Jkif(jkexpr, jkstm1, jkstm2) => jkstm1.primtcreturn_jkstm(ty) && jkstm2.primtcreturn_jkstm(ty) 
    // A labelled statement returns only if its body returns and nothing breaks out to its label.
    case Jklabel(jklabel1, jkstm) => 
      !jkstm.has_jkbreak(jklabel1) && jkstm.primtcreturn_jkstm(ty)
    // A loop counts as returning only when it cannot end normally: its condition is literally
    // jk.jktrue, no unlabelled break leaves it, and every return inside fits ty. Example: while
    // (true) { if (c) return e; } gives true.
    case Jkwhile(jkexpr, jkstm) => 
      (jkexpr.is_basic_jexpr && jkexpr.get_basic_jexpr == jk.jktrue) &&  
      !has_unlabelled_jkbreak(jkstm) && jkstm.primtcreturn_insideloop(ty)
    case Jkdo(jkstm, jkexpr) =>
      (jkexpr.is_basic_jexpr && jkexpr.get_basic_jexpr == jk.jktrue) &&
      !has_unlabelled_jkbreak(jkstm) && jkstm.primtcreturn_insideloop(ty)
    case Jkfor(jkexpr, jkexprs, jkstm) => 
      (jkexpr.is_basic_jexpr && jkexpr.get_basic_jexpr == jk.jktrue) &&
      !has_unlabelled_jkbreak(jkstm) && jkstm.primtcreturn_insideloop(ty)
    case Jkforinit(jkforinit1, jkfortest, jkforupdate, jkstm) =>
      // An empty for test is treated like true, so only the break and return conditions apply.
      if (! jkfortest.isEmpty)      
    	(jkfortest.head.is_basic_jexpr && jkfortest.head.get_basic_jexpr == jk.jktrue) && 
    	!has_unlabelled_jkbreak(jkstm) && jkstm.primtcreturn_insideloop(ty)
      else 
      	!has_unlabelled_jkbreak(jkstm) && jkstm.primtcreturn_insideloop(ty)
    case Jkenhancedfor(jkforvardef, jkstm) => false
    // A switch returns only when its body is a block containing a default label, shown by an empty
    // label list, and the case list as a whole returns.
    case Jkswitch(jkexpr, jkstm) => 
      jkstm.jkblockp && 
      jkstm.jkstms.exists(x => x.jkswitchlabelp && x.jkswitchlabels.isEmpty) &&
      primtc.primtcreturn_jkstms(jkstm.jkstms, ty) 
      
    case Jkswitchlabel(jkswitchlabels) => false 
    case Jkbreak(jklabel) => false
    case Jkcontinue(jklabel) => false
    case Jkreturn => false 
    case Jkreturnexpr(jkexpr) =>
      if (!autoboxing.ptc_mic(jkexpr.jktype.expr, ty.expr))
        kivthrow(lformat("primtcReturn-jkstm: returned type ~A does not match expected " +
            "type ~A in~%     ~A", jkexpr.jktype, ty, this)) 
      true      
    case Jkthrow(jkexpr) => true
    // All returns anywhere in the try must fit ty. It then returns if the try block and every
    // catch body return, or if the finally part returns.
    case Jktry(jkstm1, jkcatches, jkstm2) => 
      primtcreturn_insideloop(ty) && 
      (jkstm1.primtcreturn_jkstm(ty) && jkcatches.forall(c => c.jkstm.primtcreturn_jkstm(ty)) 
       || jkstm2.primtcreturn_jkstm(ty))  
    case Jkcatches(cs) => false
    case Jkstatic(_) => false
    case Jkendstatic(_) => false
    case Jktarget(_) => false 
    case Jktargetexpr(_, _) => false
    case Jkfinally(jkstm) => jkstm.primtcreturn_jkstm(ty)
    case Jkendfinally(_) => false
    case Jksyncstatement(jkexpr, jkstm) => jkstm.primtcreturn_jkstm(ty)
  } 
  
  
   // Checks every return in the statement against ty without requiring that a return is reached. A
   // bare return passes only when ty is jk.jkvoid, and a value return that does not fit raises an
   // error.
   def primtcreturnsok_jkstm(ty: Jktype): Boolean = self match {
    case Jkblock(jkstms) => jkstms.forall(_.primtcreturnsok_jkstm(ty))
    case Jklocvardeclstm(_, _, _, _) => true
    case Jklocalclassstm(_) => true
    case Jkexprstatement(_) => true
    case Jkif(jkexpr, jkstm1, jkstm2) => jkstm1.primtcreturnsok_jkstm(ty) && jkstm2.primtcreturnsok_jkstm(ty) 
    case Jklabel(jklabel1, jkstm) => 
      jkstm.primtcreturnsok_jkstm(ty)
    case Jkwhile(jkexpr, jkstm) => 
      jkstm.primtcreturnsok_jkstm(ty)
    case Jkdo(jkstm, jkexpr) =>
      jkstm.primtcreturnsok_jkstm(ty)
    case Jkfor(jkexpr, jkexprs, jkstm) => 
      jkstm.primtcreturnsok_jkstm(ty)
    case Jkforinit(jkforinit1, jkfortest, jkforupdate, jkstm) =>
      jkstm.primtcreturnsok_jkstm(ty)
    case Jkenhancedfor(jkforvardef, jkstm) =>
      jkstm.primtcreturnsok_jkstm(ty)
    case Jkswitch(jkexpr, jkstm) => 
      jkstm.primtcreturnsok_jkstm(ty)
    case Jkswitchlabel(jkswitchlabels) => true 
    case Jkbreak(jklabel) => true
    case Jkcontinue(jklabel) => true
    case Jkreturn =>
      if(ty == jk.jkvoid) true else false
    case Jkreturnexpr(jkexpr) =>
      if (!autoboxing.ptc_mic(jkexpr.jktype.expr, ty.expr))
        kivthrow(lformat("primtcReturnsOk-jkstm: returned type ~A does not match expected " +
            "type ~A in~%     ~A", jkexpr.jktype, ty, this)) 
      true      
    case Jkthrow(jkexpr) => true
    case Jktry(jkstm1, jkcatches, jkstm2) =>
      jkstm1.primtcreturnsok_jkstm(ty) && 
      jkcatches.forall(c => c.jkstm.primtcreturnsok_jkstm(ty)) &&
      jkstm2.primtcreturnsok_jkstm(ty)
    case Jkcatches(cs) => cs.forall(_.jkstm.primtcreturnsok_jkstm(ty))
    case Jkstatic(_) =>  true
    case Jkendstatic(_) => true
    case Jktarget(_) => true 
    case Jktargetexpr(_, _) => true
    case Jkfinally(jkstm) => jkstm.primtcreturnsok_jkstm(ty)
    case Jkendfinally(_) => false
    case Jksyncstatement(jkexpr, jkstm) => jkstm.primtcreturnsok_jkstm(ty)
  } 

}

// Primtc for member declarations and type declarations
trait PrimtcJkmemberdeclaration { this: Jkmemberdeclaration =>
  /**
   * Per-member checks used by primtc.primtc_md; each returns error strings, and an empty list
   * means the member passed.
   */
  def primtc_fielddecl[A](c: A): List[String]
  def primtc_methoddecl(c: Expr): List[String]
  def primtc_constrdecl[A](c: A): List[String]
  def primtc_staticinitializer[A](c: A): List[String]
  def primtc_instanceinitializer[A](c: A): List[String]
}

trait PrimtcJktypedeclaration { self: Jktypedeclaration =>
  /**
   * Gathers member errors for each declaration kind, passing its class or interface name for
   * messages. The errors are joined, printed and shown, and the result is true only when there
   * were none. A kiv.basic.Usererror raised during the check is printed and shown the same way and
   * gives false; other exceptions are not caught here.
   */
  def primtc_td: Boolean = {
    try {
      val errs = self match { 
      case Jkclassdeclaration(_, jkclassname, _, _, jkclassbody) =>
        primtc.primtc_mds(jkclassname, jkclassbody)
        
      case Jkinnerclassdeclaration(_, jkclassname, _, _, jkclassbody) =>
        primtc.primtc_mds(jkclassname, jkclassbody)
      
      case Jklocalclassdeclaration(_, jkclassname, _, _, _, jkclassbody) =>
        primtc.primtc_mds(jkclassname, jkclassbody)
      
      case Jkanonclassdeclaration(_, jkclassname, _, _, _, jkclassbody) =>
        primtc.primtc_mds(jkclassname, jkclassbody)
      
      case Jkinterfacedeclaration(_, jkinterfacename, _, jkinterfacebody) =>
        primtc.primtc_mds(jkinterfacename, jkinterfacebody)
      
      case Jkinnerinterfacedeclaration(_, jkinterfacename, _, jkinterfacebody) =>
        primtc.primtc_mds(jkinterfacename, jkinterfacebody)
      
      case Jklocalinterfacedeclaration(_, jkinterfacename, _, _, jkinterfacebody) =>
        primtc.primtc_mds(jkinterfacename, jkinterfacebody)

      // Doc comments, package declarations and imports have no members and yield no errors.
      case Jkclassdoccomment(_) | Jkpackagedeclaration(_) | Jksingleimport(_) | Jkimportondemand(_) =>
        List()
      }
      if(!errs.isEmpty) {
        val str = concat(errs) 
        println(str)
        show_info(str)
      }
      errs.isEmpty
    }
    catch { case e: kiv.basic.Usererror => 
      val str = lformat("~A",e)
      println (str)
      show_info(str)
      false
    }
  }
}

trait PrimtcJktypedeclarationList { self: JktypedeclarationList =>
  /**
   * forall stops at the first declaration that fails, so later declarations are neither checked
   * nor reported; an empty list gives true.
   */
  def primtc_tds: Boolean = jktypedeclarationlist.forall((x: Jktypedeclaration) => x.primtc_td)
}
