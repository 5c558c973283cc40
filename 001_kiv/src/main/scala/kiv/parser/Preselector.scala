/*
 * Parsed selector carrying a symbol, pretype, priority and comment, with a helper that builds
 * nested lambdas over function types.
 */
package kiv.parser
import kiv.expr._
import kiv.signature._
import kiv.util._
import PredefAux._
case class Preselector(selectorsym : Symbol, pretype : Pretype, prioint : Int, selectorcomment : String) extends KivType {
   def
   // Each function-type level wraps another Lambda around fresh argument variables, and the
   // innermost body joins exprlist by disjunction or conjunction; e.g. typ (a,b)->c gives
   // Lambda(dvars, Lambda(argvars, junction)).
   recursivelambdaforfuntypes(dvars : List[Xov], exprlist : List[Expr], typ : Type, varlist : List[Xov], mkdisjunctionp : Boolean, forbs : List[Xov]) : Lambda =
     if (!typ.funtypep) if (mkdisjunctionp) Lambda(vlconstrs.mkvl1(dvars), formulafct.mkrawdisjunction(exprlist)) else Lambda(vlconstrs.mkvl1(dvars), formulafct.mkrawconjunction(exprlist))
     else {
       val typvars = typ.typelist.map(t => primitive.find((_: Xov).typ == t, varlist))
       // On recursion, forbs is extended with argvars, so deeper levels also receive them as
       // forbidden.
       val argvars = defnewsig.new_xov_list(typvars, forbs)
       Lambda(vlconstrs.mkvl1(dvars), recursivelambdaforfuntypes(argvars, exprlist, typ.typ, varlist, mkdisjunctionp, forbs ::: argvars))
     }

}
