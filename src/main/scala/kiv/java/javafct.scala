/*
 * Helpers that turn Java class names, types and declarations between several forms: dotted and
 * '$'-joined name strings, parsed source types (Jtype) and internal javatype terms (Expr). Name
 * strings use '.' before the class and '$' between a class and its inner classes, so most name
 * helpers just cut at the first or last of those characters. Lookups search type declaration lists
 * or the predefined hash table, where a _may_fail variant calls fail() on a miss and the plain
 * variant throws an error naming the class. Qualification tries known classes, the visible
 * short-name table, then package or class prefixes. The only shared state is the new_store_modelp
 * flag and the lazily loaded predefined_jenv.
 */
package kiv.java

import scala.collection.mutable.HashMap
import kiv.expr.{Expr, exprconstrs, free}
import kiv.fileio.ScalaType
import kiv.util.basicfuns.{fail, kivthrow}
import kiv.printer.prettyprint.lformat
import JavaConstrs._

/**
 * Apart from new_store_modelp and predefined_jenv, every member is a function of its arguments;
 * predefined_jenv is loaded from the saved environments at its first use only.
 */
object javafct extends JavafctLocvardecls with JavafctParse {

  /** Whether programs run on the newer context model of the store (javamode, context) instead of the store of javavalues. */
  var new_store_modelp: Boolean = true

  /* ---------- class names (inner classes are named Outer$Inner) ---------- */

  def classname_package(c: String): String = if (c.contains('.')) c.substring(0, c.lastIndexOf('.')) else ""
  /**
   * Keeps the part after the last '.'; with no '.' lastIndexOf gives -1, so the whole string is
   * kept, e.g. "p.q.A$B" gives "A$B" and "A" gives "A".
   */
  def classname_class(c: String): String = c.substring(c.lastIndexOf('.') + 1)
  def is_innerclassname(c: String): Boolean = c.contains('$')
  /**
   * For "A$B$C" gives "A$B"; callers must know c contains '$', since otherwise substring(0, -1)
   * throws.
   */
  def enclosingclassname(c: String): String = c.substring(0, c.lastIndexOf('$'))
  /**
   * For "A$B$C" gives "A"; needs a '$' like enclosingclassname.
   */
  def outermostclassname(c: String): String = c.substring(0, c.indexOf('$'))
  /**
   * For "A$B$C" gives "C"; without '$' the whole name comes back.
   */
  def innerclass_classname(c: String): String = c.substring(c.lastIndexOf('$') + 1)
  /** A local class gets a name segment starting with a digit: Outer$1Local. */
  def is_insidelocalclassname(c: String): Boolean = c.split('$').tail.exists(s => s.nonEmpty && s.head.isDigit)
  /** The name up to and including the innermost segment that is a local class. */
  def innermostlocalclassname(c: String): String = {
    // "A$1L$B" splits into "A", "1L", "B".
    val segs = c.split('$').toList
    // Here the first segment is tested too; with no digit-led segment last is -1, take(0) is empty
    // and the result is the empty string. For "A$1L$B" last is 1, giving "A$1L".
    val last = segs.lastIndexWhere(s => s.nonEmpty && s.head.isDigit)
    segs.take(last + 1).mkString("$")
  }
  /** The class names from the outermost class down to c: A, A$B, A$B$C. */
  def classnames_of_classname(c: String): List[String] = {
    // An empty name splits into one empty segment, giving a one-element list holding "".
    val segs = c.split('$').toList
    (1 to segs.length).toList.map(n => segs.take(n).mkString("$"))
  }
  /**
   * Compares the whole enclosing name, so "A$B$C" is an immediate inner class of "A$B" but not of
   * "A".
   */
  def is_immediate_inner_class_of(inner: String, outer: String): Boolean =
    is_innerclassname(inner) && enclosingclassname(inner) == outer
  /**
   * Only '$' is cut, so the package stays part of both names: "p.A$B" and "p.A$C" match, "p.A" and
   * "q.A" do not.
   */
  def same_toplevel_class(c1: String, c2: String): Boolean =
    (if (is_innerclassname(c1)) outermostclassname(c1) else c1) == (if (is_innerclassname(c2)) outermostclassname(c2) else c2)
  /** Qualifies a top-level class name with its package. */
  def jqualify(c: String, pack: String): String = if (pack == "") c else pack + "." + c
  /** Qualifies an inner class name with its enclosing class. */
  def iqualify(c: String, outer: String): String = outer + "$" + c

  /**
   * Built anew on each call, as a classname constant like any other class.
   */
  def object_classname: Expr = classname2jk("java.lang.Object")

  /* ---------- source types ---------- */

