package kiv.proof

import kiv.expr.{Ap, Expr, Xov}
import kiv.instantiation.{Substlist, Substres, findsubstsbasic}
import kiv.kivstate.Options
import kiv.simplifier.Datasimpstuff
import kiv.util.basicfuns.orl
import kiv.lemmabase.SpeclemmabasesList._

/** What the rules on quantifiers, lemmas and induction need of a sequent. */
trait RuleSeq {
  this: Seq =>

  /**
   * The parts of an induction lemma: its hypotheses (the antecedent formulas that name the
   * predicate variable), its precondition (the conjunction of the other antecedent formulas, true
   * if none), and its conclusion, a predicate variable applied to distinct variables. None if the
   * lemma is not of this form.
   */
  def indlem_content : Option[(List[Expr], Expr, Xov, List[Xov])] = suc match {
    case List(Ap(hoprd : Xov, args)) if args.forall(_.xovp) && args.distinct.length == args.length =>
      val (hyps, pres) = ant.partition(_.free.contains(hoprd))
      val precond = if (pres.isEmpty) kiv.signature.globalsig.bool_true else pres.reduceRight(kiv.expr.exprfuns.mkcon)
      if (precond.free.contains(hoprd)) None else Some((hyps, precond, hoprd, args.map(_.asInstanceOf[Xov])))
    case _ => None
  }

  /** The literals of a formula with their polarity (true: as the formula itself, false: negated). */
  private def literals(phi : Expr, pos : Boolean) : List[(Expr, Boolean)] =
    if (phi.negp) literals(phi.fma, !pos)
    else if (phi.conp || phi.disp) literals(phi.fma1, pos) ::: literals(phi.fma2, pos)
    else if (phi.impp) literals(phi.fma1, !pos) ::: literals(phi.fma2, pos)
    else List((phi, pos))

  /** Whether the formula, in the antecedent (antep) or the succedent, closes the sequent propositionally. */
  private def closes(phi : Expr, antep : Boolean) : Boolean =
    if (antep) phi.falsep || suc.contains(phi) || (phi.negp && closes(phi.fma, false)) ||
      (phi.conp && (closes(phi.fma1, true) || closes(phi.fma2, true))) ||
      (phi.disp && closes(phi.fma1, true) && closes(phi.fma2, true)) ||
      (phi.impp && closes(phi.fma1, false) && closes(phi.fma2, true))
    else phi.truep || ant.contains(phi) || (phi.negp && closes(phi.fma, true)) ||
      (phi.disp && (closes(phi.fma1, false) || closes(phi.fma2, false))) ||
      (phi.conp && closes(phi.fma1, false) && closes(phi.fma2, false)) ||
      (phi.impp && (closes(phi.fma1, true) || closes(phi.fma2, false)))

  /**
   * The instances of the variables of the body of a quantified formula (in the antecedent if
   * antep) that make one of its literals equal to a formula of the sequent on the side where it
   * closes the goal. Term lists already used (used) are left out. Closing instances come first,
   * then those leaving the fewest literals unmatched.
   */
  private def quant_substs(phi : Expr, vars : List[Xov], body : Expr, antep : Boolean, used : List[List[Expr]],
                           simpstuff : Datasimpstuff) : List[Substres] = {
    val afcts = simpstuff.dsimplist.assocfcts
    val cfcts = simpstuff.dsimplist.commfcts
    val lits = literals(body, antep)
    def side(pos : Boolean) = if (pos) suc else ant
    val substs = lits.flatMap { case (lit, pos) =>
      side(pos).flatMap(target => orl(List(findsubstsbasic.match_termlist(vars, List(lit), List(target), afcts, cfcts)), Nil))
    }.filter(_.suvarlist.nonEmpty).distinct
    val results = substs.map { su =>
      val inst = body.subst(su.suvarlist, su.sutermlist, true, false)
      val completep = vars.forall(su.suvarlist.contains)
      val notmatched = literals(inst, antep).count { case (lit, pos) => !side(pos).contains(lit) }
      Substres(List((phi, notmatched)), kiv.instantiation.substitutionfct.sort_substlist(su, vars), completep && closes(inst, antep), completep)
    }.filterNot(res => res.completep && used.contains(res.substreslist.sutermlist))
    results.sortBy(res => (!res.closingp, res.notmatchedfmas.map(_._2).sum))
  }

