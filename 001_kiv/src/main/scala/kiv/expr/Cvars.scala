/*
 * Collects the variables (`Xov`) that occur in KIV expressions, programs, sequents and embedded
 * Java syntax, and for Java also works out which of them occur free. Every `cvrs(vars)` walks one
 * node's children and threads the accumulator `vars` through them, so the nesting order of the
 * calls fixes the order in which children are visited. Binders such as quantifier lists, lambda
 * parameters and local declarations are collected like any other variable. The `cvars_*` wrappers
 * start from `Nil` and reverse the result. The Java `fre_*`/`free_*` methods take a list of bound
 * variables instead and leave those out of the result.
 */
package kiv.expr

import collection.immutable.List
import kiv.prog._
import kiv.util._
import kiv.util.primitive.adjoin
import scala.unchecked
import kiv.basic.Brancherror
import kiv.java._
import kiv.java.JavaConstrs._
import kiv.signature.globalsig

trait CvarsExpr { self: Expr =>
  /**
   * Handles nodes that must be plain variables, such as assignment targets and entries of variable
   * lists. An `Xov` is adjoined, a metavariable `Xmv` leaves the accumulator unchanged, and any
   * other expression throws `Brancherror`, so callers may only pass variable positions here.
   */
  def cvrs_var(vars: List[Xov]): List[Xov] = {
    (this: @unchecked) match {
      case xov: Xov => primitive.adjoin(xov, vars)
      case _: Xmv => vars
      case _ => throw new Brancherror
    }
  }

  /**
   * Walks the expression tree and adjoins every `Xov` it meets, leaving operators, numerals and
   * metavariables (`Exprmv`, `Termmv`, `Xmv`) out. Binders are not subtracted: for `All(vl, fma)`
   * the variables of `vl` are collected first and then the body, so `All([x], p(x, y))`
   * contributes both `x` and `y`.
   */
  def cvrs(vars: List[Xov]): List[Xov] = {
    (this: @unchecked) match {
      case Op(_, _, _, _) => vars
      case POp(_, _, _, _, _) => vars
      case xov: Xov => primitive.adjoin(xov, vars)
      case Ap(_, _) =>
        // The accumulator is threaded through each argument in `apexprs`, so variables from later
        // arguments join the list after those from earlier ones.
        primitive.adjoinmap((x: Expr, v: List[Xov]) => x.cvrs(v), apexprs, vars)
      case All(vl, fma) => fma.cvrs(vl.cvrs(vars))
      case Ex(vl, fma) => fma.cvrs(vl.cvrs(vars))
      case Lambda(vl, lambdaexpr) => lambdaexpr.cvrs(vl.cvrs(vars))
      // Program modalities collect the program's variables before those of the postcondition.
      case Box(prog, fma) => fma.cvrs(prog.cvrs(vars))
      case Dia(prog, fma) => fma.cvrs(prog.cvrs(vars))
      case Sdia(prog, fma) => fma.cvrs(prog.cvrs(vars))
      case Exprmv(_, _) => vars
      case Termmv(_, _, _, _) => vars
      case Xmv(_, _, _, _) => vars
      // Typed applications are not walked; this case ends the search through `basicfuns.fail`.
      case Typedap(_, _, _) => basicfuns.fail
      // The collection order for rely-guarantee formulas is: variable list, rely, guarantee,
      // invariant, program, formula.
      case Rgbox(vl, rely, guar, inv, prog, fma) =>
        fma.cvrs(prog.cvrs(inv.cvrs(guar.cvrs(rely.cvrs(vl.cvrs(vars))))))
      case Rgdia(vl, rely, guar, inv, prog, fma) =>
        fma.cvrs(prog.cvrs(inv.cvrs(guar.cvrs(rely.cvrs(vl.cvrs(vars))))))
      case Laststep => vars
      case Prime(fma) => fma.cvrs(vars)
      case Dprime(fma) => fma.cvrs(vars)
      case Alw(fma) => fma.cvrs(vars)
      case Star(fma) => fma.cvrs(vars)
      case Ev(fma) => fma.cvrs(vars)
      case Until(fma1, fma2) => fma2.cvrs(fma1.cvrs(vars))
      // `Unless` and `Sustains` visit their second formula before the first, while `Until` and
      // `Tlprefix` visit the first one first, so the resulting order differs between these
      // operators.
      case Unless(fma1, fma2) => fma1.cvrs(fma2.cvrs(vars))
      case Sustains(fma1, fma2) => fma1.cvrs(fma2.cvrs(vars))
      case Snx(fma) => fma.cvrs(vars)
      case Wnx(fma) => fma.cvrs(vars)
      case Tlprefix(fma1, fma2) => fma2.cvrs(fma1.cvrs(vars))
      case Pall(fma) => fma.cvrs(vars)
      case Pex(fma) => fma.cvrs(vars)
      case Numint(_, _) => vars
      case Numstring(_, _) => vars
      case Numexpr(numexpr) => numexpr.cvrs(vars)
      case Progexpr(prog) => prog.cvrs(vars)
      case Blocked => vars
      case Varprogexpr(vl, prog) => prog.cvrs(vl.cvrs(vars))
      // An old-value wrapper adds the variable it wraps.
      case OldXov(vari) => vari.cvrs(vars)
    }
  }

  /**
   * Starts from an empty accumulator and reverses what `cvrs` built; `variables_expr` returns the
   * same list.
   */
  def cvars_expr: List[Xov] = destrfuns.nreverse(cvrs(Nil))

  def variables_expr: List[Xov] = cvars_expr
}

trait CvarsProg { self: Prog =>
  /**
   * Adjoins the context variable first, then merges the model variables and finally the variables
   * of the QVT expression with `detunion`.
   */
  def cvrs_qvtunit(vars: List[Xov]): List[Xov] = primitive.detunion(qvtexpr.qvtvrs , primitive.detunion(qvtmodels , primitive.adjoin(qvtcontext, vars)))
  /**
   * Unlike `cvrs_javaunit`, this version adds no variables from the type declarations, only the
   * statement's variables and `jkxov`.
   */
  def cvrs_javaunit_notds(vars: List[Xov]): List[Xov] = primitive.adjoin(jkxov, jkstatement.cvrs(vars))
  /**
   * Seeds the accumulator with the free variables of all type declarations
   * (`freevars_jktypedecls`), then adds the statement's variables and finally `jkxov`.
   */
  def cvrs_javaunit(vars: List[Xov]): List[Xov] = primitive.adjoin(jkxov, jkstatement.cvrs(primitive.detunion(jktypedeclarations.freevars_jktypedecls,vars)))

