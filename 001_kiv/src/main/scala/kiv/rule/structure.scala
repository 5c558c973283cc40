package kiv.rule

import kiv.expr._
import kiv.fileio.{globalfiledirnames, loadfct}
import kiv.gui._
import kiv.kivstate._
import kiv.lemmabase.LemmainfoList.toLemmainfoList
import kiv.lemmabase.SpeclemmabasesList.toSpeclemmabasesList
import kiv.lemmabase.{Lemmainfo, speclemmabasesfct}
import kiv.parser.Parse
import kiv.printer.prettyprint._
import kiv.proof._
import kiv.simplifier.Csimpgen
import kiv.spec.{Gen, splitspec, specsfct}
import kiv.util._

object structure {

  def is_weaker_gen_of(a_gen: Gen, all_gens: List[Gen]) = {
    all_gens.exists(other_gen => {
      // A gen is never compared with itself, so a list holding one gen always keeps it.
      a_gen != other_gen && a_gen.is_weaker_gen(other_gen)
    })
  }
  def remove_weaker_gens_rec(todo: List[Gen], all_gens: List[Gen]): List[Gen] = {
    if (todo.isEmpty) List[Gen]()
    else if (is_weaker_gen_of(todo.head, all_gens))
      // The weaker gen is also dropped from all_gens, so of two gens that are each weaker than the
      // other, only the first is removed and the second survives.
      remove_weaker_gens_rec(todo.tail, primitive.remove(todo.head, all_gens))
    else
      todo.head :: remove_weaker_gens_rec(todo.tail, all_gens)
  }
  // removes every gen that is weaker than another gen of the list
  def remove_weaker_gens(gens: List[Gen]) = {
    remove_weaker_gens_rec(gens, gens)
  }

  // recdefs: list of (op, recursive position)
  def recposses(e: Expr, recdefs: List[(Expr, Int)]): List[(Xov, Int)] = {
    // recpos is then the position in the formula, with +1 meaning good, -1 meaning bad
    def recposses_h(e: Expr, recpos: Int, collected: List[(Xov, Int)]): List[(Xov, Int)] =
      if (e.xovp)
        (e.asInstanceOf[Xov], recpos) :: collected
      else if (e.numopp) collected
      else if (e.allp || e.exp)
        // Variables bound by the quantifier are removed from the whole result, including entries
        // already in collected.
        recposses_h(e.fma, recpos, collected) filterNot (pa => e.vl.varlist1.contains(pa._1))
      else if (e.lambdap)
        recposses_h(e.lambdaexpr, recpos, collected) filterNot (pa => e.vl.varlist1.contains(pa._1))
      else if (e.boxp || e.diap || e.sdiap)
        // Variables assigned by the program are dropped like bound variables.
        recposses_h(e.fma, recpos, collected) filterNot (pa => e.prog.asgvars.contains(pa._1))
      else if (e.rgboxp || e.rgdiap)
        // Rely-guarantee formulas and program expressions contribute no occurrences.
        collected
      else if (e.laststepp || e.primep || e.dprimep)
        //TODO: or do we need to get the variables from the equations in mu, nu-calc formulas?
        collected
      else if (e.alwp || e.evp || e.snxp || e.wnxp || e.pallp || e.pexp)
        recposses_h(e.fma, recpos, collected)
      else if (e.untilp || e.unlessp || e.sustainsp)
        recposses_h(e.fma2, recpos, recposses_h(e.fma1, recpos, collected))
      else if (e.progexprp || e.varprogexprp)
        collected
      else if (e.app) {
        // functions without a recursion definition are treated like non-recursive ones
        basicfuns.orl({
          val opdef        = primitive.find((rd: (Expr, Int)) => rd._1 == e.fct, recdefs)
          val recpos0: Int = opdef._2 //0 - non-recursive, otherwise the recursive position
          // A recursive function sets the position from its own definition; a non-recursive one
          // keeps the position it was reached with, which may be 0, 1 or -1.
          val recpos1: Int = if (recpos0 == 0) recpos else recpos0
          //if this is a non-recursive function it "inherits" recpos (we don't change it).
          //so recpos is -1 only if we are inside a non-recursive argument of some recursive function.
          if (recpos1 == 0)
            // Position 0 is kept only outside every recursive function, so all arguments stay
            // neutral here.
            e.termlist.foldLeft(collected)((coll, x) => recposses_h(x, 0, coll))
          else
            // Only the argument at the recursive position is good (1); every other argument of a
            // recursive function is bad (-1), and this overrides any value from outside. All
            // arguments of a non-recursive function inherit the position.
            primitive.enumerate(e.termlist).foldLeft(collected)(
              (coll, pa) => recposses_h(pa._2, if (recpos0 == 0) recpos else if (pa._1 == recpos1) 1 else -1, coll))
        }, e.termlist.foldLeft(collected)((coll, x) => recposses_h(x, 0, coll)))
      } else {
        throw basicfuns.print_error_anyfail(lformat("unknown expression ~A in recposses", e))
      }
    recposses_h(e, 0, List[(Xov, Int)]())
  }

