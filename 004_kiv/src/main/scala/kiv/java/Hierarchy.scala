/*
 * Resolves which method or constructor declarations a Java call can reach, and collects a class's
 * fields and initializers, for the KIV Java model. get_callable_method_declarations picks a
 * strategy by the call's invocation mode. Each strategy returns entries of the form (classes,
 * (declaring class, declaration)): the object types that run the declaration, keyed by the class
 * that declares it. Virtual calls map every subclass to the first declaration up its superclass
 * chain and then merge entries by declaring class. Generic "newvirtual" calls instead walk
 * subclasses from the invoked class, composing type-variable substitutions so that only true
 * overrides of the parameterized signature are kept. The field and initializer helpers filter a
 * class body by modifiers and turn field initializers into assignment statements, keeping body
 * order.
 */
package kiv.java

import kiv.expr._
import kiv.java.JavaConstrs.{mkjkblock, mkjkconstructordeclaration}
import kiv.java.JktypedeclarationList.toJktypedeclarationList
import kiv.printer.prettyprint
import kiv.util.{basicfuns, listfct, primitive}
import kiv.util.basicfuns._

object hierarchy {

  def jktypeex(jk_ty : Jktype, jktds : List[Jktypedeclaration]) : Boolean = {
    // True when the type has no class type (so nothing needs to be declared), or when
    // jk.is_jktdnameand finds its class among jktds.
    !javafct.has_classtype(jk_ty.expr) || jk.is_jktdnameand(javafct.javatype_class(jk_ty.expr), jktds)
  }

  def is_system_out_println_call(me_call : Jkexpression) : Boolean = {
    // Constructor calls never match; any other call matches only with the name "_out", static mode
    // and javafct.object_classname as the invoked class.
    if (me_call.jkconstrcallp) false
    else {
      val me_mode = me_call.jkimode
      me_call.jkstring == "_out" && me_mode.jkstaticmodep && me_mode.jkclassname == javafct.object_classname
    }
  }

  /*
    Inserts x into li; an entry with the same declaring class gets
    the class list of x prepended to its own.
  */
  def insert_methoddecl[A, B, C](x : (List[A], (B, C)), li : List[(List[A], (B, C))]) : List[(List[A], (B, C))] = {
    // Keyed by the declaring class x._2._1. A match keeps x's own pair and puts x's classes first.
    // Example: x = ([B], (A, d1)) with li = [([C], (A, d2))] gives [([B, C], (A, d1))]. A new key
    // is appended at the end.
    if (li.isEmpty) List(x)
    else if (x._2._1 == li.head._2._1) (x._1 ::: li.head._1, x._2) :: li.tail
    else li.head :: insert_methoddecl(x, li.tail)
  }

  def merge_methoddecls[A, B, C](li : List[(List[A], (B, C))]) : List[(List[A], (B, C))] = {
    // Folds from the right, so the tail is merged first. Example: entries for classes A, B and C
    // with declaring classes A, A and C merge to [([C], (C, mC)), ([A, B], (A, mA))].
    if (li.isEmpty) Nil
    else insert_methoddecl(li.head, merge_methoddecls(li.tail))
  }

  def get_predefined_jkmethodbody[A,B,C](aclass : A, me_name : B, me_types : C) : Nothing = {
    // Ignores its arguments and only calls fail. The Nothing result lets get_jkmethoddecl use it
    // where it throws.
    fail
  }

  /*
    Returns the constructor declaration for the constructor call as
    list[(list[jkclassname],(jkclassname,jkmemberdecl))].
    Native or abstract constructors are only returned when typechecking.
  */
  def get_callable_constructor_declaration(me_call: Jkexpression, typecheckp: Boolean,
                                           tds: List[Jktypedeclaration]): List[(List[Expr], (Expr, Jkmemberdeclaration))] = {
    orl({
      val me_types = me_call.jktypes
      val aclass = me_call.jkclassname
      val res = tds.get_jkconstrdecl(aclass, me_types)
      val can_callp = !res.jkcd_modifiers.contains(JavaConstrs.mkjnative) && !res.jkcd_modifiers.contains(JavaConstrs.mkjabstract)
      if (!can_callp && !typecheckp)
        Nil
      else
        List((List(aclass), (aclass, res)))
    },
      Nil)
  }

  /*
    Walks through the superclass list suli, collecting the classes passed in accu,
    until a class is found that occurs in the class list of an entry of me_decls.
    The class lists of these entries are extended by accu.
    If no such class exists, me_decls is returned unchanged.
  */
  def add_other_subclasses_suli[A,B](suli: List[A], accu: List[A], me_decls: List[(List[A], B)])
  : List[(List[A], B)] = {
    // Example: suli = [D, C, A] and me_decls = [([A, B], m)]. D and C are not found, so accu = [C,
    // D]. A is found, and the entry becomes (detunion([C, D], [A, B]), m). An empty me_decls walks
    // the whole list and returns Nil.
    if (!suli.isEmpty && (me_decls.isEmpty || !me_decls.exists(_._1.contains(suli.head))))
      add_other_subclasses_suli[A,B](suli.tail,suli.head::accu,me_decls)
    else{
      if(suli.isEmpty)
        me_decls
      else{
        me_decls.map(x => if(x._1.contains(suli.head))
          (primitive.detunion(accu, x._1),x._2)
        else
          x)
      }
    }
  }

