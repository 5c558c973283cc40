package kiv.lemmabase

import kiv.basic.Typeerror
import kiv.expr.Op
import kiv.gui.DialogLemmainfoList
import kiv.java.{Jktypedeclarations, ShortarithLemmainfo}
import kiv.prog.Procdecl
import kiv.proof.{Proofinfo, Seq, Tree}
import kiv.qvt.Qvtfile
import kiv.spec.Gen
import kiv.kivstate.Systeminfo
import kiv.util.KivType

/** What a lemma states: a sequent, a declaration, a generation principle, a well-founded predicate ... */
abstract class Lemmagoal extends KivType with BeginProofLemmagoal {
  def seqgoalp = false
  def declgoalp = false
  def gengoalp = false
  def noethgoalp = false
  def javagoalp = false
  def nogoaljavap = false
  def qvtfilegoalp = false
  def ecoremetamodelgoalp = false
  private def undef(acc : String) = throw new Typeerror(List(simpleClassName + "." + acc + " undefined"))
  def goalseq : Seq = undef("goalseq")
  def goaldecl : Procdecl = undef("goaldecl")
  def goalgen : Gen = undef("goalgen")
  def goalnoeth : Op = undef("goalnoeth")
  def goaltds : Jktypedeclarations = undef("goaltds")
  def goalqvt : Qvtfile = undef("goalqvt")
  def goalmetamodel : kiv.qvt.Epackage = undef("goalmetamodel")
}

case class Seqgoal(override val goalseq : Seq) extends Lemmagoal {
  override def seqgoalp = true
}
case class Gengoal(override val goalgen : Gen) extends Lemmagoal {
  override def gengoalp = true
}
case class Noethgoal(override val goalnoeth : Op) extends Lemmagoal {
  override def noethgoalp = true
}

/** Where a lemma comes from: an axiom of the specification, a proof obligation, or the user. */
abstract class Lemmatype extends KivType {
  def axiomlemmap = false
  def obligationlemmap = false
  def userlemmap = false
  def javalemmatypep = false
  def javaaxiomtypep = false
  def generatedjavaaxiomtypep = false
  def staticcheckedjavaaxiomtypep = false
  def is_javaaxiomtype : Boolean = javaaxiomtypep || generatedjavaaxiomtypep || staticcheckedjavaaxiomtypep
  def javalemmatype : String = throw new Typeerror(List(simpleClassName + ".javalemmatype undefined"))
}
case object Axiomlemma extends Lemmatype { override def axiomlemmap = true; def Axiomlemma = this }
case object Obligationlemma extends Lemmatype { override def obligationlemmap = true; def Obligationlemma = this }
case object Userlemma extends Lemmatype { override def userlemmap = true; def Userlemma = this }

/** Why a lemma (its proof) is no longer valid. */
abstract class Invalidity extends KivType {
  def simpchangedp = false
  def usedchangedp = false
}
/** The signature of the lemma is no longer in the specification. */
case object Siginvalid extends Invalidity { def Siginvalid = this }
/** The signature used in the proof changed. */
case object Proofsiginvalid extends Invalidity { def Proofsiginvalid = this }
/** The sequent of the lemma changed. */
case object Seqchanged extends Invalidity { def Seqchanged = this }
/** The simplifier features of the lemma changed. */
case object Simpchanged extends Invalidity { override def simpchangedp = true; def Simpchanged = this }
/** Lemmas used by the proof changed. */
case class Usedchanged(changedlemmas : List[String]) extends Invalidity { override def usedchangedp = true }
/** Declarations used by the proof changed. */
case class Useddeclchanged(changeddecls : List[String]) extends Invalidity { override def usedchangedp = true }

/**
 * A lemma of a theorem base: its name, goal, comment and type, the simplifier features it is used
 * for, its history, the files of its proof, the lemmas its proof uses, whether a proof exists and
 * is complete, why it became invalid, the proof and its infos when loaded, whether they must be
 * saved, and extra infos.
 */
