/*
 * Rewrites a program under a list of symbol maps, one statement at a time. Tests and terms are
 * mapped with ap_mapping_term, which may return calls that compute operations mapped to
 * procedures. Those calls are put in front of the statement that needs them. Each fresh result
 * variable has to avoid the program's variables and those of calls made earlier.
 */
package kiv.spec

import kiv.basic.Typeerror
import kiv.expr.{Expr, Xov}
import kiv.printer.prettyprint.lformat
import kiv.prog._

/**
 * Programs under a mapping: a variable of a sort mapped to a tuple becomes the tuple's variables
 * (assignments become parallel assignments to all of them), operations mapped to procedures are
 * computed by calls in front of the statement that needs them.
 */
trait ApplyMappingProg { this: Prog =>
  /**
   * Only the map's values are used; its keys are ignored.
   */
  def ap_hmap(hmap : Map[AnyRef, Symmap]) : Prog = ap_mapping_prog(hmap.values.toList)

  def ap_mapping_prog(sm : List[Symmap]) : Prog = {
    // Puts the calls in front of p, nested to the right: [c1, c2] and p give Comp(c1, Comp(c2,
    // p)), and no calls give p itself.
    def pre(ps : List[Prog], p : Prog) : Prog = (ps :+ p).reduceRight(Comp(_, _))
    def xs(x : Expr) : List[Xov] = x.asInstanceOf[Xov].ap_simplemapping_xov(sm)
    def test(b : Expr) : (List[Prog], Expr) = b.ap_mapping_term(sm, vars_prog) match {
      case (ps, List(mb)) => (ps, mb)
      case _ => throw Typeerror(List(lformat("apply mapping: test ~A mapped to a tuple", b)))
    }
    // The fold adds each earlier call's variables to the ones to avoid, so two terms never get the
    // same result variable.
    def terms(ts : List[Expr], used : List[Xov]) : (List[Prog], List[Expr]) =
      ts.foldLeft((List[Prog](), List[Expr]())) { case ((ps, es), t) =>
        val (tps, mts) = t.ap_mapping_term(sm, used ::: ps.flatMap(_.vars_prog))
        (ps ::: tps, es ::: mts)
      }
    this match {
      // Calls from all the assignments go in front of the whole parallel assignment. Each variable
      // is paired with the tuple its term maps to, keeping Casg or Asg; a random assignment
      // becomes one per mapped variable.
      case Parasg1(asgs) =>
        val (ps, masgs) = asgs.foldLeft((List[Prog](), List[Assign]())) { case ((ps, as), a) => a match {
          case Rasg(x) => (ps, as ::: xs(x).map(Rasg(_)))
          case _ =>
            val (tps, ts) = terms(List(a.term), vars_prog ::: ps.flatMap(_.vars_prog))
            (ps ::: tps, as ::: xs(a.xvar).lazyZip(ts).map((x, t) => if (a.casgp) Casg(x, t) else Asg(x, t)))
        }}
        pre(ps, Parasg1(masgs))
      case Comp(p1, p2) => Comp(p1.ap_mapping_prog(sm), p2.ap_mapping_prog(sm))
      case If(b, p1, p2) => val (ps, mb) = test(b); pre(ps, If(mb, p1.ap_mapping_prog(sm), p2.ap_mapping_prog(sm)))
      // A call in front of the loop would run only once, while the test is evaluated on every
      // iteration, so such a test is rejected.
      case While(b, p1) => test(b) match {
        case (Nil, mb) => While(mb, p1.ap_mapping_prog(sm))
        case _ => throw Typeerror(List(lformat("apply mapping: call needed in the test of ~A", this)))
      }
      // The calls for the count run once, before the whole loop.
      case Loop(p1, c) => val (ps, mc) = test(c); pre(ps, Loop(p1.ap_mapping_prog(sm), mc))
      case Call(pr, Apl(vs, rs, os)) =>
        // A procedure with its own map is replaced by that target. Any other keeps its symbol and
        // flags and gets its mode mapped.
        val mpr = sm.collectFirst { case m if m.procmapp && m.proc == pr => m.mapproc }
          .getOrElse(Proc(pr.procsym, pr.mode.ap_mapping(sm), pr.functp, pr.determp))
        // Only value arguments are terms; var and out arguments are variables, each expanded into
        // its tuple.
        val (ps, mvs) = terms(vs, vars_prog)
        pre(ps, Call(mpr, Apl(mvs, rs.flatMap(xs), os.flatMap(xs))))
      case Vblock(vdl, p1) => vdl.ap_mapping(sm) match {
        case (None, mvdl) => Vblock(mvdl, p1.ap_mapping_prog(sm))
        // Calls for the initial values run before the block, so they cannot see its local
        // variables.
        case (Some(p0), mvdl) => Comp(p0, Vblock(mvdl, p1.ap_mapping_prog(sm)))
      }
      case Skip | Abort => this
      case _ => throw Typeerror(List(lformat("apply mapping undefined for ~A", this)))
    }
  }
}

trait ApplyMappingProcdeclc { this: Procdeclc =>
  /** The declaration of the mapped procedure: parameters, body and global variables mapped. */
  def apply_mapping(mapping : Mapping, spvars : List[Xov], avars : List[Xov]) : Procdecl = {
    val sm = mapping.extsymmaplist
    // Each parameter is expanded into the variables it maps to, in every parameter list and in
    // each list of global variables.
    def xs(l : List[Expr]) : List[Xov] = l.flatMap(_.asInstanceOf[Xov].ap_simplemapping_xov(sm))
    Procdeclc(proc.apply_mapping(mapping), Fpl(xs(fpl.xfvalueparams), xs(fpl.xfvarparams), xs(fpl.foutparams)),
              prog.ap_mapping_prog(sm), globvars.map(xs), functionalflag, calledprocsyms)
  }
}
