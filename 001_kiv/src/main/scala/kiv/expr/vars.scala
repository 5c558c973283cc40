package kiv.expr

import kiv.util.primitive._
object vars{

  /*
  @return a list of all variables occurring in term list <code>tli</code>.
   */
  def vars_termlist(tli:List[Expr]) : List[Xov] = tli.foldLeft[List[Xov]](Nil)((x,y) => detunion(x, y.variables_expr))

}
