/*
 * Converts parser pre-terms whose types still depend on polymorphic variables into typed
 * expressions, programs, assertions, substitutions, declarations and their pattern forms.
 * makePolyExpr and makePolyPatExpr handle the leaves. For each polymorphic variable, operation or
 * numeral, they apply every substitution in substList to its pretype and demand that all results
 * agree. The other methods recurse structurally and call back into these two. The Environment maps
 * polymorphic variables in scope to pretypes, and only variable declarations extend it; the Vdl
 * methods thread it left to right so that later declarations and the block body see earlier ones.
 * Unbound, unresolved or conflicting types are reported as Parsererror.
 */
package kiv.parser

import kiv.printer.prettyprint
import kiv.prog._
import kiv.basic._

import kiv.util.basicfuns._
import kiv.expr._
import kiv.instantiation.{Substlist}
import kiv.mvmatch._

/**
 * The self type allows this trait to be mixed only into a kiv.parser.Parse implementation.
 */
trait MakePolyExprParserActions {
  this: kiv.parser.Parse =>

  /**
   * Converts one PreExpr recursively, passing the same env and substList to every subterm; env
   * only changes inside variable blocks reached through mpp. mpe and mpp are shorthands that fix
   * env and substList.
   */
  def makePolyExpr(env : Environment, substList: List[Substitution], preexpr: PreExpr): kiv.expr.Expr = {def mpe(preexpr1: PreExpr) = makePolyExpr(env, substList, preexpr1)
  	def mpp(prog1: PreProg) = makePolyProg(env, substList, prog1)
    preexpr match {
      case PreXov(xov) => xov
      case px: PrePolyXov => {
        // A polymorphic variable must be bound in env by an enclosing declaration before use,
        // because its pretype is read from env(px).
        if (!env.contains(px))
          throw Parsererror(List(prettyprint.lformat("The Environment does not contain the PolyXov ~A",px)))
        val polyxovsym = px.polyxovsym
        // Each substitution must resolve the pretype completely. The error is thrown inside the
        // map, so the first substitution that leaves a system type variable aborts the conversion.
        val tyList = substList map (subst =>
          orl(ApplySubstitution.applySubstComplete(env (px))(subst),
            throw Parsererror(List(prettyprint.lformat("The result type of ~A still contains PreSysTyOv's",px))))
          )
        // All substitutions must yield the same pretype: with two substitutions giving A and A,
        // the variable gets type A; with A and B, the error lists the distinct set {A, B}. The
        // chosen type is tyList.head, so at least one substitution is required.
        if (tyList forall (pt => pt == tyList.head)){
          // A name whose first character is upper case yields a flexible variable: X is flexible,
          // x is not. charAt(0) needs a non-empty name.
          val flex = (polyxovsym.name.charAt(0).isUpper)
          new kiv.expr.Xov(polyxovsym,pretypetotype(tyList.head),flex)
        } else
          throw Parsererror(List(prettyprint.lformat("Multiple possible types for ~A: {~{~A~^,~% ~}}",px,tyList.distinct map (_.pp_pretype))))
      }
      // Untyped any-variables cannot be given a type here and are rejected.
      case pax: PreAnyXov =>
        throw Parsererror(List(prettyprint.lformat("Illegal expr ~A",pax)))
      // Operations pass the same agreement check, but a fresh Op is built with the resolved type.
      // Its priority is copied from the first entry of oplist.
      case po: PreOp =>
        val tyList = substList map (subst =>
          orl(ApplySubstitution.applySubstComplete(po.stv)(subst),
            throw Parsererror(List(prettyprint.lformat("The result type of ~A still contains PreSysTyOv's",po))))
          )
        if (tyList exists (pt => pt != tyList.head))
          throw Parsererror(List(prettyprint.lformat("Multiple possible types for ~A: {~{~A~^,~% ~}}",po,tyList.distinct map (_.pp_pretype))))
         else {
          new kiv.expr.Op(po.opsym,pretypetotype(tyList.head),po.oplist.head.prioint,Nil)
        }
      // Only the polymorphic application and binder forms are accepted. The arguments are
      // converted before the function part, so an error in an argument is reported first.
      case pap@PrePolyAp(pe,pel) =>
        val newExprList = pel map (x => makePolyExpr(env,substList,x))
        val newPe = makePolyExpr(env,substList, pe)
        exprconstrs.mkap(newPe, newExprList)
      case plp@PrePolyLambda(pxl,pe) =>
        // Binder variables are converted in the unchanged env, so a polymorphic binder must
        // already be in env. The cast throws ClassCastException when a binder does not convert to
        // a variable.
        val newXovList = pxl map (x => makePolyExpr(env,substList,x.asInstanceOf[PreExpr]).asInstanceOf[kiv.expr.Xov])
        val newExpr = makePolyExpr(env,substList,pe)
        exprconstrs.mklambda(Vl1(newXovList),newExpr)
      case pallp@PrePolyAll(pxl,pe) =>
        val newXovList = pxl map (x => makePolyExpr(env,substList,x.asInstanceOf[PreExpr]).asInstanceOf[kiv.expr.Xov])
        val newExpr = makePolyExpr(env,substList,pe)
        exprconstrs.mkall(Vl1(newXovList),newExpr)
      case pexp@PrePolyEx(pxl,pe) =>
        val newXovList = pxl map (x => makePolyExpr(env,substList,x.asInstanceOf[PreExpr]).asInstanceOf[kiv.expr.Xov])
        val newExpr = makePolyExpr(env,substList,pe)
        exprconstrs.mkex(Vl1(newXovList),newExpr)
      // The non-polymorphic forms of application and binders are rejected here, and the offending
      // pre-expression is named in the error.
      case _: PreAp | _: PreLambda | _: PreAll | _: PreEx =>
        throw kiv.basic.Parsererror(List(prettyprint.lformat("Illegal nonpolymorphic expr ~A", preexpr)))
      case PreNumstring(a, b) => exprconstrs.mknumstring(a, b)
      // Numerals resolve their type exactly like operations, so the same literal becomes a numeral
      // of whichever type the substitutions agree on.
      case pn: PreNumint =>
        val tyList = substList map (subst =>
          orl(ApplySubstitution.applySubstComplete(pn.stv)(subst),
            throw Parsererror(List(prettyprint.lformat("The result type of ~A still contains PreSysTyOv's",pn))))
          )
        if(! (tyList forall (x => x == tyList.head)))
          throw Parsererror(List(prettyprint.lformat("Multiple possible types for ~A: {~{~A~^,~% ~}}",pn, tyList.distinct map (_.pp_pretype))))

        exprconstrs.mknumint(pn.numint, pretypetotype(tyList.head))
      case PreStar(a) => exprconstrs.mkstar(mpe(a))
      // Primed, double-primed and old-value forms need their argument to convert to a variable,
      // which the cast enforces.
      case PrePrime(a) => exprconstrs.mkprime(makePolyExpr(env, substList, a.asInstanceOf[PreExpr]).asInstanceOf[Xov])
      case PreDprime(a) => exprconstrs.mkdprime(makePolyExpr(env, substList, a.asInstanceOf[PreExpr]).asInstanceOf[Xov])
      case PreOldXov(a) => opxovconstrs.mkoldxov(makePolyExpr(env, substList, a.asInstanceOf[PreExpr]).asInstanceOf[Xov])
      case PreLaststep() => kiv.expr.Laststep
      case PreBlocked() => kiv.expr.Blocked
      case PreUnless(a, b) =>
      { val fma1 = mpe(a)
      val fma2 = makePolyExpr(env, substList, b)
      exprconstrs.mkunless(fma1, fma2)
      }
      case PreUntil(a, b) =>
      {
        val fma1 = mpe(a)
        val fma2 = makePolyExpr(env, substList, b)
        exprconstrs.mkuntil(fma1, fma2) }
      case PreSustains(a, b) =>
      {
        val fma1 = mpe(a)
        val fma2 = makePolyExpr(env, substList, b)
        exprconstrs.mksustains(fma1, fma2) }
      case PreTlprefix(a, b) =>
      {
        val fma1 = mpe(a)
        val fma2 = makePolyExpr(env, substList, b)
        exprconstrs.mktlprefix(fma1, fma2) }
      case PreAlw(a) =>  exprconstrs.mkalw(mpe(a))
      case PreEv(a) => exprconstrs.mkev(mpe(a))
      case PreSnx(a) => exprconstrs.mksnx(mpe(a))
      case PreWnx(a) => exprconstrs.mkwnx(mpe(a))
      case PrePall(a) => exprconstrs.mkpall(mpe(a))
      case PrePex(a) => exprconstrs.mkpex(mpe(a))
      // The variable list is converted element by element and wrapped in Vl1, and the program part
      // goes through makePolyProg with the same env.
      case PreVarprogexpr(a, b) => exprconstrs.mkvarprogexpr(Vl1(a map (x => mpe(x.asInstanceOf[PreExpr]))), mpp(b))
      // Fields are converted in order: variable list, three expressions, the program, then the
      // final formula.
      case PreRgbox(a, b, c, d, e, f) => exprconstrs.mkrgbox(Vl1(a map (x => mpe(x.asInstanceOf[PreExpr]))), mpe(b), mpe(c), mpe(d), mpp(e), mpe(f))
      case PreRgdia(a, b, c, d, e, f) => exprconstrs.mkrgdia(Vl1(a map (x => mpe(x.asInstanceOf[PreExpr]))), mpe(b), mpe(c), mpe(d), mpp(e), mpe(f))
      case PreSdia(a, b) => exprconstrs.mksdia(mpp(a), mpe(b))
      case PreDia(a, b) => exprconstrs.mkdia(mpp(a), mpe(b))
      case PreBox(a, b) => exprconstrs.mkbox(mpp(a), mpe(b))
      // Any other PreExpr, including forms not listed above, ends here with a not-implemented
      // error.
      case _ => throw kiv.basic.Parsererror(List(prettyprint.lformat("Expr ~A not implemented", preexpr)))
    }
  }

