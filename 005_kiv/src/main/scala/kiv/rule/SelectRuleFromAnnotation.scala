/*
 * Finds the assertion named by a proof name in a program annotation, either at the front of a
 * formula or at the head of a while loop body, and turns it into a rule name and rule argument.
 * select_annotation removes the annotation and returns the remaining formula with the matching
 * assertion, or None. select_rule maps that result to a rule, falling back to "annotation
 * discard". split_while_body splits off a loop body's first statement.
 */
package kiv.rule

import kiv.basic.Brancherror
import kiv.expr._
import kiv.expr.FormulaPattern.Progfma
import kiv.prog._
import kiv.proof.Seq

trait SelectRuleFromAnnotation {

  /**
   * Invariant assertions of either kind return None, so they are discarded. A contract assertion
   * is kept only when the next statement is a call or starts with one. Any other leading form
   * matches no case and throws a MatchError.
   */
  def select_annotation(phi : Expr, proofname : String) : (Expr, Option[Assertion]) = phi.split_leadingstm match {
    case Progfma(a : Annotation, npost) => {
      val assertion = a.assertionlist.find{ case asen => asen.name == proofname }
      if(assertion.isDefined && assertion.exists{ case asert => asert.anyinvassertp})
        (npost, None)
      else if(assertion.isDefined && assertion.exists{case asert => asert.contractassertp})
        npost.split_leadingstm match {
          case Progfma(_ : Call, _) => (npost, assertion)
          case Progfma(Comp(_ : Call, _), _) => (npost, assertion)
          case _ => (npost, None)
        }
      else (npost, assertion)
    }
    case Box(While(bxp, prog), fma)  => {
      val (prog2, restprog) = split_while_body(prog)
      // A loop body that does not start with an annotation raises Brancherror; otherwise the loop
      // is rebuilt without its annotation.
      if(!prog2.isInstanceOf[Annotation]) throw new Brancherror
      (Box(While(bxp, restprog), fma), prog2.asInstanceOf[Annotation].assertionlist.find{case asen => asen.name == proofname})
    }
    case Dia(While(bxp, prog), fma)  => {
      val (prog2, restprog) = split_while_body(prog)
      if(!prog2.isInstanceOf[Annotation]) throw new Brancherror
      (Dia(While(bxp, restprog), fma), prog2.asInstanceOf[Annotation].assertionlist.find{case asen => asen.name == proofname})
    }
    case Sdia(While(bxp, prog), fma)  => {
      val (prog2, restprog) = split_while_body(prog)
      if(!prog2.isInstanceOf[Annotation]) throw new Brancherror
      (Sdia(While(bxp, restprog), fma), prog2.asInstanceOf[Annotation].assertionlist.find{case asen => asen.name == proofname})
    }
  }

  def select_rule(seq : Seq, phi : Expr, proofname : String, fpos : Fmapos) : (Expr, String, Rulearg) = {
    val (psi, assertion) = select_annotation(phi, proofname)

    val (rulename, rulearg) = assertion match {
      case Some(Invassert(_, inv)) => ("invariant right", Fmafmaposarg(inv, fpos))
      case Some(Wfinvassert(_, inv, bound)) => ("invariant right", Invariantarg(bound, inv, fpos))
      case Some(Cutassert(_, cutfma)) => ("cut formula", Fmaarg(cutfma))
      case Some(Callassert(_)) => ("call right", Fmaposarg(fpos))
      case Some(Contractassert(_, _, _, was, subst)) => ("insert program lemma",
        FullLemmaarg("", "", was, seq.repl(fpos, psi), subst, false, true, true, false, false, List(List(1, 0, fpos.thepos-1))))
      case _  => ("annotation discard", Emptyarg)
    }
    (psi, rulename, rulearg)
  }



  /* split a while loop body into its leading part and the continuation */
  def split_while_body(prog : Prog) : (Prog, Prog) = prog match{
    case Comp(p1, p2) => p1.split_comp(p2)
    case prgm => (prgm, Skip)
  }

}
