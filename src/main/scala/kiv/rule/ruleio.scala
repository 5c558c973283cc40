package kiv.rule

import kiv.expr.{Expr, Type, Xov}
import kiv.proof.{Goalinfo, Seq}
import kiv.instantiation.{Substlist, substitutionfct}
import kiv.kivstate.Devinfo
import kiv.lemmabase.Lemmainfo
import kiv.signature.{Currentsig, globalsig}
import kiv.gui.{edit, outputfunctions}
import kiv.gui.dialog_fct
import kiv.printer.prettyprint
import kiv.util.basicfuns.fail

/** The input a rule asks of the user. */
object ruleio {
  /**
   * The position (from 1) of the formula the rule is applied to: the only one that passes the
   * test, or the one the user selects if several do; fails if none does.
   */
  def get_position(fmas : List[Expr], rulename : String, test : Expr => Boolean) : Int =
    fmas.zipWithIndex.filter(x => test(x._1)) match {
      case Nil => fail()
      case List((_, i)) => i + 1
      case cands =>
        dialog_fct.select_elem(false, rulename, "Select a formula", cands.map(x => (prettyprint.xpp(x._1), x._2 + 1)), None)
    }

  /** The position of a universally quantified formula other than the excluded one (an induction hypothesis). */
  def get_all_position(fmas : List[Expr], excluded : Expr, leftp : Boolean) : Int =
    get_position(fmas, if (leftp) "all left" else "all right", phi => phi != excluded && (phi.allp || phi.pallp))

  /** The position of a (negated) equation of functions whose argument sorts are among the sorts. */
  def get_expand_position(fmas : List[Expr], sorts : List[Type], leftp : Boolean) : Int = {
    def expandable(phi : Expr) = phi.eqp && phi.term1.typ.funtypep && phi.term1.typ.typelist.forall(sorts.contains)
    get_position(fmas, if (leftp) "expand left" else "expand right", phi => expandable(phi) || (phi.negp && expandable(phi.fma)))
  }

  /** Temporal formulas to induce on: eventually/until in the antecedent, always/unless/sustains/rely-guarantee box in the succedent. */
  def is_tlindfma_ant(phi : Expr) : Boolean = phi.evp || phi.untilp
  def is_tlindfma_suc(phi : Expr) : Boolean = phi.alwp || phi.unlessp || phi.sustainsp || phi.rgboxp
  def has_tlindfma(seq : Seq) : Boolean = seq.ant.exists(is_tlindfma_ant) || seq.suc.exists(is_tlindfma_suc)

  /** The induction variables, one per line, for the induction dialog. */
  def print_indvars(indvars : List[Any]) : String =
    if (indvars.isEmpty) "" else prettyprint.lformat("~%Induction variables:~%~{  ~A~%~}", indvars.map(prettyprint.xpp(_)))

  /**
   * The well-founded predicate for induction on the term: the less predicate on the term's sort,
   * the one the user selects if there are several; fails if there is none.
   */
  def get_induction_predicate(term : Expr, less_preds : List[Expr]) : Expr =
    less_preds.filter(p => p.typ.funtypep && p.typ.typelist.headOption.contains(term.typ)) match {
      case Nil => fail()
      case List(p) => p
      case preds => dialog_fct.select_elem(false, "Induction", "Select the order predicate", preds.map(p => (prettyprint.xpp(p), p)), None)
    }

  /**
   * The terms for the variables: the user picks one of the instances found (complete ones; the
   * term lists used before are marked) or enters terms, in which the free variables of the goal
   * may occur.
   */
  private def read_instance(title : String, vars : List[Xov], substs : List[Substlist], used : List[List[Expr]],
                            free : List[Xov], csig : Currentsig, note : String) : List[Expr] = {
    val found = substs.filter(su => vars.forall(su.suvarlist.contains)).map(substitutionfct.get_ordered_terms(vars, _)).distinct
    val choices = (found ::: used.filterNot(found.contains)).map(ts =>
      (prettyprint.lformat("~{~A~^, ~}~A", ts.map(prettyprint.xpp(_)), if (used.contains(ts)) "  (used)" else ""), ts))
    dialog_fct.select_elem[List[Expr]](true, title,
      prettyprint.lformat("~AEnter terms for ~{~A~^, ~}", note, vars.map(prettyprint.xpp(_))),
      choices, Some(csig.add_entries(free)), vars.map(_.typ))
  }

  /** The instance of a quantified formula (phi) for its variables. */
  def get_quant_input(phi : Expr, stmok : Boolean, devinfo : Devinfo, allvars : List[Xov], substs : List[Substlist],
                      used : List[List[Expr]], free : List[Xov], abortedp : Boolean, csig : Currentsig) : Quantinput =
    Quanttermlist(read_instance("Quantifier", allvars, substs, used, free, csig,
      prettyprint.lformat("~A~%~A", prettyprint.xpp(phi), if (abortedp) "(The search for instances was aborted.)\n" else "")))

