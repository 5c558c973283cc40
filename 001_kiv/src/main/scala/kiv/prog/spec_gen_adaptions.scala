/*
 * Rewrites a specification's declarations and axioms. Each reduction declaration names an existing
 * procedure, a new procedure and auxiliary variables. The code finds the original procedure's
 * abstraction, strips the auxiliaries from its parameters and body, and puts a plain declaration
 * of the new procedure in place of the reduction. Separately, contract properties of extension
 * declarations become theorems: the precondition is the antecedent, and a box, diamond or
 * rely-guarantee formula over a call is the succedent. Both public entry points catch any
 * Throwable, pass its message to print_error_fail and otherwise yield an empty list.
 */
package kiv.prog
import kiv.expr._
import kiv.expr.exprconstrs._
import kiv.spec._
import kiv.printer.prettyprint
import kiv.util.primitive._
import kiv.util.basicfuns._
import kiv.util.ScalaExtensions._

object spec_gen_adaptions {

  /**
   * Errors from a missing procedure or an unknown auxiliary surface here and end up as an empty
   * declaration list.
   */
  def adapt_decl_list(allDeclarations: List[Anydeclaration]): List[Anydeclaration] = {
    try {
      adapt_decl_list_int(allDeclarations)
    } catch {
      case exception: Throwable => print_error_fail(exception.getMessage); List()
    }
  }

  /**
    * Schleust die neuen Axiome in die Axiom-Liste ein
    *
    * @param axiomlist axiomlist of the specficiation
    * @param decllist  declarations of the specification
    * @return new list of axioms
    */
  def adapt_axiom_list(axiomlist: List[Theorem], decllist: List[Anydeclaration]): List[Theorem] = {
    try {
      val ExtDecls: List[Extdeclaration] = decllist.filterType[Extdeclaration];
      // With no extension declarations the axiom list is returned as is.
      if (ExtDecls.isEmpty) return axiomlist
      val axiomsFromContracts : List[Theorem] = detunionmap(axiomsFromExtDecl,ExtDecls);
      // The generated axioms are passed to detunion as its first argument and the existing axioms
      // as its second.
      return detunion(axiomsFromContracts, axiomlist)
    } catch {
      case exception: Throwable => print_error_fail(exception.getMessage); List()
    }
  }

  /**
   * The actual parameters reuse the formal value and var parameters, so the axiom speaks about a
   * call with the procedure's own parameter names; the third list is left empty.
   */
  private def axiomsFromExtDecl(extDecl: Extdeclaration): List[Theorem] = {
    val proc: Proc = extDecl.declprocdecl.proc
    val vals: List[Expr] = extDecl.declprocdecl.abstraction.fpl.fvalueparams
    val vars: List[Expr] = extDecl.declprocdecl.abstraction.fpl.fvarparams
    val apl: Apl = Apl(vals, vars, List())

    val properties: List[Property] = extDecl.declpropertylist
    val contracts : List[Property] = filterContracts(properties)

    val axioms : List[Theorem] = contracts.map(axiomFromContract(_,proc,apl));
    return axioms;
  }

  /**
   * Keeps the six contract kinds that createProg and createContainer handle; every other property
   * is dropped before axioms are built.
   */
  def filterContracts(properties: List[Property]) : List[Property] = {
    properties.filter(p => p.partialcontractp || p.totalcontractp ||
                           p.totalstructcontractp ||  p.totalwfcontractp ||
                           p.partialrgicontractp  ||  p.totalrgicontractp)
  }

  /**
   * Example: a partial contract "c" with precondition pre and postcondition post gives theorem "c"
   * with sequent pre ⊢ [call](post). A null precondition gives an empty antecedent.
   */
  def axiomFromContract(contract:Property, proc:Proc, apl:Apl) : Theorem = {
    /// Building up the theorem
    val theoremname: String = contract.name
    val preconditions: List[Expr] =  if (contract.precond == null) List() else List(contract.precond)
    val ant: Fl1 = Fl1(preconditions)

    val prog:Prog = createProg(contract,proc,apl);
    val container : Expr = createContainer(contract,prog);
    val suc : Fl1 = Fl1(List(container))

    val theoremseq: kiv.proof.Seq = kiv.proof.Seq(ant.fmalist1, suc.fmalist1)
    val theoremusedfors: List[String] = List("theorem")
    val theoremcomment: String = "Axiom was automatically created from Contract"
    val axiom : Theorem = Theorem(theoremname, theoremseq, theoremusedfors, theoremcomment)
    return axiom
  }

