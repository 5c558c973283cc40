package kiv.java

import kiv.expr.{Expr, Xov, exprconstrs, free, variables}
import kiv.expr.exprfuns.{mkeq, mkneg}
import kiv.prog.{Prog, progconstrs}
import kiv.util.basicfuns.{fail, kivthrow}
import kiv.util.primitive.detunion
import kiv.printer.prettyprint.lformat
import JavaConstrs._
import javafct._

/** The internal (Jk) form of Java: types, values, stores and class hierarchy as terms. */
object jk extends JkLocvars {

  private def op(name: String, sorts: String*): Expr = free.jop(name, sorts.toList)
  private def ap(name: String, sorts: List[String], args: Expr*): Expr = exprconstrs.mkfctterm(free.jop(name, sorts), args.toList)

  /* ---------- types ---------- */

  /** The primitive type of the name (int_type) or of the sort of its values (int, as Literalize gives it). */
  def mkprimjktype(tyname: String): Jktype =
    mkjktype(op(if (tyname.endsWith("_type")) tyname else Map("bool" -> "boolean", "javachar" -> "char").getOrElse(tyname, tyname) + "_type", "javatype"), "")
  def int_jktype: Jktype = mkprimjktype("int_type")
  def boolean_jktype: Jktype = mkprimjktype("boolean_type")
  def jkvoid: Jktype = mkprimjktype("void_type")
  def object_jktype: Jktype = mkjktype(classtype(object_classname), "")
  def jkobject_type: Jktype = object_jktype
  def mknewarraytype(elemty: Expr, len: Expr): Expr = ap("mkarraytype", List("javatype", "int", "javatype"), elemty, len)
  def jkelemtype(ty: Expr): Expr = arraytype_elemtype(ty)
  /** The length field of arrays, mkfs(*Array*, int, length). */
  def is_array_length_field(fs: Expr): Boolean = jkclassname_name(jkfieldspec_class(fs)) == "*Array*" && jkfieldspec_name(fs) == "length"
  def mktypevar(name: String): Expr = ap("mktypevar", List("string", "javatype"), string2jk(name))
  /** Type arguments that are types are wrapped into type parameters. */
  def mkparameterizedtype(c: Expr, params: List[Expr]): Expr = {
    val ps = params.map(p => if (p.typ.toSort.sortsym.name == "javatype") ap("type2typeparameter", List("javatype", "javatypeparameter"), p) else p)
    exprconstrs.mkfctterm(free.jop("mkparameterizedtype", "classname" :: ps.map(_ => "javatypeparameter") ::: List("javatype")), c :: ps)
  }

  /* ---------- values ---------- */

  private def intsort = free.makesort("int").toType
  def int2jk(n: Int): Expr =
    if (n >= 0) kiv.expr.Numint(BigInt(n), intsort) else ap("~", List("int", "int"), kiv.expr.Numint(BigInt(-n), intsort))
  /** A byte, short or char value as an int. */
  def sb2int(e: Expr): Expr = sortname(e) match {
    case so @ ("byte" | "short" | "javachar") => if (e.numintp) kiv.expr.Numint(e.numint, intsort) else ap("(int)", List(so, "int"), e)
    case _ => e
  }
  def int_op(o: String, e1: Expr, e2: Expr): Expr = ap(o, List("int", "int", "int"), e1, e2)
  /** The numeric value e cast to sort so. */
  def numcast(so: Symbol, e: Expr): Expr =
    if (sortname(e) == so.name) e
    else if (e.numintp && List("byte", "short", "javachar", "int", "long").contains(so.name)) kiv.expr.Numint(e.numint, free.makesort(so.name).toType)
    else ap("(" + so.name + ")", List(sortname(e), so.name), e)
  def numcast2jktype(e: Expr, ty: Jktype): Expr = numcast(Symbol(ty.j2stype), e)
  /** The value converted to the primitive type ty; references stay as they are. */
  def apply_primitive_conversion(e: Expr, ty: Expr): Expr = {
    val jty = mkjktype(ty, "")
    if (jty.is_primitive_jktype) numcast2jktype(e, jty) else e
  }
  private val intbits = Map("byte" -> 8, "short" -> 16, "javachar" -> 16, "int" -> 32, "long" -> 64)
  /** With bounded integers the value wraps around into the range of its sort (char is unsigned). */
  def bint_conversion(e: Expr, bintp: Boolean): Expr = {
    val so = sortname(e)
    if (!bintp || !intbits.contains(so)) e
    else if (e.numintp) {
      val m = BigInt(2).pow(intbits(so))
      val v = ((e.numint % m) + m) % m
      kiv.expr.Numint(if (so != "javachar" && v >= m / 2) v - m else v, e.typ)
    } else ap("bounded", List(so, so), e)
  }
  def val2string(jv: Expr): Expr = ap("toString", List("javavalue", "string"), jv)
  def string2jk(s: String): Expr = kiv.expr.Numstring(s, free.makesort("string").toType)
  def jktrue: Expr = kiv.signature.globalsig.bool_true
  def jkfalse: Expr = kiv.signature.globalsig.bool_false
  def nullref: Expr = op("null", "reference")
  def jvmref: Expr = op("jvm", "reference")
  def null_object: Jkexpression = mkjkliteralexpr(nullref, jkvoid)
  def mkjkeqexpr(v: Expr, e: Expr): Expr = mkeq(v, e)
  def int_cmp(o: String, e1: Expr, e2: Expr): Expr = ap(o, List("int", "int", "bool"), e1, e2)

