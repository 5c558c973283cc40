package kiv.communication

/** A symbol of the current signature as the GUI lists it. */
case class SigEntry(name: String, kind: String, typ: String, comment: String)
