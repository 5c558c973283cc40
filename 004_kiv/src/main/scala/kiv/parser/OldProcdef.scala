/*
 * Immutable KivType record pairing a procedure symbol with its PreMode, two flags and a comment
 * string.
 */
package kiv.parser
import kiv.util._





case class OldProcdef(procdefsym : Symbol, premode : PreMode, functp : Boolean, determp : Boolean,
                      proccomment : String) extends KivType
