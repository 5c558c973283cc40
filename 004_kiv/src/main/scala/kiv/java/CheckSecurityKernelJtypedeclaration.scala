/*
 * Mixin for a Java type declaration that compares a kernel class or interface with its counterpart
 * of the same name in a second declaration set (tds). It derives supertype pairs from the
 * declaration's supertype lists, finds constructors and methods in its body, and resolves method
 * lookups through a name-to-supertypes map that depends on the invocation mode. The remaining
 * checks compare superclasses, static initializers, static fields and instance field names as
 * sets. Callers supply the lookup maps, keyed by jtdname.
 */
package kiv.java

import kiv.basic.Brancherror
import kiv.printer.prettyprint.lformat
import kiv.util.primitive.set_equal
import kiv.java.JmemberdeclarationList._
import kiv.java.JtypedeclarationList._
import kiv.java.JparameterList._

trait CheckSecurityKernelJtypedeclaration{
self: Jtypedeclaration =>

  // Keeps only the first class-type entry of the extended interfaces and takes the head of its
  // identifier list, giving at most one (super, interface) pair. If no entry is a class type, the
  // result is Nil.
  def makepairssupersubint: List[(String, String)] = 
{
   val name = javafct.jtype2classname(jinterfacename)
	      val erg1 = jextendsinterfaces.filter(_.jclasstypep)
	      val erg2 = 
		  if (!(erg1.isEmpty))
		    {
		      val extend = List(erg1.head.jtypename.jids.head.jstring)
		      extend.map((x:String) => (x, name))
		    }
		  else Nil
    erg2
}

  // Class counterpart of makepairssupersubint. If jclasssupers holds class types B and C, the
  // result is List((B, thisName)); C is dropped.
  def makepairssupersubcla: List[(String, String)] = 
{
   val name = javafct.jtype2classname(jclassdeclname)
	      val erg1 = jclasssupers.filter(_.jclasstypep)
	      val erg2 = 
		if (!(erg1.isEmpty))
		  {
		    val extend = List(erg1.head.jtypename.jids.head.jstring)
		    extend.map((x:String) => (x, name))
		  }
		else Nil
    erg2
}

  // Same selection as makepairssupersubcla, grouped as (subclass, supers). The list holds zero or
  // one element.
  def makepairssubsupercla: (String, List[String]) = 
{
   val name = javafct.jtype2classname(jclassdeclname)
   val erg1 = jclasssupers.filter(_.jclasstypep) 
   val erg2 =
     if (!(erg1.isEmpty))
     {
     val extendsval = (List(erg1.head.jtypename.jids.head.jstring))
     (name, extendsval)
     }
   else (name, Nil)
     erg2
 }	   

  def makepairssubsupersint: (String, List[String]) = 
{
   val name = javafct.jtype2classname(jinterfacename)
   val supers =  jextendsinterfaces
   val erg =
     if (!(supers.isEmpty))
     {
     val extendsval = supers.map(_.jtypename).map(x => x.jids.head.jstring)
     (name, extendsval)
     }
   else (name, Nil)
     erg
 }
  
  // Interfaces always yield false; for classes the modifiers decide.
  def isstaticclass : Boolean = if (jinterfacedeclarationp) false
				else (checksecuritykernel.isstaticclassmod(jclassmodifiers))

  def getbody : List[Jmemberdeclaration]  =
{
   if (jinterfacedeclarationp) jinterfacebody else jclassbody
}


  // Looks in the interface body or the class body, whichever applies. The match against
  // theconstrdecl is left to searchforrightconstructor.
  def searchclassforconstructor(theconstrdecl : Jmemberdeclaration) : Jmemberdeclaration  =
{
    val body = getbody
    val constructors = body.getconstructorsfrombody
    constructors.searchforrightconstructor(theconstrdecl)
}

  // Reads jclassbody directly rather than getbody, so only class members are searched.
  def ismethodinclass(methodname : String, tys : List[Jparameter]) = 
    {
      val theclassbody = jclassbody
      val themethoddecls = theclassbody.getmethoddeclsfrombody
        themethoddecls.ismethodinmethoddecllist(methodname, tys)
    }

  def returnmethoddeclfromclass(methodname : String, tys : List[Jparameter]) =
    {
      val theclassbody = jclassbody
      val themethoddecls = theclassbody.getmethoddeclsfrombody
      themethoddecls.returnmethodfrommethoddecllist(methodname, tys)
    }
  
  // Builds the list of type names to search from the invocation mode. Nonvirtual and static calls
  // search only this type. Super calls use this type plus the stored supertypes without their
  // first entry. Virtual calls use this type plus all stored supertypes. With no map entry,
  // allsupers is Nil, and tail then throws for super mode.
  def getmethod[A](methodname : String, invmode : Jinvocationmode, tys : List[Jparameter], tds : List[Jtypedeclaration], thpairsubsupers: (A, collection.mutable.HashMap[String, List[String]]), classdefs : collection.mutable.HashMap[String, List[Jtypedeclaration]]) =
{
   tds.getallclasses
     val allsupers = thpairsubsupers._2.getOrElse(javafct.jtdname(this), Nil)
			 val thedecls = 
			   invmode match
			     {
			       case Jnonvirtualmode(_) => tys.getimethod(List(javafct.jtdname(this)), methodname, tds, classdefs)
			       case Jsupermode(_, _) => tys.getimethod(javafct.jtdname(this) :: allsupers.tail, methodname, tds, classdefs)
			       case Jvirtualmode(_, _) => tys.getimethod(javafct.jtdname(this) :: allsupers, methodname, tds, classdefs)
			       case Jstaticmode(_) => tys.getsmethod(List(javafct.jtdname(this)), methodname, tds, classdefs)
			       case _ => throw new Brancherror
			     }
    thedecls
}

