/*
 * Checks pre-ASM specifications before building them, orders pairs topologically and negates
 * formulas. topsort_asm passes pairs to topsort_h, which strips pairs whose second element never
 * occurs first and calls find_cycle when none remain.
 */
package kiv.spec

import kiv.basic.Typeerror
import kiv.expr.{Xov, _}
import kiv.expr.FormulaPattern.{Con, Dis, Neg}
import kiv.parser.PreASMspec
import kiv.printer.prettyprint._
import kiv.prog.Anydeclaration
import kiv.signature.Csignature
import kiv.util._

import scala.reflect._

object asm {

  import primitive.{find, fsts, snds, detdifference, subseq}

  def mknewpreasmspec(asmprocsym: Symbol, speclist: List[Spec], csignature: Csignature, inputvarlist: List[Xov], statevarlist: List[Xov], initpred: Expr, finalpred: Expr, asmrulesym: Symbol, predecllist: List[Anydeclaration], speccomment: String): PreASMspec =
    // Every declaration must be a preprocdeclcp and the rule symbol must be a declared procedure,
    // or a Typeerror is raised.
    if (predecllist.forall(_.declprocdecl.preprocdeclcp))
      if (predecllist.map(_.declprocdecl.procsym).contains(asmrulesym))
        PreASMspec(asmprocsym, speclist, csignature, inputvarlist, statevarlist, initpred, finalpred, asmrulesym, predecllist, speccomment)
      else
        throw new Typeerror(lformat("asm rule ~A undeclared", asmrulesym) :: "type error in mknewpreasmspec" :: Nil)
    else
      throw Typeerror("non-preprocdeclc in preasmspec" :: "type error in mknewpreasmspec" :: Nil)

  //given: reversed path and list of pairs (with at least one cycle)
  def find_cycle[A](revpath: List[A], pali: List[(A, A)]): List[A] = {
    val next = basicfuns.orl(find((pa: (A, A)) => revpath.head == pa._1, pali),
      throw Typeerror("unexpected case in find-cycle" :: "dynamic type error in make-asmspec" :: Nil))
    // indexOf gives -1 when the target is not yet on the path, so pos becomes 0 and the path is
    // extended instead.
    val pos = revpath.indexOf(next._2) + 1
    if (pos != 0)
      subseq(revpath, 0, pos + 1) ::: List(revpath.head)
    else find_cycle(next._2 :: revpath, pali)
  }

  //given: list of pairs, and previously topologically sorted list
  def topsort_h[A: ClassTag](pali: List[(A, A)], order: List[A]): (List[A], List[A]) =
    if (pali.isEmpty) (order, Nil)
    else {
      val greaters = primitive.remove_duplicates(fsts(pali))
      val nogreaters = pali.filterNot(pa => greaters.contains(pa._2))
      // When every second element also occurs first, no pair can be removed, so the pairs hold a
      // cycle and the result is (Nil, cycle).
      if (nogreaters.isEmpty) {
        val fstcar = pali.head._1
        val sndcar = pali.head._2
        (Nil, if (fstcar == sndcar) List(fstcar) else find_cycle(List(sndcar, fstcar), pali.tail))
      }
      else {
        val rest = detdifference(pali, nogreaters)
        val nomore = primitive.remove_duplicates(fsts(nogreaters)).
          filterNot(x => rest.exists(pa => pa._1 == x || pa._2 == x))
        // For (a,b),(b,c), the first round adds c and the second adds a then b, giving
        // (List(a,b,c), Nil).
        topsort_h(rest, nomore ::: primitive.remove_duplicates(snds(nogreaters)) ::: order)
      }
    }

  def topsort_asm[A: ClassTag](pali: List[(A, A)]): (List[A], List[A]) = topsort_h(pali, Nil)

  def neg_fma_asm(phi: Expr): Expr =
    // Double negation is dropped and quantifiers and connectives are swapped, so Neg wraps only
    // other formulas.
    if (phi.negp) phi.fma
    else if (phi.allp) Ex(phi.vl, neg_fma_asm(phi.fma))
    else if (phi.exp) All(phi.vl, neg_fma_asm(phi.fma))
    else if (phi.conp) Dis(neg_fma_asm(phi.fma1), neg_fma_asm(phi.fma2))
    else if (phi.disp) Con(neg_fma_asm(phi.fma1), neg_fma_asm(phi.fma2))
    else Neg(phi)

}
