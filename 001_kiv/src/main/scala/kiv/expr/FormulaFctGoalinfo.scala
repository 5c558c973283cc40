package kiv.expr

import kiv.proof.{Goalinfo, Maingoaltype}

trait FormulaFctGoalinfo {self: Goalinfo =>

  /** compute the position of the induction hypothesis in the antecedent of the sequent of
    *  a proof tree node that is a main goal with an induction hypothesis.
    *  return 0 (i.e. no induction hypothesis) if not the above case holds
    */
  def maingoal_get_indhyp_pos: Int =
    // Gives one past antmainfmano: antmainfmano = 2 gives 3. Any goal that is not a main goal with
    // an induction hypothesis gives 0.
    if(self.goaltype == Maingoaltype && self.indhypp) (1+self.antmainfmano)
    else 0

}
