package kiv.heuristic

import kiv.rule.Rulearg
import kiv.mvmatch.PatExpr

/**
 * Patterninstantiationentry
 */

object InstPattern {
  // number of saved fields and the constructor that rebuilds a SpecificInst from them
  def convertLoad: (Int, Array[Any] => Any) =
    (8, (a : Array[Any]) =>
      SpecificInst(a(0).asInstanceOf[List[PatExpr]], a(1).asInstanceOf[List[PatExpr]],
   		  			 a(2).asInstanceOf[List[PatExpr]], a(3).asInstanceOf[List[PatExpr]],
					 a(4).asInstanceOf[String],
					 a(5).asInstanceOf[Rulearg],
					 a(6).asInstanceOf[Boolean], a(7).asInstanceOf[Boolean]))
}
