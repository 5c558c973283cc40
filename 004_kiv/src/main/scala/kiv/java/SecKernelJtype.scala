/*
 * Decides whether a type names an interface by looking up its first identifier in the hierarchy
 * tables and testing the first declaration found.
 */
package kiv.java

import seckernel.find_decl_for_name

//Methods for JavaType in java for SecKernel.
trait SecKernelJtype
{
  self: Jtype =>
  
def is_interface_name(typeh : scala.collection.mutable.HashMap[String,List[String]],cdefs:scala.collection.mutable.HashMap[String,List[Jtypedeclaration]]) = {    
    val id = jtypename.jids.head
    val classname = id.jstring
    val decls = find_decl_for_name(false, typeh, classname, cdefs)
    decls.head.jinterfacedeclarationp
  }
  
}