  def apply_jk_type_subst_methodsignature[A](ty_subst: (List[Expr],List[Expr]),
                                             me_sig: (A, List[Expr])): (A, List[Expr]) = {
    // An empty variable list means no substitution is needed, so the signature is returned as it
    // is.
    if (ty_subst._1.isEmpty)
      me_sig
    else {
      val me_nam = me_sig._1
      val me_tys = me_sig._2
      // Each parameter type is rewritten on its own. With ty_subst ([T], [A]), the signature
      // (compareTo, [T]) becomes (compareTo, [type of A]).
      val res = me_tys.map(_.apply_jk_type_subst(ty_subst))
      (me_nam, res)
    }
  }

  def apply_jk_type_subst_type(ty_subst : (List[Expr],List[Expr]), the_type : Expr): Expr = {
      // Same empty-substitution shortcut as the signature version, applied to one type.
      if (ty_subst._1.isEmpty) the_type
      else the_type.apply_jk_type_subst(ty_subst)
  }

  /*
    This is a special version of get-jkmethoddecl_td for methods that can be called
    with virtual invocation modus and generic class types: the method in class c
    whose name and parameter types match the signature me_sig.
    Returns a jkmemberdeclaration
  */
  def get_override_generic_method(c : Expr, me_sig : (String, List[Expr]), tds : List[Jktypedeclaration]) : Jkmemberdeclaration = {
      // The class is looked up by c as given, so c should already name the most specific
      // parameterization reached by the override search.
      val td = jk.get_jkclass(c, tds)
      td.get_override_generic_method_td(me_sig)
  }

  def is_array_clone(me_call : Jkexpression) : Boolean = {
     // The receiver's static class decides whether the call targets an array at all.
     val cla = me_call.jkexpr.jktype.jktype_class
     val clastr = javafct.jkclassname_name(cla)
     // Both spellings of the array class name are accepted.
     if (!(clastr == "*Array*" || clastr == "Array"))
       return false
     // Only a clone call without argument types, in virtual or newvirtual mode, counts as array
     // clone.
     me_call.jkstring == "clone" && me_call.jktypes.isEmpty && (me_call.jkimode.jkvirtualmodep || me_call.jkimode.jknewvirtualmodep)
  }

}

/******************************************************************/
/* extension of JktypedeclarationList                             */
/******************************************************************/

trait HierarchyJktypedeclarationList {
  // Lets these lookups see the declaration list as jktypedeclarationlist; every method resolves
  // classes against that one list.
  this: JktypedeclarationList =>

    def aresubclassesof(classes : List[Expr], aclass : Expr) : Boolean = {
       // True for an empty list; otherwise each class must list aclass among its superclasses.
       classes.forall(jk.jksuperclasses(_, jktypedeclarationlist).contains(aclass))
    }

    def get_jkconstrdecl(aclass : Expr, me_types : List[Jktype]) : Jkmemberdeclaration = {
       orl(if (jk.is_predefined_jkclass(aclass))
              if (me_types.isEmpty) 
                 JavaConstrs.mkjkconstructordeclaration(Nil, javafct.jkclassname_name(aclass),
                                                        Nil, Nil, JavaConstrs.mkjkblock(Nil))
              else fail
           else
              jk.get_jkclass_fail(aclass, jktypedeclarationlist).get_jkconstrdecl_td(me_types),
          mkjkconstructordeclaration(List(JavaConstrs.mkjnative), javafct.jkclassname_name(aclass),
                                     Nil, Nil, JavaConstrs.mkjkblock(Nil)))
    }

    def hasimplementedconstr(aclass : Expr, tys : List[Jktype]) : Boolean = {
       // With accept_nativep fixed to true, the result is true as soon as get_jkconstrdecl
       // returns, and the native check has no effect.
       val c_decl = jktypedeclarationlist.get_jkconstrdecl(aclass, tys)
       val accept_nativep = true
       accept_nativep || !c_decl.jkcd_modifiers.contains(JavaConstrs.mkjnative)
     }

    /*
      For a given class name, retrieves the method declaration for a 
      method that matches the given name and parameter types and that 
      is declared in the class (type erasure of class0).
    */
    def get_jkmethoddecl(class0 : Expr, me_name : String, me_types : List[Jktype]) : Jkmemberdeclaration = {
       // Lookup is by the erasure, so a parameterized name such as a type with arguments finds the
       // plain class declaration.
       val aclass = javafct.classname_of_type_erasure(class0)
       if (jk.is_predefined_jkclass(aclass))
         // Predefined classes end here with whatever failure get_predefined_jkmethodbody raises.
         throw hierarchy.get_predefined_jkmethodbody(aclass, me_name, me_types)
       jk.get_jkclass(aclass, jktypedeclarationlist).get_jkmethoddecl_td(me_name, me_types)
    }

    /** looks up the method in the declaration of the predefined class c
      *
      * @param c class name
      * @param me_name name of the searched method
      * @param me_types types of the method parameters
      * @return the class and the declaration of the searched method
      */
    def find_jkmethoddecl_predefined(c: Expr, me_name: String, me_types: List[Jktype]) : (Expr, Jkmemberdeclaration) = {
       // Uses the failing class lookup, so a predefined class without a stored declaration makes
       // the search try the next class in findfirst.
       val td = jk.get_jkclass_fail(c, jktypedeclarationlist)
       val md = td.get_jkmethoddecl_td(me_name, me_types)
       (c, md)
    }