  def names2classtype(ns: List[String]): Jtype = mkjclasstype(mkjname(ns.map(mkjidentifier(_, mkjtypecategory, mkjvoidtype))))
  /**
   * The whole dotted name becomes a single identifier of type category, which jtype2classname
   * gives back unchanged since it joins identifiers with '.'.
   */
  def classname2jtype(c: String): Jtype = names2classtype(List(c))
  def jtype2classname(ty: Jtype): String = ty.jtypename.jids.map(_.jstring).mkString(".")
  /**
   * A parameterized type is unwrapped down to its base class type, so List<String> gives the name
   * of List.
   */
  def classname_type(ty: Jtype): String = if (ty.jparameterizedtypep) classname_type(ty.jtype) else jtype2classname(ty)
  def jprimtypep(ty: Jtype): Boolean =
    ty.jbooleantypep || ty.jchartypep || ty.jbytetypep || ty.jshorttypep || ty.jinttypep || ty.jlongtypep || ty.jfloattypep || ty.jdoubletypep
  /**
   * Only boolean is excluded, so char counts as numeric here.
   */
  def jnumtypep(ty: Jtype): Boolean = jprimtypep(ty) && !ty.jbooleantypep

  /** The name parts of a class type. */
  def referencetype_name(ty: Jtype): List[String] = ty.jtypename.jids.map(_.jstring)
  /** The type both operands of a numeric operator are promoted to. */
  def binary_numeric_promotion(ty1: Jtype, ty2: Jtype): Jtype =
    // The wider type wins in the order double, float, long; every other pair, e.g. byte and char,
    // gives int. short with long gives long.
    if (ty1.jdoubletypep || ty2.jdoubletypep) mkjdoubletype
    else if (ty1.jfloattypep || ty2.jfloattypep) mkjfloattype
    else if (ty1.jlongtypep || ty2.jlongtypep) mkjlongtype
    else mkjinttype

  /* ---------- source expressions ---------- */

  /** An expression not yet annotated (still in the parser's pre form). */
  def is_pre_jexpr(e: Jexpression): Boolean =
    // Holds for any of the parser's pre forms, each tested with its own predicate; annotated
    // expressions give false.
    e.jpreparenthesizedexprp || e.jprethisexprp || e.jpresuperexprp || e.jpreexprsuperexprp || e.jpreliteralexprp ||
    e.jprepseudoliteralexprp || e.jprenameexprp || e.jpremethodcallp || e.jprenewexprp || e.jprenewexprbodyp ||
    e.jprenamenewexprp || e.jprenamenewexprbodyp || e.jpreprimarynewexprp || e.jpreprimarynewexprbodyp ||
    e.jprenewarrayexprp || e.jprenewarrayinitp || e.jprefieldaccessp || e.jprearrayaccessp || e.jpreunaryexprp ||
    e.jprebinaryexprp || e.jpreassignexprp || e.jpretypeexprp || e.jpretypecastp || e.jpreexprcastp ||
    e.jpreinstanceexprp || e.jprecondexprp
  /** The receiver of a field access is an object (or super), not a type or package name. */
  def has_real_jexpr_or_super(e: Jexpression): Boolean = e match {
    // Only the last identifier's category decides; a name ending in a type or package identifier
    // is not a real receiver, while any other expression form counts as one.
    case Jnameexpr(name, _) => !(name.jids.last.jcategory.jtypecategoryp || name.jids.last.jcategory.jpackagecategoryp)
    case _ => true
  }

  /** Where position pos is in text str of file: the line number and the line. */
  def jchar2line_for_string(pos: Int, file: String, str: String): String = {
    val lineno = str.take(pos).count(_ == '\n') + 1
    // A position past the last line yields an empty line text instead of failing.
    lformat("line ~A of ~A:~%~A", lineno, file, str.linesIterator.drop(lineno - 1).nextOption().getOrElse(""))
  }
  /** Where expression e of class c is in the class's source file. */
  def jpdexpr2line(e: Jexpression, c: String, jpd: Jpredefined): String =
    // Any Throwable, from a missing declaration or an unreadable file, falls back to naming the
    // class and printing the expression.
    try {
      val td = get_jtd(c, jpd)
      // Each declaration kind stores its source file in its own field; anything neither class nor
      // interface is read as an enum.
      val file = if (td.jclassdeclarationp) td.jclasssourcefile else if (td.jinterfacedeclarationp) td.jinterfacesourcefile else td.jenumsourcefile
      val src = scala.io.Source.fromFile(file)
      // The source is closed in finally, also when reading or formatting throws.
      try jchar2line_for_string(e.jcharposition, file, src.mkString) finally src.close()
    } catch { case _: Throwable => lformat("in class ~A: ~A", c, e) }

