/*
 * Analyses and rewrites the return, break and continue statements of two Java statement trees,
 * Jkstatement and Jstatement, by structural recursion over every statement form. Any form that is
 * not matched raises a kivthrow error. The predicates no_jkreturnp and trans_jkreturnp decide
 * whether a body has no return at all or has returns only in tail position.
 * handle_jkreturn_statements uses those verdicts to wrap a Jkstatement body into a Java unit
 * program: unchanged, with its returns converted and then replaced or dropped, or with its returns
 * only converted. The Jstatement predicates feed count_returns_md, whose per-member triples are
 * summed through type declarations, declaration lists and compilation units.
 */
package kiv.java


//given a java/jvm "statements" find all break/return/continue statements. 

import kiv.expr.Xov
import kiv.printer.prettyprint.lformat
import kiv.prog.{Prog, progconstrs}

import kiv.util.basicfuns._
import kiv.util.primitive._

import JtypedeclarationList._


/**
 * Mixed into Jkstatement through the self-type, so each method matches on this. Local class
 * statements are leaves, so nothing inside them is visited.
 */
trait ReturnstmJkstatement{
  self : Jkstatement =>

 import returnstm._

 /**
  * Collects every Jkbreak and Jkcontinue in source order by appending the results of
  * sub-statements. In a try, the body comes first, then each catch body, then the second
  * statement. Returns, throws and expression statements contribute nothing.
  */
 def get_jkbreaks:List[Jkstatement] = this match {
 case Jkblock(jks) => FlatMap((x:Jkstatement) => x.get_jkbreaks, jks)
 case Jklocvardeclstm(_,_,_,_) => Nil
 case Jklabel(jkl,s) => s.get_jkbreaks
 case Jkswitch(v,s) => s.get_jkbreaks
 case Jkswitchlabel(jkl) => Nil
 case Jkexprstatement(e) => Nil
 case Jkif(v,s1,s2) => s1.get_jkbreaks ::: s2.get_jkbreaks
 case Jkwhile(v,s) => s.get_jkbreaks
 case Jkdo(s,v) => s.get_jkbreaks
 case Jkfor(v,vl,s) => s.get_jkbreaks
 case Jkforinit(v,vl,vl2,s) => s.get_jkbreaks
 case Jkenhancedfor(v1,s) => s.get_jkbreaks
 case Jkbreak(jkl) =>  List(this)
 case Jkcontinue(jkl) => List(this)
 case Jkreturn =>  Nil
 case Jkreturnexpr(e) =>  Nil
 case Jkthrow(e) =>  Nil
 case Jksyncstatement(v,s) => s.get_jkbreaks
 case Jktry(s1,jkcs,s2) => s1.get_jkbreaks ::: FlatMap((c:Jkcatch) => c.jkstm.get_jkbreaks, jkcs) ::: s2.get_jkbreaks
 case Jkcatches(jkcs) =>  FlatMap((c:Jkcatch) => c.jkstm.get_jkbreaks, jkcs)
 case Jklocalclassstm(lcd) =>  Nil
 case _ => throw kivthrow(lformat("get-jkbreaks: unknown statment ~A", this))
 }

 /**
  * Uses the same traversal as get_jkbreaks but keeps the Jkreturn and Jkreturnexpr nodes instead.
  * An empty result therefore matches no_jkreturnp being true.
  */
 def get_jkreturns:List[Jkstatement] = this match {
 case Jkblock(jks) => FlatMap((x:Jkstatement) => x.get_jkreturns, jks)
 case Jklocvardeclstm(_,_,_,_) => Nil
 case Jklabel(jkl,s) => s.get_jkreturns
 case Jkswitch(v,s) => s.get_jkreturns
 case Jkswitchlabel(jkl) => Nil
 case Jkexprstatement(e) => Nil
 case Jkif(v,s1,s2) => s1.get_jkreturns ::: s2.get_jkreturns
 case Jkwhile(v,s) => s.get_jkreturns
 case Jkdo(s,v) => s.get_jkreturns
 case Jkfor(v,vl,s) => s.get_jkreturns
 case Jkforinit(v,vl,vl2,s) => s.get_jkreturns
 case Jkenhancedfor(v1,s) => s.get_jkreturns
 case Jkbreak(jkl) =>  Nil
 case Jkcontinue(jkl) => Nil
 case Jkreturn =>   List(this)
 case Jkreturnexpr(e) =>   List(this)
 case Jkthrow(e) =>  Nil
 case Jksyncstatement(v,s) => s.get_jkreturns
 case Jktry(s1,jkcs,s2) => s1.get_jkreturns ::: FlatMap((c:Jkcatch) => c.jkstm.get_jkreturns, jkcs) ::: s2.get_jkreturns
 case Jkcatches(jkcs) => FlatMap((c:Jkcatch) => c.jkstm.get_jkreturns, jkcs)
 case Jklocalclassstm(lcd) => Nil
 case _ => throw kivthrow(lformat("get-jkreturns: unknown statment ~A", this))
 }

