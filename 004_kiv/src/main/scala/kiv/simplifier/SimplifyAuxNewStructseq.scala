/*
 * Supplies the list operations a NewStructseq needs during simplification: the sequent is held as
 * eight lists of formula/Fmainfo pairs (equations, predicates, others and dl formulas, on each
 * side), and every operation returns a new value through the setters instead of changing the
 * lists. Single entries are added with set_*, added only when not yet present with set_*_plus,
 * removed with del_*, or split off the front with div_*. Whole sequents are compared, merged,
 * subtracted and concatenated category by category. axiom_test_newstrseq short-circuits over
 * simplifyaux checks per category, passing the shorter side's formulas first.
 */
package kiv.simplifier

import kiv.expr._
import kiv.proof.Fmainfo
import kiv.util.primitive

trait SimplifyAuxNewStructseq
{
  // The self-type lets this trait be mixed only into NewStructseq, whose lists, formula lists and
  // setters every method here uses.
  this: NewStructseq =>

  /* Return true iff the axiom test succeeds. */
  def axiom_test_newstrseq : Boolean =
      (simplifyaux.ax_reflex_suc(suceqfmas) ||
       (if (anteqs.length > suceqs.length)
	simplifyaux.simplify_axiom_test_h(suceqfmas,anteqfmas)
       else
	 simplifyaux.simplify_axiom_test_h(anteqfmas,suceqfmas)) ||
       anteqfmas.exists(phi => phi.negp && simplifyaux.member_mod_ac_expr(phi.fma,anteqfmas)) ||
       (if (antpreds.length > sucpreds.length) 
	simplifyaux.simplify_axiom_test_h(sucpredfmas,antpredfmas)
       else 
	 simplifyaux.simplify_axiom_test_h(antpredfmas,sucpredfmas)) ||
       (if (antothers.length > sucothers.length) 
	simplifyaux.simplify_axiom_test_h(sucotherfmas,antotherfmas) 
	else
	 simplifyaux.simplify_axiom_test_h(antotherfmas,sucotherfmas)) ||
	(if (antdls.length > sucdls.length) 
	simplifyaux.simplify_axiom_test_h(sucdlfmas,antdlfmas)
	else
	 simplifyaux.simplify_axiom_test_h(antdlfmas,sucdlfmas)))

  def set_anteq(anteqfma : (Expr,Fmainfo)) : NewStructseq = setAnteqs(anteqfma :: anteqs)

  /**
   * Adds an antecedent equation unless it or its mirrored form is already present; with a = b
   * stored, adding b = a returns this unchanged.
   */
  def set_anteq_plus(anteqfma : (Expr,Fmainfo)) : NewStructseq = 
  { val ter1 = anteqfma._1.asInstanceOf[ExprfunsExpr].term1
    // The cast runs before the membership test, so the argument must be an ExprfunsExpr even when
    // it is a duplicate; anything else throws ClassCastException.
    val ter2 = anteqfma._1.asInstanceOf[ExprfunsExpr].term2
    // Only the formula is compared, so the same equation with a different Fmainfo still counts as
    // present.
    if (anteqfmas.contains(anteqfma._1)) this
    else if (anteqfmas.contains(FormulaPattern.Eq(ter2, ter1))) this 
    else setAnteqs(anteqfma :: anteqs)}

  def del_anteq(anteqfma : (Expr,Fmainfo)) : NewStructseq =
    // Removes every entry equal to the whole pair, so an entry with the same formula but another
    // Fmainfo stays.
    setAnteqs(anteqs filterNot {x => x == anteqfma})

  /**
   * Splits off the first antecedent equation; head throws on an empty list, so callers must ensure
   * the list is non-empty, as with every div_ method.
   */
  def div_anteq : ((Expr,Fmainfo),NewStructseq) = (anteqs.head, setAnteqs(anteqs tail))

  def set_antpred(antpredfma : (Expr,Fmainfo)) : NewStructseq = setAntpreds(antpredfma :: antpreds)
  
