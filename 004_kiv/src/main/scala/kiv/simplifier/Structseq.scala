/*
 * Holds a sequent split into eight lists: antecedent and succedent each have equations,
 * predicates, other formulas and DL formulas. The lists can be changed in place through the var
 * fields, or functionally through copies. Methods whose names start with d change this instance.
 * The set, push and pop methods without d return a new Structseq and leave the receiver as it was.
 * Conversions flatten the lists back into a plain Seq, either in slot order or in a normalized
 * order sorted by leading symbol, or tag each formula with a Fmainfo. The companion object
 * supplies empty values, the leading-symbol ordering and an Option-aware union.
 */
package kiv.simplifier

import kiv.expr.{Ap, Expr, FormulaPattern, Op, Xov, free}
import kiv.proof.{Fmainfo, Goalinfo, Seq}
import kiv.util.KivType
import kiv.printer.prettyprint._
import kiv.printer.{Prepenv, Prepobj}

/************************************************************************/
/*+ A structured sequent splits antecedent and succedent each into     */
/*+ equations, predicates, other formulas and DL formulas.             */
/************************************************************************/

case class Structseq(var anteqs : List[Expr],
                var antpreds : List[Expr],
                var antothers : List[Expr], 
                var antdls : List[Expr],
                var suceqs : List[Expr],
                var sucpreds : List[Expr],
                var sucothers : List[Expr], 
                var sucdls : List[Expr]) extends KivType with Okstructseq with SimpAllEnvStructseq with SimplifyAuxStructseq with StrseqRestrictStructseq
{

   /*3 Transformation into string representation */

   def zpp: String = lformat("~{~A~^,~};~{~A~^,~};~{~A~^,~};~{~A~^,~} |- ~{~A~^,~};~{~A~^,~};~{~A~^,~};~{~A~^,~}",
                             anteqs, antpreds, antothers, antdls,
                             suceqs, sucpreds, sucothers, sucdls)
   override def prep(container : Any, pos : Int, pe : Prepenv) : Prepobj = pe.prep_structseq(container, pos, this)

   /*3 Setting slots of a structured sequent */

   def setAnteqs(x : List[Expr]) = Structseq(x, antpreds, antothers, antdls,
                                          suceqs, sucpreds, sucothers, sucdls)
   /**
    * Each set method copies all eight slots and replaces one. Lists are immutable, so a later
    * destructive update on either instance only reassigns that instance's field and never affects
    * the other.
    */
   def setAntpreds(x : List[Expr]) = Structseq(anteqs, x, antothers, antdls,
                                            suceqs, sucpreds, sucothers, sucdls)
   def setAntothers(x : List[Expr]) = Structseq(anteqs, antpreds, x, antdls,
                                             suceqs, sucpreds, sucothers, sucdls)
   def setAntdls(x : List[Expr]) = Structseq(anteqs, antpreds, antothers, x, 
                                          suceqs, sucpreds, sucothers, sucdls)
   def setSuceqs(x : List[Expr]) = Structseq(anteqs, antpreds, antothers, antdls,
                                          x, sucpreds, sucothers, sucdls)
   def setSucpreds(x : List[Expr]) = Structseq(anteqs, antpreds, antothers, antdls,
                                            suceqs, x, sucothers, sucdls)
   def setSucothers(x : List[Expr]) = Structseq(anteqs, antpreds, antothers, antdls,
                                             suceqs, sucpreds, x, sucdls)
   def setSucdls(x : List[Expr]) = Structseq(anteqs, antpreds, antothers, antdls,
                                          suceqs, sucpreds, sucothers, x)

   /*3 Destructive pop in a structured sequent */

   def dpop_anteq =
     {val anteq = anteqs.head
      // head is read before the field is reassigned, so an empty slot throws and leaves the
      // sequent unchanged. On success the slot loses its first element, and that element is
      // returned.
      anteqs = anteqs.tail
      anteq}
   def dpop_antpred =
     {val antpred = antpreds.head
      antpreds = antpreds.tail
      antpred}
   def dpop_antother =
     {val antother = antothers.head
      antothers = antothers.tail
      antother}
   def dpop_antdl =
     {val antdl = antdls.head
      antdls = antdls.tail
      antdl}
   def dpop_suceq =
     {val suceq = suceqs.head
      suceqs = suceqs.tail
      suceq}
   def dpop_sucpred =
     {val sucpred = sucpreds.head
      sucpreds = sucpreds.tail
      sucpred}
   def dpop_sucother =
     {val sucother = sucothers.head
      sucothers = sucothers.tail
      sucother}
   def dpop_sucdl =
     {val sucdl = sucdls.head
      sucdls = sucdls.tail
      sucdl}

   /*3 Non-destructive pop in a structured sequent */

   def pop_anteq =(anteqs.head, setAnteqs(anteqs.tail))
   /**
    * Each pop returns the pair (head, copy without the head) and leaves the receiver's list as it
    * was. On an empty slot, head throws before any copy is built.
    */
   def pop_antpred =(antpreds.head, setAntpreds(antpreds.tail))
   def pop_antother =(antothers.head, setAntothers(antothers.tail))
   def pop_antdl =(antdls.head, setAntdls(antdls.tail))
   def pop_suceq =(suceqs.head, setSuceqs(suceqs.tail))
   def pop_sucpred =(sucpreds.head, setSucpreds(sucpreds.tail))
   def pop_sucother =(sucothers.head, setSucothers(sucothers.tail))
   def pop_sucdl =(sucdls.head, setSucdls(sucdls.tail))

   /*3 Set operation (destructive) */

   def dset_anteqs(new_anteqs : List[Expr]) = {
     // The dset methods replace a whole slot in place, so every holder of this instance sees the
     // new list.
     this.anteqs = new_anteqs
   }

   def dset_antpreds(new_antpreds : List[Expr]) = {
     this.antpreds = new_antpreds
   }

   def dset_antothers(new_antothers : List[Expr]) = {
     this.antothers = new_antothers
   }

   def dset_antdls(new_antdls : List[Expr]) = {
     this.antdls = new_antdls
   }

   def dset_suceqs(new_suceqs : List[Expr]) = {
     this.suceqs = new_suceqs
   }

   def dset_sucpreds(new_sucpreds : List[Expr]) = {
     this.sucpreds = new_sucpreds
   }

   def dset_sucothers(new_sucothers : List[Expr]) = {
     this.sucothers = new_sucothers
   }

   def dset_sucdls(new_sucdls : List[Expr]) = {
     this.sucdls = new_sucdls
   }

   /*3 Destruktives Einfuegen von Elementen */

   def dpush_anteq(new_anteq : Expr) = {
     // The dpush methods prepend, so the slots behave like stacks: dpush_anteq(a) then
     // dpush_anteq(b) gives b :: a :: old, and dpop_anteq then returns b.
     this.anteqs = new_anteq :: anteqs
   }

   def dpush_antpred(new_antpred : Expr) = {
     this.antpreds = new_antpred :: antpreds
   }

   def dpush_antother(new_antother : Expr) = {
     this.antothers = new_antother :: antothers
   }

   def dpush_antdl(new_antdl : Expr) = {
     this.antdls = new_antdl :: antdls
   }

   def dpush_suceq(new_suceq : Expr) = {
     this.suceqs = new_suceq :: suceqs
   }

   def dpush_sucpred(new_sucpred : Expr) = {
     this.sucpreds = new_sucpred :: sucpreds
   }

   def dpush_sucother(new_sucother : Expr) = {
     this.sucothers = new_sucother :: sucothers
   }

   def dpush_sucdl(new_sucdl : Expr) = {
     this.sucdls = new_sucdl :: sucdls
   }

   /*3 Nicht-destruktives Einfuegen von Elementen */

   def push_anteq(new_anteq : Expr) = setAnteqs(new_anteq :: anteqs)

   /**
    * Like dpush, but the element is prepended in a fresh copy through the matching set method.
    */
   def push_antpred(new_antpred : Expr) = setAntpreds(new_antpred :: antpreds)

   def push_antother(new_antother : Expr) = setAntothers(new_antother :: antothers)

   def push_antdl(new_antdl : Expr) = setAntdls(new_antdl :: antdls)

   def push_suceq(new_suceq : Expr) = setSuceqs(new_suceq :: suceqs)

   def push_sucpred(new_sucpred : Expr) = setSucpreds(new_sucpred :: sucpreds)

   def push_sucother(new_sucother : Expr) = setSucothers(new_sucother :: sucothers)

   def push_sucdl(new_sucdl : Expr) = setSucdls(new_sucdl :: sucdls)

   /**
    * Concatenates the slots in the fixed order eqs, preds, others, dls on each side, with no
    * sorting.
    */
   def strseq_To_seq() = Seq(anteqs:::antpreds:::antothers:::antdls,
                             suceqs:::sucpreds:::sucothers:::sucdls)

   def toNewStructseq(finfo : Fmainfo) =
     // Every formula in all eight slots is paired with the same finfo, and slot and order are
     // kept.
     NewStructseq(anteqs map ((x : Expr) => (x, finfo)),
                 antpreds map ((x : Expr) => (x, finfo)),
                 antothers map ((x : Expr) => (x, finfo)),
                 antdls map ((x : Expr) => (x, finfo)),
                 suceqs map ((x : Expr) => (x, finfo)),
                 sucpreds map ((x : Expr) => (x, finfo)),
                 sucothers map ((x : Expr) => (x, finfo)),
                 sucdls map ((x : Expr) => (x, finfo)))


   def structseq_To_norm_seq(ginfo:Goalinfo) : Seq =
   {
    // When ginfo.indhypp holds, the last antecedent DL formula is split off and moved to the very
    // end of the antecedent. antdls.init and last throw if antdls is empty at that point.
    val (antdl1,ihli1) =
      if(ginfo.indhypp) (antdls.init,List(antdls.last)) else (antdls,List())
    // sortWith is stable, so formulas with equal leading symbols keep their original relative
    // order.
    val anteq = anteqs sortWith Structseq.expr_less
    val antpred = antpreds sortWith Structseq.expr_less
    val antother = antothers sortWith Structseq.expr_less
    val suceq = suceqs sortWith Structseq.expr_less
    val sucpred = sucpreds sortWith Structseq.expr_less
    val sucother = sucothers sortWith Structseq.expr_less
    // If DL formulas remain on either side, succedent equations and predicates are negated and
    // moved into the antecedent, so only DL and other formulas remain in the succedent. Example:
    // anteqs [x = 1], suceqs [y = 2], sucdls [d], no hypothesis: the antecedent becomes [x = 1,
    // ¬(y = 2)] and the succedent becomes [d].
    if(!antdl1.isEmpty || !sucdls.isEmpty)
    { val antli = antdl1:::anteq:::(suceq map (FormulaPattern.Neg(_))):::
              antpred:::(sucpred map (FormulaPattern.Neg(_))):::antother:::ihli1
      val sucli = sucdls:::sucother
      Seq(antli, sucli)
    }
     else
     { val antli = anteq:::antpred:::antother:::ihli1
       // With no DL formulas on either side, both sides keep their sorted slots, and any split-off
       // hypothesis still comes last.
       val sucli = suceq:::sucpred:::sucother
       Seq(antli, sucli)               
     }
   }

   //Optional union operation

   def strseq_optunion (okstrseq2 : Option[Structseq]) : Option[Structseq] =
     // A missing second sequent gives None. Otherwise the result comes from strseq_union, with
     // this instance as the receiver.
     okstrseq2 match {
       case None =>None
       case Some(strseq2) => Some(strseq_union(strseq2))
     }


   def freevars : List[Xov] =
     {val allfrmls = anteqs:::antpreds:::antothers:::antdls:::suceqs:::sucpreds:::sucothers:::sucdls
      // Collects the free variables over all eight slots in one pass.
      free.free_exprlist(allfrmls)
     }
}

