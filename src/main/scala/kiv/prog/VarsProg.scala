/*
 * Collects the free variables of a program by structural recursion, joining the results of its
 * parts with detunion and removing bound variables with detdifference. Binding constructs (blocks,
 * choose, forall) subtract their variables only from the part they scope. The last cases dispatch
 * on the construct tests of Prog rather than on classes. vrs_parasg1 instead threads an
 * accumulator list through the assignments of a parallel assignment.
 */
package kiv.prog

import kiv.expr.{Expr, Xov}
import kiv.util.basicfuns.fail
import kiv.util.primitive._

trait VarsProg {
  self: Prog =>

  /** The free variables of the program: those it reads or assigns, without its local ones. */
  def vars_prog : List[Xov] = {
    def ev(es : List[Expr]) = detunionmap((e : Expr) => e.vars_expr, es)
    def pv(ps : List[Prog]) = detunionmap((p : Prog) => p.vars_prog, ps)
    this match {
      // A random assignment has no term, so only its variable counts; x := y + z gives x, y and z.
      case Parasg1(asgs) => detunionmap((a : Assign) => a.vari :: (if (a.rasgp) Nil else a.term.vars_expr), asgs)
      case Call(_, apl) => ev(apl.avalueparams ::: apl.avarparams ::: apl.aoutparams)
      case Bcall(_, apl, c) => ev(c :: apl.avalueparams ::: apl.avarparams ::: apl.aoutparams)
      case Precall(_, apl) => ev(apl.avalueparams ::: apl.avarparams ::: apl.aoutparams)
      case Vblock(vdl, p) =>
        // Declared variables are removed from the body's variables, but the declaration terms are
        // added back. A block declaring x = x0 with body y := x gives x0 and y, not x.
        detunion(ev(vdl.vdecllist1.filter(_.vardeclp).map(_.term)), detdifference(p.vars_prog, vdl.vdecllist1.map(_.vari)))
      case Choose(vl, b, p) => detdifference(detunion(b.vars_expr, p.vars_prog), vl.varlist1)
      case Forall(vl, b, p) => detdifference(detunion(b.vars_expr, p.vars_prog), vl.varlist1)
      // The second program of a Fullchoose is outside the scope of vl, so its variables are added
      // after the difference.
      case Fullchoose(vl, b, p1, p2) => detunion(detdifference(detunion(b.vars_expr, p1.vars_prog), vl.varlist1), p2.vars_prog)
      case j : Javaunit => adjoin(j.jkxov, j.jkstatement.cvrs(Nil))
      case q : Qvtunit => detunion(q.qvtexpr.qvtvrs, adjoin(q.qvtcontext, q.qvtmodels))
      case _ : Progmv | _ : Parasgmv | _ : Parasg3 => fail()
      case Annotation(_) | Skip | Abort | Pblocked => Nil
      case Exprprog(fma) => fma.vars_expr
      case Await(b) => b.vars_expr
      case Labelled(l, p) => detunion(l.vars_expr, p.vars_prog)
      case Break(p, b) => detunion(p.vars_prog, b.vars_expr)
      case Loop(p, c) => detunion(p.vars_prog, c.vars_expr)
      // The final case reads prog, so every construct that reaches it must have a single program
      // part.
      case _ if ifp || itlifp || whilep || itlwhilep => detunion(bxp.vars_expr, pv(if (ifp || itlifp) List(prog1, prog2) else List(prog)))
      case _ if iparp || iparlp || iparrp || iparlbp || iparrbp || nfiparp || nfiparlp || nfiparrp || nfiparlbp || nfiparrbp =>
        detunion(ev(List(lbl1, lbl2)), pv(List(prog1, prog2)))
      case _ if compp || porp || aparp || sparp || rparp => pv(List(prog1, prog2))
      case _ => prog.vars_prog
    }
  }

  /** The variables of a parallel assignment added to vars. */
  def vrs_parasg1(vars : List[Xov]) : List[Xov] = this match {
    // Folds adjoinmap over the assignments. Each one adds its variable and then its term's
    // variables to vars.
    case Parasg1(asgs) => adjoinmap((a : Assign, vs : List[Xov]) => if (a.rasgp) adjoin(a.vari, vs) else a.term.vrs(adjoin(a.vari, vs)), asgs, vars)
    // A three-part assignment is handled as the one-part assignment of its first and last lists;
    // its middle part does not enter.
    case Parasg3(asgs1, _, asgs2) => Parasg1(asgs1 ::: asgs2).vrs_parasg1(vars)
    case _ => fail()
  }
}
