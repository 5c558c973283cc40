package kiv.prog

import kiv.printer.prettyprint._
import kiv.util.basicfuns._
import kiv.util.primitive._
import kiv.expr._

trait GlobvarsCalledprocsProcdecl {
  this: Procdecl =>

  def functionalp = procdeclcp && abstraction.functional_abstractionp

  /**
   * Keeps only the symbols whose flag from functp is false.
   */
  def calledprocsyms_only_preprocdeclc = prog.functp(Some(Nil))._1.filterNot(_._2).map(_._1)

  def calledprocs : List[Symbol] =
    this match {
      case Preprocdeclc(proc, pre, decl, prog, mod, mbvariant) => prog.functp(Some(Nil))._1.map(_._1)
      case Procdeclc(_, _, _, _, _, _) if abstraction.abstractioncp =>
        // Fails when the abstraction gives no list of called procedures.
        abstraction.calledprocsyms_abstraction.getOrElse(fail)
      case _ => fail
    }

  /* spec ( procdecl ) ==> list_of_expression OR
   * Computes the global variables which occur in procdecl. */
  def globvars_procdecl_bag : Option[List[Expr]]=
    // A list is returned only when both procdeclcp and abstractioncp hold; otherwise None.
    if(!procdeclcp || !abstraction.abstractioncp) None
    else
      abstraction.globvars_abstraction

  /* spec ( procdecl ) ==> list_of_expression
   * Computes the global variables which occur in procdecl. */
  def globvars_procdecl : List[Expr]= globvars_procdecl_bag.getOrElse(fail)

}

trait GlobvarsCalledprocsPdl {
  this: Pdl =>

  /* spec ( pdl , proc , list_of_proc ) ==> bool
   * For reasons of efficiency list_of_proc represents the procedures already
   * checked and declared functional. */
  def all_functional_procs(ps : List[Symbol], okps : List[Symbol]) : Boolean =
    if(ps.isEmpty) true
    else{
      val p0 = ps.head
      // Procedure symbols are matched by reference, not by equality.
      val pd = procdecllist1.find(x => x.proc.procsym eq p0)
      if(pd.isEmpty)
        mktypeerror(List(lformat("procedure ~A undeclared", p0), "type error in all-functional-procs"))
      // calledprocs is computed only for procedures that pass functionalp.
      pd.get.functionalp   && {
        val cps = pd.get.calledprocs
        val newokps = p0 :: okps
        // Procedures already checked are removed from the work list, so self or mutual recursion
        // cannot loop and each procedure is checked once.
        val newps = detdifference(detunion(cps, ps.tail), newokps)
        all_functional_procs(newps, newokps)
      }
    }

  /* spec ( pdl ) ==> bool
   * Precondition for global variables in procedure declarations. Checks that
   * no procedure declarations at this level use a global variable. Furthermore
   * there must be no diverging or nondeterministic procedures. */
  def legalp : Boolean= procdecllist1.forall(x => x.procdeclcp && orl(x.globvars_procdecl.isEmpty, false) && x.functionalp)

  /* spec ( pdl , proc ) ==> bool
   * Checks whether proc is a functional procedure. */
  def is_functional_proc(p : Proc) : Boolean=
    // The traversal starts from p alone with nothing checked yet; ill-formed declarations raise a
    // type error first.
    if(legalp) all_functional_procs(List(p.procsym), List())
    else mktypeerror(List("declarations are not well-formed", "type error in is-functional-proc"))

  /* spec ( pdl )  ==> list_of_expression
   * Computes the global variables which occur in pdl. */
  def globvars : List[Expr]= globvars_pdl.getOrElse(fail)

}

trait GlobvarsCalledprocsVl {
  this: Vl =>

  def legalp : Boolean= vl1p && xvarlist1.forall(_.xovp)
}

trait GlobvarsCalledprocsApl {
  this: Apl =>

  def legalp : Boolean= true
}

trait GlobvarsCalledprocsExpr {
  this: Expr =>

  def legalp: Boolean = unprimedplfmap
}

trait GlobvarsCalledprocsAssign {
  this: Assign =>

  def legalp : Boolean=
    this match {
      case Asg(_, term) => xvar.xovp && term.legalp
      case _: Rasg => xvar.xovp
    }
}

trait GlobvarsCalledprocsFpl {
  this: Fpl =>

  def legalp : Boolean= xfvalueparams.forall(_.xovp) && xfvarparams.forall(_.xovp) && foutparams.forall(_.xovp)
}