  /**
   * Converts a PreProg recursively with the same env and substList, except inside variable blocks.
   * The local helper named map converts assignments: in "a map map", the first map is List.map and
   * the second is this helper.
   */
  def makePolyProg(env : Environment, substList: List[Substitution], preprog: PreProg): Prog = {def mpe(preexpr: PreExpr) = makePolyExpr(env, substList, preexpr)
  def mpp(prog1: PreProg) = makePolyProg(env, substList, prog1)
  def map(preassign: PreAssign) = makePolyAssign(env, substList, preassign)
  def mpa(preassertion: PreAssertion) = makePolyAssertion(env, substList, preassertion)
    preprog match {
    case PreSkip() => kiv.prog.Skip
    case PreAbort() => kiv.prog.Abort
    case PreComp(a, b) =>
    { val p1 = mpp(a)
    val p2 = mpp(b)
    progconstrs.mkcomp(p1, p2) }
    case PreParasg(a) =>
    { val asglist = a map map
    progconstrs.mkparasg1(asglist) }
    case PreIf(a, b, c) => { val e = mpe(a)
    val p1 = mpp(b)
    val p2 = mpp(c)
    progconstrs.mkif(e, p1, p2) }
    case PreItlIf(a, b, c) =>
    { val e = mpe(a)
    val p1 = mpp(b)
    val p2 = mpp(c)
    progconstrs.mkitlif(e, p1, p2) }
    case PreWhile(a, b) => { val e = mpe(a)
    val p = mpp(b)
    progconstrs.mkwhile(e, p) }
    case PreItlWhile(a, b) => { val e = mpe(a)
    val p = mpp(b)
    progconstrs.mkitlwhile(e, p) }
    // The expression, which is the second field, is converted before the body, which is the first;
    // mkloop takes the body first.
    case PreLoop(a, b) => { val e = mpe(b)
    val p = mpp(a)
    progconstrs.mkloop(p, e) }
    // AnyPrePar carries its own constructor, so this one case covers every parallel form that
    // matches it. The converted parts are passed in the order l1, p1, l2, p2.
    case AnyPrePar(l1, p1, l2, p2, constr) => { val l1res = mpe(l1)
    val p1res = mpp(p1)
    val l2res = mpe(l2)
    val p2res = mpp(p2)
    constr(l1res, p1res, l2res, p2res) }
    // Actual parameters are split into value, variable and return lists, and return parameters are
    // cast to PreExpr before conversion.
    case PreCall(proc, preapl) => {
      val avalps = preapl.value_parameters map mpe
      val avarps = preapl.variable_parameters map mpe
      val aoutps = preapl.return_parameters map (x => mpe(x.asInstanceOf[PreExpr]))
      val apl = progconstrs.mkapl(avalps, avarps, aoutps)
      // The mode that mkapl derives from the actual lists must equal the procedure's mode;
      // otherwise the call is rejected before Call is built.
      if(proc.mode != apl.mode) throw Parsererror(List(prettyprint.lformat("mode of procedure ~A~%~A~%~\n              is not equal to mode of actual parameter list ~%~A", proc, proc.mode, apl.mode)))
      else
      	Call(proc, apl)}
    // A precall carries only the procedure symbol, so no mode check is made.
    case PrePrecall(procsym, preapl) => {
      val avalps = preapl.value_parameters map mpe
      val avarps = preapl.variable_parameters map mpe
      val aoutps = preapl.return_parameters map (x => mpe(x.asInstanceOf[PreExpr]))
      val apl = progconstrs.mkapl(avalps, avarps, aoutps)
      Precall(procsym, apl)}
    case PreBcall(proc, preapl, expr) => {
      val avalps = preapl.value_parameters map mpe
      val avarps = preapl.variable_parameters map mpe
      val aoutps = preapl.return_parameters map (x => mpe(x.asInstanceOf[PreExpr]))
      val apl = progconstrs.mkapl(avalps, avarps, aoutps)
      if(proc.mode != apl.mode) throw Parsererror(List(prettyprint.lformat("mode of procedure ~A~%~A~%~\n              is not equal to mode of actual parameter list ~%~A", proc, proc.mode, apl.mode)))
      else {
        // Any Parsererror raised while converting the bound is rethrown with a message saying the
        // bound must be a term of sort nat, and the original error is kept as cause.
        try {
          Bcall(proc, apl, makePolyExpr(env, substList, expr) )
        } catch {
          case err : Parsererror =>
              throw Parsererror(List(prettyprint.lformat("~A is not a term of sort nat in bounded call", expr)), cause = err)
        }
      }
    }
    case PreChoose(a, b, c, d) => { val xovs = a map (x => mpe(x.asInstanceOf[PreExpr]))
    val e = makePolyExpr(env, substList, b)
    val p1 = mpp(c)
    val p2 = mpp(d)
    // An else branch that converts to Abort yields the short Choose form; any other else branch
    // keeps the four-part Fullchoose.
    if (p2 == Abort) Choose(Vl1(xovs), e, p1) else Fullchoose(Vl1(xovs), e, p1, p2)
    }
    case PreForall(a, b, c) => { val xovs = a map mpe
    val e = makePolyExpr(env, substList, b)
    val p = mpp(c)
    Forall(Vl1(xovs), e, p)
    }
    // The declarations are converted first. The extended environment they return is used only for
    // the body, so constructs after the block still see the outer env.
    case PreVblock(vdlist, pprog) => val (newEnv1,vds1) = makePolyVdl(env,substList,vdlist)
      val p = makePolyProg(newEnv1,substList,pprog)
      new Vblock(Vdl1(vds1),p)
    case PrePblocked() => Pblocked
    case PrePstar(a) => Pstar(mpp(a))
    case PreWhen(a) => When(mpp(a))
    case PreRpar(a, b) => { val p1 = mpp(a)
    val p2 = mpp(b)
    Rpar(p1, p2) }
    case PreSpar(a, b) => { val p1 = mpp(a)
    val p2 = mpp(b)
    Spar(p1, p2) }
    case PreApar(a, b) => { val p1 = mpp(a)
    val p2 = mpp(b)
    Apar(p1, p2) }
    case PreAwait(a) => Await(mpe(a))
    case PreBreak(a, b) => { val p = mpp(a)
    val e = makePolyExpr(env, substList, b)
    Break(p, e) }
    case PrePor(a, b) => { val p1 = mpp(a)
    val p2 = mpp(b)
    Por(p1, p2) }
    case PreAtom(a) => Atom(mpp(a))
    case PreExprprog(a) => Exprprog(mpe(a))
    // Each assertion of an annotation goes through makePolyAssertion with the current env.
    case PreAnnotation(assertionlist) => Annotation(assertionlist map mpa)
    }
  }

