/*
 * Computes the local variables a Java expression can assign, as a list of Xov built by recursing
 * over the expression tree. asgv matches on the expression case and combines subresults with
 * detunion, detunionmap or adjoin. Only local variable assignment, increment or decrement and
 * compound assignment add a variable of their own. Field, static field and array writes contribute
 * only what their sub-expressions assign. asgv_incdecexpr supplies the write target for the
 * operands of increment, decrement and compound assignment.
 */
package kiv.prog

import kiv.expr._
import kiv.java.{Jkanonnewexpr, Jkarrayaccess, Jkarrayassign, Jkbinaryexpr, Jkcompassign, Jkcondbinexpr, Jkcondexpr, Jkconstrcall, Jkexbinexpr, Jkexpression, Jkfieldaccess, Jkfieldassign, Jkincdecexpr, Jkinstanceexpr, Jkliteralexpr, Jklocalnewexpr, Jklocvaraccess, Jklocvarassign, Jkmethodcall, Jknewarrayexpr, Jknewexpr, Jkparenthesizedexpr, Jkprimcast, Jkqualifiedanonnewexpr, Jkqualifiedconstrcall, Jkqualifiedlocalnewexpr, Jkqualifiednewexpr, Jkqualifiedthis, Jkrefcast, Jksfieldaccess, Jksfieldassign, Jksifieldaccess, Jksifieldassign, Jkunaryexpr, Jkvarinitarray}
import kiv.printer.prettyprint._
import kiv.util.primitive._

trait AsgvJkexpression { self: Jkexpression =>

  /**
   * Gives the variable written when this expression is such an operand: a local variable access
   * yields its jkxov, parentheses are looked through, and field or array targets yield nothing. A
   * literal yields a.expr.cvrs(List()). Any other case prints a warning and returns an empty list
   * instead of failing.
   */
  def asgv_incdecexpr:List[Xov] = 
   this match
   { case _:Jksfieldaccess => List() 
     case _:Jksifieldaccess => List()
     case _:Jkfieldaccess => List()
     case _:Jkarrayaccess => List() 
     case a:Jkparenthesizedexpr => a.jkexpr.asgv_incdecexpr
     case a:Jkliteralexpr => a.expr.cvrs(List())
     case _:Jklocvaraccess => List(self.jkxov)
     case _ => println(lformat("~%asgv-IncDecExpr: Unexpected expression ~A!!!~2%",xpp(this,0)))
               List() 
   }

  /**
   * The match has no default, so an expression subtype not listed here raises a MatchError. A
   * plain local variable read assigns nothing.
   */
  def asgv:List[Xov] = 
   this match
   { case _:Jkliteralexpr => List()
     case a:Jkparenthesizedexpr => a.jkexpr.asgv
     case a:Jkunaryexpr => a.jkexpr.asgv
     // For i++ the operand's asgv_incdecexpr gives the jkxov of i, and the operand's own asgv adds
     // any assignments nested inside it.
     case a:Jkincdecexpr => detunion(a.jkexpr.asgv_incdecexpr,a.jkexpr.asgv)
     case a:Jkprimcast => a.jkexpr.asgv
     case a:Jkrefcast => a.jkexpr.asgv
     case a:Jkinstanceexpr => a.jkexpr.asgv 
     case a:Jkcondexpr => detunion(a.jkexpr1.asgv,detunion(a.jkexpr2.asgv,a.jkexpr3.asgv))
     case a:Jkcondbinexpr => detunion(a.jkexpr1.asgv,a.jkexpr2.asgv)
     case a:Jkbinaryexpr => detunion(a.jkexpr1.asgv,a.jkexpr2.asgv)
     case a:Jkexbinexpr => detunion(a.jkexpr1.asgv,a.jkexpr2.asgv)
     case _:Jklocvaraccess => List()
     case _:Jksfieldaccess => List() 
     case a:Jksifieldaccess => a.jkexpr.asgv
     case _:Jkqualifiedthis => List() 
     case a:Jkfieldaccess => a.jkexpr.asgv
     case a:Jkarrayaccess => detunion(a.jkexpr1.asgv,a.jkexpr2.asgv)
     // For x = (y = 3) the inner assignment yields the jkxov of y, and adjoin adds the jkxov of x,
     // so both are reported.
     case a:Jklocvarassign => adjoin(self.jkxov,a.jkexpr.asgv)
     case a:Jksfieldassign => a.jkexpr.asgv
     case a:Jksifieldassign => detunion(a.jkexpr1.asgv,a.jkexpr2.asgv)
     case a:Jkfieldassign => detunion(a.jkexpr1.asgv,a.jkexpr2.asgv)
     case a:Jkarrayassign => detunion(a.jkexpr1.asgv,detunion(a.jkexpr2.asgv,a.jkexpr3.asgv))
     // The write target of the left side comes via asgv_incdecexpr; assignments inside the left side are joined too.
     case a:Jkcompassign => detunion(a.jkexpr1.asgv_incdecexpr,detunion(a.jkexpr1.asgv,a.jkexpr2.asgv))
     case a:Jknewexpr => detunionmap((_: Jkexpression).asgv,a.jkexprs)
     case a:Jkqualifiednewexpr => detunion(a.jkexpr.asgv,detunionmap((_: Jkexpression).asgv,a.jkexprs))
     case a:Jkanonnewexpr => detunionmap((_: Jkexpression).asgv,a.jkexprs)
     case a:Jkqualifiedanonnewexpr => detunion(a.jkexpr.asgv,detunionmap((_: Jkexpression).asgv,a.jkexprs))
     case a:Jklocalnewexpr => detunionmap((_: Jkexpression).asgv,a.jkexprs)
     case a:Jkqualifiedlocalnewexpr => detunion(a.jkexpr.asgv,detunionmap((_: Jkexpression).asgv,a.jkexprs))
     case a:Jknewarrayexpr => detunionmap((_: Jkexpression).asgv,a.jkexprs)
     case a:Jkvarinitarray => detunionmap((_: Jkexpression).asgv,a.jkexprs)
     case a:Jkconstrcall => detunion(a.jkexpr.asgv,detunionmap((_: Jkexpression).asgv,a.jkexprs))
     case a:Jkqualifiedconstrcall => detunion(a.jkqualexpr.asgv,detunion(a.jkexpr.asgv,detunionmap((_: Jkexpression).asgv,a.jkexprs)))
     case a:Jkmethodcall => detunion(a.jkexpr.asgv,detunionmap((_: Jkexpression).asgv,a.jkexprs))
   }

  def asgvars_jkexpression:List[Xov] = asgv
}