 /**
  * True when no Jkreturn or Jkreturnexpr occurs anywhere in the statement. An empty Jkblock gives
  * true, because forall on an empty list is true.
  */
 def no_jkreturnp:Boolean = this match {
 case Jkblock(jkstms) => jkstms forall (_.no_jkreturnp)
 case Jklocvardeclstm(_,_,_,_) => true
 case Jklabel(_,s) => s.no_jkreturnp
 case Jkswitch(_,s) => s.no_jkreturnp
 case Jkswitchlabel(_) => true
 case Jkexprstatement(_) => true
 case Jkif(_,s1,s2) => s1.no_jkreturnp && s2.no_jkreturnp
 case Jkwhile(_,s) => s.no_jkreturnp
 case Jkdo(s,_) => s.no_jkreturnp
 case Jkfor(_,_,s) => s.no_jkreturnp
 case Jkforinit(_,_,_,s) => s.no_jkreturnp
 case Jkenhancedfor(_,s) => s.no_jkreturnp
 case Jkbreak(_) => true
 case Jkcontinue(_) => true
 case Jkreturn => false
 case Jkreturnexpr(_) => false
 case Jkthrow(_) => true
 case Jksyncstatement(_,s) => s.no_jkreturnp
 case Jktry(s1,jkcs,s2) => s1.no_jkreturnp && jkcs.forall(_.jkstm.no_jkreturnp) && s2.no_jkreturnp
 case Jkcatches(jkcs) => jkcs forall (_.jkstm.no_jkreturnp)
 case Jklocalclassstm(_)	=> true
 case _ => throw kivthrow(lformat("no-jkreturn?: unknown statment ~A", this))
 }
   
 /**
  * True when every return sits in tail position. In a block only the last statement may hold a
  * return (see trans_jkreturn_stmsp), and both branches of an if must qualify. Loop bodies and the
  * last part of a try must be free of returns. A bare return statement qualifies by itself.
  */
 def trans_jkreturnp:Boolean = this match {
 case Jkblock(jkstms) => trans_jkreturn_stmsp(jkstms) 
 case Jklocvardeclstm(_,_,_,_) => true
 case Jklabel(_,s) => s.trans_jkreturnp
 case Jkswitch(_,s) => s.trans_jkreturnp
 case Jkswitchlabel(_) => true
 case Jkexprstatement(_) => true
 case Jkif(_,s1,s2) => s1.trans_jkreturnp && s2.trans_jkreturnp
 // Loop bodies are checked with the stricter no_jkreturnp. So while(c){ return 1; } gives false
 // even though the return is the last statement of the body.
 case Jkwhile(_,s) => s.no_jkreturnp
 case Jkdo(s,_) => s.no_jkreturnp
 case Jkfor(_,_,s) => s.no_jkreturnp
 case Jkforinit(_,_,_,s) => s.no_jkreturnp
 case Jkenhancedfor(_,s) => s.no_jkreturnp
 case Jkbreak(_) => true
 case Jkcontinue(_) => true
 case Jkreturn => true
 case Jkreturnexpr(_) => true
 case Jkthrow(_) => true
 case Jksyncstatement(_,s) => s.trans_jkreturnp
 // The third part s2 must contain no return at all, while the try body and each catch body only
 // need tail returns.
 case Jktry(s1,jkcs,s2) => s1.trans_jkreturnp && jkcs.forall(_.jkstm.trans_jkreturnp) && s2.no_jkreturnp 
 case Jkcatches(jkcs) => jkcs . forall(_.jkstm.trans_jkreturnp)
 case Jklocalclassstm(_)	=> true
 case _ => throw kivthrow(lformat("trans-jkreturn?: unknown statment ~A", this))
 }

