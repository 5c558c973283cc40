package kiv.proofreuse

import kiv.basic.Typeerror
import kiv.proof.Treepath
import kiv.util.KivType

/** What a reuse step records besides its message: the nodes concerned, possibly with a mode. */
abstract class Reuseinfoarg extends KivType {
  def reuseinfonodesp = false
  def reuseinfomodenodesp = false
  def thereuseinfonodes : List[Int] = throw Typeerror(List(simpleClassName + ".thereuseinfonodes undefined"))
  def thereuseinfomode : String = throw Typeerror(List(simpleClassName + ".thereuseinfomode undefined"))
}

case class Reuseinfonodes(override val thereuseinfonodes : List[Int]) extends Reuseinfoarg {
  override def reuseinfonodesp = true
}

case class Reuseinfomodenodes(override val thereuseinfomode : String, override val thereuseinfonodes : List[Int])
  extends Reuseinfoarg {
  override def reuseinfomodenodesp = true
}

case class Reuseinfotreepaths(thereuseinfotreepaths : List[Treepath]) extends Reuseinfoarg

case class Reuseinfomodetreepaths(override val thereuseinfomode : String, thereuseinfotreepaths : List[Treepath]) extends Reuseinfoarg

case class Reuseinfoname(thereuseinfoname : String) extends Reuseinfoarg

case object Noreuseinfoarg extends Reuseinfoarg { def Noreuseinfoarg = this }

/**
 * One event of the reuse of a proof: its kind, the corresponding node of the old proof
 * (treestructfct.nonode if there is none), the node of the new proof and a message.
 */
case class Reuseinfo(reuseinfotype : String, reuseinfoarg : Reuseinfoarg, reuseinfomess : String,
                     reuseinfooldpos : Int, reuseinfonewpos : Int) extends KivType