  /* ---------- statements and labels ---------- */

  /** The label of the given name (Blocks reads the name back from the first argument). */
  def labelname2jk(name: String): Expr = ap("mklabel", List("string", "label"), string2jk(name))
  def empty_label: Expr = labelname2jk("")
  /** Targets catch the mode of a jump: break or continue of a label, return with or without a value. */
  def jkbreaktarget(lab: Expr): Jkstatement = mkjktarget(ap("break", List("label", modesort), lab))
  def jkcontinuetarget(lab: Expr): Jkstatement = mkjktarget(ap("continue", List("label", modesort), lab))
  def jkemptybreaktarget: Jkstatement = jkbreaktarget(empty_label)
  def jkemptycontinuetarget: Jkstatement = jkcontinuetarget(empty_label)
  def jkreturntarget: Jkstatement = mkjktarget(op("return", modesort))
  /** The mode of a return with value v of type ty. */
  def jkreturntargetexpr(v: Expr, ty: Jktype): Expr = ap("return", List("javavalue", modesort), coerce2jktype(mkjavavalue(v), ty))
  /** The mode of a throw of the reference v of type ty. */
  def jkthrowexpr(v: Expr, ty: Jktype): Expr = ap("throw", List("javavalue", modesort), coerce2jktype(mkjavavalue(v), ty))
  def make_throw_stm(c: String): Jkstatement = {
    val cla = classname2jk(c)
    mkjkthrow(mkjknewexpr(cla, Nil, Nil, mkjktype(classtype(cla), "")))
  }

  /* ---------- java units ---------- */

  def newjavaunit(ju: Prog, stm: Jkstatement): Prog = progconstrs.mkjavaunit(ju.jkxov, ju.jktypedeclarations, stm)
  def makejavaunit(s: Xov, tds: List[Jktypedeclaration], globalp: Boolean, stm: Jkstatement): Prog =
    progconstrs.mkjavaunit(s, kiv.expr.cvars.mkjktypedeclarations(if (globalp) Nil else tds), stm)
  /** A java unit without own declarations uses the declarations of its specification. */
  def globaltdsp(ju: Prog): Boolean = ju.jktypedeclarations.jktypedecls.isEmpty
  def all_jktypedeclarations(ju: Prog, unit_info: kiv.kivstate.Unitinfo): List[Jktypedeclaration] =
    if (globaltdsp(ju)) unit_info.javaclasses_of_unit else ju.jktypedeclarations.jktypedecls

  /* ---------- the class hierarchy ---------- */

