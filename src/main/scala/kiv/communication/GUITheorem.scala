package kiv.communication

/** A theorem of a theorem base as the GUI shows it: the goal is printed. */
case class GUITheorem(name: String, goal: String, comment: String, features: Set[String],
                      typ: GUITheorem.Type, status: GUITheorem.Status)

object GUITheorem {
  sealed abstract class Type
  object Type {
    case object Axiom extends Type
    case object ProofObligation extends Type
    case object UserLemma extends Type
  }

  sealed abstract class Status
  object Status {
    case object Unproved extends Status
    case object Proved extends Status
    case object PartiallyProved extends Status
    case object SignatureInvalid extends Status
    case object UsedInvalid extends Status
    case object Invalid extends Status
  }
}
