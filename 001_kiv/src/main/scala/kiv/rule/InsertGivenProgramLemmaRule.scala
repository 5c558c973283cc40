/*
 * Replaces a program formula inside a goal by a formula derived from a stored program lemma about
 * the same procedure. checkArguments screens an X0lemmaarg by the procedure symbol and the diamond
 * form. apply loads the lemma, completes its instantiation, renames the lemma's postcondition onto
 * the current call and builds a tree whose premises are the lemma, its instantiated precondition
 * and the rewritten goal. update hands the resulting rest argument to Goalinfo.
 */
package kiv.rule

import kiv.expr._
import kiv.expr.FormulaPattern._
import kiv.expr.formulafct.mk_conjunction
import kiv.expr.exprfuns.{mk_con_equation, mkcon}
import kiv.expr.variables.get_new_vars_if_needed
import kiv.instantiation.Substlist
import kiv.kivstate.Devinfo
import kiv.lemmabase.LemmainfoList._
import kiv.lemmabase.SpeclemmabasesList._
import kiv.proof.{Goalinfo, Maingoaltype, Pllemmagoaltypeinfo, Seq, Text, Tree}
import kiv.proof.treeconstrs.mkvtree
import kiv.util.basicfuns.fail
import kiv.util.listfct.subset_eq
import kiv.util.primitive.{detdifference, set_equal}

object InsertGivenProgramLemmaRule extends Rule ("insert program lemma", Set(Maingoaltype)) {

  /**
   * Returns true when every variable of free is fixed by a conjunct equation whose other side uses
   * only bound variables. For example, post r = x + 1 with free [r] and bound [x] gives true,
   * while r > x gives false.
   */
  def hasFunctionalDependency(post: Expr, free: List[Xov], bound: List[Xov]): Boolean = {
    // variables of free that the conjuncts of post fix by an equation over bound variables only
    val determined = post.split_conjunction.collect {
      case Eq(x: Xov, t) if free.contains(x) && subset_eq(t.free, bound) => x
      case Eq(t, x: Xov) if free.contains(x) && subset_eq(t.free, bound) => x
    }
    set_equal(determined, free)
  }