 // no jkreturns

 def drop_jkreturn:Jkstatement = this match {
 // Removes returns when no result is kept. A bare return becomes an empty block, and return e
 // becomes the expression statement e, so e is still evaluated. Compound statements are rebuilt
 // through the JavaConstrs constructors with rewritten sub-statements, and leaves are returned as
 // they are.
 case Jkblock(jkstms) => JavaConstrs.mkjkblock (jkstms . map (_.drop_jkreturn))
 case Jklocvardeclstm(_,_,_,_) => this
 case Jklabel(jkl,s) => JavaConstrs.mkjklabel.apply (jkl, s.drop_jkreturn)
 case Jkswitch(e,s) => JavaConstrs.mkjkswitch.apply (e, s.drop_jkreturn)
 case Jkswitchlabel(_) => this
 case Jkexprstatement(e) => this
 case Jkif(e,s1,s2) => JavaConstrs.mkjkif.apply (e, s1.drop_jkreturn, s2.drop_jkreturn)
 case Jkwhile(e,s) => JavaConstrs.mkjkwhile.apply (e, s.drop_jkreturn)
 case Jkdo(s,e) => JavaConstrs.mkjkdo.apply (s.drop_jkreturn, e)
 case Jkfor(e,el,s) => JavaConstrs.mkjkfor.apply (e, el, s.drop_jkreturn)
 case Jkforinit(lvd,e,el,s) => JavaConstrs.mkjkforinit.apply (lvd, e, el, s.drop_jkreturn)
 case Jkenhancedfor(lvd,stm) => JavaConstrs.mkjkenhancedfor.apply (lvd, stm.drop_jkreturn)
 case Jkbreak(_) => this
 case Jkcontinue(_) => this
 case Jkreturn => JavaConstrs.mkjkblock (Nil)
 case Jkreturnexpr(e) => JavaConstrs.mkjkexprstatement.apply(e)
 case Jkthrow(_) => this
 case Jksyncstatement(e,s) => JavaConstrs.mkjksyncstatement.apply (e, s.drop_jkreturn)
 case Jktry(s1,jkcs,s2) => JavaConstrs.mkjktry.apply (s1.drop_jkreturn,
		     jkcs.map(ncs => JavaConstrs.mkjkcatch.apply(ncs.jkclassname, ncs.jkxov, ncs.jkstm.drop_jkreturn)),
						       s2.drop_jkreturn)
 case Jkcatches(jkcs) => JavaConstrs.mkjkcatches (jkcs . map (ncs => JavaConstrs.mkjkcatch.apply(ncs.jkclassname, ncs.jkxov, ncs.jkstm.drop_jkreturn)))
 case Jklocalclassstm(_) => this
 case _ => throw kivthrow(lformat("drop-jkreturn: unknown statment ~A", this))
 }
  
