/*
 * Renames a lemma across a lemma base and everything that refers to it: the lemma entry, other
 * lemmas' usedlemmas lists, the proof and info files on disk, the proved-state and directory
 * locks, and the lemma names kept in proof tree histories and goal infos. rename_lemma_intern
 * chains the steps in a fixed order. First rename_lemma_base and rename_lemma_files run on the
 * base before renaming. Then rename_lemma_in_proofs loads and rewrites every proof whose
 * usedlemmas now hold the new name, and the result is saved. rename_lemma wraps this in the
 * lemma-directory lock, and the devinput_ entry points collect the names and then update session
 * state such as the open proof, hierarchy and rules.
 */
package kiv.lemmabase

import kiv.command.{Namescmdparam, Commandparam}
import kiv.fileio.Directory
import kiv.fileio.globalfiledirnames._
import kiv.gui.dialog_fct
import kiv.gui.file._
import kiv.gui.iofunctions
import kiv.gui.outputfunctions
import kiv.kivstate.{Systeminfo, Devinfo}
import kiv.lemmabase.LemmainfoList._
import kiv.lemmabase.basicfuns.{load_tree_til_ok, load_proofinfo_til_ok, lockdir_wait, loadlockedlemmas, savelockedlemmas, unlockdir, unlockdir_fail}
import kiv.printer.prettyprint._
import kiv.project.Unitname
import kiv.proof._
import kiv.proof.treeconstrs._
import kiv.rule._
import kiv.signature.Currentsig
import kiv.tl.gendynrule
import kiv.util.basicfuns._
import kiv.util.misc.get_tree_lemma_names
import kiv.util.primitive._   //remove,mapremove,mapcar2,mapcar3,detunion
import kiv.util.string._

/**
 * Base-level rename steps mixed into Lemmabase; each reads the receiver's own lemmas, which are
 * those of the base before renaming, and returns a new base.
 */
trait RenameLemmabase {
  this: Lemmabase =>

  /**
   * Works in memory only: the old entry is removed and re-added under the new name with file names
   * built from it, e.g. renaming "a" to "b" gives the proof file "b" followed by proof_string.
   */
  def rename_lemma_base(old_name: String, new_name: String, sysinfo: Systeminfo): Lemmabase  = {
    val old_linfo = thelemmas.get_lemma(old_name)
    val linfos = thelemmas.filterNot{linfo => old_name == linfo.lemmaname}
    val prooffile = lformat("~A~A", new_name, proof_string)
    val infofile = lformat("~A~A", new_name, proof_info_string)
    val new_linfo = old_linfo.setInfofilename(infofile).setProoffilename(prooffile).setLemmaname(new_name)
    val new_linfos = linfos.map{linfo =>
      if (linfo.usedlemmas.contains(old_name))
        // The new name is prepended after the old one is removed, so list order changes:
        // usedlemmas ("x","a","y") becomes ("b","x","y") when renaming "a" to "b".
        linfo.setUsedlemmas(new_name :: remove(old_name, linfo.usedlemmas))
      else linfo
    }
    // Sorting is needed because the renamed entry was put at the front regardless of its name.
    val new_base = setThelemmas(new_linfo :: new_linfos).sort_lemmas_base(sysinfo.sysoptions)
    //the lemma that has been added
    val new_base1 = new_base.setAddedlemmas(new_name :: new_base.addedlemmas)
    new_base1
  }

