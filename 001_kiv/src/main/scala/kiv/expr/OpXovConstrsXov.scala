/*
 * Mixed into Xov, these look up through mkxov the signature variable named by this variable's
 * symbol, capitalized or downcased.
 */
package kiv.expr

import kiv.expr.opxovconstrs.mkxov
import kiv.util.primitive.{sym_capitalize, sym_downcase}

trait OpXovConstrsXov { this: Xov =>
   def var_capitalize : Xov = mkxov(sym_capitalize(xovsym))
   def var_downcase : Xov = mkxov(sym_downcase(xovsym))

}
