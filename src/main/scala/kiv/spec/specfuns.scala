package kiv.spec

import kiv.expr.{Expr, Op, Type, Xov}
import kiv.latex.latexsym
import kiv.signature.{Csignature, globalsig}

object morphismconstrs {
  def mksortren(sort : Type, rensort : Type, comment : String) : Sortren = Sortren(sort, rensort, comment)
  def mkmorphism(symrenlist : List[Symren]) : Morphism = Morphism(symrenlist)
}

object makespec {
  /** The specification of the booleans with their constants and variables. */
  lazy val bool : Spec =
    generate.mkenrichedspec(Nil, Csignature(List((globalsig.bool_sort, "")),
                                            List((globalsig.bool_true, ""), (globalsig.bool_false, "")), Nil, Nil, Nil,
                                            List((globalsig.bool_var, ""), (globalsig.bool_var0, ""), (globalsig.bool_var1, ""))),
                            Nil, Nil, Nil, "bool")
}

object specsfct {
  /** Symbols and comments as LaTeX. */
  def list_symcomments(l : List[(Expr, String)]) : List[(String, String)] =
    l.map(x => (latexsym.latex(x._1), latexsym.latex(x._2)))
  def list_ovcomments(l : List[(Xov, String)]) : List[(String, String)] =
    l.map(x => (latexsym.latex(x._1), latexsym.latex(x._2)))

  /** The variables whose sort is generated, with whether freely. */
  def good_gen_vars(vars : List[Xov], gens : List[Gen]) : List[(Xov, Boolean)] =
    good_gen_vars_h(vars, gens.flatMap(g => g.gensortlist.map(so => (so, g.freep))))
  def good_gen_vars_h(vars : List[Xov], sortfrees : List[(Type, Boolean)]) : List[(Xov, Boolean)] =
    vars.flatMap(v => sortfrees.find(_._1 == v.typ).map(sf => (v, sf._2)))

  /**
   * The hidden simplifier rules of an instance of a specification's theorem base. An entry of
   * hiddensimprules is the specification, the instance and the names of the hidden rules; one
   * without names hides all rules of the instance. Gives whether all are hidden, and the names.
   */
  def get_hiddens_for_specbase(specname : String, instname : String, hiddensimprules : List[List[String]]) : (Boolean, List[String]) = {
    val entries = hiddensimprules.filter(e => e.length >= 2 && e.head == specname && e(1) == instname).map(_.drop(2))
    (entries.exists(_.isEmpty), entries.flatten.distinct)
  }
}

/** The symbols of a signature with their types mapped by the sort maps of an instantiation. */
object checkinstspec {
  /** The type with each sort replaced by the one type its first map gives; None if one maps to several. */
  def map_type(ty : Type, sortmaps : List[Sortmap]) : Option[Type] = ty match {
    case kiv.expr.Funtype(args, res) =>
      val margs = args.map(map_type(_, sortmaps))
      val mres = map_type(res, sortmaps)
      if (margs.forall(_.isDefined) && mres.isDefined) Some(kiv.expr.Funtype(margs.map(_.get), mres.get)) else None
    case _ if ty.sortp =>
      sortmaps.find(_.sort == ty) match {
        case Some(m) => if (m.maptypelist.length == 1) Some(m.maptypelist.head) else None
        case None => Some(ty)
      }
    case _ => Some(ty)
  }

  private def create_op_entries_errmsgs(kind : String, ops : List[Op], sortmaps : List[Sortmap],
                                        entries : List[(Symbol, Op)], errs : List[String]) : (List[(Symbol, Op)], List[String]) =
    ops.foldLeft((entries, errs)) { case ((ents, es), op) =>
      map_type(op.typ, sortmaps) match {
        case Some(ty) => (ents :+ ((op.opsym, globalsig.makerawop(op.opsym, ty, op.prioint))), es)
        case None => (ents, es :+ kiv.printer.prettyprint.lformat("The type of ~A ~A cannot be mapped to a single type.", kind, op))
      }
    }
  def create_const_entries_errmsgs(ops : List[Op], sortmaps : List[Sortmap], entries : List[(Symbol, Op)], errs : List[String]) =
    create_op_entries_errmsgs("constant", ops, sortmaps, entries, errs)
  def create_fct_entries_errmsgs(ops : List[Op], sortmaps : List[Sortmap], entries : List[(Symbol, Op)], errs : List[String]) =
    create_op_entries_errmsgs("function", ops, sortmaps, entries, errs)
  def create_prd_entries_errmsgs(ops : List[Op], sortmaps : List[Sortmap], entries : List[(Symbol, Op)], errs : List[String]) =
    create_op_entries_errmsgs("predicate", ops, sortmaps, entries, errs)
  def create_var_entries_errmsgs(vars : List[Xov], sortmaps : List[Sortmap], entries : List[(Symbol, Xov)],
                                 errs : List[String]) : (List[(Symbol, Xov)], List[String]) =
    vars.foldLeft((entries, errs)) { case ((ents, es), v) =>
      map_type(v.typ, sortmaps) match {
        case Some(ty) => (ents :+ ((v.xovsym, Xov(v.xovsym, ty, v.flexiblep))), es)
        case None => (ents, es :+ kiv.printer.prettyprint.lformat("The type of variable ~A cannot be mapped to a single type.", v))
      }
    }
}

