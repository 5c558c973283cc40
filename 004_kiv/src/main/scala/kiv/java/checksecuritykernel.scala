/*
 * Checks conditions that relate a set of Java type declarations, tds, to a set kerneltds, each
 * check returning a Boolean. Checks over whole groups (cex_in, iex_in, cex_not_iex, extends_eq and
 * the allsupers checks) compare lists of names or supertype maps, and each prints its result
 * through lformat before returning it. Checks on a single Jexpression start at cex_ik, which
 * dispatches to the do_cex_ik_* helpers; the ik_ and cex_mcall_ helpers look up declarations by
 * class name in tdsclassdefs and kernelclassdefs. Apart from printing, each call only reads its
 * arguments, so the checks can run in any order.
 */
package kiv.java

import kiv.printer.prettyprint._
import kiv.util.primitive.{detdifference, set_equal}
import kiv.java.javafct.{jtdname, jtype2classname}
import kiv.java.JtypedeclarationList._
import kiv.java.JmemberdeclarationList._
import kiv.java.JmodifierList._

import scala.collection.mutable.HashMap

object checksecuritykernel {

  /**
   * Walks the modifiers recursively and returns true at the first one whose jstaticp holds; an
   * empty list yields false. For example, [public, static] gives true on the second element.
   */
  def isstaticclassmod(modifierlist:List[Jmodifier]) : Boolean = {
    if (modifierlist.isEmpty) false
    else if (modifierlist.head.jstaticp) true
    else isstaticclassmod(modifierlist.tail)
  }

  //the accessed field has to be a static field both in the kernel class and in the corresponding tds class
  def isstaticfield[A](thefieldaccessexpr:Jexpression, thekerneltd:Jtypedeclaration, tds:A, tdsclassdefs:HashMap[String,List[Jtypedeclaration]]) : Boolean = {
    // A package declaration yields false at once, so getbody is only reached for other
    // declarations.
    if (thekerneltd.jpackagedeclarationp) false
    else {
      val thekerneltdbody = thekerneltd.getbody
      val allstaticfieldsofkerneltd = thekerneltdbody.getstaticfieldsofbody
      val allstaticfieldsstringofkerneltd = allstaticfieldsofkerneltd.map(_.jfd_name)
      // Fields are matched by name only, through jfd_name against the accessed identifier's
      // jstring; field types are not compared.
      val check1 = allstaticfieldsstringofkerneltd.contains(thefieldaccessexpr.jidentifier.jstring)

      // Looks up the tds declaration under the kernel declaration's name and checks only the first
      // entry; .head throws NoSuchElementException if the name is missing or maps to an empty
      // list.
      val thetdstd = tdsclassdefs.getOrElse(jtdname(thekerneltd), Nil).head
      val thetdstdbody = thetdstd.getbody
      val allstaticfieldsoftdstd = thetdstdbody.getstaticfieldsofbody
      val allstaticfieldsstringoftdstd = allstaticfieldsoftdstd.map(_.jfd_name)
      val check2 = allstaticfieldsstringoftdstd.contains(thefieldaccessexpr.jidentifier.jstring)

      // Both lookups run before the results are combined, so the tds lookup (and its possible
      // exception) happens even when check1 is already false.
      check1 && check2
    }
  }

  /**
   * A missing key defaults to Nil. A class absent from both maps therefore compares Nil with Nil,
   * and one absent from only one map passes only if the other map's list is empty too.
   */
  def doallsuperscheck[A,B](aclass:A, superhashtds:HashMap[A,List[B]], superhashkerneltds:HashMap[A,List[B]]) : Boolean = {
    val allsupersclass = superhashkerneltds.getOrElse(aclass, Nil)
    val allsuperstdsclass = superhashtds.getOrElse(aclass, Nil)
    set_equal(allsupersclass, allsuperstdsclass)
  }

  /**
   * Stops at the first class that fails; an empty list of classes passes.
   */
  def doallsuperschecks[A,B](allkernelclasses:List[A], superhashtds:HashMap[A,List[B]], superhashkerneltds:HashMap[A,List[B]]) : Boolean = {
    if (allkernelclasses.isEmpty) true
    else if (doallsuperscheck(allkernelclasses.head, superhashtds, superhashkerneltds))
      doallsuperschecks(allkernelclasses.tail, superhashtds, superhashkerneltds)
    else false
  }

