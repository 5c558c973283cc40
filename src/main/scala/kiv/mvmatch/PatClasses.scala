/*
 * Declares the pattern counterparts of expressions, programs, variable and declaration lists,
 * assignments and actual parameter lists, with patterns for their parts. It also holds patconstrs,
 * which builds some of them with type checks. Formula patterns extend PatFma and so have the bool
 * type, while a few expression patterns derive their type from their parts. The case classes
 * themselves check nothing. Only the patconstrs functions, through mktypeerror, reject a
 * non-formula where a formula is needed, mismatched types, a wrong arity and a variable assigned
 * twice.
 */
package kiv.mvmatch

import kiv.expr.{Funtype, Type}
import kiv.prog.{Mode, Proc, Prog}
import kiv.signature.globalsig
import kiv.util.KivType

/* The patterns of the expressions, programs, declarations and variable lists of the same names
   without "Pat": their parts are patterns. Formulas are boolean. */

abstract class PatFma extends PatExpr { override def typ : Type = globalsig.bool_type }

/**
 * The type is a function type only for a plain PatVl1. For example, vars x:nat, y:nat over a bool
 * body give (nat, nat) → bool. A PatVl3 falls back to the inherited typ.
 */
case class PatLambda(patvl : PatVl, patlambdaexpr : PatExpr) extends PatExpr {
  override def typ : Type = patvl match {
    case PatVl1(vars) => Funtype(vars.map(_.typ), patlambdaexpr.typ)
    case _ => super.typ
  }
}
/**
 * Quantifier patterns; the body is checked to be a formula only when built by mkpatall or mkpatex.
 */
case class PatAll(patvl : PatVl, patfma : PatExpr) extends PatFma
case class PatEx(patvl : PatVl, patfma : PatExpr) extends PatFma
/** An equation that matches either orientation. */
case class PatEq(patterm1 : PatExpr, patterm2 : PatExpr) extends PatFma
/**
 * Primed and double-primed patterns take the type of their argument, which need not be a formula.
 */
case class PatPrime(patfma : PatExpr) extends PatExpr { override def typ = patfma.typ }
case class PatDprime(patfma : PatExpr) extends PatExpr { override def typ = patfma.typ }
case class PatBox(patprog : PatProg, patfma : PatExpr) extends PatFma
case class PatDia(patprog : PatProg, patfma : PatExpr) extends PatFma
case class PatSdia(patprog : PatProg, patfma : PatExpr) extends PatFma
/**
 * Rely-guarantee box with variable list, rely, guarantee, invariant, program and postcondition;
 * mkpatrgbox checks the four formula parts but not vl or prog.
 */
case class PatRgbox(patvl : PatVl, patrely : PatExpr, patguar : PatExpr, patinv : PatExpr, patprog : PatProg,
                    patfma : PatExpr) extends PatFma
case class PatRgdia(patvl : PatVl, patrely : PatExpr, patguar : PatExpr, patinv : PatExpr, patprog : PatProg,
                    patfma : PatExpr) extends PatFma
/**
 * A formula made of a variable list and a program pattern; mkpatvarprogexpr builds it without any
 * check.
 */
case class PatVarprogexpr(patvl : PatVl, patprog : PatProg) extends PatFma
case class PatAlw(patfma : PatExpr) extends PatFma
case class PatEv(patfma : PatExpr) extends PatFma
case class PatStar(patfma : PatExpr) extends PatFma
case class PatSnx(patfma : PatExpr) extends PatFma
case class PatWnx(patfma : PatExpr) extends PatFma
case class PatPall(patfma : PatExpr) extends PatFma
case class PatPex(patfma : PatExpr) extends PatFma
/**
 * Binary temporal patterns. The constructor checks both arguments, left first, so the error names
 * the first one that is not boolean.
 */
case class PatUntil(patfma1 : PatExpr, patfma2 : PatExpr) extends PatFma
case class PatUnless(patfma1 : PatExpr, patfma2 : PatExpr) extends PatFma
case class PatSustains(patfma1 : PatExpr, patfma2 : PatExpr) extends PatFma
case class PatTlprefix(patfma1 : PatExpr, patfma2 : PatExpr) extends PatFma

