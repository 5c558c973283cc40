/*
 * Declares the tree the parser builds for programs before their polymorphic types are resolved,
 * along with the actual parameters of calls, assignments, block variable declarations, annotation
 * assertions, substitution lists and pattern metavariables. Each of these mixes in SourceLocation,
 * whose location starts as None. Several constructors fill it in at construction from their parts'
 * locations, using the ++ of the imported Location.OptLocation. Those parts must therefore carry
 * their locations when the node is built, and a later change to a part's location does not reach
 * the node.
 */
package kiv.parser

import kiv.expr.Vlmv
import kiv.prog.{Proc, Vdlmv, Parasgmv}
import kiv.util.KivType
import Location._

/** A program as the parser builds it, before its polymorphic types are resolved. */
trait PreProg extends KivType with SourceLocation

case class PreSkip() extends PreProg
case class PreAbort() extends PreProg
case class PreComp(prog1 : PreProg, prog2 : PreProg) extends PreProg
case class PreIf(bxp : PreExpr, prog1 : PreProg, prog2 : PreProg) extends PreProg
case class PreItlIf(bxp : PreExpr, prog1 : PreProg, prog2 : PreProg) extends PreProg
case class PreWhile(bxp : PreExpr, prog : PreProg) extends PreProg
case class PreItlWhile(bxp : PreExpr, prog : PreProg) extends PreProg
case class PreLoop(prog : PreProg, cxp : PreExpr) extends PreProg
/**
 * Holds an already resolved Proc, unlike PrePrecall, which keeps only the procedure's name.
 */
case class PreCall(proc : Proc, preapl : PreApl) extends PreProg
// A call of a procedure known only by name; it may stand in patterns too.
case class PrePrecall(procsym : Symbol, preapl : PreApl) extends PreProg with PrePatProg
case class PreBcall(proc : Proc, preapl : PreApl, cxp : PreExpr) extends PreProg
case class PreChoose(xovlist : List[PreAnyXov], bxp : PreExpr, prog : PreProg, prog2 : PreProg) extends PreProg
case class PreForall(xovlist : List[PreExpr], bxp : PreExpr, prog : PreProg) extends PreProg
/**
 * Also a PrePatProg, so a blocked program may stand in a pattern.
 */
case class PrePblocked() extends PreProg with PrePatProg
case class PrePstar(prog : PreProg) extends PreProg
case class PreWhen(prog : PreProg) extends PreProg
case class PreRpar(prog1 : PreProg, prog2 : PreProg) extends PreProg
case class PreSpar(prog1 : PreProg, prog2 : PreProg) extends PreProg
case class PreApar(prog1 : PreProg, prog2 : PreProg) extends PreProg
case class PrePor(prog1 : PreProg, prog2 : PreProg) extends PreProg
case class PreAwait(bxp : PreExpr) extends PreProg
case class PreExprprog(fma : PreExpr) extends PreProg

/** Actual parameters of a call: value, variable and return parameters. */
case class PreApl(value_parameters : List[PreExpr], variable_parameters : List[PreExpr],
                  return_parameters : List[PreAnyXov]) extends KivType with SourceLocation

/* Assignments */
sealed abstract class PreAssign extends KivType with SourceLocation
/**
 * Spans from the target's start to the farther end: a target at pos 10 with len 1 and a term at
 * pos 14 with len 5 give pos 10 and len 19 - 10 = 9. If the target has no location, the term's
 * location is taken.
 */
case class PreAsg(xov : PreExpr, term : PreExpr) extends PreAssign { location = xov.location ++ term.location }
/**
 * No term is given, so the location stays None unless it is set from outside.
 */
case class PreRasg(xov : PreAnyXov) extends PreAssign
case class PreCasg(xov : PreAnyXov, term : PreExpr) extends PreAssign { location = xov.location ++ term.location }

/* Variable declarations of a block */
sealed abstract class PreVdecl extends KivType with SourceLocation
case class PreVardecl(xov : PreAnyXov, term : PreExpr) extends PreVdecl { location = xov.location ++ term.location }
case class PreRvardecl(xov : PreAnyXov) extends PreVdecl

/* Assertions of annotations */
trait PreAssertion extends KivType with SourceLocation
case class PreCallassert(name : String) extends PreAssertion
/**
 * The assertion takes the location of its bound expression alone; the name carries none.
 */
case class PreWfassert(name : String, wfbound : PreExpr) extends PreAssertion { location = wfbound.location }
case class PreStructassert(name : String, stbound : PreExpr) extends PreAssertion { location = stbound.location }
case class PreInvassert(name : String, invariant : PreExpr) extends PreAssertion { location = invariant.location }
case class PreCutassert(name : String, fma : PreExpr) extends PreAssertion { location = fma.location }

case class PreSubstlist(vars : List[PreExpr], terms : List[PreExpr]) extends KivType with SourceLocation

/* Meta variables in patterns */
case class PreVlmv(vlmv : Vlmv) extends PrePatVl
case class PreVdlmv(vdlmv : Vdlmv) extends PrePatVdl
case class PreParasgmv(parasgmv : Parasgmv) extends KivType with SourceLocation
