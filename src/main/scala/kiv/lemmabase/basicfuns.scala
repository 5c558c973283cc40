package kiv.lemmabase

import java.io.File
import java.nio.file.Files
import scala.jdk.CollectionConverters._
import kiv.fileio.{Directory, NewLoad, NewSave, globalfiledirnames}
import kiv.gui.dialog_fct
import kiv.printer.prettyprint.lformat
import kiv.proof.{Proofinfo, Tree}
import kiv.signature.Currentsig

/** Loading the files of theorem bases and proofs, and the locks of lemma directories. */
object basicfuns {
  private def lockfile(dir : Directory) = new File(kiv.fileio.file.true_filename(dir.truename + globalfiledirnames.directory_lock))
  private def lockedlemmasfile(dir : Directory) = new File(kiv.fileio.file.true_filename(dir.truename + globalfiledirnames.lemma_lock))

  /** Locks the directory, waiting while another process holds the lock. */
  def lockdir_wait(dir : Directory) : Unit =
    while (!lockfile(dir).createNewFile()) Thread.sleep(200)
  def unlockdir(dir : Directory) : Unit = lockfile(dir).delete()
  /** Unlocks the directory and fails. */
  def unlockdir_fail(dir : Directory) : Nothing = { unlockdir(dir); kiv.util.basicfuns.fail() }

  /** The names of the lemmas locked in the directory, one a line in its file. */
  def loadlockedlemmas(dir : Directory) : List[String] = {
    val f = lockedlemmasfile(dir)
    if (f.exists) Files.readAllLines(f.toPath).asScala.toList.filter(_.nonEmpty) else Nil
  }
  def savelockedlemmas(names : List[String], dir : Directory) : Unit =
    Files.write(lockedlemmasfile(dir).toPath, names.asJava)

  /** Loads a saved object of the class, asking whether to try again if that fails. */
  private def load_til_ok[A](what : String, file_name : String, optcsig : Option[Currentsig], cls : Class[A]) : A =
    try cls.cast(NewLoad(file_name, optcsig))
    catch { case e : Exception =>
      if (dialog_fct.confirm(lformat("I can't load the ~A from ~%~A~2%~A~2%Try again?", what, file_name, e)))
        load_til_ok(what, file_name, optcsig, cls)
      else kiv.util.basicfuns.fail()
    }

  def load_tree_til_ok(optcsig : Option[Currentsig], file_name : String) : Tree =
    load_til_ok("proof", file_name, optcsig, classOf[Tree])
  def load_proofinfo_til_ok(optcsig : Option[Currentsig], file_name : String) : Proofinfo =
    load_til_ok("proof infos", file_name, optcsig, classOf[Proofinfo])

  /** Saves the object (sharing equal parts), asking whether to try again if that fails. */
  private def save_til_ok(what : String, obj : Any, file_name : String) : Unit =
    try NewSave(obj, file_name, true)
    catch { case e : Exception =>
      if (dialog_fct.confirm(lformat("I can't save the ~A to ~%~A~2%~A~2%Try again?", what, file_name, e)))
        save_til_ok(what, obj, file_name)
      else kiv.util.basicfuns.fail()
    }
  def save_tree_til_ok(tree : Tree, file_name : String) : Unit = save_til_ok("proof", tree, file_name)
  def save_proofinfo_til_ok(info : Proofinfo, file_name : String) : Unit = save_til_ok("proof infos", info, file_name)

  /** Loads the theorem base in the lemma directory, without locking or asking. */
  def load_lemmabase_no_fuss(dir : Directory) : Lemmabase =
    NewLoad(dir.truename + globalfiledirnames.global_lemma_filename, None).asInstanceOf[Lemmabase].copy(lemmadir = dir)

  /**
   * Loads the theorem base in the lemma directory (locking the directory meanwhile if lockp),
   * saying why it is loaded when that fails.
   */
  def load_dl_lemmabase_til_ok_why(dir : Directory, optcsig : Option[Currentsig], lockp : Boolean, why : String) : Lemmabase = {
    if (lockp) lockdir_wait(dir)
    try load_til_ok(lformat("theorem base (~A)", why), dir.truename + globalfiledirnames.global_lemma_filename,
                    optcsig, classOf[Lemmabase]).copy(lemmadir = dir)
    finally if (lockp) unlockdir(dir)
  }
}
