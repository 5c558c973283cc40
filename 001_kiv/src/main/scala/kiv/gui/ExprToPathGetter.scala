/*
 * Resolves a space-separated index path against a sequent and pretty-prints the object reached. It
 * returns marker strings instead of throwing when there is no goal, the path does not parse, or
 * the lookup fails.
 */
package kiv.gui

import kiv.proof._
import kiv.printer.prettyprint._
import kiv.util.morestringfuns._

object ExprToPathGetter {

  /**
   * Each index selects a list element or a product field. A negative or out-of-range index stops
   * the descent and returns the unused rest of the path, so path List(5) on a three-field product
   * returns that product with List(5).
   */
  def obj_at_path(obj : Any, path : List[Int]) : (Any, List[Int]) = {
    if (path == Nil) return (obj, Nil);
    val hd = path.head; val rpath = path.tail;
    if (hd<0) {
      return (obj, path)
    }else {
      obj match {
        case ls : List[Any] =>
          if (hd < ls.length)
          obj_at_path(ls(hd), rpath) else (obj, path)
        case p: Product =>
          if (hd < p.productArity)
          obj_at_path(p.productElement(hd), rpath) else (obj, path)
        case _ => (obj, path)
      }
    }
  }

  def ExprToPath(path : String, seq : Seq) : String = {
    if (seq == null) return "NOGOAL";
    try {
      val path1 = divide_string_omit(path, ' ').map(string_to_int(_));
      try {
        obj_at_path(seq, path1) match {
          case (obj1, xpath1) =>
            // Leftover indices mean the descent stopped early, so the report includes them.
            if (xpath1 == Nil) pp(obj1) else "ILLEGAL"+xpath1+" IN "+pp(obj1);
        }
      } catch {
        case _ : Throwable => "ERROR";
      }
    } catch {
      case _: Throwable => "NO PATH";
    }
  }

}