  /**
   * Labels and other leading fields are copied unchanged; only the embedded expressions and the
   * contract's substitution are converted.
   */
  def makePolyAssertion(env : Environment, substList: List[Substitution], preassertion: PreAssertion) : Assertion = {def mpe(preexpr: PreExpr) = makePolyExpr(env, substList, preexpr)
  preassertion match {
    case PreCallassert(a) => Callassert(a)
    case PreContractassert(a, b, c, d, e) =>
    {
      val su = makePolySubst(env, substList, e)
      Contractassert(a, b, c, d, su)
    }
    case PreWfinvassert(a, b, c) => { val inv = mpe(b)
    val wfb = mpe(c)
    Wfinvassert(a, inv, wfb)}
    case PreWfassert(a, b) => { val wfb = mpe(b)
    Wfassert(a, wfb) }
    case PreStructassert(a, b) => { val stb = mpe(b)
    Structassert(a, stb) }
    case PreInvassert(a, b) => Invassert(a, mpe(b))
    case PreCutassert(a, b)=> Cutassert(a, mpe(b))
  }
  }

  def makePolySubst(env : Environment, substList: List[Substitution], subst: PreSubstlist): Substlist = {
    def mpe(preexpr: PreExpr) = makePolyExpr(env, substList, preexpr)
    // The pattern destructures the pre-substitution into its variable list and term list.
    val PreSubstlist (a, b) = subst
    // Every left-hand entry must convert to a variable, as the cast requires. The terms are
    // converted in order and paired with the variables by Substlist.
    val ivars = a map (x => mpe(x).asInstanceOf[Xov])
    val iterms = b map mpe
    Substlist(ivars, iterms)
  }