  /**
    * Replaces the program formula at the given path by a formula derived from a program lemma
    * about the same procedure. The premises are the lemma, the instantiated precondition of the
    * lemma and the sequent with the rewritten program formula.
    */
  override def apply(seq: Seq, goalinfo: Goalinfo, testres: Testresult, devinfo: Devinfo, args: Rulearg): Ruleresult = {
    // Any other argument shape, other flag values or more than one path makes this pattern throw a
    // MatchError.
    val X0lemmaarg(specname, instname, lemmaname, _, _, sulist, false, true, currentp, rotp, allp, List(path), _dummy) = args
    val sysinfo = devinfo.devinfosysinfo
    val simpstuff = sysinfo.sysdatas.datasimp
    val afcts = simpstuff.dsimplist.assocfcts
    val cfcts = simpstuff.dsimplist.commfcts
    // currentp picks the current unit's lemma base; otherwise the base of the named specification
    // and instance is used.
    val base = if (currentp) devinfo.devinfobase else sysinfo.sysdatas.speclemmabases.get_speclemmabase(specname, instname)
    val lemma = base.theseqlemmas.get_lemma(lemmaname).thelemma
    val Seq(ant1, suc1) = lemma
    val lemma_fvars = lemma.free
    // The path must lead to exactly one program formula, and the lemma must have exactly one
    // succedent formula.
    val List((cprogfma, _)) = seq.find_expr_to_path(path)
    val List(pprogfma) = suc1
    val ccall = cprogfma.prog
    val capl = ccall.apl
    val cpost = cprogfma.fma
    val pcall = pprogfma.prog
    val papl = pcall.apl
    val ppost = pprogfma.fma
    // The lemma only applies to a call of the same procedure.
    if (ccall.proc.procsym != pcall.proc.procsym) throw fail
    val cvarparams = capl.avarparams map (_.top_fctvar)
    val pvarparams = papl.avarparams map (_.top_fctvar)
    val restvars = detdifference(lemma_fvars, sulist.suvarlist)
    // Antecedent equations such as x0 = y, with x0 not yet substituted and y a variable parameter,
    // instantiate x0 directly. If sulist maps y to a, then x0 ↦ a is added.
    val triv_ant_inst = ant1.fmalist1.collect({
      case Eq(x: Xov, y: Xov) if restvars.contains(x) && pvarparams.contains(y) => (x, y)
      case Eq(y: Xov, x: Xov) if restvars.contains(x) && pvarparams.contains(y) => (x, y)
    })
    val (xs, ys) = triv_ant_inst.unzip
    val subst_and_triv = Substlist(sulist.suvarlist ++ xs, sulist.sutermlist ++ (ys map (_.subst_xov(sulist.suvarlist, sulist.sutermlist))))
    val restvars_no_triv = detdifference(restvars, xs)
    // The remaining free lemma variables are filled in by matching the lemma against the sequent.
    val theta = lemmas.complete_substs_and_get_match_lemma_input(lemma_fvars, List(subst_and_triv), lemmaname, lemma, rotp, seq.free, seq, restvars_no_triv, goalinfo, devinfo)
    // building first premise
    val forbs = lemma.vars_seq ++ seq.vars_seq
    // Lemma variables other than the variable parameters get fresh names avoiding both sequents,
    // and the parameters become the current call's parameters, so the lemma postcondition speaks
    // about the current results.
    val critvars = detdifference(lemma_fvars, pvarparams)
    val newvars = get_new_vars_if_needed(critvars, forbs)
    val new_ppost = ppost.replace(critvars ++ pvarparams, newvars ++ cvarparams, false)
    // premise1 demands that the instantiated antecedent of the lemma holds in the current context.
    val precond = mk_conjunction(ant1.subst_fl(theta.suvarlist, theta.sutermlist, Nil, false, false).fmalist1)
    val premise1 = Seq(seq.ant, precond :: seq.suc)
    val new_cpost = Imp(new_ppost, cpost)
    // building the new formula at the cut position
    val terminationOk = cprogfma.boxp || pprogfma.sdiap ||
      (pprogfma.diap && pcall.determp) ||
      (pprogfma.diap && cprogfma.diap)
    // Lazy, so the dependency check runs only when terminationOk is true.
    lazy val ppostSufficient = hasFunctionalDependency(ppost, pvarparams, detdifference(lemma_fvars, pvarparams))
    val new_cprogfma =
      // When the lemma fixes the results, the call is dropped and its assigned variables are
      // universally quantified.
      if (terminationOk && ppostSufficient) All(Vl1(ccall.asgv), new_cpost)
      else if (cprogfma.boxp ||
        (ccall.determp && (pprogfma.diap || pprogfma.sdiap)) ||
        (cprogfma.sdiap && pprogfma.sdiap))
        Box(ccall, new_cpost)
      else if (pprogfma.diap && cprogfma.diap) All(Vl1(ccall.asgv), new_cpost)
      else if (cprogfma.diap) Dia(ccall, new_cpost)
      else { // !cprogfma.diap
        Sdia(ccall, new_cpost)
      }
    // The fresh names are tied to the instantiated terms in premise2, next to the precondition.
    val exprs = critvars.map(_.subst_xov(theta.suvarlist, theta.sutermlist))
    val (Seq(new_ant, new_suc_fl1), usedrules) = seq.replace_expr_at_path(cprogfma, new_cprogfma, path, afcts, cfcts)
    val premise2 = Seq(mkcon(precond, mk_con_equation(newvars, exprs)) :: new_ant, new_suc_fl1)
    // the path has to have at least two positions
    val p1 :: p2 :: _ = path
    // Records the completed substitution theta instead of the user-supplied one.
    val real_arg = X0lemmaarg(specname, instname, lemmaname, lemma.ant, lemma.suc, theta, false, true, currentp, rotp, allp, List(path), _dummy)

    val lem_tree = mkvtree(seq, List(lemma, premise1, premise2), Text(name))
    val (lem_tree1, used_linfos, the_res) = lem_tree.mk_lemma_tree_plus(usedrules, "insert program lemma", base, sysinfo)
    // For the current base the lemma's own goalinfo is appended; a specification lemma carries its
    // instantiation in a Pllemmagoaltypeinfo.
    val rest_arg = if (currentp) Ginfosrestarg(used_linfos :+ Goalinfo.lemma_goalinfo(lemmaname)) else
      Ginfosspeclemrestarg(used_linfos, Pllemmagoaltypeinfo(lemma, theta, real_arg.xlemmaargspec, real_arg.xlemmaarginst, lemmaname))
    Ruleresult("insert program lemma", lem_tree1, Refineredtype, real_arg, rest_arg, the_res)
  }

  /**
   * Throws unconditionally, so interactive use fails.
   */
  override def interactiveApply(seq: Seq, goalinfo: Goalinfo, testres: Testresult, devinfo: Devinfo): Ruleresult = throw fail

  /**
   * Always reports Notestres.
   */
  override def check(seq: Seq, goalinfo: Goalinfo, devinfo: Devinfo): Testresult = Notestres

  override def checkArguments(seq: Seq, goalinfo: Goalinfo, devinfo: Devinfo, args: Rulearg): Testresult = args match {
    case X0lemmaarg(specname, instname, lemmaname, _, _, _, false, true, currentp, _, _, List(path), _) =>
      val ok = Oktestres
      val sysinfo = devinfo.devinfosysinfo
      val base = if (currentp) devinfo.devinfobase else sysinfo.sysdatas.speclemmabases.get_speclemmabase(specname, instname)
      val lemma = base.theseqlemmas.get_lemma(lemmaname).thelemma
      seq.find_expr_to_path(path) match {
        case List((cprogfma, _)) =>
          lemma.suc match {
            case List(pprogfma) =>
              val ccall = cprogfma.prog
              val pcall = pprogfma.prog
              if (ccall.proc.procsym == pcall.proc.procsym) {
                // a diamond lemma does not apply to a nondeterministic call outside a diamond
                if (pprogfma.diap && !ccall.proc.determp && !cprogfma.diap) Notestres else Oktestres
              } else Notestres
            case _ => Notestres
          }
        case _ => Notestres
      }
  }

  override def update(tree: Tree, goalinfo: Goalinfo, restargs: Rulerestarg): List[Goalinfo] =
    // Delegates the goal bookkeeping to Goalinfo, using the rest argument built in apply.
    goalinfo.update_insert_program_lemma(tree, restargs)
}
