package kiv.simplifier

import kiv.expr.{Expr, formulafct}
import kiv.printer.prettyprint.lformat
import kiv.proof.Fmainfo
import kiv.util.primitive.{make_list, smapcar}

import scala.concurrent.duration.Duration
import scala.concurrent.{Await, ExecutionContext, ExecutionContextExecutor}

/**
  *
  * state-based part of the new simplifier
  *
  * can be used for sequential and parallel execution of simplification
  *
  */

case class SimpAllEnvNew (todo_strseq: Structseq,
                          todo_antinfos: List[Fmainfo],
                          todo_sucinfos: List[Fmainfo],
                          done_strseq: Structseq,
                          done_antinfos: List[Fmainfo],
                          done_sucinfos: List[Fmainfo],
                          indhypp : Boolean,
                          level: Int,
                          usedenv: SimpUsedEnv)
{
  /**
   * Formula infos exist only for dl formulas: one per formula, in the same order as the antdls and
   * sucdls they belong to.
   */
  def todoInfos() : (List[Fmainfo],List[Fmainfo]) = (todo_antinfos, todo_sucinfos)
  def doneInfos() : (List[Fmainfo],List[Fmainfo]) = (done_antinfos, done_sucinfos)

  /**
   * add side formulas from todo and done structseq
   */
  def get_sidefmas : Structseq = {
    todo_strseq.append_strseq(done_strseq)
  }

  def print() : Unit = {
    println("SimpAllEnvNew(")
    println("  Todo(")
    if(!todo_strseq.anteqs.isEmpty)   println(s"    AntEq  : ${todo_strseq.anteqs.mkString(", ")}")
    if(!todo_strseq.suceqs.isEmpty)   println(s"    SucEq  : ${todo_strseq.suceqs.mkString(", ")}")
    if(!todo_strseq.antpreds.isEmpty) println(s"    AntPred: ${todo_strseq.antpreds.mkString(", ")}")
    if(!todo_strseq.sucpreds.isEmpty) println(s"    SucPred  : ${todo_strseq.sucpreds.mkString(", ")}")
    println("  )")
    println("  Done(")
    if(!done_strseq.anteqs.isEmpty)   println(s"    AntEq  : ${done_strseq.anteqs.mkString(", ")}")
    if(!done_strseq.suceqs.isEmpty)   println(s"    SucEq  : ${done_strseq.suceqs.mkString(", ")}")
    if(!done_strseq.antpreds.isEmpty) println(s"    AntPred: ${done_strseq.antpreds.mkString(", ")}")
    if(!done_strseq.sucpreds.isEmpty) println(s"    SucPred  : ${done_strseq.sucpreds.mkString(", ")}")
    println("  )")
    println(")")
  }
}

object SimpAllEnvNew {
  def init_simpallenv(todo_strseq: Structseq, todo_antinfos: List[Fmainfo], todo_sucinfos: List[Fmainfo], used: SimpUsedEnv, first_round: Boolean, indhypp : Boolean):SimpAllEnvNew = {
    SimpAllEnvNew(todo_strseq,todo_antinfos,todo_sucinfos,Structseq.empty_strseq,List[Fmainfo](),List[Fmainfo](),indhypp,1,used)
  }