  /**
   * Must be called on the pre-rename base with new_base from rename_lemma_base, since old file
   * names come from the receiver's entry and new ones from new_base's. Returns the relocked base
   * built from new_base together with the renamed proved-state locks, which are also saved to dir.
   */
  def rename_lemma_files(old_name: String, new_name: String, new_base:Lemmabase, dir:Directory):(Lemmabase, List[(String, List[List[Unitname]])]) = {
     //We need to unlock the lock for old_file and lock the lock for new_file.
     val base0 = new_base.unlock_some_lemmas_base(List(old_name))
     val base1 = base0.lock_some_lemmas_base(List(new_name))
     // Proved-state locks are reloaded from the module directory rather than taken from sysinfo;
     // only the renamed key changes before they are written back.
     val old_locks = kiv.gui.file.load_provedstatelocks_til_ok(dir)
     val new_locks = rename.rename_lemma_provedstatelocks(old_name, new_name, old_locks)
     save_provedstatelocks_til_ok(new_locks,dir)

     val old_linfo = thelemmas.get_lemma(old_name)
     val new_linfo = new_base.thelemmas.get_lemma(new_name)
     //we only need to rename the filenames if the proof exists
     if(new_linfo.proofexistsp) {
       // Proof file and info file are both renamed inside the receiver's lemma directory; when no
       // proof exists neither file is touched.
       val dir1 = lemmadir.truename
       val old_file_name = lformat("~A~A",dir1,old_linfo.prooffilename)
       val new_file_name = lformat("~A~A",dir1,new_linfo.prooffilename)
       kiv.gui.file.rename_til_ok(old_file_name, new_file_name)
       val old_info_name =  lformat("~A~A",dir1,old_linfo.infofilename)
       val new_info_name =  lformat("~A~A",dir1,new_linfo.infofilename)
       kiv.gui.file.rename_til_ok(old_info_name, new_info_name)
     }
     (base1, new_locks)
  }

}

object rename {

  /**
   * Replaces the key of each pair equal to old_name and keeps its value; other pairs and the list
   * order are unchanged, and an absent old_name leaves the list as it was.
   */
  def rename_lemma_provedstatelocks[A, B](old_name:A, new_name:A, locks:List[(A,B)]) = {
    locks map{case (name, dummy) if old_name == name => (new_name, dummy)
              case x=>x}
  }

  //traverse the whole proof tree and rename each occurrence of lemmaname_before with lemmaname_after
  //lemmas only occur in branches with comments.
  def rename_lemma_in_tree(old_lemmaname: String, new_lemmaname:String,tree:Tree) : Tree  = {
    // Sequent leaves are returned as they are; inner nodes are rebuilt bottom-up with the same
    // node kind, renamed subtrees and a renamed comment, so the tree shape never changes.
    if (!tree.seqp) {
      //traverse the tree depth-first, rename lemmas in subtrees first...
      val nsubtrees:List[Tree] = tree.subtr.map{subtr => rename_lemma_in_tree(old_lemmaname, new_lemmaname, subtr)}
      val newcom =  tree.comment.rename_lemma_in_comment(old_lemmaname, new_lemmaname)
      tree match {
        case mt:Ttree => mkttree(mt.concl, nsubtrees, mt.valttree, newcom)
        case mt:Vtree => mkvtree(mt.concl, nsubtrees, newcom)
        case mt:Btree => mkbtree(mt.concl, nsubtrees, mt.valbtree, newcom)
        // Any node kind other than Ttree, Vtree or Btree aborts the whole rename.
        case _ => print_error_anyfail("rename-lemma-in-tree: unknown tree type")
      }
    }
    else tree
  }

