/*
 * Answers class-hierarchy and name-resolution questions for the Java analysis as methods mixed
 * into Jpredefined, reading the class tables it carries: predefined classes, typedeclarations in
 * predefined_xtratds and the predefined_xtdht hash table, and jk declarations in
 * predefined_xtrajktds. Supertype queries such as superclass, jsuperclasses, all_supers and
 * is_a_subclassorint feed is_me_convertible, which method_is_applicable uses to filter candidates.
 * find_method_to_invoke gathers methods up the supertypes and, failing that, out through enclosing
 * classes, then picks one. find_fielddeclaration and classify_name resolve fields and dotted names
 * in a similar way. jsuperclasses_rec and the field and method searches carry a list of visited
 * classes and raise kivthrow on a cycle.
 */
package kiv.java

import kiv.printer.prettyprint._
import kiv.util.primitive._
import kiv.util.basicfuns._
import kiv.util.listfct._
import kiv.util.stringfuns._
import JavaConstrs._
import javafct._
import JmemberdeclarationList._
import JkmemberdeclarationList._

trait AnalyseJpredefined { this: Jpredefined =>

  /**
   * True when get_jtd yields a class declaration, so an interface gives false; what happens for an
   * unknown name is up to get_jtd.
   */
  def is_a_classname(class_name: String): Boolean =
    get_jtd(class_name, this).jclassdeclarationp


  /**
   * Checks the sources one after another: a predefined class gives true and a predefined interface
   * false. Otherwise the orl alternatives are, in order, the hash table entry (its jxtdtd or
   * jxenvtd part), the typedeclarations in predefined_xtratds and the jk declarations, with
   * kivthrow for a name none of them holds.
   */
  def is_a_classname_old(class_name: String): Boolean =
    if(predefinedjava.is_predefined_class(List(class_name), this)) true
    else if(predefinedjava.is_predefined_interface(List(class_name), this)) false
    else {
      // A missing hash table entry throws fail, ending this alternative.
      orl({ val xtd = predefined_xtdht.getOrElse(class_name, throw fail)
            val td = if(xtd.jxtdp) xtd.jxtdtd else xtd.jxenvtd
            println("is-a-classname: found in hashtable")
            td.jclassdeclarationp },
          get_jtypedeclaration_may_fail(class_name, predefined_xtratds(this)).jclassdeclarationp,
          get_jktypedeclaration_may_fail(class_name, predefined_xtrajktds).jkclassdeclarationp,
          kivthrow(lformat("is-a-classname: ~A not found in~%~A.", class_name, printstacktrace)))}



  /**
   * Takes the first entry of jclasssupers, or Object's class type when that list is empty, so a
   * class without an extends clause gets Object. A declaration that is not a class only prints a
   * message and is then read the same way.
   */
  def superclass(class_name: String): Jtype = {
    val td = get_jtd(class_name, this)
    if(!td.jclassdeclarationp) println(lformat("superclass: ~A is no class, but~%~A", class_name, td))
    val sus = td.jclasssupers
    if(sus.isEmpty) predefinedjava.object_classtype else sus.head
  }

  /**
   * Only names that is_innerclassname accepts qualify, and of those only classes not declared
   * static, so a static nested class gives false.
   */
  def is_inner_class(class_name: String): Boolean =
    if(is_innerclassname(class_name)) {
      val td = get_jtd(class_name, this)
      !td.jclassmodifiers.contains(mkjstatic)
    } else false;

