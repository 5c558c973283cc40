package kiv.java
import kiv.java.JavaConstrs.mkiteratefuncs
import kiv.java.JtypedeclarationList.toJtypedeclarationList
import kiv.java.JmemberdeclarationList.toJmemberdeclarationList
import kiv.java.JmodifierList.toJmodifierList
import kiv.basic.Brancherror
import kiv.fileio.file
import kiv.printer.prettyprint
import kiv.util.{basicfuns, hashfuns, primitive}
import kiv.util.primitive.set_equal
import kiv.util.hashfuns.graph_hierarchy
import scala.collection.mutable.HashMap

import checksecuritykernel.{isstaticfield, allsupers_eq_wf_wints, allsupers_i_eq_wf_wints, cex_in, cex_not_iex,
                            extends_eq, iex_in, os_catched, os_getcatcher_eq, subtype_eq}

/* auxiliary functions needed in check-rules */
trait CheckSecurityKernelJtypedeclarationList {
  // The self-type gives every method the list it is called on as jtypedeclarationlist. Some rules
  // are invoked on the kernel list and others on the checked list, so what the receiver stands for
  // changes from method to method; the comments below say which side each one is.
  this: JtypedeclarationList =>

  /**
   * Folds the receiver into hash, keyed by javafct.jtdname of each declaration. Each head and the
   * map from the previous step go to hashtableattach, then the fold recurses on the tail; an empty
   * list returns the map reached so far. Values are lists, so one name can carry more than one
   * declaration, and lookups elsewhere in this trait take only the head.
   */
  def build_classdef_hashtable_h(hash : HashMap[String, List[Jtypedeclaration]]): HashMap[String, List[Jtypedeclaration]] = 
  jtypedeclarationlist match {
    case List() => hash
    case c :: r => {val name = javafct.jtdname(c)
                    r.build_classdef_hashtable_h(hashfuns.hashtableattach(name, c, hash))}
  }

  /**
   * Starts the fold from a new empty HashMap, so each call yields a fresh table of the shape the
   * rules later read as tdsclassdefs and kernelclassdefs.
   */
  def build_classdef_hashtable: HashMap[String, List[Jtypedeclaration]] =
  jtypedeclarationlist.build_classdef_hashtable_h(new HashMap())


  def makepairsimplint: List[(String, List[String])] = 
  jtypedeclarationlist match {
    case List() => List()
    case c :: r  =>
      // Interface declarations add no pair, but the recursion still continues past them to the
      // rest of the list.
      if (c.jinterfacedeclarationp) r.makepairsimplint
      else { val impls = c.jclassimplements
             val implnames = impls.map(x => x.jtypename).map(x => x.jids.head.jstring)
             List((javafct.jtype2classname(c.jclassdeclname), implnames )) ::: r.makepairsimplint}
  }

  /**
   * Builds the pair of hierarchy tables for the receiver. graph_hierarchy turns the collected
   * sub/super pairs into two tables. The result puts graph_hierarchy's second table first and its
   * first table (named supersubhash) second, so a caller reading ._2 gets supersubhash.
   */
  def build_type_hierarchy(followints : Boolean): (HashMap[String, List[String]],HashMap[String,List[String]]) = {
    // Declarations are split by jclassdeclarationp and jinterfacedeclarationp; a declaration
    // matching neither contributes no pairs.
    val cladecls = jtypedeclarationlist.filter(_.jclassdeclarationp)
    val clapairssubsuper = cladecls.map(x => x.makepairssubsupercla)    

    val intdecls = jtypedeclarationlist.filter(_.jinterfacedeclarationp)
    val intpairssubsuper = intdecls.map(x => x.makepairssubsupersint)

    // With followints false no class-to-interface pairs enter the graph; only class supers and
    // interface supers do.
    val intpairsimplint = if (followints) cladecls.makepairsimplint
                          else List()

    // Pairs are concatenated in this order: class super pairs, then the class-implements pairs,
    // then interface super pairs.
    val pairssubsuper = (clapairssubsuper ::: intpairsimplint) ::: intpairssubsuper
    val th = graph_hierarchy(pairssubsuper)
    val typeh = th._2
    val supersubhash = th._1

    (typeh, supersubhash)
  }

  /**
   * Selects the interfaces of the receiver through primitive.mapremove. The function returns the
   * declaration itself for a top-level interface and calls basicfuns.fail for classes, anonymous
   * classes, local classes and local interfaces. A declaration that javafct.is_junktd reports as
   * junk also goes to fail, while any other kind raises kivthrow with the declaration printed in
   * the message.
   */
  def getallinterfaces: List[Jtypedeclaration] = 
    primitive.mapremove((td: Jtypedeclaration) => td match {
      case c:Jclassdeclaration => basicfuns.fail
      case i:Jinterfacedeclaration => td
      case ac:Janonclassdeclaration => basicfuns.fail
      case lc:Jlocalclassdeclaration => basicfuns.fail
      case li:Jlocalinterfacedeclaration => basicfuns.fail
      case junk => {if (javafct.is_junktd(junk)) basicfuns.fail
                    else basicfuns.kivthrow(prettyprint.lformat("getAllInterfaces: Unknown type declaration ~%~A", junk))}
    }, jtypedeclarationlist)

  /**
   * Mirror of getallinterfaces that returns Jclassdeclaration entries and calls basicfuns.fail for
   * interfaces, anonymous classes, local classes and local interfaces. Unknown kinds that are not
   * junk raise kivthrow, so the class-based rules below see only top-level class declarations.
   */
  def getallclasses: List[Jtypedeclaration] = 
    primitive.mapremove((td: Jtypedeclaration) => td match {
      case c:Jclassdeclaration => td
      case i:Jinterfacedeclaration => basicfuns.fail
      case ac:Janonclassdeclaration => basicfuns.fail
      case lc:Jlocalclassdeclaration => basicfuns.fail
      case li:Jlocalinterfacedeclaration => basicfuns.fail
      case junk => {if (javafct.is_junktd(junk)) basicfuns.fail
                    else basicfuns.kivthrow(prettyprint.lformat("getAllClasses: Unknown type declaration ~%~A", junk))}
    }, jtypedeclarationlist)


  /**
   * Linear search by name. It compares td with javafct.jtdname of each declaration by string
   * equality and returns true at the first match, and an empty list gives false. Rules call it on
   * getallclasses or getallinterfaces results to ask whether a name is a class or an interface on
   * one side.
   */
  def isinlistoftds(td : String) : Boolean = 
    jtypedeclarationlist match {
      case List() => false
      case c :: r => if (td == javafct.jtdname(c)) true 
                     else r.isinlistoftds(td)
    }


  /**
   * True only when the static type of the call target names an interface of the receiver and that
   * interface's body declares the called method. The name is the first identifier of the target's
   * type name. thekerneltd is not read. iex_method, ik_smethod_eq and ik_method_eq call this on
   * the kernel list with the kernel table.
   */
  def existsinterfacewithexpressiontype[A](theexpression : Jexpression,
                                            thekerneltd : A,
                                            tdsclassdefs : HashMap[String, List[Jtypedeclaration]]) : Boolean = {
    val allinterfaces = jtypedeclarationlist.getallinterfaces
    val interfacename = theexpression.jexpr.jtype.jtypename.jids.head.jstring
    // check if name of expressiontype coincides with some interface
    val isinterface = allinterfaces.isinlistoftds(interfacename)
    // The table lookup runs only after isinterface holds; taking head of the getOrElse result
    // means the name must have an entry in tdsclassdefs whenever it is an interface of the
    // receiver.
    val containsmethoddecl = if (isinterface) (tdsclassdefs getOrElse (interfacename,Nil)).head.jinterfacebody.containsthemethoddecl(theexpression.jmethoddecl)
                             else false
    isinterface && containsmethoddecl
  }


  /**
   * Returns the first declaration of the receiver for which ismethodinclass accepts the method
   * name and parameter list, and calls basicfuns.fail on an empty list. ik_getm asks
   * hastdwithmethoddecl first and calls this only after a hit, so the search ends at the same
   * declaration the test found.
   */
  def gettdwithmethoddecl(methodname : String, tys : List[Jparameter]): Jtypedeclaration =
    jtypedeclarationlist match {
      case List() => basicfuns.fail
      case c :: r => if (c.ismethodinclass(methodname,tys)) c
                     else r.gettdwithmethoddecl(methodname, tys)
    }

  /**
   * Boolean twin of gettdwithmethoddecl: the same head-first search with ismethodinclass,
   * returning true at the first match and false on an empty list.
   */
  def hastdwithmethoddecl(methodname : String, tys : List[Jparameter]): Boolean =
    jtypedeclarationlist match {
      case List() => false
      case c :: r => if (c.ismethodinclass(methodname,tys)) true
                     else r.hastdwithmethoddecl(methodname, tys)
    }


  /* EXTENDS_EQ */

  def extends_eq_h(thekernelclasses : List[Jtypedeclaration], 
                   tdsclassdefs : HashMap[String, List[Jtypedeclaration]]) : Boolean =  {
    // Walks thekernelclasses in order and asks each one doextendseqcheck against the receiver list
    // and tdsclassdefs. It recurses on the rest only after a pass, so the first failing class ends
    // the walk with false, and an empty list gives true.
    val res = thekernelclasses match {
      case List() => true
      case c :: r => { if (c.doextendseqcheck(jtypedeclarationlist, tdsclassdefs)) jtypedeclarationlist.extends_eq_h(r, tdsclassdefs)
                       else false }
    }
    res
  }

  /* IK (IMPLEMENTSKERNEL) */

  /* IEX_IK */

  def do_iex_ik_methodcall[A](kerneltds : List[Jtypedeclaration], 
                              currenttd : A, theexpression : Jexpression) : Boolean = {
    val classname = theexpression.jexpr.jtype.jtypename.jids.head.jstring
    // check if name of expressiontype coincides with some tdsinterface
    val isinterface = jtypedeclarationlist.getallinterfaces.isinlistoftds(classname)
    if (isinterface) kerneltds.getallinterfaces.isinlistoftds(classname)
    else true
  }

