package kiv.java

import kiv.util.basicfuns.kivthrow
import kiv.printer.prettyprint.lformat
import JavaConstrs._

/** Conversion of annotated java to the internal form. */
object java2kiv extends Java2kivConvert {
  /** The local parameters of a Java statement in a formula without a parameter list: the parser gives every statement its list (Fullcontextjstatement), so none. */
  def localparams_for_context(): List[Jparameter] = Nil
  /** T.class, a field access to "class". */
  def is_type_literal(id: Jidentifier): Boolean = id.jstring == "class"
  /** this of the enclosing class of type encl_type, seen from inner class c. */
  def make_qualified_this(c: String, encl_type: Jtype, jki: Jkinfo): Jkexpression = {
    val cla = javafct.jtype2classname(encl_type)
    val ty = encl_type.type2jk(jki)
    val thisvar = jk.locvar2jk("this", "reference", jki)
    if (cla == c) mkjklocvaraccess(thisvar, ty)
    else {
      val cs = javafct.classnames_of_classname(c)
      val pos = cs.indexOf(cla)
      if (pos < 0) kivthrow(lformat("make-qualified-this: ~A does not enclose ~A", cla, c))
      mkjkqualifiedthis(cs.drop(pos).reverse.tail.map(javafct.classname2jk), thisvar, ty)
    }
  }
}
