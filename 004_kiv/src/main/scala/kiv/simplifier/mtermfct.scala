/*
 * Builds and edits the simplifier's rule indexes. These are association lists kept sorted by type
 * or by operation symbol, whose values are Mterm tries or Cont containers. Each insert function
 * finds a key with typepos or oppos, which give a 1-based slot and a found flag. It then replaces
 * that slot with set or splices a new entry in with addatpos, so the lists stay ordered for later
 * searches. The delete functions mirror the inserts and drop an entry once its container is empty.
 * Associative operations get special argument handling that wraps some top-level variables in
 * OldXov, a separate table holds trivial operation-to-operation equations, and helpers compare
 * formulas up to flipped equations.
 */
package kiv.simplifier

import kiv.expr._
import kiv.expr.exprconstrs.mkap
import kiv.signature.globalsig
import kiv.util.primitive._
import kiv.util.basicfuns._
import kiv.util.listfct._
import kiv.printer.prettyprint._
import kiv.simplifier.mtermbasic.{minsert, mins_cont}

import scala.collection.mutable.ListBuffer
import kiv.util.ScalaExtensions._

object mtermfct {

  /**
   * Value class that lets Symbols be compared with <, ordering them by their names as Strings.
   * Every sorted list in this object relies on this order; for example 'add < 'mul holds because
   * "add" < "mul".
   */
  final implicit class OrderedSymbol(val s: Symbol) extends AnyVal {
    @inline def < (that: Symbol) = s.name < that.name
  }
  /**
   * Shared empty Mterm used as the starting container when destr is false; when destr is true,
   * callers build a fresh one with create_new_empty_mterm instead.
   */
  val empty_mterm = Mterm(List(), List(), List())

  /**
   * Forwards all arguments in order to Predsimpl and passes Nil as its ninth argument.
   */
  def Predsimp(eqli: List[Expr], predli: List[Expr], negeqli: List[Expr], negpredli: List[Expr], condli: List[Expr],
               psi1: Expr, psi2: Expr, toponlyp: Boolean, cseq: Csimprule, extravarlist: List[Xov]) =
    Predsimpl(eqli, predli, negeqli, negpredli, condli, psi1, psi2, toponlyp, Nil, cseq, extravarlist)


  /**
   * Returns (position, found) for ty in al, a list kept ascending by type symbol name. The
   * position is 1-based: it points at the match when found, and otherwise at the slot where an
   * entry must go to keep the order (len+1 means append). Both ends are checked first, so the
   * binary search may assume the first entry is smaller and the last larger. Example: symbols [a,
   * c, e] searched for d give (3,false).
   */
  def typepos[A] (ty : Type, al : List[(Type,A)]) = {
    val tysym = typefuns.typesym(ty)
    val len = al.length
    if (len == 0 || tysym < typefuns.typesym(al(0)._1))
      (1, false)
    else
      if (typefuns.typesym(al(len- 1)._1) < tysym)
        (len + 1,false)
      else
        if (typefuns.typesym(al(len- 1)._1) == tysym)
          (len,true)
        else
          if  (typefuns.typesym(al(0)._1) == tysym)
            (1,true)
          else
          {
            // binary search in the list sorted by type symbol
            def typeposh(low : Int, high : Int) : (Int,Boolean) = {
              // Invariant: the entry at low is below tysym and the one at high is above it, so
              // once they are adjacent, high is the insertion slot.
              if (low+1 == high)
                (high,false)
              else
              {
                // mid is 1-based, hence the index mid-1 below.
                val mid = (low+high) / 2
                val tysym0 = typefuns.typesym(al(mid-1)._1)
                if (tysym == tysym0)
                  (mid,true)
                else
                  if (tysym < tysym0)
                    typeposh(low,mid)
                  else
                    typeposh(mid,high)
              }
            }
            typeposh(1,len)
          }
  }

  /**
   * Same search as typepos, but over a list ordered by the rwsym of each key expression; used for
   * tables keyed by an operation or predicate symbol.
   */
  def oppos[A] (opsy : Symbol, al : List[(Expr,A)]) = {
    val len = al.length
    if (len == 0 || opsy < al(0)._1.rwsym)
      (1,false)
    else
      if (al(len - 1)._1.rwsym < opsy)
        (len + 1,false)
      else
        if (al(len-1)._1.rwsym == opsy)
          (len,true)
        else
          if (al(0)._1.rwsym == opsy)
            (1,true)
          else
          {
            // binary search in the list sorted by operation symbol
            def opposh(low : Int, high : Int) : (Int,Boolean) = {
              // Same invariant as in typepos: low lies below opsy and high above it, so adjacent
              // bounds give high as the insertion slot.
              if (low+1 == high)
                (high,false)
              else
              {
                val mid = (low+high) / 2
                val opsy0 = al(mid-1)._1.rwsym
                if (opsy == opsy0)
                  (mid,true)
                else
                  if (opsy < opsy0)
                    opposh(low,mid)
                  else
                    opposh(mid,high)
              }
            }
            opposh(1,len)
          }
  }