  def do_iex_ik_newexpr[A](kerneltds : List[Jtypedeclaration],
                           currenttd : A, theexpression : Jexpression) : Boolean = {
    // Same interface test for a new expression, but the name is the class of the constructor
    // declaration, taken through javafct.jtype2classname instead of from a target expression's
    // type.
    val classname = javafct.jtype2classname(theexpression.jconstrdecl.jcd_name)
    // check if name of expressiontype coincides with some tdsinterface
    val isinterface = jtypedeclarationlist.getallinterfaces.isinlistoftds(classname)
    if (isinterface) kerneltds.getallinterfaces.isinlistoftds(classname)
    else true
  }

  def do_iex_ik_sfieldaccess[A](kerneltds : List[Jtypedeclaration],
                                currenttd : A, theexpression : Jexpression) : Boolean = {
    // Same interface test for a field access, naming the type of the accessed object expression.
    // iex_ik also routes assignments here with the left-hand side, so the name then comes from
    // that side's inner expression type.
    val classname = theexpression.jexpr.jtype.jtypename.jids.head.jstring
    val isinterface = jtypedeclarationlist.getallinterfaces.isinlistoftds(classname)
    if (isinterface) kerneltds.getallinterfaces.isinlistoftds(classname)
    else true
  }

  def do_iex_ik_arrayinit[A](kerneltds : List[Jtypedeclaration],
                             currenttd: A, theexpression : Jexpression) : Boolean = 
    // Only an initializer whose own type satisfies jclasstypep is checked, by the first identifier
    // of that type's name; any other type passes at once.
    if (theexpression.jtype.jclasstypep) {
      val classname = theexpression.jtype.jtypename.jids.head.jstring
      val isinterface = jtypedeclarationlist.getallinterfaces.isinlistoftds(classname)
      if (isinterface) kerneltds.getallinterfaces.isinlistoftds(classname)
      else true
    }
    else true

  def do_iex_ik_newarray[A](kerneltds : List[Jtypedeclaration],
                            currenttd: A, theexpression : Jexpression) : Boolean =
    // Same as do_iex_ik_arrayinit for a new-array expression: a type that is not a class type
    // passes, and a class type must not name a checked interface that the kernel lacks.
    if (theexpression.jtype.jclasstypep) {
      val classname = theexpression.jtype.jtypename.jids.head.jstring
      val isinterface = jtypedeclarationlist.getallinterfaces.isinlistoftds(classname)
      if (isinterface) kerneltds.getallinterfaces.isinlistoftds(classname)
      else true
    }
    else true

  def iex_ik[A](kerneltds : List[Jtypedeclaration], currenttd : A, 
                theexpression : Jexpression) : Boolean =
    // Dispatches IEX_IK on the expression kind. Method calls, new expressions, field accesses,
    // array initializers and new-array expressions go to their own helper. Assignments reuse the
    // field-access helper on their left operand, and every other kind passes.
    theexpression match {
      case m:Jmethodcall => jtypedeclarationlist.do_iex_ik_methodcall(kerneltds: List[Jtypedeclaration], currenttd: A, theexpression )
      case n:Jnewexpr => jtypedeclarationlist.do_iex_ik_newexpr(kerneltds: List[Jtypedeclaration], currenttd , theexpression )
      case f:Jfieldaccess => jtypedeclarationlist.do_iex_ik_sfieldaccess(kerneltds,currenttd , theexpression )
      case a:Jarrayinitexpr => jtypedeclarationlist.do_iex_ik_arrayinit(kerneltds,currenttd , theexpression )
      case na:Jnewarrayexpr => jtypedeclarationlist.do_iex_ik_newarray(kerneltds,currenttd , theexpression )
      case ae:Jassignexpr => jtypedeclarationlist.do_iex_ik_sfieldaccess(kerneltds,currenttd , ae.jexpr1 )
      case e => true 
    }

  /* IK method: */
  def iex_method[A](tds : List[Jtypedeclaration], 
                    currenttd : A, theexpression : Jexpression,
                    kernelclassdefs :  HashMap[String, List[Jtypedeclaration]]) : Boolean = {
    // Rule from the IK method group, run on the kernel list with tds as the checked list. Only
    // calls whose target has a class type and whose method declaration is not a constructor are
    // checked; everything else passes.
    if (theexpression.jexpr.jtype.jclasstypep && !theexpression.jmethoddecl.jconstructordeclarationp) {
    // A static invocation mode makes the combined test below false, so static calls pass.
    val isnonstaticinvmode = !theexpression.jimode.jstaticmodep
    // check first: type of E is not Interface, but class type
    val isnotinterfacemode = !jtypedeclarationlist.existsinterfacewithexpressiontype(theexpression, currenttd, kernelclassdefs)
    // if E.jtype doesn't name an interface of tds, this check is superfluous
    val interfaceexists = tds.getallinterfaces.isinlistoftds(theexpression.jexpr.jtype.jtypename.jids.head.jstring)
    val res = if (isnonstaticinvmode && isnotinterfacemode && interfaceexists) {
                jtypedeclarationlist.getallinterfaces.isinlistoftds(theexpression.jexpr.jtype.jtypename.jids.head.jstring)}
              else true
    res
    }
    else true 
  }

  /* IK static method:*/
  def ik_smethod_eq[A, B, C](tds : List[Jtypedeclaration], thekerneltd : A,
                             theexpression : Jexpression,
                             tdsclassdefs : HashMap[String, List[Jtypedeclaration]],
                             kernelclassdefs :  HashMap[String, List[Jtypedeclaration]], 
                             thpairtds : (B, HashMap[String,List[String]]),
                             thpairkerneltds : (C, HashMap[String,List[String]])) : Boolean = {
    // IK static-method rule, run on the kernel list. Calls through a kernel interface that
    // declares the method, and constructor declarations, pass. For the rest, a method whose
    // modifiers are static must satisfy checkmethodequal with tds first and the kernel second,
    // plus both tables and both hierarchy pairs; non-static methods pass.
    if (! jtypedeclarationlist.existsinterfacewithexpressiontype(theexpression, thekerneltd, kernelclassdefs) &&
        !theexpression.jmethoddecl.jconstructordeclarationp) {
      val isstaticmethod = theexpression.jmethoddecl.jmd_modifiers.isstatictype
      val res = if (isstaticmethod) theexpression.checkmethodequal(tds, jtypedeclarationlist, tdsclassdefs, kernelclassdefs, thpairtds, thpairkerneltds) 
                else true
      if (isstaticmethod) res 
      else true
    }
    else true
  }

  /* CONSTRUCTORS:*/
  def ik_constr_getconstr[A, B](tds : A, thekerneltd : B,
                                theexpression : Jexpression,
                                tdsclassdefs : HashMap[String, List[Jtypedeclaration]],
                                kernelclassdefs : HashMap[String, List[Jtypedeclaration]]) : Boolean =  {
    // Constructor rule, run on the kernel list with the constructed class name from
    // jtype2classname. When the kernel has a class of that name, the constructor matching the
    // expression's declaration is found by searchclassforconstructor in both the kernel class and
    // the checked class of that name. Their blocks must be equal under ==, and classes outside the
    // kernel pass.
    if (jtypedeclarationlist.getallclasses.isinlistoftds(javafct.jtype2classname(theexpression.jconstrdecl.jcd_name))) {
      val therealkerneltd  = (kernelclassdefs getOrElse (javafct.jtype2classname(theexpression.jconstrdecl.jcd_name),Nil)).head

      val thekernelconstructordecl = theexpression.jconstrdecl
      val thekernelconstructordeclreal = therealkerneltd.searchclassforconstructor(thekernelconstructordecl)

      val thekernelconstructorbody = thekernelconstructordeclreal.jcd_block

      // The checked class is searched with the same declaration taken from the expression as the
      // kernel class was, so both sides look for the same constructor.
      val thetdsclass    = (tdsclassdefs getOrElse (javafct.jtype2classname(theexpression.jconstrdecl.jcd_name),Nil)).head
      val thetdconstructordecl = thetdsclass.searchclassforconstructor(thekernelconstructordecl)
      val thetdconstructorbody = thetdconstructordecl.jcd_block
      (thekernelconstructorbody == thetdconstructorbody)
    }
    else true
  }

  /* GETM: */
  def ik_getm[A, B](kerneltds : List[Jtypedeclaration],
                    thekerneltd : Jtypedeclaration,
                    theexpression : Jexpression, 
                    thpairtds : (A, HashMap[String,List[String]]),
                    thpairkerneltds : (B, HashMap[String,List[String]]),
                    tdsclassdefs : HashMap[String, List[Jtypedeclaration]],
                    kernelclassdefs : HashMap[String, List[Jtypedeclaration]]) : Boolean = {
    // GETM rule, run on the checked list. Only non-constructor calls whose target has a class type
    // are checked. The first identifier N of the target's static type is tested against the
    // checked classes and the checked interfaces.
    if (!theexpression.jmethoddecl.jconstructordeclarationp && theexpression.jexpr.jtype.jclasstypep) { 
      val alltdsclasses = jtypedeclarationlist.getallclasses
      val alltdsinterfaces = jtypedeclarationlist.getallinterfaces
      // statictype in tdsclasses?
      val isinclassesoftds = alltdsclasses.isinlistoftds(theexpression.jexpr.jtype.jtypename.jids.head.jstring)
      val isininterfacesoftds = alltdsinterfaces.isinlistoftds(theexpression.jexpr.jtype.jtypename.jids.head.jstring)
      // This lookup runs for every checked call, whatever the two tests above gave, so
      // tdsclassdefs must hold an entry for N at this point.
      val thestatictype = (tdsclassdefs getOrElse (theexpression.jexpr.jtype.jtypename.jids.head.jstring,Nil)).head
      // test whether some kernel class declares the method
      val haskerneltdthemethoddecl = kerneltds.getallclasses.hastdwithmethoddecl(theexpression.jmethoddecl.jmd_name, theexpression.jmethoddecl.jmd_params) 
      // The kernel class found by name and parameters, or thekerneltd (the current declaration, as
      // iterateexpr passes it) when no kernel class declares the method.
      val themethodkerneltd = if (haskerneltdthemethoddecl)
                                 kerneltds.getallclasses.gettdwithmethoddecl(theexpression.jmethoddecl.jmd_name, theexpression.jmethoddecl.jmd_params)
                              else thekerneltd
      // checkmethodequal runs, checked list first, only when a kernel class declares the method
      // and N is a checked class; otherwise methodisequal is false.
      val methodisequal = if(haskerneltdthemethoddecl && isinclassesoftds) theexpression.checkmethodequal(jtypedeclarationlist,
                                                                                                          kerneltds, tdsclassdefs, kernelclassdefs,
                                                                                                          thpairtds, thpairkerneltds) 
                          else false

      // subtype is issubtype of the declaring kernel class against N's checked declaration under
      // the checked pair thpairtds; it is false when no kernel class declares the method.
      val subtype = if (haskerneltdthemethoddecl)
                       themethodkerneltd.issubtype(thestatictype, thpairtds)
                    else false

      // Decides only when N is both a checked interface and a checked class; otherwise the call
      // passes. Within that case, false comes only from subtype holding while the methods differ.
      // Subtype true with equal false gives false, subtype true with equal true gives true, and
      // subtype false gives true.
      val res = if (isininterfacesoftds && isinclassesoftds) 
                  if (subtype && methodisequal) true 
                  else !(subtype)
                else true
      res
    }
    else true
  }

