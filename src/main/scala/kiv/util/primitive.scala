package kiv.util

import kiv.basic.Failure
import kiv.util.basicfuns.fail

/**
 * List functions in the manner of Common Lisp. Lists stand for sets where the name says so (union,
 * intersection, difference); the "det" versions keep the order of their first argument and add new
 * elements at the end. Elements are compared with ==. Positions are 1-based. A function that finds
 * nothing fails (throws Failure) when its name says so (find, assoc, posfail).
 */
object primitive {

  /** Union that keeps l1 and appends the elements of l2 not yet in it. */
  def detunion[A](l1 : List[A], l2 : List[A]) : List[A] =
    if (l2.isEmpty) l1
    else if (l1.isEmpty) remove_duplicates(l2)
    else l2.foldLeft(l1.reverse)((acc, x) => if (acc.contains(x)) acc else x :: acc).reverse

  /** The union of f over the list. */
  def detunionmap[A, B](f : A => List[B], l : List[A]) : List[B] =
    l.foldLeft(List[B]())((acc, x) => detunion(acc, f(x)))

  def detnunionmap[A, B](f : A => List[B], l : List[A]) : List[B] = detunionmap(f, l)
  def detnunionmap[A, B](f : A => List[B]) : List[A] => List[B] = (l : List[A]) => detunionmap(f, l)

  def sdetunionmapequal[A, B](f : A => List[B])(l : List[A]) : List[B] = detunionmap(f, l)

  /** The elements of l1 that are in l2, in the order of l1. */
  def detintersection[A](l1 : List[A], l2 : List[A]) : List[A] = l1.filter(l2.contains)

  /** The elements of l1 that are not in l2, in the order of l1. */
  def detdifference[A](l1 : List[A], l2 : List[Any]) : List[A] =
    if (l2.isEmpty) l1 else l1.filterNot(l2.contains)

  /** The elements of l1 that have no partner in l2 under eq. */
  def difference_test[A, B](l1 : List[A], l2 : List[B], eq : (A, B) => Boolean) : List[A] =
    l1.filterNot(x => l2.exists(y => eq(x, y)))

  /** The union of all lists. */
  def mk_union[A](ll : List[List[A]]) : List[A] = ll.foldLeft(List[A]())(detunion(_, _))

  def mk_append[A](ll : List[List[A]]) : List[A] = ll.flatten

  def append[A](l1 : List[A], l2 : List[A]) : List[A] = l1 ::: l2

  /** l1 reversed in front of l2. */
  def revappend[A](l1 : List[A], l2 : List[A]) : List[A] = l1 reverse_::: l2

  def fsts[A, B](l : List[(A, B)]) : List[A] = l.map(_._1)
  def snds[A, B](l : List[(A, B)]) : List[B] = l.map(_._2)

  /** Keeps the first occurrence of each element. */
  def remove_duplicates[A](l : List[A]) : List[A] = l.distinct

  def has_duplicates[A](l : List[A]) : Boolean = l.distinct.length != l.length
  def has_no_duplicates[A](l : List[A]) : Boolean = !has_duplicates(l)

  /** The elements that occur more than once, each once, in the order of their second occurrence. */
  def get_duplicates[A](l : List[A]) : List[A] =
    l.zipWithIndex.collect { case (x, i) if l.take(i).contains(x) => x }.distinct

  def set_equal[A](l1 : List[A], l2 : List[A]) : Boolean = l1.forall(l2.contains) && l2.forall(l1.contains)

  def subsetp[A](l1 : List[A], l2 : List[A]) : Boolean = l1.forall(l2.contains)

  def adjoin[A](x : A, l : List[A]) : List[A] = if (l.contains(x)) l else x :: l

  /** Threads acc through f for each element: f(x, acc) gives the next acc. */
  def adjoinmap[A, B](f : (A, B) => B, l : List[A], acc : B) : B = l.foldLeft(acc)((a, x) => f(x, a))

  /** Removes every element equal to x. */
  def remove[A](x : A, l : List[A]) : List[A] = l.filterNot(_ == x)

  /** Removes the first element equal to x. */
  def remove_equal_once[A](x : A, l : List[A]) : List[A] = {
    val i = l.indexOf(x)
    if (i < 0) l else l.take(i) ::: l.drop(i + 1)
  }

  /** The first element that satisfies the test; fails if there is none. */
  def find[A](test : A => Boolean, l : List[A]) : A = l.find(test) match {
    case Some(x) => x
    case None => fail()
  }

  /** The second component of the first pair whose first component is key; fails if there is none. */
  def assoc[A, B](key : A, l : List[(A, B)]) : (A, B) = find((p : (A, B)) => p._1 == key, l)

  def assocsndbag[A, B](key : A, l : List[(A, B)]) : List[B] = l.collect { case (k, v) if k == key => v }
  def assocsndbag[A, B](key : A) : List[(A, B)] => List[B] = (l : List[(A, B)]) => assocsndbag(key, l)

  /** Splits into the elements that satisfy the test and the others. */
  def divide[A](test : A => Boolean, l : List[A]) : (List[A], List[A]) = l.partition(test)

  /** Position (1-based) of x, 0 if absent. */
  def position[A](x : A, l : List[A]) : Int = l.indexOf(x) + 1

  /** Position (1-based) of x; fails if absent. */
  def posfail[A](x : A, l : List[A]) : Int = { val p = position(x, l); if (p == 0) fail() else p }

