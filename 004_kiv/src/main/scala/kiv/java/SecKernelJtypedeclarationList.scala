/*
 * Builds a reduced set of Java type declarations, the kernel, from what a starting set of
 * declarations actually uses, and records the dependencies found as a graph of node names paired
 * with successor lists. Every method is called on the kernel built so far and returns the updated
 * graph together with a new kernel list, so each step must start from the result of the previous
 * one. The separate_ methods walk members, statements and expressions, and add each called method,
 * constructor or used static field to its class through add_methods and the add_or_replace
 * methods. The kernel_check_ methods add signatures of referenced types, and extend_tds repeats
 * extension until the member count stops growing.
 */
package kiv.java

import kiv.basic._
import kiv.java.JavaConstrs.mkjclassdeclaration
import kiv.java.JavaConstrs.mkjinterfacedeclaration
import kiv.java.JavaConstrs.mkjstatic
import kiv.java.JavaConstrs.mksepfuns
import kiv.java.JtypedeclarationList.toJtypedeclarationList
import kiv.java.javafct.classname2jtype
import kiv.java.javafct.jtdname
import kiv.java.javafct.jtype2classname
import kiv.java.predefinedjava.predefined_java_specified_classes
import kiv.java.seckernel._
import kiv.printer.prettyprint._
import kiv.util.basicfuns._
import kiv.util.primitive._
import kiv.util.{graphfct, stringfuns}
import scala.collection.mutable.HashMap
import kiv.util.morestringfuns._

/**
 * Self-typed on JtypedeclarationList, so every method works on jtypedeclarationlist, the kernel so
 * far, and returns new lists instead of changing it; a caller must continue with the returned list
 * and graph, not with the receiver, or the additions are lost.
 */
trait SecKernelJtypedeclarationList {
  this: JtypedeclarationList =>

  /**
   * Called on the kernel declarations that share intdecl's name, which is the subset
   * extendinterfacewithmethod and kernel_add_stat_fields_incl_supers pass in. Returns gra
   * untouched, then the members reported as new, then the declarations that replace the receiver;
   * actclassname is only printed. Only the head of the receiver is examined, and in the third case
   * the result holds just the rebuilt head.
   */
  def add_or_replace_intdecl[A,B](intdecl: Jtypedeclaration, memberdecl: Jmemberdeclaration, actclassname: A, gra: B) : (B,(List[Jmemberdeclaration],List[Jtypedeclaration]))   =
    jtypedeclarationlist match {
      case Nil =>
        // No declaration for this interface is in the kernel yet, so a fresh one is built from
        // intdecl's modifiers, name, super-interfaces and source file.
        val mods = intdecl.jinterfacemodifiers
        val name = jtype2classname(intdecl.jinterfacename)
        val supers = intdecl.jextendsinterfaces
        val staticinit = intdecl.jinterfacebody.filter(_.jstaticinitializerp)
        val fields = intdecl.jinterfacebody.filter(_.jfielddeclarationp)
        // A field counts as static only if its modifier list contains mkjstatic; all other fields
        // are left out of the new body.
        val staticfields = fields.filter(_.jfd_modifiers.contains(mkjstatic))
        //use static initializer and staticfields and top-method as body
        val newbody = staticfields ::: staticinit ::: List(memberdecl)
        // The members reported as new are the static fields and static initializers only;
        // memberdecl is in the new body but not in the returned member list, so it is not handed
        // on for separation from this case.
        println(lformat("add-or-replace: added interface ~A, method ~A, actClassName ~A",
          name, memberdecl.memdecl_getname, actclassname))
        (gra,(staticfields ::: staticinit,
              List(mkjinterfacedeclaration(mods,classname2jtype(name),
                                       supers,newbody,intdecl.jinterfacesourcefile))))
      // Only the head is tested with containsmemberdeclp; when it already holds memberdecl the
      // whole receiver comes back unchanged and no members are reported.
      case h :: _ if h.containsmemberdeclp(memberdecl) =>
        (gra,(Nil, jtypedeclarationlist)) //nothing new here
      case _ =>   //the interface is already there, -> add the method
        // The existing declaration is rebuilt around its own body with memberdecl put in front; no
        // new members are reported in this case.
        val intdecl = jtypedeclarationlist.head
        val mods = intdecl.jinterfacemodifiers
        val name = jtype2classname(intdecl.jinterfacename)
        val supers = intdecl.jextendsinterfaces
        val body = intdecl.jinterfacebody
        val newbody = memberdecl :: body
        println(lformat("add-or-replace: added interface ~A, method ~A, actClassName ~A",
          name, memberdecl.memdecl_getname, actclassname))
        (gra,(Nil, List(mkjinterfacedeclaration(mods,classname2jtype(name),
                                       supers,newbody,intdecl.jinterfacesourcefile))))
  }

  /**
   * Class counterpart of add_or_replace_intdecl with the same result shape: gra passed through,
   * then the members reported as new, then the replacement declarations. The receiver is the
   * subset of the kernel sharing classdecl's name and only its head is examined; classdecl is the
   * full declaration from which fields and initializers are copied.
   */
  def add_or_replace_classdecl[A,B](classdecl: Jtypedeclaration, memberdecl: Jmemberdeclaration, actclassname: A, gra: B) : (B,(List[Jmemberdeclaration],List[Jtypedeclaration]))   =
    jtypedeclarationlist match {
      case Nil =>                   //use memberdecl + fields + staticinits as the new decl
        // First time this class enters the kernel: modifiers, name, superclass list, implemented
        // interfaces and source file are copied from classdecl.
        val mods = classdecl.jclassmodifiers
        val name = jtype2classname(classdecl.jclassdeclname)
        val supers = classdecl.jclasssupers
        val imps = classdecl.jclassimplements
        val staticinit = classdecl.jclassbody.filter(_.jstaticinitializerp)
        val fields = classdecl.jclassbody.filter(_.jfielddeclarationp)
        // Static here means the modifier list contains mkjstatic; the third case below tests
        // fields with jstaticp on each modifier instead.
        val staticfields = fields.filter(_.jfd_modifiers.contains(mkjstatic))
        // A constructor may set instance fields, so all fields come with it; any other member
        // brings only the static fields. Static initializers come in both cases.
        val toadd1 = if(memberdecl.jconstructordeclarationp) fields ::: staticinit
                     else staticfields ::: staticinit
        // memberdecl is taken out so that, when it is itself a field, it does not appear twice.
        // Example: body [static f, g, static{}, i, c, m()] and memberdecl m() give [f, static{}];
        // memberdecl f gives [static{}], and f is then put first below.
        var toadd = detdifference(toadd1,List(memberdecl))
        //instance initializers are added together with a constructor
        val instanceinit = if (memberdecl.jconstructordeclarationp)
                             // Java runs instance initializers as part of every constructor, which
                             // is why they are copied only when a constructor is added.
                             classdecl.jclassbody.filter(_.jinstanceinitializerp)
                           else List()
        // A field goes first, other members are appended last, after the instance initializers.
        // The list built here is both the new body and the set of members reported as new.
        toadd = if (memberdecl.jfielddeclarationp) memberdecl :: toadd ::: instanceinit
                else toadd ::: instanceinit ::: List(memberdecl)
        // Continuing the example: adding m() gives the body [f, static{}, m()]; adding constructor
        // c gives [f, g, static{}, i, c]. This same list is returned as the new members, so all of
        // it is separated next.
        println(lformat("add-or-replace: added class ~A, method ~A, actClassName ~A (not seen before) constr: ~A ",
                        name, memberdecl.memdecl_getname,actclassname, memberdecl.jconstructordeclarationp))
        (gra,(toadd,
              List(mkjclassdeclaration(mods,classname2jtype(name),supers,imps,toadd,
                                       classdecl.jclasssourcefile))))
      // As for interfaces, only the head is compared; if it already holds memberdecl, the receiver
      // is returned unchanged and nothing is reported.
      case h :: _ if h.containsmemberdeclp(memberdecl) =>
        (gra,(Nil,jtypedeclarationlist)) //nothing new here
      case _ =>   //the class is already there, -> add the method
        // ex_decl is the kernel's current copy, whose header and body are kept; the fields and
        // initializers to add are taken from classdecl, the full declaration.
        val ex_decl = jtypedeclarationlist.head
        val mods = ex_decl.jclassmodifiers
        val name = jtype2classname(ex_decl.jclassdeclname)
        val supers = ex_decl.jclasssupers
        val imps = ex_decl.jclassimplements
        val body = ex_decl.jclassbody
        //Instance initializers are added with the first constructor
        val instanceinit = if(memberdecl.jconstructordeclarationp && body.filter(_.jconstructordeclarationp).isEmpty)
                             classdecl.jclassbody.filter(_.jinstanceinitializerp)
                           else List()
        //With the first constructor also add all fields which may be initialized in it -> that is, all fields w/o static
        val fields = if(memberdecl.jconstructordeclarationp && body.filter(_.jconstructordeclarationp).isEmpty)
                         // Non-static is tested here as no modifier satisfying jstaticp, rather
                         // than by comparing with mkjstatic.
                         classdecl.jclassbody.filter(x => x.jfielddeclarationp && x.jfd_modifiers.filter(_.jstaticp).isEmpty )
                     else List()
        // Example: kernel body [static f, m()], classdecl body [static f, g, i, c, m()], adding
        // constructor c: fields [g], instanceinit [i], newbody [c, g, i, static f, m()].
        var newbody = memberdecl :: fields ::: instanceinit ::: body
        //Fields & instance inits may get added several times, that has to be purged
        newbody = remove_duplicates(newbody)
        // Membership is tested against the old body, so in the example the new members are [c, g,
        // i]; anything already present is not reported and therefore not separated again.
        val newmembers = (memberdecl :: fields ::: instanceinit).filterNot(body.contains(_))
        println(lformat("add-or-replace: added class ~A, method ~A, actClassName ~A (seen before)",
                        name, memberdecl.memdecl_getname,actclassname))
        (gra,(newmembers,
              List(mkjclassdeclaration(mods,classname2jtype(name),supers,imps,newbody,
                                       ex_decl.jclasssourcefile))))
  }

  /**
   * Adds to the kernel the method of intdecl that matches methodname and params, if intdecl has
   * one. The receiver is split into interface declarations named like intdecl and the rest; the
   * named subset goes through add_or_replace_intdecl and its result is placed in front of the
   * rest. Returns the graph, the new members and the new kernel.
   */
  def extendinterfacewithmethod[A](intdecl: Jtypedeclaration, intname: A, methodname: String, params: List[Jparameter], actclassname: String, gra0: List[(String, List[String])]) : (List[(String, List[String])], (List[Jmemberdeclaration],List[Jtypedeclaration])) = {
    val intbody = intdecl.jinterfacebody
    val methoddecls0 = intbody.filter(_.jmethoddeclarationp)
    // Only body entries for which method_matches_spec_exact holds are candidates, and only the
    // first candidate is used below.
    val methoddecls = methoddecls0.filter(_.method_matches_spec_exact(methodname, params))
    val nomethod = methoddecls.isEmpty
    if(nomethod)
      (gra0, (Nil, jtypedeclarationlist))   // apparently, this interface declaration has nothing to do with the method
    else
    {
      //fetch all interface declarations with same name as intdecl
      val pr = divide((typedecl: Jtypedeclaration) => typedecl.jinterfacedeclarationp &&
        (jtype2classname(typedecl.jinterfacename) == jtdname(intdecl)), jtypedeclarationlist)
      // divide yields the matching declarations first and the rest second; a match here must be an
      // interface declaration whose name equals jtdname(intdecl).
      val relintdecls = pr._1
      val rest = pr._2
      //Add this declaration, which contains the method
      val newintdecl = relintdecls.add_or_replace_intdecl(intdecl, methoddecls.head, actclassname, gra0)
      val gra = newintdecl._1
      val membersnewintdecls = newintdecl._2
      val newmembers = membersnewintdecls._1
      val newintdecls = membersnewintdecls._2
      // The replacement declarations go before the untouched rest, so the order of the kernel
      // changes with each extension.
      val decls = newintdecls ::: rest
      // Two entries with the same name only lead to a printed message; the list is returned as
      // built.
      if(has_duplicates(decls.map(jtdname)))
        println(lformat("duplicates! ~A ~% ~A", newintdecls.map(jtdname), rest.map(jtdname)))
      (gra, (newmembers, decls))
    }
  }

  /**
   * Class counterpart of extendinterfacewithmethod. Candidates include constructors as well as
   * methods, and the receiver is split by jtdname alone, so any declaration of the same name, of
   * whatever kind, lands in the subset passed to add_or_replace_classdecl.
   */
  def extendclasswithmethod[A,B](classdecl: Jtypedeclaration, classname :A, methodname:String,
                                 params: List[Jparameter], actclassname: B, gra0: List[(String, List[String])]) :
   (List[(String, List[String])], (List[Jmemberdeclaration],List[Jtypedeclaration])) = {
     val classbody = classdecl.jclassbody
     // Constructors are included so that a constructor call reaches the kernel through the same
     // path as a method call.
     val methoddecls0 = classbody.filter(x => x.jmethoddeclarationp || x.jconstructordeclarationp)
     val methoddecls = methoddecls0.filter(_.method_matches_spec_exact(methodname, params))
     val nomethod = methoddecls.isEmpty
     if(nomethod)
       (gra0, (Nil, jtypedeclarationlist))   // apparently, this class declaration has nothing to do with the method
     else {
       //fetch all class declarations with same name as classdecl
       val pr = divide((typedecl: Jtypedeclaration) => jtdname(typedecl) == jtdname(classdecl),
                       jtypedeclarationlist)
       // The subset holds every kernel declaration whose jtdname equals that of classdecl.
       val relclassdecls = pr._1
       val rest = pr._2
       //Add this declaration, which contains the method
       val graphsandnewclassdecls = relclassdecls.add_or_replace_classdecl(classdecl, methoddecls.head,
                                                                           actclassname, gra0)
       // add_or_replace_classdecl passes the graph back unchanged in every case, so gra equals
       // gra0 here.
       val membersnewclassdecls = graphsandnewclassdecls._2
       val newclassdecls = membersnewclassdecls._2
       val newmembers = membersnewclassdecls._1
       val gra = graphsandnewclassdecls._1
       val decls = newclassdecls ::: rest
       if(has_duplicates(decls.map(jtdname)))
         println(lformat("duplicates! ~A ~% ~A", newclassdecls.map(jtdname), rest.map(jtdname)))
       (gra, (newmembers, decls))
     }
  }

  /**
   * Adds the method to each declaration in classdecls in turn, threading kernel and graph. A class
   * for which containsclassandmethodp already reports the method is skipped. Members found for
   * later classes come first: classes [A, B] yielding [a1] and [b1] give [b1, a1].
   */
  def extendclasseswithmethod(classdecls: List[Jtypedeclaration], classname : String,
                              methodname:String, params: List[Jparameter], actclassname: String,
                              gra: List[(String, List[String])]) :
  (List[(String, List[String])], (List[Jmemberdeclaration], List[Jtypedeclaration])) =
    if (classdecls.isEmpty)
       (gra, (Nil, jtypedeclarationlist))
    else {
       // The lookup table is rebuilt from the current kernel at every step, so a method added for
       // an earlier class in this list is seen by the check.
       val alreadyseen = containsclassandmethodp(jtdname(classdecls.head), methodname,
         params, jtypedeclarationlist.build_classdef_hashtable)
       // A known method leaves the kernel as it is and reports no members.
       val ppair = if(alreadyseen) (gra,(Nil:List[Jmemberdeclaration], jtypedeclarationlist))
                   else jtypedeclarationlist.extendclasswithmethod(classdecls.head,classname,
                                                                   methodname, params, actclassname, gra)
       val gra1 = ppair._1
       val pair = ppair._2
       val newmethods = pair._1
       //the following call is the main recursion
       val newtds = pair._2
       // The recursion runs on the kernel returned for the head, not on the receiver, so each
       // later class sees the earlier additions.
       val others = newtds.extendclasseswithmethod(classdecls.tail, classname,
                                                   methodname, params, actclassname, gra1)
       val gra2 = others._1
       val others2 = others._2
       (gra2, (others2._1 ::: newmethods, others2._2))
    }

