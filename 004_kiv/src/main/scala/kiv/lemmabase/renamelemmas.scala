/*
 * Renames a lemma in a lemma base and updates everything that refers to it: the saved list of
 * locked lemmas, the proved-state locks, the proof and proof-info files, and the proof trees and
 * goal infos of lemmas whose proofs use it. rename_lemma takes the directory lock, rewrites the
 * locked-lemma list and runs rename_lemma_intern. That function reloads the base, renames the
 * entry and its files, then calls rename_lemma_in_proofs and saves. rename_lemma_in_proofs loads
 * missing trees and infos with load_all_proofs_in_list, then rewrites each affected proof through
 * rename_in_lemmainfo, which uses rename_lemma_in_tree and rename_lemma_in_proofinfo.
 * rename_lemmas_files_nolock does the file and proof part for a list of renamings without taking
 * the lock, and input_rename_lemma_new_name asks the user for the new name.
 */
package kiv.lemmabase

import kiv.fileio.globalfiledirnames._
import kiv.gui.file.rename_til_ok
import kiv.gui.iofunctions.{print_one_linfo_string, format_names}
import kiv.gui.outputfunctions.read_new_name_check
import kiv.proof._
import kiv.proof.treeconstrs._
import kiv.kivstate.Systeminfo
import kiv.kivstate.Systeminfo.default_sysinfo
import kiv.signature.Currentsig
import kiv.printer.prettyprint.lformat
import kiv.util.primitive._
import kiv.util.basicfuns.{fail, print_error_anyfail, orl}
import kiv.util.string.check_name
import kiv.lemmabase.basicfuns.{load_tree_til_ok, load_proofinfo_til_ok, lockdir_wait, loadlockedlemmas, savelockedlemmas, unlockdir, unlockdir_fail}
import LemmainfoList._


