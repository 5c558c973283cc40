/*
 * Converts a typed Jk type declaration back into its J form and looks up a method declaration by
 * name in a class body. For classes and interfaces, the member bodies, names and supertypes are
 * each translated through javafct. Package and import declarations pass through unchanged when the
 * caller asks to keep them.
 */
package kiv.java

import kiv.expr.{Expr, free}
import kiv.util.basicfuns
import kiv.util.primitive.{find, mapremove}

import JavaConstrs._

trait Java2KivJktypedeclaration {
  self: Jktypedeclaration =>

  def find_jkmethod_for_name_td(me_name: String) = {
    // The predicate accepts only members that are method declarations whose jkmd_name equals
    // me_name.
    find((md:Jkmemberdeclaration) => md.jkmethoddeclarationp && me_name == md.jkmd_name, jkclassbody)
  }

  // package and import declarations are only translated if keep_othersp is set
  def jktd2jtd(keep_othersp: Boolean): Jtypedeclaration = {
    self match {
      case Jkclassdeclaration(jkclassmodifiers, jkclassname, jkclasssupers, jkclassimplements, jkclassbody) =>
        // The mapremove call drops members whose translation fails, instead of aborting the whole
        // class.
        val j_body = mapremove((jk_md:Jkmemberdeclaration) => javafct.jkmemdecl2jmemdecl(jk_md), jkclassbody)
        mkjclassdeclaration(jkclassmodifiers, javafct.classname2jtype(javafct.jkclassname_name(jkclassname)),
          jkclasssupers.map((c:Expr) => javafct.jktype2jtype(free.mkjkclasstype(c))),
          jkclassimplements.map((c:Expr) => javafct.jktype2jtype(free.mkjkclasstype(c))), j_body, "")

      case Jkinterfacedeclaration(jkinterfacemodifiers, jkinterfacename, jkextendsinterfaces, jkinterfacebody) =>
        val j_body = mapremove((jk_md:Jkmemberdeclaration) => javafct.jkmemdecl2jmemdecl(jk_md), jkinterfacebody)
        mkjinterfacedeclaration(jkinterfacemodifiers, javafct.classname2jtype(javafct.jkclassname_name(jkinterfacename)),
          jkextendsinterfaces.map((c:Expr) => javafct.jktype2jtype(free.mkjkclasstype(c))), j_body, "")
      case Jkpackagedeclaration(l) if keep_othersp => mkjpackagedeclaration(l)
      case Jksingleimport(l) if keep_othersp => mkjsingleimport(l)
      case Jkimportondemand(l) if keep_othersp => mkjimportondemand(l)
      // Everything else ends in basicfuns.fail, including package and import declarations when
      // keep_othersp is false. The list's mapremove calls use that failure to leave the
      // declaration out.
      case _ => basicfuns.fail()
    }
  }
}