  /** Position (1-based) of the first element that satisfies the test, 0 if none does. */
  def position_test[A](test : A => Boolean, l : List[A]) : Int = l.indexWhere(test) + 1

  def posfail_if[A](test : A => Boolean, l : List[A]) : Int = { val p = position_test(test, l); if (p == 0) fail() else p }

  /** The positions from pos to max (l starts at pos) whose element satisfies the test; only the first if firstp. */
  def position_test_max_h[A](l : List[A], pos : Int, max : Int, test : A => Boolean, firstp : Boolean) : List[Int] = {
    val hits = l.zipWithIndex.collect { case (x, i) if pos + i <= max && test(x) => pos + i }
    if (firstp) hits.take(1) else hits
  }

  /** Pairs each element with its position (1-based). */
  def enumerate[A](l : List[A]) : List[(Int, A)] = l.zipWithIndex.map { case (x, i) => (i + 1, x) }

  /** The least number of the (non-empty) list. */
  def minlist(l : List[Int]) : Int = l.min

  def make_list[A](n : Int, x : A) : List[A] = List.fill(n)(x)

  /** The elements from position start (0-based) up to end (exclusive). */
  def subseq[A](l : List[A], start : Int, end : Int) : List[A] = l.slice(start, end)

  /** Sorts by the given less-than. */
  def gquicksort[A](lessp : (A, A) => Boolean, l : List[A]) : List[A] = l.sortWith(lessp)

  def mapcan[A, B](f : A => List[B], l : List[A]) : List[B] = l.flatMap(f)
  def ndmapcan[A, B](f : A => List[B], l : List[A]) : List[B] = l.flatMap(f)
  def smapcan[A, B](f : A => List[B], l : List[A]) : List[B] = l.flatMap(f)

  def FlatMap[A, B](f : A => List[B], l : List[A]) : List[B] = l.flatMap(f)
  def FlatMap[A, B](f : A => List[B]) : List[A] => List[B] = (l : List[A]) => l.flatMap(f)

  /** f applied to each element, and the argument list itself when no element changed (eq). */
  def smapcar[A, B](f : A => B, l : List[A]) : List[B] = {
    val res = l.map(f)
    if (res.lazyZip(l).forall((x, y) => x.asInstanceOf[AnyRef] eq y.asInstanceOf[AnyRef])) l.asInstanceOf[List[B]] else res
  }
  def smapcar[A, B](f : A => B) : List[A] => List[B] = (l : List[A]) => smapcar(f, l)

  /** Maps f and drops the elements on which f fails. */
  def mapremove[A, B](f : A => B, l : List[A]) : List[B] =
    l.flatMap(x => try List(f(x)) catch { case Failure => Nil })
  def mapremove[A, B](f : A => B) : List[A] => List[B] = (l : List[A]) => mapremove(f, l)

  /** The result of f on the first element on which it doesn't fail; fails if it fails on all. */
  def tryf[A, B](f : A => B, l : List[A]) : B = l match {
    case Nil => fail()
    case x :: rest => try f(x) catch { case Failure => tryf(f, rest) }
  }

  def mapcar2[A, B, C](f : (A, B) => C, l1 : List[A], l2 : List[B]) : List[C] = l1.lazyZip(l2).map(f)
  def mapcar2[A, B, C](f : (A, B) => C) : (List[A], List[B]) => List[C] = (l1 : List[A], l2 : List[B]) => mapcar2(f, l1, l2)
  def map2[A, B, C](f : (A, B) => C, l1 : List[A], l2 : List[B]) : List[C] = l1.lazyZip(l2).map(f)

  def mapcar3[A, B, C, D](f : (A, B, C) => D, l1 : List[A], l2 : List[B], l3 : List[C]) : List[D] = l1.lazyZip(l2).lazyZip(l3).map(f)
  def map3[A, B, C, D](f : (A, B, C) => D, l1 : List[A], l2 : List[B], l3 : List[C]) : List[D] = l1.lazyZip(l2).lazyZip(l3).map(f)

  def mapcan2[A, B, C](f : (A, B) => List[C], l1 : List[A], l2 : List[B]) : List[C] = l1.lazyZip(l2).flatMap(f).toList

  def every2[A, B](f : (A, B) => Boolean, l1 : List[A], l2 : List[B]) : Boolean = l1.lazyZip(l2).forall(f)
  def forall2[A, B](f : (A, B) => Boolean, l1 : List[A], l2 : List[B]) : Boolean = l1.lazyZip(l2).forall(f)
  def any2[A, B](f : (A, B) => Boolean, l1 : List[A], l2 : List[B]) : Boolean = l1.lazyZip(l2).exists(f)

  /** Folds over two lists in step: f(acc, x1, x2). */
  def foldLeft2[A, B, C](f : (A, B, C) => A, init : A, l1 : List[B], l2 : List[C]) : A =
    l1.lazyZip(l2).foldLeft(init)((acc, p) => f(acc, p._1, p._2))

  /** Maps f, which gives a pair of lists, and appends the firsts and the seconds. */
  def list_tuple2_mapcan[A, B, C](f : A => (List[B], List[C]), l : List[A]) : (List[B], List[C]) = {
    val rs = l.map(f)
    (rs.flatMap(_._1), rs.flatMap(_._2))
  }

  def sym_capitalize(sym : Symbol) : Symbol = Symbol(sym.name.capitalize)
  def sym_downcase(sym : Symbol) : Symbol = Symbol(sym.name.toLowerCase)
}
