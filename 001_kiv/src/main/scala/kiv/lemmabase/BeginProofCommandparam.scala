package kiv.lemmabase

import kiv.kivstate.Devinfo

trait BeginProofCommandparam { self: kiv.command.Commandparam =>

  // continuing a proof is beginning it with loading enabled
  def devinput_continue_proof_arg(devinfo : Devinfo): Devinfo = {
    // Passes this command parameter itself; true sets the load flag.
    devinfo.devinput_begin_proof_arg_loadp(this, true)
  }

}