  /* method equal:*/
  def ik_method_eq[A, B, C](kerneltds : List[Jtypedeclaration],
                            thekerneltd : A,
                            theexpression : Jexpression,
                            tdsclassdefs : HashMap[String, List[Jtypedeclaration]],
                            kernelclassdefs : HashMap[String, List[Jtypedeclaration]], 
                            thpairtds : (B, HashMap[String,List[String]]),
                            thpairkernel : (C, HashMap[String,List[String]])) : Boolean = {
    // Method-equality rule, run on the checked list. Calls through a kernel interface declaring
    // the method, static-mode calls and constructor declarations pass. Every other call must
    // satisfy checkmethodequal with the checked list first and kerneltds second, the same order
    // ik_smethod_eq and ik_getm use.
    if (!(kerneltds.existsinterfacewithexpressiontype(theexpression, thekerneltd, kernelclassdefs) 
          || theexpression.jimode.jstaticmodep
          || theexpression.jmethoddecl.jconstructordeclarationp) 
   ) {
      val res = theexpression.checkmethodequal(jtypedeclarationlist, kerneltds,
                                               tdsclassdefs, kernelclassdefs,
                                               thpairtds, thpairkernel)
      res
    }
    else true
  }

  /* S_STATIC_SUPER_01 */
  def ik_s_static_super_01(tds : List[Jtypedeclaration],
                           theexpression : Jexpression,
                           currenttd : Jtypedeclaration,
                           tdsclassdefs : HashMap[String, List[Jtypedeclaration]],
                           kernelclassdefs : HashMap[String, List[Jtypedeclaration]]) : Boolean = {
    // S_STATIC_SUPER_01, run on the kernel list with tds as the checked list. The name N depends
    // on the expression kind: the target's static type for method calls and field accesses, and
    // the constructor's class for new expressions. Any other kind throws Brancherror, so callers
    // pass only these three kinds.
    val allkernelclasses = jtypedeclarationlist.getallclasses
    val alltdsclasses = tds.getallclasses
    val isinlistoftds = if (theexpression.jmethodcallp) alltdsclasses.isinlistoftds(theexpression.jexpr.jtype.jtypename.jids.head.jstring)
                        else if (theexpression.jnewexprp) alltdsclasses.isinlistoftds(javafct.jtype2classname(theexpression.jconstrdecl.jcd_name))
                        else if (theexpression.jfieldaccessp) alltdsclasses.isinlistoftds(theexpression.jexpr.jtype.jtypename.jids.head.jstring)
                        else throw new Brancherror()
    val classexists = isinlistoftds // same as s_static_eq
    // When N is a checked class its declaration is fetched from tdsclassdefs by the same
    // kind-dependent name. Otherwise currenttd is used, which the later steps never compare
    // because classexists is false.
    val thetdstd = if (classexists) {
                    (if (theexpression.jmethodcallp) tdsclassdefs getOrElse (theexpression.jexpr.jtype.jtypename.jids.head.jstring,Nil)
                     else if (theexpression.jnewexprp) tdsclassdefs getOrElse (javafct.jtype2classname(theexpression.jconstrdecl.jcd_name),Nil)
                     else if (theexpression.jfieldaccessp) tdsclassdefs getOrElse (theexpression.jexpr.jtype.jtypename.jids.head.jstring,Nil)
                     else throw new Brancherror()
                    ).head}
                   else currenttd
    // Only the first entry of jclasssupers is examined: the rule goes on when N has at least one
    // super and that first super is itself a checked class. A class with no supers, or whose first
    // super lies outside tds, passes.
    val existssuperclass = if (classexists && (!thetdstd.jclasssupers.isEmpty))
                              alltdsclasses.isinlistoftds(thetdstd.jclasssupers.head.jtypename.jids.head.jstring)
                           else false
    // The kernel declaration of N is fetched only when existssuperclass holds, from
    // kernelclassdefs under the same name as on the checked side.
    val thekerneltd = if (existssuperclass) {
                          (if (theexpression.jmethodcallp) kernelclassdefs getOrElse (theexpression.jexpr.jtype.jtypename.jids.head.jstring,Nil)
                           else if (theexpression.jnewexprp) kernelclassdefs getOrElse (javafct.jtype2classname(theexpression.jconstrdecl.jcd_name),Nil)
                           else if (theexpression.jfieldaccessp) kernelclassdefs getOrElse (theexpression.jexpr.jtype.jtypename.jids.head.jstring,Nil)
                           else throw new Brancherror()
                          ).head}
                      else currenttd

    val thetdssuperclasses = thetdstd.jclasssupers
    val thekernelsuperclasses = thekerneltd.jclasssupers
    // The full super lists of the checked and kernel declarations of N are compared with
    // set_equal, not just their first entries.
    val res = if (existssuperclass) set_equal(thetdssuperclasses, thekernelsuperclasses)
              else true
    res
  }

  /* S_STATIC_SUPER_02 */
  def ik_s_static_super_02(kerneltds : List[Jtypedeclaration],
                           currenttd : Jtypedeclaration,
                           theexpression : Jexpression,
                           tdsclassdefs : HashMap[String, List[Jtypedeclaration]]) : Boolean = {
    // if class has superclasses, then they have to be part of the original kernel
    val allkernelclasses = kerneltds.getallclasses
    // S_STATIC_SUPER_02, run on the checked list. It finds N and its checked declaration the same
    // way as ik_s_static_super_01, including the Brancherror for other expression kinds.
    val alltdsclasses = jtypedeclarationlist.getallclasses
    val isinlistoftds = if (theexpression.jmethodcallp) alltdsclasses.isinlistoftds(theexpression.jexpr.jtype.jtypename.jids.head.jstring)
                        else if (theexpression.jnewexprp) alltdsclasses.isinlistoftds(javafct.jtype2classname(theexpression.jconstrdecl.jcd_name))
                        else if (theexpression.jfieldaccessp) alltdsclasses.isinlistoftds(theexpression.jexpr.jtype.jtypename.jids.head.jstring)
                        else throw new Brancherror()
    val classexists = isinlistoftds // same as s_static_eq
    val thetdstd = if (classexists) {
                    (if (theexpression.jmethodcallp) tdsclassdefs getOrElse (theexpression.jexpr.jtype.jtypename.jids.head.jstring,Nil)
                     else if (theexpression.jnewexprp) tdsclassdefs getOrElse (javafct.jtype2classname(theexpression.jconstrdecl.jcd_name),Nil)
                     else if (theexpression.jfieldaccessp) tdsclassdefs getOrElse (theexpression.jexpr.jtype.jtypename.jids.head.jstring,Nil)
                     else throw new Brancherror()
                    ).head}
                   else currenttd
    val existssuperclass = if (classexists && (!thetdstd.jclasssupers.isEmpty))
                              alltdsclasses.isinlistoftds(thetdstd.jclasssupers.head.jtypename.jids.head.jstring)
                           else false
    // When N's first super is a checked class, that super's name must also be a kernel class.
    // Example: tds class B whose first super is A, with A a tds class, gives true exactly when the
    // kernel lists a class A. Without such a first super the expression passes.
    val res = if (existssuperclass) allkernelclasses.isinlistoftds(thetdstd.jclasssupers.head.jtypename.jids.head.jstring)
              else true
    res
  }

  /* STAT_INIT_03 */
  def ik_stat_init_03(kerneltds : List[Jtypedeclaration],
                      currenttd : Jtypedeclaration,
                      theexpression : Jexpression,
                      tdsclassdefs : HashMap[String, List[Jtypedeclaration]],
                      kernelclassdefs : HashMap[String, List[Jtypedeclaration]]) : Boolean = {
    // STAT_INIT_03, run on the checked list. For a checked class N, the kernel declaration is
    // taken from kernelclassdefs, then the checked declaration is fetched again under the kernel
    // declaration's own name from javafct.jtdname.
    val allkernelclasses = kerneltds.getallclasses
    val alltdsclasses = jtypedeclarationlist.getallclasses
    val isinlistoftds = if (theexpression.jmethodcallp) alltdsclasses.isinlistoftds(theexpression.jexpr.jtype.jtypename.jids.head.jstring)
                        else if (theexpression.jnewexprp) alltdsclasses.isinlistoftds(javafct.jtype2classname(theexpression.jconstrdecl.jcd_name))
                        else if (theexpression.jfieldaccessp) alltdsclasses.isinlistoftds(theexpression.jexpr.jtype.jtypename.jids.head.jstring)
                        else throw new Brancherror()
    val classexists = isinlistoftds // same as s_static_eq
    val thekerneltd = if (classexists) {
                        (if (theexpression.jmethodcallp) kernelclassdefs getOrElse (theexpression.jexpr.jtype.jtypename.jids.head.jstring,Nil)
                         else if (theexpression.jnewexprp) kernelclassdefs getOrElse (javafct.jtype2classname(theexpression.jconstrdecl.jcd_name),Nil)
                         else if (theexpression.jfieldaccessp) kernelclassdefs getOrElse (theexpression.jexpr.jtype.jtypename.jids.head.jstring,Nil)
                         else throw new Brancherror()
                        ).head}
                      else currenttd
    // The checked class's static initializers decide. None at all passes, whatever the kernel has.
    // Otherwise the list must be set_equal to the kernel class's static initializers, so a checked
    // class carrying an initializer that the kernel version lacks fails.
    if (classexists){
      val thetdsclass  = (tdsclassdefs getOrElse (javafct.jtdname(thekerneltd),Nil)).head
      val thestaticinitializers = thetdsclass.jclassbody.getstaticinitializer
      val isempty = thestaticinitializers.isEmpty
      val isstatinitinkernel = if(isempty) true
                               else set_equal(thestaticinitializers, thekerneltd.jclassbody.getstaticinitializer)
      if (isempty) true
      else isstatinitinkernel 
    }
    else true
  }