  /**
   * Interface version of extendclasseswithmethod, with the same skip check, threading and result
   * order: members from later interfaces come first.
   */
  def extendinterfaceswithmethod[A](intdecls: List[Jtypedeclaration], classname: A, methodname: String,
                            params: List[Jparameter], actclassname: String, gra0 : List[(String, List[String])]) :
  (List[(String, List[String])], (List[Jmemberdeclaration], List[Jtypedeclaration])) =
    if (intdecls.isEmpty)
       (gra0, (Nil, jtypedeclarationlist))
    else {
      // As for classes, the table is rebuilt from the current kernel so that earlier additions
      // count.
      val alreadyseen = containsclassandmethodp(jtdname(intdecls.head), methodname,
        params, jtypedeclarationlist.build_classdef_hashtable)
      val newtds0 = if(alreadyseen)
                      (gra0, (Nil:List[Jmemberdeclaration],jtypedeclarationlist))
                    else
                      jtypedeclarationlist.extendinterfacewithmethod(intdecls.head, classname,
                                                                     methodname, params, actclassname, gra0)
      val gra = newtds0._1
      val membersnewtds = newtds0._2
      val newtds = membersnewtds._2
      val newmembers = membersnewtds._1
      // Continues on newtds, the kernel after handling the head interface.
      val others = newtds.extendinterfaceswithmethod(intdecls.tail, classname, methodname, params, actclassname, gra)
      val gra1 = others._1
      val others1 = others._2
      (gra1,(others1._1 ::: newmembers, others1._2))
    }

  // extends all classes that implement "classname" with
  // the new method "methodname" and returns also the new methods that have to be considered
  def extendwithmethod(typeh : HashMap[String, List[String]], classname: String,
                       methodname: String, params: List[Jparameter], tds : HashMap[String, List[Jtypedeclaration]],
                       checksubs: Boolean, actclassname: String,
                       gra0: List[(String, List[String])]) :
  (List[(String, List[String])], (List[Jmemberdeclaration],List[Jtypedeclaration])) = {
    // If the kernel already holds classname with this method, nothing at all is added, not even to
    // the other declarations that find_decl_for_name would return.
    val alreadyseen = containsclassandmethodp(classname, methodname, params, jtypedeclarationlist.build_classdef_hashtable)
    if (alreadyseen)
      (gra0, (Nil, jtypedeclarationlist))
    else {
      // find_decl_for_name supplies the declarations to extend; checksubs is passed straight to
      // it, and every caller of add_methods in this trait passes false.
      val decls = find_decl_for_name(checksubs, typeh, classname, tds)
      // Anything that is not a class declaration goes into intdecls and is handled as an
      // interface.
      val pair = divide((x: Jtypedeclaration) => x.jclassdeclarationp, decls)
      val classdecls = pair._1
      val intdecls = pair._2

      //First: extend the classes that actually implement the method...
      val newmethodscurres0 =  jtypedeclarationlist.extendclasseswithmethod(classdecls, classname, methodname, params, actclassname, gra0)
      // gra and curres are reassigned after the interface pass; the interface pass starts from the
      // kernel the class pass produced.
      var gra = newmethodscurres0._1
      val newmethodscurres = newmethodscurres0._2
      var curres = newmethodscurres._2

      //...then the interfaces
      val newmethodscurres1 = curres.extendinterfaceswithmethod(intdecls, classname,
                                                                methodname, params,
                                                                actclassname, gra)
      gra = newmethodscurres1._1
      val newmethodscurres2 = newmethodscurres1._2
      // The returned member list puts interface additions before class additions.
      curres = newmethodscurres2._2
      (gra,(newmethodscurres2._1 ::: newmethodscurres._1, curres))
    }
  }

  //adds the given methods of the given classes to the kernel and returns the new kernel and the new methods
  def add_methods(typeh : HashMap[String, List[String]],
                  tdss : HashMap[String, List[Jtypedeclaration]],
                  methodsandclasses: List[(String,Jmemberdeclaration)],
                  newmethods : List[Jmemberdeclaration], checksubs: Boolean, actclassname: String,
                  gra: List[(String, List[String])]) :
  (List[(String, List[String])], (List[Jtypedeclaration],List[Jmemberdeclaration])) =
    // The result is ordered (kernel, members), the reverse of the extend methods, which return
    // (members, kernel). Pairs are processed in list order through extendwithmethod, and each
    // step's new members are prepended to the accumulator, so the last pair's members come first.
    // An empty list returns the accumulator as given.
    if (methodsandclasses.isEmpty)
       (gra, (jtypedeclarationlist,newmethods))
    else {
       val method = snds(methodsandclasses).head
       // Name and parameter list come from the member itself and drive the exact match in the
       // extend methods, for methods and constructors alike.
       val (methodname, params) = method.get_method_cons_nameandparams
       val classname = fsts(methodsandclasses).head

       //extend curtds with method methodname in class classname...
       val newmethodscurres0 = jtypedeclarationlist.extendwithmethod(typeh, classname, methodname, params, tdss, checksubs, actclassname, gra)
       val gra1 = newmethodscurres0._1
       val newmethodscurres = newmethodscurres0._2
       val methodsandclasses1 = methodsandclasses.tail
       // Prepending keeps the members found for earlier pairs behind those of later pairs.
       val newmethods1 = newmethodscurres._1 ::: newmethods
       val curres1 = newmethodscurres._2
       // The remaining pairs are handled on curres1, so a class extended for one pair already
       // holds that method when a later pair asks for it.
       curres1.add_methods(typeh, tdss, methodsandclasses1, newmethods1, checksubs, actclassname, gra1)
  }

  //Adds the member to the interface or class declaration td
  def add_or_replace_decl[A,B](td: Jtypedeclaration,
                               memdecl: Jmemberdeclaration, actclassname: A, gra: B) :
    (B, (List[Jmemberdeclaration],List[Jtypedeclaration])) =
  // Interfaces go to add_or_replace_intdecl, every other declaration to add_or_replace_classdecl.
  // Unlike the extend methods, the receiver is not narrowed to declarations named like td first,
  // so those methods compare memberdecl against the head of the whole receiver.
  if (td.jinterfacedeclarationp)
       jtypedeclarationlist.add_or_replace_intdecl(td, memdecl, actclassname, gra)
     else {
       jtypedeclarationlist.add_or_replace_classdecl(td, memdecl, actclassname, gra)
     }

//Separates the methods and constructors of this class
  def separateclasstd(typeh: HashMap[String, List[String]], curtd: Jtypedeclaration, tds:HashMap[String, List[Jtypedeclaration]],
                      gra: List[(String, List[String])], actclassname: String, sepfuns: Sepfuns) : (List[(String, List[String])], List[Jtypedeclaration]) =
  {
    // Only the methods and constructors of curtd are separated here, all attributed to
    // actclassname.
    val body = curtd.jclassbody
    val methods = body.filter(x => x.jmethoddeclarationp || x.jconstructordeclarationp )
    // The receiver is given to sep_members as the list of already separated declarations, the
    // position every Sepfuns function expects.
    sepfuns.sep_members(typeh, methods, jtypedeclarationlist, tds, gra, actclassname, sepfuns)
  }

  def separateinttd(typeh: HashMap[String, List[String]], curtd: Jtypedeclaration, tds: HashMap[String, List[Jtypedeclaration]],
                    gra: List[(String, List[String])], actclassname: String, sepfuns: Sepfuns) : (List[(String, List[String])], List[Jtypedeclaration]) =
  {
    // An interface body contributes only its method declarations.
    val body = curtd.jinterfacebody
    val methods = body.filter(_.jmethoddeclarationp)
    sepfuns.sep_members(typeh, methods, jtypedeclarationlist, tds, gra, actclassname, sepfuns)
  }

  /**
   * Classes and interfaces are separated under their own declared name, so members of a local
   * class or of an instance-creation body are attributed to that declaration, not to the enclosing
   * class. Other declarations leave graph and kernel as they are.
   */
  def separate_td(typeh: HashMap[String, List[String]], curtd : Jtypedeclaration, tds : HashMap[String, List[Jtypedeclaration]],
                  gra: List[(String, List[String])], sepfuns : Sepfuns) : (List[(String, List[String])], List[Jtypedeclaration]) =
  if(curtd.jclassdeclarationp)
    jtypedeclarationlist.separateclasstd(typeh, curtd: Jtypedeclaration, tds, gra, jtype2classname(curtd.jclassdeclname), sepfuns)
  else if (curtd.jinterfacedeclarationp)
    jtypedeclarationlist.separateinttd(typeh, curtd, tds, gra, jtype2classname(curtd.jinterfacename), sepfuns)
  else
    (gra, jtypedeclarationlist)

  /**
   * Separates statements left to right through sep_stm, each starting from the kernel and graph
   * returned by the previous one; an empty list returns both unchanged.
   */
  def separate_statements(typeh: HashMap[String, List[String]], stms : List[Jstatement], tds: HashMap[String, List[Jtypedeclaration]],
                          gra: List[(String, List[String])], actclassname: String, sepfuns: Sepfuns) : (List[(String, List[String])], List[Jtypedeclaration]) =
    if( stms.isEmpty)
      (gra, jtypedeclarationlist)
    else
    {
      val stm = stms.head
      val gratds = sepfuns.sep_stm(typeh, stm, jtypedeclarationlist, tds, gra, actclassname, sepfuns)
      val gra1 = gratds._1
      val donetds1 = gratds._2
      donetds1.separate_statements(typeh, stms.tail, tds, gra1, actclassname, sepfuns)
    }

  //Separates all the exprs of the list one after the other
  def separate_expressions(typeh: HashMap[String, List[String]], exprs: List[Jexpression], tds: HashMap[String, List[Jtypedeclaration]],
                           gra: List[(String, List[String])], actclassname: String, sepfuns: Sepfuns) : (List[(String, List[String])], List[Jtypedeclaration]) =
    if( exprs.isEmpty)
      (gra, jtypedeclarationlist)
    else
    {
      val expr = exprs.head
      // Each step runs sep_expr on the current receiver and recursion continues on its result, so
      // later expressions see earlier additions.
      val gratds = sepfuns.sep_expr( typeh, expr, jtypedeclarationlist, tds, gra, actclassname, sepfuns)
      val gra1 = gratds._1
      val donetds1 = gratds._2
      donetds1.separate_expressions(typeh, exprs.tail, tds, gra1, actclassname, sepfuns)
    }

  /**
   * Qualified instance creation with a class body. The parts are read from expr0.jexpr: its own
   * jexpr is separated first, then its argument expressions, then the body declaration through
   * sep_td, each step on the previous result.
   */
  def separate_qualified_new_expr_body(typeh : HashMap[String, List[String]], expr0: Jexpression,
                                       tds:HashMap[String, List[Jtypedeclaration]], gra0: List[(String, List[String])], actclassname: String,
                                       sepfuns: Sepfuns) :
  (List[(String, List[String])],List[Jtypedeclaration]) = {
    val expr = expr0.jexpr
    val donetds1 = sepfuns.sep_expr(typeh, expr.jexpr, jtypedeclarationlist, tds, gra0, actclassname, sepfuns)
    val gra = donetds1._1
    val donetds = donetds1._2
    val paramexprs = expr.jexprs
    val gratds = sepfuns.sep_exprs(typeh, paramexprs, donetds, tds, gra, actclassname, sepfuns)
    val gra1 = gratds._1
    val td = expr.jnewtypedecl
    // sep_td separates the body under the name that declaration itself carries, not under
    // actclassname.
    val  donetds2 = sepfuns.sep_td(typeh, td, gratds._2, tds, gra1, sepfuns)
    (donetds2._1, donetds2._2)
  }

  /**
   * Instance creation with a class body: the arguments are separated, then the body declaration
   * through sep_td. No sep_ccall is made here, unlike separate_new_expr, so this path records no
   * #CONSTR node for the creation itself.
   */
  def separate_new_expr_body(typeh : HashMap[String, List[String]], expr: Jexpression,
                             tds:HashMap[String, List[Jtypedeclaration]], gra: List[(String, List[String])], actclassname: String,
                             sepfuns: Sepfuns) :
  (List[(String, List[String])],List[Jtypedeclaration]) = {
    val paramexprs = expr.jexprs
    val gratds = sepfuns.sep_exprs(typeh, paramexprs, jtypedeclarationlist, tds, gra, actclassname, sepfuns)
    val gra1 = gratds._1
    val td = expr.jnewtypedecl
    sepfuns.sep_td(typeh, td, gratds._2, tds, gra1, sepfuns)
  }

  //separates q.new C(...): first q, then the constructor call
  def separate_qualified_new_expr(typeh : HashMap[String, List[String]], expr: Jexpression,
                                  tds:HashMap[String, List[Jtypedeclaration]], gra: List[(String, List[String])], actclassname: String,
                                  sepfuns: Sepfuns) :
  (List[(String, List[String])],List[Jtypedeclaration]) = {
    // The qualifier goes first so its additions are in place before the constructor is handled.
    val gratds = sepfuns.sep_expr(typeh, expr.jexpr, jtypedeclarationlist, tds, gra, actclassname, sepfuns)
    val gra1 = gratds._1
    val donetds1 = gratds._2
    // sep_ccall is the separate_constructor_call installed by do_separation, which records the
    // #CONSTR node and adds the constructor.
    sepfuns.sep_ccall(typeh, expr, donetds1, tds, gra1, actclassname, sepfuns, true)
  }

  def separate_new_expr(typeh : HashMap[String, List[String]], expr: Jexpression,
                        tds:HashMap[String, List[Jtypedeclaration]], gra: List[(String, List[String])], actclassname: String,
                        sepfuns: Sepfuns) :
  (List[(String, List[String])],List[Jtypedeclaration]) =
    // Plain instance creation, without qualifier or body, goes straight to the constructor path.
    sepfuns.sep_ccall(typeh, expr, jtypedeclarationlist, tds, gra, actclassname, sepfuns, true)

