package kiv.expr

import kiv.util.primitive.smapcar

/** Walks over the direct parts of an expression. */
trait ExprPartsExpr { this: Expr =>
  /** The direct subterms of a node that binds no variable and holds no program; None for others. */
  def openparts : Option[List[Expr]] = this match {
    case Ap(f, args) => Some(f :: args)
    case Numexpr(e) => Some(List(e))
    case Alw(e) => Some(List(e))
    case Ev(e) => Some(List(e))
    case Star(e) => Some(List(e))
    case Snx(e) => Some(List(e))
    case Wnx(e) => Some(List(e))
    case Pall(e) => Some(List(e))
    case Pex(e) => Some(List(e))
    case Until(e1, e2) => Some(List(e1, e2))
    case Unless(e1, e2) => Some(List(e1, e2))
    case Sustains(e1, e2) => Some(List(e1, e2))
    case Tlprefix(e1, e2) => Some(List(e1, e2))
    case _ => if (anyopp || numeralp || laststepp || this == Blocked) Some(Nil) else None
  }

  /** The same node with its open parts mapped by f; this when no part changed. */
  def mapparts(f : Expr => Expr) : Expr = {
    val ps = openparts.get
    val nps = smapcar(f, ps)
    if (nps eq ps) this
    else this match {
      case Ap(_, _) => Ap(nps.head, nps.tail)
      case Numexpr(_) => Numexpr(nps.head)
      case Alw(_) => Alw(nps.head)
      case Ev(_) => Ev(nps.head)
      case Star(_) => Star(nps.head)
      case Snx(_) => Snx(nps.head)
      case Wnx(_) => Wnx(nps.head)
      case Pall(_) => Pall(nps.head)
      case Pex(_) => Pex(nps.head)
      case Until(_, _) => Until(nps.head, nps(1))
      case Unless(_, _) => Unless(nps.head, nps(1))
      case Sustains(_, _) => Sustains(nps.head, nps(1))
      case Tlprefix(_, _) => Tlprefix(nps.head, nps(1))
    }
  }

  /** The variable below a prime or an old-state marker. */
  private[expr] def primedvar : Option[Expr] = this match {
    case Prime(x) => Some(x)
    case Dprime(x) => Some(x)
    case OldXov(x) => Some(x)
    case _ => None
  }
}
