/*
 * Builds program syntax nodes through checked factory functions, and decides whether a finished
 * program is "tl". Each builder with a body checks its arguments first: tests and labels must have
 * the global boolean sort, bounds must be terms of nat sort, and actual parameters must be terms.
 * Assigned or reference variables must also not repeat. A failed check throws a type error
 * carrying message lines. The self-typed traits are mixed into Assign, Vdecl, Vdl and Prog. They
 * walk a program recursively and accept it only when every assigned or declared variable is
 * flexible and every chosen or label variable is dynamic.
 */
package kiv.prog

import kiv.basic._
import kiv.expr.{Expr, Vl}
import kiv.java.{Jkstatement, Jktypedeclarations}

import kiv.printer.prettyprint._
import kiv.signature._
import kiv.util.primitive._
import kiv.util.basicfuns._

object progconstrs {

  /**
   * These aliases return the companion unchanged, so mkatom(x) is just Atom(x) and runs no check.
   * Only the builders with a def body below validate their arguments.
   */
  def mkatom = Atom
  def mkpor = Por
  def mkbreak = Break
  def mkawait = Await
  def mkapar = Apar
  def mkspar = Spar
  def mkrpar = Rpar
  def mkpstar = Pstar
  def mkpmarker = Pmarker
  def mkpblocked = Pblocked
  /**
   * A function value over the Vblock constructor; the declarations are not compared with the body.
   */
  def mkvblock : (Vdl, Prog) => Vblock = new Vblock(_, _)
  /**
   * The test's sort is compared with != here, while most builders below use the reference
   * comparison eq against globalsig.bool_sort.
   */
  def mkfullchoose(vl : Vl, bxp:Expr, alpha : Prog, beta : Prog) : Fullchoose =
    // This throws Typeerror directly rather than going through mktypeerror as the other builders
    // do.
    if(bxp.typ != globalsig.bool_sort) throw new Typeerror(List("choose has non-boolean test"))
    else
      Fullchoose(vl, bxp,alpha,beta)
  def mkchoose(vl : Vl, bxp : Expr, alpha : Prog) : Choose =
    if(bxp.typ!=globalsig.bool_sort) throw new Typeerror(List("choose has non-boolean test"))
    else
      Choose(vl, bxp,alpha)

  def mkcomp = Comp
  def mkabort = Abort
  def mkskip = Skip
  def mkwhen = When
  def mkqvtunit = Qvtunit

  /**
   * The assertion builders check only the invariant's sort. The bound bd of the wf and struct
   * variants is passed through unchecked.
   */
  def mkinvassert(na:String, inv : Expr) : Assertion =
    if (inv.typ eq globalsig.bool_sort)
      new Invassert(na, inv)
    else throw mktypeerror(List("invarinat of invassert must be a formula"))
  def mkcutassert(na:String, inv : Expr) : Assertion =
    if (inv.typ eq globalsig.bool_sort)
      new Cutassert(na, inv)
    else
      throw mktypeerror(List("cutassert must be a formula"))
  def mkwfinvassert(na:String, inv : Expr, bd : Expr) : Assertion =
    if (inv.typ eq globalsig.bool_sort)
      new Wfinvassert(na, inv, bd)
    else
      throw mktypeerror(List("invarinat of wfinvassert must be a formula"))
  def mkstructinvassert(na:String, inv : Expr, bd : Expr) : Assertion =
    if (inv.typ eq globalsig.bool_sort)
      new Structinvassert(na, inv, bd)
    else
      throw mktypeerror(List("inv in structinvassert must be a formula"))
  def mkstructassert = Structassert
  def mkwfassert = Wfassert
  def mkannotation = Annotation


  /**
   * eq is reference equality, so the test's sort must be the very bool_sort object of globalsig,
   * not merely an equal one.
   */
  def mkif(bxp : Expr, p1: Prog, p2:Prog) : Prog =
    if (!(bxp.typ eq globalsig.bool_sort))
      throw mktypeerror(List("non-boolean test in mkif"))
    else
      If(bxp,p1, p2)

  def mkitlif(bxp : Expr, p1: Prog, p2:Prog) : Prog =
    if (!(bxp.typ eq globalsig.bool_sort))
      throw mktypeerror(List("non-boolean test in mkitlif"))
    else
      Itlif(bxp,p1, p2)

  def mkwhile(bxp : Expr, p:Prog) : Prog =
    if (!(bxp.typ eq globalsig.bool_sort))
      throw mktypeerror(List("non-boolean test in mkwhile"))
    else
      While(bxp,p)
  def mkitlwhile(bxp : Expr, p:Prog) : Prog =
    if (!(bxp.typ eq globalsig.bool_sort))
      throw mktypeerror(List("non-boolean test in mkwhile"))
    else
      Itlwhile(bxp,p)