 /**
  * Works like drop_jkreturn, but return e becomes an expression statement that assigns e to the
  * local variable x.jkxov with type x.jktype, so the value ends up in x. x must provide jkxov and
  * jktype. Bare returns still become empty blocks.
  */
 def trans_jkreturn(x:Jkexpression):Jkstatement = this match {
 case Jkblock(jkstms) => JavaConstrs.mkjkblock (jkstms . map (_.trans_jkreturn(x)))
 case Jklocvardeclstm(_,_,_,_) => this
 case Jklabel(l,s) =>   JavaConstrs.mkjklabel.apply (l, s.trans_jkreturn(x))
 case Jkswitch(e,s) =>  JavaConstrs.mkjkswitch.apply (e, s.trans_jkreturn(x))
 case Jkswitchlabel(_) =>  this
 case Jkexprstatement(e) => this
 case Jkif(e,s1,s2) =>  JavaConstrs.mkjkif.apply (e, s1.trans_jkreturn(x), s2.trans_jkreturn(x))
 case Jkwhile(e,s) =>  JavaConstrs.mkjkwhile.apply (e, s.trans_jkreturn(x))
 case Jkdo(s,e) =>  JavaConstrs.mkjkdo.apply (s.trans_jkreturn(x), e)
 case Jkfor(e,se,s) =>  JavaConstrs.mkjkfor.apply (e, se, s.trans_jkreturn(x))
 case Jkforinit(l,e,se,s) =>  JavaConstrs.mkjkforinit.apply (l, e, se, s.trans_jkreturn(x))
 case Jkenhancedfor(l,s) =>  JavaConstrs.mkjkenhancedfor.apply (l, s.trans_jkreturn(x))
 case Jkbreak(_) =>  this
 case Jkcontinue(_) =>  this
 case Jkreturn =>   JavaConstrs.mkjkblock (Nil)
 case Jkreturnexpr(e) =>  JavaConstrs.mkjkexprstatement.apply(JavaConstrs.mkjklocvarassign.apply(x.jkxov, e, x.jktype))
 case Jkthrow(_) =>  this
 case Jksyncstatement(e,s) =>  JavaConstrs.mkjksyncstatement.apply (e, s.trans_jkreturn(x))
 case Jktry(s1,jkcs,s2) =>  JavaConstrs.mkjktry.apply (s1.trans_jkreturn(x),
     jkcs.map(ncs => JavaConstrs.mkjkcatch.apply(ncs.jkclassname, ncs.jkxov, ncs.jkstm.trans_jkreturn(x))),
							 s2.trans_jkreturn(x))
 case Jkcatches(jkcs) =>  JavaConstrs.mkjkcatches (jkcs . map (ncs => JavaConstrs.mkjkcatch.apply(ncs.jkclassname, ncs.jkxov, ncs.jkstm.trans_jkreturn(x))))
 case Jklocalclassstm(_) =>  this
 case _ => throw kivthrow(lformat("trans-jkreturn: unknown statment ~A", this))
 }

 /**
  * Rewrites the expression of every return e through autoboxing.jkconversion to res_ty. When
  * need_castp is set, the converted expression is also wrapped in a reference cast to xtype.
  * Returns stay returns, and bare returns and all other leaves are unchanged.
  */
 def return_conversion(res_ty : Jktype, need_castp:Boolean, xtype:Jktype):Jkstatement = this match {
 case Jkreturnexpr(jkexpr) => {
     val conv_expr = autoboxing.jkconversion(jkexpr, res_ty)
     val new_expr = if (need_castp) JavaConstrs.mkjkrefcast.apply(xtype, conv_expr, xtype) else conv_expr
     JavaConstrs.mkjkreturnexpr.apply(new_expr)
 }
 case Jkblock(jkstms) => JavaConstrs.mkjkblock (jkstms . map (_.return_conversion(res_ty, need_castp, xtype)))
 case Jklocvardeclstm(vt,v,xov,e) => this
  case Jklabel(jkl, s) => JavaConstrs.mkjklabel.apply (jkl, s.return_conversion(res_ty, need_castp, xtype))
  case Jkswitch(e, s) => JavaConstrs.mkjkswitch.apply (e, s.return_conversion(res_ty, need_castp, xtype))
 case Jkswitchlabel(_) =>  this
 case Jkexprstatement(e) => this
 case Jkif(e,s1,s2) => JavaConstrs.mkjkif.apply (e, s1.return_conversion(res_ty, need_castp, xtype), 
						s2.return_conversion(res_ty, need_castp, xtype))
  case Jkwhile(e,s) => JavaConstrs.mkjkwhile.apply (e, s.return_conversion(res_ty, need_castp, xtype))
  case Jkdo(s,e) => JavaConstrs.mkjkdo.apply (s.return_conversion(res_ty, need_castp, xtype), e)
  case Jkfor(e,sl1,s) => JavaConstrs.mkjkfor.apply (e, sl1, s.return_conversion(res_ty, need_castp, xtype))
  case Jkforinit(lvd,e,el,s) => JavaConstrs.mkjkforinit.apply (lvd, e, el, s.return_conversion(res_ty, need_castp, xtype))
  case Jkenhancedfor(lvd,stm) => JavaConstrs.mkjkenhancedfor.apply (lvd, stm.return_conversion(res_ty, need_castp, xtype))
  case Jkbreak(_) =>  this
  case Jkcontinue(_) =>  this
  case Jkreturn =>   this
  case Jkthrow(_) =>  this
  case Jksyncstatement(e,s) =>  JavaConstrs.mkjksyncstatement.apply (e, s.return_conversion(res_ty, need_castp, xtype))
  case Jktry(s1,jkcs,s2) =>  JavaConstrs.mkjktry.apply (s1.return_conversion(res_ty, need_castp,xtype),
							jkcs.map(ncs => JavaConstrs.mkjkcatch.apply(ncs.jkclassname, ncs.jkxov, 
												    ncs.jkstm.return_conversion(res_ty,need_castp,xtype))),
							s2.return_conversion(res_ty,need_castp,xtype))
  case Jkcatches(jkcs) =>  JavaConstrs.mkjkcatches (jkcs . map (ncs => JavaConstrs.mkjkcatch.apply(ncs.jkclassname, ncs.jkxov, ncs.jkstm.return_conversion(res_ty,need_castp,xtype))))
  case Jklocalclassstm(_) =>  this
  case _ => throw kivthrow(lformat("return-conversion: unknown statment ~A", this))
 }

