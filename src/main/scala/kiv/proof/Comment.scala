package kiv.proof

import kiv.basic.Typeerror
import kiv.rule.Rulearg
import kiv.util.KivType

/** The comment of a proof tree node. */
abstract class Comment extends KivType with kiv.lemmabase.RenameComment {
  private def undef(acc : String) = Typeerror(List(simpleClassName + "." + acc + " undefined"))
  def textp = false
  def cosicommentp = false
  def string : String = throw undef("string")
  def comtext : String = throw undef("comtext")
  def comhist : History = throw undef("comhist")
  def cominfo : Goalinfo = throw undef("cominfo")
  def comtreesp : Boolean = throw undef("comtreesp")
  def comtrees : List[Tree] = throw undef("comtrees")
}

/** A comment that is a text, usually the name of the rule applied. */
case class Text(text : String) extends Comment {
  override def textp = true
  override def string : String = text
}

/** The comment of a rule step: a text, the history of the step, the info of the goal and the trees kept with it. */
case class Cosicomment(override val comtext : String, override val comhist : History, override val cominfo : Goalinfo,
                       override val comtreesp : Boolean, override val comtrees : List[Tree]) extends Comment {
  override def cosicommentp = true
}

/** A rule step: the goal it was applied to, the heuristic (or the user) that chose it, the rule, its argument, the extras it introduced and the number of new goals. */
case class History(histgoalno : Int, histheuname : String, histrulename : String, histrulearg : Rulearg,
                   histextras : List[Proofextra], newgoalsno : Int) extends KivType {
  def setHistrulearg(arg : Rulearg) : History = copy(histrulearg = arg)
}