  /**
   * Prints exactly one result line per call, then returns the same value.
   */
  def allsupers_eq_wf_wints[A,B](thekernelclassesstring:List[A], superhashtds:HashMap[A,List[B]], superhashkerneltds:HashMap[A,List[B]]) : Boolean = {
    val res = doallsuperschecks(thekernelclassesstring, superhashtds, superhashkerneltds)
    println(lformat("check 'allsupers-eq-wf-wints' ended with result ~A",res))
    res
  }

  /**
   * Applies the same supertype comparison as doallsuperscheck, here keyed by interface.
   */
  def doallsuperscheckforinterface[A,B](interface:A, superhashtds:HashMap[A,List[B]], superhashkerneltds:HashMap[A,List[B]]) : Boolean = {
    val allsupersinterface = superhashkerneltds.getOrElse(interface, Nil)
    val allsuperstdsinterface = superhashtds.getOrElse(interface, Nil)
    set_equal(allsupersinterface, allsuperstdsinterface)
  }

  /**
   * Stops at the first failing interface; an empty list yields true.
   */
  def doallsuperschecksforinterfaces[A,B](allkernelinterfaces:List[A], superhashtds:HashMap[A,List[B]], superhashkerneltds:HashMap[A,List[B]]) : Boolean = {
    if (allkernelinterfaces.isEmpty) true
    else if (doallsuperscheckforinterface(allkernelinterfaces.head, superhashtds, superhashkerneltds))
      doallsuperschecksforinterfaces(allkernelinterfaces.tail, superhashtds, superhashkerneltds)
    else false
  }

  def allsupers_i_eq_wf_wints[A,B](allkernelinterfacesstring:List[A], superhashtds:HashMap[A,List[B]], superhashkerneltds:HashMap[A,List[B]]) : Boolean = {
    val res = doallsuperschecksforinterfaces(allkernelinterfacesstring, superhashtds, superhashkerneltds)
    println(lformat("check 'allsupers-i-eq-wf-wints' ended with result ~A",res))
    res
  }

  /**
   * tds, kerneltds and thekerneltd are not read. Both maps are looked up by the class name that
   * jtype2classname derives from the constructor's jcd_name, and each lookup needs a non-empty
   * entry, because .head fails otherwise.
   */
  def ik_getcon_nexpr[A,B,C](tds:A, kerneltds:B, thekerneltd:C, theexpression:Jexpression, tdsclassdefs:HashMap[String,List[Jtypedeclaration]], kernelclassdefs:HashMap[String,List[Jtypedeclaration]]) : Boolean = {
    val classname = jtype2classname(theexpression.jconstrdecl.jcd_name)
    val therealkerneltd = kernelclassdefs.getOrElse(classname, List[Jtypedeclaration]()).head

    val thekernelconstructordecl = theexpression.jconstrdecl
    // The constructor attached to the expression is resolved again inside the kernel class, so the
    // body compared below is the one declared there.
    val thekernelconstructordeclreal = therealkerneltd.searchclassforconstructor(thekernelconstructordecl)
    val thekernelconstructorbody = thekernelconstructordeclreal.jcd_block

    val thetdsclass = tdsclassdefs.getOrElse(jtype2classname(theexpression.jconstrdecl.jcd_name), List[Jtypedeclaration]()).head
    val thetdconstructordecl = thetdsclass.searchclassforconstructor(thekernelconstructordecl)
    val thetdconstructorbody = thetdconstructordecl.jcd_block

    // check1 holds when the tds constructor body is a block with no statements, and check2 when
    // both bodies are equal under ==. For example, a tds body of {} passes whatever the kernel
    // body is.
    val check1 = if (thetdconstructorbody.jblockp) thetdconstructorbody.jstms.isEmpty else false
    val check2 = thekernelconstructorbody == thetdconstructorbody

    // This amounts to check1 || check2.
    if (check1) true else (if (check2) true else false)
  }

