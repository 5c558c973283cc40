/*
 * Defines eight case-object tags for StructSeqPart, each pairing Ant or Suc with Eq, Pred, Other
 * or Dl; sealing lets the compiler check matches for exhaustiveness.
 */
package kiv.simplifier

/*
Structured sequents
*/
sealed trait StructSeqPart
case object AntEq extends StructSeqPart
case object SucEq extends StructSeqPart
case object AntPred extends StructSeqPart
case object SucPred extends StructSeqPart
case object AntOther extends StructSeqPart
case object SucOther extends StructSeqPart
case object AntDl extends StructSeqPart
case object SucDl extends StructSeqPart
