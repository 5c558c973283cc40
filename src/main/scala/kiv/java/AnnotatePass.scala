/*
 * Turns the parser's pre forms (Jpre* expressions, and the statements and declarations holding
 * them) into resolved, typed forms. An Annotation walks a type declaration through td, md, st and
 * ex, passing on the list of local variables in scope, and resolves names, fields, calls and
 * constructors against its environment jpd. jpd is shared mutable state: localclass enters local
 * and anonymous classes into it, and td switches its visibility for a class body, then restores
 * it. The object annotate and the two traits build a fresh Annotation whose environment has its
 * preexpr2expr_td hook set, run it, and return the result with the final environment. The list
 * versions carry the environment from one declaration to the next and can report and skip
 * failures.
 */
package kiv.java

import kiv.basic.Kiverror
import kiv.util.basicfuns._
import kiv.printer.prettyprint.lformat
import JavaConstrs._
import javafct._

/**
 * One annotation run: the parser's pre forms (Jpre*) become resolved, typed forms inside class c
 * with the local variables ls in scope. Local and anonymous classes enter the environment, so jpd
 * grows on the way.
 */
private[java] class Annotation(var jpd: Jpredefined) {
  private val booltype = mkjbooleantype
  /**
   * A local variable of class c with the flag true; localclass sets the flag to false when it
   * hands locals to a local class.
   */
  private def xp(n: String, ty: Jtype, c: String) = mkjxparameter(n, ty, c, true)
  private def qty(ty: Jtype): Jtype = qualify_type(ty, jpd)
  /**
   * Dimensions are added to an existing array type, not nested: int[] with n = 2 gives
   * Jarraytype(int, 3).
   */
  private def arrtype(ty: Jtype, n: Int): Jtype = if (n == 0) ty else ty match {
    case Jarraytype(el, m) => mkjarraytype(el, m + n)
    case _ => mkjarraytype(ty, n) }
  /**
   * Removes one dimension: Jarraytype(int, 1) gives int and Jarraytype(int, 3) gives
   * Jarraytype(int, 2); a non-array type raises an error.
   */
  private def elemtype(ty: Jtype): Jtype = ty match {
    case Jarraytype(el, n) => if (n > 1) mkjarraytype(el, n - 1) else el
    case _ => kivthrow(lformat("annotate: ~A is no array type", ty)) }
  /**
   * The result type of unary minus, plus and complement and of shifts: byte, short and char become
   * int, other types stay as they are.
   */
  private def unpromote(ty: Jtype): Jtype =
    if (ty.jbytetypep || ty.jshorttypep || ty.jchartypep) mkjinttype else ty
  private def isinterface(cl: String): Boolean =
    // If the declaration lookup fails, orl makes the class count as no interface.
    jpd.predefined_interfaces.contains(cl) || orl(get_jtd_may_fail(cl, jpd).jinterfacedeclarationp, false)
  private def classtype_of(ns: List[String]): Jtype = qty(classname2jtype(ns.mkString(".")))
  private def typename_p(e: Jexpression): Boolean = e match {
    case Jnameexpr(Jname(ids), _) => ids.last.jcategory.jtypecategoryp
    case _ => false }
  /** this of class cl seen from class c: plain this, or the qualified this of an enclosing class. */
  private def this_of(cl: String, c: String): Jexpression =
    if (cl == c) Jthisexpr(classname2jtype(c)) else Jqualifiedthisexpr(List(cl), classname2jtype(cl))
  /** The name of the next local or anonymous class of c: c$1, c$2 ... (with the simple name appended). */
  private def fresh(c: String, n: String): String = {
    // Counts only names that continue after "c$" with a digit and hold no further '$'. With C$1
    // and C$2Local present, C$1$1 and C$Inner are not counted, so fresh("C", "Foo") gives C$3Foo.
    val k = jpd.predefined_allclasses.count(x => x.startsWith(c + "$") && {
      val r = x.drop(c.length + 1); r.nonEmpty && r.head.isDigit && !r.contains('$') })
    lformat("~A$~A~A", c, k + 1, n)
  }
  private def typelit(ty: Jtype): Jexpression =
    // A class literal T.class has the type java.lang.Class.
    Jliteralexpr(Jtypeliteral(ty, predefinedjava.class_classtype), predefinedjava.class_classtype)

  /* ---------- literals ---------- */

  private def unescape(s: String): String = {
    val b = new StringBuilder; var i = 0
    while (i < s.length) {
      // A backslash in the last position has nothing to escape and is copied as it is by the else
      // branch.
      if (s(i) == '\\' && i + 1 < s.length) {
        i += 1
        b += (s(i) match { case 'n' => '\n'; case 't' => '\t'; case 'b' => '\b'; case 'r' => '\r'; case 'f' => '\f'
                           // An octal escape takes up to three digits if the first is 0 to 3, else
                           // up to two, so its value stays at most 255; for example "\12" gives
                           // 10.
                           case d if d >= '0' && d <= '7' =>
                             var j = i + 1; val lim = if (d <= '3') i + 3 else i + 2
                             while (j < lim && j < s.length && s(j) >= '0' && s(j) <= '7') j += 1
                             // i is set to the last digit read, because the loop's i += 1 steps
                             // past it.
                             val v = Integer.parseInt(s.substring(i, j), 8).toChar; i = j - 1; v
                           case 'u' => i += 4; Integer.parseInt(s.slice(i - 3, i + 1), 16).toChar
                           case ch => ch })
      } else b += s(i)
      i += 1
    }
    b.toString
  }

  def literal(s0: String): Jexpression = {
    def lit(l: Jliteral, ty: Jtype) = Jliteralexpr(l, ty)
    // Underscores are removed only outside string and char literals; low serves the case-free
    // tests of prefixes and suffixes.
    val s = if (s0.startsWith("\"") || s0.startsWith("'")) s0 else s0.replace("_", ""); val low = s.toLowerCase
    val strty = predefinedjava.string_classtype
    if (s == "true" || s == "false") lit(Jboolliteral(s == "true", booltype), booltype)
    // null has the void type, which converts to every reference type
    else if (s == "null") lit(Jexprliteral(jk.nullref, mkjvoidtype), mkjvoidtype)
    else if (s.startsWith("\"")) lit(Jstringliteral(unescape(s.drop(1).dropRight(1)), strty), strty)
    else if (s.startsWith("'")) lit(Jnumliteral(unescape(s.drop(1).dropRight(1)).head.toInt, mkjchartype), mkjchartype)
    else {
      val hexp = low.startsWith("0x")
      // Hex literals are left out because their digits include e, f and d. So "1e3" and "1.5" are
      // double, "2f" is float and "0x1f" is int.
      if (!hexp && (low.exists(ch => ch == '.' || ch == 'e') || low.endsWith("f") || low.endsWith("d"))) {
        val ty = if (low.endsWith("f")) mkjfloattype else mkjdoubletype
        lit(Janyliteral(s, ty), ty)
      } else {
        val ty = if (low.endsWith("l")) mkjlongtype else mkjinttype
        val ds = if (low.endsWith("l")) low.dropRight(1) else low
        // Hex after 0x, octal when a leading 0 is followed by more digits ("017" is 15), else
        // decimal; "0" alone is decimal.
        val v = try { if (hexp) BigInt(ds.drop(2), 16) else if (ds.length > 1 && ds.head == '0') BigInt(ds.drop(1), 8) else BigInt(ds) }
                catch { case _: NumberFormatException => kivthrow(lformat("annotate: bad literal ~A", s0)) }
        // A value in int range gives a Jnumliteral even when the type is long.
        if (v.isValidInt) lit(Jnumliteral(v.toInt, ty), ty)
        else if ((hexp || ds.head == '0') && v.bitLength <= (if (low.endsWith("l")) 64 else 32)) {
          val w = if (low.endsWith("l")) BigInt(v.toLong) else BigInt(v.toInt)
          if (w.isValidInt) lit(Jnumliteral(w.toInt, ty), ty) else lit(Janyliteral(w.toString, ty), ty) }
        else lit(Janyliteral(v.toString, ty), ty)
      }
    }
  }

  /** A KIV term inside Java: a primitive type for the sorts of the primitive types, else an abstract type. */
  private def sort2jtype(so: String): Jtype = so match {
    case "bool" => booltype; case "javachar" => mkjchartype; case "byte" => mkjbytetype; case "short" => mkjshorttype
    case "int" => mkjinttype; case "long" => mkjlongtype; case "float" => mkjfloattype; case "double" => mkjdoubletype
    case "reference" => predefinedjava.object_classtype
    case _ => mkjabstracttype(so) }

  /* ---------- expressions ---------- */

  def ex(e: Jexpression, c: String, ls: List[Jxparameter]): Jexpression = {
    // Annotates a subexpression in the same class and with the same locals.
    def a(x: Jexpression) = ex(x, c, ls)
    e match {
      case Jpreparenthesizedexpr(x, p) => val x1 = a(x); Jparenthesizedexpr(x1, p, x1.jtype)
      case Jprethisexpr(_) => Jthisexpr(classname2jtype(c))
      case Jpresuperexpr(_) => Jsuperexpr(jpd.superclass(c))
      // X.super: the superclass of the class that the annotated x's type names.
      case Jpreexprsuperexpr(x, _) => val x1 = a(x); Jqualifiedsuperexpr(x1, jpd.superclass(jtype2classname(x1.jtype)))
      case Jpreliteralexpr(s, _) => literal(s)
      // A KIV term embedded in Java; its Java type comes from the term's sort.
      case Jprepseudoliteralexpr(t, _) => val ty = sort2jtype(t.typ.ppty0); Jliteralexpr(Jexprliteral(t, ty), ty)
      case Jprenameexpr(ns, _) => name(ns, e, c, ls)
      // T.class with T parsed as a type; the name form X.class is handled in name.
      case Jprefieldaccess(Jpretypeexpr(ty, _), "class", _) => typelit(qty(ty))
      case Jprefieldaccess(x, s, _) => field(a(x), s, c)
      case Jpremethodcall(x, s, args, _) => call(x, s, args.map(a), e, c, ls)
      case Jprenewexpr(ty, args, _) => newexpr(None, qty(ty), args.map(a), None, c, ls)
      case Jprenewexprbody(ty, args, body, _) => newexpr(None, qty(ty), args.map(a), Some(body), c, ls)
      // For the qualified forms, newexpr prefixes ty with the outer instance's class, so ty is not
      // qualified here.
      case Jprenamenewexpr(ns, ty, args, p) => newexpr(Some(name(ns, e, c, ls)), ty, args.map(a), None, c, ls)
      case Jprenamenewexprbody(ns, ty, args, body, p) => newexpr(Some(name(ns, e, c, ls)), ty, args.map(a), Some(body), c, ls)
      case Jpreprimarynewexpr(x, ty, args, _) => newexpr(Some(a(x)), ty, args.map(a), None, c, ls)
      case Jpreprimarynewexprbody(x, ty, args, body, _) => newexpr(Some(a(x)), ty, args.map(a), Some(body), c, ls)
      // dims are the sized dimensions and ads the empty brackets; new int[3][] has one dims
      // expression and one ad, type int with 2 dimensions.
      case Jprenewarrayexpr(ty, dims, ads, _) =>
        val ety = qty(ty); val n = dims.length + ads.length
        Jnewarrayexpr(ety, dims.map(a), ads.length, arrtype(ety, n))
      // The initializer is checked against the element type with all ads dimensions.
      case Jprenewarrayinit(ty, ads, vi, _) => arrinit(vi, arrtype(qty(ty), ads.length), c, ls)
      case Jprearrayaccess(x, i, _) => val x1 = a(x); Jarrayaccess(x1, a(i), elemtype(x1.jtype))
      case Jpreunaryexpr(op, x, _) =>
        val x1 = a(x); val o = op.jstring
        // ! gives boolean; ++ and -- keep the operand's type (a byte stays byte); -, + and ~
        // promote, so -b for a byte b is int.
        Junaryexpr(op, x1, if (o == "!") booltype else if (o.contains("++") || o.contains("--")) x1.jtype else unpromote(x1.jtype))
      case Jprebinaryexpr(x, op, y, _) => val x1 = a(x); val y1 = a(y); Jbinaryexpr(x1, op, y1, bintype(op.jstring, x1.jtype, y1.jtype))
      // An assignment, compound or not, has the type of its left side.
      case Jpreassignexpr(x, op, y, _) => val x1 = a(x); Jassignexpr(x1, op, a(y), x1.jtype)
      case Jpretypecast(ty, x, _) => val t = qty(ty); Jtypecast(t, a(x), t)
      case Jpreexprcast(x, y, _) =>
        // (X) y where the parser could not tell whether X is a type: a name is resolved as a class
        // type, anything but a name or type expression is an error.
        val t = x match { case Jprenameexpr(ns, _) => classtype_of(ns); case Jpretypeexpr(ty, _) => qty(ty)
                          case _ => kivthrow(lformat("annotate: ~A is no type in the cast ~A", x, e)) }
        Jtypecast(t, a(y), t)
      case Jpreinstanceexpr(x, ty, _) => Jinstanceexpr(a(x), qty(ty), booltype)
      case Jprecondexpr(x, y, z, _) =>
        val y1 = a(y); val z1 = a(z)
        // The conditional's type comes from both branch types through z's type.
        Jcondexpr(a(x), y1, z1, z1.jtype.get_condexpr_resulttype(y1, y1.jtype, z1, jpd))
      // Forms that are not pre forms are already annotated and pass through unchanged.
      case _ if !is_pre_jexpr(e) => e
      case _ => kivthrow(lformat("annotate: cannot annotate ~A in class ~A", e, c))
    }
  }

  private def bintype(o: String, t1: Jtype, t2: Jtype): Jtype = o match {
    // This case must come first: + with a non-primitive side is string concatenation, so String +
    // int is String.
    case "+" if !jprimtypep(t1) || !jprimtypep(t2) => predefinedjava.string_classtype
    case "<" | ">" | "<=" | ">=" | "==" | "!=" | "&&" | "||" => booltype
    // &, | and ^ are logical only when the left operand is boolean; otherwise they fall through to
    // the numeric case.
    case "&" | "|" | "^" if t1.jbooleantypep => booltype
    // A shift's type depends only on its left operand, so int << long is int.
    case "<<" | ">>" | ">>>" => unpromote(t1)
    case _ if jnumtypep(t1) && jnumtypep(t2) => binary_numeric_promotion(t1, t2)
    // Any other operator on non-numeric operands, such as * on booleans, is an error.
    case _ => kivthrow(lformat("annotate: operator ~A is not defined for ~A and ~A", o, t1, t2)) }

  private def arrinit(vi: Jvarinitializer, ty: Jtype, c: String, ls: List[Jxparameter]): Jexpression = vi match {
    // A nested initializer { ... } becomes a Jarrayinitexpr whose elements are annotated against
    // the element type, one level down per nesting.
    case Jvarinitarray(vis) => Jarrayinitexpr(vis.map(arrinit(_, elemtype(ty), c, ls)), ty)
    case Jvarinitexpr(x) => ex(x, c, ls)
    case _ => kivthrow(lformat("annotate: missing array initializer for ~A", ty)) }

  def varinit(vi: Jvarinitializer, ty: Jtype, c: String, ls: List[Jxparameter]): Jvarinitializer = vi match {
    case Jvarinitexpr(x) => Jvarinitexpr(ex(x, c, ls))
    case Jvarinitarray(vis) => Jvarinitarray(vis.map(varinit(_, elemtype(ty), c, ls)))
    // A declaration with no initializer keeps its initializer form as it is.
    case _ => vi }

  /** A name a.b.c: locals, fields, classes and packages as classified by the environment. */
  def name(ns: List[String], e: Jexpression, c: String, ls: List[Jxparameter]): Jexpression =
    // X.this: the this of class X as seen from class c.
    if (ns.length > 1 && ns.last == "this") { val ty = classtype_of(ns.init); this_of(jtype2classname(ty), c) }
    else if (ns.length > 1 && ns.last == "class") typelit(classtype_of(ns.init))
    else if (ns.head == "this" || ns.head == "super")
      // this.a.b or super.a.b: a chain of field accesses that starts at this or super.
      ns.tail.foldLeft(ex(if (ns.head == "this") Jprethisexpr(0) else Jpresuperexpr(0), c, ls))(field(_, _, c))
    else {
      // a field of an array (length) can't be classified, the prefix is resolved first then
      val ids0 = try jpd.classify_name(ns, e, false, c, ls) catch { case _: kiv.basic.Typeerror if ns.length > 1 => Nil }
      // Nothing was classified, so the last part is taken as a field of the rest: for a.length
      // with a local array a, name resolves a and field looks up length.
      if (ids0.isEmpty) field(name(ns.init, e, c, ls), ns.last, c)
      else if (ids0.last.jcategory.jtypecategoryp) Jnameexpr(Jname(ids0), ids0.last.jtype)
      else if (ids0.last.jcategory.jpackagecategoryp) kivthrow(lformat("annotate: ~{~A~^.~} is a package, not an expression", ns))
      else {
        // a static field behind a class name starts the name; an instance field named alone is a
        // field of this (or of an enclosing instance)
        val ids = ids0.drop(ids0.lastIndexWhere(_.jcategory.jtypecategoryp) + 1)
        val id = ids.head
        // Only a name that starts with a non-static field is looked up again from c, which records
        // the declaring class and, if the field belongs to an enclosing class, that class (else
        // the void type).
        val id1 = if (ids.length == ids0.length && id.jcategory.jfieldcategoryp &&
                      !id.jcategory.jfieldcategoryfield.jfd_modifiers.contains(mkjstatic)) {
          val (enclp, encl, cat) = jpd.find_fielddeclaration_rec(id.jstring, c, false, "", false, Nil)
          val fd = cat.jfieldcategoryfield
          mkjidentifier(id.jstring, Jsimplefieldcategory(id.jstring, classname2jtype(cat.jfieldcategoryclass),
                          if (enclp) classname2jtype(encl) else mkjvoidtype, false, fd.jfd_type),
                        fd.jfd_type)
        } else id
        // The whole name has the type of its last identifier.
        Jnameexpr(Jname(id1 :: ids.tail), ids.last.jtype)
      }
    }

  /** Field s of r (an object, or a class name for a static field). */
  def field(r: Jexpression, s: String, c: String): Jexpression =
    // X.this and X.class, where r names a type.
    if (s == "this" && typename_p(r)) this_of(jtype2classname(r.jtype), c)
    else if (s == "class" && typename_p(r)) typelit(r.jtype)
    else {
      // Fields of arrays, such as length, are looked up in the pseudo class "*Array*".
      val cls = if (r.jtype.jarraytypep) "*Array*" else jtype2classname(r.jtype)
      val cat = orl(jpd.find_fielddeclaration(s, cls), kivthrow(lformat("annotate: class ~A has no field ~A", cls, s)))
      // The initializer is dropped from the field declaration stored in the identifier.
      val fd = cat.jfieldcategoryfield.setJfd_init(mkjnovarinit)
      val id = mkjidentifier(s, mkjfieldcategory(cat.jfieldcategoryclass, fd), fd.jfd_type)
      // A static field reached through a type name becomes a one-identifier name expression
      // without the class prefix.
      if (typename_p(r)) Jnameexpr(Jname(List(id)), fd.jfd_type)
      else Jfieldaccess(r, id, fd.jfd_type)
    }

  /** A call m(args), x.m(args) or x(args) with x a name, this(args) and super(args). */
  def call(x: Jexpression, s: String, args: List[Jexpression], e: Jexpression, c: String, ls: List[Jxparameter]): Jexpression = {
    val tys = args.map(_.jtype)
    // An empty s means x is the whole callee; this(args) and super(args), in either parsed form,
    // are constructor calls.
    val ctor = (x, s) match {
      case (Jprethisexpr(_), "") | (Jprenameexpr(List("this"), _), "") => Some(c)
      case (Jpresuperexpr(_), "") | (Jprenameexpr(List("super"), _), "") => Some(jpd.superclass_name(c))
      case _ => None }
    ctor match {
      case Some(cl) =>
        // The constructor is chosen by the argument types (_4 is its declaration), and mi_casts
        // casts the arguments to the parameter types.
        val cd = analyse.find_constructor_to_invoke(cl, c, tys, jpd)._4
        Jconstrcall(cl, cd, analyse.mi_casts(args, cd.jcd_params), classname2jtype(c))
      case None =>
        // With s, x is the receiver expression; without it, a single name has no receiver and a
        // longer name's prefix is the receiver.
        val (recv, me) =
          if (s != "") (Some(ex(x, c, ls)), s)
          else x match {
            case Jprenameexpr(List(n), _) => (None, n)
            case Jprenameexpr(ns, p) => (Some(name(ns.init, x, c, ls)), ns.last)
            case _ => kivthrow(lformat("annotate: cannot call ~A", e)) }
        val superp = recv.exists(_.jsuperexprp)
        val (cl, md, inv) = recv match {
          case None =>
            val (cl, enclp, encl, md) = orl(jpd.find_method_to_invoke(me, tys, c, c, true),
              kivthrow(lformat("annotate: no method ~A for arguments ~A in class ~A~%~A", me, tys, c, jpdexpr2line(e, c, jpd))))
            (cl, md, if (enclp) this_of(encl, c) else Jthisexpr(classname2jtype(c)))
          case Some(r) =>
            // Methods called on arrays are looked up in "*Array*", as fields are.
            val scl = if (r.jtype.jarraytypep) "*Array*" else jtype2classname(r.jtype)
            val (cl, _, _, md) = orl(jpd.find_method_to_invoke(me, tys, scl, c, false),
              kivthrow(lformat("annotate: no method ~A for arguments ~A in class ~A~%~A", me, tys, scl, jpdexpr2line(e, c, jpd))))
            (cl, md, r)
        }
        val mods = md.jmd_modifiers
        // The order decides the mode: static comes first even with an instance receiver, a super
        // receiver beats private, private beats interface, and only the remaining calls dispatch
        // on the receiver's static type.
        val mode =
          if (mods.contains(mkjstatic)) Jstaticmode(cl)
          else if (typename_p(inv)) kivthrow(lformat("annotate: instance method ~A called on class ~A", me, inv.jtype))
          else if (superp) Jsupermode(c, cl)
          else if (mods.contains(mkjprivate)) Jnonvirtualmode(cl)
          else if (isinterface(cl)) Jinterfacemode
          else Jvirtualmode(cl, inv.jtype)
        // The result type is the declared return type, and cl is the declaring class.
        Jmethodcall(inv, me, classname2jtype(cl), md, mode, analyse.mi_casts(args, md.jmd_params), md.jmd_type)
    }
  }

  /** new T(args), q.new T(args), each possibly with an anonymous class body. */
  def newexpr(q: Option[Jexpression], ty: Jtype, args: List[Jexpression], body: Option[List[Jmemberdeclaration]],
              c: String, ls: List[Jxparameter]): Jexpression = {
    // A qualified new joins the outer instance's class and T: o of class A with new B gives A$B.
    val cls = q match { case Some(o) => jtype2classname(o.jtype) + "$" + jtype2classname(ty); case None => jtype2classname(ty) }
    body match {
      case None =>
        val (_, innerp, _, cd) = analyse.find_constructor_to_invoke(cls, c, args.map(_.jtype), jpd)
        val as = analyse.mi_casts(args, cd.jcd_params); val nty = classname2jtype(cls)
        q match {
          case Some(o) => Jqualifiednewexpr(o, cls, cd, as, nty)
          // An inner class created without an outer instance gets the this of its enclosing class
          // as qualifier.
          case None if innerp => Jqualifiednewexpr(this_of(enclosingclassname(cls), c), cls, cd, as, nty)
          case None => Jnewexpr(cls, cd, as, nty)
        }
      case Some(mds) =>
        // An anonymous class is named c$k with no simple name. For an interface, Object is its
        // superclass and the interface is implemented; else the class is its superclass.
        val nn = fresh(c, "")
        val intf = isinterface(cls)
        val td0 = mkjanonclassdeclaration(Nil, nn, if (intf) List(predefinedjava.object_classtype) else List(classname2jtype(cls)),
                                          if (intf) List(classname2jtype(cls)) else Nil, ls, mds)
        // The anonymous class is entered and annotated first; the arguments are passed on as
        // annotated, without a constructor lookup or casts.
        val td = localclass(nn, td0, true, ls)
        q match {
          case Some(o) => Jqualifiednewexprbody(o, nn, args, td, classname2jtype(nn))
          case None => Jnewexprbody(nn, args, td, classname2jtype(nn))
        }
    }
  }

  /** Local class td (named orig in the source) enters the environment and is annotated; the
   * locals of the enclosing code are seen inside as locals of an enclosing class. */
  private def localclass(orig: String, td: Jtypedeclaration, anonp: Boolean, ls: List[Jxparameter]): Jtypedeclaration = {
    // Enters td into the environment under its source name orig.
    val (td1, jpd1) = jpd.local_class_td(orig, td, anonp)
    // Annotates the class with the enclosing locals, their flag set to false.
    val (td2, jpd2) = jpd1.predefined_preexpr2expr_td(td1, ls.map(_.copy(jbool = false)), jpd1)
    // Keeps the new class in the environment but goes back to the visibility from before the
    // annotation of the class body.
    jpd = jpd2.setPredefined_visible(jpd1.predefined_visible)
    td2
  }

  /* ---------- statements ---------- */

  def sts(ss: List[Jstatement], c: String, ls: List[Jxparameter]): (List[Jstatement], List[Jxparameter]) =
    // Locals declared by one statement are in scope for the statements after it; the statements
    // keep their order.
    ss.foldLeft((List[Jstatement](), ls)) { case ((res, l), s) => val (s1, l1) = st(s, c, l); (res :+ s1, l1) }

  private def decls(ds: List[Jlocvardecl], c: String, ls: List[Jxparameter]): (List[Jlocvardecl], List[Jxparameter]) =
    // Each declarator's initializer sees the earlier declarators of the same statement (int a = 1,
    // b = a;) but not its own variable, which is added after its initializer.
    ds.foldLeft((List[Jlocvardecl](), ls)) { case ((res, l), d) =>
      val t = qty(d.jtype)
      (res :+ Jlocvardecl(d.jmodifiers, t, d.jstring, varinit(d.jvarinit, t, c, l)), xp(d.jstring, t, c) :: l) }

  /** The annotated statement and the locals in scope after it. */
  def st(s: Jstatement, c: String, ls: List[Jxparameter]): (Jstatement, List[Jxparameter]) = {
    def e(x: Jexpression) = ex(x, c, ls)
    // Locals declared inside a nested statement do not escape it.
    def s1(x: Jstatement) = st(x, c, ls)._1
    // A catch parameter is in scope only in its own handler.
    def catch1(k: Jcatch) = { val t = qty(k.jtype); Jcatch(t, k.jstring, st(k.jstm, c, xp(k.jstring, t, c) :: ls)._1) }
    val res = s match {
      case Jblock(ss) => Jblock(sts(ss, c, ls)._1)
      // Only a declaration statement returns the extended locals; the return skips the (res, ls)
      // at the end.
      case Jlocvardeclstm(ds) => val (ds1, ls1) = decls(ds, c, ls); return (Jlocvardeclstm(ds1), ls1)
      case Jtypedeclarationstatement(td) =>
        // A local type is renamed to fresh c$kName and keeps the locals in scope; localclass still
        // gets the source name n.
        val n = jtdname(td); val nn = fresh(c, n)
        val td0 = if (td.jlocalclassdeclarationp) td.setJlocalclassdeclname(nn).setJlocalclasslocals(ls)
                  else td.setJlocalinterfacename(nn).setJlocalinterfacelocals(ls)
        Jtypedeclarationstatement(localclass(n, td0, false, ls))
      case Jlabel(l, x) => Jlabel(l, s1(x))
      case Jswitch(x, b) => Jswitch(e(x), s1(b))
      case Jswitchlabel(xs) => Jswitchlabel(xs.map(e))
      case Jexprstatement(x) => Jexprstatement(e(x))
      case Jif(x, a, b) => Jif(e(x), s1(a), s1(b))
      case Jwhile(x, b) => Jwhile(e(x), s1(b))
      case Jdo(b, x) => Jdo(s1(b), e(x))
      case Jfor(init, tests, upds, b) =>
        // Locals of the for initializer are seen by the tests, updates and body, but not after the
        // loop.
        val (init1, ls1) = sts(init, c, ls)
        Jfor(init1, tests.map(ex(_, c, ls1)), sts(upds, c, ls1)._1, st(b, c, ls1)._1)
      case Jenhancedforloop(d, x, b) =>
        // The loop variable is in scope in the body only, not in the iterated expression x.
        val (ds1, ls1) = decls(List(d), c, ls); Jenhancedforloop(ds1.head, e(x), st(b, c, ls1)._1)
      case Jreturnexpr(x) => Jreturnexpr(e(x))
      case Jthrow(x) => Jthrow(e(x))
      case Jsyncstatement(x, b) => Jsyncstatement(e(x), s1(b))
      case Jtry(a, cs, b) => Jtry(s1(a), cs.map(catch1), s1(b))
      case Jcatches(cs) => Jcatches(cs.map(catch1))
      case Jsimpleassertstatement(x) => Jsimpleassertstatement(e(x))
      case Jassertstatement(x, y) => Jassertstatement(e(x), e(y))
      case Jsystemoutprint(x) => Jsystemoutprint(e(x))
      case _ => s   // skip, break, continue, return, comments
    }
    (res, ls)
  }

  /* ---------- declarations ---------- */

  def md(m: Jmemberdeclaration, c: String, ls: List[Jxparameter]): Jmemberdeclaration = m match {
    case Jfielddeclaration(_, ty, _, vi) => m.setJfd_init(varinit(vi, ty, c, ls))
    // Parameters come before the outer locals in the scope list of the body.
    case Jmethoddeclaration(_, _, _, _, ps, _, b) => m.setJmd_block(st(b, c, ps.map(p => xp(p.jstring, p.jtype, c)) ::: ls)._1)
    case Jconstructordeclaration(_, _, _, ps, _, b) => m.setJcd_block(st(b, c, ps.map(p => xp(p.jstring, p.jtype, c)) ::: ls)._1)
    case Jstaticinitializer(s) => Jstaticinitializer(st(s, c, ls)._1)
    case Jinstanceinitializer(s) => Jinstanceinitializer(st(s, c, ls)._1)
    // Member types are annotated with the same outer locals.
    case Jmembertypedeclaration(t) => Jmembertypedeclaration(td(t, ls))
    case _ => m
  }

  /** Type declaration t with the locals ls of enclosing code; its members see its own visibility. */
  def td(t: Jtypedeclaration, ls: List[Jxparameter]): Jtypedeclaration =
    if (is_junktd(t)) t
    else {
      val c = jtdname(t)
      val vis0 = jpd.predefined_visible
      // The visibility is taken from the table entries of c and, for an inner class, of its
      // outermost class, using the pair whose first part is c.
      val vis = List(c, if (is_innerclassname(c)) outermostclassname(c) else c).flatMap(jpd.predefined_xtdht.get)
                  .filter(_.jxtdp).flatMap(_.jxtdmemvisible).find(_._1 == c)
      // Without such an entry the visibility is left as it is.
      vis.foreach(v => jpd = jpd.setPredefined_visible(v._2))
      val body = jbody(t).map(md(_, c, ls))
      // Restored after the body, so later declarations see the visibility from before.
      jpd = jpd.setPredefined_visible(vis0)
      // The body is put back through the setter of the declaration's kind; an unknown kind is an
      // error.
      if (t.jclassdeclarationp) t.setJclassbody(body)
      else if (t.jinterfacedeclarationp) t.setJinterfacebody(body)
      else if (t.jlocalclassdeclarationp) t.setJlocalclassbody(body)
      else if (t.janonclassdeclarationp) t.setJanonclassbody(body)
      else if (t.jlocalinterfacedeclarationp) t.setJlocalinterfacebody(body)
      else if (t.jenumdeclarationp) t.setJenumbody(body)
      else kivthrow(lformat("annotate: unknown type declaration ~A", t))
    }
}

