/*
 * Applies remnumexpr to every expression inside a program by recursing over each construct: its
 * tests, terms, actual parameters, declarations and subprograms. A node is rebuilt only when some
 * part comes back as a different object. An untouched program is therefore returned as the
 * identical instance, which the eq checks in the helpers and in re depend on. Variable lists of
 * Choose, Forall and Fullchoose and the labels of the interleaving constructs are not rewritten.
 * Metavariable programs and three-part assignments call fail() instead of returning a program.
 */
package kiv.prog

import kiv.expr.Expr
import kiv.util.basicfuns.fail
import kiv.util.primitive.smapcar

trait RemnumexprProg {
  self: Prog =>

  /** The program with the numeral wrappers (Numexpr) removed from its expressions; itself if none. */
  def remnumexpr : Prog = {
    // es maps remnumexpr over a list with smapcar. apl keeps its argument only when the result is
    // the very same list object.
    def es(l : List[Expr]) = smapcar((e : Expr) => e.remnumexpr, l)
    def asg(a : Assign) : Assign = a match {
      // Asg and Casg keep their assigned variable and are rebuilt only when the term changed. Any
      // other assignment, such as Rasg, has no term and stays as it is.
      case Asg(x, t) => val st = t.remnumexpr; if (st eq t) a else Asg(x, st)
      case Casg(x, t) => val st = t.remnumexpr; if (st eq t) a else Casg(x, st)
      case _ => a
    }
    def apl(a : Apl) : Apl = {
      val (v, r, o) = (es(a.avalueparams), es(a.avarparams), es(a.aoutparams))
      // All three lists must be the same objects for a to be kept. If, say, one value parameter
      // changed, v is new and a fresh Apl is built that reuses the old r and o.
      if ((v eq a.avalueparams) && (r eq a.avarparams) && (o eq a.aoutparams)) a else Apl(v, r, o)
    }
    // rebuild with the parts' results unless every part stayed the same object
    def re(olds : List[AnyRef], news : List[AnyRef], mk : => Prog) : Prog =
      // mk is by-name, so the new node is built only when a part changed. Parts are compared
      // pairwise by reference: for Comp(p1, p2) with both results eq to p1 and p2, this is
      // returned, not an equal copy.
      if (olds.lazyZip(news).forall(_ eq _)) this else mk
    this match {
      // The whole assignment list is compared as one object, so it counts as unchanged only if
      // smapcar handed back the same list.
      case Parasg1(l) => val sl = smapcar(asg, l); re(List(l), List(sl), Parasg1(sl))
      case Comp(p1, p2) => val (s1, s2) = (p1.remnumexpr, p2.remnumexpr); re(List(p1, p2), List(s1, s2), Comp(s1, s2))
      case If(b, p1, p2) => val (sb, s1, s2) = (b.remnumexpr, p1.remnumexpr, p2.remnumexpr); re(List(b, p1, p2), List(sb, s1, s2), If(sb, s1, s2))
      case Itlif(b, p1, p2) => val (sb, s1, s2) = (b.remnumexpr, p1.remnumexpr, p2.remnumexpr); re(List(b, p1, p2), List(sb, s1, s2), Itlif(sb, s1, s2))
      case While(b, p) => val (sb, sp) = (b.remnumexpr, p.remnumexpr); re(List(b, p), List(sb, sp), While(sb, sp))
      case Itlwhile(b, p) => val (sb, sp) = (b.remnumexpr, p.remnumexpr); re(List(b, p), List(sb, sp), Itlwhile(sb, sp))
      case Loop(p, c) => val (sp, sc) = (p.remnumexpr, c.remnumexpr); re(List(p, c), List(sp, sc), Loop(sp, sc))
      // Call and Precall keep their procedure or symbol; only the actual parameters are rewritten.
      case Call(pr, a) => val sa = apl(a); re(List(a), List(sa), Call(pr, sa))
      case Bcall(pr, a, c) => val (sa, sc) = (apl(a), c.remnumexpr); re(List(a, c), List(sa, sc), Bcall(pr, sa, sc))
      case Precall(sym, a) => val sa = apl(a); re(List(a), List(sa), Precall(sym, sa))
      // The declarations are rewritten by vdl.remnumexpr and compared by reference like any other
      // part.
      case Vblock(vdl, p) => val (sv, sp) = (vdl.remnumexpr, p.remnumexpr); re(List(vdl, p), List(sv, sp), Vblock(sv, sp))
      // The bound variable list is passed on as it is; only the test and the body are rewritten.
      case Choose(vl, b, p) => val (sb, sp) = (b.remnumexpr, p.remnumexpr); re(List(b, p), List(sb, sp), Choose(vl, sb, sp))
      case Forall(vl, b, p) => val (sb, sp) = (b.remnumexpr, p.remnumexpr); re(List(b, p), List(sb, sp), Forall(vl, sb, sp))
      case Fullchoose(vl, b, p1, p2) =>
        val (sb, s1, s2) = (b.remnumexpr, p1.remnumexpr, p2.remnumexpr); re(List(b, p1, p2), List(sb, s1, s2), Fullchoose(vl, sb, s1, s2))
      case Por(p1, p2) => val (s1, s2) = (p1.remnumexpr, p2.remnumexpr); re(List(p1, p2), List(s1, s2), Por(s1, s2))
      case Apar(p1, p2) => val (s1, s2) = (p1.remnumexpr, p2.remnumexpr); re(List(p1, p2), List(s1, s2), Apar(s1, s2))
      case Spar(p1, p2) => val (s1, s2) = (p1.remnumexpr, p2.remnumexpr); re(List(p1, p2), List(s1, s2), Spar(s1, s2))
      case Rpar(p1, p2) => val (s1, s2) = (p1.remnumexpr, p2.remnumexpr); re(List(p1, p2), List(s1, s2), Rpar(s1, s2))
      case Await(b) => val sb = b.remnumexpr; re(List(b), List(sb), Await(sb))
      case Exprprog(f) => val sf = f.remnumexpr; re(List(f), List(sf), Exprprog(sf))
      case Break(p, b) => val (sp, sb) = (p.remnumexpr, b.remnumexpr); re(List(p, b), List(sp, sb), Break(sp, sb))
      case Labelled(l, p) => val sp = p.remnumexpr; re(List(p), List(sp), Labelled(l, sp))
      case Atom(p) => val sp = p.remnumexpr; re(List(p), List(sp), Atom(sp))
      case Pmarker(p) => val sp = p.remnumexpr; re(List(p), List(sp), Pmarker(sp))
      case Pstar(p) => val sp = p.remnumexpr; re(List(p), List(sp), Pstar(sp))
      case When(p) => val sp = p.remnumexpr; re(List(p), List(sp), When(sp))
      // The labels l1 and l2 are kept as they are; only the two programs are rewritten. The same
      // holds for every interleaving construct below.
      case Ipar(l1, p1, l2, p2) => val (s1, s2) = (p1.remnumexpr, p2.remnumexpr); re(List(p1, p2), List(s1, s2), Ipar(l1, s1, l2, s2))
      case Iparl(l1, p1, l2, p2) => val (s1, s2) = (p1.remnumexpr, p2.remnumexpr); re(List(p1, p2), List(s1, s2), Iparl(l1, s1, l2, s2))
      case Iparr(l1, p1, l2, p2) => val (s1, s2) = (p1.remnumexpr, p2.remnumexpr); re(List(p1, p2), List(s1, s2), Iparr(l1, s1, l2, s2))
      case Iparlb(l1, p1, l2, p2) => val (s1, s2) = (p1.remnumexpr, p2.remnumexpr); re(List(p1, p2), List(s1, s2), Iparlb(l1, s1, l2, s2))
      case Iparrb(l1, p1, l2, p2) => val (s1, s2) = (p1.remnumexpr, p2.remnumexpr); re(List(p1, p2), List(s1, s2), Iparrb(l1, s1, l2, s2))
      case Nfipar(l1, p1, l2, p2) => val (s1, s2) = (p1.remnumexpr, p2.remnumexpr); re(List(p1, p2), List(s1, s2), Nfipar(l1, s1, l2, s2))
      case Nfiparl(l1, p1, l2, p2) => val (s1, s2) = (p1.remnumexpr, p2.remnumexpr); re(List(p1, p2), List(s1, s2), Nfiparl(l1, s1, l2, s2))
      case Nfiparr(l1, p1, l2, p2) => val (s1, s2) = (p1.remnumexpr, p2.remnumexpr); re(List(p1, p2), List(s1, s2), Nfiparr(l1, s1, l2, s2))
      case Nfiparlb(l1, p1, l2, p2) => val (s1, s2) = (p1.remnumexpr, p2.remnumexpr); re(List(p1, p2), List(s1, s2), Nfiparlb(l1, s1, l2, s2))
      case Nfiparrb(l1, p1, l2, p2) => val (s1, s2) = (p1.remnumexpr, p2.remnumexpr); re(List(p1, p2), List(s1, s2), Nfiparrb(l1, s1, l2, s2))
      // Pattern forms have no result here and call fail().
      case _ : Progmv | _ : Parasgmv | _ : Parasg3 => fail()
      // no expressions: skip, abort, blocked, annotations, Java and QVT units
      case _ => this
    }
  }
}
