/*
 * Preprogram wrapping a single inner PreProg, with no location set here.
 */
package kiv.parser

case class PreAtom(prog : PreProg) extends PreProg
