package kiv.heuristic

import kiv.expr.{Expr, Xov}
import kiv.prog.{Proc, Prog}
import kiv.util.KivType

/**
 * A call in the body of a procedure: the conditions under which it is reached, the variables
 * assigned before it (so conditions on them no longer hold) and the call itself.
 */
case class Unfoldcallentry(unfoldconds : List[Expr], unfoldblockedvars : List[Xov], unfoldcall : Prog) extends KivType

/**
 * The unfold machine of a procedure: the variables of its call conditions, its value (and var)
 * parameters and the calls of its body.
 */
case class Unfoldentry(unfoldproc : Proc, unfoldvars : List[Xov], unfoldparams : List[Xov],
                       unfoldcallentries : List[Unfoldcallentry]) extends KivType