/** Splitting a specification into its enrichments. */
object splitspec {
  /** A static variable of the sort; a Typeerror if there is none. */
  def find_rigid_var_of_sort(sort : Type, vars : List[Xov]) : Xov =
    vars.find(v => !v.flexiblep && v.typ == sort).getOrElse(
      throw new kiv.basic.Typeerror(List(kiv.printer.prettyprint.lformat("No static variable of sort ~A", sort))))
  /**
   * The recursive definitions in the axioms of the specification: each operation defined by an
   * equation (or equivalence) f(t1, ..., tn) = t, under premises, with the position of its first
   * non-variable argument where t calls f again, else 0.
   */
  def splitspec0(spec : Spec) : List[(Expr, Int)] = {
    def concl(phi : Expr) : Expr = if (phi.impp) concl(phi.fma2) else phi
    val defs = spec.specaxioms.flatMap(ax => ax.suc match {
      case List(phi) => val c = concl(phi)
        if (c.equp && c.term1.app && c.term1.fct.opp) {
          val (f, args) = (c.term1.fct, c.term1.termlist)
          val pos = args.indexWhere(!_.xovp) + 1
          List((f, if (pos > 0 && calls(f, c.term2)) pos else 0))
        } else Nil
      case _ => Nil
    })
    defs.map(_._1).distinct.map(f => (f, defs.filter(_._1 == f).map(_._2).find(_ > 0).getOrElse(0)))
  }

  /**
   * The specification split into the groups of operations defined together (mutually
   * recursively) by its axioms: per group, the signature of its operations and the signature
   * of the axioms defining them; and the recursive definitions (splitspec0).
   */
  def splitspec1(spec : Spec) : (List[(kiv.signature.Anysignature, kiv.signature.Anysignature)], List[(Expr, Int)]) = {
    def concl(phi : Expr) : Expr = if (phi.impp) concl(phi.fma2) else phi
    val defaxs = spec.specaxioms.flatMap(ax => ax.suc match {
      case List(phi) => val c = concl(phi)
        if (c.equp && c.term1.app && c.term1.fct.opp) List((c.term1.fct.asInstanceOf[Op], ax)) else Nil
      case _ => Nil
    })
    val ops = defaxs.map(_._1).distinct
    def axs(f : Op) = defaxs.filter(_._1 == f).map(_._2)
    val deps = ops.map(f => (f, ops.filter(g => axs(f).exists(ax => (ax.ant ::: ax.suc).exists(calls(g, _)))))).toMap
    def reach(from : List[Op], seen : List[Op]) : List[Op] = from.filterNot(seen.contains) match {
      case Nil => seen
      case nw => reach(nw.flatMap(deps), seen ::: nw)
    }
    val sccs = ops.map(f => ops.filter(g => reach(List(f), Nil).contains(g) && reach(List(g), Nil).contains(f))).distinct
    (sccs.map(fs => (kiv.signature.Signature(Nil, fs.filter(_.constp), fs.filter(_.fctp), fs.filter(_.prdp), Nil, Nil) : kiv.signature.Anysignature,
                     checkconfls.seqlist_signature(fs.flatMap(axs).distinct))),
     splitspec0(spec))
  }

  private def calls(f : Expr, e : Expr) : Boolean =
    e.app && (e.fct == f || e.termlist.exists(calls(f, _))) || (e.allp || e.exp) && calls(f, e.fma)

  /** An enrichment: its name, the signature it starts from and the signature it gives. */
  def mkspecwithallinfos(name : String, insig : kiv.signature.Anysignature, outsig : kiv.signature.Anysignature)
    : (String, kiv.signature.Anysignature, kiv.signature.Anysignature) = (name, insig, outsig)
}

/** The checks of a basic specification. */
object checkbasicspec {
  import kiv.printer.prettyprint.lformat

  private def duplicates(names : List[String]) : List[String] = names.diff(names.distinct).distinct

  /** Axioms (and theorems) with the same name. */
  def check_uniqueness_axiomlist(axioms : List[Theorem]) : List[String] =
    duplicates(axioms.map(_.theoremname).filter(_ != "")).map(n => lformat("The name ~A is used for more than one axiom.~%", n))

  def check_uniqueness_decllist(decls : List[kiv.prog.Anydeclaration], olddecls : List[kiv.prog.Anydeclaration]) : List[String] =
    duplicates((decls ::: olddecls).map(_.declname)).map(n => lformat("The declaration ~A is given more than once.~%", n))

  /** Generation principles whose sorts or constructors are not in the signature. */
  def check_genlist_over_sig(genlist : List[Gen], sig : kiv.signature.Anysignature) : List[String] =
    genlist.flatMap(g =>
      g.gensortlist.filterNot(so => sig.sortlist.contains(so)).map(so => lformat("The generated sort ~A is not in the signature.~%", so)) :::
      g.genconstlist.filterNot(c => sig.constlist.contains(c)).map(c => lformat("The constructor ~A is not a constant of the signature.~%", c)) :::
      g.genfctlist.filterNot(f => sig.fctlist.contains(f)).map(f => lformat("The constructor ~A is not a function of the signature.~%", f)))

  def check_basicspec(sig : kiv.signature.Anysignature, genlist : List[Gen], axiomlist : List[Theorem],
                      theoremlist : List[Theorem], decllist : List[kiv.prog.Anydeclaration]) : List[String] =
    check_uniqueness_axiomlist(axiomlist ::: theoremlist) ::: check_uniqueness_decllist(decllist, Nil) :::
    check_genlist_over_sig(genlist, sig)
}