object renamelemmas {

//renaming of lemmas

//new locked list where the old-name is replaced by the new name.
def   rename_lemma_provedstatelocks [A , B] (old_name : A , new_name : A , locks : List [(A , B)]) : List [(A , B)]  = 
  {
    (locks map (((x : (A , B)) => (old_name == (x . _1)) match  {
                                   // Every pair whose key equals old_name is renamed, duplicates
                                   // included, and its second component is kept; e.g. old "a", new
                                   // "b" and [("a",1),("c",2)] give [("b",1),("c",2)].
                                   case true => (new_name , x . _2)
                                   case false => x
                                 })))
  }

//renaming the lemmaname in the comments of the proof tree
def   rename_lemma_in_tree (old_lemmaname : String , new_lemmaname : String , tree : kiv.proof.Tree) : kiv.proof.Tree = 
  (tree . seqp) match  {
    // A tree with seqp true is returned as it is, so the recursion stops there without touching
    // any comment.
    case true => tree
    case false => {
                    // Subtrees are renamed first, depth-first, so the node rebuilt below gets
                    // children that are already renamed.
                    val nsubtrees = ((tree . subtr) map (subtr => rename_lemma_in_tree(old_lemmaname,
                                                                                       new_lemmaname,
                                                                                       subtr)))
                    // At each node only the comment carries the lemma name;
                    // rename_lemma_in_comment produces the new comment.
                    val newcom = (tree . comment . rename_lemma_in_comment(old_lemmaname,
                                                                           new_lemmaname))
                    // The node is rebuilt with the same constructor kind, keeping its conclusion
                    // and, for Ttree and Btree, its valttree or valbtree, so only the subtrees and
                    // the comment change.
                    tree match  {
                      case e : kiv.proof.Ttree => mkttree((e . concl_2) , nsubtrees , (e . valttree) , newcom)
                      case e : kiv.proof.Vtree => mkvtree((e . concl_2) , nsubtrees , newcom)
                      case e : kiv.proof.Btree => mkbtree((e . concl_2) , nsubtrees , (e . valbtree) , newcom)
                      // Any other Tree subclass is reported as an error instead of being passed
                      // through.
                      case _ => print_error_anyfail("rename-lemma-in-tree: unknown tree type")
                    }
                  }
  }


// renaming a reference to a lemma in proofinfo.
def   rename_lemma_in_proofinfo (old_lemmaname : String , new_lemmaname : String , proofinfo : Proofinfo) : Proofinfo = 
  {
    // Three parallel lists are built from the goal infos, all in the same order and of the same
    // length, so map2 and map3 below pair up the entries of one goal.
    val goalinfos = proofinfo . proofgoalinfos
    val goaltypes = (goalinfos map (_ . goaltype))
    // Only goals whose goaltype is Lemmagoaltype are candidates; for all other goals both the type
    // info and the goal info stay unchanged.
    val lemmagoaltypep_list = (goaltypes map (_ == Lemmagoaltype))
    val goaltypeinfos = (goalinfos map (_ . goaltypeinfo))
    // For a candidate the guards are tried in order and the first whose kind test holds decides;
    // if that info's thelemmagtinfo differs from the old name, the info is returned unchanged and
    // no later guard is tried.
    val new_goaltypeinfos = map2((lemmagoaltypep : Boolean , goaltype_info : Goaltypeinfo) => lemmagoaltypep match  {
                                                                       // Example: a Lemmagoaltype goal holding
                                                                       // Lemmagoaltypeinfo("foo"), with old name "foo" and
                                                                       // new name "bar", becomes Lemmagoaltypeinfo("bar");
                                                                       // if it holds "baz" instead, it stays as it is.
                                                                       case true if goaltype_info . lemmagoaltypeinfop => old_lemmaname == (goaltype_info . thelemmagtinfo) match  {
                                                                                                                                            case true => (new  Lemmagoaltypeinfo(new_lemmaname))
                                                                                                                                            case false => goaltype_info
                                                                                                                                          }
                                                                       case true if goaltype_info . localsimptypeinfop => old_lemmaname == (goaltype_info . thelemmagtinfo) match  {
                                                                                                                                           case true => (new  Localsimptypeinfo(new_lemmaname))
                                                                                                                                           case false => goaltype_info
                                                                                                                                         }
                                                                       case true if goaltype_info . localforwardtypeinfop => old_lemmaname == (goaltype_info . thelemmagtinfo) match  {
                                                                                                                                               case true => (new  Localforwardtypeinfo(new_lemmaname))
                                                                                                                                               case false => goaltype_info
                                                                                                                                             }
                                                                       case true if goaltype_info . localelimtypeinfop => old_lemmaname == (goaltype_info . thelemmagtinfo) match  {
                                                                                                                                           case true => (new  Localelimtypeinfo(new_lemmaname))
                                                                                                                                           case false => goaltype_info
                                                                                                                                         }
                                                                       case true if goaltype_info . localdecltypeinfop => old_lemmaname == (goaltype_info . thelemmagtinfo) match  {
                                                                                                                                           // Kinds with an extra field keep that field: the
                                                                                                                                           // declaration, generator or less-predicate stored in
                                                                                                                                           // the old info is passed on to the new one.
                                                                                                                                           case true => (new  Localdecltypeinfo(new_lemmaname , (goaltype_info . theuseddecl)))
                                                                                                                                           case false => goaltype_info
                                                                                                                                         }
                                                                       case true if goaltype_info . localgentypeinfop => old_lemmaname == (goaltype_info . thelemmagtinfo) match  {
                                                                                                                                          case true => (new  Localgentypeinfo(new_lemmaname , (goaltype_info . theusedgen)))
                                                                                                                                          case false => goaltype_info
                                                                                                                                        }
                                                                       case true if goaltype_info . locallessprdtypeinfop => old_lemmaname == (goaltype_info . thelemmagtinfo) match  {
                                                                                                                                               case true => (new  Locallessprdtypeinfo(new_lemmaname , (goaltype_info . theusedlessprd)))
                                                                                                                                               case false => goaltype_info
                                                                                                                                             }
                                                                       // Non-candidates and candidate infos of any other
                                                                       // kind fall through to here unchanged.
                                                                       case _ => goaltype_info
                                                                     },
                                                      lemmagoaltypep_list,
                                                      goaltypeinfos)
    // setGoaltypeinfo is applied only to candidate goals; non-candidates keep their original
    // Goalinfo object.
    val new_goalinfos = map3((lemmagoaltypep : Boolean , new_goaltypeinfo : Goaltypeinfo , goalinfo : Goalinfo) => lemmagoaltypep match  {
                                                                                 case true => (goalinfo setGoaltypeinfo new_goaltypeinfo)
                                                                                 case false => goalinfo
                                                                               },
                             lemmagoaltypep_list,
                             new_goaltypeinfos,
                             goalinfos)
    // The proof extras are carried over unchanged; only the goal infos are replaced.
    val new_proofinfo = (new  Proofinfo(new_goalinfos , proofinfo . proofextras))
    new_proofinfo
  }


//loads proof tree and proof infos of the named lemmas where they are not yet stored
def   load_all_proofs_in_list (proof_names : List [String] , load_fun : (Option [Currentsig] , String) => kiv.proof.Tree , base : Lemmabase) : Lemmabase = 
  {
    // Files are addressed as the directory's truename followed by the file name from the lemma
    // info, joined with lformat.
    val lem_dir = ((base . lemmadir) . truename)
    val linfos = (base . thelemmas)
    // Lemmas not named in proof_names are kept as they are; a name in proof_names with no matching
    // lemma has no effect.
    val new_linfos = (linfos map (x => proof_names contains (x . lemmaname) match  {
                                        case true => 
                                          {
                                            // The tree is loaded only when it is not yet stored
                                            // and a proof exists; a lemma without a proof passes
                                            // through unchanged.
                                            val linfo1 = x . proofstoredp match  {
                                                           case true => x
                                                           case false => x . proofexistsp match  {
                                                                           // load_fun is called with no signature and the full
                                                                           // path; rename_lemma_in_proofs passes a wrapper
                                                                           // around load_tree_til_ok.
                                                                           case true => (x set_proof_in_lemmainfo load_fun(None ,
                                                                                                                           lformat("~A~A" ,
                                                                                                                                   lem_dir ,
                                                                                                                                   (x . prooffilename))))
                                                                           case false => x
                                                                         }
                                                         }
                                            // The info check runs on linfo1, after the tree step,
                                            // so both parts end up in memory for
                                            // rename_in_lemmainfo, which reads both.
                                            val linfo2 = linfo1 . infosstoredp match  {
                                                           case true => linfo1
                                                           case false => linfo1 . proofexistsp match  {
                                                                           // Unlike the tree, the info is always loaded with
                                                                           // load_proofinfo_til_ok and not through load_fun.
                                                                           case true => linfo1 set_proofinfo_in_lemmainfo(load_proofinfo_til_ok(None ,
                                                                                                                                                lformat("~A~A" ,
                                                                                                                                                        lem_dir ,
                                                                                                                                                        (x . infofilename))))
                                                                           case false => linfo1
                                                                         }
                                                         }
                                            linfo2
                                          }
                                        case false => x
                                      }))
    (base setThelemmas new_linfos)
  }


// rename a lemma in lemmainfo
def   rename_in_lemmainfo (linfo : Lemmainfo , old_lemmaname : String , new_lemmaname : String) : Lemmainfo = 
  {
    // Needs the proof tree and proof info already in the lemma info; load_all_proofs_in_list
    // arranges that for the lemmas rename_lemma_in_proofs hands on to this function.
    val new_linfo1 = (linfo set_proof_in_lemmainfo rename_lemma_in_tree(old_lemmaname ,
                                                                        new_lemmaname ,
                                                                        (linfo . lemmaproof)))
    val new_linfo2 = (new_linfo1 set_proofinfo_in_lemmainfo rename_lemma_in_proofinfo(old_lemmaname ,
                                                                                      new_lemmaname ,
                                                                                      (new_linfo1 . lemmaproofinfo)))
    // Both save flags are set, so the rewritten tree and info are written out when the base is
    // saved, even if nothing in them referred to the old name.
    val new_linfo3 = (new_linfo2 setSaveinfosp true)
    val new_linfo4 = (new_linfo3 setSavetreep true)
    new_linfo4
  }


//replace used lemma by new_lemmaname in all lemmas in proofs_to_rename in lemmainfos
def   rename_in_lemmainfos (lemmainfos : List [Lemmainfo] , proofs_to_rename : List [String] , old_lemmaname : String , new_lemmaname : String) : List [Lemmainfo] = 
  (lemmainfos map (lemmainfo => proofs_to_rename contains (lemmainfo . lemmaname) match  {
                                    // Membership is tested by lemma name; lemmas outside the list
                                    // are returned unchanged and the list order is kept.
                                    case true => rename_in_lemmainfo(lemmainfo , old_lemmaname , new_lemmaname)
                                    case false => lemmainfo
                                  }))

// rename references to lemma in lemma-base
def   rename_lemma_in_proofs [A] (old_lemmaname : String , new_lemmaname : String , base : Lemmabase , sysinfo : A) : Lemmabase = 
  {
    // Collects the names of lemmas whose usedlemmas contain new_lemmaname and that have a proof;
    // all other lemmas take the fail branch and are left out of proofs_to_rename.
    val proofs_to_rename = mapremove((lemmainfo : Lemmainfo) => ((lemmainfo . usedlemmas contains new_lemmaname) && lemmainfo . proofexistsp) match  {
                                                                  case true => lemmainfo . lemmaname
                                                                  case false => fail
                                                                })(base . thelemmas)
    // Trees and infos are loaded for exactly these lemmas before any rewriting, since the rename
    // needs both in memory.
    val new_base = load_all_proofs_in_list(proofs_to_rename ,
                                           (optcsig : Option [Currentsig] , file_name : String) => load_tree_til_ok(optcsig ,
                                                                                                                    file_name) ,
                                           base)
    val lemmainfos = (new_base . thelemmas)
    val ren_lemmainfos = rename_in_lemmainfos(lemmainfos ,
                                              proofs_to_rename ,
                                              old_lemmaname ,
                                              new_lemmaname)
    val new_base0 = (new_base setThelemmas ren_lemmainfos)
    // The base is flagged for saving, and the rewritten lemmas are added to modifiedlemmas, so a
    // later save writes them out.
    val new_base1 = (new_base0 setSavelemmasp true)
    val new_base2 = (new_base1 setModifiedlemmas (detunion(new_base0 . modifiedlemmas ,
                                                           proofs_to_rename)))
    new_base2
  }


// renames the lemma in the base, in its files and in all proofs using it
def   rename_lemma_intern (old_name : String , new_name : String , base : Lemmabase , sysinfo : Systeminfo , csig : Currentsig) : Tuple2 [Systeminfo , Lemmabase] = 
  {
    // The base is reloaded first if needed, and every later step starts from this base1 rather
    // than from the argument.
    val base1 = ((base reload_base_if_necessary None) _2)
    val datas = (sysinfo . sysdatas)
    val dir = (datas . moduledirectory)
    // rename_lemma_base renames the entry itself. rename_lemma_files then gets both the old base1
    // and the renamed new_base and returns a pair of the updated base and the new proved-state
    // locks.
    val new_base = (base1 rename_lemma_base(old_name , new_name , sysinfo))
    val base_locks = (base1 rename_lemma_files(old_name , new_name , new_base , dir))
    // Proof references are rewritten on the base returned by rename_lemma_files. The result is
    // saved with save_lemmas_intern, passing the keepoldversionp option.
    val new_base0 = rename_lemma_in_proofs(old_name , new_name , base_locks . _1 , sysinfo)
    val new_base1 = (new_base0 save_lemmas_intern(Nil ,
                                                  (sysinfo . sysoptions . keepoldversionp) ,
                                                  csig))
    val new_locks = base_locks . _2
    val locks = new_locks
    // The locks from rename_lemma_files replace provedstatelocks in a new Systeminfo, which is
    // returned together with the saved base.
    val new_datas = (datas setProvedstatelocks locks)
    val new_sysinfo = (sysinfo setSysdatas new_datas)
    (new_sysinfo , new_base1)
  }


// renames the lemma while the lemma directory is locked
def   rename_lemma (old_name : String , new_name : String , base : Lemmabase , sysinfo : Systeminfo , csig : Currentsig) : Tuple2 [Systeminfo , Lemmabase] = 
  {
    val directory = (base . lemmadir)
    // lockdir_wait returns only once the lemma directory lock is held, so the locked-lemma list
    // below is read and rewritten under the lock.
    lockdir_wait(directory)
    val old_locks = loadlockedlemmas(directory)
    // Each occurrence of old_name in the locked-lemma list is replaced by new_name; e.g.
    // ["a","c","a"] with a renamed to b gives ["b","c","b"]. The list is saved before the rename
    // itself runs.
    val new_locks = (old_locks map (x => x == old_name match  {
                                            case true => new_name
                                            case false => x
                                          }))
    savelockedlemmas(new_locks , directory)
    // When the first block completes, the directory is unlocked and the result is returned; the
    // second block, which calls unlockdir_fail on the directory, is orl's alternative when the
    // first one fails.
    orl({
          val res = rename_lemma_intern(old_name , new_name , base , sysinfo , csig)
          unlockdir(directory)
          res
        })({
             unlockdir_fail(directory)
           })
  }


// renames the proof files of the renamed lemmas and the references in the proofs, without locking
def   rename_lemmas_files_nolock (newbase : Lemmabase , renaming : List [Tuple2 [String , String]]) : Lemmabase = 
  // Renamings are applied left to right, each on the base produced by the previous one, so a later
  // pair sees the files and proofs already updated.
  renaming.foldLeft(newbase)({
                               case (ba , (old , newvar)) => 
                               {
                                 // The lemma is looked up under its new name, so the base must
                                 // already hold the renamed entry; its prooffilename and
                                 // infofilename give the target file names.
                                 val new_linfo = ((ba . thelemmas) get_lemma newvar)
                                 // Files are moved only when a proof exists; otherwise only the
                                 // references in other proofs are updated below.
                                 if ((new_linfo . proofexistsp)) 
                                   {
                                     val dir = ((ba . lemmadir) . truename)
                                     // Source names are built from the old name plus proof_string
                                     // or proof_info_string, and target names come from the lemma
                                     // info; both start with the directory's truename.
                                     val old_file_name = lformat("~A~A~A" ,
                                                                 dir ,
                                                                 old ,
                                                                 proof_string)
                                     val new_file_name = lformat("~A~A" , dir , (new_linfo . prooffilename))
                                     rename_til_ok(old_file_name , new_file_name)
                                     val old_info_name = lformat("~A~A~A" ,
                                                                 dir ,
                                                                 old ,
                                                                 proof_info_string)
                                     val new_info_name = lformat("~A~A" , dir , (new_linfo . infofilename))
                                     rename_til_ok(old_info_name , new_info_name)
                                   }
                                 else 
                                   {
                                     ()
                                   }
                                 // References in other proofs are rewritten with default_sysinfo
                                 // as the system info, so this path needs no Systeminfo from its
                                 // caller.
                                 val new_base = rename_lemma_in_proofs(old ,
                                                                       newvar ,
                                                                       ba ,
                                                                       default_sysinfo())
                                 new_base
                               }
                             })


/**
 * Shows the lemma to rename and all existing lemma names, then reads a new name from the user.
 * check_name tests each candidate against the existing names, and the name that passes is
 * returned.
 */
def   input_rename_lemma_new_name (old_name : String , sysinfo : Systeminfo , base : Lemmabase) : String = 
  {
    // str1 describes the lemma, using the proved-state locks and is_specpt from sysinfo.
    val str1 = print_one_linfo_string(old_name ,
                                      (sysinfo . sysdatas . provedstatelocks) ,
                                      (sysinfo . is_specpt) ,
                                      base)
    // The names of all lemmas in the base are both shown to the user and used as the set that
    // check_name compares against.
    val ex_ns = ((base . thelemmas) map (x => x . lemmaname))
    val str2 = format_names(5 , ex_ns)
    val lbl = lformat("The theorem to rename is ~2%~A~2%Existing theorems are:~2%~A~2%~\n                              Enter a new name for the theorem." ,
                      str1 ,
                      str2)
    read_new_name_check("Lemmaname" , lbl , ex_ns) {
      case (str , all_names) => 
      check_name(str , all_names)
    }
  }


}
