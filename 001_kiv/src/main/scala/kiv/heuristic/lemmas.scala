/*
 * Implements a lemma-insertion heuristic in three modes: automatic, closing and interactive, all
 * of which run through h_lemma_all. init_h_lemma must run first: it lets the user pick lemmas and
 * stores their names under the system heuristic info "lemmas to insert", and it seeds the goal
 * info "lemma substitutions". h_lemma_all resolves those names against the base's sequent lemmas
 * and asks the sequent for candidate substitutions. Depending on the mode, it picks one by score,
 * by dialog, or only on a flagged hit, then hands an "insert lemma" argument to
 * heuristicswitch.heu_switch. A missing usable lemma ends in basicfuns.fail.
 */
package kiv.heuristic

import kiv.basic.Brancherror
import kiv.expr.{exprfuns, formulafct}
import kiv.gui.{iofunctions, outputfunctions}
import kiv.instantiation._
import kiv.kivstate.Devinfo
import kiv.lemmabase.{Lemmainfo, LemmainfoList}
import kiv.printer.prettyprint
import kiv.proof.{Goalinfo, Seq}
import kiv.rule.{Lemmaarg, Oktestres}
import kiv.util.{basicfuns, listfct}

object lemmas {

  /*****************************************************************************************************************+
         h-lemma for interactive lemma application
  +*****************************************************************************************************************/

  def h_lemma_interactive(seq: Seq, goalinfo: Goalinfo, devinfo:Devinfo) : Devinfo =
      h_lemma_all(seq, goalinfo, devinfo, Heuinteractivetype)

  /*****************************************************************************************************************+
         h-lemma-closing for automatic application (no user interaction)
  +*****************************************************************************************************************/
  def h_lemma_closing(seq: Seq, goalinfo: Goalinfo, devinfo:Devinfo) : Devinfo =
    h_lemma_all(seq, goalinfo, devinfo, Heuclosingtype)

  /*****************************************************************************************************************+
         h-lemma for automatic application
  +*****************************************************************************************************************/
  def h_lemma(seq: Seq, goalinfo: Goalinfo, devinfo:Devinfo) : Devinfo =
      h_lemma_all(seq, goalinfo, devinfo, Heuautomatictype)

  /*****************************************************************************************************************+
         Inititialization of the lemma heuristic
  +*****************************************************************************************************************/
  def get_selected_lemmas[A](lemmalist: List[A], poslist: List[Int]) : List[A] = {
    // Picks elements by 1-based position, in the order of poslist; e.g. poslist List(3,1) on
    // List(a,b,c) gives List(c,a). A position outside 1..length throws from List.apply.
    if (poslist.isEmpty) Nil
    else (lemmalist(poslist.head-1) :: get_selected_lemmas(lemmalist,poslist.tail))
  }

  /**
   * Keeps the lemmas whose name occurs in lemmanames, in the order of the lemmas list rather than
   * of lemmanames, and pairs each name with its sequent. Names with no matching lemma are dropped
   * without notice.
   */
  def get_thelemmas(lemmanames: List[String], lemmas: List[Lemmainfo]) : List[(String,Seq)] = {
    if (lemmas.isEmpty) Nil
    else {val fstlemma = lemmas.head
      val name = fstlemma.lemmaname
      val rest = get_thelemmas(lemmanames, lemmas.tail)
      if (lemmanames.contains(name))
        (name, fstlemma.thelemma) :: rest
      else rest
     }
  }

  /**
   * Needs a non-empty list. The head's best substitution and the best one among the remaining
   * entries are compared on the second field of the first notmatchedfmas entry. The head wins only
   * when strictly smaller, so a tie returns the tail's choice; the result carries exactly one
   * substitution.
   */
  def chose_best_lemma_subst(lemmasandsubsts: List[((String,Seq),List[Substres])]) : ((String,Seq),List[Substres]) = {
    val best_subst = quantinst.chose_best_subst(lemmasandsubsts.head._2)
    if (lemmasandsubsts.tail.isEmpty) (lemmasandsubsts.head._1,List(best_subst))
    else {
    val best_lemma_subst = quantifier.chose_best_fma_subst(lemmasandsubsts.tail)
    if (best_subst.notmatchedfmas.head._2 < best_lemma_subst._2.head.notmatchedfmas.head._2) (lemmasandsubsts.head._1,List(best_subst))
    else best_lemma_subst }
  }

  /**
   * Runs two dialogs: a lemma is chosen only when more than one has candidates, then one of its
   * substitutions is chosen. print_buttonlist gives a 1-based index, hence the "- 1" on both
   * lookups.
   */
  def ask_lemma_subst(lemmasandsubsts: List[((String,Seq),List[Substres])]) : ((String,Seq),List[Substres]) = {
    val lemmaandsubsts = if (lemmasandsubsts.isEmpty) basicfuns.fail()
                 else if (lemmasandsubsts.tail.isEmpty) lemmasandsubsts.head
                 else {
                   val buttons = lemmasandsubsts.map(_._1._1)
                   val lbl = prettyprint.lformat ("Found instantiations for the following LEMMAS.~%~\n                                                Chose one to insert")
                   val choice = outputfunctions.print_buttonlist ("Choose Lemma", lbl, buttons)
                   val chosed = lemmasandsubsts(choice._1 - 1)
                   (chosed._1, chosed._2) }
     val buttons = lemmaandsubsts._2.map(x => prettyprint.lformat ("~A", x.substreslist))
     val lbl = prettyprint.lformat("~A ~% ~% ~A ~A ~% ~% ~A","INSERT LEMMA","Choose a SUBSTITUTION for lemma ",lemmaandsubsts._1._1,lemmaandsubsts._1._2)
     val choice = outputfunctions.print_buttonlist ("Lemma", lbl, buttons)
     val chosed = lemmaandsubsts._2(choice._1 - 1)
     (lemmaandsubsts._1,List(chosed))
  }