  /* STAT_INIT_04 */
  def ik_stat_init_04(kerneltds : List[Jtypedeclaration],
                      currenttd : Jtypedeclaration,
                      theexpression : Jexpression,
                      tdsclassdefs : HashMap[String, List[Jtypedeclaration]],
                      kernelclassdefs : HashMap[String, List[Jtypedeclaration]]) : Boolean = {
    // STAT_INIT_04, the interface form of ik_stat_init_03, run on the checked list. N must be an
    // interface of tds, and bodies are read with jinterfacebody on the checked side and getbody on
    // the kernel side.
    val allkernelinterfaces = kerneltds.getallinterfaces
    val alltdsinterfaces = jtypedeclarationlist.getallinterfaces
    val isinlistoftds = if (theexpression.jmethodcallp) alltdsinterfaces.isinlistoftds(theexpression.jexpr.jtype.jtypename.jids.head.jstring)
                        else if (theexpression.jnewexprp) alltdsinterfaces.isinlistoftds(javafct.jtype2classname(theexpression.jconstrdecl.jcd_name))
                        else if (theexpression.jfieldaccessp) alltdsinterfaces.isinlistoftds(theexpression.jexpr.jtype.jtypename.jids.head.jstring)
                        else throw new Brancherror()
    val interfaceexists = isinlistoftds 
    val thekerneltd = if (interfaceexists) {
                        (if (theexpression.jmethodcallp) kernelclassdefs getOrElse (theexpression.jexpr.jtype.jtypename.jids.head.jstring,Nil)
                         else if (theexpression.jnewexprp) kernelclassdefs getOrElse (javafct.jtype2classname(theexpression.jconstrdecl.jcd_name),Nil)
                         else if (theexpression.jfieldaccessp) kernelclassdefs getOrElse (theexpression.jexpr.jtype.jtypename.jids.head.jstring,Nil)
                         else throw new Brancherror()
                        ).head}
                      else currenttd
    // As for classes, an interface with no static initializers in tds passes; otherwise its
    // initializers must be set_equal to the kernel's.
    if (interfaceexists){
      val thetdsinterface  = (tdsclassdefs getOrElse (javafct.jtdname(thekerneltd),Nil)).head
      val thestaticinitializers = thetdsinterface.jinterfacebody.getstaticinitializer
      val isempty = thestaticinitializers.isEmpty
      val isstatinitinkernel = if(isempty) true
                               else set_equal(thestaticinitializers, thekerneltd.getbody.getstaticinitializer)
      if (isempty) true
      else isstatinitinkernel 
    }
    else true
  }

  /* STATIC_EQ */
  def ik_static_eq(tds : List[Jtypedeclaration],
                   currenttd : Jtypedeclaration,
                   theexpression : Jexpression,
                   tdsclassdefs : HashMap[String, List[Jtypedeclaration]],
                   kernelclassdefs : HashMap[String, List[Jtypedeclaration]] 
)  : Boolean = {
    // STATIC_EQ, run on the kernel list with tds as the checked list. N is picked by expression
    // kind as in the super rules. When N is a checked class, the kernel and checked declarations
    // of N are fetched, and dostaticeqcheck on the kernel declaration decides, given all checked
    // classes and the checked declaration.
    val allkernelclasses = jtypedeclarationlist.getallclasses
    val alltdsclasses = tds.getallclasses
    val isinlistoftds = if (theexpression.jmethodcallp) alltdsclasses.isinlistoftds(theexpression.jexpr.jtype.jtypename.jids.head.jstring)
                        else if (theexpression.jnewexprp) alltdsclasses.isinlistoftds(javafct.jtype2classname(theexpression.jconstrdecl.jcd_name))
                        else if (theexpression.jfieldaccessp) alltdsclasses.isinlistoftds(theexpression.jexpr.jtype.jtypename.jids.head.jstring)
                        else throw new Brancherror()
    val classexists = isinlistoftds // cheaper and same as classexists = (existsclassnametd) 
    val thekerneltd = if (classexists) {
                        (if (theexpression.jmethodcallp) kernelclassdefs getOrElse (theexpression.jexpr.jtype.jtypename.jids.head.jstring,Nil)
                         else if (theexpression.jnewexprp) kernelclassdefs getOrElse (javafct.jtype2classname(theexpression.jconstrdecl.jcd_name),Nil)
                         else if (theexpression.jfieldaccessp) kernelclassdefs getOrElse (theexpression.jexpr.jtype.jtypename.jids.head.jstring,Nil)
                         else throw new Brancherror()
                          ).head
                      } // get first where names equal
                      else currenttd
    val thetdstd = if (classexists) {
                    (if (theexpression.jmethodcallp) tdsclassdefs getOrElse (theexpression.jexpr.jtype.jtypename.jids.head.jstring,Nil)
                     else if (theexpression.jnewexprp) tdsclassdefs getOrElse (javafct.jtype2classname(theexpression.jconstrdecl.jcd_name),Nil)
                     else if (theexpression.jfieldaccessp) tdsclassdefs getOrElse (theexpression.jexpr.jtype.jtypename.jids.head.jstring,Nil)
                     else throw new Brancherror()
                    ).head}
                   else currenttd
    val res = if (classexists) thekerneltd.dostaticeqcheck(alltdsclasses, thetdstd)
              else true
    res
  }

  /* STATIC_EQ_INTERFACE */
  def ik_static_eq_int(tds : List[Jtypedeclaration],
                       currenttd : Jtypedeclaration,
                       theexpression : Jexpression,
                       tdsclassdefs : HashMap[String, List[Jtypedeclaration]],
                       kernelclassdefs : HashMap[String, List[Jtypedeclaration]]) : Boolean = {
    // STATIC_EQ_INTERFACE, the interface form of ik_static_eq, also run on the kernel list. N must
    // be an interface of tds, and dostaticeqintcheck on the kernel declaration of N decides
    // against all checked interfaces and N's checked declaration.
    val alltdsinterfaces = tds.getallinterfaces
    val allkernelinterfaces = jtypedeclarationlist.getallinterfaces
    val isinlistoftds = if (theexpression.jmethodcallp) alltdsinterfaces.isinlistoftds(theexpression.jexpr.jtype.jtypename.jids.head.jstring)
                        else if (theexpression.jnewexprp) alltdsinterfaces.isinlistoftds(javafct.jtype2classname(theexpression.jconstrdecl.jcd_name))
                        else if (theexpression.jfieldaccessp) alltdsinterfaces.isinlistoftds(theexpression.jexpr.jtype.jtypename.jids.head.jstring)
                        else throw new Brancherror()
    val interfaceexists = isinlistoftds // cheaper and same as classexists = (existsclassnametd) 
    val thekernelinterface = if (interfaceexists) {
                              (if (theexpression.jmethodcallp) kernelclassdefs getOrElse (theexpression.jexpr.jtype.jtypename.jids.head.jstring,Nil)
                               else if (theexpression.jnewexprp) kernelclassdefs getOrElse (javafct.jtype2classname(theexpression.jconstrdecl.jcd_name),Nil)
                               else if (theexpression.jfieldaccessp) kernelclassdefs getOrElse (theexpression.jexpr.jtype.jtypename.jids.head.jstring,Nil)
                               else throw new Brancherror()
                              ).head}
                             else currenttd

    val thetdsinterface = if (interfaceexists) {
                            (if (theexpression.jmethodcallp) tdsclassdefs getOrElse (theexpression.jexpr.jtype.jtypename.jids.head.jstring,Nil)
                             else if (theexpression.jnewexprp) tdsclassdefs getOrElse (javafct.jtype2classname(theexpression.jconstrdecl.jcd_name),Nil)
                             else if (theexpression.jfieldaccessp) tdsclassdefs getOrElse (theexpression.jexpr.jtype.jtypename.jids.head.jstring,Nil)
                             else throw new Brancherror()
                            ).head}
                          else currenttd
    val res = if (interfaceexists) thekernelinterface.dostaticeqintcheck(alltdsinterfaces, thetdsinterface)
              else true
    res
  }

  /* inst-fields declared in the kernel class are declared with the same names in tds */
  /* INSTF_EQ */
  def instf_eq[A, B](kerneltds : A,
                     currenttd : B,
                     theexpression : Jexpression,
                     tdsclassdefs : HashMap[String, List[Jtypedeclaration]],
                     kernelclassdefs : HashMap[String, List[Jtypedeclaration]]) : Boolean = {
    // INSTF_EQ, run on the checked list; it reads the expression's constructor declaration and is
    // invoked from the new-expression case. When the constructed class is a checked class, the
    // names of its instance fields are compared with set_equal against those of the kernel class
    // of that name. Only names are compared, so tds fields x and y against kernel fields x and z
    // fail.
    if (jtypedeclarationlist.getallclasses.isinlistoftds(javafct.jtype2classname(theexpression.jconstrdecl.jcd_name))) {
      val kerneltd = (kernelclassdefs getOrElse (javafct.jtype2classname(theexpression.jconstrdecl.jcd_name),Nil)).head
      val tdstd = (tdsclassdefs getOrElse (javafct.jtype2classname(theexpression.jconstrdecl.jcd_name),Nil)).head
      val tdsinstfields = tdstd.jclassbody.getinstfieldsofbody
      val kernelinstfields = kerneltd.jclassbody.getinstfieldsofbody
      val tdsinstfieldsstring = tdsinstfields.map(_.jfd_name) // List[String]
      val kernelinstfieldsstring = kernelinstfields.map(_.jfd_name)
      val res = set_equal(tdsinstfieldsstring, kernelinstfieldsstring)
      res
    }
    else true
  }

