package kiv.util

/**
 * The destructive list functions of Lisp. nreverse, nconc and delete_if return new lists; setHead
 * and setTail change the first cons cell of a list in place (rplaca and rplacd), which everyone
 * sharing that cell sees.
 */
object destrfuns {

  def nreverse[A](l : List[A]) : List[A] = l.reverse

  def nconc[A](l1 : List[A], l2 : List[A]) : List[A] = l1 ::: l2

  def delete_if[A](test : A => Boolean, l : List[A]) : List[A] = l.filterNot(test)

  private def consField(name : String) = {
    val f = classOf[::[_]].getDeclaredField(name)
    f.setAccessible(true)
    f
  }
  private lazy val headField = consField("head")
  private lazy val nextField = consField("next")

  /** Replaces the first element of the (non-empty) list in place. */
  def setHead[A](l : List[A], x : A) : Unit = headField.set(l, x)

  /** Replaces the rest of the (non-empty) list after its first element in place. */
  def setTail[A](l : List[A], rest : List[A]) : Unit = nextField.set(l, rest)
}
