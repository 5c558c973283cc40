package kiv.signature

import kiv.basic.Typeerror
import kiv.expr.{Op, POp, Sort, Xov}
import kiv.prog.Proc
import kiv.util.KivType
import kiv.util.primitive.{detdifference, detunion, subsetp}

/** The symbols a specification declares, without their comments. */
sealed abstract class Anysignature extends KivType with kiv.latex.LatexSpecificationAnysignature
    with kiv.spec.ApplyMorphismAnysignature with kiv.spec.ApplyMappingAnysignature with kiv.spec.MorphismFctAnysignature
    with kiv.spec.CheckInstspecAnysignature with kiv.spec.CheckRenactspecAnysignature with kiv.spec.CheckEnrGenDataspecAnysignature {
  def signaturep = false
  def sortlist : List[Sort]
  def proclist : List[Proc]
  def varlist : List[Xov]
  def constlist : List[Op] = throw Typeerror(List(simpleClassName + ".constlist undefined"))
  def fctlist : List[Op] = throw Typeerror(List(simpleClassName + ".fctlist undefined"))
  def prdlist : List[Op] = throw Typeerror(List(simpleClassName + ".prdlist undefined"))
  /** Constants, functions and predicates. */
  def oplist : List[Op] = constlist ::: fctlist ::: prdlist
  def poplist : List[POp] = Nil
  def sigentries : List[Sigentry] = sortlist ::: oplist ::: poplist ::: proclist ::: varlist

  def toCurrentsig : Currentsig = Currentsig.empty_currentsig.add_entries(sigentries)

  /** A signature with partial operations stays one (operations are then not split by kind). */
  def signature_union(sig2 : Anysignature) : Anysignature =
    if (!signaturep || !sig2.signaturep)
      Psignature(detunion(sortlist, sig2.sortlist), detunion(oplist, sig2.oplist), detunion(proclist, sig2.proclist),
                 detunion(varlist, sig2.varlist), detunion(poplist, sig2.poplist))
    else Signature(detunion(sortlist, sig2.sortlist), detunion(constlist, sig2.constlist), detunion(fctlist, sig2.fctlist),
              detunion(prdlist, sig2.prdlist), detunion(proclist, sig2.proclist), detunion(varlist, sig2.varlist))
  def signature_difference(sig2 : Anysignature) : Anysignature =
    if (!signaturep || !sig2.signaturep)
      Psignature(detdifference(sortlist, sig2.sortlist), detdifference(oplist, sig2.oplist),
                 detdifference(proclist, sig2.proclist), detdifference(varlist, sig2.varlist),
                 detdifference(poplist, sig2.poplist))
    else Signature(detdifference(sortlist, sig2.sortlist), detdifference(constlist, sig2.constlist),
              detdifference(fctlist, sig2.fctlist), detdifference(prdlist, sig2.prdlist),
              detdifference(proclist, sig2.proclist), detdifference(varlist, sig2.varlist))
  def signature_subsetp(sig2 : Anysignature) : Boolean = subsetp(sigentries, sig2.sigentries)

  /**
   * Like signature_union etc., but list by list without removing the duplicates within one list
   * (the checks report them); an entry of both signatures is kept once.
   */
  private def rawsignature_op(sig2 : Anysignature, f : (List[Sigentry], List[Sigentry]) => List[Sigentry]) : Anysignature = {
    def g[A <: Sigentry](l1 : List[A], l2 : List[A]) : List[A] = f(l1, l2).asInstanceOf[List[A]]
    if (!signaturep || !sig2.signaturep)
      Psignature(g(sortlist, sig2.sortlist), g(oplist, sig2.oplist), g(proclist, sig2.proclist),
                 g(varlist, sig2.varlist), g(poplist, sig2.poplist))
    else Signature(g(sortlist, sig2.sortlist), g(constlist, sig2.constlist), g(fctlist, sig2.fctlist),
                   g(prdlist, sig2.prdlist), g(proclist, sig2.proclist), g(varlist, sig2.varlist))
  }
  def rawsignature_union(sig2 : Anysignature) : Anysignature = rawsignature_op(sig2, (l1, l2) => l1 ::: l2.filterNot(l1.contains))
  /** The entries that sig2 lacks, whichever kind it lists them under (a Psignature reads the kinds off the types). */
  def rawsignature_difference(sig2 : Anysignature) : Anysignature = { val es = sig2.sigentries; filter_signature(!es.contains(_)) }
  def rawsignature_intersection(sig2 : Anysignature) : Anysignature = rawsignature_op(sig2, (l1, l2) => l1.filter(l2.contains))
  /** The entries that pass the test, kind by kind. */
  def filter_signature(p : Sigentry => Boolean) : Anysignature = rawsignature_op(this, (l, _) => l.filter(p))
  /** The symbols of the entries. */
  def sigsyms : List[Symbol] = sigentries.map(_.entrysym).distinct
  /** The entries whose symbol is none of syms. */
  def sigsym_difference(syms : List[Symbol]) : Anysignature = filter_signature(e => !syms.contains(e.entrysym))
  /** The entries that occur more than once in their list. */
  def signature_duplicates : Anysignature = rawsignature_op(this, (l, _) => kiv.util.primitive.get_duplicates(l))
  /** Without the entries the system keeps by itself (predefined ones and variables made on the fly). */
  def remove_kept_signature() : Anysignature =
    filter_signature(e => globalsig.current_sig_entries(e.entrysym).contains(e) || !globalsig.all_sig_entries(e.entrysym).contains(e))
  /** The types used: the sorts, the argument and result types of the operations and the variables' types. */
  def sigtypes_of_sig : List[kiv.expr.Type] = {
    def parts(ty : kiv.expr.Type) : List[kiv.expr.Type] = ty match {
      case kiv.expr.Funtype(args, res) => args :+ res
      case _ => List(ty)
    }
    (sortlist ::: oplist.flatMap(o => parts(o.typ)) ::: poplist.flatMap(o => parts(o.typ)) ::: varlist.map(_.typ) :::
     proclist.flatMap(p => p.mode.mvalueparams ::: p.mode.mvarparams ::: p.mode.moutparams)).distinct
  }
  /**
   * The symbols of operations that are overloaded illegally, with their types: equal argument
   * types but different types. With varsp, a variable with an operation's symbol clashes too.
   */
  def signature_confls(varsp : Boolean) : List[(Symbol, List[kiv.expr.Type])] = {
    def args(ty : kiv.expr.Type) : List[kiv.expr.Type] = ty match {
      case kiv.expr.Funtype(as, _) => as
      case _ => Nil
    }
    val ops = (oplist.map(o => (o.opsym, o.typ)) ::: poplist.map(o => (o.popsym, o.typ))).distinct
    val vars = if (varsp) varlist.map(x => (x.xovsym, x.typ)).distinct else Nil
    ops.map(_._1).distinct.flatMap { sym =>
      val tys = ops.filter(_._1 == sym).map(_._2)
      val vtys = vars.filter(_._1 == sym).map(_._2)
      // constants may share a name across sorts (the Java library's [] of each list sort): makeop takes the one of the type asked
      val bad = tys.exists(t1 => tys.exists(t2 => t1 != t2 && t1.funtypep && args(t1) == args(t2)))
      if (bad || vtys.nonEmpty) List((sym, tys ::: vtys)) else Nil
    }
  }
  def novars_signature : Anysignature =
    if (!signaturep) Psignature(sortlist, oplist, proclist, Nil, poplist)
    else Signature(sortlist, constlist, fctlist, prdlist, proclist, Nil)
}