  def recposses_seq(seq: Seq, recdefs: List[(Expr, Int)]): List[(Xov, Int)] = {
    // Occurrences from antecedent and succedent are counted together, so a variable on both sides
    // is scored from both.
    primitive.mapcan((x: Expr) => recposses(x, recdefs), seq.ant.fmalist1 ::: seq.suc.fmalist1)
  }

  //TODO: evtl. Heuristik verbessern (mit recdefs)
  // rds:     recursion definitions, is used by recposses!
  // forbs:   list of forbidden variables, which are not considered for structural induction
  // devinfo: devinfo of the current proof node
  def all_structural_induction_vars_value(
      seq: Seq,
      rds: List[(Expr, Int)],
      forbs: List[Xov],
      devinfo: Devinfo): List[((Xov, Int), Boolean)] = {
    val rps                      = recposses_seq(seq, rds)
    val base                     = devinfo.devinfobase
    val data                     = devinfo.devinfosysinfo.sysdatas
    val spec                     = data.dataspec
    val spbases                  = data.speclemmabases
    val gens: List[Gen]          = spbases.get_all_gens_from_specbases ::: base.get_all_gens_from_base
    val vs_free: List[(Xov, Boolean)] =
      // Candidates are the distinct variables found, minus the forbidden ones, each paired with
      // the flag that good_gen_vars computes from the gens.
      specsfct.good_gen_vars(primitive.detdifference(primitive.remove_duplicates(primitive.fsts(rps)), forbs),
                             gens) //List[Xov, Boolean]
    // No candidate makes the whole computation fail.
    if (vs_free.isEmpty) throw basicfuns.fail
    else if (vs_free.length == 1) List(((vs_free.head._1, 1), vs_free.head._2))
    else
      // Each candidate is scored from its occurrences: 4 per recursive-position occurrence, 1 per
      // neutral one, minus 9 per bad one. Two good and one neutral occurrence give 4*2 + 1 = 9,
      // but two good and one bad give 8 - 9 = -1, so one bad occurrence outweighs two good ones.
      for (v <- vs_free) yield {
        val co1 = listfct.count_if((pa: (Xov, Int)) => pa._1 == v._1 && 1 == pa._2, rps)
        val co2 = listfct.count_if((pa: (Xov, Int)) => pa._1 == v._1 && 0 == pa._2, rps)
        val co3 = listfct.count_if((pa: (Xov, Int)) => pa._1 == v._1 && -1 == pa._2, rps)
        ((v._1, 4 * co1 + co2 - 9 * co3), v._2)
      }
  }

  def best_structural_induction_var(seq: Seq,
                                    rds: List[(Expr, Int)],
                                    forbs: List[Xov],
                                    devinfo: Devinfo): Xov = {
    val pas = all_structural_induction_vars_value(seq, rds, forbs, devinfo)
    val freepas: List[(Xov, Int)] = primitive.fsts(
      pas.filter(x => x._2 == true)
    ) //consider only variables which occur free in the formulas
    if (freepas.isEmpty) throw basicfuns.fail
    else {
      val max_pa = primitive
        .gquicksort((pa1: (Xov, Int), pa2: (Xov, Int)) => pa1._2 > pa2._2, freepas)
        .head
      // The list is sorted by descending score, so the head holds the maximum; if even that is
      // negative, no variable is suggested and the caller sees a failure.
      if (max_pa._2 < 0)
        throw basicfuns.fail
      else
        max_pa._1
    }
  }

  def sort_structural_induction_vars(seq: Seq,
                                     rds: List[(Expr, Int)],
                                     forbs: List[Xov],
                                     devinfo: Devinfo): List[(Xov, Int)] = {
    // Any failure of the scoring yields an empty list here instead of an exception.
    val pas                   = basicfuns.orl(all_structural_induction_vars_value(seq, rds, forbs, devinfo), Nil)
    // Free candidates come first, each group sorted by descending score.
    val (freepas, nonfreepas) = pas.partition(x => x._2)
    val list = primitive.gquicksort((pa1: (Xov, Int), pa2: (Xov, Int)) => pa1._2 > pa2._2,
                                    primitive.fsts(freepas))
    list ::: primitive.gquicksort((pa1: (Xov, Int), pa2: (Xov, Int)) => pa1._2 > pa2._2,
                                  primitive.fsts(nonfreepas))
  }

