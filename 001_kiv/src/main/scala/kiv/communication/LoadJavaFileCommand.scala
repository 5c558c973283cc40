/*
 * A command whose apply returns whatever the given KIVInterface's LoadJavaFile call yields.
 */
package kiv.communication

case class LoadJavaFileCommand() extends Command with CosiCommand {
  def apply(kiv:KIVInterface):KIVInterface = kiv.LoadJavaFile()
} /* LoadJavaFileCommand */
