/*
 * Reads from the development graph what the semantic-rule translator needs: the first succedent
 * formula of each axiom of the named specification, that specification's generation clauses, and
 * the flattened constructor definitions of the jexpr and jstatement specifications, in that tuple
 * order.
 */
package kiv.java

import kiv.expr.Expr
import kiv.project.Devgraphordummy
import kiv.spec.{Constructordef, Alldatasortdef, Gen}
import kiv.util.primitive

trait SemcheckDevgraphordummy 
{this: Devgraphordummy =>
 def get_semrules(spec_name : String) : (List[Expr], List[Gen], List[Constructordef], List[Constructordef]) =
 {
   val spe = get_spec_dvg(spec_name);
   val axs = spe.axiomlist;
   val fmas = axs.map(x => x.theoremseq.suc.head);
   val gs = spe.specgens;
   val spe1 = get_spec_dvg("jexpr");
   val cs1 = primitive.FlatMap((x : Alldatasortdef) => x.constructordeflist, spe1.datasortdeflist);
   val spe2 = get_spec_dvg("jstatement");
   val cs2 = primitive.FlatMap((x : Alldatasortdef) => x.constructordeflist, spe2.datasortdeflist);
   (fmas, gs, cs1, cs2)
 }
}