  /**
   * Adds a called constructor to the kernel and separates what it brings in. Arguments are
   * separated first; then a node for the class plus #CONSTR is added with an edge from
   * actclassname's node; add_methods adds the constructor with checksubs false; new static
   * initializers are separated as statements and the remaining new members as members.
   */
  def separate_constructor_call[A](typeh: HashMap[String, List[String]], expr: Jexpression, tds: HashMap[String, List[Jtypedeclaration]],
                                   gra0: List[(String, List[String])], actclassname: String, sepfuns: Sepfuns, addgraphvert: A)
  : (List[(String, List[String])], List[Jtypedeclaration]) =
  {
    var constrname = expr.jstring
    val paramexprs = expr.jexprs
    //first separate the parameter expressions
    val gratds = sepfuns.sep_exprs(typeh, paramexprs, jtypedeclarationlist, tds, gra0, actclassname, sepfuns)
    var gra = gratds._1
    val donetds0 = gratds._2
    // For a constructor reached as a method call, which separate_expression routes here, the class
    // name comes from jcd_name of jmethoddecl; otherwise expr.jstring is kept.
    constrname = if (expr.jmethodcallp) jtype2classname(expr.jmethoddecl.jcd_name) else constrname
    // p pairs the class name with the constructor declaration, the form add_methods expects.
    val p = if (expr.jmethodcallp) (constrname, expr.jmethoddecl)
            else  (constrname, expr.jconstrdecl)

    //Add this construct to the graph as child....
    val graname0 = tographname(constrname)
    // Example: calling Foo's constructor inside Bar adds the node tographname(Foo) followed by
    // #CONSTR and an edge from tographname(Bar) to it; how a repeated node or edge is treated is
    // up to graphfct.
    val graname = stringfuns.concat(List(graname0, "#CONSTR"))
    val graactclassname = tographname(actclassname)
    gra = graphfct.graph_add_node(gra, graname)
    //add a vertex from the actclassname to the inner
    gra = graphfct.graph_add_vert(gra, (graactclassname, graname))
    //only tds which contained the methods are added
    val nmdtpair0 = donetds0.add_methods(typeh, tds, List(p), Nil, false, actclassname, gra)
    gra = nmdtpair0._1
    val nmdtpair = nmdtpair0._2
    var newmethods = nmdtpair._2
    val donetds1 = nmdtpair._1
    //Separate the static initializers as statements
    val p1 = divide((x: Jmemberdeclaration) => x.jstaticinitializerp, newmethods)
    newmethods = p1._2
    val init = p1._1
    // Static initializer bodies are statements, so they go through sep_stms rather than
    // sep_members, attributed to the class name followed by #CONSTR.
    val gratds2 = sepfuns.sep_stms(typeh, init.map(_.jstaticinitializer), donetds1, tds, gra,
                                   stringfuns.concat(List(constrname, "#CONSTR")), sepfuns)
    gra = gratds2._1
    val donetds2 = gratds2._2
    //Then separate the new methods
    if (newmethods.isEmpty)  //no meths -> nothing to do but..
        (gra, donetds2)
      else
        // The remaining new members, such as the constructor and the fields copied with it, are
        // separated with constrname as class; separate_members appends #METHOD or #CONSTR per
        // member.
        sepfuns.sep_members(typeh, newmethods, donetds2, tds, gra, constrname, sepfuns)
  }

  //Adds the field to its class declaration and to those of the superclasses
 def kernel_add_stat_fields_incl_supers[A,B,C](typeh : HashMap[String, List[String]], field_def: Jmemberdeclaration,
                                              classdecl_of_field: Jtypedeclaration,
                                              tds:HashMap[String, List[Jtypedeclaration]], gra: A, actclassname: B,
                                              sepfuns: C):
  (List[(String,List[Jmemberdeclaration])], (A,List[Jtypedeclaration])) = {
   //fetch all tds with same name as classdecl_of_field
    val restoftds0 = divide((x: Jtypedeclaration) => jtdname(classdecl_of_field) == jtdname(x), jtypedeclarationlist )
   // The kernel is split into declarations named like classdecl_of_field and the rest; the
   // same-named ones are then split into classes and interfaces.
   val reltds = restoftds0._1
   val restoftds = restoftds0._2
    val pair = divide((x: Jtypedeclaration) => x.jclassdeclarationp, reltds)
   val classdecls = pair._1
   val intdecls = pair._2
    // Interfaces and classes each use their add_or_replace method on their own subset; either way
    // the result goes in front of restoftds and the new members are recorded under the
    // declaration's name.
    val res = if (classdecl_of_field.jinterfacedeclarationp) {
      val newmemberscurres = intdecls.add_or_replace_intdecl(classdecl_of_field, field_def,
                                                             actclassname, gra)
      val gra1 = newmemberscurres._1
      val newmembers = newmemberscurres._2._1
      val newclass = newmemberscurres._2._2
      val donetds1 = newclass ::: restoftds
      // Each entry pairs a class name with the members newly added to it; separate_class_members
      // later separates them under that name.
      val newclassmembers = List( (jtdname(classdecl_of_field),newmembers) )
      (newclassmembers, (gra1, donetds1))
    }
   else {
     val newmemberscurres = classdecls.add_or_replace_classdecl(classdecl_of_field, field_def, actclassname, gra)
     val gra1 = newmemberscurres._1
     val newmembers = newmemberscurres._2._1
     val newclass =  newmemberscurres._2._2
     val donetds1 = newclass ::: restoftds
     val newclassmembers = List( (jtdname(classdecl_of_field),newmembers) )
     (newclassmembers, (gra1, donetds1))
   }
    //the field has been added to the class. Now go up the superclass hierarchy
    if (classdecl_of_field.jinterfacedeclarationp)
      // Interfaces have no superclass chain, so the walk ends here.
      res
    else {
      // With no explicit superclass the walk continues at java.lang.Object; otherwise the first
      // identifier of the first entry in jclasssupers names the superclass.
      val superclassname = if(classdecl_of_field.jclasssupers.isEmpty)
                             "java.lang.Object"
                           else classdecl_of_field.jclasssupers.head.jtypename.jids.head.jstring
      // A class naming itself as superclass ends the walk instead of looping on itself.
      if(jtdname(classdecl_of_field) == superclassname)
        res
      else if (predefined_java_specified_classes.contains(superclassname) )
        (res)
      else {
        val newclassmembers = res._1
        // The first declaration from find_decl_for_name, called with checksubs false, is used.
        // Example: static field f of C, with C extends B and B extends A: f is added to C, then B,
        // then A, until a superclass is predefined or equals its class; the result lists C, B, A
        // in that order.
        val superclass = find_decl_for_name(false, typeh, superclassname, tds)
        val nextres = res._2._2.
                      kernel_add_stat_fields_incl_supers(typeh, field_def, superclass.head, tds,
                                                         res._2._1, actclassname, sepfuns)
        val nextnewclassesmembers = nextres._1
        val nextgratds = nextres._2
        val nextgra = nextgratds._1
        val nextdonetds = nextgratds._2
        (newclassmembers ::: nextnewclassesmembers, (nextgra, nextdonetds))
      }
    }
  }

  // For each pair of class name and members, sep_members separates the members with that name as
  // actclassname, in list order, threading kernel and graph; empty input returns both unchanged.
  def separate_class_members(typeh : HashMap[String, List[String]],
                             tds:HashMap[String, List[Jtypedeclaration]],
                             gra: List[(String, List[String])], classandmembers: List[(String, List[Jmemberdeclaration])],
                             sepfuns: Sepfuns) : (List[(String, List[String])], List[Jtypedeclaration]) =
  if(classandmembers.isEmpty)
    (gra, jtypedeclarationlist)
  else
  {
    val gratds = sepfuns.sep_members(typeh, classandmembers.head._2, jtypedeclarationlist, tds, gra, classandmembers.head._1, sepfuns)
    val gra1 = gratds._1
    val donetds1 = gratds._2
    donetds1.separate_class_members(typeh, tds, gra1, classandmembers.tail, sepfuns)
  }

  // Handles a field use described by categ. Array fields are skipped. Otherwise a node for the
  // field's class plus #USAGE and an edge from actclassname are added; a static field that the
  // looked-up declaration of its class does not itself contain is added with
  // kernel_add_stat_fields_incl_supers, and every member this brings in is separated under its
  // class.
  def separate_category[A](typeh : HashMap[String, List[String]],
                           fieldname: A, categ : Jcategory,
                                tds: HashMap[String, List[Jtypedeclaration]],
                                gra0: List[(String, List[String])], actclassname: String,
                                sepfuns: Sepfuns):
  (List[(String, List[String])], List[Jtypedeclaration]) = {
    val class_of_field = categ.jfieldcategoryclass
    // The class string *Array* marks fields of arrays; nothing, not even a graph edge, is recorded
    // for them.
    if (class_of_field == "*Array*")  //Don't do anything for fields of arrays
      (gra0, jtypedeclarationlist)
    else {
      println(lformat("separate-field-access: Field: ~A Class of field: ~A Actclassname: ~A",
        fieldname, class_of_field, actclassname))
      //first search the class of the field
      val classdecls_of_field = find_decl_for_name(false, typeh, class_of_field, tds)
      // Only the first declaration returned by find_decl_for_name, called with checksubs false, is
      // used.
      val classdecl_of_field = classdecls_of_field.head
      val field_def = categ.jfieldcategoryfield

      //Add an edge to this statement
      val graname0 = tographname(class_of_field)
      val graname = stringfuns.concat(List(graname0, "#USAGE"))
      val graactclassname = tographname(actclassname)
      var gra = graphfct.graph_add_node(gra0, graname)
      gra = graphfct.graph_add_vert(gra, (graactclassname, graname))
      // Non-static fields, and static fields the declaration already lists, change no declaration;
      // only the graph edge above is kept.
      val newclassnames_members_gratds = if (field_def.jfd_modifiers.contains(mkjstatic) &&
                                             !classdecl_of_field.containsmemberdeclp(field_def))
          jtypedeclarationlist.kernel_add_stat_fields_incl_supers(typeh, field_def, classdecl_of_field,
                                                                  tds, gra, actclassname, sepfuns)
        else (Nil, (gra, jtypedeclarationlist))
      val newclassesmembers = newclassnames_members_gratds._1
      val gratds = newclassnames_members_gratds._2
      val gra1 = gratds._1
      val donetds1 = gratds._2
      // newclassesmembers is empty in the no-change case, so this call just returns kernel and
      // graph.
      donetds1.separate_class_members(typeh, tds, gra1, newclassesmembers, sepfuns)
    }
  }

  // The qualifier expression is separated first, then the accessed field through
  // separate_category; the identifier string serves only in the message printed there.
  def separate_field_access(typeh : HashMap[String, List[String]], expr: Jexpression,
                            tds:HashMap[String, List[Jtypedeclaration]],
                            gra: List[(String, List[String])], actclassname: String,
                            sepfuns: Sepfuns) : (List[(String, List[String])], List[Jtypedeclaration]) =
  {
    val ex = expr.jexpr
    val gratds0 = sepfuns.sep_expr(typeh, ex, jtypedeclarationlist, tds, gra, actclassname, sepfuns)
    val gra1 = gratds0._1
    val donetds1 = gratds0._2
    val categ = expr.jidentifier.jcategory
    donetds1.separate_category(typeh, expr.jidentifier.jstring, categ, tds, gra1, actclassname, sepfuns)
  }

  // Array expression first, then index expression, each on the result of the previous step.
  def separate_array_access(typeh : HashMap[String, List[String]], array_ac_expr: Jexpression,
                            tds:HashMap[String, List[Jtypedeclaration]],
                            gra: List[(String, List[String])], actclassname: String,
                            sepfuns: Sepfuns) : (List[(String, List[String])], List[Jtypedeclaration]) =
  {
    val expr1 = array_ac_expr.jexpr1
    val expr2 = array_ac_expr.jexpr2
    val gratds0 = sepfuns.sep_expr(typeh, expr1, jtypedeclarationlist, tds, gra, actclassname, sepfuns)
    val gra1 = gratds0._1
    val donetds1 = gratds0._2
    sepfuns.sep_expr(typeh, expr2, donetds1, tds, gra1, actclassname, sepfuns)
  }
  // Shared by binary operators, assignments and expression casts: jexpr1, then jexpr2, left to
  // right.
  def separate_binary_or_assign_or_typecast(typeh : HashMap[String, List[String]], expr: Jexpression,
                                            tds:HashMap[String, List[Jtypedeclaration]],
                                            gra: List[(String, List[String])], actclassname: String,
                                            sepfuns: Sepfuns) : (List[(String, List[String])], List[Jtypedeclaration]) =
  {
    val expr1 = expr.jexpr1
    val expr2 = expr.jexpr2
    val gratds0 = sepfuns.sep_expr(typeh, expr1, jtypedeclarationlist, tds, gra, actclassname, sepfuns)
    val gra1 = gratds0._1
    val donetds1 = gratds0._2
    sepfuns.sep_expr(typeh, expr2, donetds1, tds, gra1, actclassname, sepfuns)
  }

  // Condition, then both branches, in source order; all three are always separated, whichever
  // branch would run.
  def separate_cond(typeh : HashMap[String, List[String]], expr: Jexpression,
                    tds:HashMap[String, List[Jtypedeclaration]],
                    gra: List[(String, List[String])], actclassname: String,
                    sepfuns: Sepfuns) : (List[(String, List[String])], List[Jtypedeclaration]) =
  {
    val expr1 = expr.jexpr1
    val expr2 = expr.jexpr2
    val expr3 = expr.jexpr3
    val gratds0 = sepfuns.sep_expr(typeh, expr1, jtypedeclarationlist, tds, gra, actclassname, sepfuns)
    val gra0 = gratds0._1
    val donetds0 = gratds0._2
    val gratds2 = sepfuns.sep_expr(typeh, expr2, donetds0, tds, gra0, actclassname, sepfuns)
    val gra1 = gratds2._1
    val donetds1 = gratds2._2
    sepfuns.sep_expr(typeh, expr3, donetds1, tds, gra1, actclassname, sepfuns)
  }

  // Only identifiers with a field category lead to work; the string byIdentifier is passed as
  // field name and appears only in separate_category's printed message.
  def separate_identifier(typeh : HashMap[String, List[String]], id: Jidentifier,
                          tds:HashMap[String, List[Jtypedeclaration]],
                          gra: List[(String, List[String])], actclassname: String,
                          sepfuns: Sepfuns) : (List[(String, List[String])], List[Jtypedeclaration]) =
    if(id.jcategory.jfieldcategoryp)
      jtypedeclarationlist.separate_category(typeh, "byIdentifier", id.jcategory, tds, gra, actclassname, sepfuns)
    else
      (gra,  jtypedeclarationlist)

