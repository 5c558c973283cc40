package kiv.gui

import kiv.basic.Typeerror
import kiv.rule.Rulearg

/** The argument of an int-bool-bool kind that the proof tree shows by its number. */
trait PainttreeRulearg { this: Rulearg =>
  def intboolboolargp = false
  def ibbintarg : Int = throw Typeerror(List(simpleClassName + ".ibbintarg undefined"))
}
