package kiv.command

import kiv.communication.CosiCommand
import kiv.kivstate.Options
import kiv.project.Unitname
import kiv.proof.{Seq, Treepath}
import kiv.rule.{Rulearg, Testresult}

case class Namescmdparam(override val thenamescmdparam: List[String]) extends Commandparam {
  override def namescmdparamp = true
}

case class Unitnamecmdparam(override val theunitnamecmdparam: Unitname) extends Commandparam {
  override def unitnamecmdparamp = true
}

/** A path in the proof tree shown in the tree window with the given id. */
case class Treepathcmdparam(override val treepathcmdparamid: Int, override val thetreepathcmdparam: Treepath) extends Commandparam {
  override def treepathcmdparamp = true
}

/** A subproof of the sequent, run by the given commands. */
case class Subproofcmdparam(override val subproofseq: Seq, override val subproofcmds: List[CosiCommand]) extends Commandparam {
  override def subproofcmdparamp = true
}

case class Beginproofcmdparam(override val thebeginproofname: String, override val beginproofloadp: Boolean,
                              override val beginproofdiscardoldp: Boolean, override val beginproofheuristicsoffp: Boolean)
    extends Commandparam {
  override def beginproofcmdparamp = true
}

case class Applyrulecmdparam(override val applyruleinteractivep: Boolean, override val applyrulename: String,
                             override val applyrulearg: Rulearg, override val applyruleapplier: String,
                             override val applyruletestres: Testresult) extends Commandparam {
  override def applyrulecmdparamp = true
}

/** The lemmas still to do, proved and failed while proving or replaying some lemmas one after another. */
case class Reusecompletecmdparam(override val reusecompletetodo: List[String], override val reusecompletesuccess: List[String],
                                 override val reusecompletefailure: List[String], override val reusecompleteheus: List[String],
                                 override val reusecompleteproofsteps: Int, override val reusecompleteoldoptions: Options,
                                 override val reusecompletecommands: List[CosiCommand]) extends Commandparam {
  override def reusecompletecmdparamp = true
}
