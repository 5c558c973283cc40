package kiv.proofreuse

import kiv.prog.Prog
import kiv.util.KivType

/** The path of a statement in the new program. */
case class Newstmpath(thenewstmpath : List[Int]) extends KivType

/** The path of a statement in the old program. */
case class Oldstmpath(theoldstmpath : List[Int]) extends KivType

/**
 * A part of the program: the statement with its path in the old and in the new program. A new
 * part (newpartp) has no counterpart in the old program.
 */
case class Stmpart(partstm : Prog, oldstmpath : Oldstmpath, newstmpath : Newstmpath, newpartp : Boolean) extends KivType
