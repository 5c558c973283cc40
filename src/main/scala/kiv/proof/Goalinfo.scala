package kiv.proof

import kiv.basic.Typeerror
import kiv.instantiation.Substlist
import kiv.prog.Proc
import kiv.rule.{Fmapos, Rulerestarg}
import kiv.util.KivType
import kiv.util.basicfuns.fail
import kiv.expr.Op
import kiv.heuristic.Lheuinfo
import kiv.prog.Procdecl
import kiv.spec.Gen

/** The kind of a goal: the main goal of a proof, a side goal, a lemma goal ... */
abstract class Goaltype extends KivType
case object Maingoaltype extends Goaltype { def Maingoaltype = this }
case object Sidegoaltype extends Goaltype { def Sidegoaltype = this }
case object Lemmagoaltype extends Goaltype { def Lemmagoaltype = this }
case object Speclemmagoaltype extends Goaltype { def Speclemmagoaltype = this }

/** Where a goal comes from: nothing, or the lemma it was made of. */
abstract class Goaltypeinfo extends KivType {
  def lemmagoaltypeinfop = false
  def localsimptypeinfop = false
  def localforwardtypeinfop = false
  def localelimtypeinfop = false
  def pllemmagoaltypeinfop = false
  def localdecltypeinfop = false
  def localgentypeinfop = false
  def locallessprdtypeinfop = false
  def localsimptypeinfowithfeaturep = false
  def prooflemmagoaltypeinfop = false
  def theuseddecl : Procdecl = throw Typeerror(List(simpleClassName + ".theuseddecl undefined"))
  def theusedgen : Gen = throw Typeerror(List(simpleClassName + ".theusedgen undefined"))
  def theusedlessprd : Op = throw Typeerror(List(simpleClassName + ".theusedlessprd undefined"))
  def thefeature : String = throw Typeerror(List(simpleClassName + ".thefeature undefined"))
  def thelempath : Treepath = throw Typeerror(List(simpleClassName + ".thelempath undefined"))
  def pllemmagtiseq : Seq = throw Typeerror(List(simpleClassName + ".pllemmagtiseq undefined"))
  def pllemmagtisubst : Substlist = throw Typeerror(List(simpleClassName + ".pllemmagtisubst undefined"))
  def pllemmagtispec : String = throw Typeerror(List(simpleClassName + ".pllemmagtispec undefined"))
  def pllemmagtiinst : String = throw Typeerror(List(simpleClassName + ".pllemmagtiinst undefined"))
  def pllemmagtiname : String = throw Typeerror(List(simpleClassName + ".pllemmagtiname undefined"))
  def thelemmagtinfo : String = throw Typeerror(List(simpleClassName + ".thelemmagtinfo undefined"))
}
case object Nogoaltypeinfo extends Goaltypeinfo { def Nogoaltypeinfo = this }
case class Lemmagoaltypeinfo(override val thelemmagtinfo : String) extends Goaltypeinfo {
  override def lemmagoaltypeinfop = true
}
case class Localsimptypeinfo(override val thelemmagtinfo : String) extends Goaltypeinfo {
  override def localsimptypeinfop = true
}
case class Localforwardtypeinfo(override val thelemmagtinfo : String) extends Goaltypeinfo {
  override def localforwardtypeinfop = true
}
case class Localelimtypeinfo(override val thelemmagtinfo : String) extends Goaltypeinfo {
  override def localelimtypeinfop = true
}

/** The goal of a local simplifier rule that holds for a feature only. */
case class Localsimptypeinfowithfeature(override val thelemmagtinfo : String, override val thefeature : String)
  extends Goaltypeinfo { override def localsimptypeinfowithfeaturep = true }
/** The goals of a local lemma about a procedure declaration, a generator or a well-founded order. */
case class Localdecltypeinfo(override val thelemmagtinfo : String, override val theuseddecl : Procdecl) extends Goaltypeinfo {
  override def localdecltypeinfop = true
}
case class Localgentypeinfo(override val thelemmagtinfo : String, override val theusedgen : Gen) extends Goaltypeinfo {
  override def localgentypeinfop = true
}
case class Locallessprdtypeinfo(override val thelemmagtinfo : String, override val theusedlessprd : Op) extends Goaltypeinfo {
  override def locallessprdtypeinfop = true
}
/** The goal of a proof lemma: the path of the node it was made from. */
case class Prooflemmagoaltypeinfo(override val thelempath : Treepath) extends Goaltypeinfo {
  override def prooflemmagoaltypeinfop = true
}

/** The goal of a program lemma applied: the lemma, its instance, and its specification, instance and name. */
case class Pllemmagoaltypeinfo(override val pllemmagtiseq : Seq, override val pllemmagtisubst : Substlist,
                               override val pllemmagtispec : String, override val pllemmagtiinst : String,
                               override val pllemmagtiname : String) extends Goaltypeinfo {
  override def pllemmagoaltypeinfop = true
}