  private def quant_parts(phi : Expr, allp : Boolean) : (List[Xov], Expr) = {
    val phi1 = if (phi.pallp) phi.fma else phi
    if (if (allp) phi1.allp else phi1.exp) (phi1.vl.varlist1, phi1.fma) else (Nil, phi1)
  }

  private def pos_substs(posfmas : List[(Int, Expr)], allp : Boolean, simpstuff : Datasimpstuff,
                         substinfo : List[(Expr, List[List[Expr]])]) : List[((Int, Expr), List[Substres])] = {
    val res = posfmas.map { case (pos, phi) =>
      val (vars, body) = quant_parts(phi, allp)
      ((pos, phi), quant_substs(phi, vars, body, allp, kiv.instantiation.quantinst.get_used_substs(phi, substinfo), simpstuff))
    }.filter(_._2.nonEmpty)
    res.sortBy(r => !r._2.head.closingp)
  }

  /** Instances for universally quantified antecedent formulas (position, formula); true if one closes the goal. */
  def get_all_left_substitutions(posfmas : List[(Int, Expr)], simpstuff : Datasimpstuff, options : Options,
                                 easyrules : Any, substinfo : List[(Expr, List[List[Expr]])], heutype : Any)
      : (List[((Int, Expr), List[Substres])], Boolean) = {
    val res = pos_substs(posfmas, true, simpstuff, substinfo)
    (res, res.exists(_._2.exists(_.closingp)))
  }

  /** Instances for existentially quantified succedent formulas; true if one closes the goal. */
  def get_ex_right_substitutions(posfmas : List[(Int, Expr)], simpstuff : Datasimpstuff, options : Options,
                                 easyrules : Any, substinfo : List[(Expr, List[List[Expr]])], heutype : Any)
      : (List[((Int, Expr), List[Substres])], Boolean) = {
    val res = pos_substs(posfmas, false, simpstuff, substinfo)
    (res, res.exists(_._2.exists(_.closingp)))
  }

  /** Instances for lemmas (name, sequent), each read as its universally closed formula in the antecedent. */
  def get_lemmas_substitutions(lemmas : List[(String, Seq)], simpstuff : Datasimpstuff, options : Options,
                               easyrules : Any, substinfo : List[(Expr, List[List[Expr]])], heutype : Any)
      : (List[((String, Seq), List[Substres])], Boolean) = {
    val res = lemmas.map { case lem@(_, lemseq) =>
      val phi = lemseq.seq_to_fma(Nil)
      (lem, quant_substs(phi, lemseq.free, phi, true, kiv.instantiation.quantinst.get_used_substs(phi, substinfo), simpstuff))
    }.filter(_._2.nonEmpty).sortBy(r => !r._2.head.closingp)
    (res, res.exists(_._2.exists(_.closingp)))
  }

  /** Instances of the induction hypothesis at the antecedent position; true if one closes the goal. */
  def get_apply_induction_substitutions(pos : Int, simpstuff : Datasimpstuff, options : Options,
                                        easyrules : Any, substinfo : List[(Expr, List[List[Expr]])], heutype : Any)
      : (List[Substres], Boolean) = hyp_substs(ant(pos - 1), simpstuff, substinfo)

