/*
 * Abstract base type for parsed symbol maps, declaring no members.
 */
package kiv.parser
import kiv.util._
import PredefAux._
abstract class Presymmap extends KivType