    def find_jkmethoddecl(aclass: Expr, me_name: String, me_types: List[Jktype], typecheckp : Boolean): (Expr, Jkmemberdeclaration) = {
      //superclasses of aclass, all supertypes when typechecking
      val sups = if (typecheckp) jk.jkallsupers(aclass, jktypedeclarationlist)
      else jk.jksuperclasses(aclass, jktypedeclarationlist)
      //the first class with a matching declaration is taken
      val me_decl = listfct.findfirst(
        (c: Expr) => if (jk.is_predefined_jkclass(c)) jktypedeclarationlist.find_jkmethoddecl_predefined(c, me_name, me_types)
          else (c, jk.get_jkclass(c, jktypedeclarationlist).get_jkmethoddecl_td(me_name, me_types)), sups)
      // The pair tells callers which class actually declares the method, which may be a superclass
      // of aclass.
      me_decl
    }

    //for non-virtual and static calls only the declaration in the invoked class itself
    //is returned, no methods of subclasses can be called.
    def get_callable_nonvirtual_or_static_method_declaration(me_call : Jkexpression, typecheckp : Boolean) : List[(List[Expr], (Expr, Jkmemberdeclaration))] = {
       // The key list holds only the invoked class. Outside typechecking, native or abstract
       // targets give Nil, and any lookup failure does as well.
       orl({
          val me_types = me_call.jktypes
          val me_name  = me_call.jkstring
          val me_inv   = me_call.jkimode
          val aclass   = me_inv.jkclassname
          val search_class = aclass
          val res = jktypedeclarationlist.get_jkmethoddecl(search_class, me_name, me_types)
          val can_callp = !res.jkmd_modifiers.contains(JavaConstrs.mkjnative) && !res.jkmd_modifiers.contains(JavaConstrs.mkjabstract)
          if (!can_callp && !typecheckp) Nil
          else List((List(aclass), (aclass, res)))
       }, 
          Nil)
    }      

    // The search starts at the direct superclass of the invoked class, but the entry is still
    // keyed by the invoked class.
    def get_callable_super_method_declaration(me_call : Jkexpression, typecheckp : Boolean) : List[(List[Expr], (Expr, Jkmemberdeclaration))] = {
      orl({
        val me_types  = me_call.jktypes
        val me_name   = me_call.jkstring
        val me_inv    = me_call.jkimode
        val aclass    = me_inv.jkclassname
        // Starting at the superclass skips any redefinition in aclass itself, which matches super
        // call semantics.
        val search_class = jk.jksuperclass(aclass, jktypedeclarationlist)
        // Walks up from the superclass, so an inherited declaration further up is found when the
        // superclass itself lacks one.
        val res = jktypedeclarationlist.find_jkmethoddecl(search_class, me_name, me_types, typecheckp)
        val can_callp = !res._2.jkmd_modifiers.contains(JavaConstrs.mkjnative) && !res._2.jkmd_modifiers.contains(JavaConstrs.mkjabstract)
        if (!can_callp && !typecheckp) Nil
        else List((List(aclass), res))
      }, Nil)
    }

    def get_callable_virtual_method_declaration(me_call : Jkexpression, typecheckp : Boolean) : List[(List[Expr], (Expr, Jkmemberdeclaration))] = {
      val me_types  = me_call.jktypes
      val me_name   = me_call.jkstring
      me_call.jkimode
      // The receiver expression's static class, not the invocation mode's class, bounds the set of
      // possible runtime classes.
      val aclass    = me_call.jkexpr.jktype.jktype_class
      //subclasses of aclass, only aclass when typechecking
      val sus       = if (typecheckp) List(aclass)
      else jk.jksubclasses(aclass, jktypedeclarationlist)
      // For each possible runtime class c, the first declaration up c's hierarchy is the one that
      // would run. mapremove drops classes whose lookup fails.
      val me_decls  = primitive.mapremove(
        (c: Expr) => { val res = jktypedeclarationlist.find_jkmethoddecl(c, me_name, me_types, typecheckp)
          val mos = res._2.jkmd_modifiers
          val can_callp = !mos.contains(JavaConstrs.mkjnative) && !mos.contains(JavaConstrs.mkjabstract)
          // Outside typechecking, a subclass whose effective method is native or abstract is
          // dropped, since it cannot run.
          if (!can_callp && !typecheckp) throw fail
          (List(c), res)
        }, sus)
      // Groups the runtime classes by declaring class, so each declaration appears once with all
      // classes that execute it.
      hierarchy.merge_methoddecls(me_decls)
    }

    //adds every class of clas that does not occur in any class list of me_decls
    //to the entries of its nearest superclass that occurs there.
    def add_other_subclasses[A](clas : List[Expr], me_decls : List[(List[Expr], A)]) : List[(List[Expr], A)] = {
      // Recurses class by class, so each newly attached class is visible when the next class is
      // checked.
      if (clas.isEmpty) me_decls
      else {
        // A class already covered by an entry needs no change.
        if (me_decls.exists(_._1.contains(clas.head))) jktypedeclarationlist.add_other_subclasses(clas.tail, me_decls)
        else {
          val todo    = clas.head
          val sus     = jk.jksuperclasses(todo, jktypedeclarationlist)
          // The class is attached to the entry of its nearest superclass that already has one; if
          // none has, res equals me_decls.
          val res     = hierarchy.add_other_subclasses_suli(sus, Nil, me_decls)
          jktypedeclarationlist.add_other_subclasses(clas.tail, res)
        }
      }
    }