  /**
   * Only goals of type Lemmagoaltype are rewritten. For those, a goaltypeinfo of one of seven
   * kinds whose lemma name equals the old name is rebuilt with the new name, keeping its extra
   * field (used decl, gen or lessprd). Proofextras are carried over unchanged.
   */
  def rename_lemma_in_proofinfo(old_lemmaname:String, new_lemmaname:String, proofinfo:Proofinfo) = {
    //first we extract all the interesting information...
    val goalinfos = proofinfo.proofgoalinfos
    val goaltypes = goalinfos map { _.goaltype }
    // Flag list aligned index by index with goalinfos; mapcar2 and mapcar3 below pair elements by
    // position across these lists.
    val lemmagoaltypep_list = goaltypes map { _ == Lemmagoaltype };
    val goaltypeinfos = goalinfos map { _.goaltypeinfo }

    //next we alter the information if necessary...
    val new_goaltypeinfos = mapcar2((lemmagoaltypep:Boolean, goaltype_info:Goaltypeinfo) =>
                            if (lemmagoaltypep)
                              if (goaltype_info.lemmagoaltypeinfop) {
                                // The trailing else branches belong to the outer checks: infos of
                                // kinds not listed, and goals that are not lemma goals, are
                                // returned unchanged.
                                if (old_lemmaname ==  goaltype_info.thelemmagtinfo) Lemmagoaltypeinfo(new_lemmaname) else goaltype_info
                              }
                             else
                               if (goaltype_info.localsimptypeinfop) {
                                 if (old_lemmaname ==  goaltype_info.thelemmagtinfo) Localsimptypeinfo(new_lemmaname) else goaltype_info
                               }
                              else if (goaltype_info.localforwardtypeinfop) {
                                 if (old_lemmaname ==  goaltype_info.thelemmagtinfo) Localforwardtypeinfo(new_lemmaname) else goaltype_info
                             }
                              else if (goaltype_info.localelimtypeinfop) {
                                 if (old_lemmaname ==  goaltype_info.thelemmagtinfo) Localelimtypeinfo(new_lemmaname) else goaltype_info
                             }
                              else if (goaltype_info.localdecltypeinfop) {
                                 if (old_lemmaname ==  goaltype_info.thelemmagtinfo) Localdecltypeinfo(new_lemmaname, goaltype_info.theuseddecl) else goaltype_info
                             }
                              else if (goaltype_info.localgentypeinfop) {
                                 if (old_lemmaname ==  goaltype_info.thelemmagtinfo) Localgentypeinfo(new_lemmaname, goaltype_info.theusedgen) else goaltype_info
                             }
                              else if (goaltype_info.locallessprdtypeinfop) {
                                 if (old_lemmaname ==  goaltype_info.thelemmagtinfo) Locallessprdtypeinfo(new_lemmaname, goaltype_info.theusedlessprd) else goaltype_info
                             }
                              else goaltype_info
                             else goaltype_info,
                             lemmagoaltypep_list,
                             goaltypeinfos)
    // For non-lemma goals the original goalinfo is kept, so whatever mapcar2 produced for that
    // position is discarded.
    val new_goalinfos = mapcar3((lemmagoaltypep:Boolean, new_goaltypeinfo:Goaltypeinfo, goalinfo:Goalinfo) =>
                         if (lemmagoaltypep) goalinfo.setGoaltypeinfo(new_goaltypeinfo) else goalinfo,
                         lemmagoaltypep_list, new_goaltypeinfos, goalinfos)
    val new_proofinfo = Proofinfo(new_goalinfos, proofinfo.proofextras)
    new_proofinfo
  }

  /**
   * For each lemma named in proof_names, loads the tree with load_fun and the proof info with
   * load_proofinfo_til_ok, each only when not yet stored and the proof exists; other lemmas pass
   * through. Tree and info are checked separately, so a lemma whose tree is already loaded gets
   * only its info loaded.
   */
  def load_all_proofs_in_list(proof_names: List[String], load_fun: (Option[Currentsig], String) => Tree, base: Lemmabase):Lemmabase = {
    val lem_dir = base.lemmadir.truename
    val linfos = base.thelemmas
    val new_linfos = linfos.map{ x =>
      if(proof_names.contains(x.lemmaname)) {
        //load proof (tree+proofinfo) if not loaded already.
        val linfo1 =
          if (x.proofstoredp) { x }
          else
          // Paths are the lemma directory followed by the file name recorded in the lemma info; no
          // current signature is passed.
          if(x.proofexistsp) { x.set_proof_in_lemmainfo(load_fun(None, lformat("~A~A",lem_dir,x.prooffilename))) }
          else x
        val linfo2 =
          if (linfo1.infosstoredp) linfo1
          else
          if(linfo1.proofexistsp) { linfo1.set_proofinfo_in_lemmainfo(load_proofinfo_til_ok(None, lformat("~A~A",lem_dir,x.infofilename))) }
          else linfo1
        linfo2
      }
      else x
    }
    base.setThelemmas(new_linfos)
  }

