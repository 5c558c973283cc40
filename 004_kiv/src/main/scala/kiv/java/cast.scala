/*
 * Implements proof rules for Java reference casts and instanceof tests. Each rule has a
 * recognizer, a substitution that builds the premises, and thin wrappers handed to RuleGenerator.
 * The test functions run the recognizer on a sequent formula, and the rule functions call the
 * substitution. The substitution resolves the type declarations visible from the unit and returns
 * a jump goal plus two guarded premises.
 */
package kiv.java

import kiv.expr.{Expr, exprfuns}
import kiv.java.jk.{all_jktypedeclarations, globaltdsp, jjump_goal, jnormal_test, make_throw_stm, newjavaunit}
import kiv.kivstate.{Devinfo, Unitinfo}
import kiv.prog.progfct
import kiv.proof.{Goalinfo, Seq, Tree}
import kiv.java.hierarchy.jktypeex
import kiv.printer.prettyprint.lformat
import kiv.rule.{Fmapos, RuleGenerator, Rulearg, Rulerestarg, Ruleresult, Testresult}
import kiv.signature.globalsig.{bool_false, bool_true}
import kiv.util.basicfuns.{fail, orl, print_error_fail}

object cast {
  /********************************************* jcast *************************************************************************************/

 def jcast_subst[A](phi : Expr, fpos : Fmapos, fmas : A, unit_info : Unitinfo) = {
   val ju = phi.prog
   val stm = ju.jkstatement
   val s = ju.jkxov
   val tds = all_jktypedeclarations(ju, unit_info)
   val globalp = globaltdsp(ju)
   val level = unit_info.unitinfoname.name
   val rest_fma = phi.fma
   val xe = stm.jkexpr
   val asgp = xe.jklocvarassignp
   // For x = (T) e the cast sits one level down, while a bare cast is xe itself. These are the two
   // shapes accepted by is_jcast_fma.
   val cast = if (asgp) xe.jkexpr else xe
   val e = cast.jkexpr
   val ty = cast.jkcasttype
   val vali = e.get_basic_jexpr
   // Checked before any formula is built, so an undeclared cast type aborts the rule instead of
   // yielding premises.
   if (!jktypeex(ty, tds)) print_error_fail(lformat("jrefcast requires that the cast type ~A exists, but it does not!", ty))
   // Null needs no type, and any other value's type, looked up in state s, must exist at this
   // unit's level.
   val typeex_fma = exprfuns.mkdis(exprfuns.mkeq(vali, jk.nullref),
                    jk.typeexfma(level, jk.type_lookup(vali, s)))
   val assume_fma = (Nil, if (fpos.theloc.leftlocp) exprfuns.mkneg(typeex_fma) else typeex_fma)
   // The cast succeeds when the value is null or assignment-compatible with ty, and the negation
   // of this selects the exception premise.
   val res = exprfuns.mkdis(exprfuns.mkeq(vali, jk.nullref), jk.asg_compatible_fma(vali, ty, s, tds))

   // A failing cast is replaced by a throw of java.lang.ClassCastException, and the formula after
   // the program is kept.
   val new_phi_exc = progfct.mkprogfma(phi, newjavaunit(ju, make_throw_stm("java.lang.ClassCastException")), rest_fma)
   // On success x = (T) e becomes x = e with the variable's declared type. A bare cast changes
   // nothing, so only the remaining formula is kept.
   val new_phi_normal =
     if (asgp) progfct.mkprogfma(phi, newjavaunit(ju, JavaConstrs.mkjkexprstatement(JavaConstrs.mkjklocvarassign(xe.jkxov, e, xe.jktype))), rest_fma) else rest_fma
   // (0) a jump-formula for the current unit
   List(jjump_goal(s,rest_fma),
        // (1) phi/exc
        (List(jnormal_test(s), exprfuns.mkneg(res), typeex_fma), new_phi_exc),
        // (2) jcast
        (List(jnormal_test(s), res, typeex_fma), new_phi_normal) ) }

  def update_jcast(tree : Tree, goalinfo : Goalinfo, rulerestarg : Rulerestarg) =
     goalinfo.update_generic(tree, rulerestarg)