    // Returns (type variables of the declaration, actual type parameters), for example ([T], [A])
    // for the use Comparable<A> of a declaration named Comparable<T>. A non-parameterized ty fails
    // into the (Nil, Nil) fallback, which means no substitution.
    def compute_new_jk_type_subst(ty : Expr) : (List[Expr], List[Expr]) = {
      orl({
        if (!ty.is_parameterized_typeexpr) fail
        val params = javafct.typeparameters_of_paramexpr(ty)
        val td = jk.get_jkclass(ty, jktypedeclarationlist)
        val dty =
          if (td.jkclassdeclarationp) td.jkclassname
          else if (td.jkinnerclassdeclarationp) td.jkclassname
          else td.jkinterfacename
        // A parameterized use of a class declared without type variables is reported as an error.
        if (!dty.is_parameterized_typeexpr)
          kivthrow(prettyprint.lformat("compute-new-jk-type-subst: ~A is used as ~A!", dty, ty))
        val dps = javafct.typevariables_of_typeparameters(
          javafct.typeparameters_of_paramexpr(dty))
        // The variables and parameters are paired by position, so their counts must agree.
        if (params.length != dps.length)
          kivthrow(prettyprint.lformat("compute-new-jk-type-subst: ~A is used as ~A!", dty, ty))
        (dps, params)
      }, (Nil, Nil))
    }

    /*
      fuer alle gefundenen Klassen wird eine ty_subst-Liste zurueckgegeben,
      so dass die Verkettung die urpruengliche Klasse auf die jeweilige Klasse
      abbildet (so dass keine Instanz verlorengeht).
    */
    def find_generic_override_methods[A, B](todo_classes : List[Expr],
    seen_classes : List[Expr], me_decl : A,
      found_substs : List[(Expr, List[(List[Expr], List[Expr])], (String, List[Expr]))],
      found_decls : List[(Expr, List[(List[Expr], List[Expr])], (String, List[Expr]))],
      all_relevant_classes : B) : List[(Expr, List[(List[Expr], List[Expr])], (String, List[Expr]))] = {
       // Worklist search over subclasses. found_substs holds, for each visited class, the chain of
       // substitutions from the top class and the signature as seen there. found_decls collects
       // the classes that redeclare that signature. me_decl and all_relevant_classes are passed
       // along unchanged.
       if (todo_classes.isEmpty) found_decls
       else {
         // seen_classes stops a class reached through several supertypes from being processed
         // twice.
         if (seen_classes.contains(todo_classes.head))
           jktypedeclarationlist.find_generic_override_methods(todo_classes.tail,
             seen_classes, me_decl, found_substs, found_decls, all_relevant_classes)
         else {
           val todo    = todo_classes.head
           val td      = jk.get_jkclass(todo, jktypedeclarationlist)
           // Class kinds take superclasses and implemented interfaces as supertypes; interfaces
           // take their extended interfaces.
           val sus     = if (td.jkclassdeclarationp ||
                             td.jkinnerclassdeclarationp ||
                            td.jklocalclassdeclarationp ||
                             td.jkanonclassdeclarationp) td.jkclasssupers ::: td.jkclassimplements else td.jkextendsinterfaces
           // For each supertype already present in found_substs, the substitution of this use is
           // appended to its chain, and its signature is rewritten into this class's terms.
           // Supertypes whose lookup fails are dropped by mapremove.
           val new_subst = primitive.mapremove(
             (su_ty: Expr) => { val su_cla = javafct.classname_of_type_erasure(su_ty)
               val su_su  = listfct.assoctriple1(su_cla, found_substs)
               val new_su = jktypedeclarationlist.compute_new_jk_type_subst(su_ty)
               val new_decl = hierarchy.apply_jk_type_subst_methodsignature(new_su, su_su._3)
               (todo, su_su._2 ::: List(new_su), new_decl)
             }, sus)
           // All surviving paths must agree on one signature. Two distinct results are ambiguous,
           // and none means no supertype has been processed yet; both are reported as errors.
           val new_red = primitive.remove_duplicates(listfct.triple3s(new_subst))
           if(1 < new_red.length)
              kivthrow(prettyprint.lformat("find-generic-override-methods: more than one result in class ~A: ~A",
                  todo, new_red))
           if(new_red.isEmpty)
              kivthrow(prettyprint.lformat("find-generic-override-methods: no result in class ~A for~%sus = ~A and~%found-substs = ~A!",
                  todo, sus, found_substs))
           // A redeclaration with the translated signature is an override of the top method under
           // this parameterization.
           val overp   = td.overrides_generic_methodp(new_red.head)

           val new_found = if (overp) new_subst.head :: found_decls else found_decls
           val new_todo  = jk.immediate_jksubclasses(todo, jktypedeclarationlist)
           // Immediate subclasses join the remaining worklist without duplicates. The first path's
           // triple becomes this class's entry in found_substs.
           jktypedeclarationlist.find_generic_override_methods(primitive.detunion(new_todo, todo_classes.tail),
             todo :: seen_classes, me_decl, new_subst.head :: found_substs, new_found, all_relevant_classes)
         }
       }
    }