case class Lemmainfo(lemmaname : String, lemmagoal : Lemmagoal, lemmacomment : String, lemmatype : Lemmatype,
                     simpfeatures : List[String], histinfo : List[(String, String)],
                     prooffilename : String, infofilename : String, usedlemmas : List[String],
                     proofexistsp : Boolean, provedp : Boolean, validity : List[Invalidity],
                     lemmaproofbag : Option[Tree], lemmaproofinfobag : Option[Proofinfo],
                     savetreep : Boolean, saveinfosp : Boolean,
                     extralemmainfo : Extralemmainfo) extends KivType with SaveLemmasLemmainfo with ShortarithLemmainfo {
  def thelemma : Seq = lemmagoal.goalseq
  def thedecllemma : Procdecl = lemmagoal.goaldecl
  def lemmaproof : Tree = lemmaproofbag.getOrElse(throw new Typeerror(List("No proof loaded for " + lemmaname)))
  def lemmaproofinfo : Proofinfo =
    lemmaproofinfobag.getOrElse(throw new Typeerror(List("No proof infos loaded for " + lemmaname)))
  def proofstoredp : Boolean = lemmaproofbag.nonEmpty
  def infosstoredp : Boolean = lemmaproofinfobag.nonEmpty
  def is_axiom : Boolean = lemmatype.axiomlemmap
  def mustbeprovedp : Boolean = !lemmatype.axiomlemmap
  def is_siginvalid : Boolean = validity.contains(Siginvalid)
  /** Valid up to changed simplifier rules or changed used lemmas. */
  def weakvalidp : Boolean = validity.forall(inv => inv.simpchangedp || inv.usedchangedp)
  def linfo_features : List[String] = simpfeatures
  /** A simplifier rule by the feature of base version 0 (simp, localsimp) or 1 (s, ls: what the files write; ws, lws: weak ones). */
  def is_simprule : Boolean = simpfeatures.contains("simp") || simpfeatures.contains("s") || simpfeatures.contains("ws")
  def is_localsimprule : Boolean = simpfeatures.contains("localsimp") || simpfeatures.contains("ls") || simpfeatures.contains("lws")
  def is_cutrule : Boolean = simpfeatures.contains("cut")
  def is_localcutrule : Boolean = simpfeatures.contains("localcut")
  /** Fails if the proof of the lemma uses, directly or through other lemmas, the lemma being proved. */
  def fail_if_lemma_not_good_for_current_proof(sysinfo : Systeminfo, base : Lemmabase) : Unit =
    if (sysinfo.current_proofp && LemmainfoList.users_of(sysinfo.proofname, base.thelemmas).contains(lemmaname))
      kiv.util.basicfuns.fail()
  def setLemmaname(n : String) = copy(lemmaname = n)
  def setLemmagoal(g : Lemmagoal) = copy(lemmagoal = g)
  def set_thelemma(seq : Seq) = copy(lemmagoal = Seqgoal(seq))
  def set_thedecllemma(d : Procdecl) = copy(lemmagoal = Declgoal(d))
  def set_thegenlemma(g : Gen) = copy(lemmagoal = Gengoal(g))
  def set_thenoethlemma(op : Op) = copy(lemmagoal = Noethgoal(op))
  def setLemmacomment(c : String) = copy(lemmacomment = c)
  def setLemmatype(t : Lemmatype) = copy(lemmatype = t)
  def setSimpfeatures(fs : List[String]) = copy(simpfeatures = fs)
  def setHistinfo(h : List[(String, String)]) = copy(histinfo = h)
  def setProoffilename(f : String) = copy(prooffilename = f)
  def setInfofilename(f : String) = copy(infofilename = f)
  def setUsedlemmas(ls : List[String]) = copy(usedlemmas = ls)
  def setProofexistsp(b : Boolean) = copy(proofexistsp = b)
  def setProvedp(b : Boolean) = copy(provedp = b)
  def setValidity(v : List[Invalidity]) = copy(validity = v)
  def set_proof_in_lemmainfo(tree : Tree) = copy(lemmaproofbag = Some(tree))
  def set_proofinfo_in_lemmainfo(info : Proofinfo) = copy(lemmaproofinfobag = Some(info))
  def setSavetreep(b : Boolean) = copy(savetreep = b)
  def setSaveinfosp(b : Boolean) = copy(saveinfosp = b)
  def setExtralemmainfo(e : Extralemmainfo) = copy(extralemmainfo = e)
  /** The extra info, which does not save itself, is saved as its history and features. */
  override def convertSave : (String, List[Any]) =
    ("kiv.lemmabase.Lemmainfo", factors.init ::: List(extralemmainfo.history, extralemmainfo.features))
}