  //indvars_with_seqs must have length > 0.
  //user must have entered a sequent for each sort in specs gens-axioms
  def structural_induction_seqs(indvars_with_seqs: List[(Xov, Seq)],
                                ops: List[Expr],
                                some_vars: List[Xov]): List[Seq] = {
    val sorts_with_indvars = for (x <- indvars_with_seqs) yield (x._1.typ, x._1)
    val the_sorts          = sorts_with_indvars.map(x => x._1)
    if (ops.isEmpty)
      List[Seq]()
    else if (!(ops.head.constp || ops.head.numeralp))
      if (!ops.head.fctp)
        structural_induction_seqs(indvars_with_seqs, ops.tail, some_vars)
      else {
        val the_fct = ops.head
        // Constructors whose target sort has no induction sequent produce no premise.
        if (!the_sorts.contains(the_fct.targettype))
          structural_induction_seqs(indvars_with_seqs, ops.tail, some_vars)
        else {
          val ind_var: Xov =
            // If several induction variables share a sort, assocsnd picks the first one.
            listfct.assocsnd(the_fct.targettype, sorts_with_indvars)
          //psi-seq for the sort of f
          val phiseq: Seq = listfct.assocsnd(ind_var, indvars_with_seqs)
          val the_fmas    = for (x <- indvars_with_seqs) yield x._2.seq_to_fma(List[Xov]())
          // Fresh argument variables avoid every free variable of all induction formulas, the
          // induction variable and some_vars, so that no premise clashes with the variables
          // already in use.
          val new_vars: List[Xov] =
            variables.newvarsforsorts(
              the_fct.argtypes,
              for (x <- the_fct.argtypes) yield false,
              treeconstrs.mkfl1(the_fmas).free,
              ind_var :: some_vars
            )
          val new_fct: Expr = exprconstrs.mkfctterm(the_fct, new_vars)
          // Only arguments whose sort has an induction sequent get a hypothesis; arguments of
          // other sorts are plain fresh variables.
          val psi_vars: List[Xov] = new_vars.filter(v => the_sorts.contains(v.typ))
          val ind_vars            = for (v <- psi_vars) yield listfct.assocsnd(v.typ, sorts_with_indvars)
          val psis = for (v <- ind_vars) yield {
            val seq = listfct.assocsnd(v, indvars_with_seqs) //psi-seq
            // Every free variable except the induction variable is handed to seq_to_fma.
            seq.seq_to_fma(primitive.remove(v, seq.free))
          }
          val all_psis0 = primitive
            .mapcar3((x: Expr, y: Xov, z: Xov) => x.subst(List(y), List(z), true, false),
                     psis,
                     ind_vars,
                     psi_vars) //psi(f(x,y)) and not psi(f(y,x)) - therefore no simultaneous subst
          val all_psis =
            for (psi <- all_psis0)
              yield (if (psi.dlfmap) psi else exprconstrs.mkpall(psi))
          val res_phiseq = phiseq.subst_seq(List(ind_var), List(new_fct), false, false)
          //Possibly free variables in psi(y) (and ind_var in phi) are getting captured
          val the_seq =
            // The hypotheses are put in front of the antecedent of phi with the induction variable
            // replaced by the constructor term.
            treeconstrs
              .mkseq(treeconstrs.mkfl1(all_psis ::: res_phiseq.ant.fmalist1), res_phiseq.suc)
          val outseq = the_seq :: structural_induction_seqs(indvars_with_seqs,
                                                            ops.tail,
                                                            some_vars)
          outseq
        }
      } else {
      //ops.head is a constant or a numeral
      val the_const = ops.head
      if (!the_sorts.contains(the_const.typ))
        structural_induction_seqs(indvars_with_seqs, ops.tail, some_vars)
      else {
        val ind_var: Xov    = listfct.assocsnd(the_const.typ, sorts_with_indvars)
        val phiseq: Seq     = listfct.assocsnd(ind_var, indvars_with_seqs)
        // A constant or numeral gives a base case: only the substitution, no hypotheses.
        val res_phiseq: Seq = phiseq.subst_seq(List(ind_var), List(the_const), false, false)
        res_phiseq :: structural_induction_seqs(indvars_with_seqs, ops.tail, some_vars)
      }
    }
  }

  /**
   * These parsed sequents identify the dialog buttons; the branches below tell which button was
   * chosen by comparing the result with them.
   */
  private val true_seq: Seq = Parse.parse_seq("|- true")
  private val true_but: Seq = Parse.parse_seq("|- $psi1")
  private val lemma_but: Seq = Parse.parse_seq("|- $phi1")
  private val load_but: Seq = Parse.parse_seq("|- $psi")
  private val phi_but: Seq = Parse.parse_seq("|- $phi")

