package kiv.proof

import kiv.util.KivType

/** The comment of a proof tree node. */
abstract class Comment extends KivType

/** A comment that is a text, usually the name of the rule applied. */
case class Text(text : String) extends Comment
