package kiv.rule

object constructorcutfct {
  /** Appends two pairs of lists part by part. */
  def append_pali[A, B](p1 : (List[A], List[B]), p2 : (List[A], List[B])) : (List[A], List[B]) =
    (p1._1 ::: p2._1, p1._2 ::: p2._2)

  /** Appends a list of pairs of lists part by part. */
  def mk_append_pali[A, B](pairs : List[(List[A], List[B])]) : (List[A], List[B]) =
    pairs.foldRight((List[A](), List[B]()))(append_pali[A, B])

  /** The first component of the pair with the least second component (the first of equals). */
  def minimum_pair(pairs : List[(Int, Int)]) : Int = pairs.reduceLeft((best, p) => if (p._2 < best._2) p else best)._1

  /**
   * The value of a goal for the counterexample search: its free variables of the generated sorts
   * of the constructor cut info, which constructor cuts still have to split, and their number. A
   * goal of value 0 may be a counterexample; lower values are closer to one.
   */
  def goal_value(seq : kiv.proof.Seq, goalinfo : kiv.proof.Goalinfo, info : kiv.heuristic.Heuinfo) : (List[kiv.expr.Xov], Int) = {
    val gensorts = (info.free_gens ::: info.notfree_gens.map(_._1)).flatMap(_.gensortlist)
    val vars = seq.free.filter(v => gensorts.contains(v.typ))
    (vars, vars.length)
  }
}