  def rec_simpallenv(todo_strseq: Structseq, used: SimpUsedEnv):SimpAllEnvNew = {
    // Level 2 only processes equations and predicates, so no dl formula is ever popped and no
    // formula infos are needed.
    SimpAllEnvNew(todo_strseq,List[Fmainfo](),List[Fmainfo](),Structseq.empty_strseq,List[Fmainfo](),List[Fmainfo](),false,2,used)
  }
  /**
   * if goal is an indhyp (indhypp is true), try to simplify it with the side formulas only
   */
  def simplify_indhyp(state : SimpAllEnvNew) : SimpAllEnvNew = {
    val save_simpp = state.usedenv.simplified
    // Reset so the flag shows only what this step changed; the old value is ORed back in at the
    // end.
    state.usedenv.simplified=false

    var new_state = state
    // Requires a non-empty antdls; the hypothesis is the last one.
    val ih = new_state.todo_strseq.antdls.last
    new_state = new_state.copy(todo_strseq=new_state.todo_strseq.copy(antdls=new_state.todo_strseq.antdls.init))

    val ihs = ih.split_conjunction
    val simpihs = smapcar(
      (one_ih: Expr) => if(!(one_ih.app && one_ih.fct.xovp)) one_ih
      else {
        val sidefmas = new_state.get_sidefmas
        val simpExpEnv = new_expenv(sidefmas,true)(new_state)
        val phi1=simpExpEnv.simplify_expr0_toplevel(one_ih,Nil)
        // null means the simplifier could not change the conjunct.
        if(phi1 == null) one_ih
        else {
          new_state.usedenv.setSimplified
          phi1
        }
      } ,ihs)
    // The hypothesis becomes the only antecedent dl in done, rebuilt as a conjunction only if some
    // conjunct changed.
    new_state = new_state.copy(done_strseq = new_state.done_strseq.copy(antdls =
      List(if(new_state.usedenv.simplified) formulafct.mkrawconjunction(simpihs) else ih) ))
    new_state.usedenv.simplified=save_simpp || new_state.usedenv.simplified

    new_state
  }

  /**
   * simplify all formulas
   */
  def simplify_all_fmas(state : SimpAllEnvNew): (Okstructseq,(List[Fmainfo],List[Fmainfo])) = {
    var new_state = if(state.indhypp) simplify_indhyp(state) else state
    // Futures work on copies of the used environment, so the final state's environment is written
    // back into this original one.
    val originalUsedEnv = state.usedenv
    var result:Option[Okstructseq] = None
    // A round that simplified a formula but left work yields None, and the next round starts from
    // that round's state.
    while(result.isEmpty)
    {
      if(globalsimpopts.simp_debug) println(lformat("SCALARewriting [level ~A]~%[todo] ~A~%[done] ~A~%~%",new_state.level,new_state.todo_strseq.zpp,new_state.done_strseq.zpp))
      val simpRes = simplifyAllFmasParallel(new_state)
      result = simpRes._1
      new_state = simpRes._2
      if(result.isDefined){
        originalUsedEnv.writeback(new_state.usedenv)
      }
    }
    (result.get,new_state.doneInfos())
  }

  def simplify_all_fmas_rec(state : SimpAllEnvNew): Okstructseq = {
    simplify_all_fmas(state)._1
  }

  /**
   * simplifyAllFmasSequential executes the simplification sequentially
   * simplifyAllFmasParallel executes the simplification in parallel
   */
  def simplifyAllFmasSequential(state : SimpAllEnvNew): (Option[Okstructseq], SimpAllEnvNew) = {
    // Same contract as simplifyAllFmasParallel: a failed formula also yields None, with that
    // formula moved to done.
    val (simpRes,newState) = simplifyAllFmas_StateBased(state)
    simpRes match{
      case SuccessfulFinishedSimplification(res) => (res,newState)
      case SuccessfulUnfinishedSimplification => (None,newState)
      case UnsuccessfulSimplification => (None,newState)
    }
  }

  implicit val executionContext: ExecutionContextExecutor =  ExecutionContext.global
  //const values for the number of futures and the timeout
  val poolSize : Int = 8
  /**
   * Infinite timeout: Await blocks until the head future completes.
   */
  val timeOut = Duration.Inf

