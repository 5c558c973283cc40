package kiv.util

import scala.reflect.ClassTag

/** Methods added to the collections. */
object ScalaExtensions {

  implicit class ListExtensions[A](val list : List[A]) {
    /** The elements of type B. */
    def filterType[B : ClassTag] : List[B] = list.collect { case b : B => b }
    /** The elements of type B and the others. */
    def partitionType[B : ClassTag] : (List[B], List[A]) = (filterType[B], list.filter { case _ : B => false case _ => true })
    /** The images under f, joined by sep. */
    def stringifyWithSeparator(f : A => String, sep : String) : String = list.map(f).mkString(sep)
  }

  implicit class SetExtensions[A](val set : Set[A]) {
    def filterType[B : ClassTag] : Set[B] = set.collect { case b : B => b }
  }

  implicit class IterableExtensions[A](val coll : Iterable[A]) {
    def filterType[B : ClassTag] : Iterable[B] = coll.collect { case b : B => b }
  }
}
