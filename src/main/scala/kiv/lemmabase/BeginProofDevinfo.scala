package kiv.lemmabase

import kiv.command.Commandparam
import kiv.kivstate.Devinfo
import kiv.lemmabase.LemmainfoList._
import kiv.printer.prettyprint.lformat
import kiv.proof.{Fmainfo, Goalinfo, Maingoaltype, Nogoaltypeinfo, Treeinfo, Treepath}
import kiv.util.basicfuns.print_error_fail

trait BeginProofDevinfo {
  this: Devinfo =>

  /**
   * Begins the proof of the lemma the parameter names. With loadp its saved proof is loaded and
   * continued; otherwise, or if it has none, the proof is the lemma's sequent, its one main goal.
   * A begin-proof parameter names the lemma itself, loads only with its load flag and without its
   * discard flag, and turns the heuristics off with its flag.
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
    val sysinfo1 = sysinfo0.setProofname(name)
    val sysinfo2 = if (infos.isEmpty) sysinfo1 else sysinfo1.switch_to_goal(infos.head.goalno, infos)
    put_unitinfo(uinfo.setUnitinfotreeinfo(Treeinfo(tree, infos)).setUnitinfosysinfo(sysinfo2))
  }

  /**
   * The proof under way stored in its lemma, marked to be saved with the base: its tree and goal
   * infos; the lemma is proved when the tree has no open premise. Without a proof, the state as it is.
   */
  def devinput_store_current_proof() : Devinfo = {
    val uinfo = get_unitinfo()
    val name = uinfo.unitinfosysinfo.proofname
    if (name == "") this
    else {
      val tinfo = uinfo.unitinfotreeinfo
      val base = uinfo.unitinfobase
      put_unitinfo(uinfo.setUnitinfobase(base.setThelemmas(base.thelemmas.map(l =>
        if (l.lemmaname != name) l
        else l.set_proof_in_lemmainfo(tinfo.treeinfotree).set_proofinfo_in_lemmainfo(kiv.proof.Proofinfo(tinfo.treeinfoinfos, Nil))
              .setProofexistsp(true).setProvedp(tinfo.treeinfotree.premno == 0).setSavetreep(true).setSaveinfosp(true)))))
    }
  }
}