  def set_antpred_plus(antpredfma : (Expr,Fmainfo)) : NewStructseq = 
    if (antpredfmas.contains(antpredfma._1)) this
    else setAntpreds(antpredfma :: antpreds)

  def del_antpred(antpredfma : (Expr,Fmainfo)) : NewStructseq =
    setAntpreds(antpreds filterNot {x => x == antpredfma})

  def div_antpred : ((Expr,Fmainfo),NewStructseq) =
    (antpreds.head, setAntpreds(antpreds tail))

  def set_antother(antotherfma : (Expr,Fmainfo)) : NewStructseq = setAntothers(antotherfma :: antothers)

  def set_antother_plus(antotherfma : (Expr,Fmainfo)) : NewStructseq =
    if (antotherfmas.contains(antotherfma._1)) this
    else setAntothers(antotherfma :: antothers)

  def div_antother : ((Expr,Fmainfo),NewStructseq) = (antothers.head, setAntothers(antothers tail))

  def set_antdl(antdlfma : (Expr,Fmainfo)) : NewStructseq = setAntdls(antdlfma :: antdls)

  def div_antdl : ((Expr,Fmainfo),NewStructseq) = (antdls.head, setAntdls(antdls tail))

  def set_suceq(suceqfma : (Expr,Fmainfo)) : NewStructseq = setSuceqs(suceqfma :: suceqs)

  /**
   * Succedent counterpart of set_anteq_plus, with the same cast precondition and the same check of
   * both orientations.
   */
  def set_suceq_plus(suceqfma : (Expr,Fmainfo)) : NewStructseq = 
  { val suc_eqs = suceqfmas
    val ter1 = suceqfma._1.asInstanceOf[ExprfunsExpr].term1
    val ter2 = suceqfma._1.asInstanceOf[ExprfunsExpr].term2
    if (suc_eqs.contains(suceqfma._1)) this
    else if (suc_eqs.contains(FormulaPattern.Eq(ter2, ter1))) this 
    else setSuceqs(suceqfma :: suceqs)}

  def del_suceq(suceqfma : (Expr,Fmainfo)) : NewStructseq =
    setSuceqs(suceqs filterNot {x => x == suceqfma})

  def div_suceq : ((Expr,Fmainfo),NewStructseq) = (suceqs.head, setSuceqs(suceqs tail))

  def set_sucpred(sucpredfma : (Expr,Fmainfo)) : NewStructseq = setSucpreds(sucpredfma :: sucpreds)

  def set_sucpred_plus(sucpredfma : (Expr,Fmainfo)) : NewStructseq =
    if (sucpredfmas.contains(sucpredfma._1)) this
    else setSucpreds(sucpredfma :: sucpreds)

  def del_sucpred(sucpredfma : (Expr,Fmainfo)) : NewStructseq =
    setSucpreds(sucpreds filterNot {x => x == sucpredfma})

  def div_sucpred : ((Expr,Fmainfo),NewStructseq) =
    (sucpreds.head, setSucpreds(sucpreds tail))

  def set_sucother(sucotherfma : (Expr,Fmainfo)) : NewStructseq = setSucothers(sucotherfma :: sucothers)

  def set_sucother_plus(sucotherfma : (Expr,Fmainfo)) : NewStructseq =
    if (sucotherfmas.contains(sucotherfma._1)) this
    else setSucothers(sucotherfma :: sucothers)

  def div_sucother : ((Expr,Fmainfo),NewStructseq) = (sucothers.head, setSucothers(sucothers tail))

  def set_sucdl(sucdlfma : (Expr,Fmainfo)) : NewStructseq = setSucdls(sucdlfma :: sucdls)

  /**
   * Unlike the other _plus adders, which prepend, both dl variants append at the end, so dl lists
   * keep insertion order.
   */
  def set_antdl_plus(antdlfma : (Expr,Fmainfo)) : NewStructseq = 
  { if (antdlfmas.contains(antdlfma._1)) this
    else setAntdls(antdls :+ antdlfma)}