  /**
   * Inserts pa so that it becomes element number pos (1-based) of al. pos must lie between 1 and
   * al.length+1, since a larger value reaches al.head on an empty list. Example: pos 2 with [a, c]
   * gives [a, pa, c].
   */
  def addatpos[A] (pos : Int, pa : A, al : List[A]) : List[A] = {
    if (pos == 1)
      pa :: al
    else
      al.head :: addatpos(pos - 1,pa,al.tail)
  }

  /**
   * Builds a new empty Mterm on each call; used instead of empty_mterm whenever destr is true.
   */
  def create_new_empty_mterm() =
    Mterm(List(), List(), List())

  /**
   * Returns a new Dlsimpllist equal to simplli, except that the pair is adjoined to assocfcts; all
   * other fields are carried over as they are.
   */
  def insert_assocfcts(fc_cseq : (Expr,Csimprule), simplli : Simpllist) : Simpllist =
    Dlsimpllist((simplli.rewrite), adjoin(fc_cseq,simplli.assocfcts),
      (simplli.commfcts), (simplli.eqant), (simplli.predant), (simplli.eqsuc), (simplli.predsuc), (simplli.modfunrewrite))
  /**
   * Same as insert_assocfcts, but the pair is adjoined to commfcts.
   */
  def insert_commfcts(fc_cseq : (Expr,Csimprule), simplli : Simpllist) : Simpllist =
    Dlsimpllist((simplli.rewrite), (simplli.assocfcts),
      adjoin(fc_cseq,simplli.commfcts), (simplli.eqant), (simplli.predant), (simplli.eqsuc), (simplli.predsuc), (simplli.modfunrewrite))