  /**
   * Constructor calls are judged by exactly the same rule as new expressions.
   */
  def ik_getcon_ccall[A,B,C](tds:A, kerneltds:B, thekerneltd:C, theexpression:Jexpression, tdsclassdefs:HashMap[String,List[Jtypedeclaration]], kernelclassdefs:HashMap[String,List[Jtypedeclaration]]) : Boolean = {
    ik_getcon_nexpr(tds, kerneltds, thekerneltd, theexpression, tdsclassdefs, kernelclassdefs)
  }

  /**
   * Delegates to the ik_constr_getconstr extension on the kernel declaration list.
   */
  def ik_newexpr_getconstr[A,B](tds:A,kerneltds: List[Jtypedeclaration],thekerneltd:B, theexpression:Jexpression, tdsclassdefs:HashMap[String,List[Jtypedeclaration]], kernelclassdefs:HashMap[String,List[Jtypedeclaration]]) : Boolean = {
    kerneltds.ik_constr_getconstr(tds,thekerneltd,theexpression,tdsclassdefs,kernelclassdefs)
  }

  /**
   * Constructor declarations pass. If tds has an interface declaration for the expression's type,
   * the call also passes; otherwise only static methods are compared through checkmethodequal.
   */
  def cex_mcall_getsm_01[A,B,C](tds:List[Jtypedeclaration], kerneltds:List[Jtypedeclaration], currenttd:A, theexpression:Jexpression, tdsclassdefs:HashMap[String,List[Jtypedeclaration]], kernelclassdefs:HashMap[String,List[Jtypedeclaration]], thpairtds:(B, HashMap[String,List[String]]), thpairkerneltds:(C, HashMap[String,List[String]])) : Boolean = {
    if (theexpression.jmethoddecl.jconstructordeclarationp) true
    else {
      val isstaticmethod = theexpression.jmethoddecl.jmd_modifiers.isstatictype
      //first check if there exists an interface declaration for the type of the expression
      val doesthereexistaninterfacedecl = tds.existsinterfacewithexpressiontype(theexpression,currenttd,tdsclassdefs)
      if (doesthereexistaninterfacedecl) true
      else {
        if (isstaticmethod) {
          theexpression.checkmethodequal(tds,kerneltds,tdsclassdefs,kernelclassdefs,thpairtds,thpairkerneltds)
        }
        else {
          //only static method invocations are checked
          true
        }
      }
    }
  }

  /**
   * Passes only when detdifference of the kernel names against the tds names is empty.
   */
  def cex_in[A](thekernelclassnames:List[A], thetdsclassnames:List[A]) : Boolean = {
    val diff = detdifference(thekernelclassnames,thetdsclassnames)
    val res = if (diff.isEmpty) true else false
    println(lformat("check 'cex-in' ended with result ~A",res))
    res
  }

  /**
   * True when the kernel interface name is not among the tds class names.
   */
  def cex_not_iex_check[A](thekernelinterfacename:A,tdsclassnames:List[A]) : Boolean = !tdsclassnames.contains(thekernelinterfacename)

  def cex_not_iex_h[A](thetdsclassnames:List[A], allkernelinterfacenames:List[A]) : Boolean = {
    allkernelinterfacenames match {
      case Nil => true
      case x::xs => if (cex_not_iex_check(x,thetdsclassnames)) cex_not_iex_h(thetdsclassnames, xs)
                    else false
    }
  }

  def cex_not_iex[A](thetdsclassnames:List[A], allkernelinterfacenames:List[A]) : Boolean = {
    val res = cex_not_iex_h(thetdsclassnames,allkernelinterfacenames)
    println(lformat("check 'cex-not-iex' ended with result ~A",res))
    res
  }

  /**
   * The comparison itself is done by the extends_eq_h extension on the tds class list.
   */
  def extends_eq(thetdsclasses:List[Jtypedeclaration], thekernelclasses:List[Jtypedeclaration], tdsclassdefs:HashMap[String,List[Jtypedeclaration]]) : Boolean = {
    val res = thetdsclasses.extends_eq_h(thekernelclasses,tdsclassdefs)
    println(lformat("check 'extends-eq' ended with result ~A",res))
    res
  }