  def read_seq_plus_for_structural_induction(srt: Type, lbl: String, devinfo: Devinfo): (Seq, Type) = {
    //TODO: if necessary (e.g. more into details, enter quants before ind-sequent...) ....

    val unit_info = devinfo.get_unitinfo
    val sysinfo   = unit_info.unitinfosysinfo
    val csig      = unit_info.unitinfocursig
    val base      = devinfo.devinfobase
    val dvg       = devinfo.devinfodvg

    //srt - is needed to check first whether a formula contain a free variable with sort srt
    val file                = globalfiledirnames.fmas_file_name
    val buttons: List[(String, Seq)] = List((lformat("### Load file '~A' ###", file), load_but),
                                            ("Lemma as an induction sequent", lemma_but),
                                            ("⊦ true", true_but))
    val res: Seq = dialog_fct.select_elem_parse(true,
                                                "Sequent",
                                                lbl,
                                                buttons,
                                                csig)
    // The result is either one of the button sequents or a sequent the user typed in.
    if (res != load_but) {
      if (res == lemma_but) {
        // Lemmas with an invalid signature, a goal that is not a sequent, or no free variable of
        // sort srt fail inside the closure and are left out by mapremove.
        val golems = primitive.mapremove(
          (linfo: Lemmainfo) =>
            if (linfo.is_siginvalid) throw basicfuns.fail
            else if (!linfo.lemmagoal.seqgoalp) throw basicfuns.fail
            else {
              val sorts_of_vars = for (x <- linfo.thelemma.free) yield x.typ
              if (!sorts_of_vars.contains(srt)) throw basicfuns.fail //type mismatch
              else
                (linfo.lemmaname, linfo.lemmagoal, linfo.lemmacomment)
            },
          base.theseqlemmas
        )
        //check, whether srt is one of the sorts. if not, then fail
        dialog_fct.input_ok()
        // With no applicable lemma this reports an error and aborts the dialog.
        if (golems.isEmpty) basicfuns.print_error_fail("There are no applicable lemmas.")
        val res1 = iofunctions.read_lemmaname(
          "Insert which lemma as an induction sequent?",
          golems,
          sysinfo.is_predlogicpt
        )
        val lemname  = res1._2
        val thelem   = base.theseqlemmas.get_lemma(lemname).thelemma
        dialog_fct.input_ok()
        (thelem, srt)
      } else if (res == true_but) {
        dialog_fct.input_ok()
        (true_seq, srt)
      } else {
        val seqfma: Seq = res
        // If the check or the sort test fails, the whole dialog is shown again.
        basicfuns.orl({
          seqfma.check_seq_add_pdls(false, sysinfo, base, true, dvg)
          // The sequent ⊦ true is accepted although it has no variable of sort srt.
          if (true_seq != seqfma &&
              !seqfma.free.map(x => x.typ).contains(srt)) {
            dialog_fct.input_error(
              lformat("Your formula doesn't contain a free variable ~\n                                  of the sort ~A!",
                      srt))
            throw basicfuns.fail
          }
          dialog_fct.input_ok()
          (seqfma, srt)
        }, read_seq_plus_for_structural_induction(srt, lbl, devinfo))
      }
    } else {
      val dir_name  = sysinfo.sysdatas.moduledirectory
      val file_name = lformat("~A~A", dir_name.truename, file)
      val psiseq = basicfuns.orl({
        loadfct.load_seq_til_ok(file_name, csig, sysinfo, base, dvg)
      }, {
        //load_seq_til_ok shows (in the message window) an error, so here we should close
        // the previous dialog by clicking ok (otherwise input_error destroys the message window!)
        dialog_fct.input_ok()
        // The dialog is closed before failing, since input_error would otherwise destroy the
        // message window.
        throw basicfuns.fail
      })
      if (true_seq != psiseq && !psiseq.free.map(x => x.typ).contains(srt)) {
        dialog_fct.input_error(
          lformat("Your sequent doesn't contain a free variable ~\n                                                of the sort ~A!",
                  srt))
        // A loaded sequent without a variable of sort srt makes the dialog start again.
        read_seq_plus_for_structural_induction(srt, lbl, devinfo)
      } else {
        dialog_fct.input_ok()
        (psiseq, srt)
      }
    }
  }

  def ask_for_structural_induction_seq[A, B](srt: Type, already_choosed: List[(A, B)], devinfo: Devinfo): (Seq, Type) = {
    //TODO: extend the interface: <what do you want to do> ???
    val already_choosed_string =
      // Each entry is placed before the text built so far, so the most recently chosen sequent is
      // listed first.
      already_choosed.foldLeft(" ")(
        (y, x) => xformat("For sort ~A:~%~A~%~A", x._2, xpp_truncated(x._1, 0, 5, false), y))
    val text = xformat("Please enter an induction sequent for the sort ~A. ~%~\n                            The following induction sequents have already been chosen.~2%~A", srt, already_choosed_string)
    //which of the previous should be also enabled, which saved, and so on ...
    read_seq_plus_for_structural_induction(srt, text, devinfo)
  }

