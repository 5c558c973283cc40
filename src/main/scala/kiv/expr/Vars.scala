package kiv.expr

import kiv.util.basicfuns.fail
import kiv.util.primitive._

/**
 * All variables of an expression, bound ones and those of its programs too, accumulated in front
 * of vars (first occurrence last).
 */
trait VarsExpr { this: Expr =>
  def vrs_var(vars : List[Xov]) : List[Xov] = this match {
    case x : Xov => adjoin(x, vars)
    case _ => fail()
  }

  def vrs(vars : List[Xov]) : List[Xov] = this match {
    case x : Xov => adjoin(x, vars)
    case _ if openparts.isDefined => adjoinmap((e : Expr, v : List[Xov]) => e.vrs(v), openparts.get, vars)
    case _ if primedvar.isDefined => primedvar.get.vrs(vars)
    case _ if allp || exp => fma.vrs(vl.vrs(vars))
    case _ if lambdap => lambdaexpr.vrs(vl.vrs(vars))
    case _ if boxp || diap || sdiap => fma.vrs(adjoinmap(adjoin[Xov], prog.vars_prog, vars))
    case _ if rgboxp || rgdiap =>
      fma.vrs(adjoinmap(adjoin[Xov], prog.vars_prog, inv.vrs(guar.vrs(rely.vrs(vl.vrs(vars))))))
    case _ if varprogexprp => adjoinmap(adjoin[Xov], prog.vars_prog, vl.vrs(vars))
    case _ if progexprp => vars
    case _ => fail()
  }

  def vars_expr : List[Xov] = vrs(Nil).reverse
  def vars_term : List[Xov] = vars_expr
  def vars_fma : List[Xov] = vars_expr
  def vars_var : List[Xov] = vrs_var(Nil)
}

/** The variables that occur free; those of a program count as free. */
trait FreeExpr { this: Expr =>
  def free : List[Xov] = this match {
    case x : Xov => List(x)
    case _ if openparts.isDefined => detunionmap((e : Expr) => e.free, openparts.get)
    case _ if primedvar.isDefined => primedvar.get.free
    case _ if allp || exp => detdifference(fma.free, vl.vars_vl)
    case _ if lambdap => detdifference(lambdaexpr.free, vl.vars_vl)
    case _ if boxp || diap || sdiap => detunion(prog.vars_prog, fma.free)
    case _ if rgboxp || rgdiap =>
      detunion(detunion(vl.vars_vl, detunionmap((e : Expr) => e.free, List(rely, guar, inv))), detunion(prog.vars_prog, fma.free))
    case _ if varprogexprp => detunion(vl.vars_vl, prog.vars_prog)
    case _ if progexprp => Nil
    case _ => fail()
  }

  /** None where free variables are undefined, as for metavariables. */
  def free_expr_bag : Option[List[Xov]] = try Some(free) catch { case kiv.basic.Failure => None }
}

trait OldvarsExpr { this: Expr =>
  /** Adds the variables that occur under an old-state marker. */
  def oldvrs(vars : List[Xov]) : List[Xov] = this match {
    case OldXov(x) => adjoin(x, vars)
    case _ if openparts.isDefined => adjoinmap((e : Expr, v : List[Xov]) => e.oldvrs(v), openparts.get, vars)
    case _ if allp || exp => fma.oldvrs(vars)
    case _ if lambdap => lambdaexpr.oldvrs(vars)
    case _ if boxp || diap || sdiap || primep || dprimep => fma.oldvrs(vars)
    case _ if rgboxp || rgdiap => fma.oldvrs(inv.oldvrs(guar.oldvrs(rely.oldvrs(vars))))
    case _ => vars
  }
}

trait VariablesExpr { this: Expr =>
  def variables : List[Xov] = vars_expr
}

trait FreeFl { this: Fl =>
  /** The free variables of the formulas of a plain formula list. */
  def free : List[Xov] = this match {
    case Fl1(fmas) => detunionmap((e : Expr) => e.free, fmas)
    case _ => fail()
  }
}