object Structseq
{

   /**
    * These are plain immutable vals, but Structseq fields are vars, so calling a d-method on
    * empty_strseq would change this shared value for every user.
    */
   val empty_strseq           = Structseq(List(), List(), List(), List(),
					  List(), List(), List(), List())
   val empty_newstrseq        = NewStructseq(List(), List(), List(), List(),
					     List(), List(), List(), List())

   def leading_symstring(e:Expr) : String =
     // Finds the symbol a formula is sorted by. A variable or operator gives its own name, an
     // equation uses its left side, and an application recurses into its function part. Example:
     // for f(x) = y with f an Op, the result is "f". Anything else falls back to its simple class
     // name.
     e match{
        case Xov(xovsym,_,_)          => xovsym.name
        case Op(opsym,_,_,_)        => opsym.name
        case FormulaPattern.Eq(t1, t2) => leading_symstring(t1)
        case Ap(fct, t)             => leading_symstring(fct)
        case s                      => s.simpleClassName
     }

   /**
    * Uses String < on the leading symbols, so the order is lexicographic by character code and
    * capitals sort before lower case. Equal symbols give false both ways, which the stable sort
    * leaves in place.
    */
   def expr_less(e1:Expr, e2:Expr) : Boolean =
     { val s1 = leading_symstring(e1)
       val s2 = leading_symstring(e2)
       (s1 < s2)
     }

   /**
    * The same ordering for formula and Fmainfo pairs; the Fmainfo is ignored.
    */
   def exprfi_less(e1:(Expr, Fmainfo), e2:(Expr, Fmainfo)) : Boolean =
     { val s1 = leading_symstring(e1._1)
       val s2 = leading_symstring(e2._1)
       (s1 < s2)
     }

   def okstrseq_union(okstrseq1 : Option[Structseq],
                          okstrseq2 : Option[Structseq]) : Option[Structseq] =
     // The result is None if either input is None. Otherwise it is strseq1.strseq_union(strseq2),
     // so strseq1 is always the receiver.
     okstrseq1 match {
       case None => None
       case Some(strseq1) =>
         okstrseq2 match {
           case None => None
           case Some(strseq2) => Some(strseq1.strseq_union(strseq2)) 
         }
     }
}
