package kiv.util

import kiv.basic.Failure
import kiv.util.basicfuns.fail

/** More list functions: association lists, positions (1-based), splitting and merging. */
object listfct {

  /** The value of the first pair with the key; fails if there is none. */
  def assocsnd[A, B](key : A, l : List[(A, B)]) : B = l.find(_._1 == key) match {
    case Some(p) => p._2
    case None => fail()
  }

  /** The values of all pairs with the key. */
  def assocsnds[A, B](key : A, l : List[(A, B)]) : List[B] = l.collect { case (k, v) if k == key => v }

  /** The first triple with the key; fails if there is none. */
  def assoctriple1[A, B, C](key : A, l : List[(A, B, C)]) : (A, B, C) = l.find(_._1 == key) match {
    case Some(t) => t
    case None => fail()
  }

  /** The list with the value of key replaced, or the pair added at the end. */
  def set_assoc[A, B](key : A, value : B, l : List[(A, B)]) : List[(A, B)] =
    if (l.exists(_._1 == key)) l.map(p => if (p._1 == key) (key, value) else p) else l :+ ((key, value))

  /** Like set_assoc, but an existing value v becomes f(value, v). */
  def set_assoc_f[A, B](key : A, value : B, l : List[(A, B)], f : (B, B) => B) : List[(A, B)] =
    if (l.exists(_._1 == key)) l.map(p => if (p._1 == key) (key, f(value, p._2)) else p) else l :+ ((key, value))

  /** Adds the lists of value to the entry of key (a set of lists). */
  def union_to_entry[A, B](key : A, value : List[B], l : List[(A, List[B])]) : List[(A, List[B])] =
    set_assoc_f(key, value, l, (v : List[B], old : List[B]) => primitive.detunion(old, v))

  /** Each key once, in the order of its first entry, with the values of all its entries. */
  def join_duplicates_assoclist[A, B](l : List[(A, B)]) : List[(A, List[B])] =
    primitive.remove_duplicates(l.map(_._1)).map(k => (k, assocsnds(k, l)))

  def triple2s[A, B, C](l : List[(A, B, C)]) : List[B] = l.map(_._2)
  def triple3s[A, B, C](l : List[(A, B, C)]) : List[C] = l.map(_._3)

  /** Pairs the elements of both lists in turn. */
  def special_merge[A, B](l1 : List[A], l2 : List[B]) : List[(A, B)] = l1.zip(l2)

  def dec(n : Int) : Int = n - 1

  /** The elements at the positions (1-based). */
  def gets[A](positions : List[Int], l : List[A]) : List[A] = positions.map(p => l(p - 1))

  /** All positions (1-based) of x. */
  def positions[A](x : A, l : List[A]) : List[Int] = l.zipWithIndex.collect { case (y, i) if y == x => i + 1 }

  /** All positions (1-based) of elements that satisfy the test. */
  def positions_if[A](test : A => Boolean, l : List[A]) : List[Int] = l.zipWithIndex.collect { case (y, i) if test(y) => i + 1 }

  /** The list without the element at position n (1-based). */
  def remove_element[A](n : Int, l : List[A]) : List[A] = l.take(n - 1) ::: l.drop(n)

  /** The list without the elements at the positions (1-based). */
  def remove_elements[A](positions : List[Int], l : List[A]) : List[A] =
    l.zipWithIndex.collect { case (x, i) if !positions.contains(i + 1) => x }

  /** The elements of l that are not in xs. */
  def remove_elems[A](xs : List[A], l : List[A]) : List[A] = l.filterNot(xs.contains)

  /** Inserts x so that it stands at position n (1-based). */
  def insert_element[A](n : Int, x : A, l : List[A]) : List[A] = l.take(n - 1) ::: x :: l.drop(n - 1)

  /** The elements before position n (1-based) and the rest from n on. */
  def divide_list[A](n : Int, l : List[A]) : (List[A], List[A]) = l.splitAt(n - 1)

