package kiv.lemmabase

import kiv.command.Commandparam
import kiv.kivstate.Devinfo
import kiv.lemmabase.LemmainfoList._
import kiv.printer.prettyprint.lformat
import kiv.proof.{Fmainfo, Goalinfo, Maingoaltype, Nogoaltypeinfo, Tree, Treeinfo, Treepath}
import kiv.util.basicfuns.{orl, print_error_fail}

trait BeginProofDevinfo {
  this: Devinfo =>

  /**
   * Begins the proof of the lemma the parameter names. With loadp its saved proof is loaded and
   * continued at its first open goal; otherwise, or if it has none, the proof is the lemma's sequent,
   * its one main goal. A begin-proof parameter names the lemma itself, loads only with its load flag
   * and without its discard flag, and turns the heuristics off with its flag. The proof's steps count from 0.
   */
  def devinput_begin_proof_arg_loadp(arg : Commandparam, loadp : Boolean) : Devinfo = {
    val uinfo = get_unitinfo()
    val sysinfo = uinfo.unitinfosysinfo
    if (sysinfo.current_proofp) print_error_fail(lformat("You are in the proof of ~A; end it first.", sysinfo.proofname))
    val name = if (arg.beginproofcmdparamp) arg.thebeginproofname else arg.thenamecmdparam
    val load = if (arg.beginproofcmdparamp) loadp && arg.beginproofloadp && !arg.beginproofdiscardoldp else loadp
    val base = uinfo.unitinfobase
    val linfo = base.thelemmas.get_lemma(name)
    if (!linfo.lemmagoal.seqgoalp) print_error_fail(lformat("~A is no sequent and has no proof.", name))
    val dir = base.lemmadir.truename
    val csig = Some(uinfo.unitinfocursig)
    val (tree, infos) =
      if (load && linfo.proofexistsp)
        (linfo.lemmaproofbag.getOrElse(basicfuns.load_tree_til_ok(csig, dir + linfo.prooffilename)),
         linfo.lemmaproofinfobag.getOrElse(basicfuns.load_proofinfo_til_ok(csig, dir + linfo.infofilename)).proofgoalinfos)
      else {
        val seq = linfo.thelemma
        (seq, List(Goalinfo(Maingoaltype, Nogoaltypeinfo, 1, Treepath(Nil), seq.ant.takeWhile(_.progfmap).length, seq.suc.length, 0,
                            seq.ant.map(_ => Fmainfo.default_fmainfo), seq.suc.map(_ => Fmainfo.default_fmainfo), Nil,
                            false, false, Nil)))
      }
    val sysinfo0 = if (arg.beginproofcmdparamp) sysinfo.copy(heuristicsoffp = arg.beginproofheuristicsoffp) else sysinfo
    val sysinfo1 = sysinfo0.setProofname(name).copy(sysproofsteps = 0)
    val sysinfo2 = if (infos.isEmpty) sysinfo1 else sysinfo1.switch_to_goal(infos.find(kiv.util.misc.is_good_goal).getOrElse(infos.head).goalno, infos)
    put_unitinfo(uinfo.setUnitinfotreeinfo(Treeinfo(tree, infos)).setUnitinfosysinfo(sysinfo2))
  }

  /**
   * The proof under way stored in its lemma, marked to be saved with the base: its tree and goal
   * infos, the simplifier rules it used and the lemmas of the base it used; the lemma is proved when
   * the tree has no open goal (its premises are lemma goals). A proof that would use itself, through
   * other lemmas or directly, is refused. Without a proof, the state as it is.
   */
  def devinput_store_current_proof() : Devinfo = {
    val uinfo = get_unitinfo()
    val name = uinfo.unitinfosysinfo.proofname
    if (name == "") this
    else {
      val tinfo = uinfo.unitinfotreeinfo
      val base = uinfo.unitinfobase
      val lemmas = base.thelemmas.map(l =>
        if (l.lemmaname != name) l
        else l.set_proof_in_lemmainfo(tinfo.treeinfotree).set_proofinfo_in_lemmainfo(kiv.proof.Proofinfo(tinfo.treeinfoinfos, List(kiv.proof.Concretesimprules(tinfo.treeinfotree.used_simprules))))
              .setUsedlemmas(used_lemmas(tinfo.treeinfotree, base))
              .setProofexistsp(true).setProvedp(kiv.proof.goalinfofct.proof_finishedp(tinfo.treeinfoinfos)).setSavetreep(true).setSaveinfosp(true))
      val cycle = orl(detectcycle.detect_any_circle_lemmas(lemmas.filter(_.lemmaname == name), lemmas), Nil)
      if (cycle.nonEmpty) print_error_fail(lformat("~A: the proofs of the lemmas ~{~A~^, ~} would use each other.", name, cycle))
      val newbase = base.setThelemmas(lemmas)
      put_unitinfo(uinfo.setUnitinfobase(newbase).setUnitinfosysinfo(uinfo.unitinfosysinfo.compute_lemma_hierarchy_sysinfo(newbase)))
    }
  }

  /**
   * The lemmas of the base the steps of the tree used: inserted and applied lemmas, the simplifier
   * and forward rules (by their sequents) and the cut rules of the cut heuristics (a cut with an
   * instance of their formula).
   */
  private def used_lemmas(tree : Tree, base : Lemmabase) : List[String] = {
    val hists = tree.nodes.filter(_.comment.cosicommentp).map(_.comment.comhist)
    val names = hists.map(_.histrulearg).collect { case a if a.lemmaargp => a.lemmanamearg
                                                  case a if a.fulllemmaargp && a.xlemmaargcurrentp => a.xlemmaargname }
    val seqs = tree.used_simprules.collect { case r if r.isrewritep || r.csimpforwardp || r.csimpnamedforwardp || r.csimpelimp => r.thecsimpseq }
    val cuts = hists.collect { case h if h.histrulename == "cut formula" && h.histheuname.endsWith("cut") => h.histrulearg.thefmaarg }
    def cutlemma(l : Lemmainfo) = cuts.nonEmpty && (l.is_cutrule || l.is_localcutrule) &&
      base.setThelemmas(List(l)).gen_cutrules_base0(l.is_localcutrule).exists(cr => cuts.exists(cr.cutfma.patmatchp(_, Nil)))
    base.thelemmas.filter(l => names.contains(l.lemmaname) || l.lemmagoal.seqgoalp && (seqs.contains(l.thelemma) || cutlemma(l)))
      .map(_.lemmaname)
  }
}
