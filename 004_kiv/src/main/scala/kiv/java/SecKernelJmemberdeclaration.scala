/*
 * Helpers for a member declaration: reading its name and parameters, matching it against a wanted
 * signature, stripping a method's body, and finding its copies in supertypes.
 * check_method_in_supers walks the supertype list and calls check_method_in_super for each one.
 * That call strips the bodies from the supertype's non-static methods and from this method, then
 * compares whole declarations. Each match is reported as ((actualname, supertype name), stripped
 * method).
 */
package kiv.java

import javafct._
import kiv.printer.prettyprint.lformat

//Methods for JavaMemberdeclaration in java for SecKernel.
trait SecKernelJmemberdeclaration
{
  self: Jmemberdeclaration =>

  
    
  /**
   * Constructors are named by the class name of their type; any other member gets a placeholder
   * string.
   */
  def memdecl_getname = {
    if(jmethoddeclarationp) jmd_name
    else if(jconstructordeclarationp) jtype2classname(jcd_name)
    else "*no method or constructor*"
  }
  
  
    // Any member that is not a method is read as a constructor, so the caller must pass one of the
    // two.
    def get_method_cons_nameandparams : (String,List[Jparameter]) = {
    //gibt Methoden-/Konstruktorname und Parameterliste zurück
    if(jmethoddeclarationp) (jmd_name, jmd_params)
    else (jtype2classname(jcd_name), jcd_params)
  }
    
    
       // Only parameter types are compared, in order, so foo(int a) matches a request for foo with
       // int b.
       def method_matches_spec_exact(methodname:String, params:List[Jparameter]) = {
    //Prüft ob Methode genau dem angegebenen Namen/Argumenten entspricht
    val (name,orig_params) = get_method_cons_nameandparams
    (name == methodname &&
    params.map(_.jtype) == orig_params.map(_.jtype))
  }
    
    
    // Reads jmd_ fields, so this must be a method; it keeps the header and swaps in an empty
    // block, so declarations differing only in body compare equal.
    def remove_jmethod_body : Jmemberdeclaration = {
    val c = JavaConstrs.mkjmethoddeclaration
    val mod = jmd_modifiers
    val tp = jmd_typeparams
    val typ = jmd_type
    val name = jmd_name
    val params = jmd_params
    val ths = jmd_throws
    val body = JavaConstrs.mkjblock(Nil)
    c(mod, tp, typ, name, params, ths, body)
  }
    
    
/**
 * Interfaces yield an empty list; equality also covers modifiers, return type, parameter names and
 * throws.
 */
def check_method_in_super(superval:Jtypedeclaration,actualname:String) : List[((String,String),Jmemberdeclaration)] = {
  //Checks for one super class method Declaration
  if(superval.jclassdeclarationp) {
    var methods = superval.jclassbody.filter(_.jmethoddeclarationp)
    //remove static methods
    methods = methods.filterNot(_.jmd_modifiers.contains(JavaConstrs.mkjstatic))
    methods = methods.map(_.remove_jmethod_body)

    val method = remove_jmethod_body
    println(lformat("checkMethodInSuper: ~A ~A ~A", actualname, jtype2classname(superval.jclassdeclname), method.jmd_name))
    if (methods.contains(method)) {
      List(((actualname, jtype2classname(superval.jclassdeclname)), method))
    }
    else List()
  }
  else List()
}
    
    
/**
 * Results for each supertype are appended in list order.
 */
def check_method_in_supers(supers:List[Jtypedeclaration],actualname:String) : List[((String,String),Jmemberdeclaration)] = {
  if(!supers.isEmpty) {
    this.check_method_in_super(supers.head,actualname) ::: this.check_method_in_supers(supers.tail,actualname)
  }
  else List()
}


  
  
  
  
}