/**
 * A variable list made only of element patterns, the one shape from which PatLambda computes a
 * function type.
 */
case class PatVl1(patvarlist1 : List[PatExpr]) extends KivType with PatVl
/**
 * A variable list with a PatVl between two lists of element patterns; PatLambda computes no type
 * for it.
 */
case class PatVl3(patvarlist1 : List[PatExpr], vlmv : PatVl, patvarlist2 : List[PatExpr]) extends KivType with PatVl

/**
 * Declaration patterns: PatVardecl pairs a variable with a term, and mkpatvardecl requires both to
 * have the same type, while PatRvardecl has only the variable.
 */
sealed abstract class PatVdecl extends KivType
case class PatVardecl(patvar : PatExpr, patterm : PatExpr) extends PatVdecl
case class PatRvardecl(patvar : PatExpr) extends PatVdecl
/**
 * Declaration-list patterns shaped like PatVl1 and PatVl3: a plain list, or two lists around a
 * PatVdl.
 */
case class PatVdl1(patvdecllist1 : List[PatVdecl]) extends KivType with PatVdl
case class PatVdl3(patvdecllist1 : List[PatVdecl], vdlmv : PatVdl, patvdecllist2 : List[PatVdecl]) extends KivType with PatVdl

/**
 * patvar is declared here so that parasg can collect the assigned variable of every assignment
 * kind for the duplicate check.
 */
sealed abstract class PatAssign extends KivType { def patvar : PatExpr }
case class PatAsg(patvar : PatExpr, patterm : PatExpr) extends PatAssign
case class PatRasg(patvar : PatExpr) extends PatAssign
case class PatCasg(patvar : PatExpr, patterm : PatExpr) extends PatAssign

case class PatApl(patvalueparams : List[PatExpr], patvarparams : List[PatExpr], patoutparams : List[PatExpr]) extends KivType {
  /**
   * Derives the mode from the parameters' types in the order value, var, out. For example, (n:nat;
   * x:nat; b:bool) gives Mode([nat], [nat], [bool]).
   */
  def mode : Mode = Mode(patvalueparams.map(_.typ), patvarparams.map(_.typ), patoutparams.map(_.typ))
}

/** A concrete program in a pattern. */
case class PatCP(prog : Prog) extends PatProg
/**
 * Program patterns; their guard patterns (patbxp) are checked to be formulas only when built by
 * the mk functions in patconstrs.
 */
case class PatComp(patprog1 : PatProg, patprog2 : PatProg) extends PatProg
case class PatParasg1(patassignlist1 : List[PatAssign]) extends PatProg
case class PatParasg3(patassignlist1 : List[PatAssign], parasgmv : PatProg, patassignlist2 : List[PatAssign]) extends PatProg
case class PatIf(patbxp : PatExpr, patprog1 : PatProg, patprog2 : PatProg) extends PatProg
case class PatItlif(patbxp : PatExpr, patprog1 : PatProg, patprog2 : PatProg) extends PatProg
case class PatWhile(patbxp : PatExpr, patprog : PatProg) extends PatProg
case class PatItlwhile(patbxp : PatExpr, patprog : PatProg) extends PatProg
/**
 * The counter pattern patcxp must be of sort nat when built by mkpatloop.
 */
case class PatLoop(patprog : PatProg, patcxp : PatExpr) extends PatProg
/**
 * The called procedure is concrete and only the argument lists are patterns; PatBcall adds one
 * more expression pattern.
 */