  //You can set new_lemmaname = old_lemmaname if you only want to save lemmabase plus its proofs.
  def rename_in_lemmainfo(linfo: Lemmainfo, old_lemmaname:String, new_lemmaname:String):Lemmainfo = {
    var lemmainfo = linfo
    //lemma has been renamed before...
    //lemmaname already set in lemmainfo before entering this function.
    //all lemmas are read in by now so we can rename if necessary in proofinfo and proof:
    lemmainfo = lemmainfo.set_proof_in_lemmainfo(rename_lemma_in_tree(old_lemmaname, new_lemmaname, lemmainfo.lemmaproof))
    lemmainfo = lemmainfo.set_proofinfo_in_lemmainfo(rename_lemma_in_proofinfo(old_lemmaname, new_lemmaname, lemmainfo.lemmaproofinfo))
    lemmainfo = lemmainfo.setSaveinfosp(true).setSavetreep(true)
    lemmainfo
  }

  // Renames it in all the lemmainfos that should be renamed (those in proofs_to_rename)
  def rename_in_lemmainfos(lemmainfos: List[Lemmainfo], proofs_to_rename: List[String], old_lemmaname:String, new_lemmaname:String): List[Lemmainfo] = {
    lemmainfos.map{ lemmainfo =>
      if (proofs_to_rename.contains(lemmainfo.lemmaname)) {
        rename_in_lemmainfo(lemmainfo, old_lemmaname, new_lemmaname)
      }
      else lemmainfo
    }
  }

  //rename the lemma in all proofs of the lemmabase (that use new_lemmaname which is the renamed one)
  //if the proof is loaded, it is set as associated tree and stored into the lemmabase.
  def rename_lemma_in_proofs[A](old_lemmaname: String, new_lemmaname: String, base: Lemmabase, sysinfo: A): Lemmabase = {
    // Must run after rename_lemma_base: users are selected by new_lemmaname because their
    // usedlemmas already hold the new name, while their trees and proof infos still hold the old
    // one. Each lemma for which the function fails is dropped, so proofs_to_rename keeps just
    // users whose proof exists.
    var new_base = base
    //get list of proofs we need to rename
    val proofs_to_rename = mapremove( { linfo: Lemmainfo => if(linfo.usedlemmas.contains(new_lemmaname)&&linfo.proofexistsp) linfo.lemmaname else fail;}, new_base.thelemmas)
    //load all proofs in proofs_to_rename, if not already loaded.
    new_base = load_all_proofs_in_list(proofs_to_rename, {(optcsig,file_name) => load_tree_til_ok(optcsig, file_name)}, new_base)
    //rename lemma in all proofs that should be renamed
    new_base = {
      val lemmainfos = new_base.thelemmas
      val ren_lemmainfos = rename_in_lemmainfos(lemmainfos, proofs_to_rename, old_lemmaname, new_lemmaname)
      new_base.setThelemmas(ren_lemmainfos)
    }
    // The rewritten proofs join modifiedlemmas through detunion and savelemmasp is set, so the
    // next save writes them.
    new_base = new_base.setSavelemmasp(true).setModifiedlemmas(detunion(new_base.modifiedlemmas, proofs_to_rename))
    new_base
 }

