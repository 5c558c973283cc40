/*
 * Preprogram over a list of PreAssign whose location spans the first to the last assignment, and
 * is None when the list is empty.
 */
package kiv.parser
import Location._

case class PreParasg(assignlist: List[PreAssign]) extends PreProg {
  location = assignlist.length match {
    case 0 => None
    case 1 => assignlist.head.location
    case _ => OptLocation(assignlist.head.location) ++ assignlist.last.location
  }  
}
