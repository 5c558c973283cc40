/*
 * Preprogram pairing an inner PreProg with a PreExpr, without setting a location.
 */
package kiv.parser

case class PreBreak(prog : PreProg, expr: PreExpr) extends PreProg