  def makePolyAssign(env : Environment, substList: List[Substitution], preassign: PreAssign) : Assign = {def mpe(preexpr: PreExpr) = makePolyExpr(env, substList, preexpr)
  preassign match {
    case asg@PreAsg(a, b) => { val e1 = mpe(a)
    val e2 = mpe(b)
    // xshift_var_term normalizes e1 := e2 into a variable and a term. When it cannot, orl falls
    // back to the error, which carries the assignment's source location.
    orl ( {val (svar,sterm) = xshift_var_term(e1, e2)
    Asg(svar, sterm)},
      throw Parsererror(List(prettyprint.lformat("Could not normalize ~A := ~A (modification operations missing)", e1, e2)), asg.location)) }
    // Random and choose assignments need their target to convert to a variable.
    case PreRasg(a) => { val xov = mpe(a.asInstanceOf[PreExpr])
    Rasg(xov.asInstanceOf[kiv.expr.Xov]) }
    case PreCasg(a, b) => { val x = mpe(a.asInstanceOf[PreExpr])
    val e = mpe(b)
    Casg(x.asInstanceOf[kiv.expr.Xov], e) }
  }
  }

  /**
   * @param env maps the PrePolyXovs in scope to their types
   * @param vdecl the declared variable may be a PrePolyXov, which is then added to the
   *              environment with the type of its initial value
   * @return the new Environment and the Vdecl with a Xov
   */
  def makePolyVdecl (env: Environment, substList: List[Substitution], vdecl: PreVdecl): (Environment,Vdecl) =  {
    vdecl match {
      case vd@PreVardecl(pxov,pexpr) =>
        val newXov = pxov
        // The initial value is converted in the old env, so the variable being declared is not
        // visible in its own initializer.
        val e = makePolyExpr(env,substList,pexpr)
        val (newenv,x) = newXov match {
          // A concretely typed variable keeps its own type and leaves env unchanged.
          case PreXov(xov) => (env,xov)
          case pxov: PrePolyXov => {
            val polyxovsym = pxov.polyxovsym
            // The polymorphic variable is bound to the pretype of its initializer's type, so later
            // uses resolve to that type. If the initializer has type T, env now maps the variable
            // to T's pretype.
            val newenv = env + (pxov -> e.typ.typetopretype)
            val flex  = polyxovsym.name.charAt(0).isUpper
            (newenv,Xov(polyxovsym, e.typ, flex))
          }
        }
        (newenv,vdlconstrs.mkvardecl(x,e))
      case PreRvardecl(pxov) =>
      // A random declaration adds nothing to env, so a polymorphic variable declared this way must
      // already be bound.
      val newXov = makePolyExpr(env, substList, pxov.asInstanceOf[PreExpr])
        (env, Rvardecl(newXov.asInstanceOf[Xov]))
    }
  }

