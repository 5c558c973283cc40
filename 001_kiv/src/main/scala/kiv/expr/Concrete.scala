/*
 * Decides by a recursive walk whether a program, expression, variable or declaration list,
 * assignment, parameter list, procedure declaration, assertion, formula list or sequent is
 * concrete. The result is true only when none of the cases that answer false (Xmv, Exprmv, Termmv,
 * Progmv, Parasgmv, Parasg3, Vlmv, Vl3, Vdlmv, Vdl3, Flmv, Fl3, OldXov) occurs anywhere inside.
 * Each trait is a self-typed mixin whose predicate calls its children's predicates. Program checks
 * descend into expressions, and expressions return to programs through Box, Dia, Sdia, Rgbox,
 * Rgdia, Progexpr and Varprogexpr. No state is shared and no call order is needed; &&
 * short-circuits, so the first non-concrete part stops the descent.
 */
package kiv.expr

import kiv.basic._
import kiv.prog._
import kiv.util.basicfuns._
import kiv.signature._



trait ConcreteProg { this: Prog => 

  /**
   * forall on an empty assignment list yields true, so an empty Parasg1 counts as concrete.
   */
  def concrete_parasg1p = assignlist1.forall(_.concrete_assignp)
  /**
   * Only the actual parameters are checked; the called procedure itself is not inspected.
   */
  def concrete_callp = apl.concrete_aplp
  /**
   * Like a plain call, but the extra expression cxp must be concrete as well.
   */
  def concrete_bcallp = cxp.concrete_exprp && apl.concrete_aplp
  def concrete_annotationp = assertionlist.forall(_.concrete_assertionp) 


  /**
   * Statements with nothing inside (Skip, Abort, Pblocked) and Javaunit and Qvtunit answer true
   * without inspecting their fields. For example, Comp(Skip, Progmv(p)) gives true && false, so
   * false.
   */
  def concrete_progp : Boolean = this match {
    case _: Parasg1 => concrete_parasg1p
    case Parasg3(_, _, _) => false
    case Parasgmv(_) => false
    case Comp(prog1, prog2) => prog1.concrete_progp && prog2.concrete_progp
    case If(bxp, prog1, prog2) => bxp.concrete_exprp && prog1.concrete_progp && prog2.concrete_progp
    case Itlif(bxp, prog1, prog2) => bxp.concrete_exprp && prog1.concrete_progp && prog2.concrete_progp
    case While(bxp, prog) => bxp.concrete_exprp && prog.concrete_progp
    case Itlwhile(bxp, prog) => bxp.concrete_exprp && prog.concrete_progp
    case Pstar(prog) => prog.concrete_progp
    case When(prog) => prog.concrete_progp
    case Loop(prog, cxp) => prog.concrete_progp && cxp.concrete_exprp
    // The pattern's bindings are unused; concrete_callp reads apl from this same node, so the
    // result is the same.
    case Call(fct, apl) => concrete_callp
    case Bcall(fct, apl, cxp) => concrete_bcallp
    case Vblock(vdl, prog) => vdl.concrete_vdlp && prog.concrete_progp
    case Progmv(_) => false
    case Skip => true
    case Abort => true
    case Choose(choosevl, bxp, prog) => bxp.concrete_exprp && choosevl.concrete_vlp && prog.concrete_progp
    case Fullchoose(choosevl, bxp, prog, prog2) =>
      bxp.concrete_exprp && choosevl.concrete_vlp && prog.concrete_progp && prog2.concrete_progp
    case Pblocked => true
    case Pmarker(prog) => prog.concrete_progp
    // In every parallel variant the two labels are expressions and must be concrete alongside both
    // branches.
    case Ipar(lbl1, prog1, lbl2, prog2) =>
      lbl1.concrete_exprp && prog1.concrete_progp && lbl2.concrete_exprp && prog2.concrete_progp
    case Iparl(lbl1, prog1, lbl2, prog2) =>
      lbl1.concrete_exprp && prog1.concrete_progp && lbl2.concrete_exprp && prog2.concrete_progp
    case Iparr(lbl1, prog1, lbl2, prog2) =>
      lbl1.concrete_exprp && prog1.concrete_progp && lbl2.concrete_exprp && prog2.concrete_progp
    case Iparlb(lbl1, prog1, lbl2, prog2) =>
      lbl1.concrete_exprp && prog1.concrete_progp && lbl2.concrete_exprp && prog2.concrete_progp
    case Iparrb(lbl1, prog1, lbl2, prog2) =>
      lbl1.concrete_exprp && prog1.concrete_progp && lbl2.concrete_exprp && prog2.concrete_progp
    case Nfipar(lbl1, prog1, lbl2, prog2) =>
      lbl1.concrete_exprp && prog1.concrete_progp && lbl2.concrete_exprp && prog2.concrete_progp
    case Nfiparl(lbl1, prog1, lbl2, prog2) =>
      lbl1.concrete_exprp && prog1.concrete_progp && lbl2.concrete_exprp && prog2.concrete_progp
    case Nfiparr(lbl1, prog1, lbl2, prog2) =>
      lbl1.concrete_exprp && prog1.concrete_progp && lbl2.concrete_exprp && prog2.concrete_progp
    case Nfiparlb(lbl1, prog1, lbl2, prog2) =>
      lbl1.concrete_exprp && prog1.concrete_progp && lbl2.concrete_exprp && prog2.concrete_progp
    case Nfiparrb(lbl1, prog1, lbl2, prog2) =>
      lbl1.concrete_exprp && prog1.concrete_progp && lbl2.concrete_exprp && prog2.concrete_progp
    case Rpar(prog1, prog2) => prog1.concrete_progp && prog2.concrete_progp
    case Spar(prog1, prog2) => prog1.concrete_progp && prog2.concrete_progp
    case Apar(prog1, prog2) => prog1.concrete_progp && prog2.concrete_progp
    case Await(bxp) => bxp.concrete_exprp
    case Break(prog, bxp) => prog.concrete_progp && bxp.concrete_exprp
    case Por(prog1, prog2) => prog1.concrete_progp && prog2.concrete_progp 
    case Atom(prog) => prog.concrete_progp
    case Labelled(label, prog) => label.concrete_exprp && prog.concrete_progp
    case Exprprog(fma) => fma.concrete_exprp
    case Javaunit(_, _, _) => true
    case Qvtunit(_, _, _, _) => true
    // A Precall raises a user error instead of answering, so callers must not pass one here.
    case _: Precall => throw mkusererror(List("tried to call concrete-preprocdeclcp"))
    case Annotation(_) => concrete_annotationp
    // Any program constructor not listed above raises Brancherror rather than being treated as
    // concrete.
    case _ => throw new Brancherror
  }

}