  /**
   * Yields the operation itself, or the function of an application whose head is an operation. Any
   * other term fails, which insert_triveq and delete_triveq rely on to reject the rule.
   */
  def getop (ter : Expr) : Expr =
    if (ter.opp) ter else
    if (ter.app && ter.fct.opp) ter.fct else
    fail
  /**
   * Returns the arguments of an application only when every one is a variable, Nil for a bare
   * operation, and fails otherwise.
   */
  def getvarterms (ter : Expr) : List[Expr] =
    if (ter.opp) Nil
    else if (ter.app && ter.termlist.forall(_.xovp)) ter.termlist else fail
  /**
   * True only for a rule with no antecedent or succedent equations or predicates, no conditions,
   * no extra variables, and bool_false as its simplification formula; only such rules may enter
   * the trivial-equation table.
   */
  def istrivsimp (predsim : Anysimpl) : Boolean =
    (predsim.anteqlist==Nil && predsim.antpredlist==Nil &&
      predsim.suceqlist==Nil && predsim.sucpredlist==Nil &&
      predsim.conditionlist==Nil && globalsig.bool_false==predsim.predsimplfma &&
      predsim.extravarlist==Nil)
  /**
   * Adds (op2, csimpru) under key op1 in a two-level association list. The first alternative
   * applies when op1 already has an entry: if op2 is present, a warning is printed and the inner
   * list is kept as is; otherwise the pair is prepended. When op1 has no entry, the second
   * alternative prepends a new one.
   */
  def ins_triveq [A, B, C] (op1 : A, op2 : B, csimpru : C, p_op_li: List[(A,List[(B,C)])]) : List[(A,List[(B,C)])] = orl (
    () => { val li = assocsnd(op1, p_op_li);
            set_assoc(op1,
              orl ( () => { val csimpru1 = assocsnd(op2, li);
                            println(lformat("Warning: Ignoring rule~%~A~%because of rule~%~A~%", csimpru1, csimpru))
                            li }
                    , () => (op2,csimpru) :: li),
              p_op_li)
          }
    , () => (op1,List((op2,csimpru))) :: p_op_li
    )
  /**
   * Records ter1 = ter2 as a trivial equation between two operations. It fails when the rule is
   * not trivial, when a side is neither an operation nor an operation applied to variables, when
   * both sides share the operation, or when a variable repeats across the sides, e.g. f(x) = g(x).
   * When op1's symbol is not below op2's, oldtriv is returned unchanged without failing.
   */
  def insert_triveq (ter1 : Expr, ter2 : Expr, predsim : Anysimpl, oldtriv : List[(Expr, List[(Expr, Csimprule)])]) =
    if (! istrivsimp(predsim))
      fail
    else
    { val (op1,op2) = (getop(ter1),getop(ter2))
      if ( op1 == op2 ||
        get_duplicates(getvarterms(ter1) ::: getvarterms(ter2)) != Nil )
        fail
      else
        if (op1.rwsym < op2.rwsym)
          ins_triveq(op1,op2,predsim.csimprule,oldtriv)
        else
          oldtriv
    }
  /**
   * Adds the equation ter1 = ter2 to the Mterm kept for ter1's type, in a list sorted by type
   * symbol; a new type gets an entry at its sorted slot.
   */
  def inserteq (destr : Boolean, ter1 : Expr, ter2 : Expr, predsim : Anysimpl, pairsortmterm_list: List[(Type, Mterm)], afcts : List[Expr]) = {
    val so = ter1.typ
    val (pos,memp) = typepos(so,pairsortmterm_list)
    val oldmter = if (memp) pairsortmterm_list(pos - 1)._2 else
      if (destr) create_new_empty_mterm() else empty_mterm
    val newmter = minsert(destr,oldmter,List(ter1,ter2),predsim,afcts)
    if (memp)
      set(pos,(so,newmter),pairsortmterm_list)
    else
      addatpos(pos,(so,newmter),pairsortmterm_list)
  }
  /**
   * Like inserteq, but each type holds a pair of an Mterm and a trivial-equation table. The table
   * is tried first, and only when insert_triveq fails does the equation go into the Mterm, so an
   * accepted trivial rule is never stored in the Mterm as well.
   */
  def insertrweq (destr : Boolean, ter1 : Expr, ter2 : Expr, predsim : Anysimpl,
                  pairsortmterm_list : List[(Type, (Mterm, List[(Expr, List[(Expr, Csimprule)])]))], afcts : List[Expr],
                  cfcts : List[Expr], nosideconds : Boolean) = {
    val so = ter1.typ
    val (pos,memp) = typepos(so,pairsortmterm_list)
    val (oldmter,oldtriv) = if (memp) pairsortmterm_list(pos - 1)._2 else
      if (destr) (create_new_empty_mterm(),Nil) else (empty_mterm,Nil)
    val newmter_triv = orl (
      () => (oldmter,insert_triveq(ter1,ter2,predsim,oldtriv)),
      () => (minsert(destr,oldmter,List(ter1,ter2),predsim,afcts),oldtriv))
    if (memp)
      set(pos,(so,newmter_triv),pairsortmterm_list)
    else
      addatpos(pos,(so,newmter_triv),pairsortmterm_list)
  }
  /**
   * Adds a predicate rule under its predicate symbol. For a predicate listed in afcts, the first
   * two arguments are joined into one application passed as theacargs, and only the rest form the
   * term stack. A new entry starts as an empty Simplcont when no arguments remain, and as an
   * Mtermcont otherwise.
   */
  def insertpred (destr : Boolean, predfma : Expr, predsim : Anysimpl, pairprdcont_list : List[(Expr, Cont)], afcts : List[Expr]) = {
    val (prd11,termli1,_) = predfma.split_ap
    val assp = afcts contains prd11
    val (termstack,theacargs) = if (assp) {val (aargs,restargs) = termli1.splitAt(2);
                                           (restargs, List(mkap(prd11,aargs))) }
    else (termli1, Nil)
    val (pos,memp) = oppos(prd11.rwsym,pairprdcont_list)
    val old_cont = if (memp) pairprdcont_list(pos - 1)._2 else
      if (termstack.isEmpty)
        new Simplcont(Nil)
      else
        new Mtermcont(if (destr) create_new_empty_mterm() else empty_mterm)
    val new_cont = mins_cont(destr,old_cont,termstack,predsim,afcts,theacargs)
    if (memp)
      set(pos,(prd11,new_cont),pairprdcont_list)
    else
      addatpos(pos,(prd11,new_cont),pairprdcont_list)
  }
  /**
   * Replaces the innermost application of a curried chain by theacarg while keeping the outer
   * argument lists; cpl must be an application. Example: Ap(Ap(f,[a]),[b]) becomes
   * Ap(theacarg,[b]).
   */
  def substopt (cpl : Expr, theacarg : Expr) : Expr =
    if (cpl.fct.app) Ap(substopt(cpl.fct,theacarg),cpl.termlist) else theacarg
  /**
   * For an associative head, splits off the first two arguments and returns (remaining arguments,
   * the associative term, changed flag). Only when nosideconds holds does it try to reshape the
   * flattened arguments. It does so by wrapping top-level variables, those not free in any
   * non-variable argument, in OldXov. If nothing qualifies, the default with flag false is
   * returned.
   */
  def adjust_assoc_rwargs (prd1 : Expr, termli: List[Expr], cfcts : List[Expr], nosideconds : Boolean) : (List[Expr],List[Expr],Boolean) = {
    val (aargs,restargs) = termli.splitAt(2)
    // Lazy, so the default term is built only when it is returned.
    lazy val default = (restargs, List(mkap(prd1,aargs)), false)
    if (!nosideconds) default else {
      val commp = cfcts contains prd1
      val flatargs = prd1.flatten_a_op(aargs)
      val (varargs, nonvarargs) = flatargs.partitionType[Xov]

      // Commutative with no further arguments: every top-level variable occurrence is wrapped, one
      // occurrence for each entry of topvars.
      val optimized : Option[Expr] = if (commp && restargs==Nil) {
        var topvars = varargs.filterNot(x => nonvarargs exists (_.free contains x))
        if (topvars == Nil) None else Some(prd1.mkassocterm(flatargs map
              (arg => if (topvars contains arg) {
                topvars = remove(arg.asInstanceOf[Xov],topvars); OldXov(arg.asInstanceOf[Xov]) }
              else arg) ))
      }
      else if (commp) {
        // Commutative with further arguments: only variables occurring once count as sinks, and
        // the last sink stays unwrapped. Example: [x, y, g(z)] has sinks [x, y] and gives
        // [OldXov(x), y, g(z)].
        val topvars = varargs.filterNot(x => nonvarargs exists (_.free contains x))
        val sinks = topvars.filter(x => topvars.count(_ == x) == 1)
        if (sinks == Nil) None else {
          // $-topvars are sinks in flatargs, topvars not in head(flatargs), one delete is useless...
          var topvs = remove(sinks.last,topvars)
          Some(prd1.mkassocterm(flatargs map
            (arg => if (topvs contains arg) { topvs = remove(arg.asInstanceOf[Xov],topvs);
              OldXov(arg.asInstanceOf[Xov]) }
            else arg) ))
        }
      }
      else {
        // Non-commutative: a sink is wrapped only if the next argument is also a sink or, for the
        // last argument, if no further arguments follow. The head is wrapped under the same
        // no-further-arguments condition. Example: [x, y, z], all sinks, with restargs Nil wraps
        // all three; with restargs non-empty, only y is wrapped.
        val topvars = varargs.filterNot(x => nonvarargs exists (_.free contains x))
        val sinks = topvars.filter(x => topvars.count(_ == x) == 1)
        if (sinks == Nil) None else {
          // adjflatargs collects the rewritten list as adjust1 walks left to right; opt records
          // whether anything was wrapped, and None is returned if nothing was.
          var adjflatargs : ListBuffer[Expr] = new ListBuffer[Expr]()
          var (opt,rflatargs) = if ((sinks contains flatargs.head) && restargs==Nil)
          { adjflatargs += OldXov(flatargs.head.asInstanceOf[Xov]); (true,flatargs.tail) }
          else (false,flatargs)

          def adjust1 (rflatargs : List[Expr], opt : Boolean) : Option[Expr] =
            if (rflatargs == Nil) {
              if (opt) Some(prd1.mkassocterm(adjflatargs.toList)) else None
            }
            else {
              val rflatarg = rflatargs.head
              val tail = rflatargs.tail
              if ((sinks contains rflatarg) && (if (tail==Nil) restargs==Nil else sinks contains tail.head))
              { adjflatargs += OldXov(rflatarg.asInstanceOf[Xov]); adjust1(tail,true) }
              else
              { adjflatargs += rflatarg; adjust1(tail,opt) }
            }
          // $the original term has a double occurrence of the top vars ==> we may change the lhs-term
          adjust1(rflatargs,opt)
        }
      }
      if (optimized!=None)
        (restargs, List(optimized.get), true)
      else default
    }
  }