  def set_sucdl_plus(sucdlfma : (Expr,Fmainfo)) : NewStructseq = 
   {if (sucdlfmas.contains(sucdlfma._1)) this
    else setSucdls(sucdls :+ sucdlfma)}

  def div_sucdl : ((Expr,Fmainfo),NewStructseq) = (sucdls.head, setSucdls(sucdls tail))

  /**
   * Compares each of the eight formula lists with primitive.set_equal and holds only if all eight
   * agree; the Fmainfo halves are not passed.
   */
  def newstrseq_equal(strseq2: NewStructseq) : Boolean =
    primitive.set_equal(anteqfmas,strseq2.anteqfmas) &&
    primitive.set_equal(antpredfmas,strseq2.antpredfmas) &&
    primitive.set_equal(antotherfmas,strseq2.antotherfmas) &&
    primitive.set_equal(antdlfmas,strseq2.antdlfmas) &&
    primitive.set_equal(suceqfmas,strseq2.suceqfmas) &&
    primitive.set_equal(sucpredfmas,strseq2.sucpredfmas) &&
    primitive.set_equal(sucotherfmas,strseq2.sucotherfmas) &&
    primitive.set_equal(sucdlfmas,strseq2.sucdlfmas)


  /**
   * Looks a formula up by kind: equations in both orientations, so x = y is found when y = x is
   * stored; predicates only among predicates; anything else among both the other and the dl
   * formulas.
   */
  def member_suc_pl(sucfma : Expr) : Boolean =
    if (sucfma.equp) (suceqfmas contains sucfma) || (suceqfmas contains FormulaPattern.Eq(sucfma.term2, sucfma.term1))
    else if (sucfma.predp) sucpredfmas contains sucfma
    else (sucotherfmas contains sucfma) || (sucdlfmas contains sucfma)

    // Was ist mit matcheqset? Fehlt das nicht noch?

  def member_ant_pl(antfma : Expr) : Boolean = 
    // Antecedent counterpart of member_suc_pl, with the same dispatch by kind.
    if (antfma.equp) (anteqfmas contains antfma) || (anteqfmas contains FormulaPattern.Eq(antfma.term2, antfma.term1))
    else if (antfma.predp) antpredfmas contains antfma
    else (antotherfmas contains antfma) || (antdlfmas contains antfma)

  /**
   * Builds a plain Structseq of formulas, this sequent's formulas first and then done_strseq's in
   * each category, with no duplicates removed.
   */
  def get_sidefmas(done_strseq : NewStructseq) : Structseq =
    Structseq(
      anteqfmas ::: done_strseq.anteqfmas,
      antpredfmas ::: done_strseq.antpredfmas,
      antotherfmas ::: done_strseq.antotherfmas,
      antdlfmas ::: done_strseq.antdlfmas,
      suceqfmas ::: done_strseq.suceqfmas,
      sucpredfmas ::: done_strseq.sucpredfmas,
      sucotherfmas ::: done_strseq.sucotherfmas,
      sucdlfmas ::: done_strseq.sucdlfmas)

  /* Finds a variable x1 with an antecedent equation x1 = tau or tau = x1, else null. */
  def find_x1(tau : Expr) : Expr = {
      // Returns the variable side of an equation whose other side is exactly tau, else null; term2
      // is tested first, so for y = x with tau x and both sides variables, y is returned, and x =
      // f(y) with tau f(y) gives x.
      def has_property(othereq : Expr) : Expr = {
        if (tau == othereq.term2 && othereq.term1.xovp) {
          othereq.term1
        }
        else if (tau == othereq.term1 && othereq.term2.xovp) {
          othereq.term2
        }
        else {
          null
        }
      }
      // Relies on every antecedent equation having term1 and term2.
      simplifyaux.trynull(has_property, anteqfmas)
    }
  