  /**
   * Computes the same result as superclass, but by four lookups handed to orl in order, each
   * printing where it looked: the hash table entry, the outer class's hash table entry searched
   * for the inner class, the typedeclarations in predefined_xtratds, and the jk declarations.
   * kivthrow is the last alternative.
   */
  def superclass_old(class_name: String): Jtype = {

    def super_htl = {
      val xtd = predefined_xtdht.getOrElse(class_name, throw fail)
      val td = if(xtd.jxtdp) xtd.jxtdtd else xtd.jxenvtd
      println(lformat("superclass: found ~A in hashtable", jtdname(td)))
      val class_def = td
      if(!class_def.jclassdeclarationp)
        println(lformat("superclass: ~A is no class, but~%~A", class_name, class_def))
      val sus = class_def.jclasssupers
      if(sus.isEmpty) predefinedjava.object_classtype else sus.head
    }

    // For an inner name the containing declaration is fetched first: the innermost local class
    // name when the name lies inside a local class, else the outermost class. get_inner_class then
    // picks the nested declaration out of it. Names that are not inner throw fail.
    def super_htl_outer = {
      if(is_innerclassname(class_name)) {
        val outer = if(is_insidelocalclassname(class_name)) innermostlocalclassname(class_name)
                    else outermostclassname(class_name)
        if(is_insidelocalclassname(class_name))
          println(lformat("superclass: class = ~A, outer = ~A, now trying htlookup.", class_name, outer))
        val xtd = predefined_xtdht.getOrElse(outer, throw fail)
        val td = if(xtd.jxtdp) xtd.jxtdtd else xtd.jxenvtd
        println(lformat("superclass: outer lookup succeeded."))
        val class_def = orl(get_inner_class(class_name, td),
                            { println(lformat("superclass: get-inner-class failed for ~A in ~A.", class_name, jtdname(td)))
                              throw fail})
        println(lformat("superclass: found ~A in hashtable", jtdname(class_def)))

        if(!class_def.jclassdeclarationp)
          println(lformat("superclass: ~A is no class, but~%~A", class_name, class_def))
        val sus = class_def.jclasssupers
        if(sus.isEmpty) predefinedjava.object_classtype else sus.head
      }
      else throw fail
    }

    def super_htl2 = {
      println(lformat("superclass: hashtable lookup failed. predefined names = ~A", jtdnames(predefined_xtratds(this))))
      val class_def = get_jtypedeclaration_may_fail(class_name, predefined_xtratds(this))
      println(lformat("superclass: found ~A in typedecls???", jtdname(class_def)))
      if(!class_def.jclassdeclarationp)
        println(lformat("superclass: ~A is no class, but~%~A", class_name, class_def))
      val sus = class_def.jclasssupers
      if(sus.isEmpty) predefinedjava.object_classtype else sus.head
    }

    // A jk declaration gives its superclass as a jk class name, so it is rebuilt as a Jtype: a
    // class type of one identifier in the type category, with void type.
    def super_htl3 = {
      val class_def = get_jktypedeclaration_may_fail(class_name, predefined_xtrajktds)
      val sus = class_def.jkclasssupers
      if(sus.isEmpty) predefinedjava.object_classtype
      else 
        mkjclasstype(mkjname(List(mkjidentifier(jkclassname_name(sus.head), mkjtypecategory, mkjvoidtype))))
    }

    orl(super_htl, super_htl_outer, super_htl2, super_htl3,
        kivthrow(lformat("superclass: Can't find superclass for ~A", class_name)))
  }

  /**
   * jsuperclasses_rec uses this to step up the chain by name.
   */
  def superclass_name(a_class: String): String =
    classname_type(superclass(a_class))

  /**
   * Returns only direct supertypes: a class's implements list or an interface's extends list, each
   * turned into a name by classname_type.
   */
  def superinterfaces(int_name: String): List[String] = {
    val td = get_jtd(int_name, this)
    (if(td.jclassdeclarationp) td.jclassimplements else td.jextendsinterfaces).map(classname_type)
  }

  /**
   * Reads the same lists from predefined_xtratds first and from the jk declarations second, with
   * kivthrow when neither holds the name.
   */
  def superinterfaces_old(int_name: String): List[String] = {
    orl(
    {val td = get_jtypedeclaration_may_fail(int_name, predefined_xtratds(this))
     (if(td.jclassdeclarationp) td.jclassimplements else td.jextendsinterfaces).map(classname_type)},
    {val td = get_jktypedeclaration_may_fail(int_name, predefined_xtrajktds)
     (if(td.jkclassdeclarationp) td.jkclassimplements else td.jkextendsinterfaces).map(jkclassname_name)},
    kivthrow(lformat("superinterfaces: ~A not found.", int_name)))
  }

  /**
   * Builds the superclass chain starting with class_name itself: each step conses the current name
   * and recurses on superclass_name. The walk ends at a predefined class, whose chain comes from
   * predefined_superclasses, or at java.lang.Object. already_seen holds the names on the current
   * path, so meeting one again raises kivthrow. For A extends B, with B directly below a
   * predefined class P, the result is A, B followed by P's predefined chain.
   */
  def jsuperclasses_rec(class_name: String, already_seen : List[String]): List[String]
       = if(predefinedjava.is_predefined_class(List(class_name), this))
           predefinedjava.predefined_superclasses(class_name, this)
         else if(class_name == "java.lang.Object") List(class_name)
         else if (already_seen.contains(class_name))
           kivthrow(lformat("all-super-classes-rec: cyclical class hierarchy!~%~A~%", class_name :: already_seen))
         else class_name :: jsuperclasses_rec(superclass_name(class_name), class_name :: already_seen)

  def jsuperclasses(class_name: String): List[String] = jsuperclasses_rec(class_name, List[String]())


  /**
   * Returns int_name together with every interface reachable through extends lists, merged by
   * mk_union. A predefined interface contributes only its own name.
   */
  def all_superinterfaces(int_name: String): List[String] =
    if(predefinedjava.is_predefined_interface(List(int_name), this)) List(int_name) //Fixme: some pre-defined interfaces have superinterfaces
    else int_name :: mk_union(superinterfaces(int_name).map(x => all_superinterfaces(x)))
    
  /**
   * Callers here pass a jsuperclasses chain. A predefined class contributes
   * predefined_class_implements; any other class contributes its direct implements list together
   * with all superinterfaces of those. The per-class lists are merged with mk_union.
   */
  def all_implemented_interfaces(class_names: List[String]): List[String] =
    mk_union(class_names.map(class_name =>
      if(predefinedjava.is_predefined_class(List(class_name), this))
        predefinedjava.predefined_class_implements(class_name, this)
      else {
        val sus = superinterfaces(class_name)
        detunion(sus, mk_union(sus map all_superinterfaces))}))
    
