package kiv.simplifier

import kiv.expr.{Expr, FormulaPattern}
import kiv.util.primitive

/** Joining structured sequents as the simplifier loop needs it. */
trait SimpAllEnvStructseq {
  this: Structseq =>

  def strseq_append(other : Structseq) : Structseq =
    Structseq(anteqs ::: other.anteqs, antpreds ::: other.antpreds, antothers ::: other.antothers, antdls ::: other.antdls,
              suceqs ::: other.suceqs, sucpreds ::: other.sucpreds, sucothers ::: other.sucothers, sucdls ::: other.sucdls)

  def append_strseq(other : Structseq) : Structseq = strseq_append(other)

  /**
   * Each part: this one, then done_strseq's reversed, then new_strseq's. With indhypp the last
   * antecedent dl formula of done_strseq (the induction hypothesis) is left out.
   */
  def apprevapp_strseq(done_strseq : Structseq, new_strseq : Structseq, indhypp : Boolean) : Structseq =
    Structseq(anteqs ::: done_strseq.anteqs.reverse ::: new_strseq.anteqs,
              antpreds ::: done_strseq.antpreds.reverse ::: new_strseq.antpreds,
              antothers ::: done_strseq.antothers.reverse ::: new_strseq.antothers,
              antdls ::: (if (indhypp) done_strseq.antdls.init else done_strseq.antdls).reverse ::: new_strseq.antdls,
              suceqs ::: done_strseq.suceqs.reverse ::: new_strseq.suceqs,
              sucpreds ::: done_strseq.sucpreds.reverse ::: new_strseq.sucpreds,
              sucothers ::: done_strseq.sucothers.reverse ::: new_strseq.sucothers,
              sucdls ::: done_strseq.sucdls.reverse ::: new_strseq.sucdls)

  def freevars_strseq : List[kiv.expr.Xov] = freevars
}

/** Set operations on structured sequents; equations count in either orientation. */
trait SimplifyAuxStructseq {
  this: Structseq =>

  /** Dl formulas are concatenated, all other parts are united. */
  def strseq_union(other : Structseq) : Structseq =
    Structseq(simplifyaux.insert_eqli(anteqs, other.anteqs), primitive.detunion(antpreds, other.antpreds),
              primitive.detunion(antothers, other.antothers), antdls ::: other.antdls,
              simplifyaux.insert_eqli(suceqs, other.suceqs), primitive.detunion(sucpreds, other.sucpreds),
              primitive.detunion(sucothers, other.sucothers), sucdls ::: other.sucdls)

  /** Equal as sets of formulas in every part. */
  def strseq_equal(other : Structseq) : Boolean =
    primitive.set_equal(anteqs, other.anteqs) && primitive.set_equal(antpreds, other.antpreds) &&
    primitive.set_equal(antothers, other.antothers) && primitive.set_equal(antdls, other.antdls) &&
    primitive.set_equal(suceqs, other.suceqs) && primitive.set_equal(sucpreds, other.sucpreds) &&
    primitive.set_equal(sucothers, other.sucothers) && primitive.set_equal(sucdls, other.sucdls)
}

trait StrseqRestrictStructseq {
  this: Structseq =>
}