  /**
   * Walks a program the same way `CvarsExpr.cvrs` walks an expression: tests and conditions come
   * before the branches, and declarations and binders before the bodies they scope over. Program
   * metavariables, `Skip`, `Abort`, `Pblocked` and `Precall` add nothing.
   */
  def cvrs(vars: List[Xov]): List[Xov] = {
    (this: @unchecked) match {
      case Parasg1(assignlist1) =>
        primitive.adjoinmap((x: Assign, v: List[Xov]) => x.cvrs(v), assignlist1, vars)
      case Parasg3(assignlist1, _, assignlist2) =>
        // The assignments before the separator are visited first, then those after it.
        primitive.adjoinmap((x: Assign, v: List[Xov]) => x.cvrs(v), assignlist2, primitive.adjoinmap((x: Assign, v: List[Xov]) => x.cvrs(v), assignlist1, vars))
      case Parasgmv(_) => vars
      case Comp(prog1, prog2) => prog2.cvrs(prog1.cvrs(vars))
      // For `If(b, p1, p2)` the order is condition, then-branch, else-branch. `Itlif` uses the
      // same order.
      case If(bxp, prog1, prog2) => prog2.cvrs(prog1.cvrs(bxp.cvrs(vars)))
      case Itlif(bxp, prog1, prog2) => prog2.cvrs(prog1.cvrs(bxp.cvrs(vars)))
      case While(bxp, prog1) => prog1.cvrs(bxp.cvrs(vars))
      case Itlwhile(bxp, prog1) => prog1.cvrs(bxp.cvrs(vars))
      case Loop(prog1, cxp) => prog1.cvrs(cxp.cvrs(vars))
      case Call(_, apl) => apl.cvrs(vars)
      case Bcall(_, apl, cxp) => apl.cvrs(cxp.cvrs(vars))
      case Vblock(vdl, prog1) => prog1.cvrs(vdl.cvrs(vars))
      case Progmv(_) => vars
      case Skip => vars
      case Abort => vars
      case Choose(choosevl, bxp, prog1) => prog1.cvrs(bxp.cvrs(choosevl.cvrs(vars)))
      case Fullchoose(choosevl, bxp, prog1, prog2) => prog2.cvrs(prog1.cvrs(bxp.cvrs(choosevl.cvrs(vars))))
      case Pblocked => vars
      case Pmarker(prog1) => prog1.cvrs(vars)
      case Pstar(prog1) => prog1.cvrs(vars)
      case When(prog1) => prog1.cvrs(vars)
      // All interleaving variants use one order: first label, first program, second label, second
      // program.
      case Ipar(lbl1, prog1, lbl2, prog2) => prog2.cvrs(lbl2.cvrs(prog1.cvrs(lbl1.cvrs(vars))))
      case Iparl(lbl1, prog1, lbl2, prog2) => prog2.cvrs(lbl2.cvrs(prog1.cvrs(lbl1.cvrs(vars))))
      case Iparr(lbl1, prog1, lbl2, prog2) => prog2.cvrs(lbl2.cvrs(prog1.cvrs(lbl1.cvrs(vars))))
      case Iparlb(lbl1, prog1, lbl2, prog2) => prog2.cvrs(lbl2.cvrs(prog1.cvrs(lbl1.cvrs(vars))))
      case Iparrb(lbl1, prog1, lbl2, prog2) => prog2.cvrs(lbl2.cvrs(prog1.cvrs(lbl1.cvrs(vars))))
      case Nfipar(lbl1, prog1, lbl2, prog2) => prog2.cvrs(lbl2.cvrs(prog1.cvrs(lbl1.cvrs(vars))))
      case Nfiparl(lbl1, prog1, lbl2, prog2) => prog2.cvrs(lbl2.cvrs(prog1.cvrs(lbl1.cvrs(vars))))
      case Nfiparr(lbl1, prog1, lbl2, prog2) => prog2.cvrs(lbl2.cvrs(prog1.cvrs(lbl1.cvrs(vars))))
      case Nfiparlb(lbl1, prog1, lbl2, prog2) => prog2.cvrs(lbl2.cvrs(prog1.cvrs(lbl1.cvrs(vars))))
      case Nfiparrb(lbl1, prog1, lbl2, prog2) => prog2.cvrs(lbl2.cvrs(prog1.cvrs(lbl1.cvrs(vars))))
      case Rpar(prog1, prog2) => prog2.cvrs(prog1.cvrs(vars))
      case Spar(prog1, prog2) => prog2.cvrs(prog1.cvrs(vars))
      case Apar(prog1, prog2) => prog2.cvrs(prog1.cvrs(vars))
      case Await(bxp) => bxp.cvrs(vars)
      case Break(prog1, bxp) => bxp.cvrs(prog1.cvrs(vars))
      case Por(prog1, prog2) => prog2.cvrs(prog1.cvrs(vars))
      case Atom(prog1) => prog1.cvrs(vars)
      case Labelled(label, prog1) => prog1.cvrs(label.cvrs(vars))
      case Exprprog(fma) => fma.cvrs(vars)
      // Java units go through `cvrs_javaunit`, so the free variables of their type declarations
      // are collected as well.
      case _: Javaunit => cvrs_javaunit(vars)
      case Qvtunit(_, _, _, _) => cvrs_qvtunit(vars)

      case Precall(_,_) => vars
      // Each assertion of an annotation contributes its invariant, bound or cut formula through
      // `CvarsAssertion.cvrs`.
      case Annotation(assertionlist) => primitive.adjoinmap((x: Assertion, v: List[Xov]) => x.cvrs(v), assertionlist, vars)
    }
  }

  /**
   * Reverses the list built from `Nil`, like `cvars_expr`; `variables_prog` is the same list.
   */
  def cvars_prog: List[Xov] = destrfuns.nreverse(cvrs(Nil))

  def variables_prog: List[Xov] = cvars_prog
}

