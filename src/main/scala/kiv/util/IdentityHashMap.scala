package kiv.util

/** A mutable map that compares its keys by reference (eq), as the save functions need. */
class IdentityHashMap[K, V] {
  private val table = new java.util.IdentityHashMap[K, V]()

  def getOrElse(key : K, default : => V) : V = if (table.containsKey(key)) table.get(key) else default

  def update(key : K, value : V) : Unit = table.put(key, value)

  def getOrElseUpdate(key : K, value : => V) : V =
    if (table.containsKey(key)) table.get(key) else { val v = value; table.put(key, v); v }
}
