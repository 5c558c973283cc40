/*
 * Wraps a list of PatternEntry values. It is saved under the PatternEntries name so that
 * PatternEntries.convertLoad can rebuild it. Equality and hashing depend on a shared flag that is
 * off by default. When the flag is on, entries are compared pairwise by their converted patterns
 * rather than as whole values.
 */
package kiv.heuristic
import kiv.command.{PatternsModulespecific}
import kiv.signature._
import kiv.util._

case class Modulespecific(modulespecificentries : List[PatternEntry]) extends KivType with PatternsModulespecific
                                                              with CurrentsigModulespecific {
  /**
   * The save name points at the PatternEntries loader, which reads the entry list back from the
   * first field.
   */
  override def convertSave: (String,List[Any]) = ("kiv.heuristic.PatternEntries", factors)

  override def hashCode: Int =
    if(Modulespecific.testV21V22) modulespecificentries.map(_.convert_to_intern_modspec.convert_to_pattern).hashCode
    else modulespecificentries.hashCode
  override def equals(other0 : Any) : Boolean = other0 match {
    case other : Modulespecific => if(Modulespecific.testV21V22){
      // Lists of different lengths count as unequal before any pairwise pattern comparison.
      if (modulespecificentries.length != other.modulespecificentries.length) false else
      primitive.every2((x: PatternEntry, y: PatternEntry) => x.convert_to_intern_modspec.convert_to_pattern ==
        y.convert_to_intern_modspec.convert_to_pattern, modulespecificentries, other.modulespecificentries)
    } else this.modulespecificentries == other.modulespecificentries
    case _ => false
  }
}

object  Modulespecific {
  var testV21V22 : Boolean = false //indicates if equals should test for v21 equality or full equality
  /**
   * A value with no entries.
   */
  def null_modulespecific = Modulespecific(List())
}