trait CvarsJkexpression { self : Jkexpression =>
  /**
   * Collects all variables of a Java expression. In most cases the type annotation `jktype` is
   * visited first, because it is the innermost call, and the subexpressions are visited after it.
   * For `Jkcondexpr(a, b, c, t)` the order is `t`, `c`, `b`, `a`.
   */
  def cvrs(vars : List[Xov]) : List[Xov] = this match {
    case Jkparenthesizedexpr(jkexpr,jktype) => jkexpr.cvrs(jktype.cvrs(vars))
    case Jkliteralexpr(expr,jktype) => expr.cvrs(jktype.cvrs(vars))
    case Jkunaryexpr(_,jkexpr,jktype) => jkexpr.cvrs(jktype.cvrs(vars))
    case Jkincdecexpr(_,jkexpr,jktype) => jkexpr.cvrs(jktype.cvrs(vars))
    // For casts the cast type is visited last, after the operand and the result type.
    case Jkprimcast(jkcasttype,jkexpr,jktype) => jkcasttype.cvrs(jkexpr.cvrs(jktype.cvrs(vars)))
    case Jkrefcast(jkcasttype,jkexpr,jktype) => jkcasttype.cvrs(jkexpr.cvrs(jktype.cvrs(vars)))
    case Jkinstanceexpr(jkexpr,jkclasstype,jktype) => jkexpr.cvrs(jkclasstype.cvrs(jktype.cvrs(vars)))
    case Jkcondexpr(jkexpr1,jkexpr2,jkexpr3,jktype) => jkexpr1.cvrs(jkexpr2.cvrs(jkexpr3.cvrs(jktype.cvrs(vars))))
    case Jkcondbinexpr(jkexpr1,_,jkexpr2,jktype) => jkexpr1.cvrs(jkexpr2.cvrs(jktype.cvrs(vars)))
    case Jkbinaryexpr(jkexpr1,_,jkexpr2,jktype) => jkexpr1.cvrs(jkexpr2.cvrs(jktype.cvrs(vars)))
    case Jkexbinexpr(jkexpr1,_,jkexpr2,jktype) => jkexpr1.cvrs(jkexpr2.cvrs(jktype.cvrs(vars)))
    // A local variable access contributes its own `jkxov` on top of its type's variables.
    case Jklocvaraccess(_,jktype) => adjoin(jkxov, jktype.cvrs(vars))
    case Jksfieldaccess(jkfieldspec,jktype) => jkfieldspec.cvrs(jktype.cvrs(vars))
    case Jksifieldaccess(jkexpr,jkfieldspec,jktype) => jkexpr.cvrs(jkfieldspec.cvrs(jktype.cvrs(vars)))
    case Jkqualifiedthis(jkthisqualifiers,_,jktype) =>
      // Adds the node's `jkxov` first, then the variables of each qualifier expression.
      primitive.adjoinmap((x : Expr,v : List[Xov]) => x.cvrs(v), jkthisqualifiers, adjoin(jkxov, jktype.cvrs(vars)))
    case Jkfieldaccess(jkexpr,jkfieldspec,jktype) => jkexpr.cvrs(jkfieldspec.cvrs(jktype.cvrs(vars)))
    case Jkarrayaccess(jkexpr1,jkexpr2,jktype) => jkexpr1.cvrs(jkexpr2.cvrs(jktype.cvrs(vars)))
    case Jklocvarassign(_,jkexpr,jktype) => adjoin(jkxov, jkexpr.cvrs(jktype.cvrs(vars)))
    case Jksfieldassign(jkfieldspec,jkexpr,jktype) => jkfieldspec.cvrs(jkexpr.cvrs(jktype.cvrs(vars)))
    case Jksifieldassign(jkexpr1,jkfieldspec,jkexpr2,jktype) =>
      jkexpr1.cvrs(jkfieldspec.cvrs(jkexpr2.cvrs(jktype.cvrs(vars))))
    case Jkfieldassign(jkexpr1,jkfieldspec,jkexpr2,jktype) =>
      jkexpr1.cvrs(jkfieldspec.cvrs(jkexpr2.cvrs(jktype.cvrs(vars))))
    case Jkarrayassign(jkexpr1,jkexpr2,jkexpr3,jktype) => 
      jkexpr1.cvrs(jkexpr2.cvrs(jkexpr3.cvrs(jktype.cvrs(vars))))
    case Jkcompassign(jkexpr1,_,jkexpr2,jktype) => jkexpr1.cvrs(jkexpr2.cvrs(jktype.cvrs(vars)))
    // Object creation visits, in order: result type, type arguments, argument expressions, class
    // name.
    case Jknewexpr(jkclassname,jkexprs,jktypes,jktype) => 
      jkclassname.cvrs(primitive.adjoinmap((x : Jkexpression,v : List[Xov]) => x.cvrs(v), jkexprs, 
                                           primitive.adjoinmap((x : Jktype,v : List[Xov]) => x.cvrs(v), jktypes, jktype.cvrs(vars))))
    case Jkqualifiednewexpr(jkexpr,jkclassname,jkexprs,jktypes,jktype) => 
      jkexpr.cvrs(jkclassname.cvrs(primitive.adjoinmap((x : Jkexpression,v : List[Xov]) => x.cvrs(v), jkexprs, 
                   primitive.adjoinmap((x : Jktype,v : List[Xov]) => x.cvrs(v), jktypes, jktype.cvrs(vars)))))
    // Anonymous class creation also merges `jklocvars` into the accumulator with `detunion`, after
    // the field specifications and before the type arguments.
    case Jkanonnewexpr(jkclassname,jkexprs,jktypes,jklocvars,jkfieldspecs,jktype) =>
      jkclassname.cvrs(primitive.adjoinmap((x : Jkexpression,v : List[Xov]) => x.cvrs(v), jkexprs, 
                       primitive.adjoinmap((x : Jktype,v : List[Xov]) => x.cvrs(v), jktypes,
                         primitive.detunion(jklocvars,
                           primitive.adjoinmap((x : Expr,v : List[Xov]) => x.cvrs(v), jkfieldspecs, jktype.cvrs(vars))))))
    case Jkqualifiedanonnewexpr(jkexpr,jkclassname,jkexprs,jktypes,jklocvars,jkfieldspecs,jktype) =>
      jkexpr.cvrs(jkclassname.cvrs(primitive.adjoinmap((x : Jkexpression,v : List[Xov]) => x.cvrs(v), jkexprs, 
                     primitive.adjoinmap((x : Jktype,v : List[Xov]) => x.cvrs(v), jktypes,
                       primitive.detunion(jklocvars,
                         primitive.adjoinmap((x : Expr,v : List[Xov]) => x.cvrs(v), jkfieldspecs, jktype.cvrs(vars)))))))
    case Jklocalnewexpr(jkclassname,jkexprs,jktypes,jklocvars,jkfieldspecs,jktype) => 
      jkclassname.cvrs(primitive.adjoinmap((x : Jkexpression,v : List[Xov]) => x.cvrs(v), jkexprs, 
                       primitive.adjoinmap((x : Jktype,v : List[Xov]) => x.cvrs(v), jktypes,
                         primitive.detunion(jklocvars,
                           primitive.adjoinmap((x : Expr,v : List[Xov]) => x.cvrs(v), jkfieldspecs, jktype.cvrs(vars))))))
    case Jkqualifiedlocalnewexpr(jkexpr,jkclassname,jkexprs,jktypes,jklocvars,jkfieldspecs,jktype) => 
      jkexpr.cvrs(jkclassname.cvrs(primitive.adjoinmap((x : Jkexpression,v : List[Xov]) => x.cvrs(v), jkexprs, 
                     primitive.adjoinmap((x : Jktype,v : List[Xov]) => x.cvrs(v), jktypes,
                       primitive.detunion(jklocvars,
                         primitive.adjoinmap((x : Expr,v : List[Xov]) => x.cvrs(v), jkfieldspecs, jktype.cvrs(vars)))))))
    // Visits the result type, then the dimension expressions, then the element class type.
    case Jknewarrayexpr(jkclasstype,jkexprs,_,jktype) =>
      jkclasstype.cvrs(primitive.adjoinmap((x : Jkexpression,v : List[Xov]) => x.cvrs(v), jkexprs, jktype.cvrs(vars)))
    case Jkvarinitarray(jkexprs,jktype) =>
      primitive.adjoinmap((x : Jkexpression,v : List[Xov]) => x.cvrs(v), jkexprs, jktype.cvrs(vars))
    case Jkconstrcall(jkexpr,jkclassname,jkexprs,jktypes,jktype) =>
      jkexpr.cvrs(jkclassname.cvrs(primitive.adjoinmap((x : Jkexpression,v : List[Xov]) => x.cvrs(v), jkexprs,
                    primitive.adjoinmap((x : Jktype,v : List[Xov]) => x.cvrs(v), jktypes, jktype.cvrs(vars)))))
    // The qualifier expression is visited outermost, so it is last, after the target expression
    // and class name.
    case Jkqualifiedconstrcall(jkqualexpr,jkexpr,jkclassname,_,jkexprs,jktypes,jklocvars,jkfieldspecs,jktype) =>
      jkqualexpr.cvrs(jkexpr.cvrs(jkclassname.cvrs(primitive.adjoinmap((x : Jkexpression,v : List[Xov]) => x.cvrs(v), jkexprs,
                                     primitive.adjoinmap((x : Jktype,v : List[Xov]) => x.cvrs(v),jktypes,
                                       primitive.detunion(jklocvars,
                                         primitive.adjoinmap((x : Expr,v : List[Xov]) => x.cvrs(v), jkfieldspecs, jktype.cvrs(vars))))))))
    // The receiver expression is visited last, after the result type, type arguments and argument
    // expressions.
    case Jkmethodcall(jkexpr,_,_,jkexprs,jktypes,jktype) =>
      jkexpr.cvrs(primitive.adjoinmap((x : Jkexpression,v : List[Xov]) => x.cvrs(v), jkexprs,
                    primitive.adjoinmap((x : Jktype,v : List[Xov]) => x.cvrs(v), jktypes, jktype.cvrs(vars))))
  }

