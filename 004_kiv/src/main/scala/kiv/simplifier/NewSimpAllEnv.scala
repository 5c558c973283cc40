package kiv.simplifier

import kiv.expr._
import kiv.util.primitive._
import kiv.printer.prettyprint._

import scala.annotation.tailrec

object NewSimpAllEnv {
  /**
   * Level 1 is the only level at which simplify_all_fmas also works off the others and dl groups,
   * not just equations and predicates.
   */
  def init_newsimpallenv(todo_newstrseq : NewStructseq, used: SimpUsedEnv,
    first_round: Boolean, indhypp: Boolean) : NewSimpAllEnv =
      NewSimpAllEnv(todo_newstrseq.copy(), Structseq.empty_newstrseq.copy(),
                    indhypp, 1, used)

  def rec_simpallenv(todo_strseq: Structseq, used: SimpUsedEnv) : SimpAllEnvNew =
      // Builds the separate SimpAllEnvNew environment at level 2, with empty lists, an empty done
      // sequence and its boolean flag off.
      SimpAllEnvNew(todo_strseq.copy(), Nil, Nil, Structseq.empty_strseq.copy(), Nil, Nil, false, 2, used)
}

case class NewSimpAllEnv(var todo_strseq : NewStructseq, var done_strseq : NewStructseq,
                         indhypp : Boolean, level: Int, var usedenv : SimpUsedEnv) {

  import globalsimpopts._

  def simplify_all_fmas_rec(): Option[NewStructseq] = simplify_all_fmas()

  /**
   * Merges the output of newsimplify_predlogic back into the queue. How it merges depends on
   * whether that output carries equations or predicates, which other formulas are rewritten with.
   */
  def add_newstrseq(new_strseq: NewStructseq) {
    val againp = !new_strseq.anteqs.isEmpty || !new_strseq.antpreds.isEmpty ||
      !new_strseq.suceqs.isEmpty || !new_strseq.sucpreds.isEmpty

    if (!againp) todo_strseq = new NewStructseq(todo_strseq.anteqs,
      todo_strseq.antpreds, todo_strseq.antothers ::: new_strseq.antothers, todo_strseq.antdls ::: new_strseq.antdls,
      todo_strseq.suceqs, todo_strseq.sucpreds, todo_strseq.sucothers ::: new_strseq.sucothers, todo_strseq.sucdls ::: new_strseq.sucdls)
    else {
      // New equations or predicates can make finished formulas rewritable again, so done_strseq is
      // handed to newstrseq_apprevapp and then reset.
      todo_strseq = todo_strseq.newstrseq_apprevapp(done_strseq, new_strseq, indhypp)
      // With indhypp only the last antecedent dl entry of done survives the reset. That entry is
      // the hypothesis container placed there by simplify_all_fmas; this line needs it to be
      // present.
      done_strseq = new NewStructseq(Nil, Nil, Nil, if (indhypp) List(done_strseq.antdls.last) else Nil, Nil, Nil, Nil, Nil)
    }
  }

  def new_expenv(sidefmas : Structseq, antp : Boolean) : SimpExpEnv =
    SimpExpEnv(sidefmas, antp, true, true, true, level, usedenv)

  /**
   * The formula being simplified has already been popped, so it never serves as its own side
   * formula.
   */
  def get_sidefmas() : Structseq = todo_strseq.toStructseq.strseq_append(done_strseq.toStructseq)

  def simplify_all_fmas() : Option[NewStructseq] = {
    // The hypothesis is handled once before the loop. The simplified flag is cleared so that
    // afterwards it shows whether any conjunct changed, and it is then ORed back with the saved
    // value.
    if (indhypp) {
      val save_simpp = usedenv.simplified
      usedenv.simplified = false

      // get last indhyp container
      val (ih1, finfo1) = todo_strseq.antdls.last
      todo_strseq.antdls = todo_strseq.antdls.init

      val ihs = ih1.split_conjunction

      val simpihs = smapcar((one_ih:Expr) => {
        // Only conjuncts that are applications whose fct satisfies xovp are rewritten; every other
        // conjunct is kept verbatim.
        if (one_ih.app && one_ih.fct.xovp) {
          val phi = one_ih
          val phi1 = new_expenv(get_sidefmas(), true).simplify_expr0_toplevel(phi, Nil)
          // A null result means no rule applied, so the conjunct is kept as it was.
          if (phi1 == null) { phi } else { usedenv.simplified_success(); phi1 }
        } else one_ih
      }, ihs)

      // This replaces done's antdls outright. If nothing changed, the original container is stored
      // rather than a rebuilt conjunction.
      done_strseq.antdls = List(if (!usedenv.simplified) (ih1, finfo1) else (formulafct.mkrawconjunction(simpihs), finfo1))

      usedenv.simplified = save_simpp || usedenv.simplified
    }

    @tailrec
    def loop : Option[NewStructseq] = {
      if (simp_debug && (level == 1 || simp_debug2)) println(lformat("Rewriting [level ~A,~A]~%[todo] ~A~%[done] ~A~%~%", level,
        usedenv.first_round, todo_strseq.zpp, done_strseq.zpp))

      if (!todo_strseq.anteqs.isEmpty) {
        val phifinfo = todo_strseq.dpop_anteq
        val (phi, finfo) = phifinfo
        val sidefmas = get_sidefmas()
        val phi1 = new_expenv(sidefmas, true).simplify_expr0_toplevel(phi, Nil)
        if (phi1 != null) {
          // Only the rewritten formula is passed on, in the antecedent slot, together with the
          // free variables of the side formulas. The final false separates this case from the dl
          // cases, which pass true.
          val new_strseq = usedenv.newsimplify_predlogic(List((phi1, finfo)), Nil, sidefmas.freevars, false)
          if (simp_debug && (level == 1 || simp_debug2)) println(lformat("[~A]simplify-all-fmas: case ant-eqs: simplified ~A to ~A~%", level, phi, phi1))
          usedenv.setSimplified()
          new_strseq match {
            case None => return None
            case Some(x) =>
              add_newstrseq(x)
              loop
          }
        } else {
          if (simp_debug && (level == 1 || simp_debug2)) println(lformat("[~A]simplify-all-fmas: case ant-eqs: could not simplify ~A~%", level, phi))
          // An unchanged formula waits in done until some later result carries equations or
          // predicates and add_newstrseq resets done.
          done_strseq.dpush_anteq(phifinfo)
          loop
        }
      } else if (!todo_strseq.suceqs.isEmpty) {
        val phifinfo = todo_strseq.dpop_suceq
        val (phi, finfo) = phifinfo;
        val sidefmas = get_sidefmas()
        val phi1 = new_expenv(sidefmas, false).simplify_expr0_toplevel(phi, Nil)
        if (phi1 != null) {
          val new_strseq = usedenv.newsimplify_predlogic(Nil, List((phi1, finfo)), sidefmas.freevars, false)
          if (simp_debug && (level == 1 || simp_debug2)) println(lformat("[~A]simplify-all-fmas: case suc-eqs: simplified ~A to ~A~%", level, phi, phi1))
          usedenv.setSimplified()
          new_strseq match {
            case None => return None
            case Some(x) =>
              add_newstrseq(x)
              loop
          }
        } else {
          if (simp_debug && (level == 1 || simp_debug2)) println(lformat("[~A]simplify-all-fmas: case suc-eqs: could not simplify ~A~%", level, phi))
          done_strseq.dpush_suceq(phifinfo)
          loop
        }
      } else if (!todo_strseq.antpreds.isEmpty) {
        val phifinfo = todo_strseq.dpop_antpred
        val (phi, finfo) = phifinfo;
        val sidefmas = get_sidefmas()
        val phi1 = new_expenv(sidefmas, true).simplify_expr0_toplevel(phi, Nil)
        if (phi1 != null) {
          val new_strseq = usedenv.newsimplify_predlogic(List((phi1, finfo)), Nil, sidefmas.freevars, false)
          if (simp_debug && (level == 1 || simp_debug2)) println(lformat("[~A]simplify-all-fmas: case ant-preds: simplified ~A to ~A~%", level, phi, phi1))
          usedenv.setSimplified()
          new_strseq match {
            case None => return None
            case Some(x) =>
              add_newstrseq(x)
              loop
          }
        } else {
          if (simp_debug && (level == 1 || simp_debug2)) println(lformat("[~A]simplify-all-fmas: case ant-preds: could not simplify ~A~%", level, phi))
          done_strseq.dpush_antpred(phifinfo)
          loop
        }
      } else if (!todo_strseq.sucpreds.isEmpty) {
        val phifinfo = todo_strseq.dpop_sucpred
        val (phi, finfo) = phifinfo;
        val sidefmas = get_sidefmas()
        val phi1 = new_expenv(sidefmas, false).simplify_expr0_toplevel(phi, Nil)
        if (phi1 != null) {
          val new_strseq = usedenv.newsimplify_predlogic(Nil, List((phi1, finfo)), sidefmas.freevars, false)
          if (simp_debug && (level == 1 || simp_debug2)) println(lformat("[~A]simplify-all-fmas: case suc-preds: simplified ~A to ~A~%", level, phi, phi1))
          usedenv.setSimplified()
          new_strseq match {
            case None => return None
            case Some(x) =>
              add_newstrseq(x)
              loop
          }
        } else {
          if (simp_debug && (level == 1 || simp_debug2)) println(lformat("[~A]simplify-all-fmas: case suc-preds: could not simplify ~A~%", level, phi))
          done_strseq.dpush_sucpred(phifinfo)
          loop
        }
      } else if (level != 1) Some(done_strseq)
      else if (!todo_strseq.antothers.isEmpty) {
        val phifinfo = todo_strseq.dpop_antother
        val (phi, finfo) = phifinfo;
        val sidefmas = get_sidefmas()
        val phi1 = new_expenv(sidefmas, true).simplify_expr0_toplevel(phi, Nil)
        if (phi1 != null) {
          val new_strseq = usedenv.newsimplify_predlogic(List((phi1, finfo)), Nil, sidefmas.freevars, false)
          if (simp_debug && (level == 1 || simp_debug2)) println(lformat("[~A]simplify-all-fmas: case ant-others: simplified ~A to ~A~%", level, phi, phi1))
          usedenv.setSimplified()
          new_strseq match {
            case None => return None
            case Some(x) =>
              add_newstrseq(x)
              loop
          }
        } else {
          if (simp_debug && (level == 1 || simp_debug2)) println(lformat("[~A]simplify-all-fmas: case ant-others: could not simplify ~A~%", level, phi))
          done_strseq.dpush_antother(phifinfo)
          loop
        }
      } else if (!todo_strseq.sucothers.isEmpty) {
        val phifinfo = todo_strseq.dpop_sucother
        val (phi, finfo) = phifinfo
        val sidefmas = get_sidefmas()
        val phi1 = new_expenv(sidefmas, false).simplify_expr0_toplevel(phi, Nil)
        if (phi1 != null) {
          val new_strseq = usedenv.newsimplify_predlogic(Nil, List((phi1, finfo)), sidefmas.freevars, false)
          if (simp_debug && (level == 1 || simp_debug2)) println(lformat("[~A]simplify-all-fmas: case suc-others: simplified ~A to ~A~%", level, phi, phi1))
          usedenv.setSimplified()
          new_strseq match {
            case None => return None
            case Some(x) =>
              add_newstrseq(x)
              loop
          }
        } else {
          if (simp_debug && (level == 1 || simp_debug2)) println(lformat("[~A]simplify-all-fmas: case suc-others: could not simplify ~A~%", level, phi))
          done_strseq.dpush_sucother(phifinfo)
          loop
        }
      } else if (!todo_strseq.antdls.isEmpty) {
        val phifinfo = todo_strseq.dpop_antdl
        val (phi, finfo) = phifinfo
        val sidefmas = get_sidefmas()
        val phi1 = new_expenv(sidefmas, true).simplify_expr0_toplevel(phi, Nil)
        if (phi1 != null) {
          // Dl formulas are the only case that passes true as the last argument of
          // newsimplify_predlogic.
          val new_strseq = usedenv.newsimplify_predlogic(List((phi1, finfo)), Nil, sidefmas.freevars, true)
          if (simp_debug && (level == 1 || simp_debug2)) println(lformat("[~A]simplify-all-fmas: case ant-dls: simplified ~A to ~A~%", level, phi, phi1))
          usedenv.setSimplified()
          new_strseq match {
            case None => return None
            case Some(x) =>
              add_newstrseq(x)
              loop
          }
        } else {
          if (simp_debug && (level == 1 || simp_debug2)) println(lformat("[~A]simplify-all-fmas: case ant-dls: could not simplify ~A~%", level, phi))
          done_strseq.dpush_antdl(phifinfo)
          loop
        }
      } else if (!todo_strseq.sucdls.isEmpty) {
        val phifinfo = todo_strseq.dpop_sucdl
        val (phi, finfo) = phifinfo
        val sidefmas = get_sidefmas()
        val phi1 = new_expenv(sidefmas, false).simplify_expr0_toplevel(phi, Nil)
        if (phi1 != null) {
          val new_strseq = usedenv.newsimplify_predlogic(Nil, List((phi1, finfo)), sidefmas.freevars, true)
          if (simp_debug && (level == 1 || simp_debug2)) println(lformat("[~A]simplify-all-fmas: case suc-dls: simplified ~A to ~A~%", level, phi, phi1))
          usedenv.setSimplified()
          new_strseq match {
            case None => return None
            case Some(x) =>
              add_newstrseq(x)
              loop
          }
        } else {
          if (simp_debug && (level == 1 || simp_debug2)) println(lformat("[~A]simplify-all-fmas: case suc-dls: could not simplify ~A~%", level, phi))
          done_strseq.dpush_sucdl(phifinfo)
          loop
        }
      } else Some(done_strseq)
    }

    return loop
  }

}