 /**
  * Builds the Java unit program for this body, passing stvar and jutds unchanged to
  * progconstrs.mkjavaunit. The no_returnp and trans_returnp flags are taken as given and are not
  * recomputed here. asgp selects whether returned values are assigned into jk_expr or dropped.
  */
 def handle_jkreturn_statements(no_returnp:Boolean, trans_returnp:Boolean, asgp:Boolean, jk_expr:Jkexpression,
				res_type : Jktype, expected_res_type : Jktype, stvar:Xov, jutds:Jktypedeclarations):Prog = {
   // A cast is inserted only when values are assigned, returns are transformable, the actual and
   // expected result types differ, and the actual type is a type variable. For example, with asgp
   // and trans_returnp true and res_type a type variable unequal to the expected type, each return
   // expression is cast to the erased expected type. Because trans_returnp is part of this
   // condition, the non-transformable branch never casts.
   val need_castp = asgp && trans_returnp && res_type != expected_res_type && res_type.expr.is_typevar_typeexpr
   // The cast target is the type erasure of the expected result type, wrapped as a Jktype with an
   // empty second argument.
   val xtype = JavaConstrs.mkjktype(javafct.type_erasure(expected_res_type.expr), "")
     // A body with no returns needs no conversion and is wrapped unchanged.
     if(no_returnp) progconstrs.mkjavaunit(stvar, jutds, this)
     else {
       // Conversion must run before replacement: trans_jkreturn and drop_jkreturn remove the
       // Jkreturnexpr nodes that return_conversion rewrites.
       if(trans_returnp){
	 val conv_stm = this.return_conversion(res_type, need_castp, xtype)
	 val new_stm = if (asgp) conv_stm.trans_jkreturn(jk_expr) else conv_stm.drop_jkreturn
	 progconstrs.mkjavaunit(stvar, jutds, new_stm)
       }
       else progconstrs.mkjavaunit(stvar, jutds, this.return_conversion(res_type, need_castp, xtype))
     }
 }

} //from trait ReturnstmJkstatement


/**
 * Holds the block rule for tail returns and the componentwise sums of the (no returns,
 * transformable returns, not handled) triples.
 */
object returnstm {