  /**
   * Keeps the entries of li1 whose formula does not occur in li2, ignoring Fmainfo and keeping
   * li1's order and duplicates.
   */
  def detnewdifference(li1 : List[(Expr,Fmainfo)], li2 : List[(Expr,Fmainfo)]) : List[(Expr,Fmainfo)] = {
    // An empty li2 returns li1 itself without building the set.
    if (li2.isEmpty) {
      li1
    }
    else{
      // A hash set of li2's formulas makes each lookup constant time instead of scanning li2 for
      // every li1 entry.
      val li2set = new scala.collection.mutable.HashSet[Expr]() ++= primitive.fsts(li2)
      li1.filterNot(x => li2set.contains(x._1))
    }
  }
  
  /**
   * li1 comes first in its own order, followed by the entries of li2 that primitive.detdifference
   * keeps relative to li1; an empty li1 yields li2 as is.
   */
  def detnewunion(li1 : List[(Expr,Fmainfo)], li2 : List[(Expr,Fmainfo)]) : List[(Expr,Fmainfo)] =
    if (li1.isEmpty) li2 else li1:::primitive.detdifference(li2,li1)

  /**
   * Equation lists go through simplifyaux.insert_neweqli and predicate and other lists through
   * detnewunion, while dl lists are just concatenated, so duplicate dl entries survive the union.
   */
  def newstrseq_union(other : NewStructseq) : NewStructseq =
    NewStructseq(simplifyaux.insert_neweqli(anteqs,other.anteqs),
		 detnewunion(antpreds,other.antpreds),
		 detnewunion(antothers,other.antothers),
		 antdls ::: other.antdls,
		 simplifyaux.insert_neweqli(suceqs,other.suceqs),
		 detnewunion(sucpreds,other.sucpreds),
		 detnewunion(sucothers,other.sucothers),
		 sucdls ::: other.sucdls)

  /**
   * Unlike the union, the dl lists are filtered here too, with detnewdifference; equation lists
   * use simplifyaux.eqli_newdifference.
   */
  def newstrseq_difference(other : NewStructseq) : NewStructseq = 
     NewStructseq(simplifyaux.eqli_newdifference(anteqs,other.anteqs),
		  detnewdifference(antpreds,other.antpreds),
		  detnewdifference(antothers,other.antothers),
		  detnewdifference(antdls,other.antdls),
		  simplifyaux.eqli_newdifference(suceqs,other.suceqs),
		  detnewdifference(sucpreds,other.sucpreds),
		  detnewdifference(sucothers,other.sucothers),
		  detnewdifference(sucdls,other.sucdls))

  /**
   * Plain concatenation per category, this first, without any duplicate check.
   */
  def newstrseq_append(other : NewStructseq) : NewStructseq =
    NewStructseq(anteqs ::: other.anteqs,
	      antpreds ::: other.antpreds,
	      antothers ::: other.antothers,
	      antdls ::: other.antdls,
	      suceqs ::: other.suceqs,
	      sucpreds ::: other.sucpreds,
	      sucothers ::: other.sucothers,
	      sucdls ::: other.sucdls)

  /**
   * Each category becomes this, then done reversed, then new. With indhypp the last dl entry of
   * done_strseq is dropped before reversing: this [a], done [b, c, d], new [e] gives [a, c, b, e].
   * init throws if done's dl list is empty.
   */
  def newstrseq_apprevapp(done_strseq : NewStructseq, new_strseq : NewStructseq, indhypp : Boolean) : NewStructseq =
    NewStructseq(anteqs ::: done_strseq.anteqs.reverse ::: new_strseq.anteqs,
	      antpreds ::: done_strseq.antpreds.reverse ::: new_strseq.antpreds,
	      antothers ::: done_strseq.antothers.reverse ::: new_strseq.antothers,
	      antdls ::: (if (indhypp) done_strseq.antdls.init else done_strseq.antdls).reverse ::: new_strseq.antdls,
	      suceqs ::: done_strseq.suceqs.reverse ::: new_strseq.suceqs,
	      sucpreds ::: done_strseq.sucpreds.reverse ::: new_strseq.sucpreds,
	      sucothers ::: done_strseq.sucothers.reverse ::: new_strseq.sucothers,
	      sucdls ::: done_strseq.sucdls.reverse ::: new_strseq.sucdls)
}
