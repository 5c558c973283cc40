package kiv.prog

import kiv.util.basicfuns._

trait DetermProg {
  self: Prog =>

  /**
   * A program is deterministic when it makes no choice: no random assignment or declaration, no
   * choose, no nondeterministic or parallel composition, and it calls only deterministic procedures.
   */
  def determp : Boolean =
    this match {
      case Skip | Abort | Pblocked => true
      case Parasg1(asgs) => asgs.forall(_.determp)
      case Comp(p1, p2) => p1.determp && p2.determp
      case If(b, p1, p2) => b.determp && p1.determp && p2.determp
      case Itlif(b, p1, p2) => b.determp && p1.determp && p2.determp
      case While(b, p) => b.determp && p.determp
      case Itlwhile(b, p) => b.determp && p.determp
      case Loop(p, c) => p.determp && c.determp
      case Call(proc, apl) => proc.determp && apl.determp
      case Bcall(proc, apl, c) => proc.determp && apl.determp && c.determp
      case Vblock(vdl, p) => vdl.determp && p.determp
      case Atom(p) => p.determp
      case Pmarker(p) => p.determp
      case Labelled(_, p) => p.determp
      case Break(p, b) => p.determp && b.determp
      case _ : Annotation | _ : Javaunit => true
      case _ : Precall => throw mktypeerror(List("determ called on precall"))
      // choices, parallel programs, program steps and metavariables
      case _ => false
    }

  /** The procedures the program calls, if it is deterministic; fails otherwise. */
  def get_procnames_if_deterministicp : List[Symbol] =
    if (determp) functp(None)._1.map(_._1) else fail()
}

trait DetermAssign {
  self: Assign =>

  def determp : Boolean = asgp && term.determp
}

trait DetermVdecl {
  self: Vdecl =>

  def determp : Boolean = vardeclp && term.determp
}
