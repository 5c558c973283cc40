/*
 * Renames variables in Java statements and pushes substitutions through them. repl rebuilds each
 * statement kind, handing nested expressions, types, labels and statements to their own repl and
 * renaming the variables held in jkxov with repl_xov. subst_jkstm passes expression statements on
 * to subst_jkexpression, and splits the substitution itself for every other statement in the same
 * way as the last branch there. replace_jkstatement checks its arguments before calling repl with
 * an empty forbs and trp true.
 */
package kiv.expr

import kiv.java._
import kiv.prog._
import kiv.util._
import kiv.util.basicfuns._
import kiv.util.primitive._
import JavaConstrs._

trait SubstReplJkstatement {self : Jkstatement =>

/**
 * Jklocalclassstm and Jkreturn are returned as they are; every other kind is rebuilt. Catch
 * clauses in Jktry and Jkcatches are rebuilt one by one, keeping the class name, renaming the
 * caught variable through repl_xov and renaming the body.
 */
def repl(old_vars:List[Xov], new_vars:List[Xov], forbs:List[Xov], trp:Boolean) : Jkstatement =
  self match {
 case Jkblock(jkstms) => mkjkblock(jkstms map (_.repl(old_vars, new_vars, forbs, trp)))

 case Jklocvardeclstm(jkmodifiers,jklocvardecltype,_,jkexpr) => mkjklocvardeclstm(jkmodifiers,jklocvardecltype.repl(old_vars, new_vars, forbs, trp),self.jkxov.repl_xov(old_vars, new_vars),jkexpr.repl(old_vars, new_vars, forbs, trp))

 case Jklocalclassstm(_) => self

 case Jkexprstatement(jkexpr) => mkjkexprstatement(jkexpr.repl(old_vars, new_vars, forbs, trp))

 case Jkif(jkexpr,jkstm1,jkstm2) => mkjkif(jkexpr.repl(old_vars, new_vars, forbs, trp),jkstm1.repl(old_vars, new_vars, forbs, trp),jkstm2.repl(old_vars, new_vars, forbs, trp))

 case Jklabel(jklabel,jkstm) => mkjklabel(jklabel.repl(old_vars, new_vars, forbs, trp),jkstm.repl(old_vars, new_vars, forbs, trp))

 case Jkwhile(jkexpr,jkstm) => mkjkwhile(jkexpr.repl(old_vars, new_vars, forbs, trp),jkstm.repl(old_vars, new_vars, forbs, trp))

 case Jkdo(jkstm,jkexpr) => mkjkdo(jkstm.repl(old_vars, new_vars, forbs, trp),jkexpr.repl(old_vars, new_vars, forbs, trp))

 case Jkfor(jkexpr,jkexprs,jkstm) => mkjkfor(jkexpr.repl(old_vars, new_vars, forbs, trp),jkexprs map (_.repl(old_vars, new_vars, forbs, trp)),jkstm.repl(old_vars, new_vars, forbs, trp))

 case Jkforinit(jkforinit,jkfortest,jkforupdate,jkstm) =>  mkjkforinit(jkforinit map (_.repl(old_vars, new_vars, forbs, trp)), jkfortest map (_.repl(old_vars, new_vars, forbs, trp)),jkforupdate map (_.repl(old_vars, new_vars, forbs, trp)),jkstm.repl(old_vars, new_vars, forbs, trp))

 case Jkenhancedfor(jkenhancedforinit,jkstm) => mkjkenhancedfor(jkenhancedforinit.repl(old_vars, new_vars, forbs, trp),jkstm.repl(old_vars, new_vars, forbs, trp))

 case Jkswitch(jkexpr,jkstm) => mkjkswitch(jkexpr.repl(old_vars, new_vars, forbs, trp),jkstm.repl(old_vars, new_vars, forbs, trp))

 case Jkswitchlabel(jkswitchlabels) => mkjkswitchlabel(jkswitchlabels map (_.repl(old_vars, new_vars, forbs, trp)))

 case Jkbreak(jklabel) => mkjkbreak(jklabel.repl(old_vars, new_vars, forbs, trp))

 case Jkcontinue(jklabel) => mkjkcontinue(jklabel.repl(old_vars, new_vars, forbs, trp))

 case Jkreturn => self

 case Jkreturnexpr(jkexpr) => mkjkreturnexpr(jkexpr.repl(old_vars, new_vars, forbs, trp))

 case Jkthrow(jkexpr) => mkjkthrow(jkexpr.repl(old_vars, new_vars, forbs, trp))

 case Jktry(jkstm1,jkcatches,jkstm2) => 
               mkjktry(jkstm1.repl(old_vars, new_vars, forbs, trp),jkcatches map (cs => mkjkcatch(cs.jkclassname,cs.jkxov.repl_xov(old_vars, new_vars),cs.jkstm.repl(old_vars, new_vars, forbs, trp))),jkstm2.repl(old_vars, new_vars, forbs, trp))

 case Jkcatches(jkcatches) => mkjkcatches(jkcatches map (cs => mkjkcatch(cs.jkclassname,cs.jkxov.repl_xov(old_vars, new_vars),cs.jkstm.repl(old_vars, new_vars, forbs, trp))))

 case Jkstatic(jkclassname) => mkjkstatic(jkclassname.repl(old_vars, new_vars, forbs, trp))

 case Jkendstatic(jkclassname) => mkjkendstatic(jkclassname.repl(old_vars, new_vars, forbs, trp))

 case Jktarget(jktarget) => mkjktarget(jktarget.repl(old_vars, new_vars, forbs, trp))

 case Jktargetexpr(_,jktargettype) => mkjktargetexpr(self.jkxov.repl_xov(old_vars, new_vars),jktargettype.repl(old_vars, new_vars, forbs, trp))

 case Jkfinally(jkstm) => mkjkfinally(jkstm.repl(old_vars, new_vars, forbs, trp))

 case Jkendfinally(jkendfinally) => mkjkendfinally(jkendfinally.repl(old_vars, new_vars, forbs, trp))

 case Jksyncstatement(jkexpr,jkstm) => mkjksyncstatement(jkexpr.repl(old_vars, new_vars, forbs, trp),jkstm.repl(old_vars, new_vars, forbs, trp))

}

/**
 * Takes the substitution as (variable, term) pairs and returns the new formula with the pairs
 * still left to apply.
 */
def subst_jkstm(vartermlist:List[(Xov,Expr)], fma:Expr, fma2:Expr, s:Expr, tds:Jktypedeclarations, 
                flag:Int, forbs:List[Xov],trp:Boolean,substeqp:Boolean) : (Expr, List[(Xov,Expr)]) = 
 if( self.jkexprstatementp )
   self.jkexpr.subst_jkexpression(fsts(vartermlist), snds(vartermlist), fma, fma2, s, tds, flag, forbs,trp,substeqp)