case class PatCall(override val proc : Proc, patapl : PatApl) extends PatProg
case class PatBcall(override val proc : Proc, patapl : PatApl, patcxp : PatExpr) extends PatProg
case class PatChoose(patchoosevl : PatVl, patbxp : PatExpr, patprog : PatProg, patprog2 : PatProg) extends PatProg
case class PatForall(patforallvl : PatVl, patbxp : PatExpr, patprog : PatProg) extends PatProg
case class PatVblock(patvdl : PatVdl, patprog : PatProg) extends PatProg
case class PatPstar(patprog : PatProg) extends PatProg
case class PatWhen(patprog : PatProg) extends PatProg
case class PatRpar(patprog1 : PatProg, patprog2 : PatProg) extends PatProg
case class PatSpar(patprog1 : PatProg, patprog2 : PatProg) extends PatProg
case class PatApar(patprog1 : PatProg, patprog2 : PatProg) extends PatProg
case class PatPor(patprog1 : PatProg, patprog2 : PatProg) extends PatProg
case class PatAwait(patbxp : PatExpr) extends PatProg
case class PatBreak(patprog : PatProg, patbxp : PatExpr) extends PatProg
case class PatAtom(patprog : PatProg) extends PatProg
case class PatExprprog(patfma : PatExpr) extends PatProg
/** The ten labelled interleavings: labels and programs of both sides. */
case class PatIpar(patlbl1 : PatExpr, patprog1 : PatProg, patlbl2 : PatExpr, patprog2 : PatProg) extends PatProg
case class PatIparl(patlbl1 : PatExpr, patprog1 : PatProg, patlbl2 : PatExpr, patprog2 : PatProg) extends PatProg
case class PatIparr(patlbl1 : PatExpr, patprog1 : PatProg, patlbl2 : PatExpr, patprog2 : PatProg) extends PatProg
case class PatIparlb(patlbl1 : PatExpr, patprog1 : PatProg, patlbl2 : PatExpr, patprog2 : PatProg) extends PatProg
case class PatIparrb(patlbl1 : PatExpr, patprog1 : PatProg, patlbl2 : PatExpr, patprog2 : PatProg) extends PatProg
/**
 * The Nf variants have the same four fields as the plain ones, and their constructors likewise
 * check neither labels nor programs.
 */
case class PatNfipar(patlbl1 : PatExpr, patprog1 : PatProg, patlbl2 : PatExpr, patprog2 : PatProg) extends PatProg
case class PatNfiparl(patlbl1 : PatExpr, patprog1 : PatProg, patlbl2 : PatExpr, patprog2 : PatProg) extends PatProg
case class PatNfiparr(patlbl1 : PatExpr, patprog1 : PatProg, patlbl2 : PatExpr, patprog2 : PatProg) extends PatProg
case class PatNfiparlb(patlbl1 : PatExpr, patprog1 : PatProg, patlbl2 : PatExpr, patprog2 : PatProg) extends PatProg
case class PatNfiparrb(patlbl1 : PatExpr, patprog1 : PatProg, patlbl2 : PatExpr, patprog2 : PatProg) extends PatProg

/** The pattern constructors; like exprconstrs and progconstrs they check the types they can see. */
object patconstrs {
  import kiv.printer.prettyprint.lformat
  import kiv.util.basicfuns.mktypeerror
  import kiv.util.primitive.get_duplicates

  /**
   * Returns p unchanged when its type is bool. Otherwise it raises a type error naming p and the
   * caller, e.g. for a nat pattern passed to mkpatall.
   */
  private def fma(p : PatExpr, where : String) : PatExpr =
    if (p.typ == globalsig.bool_type) p else mktypeerror(List(lformat("~A is no formula in ~A", p, where)))
  /**
   * Checks each pattern in turn and discards the results, so the first non-formula stops it.
   */
  private def fmas(ps : List[PatExpr], where : String) : Unit = ps.foreach(fma(_, where))