  /** The instance of a lemma; the predicate variable of an induction lemma is left to the rule. */
  def get_match_lemma_input_print_used_substs(lemmaname : String, fvars_lem : List[Xov], substs : List[Substlist], lemma : Seq,
                                              indlem_content : Option[(List[Expr], Expr, Xov, List[Xov])], fvars_seq : List[Xov],
                                              used : List[List[Expr]], csig : Currentsig) : Substlist = {
    val vars = fvars_lem.filterNot(x => indlem_content.exists(_._3 == x))
    Substlist(vars, read_instance("Apply lemma", vars, substs, used, fvars_seq, csig, prettyprint.lformat("Lemma ~A~%", lemmaname)))
  }

  /** The instance of the variables of an induction hypothesis. */
  def get_match_apply_induction_input_print_used_substs(allvars : List[Xov], hypo : Expr, substs : List[Substlist], free : List[Xov],
                                                        used : List[Any], csig : Currentsig) : Substlist =
    Substlist(allvars, read_instance("Apply induction", allvars, substs, used.collect {
        case ts : List[_] => ts.asInstanceOf[List[Expr]]
        case (_, su : Substlist) if allvars.forall(su.suvarlist.contains) => substitutionfct.get_ordered_terms(allvars, su)
      }, free, csig,
      prettyprint.lformat("~A~%", prettyprint.xpp(hypo))))

  /**
   * The induction the user asks for: on one of the induction variables, with one of the induction
   * lemmas (lemma, specification, instance), on a term the user enters, or a complex induction.
   */
  def get_induction_input(seq : Seq, goalinfo : Goalinfo, indvars : List[Expr], less_preds : List[Expr], size_fcts : List[Expr],
                          devinfo : Devinfo)(induction_lemmas : List[(Lemmainfo, String, String)]) : Rulearg = {
    val lemmabuttons = induction_lemmas.map(l => prettyprint.lformat("lemma ~A~A", l._1.lemmaname, if (l._2 == "") "" else " (" + l._2 + ")"))
    val (res, _) = outputfunctions.print_buttonlist("Induction",
      prettyprint.lformat("Choose the induction variable, an induction lemma, or 'term induction' or 'induction'.~%~A", print_indvars(indvars)),
      kiv.gui.iofunctions.format_buttons(indvars) ::: lemmabuttons ::: List("term induction", "induction"))
    val n = indvars.length
    if (res <= n) {
      val v = indvars(res - 1)
      Indhyparg(Standardinductiontype, globalsig.bool_true, globalsig.bool_false, v, Substlist(Nil, Nil), get_induction_predicate(v, less_preds))
    } else if (res <= n + induction_lemmas.length) {
      val (lem, spec, inst) = induction_lemmas(res - n - 1)
      FullLemmaarg(spec, inst, lem.lemmaname, lem.thelemma, Substlist(Nil, Nil), false, false, spec == "" && inst == "", false, false, Nil)
    } else if (res == n + induction_lemmas.length + 1) {
      val term = edit.read_term_plus("Induction", "Enter the term for induction.", devinfo.devinfosysinfo, devinfo.get_unitinfo.unitinfocursig.add_entries(seq.free))
      Indhyparg(Standardinductiontype, globalsig.bool_true, globalsig.bool_false, term, Substlist(Nil, Nil), get_induction_predicate(term, less_preds))
    } else complex_induction_input(seq, goalinfo, less_preds, devinfo)
  }

  /**
   * An induction with an explicit precondition and postcondition: the user enters the term, the
   * two formulas and the terms with which the induction formula is instantiated.
   */
  def complex_induction_input(seq : Seq, goalinfo : Goalinfo, less_preds : List[Expr], devinfo : Devinfo) : Rulearg = {
    val sysinfo = devinfo.devinfosysinfo
    val csig = devinfo.get_unitinfo.unitinfocursig
    val free = seq.free
    val term = edit.read_term_plus("Induction", "Enter the term for induction.", sysinfo, csig.add_entries(free))
    val pre = edit.read_fma_plus("Induction", "Enter the precondition.", sysinfo, csig, free)
    val post = edit.read_fma_plus("Induction", "Enter the postcondition.", sysinfo, csig, free)
    val vars = kiv.util.primitive.detunion(pre.free, post.free).filterNot(term.free.contains)
    val terms = if (vars.isEmpty) Nil else read_instance("Induction", vars, Nil, Nil, free, csig, "Instance of the induction formula.\n")
    Indhyparg(Nonstandardinductiontype, pre, post, term, Substlist(vars, terms), get_induction_predicate(term, less_preds))
  }
}