case class Signature(override val sortlist : List[Sort], override val constlist : List[Op],
                     override val fctlist : List[Op], override val prdlist : List[Op],
                     override val proclist : List[Proc], override val varlist : List[Xov]) extends Anysignature {
  override def signaturep = true
}

/** A signature with partial operations; its operations are not split by kind (the kinds are read off their types). */
case class Psignature(override val sortlist : List[Sort], override val oplist : List[Op], override val proclist : List[Proc],
                      override val varlist : List[Xov], override val poplist : List[POp]) extends Anysignature {
  override def constlist : List[Op] = oplist.filter(_.constp)
  override def fctlist : List[Op] = oplist.filter(_.fctp)
  override def prdlist : List[Op] = oplist.filter(_.prdp)
}

object Signature {
  val empty_signature : Anysignature = Signature(Nil, Nil, Nil, Nil, Nil, Nil)
}

object Anysignature {
  val null_signature : Anysignature = Signature(Nil, Nil, Nil, Nil, Nil, Nil)
}

object sigconstrs {
  def mksignature(sorts : List[Sort], consts : List[Op], fcts : List[Op], prds : List[Op], procs : List[Proc],
                  vars : List[Xov]) : Anysignature = Signature(sorts, consts, fcts, prds, procs, vars)
  def mkpsignature(sorts : List[Sort], ops : List[Op], procs : List[Proc], vars : List[Xov], pops : List[POp]) : Psignature =
    Psignature(sorts, ops, procs, vars, pops)
  def mkcsignature(sorts : List[(Sort, String)], consts : List[(Op, String)], fcts : List[(Op, String)],
                   prds : List[(Op, String)], procs : List[(Proc, String)], vars : List[(Xov, String)]) : Csignature =
    Csignature(sorts, consts, fcts, prds, procs, vars)
}
