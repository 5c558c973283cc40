/*
 * Helpers for class and interface declarations: testing for a member, reading the name, copying
 * the header without members, and collecting overriding methods. check_class_for_impls resolves a
 * class's supertypes through two maps, then runs each non-static method through
 * check_method_in_supers and joins the results.
 */
package kiv.java

import javafct._
import kiv.util.{basicfuns, primitive}

//Methods for JavaTypedeclaration in java for SecKernel.
trait SecKernelJtypedeclaration
{
  self: Jtypedeclaration =>

  
  def containsmemberdeclp(memberdecl : Jmemberdeclaration) = {
    val body = if (jclassdeclarationp) jclassbody else jinterfacebody
    // Any exception from the search counts as not found.
    val list = try { List(primitive.find((x: Jmemberdeclaration) => memberdecl==x, body)) }
    			catch { case _ => Nil }
    !list.isEmpty
  }
  
    def classintname = {
    this match {
      case Jinterfacedeclaration(_, name, _, _, _) => jtype2classname(name)
      case Jclassdeclaration(_, name, _, _, _, _) => jtype2classname(name)
      case _ => "No Class/InterfaceDeclaration"
    }
  }

  
  
  /**
   * Keeps modifiers, supertypes and source file but leaves the member list empty; the name is
   * converted to a class name and back to a type.
   */
  def get_typedecl_signature : Jtypedeclaration = {
    if(jclassdeclarationp) {
   	  val c = JavaConstrs.mkjclassdeclaration
   	  val mods = jclassmodifiers
   	  val name = jtype2classname(jclassdeclname)
   	  val supers = jclasssupers
   	  val imps = jclassimplements
   	  c(mods, classname2jtype(name), supers, imps, Nil, jclasssourcefile)
    }
    else {
      val c = JavaConstrs.mkjinterfacedeclaration
   	  val mods = jinterfacemodifiers
   	  val name = jtype2classname(jinterfacename)
   	  val supers = jextendsinterfaces
   	  c(mods, classname2jtype(name), supers, Nil, jinterfacesourcefile)    
    }
  }

  
  
  
/**
 * A class name missing from subsuperhier, or a supertype missing from cdefhash, goes to
 * basicfuns.fail; only the first declaration per supertype is used.
 */
def check_class_for_impls[A](subsuperhier: scala.collection.mutable.HashMap[String,List[A]], cdefhash : scala.collection.mutable.HashMap[A,List[Jtypedeclaration]]) = {
  if (jclassdeclarationp) {
    val supers0 = subsuperhier.getOrElse(jtype2classname(jclassdeclname), basicfuns.fail)
    val supers = supers0.map(x => cdefhash.getOrElse(x, basicfuns.fail).head)    
    var methods = jclassbody.filter(_.jmethoddeclarationp)
    val actualname = jtype2classname(jclassdeclname)
    //remove static methods
    methods = methods.filterNot(_.jmd_modifiers.contains(JavaConstrs.mkjstatic))
    //now check if methods can be found in super class/interface
    val classmdpairslist = methods.map(_.check_method_in_supers(supers,actualname))
    // Joins each method's list into one list of (class, supertype) pairs with methods.
    primitive.mk_append(classmdpairslist)
  }
  else List()  
}

  
  
  def classintbody = if (jclassdeclarationp) jclassbody else jinterfacebody
  

}
