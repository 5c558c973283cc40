/*
 * Converts resolved Java into the Jk form, working down from type declarations to member
 * declarations, statements and expressions. Every conversion takes a Jkinfo and returns the
 * converted form together with an updated Jkinfo, which the caller passes to the next conversion
 * in source order. The Jkinfo gathers the declarations of member, local and anonymous classes in
 * jkijktds, while the tree itself keeps only their names. It also carries the result type
 * jkirestype, which is set for the duration of each method or constructor body. Any form that has
 * no conversion raises an error through kivthrow, naming the form.
 */
package kiv.java

import kiv.expr.{Expr, free}
import kiv.printer.prettyprint.lformat
import kiv.util.basicfuns.kivthrow
import JavaConstrs._
import javafct._

/**
 * Conversion of annotated (qualified, resolved) Java to the internal Jk form. Statements and
 * expressions are converted inside class c; member and local classes are converted on their own
 * and gathered in the Jkinfo (jkijktds).
 */
trait Java2kivConvert {

  /**
   * The conversion belongs to the Jtype itself; jki supplies the context it needs.
   */
  private def ty2jk(ty: Jtype, jki: Jkinfo): Jktype = ty.type2jk(jki)
  /**
   * Used wherever a type stands for a class: superclasses, implemented and extended interfaces,
   * thrown exceptions and catch types.
   */
  private def cla2jk(ty: Jtype): Expr = classname2jk(classname_type(ty))

  /* ---------- type declarations ---------- */

  def jtypedefs2kiv(tds: List[Jtypedeclaration], jki: Jkinfo): (List[Jktypedeclaration], Jkinfo) =
    // The fold appends each declaration's result list, so the output keeps input order; an empty
    // input gives (Nil, jki).
    tds.foldLeft((List[Jktypedeclaration](), jki)) { case ((jktds, ki), td) =>
      val (jktd, ki1) = jtypedef2kiv(td, ki)
      (jktds ::: jktd, ki1)
    }

  /** The converted declaration; package, import and empty declarations give one or none. */
  def jtypedef2kiv(td: Jtypedeclaration, jki: Jkinfo): (List[Jktypedeclaration], Jkinfo) = td match {
    // Package and import declarations leave the Jkinfo unchanged.
    case Jpackagedeclaration(ss) => (List(mkjkpackagedeclaration(ss)), jki)
    case Jsingleimport(ss) => (List(mkjksingleimport(ss)), jki)
    case Jimportondemand(ss) => (List(mkjkimportondemand(ss)), jki)
    // The body is converted with c as the current class; is_innerclassname on c chooses between
    // the inner and the top-level form.
    case Jclassdeclaration(mods, name, sups, imps, body, _) =>
      val c = jtype2classname(name)
      val (jkbody, ki) = jmemdecls2kiv(c, body, jki)
      val cd = if (is_innerclassname(c)) mkjkinnerclassdeclaration(mods, classname2jk(c), sups.map(cla2jk), imps.map(cla2jk), jkbody)
               else mkjkclassdeclaration(mods, classname2jk(c), sups.map(cla2jk), imps.map(cla2jk), jkbody)
      (List(cd), ki)
    // Here c is already a class name string; the captured locals are converted with the incoming
    // jki, not with the ki returned by the body.
    case Jlocalclassdeclaration(mods, c, sups, imps, locals, body) =>
      val (jkbody, ki) = jmemdecls2kiv(c, body, jki)
      (List(mkjklocalclassdeclaration(mods, classname2jk(c), sups.map(cla2jk), imps.map(cla2jk), jki.xparams2jk(locals), jkbody)), ki)
    case Janonclassdeclaration(mods, c, sups, imps, locals, body) =>
      val (jkbody, ki) = jmemdecls2kiv(c, body, jki)
      (List(mkjkanonclassdeclaration(mods, classname2jk(c), sups.map(cla2jk), imps.map(cla2jk), jki.xparams2jk(locals), jkbody)), ki)
    // Interfaces have only extended interfaces, converted like superclasses.
    case Jinterfacedeclaration(mods, name, exts, body, _) =>
      val c = jtype2classname(name)
      val (jkbody, ki) = jmemdecls2kiv(c, body, jki)
      val id = if (is_innerclassname(c)) mkjkinnerinterfacedeclaration(mods, classname2jk(c), exts.map(cla2jk), jkbody)
               else mkjkinterfacedeclaration(mods, classname2jk(c), exts.map(cla2jk), jkbody)
      (List(id), ki)
    case Jlocalinterfacedeclaration(mods, c, exts, locals, body) =>
      val (jkbody, ki) = jmemdecls2kiv(c, body, jki)
      (List(mkjklocalinterfacedeclaration(mods, classname2jk(c), exts.map(cla2jk), jki.xparams2jk(locals), jkbody)), ki)
    // Any other declaration form raises an error that prints the declaration.
    case _ => kivthrow(lformat("jtypedef2kiv: can't convert ~A", td))
  }

