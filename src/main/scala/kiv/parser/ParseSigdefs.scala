package kiv.parser

import kiv.basic.{Kiverror, Typeerror}
import kiv.expr.{Expr, Funtype, NumOp, Op, Sort, Type, Vl1, Xov}
import kiv.expr.exprconstrs.{mkap, mkex, mknumint, mknumstring}
import kiv.printer.prettyprint.lformat
import kiv.prog.{Mode, Proc}
import kiv.signature._
import kiv.spec.{Alldatasortdef, Constructordef, Datasortdef, Selector, Spec}

/** Installing parsed declarations (with pretypes) into the current signature while a specification is parsed. */
trait ParseSigdefs { this: Parse =>
  private var savedsigs : List[Currentsig] = Nil

  /** Keeps the current signature while the parsed specification psp is installed. */
  def save_parserspec(psp : Any) : Unit = savedsigs ::= globalsig.readcurrentsig
  /** Makes the signature kept by save_parserspec current again. */
  def load_parserspec(psp : Any) : Unit = savedsigs match {
    case cs :: rest => defnewsig.setcurrentsig(cs); savedsigs = rest
    case Nil => throw Typeerror(List("load_parserspec: no signature saved"))
  }
  /** The predefined symbols and those of the used specifications become the current signature. */
  def setparserspeclistsig(specs : List[Spec]) : Unit =
    defnewsig.setcurrentsig(specs.foldLeft(globalsig.empty_sig)((cs, sp) => cs cursig_union sp.specsignature.toCurrentsig))
  def setgenspecsig(parameterspec : Spec, usedspecs : List[Spec]) : Unit = setparserspeclistsig(parameterspec :: usedspecs)

  /** The type of a pretype: its sorts must be in the signature. */
  def pretypetotype1(pt : Pretype) : Type = pt match {
    case Presort(sym) => globalsig.all_sig_entries(sym).collectFirst { case s : Sort => s }.getOrElse(
      throw Typeerror(List(lformat("Sort ~A is not declared", sym))))
    case Prefuntype(args, res) => Funtype(args.map(pretypetotype1), pretypetotype1(res))
  }
  def vardeftovar(vd : Vardef) : Xov = Xov(vd.vardefsym, vd.typ, vd.flexiblep)
  def fctdeftofct(fd : Fctdef) : Op = Op(fd.fctdefsym, Funtype(fd.pretypelist.map(pretypetotype1), pretypetotype1(fd.pretype)), fd.prioint, Nil)
  def prddeftoprd(pd : Prddef) : Op = Op(pd.prddefsym, Funtype(pd.pretypelist.map(pretypetotype1), globalsig.bool_type), pd.prioint, Nil)

  private def install(entries : List[() => Sigentry]) : List[String] = entries.flatMap(e =>
    try { defnewsig.setcurrentsig(globalsig.readcurrentsig.add_entry(e())); Nil }
    catch { case err : Kiverror => List(err.errorstringlist.mkString(" ")) })

  /** Adds the declarations to the current signature, sorts first; gives the messages of those that fail. */
  def install_presigdefs(sortdefs : List[Sortdef], constdefs : List[Constdef], fctdefs : List[Fctdef],
                         prddefs : List[Prddef], procdefs : List[Procdef], vardefs : List[Vardef]) : List[String] =
    install(sortdefs.map(d => () => globalsig.add_cached_entry(d.sortdefsym, Sort(d.sortdefsym)))) :::
    install(constdefs.map(d => () => Op(d.constdefsym, pretypetotype1(Presort(d.constsortsym)), 0, Nil)) :::
            fctdefs.map(d => () => fctdeftofct(d)) ::: prddefs.map(d => () => prddeftoprd(d)) :::
            procdefs.map(d => () => Proc(d.procdefsym, Mode(d.premode.svalueparams.map(pretypetotype1),
              d.premode.svarparams.map(pretypetotype1), d.premode.soutparams.map(pretypetotype1)), d.functp, d.determp)) :::
            vardefs.map(d => () => vardeftovar(d)))

  def installPOpDefs(popdefs : List[POpdef]) : List[String] =
    install(popdefs.map(d => () => globalsig.makerawpop(d.popdefsym, d.funtype, d.prioint, d.domain)))

