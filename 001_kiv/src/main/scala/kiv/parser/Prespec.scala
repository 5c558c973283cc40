/*
 * Parsed specification pairing one Spec with a list of other Specs.
 */
package kiv.parser
import kiv.spec.Spec
import kiv.util._
import PredefAux._
case class Prespec(prespecspec : Spec, prespecspeclist : List[Spec]) extends KivType