object Lemmainfo {
  /** A saved lemma info; its extra info comes back from the history and features saved. */
  def convertLoad() : (Int, Array[Any] => Any) = (18, (fields : Array[Any]) => {
    val (hist, feats) = (fields(16).asInstanceOf[List[(String, String)]], fields(17).asInstanceOf[List[String]])
    val extra = if (hist.isEmpty && feats.isEmpty) Extralemmainfos(Nil) else HistSimpinfo(hist, feats)
    classOf[Lemmainfo].getConstructors.head.newInstance((fields.take(16) :+ extra).map(_.asInstanceOf[AnyRef]) : _*)
  })
  implicit def toLemmainfoList(lemmainfolist : List[Lemmainfo]) : LemmainfoList = new LemmainfoList(lemmainfolist)
  val null_lemmainfo : Lemmainfo =
    Lemmainfo("", Seqgoal(Seq(Nil, Nil)), "", Userlemma, Nil, Nil, "", "", Nil, false, false, Nil, None, None,
              false, false, Extralemmainfos(Nil))
}

class LemmainfoList(val lemmainfolist : List[Lemmainfo]) extends DialogLemmainfoList {
  def lemmanames : List[String] = lemmainfolist.map(_.lemmaname)
  /** The lemma of the name; a Typeerror if there is none. */
  def get_lemma(name : String) : Lemmainfo =
    lemmainfolist.find(_.lemmaname == name).getOrElse(throw new Typeerror(List("No lemma named " + name)))
  /** The lemma whose sequent is the given one; fails if there is none. */
  def find_lemma_no_copy(seq : Seq) : Lemmainfo =
    lemmainfolist.find(l => l.lemmagoal.seqgoalp && l.thelemma == seq).getOrElse(kiv.util.basicfuns.fail())
  /** The lemmas of the names, in the order of the names; a Typeerror for a missing one. */
  def get_some_lemmas(names : List[String]) : List[Lemmainfo] = names.map(get_lemma)
  def remove_linfo(name : String) : List[Lemmainfo] = lemmainfolist.filterNot(_.lemmaname == name)
  /** The lemmas that may be used in the current proof, with their goals, and the names of the others. */
  def filter_good_lemmas_for_current_proof(sysinfo : Systeminfo, base : Lemmabase) : (List[(String, Lemmagoal)], List[String]) = {
    val (good, notgood) = filter_good_lemmainfos_for_current_proof(sysinfo, base)
    (good.map(l => (l.lemmaname, l.lemmagoal)), notgood)
  }
  /** The lemmas that may be used in the current proof, and the names of the others. */
  def filter_good_lemmainfos_for_current_proof(sysinfo : Systeminfo, base : Lemmabase) : (List[Lemmainfo], List[String]) = {
    val bad = if (sysinfo.current_proofp) LemmainfoList.users_of(sysinfo.proofname, base.thelemmas) else Nil
    val (good, notgood) = lemmainfolist.partition(l => !bad.contains(l.lemmaname))
    (good, notgood.map(_.lemmaname))
  }
}

object LemmainfoList {
  /** The lemma and the lemmas whose proofs use it, directly or through others. */
  def users_of(name : String, linfos : List[Lemmainfo]) : List[String] = {
    def closure(found : List[String]) : List[String] = {
      val more = linfos.collect { case l if !found.contains(l.lemmaname) && l.usedlemmas.exists(found.contains) => l.lemmaname }
      if (more.isEmpty) found else closure(found ::: more.distinct)
    }
    closure(List(name))
  }
  implicit def toLemmainfoList(lemmainfolist : List[Lemmainfo]) : LemmainfoList = new LemmainfoList(lemmainfolist)
}

/**
 * The theorem base of a specification as instantiated into a using one: its name there, the base,
 * the signatures, recursive definitions, the steps that built it and the data sort definitions.
 */
case class Instlemmabase(instlbname : String, instlbbase : Lemmabase, instlbtopsigs : List[kiv.signature.Anysignature],
                         instlbsigs : List[kiv.signature.Anysignature], instlbrecdefs : List[(kiv.expr.Expr, Int)],
                         instlbsubsig : kiv.signature.Anysignature, instlbmapmorphs : List[kiv.spec.Mapmorph],
                         useinaxredp : Boolean, instlbdatasortdefsbag : Option[List[kiv.spec.Alldatasortdef]])
  extends KivType with SpeclemmabasesFctInstlemmabase {
  def setInstlbbase(base : Lemmabase) : Instlemmabase = copy(instlbbase = base)
}