  // Identifiers are handled left to right, each on the kernel and graph from the previous one.
  def separate_identifiers(typeh : HashMap[String, List[String]], ids: List[Jidentifier],
                           tds:HashMap[String, List[Jtypedeclaration]],
                           gra: List[(String, List[String])], actclassname: String,
                           sepfuns: Sepfuns) : (List[(String, List[String])], List[Jtypedeclaration]) =
    if(ids.isEmpty)
      (gra, jtypedeclarationlist)
    else {
      val gratds = jtypedeclarationlist.separate_identifier(typeh, ids.head, tds, gra, actclassname, sepfuns)
      val gra1 = gratds._1
      val donetds1 = gratds._2
      donetds1.separate_identifiers(typeh, ids.tail, tds, gra1, actclassname, sepfuns)
    }

//gets a jmethodcall, adds an edge to the method and separates its actual params.
//NOTE  that method separation is done class by class...
  def separate_method_call(typeh : HashMap[String, List[String]], expr: Jexpression,
                           tds:HashMap[String, List[Jtypedeclaration]],
                           gra: List[(String, List[String])], actclassname: String,
                           sepfuns: Sepfuns) : (List[(String, List[String])], List[Jtypedeclaration]) = {
    // The receiver expression is separated together with the arguments, placed in front of them,
    // so its additions happen first.
    val gratds0 = sepfuns.sep_exprs(typeh, expr.jexpr :: expr.jexprs, jtypedeclarationlist, tds, gra, actclassname, sepfuns)
    var gra1 = gratds0._1
    val donetds1 = gratds0._2
    // Methods called on an array are attributed to java.lang.Object; otherwise the class is the
    // first identifier of jclasstype.
    val methodclassname = if (expr.jexpr.jtype.jarraytypep)
                            "java.lang.Object"
                          else
                            expr.jclasstype.jtypename.jids.head.jstring
      val graname0 = tographname(methodclassname)
      // Example: calling a method of class A from class B adds the node tographname(A) followed by
      // #METHOD and an edge from tographname(B) to it.
      val graname = stringfuns.concat(List(graname0, "#METHOD"))
      val graactclassname = tographname(actclassname)
      gra1 = graphfct.graph_add_node(gra1, graname)
      gra1 = graphfct.graph_add_vert(gra1, (graactclassname, graname))
      val methoddecl = expr.jmethoddecl
      //name and parameters of the called method or constructor
      val (name,params) = if (methoddecl.jconstructordeclarationp)
                            (jtype2classname(methoddecl.jcd_name), methoddecl.jcd_params)
                          else (methoddecl.jmd_name, methoddecl.jmd_params)
      // If the kernel already lists this class with the method, nothing is added and no members
      // are separated, though the graph edge above is still recorded.
      val seenmethod = containsclassandmethodp( methodclassname, name, params, jtypedeclarationlist.build_classdef_hashtable)
      val pairlist = List( (methodclassname,methoddecl) )
      // add_methods returns (kernel, members), the reverse of the extend methods, which is why
      // pair._1 is the kernel below.
      val ppair = if(seenmethod)
                    (gra1, (jtypedeclarationlist,List[Jmemberdeclaration]()))
                  else jtypedeclarationlist.add_methods(typeh, tds, pairlist, Nil,
                                                        checksubs = false, actclassname, gra1)
      val gra2 = ppair._1
      val pair = ppair._2
      val donetds2 = pair._1
      val newmembers = pair._2
      // New members are separated under the class of the called method, not under actclassname,
      // since they were added to that class.
      return sepfuns.sep_members(typeh, newmembers, donetds2, tds, gra2, methodclassname, sepfuns)
  }

  // Selector expression first, then the switch body.
  def separate_switch(typeh : HashMap[String, List[String]], jstatement: Jstatement,
                      tds:HashMap[String, List[Jtypedeclaration]],
                      gra: List[(String, List[String])], actclassname: String,
                      sepfuns: Sepfuns) : (List[(String, List[String])], List[Jtypedeclaration]) =
    {
      val expr = jstatement.jexpr
      val stm = jstatement.jstm
      val gratds = sepfuns.sep_expr(typeh, expr, jtypedeclarationlist, tds, gra, actclassname, sepfuns)
      val gra1 = gratds._1
      val donetds1 = gratds._2
      sepfuns.sep_stm(typeh, stm, donetds1, tds, gra1, actclassname, sepfuns)
    }

  // Condition, then jstm1, then jstm2, each on the previous result.
  def separate_if(typeh : HashMap[String, List[String]], ifst: Jstatement,
                  tds:HashMap[String, List[Jtypedeclaration]],
                  gra: List[(String, List[String])], actclassname: String,
                  sepfuns: Sepfuns) : (List[(String, List[String])], List[Jtypedeclaration]) =
  {
    val expr = ifst.jexpr
    val stm1 = ifst.jstm1
    val stm2 = ifst.jstm2
    val gratds = sepfuns.sep_expr( typeh, expr, jtypedeclarationlist, tds, gra, actclassname, sepfuns)
    val gra1 = gratds._1
    val donetds1 = gratds._2
    val gratds2 = sepfuns.sep_stm(typeh, stm1, donetds1, tds, gra1, actclassname, sepfuns)
    val gra2 = gratds2._1
    val donetds2 = gratds2._2
    sepfuns.sep_stm(typeh, stm2, donetds2, tds, gra2, actclassname, sepfuns)
  }

  def separate_while(typeh : HashMap[String, List[String]], whilest: Jstatement,
                     tds:HashMap[String, List[Jtypedeclaration]],
                     gra: List[(String, List[String])], actclassname: String,
                     sepfuns: Sepfuns) : (List[(String, List[String])], List[Jtypedeclaration]) =
    {
      val expr = whilest.jexpr
      val stm = whilest.jstm
      val gratds =  sepfuns.sep_expr(typeh, expr, jtypedeclarationlist, tds, gra, actclassname, sepfuns)
      val gra1 = gratds._1
      val donetds1 = gratds._2
      sepfuns.sep_stm(typeh, stm, donetds1, tds, gra1, actclassname, sepfuns)
    }

  // Body before condition, following the source order of a do statement.
  def separate_do(typeh : HashMap[String, List[String]], dost: Jstatement,
                  tds:HashMap[String, List[Jtypedeclaration]],
                  gra: List[(String, List[String])], actclassname: String,
                  sepfuns: Sepfuns) : (List[(String, List[String])], List[Jtypedeclaration]) =
  {
    val stm =  dost.jstm
    val expr = dost.jexpr
    val gratds = sepfuns.sep_stm(typeh, stm, jtypedeclarationlist, tds, gra, actclassname, sepfuns)
    val gra1 = gratds._1
    val donetds1 = gratds._2
    sepfuns.sep_expr(typeh, expr, donetds1, tds, gra1, actclassname, sepfuns)
  }

  def separate_forinitexprs(typeh : HashMap[String, List[String]], forinitexprs: Jforinit,
                            tds:HashMap[String, List[Jtypedeclaration]],
                            gra: List[(String, List[String])], actclassname: String,
                            sepfuns: Sepfuns) : (List[(String, List[String])], List[Jtypedeclaration]) =
     // For-init given as expressions is separated like any expression list.
     sepfuns.sep_exprs(typeh, forinitexprs.jexprs, jtypedeclarationlist, tds, gra, actclassname, sepfuns)

  // Element initializers are separated one after another through sep_vinit, threading kernel and
  // graph.
  def separate_var_init_array(typeh : HashMap[String, List[String]], varinits: List[Jvarinitializer],
                              tds:HashMap[String, List[Jtypedeclaration]],
                              gra: List[(String, List[String])], actclassname: String,
                              sepfuns: Sepfuns) : (List[(String, List[String])], List[Jtypedeclaration]) =
    if(varinits.isEmpty)
      (gra, jtypedeclarationlist)
    else
    {
      val gratds = sepfuns.sep_vinit(typeh, varinits.head, jtypedeclarationlist, tds, gra, actclassname, sepfuns)
      val gra1 = gratds._1
      val donetds1 = gratds._2
      donetds1.separate_var_init_array(typeh, varinits.tail, tds, gra1, actclassname, sepfuns)
    }

  // An expression initializer is separated, an array initializer element by element, a missing
  // initializer changes nothing; any other kind throws Brancherror.
  def separate_var_init(typeh : HashMap[String, List[String]], varinit: Jvarinitializer,
                        tds:HashMap[String, List[Jtypedeclaration]],
                        gra: List[(String, List[String])], actclassname: String,
                        sepfuns: Sepfuns) : (List[(String, List[String])], List[Jtypedeclaration]) =
    if (varinit.jvarinitexprp)
      sepfuns.sep_expr(typeh, varinit.jexpr, jtypedeclarationlist, tds, gra, actclassname, sepfuns)
    else if (varinit.jvarinitarrayp) {
      val varinits = varinit.jvarinits
      jtypedeclarationlist.separate_var_init_array(typeh, varinits, tds, gra, actclassname, sepfuns)}
    else if (varinit.jnovarinitp)
      (gra, jtypedeclarationlist)
    else throw new Brancherror

  //copy of separate_var_init at the end
  def separate_local_var_decl(typeh : HashMap[String, List[String]], locvardecl: Jlocvardecl,
                              tds:HashMap[String, List[Jtypedeclaration]],
                              gra: List[(String, List[String])], actclassname: String,
                              sepfuns: Sepfuns) : (List[(String, List[String])], List[Jtypedeclaration]) =  {
    // Only the initializer matters for separation; the declared type is handled by the kernel
    // check instead.
    val varinit = locvardecl.jvarinit
    jtypedeclarationlist.separate_var_init(typeh, varinit, tds, gra, actclassname, sepfuns)
    }

  def separate_local_var_decls(typeh : HashMap[String, List[String]], lvardecls: List[Jlocvardecl],
                               tds:HashMap[String, List[Jtypedeclaration]],
                               gra: List[(String, List[String])], actclassname: String,
                               sepfuns: Sepfuns) : (List[(String, List[String])], List[Jtypedeclaration]) =
    if(lvardecls.isEmpty)
      (gra, jtypedeclarationlist)
    else
    {
      val gratds = jtypedeclarationlist.separate_local_var_decl(typeh, lvardecls.head, tds, gra, actclassname, sepfuns)
      val gra1 = gratds._1
      val donetds1 = gratds._2
      donetds1.separate_local_var_decls(typeh, lvardecls.tail, tds, gra1, actclassname, sepfuns)
    }

  def separate_forinitdecls(typeh : HashMap[String, List[String]], forinitdecls: Jforinit,
                            tds:HashMap[String, List[Jtypedeclaration]],
                            gra: List[(String, List[String])], actclassname: String,
                            sepfuns: Sepfuns) : (List[(String, List[String])], List[Jtypedeclaration]) =
     jtypedeclarationlist.separate_local_var_decls(typeh, forinitdecls.jlocvardecls, tds, gra, actclassname, sepfuns)

  // Order: init statements, test expressions, update statements, then the body, each on the
  // previous result.
  def separate_for[A,B](typeh : HashMap[String, List[String]],
                        forst: Jstatement, tds:HashMap[String, List[Jtypedeclaration]],
                        gra0: List[(String, List[String])], actclassname: String,
                        sep_forinitexprs: A,
                        sep_forinitdecls: B,
                        sepfuns: Sepfuns) :
  (List[(String, List[String])], List[Jtypedeclaration]) = {
    val stm = forst.jstm
    val forinit = forst.jforinit
    val forexpr = forst.jfortest
    val forincr = forst.jforupdate
    val gratds = sepfuns.sep_stms(typeh, forinit, jtypedeclarationlist, tds, gra0, actclassname, sepfuns)
    var gra = gratds._1
    var donetds = gratds._2
    val gratds3 = sepfuns.sep_exprs(typeh, forexpr, donetds, tds, gra, actclassname, sepfuns)
    gra = gratds3._1
    donetds = gratds3._2
    val gratds4 = sepfuns.sep_stms(typeh, forincr, donetds, tds, gra, actclassname, sepfuns)
    gra = gratds4._1
    donetds = gratds4._2
    sepfuns.sep_stm(typeh, stm, donetds, tds, gra, actclassname, sepfuns)
  }

  // The synchronized expression first, then the guarded statement.
  def separate_sync(typeh : HashMap[String, List[String]], syncst: Jstatement,
                    tds:HashMap[String, List[Jtypedeclaration]],
                    gra: List[(String, List[String])], actclassname: String,
                    sepfuns: Sepfuns) : (List[(String, List[String])], List[Jtypedeclaration]) =
    {
      val expr = syncst.jexpr
      val stm = syncst.jstm
      val gratds = sepfuns.sep_expr( typeh, expr, jtypedeclarationlist, tds, gra, actclassname, sepfuns)
      val gra1 = gratds._1
      val donetds1 = gratds._2
      sepfuns.sep_stm(typeh, stm, donetds1, tds, gra1, actclassname, sepfuns)
    }

  // Both expressions of a two-part assert, in order.
  def separate_assert(typeh : HashMap[String, List[String]], assertst: Jstatement,
                      tds:HashMap[String, List[Jtypedeclaration]],
                      gra: List[(String, List[String])], actclassname: String,
                      sepfuns: Sepfuns) : (List[(String, List[String])], List[Jtypedeclaration]) =
  {
    val expr1 = assertst.jexpr1
    val expr2 = assertst.jexpr2
    val gratds = sepfuns.sep_expr( typeh, expr1, jtypedeclarationlist, tds, gra, actclassname, sepfuns)
    val gra1 = gratds._1
    val donetds1 = gratds._2
    sepfuns.sep_expr(typeh, expr2, donetds1, tds, gra1, actclassname, sepfuns)
  }

  // Try block, then every catch body through sep_stms, then jstm2; catch parameter types are not
  // handled here, unlike in kernel_check_try.
  def separate_try(typeh : HashMap[String, List[String]], tryst: Jstatement,
                   tds:HashMap[String, List[Jtypedeclaration]],
                   gra0: List[(String, List[String])], actclassname: String,
                   sepfuns: Sepfuns) : (List[(String, List[String])], List[Jtypedeclaration]) =
  {
    val stm1 = tryst.jstm1
    val catches = tryst.jcatches
    val stm2 = tryst.jstm2
    val gratds = sepfuns.sep_stm( typeh, stm1, jtypedeclarationlist, tds, gra0, actclassname, sepfuns)
    var gra = gratds._1
    var donetds = gratds._2
    val gratds2 =  sepfuns.sep_stms(typeh, catches.map(_.jstm), donetds, tds, gra, actclassname, sepfuns)
    gra = gratds2._1
    donetds = gratds2._2
    sepfuns.sep_stm(typeh, stm2, donetds, tds, gra, actclassname, sepfuns)
  }

