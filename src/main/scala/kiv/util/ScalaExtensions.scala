package kiv.util

import scala.reflect.ClassTag

/** Methods added to the collections. */
object ScalaExtensions {

  implicit class ListExtensions[A](val list : List[A]) {
    /** The elements of type B. */
    def filterType[B : ClassTag] : List[B] = list.collect { case b : B => b }
  }

  implicit class IterableExtensions[A](val coll : Iterable[A]) {
    def filterType[B : ClassTag] : Iterable[B] = coll.collect { case b : B => b }
  }
}
