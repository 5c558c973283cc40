/*
 * Simplifies one expression with this sequent as side formulas, using a fresh used-rules
 * environment at level 1. The outcome is packed into the nested tuple of the printed-rules flag,
 * the result with its used rules, the forwarded formulas and an empty tree list.
 */
package kiv.simplifier

import kiv.expr.Expr
import kiv.proof.Tree
import kiv.util.primitive.remove_duplicates
import kiv.basic.Usererror
import kiv.kivstate.Options

import kiv.printer.prettyprint._
import kiv.util.basicfuns.{fail, orl, print_error_anyfail}

trait SimpAllEnvNewStructseq {
  self: NewStructseq =>

  def simplify_expr_ext(phi : Expr, inseqs:List[Expr], antep:Boolean, discardp:Boolean, dlprogp:Boolean,
                        simpstuff:Datasimpstuff, forwardinfo:Forwardsimpinfo, opts:Options)
    : (Boolean, (((Expr, List[Csimprule]), List[Expr]), List[Tree])) =
  {
    import kiv.simplifier.SimpUsedEnv.empty_simpusedenv

    val firstround : Boolean = false
    val simpusedenv : SimpUsedEnv = empty_simpusedenv(forwardinfo.alreadyforwardedfmas, firstround, simpstuff.selvt)
    val simpexpenv = SimpExpEnv(toStructseq, antep, discardp, false,
      true, 1, simpusedenv)
    simpstuff.dsimplist.maybe_install_rewrite_functions()
    forwardinfo.theforwardrules.maybe_install_forward_functions()

    // A Usererror from the simplifier is turned into fail, so callers only have to handle fail.
    val simp_phi = try { orl(simpexpenv.simplify_expr0_check(phi, inseqs),
      print_error_anyfail(lformat("Unexpected failure in simplify-expr0-check for ~A with inseqs = ~A", phi, inseqs)))
    }
    catch { case (e:Usererror) => throw(fail) }
    // A null result also raises fail. Otherwise the used rules are returned without duplicates.
    if (simp_phi == null) throw fail else
       (simpusedenv.rulesprinted, (((simp_phi, remove_duplicates(simpusedenv.usedrules)),
         simpusedenv.alreadyforwarded), List[Tree]()))
  }

}