 /**
  * Skips leading statements that have no return. The first statement that contains a return must
  * be the last one and must itself be transformable. For example, [x=1; if(c) return a; else
  * return b;] gives true, while [return a; x=1] gives false because the return is not last. An
  * empty list gives true.
  */
 def trans_jkreturn_stmsp(ss:List[Jkstatement]):Boolean = 
   if(ss==Nil) true
   else if(!ss.head.no_jkreturnp) ss.tail==Nil && ss.head.trans_jkreturnp
	else trans_jkreturn_stmsp(ss.tail)

 /**
  * Applies the same rule to Jstatement lists, using no_jreturnp and trans_jreturnp.
  */
 def trans_jreturn_stmsp(ss:List[Jstatement]):Boolean = 
   if(ss==Nil) true
   else if (!ss.head.no_jreturnp) ss.tail==Nil && ss.head.trans_jreturnp
	else trans_jreturn_stmsp(ss.tail)

 /**
  * Adds up count_returns_md componentwise over the members, recursing on the tail. An empty list
  * gives (0,0,0).
  */
 def count_returns_mds(mds:List[Jmemberdeclaration]):(Int,Int,Int) = mds match{
  case Nil => (0,0,0)
  case m::r => { val t1=m.count_returns_md
	         val t2=count_returns_mds(r)
		 (t1._1 + t2._1, t1._2 + t2._2, t1._3 + t2._3)
 		}
  } // returns (count of no_returns, count trans_return, count not handled)

 /**
  * Sums count_returns_tds over the type declarations in the second component of each pair. The
  * first component, of any type A, is ignored.
  */
 def count_returns_cus[A](ncus:List[(A,List[Jtypedeclaration])]):(Int,Int,Int) = ncus match{
  case Nil => (0,0,0)
  case ncu::r => { val t1 = ncu._2.count_returns_tds
		   val t2 = count_returns_cus(r)
		   (t1._1 + t2._1, t1._2 + t2._2, t1._3 + t2._3)
	         }
  }

} //from object returnstm


/**
 * Return analysis for the Jstatement tree, used only for counting. There are no rewriting methods
 * on this tree.
 */
trait ReturnstmJstatement{
  self : Jstatement =>

 import returnstm._

 /**
  * Has the same meaning as no_jkreturnp. Type declaration statements are not looked into, and
  * print and assert statements count as free of returns.
  */
 def no_jreturnp:Boolean = this match {
 case Jtypedeclarationstatement(ltd) => true
 case Jstatementdoccomment(dc) => true
 case Jblock(jss) => jss.forall(_.no_jreturnp)
 case Jlocvardeclstm(lvds) => true
 case Jskip => true 
 case Jlabel(_,s) => s.no_jreturnp
 case Jswitch(_,s) => s.no_jreturnp
 case Jswitchlabel(_) => true
 case Jexprstatement(_) => true
 case Jif(_,s1,s2) => s1.no_jreturnp && s2.no_jreturnp
 case Jwhile(_,s) => s.no_jreturnp
 case Jdo(s,_) => s.no_jreturnp
 case Jfor(_,_,_,s) => s.no_jreturnp
 case Jbreak(_) => true
 case Jcontinue(_) => true
 case Jreturn => false
 case Jreturnexpr(_) => false
 case Jthrow(_) => true
 case Jsyncstatement(_,s) => s.no_jreturnp
 case Jtry(s1,jcs,s2) => s1.no_jreturnp && jcs.forall(_.jstm.no_jreturnp) && s2.no_jreturnp
 case Jcatches(jcs) => jcs forall(_.jstm.no_jreturnp)
 case Jsystemoutprint(_) => true
 case Jsimpleassertstatement(e) => true
 case Jassertstatement(e1,e2) => true
 case _ => throw kivthrow(lformat("no-jreturn?: unknown statment ~A", this))
 }