object annotate {
  /** The annotation of one type declaration; also the environment's predefined_preexpr2expr_td. */
  def preexpr2expr_td(td: Jtypedeclaration, locals: List[Jxparameter], jpd: Jpredefined): (Jtypedeclaration, Jpredefined) = {
    // Setting the hook lets localclass annotate nested local classes through this same function.
    val a = new Annotation(jpd.setPredefined_preexpr2expr_td(preexpr2expr_td))
    // a.jpd holds the local and anonymous classes that the annotation entered.
    val res = a.td(td, locals)
    (res, a.jpd)
  }

  /**
   * Annotates the declarations of the units in the table (name, entry); environment entries are
   * skipped. Returns the entries that failed (only with discardp, else the error passes on) and
   * the annotated ones, the latter in reverse order.
   */
  def preexpr2expr_xtds(xtds: List[(String, Jxtdorenv)], discardp: Boolean, undone: List[(String, Jxtdorenv)],
                        done: List[Jxtdorenv], jpd: Jpredefined): (List[(String, Jxtdorenv)], List[Jxtdorenv]) =
    // undone is reversed back into input order; done stays reversed.
    if (xtds.isEmpty) (undone.reverse, done)
    else {
      val (nam, xtd) = xtds.head
      if (!xtd.jxtdp) preexpr2expr_xtds(xtds.tail, discardp, undone, done, jpd)
      else {
        val packs = jpackagestatement(xtd.jxtdjcounit.jcounittds)
        // The current package comes from the unit's package statement for the run and is reset to
        // the caller's package afterwards.
        val jpd0 = jpd.setPredefined_curpackage(packs.mkString("."))
        try {
          val (td, jpd1) = preexpr2expr_td(xtd.jxtdtd, Nil, jpd0)
          preexpr2expr_xtds(xtds.tail, discardp, undone, xtd.setJxtdtd(td) :: done, jpd1.setPredefined_curpackage(jpd.predefined_curpackage))
        } catch {
          // Only with discardp is a failure caught: it is printed, the entry goes to undone, and
          // the rest goes on with the environment from before the failed unit.
          case ex: Kiverror if discardp =>
            println(lformat("preexpr2expr-xtds: annotation of ~A failed: ~A", nam, ex.errorstringlist))
            preexpr2expr_xtds(xtds.tail, discardp, (nam, xtd) :: undone, done, jpd)
        }
      }
    }
}

