/*
 * Turns Java parameters and field references into Jk terms, using the mixed-in Jkinfo as the
 * context that each Jtype conversion receives. A plain parameter pairs its converted type with its
 * name converted as a local variable of that type. An extended parameter also converts its second
 * string as a class name.
 */
package kiv.java

import kiv.expr.exprconstrs
import kiv.expr.free
import JavaConstrs._
import javafct._

trait Java2KivJkinfo {self : Jkinfo =>
  def param2jk(par : Jparameter) : Jkparameter = mkjkparameter(par.jtype.type2jk(this), par.jtype.locvar2jk_jtype(par.jstring, this))
  def params2jk(pars : List[Jparameter]) : List[Jkparameter] = pars map param2jk
  def xparam2jk(par : Jxparameter) : Jkxparameter = mkjkxparameter(par.jtype.type2jk(this), par.jtype.locvar2jk_jtype(par.jstring1, this), classname2jk(par.jstring2))
  def xparams2jk(pars : List[Jxparameter]) : List[Jkxparameter] = pars map xparam2jk
  def field2jk(class_name : String, field_name : String, field_type : Jtype) : kiv.expr.Expr = {
    val full_name : String = class_name
    // When jkinewp holds, the mkfs term's third argument is a fieldOrIndex built by
    // fieldorindexfield2jk. Otherwise it is a fieldname built by fieldname2jk.
    if (jkinewp)
      exprconstrs.mkfctterm(free.jop("mkfs", List("classname", "javatype", "fieldOrIndex", "fieldspec")),
                            List(classname2jk(full_name), field_type.type2jk(this).expr, jk.fieldorindexfield2jk(field_name)))
    else
    exprconstrs.mkfctterm(free.jop("mkfs", List("classname", "javatype", "fieldname", "fieldspec")),
                          List(classname2jk(full_name), field_type.type2jk(this).expr, jk.fieldname2jk(field_name)))
  }
}