  def createProg(contract:Property, proc:Proc, apl:Apl) : Prog = {
    // Structural and well-founded total contracts wrap the call in a Comp whose annotation carries
    // the contract name and structbound.
    val prog : Prog = {
      if (contract.partialcontractp || contract.totalcontractp
          || contract.partialrgicontractp ||  contract.totalrgicontractp) {
        Call(proc, apl)
      } else if (contract.totalstructcontractp || contract.totalwfcontractp) {
        val inductAssertion: Assertion = {
          if (contract.totalstructcontractp) {
            Structassert(contract.name, contract.structbound)
          } else {
            Wfassert(contract.name, contract.structbound)
          }
        }
        val inductAnnotation: Annotation = Annotation(List(inductAssertion))
        Comp(inductAnnotation, Call(proc, apl))
      } else {
        throw new IllegalArgumentException("Unknown contract Type: "+contract.getClass())
      }
    }
    return prog
  }

  def createContainer(contract:Property, prog:Prog) : Expr = {
    // Partial maps to a box, the three total kinds to mksdia, and the rely-guarantee kinds to
    // mkrgbox or mkrgdia over the program's variables with rely, guarantee and invariant.
    val expr : Expr = {
      if (contract.partialcontractp) {
        mkbox(prog,contract.postcond)
      } else if (contract.totalcontractp || contract.totalstructcontractp || contract.totalwfcontractp) {
        mksdia(prog,contract.postcond)
      } else if (contract.partialrgicontractp) {
        mkrgbox(Vl1(prog.variables_prog), contract.rely, contract.guar, contract.inv, prog, contract.postcond)
      } else if (contract.totalrgicontractp) {
        mkrgdia(Vl1(prog.variables_prog), contract.rely, contract.guar, contract.inv, prog, contract.postcond)
      } else {
        throw new IllegalArgumentException("Unknown contract Type: "+contract.getClass())
      }
    }
    return expr
  }

  def adapt_decl_list_int(allDeclarations: List[Anydeclaration]): List[Anydeclaration] = {
    return adapt_reddecl_list_int(allDeclarations)
  }

  def adapt_reddecl_list_int(allDeclarations: List[Anydeclaration]): List[Anydeclaration] = {
    // A pattern match picks out the reduction declarations; with none, the input list is returned
    // untouched.
    val reddeclarations: List[Reddeclaration] = allDeclarations.collect({ case redDecl: Reddeclaration => redDecl })
    if (reddeclarations.isEmpty)
      return allDeclarations
    // Each reduction is paired with the abstraction of its original procedure; if that procedure
    // has no non-reduction declaration, the IllegalArgumentException aborts the whole adaptation.
    val abstractions: Map[Reddeclaration, Abstraction] = reddeclarations.map(rd => {
      val oProcedureDecl: Anydeclaration = findProcDecl(rd.reddeclredproc, allDeclarations).getOrElse(
        throw new IllegalArgumentException("Procedure '" + rd.reddeclredproc.procsym.name +
          "' in '" + prettyprint.pp(rd.reddeclproc) + "' does not exist"))
        (rd, oProcedureDecl.declprocdecl.abstraction)
    }).toMap
    // Every reduction's replacement record goes to every adaptation, so a reduced body can also
    // have its calls to other reduced procedures rewritten.
    val knownCallReplacements: List[CallReplacementDto] = reddeclarations.map(rd => {
      CallReplacementDto(rd.reddeclredproc, abstractions.apply(rd).fpl.fvarparams, rd.reddeclproc, rd.reddeclauxvars)
    })
    val adaptedDeclarations: List[Declaration] = reddeclarations.map(rd => {
      adaptDeclList(rd, allDeclarations, knownCallReplacements, abstractions.apply(rd))
    })
    // diff removes only the reduction declarations. The original procedure declarations stay, and
    // the adapted ones are appended at the end of the list.
    val allDeclsWithoutRedDec: List[Anydeclaration] = allDeclarations.diff(reddeclarations)
    val newDeclList: List[Anydeclaration] = allDeclsWithoutRedDec.union(adaptedDeclarations)
    return newDeclList
  }

