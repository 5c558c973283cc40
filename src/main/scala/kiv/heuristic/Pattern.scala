package kiv.heuristic

import kiv.mvmatch.{PatExpr, PatRulearg}

/**
 * The loader of a Specific, which is saved under this name (as a SpecificInst under InstPattern's).
 */
object Pattern {
  // number of saved fields and the constructor that rebuilds a Specific from them
  def convertLoad: (Int, Array[Any] => Any) =
    (8, (a : Array[Any]) =>
      Specific(a(0).asInstanceOf[List[PatExpr]], a(1).asInstanceOf[List[PatExpr]],
               a(2).asInstanceOf[List[PatExpr]], a(3).asInstanceOf[List[PatExpr]],
               a(4).asInstanceOf[String], a(5).asInstanceOf[PatRulearg],
               a(6).asInstanceOf[Boolean], a(7).asInstanceOf[Boolean]))
}
