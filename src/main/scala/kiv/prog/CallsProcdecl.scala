package kiv.prog

import kiv.util.primitive.detunion

/** How the procedure of a declaration calls procedures, judged with the declarations pdl. */
trait CallsProcdecl {
  this: Procdecl =>

  private def called(p : Prog) : List[Proc] = p.get_calls.map(_.proc)

  private def has_while(p : Prog) : Boolean = p.whilep || p.itlwhilep || progfct.subprogs(p).exists(has_while)

  /** The procedures reachable from this one through calls (itself only if recursive). */
  private def reachable(pdl : List[Procdecl]) : List[Proc] = {
    def reach(todo : List[Proc], seen : List[Proc]) : List[Proc] = todo match {
      case Nil => seen
      case q :: rest =>
        if (seen.contains(q)) reach(rest, seen)
        else reach(detunion(rest, pdl.find(_.proc == q).map(d => called(d.prog)).getOrElse(Nil)), q :: seen)
    }
    reach(called(prog), Nil)
  }

  /** The body calls no procedure and has no while loop. */
  def is_flat_procedure(pdl : List[Procdecl]) : Boolean = called(prog).isEmpty && !has_while(prog)

  def is_recursive_procedure(pdl : List[Procdecl]) : Boolean = reachable(pdl).contains(proc)

  /** Recursive, or a while loop in its body or in the body of a procedure it reaches. */
  def is_recursive_or_while_procedure(pdl : List[Procdecl]) : Boolean = {
    val reached = reachable(pdl)
    reached.contains(proc) || has_while(prog) || pdl.exists(d => reached.contains(d.proc) && has_while(d.prog))
  }
}
