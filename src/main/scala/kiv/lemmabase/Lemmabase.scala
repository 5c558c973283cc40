package kiv.lemmabase

import kiv.expr.Op
import kiv.fileio.{Directory, LoadFctLemmabase}
import kiv.heuristic.CutFctLemmabase
import kiv.java.BaseLemmabase
import kiv.kivstate.{Options, Systeminfo}
import kiv.spec.{Gen, Theorem}
import kiv.printer.prettyprint.lformat
import kiv.util.KivType
import kiv.util.primitive.{detdifference, detunion}

/** Extra information kept with a theorem base. */
abstract class Extralemmabase extends KivType {
  def extralemmabasejavainfop = false
  def extralemmabasejavainfotype : String = throw new kiv.basic.Typeerror(List(simpleClassName + ".extralemmabasejavainfotype undefined"))
  def extralemmabasejavainfodate : Long = throw new kiv.basic.Typeerror(List(simpleClassName + ".extralemmabasejavainfodate undefined"))
  /** Adds this to the list, replacing the entry of the same kind. */
  def merge_javaextralemmabase_h(li : List[Extralemmabase]) : List[Extralemmabase] =
    if (extralemmabasejavainfop)
      this :: li.filterNot(e => e.extralemmabasejavainfop && e.extralemmabasejavainfotype == extralemmabasejavainfotype)
    else this :: li.filterNot(_ == this)
}
case object Noextralemmabase extends Extralemmabase { def Noextralemmabase = this }

/**
 * The theorem base of a unit: the version of its format, its lemmas, the directory of the proofs, extra infos, whether it must
 * be saved, the lemmas added and the lemmas whose proofs were changed since it was last saved, and
 * the lemmas it holds locked.
 */
/** The version of the format of a theorem base. */
case class Lemmaversion(theversion : Int) extends KivType