  /**
   * For a class the result is what all_implemented_interfaces collects along its superclass chain;
   * for an interface it is the interface itself plus all its superinterfaces.
   */
  def all_supers(cla: String): List[String] =
    if(is_a_classname(cla)) all_implemented_interfaces(jsuperclasses(cla)) else
      all_superinterfaces(cla)

  /**
   * Steps up one superclass at a time from class1 until it equals class2, passing the last element
   * of the name list to superclass. Reaching a predefined class stops the walk: Object gives
   * false, and any other predefined class raises kivthrow.
   */
  def is_a_subclass(class1: Jtype, class2: Jtype): Boolean =
    if(class1 == class2) true
    else {val pcn1 = referencetype_name(class1)
          if(predefinedjava.is_predefined_class(pcn1, this))
            if(class1 == predefinedjava.object_classtype) false
            else kivthrow(lformat("is-a-subclass: ~A of ~A?", pcn1, class2))
          else is_a_subclass(superclass(pcn1.last), class2)}

  /**
   * Both types are qualified first so that they compare as fully qualified names. A class source
   * is checked against its jsuperclasses chain when the target is a class, otherwise against all
   * interfaces implemented along that chain. An interface source is below java.lang.Object, never
   * below a class, and otherwise below each of its superinterfaces. Example: for class C
   * implements I, the pair (C, I) is found through all_implemented_interfaces(jsuperclasses(C)).
   */
  def is_a_subclassorint(classu1: Jtype, classu2: Jtype): Boolean = {
    val class1 = qualify_type(classu1, this)
    val class2 = qualify_type(classu2, this)
    val class_name1 = classname_type(class1)
    val class_name2 = classname_type(class2)
    if(class1 == class2) true
    else if(is_a_classname(class_name1)) {
      val sups = jsuperclasses(class_name1)
      if(is_a_classname(class_name2)) sups contains class_name2
      else all_implemented_interfaces(sups) contains class_name2}
    else if(class_name2 == "java.lang.Object") true
    else if(is_a_classname(class_name2)) false
    else all_superinterfaces(class_name1) contains class_name2}

  /**
   * Finds field_name as seen from class_name and returns (enclosingp, enclosing_classname, a field
   * category that names the declaring class). The class's own body is tried first, then its
   * supertypes with in_superp set. Last, for an inner class not reached through a supertype, its
   * enclosing class is tried, with enclosingp true and that class recorded as enclosing_classname.
   * already_seen_in holds the classes on the current path and guards against cycles.
   */
  def find_fielddeclaration_rec(field_name: String, class_name: String,
                             enclosingp: Boolean, enclosing_classname: String,
                             in_superp: Boolean, already_seen_in: List[String])
  : (Boolean, String, Jcategory) = {
    val innerp = is_innerclassname(class_name)
    val top_class = if(innerp) outermostclassname(class_name) else class_name
    if (already_seen_in.contains(class_name))
      kivthrow(lformat("find-fielddeclaration-rec: We have a cyclical class hierarchy with ~A in ~A.", class_name, already_seen_in))

    val already_seen = class_name :: already_seen_in
    // A typedeclaration is held in one of three places: directly in the hash table, under its
    // outer class in the hash table, or among predefined_xtratdsclasses. Any other name must be a
    // jk declaration.
    val in_htp = predefined_xtdht.isDefinedAt(class_name)
    val out_htp = innerp && predefined_xtdht.isDefinedAt(top_class)
    val in_xtrasp = predefined_xtratdsclasses.contains(class_name)
    // Searches each direct supertype, meaning the superclass and implemented interfaces of a class
    // or the extended interfaces of an interface, through findfirst with in_superp true.
    def su_name_case(td: Jtypedeclaration) = {
      val su_tys = if(td.jclassdeclarationp) td.jclasssupers ::: td.jclassimplements
                   else (td.jextendsinterfaces)
      val su_names = su_tys.map(jtype2classname)
      findfirst((su_name : String) =>
                find_fielddeclaration_rec(field_name, su_name, enclosingp, enclosing_classname, true, already_seen),
                su_names)}
    class_name match {
      // An empty class name throws fail at once.
      case "" => throw fail
      // Arrays go through the pseudo-class *Array*, whose only field is a public final int length
      // with no initialiser; any other field name throws fail.
      case "*Array*" =>
        if(field_name != "length") throw fail
        (false, enclosing_classname, mkjfieldcategory("*Array*",
           mkjfielddeclaration(List(mkjfinal, mkjpublic), mkjinttype, "length", mkjnovarinit)))
      case _  if(in_xtrasp || (innerp && predefined_xtratdsclasses.contains(top_class)) ||
                 in_htp || out_htp) =>
        val td = if(in_xtrasp) get_jtypedeclaration(class_name, predefined_xtratds(this))
                 else if (in_htp || out_htp) get_jtypedeclaration_ht(class_name, predefined_xtdht)
                 else get_jtypedeclaration(class_name, predefined_xtratds(this))
        // Alternatives in order: the field in this body, then the supertypes, then the enclosing
        // class.
        orl((enclosingp, enclosing_classname,
                 mkjfieldcategory(class_name,
                   jbody(td).get_fielddeclaration(field_name))),
            su_name_case(td),
            if(!innerp || in_superp) throw fail
            else find_fielddeclaration_rec(field_name, enclosingclassname(class_name), true,
                                           enclosingclassname(class_name), false, already_seen))
      case _ =>
        // A name outside the jk class list is reported with kivthrow rather than fail.
        if(!predefined_xtrajktdsclasses.contains(class_name))
          kivthrow(lformat("find-fielddeclaration-rec: class ~A does not exist!~%~A", class_name, printstacktrace))
        val xtra_jktds = predefined_xtrajktds
        val jktd = get_jktypedeclaration(class_name, xtra_jktds)
        orl((enclosingp,
             enclosing_classname,
             mkjfieldcategory(class_name,
                              jkfd2jfd((if(jktd.jkclassdeclarationp) jktd.jkclassbody else jktd.jkinterfacebody)
                                         .get_jkfielddeclaration(field_name)))),
            {val su_exprs = if(jktd.jkclassdeclarationp) jktd.jkclasssupers ::: jktd.jkclassimplements
                            else jktd.jkextendsinterfaces
             val su_names = su_exprs.map(jkclassname_name)
             // Unlike the typedeclaration branch, a jk inner class tries its enclosing class
             // before its supertypes, and both keep the caller's enclosingp and in_superp.
             val inner_names = if(innerp) enclosingclassname(class_name) :: su_names else su_names
             findfirst((su_name: String) =>
                       find_fielddeclaration_rec(field_name, su_name, enclosingp, enclosing_classname, in_superp, already_seen),
                       inner_names)})
    }}