/** How often a procedure was called (unfolded) in the history of a formula. */
case class Callinfo(callname : Proc, callno : Int) extends KivType

/** What is known of one formula of a goal: its calls, and whether heuristics should leave it. */
case class Fmainfo(callinfos : List[Callinfo], dontconsider : Boolean,
                   fmaid : Option[kiv.proofreuse.Fmaidentifier] = None) extends KivType {
  /** The info with the identifier by which proof reuse recognizes the formula. */
  def setFmaid(id : kiv.proofreuse.Fmaidentifier) : Fmainfo = copy(fmaid = Some(id))
}
object Fmainfo {
  def default_fmainfo : Fmainfo = Fmainfo(Nil, false)
}

/** The path of subtree numbers (1-based) from the root of a tree to a node. */
case class Treepath(thetreepath : List[Int]) extends KivType

/** A proof tree with the infos of its premises. */
case class Treeinfo(treeinfotree : Tree, treeinfoinfos : List[Goalinfo]) extends KivType with kiv.latex.LatexReuseTreeinfo

/** What is kept of a proof besides its tree: the infos of the open goals and the extras introduced. */
case class Proofinfo(proofgoalinfos : List[Goalinfo], proofextras : List[Proofextra]) extends KivType

/**
 * What is known of a goal (a premise of the proof tree): its kind, its number, its path, how many
 * of the first antecedent and succedent formulas are its main formulas, the infos of these
 * formulas and whether the last antecedent formula is an induction hypothesis.
 */