  /**
   * Speculative: every future after the first starts from the state that results if all earlier
   * formulas fail to simplify. Results are read strictly in pool order, so a result is used only
   * once all earlier formulas really failed.
   */
  def simplifyAllFmasParallel(firstState : SimpAllEnvNew): (Option[Okstructseq], SimpAllEnvNew) = {
    // fill the initial pool of futures
    val futuresAndState = createFutures(poolSize)(firstState)
    var actualState = firstState
    var lastState = futuresAndState._2
    var pool = futuresAndState._1
    var ret:Option[(Option[Okstructseq], SimpAllEnvNew)] = None
    while(ret.isEmpty) {
      if(pool.isEmpty) {// no more futures todo
        ret = Some((Some(actualState.done_strseq), actualState))
      }else{
        val (simpResult, newState) = Await.result(pool.head, timeOut) //wait for first futures to be completed
        actualState = newState
        simpResult match{
          // Any success ends the round; the remaining futures assumed failure of the head formula,
          // so their results are not used.
          case SuccessfulFinishedSimplification(res) => {ret = Some((res, actualState));}
          case SuccessfulUnfinishedSimplification => ret = Some((None,actualState))
          case UnsuccessfulSimplification => { // simplification of first future was not successful
            // The head's failure state is exactly the start state of the next future, so the tail
            // stays valid and is refilled from lastState.
            val newFuturesAndState = createFutures(poolSize,if(pool.size>1) pool.tail else Nil)(lastState) // remove first future and create a new future
            lastState = newFuturesAndState._2
            pool = newFuturesAndState._1
          }
        }
      }
    }
    ret.get
  }

  /**
   * creates as many futures as needed to obtain nr futures
   * the futures will simplify the state successively
   * futs are the already created futures
   * returns the new future list and the latest state
   */
  def createFutures(nr: Int, futs : List[CancellableFuture[(SimplificationResult,SimpAllEnvNew)]] = Nil)(state : SimpAllEnvNew)
  : (List[CancellableFuture[(SimplificationResult,SimpAllEnvNew)]],SimpAllEnvNew) = {
    var curFuts = futs
    var curState = state
    if(curFuts.length < nr && nr != 0) {
      // skip parts and create futures to be able to parallelize after skipping some parts
      while (curFuts.length < nr) {
        // Each future gets its own used environment, because simplification mutates it, for
        // example through setSimplified.
        val stateCopy = curState.copy(usedenv = curState.usedenv.copy()) //own used environment for future
        curFuts = curFuts :+ CancellableFuture(simplifyAllFmas_StateBased(stateCopy)) // create future that works on own stateCopy
        // Advances past the future's formula as if it failed; that state is where the next future
        // starts. Skipped from curState, whose used environment no future changes, so the next
        // future's copy doesn't depend on how far the running one has got.
        skip(curState) match {
          case None => return (curFuts,curState)
          case Some(s) => {
            curState = s.copy(usedenv = s.usedenv.copy()) // copy to own used environment for next future (requires that skip hasn't done it)
          }
        }
      }
    }
    (curFuts,curState)
  }

  /**
   * top level simplification function which invokes simplifyExpr_StateBased
   * returns
   * 1. simplification result
   * 2. updated state
   */
  def simplifyAllFmas_StateBased(state : SimpAllEnvNew)
  : (SimplificationResult, SimpAllEnvNew) = {
    val nextPart = nextPartToSimplify(state)
    if (nextPart.isDefined) {
      return simplifyExpr_StateBased(nextPart.get)(state)
    } else {
      // Nothing left to do, so the done formulas are the result.
      val strSeqRes: Option[Okstructseq] = Some(state.done_strseq)
      return (SuccessfulFinishedSimplification(strSeqRes), state)
    }
  }

  /**
   * checks which is the next formula type to simplify or if no further simplification is needed
   */
  def nextPartToSimplify(state : SimpAllEnvNew)
  : Option[StructSeqPart] = {
    if (!state.todo_strseq.anteqs.isEmpty) return Some(AntEq)
    if (!state.todo_strseq.suceqs.isEmpty) return Some(SucEq)
    if (!state.todo_strseq.antpreds.isEmpty) return Some(AntPred)
    if (!state.todo_strseq.sucpreds.isEmpty) return Some(SucPred)
    // Levels other than 1 only process equations and predicates.
    if (state.level != 1) return None
    if (!state.todo_strseq.antothers.isEmpty) return Some(AntOther)
    if (!state.todo_strseq.sucothers.isEmpty) return Some(SucOther)
    if (!state.todo_strseq.antdls.isEmpty) return Some(AntDl)
    if (!state.todo_strseq.sucdls.isEmpty) return Some(SucDl)
    None
  }