  /** Instances of a VD induction hypothesis (hypfma) for the goal; true if one closes the goal. */
  def get_apply_vd_induction_substitutions(pos : Int, simpstuff : Datasimpstuff, options : Options,
                                           easyrules : Any, substinfo : List[(Expr, Substlist)], heutype : Any,
                                           hypfma : Expr) : (List[Substres], Boolean) = {
    val vars = quant_parts(hypfma, true)._1
    hyp_substs(hypfma, simpstuff, List((hypfma, substinfo.filter(x => x._1 == hypfma && vars.forall(x._2.suvarlist.contains))
      .map(x => kiv.instantiation.substitutionfct.get_ordered_terms(vars, x._2)))))
  }

  private def hyp_substs(hyp : Expr, simpstuff : Datasimpstuff, substinfo : List[(Expr, List[List[Expr]])]) : (List[Substres], Boolean) = {
    val (vars, body) = quant_parts(hyp, true)
    val res = quant_substs(hyp, vars, body, true, kiv.instantiation.quantinst.get_used_substs(hyp, substinfo), simpstuff)
    (res, res.exists(_.closingp))
  }

  /** The instances with, for each formula, the fewest literals an instance leaves unmatched. */
  private def with_value(res : (List[((Int, Expr), List[Substres])], Boolean)) : (List[(((Int, Expr), List[Substres]), Int)], Boolean) =
    (res._1.map(r => (r, r._2.map(_.notmatchedfmas.map(_._2).sum).min)), res._2)

  def get_all_left_substitutions_plus(posfmas : List[(Int, Expr)], simpstuff : Datasimpstuff, options : Options,
                                      easyrules : Any, substinfo : List[(Expr, List[List[Expr]])], heutype : Any) =
    with_value(get_all_left_substitutions(posfmas, simpstuff, options, easyrules, substinfo, heutype))

  def get_ex_right_substitutions_plus(posfmas : List[(Int, Expr)], simpstuff : Datasimpstuff, options : Options,
                                      easyrules : Any, substinfo : List[(Expr, List[List[Expr]])], heutype : Any) =
    with_value(get_ex_right_substitutions(posfmas, simpstuff, options, easyrules, substinfo, heutype))

  /**
   * The VD induction hypothesis for the node at the path of the current proof tree: for all
   * values of its free variables (renamed apart from the goal's) whose induction term (the
   * argument of its INDHYP predicate) is less than the goal's induction term for the same
   * predicate, the node's sequent (without the INDHYP formula) holds. The order predicate is the
   * one of the term's sort (the first one without asking if testp). Fails if the node has no such
   * predicate in common with the goal.
   */
  def get_vdindhypfma(goalinfo : Goalinfo, devinfo : kiv.kivstate.Devinfo, path : List[Int], testp : Boolean) : Expr = {
    val node = devinfo.devinfoctree.divide_tree(path)._2._1.concl
    val goalhyps = get_vdindhyps(goalinfo)
    val nodehyp = node.ant.find(h => h.vdindhypp && goalhyps.exists(_.fct == h.fct)).getOrElse(kiv.util.basicfuns.fail())
    val t0 = goalhyps.find(_.fct == nodehyp.fct).get.termlist.head
    val base = devinfo.devinfobase
    val less_preds = (base.get_lprds_from_base ::: devinfo.devinfosysinfo.sysdatas.speclemmabases.lprds_of_specbases)
      .filter(p => p.typ.funtypep && p.typ.typelist.headOption.contains(t0.typ))
    val less = if (testp) less_preds.headOption.getOrElse(kiv.util.basicfuns.fail())
               else kiv.rule.ruleio.get_induction_predicate(t0, less_preds)
    val vars = node.free.filterNot(x => x == nodehyp.fct)
    val newvars = kiv.expr.variables.get_new_vars_if_needed(vars, free)
    val body = kiv.expr.exprfuns.mkimp(Ap(less, List(nodehyp.termlist.head.replace(vars, newvars, false), t0)),
                                       Seq(node.ant.filterNot(_ == nodehyp), node.suc).seq_to_fma(Nil).replace(vars, newvars, false))
    if (newvars.isEmpty) body else kiv.expr.exprconstrs.mkall(kiv.expr.vlconstrs.mkvl1(newvars), body)
  }

