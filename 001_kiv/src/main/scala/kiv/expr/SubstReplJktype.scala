/*
 * Renaming and substitution on a Java type act on its inner expression and keep the second
 * component s; primtypep tells whether that expression is an operation named as one of the eight
 * primitive types.
 */
package kiv.expr

import kiv.java._
import JavaConstrs._

trait SubstReplJktype {self : Jktype =>

def repl(old_vars:List[Xov], new_vars:List[Xov], forbs:List[Xov], trp:Boolean) : Jktype =
 self match { case Jktype(expr,s) => mkjktype(expr.repl(old_vars, new_vars, forbs, trp),s) }

def subst_jktype(varlist:List[Xov],terlist:List[Expr], forbs:List[Xov],
                 trp:Boolean,  substeqp:Boolean) : Jktype =
 self match { case Jktype(expr,s) => 
            mkjktype(expr.subst_expr(varlist,terlist, forbs,trp, substeqp, true),s) }

def primtypep : Boolean = 
 (if (self.expr.opp) self.expr.opsym.name else "") match
 { case "boolean_type" | "int_type" | "short_type" | "byte_type" | "long_type" | "float_type" |
        "double_type" | "char_type" => true
   case _ => false
 }

}