  /**
   * Java expressions bind nothing of their own here, so the free variables are all collected
   * variables minus the bound list `vars`. For example, if the expression holds `x` and `y` and
   * `vars` is `[x]`, the result is `[y]`.
   */
  def free_jkexpression(vars : List[Xov]) : List[Xov] = primitive.detdifference(this cvrs Nil, vars)

  /**
   * Collects from `Nil` with no reversal, unlike the `cvars_*` wrappers.
   */
  def variables_jkexpression : List[Xov] = this cvrs Nil
}

trait CvarsJkstatement { self : Jkstatement =>  
  /**
   * Collects all variables of a Java statement, declared locals included. A local variable
   * declaration adds its initialiser's variables and then its `jkxov`. For `Jkif` the else-branch
   * is visited first, then the then-branch, then the condition.
   */
  def cvrs (vars : List[Xov]) : List[Xov] = this match {
    case Jkblock(jkstms) => primitive.adjoinmap((x : Jkstatement,v : List[Xov]) => x.cvrs(v), jkstms, vars)
    case Jklocvardeclstm(_,_,_,jkexpr) => adjoin(jkxov, jkexpr.cvrs(vars))
    case Jklocalclassstm(_) => vars
    case Jkexprstatement(jkexpr) => jkexpr.cvrs(vars)
    case Jkif(jkexpr,jkstm1,jkstm2) => jkexpr.cvrs(jkstm1.cvrs(jkstm2.cvrs(vars)))
    case Jklabel(jklabel1,jkstm) => jklabel1.cvrs(jkstm.cvrs(vars))

    case Jkwhile(jkexpr,jkstm) => jkexpr.cvrs(jkstm.cvrs(vars))
    // In a do-loop the condition is visited before the body.
    case Jkdo(jkstm,jkexpr) => jkstm.cvrs(jkexpr.cvrs(vars))
    case Jkfor(jkexpr,jkexprs,jkstm) =>
      jkexpr.cvrs(primitive.adjoinmap((x : Jkexpression,v : List[Xov]) => x.cvrs(v), jkexprs, jkstm.cvrs(vars)))
    // Order: body, update statements, test expressions, init statements.
    case Jkforinit(jkforinit,jkfortest,jkforupdate,jkstm) =>
      primitive.adjoinmap((x : Jkstatement,v : List[Xov]) => x.cvrs(v), jkforinit, 
                          primitive.adjoinmap((x : Jkexpression,v : List[Xov]) => x.cvrs(v), jkfortest,
                                              primitive.adjoinmap((x : Jkstatement,v : List[Xov]) => x.cvrs(v), jkforupdate, jkstm.cvrs(vars))))
    case Jkenhancedfor(jkenhancedforinit,jkstm) =>
      jkenhancedforinit.cvrs(jkstm.cvrs(vars))
    case Jkswitch(jkexpr,jkstm) =>
      jkexpr.cvrs(jkstm.cvrs(vars))
    case Jkswitchlabel(jkswitchlabels) =>
      primitive.adjoinmap((x : Jkexpression,v : List[Xov]) => x.cvrs(v), jkswitchlabels, vars)

    case Jkbreak(jklabel) => jklabel.cvrs(vars)
    case Jkcontinue(jklabel) => jklabel.cvrs(vars)
    case Jkreturn => vars
    case Jkreturnexpr(jkexpr) => jkexpr.cvrs(vars)
    case Jkthrow(jkexpr) => jkexpr.cvrs(vars)
    case Jktry(jkstm1,jkcatches,jkstm2) =>
      // Collection order is the second statement (the part after the catches), then the catch
      // clauses, then the guarded statement.
      jkstm1.cvrs(primitive.adjoinmap((x : Jkcatch,v : List[Xov]) => x.cvrs(v), jkcatches, jkstm2.cvrs(vars)))
    case Jkcatches(jkcatches) =>
      primitive.adjoinmap((x : Jkcatch,v : List[Xov]) => x.cvrs(v), jkcatches, vars)
    case Jkstatic(jkclassname) => jkclassname.cvrs(vars)
    case Jkendstatic(jkclassname) => jkclassname.cvrs(vars)
    case Jktarget(jktarget) => jktarget.cvrs(vars)
    case Jktargetexpr(_,jktargettype) => adjoin(jkxov, jktargettype.cvrs(vars))
    case Jkfinally(jkstm) => jkstm.cvrs(vars)
    case Jkendfinally(jkendfinally) => jkendfinally.cvrs(vars)
    case Jksyncstatement(jkexpr,jkstm) => jkexpr.cvrs(jkstm.cvrs(vars))
  }

  /**
   * Marks the statement kinds that tie into exception handling: catch lists, targets, target
   * expressions, finally parts and static markers. `fre_jkstatement` checks this to decide how a
   * block scopes its declarations.
   */
  def may_catch : Boolean =
    jkcatchesp || jktargetp || jktargetexprp || jkfinallyp || jkstaticp || jkendstaticp

  // free variables of this statement followed by stms; a local variable declaration binds its variable for the rest
  def freeblock_jkstm_h(stms : List[Jkstatement], vars : List[Xov]) : List[Xov] = 
    // The declaration's initialiser is checked against the bindings in force before the
    // declaration. The declared `jkxov` is added to `vars` only for the rest of the list, so `int
    // x = y; z = x;` with `vars` empty yields `[y]` merged with `[z]`; `x` is bound in the second
    // statement.
    if (jklocvardeclstmp) {
      primitive.detunion(jkexpr.free_jkexpression(vars), 
                         if (stms.isEmpty) Nil else stms.head.freeblock_jkstm_h(stms.tail, adjoin(jkxov, vars)))
    }
    else
      // Any other statement is handled by `fre_jkstatement` under the current bindings and binds
      // nothing for the statements after it.
      primitive.detunion(this fre_jkstatement vars,
                         if (stms.isEmpty) Nil else stms.head.freeblock_jkstm_h(stms.tail, vars))

