/*
 * Applies label rewriting to type declarations. Ordinary, local and anonymous classes have each
 * body member passed to elabels_memberdecl with the class name as context, and the body is rebuilt
 * with the setter for its kind. Interfaces and declarations accepted by javafct.is_junktd come
 * back unchanged; anything else throws.
 */
package kiv.java

import kiv.util.basicfuns._
import kiv.printer.prettyprint._

trait LabelsJtypedeclaration {  self: Jtypedeclaration =>

/**
 * labs serves as the all_labs list for every member.
 */
def elabels_classdecl(labs : List[String], all_decls : List[Jtypedeclaration]) : Jtypedeclaration = {
  val nam = javafct.jtdname(this)
  val new_body = javafct.jbody(this).map(_.elabels_memberdecl(labs, all_decls, nam))
  if(jclassdeclarationp) setJclassbody(new_body)
  else if(jlocalclassdeclarationp)  setJlocalclassbody(new_body)
  else if(janonclassdeclarationp) setJanonclassbody(new_body)
  else throw kivthrow(lformat("elabels-classdecl: Unknown class declaration ~%~A", this))
}

def elabels_td(labs : List[String], all_decls : List[Jtypedeclaration]) : Jtypedeclaration =
  this match {
    case jclassdecl : Jclassdeclaration => elabels_classdecl(labs, all_decls)
    case jlocc : Jlocalclassdeclaration => elabels_classdecl(labs, all_decls)
    case janonc : Janonclassdeclaration => elabels_classdecl(labs, all_decls)
    case jinterfacedecl : Jinterfacedeclaration => this
    case jlocalintdecl : Jlocalinterfacedeclaration => this
    case _ => if(javafct.is_junktd(this)) this
              else throw kivthrow(lformat("elabels-td: Unknown type declaration ~%~A", this))
  }

}
