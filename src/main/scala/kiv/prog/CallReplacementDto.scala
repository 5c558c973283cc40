package kiv.prog

import kiv.expr.{Expr, Xov}

/**
 * Calls of originalProc become calls of adaptedProc, without the actual var parameters at the
 * places where originalProc's formal var parameters (originalVarparams) are auxiliaries.
 */
case class CallReplacementDto(originalProc : Proc, originalVarparams : List[Xov], adaptedProc : Proc, auxiliaries : List[Expr])
