/*
 * A command parameter carrying one name; only namecmdparamp is overridden, to true.
 */
package kiv.command

case class Namecmdparam(override val thenamecmdparam: String) extends Commandparam {
  override def namecmdparamp = true
}
