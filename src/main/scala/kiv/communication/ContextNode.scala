package kiv.communication

/**
 * An object in a printed text: its path from the printed object (product field or list element
 * numbers), its start and end offset in the text, and the nodes of the objects printed within it.
 */
case class ContextNode(path : List[Int], start : Int, end : Int, children : List[ContextNode])

/** The text of a printed object to highlight: from start to end offset. */
case class Marking(start : Int, end : Int)