  /** Library classes (java.*, javax.*) and the array pseudo class have no declaration in the program. */
  def is_predefined_jkclass(c: Expr): Boolean = {
    val n = jkclassname_name(c)
    n.startsWith("java.") || n.startsWith("javax.") || n == "*Array*"
  }
  def is_jktdnameand(c: Expr, tds: List[Jktypedeclaration]): Boolean = tds.exists(td => !is_junkjktd(td) && jktdname(td) == c)
  def get_jkclass_fail(c: Expr, tds: List[Jktypedeclaration]): Jktypedeclaration = get_jktypedeclaration_may_fail(jkclassname_name(c), tds)
  def get_jkclass(c: Expr, tds: List[Jktypedeclaration]): Jktypedeclaration = get_jktypedeclaration(jkclassname_name(c), tds)
  /** The classes and interfaces td extends or implements (parameterized ones by their class). */
  private def jkdirectsupers(td: Jktypedeclaration): List[Expr] =
    (if (is_jkinterface(td)) td.jkextendsinterfaces else td.jkclasssupers ::: td.jkclassimplements).map(classname_of_type_erasure)
  /** The superclass of class c. */
  def jksuperclass(c: Expr, tds: List[Jktypedeclaration]): Expr = {
    val td = get_jkclass(c, tds)
    if (is_jkinterface(td) || td.jkclasssupers.isEmpty) kivthrow(lformat("jksuperclass: ~A has no superclass", c))
    classname_of_type_erasure(td.jkclasssupers.head)
  }
  /** c and its superclasses, from c upwards to the first library class. */
  def jksuperclasses(c: Expr, tds: List[Jktypedeclaration]): List[Expr] =
    if (is_predefined_jkclass(c)) List(c) else c :: jksuperclasses(jksuperclass(c, tds), tds)
  /** c and all its superclasses and superinterfaces declared in tds. */
  def jkallsupers(c: Expr, tds: List[Jktypedeclaration]): List[Expr] = {
    def rec(todo: List[Expr], done: List[Expr]): List[Expr] = todo match {
      case Nil => done.reverse
      case x :: rest if done.contains(x) => rec(rest, done)
      case x :: rest =>
        val sus = tds.find(td => !is_junkjktd(td) && jktdname(td) == x).map(jkdirectsupers).getOrElse(Nil)
        rec(rest ::: sus, x :: done)
    }
    rec(List(c), Nil)
  }
  def immediate_jksubclasses(c: Expr, tds: List[Jktypedeclaration]): List[Expr] =
    tds.filter(td => !is_junkjktd(td) && jkdirectsupers(td).contains(c)).map(jktdname)
  /** c and all classes below it. */
  def jksubclasses(c: Expr, tds: List[Jktypedeclaration]): List[Expr] =
    (c :: immediate_jksubclasses(c, tds).flatMap(jksubclasses(_, tds))).distinct

  /* ---------- variables ---------- */

