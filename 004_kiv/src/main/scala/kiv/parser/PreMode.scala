/*
 * Groups a mode's value, var and out parameter types as pre-parsed types.
 */
package kiv.parser
import kiv.signature._
import kiv.util._
import scala.collection.immutable._



case class PreMode(svalueparams: List[PreType],
                   svarparams: List[PreType],
                   soutparams: List[PreType])
  extends KivType with InstallsigPremode
