package kiv.lemmabase

import kiv.fileio.Directory
import kiv.gui.dialog_fct.write_status
import kiv.printer.prettyprint.lformat
import kiv.proof.Proofinfo

trait SaveLemmasLemmainfo {self: Lemmainfo =>
  /* save_one_proof_info saves the proof info if one of the flags
     savetreep or saveinfosp is set.
     save_one_proof saves the proof tree if savetreep is set. */

  def save_one_proof_info(directory : Directory) =
  {val filename = lformat("~A~A", directory.truename, infofilename)
   /* if any of the flags are true, we save all the lemmainfo apart from the proof. */
   var save_info = new Proofinfo(lemmaproofinfo.proofgoalinfos.map (x=> x.comment_info),lemmaproofinfo.proofextras)
   
   /* When proofinfo is saved, only comments are saved from the proof goals */
   if(savetreep || saveinfosp){
     basicfuns.save_proofinfo_til_ok (save_info, filename)}
  }
  
  /**
   * Nothing is written unless savetreep is set, even when saveinfosp is set.
   */
  def save_one_proof (directory : Directory) =
  {if (savetreep)
     {val filename = lformat("~A~A", directory.truename, prooffilename)
      write_status(lformat("saving proof for ~A.", lemmaname))
      basicfuns.save_tree_til_ok(lemmaproof, filename)
     }
  }
}