  /** Member types become Jkmemberdeclclass entries; their declarations are added to jkijktds. */
  def jmemdecls2kiv(c: String, mds: List[Jmemberdeclaration], jki: Jkinfo): (List[Jkmemberdeclaration], Jkinfo) =
    // Output order follows member order, with one exception: member types contribute only a name
    // entry here, and their full declarations go to jkijktds.
    mds.foldLeft((List[Jkmemberdeclaration](), jki)) { case ((jkmds, ki), md) => md match {
      // Each declaration returned for the member type becomes a Jkmemberdeclclass holding just its
      // name, and the declarations themselves are appended to jkijktds.
      case Jmembertypedeclaration(td) =>
        val (jktds, ki1) = jtypedef2kiv(td, ki)
        (jkmds ::: jktds.map(td1 => mkjkmemberdeclclass(jktdname(td1))), ki1.setJkijktds(ki1.jkijktds ::: jktds))
      // The initializer is converted with the declared type ty so that nested array initializers
      // know their element types.
      case Jfielddeclaration(mods, ty, name, init) =>
        val (jkinit, ki1) = init match {
          case Jnovarinit => (mkjkvarnoinit, ki)
          case vi => val (jke, k) = varinit2kiv(c, vi, ty, ki); (mkjkvarinitexpr(jke), k)
        }
        (jkmds :+ mkjkfielddeclaration(mods, ty2jk(ty, ki), ki.field2jk(c, name, ty), jkinit), ki1)
      // The body is converted with jkirestype set to this method's result type. Afterwards the
      // previous jkirestype is restored, while the other changes in ki1, such as collected
      // classes, are kept.
      case Jmethoddeclaration(mods, _, ty, name, params, throws, block) =>
        val (stm, ki1) = jstm2kiv(c, block, ki.setJkirestype(ty2jk(ty, ki)))
        (jkmds :+ mkjkmethoddeclaration(mods, ty2jk(ty, ki), name, ki.params2jk(params), throws.map(cla2jk), stm), ki1.setJkirestype(ki.jkirestype))
      // Constructor bodies see void as their result type, and the previous result type is restored
      // afterwards in the same way as for methods.
      case Jconstructordeclaration(mods, _, name, params, throws, block) =>
        val (stm, ki1) = jstm2kiv(c, block, ki.setJkirestype(jk.jkvoid))
        (jkmds :+ mkjkconstructordeclaration(mods, jtype2classname(name), ki.params2jk(params), throws.map(cla2jk), stm), ki1.setJkirestype(ki.jkirestype))
      case Jstaticinitializer(stm) =>
        val (jkstm, ki1) = jstm2kiv(c, stm, ki)
        (jkmds :+ mkjkstaticinitializer(jkstm), ki1)
      case Jinstanceinitializer(stm) =>
        val (jkstm, ki1) = jstm2kiv(c, stm, ki)
        (jkmds :+ mkjkinstanceinitializer(jkstm), ki1)
      // Every remaining member kind is dropped without output, and the Jkinfo is left unchanged.
      case _ => (jkmds, ki)   // documentation comments
    }}