trait ConcreteExpr { this: Expr =>


  /**
   * Only Xov and Xmv are accepted. Any other expression in a variable position raises Brancherror,
   * so this is meant for slots that hold variables.
   */
  def concrete_varp = this match {
    case Xov(_ , _, _) => true
    case Xmv(_, _, _, _) => false
    case _ => throw new Brancherror
  }

  /**
   * Op, POp and Xov are leaves accepted without looking at their fields. Compound forms are
   * concrete exactly when each listed component is.
   */
  def concrete_exprp : Boolean = this match {
 
    case Op(_, _, _, _) => true
    case POp(_, _, _, _, _) => true
    case Xov(_, _, _) => true

    // Both the applied fct and the arguments must be concrete.
    case Ap(fct, apexprs) => fct.concrete_exprp && apexprs.forall(_.concrete_exprp) 
    // Binders also require their bound variable list to be concrete. For example,
    // All(Vl1(List(x)), f) needs x to be an Xov and f to be concrete.
    case All(vl, fma) => vl.concrete_vlp && fma.concrete_exprp
    case Ex(vl, fma) => vl.concrete_vlp && fma.concrete_exprp
    case Lambda(vl, lambdaexpr) => vl.concrete_vlp && lambdaexpr.concrete_exprp

    // Modal forms cross over to the program check, so a Progmv inside a box makes the whole
    // formula non-concrete.
    case Box(prog, fma) => prog.concrete_progp && fma.concrete_exprp
    case Dia(prog, fma) => prog.concrete_progp && fma.concrete_exprp
    case Sdia(prog, fma) => prog.concrete_progp && fma.concrete_exprp

    case Exprmv(_, _) => false
    case Termmv(_, _, _, _) => false
    case Xmv(_, _, _, _) => false

    case Typedap(_, _, _) => fail

    // All six components count, including the variable list and the rely, guarantee and invariant
    // formulas.
    case Rgbox(vl, rely, guar, inv, prog, fma) =>
      vl.concrete_vlp && rely.concrete_exprp && guar.concrete_exprp && inv.concrete_exprp && prog.concrete_progp && fma.concrete_exprp
    case Rgdia(vl, rely, guar, inv, prog, fma) =>
      vl.concrete_vlp && rely.concrete_exprp && guar.concrete_exprp && inv.concrete_exprp && prog.concrete_progp && fma.concrete_exprp

    /* temporal logic */
    case Laststep => true
    case Prime(fma) => fma.concrete_exprp
    case Dprime(fma) => fma.concrete_exprp
    case Alw(fma) => fma.concrete_exprp
    case Star(fma) => fma.concrete_exprp
    case Ev(fma) => fma.concrete_exprp
    case Until(fma1, fma2) => fma1.concrete_exprp && fma2.concrete_exprp
    case Unless(fma1, fma2) => fma1.concrete_exprp && fma2.concrete_exprp
    case Sustains(fma1, fma2) => fma1.concrete_exprp && fma2.concrete_exprp
    case Snx(fma) => fma.concrete_exprp
    case Wnx(fma) => fma.concrete_exprp
    case Tlprefix(fma1, fma2) => fma1.concrete_exprp && fma2.concrete_exprp

    /* rp/rg logic */
    case Pall(fma) => fma.concrete_exprp
    case Pex(fma) => fma.concrete_exprp

    /* int */
    case Numint(_, _) => true
    case Numstring(_, _) => true


    /* numbers */
    case Numexpr(numexpr) => numexpr.concrete_exprp

    /* programs */
    case Progexpr(prog) => prog.concrete_progp
    case Blocked => true
    case Varprogexpr(vl, prog) => vl.concrete_vlp && prog.concrete_progp

    case OldXov(_) => false
  }

