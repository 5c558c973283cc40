/*
 * Adds the non-local cut rules of each instantiated lemma base of a specification to an
 * accumulated list, passing the list through the bases in order.
 */
package kiv.heuristic

import kiv.expr.Type
import kiv.lemmabase.Speclemmabases
import kiv.rule.Cutrule

trait CutFctSpeclemmabases{
   self:Speclemmabases =>
      def gen_cutrules_specbases(initialcutrules:List[(Type,List[Cutrule])])
       : List[(Type,List[Cutrule])] = {
          speclemmabasespec
          val bases = speclemmabasebases
          bases.foldLeft(initialcutrules)(
             (res, instlb) => 
                 instlb.instlbbase.gen_cutrules_base(false,res)
          )
      }
}