  def get_new_java_vars_if_needed(vars: List[Xov], forbs: List[Xov]): List[Xov] = variables.get_new_vars_if_needed(vars, forbs)
  /** A fresh variable name for sort so: the prefix, or the first letter of the sort. */
  def jkvarname4sort(so: String, prefix: String, forbs: List[Xov]): String = {
    val base = if (prefix != "") prefix else so.take(1)
    val used = forbs.map(_.xovsym.name)
    (base #:: LazyList.from(0).map(base + _)).find(!used.contains(_)).get
  }
  def replace_jexprs(es: List[Jkexpression], old_vars: List[Xov], new_vars: List[Xov]): List[Jkexpression] =
    es.map(_.repl(old_vars, new_vars, Nil, true))
  /** A value or a variable as a basic expression of type ty. */
  def mk_basic_jkexpr(e: Expr, ty: Jktype): Jkexpression = if (e.xovp) mkjklocvaraccess(e, ty) else mkjkliteralexpr(e, ty)
  /** The class literal T.class. */
  def typeliteral2jk(lit: Jliteral): Jkexpression =
    mkjkliteralexpr(ap(".class", List("javatype", "reference"), lit.jtypeliteral.jtype2expr), mkjktype(lit.jtype.jtype2expr, ""))
  /** An assignment of a value of a type variable to a variable of another type needs a cast. */
  def unchecked_cast_needed(xe: Jkexpression): Boolean =
    xe.jklocvarassignp && !xe.jkexpr.jkrefcastp && xe.jktype.is_referencetype && xe.jkexpr.jktype.expr != xe.jktype.expr && {
      val t = xe.jkexpr.jktype.expr; t.app && t.fct.opsym.name == "mktypevar" }

  /** this, as an expression of class c. */
  def jkthisstring(c: String): Jkexpression = mkjklocvaraccess(jkthis, mkjktype(classtype(classname2jk(c)), ""))
  def jkthis: Xov = Xov(Symbol("this"), free.makesort("reference").toType, false)
  /** The variables a new variable of a rule applied to phi must avoid. */
  def jkbadvars(phi: Expr, fmas: List[Expr]): List[Xov] = (phi :: fmas).foldLeft(List[Xov]())((vs, f) => detunion(vs, f.variables))
  def get_new_vars_for_jktypes(tys: List[Jktype], forbs: List[Xov]): List[Xov] =
    variables.get_new_vars_for_sorts(tys.map(ty => free.makesort(ty.j2stype).toType), tys.map(_ => false), forbs, Nil)
  /** The variable for the local variable name of the given sort, renamed as the map says. */
  def locvar2jk(name: String, so: String, jki: Jkinfo): Xov = {
    val sym = jki.jkimap.collectFirst { case ((n, s), v) if n == Symbol(name) && s == so => v }.getOrElse(Symbol(name))
    Xov(sym, free.makesort(so).toType, false)
  }

  /* ---------- the store: values, keys, lookups and updates ---------- */

  def store_or_context_sort_string: String = if (new_store_modelp) "context" else "store"
  private def modesort: String = if (new_store_modelp) "javamode" else "javavalue"
  private def sortname(e: Expr): String = e.typ.toSort.sortsym.name
  /** A value of any sort as a java value. */
  def mkjavavalue(e: Expr): Expr = if (sortname(e) == "javavalue") e else ap("mkjavavalue", List(sortname(e), "javavalue"), e)
  /** The value of sort so in java value jv; a value of sort so already (the test of jif) is itself. */
  def jv2val(jv: Expr, so: String): Expr = if (so == "javavalue" || sortname(jv) == so) jv else ap(".val", List("javavalue", so), jv)
  def select_from_javavalue(jv: Expr, so: String): Expr = jv2val(jv, so)
  /** The java value jv seen at type ty. */
  def coerce2jktype(jv: Expr, ty: Jktype): Expr = ap("coerce", List("javavalue", "javatype", "javavalue"), jv, ty.expr)
  def mkjveq(v1: Expr, v2: Expr): Expr = mkeq(mkjavavalue(v1), mkjavavalue(v2))
  def null_eq(v: Expr, s: Expr): Expr = mkeq(v, nullref)
  def mkjkeq(v: Expr, e: Jkexpression, s: Expr): Expr = mkeq(v, e.jkexpr2expr(s))

  /** The constant of a field name of the program, as classname2jk. */
  def fieldname2jk(name: String): Expr = kiv.expr.Op(Symbol(name), free.makesort("fieldname").toType, 0, Nil)
  def fieldorindexfield2jk(name: String): Expr = ap(".field", List("fieldname", "fieldOrIndex"), fieldname2jk(name))
  /** The field spec of field name of class c with type ty. */
  def mkjkfs(c: Expr, ty: Expr, name: String): Expr =
    if (new_store_modelp) ap("mkfs", List("classname", "javatype", "fieldOrIndex", "fieldspec"), c, ty, fieldorindexfield2jk(name))
    else ap("mkfs", List("classname", "javatype", "fieldname", "fieldspec"), c, ty, fieldname2jk(name))
  def length_key: Expr = mkjkfs(classname2jk("*Array*"), int_jktype.expr, "length")
  /** The field holding the enclosing object of an inner class c. */
  def enclosingthisfieldspec(c: Expr): Expr = mkjkfs(c, classtype(classname2jk(enclosingclassname(jkclassname_name(c)))), "this$")
  def mode_key: Expr = op("mode", "storekey")
  def throwit_key: Expr = op("throwit", "storekey")
  /** The key of field (or array index) fs of object r. */
  def mkrefkey(r: Expr, fs: Expr): Expr = ap("×", List("reference", sortname(fs), "refkey"), r, fs)
  /** The key of a static field. */
  private def statickey(fs: Expr): Expr = if (new_store_modelp) fs else ap("'", List("fieldspec", "storekey"), fs)
  def storekeys2jk(keys: List[Expr]): Expr =
    array.mklist2list(keys, op("[]", "storekeys"), op("'", "storekey", "storekeys"), op("+", "storekeys", "storekeys", "storekeys"))
  def mklookupexprkey(k: Expr, s: Expr): Expr = ap("[]", List(store_or_context_sort_string, sortname(k), "javavalue"), s, k)
  def mklookupexpr(r: Expr, fs: Expr, s: Expr): Expr = mklookupexprkey(mkrefkey(r, fs), s)
  def mkputexprkey(k: Expr, v: Expr, s: Expr): Expr =
    ap("]", List(store_or_context_sort_string, sortname(k), "javavalue", store_or_context_sort_string), s, k, v)
  def mkputexpr(r: Expr, fs: Expr, v: Expr, s: Expr): Expr = mkputexprkey(mkrefkey(r, fs), mkjavavalue(v), s)
  def mkputexprs(r: Expr, fsvs: List[(Expr, Expr)], s: Expr): Expr = fsvs.foldLeft(s)((st, fv) => mkputexpr(r, fv._1, fv._2, st))
  def mkputjexpr(r: Expr, fs: Expr, e: Jkexpression, s: Expr): Expr = mkputexpr(r, fs, e.get_basic_jexpr, s)
  def update_static_field(fs: Expr, e: Jkexpression, s: Expr): Expr = mkputexprkey(statickey(fs), mkjavavalue(e.get_basic_jexpr), s)
  def update_static_fields(fses: List[(Expr, Jkexpression)], s: Expr): Expr = fses.foldLeft(s)((st, fe) => update_static_field(fe._1, fe._2, st))
  /** The java value of the field read by the field access e in store s. */
  def mkjkfieldlookup(e: Jkexpression, s: Expr): Expr =
    if (e.jkfieldaccessp) mklookupexpr(e.jkexpr.get_basic_jexpr, e.jkfieldspec, s)
    else mklookupexprkey(statickey(e.jkfieldspec), s)
  def type_lookup(r: Expr, s: Expr): Expr = ap(".type", List("reference", "javatype"), r)
  /** The type ty exists at level (the name of the specification). */
  def typeexfma(level: String, ty: Expr): Expr = ap("typeex", List("string", "javatype", "bool"), string2jk(level), ty)
  /** r is a reference not yet used in s. */
  def jknewref(r: Expr, s: Expr): Expr = ap("newref", List("reference", store_or_context_sort_string, "bool"), r, s)
  def mkfieldinits(fsvs: List[(Expr, Expr)]): Expr =
    array.mklist2list(fsvs.map(fv => ap("×", List("fieldspec", "javavalue", "fieldinit"), fv._1, fv._2)),
                      op("[]", "fieldinits"), op("'", "fieldinit", "fieldinits"), op("+", "fieldinits", "fieldinits", "fieldinits"))

  def coerce2jtype(jv: Expr, ty: Expr): Expr = coerce2jktype(jv, mkjktype(ty, ""))
  private def le_type(t1: Expr, t2: Expr): Expr = ap("\u2264", List("javatype", "javatype", "bool"), t1, t2)
  /** The runtime type of the reference vali is one of the classes below the class type ty (or below ty at all). */
  def asg_compatible_fma(vali: Expr, ty: Jktype, s: Expr, tds: List[Jktypedeclaration]): Expr =
    if (is_classtype(ty.expr))
      kiv.expr.formulafct.mk_disjunction(jksubclasses(javatype_class(ty.expr), tds).map(c => mkeq(type_lookup(vali, s), classtype(c))))
    else le_type(type_lookup(vali, s), ty.expr)
  /** A reference v stored into array arr must be null or fit the element type of arr; primitive values always fit. */
  def arrayasgcomp_fma(v: Expr, arr: Expr, s: Expr, tds: List[Jktypedeclaration]): List[Expr] =
    if (sortname(v) != "reference") Nil
    else List(kiv.expr.exprfuns.mkdis(mkeq(v, nullref),
                                      le_type(type_lookup(v, s), ap(".type", List("javatype", "javatype"), type_lookup(arr, s)))))
  /** s with the new object r of class c and its initialized fields. */
  def add_obj_expr(r: Expr, c: Expr, fis: Expr, s: Expr): Expr =
    ap("addobj", List("reference", "classname", "fieldinits", store_or_context_sort_string, store_or_context_sort_string), r, c, fis, s)
  /** s with value v appended to the output. */
  def add_value_to_out(s: Expr, v: Expr): Expr =
    ap("addout", List(store_or_context_sort_string, "javavalue", store_or_context_sort_string), s, mkjavavalue(v))
  def classnames2jk(cs: List[Expr]): Expr =
    array.mklist2list(cs, op("[]", "classnames"), op("'", "classname", "classnames"), op("+", "classnames", "classnames", "classnames"))
  /** The key of the initialization state of class c (old model) and its init field (new model). */
  def jinitkey(c: Expr): Expr = ap("initkey", List("classname", "storekey"), c)
  def jinitfs(c: Expr): Expr = mkjkfs(c, boolean_jktype.expr, "$init")
  /** Class c is in initialization state state ("initdone", "initundone", "error" ...) in st. */
  def init_lookup(c: Expr, state: String, st: Expr): Expr =
    if (new_store_modelp) mkeq(mklookupexprkey(jinitfs(c), st), mkjavavalue(if (state == "initdone") jktrue else jkfalse))
    else mkeq(mklookupexprkey(jinitkey(c), st), ap("initval", List("initstate", "javavalue"), op(state, "initstate")))

  /** phi with its program replaced by the throw of a new exception of class c. */
  def make_throw_goal(c: String, phi: Expr): Expr =
    kiv.prog.progfct.mkprogfma(phi, newjavaunit(phi.prog, make_throw_stm(c)), phi.fma)
  /** The goal for a null receiver vali: a NullPointerException is thrown. */
  def make_nullpointer_goal(vali: Expr, rest_fma: Expr, phi: Expr): (List[Expr], Expr) =
    (List(null_eq(vali, phi.prog.jkxov)), kiv.prog.progfct.mkprogfma(phi, newjavaunit(phi.prog, make_throw_stm("java.lang.NullPointerException")), rest_fma))

  /* ---------- modes of the store ---------- */

  def mode_lookup(s: Expr): Expr =
    if (new_store_modelp) ap(".mode", List(store_or_context_sort_string, modesort), s) else mklookupexprkey(mode_key, s)
  def jnormal_test(s: Expr): Expr = ap("is_normal_mode", List(modesort, "bool"), mode_lookup(s))
  def mk_is_throw_mode(s: Expr): Expr = ap("is_throw_mode", List(modesort, "bool"), mode_lookup(s))
  def mk_is_return_mode(s: Expr): Expr = ap("is_return_mode", List(modesort, "bool"), mode_lookup(s))
  def set_mode_expr(mode: Expr, s: Expr): Expr =
    if (new_store_modelp) ap(".mode:=", List(store_or_context_sort_string, modesort, store_or_context_sort_string), s, mode)
    else mkputexprkey(mode_key, mode, s)
  def set_mode_to_normal(s: Expr): Expr = set_mode_expr(op("normal", modesort), s)
  /** The goal for abrupt completion: the program does nothing and the rest formula must hold. */
  def jjump_goal(s: Expr, rest_fma: Expr): (List[Expr], Expr) = (List(mkneg(jnormal_test(s))), rest_fma)

  /** A Java construct (type, invocation mode ...) as the printer shows it. */
  def ppjava(x: Any): String = kiv.printer.prettyprint.xpp(x)
}

trait JkExpr { self: Expr =>
  /** This value as a literal, or this variable as a local variable access, of type ty. */
  def mkjklitorla[A](ty: Jktype): Jkexpression = jk.mk_basic_jkexpr(self, ty)
  /* this as a javatype term */
  def is_class_type: Boolean = is_classtype(self)
  def is_parameterized_typeexpr: Boolean = is_paramtype(self)
  def is_typevar_typeexpr: Boolean = app && fct.opsym.name == "mktypevar"
  /** The sort of the values of this javatype. */
  def javatype2sortname: String = mkjktype(self, "").j2stype
}

trait JkJtype { self: Jtype =>
  /** The javatype term of this source type. */
  def jtype2expr: Expr = self match {
    case Jbooleantype => jk.mkprimjktype("boolean_type").expr
    case Jchartype => jk.mkprimjktype("char_type").expr
    case Jbytetype => jk.mkprimjktype("byte_type").expr
    case Jshorttype => jk.mkprimjktype("short_type").expr
    case Jinttype => jk.mkprimjktype("int_type").expr
    case Jlongtype => jk.mkprimjktype("long_type").expr
    case Jfloattype => jk.mkprimjktype("float_type").expr
    case Jdoubletype => jk.mkprimjktype("double_type").expr
    case Jvoidtype => jk.jkvoid.expr
    case Jclasstype(_) => classtype(classname2jk(jtype2classname(self)))
    case Jarraytype(ty, dims) => (1 to dims).foldLeft(ty.jtype2expr)((e, _) => jk.mknewarraytype(e, jk.int2jk(0)))
    case Jparameterizedtype(ty, tys) => jk.mkparameterizedtype(classname2jk(classname_type(ty)), tys.map(_.jtype2expr))
    case Jtypevar(name) => jk.mktypevar(name)
    case Jextendswildcard(ty) => exprconstrs.mkfctterm(free.jop("mkextendswildcard", List("javatype", "javatypeparameter")), List(ty.jtype2expr))
    case Jsuperwildcard(ty) => exprconstrs.mkfctterm(free.jop("mksuperwildcard", List("javatype", "javatypeparameter")), List(ty.jtype2expr))
    case _ => kivthrow(lformat("jtype2expr: no javatype for ~A", self))
  }
  def locvar2jk_jtype(name: String, jki: Jkinfo): Xov = self.type2jk(jki).locvar2jk_jktype(name, jki)
}

trait JkJktype { self: Jktype =>
  private def headname: String = (if (expr.app) expr.fct else expr).opsym.name
  /** The name of the type constant, "reference" for class, array and parameterized types. */
  def javatype2string: String = if (expr.app || headname == "mktypevar") "reference" else headname
  /** The sort of the values of this type. */
  def j2stype: String = javatype2string match {
    case "boolean_type" => "bool"
    case "char_type" => "javachar"
    case "byte_type" => "byte"
    case "short_type" => "short"
    case "int_type" => "int"
    case "long_type" => "long"
    case "float_type" => "float"
    case "double_type" => "double"
    case "reference" | "void_type" => "reference"   // void: the type of null (jk.null_object)
    case _ => "javavalue"
  }
  def jktype2sortname: String = j2stype
  def is_voidtype: Boolean = javatype2string == "void_type"
  def is_referencetype: Boolean = javatype2string == "reference"
  def is_referencetype_not_void: Boolean = is_referencetype && !is_voidtype
  def is_primitive_jktype: Boolean = !is_referencetype && !is_voidtype
  def is_abstract_jktype: Boolean = expr.app && headname == "mkabstracttype"
  /** The class of a class type; a Jktype made of a class name (mkjktype(jkclassname, "")) is that class, as is
   *  a type constant (void, the type of jk.null_object, the invoker of a static call). */
  def jktype_class: Expr = if (!expr.app || expr.typ.toSort.sortsym.name == "classname") expr else javatype_class(expr)
  /** The initial value of a field of this type. */
  def jkdefault_value: Expr = j2stype match {
    case "bool" => jk.jkfalse
    case "reference" => jk.nullref
    case "javachar" | "byte" | "short" | "int" | "long" | "float" | "double" => free.jop("0", List(j2stype))
    case so => kivthrow(lformat("jkdefault-value: no default value of sort ~A", so))
  }
  def locvar2jk_jktype(name: String, jki: Jkinfo): Xov = jk.locvar2jk(name, j2stype, jki)
}

trait JkJkexpression { self: Jkexpression =>
  /** All variables of the expression. */
  def variables: List[Xov] = cvrs(Nil).reverse
  /** == or != on two references compares the objects, not their (unboxed) values. */
  def is_reference_equality: Boolean =
    jkbinaryexprp && (jkstring == "==" || jkstring == "!=") && jkexpr1.jktype.is_referencetype && jkexpr2.jktype.is_referencetype
  /** The value of an operator applied to basic operands, computed as a term; fails on anything else. */
  def jliteralize(bintp: Boolean): Expr = {
    def basic(e: Jkexpression): Expr = if (e.is_basic_jexpr) e.get_basic_jexpr else fail()
    self match {
      case Jkparenthesizedexpr(e, _) => e.jliteralize(bintp)
      case Jkunaryexpr(o, e, ty) => arithmetic.apply_unary_op(o, basic(e), ty, bintp)
      case Jkprimcast(cty, e, _) => arithmetic.apply_primcast(basic(e), cty, bintp)
      case Jkbinaryexpr(e1, o, e2, ty) => arithmetic.apply_binary_op(o, basic(e1), basic(e2), ty, bintp)
      case _ => fail()
    }
  }
  /** As jliteralize, where operands may also be reads of constant static fields, which are
   * replaced by their initializers; each such field is added to the used proof extras. */
  def jliteralize_consts(tds: List[Jktypedeclaration], used: List[kiv.proof.Proofextra], bintp: Boolean): (Expr, List[kiv.proof.Proofextra]) =
    self match {
      case _ if is_basic_jexpr => (get_basic_jexpr, used)
      case Jkparenthesizedexpr(e, _) => e.jliteralize_consts(tds, used, bintp)
      case Jksfieldaccess(fs, _) =>
        val fd = JktypedeclarationList.toJktypedeclarationList(tds).jkallstaticfields(fs.termlist.head)
                   .find(_.jkfd_fieldspec == fs).getOrElse(fail())
        if (!fd.jkfd_modifiers.contains(mkjconstant) || !fd.jkfd_init.jkvarinitexprp) fail()
        fd.jkfd_init.jkexpr.jliteralize_consts(tds, kiv.proof.Extrajkstatfield(fs, fd) :: used, bintp)
      case Jkunaryexpr(o, e, ty) =>
        val (v, u) = e.jliteralize_consts(tds, used, bintp); (arithmetic.apply_unary_op(o, v, ty, bintp), u)
      case Jkprimcast(cty, e, _) =>
        val (v, u) = e.jliteralize_consts(tds, used, bintp); (arithmetic.apply_primcast(v, cty, bintp), u)
      case Jkbinaryexpr(e1, o, e2, ty) =>
        val (v1, u1) = e1.jliteralize_consts(tds, used, bintp)
        val (v2, u2) = e2.jliteralize_consts(tds, u1, bintp)
        (arithmetic.apply_binary_op(o, v1, v2, ty, bintp), u2)
      case _ => fail()
    }
  /** Literals and local variables are evaluated; they need no step of the program. */
  def is_basic_jexpr: Boolean = jkliteralexprp || jklocvaraccessp
  /** The value of this expression in store s: basic expressions and field reads. */
  def jkexpr2expr(s: Expr): Expr =
    if (is_basic_jexpr) get_basic_jexpr
    else if (jkfieldaccessp || jksfieldaccessp)
      jk.select_from_javavalue(jk.coerce2jktype(jk.mkjkfieldlookup(self, s), jktype), jktype.j2stype)
    else kivthrow(lformat("jkexpr2expr: ~A is not evaluated yet", self))
  def get_basic_jexpr: Expr =
    if (jkliteralexprp) expr else if (jklocvaraccessp) xjkxov
    else kivthrow(lformat("get-basic-jexpr: ~A is no basic expression", self))
}

trait JkJkstatement { self: Jkstatement =>
  /** All variables of the statement. */
  def variables: List[Xov] = cvrs(Nil).reverse
  /** Targets and catch clauses catch the modes of abrupt completion. */
  def is_catcher: Boolean = jktargetp || jktargetexprp || jkcatchesp
  def block_has_catcher: Boolean = jkstms.exists(_.is_catcher)
}