 /**
  * Applies the same tail-return rule as trans_jkreturnp. Loop bodies and the third part of a try
  * must have no return, and in blocks only the last statement may hold one.
  */
 def trans_jreturnp:Boolean = this match {
     case Jblock(jss) => trans_jreturn_stmsp(jss)
     case Jif(_,s1,s2) => s1.trans_jreturnp && s2.trans_jreturnp
     case Jlabel(_,s) => s.trans_jreturnp
     case Jswitch(_,s) => s.trans_jreturnp
     case Jtry(s1,jcs,s2) => s1.trans_jreturnp && jcs.forall(_.jstm.trans_jreturnp) && s2.no_jreturnp
     case Jcatches(jcs) => jcs forall (_.jstm.trans_jreturnp)
     case Jsyncstatement(_,s) => s.trans_jreturnp
     case Jtypedeclarationstatement(td) => true
     case Jstatementdoccomment(_) => true
     case Jlocvardeclstm(_) => true
     case Jskip => true 
     case Jexprstatement(_) => true
     case Jswitchlabel(_) => true
     case Jwhile(_,s) => s.no_jreturnp
     case Jdo(s,_) => s.no_jreturnp
     case Jfor(_,_,_,s) => s.no_jreturnp
     case Jbreak(_) => true
     case Jcontinue(_) => true
     case Jreturn => true
     case Jreturnexpr(_) => true
     case Jthrow(_) => true
     case Jsystemoutprint(_) => true
     case Jsimpleassertstatement(e) => true
     case Jassertstatement(e1,e2) => true
     case _ => throw kivthrow(lformat("no-jreturn?: unknown statment ~A", this))
 }
} //Jstatement

trait ReturnstmJmemberdeclaration{
  self: Jmemberdeclaration=>

 /**
  * A member with a body yields exactly one 1: (1,0,0) with no return, (0,1,0) with only
  * transformable returns, otherwise (0,0,1). Fields and doc comments give (0,0,0), and a member
  * type declaration contributes the sums over its own members.
  */
 def count_returns_md:(Int,Int,Int) = {// returns (count of no_returns, count trans_return, count not handled)
   val s = self match {
	// The return here leaves count_returns_md with this triple directly and skips the
	// classification below.
	case Jfielddeclaration(_,_,_,_) => return (0,0,0)
	case Jmethoddeclaration(_,_,_,_,_,_,_) | Jconstructordeclaration(_,_,_,_,_,_) | Jstaticinitializer(_) | Jinstanceinitializer(_) =>
	  // The pattern only narrows the member kind. The body is fetched through the predicate
	  // accessors, checked in this order, with the instance initializer as the fallback.
	  if (jmethoddeclarationp) jmd_block
	  else if (jconstructordeclarationp) jcd_block
	  else if (jstaticinitializerp) jstaticinitializer
	  else jinstanceinitializer
	case Jmemberdoccomment(_) => return (0,0,0)
	case Jmembertypedeclaration(td) => return td.count_returns_td
		}
   val nop = s.no_jreturnp
   // For example, a method whose body is if(c) return 1; else return 2; has nop false and trp
   // true, giving (0,1,0).
   val trp = s.trans_jreturnp
   (if(nop) 1 else 0,if(!nop&&trp) 1 else 0,if(!nop&&(!trp)) 1 else 0)
 }
}

trait ReturnstmJtypedeclaration{
  self : Jtypedeclaration =>

 import returnstm._

 /**
  * Counts only class, local class and anonymous class declarations, through their member lists.
  * Any other type declaration gives (0,0,0).
  */
 def count_returns_td:(Int,Int,Int) =
   if (jclassdeclarationp) count_returns_mds(jclassbody)
   else if (jlocalclassdeclarationp) count_returns_mds(jlocalclassbody)
   else if (janonclassdeclarationp) count_returns_mds(janonclassbody)
   else (0,0,0)
} //Jtypedeclaration

trait ReturnstmJtypedeclarationList{
  self: JtypedeclarationList=>

 /**
  * Sums the triples of all type declarations in the list, recursing on the tail. An empty list
  * gives (0,0,0).
  */
 def count_returns_tds:(Int,Int,Int) = jtypedeclarationlist match {
 case Nil => (0,0,0)
 case td::r => { val t1 = td.count_returns_td
		 val t2 = r.count_returns_tds //kann also direkt verwendet werden fuer kiv's lists...	
		 (t1._1 + t2._1, t1._2 + t2._2, t1._3 + t2._3) } 
 }
} //JtypedeclarationList
