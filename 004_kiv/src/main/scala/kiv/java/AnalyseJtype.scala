/*
 * Computes the result type of a conditional expression: this is the else-branch type, ty1 the
 * then-branch type, and both branch expressions are passed so literals can be recognised.
 */
package kiv.java

import kiv.printer.prettyprint._
import kiv.util.basicfuns._
import JavaConstrs._
import javafct._

trait AnalyseJtype {this: Jtype =>

  def get_condexpr_resulttype(expr1: Jexpression, ty1: Jtype, expr2: Jexpression, jpd: Jpredefined): Jtype = {
    if(ty1 == this) ty1
    else
      // Byte with short gives short. An int literal next to byte, short or int takes the other
      // side's type. Numeric or boxed numeric operands go through binary_numeric_promotion.
      if ((ty1.jbytetypep && this.jshorttypep) || (this.jbytetypep && ty1.jshorttypep)) mkjshorttype
      else if (ty1.jinttypep && expr1.jliteralexprp &&
               (this.jbytetypep || this.jshorttypep || this.jinttypep)) this
      else if (this.jinttypep && expr2.jliteralexprp &&
               (ty1.jbytetypep || ty1.jshorttypep || ty1.jinttypep)) ty1
      else if (jnumtypep(ty1) && (jnumtypep(this) || this.jclasstypep &&
               !List("reference", "boolean_type").contains(autoboxing.boxing_conversion_primtype(classname_type(this)))))
        binary_numeric_promotion(ty1, this)
      else if (ty1.jvoidtypep) this
      else if (this.jvoidtypep) ty1
      else if (jpd.is_me_convertible(ty1, this)) this
      else if (jpd.is_me_convertible(this, ty1)) ty1
      else
        kivthrow(lformat("get-condexpr-resulttype: The two result types differ: ~\n                              Then-part ~A, else-part ~A",
                         ty1, this))
  }

}