  /**
   * Checks only the arguments of the application; the applied function part is not examined.
   */
  def concrete_fcttermp = apexprs.forall(_.concrete_exprp)

  /**
   * Also requires boolean sort. A concrete term of another sort yields false, and the sort test
   * runs first, so the walk is skipped in that case.
   */
  def concrete_fmap = typ == globalsig.bool_sort && concrete_exprp

  def concretep = concrete_exprp

}

trait ConcreteVl { this: Vl => 

  /**
   * Each variable in a Vl1 goes through concrete_varp, so a list element that is neither Xov nor
   * Xmv raises Brancherror.
   */
  def concrete_vlp : Boolean = this match {
    case Vlmv(_) => false
    case Vl1(xvarlist1) => xvarlist1.forall(_.concrete_varp)
    case Vl3(_, _, _) => false
  }

}

trait ConcreteVdecl { this: Vdecl => 

  def concrete_vdeclp : Boolean = this match {
    // A declaration with an initial value needs both the variable and the term concrete; Rvardecl
    // has only the variable to check.
    case Vardecl(xvar, term) => xvar.concrete_varp && term.concrete_exprp
    case Rvardecl(xvar) => xvar.concrete_varp
  }
}

trait ConcreteVdl { this: Vdl => 

  /**
   * An empty declaration list is concrete, because forall is vacuously true.
   */
  def concrete_vdl1p = vdecllist1.forall(_.concrete_vdeclp)

  def concrete_vdlp : Boolean = this match {
    case Vdlmv(_) => false
    case Vdl1(vdecllist1) => concrete_vdl1p
    case Vdl3(_, _, _) => false
  }

}

trait ConcreteAssign { this: Assign => 
  def concrete_assignp : Boolean = this match {
    case Asg(xvar, term) => xvar.concrete_varp && term.concrete_exprp
    case Rasg(xvar) => xvar.concrete_varp
  }

}

trait ConcreteApl { this : Apl  =>
  /**
   * Actual parameters of both kinds are checked as general expressions, so any concrete term is
   * accepted.
   */
  def concrete_aplp = avalueparams.forall(_.concrete_exprp) && avarparams.forall(_.concrete_exprp)
}

trait ConcreteFpl { this: Fpl => 
  /**
   * Formal parameters go through concrete_varp, so each must be an Xov. An Xmv gives false, and
   * any other form raises Brancherror.
   */
  def concrete_fplp = xfvalueparams.forall(_.concrete_varp) && xfvarparams.forall(_.concrete_varp)

}

trait ConcreteAbstraction { this: Abstraction => 
  def concrete_abstractionp : Boolean = this match {
    // Only the formal parameters and the body count; the remaining three fields are ignored.
    case Abstractionc(fpl, prog, _, _, _) => fpl.concrete_fplp && prog.concrete_progp
  }
}

trait ConcreteProcdecl { this: Procdecl => 
  def concrete_procdeclp : Boolean = this match {
    // Plain declarations delegate to their abstraction, while a Preprocdeclc raises a user error.
    case p: Procdeclc => p.abstraction.concrete_abstractionp
    case Preprocdeclc(fctname, pl, abstraction, pos, _, _) => throw mkusererror(List("tried to call concrete-preprocdeclcp"))
  }
}

trait ConcretePdl { this: Pdl => 
  /**
   * Every procedure declaration in the list must be concrete; a Preprocdeclc anywhere aborts with
   * its error.
   */
  def concrete_pdlp = procdecllist1.forall(_.concrete_procdeclp)
}

trait ConcreteAssertion { this: Assertion => 
  /**
   * The first field of each assertion is never inspected; only invariants, cut formulas and bounds
   * are checked.
   */
  def concrete_assertionp : Boolean = this match {
    case Structinvassert(_, invariant, structbound) =>
      invariant.concrete_exprp && structbound.concrete_exprp
    case Wfinvassert(_, invariant, wfbound) =>
      invariant.concrete_exprp && wfbound.concrete_exprp
    case Invassert(_, invariant) => invariant.concrete_exprp
    case Cutassert(_, cutfma) => cutfma.concrete_exprp
    case Wfassert(_, wfbound) => wfbound.concrete_exprp
    case Structassert(_, structbound) => structbound.concrete_exprp
  }
}

trait ConcreteFl { this: Fl =>
  /**
   * Uses concrete_fmap, so each formula must also have boolean sort, not merely be concrete.
   */
  def concrete_fl1p = fmalist1.forall(_.concrete_fmap)

  def concrete_flp : Boolean  = this match {
    case Flmv(_) => false
    case Fl1(fmalist1) => concrete_fl1p
    case Fl3(_ , _ , _) => false
  }

}

trait ConcreteSeq { this: kiv.proof.Seq => 

  /**
   * Both sides of the sequent must be concrete formula lists; the succedent is skipped once the
   * antecedent fails.
   */
  def concrete_seqp = ant.concrete_flp && suc.concrete_flp

}