  /**
   * All three lists must consist of terms. Reference and output parameters are then concatenated
   * and checked for a repeated top symbol, while value parameters are left out of that check. For
   * example, x passed as both value and reference parameter is accepted, but x as both reference
   * and output parameter throws.
   */
  def mkapl(avalueparams:  List[Expr], avarparams : List[Expr], aoutparams : List[Expr]) : Apl =
    if (!avalueparams.forall(_.termp) || !avarparams.forall(_.termp) || !aoutparams.forall(_.termp))
      throw mktypeerror(List("dynamic type error in mkapl"))
    else if (has_duplicates((avarparams:::aoutparams).map(_.xtop_fctvar)))
      throw mktypeerror(List(lformat("no duplicates are allowed in actual reference/output parameters ~A", avarparams:::aoutparams),
        "dynamic type error in mkapl"))
    else
      Apl(avalueparams, avarparams, aoutparams)

  /**
   * Variables from both assignment lists are pooled before the duplicate search. x:=1 in the first
   * list and x:=2 in the second therefore throw, with x named in the message. The parasgmv between
   * the lists is not inspected.
   */
  def mkparasg3(assignlist1: List[Assign], parasgmv: Parasgmv, assignlist2: List[Assign]) : Prog = {
    val dupvs = get_duplicates(assignlist1.map(_.xvar):::assignlist2.map(_.xvar))
    if(dupvs.isEmpty)
      Parasg3(assignlist1, parasgmv, assignlist2)
    else
      throw mktypeerror(List(lformat("duplicate variables ~A in parallel assignment~%", dupvs)))
  }

  def mkparasg1(assignlist1: List[Assign]) : Prog = {
    val dupvs = get_duplicates(assignlist1.map(_.xvar))
    if(dupvs.isEmpty)
      Parasg1(assignlist1)
    else
      throw mktypeerror(List(lformat("duplicate variables ~A in parallel assignment~%", dupvs)))
  }

  /**
   * The predicate guards the cast, so a wrong program kind gives a type error instead of a
   * ClassCastException.
   */
  def mkparasgmventry(v: Prog) : Sigentry =
    if (v.parasgmvp) v.asInstanceOf[Parasgmv]
    else throw mktypeerror(List(lformat("Program ~A is not an parasgmv in mkparasgmventry",v)))
  def mkprogmventry(v: Prog) : Sigentry =
    if (v.progmvp) v.asInstanceOf[Progmv]
    else throw mktypeerror(List(lformat("Program ~A is not an progmv in mkprogmventry",v)))

  /**
   * The bound must be a term whose sort equals nat_sort; the loop body itself is not checked.
   */
  def mkloop(prg : Prog, cxp : Expr) : Prog =
    if (!cxp.termp || cxp.typ != globalsig.nat_sort)
      throw mktypeerror(List("dynamic type error in mkloop"))
    else Loop(prg, cxp)

  /**
   * The procedure's mode must equal the mode of the actual parameter list, and both modes are
   * printed in the error.
   */
  def mkcall(proc:Proc, apl: Apl) : Prog =
    if (proc.mode != apl.mode)
      throw mktypeerror(List(lformat("mode of procedure ~A~%~A~%is not equal to mode of actual parameter list ~%~A", proc, proc.mode, apl.mode),
        "dynamic type error in mkcall"))
    else
      Call(proc, apl)

  /**
   * The mode check runs first, so a call with both a mode mismatch and a bad bound reports the
   * mode mismatch. The bound rule is the same as in mkloop.
   */
  def mkbcall(proc:Proc, apl: Apl, cxp : Expr) : Prog =
    if (proc.mode != apl.mode)
      throw mktypeerror(List(lformat("mode of procedure ~A~%~A~%is not equal to mode of actual parameter list ~%~A", proc, proc.mode, apl.mode),
        "dynamic type error in mkbcall"))
    else if (!cxp.termp || cxp.typ != globalsig.nat_sort) throw mktypeerror(List(lformat("~A is not a term of sort nat in bounded call", cxp), "dynamic type error in mkbcall"))
    else
      Bcall(proc,apl, cxp)

  /**
   * This always throws whatever argument it gets, so its inferred result type is Nothing.
   */
  def mkprecall[A](sym : A) = throw mktypeerror(List("mkprecall cannot be called from ppl"))

  def mkpblock[A, B](a : A, b : B) = throw mktypeerror(List("mkpblock is obsolete"))

  /**
   * The interleaving builders from here to mknfiparrb share one rule: both labels must be boolean,
   * while the two programs are not checked. They differ only in the node class built and the
   * message text.
   */
  def mkipar(lbl1: Expr, prg1: Prog, lbl2: Expr, prg2: Prog) : Prog =
    if ( !(lbl1.typ eq globalsig.bool_sort) || !(lbl2.typ eq globalsig.bool_sort))
      throw mktypeerror(List("dynamic type error in mkipar"))
    else
      Ipar(lbl1, prg1,lbl2, prg2)