  def jcast_test_arg(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo, rulearg : Rulearg) : Testresult =   RuleGenerator.generic_test_arg((x : Expr, unit_info) => x.is_jcast_fma(unit_info), seq, goalinfo, devinfo, rulearg)
  def jcast_test(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Testresult =   RuleGenerator.generic_test((x : Expr, unit_info) => x.is_jcast_fma(unit_info), seq, goalinfo, devinfo)

  // The argument variant passes only the substitution, while the plain variant below also passes
  // the recognizer.
  def jcast_rule_arg(seq : Seq, goalinfo : Goalinfo, testresult:Testresult,  devinfo : Devinfo, rulearg : Rulearg) : Ruleresult =   
	RuleGenerator.genericx_rule_arg_pos("jcast", (x : Expr, fmapos, fmas, unit_info) => jcast_subst(x, fmapos, fmas, unit_info), seq, goalinfo, testresult, devinfo, rulearg)
  def jcast_rule(seq : Seq, goalinfo : Goalinfo, testresult:Testresult,  devinfo : Devinfo) : Ruleresult =   
	RuleGenerator.genericx_rule_pos("jcast", (x : Expr, unit_info) => x.is_jcast_fma(unit_info), (x : Expr, fmapos, fmas, unit_info) => jcast_subst(x, fmapos, fmas, unit_info), seq, goalinfo, testresult, devinfo)


  /********************************************* jinstanceof ***************************************************************************************/

  // any failure while inspecting the program yields false
  def is_jinstanceof_fma[A](phi : Expr, unit_info : A) =
  orl ({ if (phi.progfmap) {
           val ju = phi.prog
           if (ju.javaunitp) {
             val stm = ju.jkstatement
             if (stm.jkexprstatementp) {
               val xe = stm.jkexpr
               // As for casts, this accepts a bare instanceof or one assigned to a local variable.
               // The tested type is not checked here but in jinstanceof_subst.
               val e = if (xe.jkinstanceexprp) xe
                       else if (xe.jklocvarassignp && xe.jkexpr.jkinstanceexprp) xe.jkexpr
                       else fail
               e.jkexpr.is_basic_jexpr
             } else fail
           } else fail
         } else fail },
      false)

  // Mirrors jcast_subst but branches on the test outcome instead of throwing. Both premises keep a
  // program, with the instanceof replaced by a boolean literal.
  def jinstanceof_subst[A](phi : Expr, fpos : Fmapos, fmas : A, unit_info : Unitinfo) = {
    val ju = phi.prog
    val stm = ju.jkstatement
    val s = ju.jkxov
    val tds = all_jktypedeclarations(ju, unit_info)
    val globalp = globaltdsp(ju)
    val level = unit_info.unitinfoname.name
    val rest_fma = phi.fma

    val xe = stm.jkexpr
    val asgp = xe.jklocvarassignp
    val inst = if (asgp) xe.jkexpr else xe
    val e = inst.jkexpr
    val ty = inst.jkclasstype
    val vali = e.get_basic_jexpr
    if (!jktypeex(ty, tds))
      print_error_fail(lformat("jinstanceof requires that the tested type ~A exists, but it does not!", ty))
    val typeex_fma = exprfuns.mkdis(exprfuns.mkeq(vali, jk.nullref),
      jk.typeexfma(level, jk.type_lookup(vali, s)))
    val assume_fma = (Nil, if (fpos.theloc.leftlocp) exprfuns.mkneg(typeex_fma) else typeex_fma)
    // Unlike the cast, a null value makes the test false. It holds only for a non-null value that
    // is assignment-compatible with ty.
    val test_true = exprfuns.mkcon(exprfuns.mkneg(exprfuns.mkeq(vali, jk.nullref)),
                                   jk.asg_compatible_fma(vali, ty, s, tds))
    val test_false = exprfuns.mkneg(test_true)
    // For example, b = x instanceof T becomes b = true with b's declared type, and a bare test
    // becomes the literal statement true.
    val new_phi_true = {
      val new_e = JavaConstrs.mkjkliteralexpr(bool_true, jk.boolean_jktype)
      val new_stm = JavaConstrs.mkjkexprstatement(if (asgp) JavaConstrs.mkjklocvarassign(xe.jkxov, new_e, xe.jktype) else new_e)
      progfct.mkprogfma(phi, jk.newjavaunit(ju, new_stm), rest_fma)
    }
    val new_phi_false = {
      val new_e = JavaConstrs.mkjkliteralexpr(bool_false, jk.boolean_jktype)
      val new_stm = JavaConstrs.mkjkexprstatement(if (asgp) JavaConstrs.mkjklocvarassign(xe.jkxov, new_e, xe.jktype) else new_e)
      progfct.mkprogfma(phi, jk.newjavaunit(ju, new_stm), rest_fma)
    }
    // (0) a jump-formula for the current unit
    List(jjump_goal(s, rest_fma),
      // (1) phi/true
      (List(jnormal_test(s), test_true, typeex_fma), new_phi_true),
      // (2) phi/false
      (List(jnormal_test(s), test_false, typeex_fma), new_phi_false))
  }

  def update_jinstanceof(tree : Tree, goalinfo : Goalinfo, rulerestarg : Rulerestarg) =
     goalinfo.update_generic(tree, rulerestarg)

  // Same wiring as the jcast functions, except that the recognizer is defined in this object
  // rather than on Expr.
  def jinstanceof_test_arg(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo, rulearg : Rulearg) : Testresult =   
    RuleGenerator.generic_test_arg((x : Expr, unit_info) => is_jinstanceof_fma(x, unit_info), seq, goalinfo, devinfo, rulearg)
  def jinstanceof_test(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Testresult =   
    RuleGenerator.generic_test((x : Expr, unit_info) => is_jinstanceof_fma(x, unit_info), seq, goalinfo, devinfo)

  def jinstanceof_rule_arg(seq : Seq, goalinfo : Goalinfo, testresult:Testresult,  devinfo : Devinfo, rulearg : Rulearg) : Ruleresult =   
    RuleGenerator.genericx_rule_arg_pos("jinstanceof", (x : Expr, fmapos, fmas, unit_info) => jinstanceof_subst(x, fmapos, fmas, unit_info), seq, goalinfo, testresult, devinfo, rulearg)
  def jinstanceof_rule(seq : Seq, goalinfo : Goalinfo, testresult:Testresult,  devinfo : Devinfo) : Ruleresult =   
    RuleGenerator.genericx_rule_pos("jinstanceof", (x : Expr, unit_info) => is_jinstanceof_fma(x, unit_info), (x : Expr, fmapos, fmas, unit_info) => jinstanceof_subst(x, fmapos, fmas, unit_info), seq, goalinfo, testresult, devinfo)

}