  def makePolyVdl (env: Environment, substList: List[Substitution], vdlist: List[PreVdecl]): (Environment,List[Vdecl]) = {
    var newEnv = env
    var resultList: List[Vdecl] = Nil
    // each declaration sees the environment extended by the previous ones
    vdlist foreach (vdecl => {
      val (newEnv2, vd) = makePolyVdecl(newEnv, substList, vdecl)
      newEnv = newEnv2
      // Prepending keeps each step constant time, and the final reverse restores declaration
      // order: [d1, d2] accumulates as [d2', d1'] and is returned as [d1', d2'].
      resultList = vd :: resultList
    })
    (newEnv, resultList.reverse)
  }

  /**
   * Replaces the PrePolyXovs of the pattern expression by Xovs typed via env and substList.
   */
  def makePolyPatExpr (env:Environment, substList: List[Substitution], preexpr: PrePatExpr): PatExpr = {
    def mpe(preexpr: PrePatExpr) = makePolyPatExpr(env, substList, preexpr)
    preexpr match {
      // Pattern forms recurse through mpe. Binder variable lists go through makePolyPatVl, which
      // also accepts list metavariables.
      case PrePatAp(pe,pel,_) => {
        val newExprList = pel map mpe
        patconstrs.mkpatap(mpe(pe),newExprList)
      }
      case PrePatLambda(pxl,pe,_) => patconstrs.mkpatlambda(makePolyPatVl(env,substList,pxl),mpe(pe))
      case PrePatAll(pxl,pe) => patconstrs.mkpatall(makePolyPatVl(env,substList,pxl), mpe(pe))
      case PrePatEx(pxl,pe) => patconstrs.mkpatex(makePolyPatVl(env,substList,pxl), mpe(pe))
      case PrePatStar(a) => patconstrs.mkpatstar(mpe(a))
      case PrePatPrime(a) => patconstrs.mkpatprime(mpe(a))
      case PrePatDprime(a) => patconstrs.mkpatdprime(mpe(a))
      case PrePatUnless(a, b) =>
        val fma1 = mpe(a)
        val fma2 = mpe(b)
        patconstrs.mkpatunless(fma1, fma2)
      case PrePatUntil(a, b) =>
        val fma1 = mpe(a)
        val fma2 = mpe(b)
        patconstrs.mkpatuntil(fma1, fma2)
      case PrePatSustains(a, b) =>
        val fma1 = mpe(a)
        val fma2 = mpe(b)
        patconstrs.mkpatsustains(fma1, fma2)
      case PrePatTlprefix(a, b) =>
        val fma1 = mpe(a)
        val fma2 = mpe(b)
        patconstrs.mkpattlprefix(fma1, fma2)
      case PrePatAlw(a) => patconstrs.mkpatalw(mpe(a))
      case PrePatEv(a) => patconstrs.mkpatev(mpe(a))
      case PrePatSnx(a) => patconstrs.mkpatsnx(mpe(a))
      case PrePatWnx(a) => patconstrs.mkpatwnx(mpe(a))
      case PrePatPall(a) => patconstrs.mkpatpall(mpe(a))
      case PrePatPex(a) => patconstrs.mkpatpex(mpe(a))
      // The program part of a pattern is converted by makePolyPatProg with the same env.
      case PrePatVarprogexpr(a,b) => patconstrs.mkpatvarprogexpr(makePolyPatVl(env,substList,a), makePolyPatProg(env,substList,b))
      case PrePatRgbox(a, b, c, d, e, f) => val v = makePolyPatVl(env,substList,a)
        val r = mpe(b)
        val g = mpe(c)
        val inv = mpe(d)
        val p = makePolyPatProg(env,substList, e)
        val phi = mpe(f)
        patconstrs.mkpatrgbox(v, r, g, inv, p, phi)
      case PrePatRgdia(a, b, c, d, e, f) => val v = makePolyPatVl(env,substList,a)
        val r = mpe(b)
        val g = mpe(c)
        val inv = mpe(d)
        val p = makePolyPatProg(env,substList, e)
        val phi = mpe(f)
        patconstrs.mkpatrgdia(v, r, g, inv, p, phi)
      case PrePatSdia(a, b) => val p = makePolyPatProg(env,substList, a)
        val e = mpe(b)
        patconstrs.mkpatsdia(p, e)
      case PrePatDia(a, b) => val p = makePolyPatProg(env,substList, a)
        val e = mpe(b)
        patconstrs.mkpatdia(p, e)
      case PrePatBox(a, b) => val p = makePolyPatProg(env,substList, a)
        val e = mpe(b)
        patconstrs.mkpatbox(p, e)
      // Concretely typed variables pass through unchanged.
      case PreXov(x) => x
      // Polymorphic variables are resolved exactly as in makePolyExpr: they must be bound in env,
      // and all substitutions must agree.
      case px: PrePolyXov => {
        if (!env.contains(px))
          throw Parsererror(List(prettyprint.lformat("The Environment does not contain the PolyXov ~A",px)))
        val polyxovsym = px.polyxovsym
        val tyList = substList map (subst =>
          orl(ApplySubstitution.applySubstComplete(env (px))(subst),
            throw Parsererror(List(prettyprint.lformat("The result type of ~A still contains PreSysTyOv's",px))))
          )
        if (tyList forall (pt => pt == tyList.head)){
          val flex = (polyxovsym.name.charAt(0).isUpper)
          Xov(polyxovsym,pretypetotype(tyList.head),flex)
        } else
          throw Parsererror(List(prettyprint.lformat("Multiple possible types for ~A: {~{~A~^,~% ~}}",px,tyList.distinct map (_.pp_pretype))))
      }
      case pax: PreAnyXov =>
        throw Parsererror(List(prettyprint.lformat("Illegal expr ~A",pax)))
      // Unlike makePolyExpr, this case builds no new Op. It returns the existing candidate from
      // oplist whose type equals the resolved pretype.
      case po: PreOp =>
        val tyList = substList map (subst =>
          orl(ApplySubstitution.applySubstComplete(po.stv)(subst),
            throw Parsererror(List(prettyprint.lformat("The result type of ~A still contains PreSysTyOv's",po))))
          )
        if (tyList exists (pt => pt != tyList.head)) {
          throw Parsererror(List(prettyprint.lformat("Multiple possible types for ~A: {~{~A~^,~% ~}}",po,tyList.distinct map (_.pp_pretype))))
        } else {
          val okOpList = po.oplist filter (op => op.typ.typetopretype == tyList.head)
          // Exactly one candidate must match. With none, a type error lists all candidate types;
          // with two or more, the operation is reported as ambiguous.
          if(okOpList.length != 1)
            if(okOpList.length == 0)
              throw Parsererror(List(prettyprint.lformat("Type error: Operation ~A should have type ~A, but has possible types {~{~A~^,~% ~}}",
                po.opsym.name, tyList.head.pp_pretype, po.oplist map (_.typ))))
            else
              throw Parsererror(List(prettyprint.lformat("Illegal operation ~A: may be several expressions of type ~A",
                po, tyList.head.pp_pretype)))
          else
            okOpList.head
        }
      case PreNumstring(a, b) => exprconstrs.mknumstring(a, b)
      case pn: PreNumint =>
        val tyList = substList map (subst =>
          orl(ApplySubstitution.applySubstComplete(pn.stv)(subst),
            throw Parsererror(List(prettyprint.lformat("The result type of ~A still contains PreSysTyOv's",pn))))
          )
        if(! (tyList forall (x => x == tyList.head)))
          throw Parsererror(List(prettyprint.lformat("Multiple possible types for ~A: {~{~A~^,~% ~}}",pn, tyList.distinct map (_.pp_pretype))))

        exprconstrs.mknumint(pn.numint, pretypetotype(tyList.head))
      case PreLaststep() => Laststep
      case PreBlocked() => Blocked
      // Pattern forms not listed above end here with a not-implemented error.
      case _ => throw kiv.basic.Parsererror(List(prettyprint.lformat("Expr ~A not implemented", preexpr)))
    }
  }

