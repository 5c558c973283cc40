/*
 * Holds Presymmap entries and Presymren entries as two separate immutable lists.
 */
package kiv.parser
import kiv.util._

case class Premapping(presymmaplist: List[Presymmap], presymrenlist: List[Presymren]) extends KivType