  /**
   * The terms (expressions that are not formulas) occurring in the formulas of the sequent outside
   * programs, each once, in order of occurrence; variables only if withvarsp.
   */
  def terms_of_seq(withvarsp : Boolean) : List[Expr] = {
    def terms(e : Expr, acc : List[Expr]) : List[Expr] = {
      val acc1 = if (e.typ != kiv.signature.globalsig.bool_sort && (withvarsp || !e.xovp) && !acc.contains(e)) e :: acc else acc
      if (e.app) e.termlist.foldLeft(acc1)((a, t) => terms(t, a))
      else if (e.allp || e.exp || e.progfmap) terms(e.fma, acc1)
      else acc1
    }
    fmas.foldLeft(List[Expr]())((acc, phi) => terms(phi, acc)).reverse
  }

  /** The substitutions that change at least one variable (the identity instantiates nothing). */
  def get_real_subst(substs : List[Substlist], goalinfo : Goalinfo, sysinfo : kiv.kivstate.Systeminfo) : List[Substlist] =
    substs.filter(su => su.suvarlist.zip(su.sutermlist).exists(p => p._1 != p._2)).distinct

  /**
   * The expression at the path, with the position of the sequent formula it lies in. The path is
   * the side (0 antecedent, 1 succedent), 0 (the side's formula list), the index of the formula
   * (from 0), then the fields (from 0) of the expressions passed, as the GUI gives it. Nil if the
   * path leads to no expression.
   */
  def find_expr_to_path(path : List[Int]) : List[(Expr, kiv.rule.Fmapos)] = path match {
    case side :: 0 :: i :: rest if (side == 0 || side == 1) && 0 <= i && i < (if (side == 0) ant else suc).length =>
      kiv.gui.ExprToPathGetter.obj_at_path((if (side == 0) ant else suc)(i), rest) match {
        case (e : Expr, Nil) => List((e, kiv.rule.Fmapos(if (side == 0) kiv.rule.Leftloc else kiv.rule.Rightloc, i + 1)))
        case _ => Nil
      }
    case _ => Nil
  }

  /**
   * The sequent with the expression at the path (see find_expr_to_path) replaced by newexpr, and
   * the assoc and comm rules (of afcts, cfcts) of the operations in old that were needed to see
   * the expression there as old. Fails if it is not old modulo these rules.
   */
  def replace_expr_at_path(old : Expr, newexpr : Expr, path : List[Int], afcts : List[(Expr, kiv.simplifier.Csimprule)],
                           cfcts : List[(Expr, kiv.simplifier.Csimprule)]) : (Seq, List[kiv.simplifier.Csimprule]) = {
    val e = find_expr_to_path(path) match { case List((e, _)) => e case _ => kiv.util.basicfuns.fail() }
    val usedrules =
      if (e == old) Nil
      else if (old.equal_mod_ac(e, afcts, cfcts)) (afcts ::: cfcts).filter(_._1.weak_subtermp(old)).map(_._2).distinct
      else kiv.util.basicfuns.fail()
    def repl(obj : Any, p : List[Int]) : Any = (obj, p) match {
      case (_, Nil) => newexpr
      case (ls : List[_], j :: rest) => ls.updated(j, repl(ls(j), rest))
      case (prod : Product, j :: rest) =>
        val fields = prod.productIterator.map(_.asInstanceOf[AnyRef]).toArray
        fields(j) = repl(fields(j), rest).asInstanceOf[AnyRef]
        prod.getClass.getConstructors.find(_.getParameterCount == fields.length).get.newInstance(fields : _*)
      case _ => kiv.util.basicfuns.fail()
    }
    val (side :: _ :: i :: rest) = path
    val phi = repl((if (side == 0) ant else suc)(i), rest).asInstanceOf[Expr]
    (if (side == 0) Seq(ant.updated(i, phi), suc) else Seq(ant, suc.updated(i, phi)), usedrules)
  }
}