  /**
   * Starts at class_name with no enclosing context and returns only the field category from the
   * triple.
   */
  def find_fielddeclaration (field_name: String, class_name: String): Jcategory =
    find_fielddeclaration_rec (field_name, class_name, false, "", false, List())._3

  /**
   * Resolves a dotted name, given as its parts in ns, into identifiers tagged with a category. A
   * single name is tried in this order: as a local from locals, as a field visible from
   * class_name, as a visible class, and, when may_be_packagep allows, as a package. A longer name
   * classifies its prefix first, with packages allowed, then places the last part according to the
   * prefix's last identifier. e only supplies the source line for error messages.
   */
  def classify_name(ns: List[String], e: Jexpression, may_be_packagep: Boolean,
                    class_name: String, locals:List[Jxparameter]): List[Jidentifier] = {
    val current_package = predefined_curpackage
    val all_classes = predefined_allclasses
    val visible_classes = predefined_visible_classes
    val package_names = predefined_allpackages
    if (1 == ns.length) {
      val n = ns.head
      orl (// case local
           { val lo = find((x : Jxparameter) => n == x.jstring1, locals)
             List(mkjidentifier(n, mkjlocalcategory(lo.jstring2, lo.jbool), lo.jtype))},
           // case field
           { val class_fd = find_fielddeclaration(n, class_name)
             // The initialiser is replaced by mkjnovarinit, so the identifier carries the field
             // declaration without its init expression.
             val fd = class_fd.jfieldcategoryfield.setJfd_init(mkjnovarinit)
             List(mkjidentifier(n, mkjfieldcategory(class_fd.jfieldcategoryclass, fd), fd.jfd_type))},
           // case full_name
           { val full_name = qualify_class_may_fail(n, predefined_visible, all_classes, package_names)
             List(mkjidentifier(full_name, mkjtypecategory, names2classtype(List(full_name))))},
           // case package
           { if(may_be_packagep) {
               // A name counts as a package only if it is a known or predefined package; otherwise
               // the error shows the source line and the known packages.
               if (!package_names.contains(n) && !predefinedjava.is_predefined_package(n, this))
                 kivthrow2(lformat("<font color=\"red\">classify-name: ~A should be a package but is not.</font>~%~A~%",
                                   n, jpdexpr2line(e, class_name, this)),
                           lformat("known packages are: ~%~A~%~A", package_names, printstacktrace))
               List(mkjidentifier(n, mkjpackagecategory, mkjvoidtype))}
             else kivthrow(lformat("classify-name: cannot resolve symbol ~A (a variable or a field) in class ~A.~%~A~%Visible classes are:~%~A~%~A",
                                   n, class_name, jpdexpr2line(e, class_name, this), visible_classes, printstacktrace))
           })}
    else {
      // Example: for java.util.List the prefix java.util is classified first. If java is a package
      // and no class java.util exists, util is appended as a package. Then java.util.List is
      // checked against all_classes or the predefined package contents.
      val pre_name = ns.init
      val c_name = classify_name(pre_name, e, true, class_name, locals)
      val id = ns.last
      val l_name = c_name.last
      // Joins the prefix with dots, so List(java, util) gives java.util.
      val pack_name = lformat("~{~A~^.~}", pre_name)
      orl (// previous name is a package,
           {
             // A package prefix yields a fully qualified class when the joined name is a known
             // class or a class of a predefined package; that single identifier replaces the
             // prefix identifiers. Otherwise the last part is taken as a deeper package and
             // appended.
             if(l_name.jcategory.jpackagecategoryp) {
               val cla = lformat("~A.~A", pack_name,id)
               // n-1st name is a package: fully qualified class, or a longer package name.
               if(package_names.contains(pack_name) && all_classes.contains(cla))
                   List(mkjidentifier(cla, mkjtypecategory, names2classtype(List(cla))))
               else if (predefinedjava.is_predefined_package(pack_name, this) && predefinedjava.predefined_package_has_class(pre_name, id, this))
                 List(mkjidentifier(cla, mkjtypecategory, names2classtype(List(cla))))
               else c_name :+ mkjidentifier(id, mkjpackagecategory, mkjvoidtype)}
             else throw fail},
           // previous name is a field:
           { val cn = jtype2classname(l_name.jtype)
             val full_name = cn
             val class_fd = find_fielddeclaration(id, full_name)
             val fd = class_fd.jfieldcategoryfield.setJfd_init(mkjnovarinit)
             c_name :+ mkjidentifier(id, mkjfieldcategory(class_fd.jfieldcategoryclass, fd), fd.jfd_type) },
           // n-1st name is a class:
           { val cn = jtype2classname(l_name.jtype)
             val c_nam = lformat("~A$~A",cn, id)
             if (l_name.jcategory.jtypecategoryp) {
               {val td = orl(get_jtd_may_fail(c_nam, this),
                             kivthrow(lformat("classify-name (case > 1 ids, prefix ~A is a type, but ~A is no inner class, search class = ~A): Don't know how to classify ~A",
                                              pre_name, id, cn, ns)))
                List(mkjidentifier(c_nam, mkjtypecategory, names2classtype(List(c_nam))))}
             }
             else kivthrow(lformat("classify-name (case > 1 ids, prefix ~A is a not a type, field-name = ~A, search class = ~A): Don't know how to classify ~A",
                                   pre_name, id, cn, ns))})}}