  // Types absent from alltdsclasses pass trivially. Otherwise the first tds declaration under the
  // same name must exist, or head throws, and both superclass lists must match as sets.
  def doextendseqcheck(alltdsclasses : List[Jtypedeclaration], tdsclassdefs:collection.mutable.HashMap[String, List[Jtypedeclaration]]) =
    {
      if (alltdsclasses.isinlistoftds(javafct.jtdname(this)))
      {
      val thetdsclass = tdsclassdefs.getOrElse(javafct.jtdname(this), Nil).head
	   
     
      val extendsclass = this.jclasssupers
      val extendstdsclass = thetdsclass.jclasssupers
      set_equal(extendsclass, extendstdsclass)}
      else true
      }
  
  // True only if theclass's name is in this type's recorded supertype list. An unknown type has no
  // entry and therefore yields false.
  def issubtype[A](theclass : Jtypedeclaration, thpairtds: (A,collection.mutable.HashMap[String, List[String]])) = 
{
    val superclasses =  thpairtds._2.getOrElse(javafct.jtdname(this), Nil)
    val theclassstring = javafct.jtdname(theclass)
    superclasses.contains(theclassstring)
}

  // Both the static initializers and the static fields of the two class bodies must match as sets
  // for the result to be true.
  def dostaticeqcheck[A](alltdsclasses : A, thetdsclass : Jtypedeclaration) : Boolean =
{
   val thetdsclassbody = thetdsclass.jclassbody
		   val thekernelclassbody = jclassbody
		   val thetdsclassstaticinitializers = thetdsclassbody.getstaticinitializer
		   val thekernelclassstaticinitializers = thekernelclassbody.getstaticinitializer
		   val check1 = set_equal(thetdsclassstaticinitializers, thekernelclassstaticinitializers)
		   val thetdsclassstaticfields = thetdsclassbody.getstaticfieldsofbody
		   val thekernelclassstaticfields = thekernelclassbody.getstaticfieldsofbody
		   val check2 = set_equal(thetdsclassstaticfields, thekernelclassstaticfields)
		   check1 && check2
		 }

   // Interface-body variant of dostaticeqcheck with the same two set comparisons.
   def dostaticeqintcheck[A](alltdsinterfaces : A, thetdsinterface : Jtypedeclaration) : Boolean  = 
{
     val thetdsinterfacebody = thetdsinterface.jinterfacebody
		   val thekernelinterfacebody = jinterfacebody
		   val thetdsinterfacestaticinitializers = thetdsinterfacebody.getstaticinitializer
		   val thekernelinterfacestaticinitializers = thekernelinterfacebody.getstaticinitializer
		   val check1 = set_equal(thetdsinterfacestaticinitializers, thekernelinterfacestaticinitializers)
		   val thetdsinterfacestaticfields = thetdsinterfacebody.getstaticfieldsofbody
		   val thekernelinterfacestaticfields = thekernelinterfacebody.getstaticfieldsofbody
		   val check2 = set_equal(thetdsinterfacestaticfields, thekernelinterfacestaticfields)
		   check1 && check2
}

  // Compares only instance field names, not their types, so int x against long x still passes. The
  // steps are traced to stdout, and the whole declaration is printed when the kernel side has no
  // instance fields.
  def doinstf_eq_02_check[A,B](tds: A, kerneltds : B, tdsclassdefs : collection.mutable.HashMap[String, List[Jtypedeclaration]]) = 
{
   val thetdsclass = tdsclassdefs.getOrElse(javafct.jtdname(this), Nil).head
		   val tdsinstfields = thetdsclass.jclassbody.getinstfieldsofbody
		   val kernelinstfields = this.jclassbody.getinstfieldsofbody
		   val tdsinstfieldsstring = tdsinstfields.map(_.jfd_name)
		   val kernelinstfieldsstring = kernelinstfields.map(_.jfd_name)
		   val res = set_equal(tdsinstfieldsstring, kernelinstfieldsstring)
	 println(lformat("******************"))
		   println(lformat("check instf-eq-02;"))
		   println(lformat("tdsClassName: ~A", javafct.jtdname(thetdsclass)))
		   println(lformat("kernelClassName: ~A", javafct.jtdname(this)))
		   println(lformat("tds-InstFields ~A", tdsinstfieldsstring))
		   println(lformat("kernel-InstFields ~A", kernelinstfieldsstring))
		   if (kernelinstfieldsstring.isEmpty)
		     {
		       println(lformat("Got empty instFields...here is the typedecl:"))
		       println(lformat("~A", this))
		     }
		   println(lformat("Result is ~A", res))
		   println(lformat("******************"))
		   res
}
}
