/*
 * Builds basic specifications and generates the axioms that free generated sorts imply. For each
 * free generator, every constructor function yields an injectivity axiom, and each pair of its
 * constants and functions with the same target sort yields a distinctiveness axiom. Constructor
 * terms are built from signature variables picked by argument sort. Generation runs under the
 * spec's own signature, which is installed as the current signature and restored afterwards. The
 * two spec builders first run checkbasicspec and throw Typeerror when it reports any message.
 */
package kiv.spec

import kiv.basic._
import kiv.expr._
import kiv.expr.FormulaPattern._
import kiv.prog._
import kiv.proof.treeconstrs._
import kiv.util.primitive._
import kiv.util.basicfuns._
import kiv.signature._

object generatebasicspec {

  /**
   * Wraps the formula as a sequent with an empty antecedent and the formula as the only succedent.
   */
  def maketheorem_fma(name: String, fma: Expr, opts: List[String], comment: String) =
    new Theorem(name, mkseq(List(), List(fma)), opts, comment)

  /**
   * For each argument sort, takes the first variable in vars of exactly that type and throws
   * Usererror if none exists. The chosen variables go to defnewsig.new_xov_list with the forbidden
   * list, and fct is applied to its result.
   */
  def constrterm_from_fct(fct: Expr, vars: List[Xov], forbidden: List[Xov]): Expr =
  {
    val sel_sorts = fct.argtypes
    val varlist   = for( so <- sel_sorts)
      yield orl(find((x:Xov) => x.typ == so, vars), throw new Usererror(List("Missing variables in constrterm-from-fct")))
    val new_vars  = defnewsig.new_xov_list(varlist, forbidden, false)
    new Ap(fct, new_vars)
  }

  def generate_one_distinctiveness_axiom_freegenlist(constfct1: Expr, constfct2: Expr, vars: List[Xov]): List[Theorem] =
  {
    // Result types are compared by value; constructors of different result types yield no axiom.
    if(constfct1.typ.tarsort_type != constfct2.typ.tarsort_type) Nil
    else {
      // Constants and numerals stand as they are; functions are applied to variables.
      val c_term1 = if(constfct1.constp || constfct1.numeralp)
                      constfct1 else constrterm_from_fct(constfct1, vars, Nil)
      // The first term's variables are forbidden when building the second term.
      val varlist = if(c_term1.constp || c_term1.numeralp) Nil else el2xl(c_term1.termlist)
      val c_term2 = if(constfct2.constp || constfct2.numeralp)
                      constfct2 else constrterm_from_fct(constfct2, vars, varlist)
      val phi     = Neg(Eq(c_term1, c_term2))
      List(maketheorem_fma("", phi, List("s", "ls"), ""))
    }
  }

  /**
   * Pairs constfct with each element of restcfs, then moves to the next element of allrestcfs. For
   * [a, b, c] this checks (a,b), (a,c) and (b,c), prepending each result to acc.
   */
  def gen_distfree_loop(constfct: Expr, restcfs: List[Expr], allrestcfs: List[Expr], vars: List[Xov], acc: List[Theorem]): List[Theorem] =
    if(!restcfs.isEmpty)
      gen_distfree_loop(constfct, restcfs.tail, allrestcfs, vars,
        generate_one_distinctiveness_axiom_freegenlist(constfct, restcfs.head, vars) ::: acc)
    else if (!allrestcfs.isEmpty)
      gen_distfree_loop(allrestcfs.head, allrestcfs.tail, allrestcfs.tail, vars, acc)
    else acc

  def generate_distinctiveness_axioms_freegenlist(vars: List[Xov], freegenlist: List[Gen]): List[Theorem] =
    FlatMap((freegen: Gen) => {
      val constfcts = freegen.genconstlist:::freegen.genfctlist
      gen_distfree_loop(constfcts.head, constfcts.tail, constfcts.tail, vars, Nil)
    }, freegenlist)

