/*
 * Preprogram pairing a PreVdecl list with a body PreProg, without setting a location.
 */
package kiv.parser

case class PreVblock(vdlist : List[PreVdecl], prog : PreProg) extends PreProg
