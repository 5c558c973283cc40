/*
 * Helpers for method and constructor selection with a Jpredefined: modifier access checks,
 * explicit widening casts for arguments, a walk out through enclosing classes for method lookup,
 * choice of the most specific candidate, and constructor lookup. find_constructor_to_invoke reads
 * the same three sources as the method search (predefined classes, typedeclarations, jk
 * declarations), keeps the accessible applicable constructors and narrows them to one.
 */
package kiv.java

import kiv.util.primitive._
import kiv.util.basicfuns._
import kiv.printer.prettyprint._
import JavaConstrs._
import javafct._

object analyse{

  /**
   * Wraps an argument in a cast to the parameter type only for byte to short, byte to int and
   * short to int; e.g. a byte argument for an int parameter gets a cast to int, while int to long
   * is left unchanged.
   */
  def mi_cast(e: Jexpression, p: Jparameter): Jexpression = {
    val from_ty = e.jtype
    val to_ty = p.jtype
    if ((from_ty.jbytetypep && to_ty.jshorttypep) ||
        (from_ty.jbytetypep && to_ty.jinttypep) ||
        (from_ty.jshorttypep && to_ty.jinttypep))
      mkjtypecast(to_ty, e, to_ty)
    else e
    }

  def mi_casts(args: List[Jexpression], params: List[Jparameter]): List[Jexpression] =
    map2((e: Jexpression, p: Jparameter) => mi_cast(e,p), args, params)

  /**
   * Only private restricts: it needs search_cl and inv_class to be the same class or to share a
   * top-level class. Public, protected and package-default all give true.
   */
  def type_is_accessible(mos: List[Jmodifier], search_cl: String, inv_class: String): Boolean =
         if (mos contains mkjpublic) true
    else if (mos contains mkjprotected) true
    else if (mos contains mkjprivate)
           (search_cl == inv_class) || same_toplevel_class(inv_class, search_cl)
    else true

  /**
   * Follows the same rule as type_is_accessible, except that an empty inv_class lets private
   * members through.
   */
  def method_is_accessible(mos: List[Jmodifier], search_cl: String, inv_class: String): Boolean =
         if (mos contains mkjpublic) true
    else if (mos contains mkjprotected) true
    else if (mos contains mkjprivate)
           if (search_cl == inv_class) true
           else if (inv_class != "" && !(same_toplevel_class(inv_class, search_cl))
                   ) false else true
    // default
    else true

  // liegt die in 'search-cl'-Klasse enthaltene innere Klasse so, dass eine innere Klasse sie
  // aufrufen darf?
  def find_method_to_invoke_enc(me_name: String, arg_tys: List[Jtype],
                                search_cl: String, inv_class: String,
                                jpd: Jpredefined)
                               : List[(String, Boolean, String, Jmemberdeclaration)]= {
    val class_name = search_cl
    val innerp = is_innerclassname(search_cl)
    val enc_class = if (innerp) enclosingclassname(search_cl) else search_cl
    // For an inner class, the enclosing class and its supertypes are searched, with hits tagged
    // enclosingp true and that class. Nil moves the search one level further out, and a top-level
    // class ends with Nil.
    val res =
      if (innerp)
        jpd.find_method_to_invoke_sus(me_name, arg_tys, enc_class, inv_class, true, enc_class, Nil, Nil)
      else Nil
    if (!innerp) Nil
    else if (!(res.isEmpty)) res
    else find_method_to_invoke_enc(me_name, arg_tys, enc_class, inv_class, jpd)
  }

  // Wir nehmen hier an, dass eine Methode spezifischer als eine andere ist, wenn
  // sie auf deren Argumenttypen angewendet werden darf. Wir nehmen an, dass unter den Methoden,
  // auf die diese Bedingung zutrifft, die zuerst deklarierte die spezifischste ist.
  def find_most_specific_constr_to_invoke[A](app_mes: List[Jmemberdeclaration],
                                        min_me: Jmemberdeclaration, arg_tys: A, // Ignore
                                        jpd: Jpredefined)
                                        : Jmemberdeclaration =
    // Folds over the candidates: the next one replaces the current minimum when the minimum's
    // parameters accept its parameter types. Example: minimum (Object) with next (String) gives
    // String, since String converts to Object; minimum (String) with next (Object) keeps String.
    if (app_mes.isEmpty) min_me
    else {
      val new_min_me = if (jpd.method_is_applicable(min_me.jcd_params, app_mes.head.jcd_params.map(_.jtype))) app_mes.head
                       else min_me
      find_most_specific_constr_to_invoke(app_mes.tail, new_min_me,
                                          arg_tys, jpd)}