  /**
   * Builds a declaration for a predefined method from the spec stored under (class_name, me_name)
   * in predefined_methods: its modifiers plus public, its parameter types and its return type,
   * every parameter named x, and an empty body. When the call's argument count differs from the
   * spec's, the argument types become the parameter types; e.g. a one-parameter spec called with
   * two arguments gets those two argument types.
   */
  def get_predefined_method_declaration(class_name: String, me_name: String, arg_tys: List[Jtype]): Jmemberdeclaration = {
    val mo_spec = assocsnd(List(class_name, me_name), predefined_methods)
    val mos = mkjpublic :: mo_spec._1
    val pargs = mo_spec._2
    val rty = mo_spec._3
    val real_tys = if(arg_tys.length == pargs.length) pargs else arg_tys
    mkjmethoddeclaration(mos,
                         Nil,
                         rty, me_name,
                         real_tys.map(arg_ty => mkjparameter(arg_ty, "x")),
                         Nil,
                         mkjblock(Nil))
  }

  /**
   * Decides whether a value of from_ty may be passed where to_ty is expected: identity, widening
   * between primitives, class and interface widening via is_a_subclassorint, and array conversion.
   * A void source converts to any class or array type. Pairs outside these cases raise kivthrow.
   */
  def is_me_convertible(from_ty: Jtype, to_ty: Jtype): Boolean = {
    if (from_ty == to_ty) true
    else if (jprimtypep(from_ty))
      // Widening only, e.g. byte to int or char to long holds, while int to byte or any type to
      // char fails; boolean converts only to itself.
      jprimtypep(to_ty) &&
      (from_ty.jbytetypep &&
         List(mkjshorttype, mkjinttype, mkjlongtype, mkjfloattype, mkjdoubletype).contains(to_ty) ||
       from_ty.jshorttypep &&
         List(mkjinttype, mkjlongtype, mkjfloattype, mkjdoubletype).contains(to_ty) ||
       from_ty.jchartypep &&
         List(mkjinttype, mkjlongtype, mkjfloattype, mkjdoubletype).contains(to_ty) ||
       from_ty.jinttypep &&
         List(mkjlongtype, mkjfloattype, mkjdoubletype).contains(to_ty) ||
       from_ty.jlongtypep &&
         List(mkjfloattype, mkjdoubletype).contains(to_ty) ||
       from_ty.jfloattypep &&
         List(mkjdoubletype).contains(to_ty))
    else if (jprimtypep(to_ty)) false // from_ty is nonprimitive
    else if (to_ty == predefinedjava.object_classtype)
      // Every array, class or void type converts to Object's class type.
      from_ty.jarraytypep || from_ty.jclasstypep || from_ty.jvoidtypep
    else if(from_ty.jclasstypep && to_ty.jclasstypep) 
       is_a_subclassorint(from_ty,to_ty)
     // similarly for parameterized types
    else if(from_ty.jparameterizedtypep && to_ty.jclasstypep) 
       // A parameterized type on either side is compared through its underlying type, jtype.
       is_a_subclassorint(from_ty.jtype,to_ty)
    else if(from_ty.jclasstypep && to_ty.jparameterizedtypep) 
       is_a_subclassorint(from_ty,to_ty.jtype)
    else if (from_ty.jvoidtypep) to_ty.jarraytypep || to_ty.jclasstypep
    else if(from_ty.jclasstypep) false // to_ty is now nonclass
    else if(to_ty.jclasstypep) false // from_ty is now nonclass
    else if (from_ty.jarraytypep && to_ty.jarraytypep)
      // Equal dimensions need non-primitive element types that convert, and fewer source
      // dimensions fail. Extra source dimensions fold into an array of the element type: int[][]
      // to Object[] checks int[] against Object, which holds because every array converts to
      // Object.
      if (from_ty.jdims == to_ty.jdims)
        if (jprimtypep(from_ty.jtype)) false
        else if (jprimtypep(to_ty.jtype)) false
        else is_me_convertible(from_ty.jtype, to_ty.jtype)
      else if (from_ty.jdims < to_ty.jdims) false
      else is_me_convertible(mkjarraytype(from_ty.jtype, from_ty.jdims - to_ty.jdims), to_ty.jtype)
    else kivthrow(lformat("is-me-convertible: unexpected types ~A and ~A", from_ty, to_ty))
  }

