/*
 * Decides whether an expression, which this trait extends through its Expr self-type, is a program
 * formula whose Java unit is one expression statement. That statement must read or write an
 * instance field on basic operands, either directly or as the right side of a local variable
 * assignment.
 */
package kiv.java

import kiv.expr.Expr
import kiv.kivstate.Unitinfo
import kiv.util.basicfuns
import basicfuns.{fail, orl}

trait FieldExpr {

  this: Expr =>

  /**
   * Each structural check throws fail when it is not met, and orl turns that into false. The
   * result is true only for the field access and assignment shapes listed at the end.
   */
  def is_jfield_fma(unit_info: Unitinfo): Boolean =
    orl(
      {
        // Formulas that need autoboxing are rejected before any structural check is made.
        if (autoboxing.needs_autoboxing_fma(this))
          false
        else {
          if (!this.progfmap) throw fail
          val stm = this.prog
          if (!stm.javaunitp) throw fail
          val jp = stm.jkstatement
          if (!jp.jkexprstatementp) throw fail
          val e = jp.jkexpr
          (e.jkfieldaccessp && e.jkexpr.is_basic_jexpr) ||
          (e.jkfieldassignp && e.jkexpr1.is_basic_jexpr && e.jkexpr2.is_basic_jexpr) ||
          (e.jklocvarassignp && 
              ((e.jkexpr.jkfieldaccessp && e.jkexpr.jkexpr.is_basic_jexpr &&
                !jk.unchecked_cast_needed(e)) ||
               (e.jkexpr.jkfieldassignp && e.jkexpr.jkexpr1.is_basic_jexpr && e.jkexpr.jkexpr2.is_basic_jexpr)))
        }
      },
      false
    )
}
