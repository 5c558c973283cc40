/*
 * Statistic info that records one used PatternEntry and saves it as its class name plus the
 * entry's converted pattern. Equality and hashing switch on a shared flag that is on by default.
 */
package kiv.heuristic

case class Modspecstatisticinfo(override val usedmodspecrule: PatternEntry) extends Statisticinfo {
  override def convertSave: (String,List[Any]) = {
    (getClass.getName, List(usedmodspecrule.convert_to_intern_modspec.convert_to_pattern))
  }

  /**
   * Hash and equality read the same flag, so each mode stays consistent. Toggling the flag while
   * instances sit in hashed collections changes their hashes.
   */
  override def hashCode: Int =
    if(Modspecstatisticinfo.testV21V22) usedmodspecrule.convert_to_intern_modspec.convert_to_pattern.hashCode
    else usedmodspecrule.hashCode
  override def equals(other0 : Any) : Boolean = other0 match {
    case other : Modspecstatisticinfo =>
      if(Modspecstatisticinfo.testV21V22){
        val res0 = usedmodspecrule.convert_to_intern_modspec.convert_to_pattern
        val res1 = other.usedmodspecrule.convert_to_intern_modspec.convert_to_pattern
        res0 == res1
      } else this.usedmodspecrule == other.usedmodspecrule
    case _ => false
  }
}

object Modspecstatisticinfo {
  var testV21V22 = true
}