  // asks for an induction sequent for each of the sorts srts
  def ask_for_structural_induction_seqs(srts: List[Type],
                                        already_choosed: List[(Seq, Type)],
                                        devinfo: Devinfo): List[(Seq, Type)] = {
    //TODO: all structure selections everywhere to be returned by a selection fct!
    if (srts.isEmpty) List[(Seq, Type)]()
    else {
      val seqwithsort = ask_for_structural_induction_seq(srts.head, already_choosed, devinfo)
      // Choices are appended so that each later prompt shows every earlier one; the caller seeds
      // this list with the goal itself.
      val new_already_choosed: List[(Seq, Type)] = already_choosed ::: List(seqwithsort)
      seqwithsort :: ask_for_structural_induction_seqs(srts.tail, new_already_choosed, devinfo)
    }
  }

  // asks for the induction variable in a sequent
  def ask_for_structural_induction_var(the_seq: Seq, the_sort: Type, free: Boolean): Xov = {
    val vars                = the_seq.free
    val vars_of_the_sort    = primitive.fsts(specsfct.good_gen_vars_h(vars, List((the_sort, free))))
    // A single candidate is taken without asking; otherwise the button number is 1-based, hence
    // res - 1.
    val res = if (vars_of_the_sort.length == 1) 1
    else //TODO: maybe the user should have a chance to exit here?
      outputfunctions.print_buttonfield("Induction",
                                        xformat("Select the induction variable in induction sequent ~A!",
                                                the_seq),
                                        for (v <- vars_of_the_sort) yield xformat("~A", v))._1
    // If no variable of the sort is found, indexing the empty list throws.
    vars_of_the_sort(res - 1)
  }

  // splits a formula into the formula lists of antecedent and succedent
  def fma_to_seqpair(phi: Expr): (List[Expr], List[Expr]) = {
    // An implication A -> B becomes the conjuncts of A as antecedent and the disjuncts of B as
    // succedent; any other formula gets an empty antecedent.
    if (phi.impp)
      (treeconstrs.mkfl1(phi.fma1.split_conjunction),
       treeconstrs.mkfl1(phi.fma2.split_disjunction))
    else
      (treeconstrs.mkfl1(List[Expr]()), treeconstrs.mkfl1(phi.split_disjunction))
  }

  def convert_to_varseqarg(arg: Rulearg) = {
    if (arg.varwithvarseqsargp) arg
    else if (arg.varwithfmavarsargp)
      // The variable is the second element of each pair, so the pair is reordered to put it first.
      Varwithvarseqsarg(arg.varwithfmavarsvar, arg.varwithfmavarsfmavars.map(x => (x._2, fma_to_seqpair(x._1))))
    else
      throw basicfuns.print_error_anyfail(lformat("Unknown arg ~A in convert-to-varseqarg", arg))
  }

  /**
   * Validation always fails.
   */
  def val_structural_induction[A,B](con: A, hyps: B)= throw basicfuns.fail

  def structural_induction_test[A](seq: Seq, goalinfo: Goalinfo, devinfo: A): Testresult = {
    // The rule applies only to main and side goals without pending induction hypotheses.
    if (seq.get_vdindhyps(goalinfo).isEmpty)
      goalinfo.goaltype match {
        case Sidegoaltype | Maingoaltype => Oktestres
        case _                           => Notestres
      } else Notestres
  }

  def structural_induction_test_arg_1(
      seq: Seq,
      goalinfo: Goalinfo,
      devinfo: Devinfo,
      arg: Rulearg): Testresult = {
    // Hier muss noch ein test ob Term mit seq kompatibel ist gemacht werden !!!!
    // z.B. sorts der freien Variablen in der Sequenz .....
    val sysinfo = devinfo.devinfosysinfo
    val base    = devinfo.devinfobase
    val data    = sysinfo.sysdatas
    val spec    = data.dataspec
    val spbases = data.speclemmabases
    val gens: List[Gen] = {
      spbases.get_all_gens_from_specbases ::: base.get_all_gens_from_base
    }
    goalinfo.goaltype match {
      case Sidegoaltype | Maingoaltype => {
        // Any failure in this block, including find not finding a gen for the term's sort, makes
        // the test answer Notestres.
        if (basicfuns.orl({
          val ind_var  = arg.theterm
          val the_gens = primitive.find((a_gen: Gen) => a_gen.gensortlist.contains(ind_var.typ), gens)
          val all_vars = seq.free
          // A term that is not a variable passes; a variable must be free in the goal.
          !ind_var.xovp || all_vars.contains(ind_var.asInstanceOf[Xov])
        }, false)) Oktestres else Notestres
      }
      case _ => Notestres
    }
  }

