package kiv.spec

import kiv.basic._
import kiv.expr._
import kiv.signature._
import kiv.printer.prettyprint._
import kiv.util._
import kiv.simplifier.Csimpseq
object applymorphism {

  /*
   auxiliary for varstruc.apply_morphism for creating new variable names
   consider all variables to rename and compute a list of renamed variables
   suggestion: for a variable v of sort s with name prefix and forbidden sorts and names
   beta the new name should be
   a) if there is already a variable v' with name prefix and s':= sort(v') is not forbidden and
      s'=s/sigma, then this should be used,
   b) else select some appropriate variable w with name prefix and sort w/sigma, and name prefix
 	  should be used plus some postfix to make it distinct from old names and forbidden names
 	  this is done by newxov.
	  */
  def renamedvars(torenamevars: List[Xov], sortmo: List[Sortren], prefixvars: List[Xov], forbvars:List[Xov]) : List[Varren] =
    // Each renamed variable is added to forbvars before the recursive call, so later variables
    // never receive the same new name.
    if (torenamevars.isEmpty) List[Varren]()
    else {
      val v = torenamevars.head
      val ty = v.typ
      val flex = v.flexiblep
      val renty = ty.ap_morphism(Morphism(sortmo))
      // The name prefix comes from a renamed variable with exactly the renamed type and the same
      // flexibility; if there is none, this throws a Typeerror.
      val prefixvar = prefixvars.find(x => renty == x.typ && flex == x.flexiblep)
        .getOrElse(throw new Typeerror(List(lformat("No variable found for type ~A", renty))))
      val prefix = prefixvar.xovsym.name
      val renvar = defnewsig.newxov(prefix, renty, v.flexiblep, forbvars, false)
      val varren = new Varren(v, renvar, "")
      varren::renamedvars(torenamevars.tail, sortmo, prefixvars, renvar::forbvars)
    }

  def new_varrenlist(sortrenlist: List[Sortren],varrenlist: List[Varren], varsfma:List[Xov]) : List[Symren] = {
    // Identity renamings are dropped, so variables touched only by them are not renamed.
    val redsortrenlist = sortrenlist.filterNot(x => x.sort.toType == x.rensort)
    val redvarrenlist = varrenlist.filterNot(x => x.vari == x.renvar)
    val sorts = redsortrenlist.map(_.sort)
    val redvartypes = redvarrenlist.map(_.vari.typ)
    val renvars = redvarrenlist.map(_.renvar)
    // A variable is renamed if its type equals a renamed variable's type or mentions any renamed
    // sort.
    val torenamevars = varsfma.filter(x => redvartypes.contains(x.typ) || ! primitive.detintersection(x.typ.sorts_of_type, sorts).isEmpty)
    renamedvars(torenamevars, redsortrenlist, renvars, varsfma)
  }

  def apply_morphism_optresiduum(optresiduum: Option[(Expr, List[Csimpseq])], morph:Morphism) : Option[(Expr, List[Csimpseq])] =
    if(optresiduum.isEmpty) None
    else {
      // The residuum expression must be an ApplyMorphismExpr, or this cast throws.
      val mseq = optresiduum.get._1.asInstanceOf[ApplyMorphismExpr].apply_morphism(morph)
      val msr = optresiduum.get._2.map(cs => Csimpseq(cs.thecsimpseq.apply_morphism(morph)))
      Some((mseq, msr))
    }

}
