/*
 * Shared helpers for the substitution and renaming traits, most working on a substitution held as
 * a variable list with a parallel term list. There are element-wise maps over Expr, Java and QVT
 * lists, and recursions that split a substitution into parts by the role of each variable or term.
 * There is also a substitution over a list of assignments, and a main method that parses a few nat
 * formulas with procedure calls and prints them before and after subst. The splitters either
 * recurse to the end first and then prepend, keeping input order, or prepend while walking
 * forward, reversing it.
 */
package kiv.expr

import kiv.signature.defnewsig
import kiv.parser
import kiv.printer
import kiv.util._
import kiv.util.primitive._
import kiv.java._
import kiv.prog._
import kiv.qvt._
import kiv.spec._

object substrepl {

//Testing
def main(args: Array[String]) {
// The current signature is set to the predefined nat specification before parsing; the parse_any
// calls after it declare the variables, the procedures p and q and the predicate pp used by the
// examples.
defnewsig.setcurrentspecsig(predefspecs.get_nat_spec)

//variables
parser.Parse.parse_any("variables u, u1, u2, u3: nat;")
val u = parser.Parse.parse_expr("u").asInstanceOf[Xov]
val u1 = parser.Parse.parse_expr("u1").asInstanceOf[Xov]
val u2 = parser.Parse.parse_expr("u2").asInstanceOf[Xov]
val u3 = parser.Parse.parse_expr("u3").asInstanceOf[Xov]
val m = parser.Parse.parse_expr("m").asInstanceOf[Xov]
val m1 = parser.Parse.parse_expr("m1").asInstanceOf[Xov]
val m2 = parser.Parse.parse_expr("m2").asInstanceOf[Xov]
val n = parser.Parse.parse_expr("n").asInstanceOf[Xov]
val n0 = parser.Parse.parse_expr("n0").asInstanceOf[Xov]
val n1 = parser.Parse.parse_expr("n1").asInstanceOf[Xov]
val n2 = parser.Parse.parse_expr("n2").asInstanceOf[Xov]
val n3 = parser.Parse.parse_expr("n3").asInstanceOf[Xov]
val n2plusm = parser.Parse.parse_expr("n2 + m")

//programs
parser.Parse.parse_any("procedures p nat: nat nonfunctional;")
parser.Parse.parse_any("procedures q : nat, nat, nat nonfunctional;")

//predicate symbols
parser.Parse.parse_any("predicates pp : nat, nat, nat, nat, nat, nat, nat, nat;")

{
/**
 * Each example assigns phi, varlist and termlist, calls subst with true and false, and prints the
 * formula, the substitution and the result.
 */
var phi: Expr = null
var sphi: Expr = null
var varlist: List[kiv.expr.Xov] = List()
var termlist: List[kiv.expr.Expr] = List()
/*EXAMPLE 1*/
phi = parser.Parse.parse_expr("[q(;n1,n2,n3)] pp(u1,u2,u3,n1,n2,n3,m1,m2)")
varlist = List(m1, m2, n1, n2, n3)
termlist = List(u1, u2, u1, u2, u3)
sphi = phi.subst(varlist, termlist, true, false)
println(printer.prettyprint.xpp(phi) + printer.prettyprint.xformat("[~{~A~^,~}", varlist) + " <- " + printer.prettyprint.xformat("~{~A~^,~}", termlist) + "] = " + printer.prettyprint.xpp(sphi))
/*EXAMPLE 2*/
phi = (parser.Parse.parse_expr("[p(m;n)] n = n0"))
varlist = List(n, n0)
termlist = List(n, n)
sphi = phi.subst(varlist, termlist, true, false)
println(printer.prettyprint.xpp(phi) + printer.prettyprint.xformat("[~{~A~^,~}", varlist) + " <- " + printer.prettyprint.xformat("~{~A~^,~}", termlist) + "] = " + printer.prettyprint.xpp(sphi))
/*EXAMPLE 3*/
phi = (parser.Parse.parse_expr("[p(m;n)] n = n0"))
varlist = List(m, n, n0)
termlist = List(m, m, parser.Parse.parse_expr("1"))
sphi = phi.subst(varlist, termlist, true, false)
println(printer.prettyprint.xpp(phi) + printer.prettyprint.xformat("[~{~A~^,~}", varlist) + " <- " + printer.prettyprint.xformat("~{~A~^,~}", termlist) + "] = " + printer.prettyprint.xpp(sphi))
/*EXAMPLE 4*/
phi = (parser.Parse.parse_expr("[p(m;n)] m = n0"))
varlist = List(m, n, n0)
termlist = List(m, m, parser.Parse.parse_expr("1"))
sphi = phi.subst(varlist, termlist, true, false)
println(printer.prettyprint.xpp(phi) + printer.prettyprint.xformat("[~{~A~^,~}", varlist) + " <- " + printer.prettyprint.xformat("~{~A~^,~}", termlist) + "] = " + printer.prettyprint.xpp(sphi))
/*EXAMPLE 5*/
phi = (parser.Parse.parse_expr("[p(m;n)] m = n0"))
varlist = List(m, n, n0)
termlist = List(n2plusm, m, parser.Parse.parse_expr("1"))
sphi = phi.subst(varlist, termlist, true, false)
println(printer.prettyprint.xpp(phi) + printer.prettyprint.xformat("[~{~A~^,~}", varlist) + " <- " + printer.prettyprint.xformat("~{~A~^,~}", termlist) + "] = " + printer.prettyprint.xpp(sphi))
}
}

/*************operations on Expr*************************************************************/
def div_subst(x:List[Xov], t:List[Expr], y:List[Xov], z:List[Xov], iy2:List[Xov], it2:List[Expr], ix1:List[Xov], it1:List[Expr], iy1:List[Xov], iu:List[Xov], iz1:List[Xov], it4:List[Expr]):((List[Xov],List[Expr]),(List[Xov],List[Expr]),(List[Xov],List[Xov]),(List[Xov],List[Expr]))= {
/* Splits the substitution x/t into four parts:
   - variables from y whose replacing term is a variable not yet used as a target: renamings (y1,u)
   - other variables from y: (y2,t2)
   - variables from z: (z1,t4)
   - all remaining variables: (x1,t1)

   x : variables to be replaced
   t : replacing terms
   y, z : variable sets used for the split
   iy2, it2, ix1, it1, iy1, iu, iz1, it4 : initial values of the four parts

   Returns: the 4-tuple ((y2,t2), (x1,t1), (y1,u), (z1,t4)).
*/
x match {
  // Recurses to the end of x before classifying x0, so elements are classified from last to first
  // and each part keeps the order of x; t.head is taken for every element, so t must be at least
  // as long as x. A variable in both y and z counts as y. Example: y {a}, z {b}, x (a, a, b, c), t
  // (p, p, 1, 2) with p a variable. The second a becomes the renaming (a, p), the first a finds p
  // in u and goes to (y2, t2), b goes to (z1, t4) and c to (x1, t1).
  case x0::rest => val t0 = t.head
             div_subst (rest, t.tail, y, z, iy2, it2, ix1, it1, iy1,iu, iz1, it4)
             match { case ((y2, t2), (x1, t1), (y1, u), (z1, t4)) =>
                     if (y contains x0) { t0 match { case t0:Xov if ! (u contains t0) => ((y2, t2), (x1, t1), (x0  ::y1, t0 ::u), (z1, t4))
                                                     case _ => ((x0  ::y2, t0:: t2), (x1, t1), (y1,u), (z1, t4))
                                                   }
                     }
                     else if (z contains x0) ((y2, t2), (x1, t1), (y1, u), (x0:: z1, t0:: t4))
                     else ((y2, t2), (x0::x1, t0::t1), (y1, u), (z1, t4))
                   }

  // The initial lists form the tails of the four parts.
  case Nil  => ((iy2, it2), (ix1, it1), (iy1, iu), (iz1, it4))
}
}

def remove_nullsubsts(varli:List[Xov], terli:List[Expr],donevarli:List[Xov], doneterli:List[Expr]): (List[Xov],List[Expr]) = (varli, terli) match {
  case (Nil, _) => (donevarli, doneterli)
  case _ =>
   // Drops pairs whose term equals the variable and prepends the others while walking forward, so
   // survivors come out reversed. Example: (x, y, z)/(x, 1, w) with empty done lists gives (z,
   // y)/(w, 1).
   if(varli.head == terli.head)
    remove_nullsubsts(varli.tail, terli.tail, donevarli, doneterli)
    else
     remove_nullsubsts(varli.tail, terli.tail, varli.head::donevarli, terli.head::doneterli)
}

/*substitution replacement by renaming*/

def remove_nullrepls(varli:List[Xov], reppli:List[Xov], vars : List[Xov],donevarli:List[Xov], donereppli:List[Xov]): (List[Xov],List[Xov]) =
                    (varli, reppli) match {
  case (Nil, _) => (donevarli, donereppli)
  case _ =>
   // A renaming pair is also dropped when its variable is not in vars; survivors are again
   // reversed. Example: varli (x, y), reppli (u, z), vars {y}: x is dropped as it is not in vars,
   // leaving (y)/(z).
   if(varli.head == reppli.head || !(vars contains varli.head))
    remove_nullrepls(varli.tail, reppli.tail, vars, donevarli, donereppli)
    else
     remove_nullrepls(varli.tail, reppli.tail, vars, varli.head::donevarli, reppli.head::donereppli)

}

/*Replacement functions*/

def repl_exprs(es : List[Expr], old_vars:List[Xov], new_vars:List[Xov], forbs:List[Xov],trp:Boolean) : List[Expr] =
 // Element-wise repl on Expr lists, as used for Java qualifiers and field specifications.
 es map (_.repl(old_vars, new_vars, forbs, trp))

def replace_exprs(es : List[Expr], varli:List[Xov], replli:List[Xov], trp:Boolean) : List[Expr] =
 // Element-wise replace, which takes no forbs.
 es map (_.replace(varli, replli, trp))

/*Java Zusatz*/

def repl_jktypes(tys : List[Jktype], old_vars:List[Xov], new_vars:List[Xov], forbs:List[Xov],trp:Boolean) : List[Jktype] =
 // Element-wise repl over Java types and, below, Java expressions, sharing forbs and trp.
 tys map (_.repl(old_vars, new_vars, forbs, trp))

def repl_jkexprs(es : List[Jkexpression], old_vars:List[Xov], new_vars:List[Xov], forbs:List[Xov],trp:Boolean) : List[Jkexpression] =
 es map (_.repl(old_vars, new_vars, forbs, trp))

/*************end operations on Expr*************************************************************/

/*********************operations on substitution lists******************************************/

/*Functions that work on the list of substitutions (varlist/terlist)*/

def divide_substlist(varlist:List[Xov], terlist:List[Expr], goo_vars: List[Xov], goo_terms:List[Xov], kee_vars:List[Xov], 
                      kee_terms:List[Expr], bad_vars:List[Xov]): ( (List[Xov],List[Xov]), (List[Xov],List[Expr])) = 
                      (varlist, terlist, goo_vars, goo_terms, kee_vars, kee_terms, bad_vars) match {
  case (Nil,_,_,_,_,_,_) => ( (goo_vars,goo_terms),(kee_vars,kee_terms))
  // Walks forward and prepends, so both parts come out reversed. A pair becomes a renaming (goo)
  // only when its term is a variable not in bad_vars, and bad_vars then gains the substituted
  // variable and the term's variables. Example with empty initial lists: (x, y)/(y, x) makes x to
  // y a renaming and bad_vars {x, y}, so y to x finds x in bad_vars and goes to the kee part.
  case(_::rvarlist,ter::rtermlist,_,_,_,_,_) if ter.xovp && !(bad_vars contains ter) =>
    divide_substlist(rvarlist, rtermlist, varlist.head::goo_vars, 
       ter.asInstanceOf[Xov]::goo_terms, kee_vars, kee_terms, adjoin(varlist.head, detunion(ter.vars_expr,bad_vars)))
  case (_::rvarlist,_::rtermlist,_,_,_,_,_) =>
    divide_substlist(rvarlist, rtermlist, goo_vars, 
       goo_terms, varlist.head::kee_vars, terlist.head::kee_terms, bad_vars)
}

/*TL substitution functions*/

def tlsubs_assignlist(assigns: List[Assign], varlist:List[Xov], terlist:List[Expr], 
                     forbs:List[Xov], resassigns : List[Assign], resnewvars:List[Xov],
                     selp:Boolean): (List[Assign],List[Xov]) =
 (assigns,forbs,resassigns,resnewvars) match {
 case (Nil,_,_,_) =>  (resassigns,resnewvars)
 // Each assignment is substituted by tlsubs with selp. The new variables it returns are prepended
 // both to forbs for the following assignments and to the collected list, while nconc appends the
 // substituted assignment, so assignments keep their order.
 case _ => val assign_newvs = assigns.head.tlsubs(varlist,terlist,forbs,selp)
           tlsubs_assignlist(assigns.tail, varlist, terlist,
                             assign_newvs._2:::forbs, destrfuns.nconc(resassigns,List(assign_newvs._1)),
                             assign_newvs._2:::resnewvars,selp)
}

/*Functions to handle substitutions where the replacement terms are variables.*/

def split_accessforms(varlist : List[Xov], terlist : List[Expr]) : ((List[Xov],List[Xov]), (List[Xov], List[Expr]))= { //lists of replacing variables are no sets!
/* Splits a substitution into the part whose replacing terms are variables
   ("cellsubst", var-subpart) and the remaining part (acc-subpart). */

  if(!varlist.isEmpty) {
    // The recursion runs to the end before the head is prepended, so both parts keep input order.
    // Example: (x, y)/(z, 3) with z a variable gives ((x), (z)) and ((y), (3)).
    val (vv, va) = split_accessforms(varlist.tail, terlist.tail)
    val vari = varlist.head
    val ter = terlist.head
    /*cellsubst*/ if(ter.xovp) ((vari::vv._1, ter.asInstanceOf[Xov]::vv._2), va)
 /*accsubst*/ else (vv, (vari::va._1, ter::va._2))
  }
  else ((Nil,Nil) , (Nil, Nil))
}

/*Substitution that handles variable splitting.*/

def split_varprogexpr_subst(varlist:List[Xov], terlist:List[Expr], 
  asgvs:List[Xov], okvs:List[Xov], okts:List[Expr], nonvs:List[Xov], nonts:List[Expr], dynokvs:List[Xov], oktopvs:List[Xov]) : 
  ((List[Xov],List[Expr]), (List[Xov],List[Expr]), (List[Xov],List[Xov])) = 
 (varlist,terlist,asgvs,okvs,okts,nonvs,nonts,dynokvs,oktopvs) match {
  case(Nil,_,_,_,_,_,_,_,_) => ((okvs,okts),(nonvs,nonts),(dynokvs,oktopvs))
  case(vari::rvarlist,ter::rtermlist,_,_,_,_,_,_,_) => 
   // Walks forward and prepends, so each part ends reversed. A non-flexible variable, or a
   // flexible one not in asgvs, goes to the ok part. A flexible variable in asgvs joins the ok
   // part only when its term is a flexible variable, and is then also recorded in dynokvs with
   // that term in oktopvs; otherwise it goes to the non part. Example: asgvs {x}, x flexible: (x,
   // y) with y a flexible variable is ok and dynamic, while (x, y+1) is non.
   if(!vari.flexiblep) split_varprogexpr_subst(rvarlist,rtermlist,asgvs,vari::okvs,ter::okts,nonvs,nonts,dynokvs,oktopvs)
    else if(asgvs contains vari) {
    if(ter.xovp && ter.flexiblep)
     split_varprogexpr_subst(rvarlist,rtermlist,asgvs,vari::okvs,ter::okts,nonvs,nonts,vari::dynokvs,ter.asInstanceOf[Xov]::oktopvs)
      else split_varprogexpr_subst(rvarlist,rtermlist,asgvs,okvs,okts,vari::nonvs,ter::nonts,dynokvs,oktopvs)
   }
   else split_varprogexpr_subst(rvarlist,rtermlist,asgvs,vari::okvs,ter::okts,nonvs,nonts,dynokvs,oktopvs)
}

/*Substitutions for queries.*/

def qvtrepl_exps(es : List[Qvtexpression], varlist:List[Xov], repllist:List[Xov], forbs:List[Xov]) : List[Qvtexpression] =
  es match {
  // Recursive element-wise qvtrepl that keeps order; qvtrepl_lvs and qvtrepl_vds below differ only
  // in element type.
  case List() => List()
  case _ => es.head.qvtrepl(varlist, repllist, forbs)::qvtrepl_exps(es.tail, varlist, repllist, forbs)
}

def qvtrepl_lvs(qvt_variables : List[Qvtvariable], varlist:List[Xov], repllist:List[Xov], forbs:List[Xov]):List[Qvtvariable] =
   qvt_variables match {
  case List() => List()
  case _ => qvt_variables.head.qvtrepl(varlist, repllist, forbs)::qvtrepl_lvs(qvt_variables.tail, varlist, repllist, forbs)
}

def qvtrepl_vds(qvt_var_decls:List[Qvtvariabledeclaration], varlist:List[Xov], repllist:List[Xov], forbs:List[Xov]) :List[Qvtvariabledeclaration] =
  qvt_var_decls match {
  case List() => List()
  case _ => qvt_var_decls.head.qvtrepl(varlist, repllist, forbs)::qvtrepl_vds(qvt_var_decls.tail, varlist, repllist, forbs)
}


}