  //Separates the expression according to its kind
  def separate_expression(typeh : HashMap[String, List[String]], expr: Jexpression,
                          tds:HashMap[String, List[Jtypedeclaration]],
                          gra: List[(String, List[String])], actclassname: String, sepfuns: Sepfuns) :
    (List[(String, List[String])], List[Jtypedeclaration]) =
      // Tests run in this order and the first match wins; a method call whose declaration is a
      // constructor is treated as a constructor call before any other test.
      if(expr.jmethodcallp)
        if (expr.jmethoddecl.jconstructordeclarationp)
          jtypedeclarationlist.separate_constructor_call(typeh, expr, tds, gra, actclassname, sepfuns, false)
        else
          jtypedeclarationlist.separate_method_call(typeh, expr, tds, gra, actclassname, sepfuns)
      else if (expr.jqualifiedsuperexprp)
        // Qualified super, parenthesized, unary, type cast and instanceof expressions only pass on
        // to their inner expression.
        jtypedeclarationlist.separate_expression(typeh, expr.jexpr, tds, gra, actclassname, sepfuns)
      else if (expr.jconstrcallp)
               jtypedeclarationlist.separate_constructor_call(typeh, expr, tds, gra, actclassname, sepfuns, false)
      else if (expr.jnewexprp)
        jtypedeclarationlist.separate_new_expr(typeh, expr, tds, gra, actclassname, sepfuns)
      else if (expr.jnewexprbodyp)
        jtypedeclarationlist.separate_new_expr_body(typeh, expr, tds, gra, actclassname, sepfuns)
      else if (expr.jqualifiednewexprp)
        jtypedeclarationlist.separate_qualified_new_expr(typeh, expr, tds, gra, actclassname, sepfuns)
      else if (expr.jqualifiednewexprbodyp)
        jtypedeclarationlist.separate_qualified_new_expr_body(typeh, expr, tds, gra, actclassname, sepfuns)
      else if (expr.jnewarrayexprp)
        // New arrays separate their dimension expressions; array initializer expressions separate
        // their initializer.
        jtypedeclarationlist.separate_expressions(typeh, expr.jexprs, tds, gra, actclassname, sepfuns)
      else if (expr.jnewarrayinitp)
        jtypedeclarationlist.separate_var_init(typeh, expr.jvarinit, tds, gra, actclassname, sepfuns)
      else if (expr.jfieldaccessp)
        jtypedeclarationlist.separate_field_access(typeh, expr, tds, gra, actclassname, sepfuns)
      else if (expr.jarrayaccessp)
        jtypedeclarationlist.separate_array_access(typeh, expr, tds, gra, actclassname, sepfuns)
      else if (expr.jparenthesizedexprp)
        jtypedeclarationlist.separate_expression(typeh, expr.jexpr, tds, gra, actclassname, sepfuns)
      else if (expr.junaryexprp)
        jtypedeclarationlist.separate_expression(typeh, expr.jexpr, tds, gra, actclassname, sepfuns)
      else if (expr.jbinaryexprp)
        jtypedeclarationlist.separate_binary_or_assign_or_typecast(typeh, expr, tds, gra, actclassname, sepfuns)
      else if (expr.jassignexprp)
        jtypedeclarationlist.separate_binary_or_assign_or_typecast(typeh, expr, tds, gra, actclassname, sepfuns)
      else if (expr.jtypecastp)
        jtypedeclarationlist.separate_expression(typeh, expr.jexpr, tds, gra, actclassname, sepfuns)
      else if (expr.jexprcastp)
        jtypedeclarationlist.separate_binary_or_assign_or_typecast(typeh, expr, tds, gra, actclassname, sepfuns)
      else if (expr.jinstanceexprp)
        jtypedeclarationlist.separate_expression(typeh, expr.jexpr, tds, gra, actclassname, sepfuns)
      else if (expr.jcondexprp)
        jtypedeclarationlist.separate_cond(typeh, expr, tds, gra, actclassname, sepfuns)
      else if (expr.jarrayinitexprp)
        jtypedeclarationlist.separate_expressions(typeh, expr.jexprs, tds, gra, actclassname, sepfuns)
      else if (expr.jnameexprp)
        // Names are separated identifier by identifier, so every field-category part of a
        // qualified name counts as a field use.
        jtypedeclarationlist.separate_identifiers(typeh,expr.jname.jids, tds, gra, actclassname, sepfuns)
      else (gra, jtypedeclarationlist)

  // Dispatch by statement kind; the first matching test wins and unknown kinds return graph and
  // kernel unchanged. Branches using sepfuns go through the functions installed in do_separation,
  // the others call this trait's methods directly; both reach the same methods.
  def separate_statement(typeh: HashMap[String, List[String]], statement: Jstatement,
                         tds: HashMap[String, List[Jtypedeclaration]],
                         gra: List[(String, List[String])], actclassname: String, sepfuns: Sepfuns) : (List[(String, List[String])], List[Jtypedeclaration]) =
    if(statement.jtypedeclarationstatementp)               //separate local classes
      // A local type declaration is separated as a declaration of its own, under its own name.
      jtypedeclarationlist.separate_td(typeh, statement.jtypedeclstmtypedecl, tds, gra, sepfuns)
    else if (statement.jblockp)
      sepfuns.sep_stms(typeh: HashMap[String, List[String]], statement.jstms, jtypedeclarationlist, tds: HashMap[String, List[Jtypedeclaration]],
                       gra: List[(String, List[String])], actclassname: String, sepfuns)
    else if (statement.jexprstatementp)
      sepfuns.sep_expr( typeh: HashMap[String, List[String]], statement.jexpr,
                        jtypedeclarationlist, tds: HashMap[String, List[Jtypedeclaration]],
                        gra: List[(String, List[String])], actclassname: String, sepfuns)
    else if (statement.jswitchp)
      jtypedeclarationlist.separate_switch(typeh, statement, tds, gra, actclassname, sepfuns)
    else if (statement.jswitchlabelp)
      // Switch labels are expressions and are separated like any others.
      sepfuns.sep_exprs( typeh, statement.jswitchlabels, jtypedeclarationlist, tds, gra, actclassname, sepfuns)
    else if (statement.jifp)
      jtypedeclarationlist.separate_if(typeh, statement, tds, gra, actclassname, sepfuns)
    else if (statement.jlocvardeclstmp)
      jtypedeclarationlist.separate_local_var_decls(typeh, statement.jlocvardecls, tds, gra, actclassname, sepfuns)
    else if (statement.jlabelp)
      // A labelled statement is separated as the statement it labels.
      jtypedeclarationlist.separate_statement(typeh, statement.jstm, tds, gra, actclassname, sepfuns)
    else if (statement.jwhilep)
      jtypedeclarationlist.separate_while(typeh, statement, tds, gra, actclassname, sepfuns)
    else if (statement.jdop)
      jtypedeclarationlist.separate_do(typeh, statement, tds, gra, actclassname, sepfuns)
    else if (statement.jforp)
      // The two lambdas wrap separate_forinitexprs and separate_forinitdecls as the
      // sep_forinitexprs and sep_forinitdecls arguments of separate_for.
      jtypedeclarationlist.separate_for(typeh, statement, tds, gra, actclassname,
                                        (typeh1: HashMap[String, List[String]], forinit: Jforinit,
                                         donetds: List[Jtypedeclaration], tds1: HashMap[String, List[Jtypedeclaration]],
                                         gra1: List[(String, List[String])], actclassname1: String, sepfuns1: Sepfuns) =>
                                          donetds.separate_forinitexprs(typeh1, forinit, tds1, gra1, actclassname1, sepfuns1),
                                        (typeh1: HashMap[String, List[String]], forinit: Jforinit,
                                         donetds: List[Jtypedeclaration], tds1: HashMap[String, List[Jtypedeclaration]],
                                         gra1: List[(String, List[String])], actclassname1: String, sepfuns1: Sepfuns) =>
                                          donetds.separate_forinitdecls(typeh1, forinit, tds1, gra1, actclassname1, sepfuns1),
                                        sepfuns)
    else if (statement.jreturnexprp)
      sepfuns.sep_expr( typeh, statement.jexpr, jtypedeclarationlist, tds, gra, actclassname, sepfuns)
    else if (statement.jthrowp)
      sepfuns.sep_expr(typeh, statement.jexpr, jtypedeclarationlist, tds, gra, actclassname, sepfuns)
    else if (statement.jsyncstatementp)
      jtypedeclarationlist.separate_sync(typeh, statement, tds, gra, actclassname, sepfuns)
    else if (statement.jtryp)
      jtypedeclarationlist.separate_try(typeh, statement, tds, gra, actclassname, sepfuns)
    else if (statement.jcatchesp)
      // A standalone catch list separates each catch body in turn.
      sepfuns.sep_stms(typeh,
        statement.jcatches.map(_.jstm), jtypedeclarationlist, tds, gra, actclassname, sepfuns)
    else if (statement.jsystemoutprintp)
      sepfuns.sep_expr(typeh, statement.jexpr, jtypedeclarationlist, tds, gra, actclassname, sepfuns)
    else if (statement.jsimpleassertstatementp)
      sepfuns.sep_expr(typeh, statement.jexpr, jtypedeclarationlist, tds, gra, actclassname, sepfuns)
    else if (statement.jassertstatementp)
      jtypedeclarationlist.separate_assert(typeh, statement, tds, gra, actclassname, sepfuns)
    else (gra, jtypedeclarationlist)

  //separates a member: the initializer of a field or the body of a method, constructor or initializer
   def separate_member(typeh: HashMap[String, List[String]], member: Jmemberdeclaration,
                      tds: HashMap[String, List[Jtypedeclaration]], gra: List[(String, List[String])], actclassname: String,
                       sepfuns: Sepfuns): (List[(String, List[String])], List[Jtypedeclaration]) =
     // A field contributes only its initializer; its type is the concern of the kernel check.
     if (member.jfielddeclarationp)
       jtypedeclarationlist.separate_var_init(typeh, member.jfd_init, tds, gra, actclassname, sepfuns)
     else {
       // Any member that is not a constructor, method or instance initializer is read as a static
       // initializer.
       val statement = if (member.jconstructordeclarationp) member.jcd_block
                       else if (member.jmethoddeclarationp) member.jmd_block
                       else if (member.jinstanceinitializerp) member.jinstanceinitializer
                       else member.jstaticinitializer
       sepfuns.sep_stm(typeh, statement, jtypedeclarationlist, tds, gra, actclassname, sepfuns)
     }

  // Separates members in order. Each is separated with #METHOD appended to actclassname0 if it is
  // a method and #CONSTR otherwise, so fields and initializers are attributed as #CONSTR. Example:
  // actclassname0 Foo gives Foo#METHOD for m() and Foo#CONSTR for a field.
  def separate_members(typeh: HashMap[String, List[String]], members: List[Jmemberdeclaration],
                       tds: HashMap[String, List[Jtypedeclaration]],
                       gra: List[(String, List[String])], actclassname0: String, sepfuns: Sepfuns): (List[(String, List[String])], List[Jtypedeclaration]) =
  {
    if(members.isEmpty)
      (gra, jtypedeclarationlist)
    else
    {
      var actclassname = if(members.head.jmethoddeclarationp) stringfuns.concat(List(actclassname0, "#METHOD"))
                         else stringfuns.concat(List(actclassname0, "#CONSTR"))
      val gratds = sepfuns.sep_member(typeh, members.head, jtypedeclarationlist, tds, gra, actclassname, sepfuns)
      // The suffix is stripped again with string_prefix so the next member starts from the plain
      // name; without this, names would grow to Foo#METHOD#METHOD and so on.
      actclassname = if (string_ends_with(actclassname,"#METHOD"))
                       string_prefix(actclassname, "#METHOD")
                     else actclassname
      actclassname = if (string_ends_with(actclassname,"#CONSTR"))
                       string_prefix(actclassname, "#CONSTR")
                     else actclassname
      val gra1 = gratds._1
      val donetds1 = gratds._2
      donetds1.separate_members(typeh, members.tail, tds, gra1, actclassname, sepfuns)
    }
  }

  // Entry point of separation: builds the Sepfuns record, separates the head of lefttds as a type
  // declaration on the current kernel and continues with the tail on the result. The record is
  // rebuilt on each step but holds the same functions each time.
  def do_separation(typeh : HashMap[String, List[String]], lefttds: List[Jtypedeclaration],
                    tds:HashMap[String, List[Jtypedeclaration]],
                    gra: List[(String, List[String])]) : (List[(String, List[String])], List[Jtypedeclaration]) =
  {
    if (lefttds.isEmpty)
      (gra, jtypedeclarationlist)
    else {
      //each separation function is applied to the list of already separated tds given as its third argument
      val sepfuns : Sepfuns = mksepfuns(
        {(typeh1, expr, donetds, tds1, gra1, actclassname, sepfuns1) =>
          // Each lambda calls the matching separate_ method on donetds, making the already
          // separated list the receiver; this is how calls through sepfuns reach the current
          // kernel rather than the one this call started from.
          donetds.separate_expression(typeh1, expr, tds1, gra1, actclassname, sepfuns1)},
        {(typeh1, statement, donetds, tds1, gra1, actclassname, sepfuns1) =>
          donetds.separate_statement(typeh1, statement, tds1, gra1, actclassname, sepfuns1)},
        {(typeh1, member, donetds, tds1, gra1, actclassname, sepfuns1) =>
          donetds.separate_member(typeh1, member, tds1, gra1, actclassname, sepfuns1)},
        {(typeh1, members, donetds, tds1, gra1, actclassname, sepfuns1) =>
          donetds.separate_members(typeh1, members, tds1, gra1, actclassname, sepfuns1)},
        {(typeh1, stms, donetds, tds1, gra1, actclassname, sepfuns1) =>
          donetds.separate_statements(typeh1, stms, tds1, gra1, actclassname, sepfuns1)},
        {(typeh1, exprs, donetds, tds1, gra1, actclassname, sepfuns1) =>
          donetds.separate_expressions(typeh1, exprs, tds1, gra1, actclassname, sepfuns1)},
        {(typeh1, curtd, donetds, tds1, gra1, sepfuns1) =>
          donetds.separate_td(typeh1, curtd, tds1, gra1, sepfuns1)},
        {(typeh1, expr, donetds, tds1, gra1, actclassname, sepfuns1, addgraphvert) =>
          // The flag is handed to separate_constructor_call as addgraphvert.
          donetds.separate_constructor_call(typeh1, expr, tds1, gra1, actclassname, sepfuns1, addgraphvert)},
        {(typeh1, varinit, donetds, tds1, gra1, actclassname, sepfuns1) =>
          donetds.separate_var_init(typeh1, varinit, tds1, gra1, actclassname, sepfuns1)})
      // The head is separated on jtypedeclarationlist, the kernel so far, and the tail on the
      // returned donetds1.
      val gratds1 = jtypedeclarationlist.separate_td(typeh, lefttds.head, tds, gra, sepfuns)
      val gra1 = gratds1._1
      val donetds1 = gratds1._2
      donetds1.do_separation(typeh, lefttds.tail, tds, gra1)
    }}

  //returns true if the current type declaration list contains a td with the given name
  def tds_contain_typedecl(classname: String) : Boolean =
      // Names are compared exactly through jtdname; an empty kernel gives false.
      jtypedeclarationlist.exists( p => {
                                         val tname = jtdname(p)
                                         classname == tname
                                         })

//here, the normal td of classname is added without extending it
//if classname is not found in the kernel, its declaration is taken from tds and checked recursively
  def add_typedecl_if_necessary(typ: Jtype, tds:HashMap[String, List[Jtypedeclaration]],
                                gra: List[(String, List[String])], actclassname: String) : (List[(String, List[String])], List[Jtypedeclaration]) =
   // Only class types, and arrays of them, can add anything; all other types return graph and
   // kernel unchanged.
   typ match
   {
     case Jclasstype(_) =>
       // The array marker *Array* and every predefined specified class are skipped before the name
       // test.
       if (("*Array*" :: predefined_java_specified_classes)
               .contains(jtype2classname(typ)))
        (gra,  jtypedeclarationlist)
       //the type is only added if "$" is found at position 0 of its name
       else if (0 == string_position("$",typ.jtypename.jids.head.jstring))
       {
         // The first identifier of the type name is used as class name; a name without identifiers
         // fails this pattern with a MatchError.
         val Jname(id :: _) = typ.jtypename
         val classname = id.jstring
         // A name already in the kernel adds nothing, which also ends the recursion for types that
         // refer to each other.
         if (jtypedeclarationlist.tds_contain_typedecl(classname))
           (gra,  jtypedeclarationlist)
         else {
           // The throw is evaluated only when classname has no entry; a present but empty list
           // would instead fail at decls.head.
           val decls = tds.getOrElse(classname, throw
               Usererror(List("-------------------------------------",
                              lformat("Declaration for ~A not found!", classname))))
           val decl = decls.head
           // Only the signature produced by get_typedecl_signature enters the kernel, not the full
           // declaration from tds.
           val newdecl = decl.get_typedecl_signature
           // The signature is prepended before kernel_check_td runs, so a type that refers to
           // itself is found by tds_contain_typedecl and not added twice.
           val donetds1 = newdecl :: jtypedeclarationlist
           val graname0 = tographname(classname)
           //Add the graph edge the same way as the rest of the kernel does...
           val graname = stringfuns.concat(List(graname0, "#USAGE"))
           val graactclassname = tographname(actclassname)
           var gra1 = graphfct.graph_add_node(gra, graname)
           gra1 = graphfct.graph_add_vert(gra1, (graactclassname, graname))
           println(lformat("add-typedecl-if-necessary: added vertex : ~A ~A", graactclassname, graname))
           // The types in the signature are checked on the extended kernel, which may add further
           // declarations recursively.
           val gratds1 = donetds1.kernel_check_td(newdecl, tds, gra1)
           (gratds1._1, gratds1._2)
         }
       }
       else (gra,  jtypedeclarationlist)
     // An array type is checked through its element type, whatever its dimension.
     case Jarraytype(ty, _) => jtypedeclarationlist.add_typedecl_if_necessary(ty, tds, gra, actclassname)
     case _ => (gra,  jtypedeclarationlist)
   }