  def detdivide[A](test : A => Boolean, l : List[A]) : (List[A], List[A]) = l.partition(test)

  /** The elements only in l1, those in both, and those only in l2. */
  def divide_listsandcommons[A](l1 : List[A], l2 : List[A]) : (List[A], List[A], List[A]) = {
    val common = l1.filter(l2.contains)
    (l1.filterNot(common.contains), common, l2.filterNot(common.contains))
  }

  /** The elements common to all lists. */
  def mk_cut[A](ll : List[List[A]]) : List[A] =
    if (ll.isEmpty) Nil else ll.tail.foldLeft(primitive.remove_duplicates(ll.head))(primitive.detintersection(_, _))

  def detunion_reduce[A](ll : List[List[A]]) : List[A] = primitive.mk_union(ll)

  /** The same elements as often, in any order. */
  def order_equal[A](l1 : List[A], l2 : List[A]) : Boolean = l1.length == l2.length && l1.diff(l2).isEmpty

  def subset_eq[A](l1 : List[A], l2 : List[A]) : Boolean = primitive.subsetp(l1, l2)

  /** The elements that occur more than once, each once. */
  def get_dups_once[A](l : List[A]) : List[A] = primitive.get_duplicates(l)

  def remove_duplicates_if[A](eq : (A, A) => Boolean, l : List[A]) : List[A] =
    l.foldLeft(List[A]())((acc, x) => if (acc.exists(eq(_, x))) acc else x :: acc).reverse

  def count_if[A](test : A => Boolean, l : List[A]) : Int = l.count(test)

  def mk_list[A](n : Int, x : A) : List[A] = List.fill(n)(x)

  def mapunit[A](f : A => Any, l : List[A]) : Unit = l.foreach(f)

  /** f(x, y) for all x of l1 and y of l2 on which f doesn't fail. */
  def compare2[A, B, C](f : (A, B) => C, l1 : List[A], l2 : List[B]) : List[C] =
    for (x <- l1; y <- l2; r <- (try List(f(x, y)) catch { case Failure => Nil })) yield r

  /** Maps f over both lists in step and drops the pairs on which f fails. */
  def mapremove2[A, B, C](f : (A, B) => C, l1 : List[A], l2 : List[B]) : List[C] =
    l1.lazyZip(l2).flatMap((x, y) => try List(f(x, y)) catch { case Failure => Nil }).toList

  /** The result of f on the first element on which it doesn't fail; fails if there is none. */
  def findfirst[A, B](f : A => B, l : List[A]) : B = primitive.tryf(f, l)

  /** Every way to pick one element of each list. */
  def crossproduct[A](ll : List[List[A]]) : List[List[A]] =
    ll.foldRight(List(List[A]()))((xs, rest) => for (x <- xs; r <- rest) yield x :: r)

  /**
   * The positions after the formula at position pos of side loc moved to the front of its side:
   * it becomes 1 and the formulas before it move up by one.
   */
  def adjust_poslist(pos : Int, loc : kiv.rule.Fmaloc, poslist : List[kiv.rule.Fmapos]) : List[kiv.rule.Fmapos] =
    poslist.map(p =>
      if (p.theloc != loc) p
      else if (p.thepos == pos) kiv.rule.Fmapos(loc, 1)
      else if (p.thepos < pos) kiv.rule.Fmapos(loc, p.thepos + 1)
      else p)

  /** The proof step that moves the formulas at the positions to the front of their sides. */
  def rotate_rule(poslist : List[kiv.rule.Fmapos], seq : kiv.proof.Seq) : kiv.proof.Tree = seq.rotate_fmas_tree(poslist)

  def sortalist[A](lessp : (A, A) => Boolean, l : List[A]) : List[A] = l.sortWith(lessp)
  def sort_strings(l : List[String]) : List[String] = l.sorted
  def sort_stringpairs[B](l : List[(String, B)]) : List[(String, B)] = l.sortBy(_._1)
}