  //WARNING: NO LOCK IS SET, you need to do that before calling this function if you need.
  def rename_lemma_intern(old_name: String, new_name: String,
                          base: Lemmabase,
                          sysinfo:Systeminfo, csig: Currentsig): (Systeminfo,Lemmabase) = {

    // The base is first reloaded from disk when needed. rename_lemma_files is then called on
    // base1, the pre-rename base, so the old file names are still known.
    val base1 = base.reload_base_if_necessary(None)._2
    val datas = sysinfo.sysdatas
    val dir = datas.moduledirectory
    val new_base = base1.rename_lemma_base(old_name, new_name, sysinfo) //rename lemma in lemma-base
    val base_locks = base1.rename_lemma_files(old_name, new_name, new_base, dir) //rename files locally.
    val new_base0 = rename_lemma_in_proofs(old_name, new_name, base_locks._1, sysinfo) //rename it in all proofs where it is used.
    // Writes the renamed base and the proofs marked for saving; whether old versions are kept
    // follows the system option keepoldversionp.
    val new_base1 = new_base0.save_lemmas_intern(List(), sysinfo.sysoptions.keepoldversionp, csig)

    val new_locks = base_locks._2
    val locks = new_locks
    // The renamed proved-state locks replace those held in sysinfo, matching what
    // rename_lemma_files wrote to the module directory.
    val new_datas = datas.setProvedstatelocks(locks)
    val new_sysinfo = sysinfo.setSysdatas(new_datas)
    (new_sysinfo, new_base1)
  }

  //locks the lemma directory while renaming.
  def rename_lemma(old_name: String, new_name: String,
                   base: Lemmabase,
                   sysinfo:Systeminfo, csig: Currentsig): (Systeminfo,Lemmabase) = {
    // Waits for the lemma-directory lock, then renames old_name in the directory's locked-lemma
    // list so that lock entry follows the lemma.
    val directory = base.lemmadir
    //replace the old name in the locked lemmas of the directory
    lockdir_wait(directory)
    val old_locks = loadlockedlemmas(directory)
    val new_locks = old_locks.map{ x=>
      if(x==old_name)(new_name) else x}
    savelockedlemmas (new_locks, directory)

    // On success the directory is unlocked and the result returned; if rename_lemma_intern fails,
    // orl runs the second block, which releases the directory through unlockdir_fail.
    orl(
      { val res = rename_lemma_intern(old_name, new_name, base, sysinfo, csig)
        unlockdir(directory); res },
      { unlockdir_fail(directory) }
    )
  }

  //no locking here. this could corrupt file if locking not done before!!!
  def rename_lemmas_files_nolock(newbase:Lemmabase,renaming: List[(String,String)]) = {
    // Applies each (old, new) pair in order to the accumulated base, which must already hold the
    // renamed entries, since get_lemma looks up the new name. Old file names are rebuilt from the
    // old name plus suffix, e.g. old "a" gives "a" followed by proof_string, the same scheme
    // rename_lemma_base uses.
    renaming.foldLeft(newbase){case (ba,(old,newvar)) =>
     //We only need to rename the filenames if the proof exists....
     val new_linfo = ba.thelemmas.get_lemma(newvar)
     if(new_linfo.proofexistsp) {
       val dir = ba.lemmadir.truename
       val old_file_name = lformat("~A~A~A",dir,old,proof_string)
       val new_file_name = lformat("~A~A",dir,new_linfo.prooffilename)
       kiv.gui.file.rename_til_ok(old_file_name, new_file_name)

       val old_info_name =  lformat("~A~A~A",dir,old,proof_info_string)
       val new_info_name =  lformat("~A~A",dir,new_linfo.infofilename)
       kiv.gui.file.rename_til_ok(old_info_name, new_info_name)
     }
     // Runs for every pair, whether or not the lemma's own proof files existed, with the default
     // system info.
     val new_base = rename_lemma_in_proofs(old, newvar, ba, Systeminfo.default_sysinfo)
     new_base
    }
  }