  def mkiparl(lbl1: Expr, prg1: Prog, lbl2: Expr, prg2: Prog) : Prog =
    if ( !(lbl1.typ eq globalsig.bool_sort) || !(lbl2.typ eq globalsig.bool_sort))
      throw mktypeerror(List("dynamic type error in mkiparl"))
    else
      Iparl(lbl1, prg1,lbl2, prg2)

  def mkiparr(lbl1: Expr, prg1: Prog, lbl2: Expr, prg2: Prog) : Prog =
    if ( !(lbl1.typ eq globalsig.bool_sort) || !(lbl2.typ eq globalsig.bool_sort))
      throw mktypeerror(List("dynamic type error in mkiparr"))
    else
      Iparr(lbl1, prg1,lbl2, prg2)

  def mkiparlb(lbl1: Expr, prg1: Prog, lbl2: Expr, prg2: Prog) : Prog =
    if ( !(lbl1.typ eq globalsig.bool_sort) || !(lbl2.typ eq globalsig.bool_sort))
      throw mktypeerror(List("dynamic type error in mkiparlb"))
    else
      Iparlb(lbl1, prg1,lbl2, prg2)

  def mkiparrb(lbl1: Expr, prg1: Prog, lbl2: Expr, prg2: Prog) : Prog =
    if ( !(lbl1.typ eq globalsig.bool_sort) || !(lbl2.typ eq globalsig.bool_sort))
      throw mktypeerror(List("dynamic type error in mkiparrb"))
    else
      Iparrb(lbl1, prg1,lbl2, prg2)

  def mknfipar(lbl1: Expr, prg1: Prog, lbl2: Expr, prg2: Prog):  Prog =
    if ( !(lbl1.typ eq globalsig.bool_sort) || !(lbl2.typ eq globalsig.bool_sort))
      throw mktypeerror(List("dynamic type error in mknfipar"))
    else
      Nfipar(lbl1, prg1,lbl2, prg2)

  def mknfiparl(lbl1: Expr, prg1: Prog, lbl2: Expr, prg2: Prog):  Prog =
    if ( !(lbl1.typ eq globalsig.bool_sort) || !(lbl2.typ eq globalsig.bool_sort))
      throw mktypeerror(List("dynamic type error in mknfiparl"))
    else
      Nfiparl(lbl1, prg1,lbl2, prg2)

  def mknfiparr(lbl1: Expr, prg1: Prog, lbl2: Expr, prg2: Prog):  Prog =
    if ( !(lbl1.typ eq globalsig.bool_sort) || !(lbl2.typ eq globalsig.bool_sort))
      throw mktypeerror(List("dynamic type error in mknfiparr"))
    else
      Nfiparr(lbl1, prg1,lbl2, prg2)

  def mknfiparlb(lbl1: Expr, prg1: Prog, lbl2: Expr, prg2: Prog):  Prog =
    if ( !(lbl1.typ eq globalsig.bool_sort) || !(lbl2.typ eq globalsig.bool_sort))
      throw mktypeerror(List("dynamic type error in mknfiparlb"))
    else
      Nfiparlb(lbl1, prg1,lbl2, prg2)

  def mknfiparrb(lbl1: Expr, prg1: Prog, lbl2: Expr, prg2: Prog):  Prog =
    if ( !(lbl1.typ eq globalsig.bool_sort) || !(lbl2.typ eq globalsig.bool_sort))
      throw mktypeerror(List("dynamic type error in mknfiparrb"))
    else
      Nfiparrb(lbl1, prg1,lbl2, prg2)

  /**
   * Unlike the parallel builders, a label here must also be a dynamic variable, not just any
   * boolean expression.
   */
  def mklabelled(lbl : Expr, prg : Prog) : Prog =
    if (!lbl.dynvarp || !(lbl.typ eq globalsig.bool_sort))
      throw mktypeerror(List("dynamic type error in mklabelled"))
    else
      Labelled(lbl, prg)

  def mkexprprog(e : Expr) : Prog =
    if (e.typ != globalsig.bool_sort)
      throw mktypeerror(List("dynamic type error in mkexprprog"))
    else
      Exprprog(e)

  /**
   * Only the variable property of jkxov is checked; its sort, the type declarations and the
   * statement pass unchecked.
   */
  def mkjavaunit(jkxov : Expr, jktypedeclarations: Jktypedeclarations, jkstatement : Jkstatement) : Prog=
    if (!jkxov.varp)
      throw mktypeerror(List("dynamic type error in mkjavaunit"))
    else
      Javaunit(jkxov,jktypedeclarations,jkstatement)

}



