package kiv.communication

import kiv.project.Unitname

case class EnterProvedStateCommand(unit: Unitname) extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.EnterProvedState(Some(unit))
}

case class LeaveProvedStateCommand(unit: Unitname) extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.LeaveProvedState(Some(unit))
}

case class viewProvedstateInfoCommand() extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.viewProvedstateInfo()
}
