/*
 * Mixed into Expr, these give the symbol of an operation under several names, and sort total (op)
 * and partial (pop) function-typed operations into predicates or functions by whether the result
 * sort is the global bool sort.
 */
package kiv.expr

import kiv.signature.globalsig

trait OpXovConstrsExpr { this: Expr =>
   def constsym = opsym
   def fctsym = opsym
   def prdsym = opsym

   def fctp = opp && typ.funtypep && (typ.typ ne globalsig.bool_sort)
   def prdp = opp && typ.funtypep && (typ.typ eq globalsig.bool_sort)
   def pfctp = popp && typ.funtypep && (typ.typ ne globalsig.bool_sort)
   def pprdp = popp && typ.funtypep && (typ.typ eq globalsig.bool_sort)

}
