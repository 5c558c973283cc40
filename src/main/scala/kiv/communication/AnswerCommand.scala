package kiv.communication

/** The user's answer to an input or selection dialog. */
case class AnswerCommand(answer: Answer) extends Command with WaitableCommand

/** What the user did in an input or selection dialog; positions count from 1. */
sealed abstract class Answer

/** text typed in */
case class TextAnswer(str: String) extends Answer

/** text typed in, and whether the goal is to be discarded */
case class OptTextAnswer(str: String, discard: Boolean) extends Answer

/** an element selected (not yet confirmed) */
case class SelectAnswer(pos: Int) extends Answer

/** an element chosen */
case class OKAnswer(pos: Int) extends Answer

/** an element chosen, and whether the goal is to be discarded */
case class OptOKAnswer(pos: Int, discard: Boolean) extends Answer

/** several elements chosen */
case class OKAnswers(posses: List[Int]) extends Answer

case object CancelAnswer extends Answer
