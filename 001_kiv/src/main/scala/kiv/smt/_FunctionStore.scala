/*
 * Maps each distinct Lambda to a fresh Op named λ plus a running counter, and lists the stored
 * pairs through map.
 */
package kiv.smt

import kiv.expr.{Lambda, Op, Type}

class λFunctionStore(
  private var counter : Int = 0,
  private val λs : scala.collection.mutable.Map[Lambda, Op] = scala.collection.mutable.Map[Lambda, Op]())
{
  /** Copy Constructor (that does not copy) */
  def this(λs : λFunctionStore) = this(λs.counter)

  def apply(λ : Lambda, typ: Type) : Op = {
    // The counter moves only for new keys, so a repeated Lambda gets its earlier Op back instead
    // of a new name.
    λs.getOrElseUpdate(λ, Op(Symbol(getNewFunctionName()), typ, 0, List()) )
  }

  def map[T](f : (Op, Lambda) => T) : List[T] =  λs.map(pair => f(pair._2, pair._1)).toList

  private def getNewFunctionName() : String = {
    val name = "λ"+counter
    counter = counter + 1
    name
  }
}