  /**
   * simplify expressions of the given StructSeqPart type
   */
  def simplifyExpr_StateBased(structSeqPart : StructSeqPart)
                             (state : SimpAllEnvNew)
  : (SimplificationResult, SimpAllEnvNew) = structSeqPart match {
    case AntEq   => simplifyExpr(() => state.todo_strseq.pop_anteq, e => state.done_strseq.push_anteq(e), "eq", antp = true, dlp = false)(state)
    case SucEq   => simplifyExpr(() => state.todo_strseq.pop_suceq, e => state.done_strseq.push_suceq(e), "eq", antp = false, dlp = false)(state)
    case AntPred => simplifyExpr(() => state.todo_strseq.pop_antpred, e => state.done_strseq.push_antpred(e), "pred", antp = true, dlp = false)(state)
    case SucPred => simplifyExpr(() => state.todo_strseq.pop_sucpred, e => state.done_strseq.push_sucpred(e), "pred", antp = false, dlp = false)(state)
    case AntOther => simplifyExpr(() => state.todo_strseq.pop_antother, e => state.done_strseq.push_antother(e), "other", antp = true, dlp = false)(state)
    case SucOther => simplifyExpr(() => state.todo_strseq.pop_sucother, e => state.done_strseq.push_sucother(e), "other", antp = false, dlp = false)(state)
    case AntDl => simplifyExpr(() => state.todo_strseq.pop_antdl, e => state.done_strseq.push_antdl(e), "dl", antp = true, dlp = true)(state)
    case SucDl => simplifyExpr(() => state.todo_strseq.pop_sucdl, e => state.done_strseq.push_sucdl(e), "dl", antp = false, dlp = true)(state)
  }

  // pulls the next formula, simplifies it and computes the next state
  private def simplifyExpr(pullFunc: () => (Expr, Structseq), pushFunc: Expr => Structseq, typ: String, antp: Boolean, dlp: Boolean)
                          (state: SimpAllEnvNew)
  : (SimplificationResult, SimpAllEnvNew) = {
    val (phi, newStructSeq) = pullFunc()
    var newState = state.copy(todo_strseq = newStructSeq)
    val sidefmas = newState.get_sidefmas
    val simpExpEnv = new_expenv(sidefmas, antp)(newState)
    // true or false where a dl formula stands (a rule reduced the formula to its postcondition) is
    // sorted as a simplified formula: it closes the goal or drops out
    val phi11 = if (dlp && (phi.truep || phi.falsep)) phi else simpExpEnv.simplify_expr0_toplevel(phi, Nil)
    // remove fma infos
    val todoInfo: Fmainfo = if (dlp) if (antp) {
      val i = newState.todo_antinfos.head; newState = newState.copy(todo_antinfos = newState.todo_antinfos.tail); i
    } else {
      val i = newState.todo_sucinfos.head; newState = newState.copy(todo_sucinfos = newState.todo_sucinfos.tail); i
    } else Fmainfo.default_fmainfo

    if (phi11 == null) if (globalsimpopts.simp_debug) println(lformat("SCALA:simplify-all-fmas-par: case ~A-~A: could not simplify ~A~%", if (antp) "ant" else "suc", typ, phi))

    // The formula moves to done unchanged, just as skip would move it.
    if (phi11 == null) {
      (UnsuccessfulSimplification, nextStateForFailedSimplification(phi, pushFunc, todoInfo, antp, dlp)(newState))
    } else {
      simplifyPredicateLogic(phi, typ, antp, dlp, sidefmas, phi11, todoInfo)(newState)
    }
  }