  //TODO: [arg:sinduction: target=t1|vlst=t2,...,tk ;
  //                       conditionvar=v1, condition=phi1;...;conditionvar=vm, condition=phim]
  //=> [arg:sinduction: target=t1|vlst=t2,...,tk ;
  //                    conditionvar=t1 , condition=psi1 ... conditionvar=tk , condition=psik]
  def structural_induction_test_arg_2(seq: Seq,
                                      goalinfo: Goalinfo,
                                      devinfo: Devinfo,
                                      arg: Rulearg): Testresult = {
    basicfuns.orl({
      val sysinfo = devinfo.devinfosysinfo
      val base    = devinfo.devinfobase

      val data    = sysinfo.sysdatas
      val spbases = data.speclemmabases
      val spec    = data.dataspec

      //Note: gens0 can contain full gens and weak gens
      val gens0: List[Gen] = {
        spbases.get_all_gens_from_specbases ::: base.get_all_gens_from_base
      }
      // Weaker gens are removed first, so the sort check below only compares against the remaining
      // gens.
      val gens = remove_weaker_gens(gens0) //gens0 -- weaker gens
      val all_gen_sorts: List[Type] = gens.flatMap(gen => gen.gensortlist) //all sorts which occur in a gen

      // the induction variable must be of a gen-type and occurs in the sequent
      val the_indvar    = arg.varwithvarseqsvar //must be exactly one!
      val indvar_ok     = all_gen_sorts.contains(the_indvar.typ) && seq.free.contains(the_indvar)
      val indvar_type   = the_indvar.typ

      // all sorts which are used for this application of induction must match with one of the
      // possibilities in a specification of a data type
      val all_used_sos    = indvar_type :: (for (x <- arg.varwithvarseqsvarseqs) yield x._1.typ)
      // es gibt eine Datentypdeklaration in spec/gens(Axiome), die genau die selben Sorten benutzt
      val gen_existsp     = gens.exists(a_gen => primitive.set_equal(all_used_sos, a_gen.gensortlist))

      // the sorts of all variables for which an induction sequent is provided by the user must
      // be one of the sorts used in a data type specification. Also it is not necessary that the
      // user has provided an induction sequent for all variables of a certain type,
      // where this is possible i.e. as induction variable.
      val varseqpairs = for (x <- arg.varwithvarseqsvarseqs) yield {
        (x._1, treeconstrs.mkseq(x._2._1, x._2._2))
      }
      // are the variables with a given induction sequent free in the corresponding sequent?
      val varseqpair_oks = for (a <- varseqpairs) yield {
        // Each extra variable must be of a gen sort and free in its sequent, unless the sequent is
        // ⊦ true.
        all_gen_sorts.contains(a._1.typ) && (a._2.free.contains(a._1) || true_seq == a._2)
      }
      val varseqpairs_ok = varseqpair_oks.foldLeft(true)((x, y) => x && y)

      goalinfo.goaltype match {
        case Sidegoaltype | Maingoaltype =>
          if (gen_existsp && indvar_ok && varseqpairs_ok) Oktestres else Notestres
        case _ => Notestres
      }
    }, Notestres)
  }

  //TODO: instead sinduction:  [arg:sinduction: target=t1|vlst=t2,...,tk ;
  //                                 conditionvar=v1, condition=phi;]
  //                 variables v1,..,vm must be a subset of the variables t1,...,tk
  //                 also the sorts must be ok...
  def structural_induction_test_arg(
      seq: Seq,
      goalinfo: Goalinfo,
      devinfo: Devinfo,
      arg: Rulearg): Testresult = {
    if (seq.get_vdindhyps(goalinfo).isEmpty) {
      if (arg.termargp)
        structural_induction_test_arg_1(seq, goalinfo, devinfo, arg)
      else if (arg.varwithvarseqsargp)
        structural_induction_test_arg_2(seq, goalinfo, devinfo, arg)
      else if (arg.varwithfmavarsargp)
        // Formula arguments are converted to sequent arguments and then checked the same way.
        structural_induction_test_arg_2(seq,
                                        goalinfo,
                                        devinfo,
                                        convert_to_varseqarg(arg))
      else throw basicfuns.fail
    } else Notestres
  }