case class Lemmabase(lemmaversion : Lemmaversion, thelemmas : List[Lemmainfo], lemmadir : Directory,
                     extralemmabases : List[Extralemmabase],
                     savelemmasp : Boolean, addedlemmas : List[String], modifiedlemmas : List[String],
                     lockedlemmas : List[String])
  extends KivType with SpeclemmabasesFctLemmabase with RenameLemmabase with LoadFctLemmabase
  with CutFctLemmabase with BaseLemmabase with ApplyMappingLemmabase with SaveLemmasLemmabase {
  def setThelemmas(linfos : List[Lemmainfo]) : Lemmabase = copy(thelemmas = linfos)
  def setAddedlemmas(names : List[String]) : Lemmabase = copy(addedlemmas = names)
  def setModifiedlemmas(names : List[String]) : Lemmabase = copy(modifiedlemmas = names)
  def setSavelemmasp(b : Boolean) : Lemmabase = copy(savelemmasp = b)
  def setExtralemmabases(li : List[Extralemmabase]) : Lemmabase = copy(extralemmabases = li)

  def theseqlemmas : List[Lemmainfo] = thelemmas.filter(_.lemmagoal.seqgoalp)
  def thedecllemmas : List[Lemmainfo] = thelemmas.filter(_.lemmagoal.declgoalp)
  /** The well-founded order predicates the base holds lemmas for. */
  def get_lprds_from_base : List[Op] = thelemmas.filter(_.lemmagoal.noethgoalp).map(_.lemmagoal.goalnoeth).filter(_.prdp)
  /**
   * The simplifier rules of the base under the configuration: with "simp add f ..." the lemmas
   * with one of the features simp, f ...; else the simplifier rules unless hide, without the hidden
   * ones. "simp delete f ..." drops the lemmas with one of those features.
   */
  def get_simprules_base_config(configs : List[(String, List[List[String]])], hide : Boolean, hidden : List[String]) : List[Lemmainfo] = {
    val entries = kiv.util.basicfuns.orl(() => kiv.kivstate.configfct.get_config_simp(configs), () => List[List[String]]())
    def features(kind : String) = entries.find(c => c.length > 2 && c.head == "simp" && c(1) == kind).map(_.drop(2)).getOrElse(Nil)
    val (add, del) = (features("add"), features("delete"))
    val linfos =
      if (add.nonEmpty) theseqlemmas.filter(l => l.linfo_features.exists(("simp" :: add).contains))
      else if (hide) Nil
      else theseqlemmas.filter(l => l.is_simprule && !hidden.contains(l.lemmaname))
    linfos.filter(l => l.linfo_features.forall(f => !del.contains(f)))
  }
  /** The size functions (measures for induction) the base holds noetherian goals for. */
  def get_sizefcts : List[Op] = thelemmas.filter(_.lemmagoal.noethgoalp).map(_.lemmagoal.goalnoeth).filterNot(_.prdp)
  /**
   * The base as it is on disk, when this one has no unsaved changes (true with the loaded base),
   * else this base (false).
   */
  def reload_base_if_necessary(optcsig : Option[kiv.signature.Currentsig]) : (Boolean, Lemmabase) =
    if (savelemmasp) (false, this)
    else (true, basicfuns.load_dl_lemmabase_til_ok_why(lemmadir, optcsig, true, "reload"))
  def get_all_gens_from_base : List[Gen] = thelemmas.filter(_.lemmagoal.gengoalp).map(_.lemmagoal.goalgen)
  /** The extra info about the Java file the base was built from; fails if there is none. */
  def get_javafile_javainfo_base : Extralemmabase =
    extralemmabases.find(_.extralemmabasejavainfop).getOrElse(kiv.util.basicfuns.fail())

  /** The base with the goals of its lemmas renamed by the morphism; a sequent's variables are renamed together. */
  def apply_morphism(morph : kiv.spec.Morphism) : Lemmabase = {
    import kiv.spec.{Sortren, Varren}
    val sortrens = morph.symrenlist.collect { case r : Sortren => r }
    val varrens = morph.symrenlist.collect { case r : Varren => r }
    def goal(g : Lemmagoal) : Lemmagoal = g match {
      case Seqgoal(sq) =>
        val fmas = sq.ant ::: sq.suc
        val mo = kiv.spec.Morphism(morph.symrenlist ::: kiv.spec.applymorphism.new_varrenlist(sortrens, varrens, fmas.flatMap(_.vars_expr).distinct))
        Seqgoal(kiv.proof.Seq(sq.ant.map(_.ap_morphism(mo)), sq.suc.map(_.ap_morphism(mo))))
      case Gengoal(gen) => Gengoal(gen.apply_morphism(morph))
      case Noethgoal(op) => Noethgoal(op.ap_morphism_op(morph))
      case Declgoal(d : kiv.prog.Procdeclc) => Declgoal(d.apply_morphism(morph))
      case _ => g
    }
    copy(thelemmas = thelemmas.map(l => l.copy(lemmagoal = goal(l.lemmagoal))))
  }

  def sort_lemmas_base(options : Options) : Lemmabase = copy(thelemmas = thelemmas.sortBy(_.lemmaname))
  /** Drops the loaded proofs and proof infos, which are read again when needed. */
  def remove_trees_from_base : Lemmabase =
    copy(thelemmas = thelemmas.map(_.copy(lemmaproofbag = None, lemmaproofinfobag = None)))
  def lock_some_lemmas_base(names : List[String]) : Lemmabase = copy(lockedlemmas = detunion(lockedlemmas, names))
  def unlock_some_lemmas_base(names : List[String]) : Lemmabase = copy(lockedlemmas = detdifference(lockedlemmas, names))
  /** The lemmas whose names are given no longer serve as forward rules. */
  def del_forward_rules_to_base(names : List[String]) : Lemmabase =
    copy(thelemmas = thelemmas.map(l =>
      if (names.contains(l.lemmaname)) l.setSimpfeatures(l.simpfeatures.filterNot(f => f == "forward" || f == "localforward"))
      else l), savelemmasp = true)

  /** The problems of the base: lemma names that occur twice, and proofs that use each other. */
  def check_lemmabase_only : List[String] = {
    val names = thelemmas.map(_.lemmaname)
    val dups = names.diff(names.distinct).distinct
    val cycle = detectcycle.detect_any_circle_lemmas(thelemmas, thelemmas)
    dups.map(n => lformat("The lemma ~A occurs more than once.", n)) :::
    (if (cycle.isEmpty) Nil else List(lformat("The proofs of the lemmas ~{~A~^, ~} use each other.", cycle)))
  }

  /** Adds lemmas for the theorems, of the given type; logp records their creation in their history. */
  def add_some_theorems(prefix : String, theorems : List[Theorem], lemmatype : Lemmatype, logp : Boolean,
                        sysinfo : Systeminfo) : Lemmabase = {
    var names = thelemmas.map(_.lemmaname)
    val linfos = theorems.zipWithIndex.map { case (th, i) =>
      val name = if (th.theoremname != "") th.theoremname else {
        val n = Iterator.from(i + 1).map(n => prefix + "-" + n).find(n => !names.contains(n)).get
        names = n :: names
        n
      }
      addlemma.create_new_linfo(name, th.theoremseq, th.theoremcomment, lemmatype, th.theoremusedfors, logp)
    }
    copy(thelemmas = thelemmas ::: linfos, addedlemmas = addedlemmas ::: linfos.map(_.lemmaname), savelemmasp = true)
      .sort_lemmas_base(sysinfo.sysoptions)
  }
}

object Lemmabase {
  /** An empty base of the version, without a directory. */
  def default_lemmabase(version : Int) : Lemmabase =
    Lemmabase(Lemmaversion(version), Nil, Directory(""), Nil, false, Nil, Nil, Nil)
}