  /**
   * Holds when the counts match and each argument converts to the parameter at the same position;
   * e.g. (int) fits a method taking (long) but neither (short) nor (int, int).
   */
  def method_is_applicable(params: List[Jparameter], arg_tys: List[Jtype]): Boolean = {
    val f_tys = params.map(_.jtype)
    arg_tys.length == f_tys.length && forall2((arg_ty: Jtype, f_ty: Jtype) => is_me_convertible(arg_ty, f_ty),
                                             arg_tys, f_tys)}

  /**
   * Applies the same checks as method_is_accandapp_rec to a jk member, with its parameters
   * converted to ordinary ones first. A hit returns the method converted by jkmd2jmd, and any
   * member that is not such a method throws fail.
   */
  def jkmethod_is_accandapp[A] (md: Jkmemberdeclaration, me_name: String, arg_tys: List[Jtype], search_cl: String, inv_class: String,
                               try_enclosingp: A, already_found_tys: List[List[Jtype]]) :
                   (String, A, Jmemberdeclaration) =
    if(md.jkmethoddeclarationp)
      if(me_name == md.jkmd_name) {
        val pars = jkparams2jparams(md.jkmd_params)
        val md_args = pars.map(_.jtype)
        if(analyse.method_is_accessible(md.jkmd_modifiers, search_cl, inv_class) &&
           !(already_found_tys contains md_args) && method_is_applicable(pars, arg_tys))
          (search_cl, try_enclosingp, jkmd2jmd(md))
        else throw fail}
      else throw fail
    else throw fail