  def init_h_lemma(devinfo: Devinfo) : Devinfo = {
     val sysinfo = devinfo.devinfosysinfo
     val base = devinfo.devinfobase
     val goalinfo = devinfo.devinfogoalinfo
     val datas = sysinfo.sysdatas
     val lemmabases = datas.speclemmabases
     val lemmas = base.theseqlemmas
     // The dialog lists "### All lemmas ###" at position 1, ahead of the lemma names. Picking it
     // selects every lemma; otherwise each chosen position is decremented to index into lemmas, so
     // choice 3 becomes index 2. With no lemmas the dialog is skipped and nothing is selected.
     val lemma_names = iofunctions.format_lemmanames(lemmas,sysinfo.prooftype)
     val res = if (lemma_names.isEmpty) (Nil,Nil)
               else  outputfunctions.print_multichoice_list("Please select LEMMAS to work with.",
    	         "### All lemmas ###" :: lemma_names)
     val selectedlemmas = if (res._1.contains(1)) LemmainfoList.toLemmainfoList(lemmas).lemmanames
     else LemmainfoList.toLemmainfoList(listfct.gets(res._1.map(listfct.dec(_)),lemmas)).lemmanames // remove "all lemmas" from selection
     // orl keeps an existing "lemmas to insert" entry when the lookup succeeds, so the new
     // selection is stored only if none was recorded. The same pattern seeds "lemma substitutions"
     // with an empty Lquantinfo.
     val newsysinfo  = basicfuns.orl ({() => sysinfo.get_heuristic_info("lemmas to insert")
                                       sysinfo},
     {() => sysinfo.set_heuristic_info("lemmas to insert",new Lemmastoinsertinfo(selectedlemmas))})
     val newgoalinfo = basicfuns.orl ({() => goalinfo.get_goal_heuristic_info("lemma substitutions");goalinfo},
     {() => goalinfo.set_goal_heuristic_info("lemma substitutions",new Lquantinfo(Nil))})
     devinfo.set_devinfosysinfo(newsysinfo).adjust_goalinfo(newgoalinfo)
  }

  def h_lemma_all(seq:Seq, goalinfo: Goalinfo, devinfo: Devinfo, lemmatyp: Heutype) : Devinfo = {
    val sysinfo = devinfo.devinfosysinfo
    val base = devinfo.devinfobase
    val simpstuff = sysinfo.sysdatas.datasimp
    val options = sysinfo.sysoptions
    val easyrules = simpstuff.deasyrules
    val lemmanames = sysinfo.get_heuristic_info("lemmas to insert").thelemmanames
    val lemmas = get_thelemmas(lemmanames, base.theseqlemmas)
    val substinfo = basicfuns.orl({() => goalinfo.get_goal_heuristic_info("lemma substitutions").thelquantinfo},{() => Nil})
    // result pairs the candidate list with a flag. When the flag is set, every mode takes the head
    // candidate directly; the closing mode fails without it.
    val result = seq.get_lemmas_substitutions(lemmas,simpstuff,options,easyrules,substinfo,lemmatyp)
    val lemmaandsubst =
      // Automatic mode with neither the flag nor any candidate fails; otherwise
      // chose_best_lemma_subst scores the candidates. Interactive mode lets the user pick instead.
      if (lemmatyp == Heuautomatictype)
        if (result._2) result._1.head
        else if (result._1.isEmpty) basicfuns.fail()
        else chose_best_lemma_subst(result._1)
      else if (lemmatyp == Heuclosingtype)
        if (!result._2) basicfuns.fail()
        else result._1.head
      else if (lemmatyp == Heuinteractivetype)
        if (result._2) result._1.head
        else ask_lemma_subst(result._1)
      else basicfuns.fail()
    val lemma_name = lemmaandsubst._1._1
    val fma = exprfuns.mkimp(formulafct.mk_conjunction(lemmaandsubst._1._2.ant.fmalist1),
      formulafct.mk_disjunction(lemmaandsubst._1._2.suc.fmalist1))
    // Only the head substitution is used; each branch above yields the intended one first.
    val substl = lemmaandsubst._2.head.substreslist
    val lemmaarg = Lemmaarg(lemma_name,substl)
    // The label records which of the three modes produced the rule application.
    val s = if (lemmatyp == Heuautomatictype) "lemma"
            else if (lemmatyp == Heuclosingtype) "lemma closing"
            else if (lemmatyp == Heuinteractivetype) "lemma interactive"
            else throw new Brancherror()
    // Passes the lemma as an "insert lemma" rule with Oktestres, leaving the actual proof step to
    // heu_switch.
    heuristicswitch.heu_switch(Nil, false, true, "insert lemma", lemmaarg, Oktestres,s,seq,goalinfo,devinfo)
  }



}
