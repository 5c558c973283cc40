package kiv.communication

/** Writes the saved Java sources of the current unit into its directory (the Java menu). */
case class ExportJavaSourceFilesCommand() extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.ExportJavaSourceFiles()
}
