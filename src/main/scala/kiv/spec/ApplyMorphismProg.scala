/*
 * Renames sorts, operations, procedures and variables inside modes, procedures, procedure
 * declarations, formal and actual parameter lists, variable declarations and programs, using the
 * morphism methods of types and expressions for the leaves. Each ap_morphism hands back the object
 * itself when no part changed, so a caller can find out with eq whether renaming did anything.
 * Procdeclc.apply_morphism first extends the morphism with renamings of variables whose types are
 * renamed, then applies that one morphism to every part. Mapping differs: a sort can become
 * several types, and Mode.ap_mapping always builds a new Mode.
 */
package kiv.spec

import kiv.basic.Typeerror
import kiv.expr._
import kiv.printer.prettyprint.lformat
import kiv.prog._
import kiv.util.primitive.smapcar

/** Renaming of programs and their parts by a morphism; unchanged parts stay the same objects. */
trait ApplyMorphismMode { this: Mode =>
  /**
   * The eq checks on the three lists see an unchanged list only when smapcar returns its argument
   * list, so Proc.ap_morphism can compare the result with eq.
   */
  def ap_morphism(mo : Morphism) : Mode = {
    def ts(l : List[Type]) = smapcar((t : Type) => t.ap_morphism(mo), l)
    val (v, r, o) = (ts(mvalueparams), ts(mvarparams), ts(moutparams))
    if ((v eq mvalueparams) && (r eq mvarparams) && (o eq moutparams)) this else Mode(v, r, o)
  }

  /** The mode with each sort replaced by the types it is mapped to. */
  def ap_mapping(symmaplist : List[Symmap]) : Mode = {
    // flatMap lets one parameter of a sort that maps to (A, B) become two parameters, A and B, in
    // the same group.
    def ts(l : List[Type]) = l.flatMap(_.ap_mapping(symmaplist))
    Mode(ts(mvalueparams), ts(mvarparams), ts(moutparams))
  }
}

trait ApplyMorphismProc { this: Proc =>
  /** The renamed procedure; one that is not renamed keeps its symbol, with its mode renamed. */
  def ap_morphism(mo : Morphism) : Proc =
    // The first matching renaming wins, and its target procedure is used as it is, without
    // renaming its mode again.
    mo.symrenlist.collectFirst { case r if r.procrenp && r.proc == this => r.renproc }.getOrElse {
      val m = mode.ap_morphism(mo)
      // Only the mode changes; procsym, functp and determp are copied.
      if (m eq mode) this else Proc(procsym, m, functp, determp)
    }

  def apply_morphism(mo : Morphism) : Proc = ap_morphism(mo)

  /** The procedure of its map; without one, the procedure with the sorts of its mode mapped. */
  def apply_mapping(mapping : Mapping) : Proc =
    // An explicit map of the procedure wins over mapping its mode.
    mapping.extsymmaplist.collectFirst { case m if m.procmapp && m.proc == this => m.mapproc }.getOrElse {
      val m = mode.ap_mapping(mapping.extsymmaplist)
      // This uses == rather than eq because Mode.ap_mapping always builds a new Mode.
      if (m == mode) this else Proc(procsym, m, functp, determp)
    }
}

trait ApplyMorphismProcdeclc { this: Procdeclc =>
  /** ap_morphism, with the variables of the declaration whose types are renamed renamed to fresh ones. */
  def apply_morphism(mo : Morphism) : Procdeclc = {
    // Value and var parameters that are not plain variables are dropped here; out parameters and
    // all variables of the body are added.
    val vars = (fpl.xfvalueparams ::: fpl.xfvarparams).collect { case x : Xov => x } ::: fpl.foutparams ::: prog.vars_prog
    val sortrens = mo.symrenlist.collect { case r : Sortren => r }
    val varrens = mo.symrenlist.collect { case r : Varren => r }
    // The generated renamings come after those of mo, and every lookup uses collectFirst, so a
    // Varren already in mo wins for its variable.
    val mo2 = Morphism(mo.symrenlist ::: applymorphism.new_varrenlist(sortrens, varrens, vars.distinct))
    // The one morphism mo2 is applied to procedure, parameters, body and global variables, so a
    // renamed variable gets the same new variable everywhere; functionalflag and calledprocsyms
    // are copied.
    Procdeclc(proc.ap_morphism(mo2), fpl.ap_morphism(mo2), prog.ap_morphism(mo2),
              globvars.map(_.map(_.ap_morphism(mo2))), functionalflag, calledprocsyms)
  }
}

