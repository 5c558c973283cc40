/*
 * Rebuilds a Modulespecific from saved fields, taking its entries from the first.
 */
package kiv.heuristic

object PatternEntries {
  def convertLoad: (Any, Array[AnyRef] => Any) = (1, (fields: Array[AnyRef]) => new Modulespecific(fields(0).asInstanceOf[List[PatternEntry]]))
}