  /**
   * For one side of an equation, wraps qualifying top-level variables of the flattened associative
   * arguments in OldXov and returns the rebuilt term, or None when nothing changes. Variables
   * found in the other side or inside non-variable arguments are excluded, and only single
   * occurrences count. A non-commutative function needs at least two sinks; a commutative one
   * keeps its last sink unwrapped.
   */
  def adjust_assoc_eqterm (fct: Expr, flatargs: List[Expr], othertermvars : List[Xov], commp : Boolean): Option[Expr] = {
    val(varargs,nonvarargs) = flatargs.partitionType[Xov]
    // $ only delete variables that occur in the head of flatargs (only one occurrence),
    //   are not destructors, and do not occur in the other term...
    val topvars = varargs.filterNot(x => (othertermvars contains x) || (nonvarargs exists (_.free contains x)))
    val sinks = topvars.filter(x => topvars.count(_ == x) == 1)
    if (sinks==Nil ||
      !commp && sinks.tail==Nil ) None
    else if (commp) {
      // $wir wollen nicht letzte (nicht-kommutative) loeschen:
      var rtopvars = remove(sinks.last,topvars)
      if (rtopvars==Nil) None else Some (fct.mkassocterm(flatargs map
        (arg => if (rtopvars contains arg) {rtopvars = remove(arg.asInstanceOf[Xov],rtopvars); OldXov(arg.asInstanceOf[Xov])}
        else arg)))
    }
    else {
      var adjflatargs : ListBuffer[Expr] = new ListBuffer[Expr]()
      // Wraps a sink only when the next argument is also a sink, so the last argument is never
      // wrapped, and returns whether any wrap happened. Example: [x, y, c] with sinks [x, y] gives
      // [OldXov(x), y, c].
      def adjust1 (rflatargs : List[Expr], opt : Boolean) : Boolean =
        if (rflatargs == Nil) opt else {
          if ((sinks contains rflatargs.head) && rflatargs.tail!=Nil && (sinks contains rflatargs.tail.head))
          { adjflatargs += OldXov(rflatargs.head.asInstanceOf[Xov]); adjust1(rflatargs.tail,true) }
          else { adjflatargs += rflatargs.head; adjust1(rflatargs.tail,opt) }
        }
      if (adjust1(flatargs,false)) Some(fct.mkassocterm(adjflatargs.toList)) else None
    }
  }