  /* ---------- labels ---------- */

  private def labels_stm(st: Jstatement): List[String] = st match {
    // A labelled statement contributes its label and is searched further, so nested labels are
    // found too.
    case Jlabel(l, s) => l :: labels_stm(s)
    case Jblock(ss) => ss.flatMap(labels_stm)
    case Jif(_, s1, s2) => labels_stm(s1) ::: labels_stm(s2)
    case Jwhile(_, s) => labels_stm(s)
    case Jdo(s, _) => labels_stm(s)
    case Jswitch(_, s) => labels_stm(s)
    case Jsyncstatement(_, s) => labels_stm(s)
    case Jenhancedforloop(_, _, s) => labels_stm(s)
    // Init and update statements of a for loop are searched along with its body.
    case Jfor(i, _, u, s) => (i ::: u ::: List(s)).flatMap(labels_stm)
    // Collects from the try block, every catch body and the finally statement.
    case Jtry(s1, cs, s2) => labels_stm(s1) ::: cs.flatMap(c => labels_stm(c.jstm)) ::: labels_stm(s2)
    case Jcatches(cs) => cs.flatMap(c => labels_stm(c.jstm))
    // Local type declarations reach their member bodies through labels_tds.
    case Jtypedeclarationstatement(td) => labels_tds(List(td))
    // Other statements, and statements holding only expressions, carry no labels.
    case _ => Nil
  }
  /**
   * Each kind of member has its own block field; fields and other members give Nil.
   */
  private def labels_md(md: Jmemberdeclaration): List[String] =
    if (md.jmethoddeclarationp) labels_stm(md.jmd_block) else if (md.jconstructordeclarationp) labels_stm(md.jcd_block)
    else if (md.jstaticinitializerp) labels_stm(md.jstaticinitializer) else if (md.jinstanceinitializerp) labels_stm(md.jinstanceinitializer)
    else if (md.jmembertypedeclarationp) labels_tds(List(md.jtypedeclaration)) else Nil
  /** All statement labels of the program. */
  def labels_tds(tds: List[Jtypedeclaration]): List[String] = tds.flatMap(jbody(_).flatMap(labels_md)).distinct

  /* ---------- source type declarations ---------- */

