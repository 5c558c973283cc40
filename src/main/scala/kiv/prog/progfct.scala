package kiv.prog

import kiv.basic.Typeerror
import kiv.expr._
import kiv.expr.exprconstrs._
import kiv.printer.prettyprint.lformat
import kiv.util.basicfuns.fail

object progfct {

  /** The program formula of the same modality as phi, with program prog and rest formula rest_fma. */
  def mkprogfma(phi : Expr, prog : Prog, rest_fma : Expr) : Expr = phi match {
    case _ : Box => Box(prog, rest_fma)
    case _ : Dia => Dia(prog, rest_fma)
    case _ : Sdia => Sdia(prog, rest_fma)
    case _ : Rgbox => Rgbox(phi.vl, phi.rely, phi.guar, phi.inv, prog, rest_fma)
    case _ : Rgdia => Rgdia(phi.vl, phi.rely, phi.guar, phi.inv, prog, rest_fma)
    case _ => throw Typeerror(List(lformat("mkprogfma: ~A is no program formula", phi)))
  }

  /** As mkprogfma, through the constructors that check the parts. */
  def mkcprogfma(phi : Expr, prog : Prog, rest_fma : Expr) : Expr = phi match {
    case _ : Box => mkbox(prog, rest_fma)
    case _ : Dia => mkdia(prog, rest_fma)
    case _ : Sdia => mksdia(prog, rest_fma)
    case _ : Rgbox => mkrgbox(phi.vl, phi.rely, phi.guar, phi.inv, prog, rest_fma)
    case _ : Rgdia => mkrgdia(phi.vl, phi.rely, phi.guar, phi.inv, prog, rest_fma)
    case _ => throw Typeerror(List(lformat("mkcprogfma: ~A is no program formula", phi)))
  }

  /**
   * The programs progs run one after the other, each in a program formula of phi's kind around the
   * next (the Java rules look at the first unit and take the rest as its formula); no program
   * leaves rest_fma alone.
   */
  def mkprogsfma(phi : Expr, progs : List[Prog], rest_fma : Expr) : Expr =
    progs.foldRight(rest_fma)(mkprogfma(phi, _, _))

  /** The declaration of procedure proc; fails when there is none. */
  def get_procdecl_for_name_h(declli : List[Procdecl], proc : Proc) : Procdecl =
    declli.find(_.proc == proc).getOrElse(fail())

  /** The programs p is directly made of. */
  def subprogs(p : Prog) : List[Prog] = p match {
    case Fullchoose(_, _, p1, p2) => List(p1, p2)
    case _ if p.ifp || p.itlifp || p.compp || p.porp || p.aparp || p.sparp || p.rparp || p.iparp || p.iparlp || p.iparrp ||
      p.iparlbp || p.iparrbp || p.nfiparp || p.nfiparlp || p.nfiparrp || p.nfiparlbp || p.nfiparrbp => List(p.prog1, p.prog2)
    case _ if p.whilep || p.itlwhilep || p.loopp || p.vblockp || p.choosep || p.forallp || p.atomp || p.pmarkerp || p.labelledp ||
      p.breakp || p.pstarp || p.whenp => List(p.prog)
    case _ => Nil
  }
}