  /**
   * Returns the variables of the statement that are free with respect to the bound list `vars`.
   * Local declarations bind for the rest of their block, catch variables bind in their handler,
   * and `break`, `continue`, `return`, static markers and targets contribute nothing.
   */
  def fre_jkstatement(vars : List[Xov]) : List[Xov] = this match {
    case Jkblock(jkstms) => 
      // If any statement in the block may catch, the statements are treated independently under
      // the same `vars`. In that case a declaration does not bind its variable for the statements
      // after it.
      if (jkstms exists (_.may_catch))
        primitive.detunionmap((x : Jkstatement) => x fre_jkstatement vars, jkstms)
      else
        // Otherwise the block is scanned left to right through `freeblock_jkstm_h`, so each
        // declaration binds its variable from the next statement on. An empty block yields `Nil`.
        if (jkstms.isEmpty) Nil else jkstms.head.freeblock_jkstm_h(jkstms.tail,vars)
    // The accumulator starts as the declared variable itself, so a standalone declaration reports
    // its own variable plus the initialiser's variables, minus `vars`.
    case Jklocvardeclstm(_,_,_,jkexpr) => primitive.detdifference(jkexpr.cvrs(List(jkxov)),vars)
    case Jklocalclassstm(jklocalclassdecl) => Nil
    case Jkexprstatement(jkexpr) => jkexpr.free_jkexpression(vars)
    case Jkif(jkexpr,jkstm1,jkstm2) => 
      primitive.detunion(jkexpr.free_jkexpression(vars), 
                         primitive.detunion(jkstm1 fre_jkstatement vars, jkstm2 fre_jkstatement vars))
    case Jklabel(jklabel,jkstm) => jkstm fre_jkstatement vars
    case Jkwhile(jkexpr,jkstm) =>
      primitive.detunion(jkexpr.free_jkexpression(vars), jkstm fre_jkstatement vars)
    case Jkdo(jkstm,jkexpr) =>
      primitive.detunion(jkstm fre_jkstatement vars, jkexpr.free_jkexpression(vars))
    // The header expressions are collected from `Nil` and only then reduced by `vars`. The body is
    // handled separately under the same bindings.
    case Jkfor(jkexpr,jkexprs,jkstm) =>
      primitive.detunion(primitive.detdifference(jkexpr.cvrs(
      primitive.adjoinmap((x : Jkexpression,v : List[Xov]) => x.cvrs(v), jkexprs, Nil)),vars),
      jkstm fre_jkstatement vars)
    // The for-loop is rewritten as one block of init statements, tests (as expression statements),
    // updates and body, so declarations in the init part bind for everything after them.
    case Jkforinit(jkforinit,jkfortest,jkforupdate,jkstm) =>
      ((mkjkblock(jkforinit ::: (jkfortest map mkjkexprstatement) ::: jkforupdate ::: List(jkstm)))
         fre_jkstatement vars)
    // The enhanced-for header and body are handled as a two-statement block, so a variable
    // declared in the header is bound in the body unless the block falls back to the may-catch
    // mode.
    case Jkenhancedfor(jkenhancedforinit,jkstm) =>
      (mkjkblock(List(jkenhancedforinit, jkstm)) fre_jkstatement vars)
    case Jkswitch(jkexpr,jkstm) =>
      primitive.detunion(jkexpr.free_jkexpression(vars), jkstm fre_jkstatement vars)
    case Jkswitchlabel(jkswitchlabels) =>
      // Switch labels are collected from `Nil`, and the bound variables are then removed.
      primitive.detdifference(primitive.adjoinmap((x : Jkexpression,v : List[Xov]) => x.cvrs(v), jkswitchlabels, Nil), vars)
    case Jkbreak(jklabel) => Nil
    case Jkcontinue(jklabel) => Nil
    case Jkreturn => Nil
    case Jkreturnexpr(jkexpr) => jkexpr.free_jkexpression(vars)
    case Jkthrow(jkexpr) => jkexpr.free_jkexpression(vars)
    case Jktry(jkstm1,jkcatches,jkstm2) =>
      primitive.detunion(jkstm1 fre_jkstatement vars, primitive.detunion(primitive.detunionmap((x : Jkcatch) => x free_jkcatch vars, jkcatches), jkstm2 fre_jkstatement vars))
    case Jkcatches(jkcatches) =>
      primitive.detunionmap((x : Jkcatch) => x free_jkcatch vars, jkcatches)
    case Jkstatic(_) => Nil
    case Jkendstatic(_) => Nil
    case Jktarget(jktarget) => Nil
    // A target expression reports only its own `jkxov`, unless that variable is bound.
    case Jktargetexpr(_, _) => primitive.detdifference(List(jkxov),vars)
    case Jkfinally(jkstm) => jkstm fre_jkstatement vars
    // Here all variables of the end-finally part are returned, without subtracting `vars`.
    case Jkendfinally(jkendfinally) => jkendfinally.cvrs(Nil)
    case Jksyncstatement(jkexpr,jkstm) => primitive.detunion(jkexpr.free_jkexpression(vars), jkstm fre_jkstatement vars)
  }

  /**
   * Free variables with nothing bound at the start; `variables_jkstatement` instead returns every
   * variable.
   */
  def free_jkstatement : List[Xov] = this fre_jkstatement Nil
  def variables_jkstatement : List[Xov] = this cvrs Nil
} 

trait CvarsApl { self: Apl =>
  /**
   * Collection order is value parameters, then var parameters, then out parameters, each list in
   * turn.
   */
  def cvrs(vars: List[Xov]): List[Xov] =
    primitive.adjoinmap((x: Expr, v: List[Xov]) => x.cvrs(v), aoutparams,
                        primitive.adjoinmap((x: Expr, v: List[Xov]) => x.cvrs(v), avarparams,
                                            primitive.adjoinmap((x: Expr, v: List[Xov]) => x.cvrs(v), avalueparams, vars)))

  /**
   * Reverses the list built from `Nil`, like the other `cvars_*` methods.
   */
  def cvars_apl: List[Xov] = destrfuns.nreverse(cvrs(Nil))

  def variables_apl: List[Xov] = cvars_apl
}

trait CvarsAssign { self: Assign =>
  /**
   * An assignment adds its target through `cvrs_var`, so the target must be an `Xov` or `Xmv`.
   * `Asg` then adds the variables of the right-hand side; `Rasg` adds only the target.
   */
  def cvrs(vars: List[Xov]): List[Xov] = {
    (this: @unchecked) match {
      case Asg(_, term) => term.cvrs(xvar.cvrs_var(vars))
      case _: Rasg => xvar.cvrs_var(vars)
    }
  }