 else {
    /*Split in those part that could influence the Ziel (leading assignments),
      and others.*/
    val all_vars = self.cvrs(Nil)
    val asg_vars = self.asgv
    // A pair stays pending when its variable occurs in the statement or its term reads a variable
    // from asg_vars; only the others go into fma2, with all_vars joined to forbs and the last flag
    // false.
    val keep_substs = vartermlist.filter(vt => (all_vars contains vt._1) || (! detintersection(asg_vars,vt._2.vars_expr).isEmpty))
    val rest_substs = vartermlist.filterNot(vt => (all_vars contains vt._1) || (! detintersection(asg_vars,vt._2.vars_expr).isEmpty))
    val phi1 = fma2.subst_expr_test(fsts(rest_substs), snds(rest_substs),detunion(all_vars,forbs), trp, substeqp, false)
    // Leading assignments in the result abandon the attempt, giving back fma with every pair still
    // pending.
    if(exprfuns.count_leading_asgs(phi1) > 0) (fma, vartermlist) else {
   val sphi = new Javaunit(s,tds,self).mkdiabox(flag, phi1)
   (sphi, keep_substs)
   }
}

/**
 * The lists must have equal length, each pair of variables must share the identical type object
 * (eq), and varlist must hold no duplicates; otherwise the type error 'replace-jkstatement' is
 * raised.
 */
def replace_jkstatement(varlist:List[Xov], repllist:List[Xov]) : Jkstatement =  {
 if(varlist.length != repllist.length || 
    !every2((vari:Xov,replvar:Xov) => vari.typ eq replvar.typ,varlist,repllist) || 
    !has_no_duplicates(varlist))
  throw mktypeerror(List("replace-jkstatement"));
  val vars  = self.cvrs(Nil)
  // New names that are not themselves renamed away must not already occur in the statement.
  // Example: varlist (x), repllist (y) on a statement that reads y gives the intersection {y} and
  // reaches fail. The swap varlist (x, y), repllist (y, x) passes because the difference is empty.
  if(!detintersection(detdifference(repllist,varlist),vars).isEmpty) fail
  self.repl(varlist, repllist, List(), true) }
  

}