  /**
   * Prepares an equation psi1 whose sides may be associative applications. If either side can be
   * adjusted, both results are the adjusted equation. Otherwise, when both sides are binary
   * applications of two distinct variables sharing exactly one position, it returns two variants
   * with the shared variable wrapped on the left or on the right. In all other cases it returns
   * psi1 twice.
   */
  def adjust_assoc_eqarg (psi1 : Expr, psi2 : Expr, afcts : List[Expr], cfcts : List[Expr]) : (Expr,Expr) = {
    val ter1 = psi1.term1
    val ter2 = psi1.term2
    val (asst1,flatargs1) = if (ter1.app && (afcts contains ter1.fct))
    { (true,ter1.fct.flatten_a_op(ter1.termlist)) }
    else (false,List(ter1))
    val (asst2,flatargs2) = if (ter2.app && (afcts contains ter2.fct))
    { (true, ter2.fct.flatten_a_op(ter2.termlist)) }
    else (false,List(ter2))
    val act1 = asst1 && (cfcts contains ter1.fct)
    val act2 = asst2 && (cfcts contains ter2.fct)
    // Each side is adjusted against the free variables of the other side, so a variable shared by
    // both sides is never wrapped.
    val optter1 = if (asst1) adjust_assoc_eqterm(ter1.fct, flatargs1, ter2.free, act1) else None
    val optter2 = if (asst2) adjust_assoc_eqterm(ter2.fct, flatargs2, ter1.free, act2) else None
    if (optter1!=None || optter2!=None) {
      val reseq =
        FormulaPattern.Eq(if (optter1==None) ter1 else optter1.get,
          if (optter2==None) ter2 else optter2.get)
      (reseq,reseq)
    }
    else if (asst1 &&
      // $try handling distributive axioms:
      flatargs1.length==2 && flatargs2.length==2 &&
      flatargs1(0).xovp && flatargs1(1).xovp &&
      flatargs2(0).xovp && flatargs2(1).xovp &&
      flatargs1(0)!=flatargs1(1) && flatargs2(0)!=flatargs2(1))
      // Shared first argument, e.g. x*y = x*z: reseq1 wraps x on the left side, reseq2 on the
      // right side.
      if (flatargs1(0)==flatargs2(0) && flatargs1(1)!=flatargs2(1))
      {
        // $x*y=x*z --> (x*y = x*z <-- x * (y=z), x*(y=z) <-- x*y = x*z)
        val newv = OldXov(flatargs1(0).asInstanceOf[Xov])
        val reseq1 = FormulaPattern.Eq(Ap(ter1.fct,
          List(newv,flatargs1(1))),
          Ap(ter2.fct,
            List(flatargs1(0),flatargs2(1))))
        val reseq2 = FormulaPattern.Eq(Ap(ter1.fct,
          List(flatargs1(0),flatargs1(1))),
          Ap(ter2.fct,
            List(newv,flatargs2(1))))
        (reseq1,reseq2)
      }
      else
        // Mirror case with a shared second argument, e.g. y*x = z*x.
        if (flatargs1(1)==flatargs2(1) && flatargs1(0)!=flatargs2(0))
        {
          val newv = OldXov(flatargs1(1).asInstanceOf[Xov])
          val reseq1 = FormulaPattern.Eq(Ap(ter1.fct,
            List(flatargs1(0),newv)),
            Ap(ter2.fct,
              List(flatargs2(0),flatargs1(1))))
          val reseq2 = FormulaPattern.Eq(Ap(ter1.fct,
            List(flatargs1(0),flatargs1(1))),
            Ap(ter2.fct,
              List(flatargs2(0),newv)))
          (reseq1,reseq2)
        }
        else (psi1,psi1)
    else (psi1,psi1)
  }
  /**
   * Adds a rewrite rule under its head symbol, whose value is a list of Conts indexed by n
   * (1-based). Associative heads first have their arguments reshaped by adjust_assoc_rwargs. A new
   * head gets its list from make_cont_list with size argument prd1.rwsyms.length - 1. n must not
   * exceed that list's length, since old_conts(n - 1) is read directly.
   */
  def insertrew (destr : Boolean, prd1 : Expr, termli : List[Expr], n : Int, predsim : Anysimpl,
                 pairprdconts_list: List[(Expr, List[Cont])], afcts : List[Expr], cfcts : List[Expr], nosideconds : Boolean) = {
    val assp = afcts contains prd1
    val (termstack1,theacargs1,_) = if (assp) adjust_assoc_rwargs(prd1,termli,cfcts,nosideconds) else (termli,Nil,false)
    val (pos,memp) = oppos(prd1.rwsym,pairprdconts_list)
    val old_conts = if (memp) pairprdconts_list(pos - 1)._2 else make_cont_list(destr,prd1.rwsyms.length - 1,assp)
    if (old_conts.length < n) {val zz = 1}
    // Only the n-th Cont is replaced; the other Conts are kept.
    val new_conts = set(n,mins_cont(destr,old_conts(n - 1),termstack1,predsim,afcts,theacargs1),old_conts)
    if (memp)
      set(pos,(prd1,new_conts),pairprdconts_list)
    else
      addatpos(pos,(prd1,new_conts),pairprdconts_list)
  }
  /**
   * Adds a rule to a type-sorted list of Mterms, keyed by the type of its first term; termli must
   * be non-empty.
   */
  def insertmodfunrew (destr : Boolean, termli : List[Expr], predsim : Anysimpl,
                       pairtypemterm_list: List[(Type, Mterm)], afcts : List[Expr]) = {
    val ty = termli.head.typ
    val (pos,memp) = typepos(ty,pairtypemterm_list)
    val old_mterm = if (memp) pairtypemterm_list(pos - 1)._2 else
      if (destr) create_new_empty_mterm() else empty_mterm
    val new_mterm = minsert(destr,old_mterm,termli,predsim,afcts )
    if (memp)
      set(pos,(ty,new_mterm),pairtypemterm_list)
    else
      addatpos(pos,(ty,new_mterm),pairtypemterm_list)
  }

