package kiv.command

import kiv.kivstate.Devinfo

/** The goal commands. */
object goals {
  /** Switches to the goal the parameter's tree path names (its first element is the goal number). */
  def devinput_switch_goal_arg(arg : Treepathcmdparam, devinfo : Devinfo) : Devinfo =
    devinfo.set_devinfosysinfo(devinfo.devinfosysinfo.switch_to_goal(arg.thetreepathcmdparam.thetreepath.head,
                                                                     devinfo.devinfoseqinfo))
}