  /**
   * Returns the formula c(x..) = c(y..) <-> (x1 = y1 ∧ ...) and whether it has more than one
   * argument equation.
   */
  def generate_injectivity_axiom_fct(fct: Expr, vars: List[Xov]): (Expr,Boolean) =
  {
    val c_term1 = constrterm_from_fct(fct, vars, Nil)
    val vars1   = c_term1.termlist
    val c_term2 = constrterm_from_fct(fct, vars, el2xl(vars1))
    val vars2   = c_term2.termlist
    val eqs     = map2((a:Expr,b:Expr)=>Eq(a,b), vars1, vars2)
    val reqs    = eqs.reverse
    // Folding the reversed equations nests the conjunction to the right: [e1, e2, e3] becomes
    // Con(e1, Con(e2, e3)).
    val the_con = (reqs.head /: reqs.tail)((eq:Expr,con: Expr)=>Con(con,eq))
    (Equiv(Eq(c_term1, c_term2), the_con), eqs.length > 1)
  }

  def generate_injectivity_axioms_freegenlist(vars: List[Xov], freegenlist: List[Gen]): List[Theorem] =
    FlatMap((freegen: Gen) =>
      freegen.genfctlist.map(fct => {
          val (phi,conp) = generate_injectivity_axiom_fct(fct, vars)
         // Axioms with a conjunction get the options "ws" and "lws"; single-equation ones get "s"
         // and "ls".
         maketheorem_fma("", phi, if(conp) List("ws", "lws") else List("s", "ls"), "")
     }), freegenlist)


  def generate_freeaxioms_basicspec(signature: Anysignature, genlist: List[Gen]): List[Theorem] =
  {
    val freegenlist = genlist.filter(_.freep)
    val vars        = signature.varlist
    // Without free generators, the current signature is never touched.
    if(freegenlist.isEmpty) return Nil
    val origcursig  = globalsig.readcurrentsig
    /* temporarily switch to the spec's signature, restored afterwards */
    defnewsig.setcurrentsig_sig(signature)
    // The finally clause restores the previous signature even when generation throws.
    val res         = try generate_injectivity_axioms_freegenlist(vars, freegenlist):::
      generate_distinctiveness_axioms_freegenlist(vars, freegenlist)
    finally defnewsig.setcurrentsig(origcursig)
    res
  }

  def mkbasicspec(csignature: Csignature, cgenlist: List[Cgen], axiomlist: List[Theorem],
                          theoremlist: List[Theorem], decllist: List[Anydeclaration], speccomment: String): Spec =
  {
    val genli = cgenlist.map(_.gen)
    val sig   = csignature.csigtosig
    val ck    = checkbasicspec.check_basicspec(sig, genli, axiomlist, theoremlist, decllist)
    // The free axioms are computed only after the check returns no messages.
    if(ck.isEmpty) new Basicspec(csignature, cgenlist, axiomlist, theoremlist, decllist, speccomment,
                             generate_freeaxioms_basicspec(sig, genli))
    else throw new Typeerror(ck:+"dynamic type error in mkbasicspec")
  }

  /**
   * Builds a Basicspec exactly like mkbasicspec, including the same error text.
   */
  def mkbasicpspec(csignature: Csignature, cgenlist: List[Cgen], axiomlist: List[Theorem],
                             theoremlist: List[Theorem], decllist: List[Anydeclaration], speccomment: String): Spec =
  {
    val genli = cgenlist.map(_.gen)
    val sig   = csignature.csigtosig
    val ck    = checkbasicspec.check_basicspec(sig, genli, axiomlist, theoremlist, decllist)
    if(ck.isEmpty) new Basicspec(csignature, cgenlist, axiomlist, theoremlist, decllist, speccomment,
                             generate_freeaxioms_basicspec(sig, genli))
    else throw new Typeerror(ck:+"dynamic type error in mkbasicspec")
  }

}