  def jtdtype(td: Jtypedeclaration): Jtype =
    // Only top-level class, interface and enum declarations carry a type name; other kinds throw
    // here, and jtdname handles local and anonymous ones first.
    if (td.jclassdeclarationp) td.jclassdeclname else if (td.jinterfacedeclarationp) td.jinterfacename
    else if (td.jenumdeclarationp) td.jenumdeclname
    else kivthrow(lformat("jtdtype: ~A has no type name", td))
  /**
   * Local and anonymous declarations carry their names as strings; the rest go through the type
   * name joined with '.'.
   */
  def jtdname(td: Jtypedeclaration): String =
    if (td.jlocalclassdeclarationp) td.jlocalclassdeclname else if (td.janonclassdeclarationp) td.janonclassdeclname
    else if (td.jlocalinterfacedeclarationp) td.jlocalinterfacename else jtype2classname(jtdtype(td))
  /**
   * Picks the modifier field of the declaration's kind; other entries, such as imports, have none
   * and give Nil.
   */
  def jtdmodifiers(td: Jtypedeclaration): List[Jmodifier] =
    if (td.jclassdeclarationp) td.jclassmodifiers else if (td.jinterfacedeclarationp) td.jinterfacemodifiers
    else if (td.jenumdeclarationp) td.jenummodifiers else if (td.jlocalclassdeclarationp) td.jlocalclassmodifiers
    else if (td.janonclassdeclarationp) td.janonclassmodifiers else if (td.jlocalinterfacedeclarationp) td.jlocalinterfacemodifiers
    else Nil
  /**
   * Doc comments, package and import entries sit in the same lists as types and are skipped by
   * every name lookup.
   */
  def is_junktd(td: Jtypedeclaration): Boolean =
    td.jclassdoccommentp || td.jpackagedeclarationp || td.jsingleimportp || td.jimportondemandp
  /**
   * Keeps the input order of the real declarations.
   */
  def jtdnames(tds: List[Jtypedeclaration]): List[String] = tds.filterNot(is_junktd).map(jtdname)
  def jbody(td: Jtypedeclaration): List[Jmemberdeclaration] =
    if (td.jclassdeclarationp) td.jclassbody else if (td.jinterfacedeclarationp) td.jinterfacebody
    else if (td.jenumdeclarationp) td.jenumbody else if (td.jlocalclassdeclarationp) td.jlocalclassbody
    else if (td.janonclassdeclarationp) td.janonclassbody else if (td.jlocalinterfacedeclarationp) td.jlocalinterfacebody
    else Nil
  /**
   * Ends with fail() when no real declaration has the name, so callers can try something else;
   * get_jtypedeclaration throws an error instead.
   */
  def get_jtypedeclaration_may_fail(c: String, tds: List[Jtypedeclaration]): Jtypedeclaration =
    tds.find(td => !is_junktd(td) && jtdname(td) == c).getOrElse(fail())
  def get_jtypedeclaration(c: String, tds: List[Jtypedeclaration]): Jtypedeclaration =
    tds.find(td => !is_junktd(td) && jtdname(td) == c).getOrElse(kivthrow(lformat("get-jtypedeclaration: class ~A not found", c)))
  /**
   * A table entry is either an xtd or an env form; both give their declaration.
   */
  def get_jtypedeclaration_ht(c: String, ht: HashMap[String, Jxtdorenv]): Jtypedeclaration =
    ht.get(c) match {
      case Some(x) => if (x.jxtdp) x.jxtdtd else x.jxenvtd
      case None => kivthrow(lformat("get-jtypedeclaration-ht: class ~A not found", c))
    }
  /**
   * Throws an error naming the class when it is not in the predefined table.
   */
  def get_jxtd(c: String, jpd: Jpredefined): Jxtdorenv =
    jpd.predefined_xtdht.getOrElse(c, kivthrow(lformat("get-jxtd: class ~A not found", c)))
  def predefined_xtratds(jpd: Jpredefined): List[Jtypedeclaration] = jpd.predefined_xtrajtds
  /**
   * The hash table is tried first; only a miss there leads to the list search, which may fail.
   */
  def get_jtd_may_fail(c: String, jpd: Jpredefined): Jtypedeclaration =
    if (jpd.predefined_xtdht.contains(c)) get_jtypedeclaration_ht(c, jpd.predefined_xtdht)
    else get_jtypedeclaration_may_fail(c, predefined_xtratds(jpd))
  /**
   * As get_jtd_may_fail, but a miss in both places throws an error.
   */
  def get_jtd(c: String, jpd: Jpredefined): Jtypedeclaration =
    if (jpd.predefined_xtdht.contains(c)) get_jtypedeclaration_ht(c, jpd.predefined_xtdht)
    else get_jtypedeclaration(c, predefined_xtratds(jpd))
  /** The member type c$name of class declaration td. */
  def get_inner_class(c: String, td: Jtypedeclaration): Jtypedeclaration =
    // c is compared with the whole jtdname of each member type; on no match it fails.
    membertypes_td(td).find(jtdname(_) == c).getOrElse(fail())
  /**
   * Only member type declarations are kept, in body order.
   */
  def membertypes_td(td: Jtypedeclaration): List[Jtypedeclaration] =
    jbody(td).filter(_.jmembertypedeclarationp).map(_.jtypedeclaration)

  /* ---------- saved environments and compilation units ---------- */

  /** The library classes of the saved environments env-*.env. */
  lazy val predefined_jenv: List[Jtypedeclaration] = compile.load_all_env()

  /**
   * The type description save_obj stores with the data: a list of pairs of a string and a list of
   * the named declaration type.
   */
  private def cus_type(td: String) = ScalaType.TyList(ScalaType.TyPair(ScalaType.Ty("String"), ScalaType.TyList(ScalaType.Ty(td))))
  /**
   * Saved with the description; load_cus reads without one and casts to the list type save_cus
   * wrote.
   */
  def save_cus(cus: List[(String, List[Jtypedeclaration])], f: String): Unit = kiv.fileio.file.save_obj(cus, cus_type("Jtypedeclaration"), f)
  def load_cus(f: String): List[(String, List[Jtypedeclaration])] =
    kiv.fileio.file.load_obj(None, f).asInstanceOf[List[(String, List[Jtypedeclaration])]]
  def save_jkcus(jks: List[(String, List[Jktypedeclaration])], f: String): Unit = kiv.fileio.file.save_obj(jks, cus_type("Jktypedeclaration"), f)
  def load_jkcus(f: String): List[(String, List[Jktypedeclaration])] =
    kiv.fileio.file.load_obj(None, f).asInstanceOf[List[(String, List[Jktypedeclaration])]]
  /**
   * Environment files hold a plain list of declarations, with no compilation unit names.
   */
  def save_env(tds: List[Jtypedeclaration], f: String): Unit = kiv.fileio.file.save_obj(tds, ScalaType.TyList(ScalaType.Ty("Jtypedeclaration")), f)
  def load_env(f: String): List[Jtypedeclaration] = kiv.fileio.file.load_obj(None, f).asInstanceOf[List[Jtypedeclaration]]

