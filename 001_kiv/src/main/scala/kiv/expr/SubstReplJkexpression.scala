/*
 * Renames variables in Java expression trees (repl) and substitutes terms for variables in them
 * (subst_in_jkexpr, subst_jkexpression). repl rebuilds each node through its mk constructor from
 * JavaConstrs. It recurses into subexpressions, types and lists through repl_jkexprs, repl_jktypes
 * and repl_exprs from substrepl, and renames the variables held in jkxov with repl_xov.
 * substable_jkexprp recognises the shapes that subst_in_jkexpr accepts, and subst_jkexpression
 * tests it before calling subst_in_jkexpr, so the type error for other shapes is not reached from
 * there. For any other shape, subst_jkexpression applies the part of the substitution that does
 * not touch the expression to the formula after it and hands the rest back to its caller.
 */
package kiv.expr

import kiv.util._
import kiv.util.basicfuns._
import kiv.util.primitive._
import kiv.java._
import kiv.prog._
import JavaConstrs._
import substrepl._

trait SubstReplJkexpression {self : Jkexpression =>

/**
 * Replaces old_vars by new_vars everywhere in the expression; forbs and trp are only handed on to
 * nested repl calls. Every case except Jksfieldaccess rebuilds its node, renaming each
 * subexpression and the result type typ, while operator strings, invocation modes, ct and jdims
 * are copied as they are. Variables in jkxov and in the jklocvars lists go through repl_xov, which
 * receives neither forbs nor trp.
 */
def repl(old_vars:List[Xov], new_vars:List[Xov], forbs:List[Xov], trp:Boolean) : Jkexpression =
 self match {
 case Jkliteralexpr(expr,typ) => mkjkliteralexpr(expr.repl(old_vars, new_vars, forbs, trp), typ.repl(old_vars, new_vars, forbs, trp))

 case Jkparenthesizedexpr(jkexpr,typ) => mkjkparenthesizedexpr(jkexpr.repl(old_vars, new_vars, forbs, trp), typ.repl(old_vars, new_vars, forbs, trp))

 case Jkunaryexpr(jkstring,jkexpr,typ) => mkjkunaryexpr(jkstring,jkexpr.repl(old_vars, new_vars, forbs, trp), typ.repl(old_vars, new_vars, forbs, trp))

 case Jkincdecexpr(jkstring,jkexpr,typ) => mkjkincdecexpr(jkstring,jkexpr.repl(old_vars, new_vars, forbs, trp), typ.repl(old_vars, new_vars, forbs, trp))

 case Jkprimcast(jkcasttype,jkexpr,typ) =>  mkjkprimcast(jkcasttype.repl(old_vars, new_vars, forbs, trp), jkexpr.repl(old_vars, new_vars, forbs, trp), typ.repl(old_vars, new_vars, forbs, trp))

 case Jkrefcast(jkcasttype,jkexpr,typ) =>  mkjkrefcast(jkcasttype.repl(old_vars, new_vars, forbs, trp), jkexpr.repl(old_vars, new_vars, forbs, trp), typ.repl(old_vars, new_vars, forbs, trp))

 case Jkinstanceexpr(jkexpr, jkclasstype, typ) => mkjkinstanceexpr(jkexpr.repl(old_vars, new_vars, forbs, trp), jkclasstype.repl(old_vars, new_vars, forbs, trp), typ.repl(old_vars, new_vars, forbs, trp))

 case Jkcondexpr(jkexpr1,jkexpr2,jkexpr3,typ) => mkjkcondexpr(jkexpr1.repl(old_vars, new_vars, forbs, trp),jkexpr2.repl(old_vars, new_vars, forbs, trp),jkexpr3.repl(old_vars, new_vars, forbs, trp),typ.repl(old_vars, new_vars, forbs, trp))

 case Jkcondbinexpr(jkexpr1,jkstring,jkexpr2,typ) => mkjkcondbinexpr(jkexpr1.repl(old_vars, new_vars, forbs, trp),jkstring,jkexpr2.repl(old_vars, new_vars, forbs, trp),typ.repl(old_vars, new_vars, forbs, trp))

 case Jkbinaryexpr(jkexpr1,jkstring,jkexpr2,typ) => mkjkbinaryexpr(jkexpr1.repl(old_vars, new_vars, forbs, trp),jkstring,jkexpr2.repl(old_vars, new_vars, forbs, trp),typ.repl(old_vars, new_vars, forbs, trp))

 case Jkexbinexpr(jkexpr1,jkstring,jkexpr2,typ) => mkjkexbinexpr(jkexpr1.repl(old_vars, new_vars, forbs, trp),jkstring,jkexpr2.repl(old_vars, new_vars, forbs, trp),typ.repl(old_vars, new_vars, forbs, trp))

 // The pattern ignores the stored variable and reads it from self.jkxov instead; Jkqualifiedthis
 // and Jklocvarassign below do the same.
 case Jklocvaraccess(_,typ) => mkjklocvaraccess(self.jkxov.repl_xov(old_vars, new_vars), typ.repl(old_vars, new_vars, forbs, trp))

 // Static field accesses come back unchanged; neither of their two fields is renamed.
 case Jksfieldaccess(_,_) => self

 case Jksifieldaccess(jkexpr, jkfieldspec, typ) => mkjksifieldaccess(jkexpr.repl(old_vars, new_vars, forbs, trp), jkfieldspec.repl(old_vars, new_vars, forbs, trp), typ.repl(old_vars, new_vars, forbs, trp)) 

 // The qualifiers are plain Expr values, so they go through repl_exprs rather than repl_jkexprs.
 case Jkqualifiedthis(jkthisqualifiers,_,typ) =>  mkjkqualifiedthis(repl_exprs(jkthisqualifiers, old_vars, new_vars, forbs, trp), self.jkxov.repl_xov(old_vars, new_vars), typ.repl(old_vars, new_vars, forbs, trp))

 case Jkfieldaccess(jkexpr,jkfieldspec,typ) => mkjkfieldaccess(jkexpr.repl(old_vars, new_vars, forbs, trp),jkfieldspec.repl(old_vars, new_vars, forbs, trp), typ.repl(old_vars, new_vars, forbs, trp))

 case Jkarrayaccess(jkexpr1,jkexpr2,typ) =>  mkjkarrayaccess(jkexpr1.repl(old_vars, new_vars, forbs, trp),jkexpr2.repl(old_vars, new_vars, forbs, trp), typ.repl(old_vars, new_vars, forbs, trp))

 case Jklocvarassign(_,jkexpr,typ) => mkjklocvarassign(self.jkxov.repl_xov(old_vars, new_vars),jkexpr.repl(old_vars, new_vars, forbs, trp), typ.repl(old_vars, new_vars, forbs, trp))

 case Jksfieldassign(jkfieldspec,jkexpr,typ) => mkjksfieldassign(jkfieldspec.repl(old_vars, new_vars, forbs, trp),jkexpr.repl(old_vars, new_vars, forbs, trp), typ.repl(old_vars, new_vars, forbs, trp))

 case Jksifieldassign(jkexpr1,jkfieldspec,jkexpr2,typ) => mkjksifieldassign(jkexpr1.repl(old_vars, new_vars, forbs, trp),jkfieldspec.repl(old_vars, new_vars, forbs, trp),jkexpr2.repl(old_vars, new_vars, forbs, trp), typ.repl(old_vars, new_vars, forbs, trp))

 case Jkfieldassign(jkexpr1,jkfieldspec,jkexpr2,typ) => mkjkfieldassign(jkexpr1.repl(old_vars, new_vars, forbs, trp),jkfieldspec.repl(old_vars, new_vars, forbs, trp),jkexpr2.repl(old_vars, new_vars, forbs, trp), typ.repl(old_vars, new_vars, forbs, trp))

 case Jkarrayassign(jkexpr1,jkexpr2,jkexpr3,typ) => mkjkarrayassign(jkexpr1.repl(old_vars, new_vars, forbs, trp),jkexpr2.repl(old_vars, new_vars, forbs, trp),jkexpr3.repl(old_vars, new_vars, forbs, trp), typ.repl(old_vars, new_vars, forbs, trp))

 case Jkcompassign(jkexpr1,jkstring,jkexpr2,typ) => mkjkcompassign(jkexpr1.repl(old_vars, new_vars, forbs, trp),jkstring,jkexpr2.repl(old_vars, new_vars, forbs, trp), typ.repl(old_vars, new_vars, forbs, trp))

 case Jknewexpr(jkclassname,jkexprs,jktypes,typ) => mkjknewexpr(jkclassname.repl(old_vars, new_vars, forbs, trp),repl_jkexprs(jkexprs, old_vars, new_vars, forbs, trp), repl_jktypes(jktypes, old_vars, new_vars, forbs, trp), typ.repl(old_vars, new_vars, forbs, trp))

 case Jkqualifiednewexpr(jkexpr,jkclassname,jkexprs,jktypes,typ) => mkjkqualifiednewexpr(jkexpr.repl(old_vars, new_vars, forbs, trp),jkclassname.repl(old_vars, new_vars, forbs, trp),repl_jkexprs(jkexprs, old_vars, new_vars, forbs, trp), repl_jktypes(jktypes, old_vars, new_vars, forbs, trp), typ.repl(old_vars, new_vars, forbs, trp))

 // Class creations with a body also rename jklocvars element by element with repl_xov and
 // jkfieldspecs as Expr values; the three variants below share this layout, with a leading
 // qualifier where present.
 case Jkanonnewexpr(jkclassname,jkexprs,jktypes,jklocvars,jkfieldspecs,typ) => mkjkanonnewexpr(jkclassname.repl(old_vars, new_vars, forbs, trp),repl_jkexprs(jkexprs, old_vars, new_vars, forbs, trp),repl_jktypes(jktypes, old_vars, new_vars, forbs, trp),jklocvars map (_.repl_xov(old_vars, new_vars)),repl_exprs(jkfieldspecs, old_vars, new_vars, forbs, trp),typ.repl(old_vars, new_vars, forbs, trp))

 case Jkqualifiedanonnewexpr(jkexpr,jkclassname,jkexprs,jktypes,jklocvars,jkfieldspecs,typ) => mkjkqualifiedanonnewexpr(jkexpr.repl(old_vars, new_vars, forbs, trp),jkclassname.repl(old_vars, new_vars, forbs, trp),repl_jkexprs(jkexprs, old_vars, new_vars, forbs, trp),repl_jktypes(jktypes, old_vars, new_vars, forbs, trp),jklocvars map (_.repl_xov(old_vars, new_vars)),repl_exprs(jkfieldspecs, old_vars, new_vars, forbs, trp),typ.repl(old_vars, new_vars, forbs, trp))

 case Jklocalnewexpr(jkclassname,jkexprs,jktypes,jklocvars,jkfieldspecs,typ) => mkjklocalnewexpr(jkclassname.repl(old_vars, new_vars, forbs, trp),repl_jkexprs(jkexprs, old_vars, new_vars, forbs, trp),repl_jktypes(jktypes, old_vars, new_vars, forbs, trp),jklocvars map (_.repl_xov(old_vars, new_vars)),repl_exprs(jkfieldspecs, old_vars, new_vars, forbs, trp),typ.repl(old_vars, new_vars, forbs, trp))

 case Jkqualifiedlocalnewexpr(jkexpr,jkclassname,jkexprs,jktypes,jklocvars,jkfieldspecs,typ) => mkjkqualifiedlocalnewexpr(jkexpr.repl(old_vars, new_vars, forbs, trp),jkclassname.repl(old_vars, new_vars, forbs, trp),repl_jkexprs(jkexprs, old_vars, new_vars, forbs, trp),repl_jktypes(jktypes, old_vars, new_vars, forbs, trp),jklocvars map (_.repl_xov(old_vars, new_vars)),repl_exprs(jkfieldspecs, old_vars, new_vars, forbs, trp),typ.repl(old_vars, new_vars, forbs, trp))

 case Jknewarrayexpr(jkclasstype,jkexprs,jdims, typ) => mkjknewarrayexpr(jkclasstype.repl(old_vars, new_vars, forbs, trp),repl_jkexprs(jkexprs, old_vars, new_vars, forbs, trp), jdims,typ.repl(old_vars, new_vars, forbs, trp))

 case Jkvarinitarray(jkexprs, typ) => mkjkvarinitarray(repl_jkexprs(jkexprs, old_vars, new_vars, forbs, trp),typ.repl(old_vars, new_vars, forbs, trp))

 case Jkconstrcall(jkexpr,jkclassname,jkexprs,jktypes,typ) => mkjkconstrcall(jkexpr.repl(old_vars, new_vars, forbs, trp),jkclassname.repl(old_vars, new_vars, forbs, trp),repl_jkexprs(jkexprs, old_vars, new_vars, forbs, trp), repl_jktypes(jktypes, old_vars, new_vars, forbs, trp), typ.repl(old_vars, new_vars, forbs, trp))

 case Jkqualifiedconstrcall(jkqualexpr,jkexpr,jkclassname,ct,jkexprs,jktypes,jklocvars,jkfieldspecs,typ) =>  mkjkqualifiedconstrcall(jkqualexpr.repl(old_vars, new_vars, forbs, trp), jkexpr.repl(old_vars, new_vars, forbs, trp),jkclassname.repl(old_vars, new_vars, forbs, trp),ct,repl_jkexprs(jkexprs, old_vars, new_vars, forbs, trp), repl_jktypes(jktypes, old_vars, new_vars, forbs, trp),jklocvars map (_.repl_xov(old_vars, new_vars)),repl_exprs(jkfieldspecs, old_vars, new_vars, forbs, trp),typ.repl(old_vars, new_vars, forbs, trp)) 

 case Jkmethodcall(jkexpr,jkstring,jkimode,jkexprs,jktypes,typ) => mkjkmethodcall(jkexpr.repl(old_vars, new_vars, forbs, trp),jkstring,jkimode,repl_jkexprs(jkexprs, old_vars, new_vars, forbs, trp), repl_jktypes(jktypes, old_vars, new_vars, forbs, trp), typ.repl(old_vars, new_vars, forbs, trp))

}

/**
 * Substitutes terlist for varlist; every constructor outside the listed cases raises the type
 * error 'Bad arg to subst-in-jkexpr'. A literal keeps self when subst_expr, called with its last
 * flag true, returns the identical object (eq). Otherwise it is rebuilt around the new term with
 * the old type ty.
 */
def subst_in_jkexpr(varlist:List[Xov],terlist:List[Expr], forbs:List[Xov], trp:Boolean,
 substeqp:Boolean) : Jkexpression =
 self match {
case Jkliteralexpr(lit,ty) => (lit.subst_expr(varlist,terlist,
                                              forbs,trp,substeqp,true)) match {
                              case newlit if  lit eq newlit => self
                              case newlit => mkjkliteralexpr(newlit,ty)
                              }

case Jkparenthesizedexpr(ex,_) => ex.subst_in_jkexpr(varlist,terlist,
                                                    forbs,trp,substeqp)
                                  fail

case Jkfieldaccess(ex,_,_) => ex.subst_in_jkexpr(varlist,terlist,
                                                 forbs,trp,substeqp)
                              fail

case Jkarrayaccess(ex1,ex2,_) => ex1.subst_in_jkexpr(varlist,terlist,
                                                        forbs,trp,substeqp)
                                ex2.subst_in_jkexpr(varlist,terlist,
                                                         forbs,trp,substeqp)
                                fail

case Jkmethodcall(ex,_,_,ar,_,_) => ex.subst_in_jkexpr(varlist,terlist,
                                                             forbs,trp,substeqp)
                                   val su_es = ar.map(se => se.subst_in_jkexpr(varlist,terlist, forbs,trp,substeqp))
                                   fail

case Jkconstrcall(ex,_,ar,_,_) => ex.subst_in_jkexpr(varlist,terlist,
                                                        forbs,trp,substeqp)
                                  val su_es = ar.map(se => se.subst_in_jkexpr(varlist,terlist, forbs,trp,substeqp))
                                  fail

case Jknewexpr(_,ar,_,_) => val su_es = ar.map(se => se.subst_in_jkexpr(varlist,terlist, forbs,trp,substeqp))
                            fail

// A local variable read goes through subst_xov, and the guards are tried in order. If the
// identical variable comes back, self is returned. With varlist (x) and terlist (y), y a variable,
// the read is rebuilt on y. With terlist (3) and a declared type named int_type, it becomes a
// literal expression holding 3. A non-variable term under a non-primitive type, while x is in
// varlist, reaches fail.
case Jklocvaraccess(_,ty) => val v = self.jkxov
                          (v.subst_xov(varlist,terlist)) match {
                          case nv if v eq nv => self
                          case nv if nv.xovp => mkjklocvaraccess(nv,ty)
			  case nv if ty.primtypep => mkjkliteralexpr(nv,ty)
                          case nv if varlist contains v => fail
                          case nv => self
                          }

// Every remaining constructor lands here. subst_jkexpression calls subst_in_jkexpr only after the
// matching substable_jkexprp test: on self.jkexpr in its first branch and on self in its second.
case Jksifieldaccess(_,_,_) | Jkarrayassign(_,_,_,_) | Jksifieldassign(_,_,_,_) | Jkfieldassign(_,_,_,_) | Jkincdecexpr(_,_,_) | Jkcompassign(_,_,_,_) | Jkqualifiednewexpr(_,_,_,_,_) | Jkanonnewexpr(_,_,_,_,_,_) | Jkqualifiedanonnewexpr(_,_,_,_,_,_,_) | Jklocalnewexpr(_,_,_,_,_,_) | Jkqualifiedlocalnewexpr(_,_,_,_,_,_,_) | Jknewarrayexpr(_,_,_,_) | Jkvarinitarray(_,_) | Jkqualifiedconstrcall(_,_,_,_,_,_,_,_,_) | Jkprimcast(_,_,_) | Jkrefcast(_,_,_) | Jkinstanceexpr(_,_,_) | Jkcondexpr(_,_,_,_) | Jkcondbinexpr(_,_,_,_) | Jkbinaryexpr(_,_,_,_) | Jkexbinexpr(_,_,_,_) | Jkunaryexpr(_,_,_) | Jkqualifiedthis(_,_,_) | Jksfieldaccess(_,_) | Jklocvarassign(_,_,_) | Jksfieldassign(_,_,_) => throw mktypeerror(List("Bad arg to subst-in-jkexpr"))
}

/**
 * True when the tree holds only literals and local variable reads. These may be combined through
 * parentheses, field access on an accepted receiver, array access, method and constructor calls
 * whose receiver and every argument are accepted, and new-expressions whose every argument is
 * accepted; class names and type arguments are not checked. Example: a[i].f with a and i local
 * variables is accepted, while x = 1 or -x falls to the default case. A call with no arguments
 * passes, since forall on an empty list is true.
 */
def substable_jkexprp : Boolean = 
 (self match { case _: Jkliteralexpr | _ : Jklocvaraccess 
               => true
               case Jkparenthesizedexpr(ex,_) => ex.substable_jkexprp
               case Jkfieldaccess(ex,_,_) => ex.substable_jkexprp
               case Jkarrayaccess(ex1,ex2,_) => ex1.substable_jkexprp && ex2.substable_jkexprp
               case Jkmethodcall(ex,_,_,ar,_,_) => ex.substable_jkexprp &&
                                                    ar.forall(ar_ex => ar_ex.substable_jkexprp)
               case Jkconstrcall(ex,_,ar,_,_) =>   ex.substable_jkexprp &&
                                                    ar.forall(ar_ex => ar_ex.substable_jkexprp)
               case Jknewexpr(_,ar,_,_) => ar.forall(ar_ex => ar_ex.substable_jkexprp)
               case _ => false })

/**
 * Pushes the substitution, given as the parallel lists varlist and terlist, through this
 * expression. fma is handed back unchanged when the attempt is abandoned, fma2 is the formula the
 * substitution goes into, and s, tds and flag wrap the expression back around the result. The
 * returned pair holds the new formula and the (variable, term) pairs, zipped by mapcar2, left for
 * the caller. Branches are tried in order: local variable assignment with an accepted right side,
 * accepted expression, everything else.
 */
def subst_jkexpression(varlist:List[Xov], terlist:List[Expr], fma:Expr, fma2:Expr, s:Expr, tds:Jktypedeclarations,
                       flag:Int, forbs:List[Xov],trp:Boolean,substeqp:Boolean) : (Expr, List[(Xov,Expr)])= {
  if( self.jklocvarassignp && self.jkexpr.substable_jkexprp ) {
    val v = self.jkxov
    val vartermlist = mapcar2((x:Xov,y:Expr) => (x,y), varlist, terlist)
    val keep_substs = vartermlist.filter(vt => (vt._1 == v) || (vt._2.vars_expr contains v))
    val rest_substs = vartermlist.filterNot(vt => (vt._1 == v) || (vt._2.vars_expr contains v))
    val new_varlist = fsts(rest_substs)
    val new_termlist = snds(rest_substs)
    self.jkexpr.subst_in_jkexpr(new_varlist,new_termlist, forbs, trp, substeqp)
    fail
  } else if(substable_jkexprp) {
    val phi1 = subst_in_jkexpr(varlist,terlist,forbs,trp,substeqp)
    val vartermlist = mapcar2((x:Xov,y:Expr) => (x,y), varlist, terlist)
    fail
  } else {
    // all_vars collects the expression's variables through cvrs starting from Nil; asg_vars comes
    // from asgv.
    val all_vars = self.cvrs(Nil)
    val asg_vars = self.asgv
    val vartermlist = mapcar2((x:Xov,y:Expr) => (x,y), varlist, terlist)
    // substitutions touching the variables of the expression are kept, the rest is applied to fma2
    val keep_substs = vartermlist.filter(vt => (all_vars contains vt._1) || (! detintersection(asg_vars,vt._2.vars_expr).isEmpty))
    // Example: all_vars {x, i}, asg_vars {x}, pairs (x,1), (y,x+2), (z,i), (w,0). (x,1) is kept
    // because x occurs, and (y,x+2) because its term reads x from asg_vars. (z,i) is applied since
    // i is not in asg_vars, and so is (w,0).
    val rest_substs = vartermlist.filterNot(vt => (all_vars contains vt._1) || (! detintersection(asg_vars,vt._2.vars_expr).isEmpty))
    // The applied pairs go into fma2 with all_vars joined to forbs; the last flag is true here,
    // unlike the statement version.
    val phi1 = fma2.subst_expr_test(fsts(rest_substs), snds(rest_substs), detunion(all_vars,forbs), trp, substeqp,true)
     // When phi1 starts with assignments, as counted by count_leading_asgs, fma comes back with
     // the whole substitution still pending. Otherwise the expression becomes an expression
     // statement in a Javaunit with s and tds, placed before phi1 by mkdiabox, and only the kept
     // pairs are returned.
     if(exprfuns.count_leading_asgs(phi1) > 0) (fma, vartermlist) else {
    val sphi = new Javaunit(s,tds,mkjkexprstatement(self)).mkdiabox(flag, phi1)
    (sphi, keep_substs)
    }
  }
}
}