  /* ---------- statements ---------- */

  def jstms2kiv(c: String, stms: List[Jstatement], jki: Jkinfo): (List[Jkstatement], Jkinfo) =
    // Statements are converted left to right, with the Jkinfo threaded from each one to the next.
    stms.foldLeft((List[Jkstatement](), jki)) { case ((res, ki), s) => val (s1, k) = jstm2kiv(c, s, ki); (res :+ s1, k) }

  /**
   * A declaration without an initializer gets the default value of its type, so every Jk local
   * variable declaration has an initial expression; for example, int x; starts with
   * ty.jkdefault_value.
   */
  private def locvardecl2kiv(c: String, d: Jlocvardecl, jki: Jkinfo): (Jkstatement, Jkinfo) = {
    val ty = ty2jk(d.jtype, jki)
    val (init, ki) = d.jvarinit match {
      case Jnovarinit => (jk.mk_basic_jkexpr(ty.jkdefault_value, ty), jki)
      case vi => varinit2kiv(c, vi, d.jtype, jki)
    }
    (mkjklocvardeclstm(d.jmodifiers, ty, ty.locvar2jk_jktype(d.jstring, jki), init), ki)
  }

  /** An initializer of a variable of type ty; array initializers are nested per dimension. */
  private def varinit2kiv(c: String, vi: Jvarinitializer, ty: Jtype, jki: Jkinfo): (Jkexpression, Jkinfo) = vi match {
    case Jvarinitexpr(e) => jexpr2kiv(c, e, jki)
    // For example, with Jarraytype(t, 2) the inner initializers are converted at Jarraytype(t, 1),
    // and their elements at t; a non-array ty is passed on unchanged.
    case Jvarinitarray(vis) =>
      val elty = ty match { case Jarraytype(t, n) => if (n > 1) Jarraytype(t, n - 1) else t; case _ => ty }
      val (es, ki) = vis.foldLeft((List[Jkexpression](), jki)) { case ((res, k), v) => val (e1, k1) = varinit2kiv(c, v, elty, k); (res :+ e1, k1) }
      (mkjkvarinitarray(es, ty2jk(ty, jki)), ki)
    // Any other initializer form raises an error that prints it.
    case _ => kivthrow(lformat("varinit2kiv: can't convert ~A", vi))
  }

  private def label2jk(s: String): Expr = jk.labelname2jk(s)