  def cvars_assign: List[Xov] = destrfuns.nreverse(cvrs(Nil))

  def variables_assign: List[Xov] = cvars_assign
}

trait CvarsVdecl { self: Vdecl =>
  def cvrs(vars: List[Xov]): List[Xov] = {
    (this: @unchecked) match {
      // A declaration with an initialiser adds the declared variable, then the initialiser's
      // variables. `Rvardecl` adds only the variable.
      case Vardecl(_, term) => term.cvrs(xvar.cvrs_var(vars))
      case _: Rvardecl => xvar.cvrs_var(vars)
    }
  }
}

trait CvarsVdl { self: Vdl =>
  def cvrs(vars: List[Xov]): List[Xov] = {
    (this: @unchecked) match {
      case Vdlmv(_) => vars
      case Vdl1(vdecllist1) =>
        primitive.adjoinmap((x: Vdecl, vars1: List[Xov]) => x.cvrs(vars1), vdecllist1, vars)
      // Declarations before the separator are visited before those after it.
      case Vdl3(vdecllist1, _, vdecllist2) =>
        primitive.adjoinmap((x: Vdecl, vars1: List[Xov]) => x.cvrs(vars1), vdecllist2,
                            primitive.adjoinmap((x: Vdecl, vars1: List[Xov]) => x.cvrs(vars1), vdecllist1, vars))
    }
  }
}

trait CvarsAbstraction { self: Abstraction =>
  def cvrs(vars: List[Xov]): List[Xov] = {
    (this: @unchecked) match {
      // Only the abstraction's program body is walked; the other components contribute nothing
      // here.
      case Abstractionc(_, prog, _, _, _) => prog.cvrs(vars)
    }
  }
}

trait CvarsProcdecl { self: Procdecl =>
  def cvrs(vars: List[Xov]): List[Xov] = {
    (this: @unchecked) match {
      // A full declaration delegates to its abstraction; a pre-declaration walks its program
      // directly.
      case p: Procdeclc => p.abstraction.cvrs(vars)
      case Preprocdeclc(_, _, _, prog, _, _) => prog.cvrs(vars)
    }
  }
}

trait CvarsPdl { self: Pdl =>
  /**
   * Threads the accumulator through every procedure declaration's program.
   */
  def cvrs(vars: List[Xov]): List[Xov] = primitive.adjoinmap((x: Procdecl, vars1: List[Xov]) => x.cvrs(vars1), procdecllist1, vars)

  def cvars_pdl: List[Xov] = destrfuns.nreverse(cvrs(Nil))

  def variables_pdl: List[Xov] = cvars_pdl
}

trait CvarsVl { self: Vl =>
  def cvrs(vars: List[Xov]): List[Xov] = {
    (this: @unchecked) match {
      case Vlmv(_) => vars
      case Vl1(_) =>
        // Each list entry goes through `cvrs_var`, so a variable list holding anything other than
        // an `Xov` or `Xmv` throws `Brancherror`.
        primitive.adjoinmap((x: Expr, vars1: List[Xov]) => x.cvrs_var(vars1), xvarlist1, vars)
      case Vl3(_, _, _) =>
        primitive.adjoinmap((x: Expr, vars1: List[Xov]) => x.cvrs_var(vars1), xvarlist2,
                            primitive.adjoinmap((x: Expr, vars1: List[Xov]) => x.cvrs_var(vars1), xvarlist1, vars))
    }
  }

  /**
   * Reverses the list collected from `Nil`.
   */
  def cvars_vl: List[Xov] = destrfuns.nreverse(cvrs(Nil))
}

trait CvarsJktype { self : Jktype =>
  /**
   * A Java type contributes exactly the variables of its underlying expression.
   */
  def cvrs(vars : List[Xov]) : List[Xov] = expr cvrs vars
}

trait CvarsJkcatch { self : Jkcatch =>
  def cvrs(vars : List[Xov]) : List[Xov] = 
    // Collects the handler body's variables, then the catch parameter `jkxov`, then the class
    // name's variables.
    jkclassname.cvrs(adjoin(jkxov,jkstm.cvrs(vars)))
  def free_jkcatch(vars : List[Xov]) : List[Xov] =
    // The catch parameter `jkxov` is bound while checking the handler body, so it never shows up
    // free from there. The class name's variables are always reported.
    primitive.detunion(jkclassname.cvrs(Nil), jkstm.fre_jkstatement(adjoin(jkxov,vars)))
}

trait CvarsJkxparameter { self : Jkxparameter =>
  def cvrs(vars : List[Xov]) : List[Xov] =
    // Collects the class name's variables, then the parameter's `jkxov`, then its type.
    jkxparamtype.cvrs(adjoin(jkxov, jkclassname.cvrs(vars)))
}

trait CvarsJkparameter { self : Jkparameter =>
  def cvrs(vars : List[Xov]) : List[Xov] =
    // Adjoins the parameter variable before the variables of its type.
    jkparamtype.cvrs(adjoin(jkxov,vars))
  /**
   * Starts the accumulator with the parameter variable itself, so that variable is always part of
   * the result.
   */
  def free_jkparameter : List[Xov] = jkparamtype.cvrs(List(jkxov))
} 

trait CvarsJkmemberdeclaration { self : Jkmemberdeclaration =>
  /**
   * Collects all variables of a class member. Method and constructor cases visit the body first
   * and then each parameter, and do not include the return type or the throws clause. Nested class
   * declarations add nothing.
   */
  def cvrs(vars : List[Xov]) : List[Xov] = this match {
    case Jkinstanceinitializer(jkinstanceinitializer) =>
      jkinstanceinitializer.cvrs(vars)
    case Jkstaticinitializer(jkstaticinitializer) =>
      jkstaticinitializer.cvrs(vars)
    case Jkfielddeclaration(_,jkfd_type,jkfd_fieldspec,_) =>
      jkfd_type.cvrs(jkfd_fieldspec.cvrs(vars))
    case Jkmethoddeclaration(jkmd_modifiers,jkmd_type,_,jkmd_params,jkmd_throws,jkmd_block) =>
      primitive.adjoinmap((x : Jkparameter,v : List[Xov]) => x.cvrs(v), jkmd_params, jkmd_block.cvrs(vars))
    case Jkconstructordeclaration(jkcd_modifiers,_,jkcd_params,jkcd_throws,jkcd_block) =>
      primitive.adjoinmap((x : Jkparameter,v : List[Xov]) => x.cvrs(v), jkcd_params, jkcd_block.cvrs(vars))
    case Jkmemberdeclclass(jkclassdecl) => vars
  }

