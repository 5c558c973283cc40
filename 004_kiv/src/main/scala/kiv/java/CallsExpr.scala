package kiv.java                                                    
import kiv.util.basicfuns.orl
import kiv.expr._

trait CallsExpr{
   this : Expr => 

/* Tests whether this is a Java unit whose statement is a qualified constructor call,
possibly assigned to a local variable, with basic qualifier and reference expressions. */
def is_jqualifiedconstr_fma[A](unit_info:A) : Boolean = 
 // orl turns any exception raised by an accessor on an unexpected node shape into false.
 orl({progfmap && prog.javaunitp &&
     prog.jkstatement.jkexprstatementp &&
         (prog.jkstatement.jkexpr.jkqualifiedconstrcallp ||
          prog.jkstatement.jkexpr.jklocvarassignp && prog.jkstatement.jkexpr.jkexpr.jkqualifiedconstrcallp) &&
     {val xe = prog.jkstatement.jkexpr
      // This is the same choice as in the guard above: either the call itself or the right-hand
      // side of the assignment.
      val e = if (xe.jkqualifiedconstrcallp) xe else xe.jkexpr
      e.jkqualexpr.is_basic_jexpr && e.jkexpr.is_basic_jexpr}},
    false)

   }