  //TODO: test it!!
  def structural_induction_rule_arg_1[A,B](
      seq: Seq,
      goalinfo: A,
      testres: B,
      devinfo: Devinfo,
      arg: Rulearg): Ruleresult = {
    val sysinfo = devinfo.devinfosysinfo
    val data    = sysinfo.sysdatas
    val the_spec = data.dataspec
    val base    = devinfo.devinfobase
    val spbases = data.speclemmabases
    val gens0: List[Gen] = {
      spbases.get_all_gens_from_specbases ::: base.get_all_gens_from_base
    }
    val gens     = remove_weaker_gens(gens0) //gens0 -- weaker gens
    val spec_vars = the_spec.specvars
    val argument = arg.theterm
    // A static variable is used directly; any other term gets a fresh variable avoiding the goal's
    // and the specification's variables.
    val not_term = argument.statxovp
    // a term gets a new variable which is set equal to the term
    val ind_var  = if (not_term) argument.asInstanceOf[Xov]
    else
      variables.newvarsforsorts(List(argument.typ), List(false), seq.variables, spec_vars).head
    // find fails if no gen covers the sort, which aborts the rule.
    val the_gen  = primitive.find((a_gen: Gen) => a_gen.gensortlist.contains(ind_var.typ), gens)
    // Premises come in this order: constants first, then functions.
    val ops      = the_gen.genconstlist ::: the_gen.genfctlist
    val new_seq  = if (not_term) seq
    else {
      // The equation ties the fresh variable to the term, so the induction over the variable
      // speaks about the term.
      val expr = exprfuns.mkeq(ind_var, argument)
      treeconstrs
        .mkseq(treeconstrs.mkfl1(expr :: seq.ant.fmalist1), seq.suc)
    }
    val seqs = structural_induction_seqs(List((ind_var, new_seq)),
                                         ops,
                                         ind_var :: spec_vars)
    val tree =
      treeconstrs.mkvtree(seq, seqs, new Text("Structural induction"))
    Ruleresult("structural induction",
               tree,
               Refineredtype,
               arg,
               Emptyrestarg,
               Simplifierresult(tree,List(Csimpgen(the_gen))))
  }

  def structural_induction_rule_arg_2[A,B](
      seq: Seq,
      goalinfo: A,
      testres: B,
      devinfo: Devinfo,
      arg: Rulearg): Ruleresult = {
    // and now similar to rule_arg_1:
    val arg1 = convert_to_varseqarg(arg)
    val freevars = seq.free
    val sysinfo = devinfo.devinfosysinfo
    val data    = sysinfo.sysdatas
    val the_spec = data.dataspec
    val base    = devinfo.devinfobase
    val spbases = data.speclemmabases
    val gens0: List[Gen] = {
      spbases.get_all_gens_from_specbases ::: base.get_all_gens_from_base
    }
    val gens  = remove_weaker_gens(gens0) //gens0 -- weaker gens
    val ind_var    = arg1.varwithvarseqsvar
    //List[(Xov, Seq)]
    val varseqpairs  = for (x <- arg1.varwithvarseqsvarseqs)
      yield (x._1, treeconstrs.mkseq(x._2._1, x._2._2))
    // A flexible induction variable is replaced by a static one, and the equation ind_var = newv
    // is added at the end of the antecedent.
    val statind_var_with_seq: (Xov, Seq) = if (ind_var.flexiblep)
    {
      val newv = variables
        .get_new_static_vars_if_needed(List(ind_var), seq.variables, devinfo)
        .head
      //add ind_var = newv to the antecedent
      val tmp_seq = treeconstrs.mkseq(treeconstrs.mkfl1(
                                          seq.ant.fmalist1 :+ exprfuns
                                            .mkeq(ind_var.asInstanceOf[Expr], newv.asInstanceOf[Expr])),
                                        seq.suc)
      (newv, tmp_seq)
    } else
      (ind_var, seq)

    val indvars_with_seqs        = statind_var_with_seq :: varseqpairs
    // The gen is chosen by the sort of the original induction variable.
    val the_gen = primitive.find((x:Gen) => x.gensortlist.contains(ind_var.typ), gens)
    val ops                      = the_gen.genconstlist ::: the_gen.genfctlist
    val spec_vars                 = the_spec.specvars
    val seqs = structural_induction_seqs(indvars_with_seqs,
                                         ops,
                                         primitive.fsts(varseqpairs) ::: spec_vars)
    val tree = treeconstrs.mkvtree(seq, seqs, new Text("Structural induction"))
    Ruleresult("structural induction",
               tree,
               Refineredtype,
               arg,
               Emptyrestarg,
               Simplifierresult(tree,List(Csimpgen(the_gen))))
  }

  def structural_induction_rule_arg[A,B](seq: Seq, goalinfo: A, testres: B, devinfo: Devinfo, arg: Rulearg) =
    if (arg.termargp)
      structural_induction_rule_arg_1(seq, goalinfo, testres, devinfo, arg)
    else if (arg.varwithfmavarsargp)
      structural_induction_rule_arg_2(seq, goalinfo, testres, devinfo, arg)
    else if (arg.varwithvarseqsargp)
      structural_induction_rule_arg_2(seq, goalinfo, testres, devinfo, arg)
    else
      throw basicfuns.fail

