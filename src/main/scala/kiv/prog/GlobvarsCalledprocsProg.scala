package kiv.prog

import kiv.expr.{Expr, Xov}
import kiv.util.primitive._

trait GlobvarsCalledprocsProg {
  self: Prog =>

  /**
   * definedvars are the variables that hold a value before the program runs (None: all of them).
   * Returns the procedures called (with their functional flag), whether the program is functional
   * (deterministic, terminating and reading only defined variables), and the variables defined after it.
   */
  def functp(definedvars : Option[List[Expr]]) : (List[(Symbol, Boolean)], Boolean, Option[List[Expr]]) = {
    def defined(e : Expr) = funct.tsubsetp(e.vars_expr, definedvars)
    def define(vs : List[Expr]) = definedvars.map(detunion(_, vs))
    def meet(d1 : Option[List[Expr]], d2 : Option[List[Expr]]) =
      if (d1.isEmpty) d2 else if (d2.isEmpty) d1 else Some(detintersection(d1.get, d2.get))
    // without out parameters the var parameters are the results of a call, otherwise they are read too
    def call(sym : Symbol, functional : Boolean, apl : Apl) =
      (List((sym, functional)),
        functional && (apl.avalueparams ::: (if (apl.aoutparams.isEmpty) Nil else apl.avarparams)).forall(defined),
        define((apl.avarparams ::: apl.aoutparams).map(_.top_fctvar)))
    // the calls of the subprograms, for a program that is not functional itself
    def calls(ps : List[Prog]) = (detunionmap((p : Prog) => p.functp(definedvars)._1, ps), false, definedvars)
    this match {
      case Skip | _ : Annotation => (Nil, true, definedvars)
      case Parasg1(asgs) =>
        (Nil, asgs.forall(a => a.asgp && defined(a.term)), define(asgs.map(_.vari)))
      case Comp(p1, p2) =>
        val (c1, f1, d1) = p1.functp(definedvars)
        val (c2, f2, d2) = p2.functp(d1)
        (detunion(c1, c2), f1 && f2, d2)
      case If(b, p1, p2) =>
        val (c1, f1, d1) = p1.functp(definedvars)
        val (c2, f2, d2) = p2.functp(definedvars)
        (detunion(c1, c2), defined(b) && f1 && f2, meet(d1, d2))
      case Loop(p, c) =>
        val (c1, f1, _) = p.functp(definedvars)
        (c1, defined(c) && f1, definedvars)
      case Call(proc, apl) => call(proc.procsym, proc.functp, apl)
      case Bcall(proc, apl, c) =>
        val (c1, f1, d1) = call(proc.procsym, proc.functp, apl)
        (c1, f1 && defined(c), d1)
      case Precall(sym, apl) => call(sym, false, apl)
      case Vblock(vdl, p) =>
        val locals = vdl.vdecllist1.map(_.vari)
        val (c1, f1, d1) = p.functp(define(locals))
        (c1, vdl.vdecllist1.forall(d => d.vardeclp && defined(d.term)) && f1,
          d1.map(d => detunion(detdifference(d, locals), detintersection(definedvars.get, locals))))
      case Atom(p) => p.functp(definedvars)
      case Pmarker(p) => p.functp(definedvars)
      case Labelled(_, p) => p.functp(definedvars)
      // loops, choices and parallel programs
      case _ => calls(progfct.subprogs(this))
    }
  }

  /** No metavariables, and all tests, terms and parameters are legal. */
  def legalp : Boolean =
    this match {
      case _ : Progmv | _ : Parasgmv | _ : Parasg3 => false
      case Parasg1(asgs) => asgs.forall(_.legalp)
      case Call(_, apl) => apl.legalp
      case Bcall(_, apl, c) => apl.legalp && c.legalp
      case Precall(_, apl) => apl.legalp
      case Vblock(vdl, p) => vdl.legalp && p.legalp
      case Choose(vl, b, p) => vl.legalp && b.legalp && p.legalp
      case Forall(vl, b, p) => vl.legalp && b.legalp && p.legalp
      case Fullchoose(vl, b, p1, p2) => vl.legalp && b.legalp && p1.legalp && p2.legalp
      case Await(b) => b.legalp
      case Exprprog(fma) => fma.legalp
      case Labelled(l, p) => l.legalp && p.legalp
      case _ =>
        (!(ifp || itlifp || whilep || itlwhilep || breakp) || bxp.legalp) && (!loopp || cxp.legalp) &&
          (!(iparp || iparlp || iparrp || iparlbp || iparrbp || nfiparp || nfiparlp || nfiparrp || nfiparlbp || nfiparrbp) ||
            lbl1.legalp && lbl2.legalp) && progfct.subprogs(this).forall(_.legalp)
    }
}

trait GlobvarsCalledprocsVdecl {
  this: Vdecl =>

  def legalp : Boolean = xvar.xovp && (rvardeclp || term.legalp)
}