  /**
   * Builds n+1 empty Conts. The first is always a Simplcont; the second is a Simplcont for
   * associative heads and an Mtermcont otherwise; every later one is an Mtermcont. Example: n = 2
   * with assp gives [Simplcont, Simplcont, Mtermcont]. n must be non-negative, since the recursion
   * stops only at 0 or 1.
   */
  def make_cont_list(destr : Boolean, n : Int, assp : Boolean) : List[Cont] = n match
  { case 0 => List(new Simplcont(List()))
  case 1 => List(new Simplcont(List()),
    if (assp) new Simplcont(List()) else
      if (destr) new Mtermcont(create_new_empty_mterm()) else new Mtermcont(empty_mterm))
  case m => make_cont_list(destr,m - 1,assp):+
    (if (destr) new Mtermcont(create_new_empty_mterm()) else new Mtermcont(empty_mterm))
  }
  /**
   * An Mtermcont is empty when its Mterm is, a Simplcont when its rule list is Nil; the delete
   * functions use this to drop whole entries.
   */
  def emptycontp (acont: Cont) : Boolean = { acont match
  { case mt : Mtermcont => mt.mterm.emptymtermp
  case simp : Simplcont => simp.simpllist == Nil
  }}
  /**
   * Deletes a rule from the Cont stored for key fct1 in fctpar, removing the entry once the Cont
   * is empty and replacing it otherwise.
   */
  def mdelopp_new [A] (fct1 : A, csimpru : Csimprule, fctpar: List[(A, Cont)], termstack : List[Expr],
                       mvrepl : (List[Xov], List[Xov]), afcts : List[Expr]) : List[(A, Cont)] = {
    val pos = posfail_if((x : (A, Cont)) => x._1==fct1, fctpar)
    val cont = get(pos, fctpar)._2
    val new_cont = cont.mdel_cont_new(termstack,csimpru,mvrepl,afcts )
    if (emptycontp(new_cont))
      remove_element(pos,fctpar)
    else
      set(pos,(fct1,new_cont),fctpar)
  }
  /**
   * Deletes a rule from a variable-keyed table. Each key holds a stored variable, a flag for
   * single occurrence, and nump. mvrepl is a pair of parallel lists mapping rule variables (first)
   * to stored variables (second).
   */
  def mdelvp_new [A] (var1 : Xov, csimpru : Csimprule, varpar: List[((Xov,(Boolean,A)),Cont)], termstack : List[Expr],
                      mvrepl : (List[Xov],List[Xov]), afcts : List[Expr], nump : A) : List[((Xov, (Boolean, A)), Cont)] =
    mvrepl match { case (fstmvrepl1,sndmvrepl1) =>
      // replpos is 1-based; 0 means var1 is not mapped yet.
      val replpos = fstmvrepl1.indexOf(var1) + 1
      // var1 counts as single when it occurs in none of the terms still to be matched.
      val xsinglep = ! (FlatMap((x : Expr) => x.variables, termstack) contains var1)
      if  (0 == replpos) {
        // For an unmapped var1, take the first entry with the same single flag, nump and type
        // whose variable is not already the image of another rule variable. Then extend the
        // mapping with var1 -> that variable for the nested delete.
        val pos = posfail_if((x : ((Xov, (Boolean, A)), Cont)) => x match { case ((y,(z1,z2)),_) =>
          xsinglep == z1 && nump == z2 && y.typ == var1.typ && !(sndmvrepl1 contains y) }, varpar)
        val (mv1,thecont1) = get(pos,varpar) match { case ((mv11,_),thecont) => (mv11,thecont) }
        val newmvrepl = (var1 :: fstmvrepl1, mv1 :: sndmvrepl1)
        val new_cont = thecont1.mdel_cont_new(termstack,csimpru,newmvrepl,afcts)
        if (emptycontp(new_cont))
          remove_element(pos,varpar)
        else
          set(pos,((mv1,(xsinglep,nump)),new_cont),varpar)
      }
      else
      { val mv1 = sndmvrepl1(replpos - 1)
        // An already mapped var1 is a repeated occurrence, so the entry must be non-single and
        // hold exactly the mapped variable.
        val pos = posfail_if((x : ((Xov, (Boolean, A)), Cont)) => x match { case ((y,(z1,z2)),_) =>
          ! z1 && z2 == nump && y == mv1 }, varpar)
        val the_cont = get(pos,varpar)._2
        val new_cont = the_cont.mdel_cont_new(termstack,csimpru,mvrepl,afcts)
        if (emptycontp(new_cont))
          remove_element(pos,varpar)
        else
          set(pos,((mv1,(false,nump)),new_cont),varpar)
      }
    }
  /**
   * Deletes from the Mterm stored for the arity of fctterm1. For a function in afcts its arguments
   * are not pushed onto the term stack; otherwise they are prepended, so the nested delete visits
   * them before the remaining terms.
   */
  def mdelapp_new (fctterm1 : Ap, csimpru : Csimprule, appar: List[(Int, Mterm)], termstack : List[Expr], mvrepl : (List[Xov],List[Xov]), afcts : List[Expr]) = {
    val (fct1,termli) = (fctterm1.fct,fctterm1.termlist)
    val n = termli.length
    val pos = posfail_if((x : (Int, Mterm)) => x._1==n, appar)
    val mter1 = get(pos,appar)._2
    val new_mter = mter1.mdel_new(fct1,csimpru,if (afcts contains fct1) termstack else termli ::: termstack,mvrepl,afcts )
    if (new_mter.emptymtermp)
      remove_element(pos,appar)
    else
      set(pos,(n,new_mter),appar)
  }
  /**
   * Undoes ins_triveq. It orders the two operations by symbol, finds op2 under op1, and removes it
   * only if the stored rule equals csimpru, dropping op1's entry when its list would become empty.
   * Any failure on the way, including a rule mismatch or identical operations, leaves p_op_li
   * unchanged through the second alternative.
   */
  def delete_triveq [A] (ter1 : Expr, ter2 : Expr, csimpru : A,
                         p_op_li: List[(Expr,List[(Expr, A)])]) : List[(Expr, List[(Expr, A)])] =
    orl ( () => {val (op1a, op2a) = (getop(ter1), getop(ter2) );
                 if (op1a == op2a)
                   fail
                 else
                 { val (op1, op2) = if (op1a.rwsym < op2a.rwsym) (op1a,op2a) else (op2a,op1a)
                   val op_li = assoc(op1,p_op_li)
                   val li = op_li._2
                   val pa = assoc(op2,li)
                   if (csimpru==pa._2)
                     if (li.length==1)
                       remove(op_li,p_op_li)
                     else
                       set_assoc(op1,remove(pa,li),p_op_li)
                   else
                     fail
                 }}
      , () => p_op_li)
  /**
   * simplep selects where the rule lives: true means the trivial-equation table, false the Mterm.
   * The type entry is dropped once both are empty, and an unknown type leaves the list unchanged.
   */
  def deleterweq_new (ter1 : Expr, ter2 : Expr, csimpru : Csimprule,
                      pairsortmterm_list : List[(Type, (Mterm, List[(Expr, List[(Expr, Csimprule)])]))], afcts : List[Expr], simplep: Boolean) = {
    val so = ter1.typ
    val (pos,memp) = typepos(so,pairsortmterm_list)
    if (memp) {
      val (_,(old_mterm,old_triv)) = pairsortmterm_list(pos - 1)
      val new_mterm = if (simplep) old_mterm else old_mterm.mdelete_new(List(ter1,ter2),csimpru,afcts )
      val new_triv = if (simplep) delete_triveq(ter1,ter2,csimpru,old_triv) else old_triv
      if (new_mterm.emptymtermp && new_triv==Nil)
        remove_element(pos,pairsortmterm_list)
      else
        set(pos,(so,(new_mterm,new_triv)),pairsortmterm_list)
    }
    else
      pairsortmterm_list
  }
  /**
   * Mirror of insertmodfunrew; termli must be non-empty.
   */
  def deletemodfunrew_new (termli : List[Expr], csimpru : Csimprule, pairtypemterm_list: List[(Type, Mterm)], afcts : List[Expr]) = {
    val ty = termli.head.typ
    val (pos,memp) = typepos(ty,pairtypemterm_list)
    if (memp) {
      val old_mterm = pairtypemterm_list(pos - 1)._2
      val new_mterm = old_mterm.mdelete_new(termli,csimpru,afcts)
      if (new_mterm.emptymtermp)
        remove_element(pos,pairtypemterm_list)
      else
        set(pos,(ty,new_mterm),pairtypemterm_list)
    }
    else
      pairtypemterm_list
  }
  /**
   * Mirror of inserteq: an unknown type leaves the list unchanged, and the entry is removed once
   * its Mterm is empty.
   */
  def deleteeq_new (ter1 : Expr, ter2 : Expr, csimpru : Csimprule, pairsortmterm_list: List[(Type, Mterm)], afcts : List[Expr]) = {
    val so = ter1.typ
    val (pos,memp) = typepos(so,pairsortmterm_list)
    if (memp) {
      val old_mterm = pairsortmterm_list(pos - 1)._2
      val new_mterm = old_mterm.mdelete_new(List(ter1,ter2),csimpru,afcts )
      if (new_mterm.emptymtermp)
        remove_element(pos,pairsortmterm_list)
      else
        set(pos,(so,new_mterm),pairsortmterm_list)
    }
    else
      pairsortmterm_list
  }
  /**
   * Mirror of insertpred: for a predicate in afcts, the first two arguments are dropped so the
   * term stack matches the one built on insertion. Deletion starts with an empty variable mapping.
   */
  def deletepred_new (predfma : Expr, csimpru : Csimprule, pairprdcont_list: List[(Expr, Cont)], afcts : List[Expr]) = {
    val (prd11,termli1,_) = predfma.split_ap
    val assp = afcts contains prd11
    val termstack = if (assp) termli1.drop(2) else termli1
    val (pos,memp) = oppos(prd11.rwsym,pairprdcont_list)
    if (memp) {
      val prd_cont = pairprdcont_list(pos - 1)
      val new_cont = prd_cont._2.mdel_cont_new(termstack,csimpru,(List(),List()),afcts )
      if (emptycontp(new_cont))
        remove_element(pos,pairprdcont_list)
      else
        set(pos,(prd11,new_cont),pairprdcont_list)
    }
    else
      pairprdcont_list
  }
  /**
   * The third result of split_ap selects which Cont (1-based) to delete from; the head's entry is
   * removed only when all of its Conts are empty.
   */
  def deleterew_new (predfma : Expr, csimpru : Csimprule, pairprdconts_list: List[(Expr, List[Cont])], afcts : List[Expr]) = {
    val (prd11,termli1,n1) = predfma.split_ap
    val assp = afcts contains prd11
    val termstack = if (assp) termli1.drop(2) else termli1
    val (pos,memp) = oppos(prd11.rwsym,pairprdconts_list)
    if (memp) {
      val old_conts = pairprdconts_list(pos - 1)._2
      val new_conts = set(n1,old_conts(n1 - 1).mdel_cont_new(termstack,csimpru,(List(),List()),afcts),old_conts)
      if (new_conts.forall((x : Cont) => emptycontp(x)))
        remove_element(pos,pairprdconts_list)
      else
        set(pos,(prd11,new_conts),pairprdconts_list)
    }
    else
      pairprdconts_list
  }