  // By using skip the state is changed such that there won't be a SimplificationResult for the next steps
  // In other words: skip uses the same steps as simplifyAllFmas_StateBased. But it skips simplifyExpr and subsequent steps.
  // See also method nextStateForFailedSimplification.
  def skip(state: SimpAllEnvNew): Option[SimpAllEnvNew] = {
    val stateWithCopiedUsedEnv = state
    nextPartToSimplify(stateWithCopiedUsedEnv).map {
      case AntEq => {
        val (phi, newStructSeq) = stateWithCopiedUsedEnv.todo_strseq.pop_anteq; val new_state = stateWithCopiedUsedEnv.copy(todo_strseq = newStructSeq); nextStateForFailedSimplification(phi, new_state.done_strseq.push_anteq, Fmainfo.default_fmainfo, antp = true, dlp = false)(new_state)
      }
      case SucEq => {
        val (phi, newStructSeq) = stateWithCopiedUsedEnv.todo_strseq.pop_suceq; val new_state = stateWithCopiedUsedEnv.copy(todo_strseq = newStructSeq); nextStateForFailedSimplification(phi, new_state.done_strseq.push_suceq, Fmainfo.default_fmainfo, antp = false, dlp = false)(new_state)
      }
      case AntPred => {
        val (phi, newStructSeq) = stateWithCopiedUsedEnv.todo_strseq.pop_antpred; val new_state = stateWithCopiedUsedEnv.copy(todo_strseq = newStructSeq); nextStateForFailedSimplification(phi, new_state.done_strseq.push_antpred, Fmainfo.default_fmainfo, antp = true, dlp = false)(new_state)
      }
      case SucPred => {
        val (phi, newStructSeq) = stateWithCopiedUsedEnv.todo_strseq.pop_sucpred; val new_state = stateWithCopiedUsedEnv.copy(todo_strseq = newStructSeq); nextStateForFailedSimplification(phi, new_state.done_strseq.push_sucpred, Fmainfo.default_fmainfo, antp = false, dlp = false)(new_state)
      }
      case AntOther => {
        val (phi, newStructSeq) = stateWithCopiedUsedEnv.todo_strseq.pop_antother; val new_state = stateWithCopiedUsedEnv.copy(todo_strseq = newStructSeq); nextStateForFailedSimplification(phi, new_state.done_strseq.push_antother, Fmainfo.default_fmainfo, antp = true, dlp = false)(new_state)
      }
      case SucOther => {
        val (phi, newStructSeq) = stateWithCopiedUsedEnv.todo_strseq.pop_sucother; val new_state = stateWithCopiedUsedEnv.copy(todo_strseq = newStructSeq); nextStateForFailedSimplification(phi, new_state.done_strseq.push_sucother, Fmainfo.default_fmainfo, antp = false, dlp = false)(new_state)
      }
      case AntDl => {
        val (phi, newStructSeq) = stateWithCopiedUsedEnv.todo_strseq.pop_antdl;
        var new_state = stateWithCopiedUsedEnv.copy(todo_strseq = newStructSeq);
        val todoInfo = {
          val i = new_state.todo_antinfos.head;
          new_state = new_state.copy(todo_antinfos = new_state.todo_antinfos.tail);
          i
        }
        nextStateForFailedSimplification(phi, new_state.done_strseq.push_antdl, todoInfo, antp = true, dlp = true)(new_state)
      }
      case SucDl => {
        val (phi, newStructSeq) = stateWithCopiedUsedEnv.todo_strseq.pop_sucdl;
        var new_state = stateWithCopiedUsedEnv.copy(todo_strseq = newStructSeq);
        val todoInfo = {
          val i = new_state.todo_sucinfos.head;
          new_state = new_state.copy(todo_sucinfos = new_state.todo_sucinfos.tail);
          i
        }
        nextStateForFailedSimplification(phi, new_state.done_strseq.push_sucdl, todoInfo, antp = false, dlp = true)(new_state)
      }
    }
  }

