/*
 * Computes the visit elements for a method call expression by dispatching on its invocation mode.
 * Static, nonvirtual and super calls each resolve to one declaration, and interface calls
 * contribute nothing. Virtual calls resolve the declaration in the receiver's static class and add
 * every overriding declaration found in its subclasses.
 */
package kiv.java

import kiv.util.basicfuns._
import kiv.util.primitive._
import kiv.printer.prettyprint._
import hierarchy._
import JavaConstrs._
import JktypedeclarationList._
import kiv.expr.Expr


trait VisitsJkexpression { this: Jkexpression =>

  /**
   * The receiver's static class is searched first. An interface gives no entry of its own. A
   * predefined class is accepted only for array clone, which gets a synthetic public native clone
   * declaration with an empty block. For an abstract class a missing declaration is tolerated, and
   * any other failure ends in the kivthrow.
   */
  def visits_method_virtual(tds : List[Jktypedeclaration]) : List[Javavisitelem] =
      /* invocation mode is virtual */
      {val me_types = this.jktypes
      val me_name = this.jkstring
      val aclass = this.jkexpr.jktype.jktype_class
      val prep = jk.is_predefined_jkclass(aclass)
      val cla_decl = if(prep) List() else List(jk.get_jkclass(aclass, tds))
      val intp = !prep && cla_decl.head.jkinterfacedeclarationp
      val absp = !prep && !intp && cla_decl.head.jkclassmodifiers.contains(mkjabstract)

      val res1 =
        orl(
        if(intp) List()
        else if(prep) {
          if(! is_array_clone(this)) fail
          else List((aclass, mkjkmethoddeclaration(List(mkjpublic, mkjnative),this.jktype, "clone", List(), List(), mkjkblock(List()))))
        }
        else if(absp) orl(List(tds.find_jkmethoddecl(aclass, me_name, me_types, false)), List())
        else List(tds.find_jkmethoddecl(aclass, me_name, me_types, false)),
        kivthrow(xformat("visits-method (virtual): get-jkmethoddecl failed for ~A, ~A, ~A", aclass, me_name, me_types)))
      val vres1 = res1 map (x => mkjavavisitelemcmemdecl(x._1, x._2))
      // Subclasses of the receiver's class, not counting the class itself, may override the
      // method. Interfaces, and subclasses whose own body has no method with the same name and
      // parameter types, are dropped by mapremove.
      val sus = remove(aclass, jk.jksubclasses(aclass, tds))
     val res2 = mapremove((cla : Expr) =>
        { val td = jk.get_jkclass_fail(cla, tds)
          if(td.jkinterfacedeclarationp) fail
          else
            {val md = find((x : Jkmemberdeclaration) => x.jkmethoddeclarationp && me_name == x.jkmd_name && me_types == x.jkmd_params.map(x =>x.jkparamtype), td.jkclassbody)
             mkjavavisitelemcmemdecl(cla, md)}}, sus )
      vres1 ::: res2}



def  visits_method(tds : List[Jktypedeclaration]) : List[Javavisitelem] =
      {val me_types = this.jktypes
      val me_name = this.jkstring
      val me_inv = this.jkimode
      if(me_inv.jkstaticmodep) {
        /* invocation mode is static */
        val aclass = me_inv.jkclassname
        // A static call also yields the class element, because calling a static method starts
        // class initialization. A failed lookup is tolerated only for System.out.println calls.
        orl({val md = tds.get_jkmethoddecl(aclass, me_name, me_types)
             List(mkjavavisitelemclass(aclass),mkjavavisitelemcmemdecl(aclass, md))},
            if(is_system_out_println_call(this)) List()
            else kivthrow(xformat("visits-method (static): get-jkmethoddecl failed for ~A, ~A, ~A", aclass, me_name, me_types)) )}
      else if(me_inv.jknonvirtualmodep) {
        /* invocation mode is nonvirtual */
        val aclass = me_inv.jkclassname
        // A nonvirtual call needs the declaration in exactly the named class; if the lookup fails,
        // the kivthrow reports it.
        val md = orl(tds.get_jkmethoddecl(aclass, me_name, me_types),
                     kivthrow(xformat("visits-method (nonvirtual): get-jkmethoddecl failed for ~A, ~A, ~A", aclass, me_name, me_types)),
                     fail)
        List(mkjavavisitelemcmemdecl(aclass, md))}
      else if(me_inv.jkinterfacemodep) List()
      else if(me_inv.jksupermodep) {
        val aclass = me_inv.jkclassname
        // The search starts at the superclass of the named class. find_jkmethoddecl returns the
        // declaring class together with the declaration, so an inherited method is credited to the
        // ancestor that declares it.
        val search_class = jk.jksuperclass(aclass, tds)
        val res = orl(tds.find_jkmethoddecl(search_class, me_name, me_types, false),
                      kivthrow(xformat("visits-method (super): get-jkmethoddecl failed for ~A, ~A, ~A", aclass, me_name, me_types)),
                      fail)
        List(mkjavavisitelemcmemdecl(res._1, res._2))}
      else
        visits_method_virtual(tds)}

}