  def add_typedecls_if_necessary(jtypelist: List[Jtype],
                                 tds:HashMap[String, List[Jtypedeclaration]], gra: List[(String, List[String])], actclassname: String):
    (List[(String, List[String])],List[Jtypedeclaration]) =
      if(jtypelist.isEmpty)
        (gra,  jtypedeclarationlist)
      else {
        val gratds = jtypedeclarationlist.add_typedecl_if_necessary(jtypelist.head, tds, gra, actclassname)
        val gra1 = gratds._1
        val donetds1 = gratds._2
        donetds1.add_typedecls_if_necessary(jtypelist.tail, tds, gra1, actclassname)
      }

  // Adds only the identifier's type; the identifier itself brings in no member.
  def kernel_check_identifier(id: Jidentifier,
                              tds:HashMap[String, List[Jtypedeclaration]],
                              gra: List[(String, List[String])], actclassname: String) : (List[(String, List[String])], List[Jtypedeclaration]) =
    jtypedeclarationlist.add_typedecl_if_necessary(id.jtype, tds, gra, actclassname)

//checks a list of identifiers by adding their type to the kernel if necessary
    def kernel_check_identifiers(ids: List[Jidentifier],
                                 tds:HashMap[String, List[Jtypedeclaration]],
                                 gra: List[(String, List[String])], actclassname: String) : (List[(String, List[String])], List[Jtypedeclaration]) =
    if(ids.isEmpty)
      (gra,  jtypedeclarationlist)
    else
    {
         val gratds = jtypedeclarationlist.kernel_check_identifier(ids.head, tds, gra, actclassname)
         val gra1 = gratds._1
         val donetds1 = gratds._2
         donetds1.kernel_check_identifiers(ids.tail, tds, gra1, actclassname)
    }

  def kernel_check_exprs(exprs: List[Jexpression],
                         tds:HashMap[String, List[Jtypedeclaration]],
                         gra: List[(String, List[String])], actclassname: String) : (List[(String, List[String])], List[Jtypedeclaration]) =
    if(exprs.isEmpty)
      (gra,  jtypedeclarationlist)
    else
    {
         val gratds = jtypedeclarationlist.kernel_check_expression(exprs.head, tds, gra, actclassname)
         val gra1 = gratds._1
         val donetds1 = gratds._2
         donetds1.kernel_check_exprs(exprs.tail, tds, gra1, actclassname)
    }

  def kernel_check_var_inits(varinits: List[Jvarinitializer],
                             tds:HashMap[String, List[Jtypedeclaration]],
                             gra: List[(String, List[String])], actclassname: String) : (List[(String, List[String])], List[Jtypedeclaration]) =
    if(varinits.isEmpty)
      (gra,  jtypedeclarationlist)
    else
    {
         val gratds = jtypedeclarationlist.kernel_check_var_init(varinits.head, tds, gra, actclassname)
         val gra1 = gratds._1
         val donetds1 = gratds._2
         donetds1.kernel_check_var_inits(varinits.tail, tds, gra1, actclassname)
    }

  def kernel_check_var_init(varinit: Jvarinitializer,
                            tds:HashMap[String, List[Jtypedeclaration]],
                            gra: List[(String, List[String])], actclassname: String) : (List[(String, List[String])], List[Jtypedeclaration]) =
    // Only these three initializer shapes are matched; any other value raises a MatchError.
    varinit match {
      case Jvarinitexpr(jexpr) =>
        jtypedeclarationlist.kernel_check_expression(jexpr, tds, gra, actclassname)
      case Jvarinitarray(jvarinits) =>
        jtypedeclarationlist.kernel_check_var_inits(jvarinits, tds, gra, actclassname)
      case Jnovarinit =>
        (gra, jtypedeclarationlist)
    }

  //check the type and the initializer of a local variable
  def kernel_check_local_var_decl(locvardecl: Jlocvardecl,
                                  tds:HashMap[String, List[Jtypedeclaration]],
                                  gra: List[(String, List[String])], actclassname: String) : (List[(String, List[String])], List[Jtypedeclaration]) =
 {
   val varinit = locvardecl.jvarinit
   val typ = locvardecl.jtype
   // Declared type first, then the initializer, so the initializer's checks run on a kernel that
   // already has the type.
   val gratds = jtypedeclarationlist.add_typedecl_if_necessary(typ, tds, gra, actclassname)
   val gra1 = gratds._1
   val donetds1 = gratds._2
   donetds1.kernel_check_var_init(varinit, tds, gra1, actclassname)
  }

  def kernel_check_local_var_decls(local_var_decls: List[Jlocvardecl],
                                   tds:HashMap[String, List[Jtypedeclaration]],
                                   gra: List[(String, List[String])], actclassname: String) : (List[(String, List[String])], List[Jtypedeclaration]) =
    if(local_var_decls.isEmpty)
      (gra,  jtypedeclarationlist)
    else
    {
      val gratds = jtypedeclarationlist.kernel_check_local_var_decl(local_var_decls.head, tds, gra, actclassname)
      val gra1 = gratds._1
      val donetds1 = gratds._2
      donetds1.kernel_check_local_var_decls(local_var_decls.tail, tds, gra1, actclassname)
    }

// add all types of a list of statements to the kernel and check them
  def kernel_check_statements(statements: List[Jstatement],
                              tds:HashMap[String, List[Jtypedeclaration]],
                              gra: List[(String, List[String])], actclassname: String) : (List[(String, List[String])], List[Jtypedeclaration]) =
    if(statements.isEmpty)
      (gra,  jtypedeclarationlist)
    else
    {
          val gratds = jtypedeclarationlist.kernel_check_statement(statements.head, tds, gra, actclassname)
          val gra1 = gratds._1
          val donetds1 = gratds._2
          donetds1.kernel_check_statements(statements.tail, tds, gra1, actclassname)
    }

  def kernel_check_switch(jstatement: Jstatement,
                          tds:HashMap[String, List[Jtypedeclaration]],
                          gra: List[(String, List[String])], actclassname: String) : (List[(String, List[String])], List[Jtypedeclaration]) =
  {
    val expr = jstatement.jexpr
    val stm = jstatement.jstm
    val gratds = jtypedeclarationlist.kernel_check_expression(expr, tds, gra, actclassname)
    val gra1 = gratds._1
    val donetds1 = gratds._2
    donetds1.kernel_check_statement(stm, tds, gra1, actclassname)
  }

  def kernel_check_if(ifst: Jstatement,
                      tds:HashMap[String, List[Jtypedeclaration]],
                      gra: List[(String, List[String])], actclassname: String) : (List[(String, List[String])], List[Jtypedeclaration]) =
  {
    val expr = ifst.jexpr
    val stm1 = ifst.jstm1
    val stm2 = ifst.jstm2
    val gratds = jtypedeclarationlist.kernel_check_expression(expr, tds, gra, actclassname)
    val gra1 = gratds._1
    val donetds1 = gratds._2
    val gratds2 = donetds1.kernel_check_statement(stm1, tds, gra1, actclassname)
    val gra2 = gratds2._1
    val donetds2 = gratds2._2
    donetds2.kernel_check_statement(stm2, tds, gra2, actclassname)
  }

  def kernel_check_while(whilest: Jstatement,
                         tds:HashMap[String, List[Jtypedeclaration]],
                         gra: List[(String, List[String])], actclassname: String) : (List[(String, List[String])], List[Jtypedeclaration]) =
  {
    val expr = whilest.jexpr
    val stm = whilest.jstm
    val gratds = jtypedeclarationlist.kernel_check_expression(expr, tds, gra, actclassname)
    val gra1 = gratds._1
    val donetds1 = gratds._2
    donetds1.kernel_check_statement(stm, tds, gra1, actclassname)
  }

  def kernel_check_do(dost: Jstatement,
                      tds:HashMap[String, List[Jtypedeclaration]],
                      gra: List[(String, List[String])], actclassname: String) : (List[(String, List[String])], List[Jtypedeclaration]) =
  {
    val stm =  dost.jstm
    val expr = dost.jexpr
    val gratds = jtypedeclarationlist.kernel_check_statement(stm, tds, gra, actclassname)
    val gra1 = gratds._1
    val donetds1 = gratds._2
    donetds1.kernel_check_expression(expr, tds, gra1, actclassname)
  }

  def kernel_check_forinitexprs(forinitexprs: Jforinit,
                                tds:HashMap[String, List[Jtypedeclaration]],
                                gra: List[(String, List[String])], actclassname: String) : (List[(String, List[String])], List[Jtypedeclaration]) =
    jtypedeclarationlist.kernel_check_exprs(forinitexprs.jexprs, tds, gra, actclassname)

  def kernel_check_forinitdecls(forinitdecls: Jforinit,
                                tds:HashMap[String, List[Jtypedeclaration]],
                                gra: List[(String, List[String])], actclassname: String) : (List[(String, List[String])], List[Jtypedeclaration]) =
    jtypedeclarationlist.kernel_check_local_var_decls(forinitdecls.jlocvardecls, tds, gra, actclassname)

  // Same order as separate_for: init statements, test expressions, update statements, body.
  def kernel_check_for(forst: Jstatement,
                       tds:HashMap[String, List[Jtypedeclaration]],
                       gra: List[(String, List[String])], actclassname: String) :
     (List[(String, List[String])], List[Jtypedeclaration]) = {
    val stm = forst.jstm
    val forinit = forst.jforinit
    val forexpr = forst.jfortest
    val forincr = forst.jforupdate
    val gratds = jtypedeclarationlist.kernel_check_statements(forinit, tds, gra, actclassname)
    var gra1 = gratds._1
    var donetds1 = gratds._2
    val gratds3 = donetds1.kernel_check_exprs(forexpr, tds, gra1, actclassname)
    gra1 = gratds3._1
    donetds1 = gratds3._2
    val gratds4 = donetds1.kernel_check_statements(forincr, tds, gra1, actclassname)
    gra1 = gratds4._1
    donetds1 = gratds4._2
    donetds1.kernel_check_statement(stm, tds, gra1, actclassname)
  }

  def kernel_check_sync(syncst: Jstatement,
                        tds:HashMap[String, List[Jtypedeclaration]],
                        gra: List[(String, List[String])], actclassname: String) : (List[(String, List[String])], List[Jtypedeclaration]) =
  {
    val expr = syncst.jexpr
    val stm = syncst.jstm
    val gratds = jtypedeclarationlist.kernel_check_expression(expr, tds, gra, actclassname)
    val gra1 = gratds._1
    val donetds1 = gratds._2
    donetds1.kernel_check_statement(stm, tds, gra1, actclassname)
  }

  def kernel_check_assert(assertst: Jstatement,
                          tds:HashMap[String, List[Jtypedeclaration]],
                          gra: List[(String, List[String])], actclassname: String) : (List[(String, List[String])], List[Jtypedeclaration]) =
  {
    val expr1 = assertst.jexpr1
    val expr2 = assertst.jexpr2
    val gratds = jtypedeclarationlist.kernel_check_expression(expr1, tds, gra, actclassname)
    val gra1 = gratds._1
    val donetds1 = gratds._2
    donetds1.kernel_check_expression(expr2, tds, gra1, actclassname)
  }

  // Catch parameter types are added before any statement is checked; then try block, catch bodies
  // and jstm2, in that order.
  def kernel_check_try(tryst: Jstatement,
                       tds:HashMap[String, List[Jtypedeclaration]],
                       gra: List[(String, List[String])], actclassname: String) : (List[(String, List[String])], List[Jtypedeclaration]) =
  {
    val stm1 = tryst.jstm1
    val catches = tryst.jcatches
    //the types of the catch clauses are added first
    val catchestypes = catches.map(_.jtype)
    // Each catch type goes through add_typedecl_if_necessary, so only class types passing its name
    // test are added.
    val gratds = jtypedeclarationlist.add_typedecls_if_necessary(catchestypes, tds, gra, actclassname)
    var gra1 = gratds._1
    var donetds1 = gratds._2
    //Now check all types in the try statement and the catch clauses
    val stm2 = tryst.jstm2
    val gratds2 = donetds1.kernel_check_statement(stm1, tds, gra1, actclassname)
    gra1 = gratds2._1
    donetds1 = gratds2._2
    val gratds3 = donetds1.kernel_check_statements(catches.map(_.jstm), tds, gra1, actclassname)
    gra1 = gratds3._1
    donetds1 = gratds3._2
    donetds1.kernel_check_statement(stm2, tds, gra1, actclassname)
  }

  //Adds all references to types and decls to the kernel, including inits etc
  def kernel_check_statement(statement: Jstatement,
                             tds:HashMap[String, List[Jtypedeclaration]],
                             gra: List[(String, List[String])], actclassname: String) :
     (List[(String, List[String])], List[Jtypedeclaration]) =
      // Dispatch mirrors separate_statement; a local type declaration is checked as a declaration
      // of its own, and unknown kinds change nothing.
      if (statement.jtypedeclarationstatementp) {                        //local classes
        jtypedeclarationlist.kernel_check_td(statement.jtypedeclstmtypedecl, tds, gra)
      }
      else if (statement.jblockp)
        jtypedeclarationlist.kernel_check_statements(statement.jstms, tds, gra, actclassname)
      else if (statement.jexprstatementp)
        jtypedeclarationlist.kernel_check_expression(statement.jexpr, tds, gra, actclassname)
      else if (statement.jswitchp)
        jtypedeclarationlist.kernel_check_switch(statement, tds, gra, actclassname)
      else if (statement.jswitchlabelp)
        jtypedeclarationlist.kernel_check_exprs(statement.jswitchlabels, tds, gra, actclassname)
      else if (statement.jifp)
        jtypedeclarationlist.kernel_check_if(statement, tds, gra, actclassname)
      else if (statement.jlocvardeclstmp)
        jtypedeclarationlist.kernel_check_local_var_decls(statement.jlocvardecls, tds, gra, actclassname)
      else if (statement.jlabelp)
        jtypedeclarationlist.kernel_check_statement(statement.jstm, tds, gra, actclassname)
      else if (statement.jwhilep)
        jtypedeclarationlist.kernel_check_while(statement, tds, gra, actclassname)
      else if (statement.jdop)
        jtypedeclarationlist.kernel_check_do(statement, tds, gra, actclassname)
      else if (statement.jforp)
        jtypedeclarationlist.kernel_check_for(statement, tds, gra, actclassname)
      else if (statement.jreturnexprp)
        jtypedeclarationlist.kernel_check_expression(statement.jexpr, tds, gra, actclassname)
      else if (statement.jthrowp)
        jtypedeclarationlist.kernel_check_expression(statement.jexpr, tds, gra, actclassname)
      else if (statement.jsyncstatementp)
        jtypedeclarationlist.kernel_check_sync(statement, tds, gra, actclassname)
      else if (statement.jtryp)
        jtypedeclarationlist.kernel_check_try(statement, tds, gra, actclassname)
      else if (statement.jcatchesp)
        jtypedeclarationlist.kernel_check_statements(statement.jcatches.map(_.jstm), tds, gra, actclassname)
      else if (statement.jsystemoutprintp)
        jtypedeclarationlist.kernel_check_expression(statement.jexpr, tds, gra, actclassname)
      else if (statement.jsimpleassertstatementp)
        jtypedeclarationlist.kernel_check_expression(statement.jexpr, tds, gra, actclassname)
      else if (statement.jassertstatementp)
        jtypedeclarationlist.kernel_check_assert(statement, tds, gra, actclassname)
      else (gra, jtypedeclarationlist)