  /**
   * Runs doinstf_eq_02_check on each declaration of the receiver in order with the same tds,
   * kerneltds and tdsclassdefs, stopping at the first failure; an empty receiver passes.
   */
  def doinstf_eq_02_checks[A, B](tds : A,
                                 kerneltds : B,
                                 tdsclassdefs : HashMap[String, List[Jtypedeclaration]]) : Boolean = 
    jtypedeclarationlist match {
      case List() => true
      case c :: r => if (c.doinstf_eq_02_check(tds, kerneltds, tdsclassdefs)) r.doinstf_eq_02_checks(tds, kerneltds, tdsclassdefs)
                     else false
    }


  /**
   * INSTF_EQ_02 entry; checkseckernel calls it on the list of kernel classes, so each kernel class
   * goes through doinstf_eq_02_check.
   */
  def instf_eq_02[A, B](tds : A,
                        kerneltds : B,
                        tdsclassdefs : HashMap[String, List[Jtypedeclaration]]) : Boolean = {
    val res = jtypedeclarationlist.doinstf_eq_02_checks(tds, kerneltds, tdsclassdefs)
    res
  }

  /* INT_EX_IN */
  def int_ex_in_super(kerneltds : List[Jtypedeclaration],
                      currenttd : Jtypedeclaration,
                      theexpression : Jexpression,
                      tdsclassdefs : HashMap[String, List[Jtypedeclaration]]) : Boolean = {
    // INT_EX_IN, run on the checked list with N chosen by expression kind as in the super rules.
    // For a checked class N whose first super names an interface of tds, the kernel must declare
    // an interface of that name too. A class with no supers, or whose first super is not a checked
    // interface, passes.
    val alltdsclasses = jtypedeclarationlist.getallclasses
    val isinlistoftds = if (theexpression.jmethodcallp) alltdsclasses.isinlistoftds(theexpression.jexpr.jtype.jtypename.jids.head.jstring)
                        else if (theexpression.jnewexprp) alltdsclasses.isinlistoftds(javafct.jtype2classname(theexpression.jconstrdecl.jcd_name))
                        else if (theexpression.jfieldaccessp) alltdsclasses.isinlistoftds(theexpression.jexpr.jtype.jtypename.jids.head.jstring)
                        else throw new Brancherror()
    val classexists = isinlistoftds // same as s_static_eq
    val thetdstd = if (classexists) {
                    (if (theexpression.jmethodcallp) tdsclassdefs getOrElse (theexpression.jexpr.jtype.jtypename.jids.head.jstring,Nil)
                     else if (theexpression.jnewexprp) tdsclassdefs getOrElse (javafct.jtype2classname(theexpression.jconstrdecl.jcd_name),Nil)
                     else if (theexpression.jfieldaccessp) tdsclassdefs getOrElse (theexpression.jexpr.jtype.jtypename.jids.head.jstring,Nil)
                     else throw new Brancherror()
                    ).head}
                   else currenttd
    // superclasses stays empty when N is not a checked class, so both interface tests below stay
    // false and the rule passes.
    val superclasses = if (classexists) thetdstd.jclasssupers else List()
    val existstdsinterface = if (classexists && (!superclasses.isEmpty))
                               jtypedeclarationlist.getallinterfaces.isinlistoftds(superclasses.head.jtypename.jids.head.jstring)
                             else false
    val existskernelinterface = if (classexists && (!superclasses.isEmpty))
                                  kerneltds.getallinterfaces.isinlistoftds(superclasses.head.jtypename.jids.head.jstring)
                                else false
    val res = if(existstdsinterface && classexists) existskernelinterface else true
    res
  }

  /* ITERATE-FUNCTIONS */

