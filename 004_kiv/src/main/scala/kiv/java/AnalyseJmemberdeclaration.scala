/*
 * Tests one member as a candidate for a method call: it must be a method named me_name, accessible
 * from inv_class and applicable to arg_tys, and its parameter types must not be among
 * already_found_tys. A match returns (search_cl, try_enclosingp, member); every other case throws
 * fail.
 */
package kiv.java

import kiv.util.basicfuns._

trait AnalyseJmemberdeclaration { this: Jmemberdeclaration => 

  def method_is_accandapp_rec[A] (me_name: String, arg_tys: List[Jtype], search_cl: String, inv_class: String,
                                  try_enclosingp: A, already_found_tys: List[List[Jtype]],
                                  jpd: Jpredefined):
                   (String, A, Jmemberdeclaration) =
    if(this.jmethoddeclarationp)
      if(me_name == this.jmd_name) {
        val pars = this.jmd_params
        val md_args = pars.map(_.jtype)
        if(analyse.method_is_accessible(this.jmd_modifiers, search_cl, inv_class) &&
           !(already_found_tys contains md_args) && jpd.method_is_applicable(pars, arg_tys))
          (search_cl, try_enclosingp, this)
        else throw fail}
      else throw fail
    else throw fail

}