  /**
   * Converts a pattern program recursively. Concrete subprograms wrapped in PrePatCP go through
   * makePolyProg, and everything else stays in pattern form.
   */
  def makePolyPatProg (env: Environment, substList:List[Substitution], preprog : PrePatProg) : PatProg = {
    def map(preassign: PrePatAssign) = makePolyPatAssign(env: Environment, substList:List[Substitution], preassign: PrePatAssign)
    def mpe(prepatexpr: PrePatExpr) = makePolyPatExpr(env: Environment, substList:List[Substitution], prepatexpr: PrePatExpr)
    def mpp(preprogram: PrePatProg) = makePolyPatProg(env: Environment, substList:List[Substitution], preprogram: PrePatProg)
    preprog match {
      case PrePatCP(p) => PatCP(makePolyProg(env, substList,p))
      case PrePatComp(a, b) =>
      {
        val p1 = mpp(a)
        val p2 = mpp(b)
        patconstrs.mkpatcomp(p1, p2)
      }
      // The three-part parallel assignment keeps the metavariable from b unchanged between the
      // converted assignment lists before and after it.
      case PrePatParasg3(a,b,c) => { val a1 = a map map
      val mv = b.parasgmv
      val a2 = c map map
     patconstrs.mkpatparasg3(a1, mv, a2) }
      case PrePatParasg1(a) => { patconstrs.mkpatparasg1(a map map) }
      case PrePatIf(a, b, c) => { val e = mpe(a)
      val p1 = mpp(b)
      val p2 = mpp(c)
      patconstrs.mkpatif(e, p1, p2) }
      case PrePatItlif(a, b, c) => { val e = mpe(a)
      val p1 = mpp(b)
      val p2 = mpp(c)
      patconstrs.mkpatitlif(e, p1, p2) }
      case PrePatWhile(a, b) => { val e = mpe(a)
      val p = mpp(b)
      patconstrs.mkpatwhile(e, p) }
      case PrePatItlwhile(a, b) => { val e = mpe(a)
      val p = mpp(b)
      patconstrs.mkpatitlwhile(e, p) }
      case PrePatLoop(a, b) => { val e = mpe(b)
      val p = mpp(a)
      patconstrs.mkpatloop(p, e) }
      // As in makePolyProg, the embedded constructor builds the parallel pattern from the four
      // converted parts.
      case AnyPrePatPar(l1, p1, l2, p2, constr) => val l1res = mpe(l1)
      val p1res = mpp(p1)
      val l2res = mpe(l2)
      val p2res = mpp(p2)
      constr(l1res, p1res, l2res, p2res)
      // The parameter lists are converted as patterns, and the mode of the assembled list must
      // match the procedure's mode.
      case PrePatCall(proc, PrePatApl(pevalpl, pevarpl, peoutpl)) => {
        val avalps = pevalpl map mpe
        val avarps = pevarpl map mpe
        val aoutps = peoutpl map mpe
        val apl = patconstrs.mkpatapl(avalps, avarps, aoutps)
        if(proc.mode != apl.mode) throw Parsererror(List(prettyprint.lformat("mode of procedure ~A~%~A~%~\n              is not equal to mode of actual parameter list ~%~A", proc, proc.mode, apl.mode)))
        else
          PatCall(proc, apl)
      }
      // Parameters of a precall are plain PreExprs, converted by makePolyExpr and assembled by
      // progconstrs.mkapl, as in makePolyProg.
      case PrePrecall(procsym, preapl) => {
        val avalps = preapl.value_parameters map (makePolyExpr(env, substList, _))
        val avarps = preapl.variable_parameters map (makePolyExpr(env, substList, _))
        val aoutps = preapl.return_parameters map (x => makePolyExpr(env, substList, x.asInstanceOf[PreExpr]))
        val apl = progconstrs.mkapl(avalps, avarps, aoutps)
        Precall(procsym, apl)
      }
      case PrePatBcall(proc, PrePatApl(pevalpl, pevarpl, peoutpl), expr) => {
        val avalps = pevalpl map mpe
        val avarps = pevarpl map mpe
        val aoutps = peoutpl map mpe
        val apl = patconstrs.mkpatapl(avalps, avarps, aoutps)
        if(proc.mode != apl.mode) throw Parsererror(List(prettyprint.lformat("mode of procedure ~A~%~A~%~\n              is not equal to mode of actual parameter list ~%~A", proc, proc.mode, apl.mode)))
        else {
          // Errors from converting the bound are rethrown with the nat-sort message, and the
          // original error is kept as cause.
          try {
            PatBcall(proc, apl, mpe(expr))
          } catch {
            case err : Parsererror => throw Parsererror(List(prettyprint.lformat("~A is not a term of sort nat in bounded call", expr)), cause = err)
          }
        }
      }
      // Unlike the non-pattern conversion, the choose pattern keeps both branches; no Abort check
      // selects a short form.
      case PrePatChoose(a, b, c, d) => val a1 = makePolyPatVl(env, substList, a)
      val b1 = mpe(b)
      val p1 = mpp(c)
      val p2 = mpp(d)
      PatChoose(a1, b1, p1, p2)
      case PrePatForall(a, b, c) => val av = makePolyPatVl(env, substList, a)
      val e = mpe(b)
      val p = mpp(c)
      PatForall(av, e, p)
      // The declarations extend env for the pattern body only.
      case PrePatVblock(pvdl, ppat) => val (newEnv1,vds1) = makePolyPatVdl(env,substList,pvdl)
      val p = makePolyPatProg(newEnv1, substList, ppat)
      PatVblock(vds1, p)
      case PrePblocked() => Pblocked
      case PrePatPstar(a) => PatPstar(mpp(a))
      case PrePatWhen(a) => PatWhen(mpp(a))
      case PrePatRpar(a, b) => { val p1 = mpp(a)
      val p2 = mpp(b)
      PatRpar(p1, p2) }
      case PrePatSpar(a, b) => { val p1 = mpp(a)
      val p2 = mpp(b)
      PatSpar(p1, p2) }
      case PrePatApar(a, b) => { val p1 = mpp(a)
      val p2 = mpp(b)
      PatApar(p1, p2) }
      case PrePatAwait(a) => PatAwait(mpe(a))
      case PrePatBreak(a, b) => { val p = mpp(a)
      val e = mpe(b)
      PatBreak(p, e) }
      case PrePatPor(a, b) => { val p1 = mpp(a)
      val p2 = mpp(b)
      PatPor(p1, p2) }
      case PrePatAtom(a) => PatAtom(mpp(a))
      case PrePatExprprog(a) => PatExprprog(mpe(a))
      // Annotations inside patterns hold ordinary assertions and are converted with
      // makePolyAssertion.
      case PreAnnotation(assertionlist) => Annotation(assertionlist map (makePolyAssertion(env, substList, _)))
    }
  }

