/*
 * Commands on the units of a project, each both a Command and a CosiCommand. Applying one calls
 * the KIVInterface method it names with its fields and returns the interface that call yields.
 */
package kiv.communication

import kiv.project.Unitname

/**
 * The unit is wrapped in Some, so EnterProvedState always gets a unit from this command;
 * LeaveProvedStateCommand does the same.
 */
case class EnterProvedStateCommand(unit: Unitname) extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.EnterProvedState(Some(unit))
}

case class LeaveProvedStateCommand(unit: Unitname) extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.LeaveProvedState(Some(unit))
}

case class viewProvedstateInfoCommand() extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.viewProvedstateInfo()
}

case class AddUnitsCommand() extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.AddUnits()
}

/**
 * Unlike the proved-state commands, this one passes its Option through as it is, so WorkOnUnit may
 * get None.
 */
case class WorkOnUnitCommand(unit: Option[Unitname]) extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.WorkOnUnit(unit)
}

case class WorkOnSpecificationCommand() extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.WorkOnSpecification()
}

case class LoadUnitCommand() extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.LoadUnit()
}

/**
 * Commands with a unit field act on that unit; those without one, such as
 * InstallSpecificationCommand, leave the choice of target to the KIVInterface method.
 */
case class InstallUnitCommand(unit: Unitname) extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.InstallUnit(unit)
}

case class InstallSpecificationCommand() extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.InstallSpecification()
}

case class CloseUnitCommand(unit: Unitname) extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.CloseUnit(unit)
}

/**
 * CloseCurrentUnitCommand, CloseThisUnitCommand and CloseUnitsCommand carry no unit and differ
 * only in the method they call; CloseUnitCommand names its unit.
 */
case class CloseCurrentUnitCommand() extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.CloseCurrentUnit()
}

case class CloseThisUnitCommand() extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.CloseThisUnit()
}

case class CloseUnitsCommand() extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.CloseUnits()
}

case class ReloadUnitCommand(unit: Unitname) extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.ReloadUnit(unit)
}

case class ReloadSpecificationCommand() extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.ReloadSpecification()
}

/**
 * ReloadonlythisUnitCommand and ReloadUnitCommand both carry a unit but call different methods;
 * what sets them apart lies in those methods.
 */
case class ReloadonlythisUnitCommand(unit: Unitname) extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.ReloadonlythisUnit(unit)
}

case class UninstallUnitCommand(unit: Unitname) extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.UninstallUnit(unit)
}

case class UninstallSpecificationCommand() extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.UninstallSpecification()
}

case class SaveUnitCommand() extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.SaveUnit()
}
