package kiv.spec

import kiv.expr.{Op, Type, Xov}
import kiv.printer.prettyprint.lformat
import kiv.proof.Seq
import kiv.prog.Anydeclaration
import kiv.signature.{Anysignature, Psignature, Signature}
import kiv.util.stringfuns.string_right_trim

/** The checks of the symbols of a specification: clashes, duplicates, undeclared symbols. */
object checkconfls {
  /** The symbols of the signature by kind, with the kind's name, the empty kinds left out. */
  private def kinds(sig : Anysignature) : List[(String, List[Any])] =
    (List(("sort", sig.sortlist)) :::
     (if (sig.signaturep) List(("constant", sig.constlist), ("function", sig.fctlist), ("predicate", sig.prdlist))
      else List(("operation", sig.oplist), ("partial function", sig.poplist))) :::
     List(("procedure", sig.proclist), ("variable", sig.varlist))).filter(_._2.nonEmpty)

  /** One message per kind of symbol in sig: fmt with the kind's name and the symbols. */
  def eval_errors(sig : Anysignature, fmt : String) : List[String] =
    kinds(sig).map { case (kind, syms) => lformat(fmt, kind, lformat("~{~A~^, ~}", syms)) }

  /** The headline with the clashing symbols, then one message per clash: fmt with the symbol and its types. */
  def eval_confls(confls : List[(Symbol, List[Type])], fmt : String, headline : String) : List[String] =
    if (confls.isEmpty) Nil
    else lformat(headline, lformat("~{~A~^, ~}", confls.map(_._1.name))) :: confls.map(c => lformat(fmt, c._1.name, c._2))

  /** Variables with the same name up to trailing digits but another type, each with those it clashes with. */
  def check_clashvars(vars : List[Xov]) : List[(Xov, List[Xov])] = {
    def base(x : Xov) = string_right_trim("0123456789", x.xovsym.name)
    vars.flatMap { v =>
      val clashes = vars.filter(w => w != v && base(w) == base(v) && w.typ != v.typ)
      if (clashes.isEmpty) Nil else List((v, clashes))
    }
  }

  /** The names of newvars that have indices but whose name without them is no variable of allvars. */
  def find_unbased_vars(allvars : List[Xov], newvars : List[Xov]) : List[String] =
    newvars.flatMap { v =>
      val name = v.xovsym.name
      val b = string_right_trim("0123456789", name)
      if (b != name && b.nonEmpty && !allvars.exists(_.xovsym.name == b)) List(b) else Nil
    }.distinct

  /** The sorts, operations and variables used in the sequents. */
  def seqlist_signature(seqs : List[Seq]) : Anysignature = {
    val entries = seqs.flatMap(s => (s.ant ::: s.suc).flatMap(_.sigentries_expr)).distinct
    val ops = entries.collect { case o : Op => o }
    val vars = entries.collect { case x : Xov => x }
    val sorts = (ops.map(_.typ) ::: vars.map(_.typ)).flatMap(_.sortsoftype).distinct
      .collect { case so : kiv.expr.Sort => so }
    Signature(sorts, ops.filter(_.constp), ops.filter(_.fctp), ops.filter(_.prdp), Nil, vars)
  }

  /** Sorts generated twice by the new generation principles, or already by the old ones. */
  def check_uniqueness_genlist(genlist : List[Gen], oldgens : List[List[Gen]]) : List[String] = {
    val sorts = genlist.flatMap(_.gensortlist)
    val oldsorts = oldgens.flatten.flatMap(_.gensortlist)
    (kiv.util.primitive.get_duplicates(sorts) ::: sorts.filter(oldsorts.contains)).distinct
      .map(so => lformat("The sort ~A is generated more than once.~%", so))
  }

  /** Declarations of procedures that are not in the signature. */
  def check_decllist_over_sig(decls : List[Anydeclaration], sig : Anysignature) : List[String] =
    decls.filter(d => (d.declarationp || d.extdeclarationp) && !sig.proclist.contains(d.declprocdecl.proc))
      .map(d => lformat("The procedure ~A of declaration ~A is not in the signature.~%", d.declprocdecl.proc, d.declname))
}
