package kiv.prog

trait VariablesVdl {
  this: Vdl =>
}

trait VariablesProg {
  this: Prog =>

  /** All variables of the program, bound ones included. */
  def variables : List[kiv.expr.Xov] = variables_prog
}