  // Return type, parameter types and thrown types are added first, in that order, then the body is
  // checked.
  def kernel_check_method_decl(member: Jmemberdeclaration,
                               tds:HashMap[String, List[Jtypedeclaration]],
                               gra: List[(String, List[String])], actclassname: String) :
     (List[(String, List[String])], List[Jtypedeclaration]) = {
    val jtype = member.jmd_type
    val jparams = member.jmd_params
    //Also check the types from the exception handling...
    val typestocheck = jparams.map(_.jtype) ::: member.jmd_throws
    val gratds = jtypedeclarationlist.add_typedecls_if_necessary(jtype :: typestocheck, tds, gra, actclassname)
    val gra1 = gratds._1
    val donetds1 = gratds._2
    donetds1.kernel_check_statement(member.jmd_block, tds, gra1, actclassname)
  }

  // As for methods, but a constructor has no return type to add.
  def kernel_check_constructor_decl(member: Jmemberdeclaration,
                                    tds:HashMap[String, List[Jtypedeclaration]],
                                    gra: List[(String, List[String])], actclassname: String) : (List[(String, List[String])], List[Jtypedeclaration]) =
  {
    //Also check the types from the exception handling...
    val typestocheck = member.jcd_params.map(_.jtype) ::: member.jcd_throws
    val gratds = jtypedeclarationlist.add_typedecls_if_necessary(typestocheck, tds, gra, actclassname)
    val gra1 = gratds._1
    val donetds1 = gratds._2
    donetds1.kernel_check_statement(member.jcd_block, tds, gra1, actclassname)
  }

  def kernel_check_staticinit_decl(member: Jmemberdeclaration,
                                   tds:HashMap[String, List[Jtypedeclaration]],
                                   gra: List[(String, List[String])], actclassname: String) : (List[(String, List[String])], List[Jtypedeclaration]) =
    jtypedeclarationlist.kernel_check_statement(member.jstaticinitializer, tds, gra, actclassname)

  def kernel_check_instanceinit_decl(member: Jmemberdeclaration,
                                   tds:HashMap[String, List[Jtypedeclaration]],
                                   gra: List[(String, List[String])], actclassname: String) : (List[(String, List[String])], List[Jtypedeclaration]) =
    jtypedeclarationlist.kernel_check_statement(member.jinstanceinitializer, tds, gra, actclassname)

  // Nested type declarations are checked as declarations in their own right, under their own name.
  def kernel_check_membertype_decl[A](member: Jmemberdeclaration,
                                   tds:HashMap[String, List[Jtypedeclaration]],
                                   gra: List[(String, List[String])], actclassname: A) : (List[(String, List[String])], List[Jtypedeclaration]) =
    jtypedeclarationlist.kernel_check_td(member.jtypedeclaration, tds, gra)

  def kernel_check_field_decl(member: Jmemberdeclaration,
                              tds:HashMap[String, List[Jtypedeclaration]],
                              gra: List[(String, List[String])], actclassname: String) :
     (List[(String, List[String])], List[Jtypedeclaration]) =
  {
    val gratds = jtypedeclarationlist.add_typedecl_if_necessary(member.jfd_type, tds, gra, actclassname)
    val gra1 = gratds._1
    val donetds1 = gratds._2
    donetds1.kernel_check_var_init(member.jfd_init, tds, gra1, actclassname)
   }

  // Dispatch on the runtime class of the member; any other kind leaves graph and kernel unchanged.
  def kernel_check_member_decl(member: Jmemberdeclaration,
                              tds:HashMap[String, List[Jtypedeclaration]],
                              gra: List[(String, List[String])], actclassname: String) : (List[(String, List[String])], List[Jtypedeclaration]) =
     if (member.isInstanceOf[Jfielddeclaration])
       jtypedeclarationlist.kernel_check_field_decl(member, tds, gra, actclassname)
     else if (member.isInstanceOf[Jmethoddeclaration])
       jtypedeclarationlist.kernel_check_method_decl(member, tds, gra, actclassname)
     else
     if (member.isInstanceOf[Jconstructordeclaration])
       jtypedeclarationlist.kernel_check_constructor_decl(member, tds, gra, actclassname)
     else
     if (member.isInstanceOf[Jstaticinitializer])
       jtypedeclarationlist.kernel_check_staticinit_decl(member, tds, gra, actclassname)
     else
     if (member.isInstanceOf[Jinstanceinitializer])
       jtypedeclarationlist.kernel_check_instanceinit_decl(member, tds, gra, actclassname)
     else
     if (member.isInstanceOf[Jmembertypedeclaration])
       jtypedeclarationlist.kernel_check_membertype_decl(member, tds, gra, actclassname)
     else
       (gra, jtypedeclarationlist)

  def kernel_check_classbody(body: List[Jmemberdeclaration],
                             tds:HashMap[String, List[Jtypedeclaration]],
                             gra: List[(String, List[String])], actclassname: String) : (List[(String, List[String])], List[Jtypedeclaration]) =
   if(body.isEmpty)
     (gra,  jtypedeclarationlist)
    else
    {
         val gratds = jtypedeclarationlist.kernel_check_member_decl(body.head, tds, gra, actclassname)
         val gra1 = gratds._1
         val donetds1 = gratds._2
         donetds1.kernel_check_classbody(body.tail, tds, gra1, actclassname)
    }

  // Implemented interfaces first, then superclasses, then every member of the body, all with
  // actclassname as source of any #USAGE edges.
  def kernel_checkclasstd(curtd: Jtypedeclaration,
                          tds:HashMap[String, List[Jtypedeclaration]],
                          gra: List[(String, List[String])], actclassname: String) : (List[(String, List[String])], List[Jtypedeclaration]) =
  {
    //Also check the classes on the implements-statement
    val supers = curtd.jclasssupers
    val imps = curtd.jclassimplements
    val gratds1 = jtypedeclarationlist.add_typedecls_if_necessary(imps, tds, gra, actclassname)
    val gra1 = gratds1._1
    val donetds1 = gratds1._2
    val gratds2 = donetds1.add_typedecls_if_necessary(supers, tds, gra1, actclassname)
    val gra2 = gratds2._1
    val donetds2 = gratds2._2
    val body = curtd.jclassbody
    donetds2.kernel_check_classbody(body, tds, gra2, actclassname)
  }

  //wie kernel_checkclasstd
  def kernel_checkinttd(curtd: Jtypedeclaration,
                        tds:HashMap[String, List[Jtypedeclaration]],
                        gra: List[(String, List[String])], actclassname: String) : (List[(String, List[String])], List[Jtypedeclaration]) =
  {
    //Also check the classes on the extends-statement
    val extendsval = curtd.jextendsinterfaces
    // Extended interfaces first, then the body.
    val gratds = jtypedeclarationlist.add_typedecls_if_necessary(extendsval, tds, gra, actclassname)
    val gra1 = gratds._1
    val donetds1 = gratds._2
    val body = curtd.jinterfacebody
    donetds1.kernel_check_classbody(body, tds, gra1, actclassname)
  }

  // The declaration's own jtdname becomes actclassname for the whole check, so #USAGE edges start
  // at the checked type's node.
  def kernel_check_td(curtd: Jtypedeclaration,
                                  tds:HashMap[String, List[Jtypedeclaration]],
                                  gra: List[(String, List[String])]) : (List[(String, List[String])], List[Jtypedeclaration]) =
  {
    // Printed for every declaration checked, including those reached recursively through
    // add_typedecl_if_necessary.
    println(lformat("currently checking ~A", jtdname(curtd)))
    if(curtd.jclassdeclarationp)
      jtypedeclarationlist.kernel_checkclasstd(curtd, tds, gra, jtdname(curtd))
    else if (curtd.jinterfacedeclarationp)
      jtypedeclarationlist.kernel_checkinttd(curtd, tds, gra, jtdname(curtd))
    else (gra, jtypedeclarationlist) //do nothing for the moment
  }

  //returns a new gra, new kernel
  def kernel_check_tds(curtds : List[Jtypedeclaration],
                                   tds:HashMap[String, List[Jtypedeclaration]],
                                   gra: List[(String, List[String])]) : (List[(String, List[String])], List[Jtypedeclaration]) =
  {
     if(curtds.isEmpty)
       (gra,  jtypedeclarationlist)
     else {
       val gratds = jtypedeclarationlist.kernel_check_td(curtds.head, tds, gra)
       val gra1 = gratds._1
       val donetds1 = gratds._2
       donetds1.kernel_check_tds(curtds.tail, tds, gra1)
     }
  }

  // Adds the types an expression mentions, then checks its subexpressions left to right, threading
  // kernel and graph. Most kinds add expr.jtype; method calls also add the class type, casts and
  // instanceof a second type, and instance-creation bodies are checked as type declarations.
  // Literal, this and super expressions only add their type; kinds not listed change nothing.
  def kernel_check_expression(expr: Jexpression,
                              tds:HashMap[String, List[Jtypedeclaration]],
                              gra: List[(String, List[String])], actclassname: String) : (List[(String, List[String])], List[Jtypedeclaration]) =
     if(expr.jmethodcallp) {
       // The declaring class type and the result type of the call, then receiver and arguments.
       val typestocheck = List(expr.jclasstype, expr.jtype)
       val gratds = jtypedeclarationlist.add_typedecls_if_necessary(typestocheck, tds, gra, actclassname)
       val gra1 = gratds._1
       val donetds1 = gratds._2
       donetds1.kernel_check_exprs(expr.jexpr :: expr.jexprs, tds, gra1, actclassname)
       }
      else  if(expr.isInstanceOf[Jliteralexpr])
        jtypedeclarationlist.add_typedecl_if_necessary(expr.jtype, tds, gra, actclassname)
      else  if(expr.isInstanceOf[Jsuperexpr])
        jtypedeclarationlist.add_typedecl_if_necessary(expr.jtype, tds, gra, actclassname)
      else if(expr.isInstanceOf[Jthisexpr])
        jtypedeclarationlist.add_typedecl_if_necessary(expr.jtype, tds, gra, actclassname)
      else if(expr.isInstanceOf[Jqualifiedthisexpr]) {
        val gratds =  jtypedeclarationlist.add_typedecl_if_necessary(expr.jtype, tds, gra, actclassname)
        val gra1 = gratds._1
        val donetds1 = gratds._2
        donetds1.kernel_check_expression(expr.jexpr, tds, gra1, actclassname)  }
      else if(expr.jqualifiedsuperexprp) {
        val gratds = jtypedeclarationlist.add_typedecl_if_necessary(expr.jtype, tds, gra, actclassname)
        val gra1 = gratds._1
        val donetds1 = gratds._2
        donetds1.kernel_check_expression(expr.jexpr, tds, gra1, actclassname)   }
      else if(expr.jnameexprp) {
        val jnm = expr.jname
        val gratds = jtypedeclarationlist.add_typedecl_if_necessary(expr.jtype, tds, gra, actclassname)
        val gra1 = gratds._1
        val donetds1 = gratds._2
        donetds1.kernel_check_identifiers(jnm.jids, tds, gra1, actclassname)   }
      else if(expr.jconstrcallp) {
       val gratds = jtypedeclarationlist.add_typedecl_if_necessary(expr.jtype, tds, gra, actclassname)
       val gra1 = gratds._1
       val donetds1 = gratds._2
       donetds1.kernel_check_exprs(expr.jexprs, tds, gra1, actclassname)
      }
      else if(expr.jnewexprp) {
        val gratds = jtypedeclarationlist.add_typedecl_if_necessary(expr.jtype, tds, gra, actclassname)
        val gra1 = gratds._1
        val donetds1 = gratds._2
        donetds1.kernel_check_exprs(expr.jexprs, tds, gra1, actclassname)
      }
      else if(expr.jqualifiednewexprp) {
        val gratds = jtypedeclarationlist.add_typedecl_if_necessary(expr.jtype, tds, gra, actclassname)
        val gra1 = gratds._1
        val donetds1 = gratds._2
        donetds1.kernel_check_exprs(expr.jexpr :: expr.jexprs, tds, gra1, actclassname)
      }
      else if(expr.jqualifiednewexprbodyp) {
        val gratds = jtypedeclarationlist.add_typedecl_if_necessary(expr.jtype, tds, gra, actclassname)
        val gra1 = gratds._1
        val donetds1 = gratds._2
        val gratds1 = donetds1.kernel_check_exprs(expr.jexprs, tds, gra1, actclassname)
        val gra2 = gratds1._1
        val donetds2 = gratds1._2
        donetds2.kernel_check_td(expr.jnewtypedecl, tds, gra2)
      }
      else if(expr.jnewexprbodyp) {
        val gratds = jtypedeclarationlist.add_typedecl_if_necessary(expr.jtype, tds, gra, actclassname)
        val gra1 = gratds._1
        val donetds1 = gratds._2
        val gratds1 = donetds1.kernel_check_exprs(expr.jexprs, tds, gra1, actclassname)
        val gra2 = gratds1._1
        val donetds2 = gratds1._2
        donetds2.kernel_check_td(expr.jnewtypedecl, tds, gra2)
      }
      else if ( expr.jnewarrayexprp) {
        val gratds = jtypedeclarationlist.add_typedecl_if_necessary(expr.jtype, tds, gra, actclassname)
        val gra1 = gratds._1
        val donetds1 = gratds._2
        donetds1.kernel_check_exprs(expr.jexprs, tds, gra1, actclassname)                        }
      else if (expr.jnewarrayinitp) {
        // Both jtype and jclasstype are added for an array initializer expression.
        val gratds = jtypedeclarationlist.add_typedecls_if_necessary(List(expr.jtype, expr.jclasstype), tds, gra, actclassname)
        val gra1 = gratds._1
        val donetds1 = gratds._2
        donetds1.kernel_check_var_init(expr.jvarinit, tds, gra1, actclassname)                   }
      else if (expr.jfieldaccessp) {
        val gratds =  jtypedeclarationlist.add_typedecl_if_necessary(expr.jtype, tds, gra, actclassname)
        val gra1 = gratds._1
        val donetds1 = gratds._2
        // For a field access, the accessed identifier's type is added before the qualifier is
        // checked.
        val gratds1 = donetds1.kernel_check_identifier(expr.jidentifier, tds, gra1, actclassname)
        val gra2 = gratds1._1
        val donetds2 = gratds1._2
        donetds2.kernel_check_expression(expr.jexpr, tds, gra2, actclassname)           }
      else if (expr.jarrayaccessp) {
        val gratds = jtypedeclarationlist.add_typedecl_if_necessary(expr.jtype, tds, gra, actclassname)
        val gra1 = gratds._1
        val donetds1 = gratds._2
        val gratds1 = donetds1.kernel_check_expression(expr.jexpr1, tds, gra1, actclassname)
        val gra2 = gratds1._1
        val donetds2 = gratds1._2
        donetds2.kernel_check_expression(expr.jexpr2, tds, gra2, actclassname)                   }
      else if (expr.jparenthesizedexprp) {
        val gratds = jtypedeclarationlist.add_typedecl_if_necessary(expr.jtype, tds, gra, actclassname)
        val gra1 = gratds._1
        val donetds1 = gratds._2
        donetds1.kernel_check_expression(expr.jexpr, tds, gra1, actclassname)
      }
      else if (expr.junaryexprp) {
        val gratds = jtypedeclarationlist.add_typedecl_if_necessary(expr.jtype, tds, gra, actclassname)
        val gra1 = gratds._1
        val donetds1 = gratds._2
        donetds1.kernel_check_expression(expr.jexpr, tds, gra1, actclassname)
      }
      else if (expr.jbinaryexprp) {
        val gratds = jtypedeclarationlist.add_typedecl_if_necessary(expr.jtype, tds, gra, actclassname)
        val gra1 = gratds._1
        val donetds1 = gratds._2
        val gratds1 = donetds1.kernel_check_expression(expr.jexpr1, tds, gra1, actclassname)
        val gra2 = gratds1._1
        val donetds2 = gratds1._2
        donetds2.kernel_check_expression(expr.jexpr2, tds, gra2, actclassname)
      }
      else if (expr.jassignexprp) {
        val gratds = jtypedeclarationlist.add_typedecl_if_necessary(expr.jtype, tds, gra, actclassname)
        val gra1 = gratds._1
        val donetds1 = gratds._2
        val gratds1 = donetds1.kernel_check_expression(expr.jexpr1, tds, gra1, actclassname)
        val gra2 = gratds1._1
        val donetds2 = gratds1._2
        donetds2.kernel_check_expression(expr.jexpr2, tds, gra2, actclassname)
      }
      else if (expr.jtypecastp) {
        // A type cast adds the expression type and the cast target type.
        val gratds = jtypedeclarationlist.add_typedecls_if_necessary(List(expr.jtype, expr.jcasttype), tds, gra, actclassname)
        val gra1 = gratds._1
        val donetds1 = gratds._2
        donetds1.kernel_check_expression(expr.jexpr, tds, gra1, actclassname)
      }
      else if (expr.jexprcastp) {
        val gratds =  jtypedeclarationlist.add_typedecl_if_necessary(expr.jtype, tds, gra, actclassname)
        val gra1 = gratds._1
        val donetds1 = gratds._2
        val gratds2 = donetds1.kernel_check_expression(expr.jexpr1, tds, gra1, actclassname)
        val gra2 = gratds2._1
        val donetds2 = gratds2._2
        donetds2.kernel_check_expression(expr.jexpr2, tds, gra2, actclassname)
      }
      else if (expr.jinstanceexprp) {
        val gratds = jtypedeclarationlist.add_typedecls_if_necessary(List(expr.jtype,expr.jclasstype), tds, gra, actclassname)
        val gra1 = gratds._1
        val donetds1 = gratds._2
        donetds1.kernel_check_expression(expr.jexpr, tds, gra1, actclassname)
      }
      else if (expr.jcondexprp) {
        val gratds = jtypedeclarationlist.add_typedecl_if_necessary(expr.jtype, tds, gra, actclassname)
        val gra1 = gratds._1
        val donetds1 = gratds._2
        val gratds2 = donetds1.kernel_check_expression(expr.jexpr1, tds, gra1, actclassname)
        val gra2 = gratds2._1
        val donetds2 = gratds2._2
        val gratds3 = donetds2.kernel_check_expression(expr.jexpr2, tds, gra2, actclassname)
        val gra3 = gratds3._1
        val donetds3 = gratds3._2
        donetds3.kernel_check_expression(expr.jexpr3, tds, gra3, actclassname)
      }
      else (gra, jtypedeclarationlist) //catch-all