  def structural_induction_rule[A,B](seq: Seq, goalinfo: A, testres: B, devinfo: Devinfo) = {
    val unitinfo = devinfo.get_unitinfo
    val sysinfo  = unitinfo.unitinfosysinfo
    val csig     = unitinfo.unitinfocursig
    val the_spec = sysinfo.sysdatas.dataspec
    val base     = devinfo.devinfobase
    val spbases  = sysinfo.sysdatas.speclemmabases
    val gens0: List[Gen] = {
      spbases.get_all_gens_from_specbases ::: base.get_all_gens_from_base
    }
    val gens = remove_weaker_gens(gens0) //gens0 -- weaker gens

    // A failure while collecting variables from the bases yields an empty list.
    val all_goos = basicfuns.orl(the_spec.structural_induction_vars_from_bases(seq, base, spbases), List[Xov]())
    val recdefs0 = speclemmabasesfct.recdefs_speclemmabases(sysinfo.sysdatas.speclemmabases)
    val recdefs1 = splitspec.splitspec0(the_spec)
    val pas      = sort_structural_induction_vars(
      seq,
      recdefs0 ::: recdefs1,
      List[Xov](),
      devinfo) // pairs of variables and their values, free variables first, each part sorted by value
    val goovars  = primitive.fsts(pas) // only the sorted variables
    // The sorted candidates come first, followed by the remaining variables from the bases,
    // without duplicates.
    val goo_vars = goovars ::: primitive.detdifference(all_goos, goovars)
    // Variables whose sort is the first sort of a gen with several sorts also get a simple variant
    // that needs no further sequents.
    val rsorts = {
      for (g <- gens;
           if g.gensortlist.length > 1)
        yield g.gensortlist.head
    }
    val mrecp_li = for (x <- goo_vars) yield rsorts.contains(x.typ)
    //TODO: which are the possible targets for simple-sinduction?
    val sel_li = primitive.mapcan2((x: Xov, y: Boolean) =>
                          if (y)
                            List((x, false, lformat("~A", x)),
                                 (x, true, lformat("~A (simple)", x)))
                          else
                            List((x, false, lformat("~A", x))),
                        goo_vars,
                        mrecp_li)

    if (gens.isEmpty)
      throw basicfuns.print_error_anyfail("You can't use structural induction for this goal!")

    // With no candidates, res = 1 exceeds sel_li.length = 0, so term induction is chosen without a
    // dialog.
    val res = if (goo_vars.isEmpty)
      1
    else outputfunctions.print_buttonfield("Induction",
                           lformat("\n       S T R U C T U R A L    I N D U C T I O N\n\n" +
                                       "Select your variable or term for structural induction.~A",
                                   if (!pas.isEmpty && pas.head._2 >= 0)
                                     lformat("~%I suggest ~A as induction variable.\n",
                                             pas.head._1)
                                   else " "),
                           (for (x <- sel_li) yield x._3) :+ "term induction" )._1
    // The extra term induction button has the number sel_li.length + 1.
    val termp = res > sel_li.length
    val expr = if (termp) {
      val ind_v = edit.read_term_plus(
        "Induction",
        "Enter the term for structural induction.",
        sysinfo,
        csig)
      dialog_fct.input_ok()
      ind_v
    } else {
      sel_li(res - 1)._1
    }
    val ind_var  = expr
    // Term induction is always the simple variant.
    val simplep  = if (termp) true else sel_li(res - 1)._2

    if (simplep)
      structural_induction_rule_arg_1(seq,
                                      goalinfo,
                                      testres,
                                      devinfo,
                                      Termarg(ind_var))
    else {
      //here we have to read in the additional sequents which have to be proved
      //by induction
      val the_gen = primitive.find((x: Gen) => x.gensortlist.contains(ind_var.typ), gens)
      val the_sorts  = the_gen.gensortlist
      val ops        = the_gen.genconstlist :: the_gen.genfctlist
      val the_restsorts =
        // The remaining sorts of the gen, each of which needs a further induction sequent from the
        // user.
        listfct.remove_element(the_sorts.indexOf(ind_var.typ) + 1, the_sorts)
      //dialog for those new sequents
      val restseqs1_with_sorts: List[(Seq, Type)] =
        ask_for_structural_induction_seqs(the_restsorts,
                                          List((seq, ind_var.typ)),
                                          devinfo)
      // Flexible specification variables are never used as induction variables.
      val all_spec_vars = the_spec.specvars.filterNot(_.flexiblep)
      val rest_ind_vars = for (x <- restseqs1_with_sorts)
        yield if (true_seq == x._1) primitive.find((y:Xov) => y.typ == x._2, all_spec_vars)
              else ask_for_structural_induction_var(x._1, x._2, the_gen.freep)
      val varseqpairs = primitive.mapcar2((x:(Seq, Type),y:Xov) => (y, (x._1.ant, x._1.suc)), restseqs1_with_sorts, rest_ind_vars)

      structural_induction_rule_arg_2(seq,
                                      goalinfo,
                                      testres,
                                      devinfo,
                                      Varwithvarseqsarg(ind_var.asInstanceOf[Xov], varseqpairs))
    }
  }
}
