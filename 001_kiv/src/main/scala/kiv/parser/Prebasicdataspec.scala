/*
 * Holds the parsed but not yet converted parts of a basic data specification: its comment, used
 * specifications, data sort definitions, variables, size functions and less predicates.
 */
package kiv.parser
import kiv.util.KivType
import kiv.spec.Spec
import kiv.signature.Fctdef
import kiv.signature.Prddef

case class Prebasicdataspec(speccomment: String,
                            usedspeclist: List[Spec],
                            predatasortdeflist: List[Allpredatasortdef],
                            vardeflist: List[Vardef],
                            sizefctdeflist: List[Fctdef],
                            lessprddeflist: List[Prddef])
     extends KivType