  /**
   * Collects every accessible, applicable method named me_name from search_cl and, recursively,
   * from its supertypes, as (class searched, try_enclosingp, declaration) triples. Parameter lists
   * found lower down travel up in already_found_tys, so a supertype method with the same parameter
   * types is skipped. For typedeclarations, try_enclosingp replaces the supertypes: an inner class
   * continues in its enclosing class and a top-level class stops.
   */
  def find_method_to_invoke_rec (me_name: String, arg_tys: List[Jtype], search_cl: String, inv_class: String,
                                try_enclosingp: Boolean, already_found_tys: List[List[Jtype]],
                                already_seen_classes_in: List[String])
             : List[(String, Boolean, Jmemberdeclaration)] = {
    val xtra_jktds = predefined_xtrajktds
    val all_decls = predefined_xtratds(this)
    val all_packages = predefined_allpackages
    val class_name = search_cl
    val innerp = is_innerclassname(search_cl)
    val top_class = if(innerp) outermostclassname(search_cl) else search_cl

    if (already_seen_classes_in.contains(search_cl))
      kivthrow(lformat("find-method-to-invoke-rec: We have a cyclical class hierarchy: ~A in ~A", search_cl, already_seen_classes_in))

    val already_seen_classes = search_cl :: already_seen_classes_in
    val in_htp = predefined_xtdht.isDefinedAt(class_name)
    val out_htp = innerp && predefined_xtdht.isDefinedAt(top_class)
    def su_tys_case(td : Jtypedeclaration) =
      if(try_enclosingp) {Nil}
      else if (td.jclassdeclarationp) if(!td.jclasssupers.isEmpty) td.jclasssupers else {List(predefinedjava.object_classtype)}
      else if (!td.jextendsinterfaces.isEmpty) td.jextendsinterfaces
      else {List(predefinedjava.object_classtype)}
    def mds_and_su_names(class_name: String, mds: List[(String,Boolean,Jmemberdeclaration)], su_tys: List[Jtype]) = {
      val md_tys = for((_,_,x) <- mds) yield x.jmd_params.map(_.jtype)
      val su_names0 = su_tys map jtype2classname
      val su_names = if(try_enclosingp) if(innerp) List(enclosingclassname(class_name)) else Nil
                     else su_names0
      if(class_name == "java.lang.Object") mds
      else mds ::: mk_append(for(su_name <- su_names) yield
        find_method_to_invoke_rec(me_name, arg_tys, su_name, inv_class,
                                  try_enclosingp, md_tys:::already_found_tys,
                                  already_seen_classes))}
    // A predefined class answers from predefined_methods. Failing that, the search continues at
    // index 1 of predefined_superclasses, and with fewer than two entries the last alternative,
    // Nil, is the result.
    if(!try_enclosingp && predefined_classes.contains(search_cl)) {
      val res0 =
        orl(List((search_cl, try_enclosingp, get_predefined_method_declaration(search_cl, me_name, arg_tys))),
            {val sus = predefinedjava.predefined_superclasses(search_cl, this)
             if (sus.length < 2) throw fail
             val su_cla = sus (1)
             find_method_to_invoke_rec(me_name, arg_tys, su_cla, inv_class, try_enclosingp,
                                       already_found_tys, already_seen_classes)},
            Nil)
      res0
    }
    else if (predefined_xtratdsclasses.contains(search_cl) ||
             (innerp && predefined_xtratdsclasses.contains(top_class)) ||
             in_htp || out_htp) {
      val td = if (!in_htp && !out_htp) get_jtypedeclaration(search_cl, all_decls)
               else get_jtypedeclaration_ht(class_name, predefined_xtdht)
      // mapremove applies method_is_accandapp_rec to each member of the body, and members it
      // rejects throw fail.
      val mds = mapremove({(md: Jmemberdeclaration) =>
                        md.method_is_accandapp_rec(me_name, arg_tys, search_cl, inv_class,
                                                   try_enclosingp, already_found_tys, this)}, jbody(td))
      mds_and_su_names(class_name, mds, su_tys_case(td))
    }
    else {
      if(!predefined_xtrajktdsclasses.contains(search_cl))
           kivthrow(lformat("find-method-to-invoke-rec: class ~A does not exist.", search_cl))
      val jktd = get_jktypedeclaration(search_cl, xtra_jktds)
      val mds = mapremove({(md: Jkmemberdeclaration) =>
                          jkmethod_is_accandapp(md, me_name, arg_tys,
                                                search_cl, inv_class, try_enclosingp,
                                                already_found_tys)}, jkbody(jktd))
      val md_tys = for((_,_,x) <- mds) yield x.jmd_params.map(_.jtype)
      val su_exprs = if(jktd.jkclassdeclarationp) jktd.jkclasssupers ::: jktd.jkclassimplements
                     else jktd.jkextendsinterfaces
      val su_names0 = su_exprs map jkclassname_name
      val su_names = 
        // A jk class without a superclass, or a jk interface without superinterfaces, also
        // searches java.lang.Object; reaching java.lang.Object itself stops the recursion.
        if(jktd.jkclassdeclarationp && jktd.jkclasssupers.isEmpty) "java.lang.Object" :: su_names0
        else  if(jktd.jkinterfacedeclarationp && jktd.jkextendsinterfaces.isEmpty) "java.lang.Object" :: su_names0
        else  su_names0
      if(search_cl == "java.lang.Object") mds
      else mds ::: mk_append(for(su_name <- su_names) yield
                              find_method_to_invoke_rec(me_name, arg_tys, su_name, inv_class,
                                                        try_enclosingp, md_tys:::already_found_tys, already_seen_classes))}
  }

  /**
   * Returns the match with enclosingp and enc_class passed through unchanged when md is a method
   * named me_name, accessible from inv_class, applicable to arg_tys and not among
   * already_found_tys; throws fail otherwise.
   */
  def method_is_accandapp[A,B] (md: Jmemberdeclaration, me_name: String, arg_tys: List[Jtype], search_cl: String, inv_class: String,
                               enclosingp: A, enc_class: B, already_found_tys: List[List[Jtype]]) :
                   (String, A, B, Jmemberdeclaration) =
    if(md.jmethoddeclarationp)
      if(me_name == md.jmd_name) {
        val pars = md.jmd_params
        val md_args = pars.map(_.jtype)
        if(analyse.method_is_accessible(md.jmd_modifiers, search_cl, inv_class) &&
           !(already_found_tys contains md_args) && method_is_applicable(pars, arg_tys))
          (search_cl, enclosingp, enc_class, md)
        else throw fail}
      else throw fail
    else throw fail