    // Same traversal as find_generic_override_methods, but it carries a type instead of a
    // signature, so each class gets the type as instantiated in its own terms.
    def instantiate_type_variable(todo_classes : List[Expr], seen_classes : List[Expr],
      found_substs : List[(Expr, List[(List[Expr], List[Expr])], Expr)],
      all_relevant_classes : List[Expr]) : List[(Expr, List[(List[Expr], List[Expr])], Expr)] = {
       if (todo_classes.isEmpty) found_substs
       else {
         if (seen_classes.contains(todo_classes.head))
           jktypedeclarationlist.instantiate_type_variable(todo_classes.tail,
             seen_classes, found_substs, all_relevant_classes)
         else{
            // Classes outside all_relevant_classes are skipped without being marked seen, so their
            // subclasses are not reached through them.
            if (!all_relevant_classes.contains(todo_classes.head)) {
              jktypedeclarationlist.instantiate_type_variable(todo_classes.tail,
                  seen_classes, found_substs, all_relevant_classes)
            }
           else {
             val todo = todo_classes.head
             val td = jk.get_jkclass(todo, jktypedeclarationlist)
             val sus = if (td.jkclassdeclarationp ||
                           td.jkinnerclassdeclarationp ||
                           td.jklocalclassdeclarationp ||
                           td.jkanonclassdeclarationp)
               td.jkclasssupers ::: td.jkclassimplements
             else td.jkextendsinterfaces
             val new_subst = primitive.mapremove(
               (su_ty: Expr) => {
                 val su_cla = javafct.classname_of_type_erasure(su_ty)
                 val su_su = listfct.assoctriple1(su_cla, found_substs)
                 val new_su = jktypedeclarationlist.compute_new_jk_type_subst(su_ty)
                 // The inherited type is rewritten with the substitution of this class's use of
                 // the supertype.
                 val new_ty = hierarchy.apply_jk_type_subst_type(new_su, su_su._3)

                 (todo, su_su._2 ::: List(new_su), new_ty)
               }, sus)
             // As in the override search, exactly one distinct resulting type is required per
             // class.
             val new_red = primitive.remove_duplicates(listfct.triple3s(new_subst))
             if (1 < new_red.length)
               kivthrow(prettyprint.lformat("instantiate-type-variable: more than one result in class ~A: ~A",
                 todo, new_red))
             if (new_red.isEmpty)
               kivthrow(prettyprint.lformat("instantiate-type-variable: no result in class ~A for~%sus = ~A and~%found-substs = ~A!",
                 todo, sus, found_substs))
             val new_todo = jk.immediate_jksubclasses(todo, jktypedeclarationlist)
             jktypedeclarationlist.instantiate_type_variable(
               primitive.detunion(new_todo, todo_classes.tail),
               todo :: seen_classes, new_subst.head :: found_substs, all_relevant_classes)
           }
         }
       }
    }
        
    /*
       This is needed for 1.5 virtual calls where the reciever is parameterized.
       Example: interface Comparable<T> { int compareTo (T o); }
                class A implements Comparable<A> { public int compareto (A o) }
                class B extends A implements Comparable<B> { public int compareTo (B o) }
       A call like  ((Comparable<A>) o) .compareTo (a) is marked as virtual call
       but must only call A.compareTo and not B.compareTo. B.compareTo implements
       Comparable<B> and not Comparable<A>. A call that would call B.compareTo needs
       to be marked as "newvirtual" and would have to change the object to Comparable<B> first.
    */
    def get_callable_generic_virtual_method_declaration(me_call : Jkexpression, typecheckp : Boolean) : List[(List[Expr], (Expr, Jkmemberdeclaration))] = {
       // top_ty is the class named by the invocation mode, possibly parameterized. inv_class is
       // the receiver's static class, whose subclasses are the possible runtime types.
       val me_types  = me_call.jktypes
       val me_name   = me_call.jkstring
       val me_inv    = me_call.jkimode
       val top_ty    = me_inv.jkclassname
       val top_class = JavaConstrs.mkjktype(top_ty, "").jktype_class
       val inv_class = me_call.jkexpr.jktype.jktype_class
       val sus       = jk.jksubclasses(inv_class, jktypedeclarationlist)
       // The declaration in the top class supplies the signature that overrides must match after
       // substitution.
       val me_decl   = jk.get_jkclass(top_class, jktypedeclarationlist).get_jkmethoddecl_td(me_name, me_types)
       val me_sig    = me_decl.jkmethodsignature
       if(typecheckp)
          // Typechecking only needs the top declaration, keyed by the receiver's class.
          List((List(inv_class),(top_class, me_decl)))
       else
          // With a single entry in sus, the top declaration is returned directly, without a
          // modifier check.
          if(1 == sus.length)
             List((List(inv_class),(top_class, me_decl)))
          else
             if(!top_ty.is_parameterized_typeexpr)
                // Without type parameters no substitution can change the signature, so the
                // ordinary virtual lookup applies.
                jktypedeclarationlist.get_callable_virtual_method_declaration(me_call, typecheckp)
             else{
               val mos       = me_decl.jkmd_modifiers
               val can_callp = !mos.contains(JavaConstrs.mkjnative) && !mos.contains(JavaConstrs.mkjabstract)
               val top_entry = List((top_class, Nil, me_sig))
               // The top class always seeds the substitution table, but its declaration is a
               // candidate only when it is neither native nor abstract.
               val startli   = if(can_callp) top_entry else Nil
               val rel_clas  = primitive.detunion(sus, jk.jkallsupers(inv_class, jktypedeclarationlist))
               // The search starts from the immediate subclasses of the top class, with the top
               // class already counted as seen.
               val overs     = jktypedeclarationlist.find_generic_override_methods(
                 jk.immediate_jksubclasses(top_class, jktypedeclarationlist),
                                List(top_class), me_decl, top_entry, startli, rel_clas)
               // Each found class is looked up again with its translated signature, so the entry
               // carries the declaration of that class.
               val me_decls  = overs.map(tri => (List(tri._1),(tri._1,
                                         hierarchy.get_override_generic_method(
                                            tri._1, tri._3, jktypedeclarationlist))))
               // Keeps the top class and the classes that can be runtime types of the receiver,
               // and drops overrides found elsewhere in the hierarchy.
               val ok_decls  = me_decls.filterNot(x => x._1.head != top_class && !sus.contains(x._1.head))
               // Subclasses that redeclare nothing inherit the entry of their nearest superclass
               // that has one.
               jktypedeclarationlist.add_other_subclasses(sus, ok_decls)
             }
    }

