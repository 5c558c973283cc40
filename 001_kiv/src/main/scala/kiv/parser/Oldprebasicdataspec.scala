/*
 * Wraps the parsed fields of an old-style basic data specification so they can be installed and
 * converted into a Spec.
 */
package kiv.parser
import kiv.spec._
import kiv.util.KivType

case class Oldprebasicdataspec(speccomment : String, usedspeclist : List[Spec], predatasortdeflist : List[Allpredatasortdef], vardeflist : List[Vardef], sizefctdeflist : List[kiv.signature.Fctdef],
                               lessprddeflist : List[kiv.signature.Prddef]) extends KivType
