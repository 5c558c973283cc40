/*
 * Holds three separate Pretype lists, for value, var and out parameters.
 */
package kiv.parser
import kiv.util._
import kiv.signature._

case class Premode(svalueparams: List[Pretype],
                  svarparams: List[Pretype],
                  soutparams: List[Pretype]) extends KivType with InstallsigPremode
 {

}