    def get_callable_method_declarations(me_call : Jkexpression, typecheckp : Boolean) : List[(List[Expr], (Expr, Jkmemberdeclaration))] = {
      me_call.jktypes
      // Dispatch order: constructor calls first, then nonvirtual or static, super, newvirtual, and
      // ordinary virtual as the default.
      if (me_call.jkconstrcallp)
         hierarchy.get_callable_constructor_declaration(me_call, typecheckp, jktypedeclarationlist)
      else{
          me_call.jkstring
          val me_inv = me_call.jkimode
          if (me_inv.jknonvirtualmodep || me_inv.jkstaticmodep)
             jktypedeclarationlist.get_callable_nonvirtual_or_static_method_declaration(me_call, typecheckp)
          else
             if (me_inv.jksupermodep) {
                jktypedeclarationlist.get_callable_super_method_declaration(me_call, typecheckp)
             }
             else
               if(me_inv.jknewvirtualmodep)
                 jktypedeclarationlist.get_callable_generic_virtual_method_declaration(me_call, typecheckp)
               else
                 jktypedeclarationlist.get_callable_virtual_method_declaration(me_call, typecheckp)
      }
    }

   //check whether the method call has a callable method declaration.
   //native and abstract declarations do not count.
    def has_callable_method_declaration(me_call : Jkexpression) : Boolean = {
      // Runs outside typechecking, yet filters again. Some branches, such as the generic virtual
      // case with one subclass, return declarations without checking modifiers.
      var me_decls = jktypedeclarationlist.get_callable_method_declarations(me_call, false)
      // Constructor entries carry constructor modifiers, method entries method modifiers, so the
      // accessor follows the call kind.
      me_decls = me_decls.filterNot(x => {val mos = if(me_call.jkconstrcallp) x._2._2.jkcd_modifiers else x._2._2.jkmd_modifiers
                                          mos.contains(JavaConstrs.mkjnative) || mos.contains(JavaConstrs.mkjabstract)})
      !me_decls.isEmpty
    }

    //note this does not return a method body, just the callable
    //method declarations.
    def get_method_body(me_call : Jkexpression, typecheckp : Boolean) : List[(List[Expr], (Expr, Jkmemberdeclaration))] = {
      // Any failure is reraised with the call attached, so errors in the deep lookups name the
      // offending call.
      try{
          jktypedeclarationlist.get_callable_method_declarations(me_call, typecheckp)
      }  catch 
        {case  cau : Throwable =>
           kivrethrow(prettyprint.lformat("get-method-body: the previous error occurred for method call~%~A", me_call), cau)
        }
    } 

    def return_type(me_call : Jkexpression) : Jktype = {
      // Typechecking mode returns the declaration even if it is native or abstract, since only its
      // result type is needed.
      val res = jktypedeclarationlist.get_method_body(me_call, true)
      if(res.isEmpty) fail
      else{
        if( 1 < res.length)
           // Several candidates are reported through print_info_fail; when that returns, the first
           // candidate's type is used.
           basicfuns.print_info_fail("return type", prettyprint.lformat("got more than on result:~2%~A", res))
        res.head._2._2.jkmd_type
      }
    }

    def hasimplementedmethod(me_call : Jkexpression) : Boolean = {
      // Array clone has no declaration to look up, so it is accepted outright.
      if (hierarchy.is_array_clone(me_call)) true
      else{
        val strictp = false
        try{
          val res = jktypedeclarationlist.get_method_body(me_call, true)
          val accept_nativep = true
          // With accept_nativep true, any non-empty result counts as implemented.
          !res.isEmpty && res.forall(x => accept_nativep || !x._2._2.jkmd_modifiers.contains(JavaConstrs.mkjnative))
        }  catch
        {case any : Throwable => !strictp
        }
     }
    }

    def predefined_jkinstfields(aclass : Expr) : List[Jkmemberdeclaration] = {
       orl({
          // The failing lookup makes an unknown predefined class give Nil through orl.
          val c_def = jk.get_jkclass_fail(aclass, jktypedeclarationlist)
          // Instance fields are the field declarations without the static modifier.
          c_def.jkclassbody.filter(x => x.jkfielddeclarationp && !x.jkfd_modifiers.contains(JavaConstrs.mkjstatic))
          },
          Nil)
    }

    /*
      Returns all instance fields of the named class as list of jkfielddeclarations.
      For predefined classes returns the stored fields.
    */
    def jkinstfields(aclass : Expr) : List[Jkmemberdeclaration] = {
       // Predefined classes use their stored declarations, if any; other classes must be found by
       // jk.get_jkclass.
       if (jk.is_predefined_jkclass(aclass))
           jktypedeclarationlist.predefined_jkinstfields(aclass)
       else{
          val c_def = jk.get_jkclass(aclass, jktypedeclarationlist)
          if (c_def.jkclassdeclarationp || c_def.jkinnerclassdeclarationp ||
              c_def.jklocalclassdeclarationp || c_def.jkanonclassdeclarationp)
             c_def.jkclassbody.filter(x => x.jkfielddeclarationp && !x.jkfd_modifiers.contains(JavaConstrs.mkjstatic) )
          else
              // Interfaces and other non-class declarations have no instance fields.
              Nil
       }
    }

    def jkinstfieldsandclass(aclass : Expr) : List[Javavisitelem] = {
       // Each field is paired with the class that declares it.
       jktypedeclarationlist.jkinstfields(aclass).map(x => JavaConstrs.mkjavavisitelemcmemdecl(aclass, x))
    }
   