  def iex_in[A](thekernelinterfacenames:List[A], thetdsinterfacenames:List[A]) : Boolean = {
    val diff = detdifference(thekernelinterfacenames,thetdsinterfacenames)
    val res = if (diff.isEmpty) true else false
    println(lformat("check 'iex-in' ended with result ~A",res))
    res
  }

  /**
   * The rule is false only when the first identifier of the accessed expression's type names a
   * class in tds but not in kerneltds. A type Foo that is in tds but not in the kernel gives
   * false; a type found in neither gives true. jids must be non-empty for .head.
   */
  def do_cex_ik_sfieldaccess[A](tds:List[Jtypedeclaration], kerneltds:List[Jtypedeclaration], currenttd:A, theexpression:Jexpression) : Boolean = {
    val alltdsclasses = tds.getallclasses
    val istdinlistoftds = alltdsclasses.isinlistoftds(theexpression.jexpr.jtype.jtypename.jids.head.jstring)

    val allkernelclasses = kerneltds.getallclasses
    val istdinlistofkerneltds = allkernelclasses.isinlistoftds(theexpression.jexpr.jtype.jtypename.jids.head.jstring)

    if (istdinlistoftds) { if (istdinlistofkerneltds) true else false}
    else true
  }

  def do_cex_ik_newarray[A](tds:List[Jtypedeclaration], kerneltds:List[Jtypedeclaration], currenttd:A, theexpression:Jexpression) : Boolean = {
    // Element types that are not class types pass without any lookup.
    if (theexpression.jtype.jclasstypep) {
      val alltdsclasses = tds.getallclasses
      val istdinlistoftds = alltdsclasses.isinlistoftds(theexpression.jtype.jtypename.jids.head.jstring)

      val allkernelclasses = kerneltds.getallclasses
      val istdinlistofkerneltds = allkernelclasses.isinlistoftds(theexpression.jtype.jtypename.jids.head.jstring)

      if (istdinlistoftds) { if (istdinlistofkerneltds) true else false}
      else true
    }
    else true
  }

  /**
   * The class is named through jtype2classname on the constructor's jcd_name, and the same
   * tds-but-not-kernel rule applies.
   */
  def do_cex_ik_constrcall[A](tds:List[Jtypedeclaration], kerneltds:List[Jtypedeclaration], currenttd:A, theexpression:Jexpression) : Boolean = {
    val alltdsclasses = tds.getallclasses
    val istdinlistoftds = alltdsclasses.isinlistoftds(jtype2classname(theexpression.jconstrdecl.jcd_name))

    val allkernelclasses = kerneltds.getallclasses
    val istdinlistofkerneltds = allkernelclasses.isinlistoftds(jtype2classname(theexpression.jconstrdecl.jcd_name))

    if (istdinlistoftds) { if (istdinlistofkerneltds) true else false}
    else true
  }

  def do_cex_ik_methodcall[A,B](tds:List[Jtypedeclaration], kerneltds:List[Jtypedeclaration], currenttd:A, theexpression:Jexpression, tdsclassdefs:HashMap[String,List[Jtypedeclaration]], kernelclassdefs:B) : Boolean = {
    // A constructor declaration reached through a method call passes without further checks.
    if (theexpression.jmethoddecl.jconstructordeclarationp) true
    else {
      val isnotinterfacemode = if (tds.existsinterfacewithexpressiontype(theexpression,currenttd,tdsclassdefs)) false
                               else true
      val isnotstaticinvmode = if (theexpression.jimode.jstaticmodep) false
                               else true
      val isclasstype = theexpression.jexpr.jtype.jclasstypep
      val isstaticmethod = theexpression.jmethoddecl.jmd_modifiers.isstatictype

      val alltdsclasses = tds.getallclasses
      val istdinlistoftds = alltdsclasses.isinlistoftds(theexpression.jexpr.jtype.jtypename.jids.head.jstring)

      val allkernelclasses = kerneltds.getallclasses
      val istdinlistofkerneltds = allkernelclasses.isinlistoftds(theexpression.jexpr.jtype.jtypename.jids.head.jstring)

      // The static branch and both non-static branches apply the same membership rule, so the
      // interface-mode, static-invocation and class-type flags above do not affect the returned
      // value.
      if (isstaticmethod) {
        if (istdinlistoftds) { if (istdinlistofkerneltds) true else false}
        else true
      }
      else {
        if (isnotinterfacemode && isnotstaticinvmode && isclasstype) {
          if (istdinlistoftds) { if (istdinlistofkerneltds) true else false }
          else true
        } else {
          if (istdinlistoftds) { if (istdinlistofkerneltds) true else false }
          else true
        }
      }
    }
  }

