/*
 * Translates Java unary, binary and increment/decrement operators into KIV expression terms.
 * binary_argumenttypes picks the type each operand of a binary Java expression is promoted to,
 * unboxing wrapper types first. The apply_ methods pass operands through jk.sb2int, build the
 * operator term, cast it to the target type and finish with jk.bint_conversion. Reference-sorted
 * operands make most of them call fail. Unknown operators or unsupported sorts raise kivthrow with
 * a formatted message.
 */
package kiv.java

import kiv.expr.Expr
import kiv.expr.exprconstrs.mkfctterm
import kiv.expr.exprfuns.{mkcon, mkdis, mkequiv, mkneg}
import kiv.expr.free.jop
import kiv.printer.prettyprint.lformat
import kiv.util.basicfuns.{fail, kivthrow}
import kiv.java.autoboxing.{boxing_conversion_primtype, is_boxed_typeexpr}
import kiv.java.javafct.{incdecopsort, is_incop, jkclassname_name}

object arithmetic {

  /**
   * Returns the pair of types that the left and right operands are converted to. Comparisons and
   * equalities promote both sides along boolean, double, float, long, else int. For example, "<"
   * with an int and a double gives two double types. Operators not matched below use the
   * expression's own type for both sides.
   */
  def binary_argumenttypes(e:Jkexpression) : (Jktype, Jktype) = {
    val bop = e.jkstring
    val l = e.jkexpr1
    val r = e.jkexpr2
    val lt = l.jktype
    val rt = r.jktype
    // A boxed operand is read as the sort name of its primitive counterpart, so wrappers promote
    // like primitives.
    val lso = if(is_boxed_typeexpr(lt.expr)) boxing_conversion_primtype(jkclassname_name(lt.expr))
    else lt.javatype2string
    val rso = if(is_boxed_typeexpr(rt.expr)) boxing_conversion_primtype(jkclassname_name(rt.expr))
    else rt.javatype2string

    // The sort string "reference" marks an operand with no primitive counterpart.
    val lrefp : Boolean = (lso == "reference")
    val rrefp : Boolean = (rso == "reference")

    val lprim = if(lrefp) lt else jk.mkprimjktype(lso)
    val rprim = if(rrefp) rt else jk.mkprimjktype(rso)

    // String concatenation treats both operands as Object.
    if(bop == "+string") (jk.object_jktype, jk.object_jktype)
    else
      if((bop == "==" || bop == "!=") &&
        lrefp && rrefp) /* arrays or interface types --> reference comparison */
        (jk.object_jktype, jk.object_jktype)
      else if(bop == "<<" || bop == ">>" || bop == ">>>" ||
        bop == "l<<" || bop == "l>>" || bop == "l>>>") (e.jktype, jk.int_jktype)
      else
      if(bop == "==" || bop == "!=" || bop == "<" || bop == ">" || bop == "<=" || bop == ">=" )  {
        if(lso == "boolean_type" || rso == "boolean_type") (jk.boolean_jktype, jk.boolean_jktype)
        else
        if(lso == "double_type" || rso == "double_type") (jk.mkprimjktype("double_type"), jk.mkprimjktype("double_type"))
        else { if(lso == "float_type" || rso == "float_type") (jk.mkprimjktype("float_type"), jk.mkprimjktype("float_type"))
        else { if(lso == "long_type" || rso == "long_type") (jk.mkprimjktype("long_type"), jk.mkprimjktype("long_type"))
        else (jk.mkprimjktype("int_type"), jk.mkprimjktype("int_type"))  }
        }
      }
      else (e.jktype, e.jktype)
  }

  /**
   * Fails on a reference sort. Otherwise it casts to ty and always calls bint_conversion with
   * true, whatever bintp holds.
   */
  def apply_primcast[A](e:Expr, ty:Jktype, bintp:A) : Expr = {
    val so = e.typ.toSort.sortsym.name
    if(so == "reference") fail
    jk.bint_conversion(jk.numcast2jktype(e,ty), true)
  }

  /**
   * Adds 1 for an increment operator and -1 otherwise as an int sum. It then casts that sum back
   * to the sort incdecopsort gives for o.
   */
  def apply_incdec_op(o:String, e:Expr, bintp:Boolean) : Expr = {
    val inc_op = if(is_incop(o)) jk.int2jk(1) else jk.int2jk(-1)
    val so = incdecopsort(o)
    val res = jk.numcast(Symbol(so), jk.int_op("+", jk.sb2int(e), inc_op))
    jk.bint_conversion(res, bintp)
  }

