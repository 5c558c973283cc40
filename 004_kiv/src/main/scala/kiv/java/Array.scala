/*
 * Symbolic-execution rules for three Java array statements: element access or assignment (jarray),
 * creation with explicit sizes (jnewarray) and creation from an initializer list (jarrayinit). For
 * each rule, an is_*_fma predicate checks the statement's shape. A *_subst function turns the
 * program formula into a list of (added hypotheses, new goal formula) pairs, one for each case.
 * The *_test, *_rule and update_* wrappers pass these functions to the generic rule generator
 * under the rule's name. The new_store_modelp flag chooses which store function symbols the
 * generated formulas use, "context" based or "store" based.
 */
package kiv.java

import kiv.expr.Expr
import kiv.expr.exprconstrs.{mkfctterm, mkpred}
import kiv.expr.exprfuns.{mkcon, mkdis, mkeq, mkneg}
import kiv.expr.formulafct.{mk_conjunction, mk_disjunction}
import kiv.expr.free.jop
import kiv.expr.typefuns.mksort
import kiv.expr.variables.get_new_vars_if_needed
import kiv.kivstate.Devinfo
import kiv.kivstate.Unitinfo
import kiv.prog.progconstrs.mkjavaunit
import kiv.prog.progfct.mkprogfma
import kiv.proof.{Goalinfo, Seq, Tree}
import kiv.rule.{Fmapos, Rulearg, Rulerestarg, Ruleresult, Testresult}
import kiv.rule.RuleGenerator.{generic_test, generic_test_arg, genericx_rule_arg_pos, genericx_rule_pos}
import kiv.signature.defnewsig.newxov
import kiv.util.basicfuns.{fail, orl}
import kiv.java.JavaConstrs.{mkjkexprstatement, mkjklocvaraccess, mkjklocvarassign}
import kiv.java.javafct.{classname2jk, new_store_modelp}
import kiv.java.autoboxing.needs_autoboxing_fma

