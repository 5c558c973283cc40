/*
 * A mutable cons cell of a loaded Lisp-like structure that turns itself into a Scala object on
 * demand. If the head is a ConstructorAtom, the tail supplies constructor arguments adjusted to
 * the parameter types, and the result passes through Adjustsigentry with Load.optcursig. Otherwise
 * the cells become a plain list of created elements. Cells can be made empty by Cons() and filled
 * later through update.
 */
package kiv.loadsave

import kiv.basic.Typeerror
import kiv.signature.Adjustsigentry

case class Cons(var _head: Lisp, var _tail: Lisp) extends Lisp {
  def lowerInt(arg: AnyRef) : AnyRef = arg match {
    // intValue keeps only the low 32 bits, so a BigInt outside Int range wraps.
    case bigint: BigInt => bigint.intValue.asInstanceOf[Object]
    case _ => arg }

  def getList: List[_] = {
     def rec(lisp:Lisp, buf:collection.mutable.ListBuffer[Object]):Unit = lisp match {
       case LispNil => ()
       case _ => buf += lowerInt(lisp.head.create)
         rec(lisp.tail, buf)
     }
    val buf = new collection.mutable.ListBuffer[Object]
    rec(this, buf)
    return buf.toList }

  def getArguments(paramtypes: Array[Class[_]]): Array[AnyRef] = {
    val len = paramtypes.length
    val res = new Array[Object](len)
    var rest:Lisp = tail
    var i = 0
    // The first len-1 parameters each take one tail element, e.g. three parameters with tail (a b
    // c d) take a, b and then the list (c d).
    while(i < len-1) {
      res(i) = Symbol.adjust(rest.head.create, paramtypes(i))
      rest = rest.tail
      i = i + 1
    }
    // the last argument is built from the remaining tail itself
    if (len > 0) res(len-1) = Symbol.adjust(rest.create, paramtypes(len-1))
    return res }

  /**
   * Being lazy, the first access fixes the result, so an update made after it is not reflected.
   */
  lazy val create: AnyRef =
    head match {
      // A cell from Cons() that was never updated fails here.
      case _ if head == null || tail == null =>
	throw new Typeerror(List("Attempt to create uninitialized Cons"))
      case atom: ConstructorAtom =>
        val args = getArguments(atom.paramtypes)
        val obj = atom.construct(args)
        Adjustsigentry(obj,Load.optcursig)
      case _ => getList }

  override def head: Lisp  = _head
  override def tail: Lisp = _tail

  def update(h: Lisp, t: Lisp) { _head = h; _tail=t}

  override def toString(): String = {
    val buf = new StringBuilder
    buf.append("[")
    def rec(lisp: Lisp):Unit = lisp match {
      case LispNil =>  buf.append("]")
      case Cons(hd, tl) => buf.append(", ")
                           buf.append(hd)
                           rec(tl)
      case _ => buf.append(", ")
                buf.append(lisp)
                buf.append("]")}

    buf.append(head)
    rec(this.tail)
    return buf.toString() }

}

object Cons {
  def apply(): Lisp = { new Cons(null,null) }
}