  /**
   * Checks only that fct has a function type and that its argument count equals args.length. For
   * example, a two-argument function applied to one pattern fails, and argument types are not
   * compared here.
   */
  def mkpatap(fct : PatExpr, args : List[PatExpr]) : PatExpr =
    if (!fct.typ.funtypep || fct.typ.typelist.length != args.length)
      mktypeerror(List(lformat("cannot apply ~A to ~A", fct, args), "type error in mkpatap"))
    else PatAp(fct, args)
  /**
   * Negation applies the boolean not of globalsig to the checked formula pattern.
   */
  def mkpatneg(p : PatExpr) : PatExpr = PatAp(globalsig.bool_not, List(fma(p, "mkpatneg")))
  def mkpatlambda(vl : PatVl, e : PatExpr) : PatExpr = PatLambda(vl, e)
  def mkpatall(vl : PatVl, p : PatExpr) : PatExpr = PatAll(vl, fma(p, "mkpatall"))
  def mkpatex(vl : PatVl, p : PatExpr) : PatExpr = PatEx(vl, fma(p, "mkpatex"))
  def mkpatprime(p : PatExpr) : PatExpr = PatPrime(p)
  def mkpatdprime(p : PatExpr) : PatExpr = PatDprime(p)
  def mkpatbox(prog : PatProg, p : PatExpr) : PatExpr = PatBox(prog, fma(p, "mkpatbox"))
  def mkpatdia(prog : PatProg, p : PatExpr) : PatExpr = PatDia(prog, fma(p, "mkpatdia"))
  def mkpatsdia(prog : PatProg, p : PatExpr) : PatExpr = PatSdia(prog, fma(p, "mkpatsdia"))
  /**
   * The four formula parts are checked before the pattern is built; vl and prog are taken as
   * given.
   */
  def mkpatrgbox(vl : PatVl, rely : PatExpr, guar : PatExpr, inv : PatExpr, prog : PatProg, p : PatExpr) : PatExpr = {
    fmas(List(rely, guar, inv, p), "mkpatrgbox"); PatRgbox(vl, rely, guar, inv, prog, p) }
  def mkpatrgdia(vl : PatVl, rely : PatExpr, guar : PatExpr, inv : PatExpr, prog : PatProg, p : PatExpr) : PatExpr = {
    fmas(List(rely, guar, inv, p), "mkpatrgdia"); PatRgdia(vl, rely, guar, inv, prog, p) }
  def mkpatvarprogexpr(vl : PatVl, prog : PatProg) : PatExpr = PatVarprogexpr(vl, prog)
  def mkpatalw(p : PatExpr) : PatExpr = PatAlw(fma(p, "mkpatalw"))
  def mkpatev(p : PatExpr) : PatExpr = PatEv(fma(p, "mkpatev"))
  def mkpatstar(p : PatExpr) : PatExpr = PatStar(fma(p, "mkpatstar"))
  def mkpatsnx(p : PatExpr) : PatExpr = PatSnx(fma(p, "mkpatsnx"))
  def mkpatwnx(p : PatExpr) : PatExpr = PatWnx(fma(p, "mkpatwnx"))
  def mkpatpall(p : PatExpr) : PatExpr = PatPall(fma(p, "mkpatpall"))
  def mkpatpex(p : PatExpr) : PatExpr = PatPex(fma(p, "mkpatpex"))
  def mkpatuntil(p1 : PatExpr, p2 : PatExpr) : PatExpr = PatUntil(fma(p1, "mkpatuntil"), fma(p2, "mkpatuntil"))
  def mkpatunless(p1 : PatExpr, p2 : PatExpr) : PatExpr = PatUnless(fma(p1, "mkpatunless"), fma(p2, "mkpatunless"))
  def mkpatsustains(p1 : PatExpr, p2 : PatExpr) : PatExpr = PatSustains(fma(p1, "mkpatsustains"), fma(p2, "mkpatsustains"))
  def mkpattlprefix(p1 : PatExpr, p2 : PatExpr) : PatExpr = PatTlprefix(fma(p1, "mkpattlprefix"), fma(p2, "mkpattlprefix"))

  def mkpatvl1(l : List[PatExpr]) : PatVl = PatVl1(l)
  def mkpatvl3(l1 : List[PatExpr], vlmv : PatVl, l2 : List[PatExpr]) : PatVl = PatVl3(l1, vlmv, l2)
  /**
   * Compares the variable's type with the term's, so x:nat with a bool term is rejected.
   */
  def mkpatvardecl(x : PatExpr, e : PatExpr) : PatVdecl =
    if (x.typ != e.typ) mktypeerror(List(lformat("~A and ~A have different types in mkpatvardecl", x, e)))
    else PatVardecl(x, e)
  def mkpatapl(vals : List[PatExpr], vars : List[PatExpr], outs : List[PatExpr]) : PatApl = PatApl(vals, vars, outs)