trait AnnotatePassJtypedeclarationList { this: JtypedeclarationList =>
  /** The annotated declarations; with continuep a declaration that fails is reported and left out. */
  def preexpr2expr_tds(continuep: Boolean, jpd: Jpredefined): List[Jtypedeclaration] = {
    // The environment passes from one declaration to the next, so later ones see local classes
    // entered by earlier ones; a failed declaration leaves it unchanged.
    var jpd1 = jpd
    jtypedeclarationlist.flatMap(td =>
      try { val (td1, j) = annotate.preexpr2expr_td(td, Nil, jpd1); jpd1 = j; List(td1) }
      catch { case ex: Kiverror if continuep =>
        // A junk declaration has no name and is printed whole.
        println(lformat("preexpr2expr-tds: annotation of ~A failed: ~A", if (is_junktd(td)) td else jtdname(td), ex.errorstringlist))
        Nil })
  }
}

trait AnnotatePassJstatement { this: Jstatement =>
  /** The statement annotated inside class class_name with the given locals, and the environment after it. */
  def preexpr2expr_stm(class_name: String, context: Boolean, locals: List[Jxparameter], jpd: Jpredefined): (Jstatement, Jpredefined) = {
    val a = new Annotation(jpd.setPredefined_preexpr2expr_td(annotate.preexpr2expr_td))
    // The locals in scope after the statement are not returned.
    val res = a.st(this, class_name, locals)._1
    (res, a.jpd)
  }
}