object array {

/**
 * Accepts a Java unit whose expression statement is b[i] or b[i] := v, possibly as the right side
 * of one local variable assignment, with every operand a basic expression. A failed shape check
 * calls fail(), and the second alternative given to orl then yields false. Formulas that need
 * autoboxing are rejected before any check.
 */
def is_jarray_fma(phi : Expr, unit_info : Unitinfo) : Boolean = orl(
() => if (needs_autoboxing_fma(phi)) false else {
 if(! (phi.progfmap)) fail()
 val ju = phi.prog
 if(! (ju.javaunitp)) fail()
 val stm = ju.jkstatement
 if(! (stm.jkexprstatementp)) fail()
 val e = stm.jkexpr

 e.jkarrayaccessp && e.jkexpr1.is_basic_jexpr && e.jkexpr2.is_basic_jexpr ||
 e.jkarrayassignp && e.jkexpr1.is_basic_jexpr && e.jkexpr2.is_basic_jexpr && e.jkexpr3.is_basic_jexpr ||
 e.jklocvarassignp && {val ee = e.jkexpr
   ee.jkarrayaccessp && ee.jkexpr1.is_basic_jexpr && ee.jkexpr2.is_basic_jexpr ||
   ee.jkarrayassignp && ee.jkexpr1.is_basic_jexpr && ee.jkexpr2.is_basic_jexpr && ee.jkexpr3.is_basic_jexpr
 }},
() => false)

/**
 * Builds the store key for element i of array r. Under the new store model this is r paired with a
 * field spec naming "*Array*", the element type taken from r's type, and i as a field. Otherwise
 * jk.mkrefkey is used.
 */
def mk_array_index(r: Expr, i: Expr): Expr = {
  if(new_store_modelp) {
    // elem_type = .type(.type(r))
    val elem_type = mkfctterm(jop(".type", List("javatype", "javatype")), List(mkfctterm(jop(".type", List("reference", "javatype")), List(r))))
    // r × mkfs("*Array*", elem_type, .field(i))
    mkfctterm(jop("×",List("reference", "fieldspec", "refkey")), List(r, mkfctterm(jop("mkfs",List("classname", "javatype", "fieldOrIndex", "fieldspec")), List(classname2jk("*Array*"), elem_type, mkfctterm(jop(".field",List("int", "fieldOrIndex")), List(i))))))
  } else
    jk.mkrefkey(r,i)
}

/**
 * Returns the case split in a fixed order: abrupt-mode jump, null array, index out of range, any
 * ArrayStoreException case, then normal execution.
 */
def jarray_subst(phi : Expr, fpos : Fmapos, fmas : List[Expr], unit_info : Unitinfo) : List[(List[Expr], Expr)] = {
 val p = phi.prog
 val s = p.jkxov
 val tds = jk.all_jktypedeclarations(p, unit_info)
 val global_tdsp = jk.globaltdsp(p)
 val level = unit_info.unitinfoname.name
 val rest_fma = phi.fma
 val e = p.jkstatement.jkexpr
 val asgp = e.jklocvarassignp
 val bad_vars = jk.jkbadvars(phi, fmas)

 val jump_go = jk.jjump_goal(s, rest_fma)
 // The array reference sits one level deeper when the access or assignment is wrapped in a local
 // variable assignment.
 val invo = if (asgp) e.jkexpr.jkexpr1.get_basic_jexpr else e.jkexpr1.get_basic_jexpr
 val ju_fma = jk.jnormal_test(s)
 val null_go = jk.make_nullpointer_goal(invo, rest_fma, phi)
 val nu_eq = mkneg(jk.mkjkeq(invo, jk.null_object, s))

 val jindex = if (asgp) e.jkexpr.jkexpr2 else e.jkexpr2
 val index = jindex.get_basic_jexpr
 val iind = jk.jv2val(jk.mkjavavalue(index), "int")
 // ok_ind states 0 ≤ i < length. For an array of length 3, i = 2 satisfies it, while i = 3 or i =
 // -1 falls into index_go. Under the new model the length comes from the reference's type,
 // otherwise from looking up length_key in s.
 val ok_ind = mkcon(jk.int_cmp("≤", jk.int2jk(0), iind), jk.int_cmp("<", iind,
  if(new_store_modelp)
    mkfctterm(jop(".length",List("javatype","int")), List(mkfctterm(jop(".type",List("reference","javatype")),List(invo))))
  else jk.jv2val(jk.mklookupexpr(invo, jk.length_key, s), "int")))
 // In normal mode with a non-null reference and the index out of range, the statement is replaced
 // by a throw of ArrayIndexOutOfBoundsException in the same store.
 val index_go = {val stm3 = jk.make_throw_stm("java.lang.ArrayIndexOutOfBoundsException")
 val phi3 = mkprogfma(phi, jk.makejavaunit(s, tds, global_tdsp, stm3), rest_fma);
 val fmas3 = List(ju_fma, nu_eq,mkneg(ok_ind))
 (fmas3, phi3)}

 val fmas4 = List(ju_fma, nu_eq, ok_ind)
 val rk = mk_array_index(invo,iind)
 // A bare access changes no state, so the normal case keeps the rest formula unchanged.
 if (e.jkarrayaccessp) {  // array access
  List(jump_go, null_go, index_go,
  (fmas4,  rest_fma))
 } else if (asgp && e.jkexpr.jkarrayaccessp) {
  // k: v:= b[iexpr]
  val old_vars = List(e.jkxov)
  val elem_ty = e.jkexpr.jktype.expr
  val new_vars = get_new_vars_if_needed(old_vars, bad_vars)
  val new_rest = rest_fma.replace(old_vars, new_vars, false)
  val new_var = new_vars.head
  val mklookup = jk.mklookupexprkey(rk, s)
  val ct_mklookup = jk.coerce2jtype(mklookup, elem_ty)
  val the_eq = mkeq(new_var, jk.select_from_javavalue(ct_mklookup,new_var.typ.toSort.sortsym.name))
  List(jump_go, null_go, index_go,
    (the_eq :: fmas4, new_rest))
 } else {  //usual array-assignment
 // k:b[iexpr2] :=  expr3
 val asgasgp = e.jklocvarassignp
 val asg = if (asgasgp) e.jkexpr else e
 val rh_side = asg.jkexpr3

 // When compatibility formulas exist, only the first is used, and its negation leads to a goal
 // that throws ArrayStoreException.
 val co_fmas = jk.arrayasgcomp_fma(rh_side.get_basic_jexpr, asg.jkexpr1.get_basic_jexpr, s, tds)
 val array_ref = asg.jkexpr1.get_basic_jexpr
 val storeex_goals = if (co_fmas.isEmpty) Nil else {
  val goal = jk.make_throw_goal("java.lang.ArrayStoreException", phi)
  val ioth = (mkneg(co_fmas.head) :: fmas4, goal)
  List(ioth)
 }
 // The store variable s is replaced by a fresh one, which the_eq defines as s with the converted
 // value put at the element key.
 val old_vars = List(s)
 val new_vars = get_new_vars_if_needed(old_vars, bad_vars)
 val new_rest = rest_fma.replace(old_vars, new_vars, false)
 var rh_val = rh_side.get_basic_jexpr
 // The right-hand value is converted to the array's element type before it is stored.
 rh_val = jk.apply_primitive_conversion(rh_val, jk.jkelemtype(asg.jkexpr1.jktype.expr)) 
 val put_val = jk.mkjavavalue(rh_val)
 val the_eq = mkeq(new_vars.head, jk.mkputexprkey(rk, put_val, s))

 val fmas5 = the_eq :: co_fmas ::: fmas4

 // For a nested assignment the outer variable still receives the right-hand expression, run in the
 // new store. Otherwise the statement is finished and only the renamed rest formula remains.
 val new_asg = if (asgasgp) mkjklocvarassign(e.jkxov, asg.jkexpr3, e.jktype) else asg
 val new_phi = if (asgasgp) mkprogfma(phi, jk.makejavaunit(new_vars.head, tds, global_tdsp, mkjkexprstatement(new_asg)), new_rest) else new_rest
 // For reference-typed values, each of the array and the value must be null or satisfy typeexfma
 // at this unit's level. This condition is added as a hypothesis and also as its own goal with no
 // hypotheses, negated when the rule position is on the left of the sequent.
 val refp = rh_side.jktype.is_referencetype_not_void
 val typeex_fma = if (refp) List(
mkcon(mkdis(mkeq(array_ref, jk.nullref), jk.typeexfma(level, jk.type_lookup(array_ref, s))),
      mkdis(mkeq(rh_val, jk.nullref), jk.typeexfma(level, jk.type_lookup(rh_val, s))))) else Nil
 val typeex_go = if (refp)
  List((Nil,
	if (fpos.theloc.leftlocp) mkneg(typeex_fma.head) else typeex_fma.head)) else Nil
  List(jump_go, null_go, index_go) ::: storeex_goals ::: List((fmas5 ::: typeex_fma, new_phi))
 }
}

/**
 * Delegates the goal-info update to the generic update for this rule.
 */
def update_jarray(x0 : Tree, x1 : Goalinfo, x2 : Rulerestarg) : List[Goalinfo] = {
 x1.update_generic(x0, x2)
}

/**
 * The argument and no-argument variants of the test and rule use is_jarray_fma and jarray_subst.
 */
def jarray_test_arg(x0 : Seq, x1 : Goalinfo, x2 : Devinfo,
 x3 : Rulearg) : Testresult =
 generic_test_arg(is_jarray_fma)(x0, x1, x2, x3)
def jarray_test(x0 : Seq, x1 : Goalinfo, x2 : Devinfo) : Testresult =
 generic_test(is_jarray_fma)(x0, x1, x2)

def jarray_rule_arg(x0 : Seq, x1 : Goalinfo, x2 : Testresult,
 x3 : Devinfo, x4 : Rulearg) : Ruleresult =
 genericx_rule_arg_pos("jarray", jarray_subst)(x0, x1, x2, x3, x4)
def jarray_rule(x0 : Seq, x1 : Goalinfo, x2 : Testresult,
 x3 : Devinfo) : Ruleresult =
 genericx_rule_pos("jarray", is_jarray_fma, jarray_subst)(x0, x1, x2, x3)

/**
 * Accepts a new-array expression whose size expressions are all basic, either alone or as the
 * right side of a local variable assignment.
 */
def is_jnewarray_fma(phi : Expr, unit_info : Unitinfo) : Boolean = orl(
() => if (needs_autoboxing_fma(phi)) false else {
 if(! (phi.progfmap)) fail()
 val ju = phi.prog
 if(! (ju.javaunitp)) fail()
 val stm = ju.jkstatement
 if(! (stm.jkexprstatementp)) fail()
 val e = stm.jkexpr
 e.jknewarrayexprp && e.jkexprs.forall(_.is_basic_jexpr) ||
 e.jklocvarassignp && {val ee = e.jkexpr
  ee.jknewarrayexprp && ee.jkexprs.forall(_.is_basic_jexpr)
 }},
() => false)

/**
 * Builds a list term from li. An empty list gives niler and one element gives mklister(x). Longer
 * lists are folded left with appender, so [a,b,c] becomes (mk(a)+mk(b))+mk(c).
 */
def mklist2list(li: List[Expr], niler: Expr, mklister: Expr, appender: Expr): Expr =
  if(li.isEmpty)
    niler
  else {
    val args = li.map { case x => mkfctterm(mklister, List(x)) }
    if(1==args.length) args.head
    else args.tail.foldLeft(args.head){case (res, a) => mkfctterm(appender,List(res,a)) }
  }

/**
 * States that r is new in s and that s0 is s extended by r. Under the new model, r's type is also
 * fixed as mkarraytype of ty and len.
 */
def add_new_onedim_array_fmas(r : Expr, s : Expr, s0 : Expr, ty : Expr, len : Expr) : List[Expr] =
if(new_store_modelp) {
 val new_r  = r
 val new_fma1 = jk.jknewref(new_r, s)
 // fma2: s0 = add(r,s)
 val new_fma2 = mkeq(s0, mkfctterm(jop("add", List("reference", "context", "context")), List(new_r, s)))
 val new_fma3 = mkeq(mkfctterm(jop(".type", List("reference", "javatype")), List(new_r)),
                     mkfctterm(jop("mkarraytype", List("javatype", "int", "javatype")), List(ty, len)))
 List(new_fma1, new_fma2, new_fma3)
} else {
 val new_fma1 = jk.jknewref(r, s)
 // fma2: s0 = addarray(r, ty, len, s)
 val new_fma2 = mkeq(s0, mkfctterm(jop("addarray", List("reference", "javatype", "int", "store", "store")), List(r, ty, len, s)))
 List(new_fma1, new_fma2)
}

/**
 * Allocates r together with refs for all sub-arrays, with s0 given by addArrays or addarrays over
 * the sizes se and dims. The new model adds only the fitsArrays condition. The old model instead
 * requires r and refs to be new, r not in refs, and the count of r+refs to equal countrefs(se).
 */
def add_new_multidim_array_fmas(r : Expr, refs : Expr, s : Expr, s0 : Expr, ty : Expr, se : Expr, dims : Expr) : List[Expr] = {
  val newp = new_store_modelp
  val str = if(newp) "context" else "store"
  val r_plus_refs = mkfctterm(jop("+", List("reference", "references", "references")), List(r,refs));
  val new_fma2 = mkeq(s0, mkfctterm(jop(if(newp)"addArrays" else "addarrays",
                                        List("references", "javatype", "intlist", "int", str, str)),
                                    List(r_plus_refs, ty, se, dims, s)))
  if(newp) {
    val new_fma3 = mkpred(jop("fitsArrays", List("references", "javatype", "intlist", "int", "context", "bool")), List(r_plus_refs, ty, se, dims, s))
    List(new_fma2,new_fma3)
  } else {
    val new_fma1 = jk.jknewref(r, s)
    val new_fma3 = mkfctterm(jop("is_newref_list", List("references", "store", "bool")), List(refs,s))
    val new_fma4 = mkneg(mkfctterm(jop("∈",List("reference","references","bool")), List(r,refs)))
    // #(r+refs) = countrefs(se)
    val new_fma5 = mkeq(mkfctterm(jop("n→i", List("nat", "int")), List(mkfctterm(jop("#", List("references", "nat")), List(r_plus_refs)))),
                          mkfctterm(jop("countrefs", List("intlist", "int")), List(se)))
    List(new_fma1, new_fma2, new_fma3, new_fma4, new_fma5)
  }
}

/**
 * Produces three cases: the jump goal, a negative size that throws NegativeArraySizeException, and
 * normal allocation.
 */
def jnewarray_subst[A] (phi : Expr, fma_pos: A, fmas : List[Expr], unit_info : Unitinfo) : List[(List[Expr], Expr)] = {
  val stm = phi.prog.jkstatement
  val s = phi.prog.jkxov
  val tds = phi.prog.jktypedeclarations
  val rest_fma = phi.fma
  val e = stm.jkexpr
  val the_expr = if (e.jklocvarassignp) e.jkexpr else e
  val ty = the_expr.jktype
  var bad_vars = jk.jkbadvars(phi, fmas)
  val the_type = the_expr.jkclasstype.expr
  val size_jkexprs = the_expr.jkexprs
  // The one-dimensional formulas apply only for exactly one size and zero extra dimensions, as in
  // new int[n]. Every other shape uses the multidimensional formulas.
  val t1dimp = 1 == size_jkexprs.length && 0 == the_expr.jdims
  val size_exprs = size_jkexprs.map (se => jk.sb2int(se.jkexpr2expr(s)))
  // [se1,...,sen]: intlist
  val size_list = mklist2list(size_exprs, jop("[]",List("intlist")),
                              jop("'",List("int","intlist")),
                              jop("+",List("intlist","intlist","intlist")))
  val dims = jk.int2jk(the_expr.jdims)
  val prim_type = !the_type.is_class_type

  val ju_fmas = List(jk.jnormal_test(s))
  val ju_goals = List(jk.jjump_goal(s, rest_fma))
  // less_fma holds if any size is negative. notless_fma, the conjunction of the negated
  // comparisons, guards the allocation case.
  val less_fmas = size_exprs.map{case se => jk.int_cmp("<", se, jk.int2jk(0))}
  val less_fma = mk_disjunction(less_fmas)
  val notless_fma = mk_conjunction(less_fmas.map{sle => mkneg(sle)})   // : fma
  val error_phi = mkprogfma(phi, mkjavaunit(s, tds, jk.make_throw_stm("java.lang.NegativeArraySizeException")), rest_fma)

  // Each fresh variable is chosen after the previous one has been added to the excluded set, so r,
  // refs and the new store never coincide.
  val new_ref = newxov("r", mksort(Symbol("reference")).toType, false, bad_vars)
  val new_refs = newxov("refs", mksort(Symbol("references")).toType, false, new_ref :: bad_vars)
  bad_vars = new_refs :: new_ref :: bad_vars

  val old_vars = List(s)
  val new_vars = get_new_vars_if_needed(old_vars, bad_vars)
  val new_s = new_vars.head
  // When the creation is the right side of a local variable assignment, the program becomes the
  // assignment of the new reference. Otherwise the program is dropped.
  val phi1= if (e.jklocvarassignp) {
                 // replace expression with the new reference
                   mkprogfma(phi,
                   mkjavaunit(s, tds, mkjkexprstatement(mkjklocvarassign(e.jkxov,
                                mkjklocvaraccess(new_ref, ty), ty))), rest_fma)
              } else rest_fma
  // Renaming s in the continuation makes it run in new_s, which the allocation formulas define
  // from s.
  val add_array_phi = phi1.replace(old_vars, new_vars, false)
  val add_array_fmas : List[Expr] =
    if(t1dimp) add_new_onedim_array_fmas(new_ref, s, new_s, the_type, size_exprs.head)
    else add_new_multidim_array_fmas(new_ref, new_refs, s, new_s, the_type, size_list, dims)

  ju_goals ::: List((ju_fmas ::: List(less_fma), error_phi),
                       (ju_fmas ::: notless_fma :: add_array_fmas,
                           add_array_phi))
}

def update_jnewarray(x0 : Tree, x1 : Goalinfo, x2 : Rulerestarg) : List[Goalinfo] = {
 x1.update_generic(x0, x2)
}

def jnewarray_test_arg(x0 : Seq, x1 : Goalinfo, x2 : Devinfo,
 x3 : Rulearg) : Testresult =
 generic_test_arg(is_jnewarray_fma)(x0, x1, x2, x3)
def jnewarray_test(x0 : Seq, x1 : Goalinfo, x2 : Devinfo) : Testresult =
 generic_test(is_jnewarray_fma)(x0, x1, x2)

def jnewarray_rule_arg(x0 : Seq, x1 : Goalinfo, x2 : Testresult,
 x3 : Devinfo, x4 : Rulearg) : Ruleresult =
 genericx_rule_arg_pos("jnewarray", jnewarray_subst _)(x0, x1, x2, x3, x4)
def jnewarray_rule(x0 : Seq, x1 : Goalinfo, x2 : Testresult,
 x3 : Devinfo) : Ruleresult =
 genericx_rule_pos("jnewarray", is_jnewarray_fma, jnewarray_subst _)(x0, x1, x2, x3)

/**
 * Requires the statement to be a local variable assignment whose right side is an array
 * initializer with basic elements, possibly through one more nested local variable assignment.
 */
def is_jarrayinit_fma(phi : Expr, unit_info : Unitinfo) : Boolean = orl(
() => if (needs_autoboxing_fma(phi)) false else {
 if(! (phi.progfmap)) fail()
 val ju = phi.prog
 if(! (ju.javaunitp)) fail()
 val stm  = ju.jkstatement
 if(! (stm.jkexprstatementp)) fail()
 val xe = stm.jkexpr
 if(! (xe.jklocvarassignp)) fail()
 val e = xe.jkexpr
 e.jkvarinitarrayp && e.jkexprs.forall(_.is_basic_jexpr) ||
 e.jklocvarassignp && {val ee = e.jkexpr; ee.jkvarinitarrayp && ee.jkexprs.forall(_.is_basic_jexpr)}
},
() => false)

// formulas describing the freshly allocated and initialized array r in s0
def add_new_arrayinit_fmas(r : Expr, args : Expr, i : Int, s : Expr, s0 : Expr, jkty : Jktype) : List[Expr] = {
  // The element type is read from the first argument of the array type term, and argsso selects
  // the list sort used in the add symbol's signature.
  val ty = jkty.expr
  val elemty = ty.termlist.head
  val argsso =  args.typ.toSort.sortsym.name
  val newp = new_store_modelp
  val new_fma1 = jk.jknewref(r, s)
  // s0 = addArray(r, args, s) or s0 = addarray(r, elemty, args, s)
  val add_expr = if(newp)
                   mkfctterm(jop("addArray", List("reference", argsso,"context", "context")), List(r, args, s))
                 else mkfctterm(jop("addarray", List("reference", "javatype", argsso, "store", "store")), List(r, elemty, args, s))
  val new_fma2 = mkeq(s0, add_expr)
  val new_fmas3 = if(newp) {
                    // r.type = mkarraytype(elemty, i)
                    val new_fmas30 =
                      mkeq(mkfctterm(jop(".type", List("reference", "javatype")), List(r)),
                           mkfctterm(jop("mkarraytype", List("javatype", "int", "javatype")), List(elemty, jk.int2jk(i))))
                    List(new_fmas30)
                  } else Nil
 new_fmas3 ::: List(new_fma1, new_fma2)
}


/**
 * Produces only two cases, the jump goal and normal execution, because initialization has no
 * exception case.
 */
def jarrayinit_subst[A] (phi : Expr, fma_pos : A, fmas : List[Expr], unit_info : Unitinfo) : List[(List[Expr], Expr)] = {
 val stm  = phi.prog.jkstatement
 val s = phi.prog.jkxov
 val tds = phi.prog.jktypedeclarations
 val rest_fma = phi.fma
 var bad_vars = jk.jkbadvars(phi, fmas)
 val e = stm.jkexpr
 // the_expr is the innermost assignment, whose right side is the initializer. e stays the outer
 // wrapper when assignments are nested.
 val asgasgp =  e.jkexpr.jklocvarassignp
 val the_expr = if (asgasgp) e.jkexpr else e
 val ty = the_expr.jktype
 val inits = the_expr.jkexpr.jkexprs
 val res_ty = the_expr.jkexpr.jktype
 val elem_ty = jk.jkelemtype(res_ty.expr)
 // A single initializer of abstract type is used directly as the value list instead of building
 // one element by element.
 val abstractp = 1 == inits.length && inits.head.jktype.is_abstract_jktype
 // [v1,...,vn]: javavalues
 val init_exprs = if(abstractp) Nil else
                     // Each initializer is evaluated in s, converted to the element type and
                     // wrapped as a Java value.
                     inits.map(se => jk.mkjavavalue(jk.apply_primitive_conversion(se.jkexpr2expr(s),elem_ty)))       // v1...vn
 val init_list  = if(abstractp) inits.head.expr
                  else mklist2list(init_exprs, jop("[]",List("javavalues")),
                                   jop("'",List("javavalue", "javavalues")),
                                   jop("+",List("javavalues","javavalues","javavalues")))
 val ju_fma = jk.jnormal_test(s)
 val ju_goal = jk.jjump_goal(s, rest_fma)

 val new_ref = newxov("r", mksort(Symbol("reference")).toType, false, bad_vars)

 bad_vars = new_ref :: bad_vars
 val old_vars = List(s)

 val new_vars = get_new_vars_if_needed(old_vars, bad_vars)
 val new_s = new_vars.head
 // The innermost assignment receives the new reference, and the outer assignment is rebuilt around
 // it when nested.
 val new_asg = JavaConstrs.mkjklocvarassign(the_expr.jkxov,
                                            JavaConstrs.mkjklocvaraccess(new_ref,ty),
                                            ty)
 val new_expr = if(asgasgp) JavaConstrs.mkjklocvarassign(e.jkxov, new_asg, e.jktype) else new_asg
 val phi1 = mkprogfma(phi, mkjavaunit(s, tds, JavaConstrs.mkjkexprstatement(new_expr)), rest_fma)
 val add_array_phi = phi1.replace(old_vars, new_vars, false)
 // The number of initializers is passed as i, which the new model records in r's array type.
 val add_array_fmas = add_new_arrayinit_fmas(new_ref, init_list, inits.length, s, new_s, ty)
 List(ju_goal,
      (ju_fma :: add_array_fmas, add_array_phi))
}

/**
 * Delegates the goal-info update to the generic update for this rule.
 */
def update_jarrayinit(x0 : Tree, x1 : Goalinfo, x2 : Rulerestarg) : List[Goalinfo] = {
 x1.update_generic(x0, x2)
}

def jarrayinit_test_arg(x0 : Seq, x1 : Goalinfo, x2 : Devinfo,
 x3 : Rulearg) : Testresult =
 generic_test_arg(is_jarrayinit_fma)(x0, x1, x2, x3)
def jarrayinit_test(x0 : Seq, x1 : Goalinfo, x2 : Devinfo) : Testresult =
 generic_test(is_jarrayinit_fma)(x0, x1, x2)

def jarrayinit_rule_arg(x0 : Seq, x1 : Goalinfo, x2 : Testresult,
 x3 : Devinfo, x4 : Rulearg) : Ruleresult =
 genericx_rule_arg_pos("jarrayinit", jarrayinit_subst _)(x0, x1, x2, x3, x4)
def jarrayinit_rule(x0 : Seq, x1 : Goalinfo, x2 : Testresult,
 x3 : Devinfo) : Ruleresult =
 genericx_rule_pos("jarrayinit", is_jarrayinit_fma, jarrayinit_subst _)(x0, x1, x2, x3)

}
