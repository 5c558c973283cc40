/*
 * The dialog implementation is chosen once, on first access, so enableNoDialog only takes effect
 * if called before that.
 */
package kiv.gui

object dialogFactory {
  var doNotOpenDialog = false

  def enableNoDialog() : Unit = { doNotOpenDialog = true }

  lazy val theDialog : jkivDialogInterface = if (doNotOpenDialog) noDialog else jkivdialog

  def getInstance : jkivDialogInterface = theDialog

}