  /**
   * Covers predefined classes and typedeclarations only, always walks supertypes, and tags each
   * hit with the caller's enclosingp and enc_class. Abstract classes also search their implemented
   * interfaces; classes and interfaces without explicit supertypes continue with Object, and
   * Object ends the walk. A class found in none of these tables raises kivthrow.
   */
  def find_method_to_invoke_sus[A,B] (me_name: String, arg_tys: List[Jtype], search_cl: String, inv_class: String,
                                enclosingp : A, enc_class : B,
                                already_found_tys: List[List[Jtype]],
                                already_seen_classes_in: List[String])
             : List[(String, A, B, Jmemberdeclaration)] = {
    val xtra_jktds = predefined_xtrajktds
    val all_decls = predefined_xtratds(this)
    val all_packages = predefined_allpackages
    val class_name = search_cl
    val innerp = is_innerclassname(search_cl)
    val top_class = if(innerp) outermostclassname(search_cl) else search_cl

    if (already_seen_classes_in.contains(search_cl))
      kivthrow(lformat("find-method-to-invoke-sus: We have a cyclical class hierarchy: ~A in ~A", search_cl, already_seen_classes_in))

    val already_seen_classes = search_cl :: already_seen_classes_in
    val in_htp = predefined_xtdht.isDefinedAt(class_name)
    val out_htp = innerp && predefined_xtdht.isDefinedAt(top_class)
    def mds_and_su_names[A,B](class_name: String, enclosingp: A, enc_class: B,
                  mds: List[(String,A,B,Jmemberdeclaration)], td: Jtypedeclaration) = {
      val sus = if(td.jclassdeclarationp) {
        val sus = if(!td.jclasssupers.isEmpty) td.jclasssupers
                       else {List(predefinedjava.object_classtype)}
        val absp = td.jclassmodifiers contains mkjabstract
        // abstract classes also search the interfaces they implement
        if(absp) sus:::td.jclassimplements else sus
      }
      else {if(!td.jextendsinterfaces.isEmpty) td.jextendsinterfaces
                        else {List(predefinedjava.object_classtype)}}
      // The parameter lists of the methods found here go up with already_found_tys, so overridden
      // versions in supertypes are not collected again.
      val md_tys = for((_,_,_,x) <- mds) yield x.jmd_params.map(_.jtype)
      val su_names = sus map jtype2classname
      if(class_name == "java.lang.Object") mds
      else mds ::: mk_append(for(su_name <- su_names) yield
           find_method_to_invoke_sus(me_name, arg_tys, su_name, inv_class, 
                                     enclosingp, enc_class,
                                     md_tys:::already_found_tys, already_seen_classes))}
    if (predefined_classes.contains(search_cl)) {
      val res0 =
        orl(List((search_cl, enclosingp, enc_class, get_predefined_method_declaration(search_cl, me_name, arg_tys))),
            {val sus = predefinedjava.predefined_superclasses(search_cl, this)
             if (sus.length < 2) throw fail
             val su_cla = sus (1)
             find_method_to_invoke_sus(me_name, arg_tys, su_cla, inv_class, enclosingp, enc_class,
                                       already_found_tys, already_seen_classes)},
            Nil)
      res0
    }
    else {
      if(!(predefined_xtratdsclasses.contains(search_cl) ||
           (innerp && predefined_xtratdsclasses.contains(top_class)) ||
           in_htp || out_htp))
           kivthrow(lformat("find-method-to-invoke-sus: class ~A does not exist.", search_cl))
      val td = if (in_htp || out_htp) get_jtypedeclaration_ht(class_name, predefined_xtdht)
               else get_jtypedeclaration(search_cl, all_decls)
      val mds = mapremove({(md: Jmemberdeclaration) =>
                        method_is_accandapp(md, me_name, arg_tys,
                                             search_cl, inv_class, enclosingp, enc_class,
                                             already_found_tys)}, jbody(td))
      mds_and_su_names(class_name, enclosingp, enc_class, mds, td)
    }
  }

  /**
   * Searches search_cl and its supertypes first; only when that finds nothing and try_enclosingp
   * is set are the enclosing classes searched. After duplicates are removed, no candidate throws
   * fail and a single one is returned. With several, the one whose parameter types equal arg_tys
   * exactly wins, otherwise analyse.find_most_specific_method_to_invoke decides.
   */
  def find_method_to_invoke (me_name: String, arg_tys: List[Jtype], search_cl: String, inv_class: String,
                             try_enclosingp: Boolean) : (String, Boolean, String, Jmemberdeclaration) = {
    val res0 = find_method_to_invoke_sus(me_name, arg_tys, search_cl, inv_class, false, "", Nil, Nil)
    val res2 = if(try_enclosingp && res0.isEmpty) analyse.find_method_to_invoke_enc(me_name, arg_tys, search_cl, inv_class, this)
               else Nil
    val res = remove_duplicates(res0:::res2)
    val me_tys = for((_,_,_,x) <- res) yield x.jmd_params.map(_.jtype)
    // pos is one-based, with 0 meaning no exact match: for candidates taking (long) and (int) and
    // arg_tys (int), indexOf gives 1, pos is 2 and res(1) is returned.
    val pos = me_tys.indexOf(arg_tys) + 1
    if(res.isEmpty) throw fail
    else if(1 == res.length) res.head 
    else if(0 == pos) analyse.find_most_specific_method_to_invoke(res.tail, res.head, me_name, arg_tys,
                                                                  search_cl, inv_class, this)
    else res(pos-1)
  }

}