  // Wir nehmen hier an, dass eine Methode spezifischer als eine andere ist, wenn
  // sie auf deren Argumenttypen angewendet werden darf. Wir nehmen an, dass unter den Methoden,
  // auf die diese Bedingung zutrifft, die zuerst deklarierte die spezifischste ist.	
  def find_most_specific_method_to_invoke[A,B,C,D,E,F,G](app_mes: List[(A,B,C,Jmemberdeclaration)],
                                         min_me: (A,B,C,Jmemberdeclaration), me_name: D, arg_tys: E, search_cl : F, inv_class: G,
                                         jpd: Jpredefined) :
                                         (A,B,C,Jmemberdeclaration) =
    // Runs the same fold as find_most_specific_constr_to_invoke on the declaration in the fourth
    // slot, returning the whole tuple.
    if (app_mes.isEmpty) min_me
    else {
      val new_min_me = if (jpd.method_is_applicable(min_me._4.jmd_params, app_mes.head._4.jmd_params.map(_.jtype))) app_mes.head
                       else min_me
      find_most_specific_method_to_invoke(app_mes.tail, new_min_me, me_name,
                                          arg_tys, search_cl, inv_class, jpd)}

  /**
   * Chooses by exact match only: an empty list, or several candidates none of whose converted
   * parameter types equal arg_tys, raises kivthrow; a single candidate is taken as is.
   */
  def choose_most_specific_jkconstructor(class_name: String, arg_tys: List[Jtype],
                                         jkc_decls: List[Jkmemberdeclaration]): Jkmemberdeclaration = {
    val poss_tys = jkc_decls.map(_.jkcd_params.map(_.jkparamtype).map(jktype2jtype))
    val pos = poss_tys.indexOf(arg_tys) + 1
    if (jkc_decls.isEmpty)
      kivthrow(lformat("find-constructor-to-invoke: didn't find constructor in class ~A", class_name))
    else if (1 == jkc_decls.length) jkc_decls.head
    else if (0 == pos)
      kivthrow(lformat("choose-most-specific-jkconstructor: Not yet implemented (for ~A with argument types ~A: (possible constructor types are:~%~A~%",
                       class_name, arg_tys, jkc_decls.map(_.jkcd_params)))
    else jkc_decls(pos-1)
  }

  /**
   * Keeps the applicable constructors, then takes the only one, else the one whose parameter types
   * equal arg_tys, else the result of the find_most_specific_constr_to_invoke fold.
   */
  def choose_most_specific_jconstructor[A](class_name: A, arg_tys: List[Jtype], jc_decls: List[Jmemberdeclaration],
                                           jpd: Jpredefined): Jmemberdeclaration = {
    // keep only the constructors applicable to the argument types
    val poss_decls = jc_decls.filter(d => jpd.method_is_applicable(d.jcd_params, arg_tys))
    val poss_tys = poss_decls.map(_.jcd_params.map(_.jtype))
    val pos = poss_tys.indexOf(arg_tys) + 1
    if (jc_decls.isEmpty) 
      kivthrow(lformat("choose-most-specific-jconstructor: didn't find constructor in ~\n                                class ~A with types~%(~{~A~^,~})",
                       class_name, arg_tys))
    else if (1 == poss_decls.length) poss_decls.head
    else if (0 == pos)
      find_most_specific_constr_to_invoke(poss_decls.tail, poss_decls.head, arg_tys, jpd)
    else {
      poss_decls(pos-1)}}