  /**
   * Free variables of a class member. Instance initialisers and constructors treat the `this`
   * variable, if the signature defines one, as bound. Static initialisers bind nothing.
   */
  def free_jkmemberdeclaration : List[Xov] = this match {
    case Jkinstanceinitializer(jkinstanceinitializer) =>
      jkinstanceinitializer.fre_jkstatement(cvars.this_variable)
    case Jkstaticinitializer(jkstaticinitializer) =>
      jkstaticinitializer.fre_jkstatement(Nil)
    case Jkfielddeclaration(_,jkfd_type,jkfd_fieldspec,_) =>
      // Field declarations have no binder, so every variable of the type and field specification
      // counts as free.
      jkfd_type.cvrs(jkfd_fieldspec.cvrs(Nil))
    case Jkmethoddeclaration(jkmd_modifiers,jkmd_type,_,jkmd_params,jkmd_throws,jkmd_block) =>
      // The body is checked with the parameter variables bound, plus the `this` variable unless
      // the modifiers contain `mkjstatic`. Parameter types, throws entries and the return type are
      // then added in full.
      jkmd_type.cvrs(primitive.adjoinmap((x : Expr,v : List[Xov]) => x.cvrs(v), 
                                         jkmd_params map (_.jkparamtype.expr), 
                                         primitive.adjoinmap((x : Expr,v : List[Xov]) => x.cvrs(v),
                                                             jkmd_throws,
                                                             jkmd_block.fre_jkstatement(if (jkmd_modifiers contains mkjstatic) (jkmd_params map (_.jkxov))
                                                                                        else cvars.this_variable ::: (jkmd_params map (_.jkxov))))))
    case Jkconstructordeclaration(jkcd_modifiers,_,jkcd_params,jkcd_throws,jkcd_block) =>  
      // Constructors always bind `this` and their parameters in the body. There is no return type
      // to add, but parameter types and throws entries are added in full.
      primitive.adjoinmap((x : Expr,v : List[Xov]) => x.cvrs(v),
                          jkcd_params map (_.jkparamtype.expr),
                          primitive.adjoinmap((x : Expr,v : List[Xov]) => x.cvrs(v),
                                              jkcd_throws,
                                              jkcd_block.fre_jkstatement(cvars.this_variable ::: (jkcd_params map (_.jkxov)))))
    // A nested class declaration contributes no free variables to the member list.
    case Jkmemberdeclclass(jkclassdecl) => Nil
  }
}

trait CvarsJktypedeclaration { self : Jktypedeclaration =>
  /**
   * Collects every variable of a type declaration. Members are visited first, then local
   * parameters where present, then implemented interfaces, then supertypes, and finally the class
   * or interface name. Doc comments, package declarations and imports add nothing.
   */
  def cvrs(vars : List[Xov]) : List[Xov] = this match {
    case Jkclassdeclaration(_,jkclassname,jkclasssupers,jkclassimplements,jkclassbody) => 
      jkclassname.cvrs(primitive.adjoinmap((x : Expr,v : List[Xov]) => x.cvrs(v), jkclasssupers, 
                       primitive.adjoinmap((x : Expr,v : List[Xov]) => x.cvrs(v), jkclassimplements,
                       primitive.adjoinmap((x : Jkmemberdeclaration,v : List[Xov]) => x.cvrs(v), jkclassbody, vars))))
    case Jkinnerclassdeclaration(_,jkclassname,jkclasssupers,jkclassimplements,jkclassbody) =>
      jkclassname.cvrs(primitive.adjoinmap((x : Expr,v : List[Xov]) => x.cvrs(v), jkclasssupers, 
                       primitive.adjoinmap((x : Expr,v : List[Xov]) => x.cvrs(v), jkclassimplements,
                       primitive.adjoinmap((x : Jkmemberdeclaration,v : List[Xov]) => x.cvrs(v), jkclassbody, vars))))
    case Jklocalclassdeclaration(_,jkclassname,jkclasssupers,jkclassimplements,jkclasslocals,jkclassbody) =>
      jkclassname.cvrs(primitive.adjoinmap((x : Expr,v : List[Xov]) => x.cvrs(v), jkclasssupers,
                       primitive.adjoinmap((x : Expr, v : List[Xov]) => x.cvrs(v), jkclassimplements,
                       primitive.adjoinmap((x : Jkxparameter, v : List[Xov]) => x.cvrs(v), jkclasslocals,
                       primitive.adjoinmap((x : Jkmemberdeclaration,v : List[Xov]) => x.cvrs(v), jkclassbody, vars)))))
    case Jkanonclassdeclaration(_,jkclassname,jkclasssupers,jkclassimplements,jkclasslocals,jkclassbody) =>
      jkclassname.cvrs(primitive.adjoinmap((x : Expr,v : List[Xov]) => x.cvrs(v), jkclasssupers,
                       primitive.adjoinmap((x : Expr, v : List[Xov]) => x.cvrs(v), jkclassimplements,
                       primitive.adjoinmap((x : Jkxparameter, v : List[Xov]) => x.cvrs(v), jkclasslocals,
                       primitive.adjoinmap((x : Jkmemberdeclaration,v : List[Xov]) => x.cvrs(v), jkclassbody, vars)))))
    case Jkinterfacedeclaration(_,jkinterfacename,jkextendsinterfaces,jkinterfacebody) =>
      jkinterfacename.cvrs(primitive.adjoinmap((x : Expr, v : List[Xov]) => x.cvrs(v), jkextendsinterfaces,
                           primitive.adjoinmap((x : Jkmemberdeclaration,v : List[Xov]) => x.cvrs(v), jkinterfacebody, vars)))
    case Jkinnerinterfacedeclaration(_,jkinterfacename,jkextendsinterfaces,jkinterfacebody) =>
      jkinterfacename.cvrs(primitive.adjoinmap((x : Expr, v : List[Xov]) => x.cvrs(v), jkextendsinterfaces,
                           primitive.adjoinmap((x : Jkmemberdeclaration,v : List[Xov]) => x.cvrs(v), jkinterfacebody, vars)))
    case Jklocalinterfacedeclaration(_,jkinterfacename,jkextendsinterfaces,jkinterfacelocals,jkinterfacebody) =>
      jkinterfacename.cvrs(primitive.adjoinmap((x : Expr, v : List[Xov]) => x.cvrs(v), jkextendsinterfaces,
                           primitive.adjoinmap((x : Jkxparameter,v : List[Xov]) => x.cvrs(v), jkinterfacelocals,
                           primitive.adjoinmap((x : Jkmemberdeclaration, v : List[Xov]) => x.cvrs(v), jkinterfacebody, vars))))
                             
    case Jkclassdoccomment(_) => vars
    case Jkpackagedeclaration(_) => vars
    case Jksingleimport(_) => vars
    case Jkimportondemand(_) => vars
  }