  /**
   * Returns asgs unchanged when get_duplicates reports no patvar; otherwise the error lists what
   * it reports.
   */
  private def parasg(asgs : List[PatAssign]) : List[PatAssign] = {
    val dups = get_duplicates(asgs.map(_.patvar))
    if (dups.isEmpty) asgs else mktypeerror(List(lformat("duplicate variables ~A in parallel assignment", dups)))
  }
  def mkpatparasg1(asgs : List[PatAssign]) : PatProg = PatParasg1(parasg(asgs))
  /**
   * Checks l1 and l2 as one list, so a variable assigned once in each list is also caught;
   * assignments behind mv are not seen here.
   */
  def mkpatparasg3(l1 : List[PatAssign], mv : PatProg, l2 : List[PatAssign]) : PatProg = {
    parasg(l1 ::: l2); PatParasg3(l1, mv, l2) }
  def mkpatcomp(p1 : PatProg, p2 : PatProg) : PatProg = PatComp(p1, p2)
  def mkpatif(b : PatExpr, p1 : PatProg, p2 : PatProg) : PatProg = PatIf(fma(b, "mkpatif"), p1, p2)
  def mkpatitlif(b : PatExpr, p1 : PatProg, p2 : PatProg) : PatProg = PatItlif(fma(b, "mkpatitlif"), p1, p2)
  def mkpatwhile(b : PatExpr, p : PatProg) : PatProg = PatWhile(fma(b, "mkpatwhile"), p)
  def mkpatitlwhile(b : PatExpr, p : PatProg) : PatProg = PatItlwhile(fma(b, "mkpatitlwhile"), p)
  /**
   * A bool counter pattern, for example, fails this sort check.
   */
  def mkpatloop(p : PatProg, c : PatExpr) : PatProg =
    if (c.typ != globalsig.nat_type) mktypeerror(List(lformat("~A is no term of sort nat in mkpatloop", c)))
    else PatLoop(p, c)
  /**
   * The interleaving constructors pass labels and programs through unchecked.
   */
  def mkpatipar(l1 : PatExpr, p1 : PatProg, l2 : PatExpr, p2 : PatProg) : PatProg = PatIpar(l1, p1, l2, p2)
  def mkpatiparl(l1 : PatExpr, p1 : PatProg, l2 : PatExpr, p2 : PatProg) : PatProg = PatIparl(l1, p1, l2, p2)
  def mkpatiparr(l1 : PatExpr, p1 : PatProg, l2 : PatExpr, p2 : PatProg) : PatProg = PatIparr(l1, p1, l2, p2)
  def mkpatiparlb(l1 : PatExpr, p1 : PatProg, l2 : PatExpr, p2 : PatProg) : PatProg = PatIparlb(l1, p1, l2, p2)
  def mkpatiparrb(l1 : PatExpr, p1 : PatProg, l2 : PatExpr, p2 : PatProg) : PatProg = PatIparrb(l1, p1, l2, p2)
  def mkpatnfipar(l1 : PatExpr, p1 : PatProg, l2 : PatExpr, p2 : PatProg) : PatProg = PatNfipar(l1, p1, l2, p2)
  def mkpatnfiparl(l1 : PatExpr, p1 : PatProg, l2 : PatExpr, p2 : PatProg) : PatProg = PatNfiparl(l1, p1, l2, p2)
  def mkpatnfiparr(l1 : PatExpr, p1 : PatProg, l2 : PatExpr, p2 : PatProg) : PatProg = PatNfiparr(l1, p1, l2, p2)
  def mkpatnfiparlb(l1 : PatExpr, p1 : PatProg, l2 : PatExpr, p2 : PatProg) : PatProg = PatNfiparlb(l1, p1, l2, p2)
  def mkpatnfiparrb(l1 : PatExpr, p1 : PatProg, l2 : PatExpr, p2 : PatProg) : PatProg = PatNfiparrb(l1, p1, l2, p2)
}

/** The pattern of a temporal goal: the patterns of its assumptions and of its formula. */
case class PatTlseq(patenv : PatExpr, patphi : PatExpr) extends KivType
/** Two patterns (metavariables, expression patterns or pairs) that match a pair. */
case class PatPair(patfirst : KivType, patsecond : KivType) extends KivType
object PatPair {
  /**
   * Only calls the case-class constructor with the arguments in the same order.
   */
  def toPatPair(patfirst : KivType, patsecond : KivType) : PatPair = PatPair(patfirst, patsecond)
}
