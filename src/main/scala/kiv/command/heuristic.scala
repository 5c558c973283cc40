package kiv.command

import kiv.kivstate.Devinfo

object heuristic {
  /** The init function of a heuristic that needs no setup: the development stays as it is. */
  def no_heu_init(devinfo : Devinfo) : Devinfo = devinfo
}