  /**
   * Subterms are converted in evaluation order, and each one receives the Jkinfo left by the one
   * before.
   */
  def jstm2kiv(c: String, stm: Jstatement, jki: Jkinfo): (Jkstatement, Jkinfo) = stm match {
    case Jblock(stms) => val (ss, ki) = jstms2kiv(c, stms, jki); (mkjkblock(ss), ki)
    // An empty statement becomes an empty block.
    case Jskip => (mkjkblock(Nil), jki)
    // A statement declaring several variables, as in int a = 1, b;, becomes a block of one
    // declaration each; a single declaration is returned unwrapped.
    case Jlocvardeclstm(decls) =>
      val (ss, ki) = decls.foldLeft((List[Jkstatement](), jki)) { case ((res, k), d) => val (s1, k1) = locvardecl2kiv(c, d, k); (res :+ s1, k1) }
      (if (ss.length == 1) ss.head else mkjkblock(ss), ki)
    // For class and interface forms, jtypedef2kiv returns exactly one declaration, so head is the
    // local class. Only its name stays in the statement, and the declaration goes to jkijktds.
    case Jtypedeclarationstatement(td) =>
      val (jktds, ki) = jtypedef2kiv(td, jki)
      (mkjklocalclassstm(jktdname(jktds.head)), ki.setJkijktds(ki.jkijktds ::: jktds))
    case Jexprstatement(e) => val (e1, ki) = jexpr2kiv(c, e, jki); (mkjkexprstatement(e1), ki)
    case Jif(e, s1, s2) =>
      val (e1, k1) = jexpr2kiv(c, e, jki); val (t1, k2) = jstm2kiv(c, s1, k1); val (t2, k3) = jstm2kiv(c, s2, k2)
      (mkjkif(e1, t1, t2), k3)
    case Jlabel(l, s) => val (s1, ki) = jstm2kiv(c, s, jki); (mkjklabel(label2jk(l), s1), ki)
    case Jwhile(e, s) => val (e1, k1) = jexpr2kiv(c, e, jki); val (s1, k2) = jstm2kiv(c, s, k1); (mkjkwhile(e1, s1), k2)
    case Jdo(s, e) => val (s1, k1) = jstm2kiv(c, s, jki); val (e1, k2) = jexpr2kiv(c, e, k1); (mkjkdo(s1, e1), k2)
    // The for parts are converted in order: initializers, then test expressions (an empty list
    // when the test is missing), then updates, then the body.
    case Jfor(init, test, upd, s) =>
      val (i1, k1) = jstms2kiv(c, init, jki); val (t1, k2) = jexprs2kiv(c, test, k1)
      val (u1, k3) = jstms2kiv(c, upd, k2); val (s1, k4) = jstm2kiv(c, s, k3)
      (mkjkforinit(i1, t1, u1, s1), k4)
    // The loop variable is emitted as a local declaration whose initializer is the iterated
    // expression e1.
    case Jenhancedforloop(d, e, s) =>
      val ty = ty2jk(d.jtype, jki)
      val (e1, k1) = jexpr2kiv(c, e, jki); val (s1, k2) = jstm2kiv(c, s, k1)
      (mkjkenhancedfor(mkjklocvardeclstm(d.jmodifiers, ty, ty.locvar2jk_jktype(d.jstring, jki), e1), s1), k2)
    // A switch body is a block in which Jswitchlabel statements mark where each case begins.
    case Jswitch(e, s) => val (e1, k1) = jexpr2kiv(c, e, jki); val (s1, k2) = jstm2kiv(c, s, k1); (mkjkswitch(e1, s1), k2)
    case Jswitchlabel(es) => val (es1, ki) = jexprs2kiv(c, es, jki); (mkjkswitchlabel(es1), ki)
    // The parser gives "" for a missing label; it is converted like any other label name.
    case Jbreak(l) => (mkjkbreak(label2jk(l)), jki)
    case Jcontinue(l) => (mkjkcontinue(label2jk(l)), jki)
    case Jreturn => (mkjkreturn, jki)
    case Jreturnexpr(e) => val (e1, ki) = jexpr2kiv(c, e, jki); (mkjkreturnexpr(e1), ki)
    case Jthrow(e) => val (e1, ki) = jexpr2kiv(c, e, jki); (mkjkthrow(e1), ki)
    case Jsyncstatement(e, s) => val (e1, k1) = jexpr2kiv(c, e, jki); val (s1, k2) = jstm2kiv(c, s, k1); (mkjksyncstatement(e1, s1), k2)
    // The try block, the catches and the finally part are converted in that order; a missing
    // finally arrives as an empty statement.
    case Jtry(s1, cs, s2) =>
      val (t1, k1) = jstm2kiv(c, s1, jki); val (cs1, k2) = jcatches2kiv(c, cs, k1); val (t2, k3) = jstm2kiv(c, s2, k2)
      (mkjktry(t1, cs1, t2), k3)
    case Jcatches(cs) => val (cs1, ki) = jcatches2kiv(c, cs, jki); (mkjkcatches(cs1), ki)
    // Doc comments inside statements become empty blocks.
    case Jstatementdoccomment(_) => (mkjkblock(Nil), jki)
    case _ => kivthrow(lformat("jstm2kiv: can't convert ~A", stm))
  }