  def makePolyPatAssign (env:Environment, substList:List[Substitution], preassign : PrePatAssign) : PatAssign = {
    def mpe(preexpr: PrePatExpr) = makePolyPatExpr(env, substList, preexpr)
    preassign match {
      case asg@PrePatAsg(a, b) => val e1 = mpe(a)
      val e2 = mpe(b)
      // xshift_patvar_term normalizes the converted sides into a pattern variable and a term. When
      // it cannot, orl falls back to an error carrying the source location.
      orl ( {val (svar,sterm) = e1.xshift_patvar_term(e2)
            PatAsg(svar, sterm)},
        throw Parsererror(List(prettyprint.lformat("Could not normalize ~A := ~A (modification operations missing)", e1, e2)), asg.location))
      case PrePatRasg(a) => val e1 = mpe(a)
      // The target of a random assignment must convert to something that is both a pattern
      // expression and a variable, as the cast requires.
      PatRasg(e1.asInstanceOf[PatExpr with Xov])
      case PrePatCasg(a, b) =>
        val x = mpe(a)
        val e = mpe(b)
      // The target of a choose assignment must likewise convert to a pattern that is a variable.
      PatCasg(x.asInstanceOf[PatExpr with Xov], e)
    }
  }

  def makePolyPatVl (env : Environment, substList : List[Substitution], vl: PrePatVl) : PatVl = {
    // Vl1 converts a flat list, and Vl3 keeps its list metavariable between two converted lists. A
    // bare PreVlmv returns its metavariable as the whole variable list.
    vl match {
      case PrePatVl1(a) =>
        patconstrs.mkpatvl1(a map (makePolyPatExpr(env, substList, _)))
      case PrePatVl3(a: List[PrePatExpr], mv: PreVlmv, b: List[PrePatExpr]) =>
        patconstrs.mkpatvl3(a map (makePolyPatExpr(env, substList, _)), mv.vlmv, b map (makePolyPatExpr(env, substList, _)))
      case PreVlmv(mv: kiv.expr.Vlmv) =>
        mv
    }
 }
  /**
   * @param env maps the PrePolyXovs in scope to their types
   * @param vdecl the declared variable may be a PrePolyXov, which is then added to the
   *              environment with the type of its initial value
   * @return the new Environment and the PatVdecl
   */
  def makePolyPatVdecl (env: Environment, substList: List[Substitution], vdecl: PrePatVdecl): (Environment,PatVdecl) =  {
    def mpe(preexpr: PrePatExpr) = makePolyPatExpr(env, substList, preexpr)
    vdecl match {
      case PrePatVardecl(pxovpatvar,pexpr) =>
        // The initializer is converted in the old env, so the declared variable cannot appear in
        // it.
        val e = mpe(pexpr)
        val (newenv,x) = pxovpatvar match {
          case pxov: PrePolyXov => {
            val polyxovsym = pxov.polyxovsym
            // The polymorphic variable is bound in env to the pretype of the initializer's type,
            // just as in makePolyVdecl.
            val newEnvTup = env + (pxov -> e.typ.typetopretype)
            val flex  = polyxovsym.name.charAt(0).isUpper
            (newEnvTup, Xov(polyxovsym, e.typ, flex))
          }
          // Any non-polymorphic variable pattern is converted with the old env and does not extend
          // it.
          case xov  => {
            val x = mpe(xov)
            (env,x)
          }
        }
        (newenv,patconstrs.mkpatvardecl(x,e))
      case PrePatRvardecl(pxov) =>
        // A random declaration leaves env unchanged.
        val newXov = mpe(pxov)
        (env, PatRvardecl(newXov))
    }
  }