  /* ---------- increment and decrement operators: ++int, --long (prefix), int++, long-- (postfix) ---------- */

  def is_incop(o: String): Boolean = o.startsWith("++") || o.endsWith("++")
  /**
   * The sort follows "++"/"--" for prefix operators and precedes it for postfix ones, so "int++"
   * is postfix and "++int" is not.
   */
  def is_postop(o: String): Boolean = o.endsWith("++") || o.endsWith("--")
  /**
   * True for "int++" and "long++", false for "++int"; incdecopsort strips the two operator
   * characters from the side is_postop picks.
   */
  def is_postincop(o: String): Boolean = o.endsWith("++")
  /** The sort the operator works on. */
  def incdecopsort(o: String): String = if (is_postop(o)) o.dropRight(2) else o.drop(2)

  /* ---------- qualifying class names ---------- */

  /** The full name of class name c: c itself if known, the visible class of that short name, or
   * a qualified name Prefix.Inner whose prefix is a class or a package. */
  def qualify_class_may_fail(c: String, vis: Jvisible, all_classes: List[String], packages: List[String]): String =
    // Tried in order: c is already a known class, then c is a short name in the visible table,
    // then a dotted prefix is split off.
    if (all_classes.contains(c)) c
    else if (vis.jvisibleht.contains(c)) vis.jvisibleht(c)
    else {
      val segs = c.split('.').toList
      // For "p.A.B", n runs 2 then 1, giving ("p.A", [B]) then ("p", [A, B]); the longest prefix
      // is tried first. A name without '.' has no splits and fails.
      val splits = (1 until segs.length).toList.reverse.map(n => (segs.take(n).mkString("."), segs.drop(n)))
      splits.collectFirst {
        // A package prefix joins the rest with '$': "p" and [A, B] give "p.A$B" if that class
        // exists.
        case (pre, rest) if packages.contains(pre) && all_classes.contains(pre + "." + rest.mkString("$")) => pre + "." + rest.mkString("$")
        // A class prefix is itself qualified recursively and the rest appended after '$', e.g.
        // "Map.Entry" with Map visible as "java.util.Map" gives "java.util.Map$Entry" if that
        // class is known.
        case (pre, rest) if !packages.contains(pre) && (all_classes.contains(pre) || vis.jvisibleht.contains(pre)) &&
                             all_classes.contains(qualify_class_may_fail(pre, vis, all_classes, packages) + "$" + rest.mkString("$")) =>
          qualify_class_may_fail(pre, vis, all_classes, packages) + "$" + rest.mkString("$")
      }.getOrElse(fail())
    }
  /**
   * Turns a failed qualification into an error naming the class.
   */
  def qualify_class(c: String, vis: Jvisible, all_classes: List[String], packages: List[String]): String =
    try qualify_class_may_fail(c, vis, all_classes, packages)
    catch { case kiv.basic.Failure => kivthrow(lformat("qualify-class: class ~A is not visible", c)) }
  def qualify_class_type(ty: Jtype, vis: Jvisible, all_classes: List[String], packages: List[String]): Jtype =
    // The base type and each type argument are qualified separately, so arguments are handled by
    // qualify_visible_types.
    if (ty.jparameterizedtypep)
      mkjparameterizedtype(qualify_class_type(ty.jtype, vis, all_classes, packages), qualify_visible_types(ty.jtypes, vis, all_classes, packages))
    else classname2jtype(qualify_class(jtype2classname(ty), vis, all_classes, packages))
  /** Qualifies the class names inside a type; primitive types and type variables stay as they are. */
  def qualify_visible_type(ty: Jtype, vis: Jvisible, all_classes: List[String], packages: List[String]): Jtype = ty match {
    // Arrays, wildcards and parameterized types recurse to their class names; any other type is
    // returned as it is.
    case _: Jclasstype | _: Jparameterizedtype => qualify_class_type(ty, vis, all_classes, packages)
    case Jarraytype(elem, n) => mkjarraytype(qualify_visible_type(elem, vis, all_classes, packages), n)
    case Jextendswildcard(t) => mkjextendswildcard(qualify_visible_type(t, vis, all_classes, packages))
    case Jsuperwildcard(t) => mkjsuperwildcard(qualify_visible_type(t, vis, all_classes, packages))
    case _ => ty
  }
  def qualify_visible_types(tys: List[Jtype], vis: Jvisible, all_classes: List[String], packages: List[String]): List[Jtype] =
    tys.map(qualify_visible_type(_, vis, all_classes, packages))
  def qualify_visible_params(ps: List[Jparameter], vis: Jvisible, all_classes: List[String], packages: List[String]): List[Jparameter] =
    ps.map(p => mkjparameter(qualify_visible_type(p.jtype, vis, all_classes, packages), p.jstring))
  /**
   * Uses the visible table, class list and package list of the predefined environment.
   */
  def qualify_type(ty: Jtype, jpd: Jpredefined): Jtype =
    qualify_visible_type(ty, jpd.predefined_visible, jpd.predefined_allclasses, jpd.predefined_allpackages)
  def qualify_types(tys: List[Jtype], jpd: Jpredefined): List[Jtype] = tys.map(qualify_type(_, jpd))
  def qualify_params(ps: List[Jparameter], jpd: Jpredefined): List[Jparameter] = ps.map(p => mkjparameter(qualify_type(p.jtype, jpd), p.jstring))
  /** Qualifies the types of the local variables; with strictp a type that can't be qualified is an error, else it is kept. */
  def qualify_xparams(xps: List[Jxparameter], jpd: Jpredefined, strictp: Boolean): List[Jxparameter] =
    // With strictp false only a Usererror keeps the old type; other exceptions pass through, and
    // with strictp true the Usererror does too.
    xps.map(x => x.copy(jtype = try qualify_type(x.jtype, jpd) catch { case _: kiv.basic.Usererror if !strictp => x.jtype }))
  /** The full name among the visible classes for class name c (its short name or itself). */
  def fqualify(c: String, visible_classes: List[String]): String =
    // The first visible class in list order that equals c or ends in "."+c or "$"+c wins, so
    // "Entry" can match "java.util.Map$Entry".
    visible_classes.find(v => v == c || v.endsWith("." + c) || v.endsWith("$" + c)).getOrElse(kivthrow(lformat("fqualify: class ~A is not visible", c)))
  def fqualifies(cs: List[String], visible_classes: List[String]): List[String] = cs.map(fqualify(_, visible_classes))
  def ftyqualifies(tys: List[Jtype], visible_classes: List[String]): List[Jtype] =
    // Each type is read as a plain class name, so any type arguments are not kept.
    tys.map(ty => classname2jtype(fqualify(jtype2classname(ty), visible_classes)))