  // Walks the kernel as it is at call time; declarations prepended during the walk are checked by
  // add_typedecl_if_necessary itself.
  def do_kernel_check(tds:HashMap[String, List[Jtypedeclaration]],
                      gra: List[(String, List[String])]) : (List[(String, List[String])], List[Jtypedeclaration]) =
    jtypedeclarationlist.kernel_check_tds(jtypedeclarationlist, tds, gra)

  // Sums body lengths head first; anything that is not a class counts its interface body. Example:
  // a class with 3 members and an interface with 2 give 5. The addition follows the recursive
  // call, so recursion depth equals the kernel length.
  def membercount : Int = //returns the sum of all members of all types in the kernel
    if (jtypedeclarationlist.isEmpty) 0
    else (if (jtypedeclarationlist.head.jclassdeclarationp)
            jtypedeclarationlist.head.jclassbody.length
          else
               jtypedeclarationlist.head.jinterfacebody.length) +
         jtypedeclarationlist.tail.membercount


  // Handles the pairs one at a time: the head's member is added to the class named by the first
  // name via add_methods, with checksubs false and extend-tds as actclassname. If that yields new
  // members, a node for that class plus #IMPLMETHOD and an edge from the second name's node are
  // added; new static initializers are separated as statements, the rest as members, both under
  // the first name.
  def extendsubclasses[A](classmethodpairs: List[((String,String),Jmemberdeclaration)],
                          typeh : HashMap[String, List[String]], subsuperhier: A,
                          cdefs : HashMap[String, List[Jtypedeclaration]],
                          gra0: List[(String, List[String])],
                          sepfuns: Sepfuns) :
  (List[(String, List[String])], List[Jtypedeclaration])=
  if(classmethodpairs.isEmpty)
    (gra0,  jtypedeclarationlist)
  else {
    //just extend the classes with the first method...the fixpoint-iteration is done by
    //the recursion of the procedure...look at *** below
    val cmethodpairs = List( (classmethodpairs.head._1._1, classmethodpairs.head._2))
    // add_methods returns (kernel, members), hence newkerneltds is read from _1.
    val nmdtpair0 = jtypedeclarationlist.add_methods(typeh, cdefs, cmethodpairs,
                                                     Nil, false, "extend-tds", gra0)
    var gra = nmdtpair0._1
    val nmdtpair = nmdtpair0._2
    val newmethods0 = nmdtpair._2
    var newkerneltds = nmdtpair._1
    //add an impl area for this pass
    val gra1 = if (newmethods0.isEmpty)
                 gra
               else {
                 val graname0 = tographname(classmethodpairs.head._1._1)
                 val graname = stringfuns.concat(List(graname0, "#IMPLMETHOD"))
                 val graactclassname = tographname(classmethodpairs.head._1._2)
                 var gra2 = graphfct.graph_add_node(gra, graname)
                 gra2 = graphfct.graph_add_vert(gra2, (graactclassname, graname))
                 println(lformat("extendSubClasses added vert: ~A ~A", graactclassname, graname))
                 gra2
               }
    //Static initializers are separated as statements, the other new methods as members
    val (init,newmethods) = divide( (x: Jmemberdeclaration) => x.jstaticinitializerp, newmethods0)

    // Static initializer bodies are statements and go through separate_statements before the other
    // members are separated.
    val granewkerneltds0 = newkerneltds.separate_statements(typeh, init.map(_.jstaticinitializer), cdefs, gra1,
                                                            classmethodpairs.head._1._1, sepfuns)
    val gra1a = granewkerneltds0._1
    val newkerneltds0 = granewkerneltds0._2
    //Sep the new methods, if they are not empty
    val granewkerneltds = if (newmethods.isEmpty)
         (gra1a,  newkerneltds0)
       else
         // separate_members appends #METHOD or #CONSTR to the class name per member.
         newkerneltds0.separate_members(typeh, newmethods, cdefs, gra1a, classmethodpairs.head._1._1, sepfuns)
    val gra2 = granewkerneltds._1
    newkerneltds = granewkerneltds._2

    //*** main recursion
    newkerneltds.extendsubclasses(classmethodpairs.tail, typeh, subsuperhier, cdefs, gra2, sepfuns)
  }

  //Extends the kernel with the methods implemented in the classes until a fixpoint is reached
  def extend_tds(typeh : HashMap[String, List[String]], subsuperhier: HashMap[String, List[String]],
                 cdefs: HashMap[String, List[Jtypedeclaration]],
                 gra: List[(String, List[String])], sepfuns: Sepfuns) :
  (List[(String, List[String])], List[Jtypedeclaration])=
  {
    //Fetch for each class all implemented method names
    val classmethodpairs =  classes_impl_some_method(subsuperhier,
                                                     jtypedeclarationlist,
                                                     cdefs)
    //Add one method from each class and sep these new methods, and do this recursively
    //as long as there are new methods in the kernel
    val gratds = jtypedeclarationlist.extendsubclasses(classmethodpairs, typeh, subsuperhier, cdefs, gra, sepfuns)

    val gra1 = gratds._1

    val newkerneltds = gratds._2
    // Stops when a pass does not strictly raise the member count. Example: 40 members before and
    // 46 after starts another pass from 46; 46 before and 46 after ends. Each pass recomputes
    // classmethodpairs from the extended kernel.
    if(jtypedeclarationlist.membercount < newkerneltds.membercount)
      newkerneltds.extend_tds(typeh, subsuperhier, cdefs, gra1, sepfuns) //Fixpoint not reached, so try it again
    else    //Fixpoint reached
       (gra1, newkerneltds)
  }

  //======================================== Java Kernel fertig =========================================

  def interfaces_add_typedecls_if_necessary[A](intnamelist: List[String],
                                               tds:HashMap[String, List[Jtypedeclaration]],
                                               gra: List[(String, List[String])], actclassname: A) :
      (List[(String, List[String])],List[Jtypedeclaration]) =
      if(intnamelist.isEmpty)
        (gra,  jtypedeclarationlist)
      else {
        val gratds = jtypedeclarationlist.interfaces_add_typedecl_if_necessary(intnamelist.head, tds, gra)
        val gra1 = gratds._1
        val donetds1 = gratds._2
        donetds1.interfaces_add_typedecls_if_necessary(intnamelist.tail, tds, gra1, actclassname)
      }

 //same as kernel-check-...
  def interfaces_kernel_checkclasstd[A](curtd: Jtypedeclaration,
                                        tds:HashMap[String, List[Jtypedeclaration]],
                                        gra0: List[(String, List[String])], actclassname: A) : (List[(String, List[String])], List[Jtypedeclaration]) =
  {
    //Also check the classes on the implements-statement
    val supers0 = curtd.jclasssupers
    // Only the first identifier of each superclass and interface name is used as the lookup key.
    val supers = supers0.map(_.jtypename.jids.head.jstring)
    val imps0 = curtd.jclassimplements
    val imps = imps0.map(_.jtypename.jids.head.jstring)
    // Implemented interfaces first, then superclasses; only signatures are added, members are not
    // checked and the graph comes back unchanged.
    val gratds1 = jtypedeclarationlist.interfaces_add_typedecls_if_necessary(imps, tds, gra0, actclassname)
    val gra1 = gratds1._1
    val donetds1 = gratds1._2
    val gratds2 = donetds1.interfaces_add_typedecls_if_necessary(supers, tds, gra1, actclassname)
    val gra2 = gratds2._1
    val donetds2 = gratds2._2
    (gra2, donetds2)
  }

  //wie kernel_checkclasstd
  def interfaces_kernel_checkinttd[A](curtd: Jtypedeclaration,
                                      tds:HashMap[String, List[Jtypedeclaration]],
                                      gra: List[(String, List[String])], actclassname: A) :
    (List[(String, List[String])], List[Jtypedeclaration]) =
  {
    //Also check the classes on the extends-statement
    val extends0 = curtd.jextendsinterfaces
    val extendsval = extends0.map(_.jtypename.jids.head.jstring)
    val gratds = jtypedeclarationlist.interfaces_add_typedecls_if_necessary(extendsval, tds, gra, actclassname)
    val gra1 = gratds._1
    val donetds1 = gratds._2
    (gra1, donetds1)
  }

  // Lighter variant of kernel_check_td: only supertypes are pulled in, with no graph edges and no
  // walk through the body.
  def interfaces_kernel_check_td(curtd: Jtypedeclaration,
                                  tds:HashMap[String, List[Jtypedeclaration]],
                                  gra: List[(String, List[String])]) : (List[(String, List[String])], List[Jtypedeclaration]) =
  {
    println(lformat("currently checking ~A", jtdname(curtd)))
    if(curtd.jclassdeclarationp)
      jtypedeclarationlist.interfaces_kernel_checkclasstd(curtd, tds, gra, jtdname(curtd))
    else if (curtd.jinterfacedeclarationp)
      jtypedeclarationlist.interfaces_kernel_checkinttd(curtd, tds, gra, jtdname(curtd))
    else (gra, jtypedeclarationlist) //do nothing for the moment
  }

//here, the normal td of classname is added without extending it
//if classname is not found in the kernel, its declaration is taken from tds and checked recursively
  def interfaces_add_typedecl_if_necessary(classname: String, tds:HashMap[String, List[Jtypedeclaration]],
                                           gra: List[(String, List[String])]) : (List[(String, List[String])], List[Jtypedeclaration]) =
    // Unlike add_typedecl_if_necessary there is no test for the $ prefix or for predefined
    // classes; any name not in the kernel needs an entry in tds, else a Usererror is raised.
    if (jtypedeclarationlist.tds_contain_typedecl(classname))
      (gra,  jtypedeclarationlist)
     else {
         val decls = tds.getOrElse(classname, throw
             Usererror(List("-------------------------------------",
                            lformat("Declaration for ~A not found!", classname))))
         val decl = decls.head
         val newdecl = decl.get_typedecl_signature
         // The signature is prepended before the recursive check, so a cycle in the hierarchy ends
         // once the name is found in the kernel.
         val donetds1 = newdecl :: jtypedeclarationlist
         donetds1.interfaces_kernel_check_td(newdecl, tds, gra)
     }

  // For each interface name, looks up its subtypes in typeh, collects the supertypes of each
  // subtype from typehsupers, flattens and deduplicates them, and adds declarations for the
  // supertypes, then the subtypes. fail is evaluated only when a name has no entry in either map.
  def interfaces_complete_hier[A](inttdnames: List[A],
                                  typeh : HashMap[A, List[String]],
                                  typehsupers : HashMap[String, List[String]],
                                  tds : HashMap[String, List[Jtypedeclaration]],
                                  gra : List[(String, List[String])]) : (List[(String, List[String])], List[Jtypedeclaration]) =
  if (inttdnames.isEmpty)
    (gra,  jtypedeclarationlist)
  else {
    val subs = typeh.getOrElse(inttdnames.head, fail)

    println(lformat("interfaces-complete-hier: subs of ~A are ~A", inttdnames.head, subs) )
    // Example: subtypes [C, D] with C having supertypes [I, J] and D having [J] give [I, J, J]
    // before remove_duplicates and a single J after.
    val supers = remove_duplicates(mk_append(subs.map(x => typehsupers.getOrElse(x, fail))))
    println(lformat("interfaces-complete-hier: all supers are  ~A", supers) )

    // Supertypes are added before subtypes, and every name already in the kernel is skipped.
    val gratds = jtypedeclarationlist.interfaces_add_typedecls_if_necessary(supers:::subs,
                                                                            tds, gra, inttdnames.head)
    val gra1 = gratds._1
    val donetds1 = gratds._2
    donetds1.interfaces_complete_hier(inttdnames.tail, typeh, typehsupers, tds, gra1 )
}
}