  def makePolyPatVdl (env: Environment, substList: List[Substitution], vdl: PrePatVdl): (Environment, PatVdl) = {
    vdl match {
      case PrePatVdl1(a) =>
        // The fold threads env through the declarations, so each one is converted in the env
        // produced by the ones before it. Results are prepended and reversed at the end.
        val (env1, patvdecls2) = a.foldLeft((env,Nil: List[PatVdecl]))((env1pvd, pvd) => {
          val (env1, patvdecls) = env1pvd
          val (env2, vd)        = makePolyPatVdecl(env1, substList, pvd)
          (env2, vd::patvdecls)
        })
        (env1, PatVdl1(patvdecls2.reverse))
      case PrePatVdl3(a, vdlmv: PreVdlmv, b) =>
        // a and b are folded as one list, so declarations in b see those in a. The reversed
        // results are split back by a.length: with 2 declarations in a and 3 in b, the first 2 go
        // before the metavariable and the last 3 after it. The metavariable adds nothing to env.
        val (env1, patvdecls2) = List.concat(a, b).foldLeft((env, Nil:List[PatVdecl]))((env1pvd, pvd) => {
          val (env1, patvdecls) = env1pvd
          val (env2, vd)        = makePolyPatVdecl(env1, substList, pvd)
          (env2, vd::patvdecls)
        })
       (env1, PatVdl3(patvdecls2.reverse.take(a.length),vdlmv.vdlmv,patvdecls2.reverse.drop(a.length)))
      // A bare declaration-list metavariable is returned as the whole list and leaves env
      // unchanged.
      case PreVdlmv(mv) =>
        (env, mv)
    }
  }
}