  /* ---------- compilation units ---------- */

  def jpackagestatement(tds: List[Jtypedeclaration]): List[String] = tds.find(_.jpackagedeclarationp).map(_.jstrings).getOrElse(Nil)
  /**
   * Single and on-demand imports, in the order they appear.
   */
  def jimportstatements(tds: List[Jtypedeclaration]): List[Jtypedeclaration] = tds.filter(td => td.jsingleimportp || td.jimportondemandp)
  /**
   * Only top-level classes, interfaces and enums; local and anonymous declarations are not listed.
   */
  def classnames(tds: List[Jtypedeclaration]): List[String] =
    tds.filter(td => td.jclassdeclarationp || td.jinterfacedeclarationp || td.jenumdeclarationp).map(jtdname)
  /**
   * Collects field names across all given declarations; junk entries have an empty body and add
   * nothing.
   */
  def fieldnames(tds: List[Jtypedeclaration]): List[String] = tds.flatMap(jbody).filter(_.jfielddeclarationp).map(_.jfd_name)

  /* ---------- internal member declarations back to source (signatures only) ---------- */

  def jkparams2jparams(ps: List[Jkparameter]): List[Jparameter] =
    // The parameter name is the symbol name of its internal variable.
    ps.map(p => mkjparameter(jktype2jtype(p.jkparamtype), p.xjkxov.xovsym.name))
  /**
   * Each throws entry is a classname term, so it is wrapped into a class type before conversion.
   */
  private def jkthrows2jtypes(cs: List[Expr]): List[Jtype] = cs.map(c => jktype2jtype(free.mkjkclasstype(c)))
  def jkfd2jfd(md: Jkmemberdeclaration): Jmemberdeclaration =
    // Signature only: the field gets no initializer.
    mkjfielddeclaration(md.jkfd_modifiers, jktype2jtype(md.jkfd_type), jkfieldspec_name(md.jkfd_fieldspec), mkjnovarinit)
  def jkmd2jmd(md: Jkmemberdeclaration): Jmemberdeclaration =
    // Signature only: no type parameters and a skip body.
    mkjmethoddeclaration(md.jkmd_modifiers, Nil, jktype2jtype(md.jkmd_type), md.jkmd_name, jkparams2jparams(md.jkmd_params),
                         jkthrows2jtypes(md.jkmd_throws), mkjskip)
  def jkcd2jcd(md: Jkmemberdeclaration): Jmemberdeclaration =
    mkjconstructordeclaration(md.jkcd_modifiers, Nil, classname2jtype(md.jkcd_name), jkparams2jparams(md.jkcd_params),
                              jkthrows2jtypes(md.jkcd_throws), mkjskip)
  /** Fields, methods and constructors; any other member fails. */
  def jkmemdecl2jmemdecl(md: Jkmemberdeclaration): Jmemberdeclaration =
    // Fails on any member kind other than these three, so callers can skip such members.
    if (md.jkfielddeclarationp) jkfd2jfd(md) else if (md.jkmethoddeclarationp) jkmd2jmd(md)
    else if (md.jkconstructordeclarationp) jkcd2jcd(md) else fail()

