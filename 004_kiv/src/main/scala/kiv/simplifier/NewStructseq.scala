/*
 * Holds a sequent split into eight groups, four for the antecedent and four for the succedent,
 * with each formula paired with its Fmainfo. Every group can be changed in two ways: the
 * d-prefixed methods reassign the vars in place, while the set, pop and push methods return a new
 * NewStructseq and leave the receiver as it was. Because the lists are immutable, a copy and its
 * source can share list cells without one's in-place updates showing in the other. The conversion
 * methods drop or reorder the infos and flatten the groups into a Structseq or a plain Seq, which
 * closes the cycle of simplification.
 */
package kiv.simplifier

import kiv.expr.{Expr, Xov, free}
import kiv.printer.prettyprint._
import kiv.proof.{Fmainfo, Goalinfo}
import kiv.util.primitive.{fsts, snds}
import kiv.util._

import scala.collection.immutable.List

/**
 * The groups are vars so that the dpop, dset and dpush methods can update a single instance in
 * place; every group has the same element type, a formula paired with its info.
 */
case class NewStructseq (var anteqs: List[(Expr,Fmainfo)], var antpreds: List[(Expr,Fmainfo)],
                         var antothers: List[(Expr,Fmainfo)], var antdls: List[(Expr,Fmainfo)],
                         var suceqs: List[(Expr,Fmainfo)], var sucpreds: List[(Expr,Fmainfo)],
                         var sucothers: List[(Expr,Fmainfo)], var sucdls: List[(Expr,Fmainfo)])
        extends
             KivType with SimpAllEnvNewStructseq with SimplifyAuxNewStructseq {
  import listfct._
  def zpp: String =
    // Prints only the formulas, comma-separated inside a group, with ";" between groups and " |- "
    // between the two sides. For example, anteqs holding a and b with all other groups empty
    // prints "a,b;;; |- ;;;".
    lformat("~{~A~^,~};~{~A~^,~};~{~A~^,~};~{~A~^,~} |- ~{~A~^,~};~{~A~^,~};~{~A~^,~};~{~A~^,~}",
      anteqfmas, antpredfmas, antotherfmas, antdlfmas,
      suceqfmas, sucpredfmas, sucotherfmas, sucdlfmas)

  /**
   * These accessors drop the Fmainfo half of each pair and keep the formula order.
   */
  def anteqfmas = fsts(anteqs)
  def antpredfmas = fsts(antpreds)
  def antotherfmas = fsts(antothers)
  def antdlfmas = fsts(antdls)
  def suceqfmas = fsts(suceqs)
  def sucpredfmas = fsts(sucpreds)
  def sucotherfmas = fsts(sucothers)
  def sucdlfmas = fsts(sucdls)

  /**
   * Each setter builds a new instance that differs only in the named group; the other seven lists
   * are passed along unchanged.
   */
  def setAnteqs(x : List[(Expr,Fmainfo)]) = new NewStructseq(x, antpreds, antothers, antdls, suceqs, sucpreds, sucothers, sucdls)
  def setAntpreds(x : List[(Expr,Fmainfo)]) = new NewStructseq(anteqs, x, antothers, antdls, suceqs, sucpreds, sucothers, sucdls)
  def setAntothers(x : List[(Expr,Fmainfo)]) = new NewStructseq(anteqs, antpreds, x, antdls, suceqs, sucpreds, sucothers, sucdls)
  def setAntdls(x : List[(Expr,Fmainfo)]) = new NewStructseq(anteqs, antpreds, antothers, x, suceqs, sucpreds, sucothers, sucdls)

  def setSuceqs(x : List[(Expr,Fmainfo)]) = new NewStructseq(anteqs, antpreds, antothers, antdls, x, sucpreds, sucothers, sucdls)
  def setSucpreds(x : List[(Expr,Fmainfo)]) = new NewStructseq(anteqs, antpreds, antothers, antdls, suceqs, x, sucothers, sucdls)
  def setSucothers(x : List[(Expr,Fmainfo)]) = new NewStructseq(anteqs, antpreds, antothers, antdls, suceqs, sucpreds, x, sucdls)
  def setSucdls(x : List[(Expr,Fmainfo)]) = new NewStructseq(anteqs, antpreds, antothers, antdls, suceqs, sucpreds, sucothers, x)

  /**
   * Removes and returns the first pair of the group by reassigning the var. On an empty group,
   * head throws, so callers must check for emptiness first.
   */
  def dpop_anteq = { val anteq = anteqs.head; anteqs = anteqs.tail; anteq }
  def dpop_antpred = { val antpred = antpreds.head; antpreds = antpreds.tail; antpred }
  def dpop_antother = { val antother = antothers.head; antothers = antothers.tail; antother }
  def dpop_antdl = { val antdl = antdls.head; antdls = antdls.tail; antdl }

  def dpop_suceq = { val suceq = suceqs.head; suceqs = suceqs.tail; suceq }
  def dpop_sucpred = { val sucpred = sucpreds.head; sucpreds = sucpreds.tail; sucpred }
  def dpop_sucother = { val sucother = sucothers.head; sucothers = sucothers.tail; sucother }
  def dpop_sucdl = { val sucdl = sucdls.head; sucdls = sucdls.tail; sucdl }

  /**
   * Functional pop: returns the head together with a new sequent that lacks it, leaving the
   * receiver untouched. It throws on an empty group as well.
   */
  def pop_anteq = (anteqs.head, setAnteqs(anteqs.tail))
  def pop_antpred = (antpreds.head, setAntpreds(antpreds.tail))
  def pop_antother = (antothers.head, setAntothers(antothers.tail))
  def pop_antdl = (antdls.head, setAntdls(antdls.tail))

  def pop_suceq = (suceqs.head, setSuceqs(suceqs.tail))
  def pop_sucpred = (sucpreds.head, setSucpreds(sucpreds.tail))
  def pop_sucother = (sucothers.head, setSucothers(sucothers.tail))
  def pop_sucdl = (sucdls.head, setSucdls(sucdls.tail))

  /**
   * Replaces a whole group in place and keeps no check or ordering on the new list.
   */
  def dset_anteqs(new_anteqs : List[(Expr,Fmainfo)]) { anteqs = new_anteqs }
  def dset_antpreds(new_antpreds : List[(Expr,Fmainfo)]) { antpreds = new_antpreds }
  def dset_antothers(new_antothers : List[(Expr,Fmainfo)]) { antothers = new_antothers }
  def dset_antdls(new_antdls : List[(Expr,Fmainfo)]) { antdls = new_antdls }

  def dset_suceqs(new_suceqs : List[(Expr,Fmainfo)]) { suceqs = new_suceqs }
  def dset_sucpreds(new_sucpreds : List[(Expr,Fmainfo)]) { sucpreds = new_sucpreds }
  def dset_sucothers(new_sucothers : List[(Expr,Fmainfo)]) { sucothers = new_sucothers }
  def dset_sucdls(new_sucdls : List[(Expr,Fmainfo)]) { sucdls = new_sucdls }

  /**
   * Prepends in place, so the most recently pushed pair is the one the matching dpop returns
   * first.
   */
  def dpush_anteq(new_anteq : (Expr, Fmainfo)) { anteqs = new_anteq :: anteqs }
  def dpush_antpred(new_antpred : (Expr, Fmainfo)) { antpreds = new_antpred :: antpreds }
  def dpush_antother(new_antother : (Expr, Fmainfo)) { antothers = new_antother :: antothers }
  def dpush_antdl(new_antdl : (Expr, Fmainfo)) { antdls = new_antdl :: antdls }

  def dpush_suceq(new_suceq : (Expr, Fmainfo)) { suceqs = new_suceq :: suceqs }
  def dpush_sucpred(new_sucpred : (Expr, Fmainfo)) { sucpreds = new_sucpred :: sucpreds }
  def dpush_sucother(new_sucother : (Expr, Fmainfo)) { sucothers = new_sucother :: sucothers }
  def dpush_sucdl(new_sucdl : (Expr, Fmainfo)) { sucdls = new_sucdl :: sucdls }

  /**
   * Like dpush, but the extended group goes into a new instance made through the setter.
   */
  def push_anteq(new_anteq : (Expr, Fmainfo)) = setAnteqs(new_anteq :: anteqs)
  def push_antpred(new_antpred : (Expr, Fmainfo)) = setAntpreds(new_antpred :: antpreds)
  def push_antother(new_antother: (Expr, Fmainfo)) = setAntothers(new_antother :: antothers)
  def push_antdl(new_antdl : (Expr, Fmainfo)) = setAntdls(new_antdl :: antdls)

  def push_suceq(new_suceq : (Expr, Fmainfo)) = setSuceqs(new_suceq :: suceqs)
  def push_sucpred(new_sucpred : (Expr, Fmainfo)) = setSucpreds(new_sucpred :: sucpreds)
  def push_sucother(new_sucother : (Expr, Fmainfo)) = setSucothers(new_sucother :: sucothers)
  def push_sucdl(new_sucdl : (Expr, Fmainfo)) = setSucdls(new_sucdl :: sucdls)

  /**
   * Keeps all formulas in their current order, duplicates included, and discards every Fmainfo.
   */
  def toStructseq : Structseq =
    new Structseq(fsts(anteqs), fsts(antpreds), fsts(antothers), fsts(antdls), fsts(suceqs), fsts(sucpreds),
      fsts(sucothers), fsts(sucdls))

  def toStructSeq_Fmainfos(ginfo : Goalinfo) : (Structseq, List[Fmainfo], List[Fmainfo]) = {
    // Duplicates are detected by formula alone, so pairs with equal formulas but different infos
    // collapse to one entry.
    val anteqs0 = remove_duplicates_if((x : (Expr,Fmainfo), y : (Expr,Fmainfo)) => x._1 == y._1, anteqs)
    val anteqs1 = anteqs0.sortWith(Structseq.exprfi_less)
    val antpreds0 = remove_duplicates_if((x : (Expr,Fmainfo), y : (Expr,Fmainfo)) => x._1 == y._1, antpreds)
    val antpreds1 = antpreds0.sortWith(Structseq.exprfi_less)
    val antothers0 = remove_duplicates_if((x : (Expr,Fmainfo), y : (Expr,Fmainfo)) => x._1 == y._1, antothers)
    val antothers1 = antothers0.sortWith(Structseq.exprfi_less)
    // with an induction hypothesis, the last antecedent dl formula is kept apart
    val (antdls0, ihs) = if(ginfo.indhypp) (antdls.init, List(antdls.last)) else (antdls, List[(Expr,Fmainfo)]())
    // The antecedent dl group is deduplicated but not sorted, so the dls keep their order. When
    // indhypp holds, antdls must be non-empty, or init and last throw.
    val antdls1 = remove_duplicates_if((x : (Expr,Fmainfo), y : (Expr,Fmainfo)) => x._1 == y._1, antdls0)

    val suceqs0 = remove_duplicates_if((x : (Expr,Fmainfo), y : (Expr,Fmainfo)) => x._1 == y._1, suceqs)
    val suceqs1 = suceqs0.sortWith(Structseq.exprfi_less)
    val sucpreds0 = remove_duplicates_if((x : (Expr,Fmainfo), y : (Expr,Fmainfo)) => x._1 == y._1, sucpreds)
    val sucpreds1 = sucpreds0.sortWith(Structseq.exprfi_less)
    val sucothers0 = remove_duplicates_if((x : (Expr,Fmainfo), y : (Expr,Fmainfo)) => x._1 == y._1, sucothers)
    val sucothers1 = sucothers0.sortWith(Structseq.exprfi_less)

    // Like the antecedent dls, the succedent dls are deduplicated but left in their original
    // order.
    val sucdls0 = remove_duplicates_if((x : (Expr,Fmainfo), y : (Expr,Fmainfo)) => x._1 == y._1, sucdls)

    val strseq =
         // The hypothesis is appended after the other antecedent dls and skips deduplication, so
         // it stays last.
         new Structseq(fsts(anteqs1), fsts(antpreds1), fsts(antothers1), fsts(antdls1) ::: fsts(ihs),
                   fsts(suceqs1), fsts(sucpreds1), fsts(sucothers1), fsts(sucdls0))
    val (antfinfos, sucfinfos) =
      // The info lists follow a different order from strseq. Without any dl, they hold eqs, preds,
      // others (plus the hypothesis on the left). With one or more dls, for example a single
      // antecedent dl, the left list becomes antdls, anteqs, suceqs, antpreds, sucpreds,
      // antothers, ihs, and the right list keeps only sucdls and sucothers.
      if (antdls1.isEmpty && sucdls0.isEmpty)
        (snds(anteqs1) ::: snds(antpreds1) ::: snds(antothers1) ::: snds(ihs),
         snds(suceqs1) ::: snds(sucpreds1) ::: snds(sucothers1))
      else
        (snds(antdls1) ::: snds(anteqs1) ::: snds(suceqs1) ::: snds(antpreds1) ::: snds(sucpreds1) ::: snds(antothers1) ::: snds(ihs),
         snds(sucdls0) ::: snds(sucothers1))
    (strseq, antfinfos, sucfinfos)
  }

  def toSeq_Goalinfo(ginfo : Goalinfo) : (kiv.proof.Seq, Goalinfo) = {
    val anteqs0 = remove_duplicates_if((x : (Expr,Fmainfo), y : (Expr,Fmainfo)) => x._1 == y._1, anteqs)
    val anteqs1 = anteqs0.sortWith(Structseq.exprfi_less)
    val antpreds0 = remove_duplicates_if((x : (Expr,Fmainfo), y : (Expr,Fmainfo)) => x._1 == y._1, antpreds)
    val antpreds1 = antpreds0.sortWith(Structseq.exprfi_less)
    val antothers0 = remove_duplicates_if((x : (Expr,Fmainfo), y : (Expr,Fmainfo)) => x._1 == y._1, antothers)
    val antothers1 = antothers0.sortWith(Structseq.exprfi_less)
    val antdls0 = remove_duplicates_if((x : (Expr,Fmainfo), y : (Expr,Fmainfo)) => x._1 == y._1, antdls)
    // Here deduplication runs before the split: the rest is the deduplicated list without its last
    // element, while the hypothesis is read from the last element of the original antdls.
    val (antdls1, ihs1) = if(ginfo.indhypp) (antdls0.init, List(antdls.last)) else (antdls0, List())

    val suceqs0 = remove_duplicates_if((x : (Expr,Fmainfo), y : (Expr,Fmainfo)) => x._1 == y._1, suceqs)
    val suceqs1 = suceqs0.sortWith(Structseq.exprfi_less)
    val sucpreds0 = remove_duplicates_if((x : (Expr,Fmainfo), y : (Expr,Fmainfo)) => x._1 == y._1, sucpreds)
    val sucpreds1 = sucpreds0.sortWith(Structseq.exprfi_less)
    val sucothers0 = remove_duplicates_if((x : (Expr,Fmainfo), y : (Expr,Fmainfo)) => x._1 == y._1, sucothers)
    val sucothers1 = sucothers0.sortWith(Structseq.exprfi_less)

    val sucdls1 = remove_duplicates_if((x : (Expr,Fmainfo), y : (Expr,Fmainfo)) => x._1 == y._1, sucdls)
    val (antfi, sucfi) =
      // The dls lead each side whenever either side has one. Otherwise the order is eqs, preds,
      // others, and the hypothesis goes at the end of the antecedent.
      if (antdls1.isEmpty && sucdls1.isEmpty) (anteqs1:::antpreds1:::antothers1:::ihs1, suceqs1:::sucpreds1:::sucothers1)
      else (antdls1:::anteqs1:::antpreds1:::antothers1:::ihs1, sucdls1:::suceqs1:::sucpreds1:::sucothers1)
    val new_seq = new kiv.proof.Seq(fsts(antfi),fsts(sucfi))
    val antfinfos = snds(antfi)
    val sucfinfos = snds(sucfi)
    val new_ginfo =
      // The main-formula counts and info lists come from the same antfi and sucfi as new_seq, so
      // they match its formula positions one for one.
      ginfo.setAntmainfmano(antfinfos.length).setSucmainfmano(sucfinfos.length).setAntfmainfos(antfinfos).
        setSucfmainfos(sucfinfos)
    (new_seq, new_ginfo)
  }

  /**
   * Collects the free variables of all eight groups, passing the formulas antecedent first, in
   * group order.
   */
  def freevars : List[Xov] = free.free_exprlist(anteqfmas ::: antpredfmas ::: antotherfmas ::: antdlfmas ::: suceqfmas ::: sucpredfmas ::: sucotherfmas ::: sucdlfmas)
}

object NewStructseq
{
  /**
   * Yields None as soon as either argument is None; only when both are present does it return the
   * result of newstrseq_union on them.
   */
  def oknewstrseq_union(okstrseq1 : Option[NewStructseq], okstrseq2 : Option[NewStructseq]) : Option[NewStructseq] =
    okstrseq1 match {
      case None => None
      case Some(strseq1) =>
        okstrseq2 match {
          case None => None
          case Some(strseq2) => Some(strseq1.newstrseq_union(strseq2))
        }
    }
}
