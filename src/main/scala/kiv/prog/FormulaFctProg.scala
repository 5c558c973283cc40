package kiv.prog

trait FormulaFctProg {
  self: Prog =>

  /** The leading statement of this program followed by rest, and what follows it. */
  def split_comp(rest : Prog) : (Prog, Prog) = this match {
    case Comp(p1, p2) => p1.split_comp(Comp(p2, rest))
    case _ => (this, rest)
  }

  /** The calls (and bounded calls) in the program, outermost first. */
  def get_calls : List[Prog] =
    if (callp || bcallp) List(this) else progfct.subprogs(this).flatMap(_.get_calls)
}
