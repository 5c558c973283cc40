package kiv.parser

/** A stretch of source text: line and column of its start, its offset and its length. */
case class Location(line : Int, col : Int, pos : Int, len : Int)

object Location {
  /** Joins optional locations into the span from the first to the second; a missing side gives the other. */
  implicit class OptLocation(val loc : Option[Location]) {
    def ++(other : Option[Location]) : Option[Location] = (loc, other) match {
      case (Some(l1), Some(l2)) =>
        Some(Location(l1.line, l1.col, l1.pos, math.max(l1.pos + l1.len, l2.pos + l2.len) - l1.pos))
      case (None, _) => other
      case _ => loc
    }
  }
}

/** A token's text together with where it stands. */
case class StringAndLocation(str : String, location : Location)

/** A syntax object that remembers where it was parsed from. */
trait SourceLocation {
  var location : Option[Location] = None
}
