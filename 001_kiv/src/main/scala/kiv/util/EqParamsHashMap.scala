package kiv.util

import scala.collection.mutable._

// Hash map that compares keys by reference; products count as equal when they
// have the same class and pairwise identical components.
class EqParamsHashMap[K,V] extends HashMap[K,V] {
  override def elemEquals(key1: K, key2: K): Boolean = {
    (key1, key2) match {
      // Components are compared with eq, so equal but distinct component values never match.
      case (x1 : Product, y : Product) =>
        // Products of different classes never match, even with identical components.
        if (x1.getClass != y.getClass) false
        else {
          (x1.productIterator zip y.productIterator).forall { case (x, y) => x.asInstanceOf[AnyRef] eq y.asInstanceOf[AnyRef]}
        }
      case (x1 : AnyRef, x2 : AnyRef) => x1 eq x2
    }
  }

  override def elemHashCode(key : K) = key match {
    case p : Product => p.productIterator.foldLeft(p.getClass.hashCode)((h, x) => 31 * h + System.identityHashCode(x))
    case _ => System.identityHashCode(key)
  }

}