  /**
   * Each catch becomes the exception class name, the catch variable as a local variable of that
   * type, and the converted handler body.
   */
  private def jcatches2kiv(c: String, cs: List[Jcatch], jki: Jkinfo): (List[Jkcatch], Jkinfo) =
    cs.foldLeft((List[Jkcatch](), jki)) { case ((res, ki), Jcatch(ty, name, s)) =>
      val (s1, k1) = jstm2kiv(c, s, ki)
      (res :+ mkjkcatch(cla2jk(ty), ty2jk(ty, ki).locvar2jk_jktype(name, ki), s1), k1)
    }

  /* ---------- expressions ---------- */

  def jexprs2kiv(c: String, es: List[Jexpression], jki: Jkinfo): (List[Jkexpression], Jkinfo) =
    // Expressions are converted left to right, with the Jkinfo threaded from each one to the next.
    es.foldLeft((List[Jkexpression](), jki)) { case ((res, ki), e) => val (e1, k) = jexpr2kiv(c, e, ki); (res :+ e1, k) }

  /**
   * ty is the converted type of the literal expression; numbers are cast to it, so a literal 1 of
   * type long becomes a long value.
   */
  def jliteral2kiv(lit: Jliteral, ty: Jktype): Jkexpression = lit match {
    case Jboolliteral(b, _) => mkjkliteralexpr(if (b) jk.jktrue else jk.jkfalse, ty)
    case Jnumliteral(n, _) => mkjkliteralexpr(jk.numcast2jktype(jk.int2jk(n), ty), ty)
    case Jstringliteral(s, _) => mkjkliteralexpr(jk.string2jk(s), ty)
    case Jexprliteral(e, _) => mkjkliteralexpr(e, ty)
    case Jtypeliteral(_, _) => jk.typeliteral2jk(lit)
    // The literal becomes a free operation named name, whose argument sort list holds only the
    // sort of ty.
    case Janyliteral(name, _) => mkjkliteralexpr(free.jop(name, List(ty.j2stype)), ty)
    case _ => kivthrow(lformat("jliteral2kiv: can't convert ~A", lit))
  }

  /**
   * A virtual call keeps its class and receiver type only when jkinewp is set; otherwise it
   * becomes the plain virtual mode.
   */
  private def mode2jk(m: Jinvocationmode, jki: Jkinfo): Jkinvocationmode = m match {
    case Jstaticmode(s) => mkjkstaticmode(classname2jk(s))
    case Jconstrmode(s) => mkjkconstrmode(classname2jk(s))
    case Jnonvirtualmode(s) => mkjknonvirtualmode(classname2jk(s))
    case Jsupermode(s, d) => mkjksupermode(classname2jk(s), classname2jk(d))
    case Jvirtualmode(s, ty) => if (jki.jkinewp) mkjknewvirtualmode(classname2jk(s), ty2jk(ty, jki)) else mkjkvirtualmode
    case Jinterfacemode => mkjkinterfacemode
  }

  /**
   * These are the parameter types of the method or constructor the call was resolved to; they
   * identify the overload.
   */
  private def params_types(md: Jmemberdeclaration, jki: Jkinfo): List[Jktype] =
    (if (md.jmethoddeclarationp) md.jmd_params else md.jcd_params).map(p => ty2jk(p.jtype, jki))