  /**
   * Works in two passes: associativity and commutativity facts are first collected into an empty
   * simpllist, and only then are the remaining sequents turned into rules.
   */
  def generate_simplifierrules (seqflist: List[SeqWithFeatures]) : (Simpllist, List[SeqWithFeatures]) = {
    val (ac_simplli,rest) = Simpllist.null_dlsimpllist.insert_assoc_and_comm(seqflist)
    ac_simplli.generate_simplifierrules_h(true,rest)
  }

  /**
   * Structural equality of formulas that treats t1 = t2 and t2 = t1 as equal at any depth under
   * connectives and quantifiers. Quantifier variable lists must match exactly, and any other
   * formula is compared with ==. Example: (a = b ∧ p) and (b = a ∧ p) are equal here.
   */
  def equal_mod_eqrot (phi1 : Expr, phi2 : Expr) : Boolean = {
    import FormulaPattern._
    phi1 match {
      case Eq(t1,t2) =>
        phi2.eqp && ( Eq(t2,t1)==phi2 || phi1==phi2 )
      case Con(phi11,phi12) =>
        phi2.conp && equal_mod_eqrot(phi11, phi2.fma1) && equal_mod_eqrot(phi12, phi2.fma2)
      case Dis(phi11, phi12) =>
        phi2.disp && equal_mod_eqrot(phi11, phi2.fma1) && equal_mod_eqrot(phi12, phi2.fma2)
      case Imp(phi11, phi12) =>
        phi2.impp && equal_mod_eqrot(phi11, phi2.fma1) && equal_mod_eqrot(phi12, phi2.fma2)
      case Equiv(phi11, phi12) =>
        phi2.equivp && equal_mod_eqrot(phi11, phi2.fma1) &&equal_mod_eqrot(phi12, phi2.fma2)
      case Neg(phi11) =>
        phi2.negp && equal_mod_eqrot(phi11, phi2.fma)
      case All(vl,phi) =>
        phi2.allp && vl==phi2.vl && equal_mod_eqrot(phi,phi2.fma)
      case Ex(vl,phi) =>
        phi2.exp && vl==phi2.vl && equal_mod_eqrot(phi,phi2.fma)
      case _ =>
        phi1==phi2
    }
  }