    def iterateexpr(theexpression : Jexpression, iteratefuncs : Iteratefuncs,
                    kerneltds : List[Jtypedeclaration], 
                    currenttd : Jtypedeclaration, 
                    thpairtds : (HashMap[String, List[String]],HashMap[String,List[String]]),
                    thpairkernel : (HashMap[String, List[String]],HashMap[String,List[String]]),
                    tdsclassdefs : HashMap[String, List[Jtypedeclaration]],
                    kernelclassdefs : HashMap[String, List[Jtypedeclaration]]) : Boolean = {
  // Expression step of the walker, run on the checked list. Leaf expressions pass, and compound
  // ones hand their subexpressions back to iteratefuncs.iterate_expr with the same receiver. Call,
  // constructor, new, static field and array kinds conjoin the rules above in the order written,
  // stopping at the first false.
  theexpression match {
    case Jthisexpr(_) => true
    case Jqualifiedthisexpr(_, _) => true
    case Jsuperexpr(_) => true
    // Only the qualifying expression of a qualified super is walked.
    case Jqualifiedsuperexpr(e, _) =>
      iteratefuncs.iterate_expr(e, iteratefuncs, jtypedeclarationlist, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs)
    case Jliteralexpr(_, _) => true
    case Jnameexpr(_, _) => true
    // The static-equality rule depends on the current declaration: ik_static_eq inside a class and
    // ik_static_eq_int inside an interface, both run on the kernel list. The other rules switch
    // receivers as each one expects: kernel list for ik_s_static_super_01, ik_smethod_eq and
    // iex_method, checked list for the rest. currenttd is passed wherever a rule takes
    // thekerneltd.
    case oldexpr@Jmethodcall(_, _, _, _, _, _, _) =>
      (if (!currenttd.jinterfacedeclarationp) kerneltds.ik_static_eq(jtypedeclarationlist, currenttd, oldexpr, tdsclassdefs, kernelclassdefs)
       else kerneltds.ik_static_eq_int(jtypedeclarationlist, currenttd, oldexpr, tdsclassdefs, kernelclassdefs)) &&
      jtypedeclarationlist.ik_method_eq(kerneltds, currenttd, oldexpr, tdsclassdefs, kernelclassdefs, thpairtds, thpairkernel) &&
      kerneltds.ik_s_static_super_01(jtypedeclarationlist, oldexpr, currenttd, tdsclassdefs, kernelclassdefs) &&
      kerneltds.ik_smethod_eq(jtypedeclarationlist, currenttd, oldexpr, tdsclassdefs, kernelclassdefs, thpairtds, thpairkernel) &&
      jtypedeclarationlist.ik_s_static_super_02(kerneltds, currenttd, oldexpr, tdsclassdefs) &&
      jtypedeclarationlist.ik_getm(kerneltds, currenttd, oldexpr, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs) &&
      kerneltds.iex_method(jtypedeclarationlist, currenttd, oldexpr, kernelclassdefs) &&
      jtypedeclarationlist.int_ex_in_super(kerneltds, currenttd, oldexpr, tdsclassdefs) &&
      jtypedeclarationlist.ik_stat_init_03(kerneltds, currenttd, oldexpr, tdsclassdefs, kernelclassdefs) &&
      jtypedeclarationlist.ik_stat_init_04(kerneltds, currenttd, oldexpr, tdsclassdefs, kernelclassdefs) &&
      checksecuritykernel.cex_mcall_getsm_01(jtypedeclarationlist, kerneltds, currenttd, oldexpr, tdsclassdefs, kernelclassdefs,
                              thpairtds, thpairkernel) &&
      checksecuritykernel.cex_ik(jtypedeclarationlist, kerneltds, currenttd, oldexpr, tdsclassdefs, kernelclassdefs) &&
      jtypedeclarationlist.iex_ik(kerneltds, currenttd, oldexpr) &&
      true
    // Constructor call: conjoins checksecuritykernel.ik_getcon_ccall, ik_constr_getconstr on the
    // kernel list, and cex_ik.
    case oldexpr@Jconstrcall(_, _, _, _) =>
      checksecuritykernel.ik_getcon_ccall(jtypedeclarationlist, kerneltds, currenttd, oldexpr, tdsclassdefs, kernelclassdefs) && // EXC
      kerneltds.ik_constr_getconstr(jtypedeclarationlist, currenttd, oldexpr, tdsclassdefs, kernelclassdefs) &&
      checksecuritykernel.cex_ik(jtypedeclarationlist, kerneltds, currenttd, oldexpr, tdsclassdefs, kernelclassdefs) &&
      true
    // New expression: the same class-or-interface choice of static equality as for calls, followed
    // by the constructor, super, interface, static-initializer and instance-field rules, with
    // cex_ik and iex_ik last.
    case oldexpr@Jnewexpr(_, _, _, _) =>
      (if (!currenttd.jinterfacedeclarationp) kerneltds.ik_static_eq(jtypedeclarationlist, currenttd, oldexpr, tdsclassdefs, kernelclassdefs)
       else kerneltds.ik_static_eq_int(jtypedeclarationlist, currenttd, oldexpr, tdsclassdefs, kernelclassdefs))&&
      checksecuritykernel.ik_getcon_nexpr(jtypedeclarationlist, kerneltds, currenttd, oldexpr, tdsclassdefs, kernelclassdefs) && // EXC
      checksecuritykernel.ik_newexpr_getconstr(jtypedeclarationlist, kerneltds, currenttd, oldexpr, tdsclassdefs, kernelclassdefs) && // EXC
      kerneltds.ik_s_static_super_01(jtypedeclarationlist, oldexpr, currenttd, tdsclassdefs, kernelclassdefs) &&
      jtypedeclarationlist.ik_s_static_super_02(kerneltds, currenttd, oldexpr, tdsclassdefs) &&
      jtypedeclarationlist.int_ex_in_super(kerneltds, currenttd, oldexpr, tdsclassdefs) &&
      jtypedeclarationlist.ik_stat_init_03(kerneltds, currenttd, oldexpr, tdsclassdefs, kernelclassdefs) &&
      jtypedeclarationlist.ik_stat_init_04(kerneltds, currenttd, oldexpr, tdsclassdefs, kernelclassdefs) &&
      jtypedeclarationlist.instf_eq(kerneltds, currenttd, oldexpr, tdsclassdefs, kernelclassdefs) &&
      checksecuritykernel.cex_ik(jtypedeclarationlist, kerneltds, currenttd, oldexpr, tdsclassdefs, kernelclassdefs) &&
      jtypedeclarationlist.iex_ik(kerneltds, currenttd, oldexpr) &&
      true
    // Qualified new: the first component and the expression list are walked, both through
    // iteratefuncs; the other components are not.
    case Jqualifiednewexpr(jexpr1, _, _, jexprs, _) =>
      iteratefuncs.iterate_expr(jexpr1, iteratefuncs, jtypedeclarationlist, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs) &&
      iteratefuncs.iterate_exprs(jexprs, iteratefuncs, jtypedeclarationlist, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs)
    // A new-array expression runs cex_ik and then iex_ik.
    case oldexpr@Jnewarrayexpr(_, _, _, _) =>
      checksecuritykernel.cex_ik(jtypedeclarationlist, kerneltds, currenttd, oldexpr, tdsclassdefs, kernelclassdefs) &&
      jtypedeclarationlist.iex_ik(kerneltds, currenttd, oldexpr)
    // Array creation with an initializer walks only its variable initializer, through
    // iterate_vinit.
    case Jnewarrayinit(_, jvarinit, _, _) =>
      iteratefuncs.iterate_vinit(jvarinit, iteratefuncs, jtypedeclarationlist, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs)
    // Every rule for a field access is guarded by isstaticfield, which is evaluated anew before
    // each one. An instance-field access therefore returns true without any check, and a static
    // one gets the same class-or-interface choice of static equality as calls.
    case oldexpr@Jfieldaccess(_, _, _) =>
      (if ((isstaticfield(oldexpr, currenttd, jtypedeclarationlist, tdsclassdefs))) {
        if (!currenttd.jinterfacedeclarationp) kerneltds.ik_static_eq(jtypedeclarationlist, currenttd, oldexpr, tdsclassdefs, kernelclassdefs)
        else kerneltds.ik_static_eq_int(jtypedeclarationlist, currenttd, oldexpr, tdsclassdefs, kernelclassdefs)
      }
       else true) &&
      (if ((isstaticfield(oldexpr, currenttd, jtypedeclarationlist, tdsclassdefs)))
        kerneltds.ik_s_static_super_01(jtypedeclarationlist, oldexpr, currenttd, tdsclassdefs, kernelclassdefs)
       else true ) &&
      (if ((isstaticfield(oldexpr, currenttd, jtypedeclarationlist, tdsclassdefs)))
        jtypedeclarationlist.ik_s_static_super_02(kerneltds, currenttd, oldexpr, tdsclassdefs)
       else true) &&
      (if ((isstaticfield(oldexpr, currenttd, jtypedeclarationlist, tdsclassdefs)))
        jtypedeclarationlist.int_ex_in_super(kerneltds, currenttd, oldexpr, tdsclassdefs)
       else true) &&
      (if ((isstaticfield(oldexpr, currenttd, jtypedeclarationlist, tdsclassdefs)))
        jtypedeclarationlist.ik_stat_init_03(kerneltds, currenttd, oldexpr, tdsclassdefs, kernelclassdefs)
       else true ) &&
      (if ((isstaticfield(oldexpr, currenttd, jtypedeclarationlist, tdsclassdefs)))
        jtypedeclarationlist.ik_stat_init_04(kerneltds, currenttd, oldexpr, tdsclassdefs, kernelclassdefs)
       else true) &&
      (if ((isstaticfield(oldexpr, currenttd, jtypedeclarationlist, tdsclassdefs)))
        checksecuritykernel.cex_ik(jtypedeclarationlist, kerneltds, currenttd, oldexpr, tdsclassdefs, kernelclassdefs)
       else true) &&
      (if ((isstaticfield(oldexpr, currenttd, jtypedeclarationlist, tdsclassdefs)))
        jtypedeclarationlist.iex_ik(kerneltds, currenttd, oldexpr)
       else true) &&
      true
    // Array access walks the array expression and then the index expression.
    case Jarrayaccess(jexpr1, jexpr2, _) =>
      iteratefuncs.iterate_expr(jexpr1, iteratefuncs, jtypedeclarationlist, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs) &&
      iteratefuncs.iterate_expr(jexpr2, iteratefuncs, jtypedeclarationlist, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs)
    case Junaryexpr(_, jexpr, _) =>
      iteratefuncs.iterate_expr(jexpr, iteratefuncs, jtypedeclarationlist, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs)
    case Jbinaryexpr(jexpr1, _, jexpr2, _) =>
      iteratefuncs.iterate_expr(jexpr1, iteratefuncs, jtypedeclarationlist, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs) &&
      iteratefuncs.iterate_expr(jexpr2, iteratefuncs, jtypedeclarationlist, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs)
    // Both sides of an assignment are walked as ordinary expressions; the left side gets its own
    // rules only through the kind it has, such as a static field access.
    case Jassignexpr(jexpr1, _, jexpr2, _) =>
      iteratefuncs.iterate_expr(jexpr1, iteratefuncs, jtypedeclarationlist, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs) &&
      iteratefuncs.iterate_expr(jexpr2, iteratefuncs, jtypedeclarationlist, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs)
    case Jtypecast(_, jexpr, _) =>
      iteratefuncs.iterate_expr(jexpr, iteratefuncs, jtypedeclarationlist, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs)
    case Jexprcast(jexpr1, jexpr2, _) =>
      iteratefuncs.iterate_expr(jexpr1, iteratefuncs, jtypedeclarationlist, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs) &&
      iteratefuncs.iterate_expr(jexpr2, iteratefuncs, jtypedeclarationlist, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs)
    case Jinstanceexpr(jexpr, _, _) =>
      iteratefuncs.iterate_expr(jexpr, iteratefuncs, jtypedeclarationlist, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs)
    // A conditional walks its three operands in order, stopping at the first false.
    case Jcondexpr(jexpr1, jexpr2, jexpr3, _) =>
      iteratefuncs.iterate_expr(jexpr1, iteratefuncs, jtypedeclarationlist, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs) &&
      iteratefuncs.iterate_expr(jexpr2, iteratefuncs, jtypedeclarationlist, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs) &&
      iteratefuncs.iterate_expr(jexpr3, iteratefuncs, jtypedeclarationlist, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs)
    // An array initializer expression runs cex_ik and then iex_ik.
    case oldexpr@Jarrayinitexpr(_, _) =>
      checksecuritykernel.cex_ik(jtypedeclarationlist, kerneltds, currenttd, oldexpr, tdsclassdefs, kernelclassdefs) &&
      jtypedeclarationlist.iex_ik(kerneltds, currenttd, oldexpr)
    // Any other expression kind passes.
    case _ => true
  }
  }

    // Walks the initializer of each local variable declaration in order through iterate_vinit,
    // stopping at the first false; an empty list passes.
    def iteratelocvardecls(thelocvardecllist : List[Jlocvardecl],
                           iteratefuncs : Iteratefuncs,
                           kerneltds : List[Jtypedeclaration], 
                           currenttd : Jtypedeclaration, 
                           thpairtds : (HashMap[String, List[String]],HashMap[String,List[String]]),
                           thpairkernel : (HashMap[String, List[String]],HashMap[String,List[String]]),
                           tdsclassdefs : HashMap[String, List[Jtypedeclaration]],
                           kernelclassdefs : HashMap[String, List[Jtypedeclaration]]) : Boolean = 
      thelocvardecllist match {
        case List() => true
        case c :: r => if (iteratefuncs.iterate_vinit(c.jvarinit, iteratefuncs, jtypedeclarationlist, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs)) 
                         jtypedeclarationlist.iteratelocvardecls(r, iteratefuncs, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs)
                       else false
      }

    // Walks the statement of each catch clause in order through iterate_stm, stopping at the first
    // false; an empty list passes.
    def iteratejcatches(thecatcheslist : List[Jcatch],
                        iteratefuncs : Iteratefuncs,
                        kerneltds : List[Jtypedeclaration], 
                        currenttd : Jtypedeclaration, 
                        thpairtds : (HashMap[String, List[String]],HashMap[String,List[String]]),
                        thpairkernel : (HashMap[String, List[String]],HashMap[String,List[String]]),
                        tdsclassdefs : HashMap[String, List[Jtypedeclaration]],
                        kernelclassdefs : HashMap[String, List[Jtypedeclaration]]) : Boolean = 
      thecatcheslist match {
        case List() => true
        case c :: r => if (iteratefuncs.iterate_stm(c.jstm, iteratefuncs, jtypedeclarationlist, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs)) 
                         jtypedeclarationlist.iteratejcatches(r, iteratefuncs, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs)
                       else false
      }