  /**
   * The names parameter must list the old name first and the new name second.
   */
  def devinput_rename_lemma_arg_complete(arg: Commandparam, devinfo: Devinfo):Devinfo = {
    val unit_info = devinfo.get_unitinfo()
    val csig = unit_info.unitinfocursig
    var sysinfo = unit_info.unitinfosysinfo
    sysinfo.check_proofstate()
    val base = unit_info.unitinfobase
    val ns = arg.thenamescmdparam
    val old_name = ns(0)
    val new_name = ns(1)
    // The clash check ignores case: renaming "foo" to "Foo" fails because "foo" already exists.
    if (base.thelemmas.lemmanames.map({_.toLowerCase}).contains(new_name.toLowerCase))
      print_warning_fail(lformat("Rename theorem: The name ~A is not new (modulo lower/uppercase)!", new_name))
    val seq_infos = unit_info.unitinfoseqinfo
    //schaun ob gerade aktive proof: wenn ja verwende sysinfo, ansonsten tree_info
    val (cur_renp, used_renp) = if (sysinfo.current_proofp && sysinfo.proofname == old_name) (true, false) else (false, sysinfo.current_proofp && get_tree_lemma_names(seq_infos).contains(old_name))
    dialog_fct.write_status("Renaming the theorem ...")
    val sys_base = rename_lemma(old_name, new_name, base, sysinfo, csig)
    sysinfo = sys_base._1
    var new_base = sys_base._2
    // Sorted again after rename_lemma returns.
    new_base = new_base.sort_lemmas_base(sysinfo.sysoptions)
    sysinfo = if (cur_renp) sysinfo.setProofname (new_name); else sysinfo
    var tree_info = unit_info.unitinfotreeinfo
    val new_tree_info =
      // Goal infos are wrapped in a Proofinfo with no extras only to reuse
      // rename_lemma_in_proofinfo, then unwrapped again.
      if (used_renp) Treeinfo(rename_lemma_in_tree(old_name, new_name, tree_info.treeinfotree),
                              rename_lemma_in_proofinfo(old_name, new_name, Proofinfo(tree_info.treeinfoinfos, List())).proofgoalinfos);
      else tree_info
    tree_info = new_tree_info

    // With the final base in place, derived state is rebuilt: lemma hierarchy, simplifier data
    // (predicate logic only), context rewriting and dynamic lemma rules, the last two comparing
    // the old and new base.
    sysinfo = sysinfo.compute_lemma_hierarchy_sysinfo(new_base)
    sysinfo = if (sysinfo.is_predlogicpt) sysinfo.adjust_local_sysinfo_simpstuff(new_base, devinfo.devinfodvg); else sysinfo;
    sysinfo = sysinfo.adjust_context_rewrite_sysinfo_base(base, new_base)
    sysinfo = gendynrule.adjust_lemma_rules(sysinfo,base,new_base); //if lemma names of lemmas with dynamic rules concerned.
    sysinfo = sysinfo.setBasemodifiedp(true)

    sysinfo.restore_line()

    // Tree info, sysinfo and base are written back into the unit info together before the theorem
    // base is sent to the dialog.
    val devinfo1 = devinfo.put_unitinfo(unit_info.setUnitinfotreeinfo(tree_info).setUnitinfosysinfo(sysinfo).setUnitinfobase(new_base))
    devinfo1.dlg_send_current_theorembase();
    devinfo1
  }

  /**
   * Shows the old lemma's description and the existing names (format_names with 5), then reads a
   * name that check_name validates against the existing names.
   */
  def input_rename_lemma_new_name(old_name:String, sysinfo:Systeminfo, base:Lemmabase) = {
    val str1 = iofunctions.print_one_linfo_string(old_name, sysinfo.sysdatas.provedstatelocks, sysinfo.is_predlogicpt, base)
    val ex_ns = base.thelemmas.map{ x=>x.lemmaname }
    val str2 = iofunctions.format_names(5, ex_ns)
    val lbl=lformat(
      "The theorem to rename is ~2%~A~2%Existing theorems are:~2%~A~2%~\n                              Enter a new name for the theorem.",
      str1,str2)
    val new_name = outputfunctions.read_new_name_check ("Lemmaname", lbl, ex_ns)({(str,all_names) => check_name(str, all_names)})
    new_name
  }