  /**
   * New expressions name their class through the constructor's jcd_name, just as constructor calls
   * do.
   */
  def do_cex_ik_newexpr[A](tds:List[Jtypedeclaration], kerneltds:List[Jtypedeclaration], currenttd:A, theexpression:Jexpression) : Boolean = {
    val alltdsclasses = tds.getallclasses
    val istdinlistoftds = alltdsclasses.isinlistoftds(jtype2classname(theexpression.jconstrdecl.jcd_name))

    val allkernelclasses = kerneltds.getallclasses
    val istdinlistofkerneltds = allkernelclasses.isinlistoftds(jtype2classname(theexpression.jconstrdecl.jcd_name))

    if (istdinlistoftds) { if (istdinlistofkerneltds) true else false}
    else true
  }

  def do_cex_ik_arrayinit[A](tds:List[Jtypedeclaration], kerneltds:List[Jtypedeclaration], currenttd:A, theexpression:Jexpression) : Boolean = {
    // As with new arrays, initializers whose type is not a class type pass at once.
    if (theexpression.jtype.jclasstypep) {
      val alltdsclasses = tds.getallclasses
      val istdinlistoftds = alltdsclasses.isinlistoftds(theexpression.jtype.jtypename.jids.head.jstring)

      val allkernelclasses = kerneltds.getallclasses
      val istdinlistofkerneltds = allkernelclasses.isinlistoftds(theexpression.jtype.jtypename.jids.head.jstring)

      if (istdinlistoftds) { if (istdinlistofkerneltds) true else false}
      else true
    }
    else true
  }

  /**
   * Dispatches on the runtime class of the expression. Each listed expression class is checked by
   * its own helper, and any other expression passes. kernelclassdefs is passed on only to the
   * method-call helper.
   */
  def cex_ik[A,B](tds:List[Jtypedeclaration], kerneltds:List[Jtypedeclaration], currenttd:A, theexpression:Jexpression, tdsclassdefs:HashMap[String,List[Jtypedeclaration]], kernelclassdefs:B) : Boolean = {
    theexpression match {
      case _:Jnewarrayexpr => do_cex_ik_newarray(tds,kerneltds,currenttd,theexpression)
      case _:Jfieldaccess => do_cex_ik_sfieldaccess(tds,kerneltds,currenttd,theexpression)
      case _:Jconstrcall => do_cex_ik_constrcall(tds,kerneltds,currenttd,theexpression)
      case _:Jmethodcall => do_cex_ik_methodcall(tds,kerneltds,currenttd,theexpression,tdsclassdefs,kernelclassdefs)
      case _:Jnewexpr => do_cex_ik_newexpr(tds,kerneltds,currenttd,theexpression)
      case _:Jarrayinitexpr => do_cex_ik_arrayinit(tds,kerneltds,currenttd,theexpression)
      // For an assignment, only the assignee is checked, using the field-access rule; the assigned
      // value is not inspected in this case.
      case Jassignexpr(assignee,_,_,_) => do_cex_ik_sfieldaccess(tds,kerneltds,currenttd,assignee)
      case _ =>
        true //since nothing to prove for other Jexpressions
    }
  }

  def os_catched[A,B](tds:A, kerneltds:B) : Boolean = true

  def os_getcatcher_eq[A,B](tds:A, kerneltds:B) : Boolean = true

  def subtype_eq[A,B](tds:A, kerneltds:B) : Boolean = true

}