  /**
   * Checks whether psi1's equation t1 = t2 maps onto itself by swapping variables. It matches t1
   * against t2 and returns false if matching fails or any matched value is not a variable. The
   * non-identity pairs form a renaming that must be injective, with source variables not free in
   * t2. Replacing within t2 must give back t1, and swapping both ways in psi2 must leave it
   * unchanged up to flipped equations.
   */
  def symmetric_eqrule (psi1 : Expr, psi2 : Expr) : Boolean = {
    val t1 = psi1.term1
    val t2 = psi1.term2
    // A Failure thrown by the matcher becomes None, so a failed match yields false instead of
    // propagating.
    val mt = try Some(t1.acmtch_expr(t2,Nil)) catch { case kiv.basic.Failure => None }
    if  (mt == None || mt.get.exists(pa => ! pa._2.xovp)) false
    else {
      val ren = mt.get.filter(pa => pa._1!=pa._2)
      val vli = fsts(ren)
      val rvli = snds(ren).asInstanceOf[List[Xov]]
      !has_duplicates(rvli) &&
        // check for psi1 that the switching did not ruin bound vars:
        detintersection(vli,t2.free)==Nil &&
        { val expr = t2.replace(rvli,vli,false)
          expr==t1 &&
            // do the switch for psi2, and see if it equals itself mod eqrot:
            equal_mod_eqrot(psi2, psi2.replace((vli ::: rvli),(rvli ::: vli),false))
        }
    }
  }

}