  private def sigop(sym : Symbol, ty : Type) : Expr =
    globalsig.current_sig_entries(sym).collectFirst { case e : Expr if (e.opp || e.popp) && e.typ == ty => e }.getOrElse(
      throw Typeerror(List(lformat("No operation ~A of type ~A in the signature", sym, ty))))

  /** The data sort definition of the installed signature: constructors, selectors, test predicates (and the setters "sel:=" of set sorts). */
  def allpredatasortdeftoalldatasortdef(pd : Allpredatasortdef) : Alldatasortdef = {
    val sort = pretypetotype1(Presort(pd.datasortsym))
    val xcs = pd.preconstructordeflist.map(_.preconstructordef_to_Xpreconstructordef)
    val cdefs = xcs.map(xc => {
      val seltys = xc.preselectorlist.map(s => pretypetotype1(s.pretype))
      val cop = xc.constructorsym match {
        case Asym(sym) => sigop(sym, globalsig.mkfuntype(seltys, sort)).asInstanceOf[NumOp]
        case Anint(n) => mknumint(n, sort)
        case Astring(str) => mknumstring(str, sort)
      }
      val sels = xc.preselectorlist.zip(seltys).map { case (s, ty) => Selector(sigop(s.selectorsym, Funtype(List(sort), ty)), s.selectorcomment) }
      Constructordef(cop, sels, xc.constructorcomment,
                     xc.constructorprd.map { case (prd, _, com) => (sigop(prd, Funtype(List(sort), globalsig.bool_type)).asInstanceOf[Op], com) })
    })
    val setops = pd match {
      case _ : Predatasortsetdef | _ : Partialpredatasortsetdef =>
        Some(xcs.map(_.preselectorlist.map(s =>
          sigop(Symbol(s.selectorsym.name + ":="), Funtype(List(sort, pretypetotype1(s.pretype)), sort)))))
      case _ => None
    }
    Datasortdef(sort, cdefs, pd.datasortcomment, setops)
  }

  /**
   * The selectors of the data sort: those of every constructor are total functions (second list);
   * the others are partial operations defined on the terms built by the constructors that have
   * them, lambda x. (ex y. x = c(y)) or ..., with variables named like the rigid variables rigvars.
   */
  def allpredatasortdef_popdefs(pd : Allpredatasortdef, rigvars : List[Xov]) : (List[POpdef], List[Fctdef]) = {
    val sort = pretypetotype1(Presort(pd.datasortsym))
    val xcs = pd.preconstructordeflist.map(_.preconstructordef_to_Xpreconstructordef)
    val sels = xcs.flatMap(_.preselectorlist).distinctBy(_.selectorsym)
    def rigvar(ty : Type) = rigvars.find(_.typ == ty).getOrElse(throw Typeerror(List(lformat("No variable of sort ~A declared", ty))))
    val pops = sels.map(sel => {
      val owners = xcs.filter(_.preselectorlist.exists(_.selectorsym == sel.selectorsym))
      if (owners.length == xcs.length) Right(Fctdef(sel.selectorsym, List(Presort(pd.datasortsym)), sel.pretype, sel.prioint, sel.selectorcomment))
      else {
        val x = rigvar(sort)
        val selty = pretypetotype1(sel.pretype)
        val conds = owners.map(xc => {
          val tys = xc.preselectorlist.map(s => pretypetotype1(s.pretype))
          val ys = defnewsig.new_xov_list(tys.map(rigvar), x :: rigvars)
          val c = sigop(xc.constructorsym.asInstanceOf[Asym].thesym, Funtype(tys, sort))
          mkex(Vl1(ys), mkap(globalsig.eq_op, List(x, mkap(c, ys))))
        })
        Left(POpdef(sel.selectorsym, Funtype(List(sort), selty), sel.prioint,
                    sel.recursivelambdaforfuntypes(List(x), conds, selty, rigvars, true, x :: rigvars), sel.selectorcomment))
      }
    })
    (pops.collect { case Left(p) => p }, pops.collect { case Right(f) => f })
  }
}