    def all_jkinstfields(aclass : Expr) : List[Jkmemberdeclaration] = {
       val suli = jk.jksuperclasses(aclass, jktypedeclarationlist)
       // Concatenates each class's own instance fields in the order of the superclass list;
       // inherited fields are not removed.
       primitive.mk_append(suli.map(jktypedeclarationlist.jkinstfields(_)))
    }

    /*
      Returns all static fields or fields of interfaces of the named class
      that are not constants as list of jkfielddeclarations.
      For predefined classes returns Nil.
    */
    def jkstaticfields(aclass : Expr) : List[Jkmemberdeclaration] = {
       // Interface fields count as static regardless of modifiers; constant fields are left out.
       if (jk.is_predefined_jkclass(aclass)) 
         Nil
       else{
          val c_def = jk.get_jkclass(aclass, jktypedeclarationlist)
          val intp = c_def.jkinterfacedeclarationp
          javafct.jkbody(c_def).filter(x => x.jkfielddeclarationp &&
                                      (intp || x.jkfd_modifiers.contains(JavaConstrs.mkjstatic)) &&
                                      !x.jkfd_modifiers.contains(JavaConstrs.mkjconstant))
       }
    }

   /*
      Returns all static fields or fields of interfaces of the named class as list of jkfielddeclarations.
      For predefined classes returns Nil.
    */
    def jkallstaticfields(aclass : Expr) : List[Jkmemberdeclaration] = {
       // Same as jkstaticfields but keeps constant fields.
       if (jk.is_predefined_jkclass(aclass)) 
         Nil
       else{
          val c_def = jk.get_jkclass(aclass, jktypedeclarationlist)
          val intp = c_def.jkinterfacedeclarationp
          javafct.jkbody(c_def).filter(x => x.jkfielddeclarationp &&
                                      (intp || x.jkfd_modifiers.contains(JavaConstrs.mkjstatic)))
       }
    }

    /*
      Returns the static class initializer that collects all static 
      initializers and the definitions of static fields and
      fields of interfaces.
    */
    def get_static_initializer(aclass : Expr) : Jkstatement = {
       // Static initializer blocks and field initializations are interleaved in body order, so the
       // combined block runs them in declaration order.
       if (jk.is_predefined_jkclass(aclass)) 
         JavaConstrs.mkjkblock(Nil)
       else {
          val c_def = jk.get_jkclass(aclass, jktypedeclarationlist)
          val intp  = c_def.jkinterfacedeclarationp
          val stms  = primitive.FlatMap[Jkmemberdeclaration,Jkstatement](
            x => if(x.jkstaticinitializerp) List(x.jkstaticinitializer)
                 else if(x.jkfielddeclarationp && (intp || x.jkfd_modifiers.contains(JavaConstrs.mkjstatic)) && 
                         !x.jkfd_modifiers.contains(JavaConstrs.mkjconstant)) x.jkstaticfieldinit2assign(aclass) else Nil,
                         javafct.jkbody(c_def))
          // Fields without an initializer add nothing; a class with neither yields an empty block.
          mkjkblock(stms)
        }
    }

    def getclassandstatinits(aclass : Expr) : List[Javavisitelem] = {
        if (jk.is_predefined_jkclass(aclass))
          Nil
        else {
          val c_def = jk.get_jkclass(aclass, jktypedeclarationlist)
          // mapremove with fail keeps only static initializer members, which are then paired with
          // the class.
          val mds = primitive.mapremove((md: Jkmemberdeclaration) => if (md.jkstaticinitializerp) md else fail, javafct.jkbody(c_def))
          mds.map(md => JavaConstrs.mkjavavisitelemcmemdecl(aclass, md))
        }
    }

    def get_instance_initializers(aclass: Expr) : (List[Jkstatement], List[Jkmemberdeclaration]) = {
      if (jk.is_predefined_jkclass(aclass))
        (Nil, Nil)
      else {
        val c_def = jk.get_jkclass(aclass, jktypedeclarationlist)
        // imems keeps every non-static field, even without an initializer, while stms holds only
        // the statements that run.
        val imems = javafct.jkbody(c_def).filter(x => x.jkinstanceinitializerp || (x.jkfielddeclarationp && !x.jkfd_modifiers.contains(JavaConstrs.mkjstatic)))
        // Body order is kept, so instance initializer blocks and field initializations run in
        // declaration order.
        val stms  = primitive.FlatMap[Jkmemberdeclaration,Jkstatement](
                      x => if(x.jkinstanceinitializerp) List(x.jkinstanceinitializer)
                           else x.jkinstancefieldinit2assign(aclass), imems)
        (stms, imems)
      }
    }
      
}

/******************************************************************/
/* extension of Jktypedeclaration                                 */
/******************************************************************/

trait HierarchyJktypedeclaration {
  // These lookups search one type declaration's own body and never its supertypes.
  this: Jktypedeclaration =>

    def get_jkconstrdecl_td(me_types: List[Jktype]): Jkmemberdeclaration = {
       // Parameter types must equal me_types exactly, in order and number. The first matching
       // constructor is returned.
       primitive.find((x: Jkmemberdeclaration) => x.jkconstructordeclarationp && me_types == x.jkcd_params.map(_.jkparamtype), jkclassbody)
    }