/**
 * An assignment is tl exactly when its target variable is flexible.
 */
trait ProgConstrsAssign {this : Assign =>
  def is_tl_assign : Boolean = vari.flexiblep
}

trait ProgConstrsVdecl {this : Vdecl =>
  def is_tl_vdecl : Boolean = vari.flexiblep
}

trait ProgConstrsVdl {this : Vdl =>
  /**
   * A metavariable declaration list counts as tl without inspection. A Vdl1 needs every
   * declaration to be flexible, and any other form needs both declaration lists to be.
   */
  def is_tl_vdl : Boolean = {
    this match {
      case Vdl1(l) => l.forall(_.is_tl_vdecl)
      case _ : Vdlmv => true
      case _ => vdecllist1.forall(_.is_tl_vdecl) && vdecllist2.forall(_.is_tl_vdecl)
    }
  }
}


trait ProgConstrsProg  {this : Prog =>

  /**
   * Leaves such as Skip, Abort, metavariables, calls, Await, Pblocked and Exprprog count as tl
   * outright. Compound programs are tl only if each subprogram is. For example, Comp(While(b,
   * Parasg1(List(x:=e))), Skip) is tl exactly when x is flexible.
   */
  def is_tl_prog : Boolean = this match {
      case Skip | Abort => true
      case x : Comp => x.prog1.is_tl_prog && x.prog2.is_tl_prog
      case p : Parasg3 => p.assignlist1.forall(_.is_tl_assign) && p.assignlist2.forall(_.is_tl_assign)
      case p : Parasg1 => p.assignlist1.forall(_.is_tl_assign)
      case _ : Parasgmv => true
      case _ : Progmv => true
      case If(_, x, y) =>  x.is_tl_prog && y.is_tl_prog
      case Itlif(_, x, y) =>  x.is_tl_prog && y.is_tl_prog
      case While(_, x) => x.is_tl_prog
      case Itlwhile(_, x) => x.is_tl_prog
      case Loop(x, _) => x.is_tl_prog
      case _ : Call => true
      case _ : Bcall => true
      case _ : Precall => true
      // The chosen variables must be a variable-list metavariable or a plain list of dynamic
      // variables. The body is read through the node's own prog member, and Fullchoose also
      // requires prog2.
      case Choose(p, _, _) => (p.vlmvp || (p.vl1p && p.xvarlist1.forall(_.dynvarp))) && prog.is_tl_prog
      case Fullchoose(p, _, _, _) => (p.vlmvp || (p.vl1p && p.xvarlist1.forall(_.dynvarp))) && prog.is_tl_prog && prog2.is_tl_prog
      case Vblock(v, p) => v.is_tl_vdl && p.is_tl_prog
      case Pblocked => true
      case Pmarker(p) => p.is_tl_prog
      case Pstar(x) => x.is_tl_prog
      case Rpar(x, y) => x.is_tl_prog && y.is_tl_prog
      case Ipar(_, x, _, y)  => x.is_tl_prog && y.is_tl_prog
      case Iparl(_, x, _, y) => x.is_tl_prog && y.is_tl_prog
      case Iparr(_, x, _, y) => x.is_tl_prog && y.is_tl_prog
      case Iparlb(_, x, _, y) => x.is_tl_prog && y.is_tl_prog
      case Iparrb(_, x, _, y) => x.is_tl_prog && y.is_tl_prog
      case Spar(x, y) => x.is_tl_prog && y.is_tl_prog
      case Apar(x, y) => x.is_tl_prog && y.is_tl_prog
      case Nfipar(_, x, _, y) => x.is_tl_prog && y.is_tl_prog
      case Nfiparl(_, x, _, y) => x.is_tl_prog && y.is_tl_prog
      case Nfiparr(_, x, _, y) => x.is_tl_prog && y.is_tl_prog
      case Nfiparlb(_, x, _, y) => x.is_tl_prog && y.is_tl_prog
      case Nfiparrb(_, x, _, y) => x.is_tl_prog && y.is_tl_prog
      case Await(_) => true
      case Break(x, _) => x.is_tl_prog
      case Por(x, y) => x.is_tl_prog && y.is_tl_prog
      case Atom(x) => x.is_tl_prog
      // A label is rechecked for being dynamic here as well as in mklabelled, so a Labelled built
      // by its constructor is judged the same way.
      case Labelled(l, p) => l.dynvarp && p.is_tl_prog
      case _ : Exprprog => true
      // Java and Qvt units, like any form not listed, are never tl.
      case _ : Javaunit => false
      case _ : Qvtunit => false
      case _ => false
    }

  /**
   * True for any of the three parallel assignment forms, whether the one-list, the three-part or
   * the metavariable form.
   */
  def parasgp : Boolean = parasg1p || parasgmvp || parasg3p
}