  private def adaptDeclList(decl: Reddeclaration, decllist: List[Anydeclaration], knownCallReplacements: List[CallReplacementDto], originalAbstraction: Abstraction): Declaration = {
    val originalProcedure: Proc = decl.reddeclredproc
    val adaptedProcedure: Proc = decl.reddeclproc
    val auxiliaries: List[Expr] = decl.reddeclauxvars
    // The new declaration keeps the reduction's name and comment but declares the adapted
    // procedure.
    val rootProcDecl: Declaration = Declaration(decl.declname, adaptProcDecl(originalProcedure, originalAbstraction, adaptedProcedure, auxiliaries, decllist, knownCallReplacements), decl.declcomment)
    return rootProcDecl
  }

  private def adaptProcDecl(originalProcedure: Proc, originalAbstraction: Abstraction, adaptedProcedure: Proc, auxiliaries: List[Expr], decllist: List[Anydeclaration], callsToReplace: List[CallReplacementDto]): Procdecl = {
    // The check runs first, so an auxiliary that is not a parameter throws before any rewriting is
    // done.
    checkProcContainsAux(originalProcedure, auxiliaries, originalAbstraction)
    val adaptedAbstraction: Abstraction = adaptAbstraction(originalAbstraction, auxiliaries, callsToReplace)
    return new Procdeclc(adaptedProcedure, adaptedAbstraction.fpl, adaptedAbstraction.prog, adaptedAbstraction.globvars_abstraction, adaptedAbstraction.functional_abstractionp, adaptedAbstraction.calledprocsyms_abstraction)
  }

  private def findProcDecl(originalProcedure: Proc, decllist: List[Anydeclaration]): Option[Anydeclaration] = {
    // Reduction declarations are skipped so that a reduction never matches itself; the first
    // declaration with an equal procedure symbol wins.
    decllist.find(declaration => !declaration.isInstanceOf[Reddeclaration] &&
      declaration.declprocdecl.proc.procsym.equals(originalProcedure.procsym))
  }

  private def adaptAbstraction(oAbstraction: Abstraction, auxiliaries: List[Expr], callsToReplace: List[CallReplacementDto]): Abstraction = {
    val oProgram: Prog = oAbstraction.prog
    val oFpl: Fpl = oAbstraction.fpl
    // Example: value parameters (x, a), var parameters (y) and auxiliary a give value parameters
    // (x) and var parameters (y).
    val adaptedFpl: Fpl = Fpl(oFpl.fvalueparams.diff(auxiliaries), oFpl.fvarparams.diff(auxiliaries), oFpl.foutparams.diff(auxiliaries))
    val adaptedProgram: Prog = remove_auxiliaries.rebuildProgWithoutAuxiliaries(oProgram, auxiliaries, callsToReplace)
    return new Abstractionc(adaptedFpl, adaptedProgram, oAbstraction.globvars_abstraction, oAbstraction.functional_abstractionp, oAbstraction.calledprocsyms_abstraction)
  }

  /**
   * Only value and var parameters count; an auxiliary that appears only among the output
   * parameters is reported as missing.
   */
  private def checkProcContainsAux(originalProcedure: Proc, auxiliaries: List[Expr], oAbstraction: Abstraction): Unit = {
    val oFpl: Fpl = oAbstraction.fpl
    val oProcVariables: List[Expr] = oFpl.fvalueparams.union(oFpl.fvarparams)
    val missingAuxiliaries: List[Expr] = auxiliaries.diff(oProcVariables)
    if (missingAuxiliaries.isEmpty)
      return
    else throw new IllegalArgumentException("Auxiliary-Variable(s) '" + missingAuxiliaries + "' don't exist in '" + prettyprint.pp(originalProcedure))
  }

}