  /* ---------- internal (Jk) class names and types ---------- */

  /** The constant of a class of the program: the program names it, no signature declares it. */
  def classname2jk(c: String): Expr = kiv.expr.Op(Symbol(c), free.makesort("classname").toType, 0, Nil)
  /** The name of a classname constant, or of the class of a class type. */
  def jkclassname_name(e: Expr): String = if (e.app) jkclassname_name(e.termlist.head) else e.opsym.name
  /**
   * A field spec keeps its class as first term and the field as third.
   */
  def jkfieldspec_class(fs: Expr): Expr = fs.termlist.head
  /**
   * The field term may be applied; then its first subterm holds the name.
   */
  def jkfieldspec_name(fs: Expr): String = { val f = fs.termlist(2); (if (f.app) f.termlist.head else f).opsym.name }

  /**
   * The symbol of the applied function, or the term's own symbol for a constant.
   */
  private def headname(ty: Expr): String = (if (ty.app) ty.fct else ty).opsym.name
  /**
   * Type terms are told apart by their constructor's name; a constant never matches, as it is not
   * an application.
   */
  def is_classtype(ty: Expr): Boolean = ty.app && headname(ty) == "mkclasstype"
  def is_arraytype(ty: Expr): Boolean = ty.app && headname(ty) == "mkarraytype"
  def is_paramtype(ty: Expr): Boolean = ty.app && headname(ty) == "mkparameterizedtype"
  def is_classorparamtype(ty: Expr): Boolean = is_classtype(ty) || is_paramtype(ty)
  /**
   * Same test as is_classorparamtype.
   */
  def has_classtype(ty: Expr): Boolean = is_classorparamtype(ty)
  def javatype_class(ty: Expr): Expr = ty.termlist.head
  def arraytype_elemtype(ty: Expr): Expr = ty.termlist.head
  /**
   * mkarraytype(mkarraytype(int)) has 2 dimensions; jtelemtype strips the same nesting down to
   * int.
   */
  def jtdims(ty: Expr): Int = if (is_arraytype(ty)) 1 + jtdims(arraytype_elemtype(ty)) else 0
  def jtelemtype(ty: Expr): Expr = if (is_arraytype(ty)) jtelemtype(arraytype_elemtype(ty)) else ty
  /**
   * A parameterized type's first term is its class, the rest are its parameters.
   */
  def typeparameters_of_paramexpr(ty: Expr): List[Expr] = ty.termlist.tail
  def typeparameter2type(p: Expr): Expr = p.termlist.head
  /**
   * Builds mkclasstype(c), with mkclasstype typed classname to javatype.
   */
  def classtype(c: Expr): Expr = exprconstrs.mkfctterm(free.jop("mkclasstype", List("classname", "javatype")), List(c))
  /**
   * Keeps only the class of a parameterized type; any other type stays as it is.
   */
  def raw_type(ty: Expr): Expr = if (is_paramtype(ty)) classtype(javatype_class(ty)) else ty
  /** Parameterized types lose their parameters, type variables become Object, arrays are erased elementwise. */
  def type_erasure(ty: Expr): Expr =
    // E.g. List<T>[] becomes an array of mkclasstype(List), and T alone becomes the class type of
    // java.lang.Object; the array keeps its further terms.
    if (is_paramtype(ty)) classtype(javatype_class(ty))
    else if (is_arraytype(ty)) exprconstrs.mkfctterm(ty.fct, type_erasure(arraytype_elemtype(ty)) :: ty.termlist.tail)
    else if (ty.app && headname(ty) == "mktypevar") classtype(object_classname)
    else ty
  /** The raw type of a (possibly not yet evaluated) type term. */
  def apply_raw_type(ty: Expr): Expr =
    // Known type constructors are reduced now; any other term, e.g. a variable, is wrapped in a
    // rawtype application.
    if (is_classorparamtype(ty) || is_arraytype(ty)) raw_type(ty)
    else exprconstrs.mkfctterm(free.jop("rawtype", List("javatype", "javatype")), List(ty))
  /** The type variables declared by the type parameters of a generic class. */
  def typevariables_of_typeparameters(ps: List[Expr]): List[Expr] =
    // A mktypeparameter's first term (its name) becomes a mktypevar; other parameter forms already
    // hold their variable as first term.
    ps.map(p => if (headname(p) == "mktypeparameter") exprconstrs.mkfctterm(free.jop("mktypevar", List("string", "javatype")), List(p.termlist.head))
                else p.termlist.head)
  def classname_of_type_erasure(ty: Expr): Expr =
    // A classname term is returned as it is; a type term is erased and its first term taken.
    if (ty.typ.toSort.sortsym.name == "classname") ty else javatype_class(type_erasure(ty))

