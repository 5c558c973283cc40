/*
 * Decides whether a method call resolves to the same declaration in a program and in its kernel.
 * It looks up the receiver type's declaration in each set of class definitions, resolves the
 * method there with getmethod, and compares the two results.
 */
package kiv.java
import collection.mutable.HashMap

trait CheckSecurityKernelJexpression {
  self: Jexpression =>

  def checkmethodequal[A,B](tds: List[Jtypedeclaration], kerneltds: List[Jtypedeclaration], tdsclassdefs: HashMap[String,List[Jtypedeclaration]], kernelclassdefs: HashMap[String,List[Jtypedeclaration]], thpairtds: (A,HashMap[String,List[String]]), thpairkerneltds: (B,HashMap[String,List[String]])): Boolean = {
    if(jmethoddecl.jconstructordeclarationp){
      return true
    } else{
      // The lookup key is only the first identifier of the receiver's type name. An unknown key
      // yields Nil, whose head throws.
      val themethodtdstd: Jtypedeclaration = tdsclassdefs.getOrElse(jexpr.jtype.jtypename.jids.head.jstring, Nil).head
      val thetdstdmethoddecl: Jmemberdeclaration = themethodtdstd.getmethod(jstring, jimode, jmethoddecl.jmd_params, tds, thpairtds, tdsclassdefs)
      val themethodkerneltd: Jtypedeclaration = kernelclassdefs.getOrElse(jexpr.jtype.jtypename.jids.head.jstring, Nil).head
      val thekernelmethoddecl: Jmemberdeclaration = themethodkerneltd.getmethod(jstring, jimode, jmethoddecl.jmd_params, kerneltds, thpairkerneltds, kernelclassdefs)

      if(themethodkerneltd.jinterfacedeclarationp && themethodtdstd.jinterfacedeclarationp){
        return true
      }
      // A method absent from the program's type matches only if the kernel lacks it too.
      if(thetdstdmethoddecl==null){
        return thekernelmethoddecl==null
      } else{
        return thetdstdmethoddecl==thekernelmethoddecl
      }
    }
  }

}