  /**
   * ty is the converted static type of e. The helper one converts its single subexpression with
   * jki, and the helper two passes the first subexpression's Jkinfo on to the second.
   */
  def jexpr2kiv(c: String, e: Jexpression, jki: Jkinfo): (Jkexpression, Jkinfo) = {
    val ty = ty2jk(e.jtype, jki)
    def one(e1: Jexpression)(f: Jkexpression => Jkexpression) = { val (x, k) = jexpr2kiv(c, e1, jki); (f(x), k) }
    def two(e1: Jexpression, e2: Jexpression)(f: (Jkexpression, Jkexpression) => Jkexpression) = {
      val (x1, k1) = jexpr2kiv(c, e1, jki); val (x2, k2) = jexpr2kiv(c, e2, k1); (f(x1, x2), k2)
    }
    e match {
      case Jliteralexpr(lit, _) => (jliteral2kiv(lit, ty), jki)
      // this becomes a local variable named "this" of sort reference, with the type of the
      // expression.
      case Jthisexpr(_) => (mkjklocvaraccess(jk.locvar2jk("this", "reference", jki), ty), jki)
      // The first identifier of a.b.c is converted as a name, and each further identifier becomes
      // a field access on the result so far, using that identifier's own type.
      case Jnameexpr(Jname(ids), _) =>
        val first = ids.head.name2jk(c, ty2jk(ids.head.jtype, jki), jki)
        (ids.tail.foldLeft(first)((acc, id) => id.fieldaccess2jk(c, acc, ty2jk(id.jtype, jki), jki)), jki)
      case Jfieldaccess(e1, id, _) => one(e1)(x => id.fieldaccess2jk(c, x, ty, jki))
      case Jparenthesizedexpr(e1, _, _) => one(e1)(mkjkparenthesizedexpr(_, ty))
      case Jarrayaccess(e1, e2, _) => two(e1, e2)(mkjkarrayaccess(_, _, ty))
      case Junaryexpr(op, e1, _) =>
        // ++ and -- carry the sort of the variable: "++int" before, "int++" after it
        val o = op.jstring
        // The parser writes x++ as "post++"; this does not start with "++", so it falls to the
        // second branch and gives "int++" for an int variable.
        if (o.startsWith("++") || o.startsWith("--")) one(e1)(mkjkincdecexpr(o.take(2) + ty.j2stype, _, ty))
        else if (o.endsWith("++") || o.endsWith("--")) one(e1)(mkjkincdecexpr(ty.j2stype + o.takeRight(2), _, ty))
        else one(e1)(mkjkunaryexpr(op.jstring, _, ty))
      case Jbinaryexpr(e1, op, e2, _) =>
        // && and || get their own conditional form, because they evaluate the right operand only
        // on demand.
        if (op.jstring == "&&" || op.jstring == "||") two(e1, e2)(mkjkcondbinexpr(_, op.jstring, _, ty))
        else two(e1, e2)(mkjkbinaryexpr(_, op.jstring, _, ty))
      case Jcondexpr(e1, e2, e3, _) =>
        val (x1, k1) = jexpr2kiv(c, e1, jki); val (x2, k2) = jexpr2kiv(c, e2, k1); val (x3, k3) = jexpr2kiv(c, e3, k2)
        (mkjkcondexpr(x1, x2, x3, ty), k3)
      // A cast to a primitive type becomes a primitive cast, and any other cast becomes a
      // reference cast.
      case Jtypecast(cty, e1, _) =>
        val jcty = ty2jk(cty, jki)
        one(e1)(x => if (jprimtypep(cty)) mkjkprimcast(jcty, x, ty) else mkjkrefcast(jcty, x, ty))
      case Jinstanceexpr(e1, cty, _) => one(e1)(mkjkinstanceexpr(_, ty2jk(cty, jki), ty))
      // The right side is converted before the left side, and the Jkinfo is threaded in that
      // order.
      case Jassignexpr(lhs, op, rhs, _) =>
        val (r, k1) = jexpr2kiv(c, rhs, jki)
        val (l, k2) = jexpr2kiv(c, lhs, k1)
        // init drops the trailing "=", so += on an int gives "+int=", and on any reference type,
        // such as a String, it gives "+string=".
        val res =
          // compound assignments carry the sort of the variable: "+int=", "+string="
          if (op.jstring != "=") mkjkcompassign(l, op.jstring.init + (if (ty.is_referencetype) "string" else ty.j2stype) + "=", r, ty)
          else l match {
            case Jklocvaraccess(x, _) => mkjklocvarassign(x, r, ty)
            case Jksfieldaccess(fs, _) => mkjksfieldassign(fs, r, ty)
            case Jksifieldaccess(o, fs, _) => mkjksifieldassign(o, fs, r, ty)
            case Jkfieldaccess(o, fs, _) => mkjkfieldassign(o, fs, r, ty)
            case Jkarrayaccess(a, i, _) => mkjkarrayassign(a, i, r, ty)
            case _ => kivthrow(lformat("jexpr2kiv: can't assign to ~A", lhs))
          }
        (res, k2)
      // For a static call, the invocant is never converted and is replaced by null_object.
      case Jmethodcall(inv, name, _, md, mode, args, _) =>
        val (i1, k1) = if (mode.jstaticmodep) (jk.null_object, jki) else jexpr2kiv(c, inv, jki)
        val (as, k2) = jexprs2kiv(c, args, k1)
        (mkjkmethodcall(i1, name, mode2jk(mode, jki), as, params_types(md, jki), ty), k2)
      case Jnewexpr(cname, cd, args, _) =>
        val (as, ki) = jexprs2kiv(c, args, jki)
        (mkjknewexpr(classname2jk(cname), as, params_types(cd, jki), ty), ki)
      // An explicit constructor call runs on this, typed as class c with an empty second type
      // component.
      case Jconstrcall(cname, cd, args, _) =>
        val (as, ki) = jexprs2kiv(c, args, jki)
        (mkjkconstrcall(mkjklocvaraccess(jk.locvar2jk("this", "reference", jki), mkjktype(classtype(classname2jk(c)), "")),
                        classname2jk(cname), as, params_types(cd, jki), ty), ki)
      case Jnewarrayexpr(cty, dims, n, _) =>
        val (ds, ki) = jexprs2kiv(c, dims, jki)
        (mkjknewarrayexpr(ty2jk(cty, jki), ds, n, ty), ki)
      case Jqualifiednewexpr(q, cname, cd, args, _) =>
        val (q1, k1) = jexpr2kiv(c, q, jki)
        val (as, k2) = jexprs2kiv(c, args, k1)
        (mkjkqualifiednewexpr(q1, classname2jk(cname), as, params_types(cd, jki), ty), k2)
      // this qualified by an enclosing class is built by make_qualified_this from the current
      // class c and the type ety.
      case Jqualifiedthisexpr(_, ety) => (java2kiv.make_qualified_this(c, ety, jki), jki)
      // super is represented by the same this variable; it differs only in the type ty.
      case Jsuperexpr(_) => (mkjklocvaraccess(jk.locvar2jk("this", "reference", jki), ty), jki)
      // The arguments are converted first, then the anonymous class body, whose declarations are
      // appended to jkijktds. The captured locals are passed as the xparam variables and as fields
      // of cname named "." followed by the local's name.
      case Jnewexprbody(cname, args, td, _) =>
        val (as, k1) = jexprs2kiv(c, args, jki)
        val (jktds, k2) = jtypedef2kiv(td, k1)
        val locals = if (td.janonclassdeclarationp) td.janonclasslocals else Nil
        val xps = jki.xparams2jk(locals)
        (mkjkanonnewexpr(classname2jk(cname), as, as.map(_.jktype), xps.map(_.jkxov),
                         locals.map(p => jki.field2jk(cname, "." + p.jstring1, p.jtype)), ty),
         k2.setJkijktds(k2.jkijktds ::: jktds))
      // An array initializer used as an expression takes the expression's own type.
      case Jarrayinitexpr(es, _) => val (es1, ki) = jexprs2kiv(c, es, jki); (mkjkvarinitarray(es1, ty), ki)
      case _ => kivthrow(lformat("jexpr2kiv: can't convert ~A", e))
    }
  }
}