    def iteratestm(thestatement : Jstatement,
                   iteratefuncs : Iteratefuncs, 
                   kerneltds : List[Jtypedeclaration], 
                   currenttd : Jtypedeclaration, 
                   thpairtds : (HashMap[String, List[String]],HashMap[String,List[String]]),
                   thpairkernel : (HashMap[String, List[String]],HashMap[String,List[String]]),
                   tdsclassdefs : HashMap[String, List[Jtypedeclaration]],
                   kernelclassdefs : HashMap[String, List[Jtypedeclaration]]): Boolean = {
  // Statement step of the walker, run on the checked list. Compound statements hand their parts to
  // iteratefuncs with the same receiver and current declaration. Doc comments, skip, break,
  // continue and plain return pass, as does any statement kind not listed.
  thestatement match {
    // A local type declaration statement is not walked; it calls basicfuns.fail instead of
    // returning a result.
    case Jtypedeclarationstatement(typedecl) =>
      basicfuns.fail
    case Jstatementdoccomment(doccomment) => true
    case Jblock(jstms) =>
      iteratefuncs.iterate_stms(jstms, iteratefuncs, jtypedeclarationlist, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs)
    case Jlocvardeclstm(jlocvardecls) =>
      jtypedeclarationlist.iteratelocvardecls(jlocvardecls, iteratefuncs, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs)
    case Jskip => true
    // The labelled statement is walked.
    case Jlabel(id,stm) =>
      iteratefuncs.iterate_stm(stm, iteratefuncs, jtypedeclarationlist, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs)
    // The selector is walked, then the switch blocks.
    case Jswitch(jexpr, jswitchblocks) =>
      iteratefuncs.iterate_expr(jexpr, iteratefuncs, jtypedeclarationlist, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs) &&
      iteratefuncs.iterate_stm(jswitchblocks, iteratefuncs, jtypedeclarationlist, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs)
    case Jswitchlabel(jexprl) =>
      iteratefuncs.iterate_exprs(jexprl, iteratefuncs, jtypedeclarationlist, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs)
    case Jexprstatement(jexpr) => iteratefuncs.iterate_expr(jexpr, iteratefuncs, jtypedeclarationlist, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs)
    case Jif(jexpr, jstm1, jstm2) =>
      iteratefuncs.iterate_expr(jexpr, iteratefuncs, jtypedeclarationlist, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs) &&
      iteratefuncs.iterate_stm(jstm1, iteratefuncs, jtypedeclarationlist, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs) &&
      iteratefuncs.iterate_stm(jstm2, iteratefuncs, jtypedeclarationlist, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs)
    case Jwhile(jexpr, jstm) =>
      iteratefuncs.iterate_expr(jexpr, iteratefuncs, jtypedeclarationlist, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs) &&
      iteratefuncs.iterate_stm(jstm, iteratefuncs, jtypedeclarationlist, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs)
    // For a do loop the condition is walked before the body, so with && the condition's rules run
    // first.
    case Jdo(jstm, jexpr) =>
      iteratefuncs.iterate_expr(jexpr, iteratefuncs, jtypedeclarationlist, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs) &&
      iteratefuncs.iterate_stm(jstm, iteratefuncs, jtypedeclarationlist, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs)
    // The first component of a for loop is not walked. Tests go through iterate_exprs and updates
    // through iterate_stms, then the body follows.
    case Jfor(_, jfortest, jforupdate, jstm) =>
      iteratefuncs.iterate_exprs(jfortest, iteratefuncs, jtypedeclarationlist, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs) &&
      iteratefuncs.iterate_stms(jforupdate, iteratefuncs, jtypedeclarationlist, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs) &&
      iteratefuncs.iterate_stm(jstm, iteratefuncs, jtypedeclarationlist, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs)
    case Jbreak(opt_id) => true
    case Jcontinue(opt_id) => true
    case Jreturn => true
    case Jreturnexpr(jexpr) =>
      iteratefuncs.iterate_expr(jexpr, iteratefuncs, jtypedeclarationlist, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs)
    case Jthrow(jexpr) =>
      iteratefuncs.iterate_expr(jexpr, iteratefuncs, jtypedeclarationlist, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs)
    case Jsyncstatement(jexpr,jstm) =>
      iteratefuncs.iterate_expr(jexpr, iteratefuncs, jtypedeclarationlist, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs) &&
      iteratefuncs.iterate_stm(jstm, iteratefuncs, jtypedeclarationlist, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs)
    // Try: the try block, then jstm2, then the catch clauses; the first false skips whatever is
    // left.
    case Jtry(jstm1,jcatches,jstm2) =>
      iteratefuncs.iterate_stm(jstm1, iteratefuncs, jtypedeclarationlist, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs) &&
      iteratefuncs.iterate_stm(jstm2, iteratefuncs, jtypedeclarationlist, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs) && 
      (jtypedeclarationlist.iteratejcatches(jcatches, iteratefuncs, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs))
    // A bare catch list goes through the same catch walk as the clauses of Jtry.
    case Jcatches(jcatches) =>   
      jtypedeclarationlist.iteratejcatches(jcatches, iteratefuncs, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs) 
    case Jsystemoutprint(jexpr) =>
      iteratefuncs.iterate_expr(jexpr, iteratefuncs, jtypedeclarationlist, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs)
    case Jsimpleassertstatement(jexpr) =>
      iteratefuncs.iterate_expr(jexpr, iteratefuncs, jtypedeclarationlist, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs)
    case Jassertstatement(jexpr1,jexpr2) =>
      iteratefuncs.iterate_expr(jexpr1, iteratefuncs, jtypedeclarationlist, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs) &&
      iteratefuncs.iterate_expr(jexpr2, iteratefuncs, jtypedeclarationlist, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs)
    case _ => true
  }
  }

    def iteratemember(thememberdecl : Jmemberdeclaration,
                      iteratefuncs : Iteratefuncs,
                      kerneltds : List[Jtypedeclaration], 
                      currenttd : Jtypedeclaration, 
                      thpairtds : (HashMap[String, List[String]],HashMap[String,List[String]]),
                      thpairkernel : (HashMap[String, List[String]],HashMap[String,List[String]]),
                      tdsclassdefs : HashMap[String, List[Jtypedeclaration]],
                      kernelclassdefs : HashMap[String, List[Jtypedeclaration]]): Boolean = {
  // Member step: field initializers, method and constructor blocks, and static and instance
  // initializer blocks are walked with the current declaration unchanged. A member type
  // declaration calls basicfuns.fail instead of being walked, and any other member passes.
  thememberdecl match {
    case Jfielddeclaration(_, _, _, jfd_init) => iteratefuncs.iterate_vinit(jfd_init, iteratefuncs, jtypedeclarationlist, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs)
    case Jmethoddeclaration(_, _, _, _, _, _, jmd_block) => 
      iteratefuncs.iterate_stm(jmd_block, iteratefuncs, jtypedeclarationlist, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs)
    case Jconstructordeclaration(_, _, _, _, _, jcd_block) => 
      iteratefuncs.iterate_stm(jcd_block, iteratefuncs, jtypedeclarationlist, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs)
    case Jstaticinitializer(jstaticinitializer) => 
      iteratefuncs.iterate_stm(jstaticinitializer, iteratefuncs, jtypedeclarationlist, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs)
    case Jinstanceinitializer(jinstanceinitializer) => 
      iteratefuncs.iterate_stm(jinstanceinitializer, iteratefuncs, jtypedeclarationlist, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs)
    case Jmembertypedeclaration(jtypedeclaration) => basicfuns.fail
    case _ => true
  }
  }

    def iteratetd(thetypedecl : Jtypedeclaration,
                  iteratefuncs : Iteratefuncs,
                  kerneltds : List[Jtypedeclaration], 
                  thpairtds : (HashMap[String, List[String]],HashMap[String,List[String]]),
                  thpairkernel : (HashMap[String, List[String]],HashMap[String,List[String]]),
                  tdsclassdefs : HashMap[String, List[Jtypedeclaration]],
                  kernelclassdefs : HashMap[String, List[Jtypedeclaration]]): Boolean = {

  // Type-declaration step: the member list of a class or interface body is walked, and other
  // declaration kinds pass without a walk.
  thetypedecl match {
    case c: Jclassdeclaration =>
      iteratefuncs.iterate_members(c.jclassbody, iteratefuncs, jtypedeclarationlist, kerneltds,
                                   thetypedecl, // the type declaration itself is the current td of its members
                                   thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs)
    case i: Jinterfacedeclaration =>
      iteratefuncs.iterate_members(i.jinterfacebody, iteratefuncs, jtypedeclarationlist, kerneltds,
                                   thetypedecl, // the type declaration itself is the current td of its members
                                   thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs)
    case _ => true
  }
  }

    def iteratemembers(thememberdecllist : List[Jmemberdeclaration],
                       iteratefuncs : Iteratefuncs,
                       kerneltds : List[Jtypedeclaration], 
                       currenttd : Jtypedeclaration, 
                       thpairtds : (HashMap[String, List[String]],HashMap[String,List[String]]),
                       thpairkernel : (HashMap[String, List[String]],HashMap[String,List[String]]),
                       tdsclassdefs : HashMap[String, List[Jtypedeclaration]],
                       kernelclassdefs : HashMap[String, List[Jtypedeclaration]]) : Boolean = {
    // Walks members in order through iterate_member, stopping at the first false; an empty list
    // passes.
    thememberdecllist match {
      case List() => true
      case c :: r => {if (iteratefuncs.iterate_member(c, iteratefuncs, jtypedeclarationlist, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs))
                        jtypedeclarationlist.iteratemembers(r, iteratefuncs, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs)
                      else false}
    }
  }

    def iteratestms(thestatementlist : List[Jstatement],
                    iteratefuncs : Iteratefuncs,
                    kerneltds : List[Jtypedeclaration], 
                    currenttd : Jtypedeclaration, 
                    thpairtds : (HashMap[String, List[String]],HashMap[String,List[String]]),
                    thpairkernel : (HashMap[String, List[String]],HashMap[String,List[String]]),
                    tdsclassdefs : HashMap[String, List[Jtypedeclaration]],
                    kernelclassdefs : HashMap[String, List[Jtypedeclaration]]) : Boolean = {
    // Walks statements in order through iterate_stm, stopping at the first false; an empty list
    // passes.
    thestatementlist match {
      case List() => true
      case c :: r => {if (iteratefuncs.iterate_stm(c, iteratefuncs, jtypedeclarationlist, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs))
                        jtypedeclarationlist.iteratestms(r, iteratefuncs, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs) 
                      else false}
    }
  }
    
    def iterateexprs(theexpressionlist : List[Jexpression],
                     iteratefuncs : Iteratefuncs,
                     kerneltds : List[Jtypedeclaration], 
                     currenttd : Jtypedeclaration, 
                     thpairtds : (HashMap[String, List[String]],HashMap[String,List[String]]),
                     thpairkernel : (HashMap[String, List[String]],HashMap[String,List[String]]),
                     tdsclassdefs : HashMap[String, List[Jtypedeclaration]],
                     kernelclassdefs : HashMap[String, List[Jtypedeclaration]]) : Boolean = {
    // Walks expressions in order through iterate_expr, stopping at the first false; an empty list
    // passes.
    theexpressionlist match {
      case List() => true
      case c :: r => {if (iteratefuncs.iterate_expr(c, iteratefuncs, jtypedeclarationlist, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs))
                        jtypedeclarationlist.iterateexprs(r, iteratefuncs, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs) 
                      else false}
    }
  }

