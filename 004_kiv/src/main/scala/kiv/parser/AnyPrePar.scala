/*
 * Extractor that matches any of the ten Ipar/Nfipar preprogram case classes and yields their four
 * parts. It also yields the progconstrs constructor for the same variant. A caller can then
 * convert the parts and rebuild the matching Prog with a single case instead of ten.
 */
package kiv.parser

import kiv.expr.Expr
import kiv.prog.progconstrs
import kiv.prog.Prog

object AnyPrePar {
  /**
   * Writing case AnyPrePar(e1, p1, e2, p2, mk) binds the four fields in declaration order, and
   * mk(e1', p1', e2', p2') then builds the variant-specific Prog.
   */
  def unapply(p : PreProg) : Option[(PreExpr, PreProg, PreExpr, PreProg, (Expr,Prog,Expr,Prog)=>Prog)] = p match {
    case PreIpar(expr1, prog1, expr2, prog2) => Some (expr1, prog1, expr2, prog2, progconstrs.mkipar)
    case PreIparl(expr1, prog1, expr2, prog2) => Some (expr1, prog1, expr2, prog2, progconstrs.mkiparl)
    case PreIparr(expr1, prog1, expr2, prog2) => Some (expr1, prog1, expr2, prog2, progconstrs.mkiparr)
    case PreIparlb(expr1, prog1, expr2, prog2) => Some(expr1, prog1, expr2, prog2, progconstrs.mkiparlb)
    case PreIparrb(expr1, prog1, expr2, prog2) => Some(expr1, prog1, expr2, prog2, progconstrs.mkiparrb)
    case PreNfipar(expr1, prog1, expr2, prog2) => Some(expr1, prog1, expr2, prog2, progconstrs.mknfipar)
    case PreNfiparl(expr1, prog1, expr2, prog2) => Some(expr1, prog1, expr2, prog2, progconstrs.mknfiparl)
    case PreNfiparr(expr1, prog1, expr2, prog2) => Some(expr1, prog1, expr2, prog2, progconstrs.mknfiparr)
    case PreNfiparlb(expr1, prog1, expr2, prog2) => Some(expr1, prog1, expr2, prog2, progconstrs.mknfiparlb)
    case PreNfiparrb(expr1, prog1, expr2, prog2) => Some(expr1, prog1, expr2, prog2, progconstrs.mknfiparrb)
    // Any other PreProg makes the pattern fail rather than throwing.
    case _ => None
  }
}
