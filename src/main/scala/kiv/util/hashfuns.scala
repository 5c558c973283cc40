package kiv.util

import scala.collection.mutable.HashMap

/** Tables (mutable hash maps) of lists. */
object hashfuns {

  def listtohashtable[A, B](l : List[(A, B)]) : HashMap[A, B] = HashMap.from(l)

  /** Puts x in front of the list under key. */
  def hashtablecons[A, B](key : A, x : B, table : HashMap[A, List[B]]) : HashMap[A, List[B]] = {
    table(key) = x :: table.getOrElse(key, Nil)
    table
  }

  /** Puts x at the end of the list under key. */
  def hashtableattach[A, B](key : A, x : B, table : HashMap[A, List[B]]) : HashMap[A, List[B]] = {
    table(key) = table.getOrElse(key, Nil) :+ x
    table
  }

  def hashtablekeys[A, B](table : HashMap[A, B]) : List[A] = table.keys.toList

  /**
   * From pairs (sub, its direct supers): the table of each node's direct subs, and the table of
   * each node's subs at any depth.
   */
  def graph_hierarchy[A](subsupers : List[(A, List[A])]) : (HashMap[A, List[A]], HashMap[A, List[A]]) = {
    val direct = HashMap[A, List[A]]()
    for ((sub, sups) <- subsupers; sup <- sups if !direct.getOrElse(sup, Nil).contains(sub))
      hashtableattach(sup, sub, direct)
    def below(n : A, seen : List[A]) : List[A] =
      direct.getOrElse(n, Nil).foldLeft(seen)((acc, s) => if (acc.contains(s)) acc else below(s, acc :+ s))
    val all = HashMap[A, List[A]]()
    for (n <- direct.keys) all(n) = below(n, Nil)
    (direct, all)
  }
}