case class Goalinfo(goaltype : Goaltype, goaltypeinfo : Goaltypeinfo, goalno : Int, goaltreepath : Treepath,
                    antmainfmano : Int, sucmainfmano : Int, sidefmano : Int,
                    antfmainfos : List[Fmainfo], sucfmainfos : List[Fmainfo], indhypinfos : List[Fmainfo],
                    appliedindhypp : Boolean, donotconsiderp : Boolean,
                    heuinfos : List[(String, Lheuinfo)], maxfmaiden : Int = 0) extends KivType with kiv.expr.FormulaFctGoalinfo with kiv.heuristic.StatisticGoalinfo with kiv.lemmabase.SaveLemmasGoalinfo {
  def indhypp : Boolean = indhypinfos.nonEmpty

  /** The info the heuristic of the name keeps for the goal; fails if it keeps none. */
  def get_goal_heuristic_info(heuname : String) : Lheuinfo = heuinfos.find(_._1 == heuname) match {
    case Some((_, info)) => info
    case None => fail()
  }
  def set_goal_heuristic_info(heuname : String, info : Lheuinfo) : Goalinfo =
    copy(heuinfos = (heuname, info) :: heuinfos.filterNot(_._1 == heuname))

  /** True for the goal of a local simplifier rule. */
  def is_local_simprule : Boolean = goaltypeinfo.localsimptypeinfop || goaltypeinfo.localsimptypeinfowithfeaturep

  /** The infos of the new goals of a rule result, as the update function of the rule gives them. */
  def update_goalinfos(rulename : String, res : kiv.rule.Ruleresult,
                       updatefct : (Tree, Goalinfo, Rulerestarg) => List[Goalinfo],
                       sysinfo : kiv.kivstate.Systeminfo, base : kiv.lemmabase.Lemmabase) : List[Goalinfo] =
    updatefct(res.redtree, this, res.rulerestarg)

  /** The goal info after a new formula identifier (maxfmaiden + 1) was handed out. */
  def inc_maxfmaiden : Goalinfo = copy(maxfmaiden = maxfmaiden + 1)
  def setGoaltype(gt : Goaltype) : Goalinfo = copy(goaltype = gt)
  def setGoaltypeinfo(gti : Goaltypeinfo) : Goalinfo = copy(goaltypeinfo = gti)
  def setAntmainfmano(n : Int) : Goalinfo = copy(antmainfmano = n)
  def setSucmainfmano(n : Int) : Goalinfo = copy(sucmainfmano = n)
  def setSidefmano(n : Int) : Goalinfo = copy(sidefmano = n)
  def setAntfmainfos(infos : List[Fmainfo]) : Goalinfo = copy(antfmainfos = infos)
  def setSucfmainfos(infos : List[Fmainfo]) : Goalinfo = copy(sucfmainfos = infos)
  def setIndhypinfos(infos : List[Fmainfo]) : Goalinfo = copy(indhypinfos = infos)

  /** Drops the info of the first antecedent (succedent) formula, which was removed. */
  def del_antfmainfos : Goalinfo = copy(antfmainfos = antfmainfos.drop(1))
  def del_sucfmainfos : Goalinfo = copy(sucfmainfos = sucfmainfos.drop(1))
  def dec_antmainfmano : Goalinfo = copy(antmainfmano = (antmainfmano - 1).max(0))
  def dec_sucmainfmano : Goalinfo = copy(sucmainfmano = (sucmainfmano - 1).max(0))

  /**
   * The infos after the formulas at the positions were moved to the front of their side (as
   * rotate_fmas_tree does). The main formulas are the first ones of a side, so a moved formula is
   * a main formula afterwards.
   */
  def rotate_info(poslist : List[Fmapos]) : Goalinfo = {
    def rot(infos : List[Fmainfo], mainno : Int, nos : List[Int]) : (List[Fmainfo], Int) = {
      val full = infos.padTo(nos.foldLeft(infos.length)(_ max _), Fmainfo.default_fmainfo)
      val moved = nos.map(n => full(n - 1))
      val rest = full.zipWithIndex.filterNot(x => nos.contains(x._2 + 1)).map(_._1)
      (moved ::: rest, mainno + nos.count(_ > mainno))
    }
    val (l, r) = poslist.partition(_.theloc.leftlocp)
    val (ainfos, ano) = rot(antfmainfos, antmainfmano, l.map(_.thepos))
    val (sinfos, sno) = rot(sucfmainfos, sucmainfmano, r.map(_.thepos))
    copy(antfmainfos = ainfos, antmainfmano = ano, sucfmainfos = sinfos, sucmainfmano = sno)
  }

  /** The info of the premise of a switch rule, which moved the formula at the position to the front. */
  def update_switch_formula_left(tree : Tree, restarg : Rulerestarg) : List[Goalinfo] =
    List(rotate_info(List(restarg.thefmaposrestarg)))
  def update_switch_formula_right(tree : Tree, restarg : Rulerestarg) : List[Goalinfo] =
    List(rotate_info(List(restarg.thefmaposrestarg)))

  /**
   * The infos of the premises of a tree made by a rule that changed the formula at the position
   * of the rest argument (if it has one): that formula gets a fresh info, the others keep theirs,
   * and the counts are cut to the formulas of each premise.
   */
  def update_generic(tree : Tree, restarg : Rulerestarg) : List[Goalinfo] = {
    val fresh = if (restarg.fmaposrestargp) reset_fmainfo(restarg.thefmaposrestarg) else this
    tree.prems.map(prem => fresh.fit_to(prem))
  }

  /**
   * The infos of the premises of an inserted program lemma: the lemma goal (its info is the last
   * of the rest argument's infos, or the spec lemma's info), then the infos of the precondition and
   * the rewritten goal as update_generic gives them, then the goals of the lemmas used.
   */
  def update_insert_program_lemma(tree : Tree, restarg : Rulerestarg) : List[Goalinfo] = {
    val (leminfo, usedinfos) = restarg match {
      case kiv.rule.Ginfosrestarg(infos) => (infos.last, infos.init)
      case kiv.rule.Ginfosspeclemrestarg(infos, gti) =>
        (Goalinfo.lemma_goalinfo(gti.pllemmagtiname).setGoaltype(Speclemmagoaltype).setGoaltypeinfo(gti), infos)
      case _ => fail()
    }
    (leminfo :: update_generic(tree, kiv.rule.Emptyrestarg).slice(1, 3) ::: usedinfos).take(tree.premno)
  }

  private def reset_fmainfo(fpos : Fmapos) : Goalinfo = {
    def reset(infos : List[Fmainfo]) =
      if (fpos.thepos >= 1 && fpos.thepos <= infos.length) infos.updated(fpos.thepos - 1, Fmainfo.default_fmainfo)
      else infos
    if (fpos.theloc.leftlocp) copy(antfmainfos = reset(antfmainfos)) else copy(sucfmainfos = reset(sucfmainfos))
  }

  private def fit_to(seq : Seq) : Goalinfo = {
    val antno = seq.ant.length - (if (indhypp) 1 else 0)
    copy(antmainfmano = antmainfmano.min(antno.max(0)), sucmainfmano = sucmainfmano.min(seq.suc.length),
         antfmainfos = antfmainfos.take(seq.ant.length), sucfmainfos = sucfmainfos.take(seq.suc.length))
  }
}

object Goalinfo {
  /** The info of the goal of a lemma (its one premise before it is proved). */
  def lemma_goalinfo(lemmaname : String) : Goalinfo =
    Goalinfo(Lemmagoaltype, Lemmagoaltypeinfo(lemmaname), 1, Treepath(Nil), 0, 0, 0, Nil, Nil, Nil, false, false, Nil)
}
