/*
 * Recognizes program formulas whose Java statement is a reference cast of a basic expression,
 * either bare or as the right side of a local variable assignment.
 */
package kiv.java

import kiv.expr.Expr
import kiv.util.basicfuns.{fail, orl}


trait CastExpr { this: Expr =>
  // any failure while inspecting the program yields false
  def is_jcast_fma[A](unit_info : A)  =
   orl({ if (progfmap) {
           val ju = prog
           if (ju.javaunitp) {
             val stm = ju.jkstatement
             if (stm.jkexprstatementp) {
               val xe = stm.jkexpr
               // Unwraps one assignment level only; any other expression shape fails.
               val e = if (xe.jkrefcastp) xe
                       else if (xe.jklocvarassignp && xe.jkexpr.jkrefcastp) xe.jkexpr
                       else fail
               e.jkexpr.is_basic_jexpr && e.jkcasttype.is_referencetype_not_void
             } else fail
           } else fail
         } else fail },
       false)
}