trait ApplyMorphismFpl { this: Fpl =>
  def ap_morphism(mo : Morphism) : Fpl = {
    def es(l : List[Expr]) = smapcar((x : Expr) => x.ap_morphism(mo), l)
    // Value and var parameters are expressions and go through Expr.ap_morphism; out parameters are
    // variables and go through ap_morphism_xov.
    val (v, r, o) = (es(xfvalueparams), es(xfvarparams), smapcar((x : Xov) => x.ap_morphism_xov(mo), foutparams))
    if ((v eq xfvalueparams) && (r eq xfvarparams) && (o eq foutparams)) this else Fpl(v, r, o)
  }
}

trait ApplyMorphismVdecl { this: Vdecl =>
  def ap_morphism(mo : Morphism) : Vdecl = this match {
    // Vardecl renames both the variable and its initial term, Rvardecl only the variable.
    case Vardecl(x, t) => val (sx, st) = (x.ap_morphism(mo), t.ap_morphism(mo)); if ((sx eq x) && (st eq t)) this else Vardecl(sx, st)
    case Rvardecl(x) => val sx = x.ap_morphism(mo); if (sx eq x) this else Rvardecl(sx)
  }
}

trait ApplyMorphismProg { this: Prog =>
  /**
   * Renames each part of a program node and rebuilds the node with re only when some part changed.
   */
  def ap_morphism(mo : Morphism) : Prog = {
    def e(x : Expr) = x.ap_morphism(mo)
    def p(x : Prog) = x.ap_morphism(mo)
    def es(l : List[Expr]) = smapcar(e, l)
    def asg(a : Assign) : Assign = a match {
      case Asg(x, t) => val (sx, st) = (e(x), e(t)); if ((sx eq x) && (st eq t)) a else Asg(sx, st)
      case Casg(x, t) => val (sx, st) = (e(x), e(t)); if ((sx eq x) && (st eq t)) a else Casg(sx, st)
      case Rasg(x) => val sx = e(x); if (sx eq x) a else Rasg(sx)
    }
    def apl(a : Apl) : Apl = {
      val (v, r, o) = (es(a.avalueparams), es(a.avarparams), es(a.aoutparams))
      if ((v eq a.avalueparams) && (r eq a.avarparams) && (o eq a.aoutparams)) a else Apl(v, r, o)
    }
    // rebuilt from the renamed parts unless every part stayed the same object
    def re(olds : List[AnyRef], news : List[AnyRef], mk : => Prog) : Prog =
      // mk is by-name, so the new node is built only when some pair differs: for If(b, p1, p2)
      // where only p1 is renamed, it builds If(b, s1, p2).
      if (olds.lazyZip(news).forall(_ eq _)) this else mk
    // Shared by the ten forms whose parts are an expression, a program, an expression and a
    // program; mk gives the constructor.
    def par(l1 : Expr, p1 : Prog, l2 : Expr, p2 : Prog, mk : (Expr, Prog, Expr, Prog) => Prog) : Prog = {
      val (t1, s1, t2, s2) = (e(l1), p(p1), e(l2), p(p2)); re(List(l1, p1, l2, p2), List(t1, s1, t2, s2), mk(t1, s1, t2, s2))
    }
    this match {
      case Parasg1(l) => val sl = smapcar(asg, l); re(List(l), List(sl), Parasg1(sl))
      // mv is kept as it is; only the two assignment lists are renamed.
      case Parasg3(l1, mv, l2) => val (s1, s2) = (smapcar(asg, l1), smapcar(asg, l2)); re(List(l1, l2), List(s1, s2), Parasg3(s1, mv, s2))
      case Comp(p1, p2) => val (s1, s2) = (p(p1), p(p2)); re(List(p1, p2), List(s1, s2), Comp(s1, s2))
      case If(b, p1, p2) => val (sb, s1, s2) = (e(b), p(p1), p(p2)); re(List(b, p1, p2), List(sb, s1, s2), If(sb, s1, s2))
      case Itlif(b, p1, p2) => val (sb, s1, s2) = (e(b), p(p1), p(p2)); re(List(b, p1, p2), List(sb, s1, s2), Itlif(sb, s1, s2))
      case While(b, p1) => val (sb, s1) = (e(b), p(p1)); re(List(b, p1), List(sb, s1), While(sb, s1))
      case Itlwhile(b, p1) => val (sb, s1) = (e(b), p(p1)); re(List(b, p1), List(sb, s1), Itlwhile(sb, s1))
      case Loop(p1, c) => val (s1, sc) = (p(p1), e(c)); re(List(p1, c), List(s1, sc), Loop(s1, sc))
      // The procedure goes through Proc.ap_morphism, so it is either renamed or given its renamed
      // mode.
      case Call(pr, a) => val (spr, sa) = (pr.ap_morphism(mo), apl(a)); re(List(pr, a), List(spr, sa), Call(spr, sa))
      case Bcall(pr, a, c) => val (spr, sa, sc) = (pr.ap_morphism(mo), apl(a), e(c)); re(List(pr, a, c), List(spr, sa, sc), Bcall(spr, sa, sc))
      // The symbol sym is not renamed; only the actual parameters are.
      case Precall(sym, a) => val sa = apl(a); re(List(a), List(sa), Precall(sym, sa))
      case Vblock(vdl, p1) => val (sv, s1) = (vdl.ap_morphism(mo), p(p1)); re(List(vdl, p1), List(sv, s1), Vblock(sv, s1))
      case Choose(vl, b, p1) => val (sv, sb, s1) = (vl.ap_morphism(mo), e(b), p(p1)); re(List(vl, b, p1), List(sv, sb, s1), Choose(sv, sb, s1))
      case Forall(vl, b, p1) => val (sv, sb, s1) = (vl.ap_morphism(mo), e(b), p(p1)); re(List(vl, b, p1), List(sv, sb, s1), Forall(sv, sb, s1))
      case Fullchoose(vl, b, p1, p2) =>
        val (sv, sb, s1, s2) = (vl.ap_morphism(mo), e(b), p(p1), p(p2)); re(List(vl, b, p1, p2), List(sv, sb, s1, s2), Fullchoose(sv, sb, s1, s2))
      case Por(p1, p2) => val (s1, s2) = (p(p1), p(p2)); re(List(p1, p2), List(s1, s2), Por(s1, s2))
      case Apar(p1, p2) => val (s1, s2) = (p(p1), p(p2)); re(List(p1, p2), List(s1, s2), Apar(s1, s2))
      case Spar(p1, p2) => val (s1, s2) = (p(p1), p(p2)); re(List(p1, p2), List(s1, s2), Spar(s1, s2))
      case Rpar(p1, p2) => val (s1, s2) = (p(p1), p(p2)); re(List(p1, p2), List(s1, s2), Rpar(s1, s2))
      case Await(b) => val sb = e(b); re(List(b), List(sb), Await(sb))
      case Exprprog(f) => val sf = e(f); re(List(f), List(sf), Exprprog(sf))
      case Break(p1, b) => val (s1, sb) = (p(p1), e(b)); re(List(p1, b), List(s1, sb), Break(s1, sb))
      case Labelled(l, p1) => val (sl, s1) = (e(l), p(p1)); re(List(l, p1), List(sl, s1), Labelled(sl, s1))
      case Atom(p1) => val s1 = p(p1); re(List(p1), List(s1), Atom(s1))
      case Pmarker(p1) => val s1 = p(p1); re(List(p1), List(s1), Pmarker(s1))
      case Pstar(p1) => val s1 = p(p1); re(List(p1), List(s1), Pstar(s1))
      case When(p1) => val s1 = p(p1); re(List(p1), List(s1), When(s1))
      case Ipar(l1, p1, l2, p2) => par(l1, p1, l2, p2, Ipar(_, _, _, _))
      case Iparl(l1, p1, l2, p2) => par(l1, p1, l2, p2, Iparl(_, _, _, _))
      case Iparr(l1, p1, l2, p2) => par(l1, p1, l2, p2, Iparr(_, _, _, _))
      case Iparlb(l1, p1, l2, p2) => par(l1, p1, l2, p2, Iparlb(_, _, _, _))
      case Iparrb(l1, p1, l2, p2) => par(l1, p1, l2, p2, Iparrb(_, _, _, _))
      case Nfipar(l1, p1, l2, p2) => par(l1, p1, l2, p2, Nfipar(_, _, _, _))
      case Nfiparl(l1, p1, l2, p2) => par(l1, p1, l2, p2, Nfiparl(_, _, _, _))
      case Nfiparr(l1, p1, l2, p2) => par(l1, p1, l2, p2, Nfiparr(_, _, _, _))
      case Nfiparlb(l1, p1, l2, p2) => par(l1, p1, l2, p2, Nfiparlb(_, _, _, _))
      case Nfiparrb(l1, p1, l2, p2) => par(l1, p1, l2, p2, Nfiparrb(_, _, _, _))
      // These forms have no parts to rename, so Progmv and Parasgmv come back unchanged as well.
      case Skip | Abort | Pblocked | _ : Progmv | _ : Parasgmv => this
      // Any program form without a case above raises a Typeerror rather than being returned
      // unchanged.
      case _ => throw Typeerror(List(lformat("ap_morphism undefined for ~A", this)))
    }
  }
}
