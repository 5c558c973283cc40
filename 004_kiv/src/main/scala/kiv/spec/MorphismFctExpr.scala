/*
 * Turns a predicate expression into a lemma goal under a mapping, trying a Noethgoal first and
 * otherwise a Seqgoal.
 */
package kiv.spec

import kiv.expr.Expr
import kiv.lemmabase.{Lemmagoal,Seqgoal,Noethgoal}
import kiv.util.basicfuns._
import kiv.expr.Xov

trait MorphismFctExpr{this: Expr => 

/**
 * The first branch needs the first argument type to be a sort and the mapped result to be a skip
 * with a predicate at its head. If either test fails, the second branch maps the generated
 * noethind axiom and takes its first sequent.
 */
def apply_mapping_prd(mappi : Mapping,spvars: List[Xov],avars: List[Xov]) : Lemmagoal =
   orl(() => {val so = argtypes.head
              if (so.sortp) {
                val mnoethprd =  {val rso = mappi.map_sort_to_sortlist(so.toSort).head
                                  apply_mapping(mappi,spvars,avars)}
                if(mnoethprd._1.skipp && mnoethprd._2.head.prdp)
                  Noethgoal(mnoethprd._2.head.asInstanceOf[kiv.expr.Op])
                else fail}
              else fail},
       () => Seqgoal(generate.noethind_axiom(this,spvars).apply_mapping(mappi,spvars,avars).head))
}