  /**
   * Predefined classes get a public constructor with an empty body: a parameterless one for a call
   * without arguments, or, for Thread with one argument convertible to Runnable, one taking a
   * Runnable. Any other argument list raises kivthrow.
   */
  def get_predefined_constructor_declaration (class_name: String, arg_tys: List[Jtype], jpd: Jpredefined): Jmemberdeclaration =
    if(arg_tys.isEmpty)
      mkjconstructordeclaration(List(mkjpublic), Nil, classname2jtype(class_name), Nil, Nil, mkjblock(Nil))
    else if ("Thread" == class_name && 1 == arg_tys.length) {
      val runnable_ty = mkjclasstype(mkjname(List(mkjidentifier("Runnable", mkjtypecategory, mkjvoidtype))))
      if(jpd.is_me_convertible(arg_tys.head, runnable_ty))
        mkjconstructordeclaration(List(mkjpublic), Nil, classname2jtype(class_name),
                                  List(mkjparameter(runnable_ty,"x")), Nil, mkjblock(Nil))
      else kivthrow(lformat("get-predefined-constructor-declaration: Class Thread ~\n                                    and one argument, but of type ~A?",
                            arg_tys.head))}
    else kivthrow(lformat("get-predefined-constructor-declaration: class ~A has no ~%~\n                                  constructor with argument types ~A",
                          class_name, arg_tys))

  /**
   * Returns (class_name, whether the class is inner and not static, an empty string, constructor).
   * Predefined classes use get_predefined_constructor_declaration. Typedeclarations and jk
   * declarations are filtered to accessible applicable constructors and narrowed by the choose
   * functions. Only the typedeclaration branch can report an inner class; the others give false.
   */
  def find_constructor_to_invoke(class_name: String, inv_class: String,
                                 arg_tys: List[Jtype], jpd: Jpredefined)
                                : (String, Boolean, String, Jmemberdeclaration) =
  {
    val xtra_jktds = jpd.predefined_xtrajktds
    val all_decls = predefined_xtratds(jpd)
    val all_packages = jpd.predefined_allpackages
    val innerp = is_innerclassname(class_name)
    val top_class = if(innerp) outermostclassname(class_name) else class_name

    val in_htp = jpd.predefined_xtdht.isDefinedAt(class_name)
    val out_htp = innerp && jpd.predefined_xtdht.isDefinedAt(top_class)
    val in_xtras = jpd.predefined_xtratdsclasses.contains(class_name)

    if (jpd.predefined_classes contains class_name)
      (class_name, false, "", get_predefined_constructor_declaration(class_name, arg_tys, jpd))
    else if (in_xtras ||
             (innerp && (jpd.predefined_xtratdsclasses contains top_class)) ||
             in_htp || out_htp) {
      val td =
        if (in_xtras) get_jtypedeclaration(class_name, all_decls)
        else if (in_htp || out_htp) get_jtypedeclaration_ht(class_name, jpd.predefined_xtdht)
        else get_jtypedeclaration(class_name, all_decls)
      val c_decls = jbody(td).filter(((md: Jmemberdeclaration) =>
                                      md.jconstructordeclarationp &&
                                      method_is_accessible(md.jcd_modifiers, class_name, inv_class) &&
                                      jpd.method_is_applicable(md.jcd_params, arg_tys)))

      val c_decl = choose_most_specific_jconstructor(class_name, arg_tys, c_decls, jpd)

      val inner_classp = innerp && !(td.jclassmodifiers contains mkjstatic)
      // A constructor whose name belongs to another class is only printed here, whereas the jk
      // branch raises kivthrow for the same mismatch.
      if (classname_class(class_name) != classname_class(jtype2classname(c_decl.jcd_name)))
        println(lformat("find-constructor-to-invoke: real class name of ~A is ~A", class_name, c_decl.jcd_name))
      (class_name, inner_classp, "",
       c_decl.setJcd_block(mkjblock(Nil))) //the block is not passed around outside
    } else {
      if(!jpd.predefined_xtrajktdsclasses.contains(class_name))
           kivthrow(lformat("find-constructor-to-invoke: class ~A does not exist.", class_name))
      val jktd = get_jktypedeclaration(class_name, xtra_jktds)
      val c_decls = jkbody(jktd).filter(((md: Jkmemberdeclaration) =>
                                         md.jkconstructordeclarationp &&
                                         method_is_accessible(md.jkcd_modifiers, class_name, inv_class) &&
                                         jpd.method_is_applicable(jkparams2jparams(md.jkcd_params), arg_tys)))
      val c_decl = choose_most_specific_jkconstructor(class_name, arg_tys, c_decls)
      if (classname_class(class_name) != classname_class(c_decl.jkcd_name))
        kivthrow(lformat("find-constructor-to-invoke: got wrong constructor for ~A:~%~A", class_name, c_decl))
      (class_name, false, "", jkcd2jcd(c_decl))}}
}
