/*
 * Rewrites a program tree to drop what concerns auxiliary variables: assignments to them, their
 * local declarations and actual var parameters whose formal is auxiliary. Calls whose procedure
 * matches a CallReplacementDto are redirected to its adaptedProc, and other calls stay. Emptied
 * assignments become Skip, and Skip results are removed from sequential compositions.
 */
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
      // Pairs each actual var parameter with the original formal at the same position and drops
      // those whose formal is auxiliary. Actuals (a, b) against formals (g, v), with g auxiliary,
      // leave (b). zip stops at the shorter list.
      Apl(a.avalueparams, a.avarparams.zip(dto.originalVarparams).filterNot(vp => auxiliaries.contains(vp._2)).map(_._1), a.aoutparams)
    prog match {
      case Parasg1(asgs) =>
        // A list whose targets are all auxiliaries becomes Skip rather than an empty Parasg1.
        val keep = asgs.filterNot(a => auxiliaries.contains(a.xvar))
        if (keep.isEmpty) Skip else Parasg1(keep)
      // The first replacement for the procedure is used; value and out parameters are kept
      // unchanged.
      case Call(proc, a) => calls.find(_.originalProc == proc).map(d => Call(d.adaptedProc, apl(d, a))).getOrElse(prog)
      case Bcall(proc, a, c) => calls.find(_.originalProc == proc).map(d => Bcall(d.adaptedProc, apl(d, a), c)).getOrElse(prog)
      case Vblock(vdl, p) =>
        val keep = vdl.vdecllist1.filterNot(d => auxiliaries.contains(d.xvar))
        // A block left without declarations is dropped and its rebuilt body takes its place.
        if (keep.isEmpty) rb(p) else Vblock(Vdl1(keep), rb(p))
      // Skip on either side is removed, so x := 1; g := 2 with g auxiliary becomes x := 1. If both
      // sides are Skip, Skip remains.
      case Comp(p1, p2) => (rb(p1), rb(p2)) match {
        case (Skip, r2) => r2
        case (r1, Skip) => r1
        case (r1, r2) => Comp(r1, r2)
      }
      // Tests, labels and bound variable lists are kept as they are; only the subprograms are
      // rebuilt.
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
      case Apar(p1, p2) => Apar(rb(p1), rb(p2))
      case Spar(p1, p2) => Spar(rb(p1), rb(p2))
      case Rpar(p1, p2) => Rpar(rb(p1), rb(p2))
      case Ipar(l1, p1, l2, p2) => Ipar(l1, rb(p1), l2, rb(p2))
      case Iparl(l1, p1, l2, p2) => Iparl(l1, rb(p1), l2, rb(p2))
      case Iparr(l1, p1, l2, p2) => Iparr(l1, rb(p1), l2, rb(p2))
      case Iparlb(l1, p1, l2, p2) => Iparlb(l1, rb(p1), l2, rb(p2))
      case Iparrb(l1, p1, l2, p2) => Iparrb(l1, rb(p1), l2, rb(p2))
      case Nfipar(l1, p1, l2, p2) => Nfipar(l1, rb(p1), l2, rb(p2))
      case Nfiparl(l1, p1, l2, p2) => Nfiparl(l1, rb(p1), l2, rb(p2))
      case Nfiparr(l1, p1, l2, p2) => Nfiparr(l1, rb(p1), l2, rb(p2))
      case Nfiparlb(l1, p1, l2, p2) => Nfiparlb(l1, rb(p1), l2, rb(p2))
      case Nfiparrb(l1, p1, l2, p2) => Nfiparrb(l1, rb(p1), l2, rb(p2))
      case Break(p, b) => Break(rb(p), b)
      case Pstar(p) => Pstar(rb(p))
      case When(p) => When(rb(p))
      // Everything else, such as Skip, Abort, Precall, Await and Exprprog, is returned unchanged.
      case _ => prog
    }
  }
}