  /** The source type of a javatype term. */
  def jktype2jtype(ty: Jktype): Jtype = {
    val e = ty.expr
    if (is_classtype(e)) classname2jtype(jkclassname_name(javatype_class(e)))
    else if (is_arraytype(e)) jktype2jtype(mkjktype(arraytype_elemtype(e), "")) match {
      case Jarraytype(elem, n) => mkjarraytype(elem, n + 1)
      case elem => mkjarraytype(elem, 1)
    }
    else if (is_paramtype(e)) mkjparameterizedtype(classname2jtype(jkclassname_name(javatype_class(e))),
                                                   typeparameters_of_paramexpr(e).map(p => jktype2jtype(mkjktype(typeparameter2type(p), ""))))
    else if (e.app && headname(e) == "mktypevar") mkjtypevar(e.termlist.head.numstring)
    else headname(e) match {
      // Primitive and void types are constants named by their head symbol.
      case "boolean_type" => mkjbooleantype
      case "char_type" => mkjchartype
      case "byte_type" => mkjbytetype
      case "short_type" => mkjshorttype
      case "int_type" => mkjinttype
      case "long_type" => mkjlongtype
      case "float_type" => mkjfloattype
      case "double_type" => mkjdoubletype
      case "void_type" => mkjvoidtype
      // Any other head has no source type and throws an error.
      case _ => kivthrow(lformat("jktype2jtype: no source type for ~A", e))
    }
  }

  /* ---------- internal type declarations ---------- */

  def jktdname(td: Jktypedeclaration): Expr = if (is_jkinterface(td)) td.jkinterfacename else td.jkclassname
  /**
   * The name string of a declaration's class or interface constant.
   */
  def jktdnamestring(td: Jktypedeclaration): String = jkclassname_name(jktdname(td))
  /**
   * Internal doc comments, package and import entries, skipped by the lookups below.
   */
  def is_junkjktd(td: Jktypedeclaration): Boolean =
    td.jkclassdoccommentp || td.jkpackagedeclarationp || td.jksingleimportp || td.jkimportondemandp
  def jktdnames(tds: List[Jktypedeclaration]): List[Expr] = tds.filterNot(is_junkjktd).map(jktdname)
  /**
   * The three interface kinds; jktdname and jkbody treat every other declaration as a class.
   */
  private[java] def is_jkinterface(td: Jktypedeclaration): Boolean =
    td.jkinterfacedeclarationp || td.jkinnerinterfacedeclarationp || td.jklocalinterfacedeclarationp
  /**
   * Junk entries are excluded explicitly here; the interface list needs no such filter, since junk
   * is never an interface.
   */
  def jktdclassnames(tds: List[Jktypedeclaration]): List[Expr] = tds.filter(td => !is_junkjktd(td) && !is_jkinterface(td)).map(jktdname)
  def jktdinterfacenames(tds: List[Jktypedeclaration]): List[Expr] = tds.filter(is_jkinterface).map(jktdname)
  /**
   * On a miss this calls fail(), while get_jktypedeclaration throws an error naming the class.
   */
  def get_jktypedeclaration_may_fail(c: String, tds: List[Jktypedeclaration]): Jktypedeclaration =
    tds.find(td => !is_junkjktd(td) && jktdnamestring(td) == c).getOrElse(fail())
  def get_jktypedeclaration(c: String, tds: List[Jktypedeclaration]): Jktypedeclaration =
    tds.find(td => !is_junkjktd(td) && jktdnamestring(td) == c).getOrElse(kivthrow(lformat("get-jktypedeclaration: class ~A not found", c)))
  def jkbody(td: Jktypedeclaration): List[Jkmemberdeclaration] =
    // Junk entries have no body and give Nil.
    if (is_junkjktd(td)) Nil else if (is_jkinterface(td)) td.jkinterfacebody else td.jkclassbody
}