  def devinput_rename_lemma_arg(arg: Commandparam, devinfo: Devinfo):Devinfo = {
    val unit_info = devinfo.get_unitinfo()
    val sysinfo = unit_info.unitinfosysinfo
    sysinfo.check_proofstate()
    val base = unit_info.unitinfobase
    // A single name argument gives only the old name and the new one is asked for interactively;
    // otherwise the names list supplies both.
    val contextp = arg.namecmdparamp
    val old_name = if (contextp) arg.thenamecmdparam else arg.thenamescmdparam(0)
    val new_name = if (contextp) input_rename_lemma_new_name(old_name, sysinfo, base) else arg.thenamescmdparam(1)
    devinput_rename_lemma_arg_complete(Namescmdparam(List(old_name, new_name)), devinfo)

  }

  def devinput_rename_lemma(devinfo: Devinfo):Devinfo = {
    val unit_info = devinfo.get_unitinfo()
    val sysinfo = unit_info.unitinfosysinfo
    val base = unit_info.unitinfobase
    sysinfo.check_proofstate()
    // Name, goal and comment triples offered for selection; the first result of read_lemmaname is
    // ignored.
    val tris = base.thelemmas.map({ x=>(x.lemmaname, x.lemmagoal, x.lemmacomment)})
    val (_, old_name) = iofunctions.read_lemmaname("Choose one of the following theorems.", tris, sysinfo.is_predlogicpt)
    val new_name = input_rename_lemma_new_name(old_name, sysinfo, base)
    devinput_rename_lemma_arg_complete(Namescmdparam(List(old_name, new_name)), devinfo)

  }

}

trait RenameComment {
  this: Comment  =>

  /**
   * Only valid on a Cosicomment: it is rebuilt with the same text, info and trees but the new
   * history; any other comment kind aborts.
   */
  def replace_history_in_cosicomment(new_history:History): Comment = {
     if (cosicommentp) Cosicomment(comtext,new_history,cominfo,comtreesp,comtrees)
     else print_error_anyfail("replace-history-in-cosicomment: cosicomment expected")
  }


  /**
   * Each fail inside the block makes orl return this unchanged: "normalize" text comments,
   * histories of rules other than the three insert rules, other argument kinds, and arguments that
   * name a different lemma. For example, an "insert lemma" history with Lemmaarg("a", s), renamed
   * from "a" to "b", becomes Lemmaarg("b", s).
   */
  def rename_lemma_in_comment(old_lemmaname: String, new_lemmaname: String) : Comment = orl({

    if (textp) {
      if (string == "normalize") fail
      else print_error_anyfail("rename-lemma-in-tree (1): error")
    }
    else {
      val hist = comhist
      val hist_rule_args = hist.histrulearg
      val newhistruleargs =
      if (List("insert lemma", "insert elim lemma", "insert rewrite lemma").contains(hist.histrulename)) {
          // Three argument forms are handled, each keeping its other fields (substitution list,
          // boolean) and replacing only the lemma name.
          if (hist_rule_args.x0lemmaargp) {
            if (hist_rule_args.xlemmaargname != old_lemmaname) fail
            else hist_rule_args.setXlemmaargname(new_lemmaname)
          }
        else if (hist_rule_args.lemmaargp) {
          if (hist_rule_args.lemmanamearg != old_lemmaname) fail
          else Lemmaarg(new_lemmaname, hist_rule_args.substlistarg)
        }
        else if (hist_rule_args.crewriteargp) {
          if (hist_rule_args.thenamearg != old_lemmaname) fail
          else Crewritearg(new_lemmaname, hist_rule_args.boolarg, hist_rule_args.thesubstlist)
        } else fail
      }
      else fail
      val new_history = hist.setHistrulearg(newhistruleargs)

      // The updated history goes back in through replace_history_in_cosicomment, so a
      // non-Cosicomment reaching this point is reported as an error.
      replace_history_in_cosicomment(new_history)
    }

  }, this)
}