  def apply_unary_op(o:String, e:Expr, ty:Jktype, bintp:Boolean) : Expr = {
    val sube = jk.sb2int(e)
    val so = sube.typ.toSort.sortsym.name
    if(so == "reference") fail
    else
      // Only these sorts get a term; any other non-reference sort raises kivthrow.
      if(List("bool", "byte", "short", "int", "long").contains(so)) {
        val res = o match {
          // Logical not becomes a formula negation, while "~" is bitwise complement via bcompl.
          case "!" => mkneg(sube)
          case "~" => mkfctterm(jop("bcompl", List("int", "int")),
            List(sube))
          case "+" => sube
          // Arithmetic negation uses the int operator named "~", not the bitwise one.
          case "-" => mkfctterm(jop("~", List("int", "int")),
            List(sube))
          case _ => kivthrow(lformat("apply-unary-op: Unknown unary operator: ~A~%", o))
        }
        jk.bint_conversion(jk.numcast2jktype(res,ty), bintp)
      }
      else kivthrow(lformat("apply-unary-op: Unary operations not yet implemented for type ~A in ~A ~A.",
        so, o, e))
  }

  def apply_binary_op(o:String, e1:Expr, e2:Expr, ty:Jktype, bintp:Boolean) : Expr =  {
    val sube1 = jk.sb2int(e1)
    val sube2 = jk.sb2int(e2)
    val so1 = sube1.typ.toSort.sortsym.name
    val so2 = sube2.typ.toSort.sortsym.name
    // Only string concatenation and equality accept reference operands; every other operator fails
    // on them.
    if(List("+string", "==", "!=").contains(o)) ()
    else {
      if(so1 == "reference") fail
      if(so2 == "reference") fail
    }
    // Equality also fails when the two sorts would need autoboxing to compare.
    if(o == "==" || o == "!=") if(autoboxing.autoboxing_needed_sorts(so1, so2)) fail
    if(List("bool", "byte", "short", "int", "long", "reference", "string").contains(so1) &&
      List("bool", "byte", "short", "int", "long", "reference", "string").contains(so2)) {
      val res = o match {
        // Each operand is wrapped as a Java value and turned into a string before the string "+"
        // is applied.
        case "+string" => mkfctterm(jop("+", List("string", "string", "string")),
          List(jk.val2string(jk.mkjavavalue(sube1)),
            jk.val2string(jk.mkjavavalue(sube2))))
        case "==" => jk.mkjveq(sube1, sube2)
        case "!=" => mkneg(jk.mkjveq(sube1, sube2))
        case "+" => mkfctterm(jop("+", List("int", "int", "int")),
          List(sube1, sube2))
        case "-" => mkfctterm(jop("-", List("int", "int", "int")),
          List(sube1, sube2))
        case "*" => mkfctterm(jop("*", List("int", "int", "int")),
          List(sube1, sube2))
        case "/" => mkfctterm(jop("/", List("int", "int", "int")),
          List(sube1, sube2))
        case "%" => mkfctterm(jop("%", List("int", "int", "int")),
          List(sube1, sube2))
        case "<" => mkfctterm(jop("<", List("int", "int", "bool")),
          List(sube1, sube2))
        case ">" => mkfctterm(jop(">", List("int", "int", "bool")),
          List(sube1, sube2))
        // Less-or-equal and greater-or-equal use the Unicode relation symbols as operator names.
        case "<=" => mkfctterm(jop("\u2264", List("int", "int", "bool")),
          List(sube1, sube2))
        case ">=" => mkfctterm(jop("\u2265", List("int", "int", "bool")),
          List(sube1, sube2))
        case "&" => mkfctterm(jop("band", List("int", "int", "int")),
          List(sube1, sube2))
        case "^" => mkfctterm(jop("bxor", List("int", "int", "int")),
          List(sube1, sube2))
        case "|" => mkfctterm(jop("bor", List("int", "int", "int")),
          List(sube1, sube2))
        // Every shift, including the l-prefixed long ones, is typed int by int to int here.
        case "<<" => mkfctterm(jop("i<<", List("int", "int", "int")),
          List(sube1, sube2))
        case ">>" => mkfctterm(jop("i>>", List("int", "int", "int")),
          List(sube1, sube2))
        case ">>>" => mkfctterm(jop("i>>>", List("int", "int", "int")),
          List(sube1, sube2))
        case "l>>>" => mkfctterm(jop("l>>>", List("int", "int", "int")),
          List(sube1, sube2))
        case "l>>" => mkfctterm(jop("l>>", List("int", "int", "int")),
          List(sube1, sube2))
        case "l<<" => mkfctterm(jop("l<<", List("int", "int", "int")),
          List(sube1, sube2))
        // Boolean operators map to conjunction, negated equivalence for exclusive or, and
        // disjunction.
        case "&bool" => mkcon(sube1, sube2)
        case "^bool" => mkneg(mkequiv(sube1, sube2))
        case "|bool" => mkdis(sube1, sube2)
        case _ => kivthrow(lformat("apply-binary-op: Unknown binary operator: ~A~%", o))
      }
      // The raw term is cast to the target type ty, and bintp is then passed on to
      // bint_conversion.
      jk.bint_conversion(jk.numcast2jktype(res,ty), bintp)
    }
    else
      kivthrow(lformat("apply-binary-op: Binary operations not yet implemented for types ~A/~A in ~A ~A ~A.",
        so1, so2, e1, o, e2))
  }

}
