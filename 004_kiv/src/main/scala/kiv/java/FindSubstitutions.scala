/*
 * Builds a substitution that matches one Java program against a comparison program, returning it
 * with both formulas and the variable list. The first alternative handles two expression
 * statements that call the same method or constructor on basic arguments, optionally assigning the
 * result to a local variable, and matches their variables and arguments as term lists. If it
 * fails, orl tries the second alternative, which renames one program onto the other and gives the
 * renamed variables fresh names in both formulas.
 */
package kiv.java

import kiv.expr._
import kiv.instantiation
import kiv.instantiation.findsubstsbasic
import kiv.prog.Prog
import kiv.simplifier._
import kiv.util.primitive._
import kiv.util.basicfuns._

object findsubstitutions  {

	def do_match_javaunit(vars : List[Xov], substprog : Prog, cmpprog : Prog, psubstdia : Expr, pcmpdia : Expr,
			 xvars : List[Xov], afcts : List[(Expr, Csimprule)], cfcts : List[(Expr, Csimprule)])
	: (instantiation.Substlist, Expr, Expr, List[Xov]) =
		orl(
			{
				// match two calls of the same method or constructor on basic arguments
				val alpha = substprog.jkstatement
				val beta = cmpprog.jkstatement

				// A non-expression statement on either side fails this alternative, so the
				// renaming alternative is used.
				if(alpha.jkexprstatementp == false || beta.jkexprstatementp == false) fail

				val e1 = alpha.jkexpr
				val e2 = beta.jkexpr

				val asg1p = e1.jklocvarassignp
				val asg2p = e2.jklocvarassignp

				// An assignment on one side only cannot match, e.g. x = o.m(a) against o.m(a).
				if(asg1p != asg2p) fail

				val c1 = if( asg1p) e1.jkexpr else e1
				val c2 = if( asg2p) e2.jkexpr else e2

				val same_callsp = (c1.jkmethodcallp && c2.jkmethodcallp && 
					c1.jkstring == c2.jkstring &&
					c1.jktype == c2.jktype && 
					c1.jktypes == c2.jktypes &&
					c1.jkimode == c2.jkimode &&
					c1.jkexprs.forall(_.is_basic_jexpr) && c2.jkexprs.forall(_.is_basic_jexpr) &&
					c1.jkexpr.is_basic_jexpr && c2.jkexpr.is_basic_jexpr) ||
					(c1.jkconstrcallp && c2.jkconstrcallp &&
					c1.jkclassname == c2.jkclassname &&
					c1.jktype == c2.jktype && 
					c1.jktypes == c2.jktypes &&
					c1.jkexprs.forall(_.is_basic_jexpr) && c2.jkexprs.forall(_.is_basic_jexpr) &&
					c1.jkexpr.is_basic_jexpr && c2.jkexpr.is_basic_jexpr)

				if(!same_callsp) fail

				// The program's own xov, plus the assigned variable when present, lead each term
				// list, so they line up position by position with the other side's.
				val init_vars1 = if (asg1p) List(substprog.jkxov, e1.jkxov) else List(substprog.jkxov)
				val init_vars2 = if (asg2p) List(cmpprog.jkxov, e2.jkxov) else List(cmpprog.jkxov)

				val args1 = (c1.jkexpr::c1.jkexprs).map(_.get_basic_jexpr)
				val args2 = (c2.jkexpr::c2.jkexprs).map(_.get_basic_jexpr)
						
				val su = findsubstsbasic.match_termlist(vars,init_vars1:::args1,init_vars2:::args2,afcts,cfcts)

				(su, psubstdia.fma, pcmpdia.fma, xvars)
			},
			{
				// otherwise match the programs by renaming
				val pa = substprog.rename_prog(cmpprog,false)
				val su = findsubstsbasic.matched_subst(vars,pa._1,pa._2)
				// The fresh names must avoid xvars, vars and the variables of both formulas.
				val forbs = detunion(xvars,detunion(vars, detunion(pcmpdia.variables, psubstdia.variables)))
				// The same new names replace suvarlist in the first formula and sutermlist in the
				// second, and are added to xvars.
				val newvs = variables.get_new_vars_if_needed(su.suvarlist,forbs)
				(new instantiation.Substlist(su.suvarlist,su.sutermlist),
					psubstdia.fma.replace(su.suvarlist,newvs,false),
					pcmpdia.fma.replace(el2xl(su.sutermlist),newvs,false),
					detunion(xvars,newvs))
			})

}