  def free_jktypedeclaration : List[Xov] = this match {
    // Like `cvrs`, except that members contribute only their free variables, merged with
    // `detunionmap` instead of threaded through an accumulator.
    case Jkclassdeclaration(_,jkclassname,jkclasssupers,jkclassimplements,jkclassbody) => 
      jkclassname.cvrs(primitive.adjoinmap((x : Expr,v : List[Xov]) => x.cvrs(v), jkclasssupers, 
                       primitive.adjoinmap((x : Expr,v : List[Xov]) => x.cvrs(v), jkclassimplements,
                       primitive.detunionmap((x : Jkmemberdeclaration) => x.free_jkmemberdeclaration, jkclassbody))))
    case Jkinnerclassdeclaration(_,jkclassname,jkclasssupers,jkclassimplements,jkclassbody) =>
      jkclassname.cvrs(primitive.adjoinmap((x : Expr,v : List[Xov]) => x.cvrs(v), jkclasssupers, 
                       primitive.adjoinmap((x : Expr,v : List[Xov]) => x.cvrs(v), jkclassimplements,
                       primitive.detunionmap((x : Jkmemberdeclaration) => x.free_jkmemberdeclaration, jkclassbody))))
    // The local parameters that `cvrs` includes are skipped here, so they add no free variables.
    case Jklocalclassdeclaration(_,jkclassname,jkclasssupers,jkclassimplements,_,jkclassbody) =>
      jkclassname.cvrs(primitive.adjoinmap((x : Expr,v : List[Xov]) => x.cvrs(v), jkclasssupers,
                       primitive.adjoinmap((x : Expr, v : List[Xov]) => x.cvrs(v), jkclassimplements,
                       primitive.detunionmap((x : Jkmemberdeclaration) => x.free_jkmemberdeclaration, jkclassbody))))
    case Jkanonclassdeclaration(_,jkclassname,jkclasssupers,jkclassimplements,_,jkclassbody) =>
      jkclassname.cvrs(primitive.adjoinmap((x : Expr,v : List[Xov]) => x.cvrs(v), jkclasssupers,
                       primitive.adjoinmap((x : Expr, v : List[Xov]) => x.cvrs(v), jkclassimplements,
                       primitive.detunionmap((x : Jkmemberdeclaration) => x.free_jkmemberdeclaration, jkclassbody))))
    case Jkinterfacedeclaration(_,jkinterfacename,jkextendsinterfaces,jkinterfacebody) =>
      jkinterfacename.cvrs(primitive.adjoinmap((x : Expr, v : List[Xov]) => x.cvrs(v), jkextendsinterfaces,
                           primitive.detunionmap((x : Jkmemberdeclaration) => x.free_jkmemberdeclaration, jkinterfacebody)))
    case Jkinnerinterfacedeclaration(_,jkinterfacename,jkextendsinterfaces,jkinterfacebody) =>
      jkinterfacename.cvrs(primitive.adjoinmap((x : Expr, v : List[Xov]) => x.cvrs(v), jkextendsinterfaces,
                           primitive.detunionmap((x : Jkmemberdeclaration) => x.free_jkmemberdeclaration, jkinterfacebody)))
    case Jklocalinterfacedeclaration(_,jkinterfacename,jkextendsinterfaces,_,jkinterfacebody) =>
      jkinterfacename.cvrs(primitive.adjoinmap((x : Expr, v : List[Xov]) => x.cvrs(v), jkextendsinterfaces,
                           primitive.detunionmap((x : Jkmemberdeclaration) => x.free_jkmemberdeclaration, jkinterfacebody)))

    case Jkclassdoccomment(_) => Nil
    case Jkpackagedeclaration(_) => Nil
    case Jksingleimport(_) => Nil
    case Jkimportondemand(_) => Nil
  }
}

object cvars {
  /**
   * Collects the variables of each expression in `el` into one accumulator, starting empty, and
   * reverses the result.
   */
  def variables_exprlist(el : List[Expr]) : List[Xov] = destrfuns.nreverse(primitive.adjoinmap((x: Expr, v: List[Xov]) => x.cvrs(v), el, Nil))
  /**
   * Builds a `Jktypedeclarations` that stores, next to the declarations, every variable they
   * contain, unreversed.
   */
  def mkjktypedeclarations(jktydecls : List[Jktypedeclaration]) : Jktypedeclarations = new Jktypedeclarations(jktydecls, primitive.adjoinmap((x: Jktypedeclaration,v: List[Xov]) => x cvrs v, jktydecls,Nil))

  // the signature variable named "this", if there is one
  def this_variable() = {
    // Candidate entries must be `Xov`s whose symbol is the very same `Symbol` instance (`eq`) as
    // `'this`. Scala interns symbols, so any entry named `this` passes that check. The first match
    // found is used.
    val sym = 'this
    val res = globalsig.all_sig_entries (sym) find {
      case xov: Xov => sym eq xov.xovsym
      case _ => false
    }
    // The result is an empty list or a one-element list, so callers can prepend it with `:::` to a
    // list of bound variables.
    if(res.isEmpty) Nil
    else List(res.get.asInstanceOf[Xov])
  }
}

trait CvarsJktypedeclarations { self : Jktypedeclarations =>
  def freevars_jktypedecls : List[Xov] =
    // Merges the free variables of each declaration; `cvrs_javaunit` uses this list as its
    // starting accumulator.
    primitive.detunionmap((x: Jktypedeclaration) => x.free_jktypedeclaration, jktypedecls)
}

trait CvarsFl { self: Fl =>
  def cvrs(vars: List[Xov]): List[Xov] = {
    (this: @unchecked) match {
      case Flmv(_) => vars
      case Fl1(fmalist1) =>
        // Formula lists are treated like the other list forms: the part before the separator
        // first, metavariable lists add nothing.
        primitive.adjoinmap((x: Expr, v: List[Xov]) => x.cvrs(v), fmalist1, vars)
      case Fl3(fmalist1, _, fmalist2) =>
        primitive.adjoinmap((x: Expr, v: List[Xov]) => x.cvrs(v), fmalist2,
                            primitive.adjoinmap((x: Expr, v: List[Xov]) => x.cvrs(v), fmalist1, vars))
    }
  }

  def cvars_fl: List[Xov] = destrfuns.nreverse(cvrs(Nil))

  def variables_fl: List[Xov] = cvars_fl
}

trait CvarsSeq { self: kiv.proof.Seq =>
  /**
   * The antecedent's variables come first, then the succedent's; `variables` returns them reversed
   * through `cvars_seq`.
   */
  def cvrs(vars: List[Xov]): List[Xov] = suc.cvrs(ant.cvrs(vars))

  def cvars_seq: List[Xov] = destrfuns.nreverse(cvrs(Nil))

  def variables: List[Xov] = cvars_seq
}

trait CvarsAssertion { self: Assertion =>
  def cvrs(vars: List[Xov]): List[Xov] = {
    (this: @unchecked) match {
      // Invariant assertions collect the invariant before the bound. Single-part assertions walk
      // only their one formula or bound.
      case Wfinvassert(_, invariant, wfbound) => wfbound.cvrs(invariant.cvrs(vars))
      case Structinvassert(_, invariant, structbound) => structbound.cvrs(invariant.cvrs(vars))
      case Wfassert(_, wfbound) => wfbound.cvrs(vars)
      case Structassert(_, structbound) => structbound.cvrs(vars)
      case Invassert(_, invariant) => invariant.cvrs(vars)
      case Cutassert(_, cutfma) => cutfma.cvrs(vars)
    }
  }
}
