/*
 * Base for statistic info; usedmodspecrule throws Typeerror unless a subclass overrides it.
 */
package kiv.heuristic
import kiv.basic.Typeerror
import kiv.util._

abstract class Statisticinfo extends KivType {
  def usedmodspecrule : PatternEntry = throw new Typeerror(List(this.simpleClassName + ".usedmodspecrule undefined"))
}
