package kiv.java

import kiv.util.basicfuns._



/**
 * The self type mixes these tests into Expr, so progfmap and prog refer to this formula.
 */
trait TrystmExpr { this: kiv.expr.Expr =>
// each test fails unless the formula holds a java unit, and then yields false
def is_jtry_fma[A](unit_info:A) =
    orl(if (progfmap) { val ju = prog
                        if (ju.javaunitp) ju.jkstatement.jktryp else fail }
        else fail, false)

def is_jfinally_fma =
    orl(if (progfmap) { val ju = prog
                        if (ju.javaunitp) ju.jkstatement.jkfinallyp else fail }
        else fail, false)

def is_jfinally_fma_plus[A](unit_info:A) =
    // unit_info is ignored; it is taken only to match the (Expr, Unitinfo) shape of the other
    // tests.
    is_jfinally_fma

def is_jendfinally_fma[A](unit_info:A) =
    orl(if (progfmap) { val ju = prog
                        if (ju.javaunitp) ju.jkstatement.jkendfinallyp else fail }
        else fail, false)
}
