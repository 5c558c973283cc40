package kiv.rule

object constructorcutfct {
  /** Appends two pairs of lists part by part. */
  def append_pali[A, B](p1 : (List[A], List[B]), p2 : (List[A], List[B])) : (List[A], List[B]) =
    (p1._1 ::: p2._1, p1._2 ::: p2._2)

  /** Appends a list of pairs of lists part by part. */
  def mk_append_pali[A, B](pairs : List[(List[A], List[B])]) : (List[A], List[B]) =
    pairs.foldRight((List[A](), List[B]()))(append_pali[A, B])
}