  // prepares the state changes for a failed simplification
  def nextStateForFailedSimplification(phi: Expr, push : Expr => Structseq, todoInfo: Fmainfo, antp: Boolean, dlp: Boolean)(state : SimpAllEnvNew) : SimpAllEnvNew= {
    var new_state = state.copy(done_strseq = push(phi))
    if (dlp) { // add fmainfo to done list for dl formulas
      // Infos are prepended, so done info lists are in reverse processing order.
      if (antp) new_state = new_state.copy(done_antinfos = todoInfo :: new_state.done_antinfos)
      else new_state = new_state.copy(done_sucinfos = todoInfo :: new_state.done_sucinfos)
    }
    new_state
  }

  // simplifies the given phi with predicate logic
  def simplifyPredicateLogic(phi: Expr, typ: String, antp: Boolean, dlp: Boolean, sidefmas : Structseq, phi1: Expr, todoInfo: Fmainfo)
                            (state : SimpAllEnvNew)
  : (SimplificationResult, SimpAllEnvNew) = {
    val fmaList: (List[Expr], List[Expr]) = if (antp) (List(phi1), Nil) else (Nil, List(phi1))

    // The simplified formula goes on its own side; free variables of all side formulas are passed
    // along.
    val new_strseq = state.usedenv.simplify_predlogic(fmaList._1, fmaList._2, sidefmas.freevars_strseq, dlp)

    if (globalsimpopts.simp_debug) println(lformat(s"SCALA:simplify-all-fmas-par: case ${if (antp) "ant" else "suc"}-${typ}: simplified ~A to ~A~%", phi, phi1))
    state.usedenv.setSimplified
    new_strseq match {
      case Closed => (SuccessfulFinishedSimplification(Some(new_strseq)), state)
      case structseq: Structseq =>
        (SuccessfulUnfinishedSimplification, add_newstrseq_nonDest(structseq, todoInfo)(state))
    }
  }

  def add_newstrseq_nonDest(new_strseq : Structseq, fmainfo : Fmainfo)(state : SimpAllEnvNew) : SimpAllEnvNew=
  /**
   * takes a structseq and its (given) fmainfo returns from the simplifier
   * formulas that are still todo are added to the todo list
   * the current simplification state is not changed (non destructive)
   */ {
    // Every dl formula produced inherits the info of the formula it came from.
    val new_antinfos = make_list(new_strseq.antdls.length, fmainfo)
    val new_sucinfos = make_list(new_strseq.sucdls.length, fmainfo)
    val againp = !new_strseq.anteqs.isEmpty || !new_strseq.antpreds.isEmpty || !new_strseq.suceqs.isEmpty || !new_strseq.sucpreds.isEmpty
    if (againp)
      state.copy(
        todo_strseq = state.todo_strseq.apprevapp_strseq(state.done_strseq, new_strseq, state.indhypp),
        todo_antinfos = state.todo_antinfos ::: (state.done_antinfos reverse_::: new_antinfos),
        todo_sucinfos = state.todo_sucinfos ::: (state.done_sucinfos reverse_::: new_sucinfos),
        done_strseq = Structseq(List(), List(), List(), if (state.indhypp) List(state.done_strseq.antdls.last) else List(), List(), List(), List(), List()),
        done_antinfos = List(), done_sucinfos = List())
    else  state.copy(
      todo_strseq = Structseq(state.todo_strseq.anteqs,
        state.todo_strseq.antpreds,
        state.todo_strseq.antothers ::: new_strseq.antothers,
        state.todo_strseq.antdls ::: new_strseq.antdls,
        state.todo_strseq.suceqs,
        state.todo_strseq.sucpreds,
        state.todo_strseq.sucothers ::: new_strseq.sucothers,
        state.todo_strseq.sucdls ::: new_strseq.sucdls),
      todo_antinfos = state.todo_antinfos ::: new_antinfos,
      todo_sucinfos = state.todo_sucinfos ::: new_sucinfos,
      done_strseq = state.done_strseq,
      done_antinfos = state.done_antinfos, done_sucinfos = state.done_sucinfos)
  }

  def new_expenv(sidefmas: Structseq, antp: Boolean)(state : SimpAllEnvNew): SimpExpEnv =
    SimpExpEnv(sidefmas, antp, true, true, true, state.level, state.usedenv)

}
