package kiv.lemmabase

import kiv.fileio.{NewSave, globalfiledirnames}
import kiv.fileio.file.file_existsp
import kiv.printer.prettyprint.lformat
import kiv.signature.Currentsig

trait SaveLemmasLemmabase {
  this: Lemmabase =>

  /**
   * Writes the proofs and proof infos marked for saving, and those of the named lemmas that are
   * loaded, then the base itself if it changed. With keepoldversionp a proof or info file about to
   * be overwritten is kept as an old version (the next number appended). No lock is taken here.
   */
  def save_lemmas_intern(names : List[String], keepoldversionp : Boolean, csig : Currentsig) : Lemmabase = {
    val dir = lemmadir.truename
    val linfos = thelemmas.map(l =>
      if (names.contains(l.lemmaname)) l.setSavetreep(l.savetreep || l.proofstoredp).setSaveinfosp(l.saveinfosp || l.infosstoredp)
      else l)
    val tosave = linfos.filter(l => l.savetreep || l.saveinfosp)
    tosave.foreach { l =>
      if (keepoldversionp) {
        val n = lemmainfofct.existing_old_versions(l.lemmaname, lemmadir).length + 1
        for (f <- List(l.prooffilename, l.infofilename) if file_existsp(dir + f))
          kiv.gui.file.rename_til_ok(dir + f, lformat("~A~A.~A", dir, f, n))
      }
      l.save_one_proof(lemmadir)
      l.save_one_proof_info(lemmadir)
    }
    val saved = copy(thelemmas = linfos.map(_.setSavetreep(false).setSaveinfosp(false)),
                     savelemmasp = false, addedlemmas = Nil, modifiedlemmas = Nil)
    if (savelemmasp || tosave.nonEmpty)
      NewSave(saved.remove_trees_from_base, dir + globalfiledirnames.global_lemma_filename, true)
    saved
  }
}