    def iterateccall(theexpression : Jexpression,
                     iteratefuncs : Iteratefuncs,
                     kerneltds : List[Jtypedeclaration], 
                     currenttd : Jtypedeclaration, 
                     thpairtds : (HashMap[String, List[String]],HashMap[String,List[String]]),
                     thpairkernel : (HashMap[String, List[String]],HashMap[String,List[String]]),
                     tdsclassdefs : HashMap[String, List[Jtypedeclaration]],
                     kernelclassdefs : HashMap[String, List[Jtypedeclaration]]): Boolean = {
    // A constructor call gets no handling of its own here; it is handed to iterate_expr like any
    // other expression.
    iteratefuncs.iterate_expr(theexpression, iteratefuncs, jtypedeclarationlist, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs)
  }

    def iteratevinitarray(thevarinitializers : List[Jvarinitializer],
                          iteratefuncs : Iteratefuncs,
                          kerneltds : List[Jtypedeclaration], 
                          currenttd : Jtypedeclaration, 
                          thpairtds : (HashMap[String, List[String]],HashMap[String,List[String]]),
                          thpairkernel : (HashMap[String, List[String]],HashMap[String,List[String]]),
                          tdsclassdefs : HashMap[String, List[Jtypedeclaration]],
                          kernelclassdefs : HashMap[String, List[Jtypedeclaration]]): Boolean = {
    // Walks nested initializers in order through iterate_vinit, stopping at the first false; an
    // empty list passes.
    thevarinitializers match{
      case List() => true
      case c :: r => if (iteratefuncs.iterate_vinit(c, iteratefuncs, jtypedeclarationlist, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs))
                       jtypedeclarationlist.iteratevinitarray(r, iteratefuncs, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs)
                     else false
    }
  }

    def iteratevinit(thevarinitializer : Jvarinitializer,
                     iteratefuncs : Iteratefuncs, 
                     kerneltds : List[Jtypedeclaration], 
                     currenttd : Jtypedeclaration, 
                     thpairtds : (HashMap[String, List[String]],HashMap[String,List[String]]),
                     thpairkernel : (HashMap[String, List[String]],HashMap[String,List[String]]),
                     tdsclassdefs : HashMap[String, List[Jtypedeclaration]],
                     kernelclassdefs : HashMap[String, List[Jtypedeclaration]]) : Boolean = {
  // A plain initializer walks its expression. An array initializer walks its nested initializers
  // through iteratevinitarray, which can come back here for deeper nesting, and other kinds pass.
  thevarinitializer match {
    case Jvarinitexpr(jexpr) => 
      iteratefuncs.iterate_expr(jexpr, iteratefuncs, jtypedeclarationlist, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs) 
    case Jvarinitarray(jvarinits) =>
      jtypedeclarationlist.iteratevinitarray(jvarinits, iteratefuncs, kerneltds, currenttd, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs)
    case _ => true
  }
  }

    // for every old type declaration, start the checks of its member bodies;
    // true if the checks hold for all of them
    def iteratetypedecls(iteratefuncs : Iteratefuncs,
                         oldtds : List[Jtypedeclaration], 
                         kerneltds : List[Jtypedeclaration],
                         thpairtds : (HashMap[String, List[String]],HashMap[String,List[String]]),
                         thpairkernel : (HashMap[String, List[String]],HashMap[String,List[String]]),
                         tdsclassdefs : HashMap[String, List[Jtypedeclaration]],
                         kernelclassdefs : HashMap[String, List[Jtypedeclaration]]) : Boolean = {

    // Progress output comes before the match: each step prints the name of the declaration it is
    // about to walk, and only the call that reaches the empty list prints the completion message.
    if (oldtds.isEmpty) println(prettyprint.lformat("...no more tds available...ALL CHECKS DONE..."))
    else println(prettyprint.lformat("doing secKernel-checks with td: ~A", javafct.jtdname(oldtds.head)))

    oldtds match {
      case List() => true
      // Each declaration is walked through iterate_td with the same receiver. A failure ends the
      // recursion with false, so the completion message is printed only after every declaration
      // passed.
      case thetd :: otds => if (iteratefuncs.iterate_td(thetd, iteratefuncs, jtypedeclarationlist, kerneltds, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs))
                              jtypedeclarationlist.iteratetypedecls(iteratefuncs, otds, kerneltds, thpairtds, thpairkernel, tdsclassdefs, kernelclassdefs)
                            else false
    }
  }

    // main procedure of the kernel check: runs the global checks and reports the result
    def checkseckernel[A, B](kerneltds : List[Jtypedeclaration], 
                             thpairtds : (A, HashMap[String,List[String]]),
                             tdsclassdefs : HashMap[String, List[Jtypedeclaration]],
                             kernelclassdefs : B) : Boolean 
                                      = {
    // Timing starts here; the run time read after the checks minus this value is printed at the
    // end.
    val time1 = file.get_run_time()
    println("********************")
    println("checkSecKernel is now running...")

    println("building kernel type hierarchy...")
    // The kernel hierarchy is built with implements pairs included, while the checked pair
    // thpairtds comes from the caller; the global rules below read the second table of each pair.
    val thpairkernel = kerneltds.build_type_hierarchy(true)

    println("building classlists...")

    // Classes and interfaces of both sides are kept as declarations and as jtdname strings. The
    // string lists feed the name-based rules, and the declaration lists feed extends_eq and
    // instf_eq_02.
    val allkernelclasses = kerneltds.getallclasses
    val alltdsclasses = jtypedeclarationlist.getallclasses
    val allkernelclassesstring = allkernelclasses.map(td => javafct.jtdname(td))
    val alltdsclassesstring = alltdsclasses.map(td => javafct.jtdname(td))

    val allkernelinterfaces = kerneltds.getallinterfaces
    val alltdsinterfaces = jtypedeclarationlist.getallinterfaces
    val allkernelinterfacesstring = allkernelinterfaces.map(td => javafct.jtdname(td))
    val alltdsinterfacesstring = alltdsinterfaces.map(td => javafct.jtdname(td))

    println("creating iterateFuncs...")
    // Each Iteratefuncs entry takes the list to walk as its third argument and calls the matching
    // iterate method on that list with the other arguments in order. The iterate_td entry has
    // eight parameters because iteratetd takes no current declaration. This routing lets the
    // iterate methods recurse through iteratefuncs while keeping one receiver list.
    val iteratefuncs = mkiteratefuncs((x1,x2,x3,x4,x5,x6,x7,x8,x9) => x3.iterateexpr(x1,x2,x4,x5,x6,x7,x8,x9),
                                      (x1,x2,x3,x4,x5,x6,x7,x8,x9) => x3.iteratestm(x1,x2,x4,x5,x6,x7,x8,x9),
                                      (x1,x2,x3,x4,x5,x6,x7,x8,x9) => x3.iteratemember(x1,x2,x4,x5,x6,x7,x8,x9),
                                      (x1,x2,x3,x4,x5,x6,x7,x8,x9) => x3.iteratemembers(x1,x2,x4,x5,x6,x7,x8,x9),
                                      (x1,x2,x3,x4,x5,x6,x7,x8,x9) => x3.iteratestms(x1,x2,x4,x5,x6,x7,x8,x9),
                                      (x1,x2,x3,x4,x5,x6,x7,x8,x9) => x3.iterateexprs(x1,x2,x4,x5,x6,x7,x8,x9),
                                      (x1,x2,x3,x4,x5,x6,x7,x8) => x3.iteratetd(x1,x2,x4,x5,x6,x7,x8),
                                      (x1,x2,x3,x4,x5,x6,x7,x8,x9) => x3.iterateccall(x1,x2,x4,x5,x6,x7,x8,x9),
                                      (x1,x2,x3,x4,x5,x6,x7,x8,x9) => x3.iteratevinit(x1,x2,x4,x5,x6,x7,x8,x9))

    println("Now caling the checks...")
    // The global rules are conjoined with && in the order written, so the first failing rule stops
    // the later ones from running; the comments name each rule and its group.
    val res = ( /* allsupers_eq_wf - C_ADDPRESERVESCONDITION */
              allsupers_eq_wf_wints(allkernelclassesstring, thpairtds._2, thpairkernel._2) &&
              allsupers_i_eq_wf_wints(allkernelinterfacesstring,thpairtds._2, thpairkernel._2) &&

              /* cex_in - C_EX */
              cex_in(allkernelclassesstring,alltdsclassesstring) &&

              /* cex_not_iex - C_EX (+ T_KK) */
              cex_not_iex(alltdsclassesstring, allkernelinterfacesstring) &&

              /* extends_eq - C_OBJECTSTRUCTURE */
              extends_eq(alltdsclasses, allkernelclasses, tdsclassdefs) &&

              /* iex_in - C_EX (+ T_KK) */
              iex_in(allkernelinterfacesstring, alltdsinterfacesstring) &&

              /* instf_eq_02 - C_OBJECTSTRUCTURE */
              allkernelclasses.instf_eq_02(jtypedeclarationlist, kerneltds, tdsclassdefs) &&   

              /* os_catched - C_EX */
              os_catched(jtypedeclarationlist, kerneltds) &&

              /* os_getcatcher_eq - C_EX */
              os_getcatcher_eq(jtypedeclarationlist, kerneltds) &&

              /* subtype_eq - C_OBJECTSTRUCTURE */
              subtype_eq(jtypedeclarationlist, kerneltds) )

    // Whatever the outcome, the banner, the line saying the kernel is ok or NOT ok, and the
    // elapsed time are printed before res is returned.
    val time2 = file.get_run_time()
    println(prettyprint.lformat("~A" , if(res) "************"
                                       else "!!!!!!!!!!!!!!!!"))
    println(prettyprint.lformat(" "))
    println(prettyprint.lformat("kernel is ~Aok",  if(res) ""
                                                   else "NOT "))
    println(prettyprint.lformat(" "))
    println(prettyprint.lformat("~A" , if(res) "************"
                                       else "!!!!!!!!!!!!!!!!"))
    println(prettyprint.lformat("checks needed ~A ms" , (time2-time1)))
    println(prettyprint.lformat(" "))

    res
  }

}
