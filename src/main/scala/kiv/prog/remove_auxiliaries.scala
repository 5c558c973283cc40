package kiv.prog

import kiv.expr.Expr

/** Removes auxiliary (ghost) variables from a procedure body for its reduced declaration. */
object remove_auxiliaries {

  /**
   * Drops the assignments to and the local declarations of the auxiliaries, and turns the calls
   * named in calls into calls of the adapted procedures without the actual var parameters that
   * stand for auxiliary formal parameters.
   */
  def rebuildProgWithoutAuxiliaries(prog : Prog, auxiliaries : List[Expr], calls : List[CallReplacementDto]) : Prog = {
    def rb(p : Prog) = rebuildProgWithoutAuxiliaries(p, auxiliaries, calls)
    def apl(dto : CallReplacementDto, a : Apl) =
      Apl(a.avalueparams, a.avarparams.zip(dto.originalVarparams).filterNot(vp => auxiliaries.contains(vp._2)).map(_._1), a.aoutparams)
    prog match {
      case Parasg1(asgs) =>
        val keep = asgs.filterNot(a => auxiliaries.contains(a.xvar))
        if (keep.isEmpty) Skip else Parasg1(keep)
      case Call(proc, a) => calls.find(_.originalProc == proc).map(d => Call(d.adaptedProc, apl(d, a))).getOrElse(prog)
      case Bcall(proc, a, c) => calls.find(_.originalProc == proc).map(d => Bcall(d.adaptedProc, apl(d, a), c)).getOrElse(prog)
      case Vblock(vdl, p) =>
        val keep = vdl.vdecllist1.filterNot(d => auxiliaries.contains(d.xvar))
        if (keep.isEmpty) rb(p) else Vblock(Vdl1(keep), rb(p))
      case Comp(p1, p2) => (rb(p1), rb(p2)) match {
        case (Skip, r2) => r2
        case (r1, Skip) => r1
        case (r1, r2) => Comp(r1, r2)
      }
      case If(b, p1, p2) => If(b, rb(p1), rb(p2))
      case Itlif(b, p1, p2) => Itlif(b, rb(p1), rb(p2))
      case While(b, p) => While(b, rb(p))
      case Itlwhile(b, p) => Itlwhile(b, rb(p))
      case Loop(p, c) => Loop(rb(p), c)
      case Choose(vl, b, p) => Choose(vl, b, rb(p))
      case Forall(vl, b, p) => Forall(vl, b, rb(p))
      case Fullchoose(vl, b, p1, p2) => Fullchoose(vl, b, rb(p1), rb(p2))
      case Por(p1, p2) => Por(rb(p1), rb(p2))
      case Atom(p) => Atom(rb(p))
      case Labelled(l, p) => Labelled(l, rb(p))
      case _ => prog
    }
  }
}
