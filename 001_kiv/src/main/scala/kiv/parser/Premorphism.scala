/*
 * Holds a parsed morphism as a list of Presymren renamings.
 */
package kiv.parser
import kiv.signature._
import kiv.util._
import PredefAux._
case class Premorphism(presymrenlist : List[Presymren]) extends KivType with InstallsigPremorphism