    def get_jkmethoddecl_td(me_name : String, me_types : List[Jktype]) : Jkmemberdeclaration = {
       // Interfaces are searched in their interface body and classes in their class body; name and
       // full parameter type list must match.
       primitive.find((x: Jkmemberdeclaration) => x.jkmethoddeclarationp && me_name == x.jkmd_name && me_types == x.jkmd_params.map(_.jkparamtype),
                   if(jkinterfacedeclarationp) 
                      jkinterfacebody else jkclassbody)
    }

   /*
      Mit dieser Funktion wird die Signatur einer methode in einer Klasse
      gesucht.
   */
   def get_jkmethoddecl_tdand(me_name : String, res_ty : Jktype, me_types : List[Jktype]) : Jkmemberdeclaration = {
       // Also requires the result type to match, which separates declarations that differ only in
       // return type.
       primitive.find((x: Jkmemberdeclaration) => x.jkmethoddeclarationp && me_name == x.jkmd_name && me_types == x.jkmd_params.map(_.jkparamtype) && res_ty == x.jkmd_type,
                   if(jkinterfacedeclarationp) 
                      jkinterfacebody else jkclassbody)
   }

   /*
      This is needed for 1.5 virtual calls where the reciever is parameterized.
      Called on the most specific parameterization of the class, does not 
      look into subclasses.
   */
   def get_override_generic_method_td(me_sig : (String, List[Expr])) : Jkmemberdeclaration = {
      // Compares the parameter type expressions with the already substituted signature, so a
      // generic parameter T only matches after substitution to a concrete type.
      val me_name = me_sig._1
      val me_tys  = me_sig._2
      val me_decl = primitive.find(
           (x: Jkmemberdeclaration) => x.jkmethoddeclarationp && 
                me_name == x.jkmd_name &&
                me_tys == x.jkmd_params.map(_.jkparamtype.expr), 
           javafct.jkbody(this)) 
      me_decl
   }

   def overrides_generic_methodp(me_sig : (String, List[Expr])) : Boolean = {
      // True if the lookup returns, false if it fails.
      orl({ get_override_generic_method_td(me_sig)
            true},
          false)
   }

}

/******************************************************************/
/* extension of Expr                                              */
/******************************************************************/

trait HierarchyExpr {
  this: Expr =>

  /* applies the type-variable substitution defined by ty_subst to this type-expr */
    def apply_jk_type_subst(ty_subst : (List[Expr], List[Expr])) : Expr = {
      (if(this.fcttermp) this.fct else this).opsym.name match {
      // The match dispatches on the head operator, using the function symbol when the term is a
      // function term. Example: with ([T], [A]), T[] becomes A[], and List<T> becomes List<A>.
      case "mkarraytype" => jk.mknewarraytype(this.termlist.head.apply_jk_type_subst(ty_subst),
        this.termlist(1))
      case "mkparameterizedtype" => jk.mkparameterizedtype(this.termlist.head,
        javafct.typeparameters_of_paramexpr(this).map(_.apply_jk_type_subst(ty_subst)))
      case "type2typeparameter" => exprconstrs.mkfctterm(kiv.expr.free.jop("type2typeparameter",
        List("javatype", "javatypeparameter")),List(this.termlist.head.apply_jk_type_subst(ty_subst)))
      case "mktypeparameter" => kivthrow(prettyprint.lformat(
        "apply-jk-type-subst: found a type parameter ~A with subst ~A.", this, ty_subst))
      case "mktypevar" =>
        // Lookup is by position: a variable at index i in the first list takes the i-th parameter.
        // Not found gives 0, and the variable stays.
        val pos = ty_subst._1.indexOf(this) + 1
        if (0 == pos) this else javafct.typeparameter2type(ty_subst._2(pos - 1))
      case "mkextendswildcard" => kivthrow(prettyprint.lformat(
        "apply-jk-type-subst: found a wildcard ~A with subst ~A.", this, ty_subst))
      case "mksuperwildcard" => kivthrow(prettyprint.lformat(
        "apply-jk-type-subst: found a wildcard ~A with subst ~A.", this, ty_subst))
      // Types without variables, such as class or primitive types, are returned unchanged.
      case _ => this
    }

    }
}

/******************************************************************/
/* extension of Jkmemberdeclaration                               */
/******************************************************************/

trait HierarchyJkmemberdeclaration {
  this: Jkmemberdeclaration =>

    /*
       Extracting the method signature as pair of the methodname and
       the list of parameter types.
    */
    def jkmethodsignature : (String, List[Expr]) = {
        (jkmd_name, jkmd_params.map(_.jkparamtype.expr))
    }

    def jkstaticfieldinit2assign[A](class_name : A) : List[Jkstatement] = {
       val fs = jkfd_fieldspec
       val ty = jkfd_type
       val init = jkfd_init
       // A field with no initializer needs no statement.
       if(init.jkvarnoinitp) Nil
       else {
          val e = init.jkexpr
          // The initializer becomes a static field assignment of the same field spec and type.
          List(JavaConstrs.mkjkexprstatement(JavaConstrs.mkjksfieldassign(fs, e, ty)))
        }
    }
    
    def jkinstancefieldinit2assign(class_name : Expr) : List[Jkstatement] = {
       val fs = jkfd_fieldspec
       val ty = jkfd_type
       val init = jkfd_init
       // As in the static case, a field without an initializer adds nothing.
       if(init.jkvarnoinitp) Nil
       else {
          val e = init.jkexpr
          // The target is this, typed as the given class, so the assignment writes the new
          // object's field.
          List(JavaConstrs.mkjkexprstatement(JavaConstrs.mkjkfieldassign(
            JavaConstrs.mkjklocvaraccess(jk.jkthis, free.mkjkclasstype(class_name)), fs, e, ty)))
        }
    }
}