object Instlemmabase {
  implicit def toInstlemmabaseList(instlemmabaselist : List[Instlemmabase]) : InstlemmabaseList =
    new InstlemmabaseList(instlemmabaselist)
}

/** The lemmas of the instances of the theorem bases of a specification, by kind of goal. */
class InstlemmabaseList(val instlemmabaselist : List[Instlemmabase]) extends SpeclemmabasesFctInstlemmabaseList {
  private def linfos(p : Lemmagoal => Boolean) : List[Lemmainfo] =
    instlemmabaselist.flatMap(_.instlbbase.thelemmas.filter(l => p(l.lemmagoal)))
  def lemmagoals_from_baselist : List[Lemmagoal] = linfos(_ => true).map(_.lemmagoal)
  def seqlinfos_from_baselist : List[Lemmainfo] = linfos(_.seqgoalp)
  def lemmas_from_baselist : List[Lemmainfo] = seqlinfos_from_baselist
  def decllinfos_from_baselist : List[Lemmainfo] = linfos(_.declgoalp)
  def lemmadecls_from_baselist : List[Lemmainfo] = decllinfos_from_baselist
  def genlinfos_from_baselist : List[Lemmainfo] = linfos(_.gengoalp)
  def gens_from_baselist : List[Gen] = genlinfos_from_baselist.map(_.lemmagoal.goalgen)
  def noethlinfos_from_baselist : List[Lemmainfo] = linfos(_.noethgoalp)
  def lprds_from_baselist : List[Op] = noethlinfos_from_baselist.map(_.lemmagoal.goalnoeth).filter(_.prdp)
  def sizefcts_from_baselist : List[Op] = noethlinfos_from_baselist.map(_.lemmagoal.goalnoeth).filterNot(_.prdp)
  /** The predicates of the signatures of the instances. */
  def prds_from_baselist : List[Op] = instlemmabaselist.flatMap(_.instlbtopsigs.flatMap(_.prdlist))
  /** The goals of the lemmas with where they come from: specification, instance and lemma name. */
  def eps_lemmagoals_from_baselist(specname : String) : List[(String, String, String, Lemmagoal)] =
    instlemmabaselist.flatMap(ilb => ilb.instlbbase.thelemmas.map(l => (specname, ilb.instlbname, l.lemmaname, l.lemmagoal)))
  /** The instance and the name of the first lemma that is the sequent; fails if there is none. */
  def find_speclemma_instance(seq : Seq) : (String, String) =
    instlemmabaselist.flatMap(ilb => ilb.instlbbase.theseqlemmas.find(_.thelemma == seq).map(l => (ilb.instlbname, l.lemmaname)))
      .headOption.getOrElse(kiv.util.basicfuns.fail())
  /** The lemmas that rewrite: a single equation or equivalence in the succedent. */
  def rewrite_equiv_rules_from_baselist : List[Lemmainfo] =
    seqlinfos_from_baselist.filter(l => l.thelemma.suc.length == 1 && l.thelemma.suc.head.equp)
  /** The simplifier rules of the instances, without the hidden ones. */
  def simprules_from_baselist(specname : String, hiddensimprules : List[List[String]]) : List[Lemmainfo] =
    instlemmabaselist.flatMap { ilb =>
      val (hide, hidden) = kiv.spec.specsfct.get_hiddens_for_specbase(specname, ilb.instlbname, hiddensimprules)
      if (hide) Nil else ilb.instlbbase.theseqlemmas.filter(l => l.is_simprule && !hidden.contains(l.lemmaname))
    }
  def cutrules_from_baselist : List[Lemmainfo] = seqlinfos_from_baselist.filter(_.is_cutrule)
  def forwardrules_from_baselist : List[Lemmainfo] = seqlinfos_from_baselist.filter(_.linfo_features.contains("forward"))
  /** The lemmas with all the features (sub_or_intp) or with one of them. */
  def featurelinfos_from_baselist(features : List[String], sub_or_intp : Boolean) : List[Lemmainfo] =
    seqlinfos_from_baselist.filter(l =>
      if (sub_or_intp) features.forall(l.linfo_features.contains) else features.exists(l.linfo_features.contains))
}

object InstlemmabaseList {
  implicit def toInstlemmabaseList(instlemmabaselist : List[Instlemmabase]) : InstlemmabaseList =
    new InstlemmabaseList(instlemmabaselist)
}
