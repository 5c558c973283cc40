/*
 * Builds variable declarations and declaration lists, checking them at run time and throwing the
 * error from basicfuns.mktypeerror when a check fails. A single declaration needs a variable
 * (varp), and a list may not declare any variable twice.
 */
package kiv.prog

import kiv.expr.{Expr}
import kiv.printer.prettyprint
import kiv.signature.Sigentry
import kiv.util.{basicfuns,primitive}

object vdlconstrs {
  def mkvardecl(vari : Expr, term : Expr) : Vdecl = {
    if(vari.varp) {
      // The initializer's type must equal the variable's exactly, and a mismatch names both in the
      // message.
      if (vari.typ == term.typ)
        new Vardecl(vari, term)
      else throw basicfuns.mktypeerror(
        List(prettyprint.lformat("sorts do not match in variable declaration ~A = ~A", vari, term),
          "dynamic type error in mkvardecl"))
    }
    else
      throw basicfuns.mktypeerror(List("dynamic type error in mkvardecl"))
  }

  def mkrvardecl(vari : Expr) : Vdecl =
    if(vari.varp)
      new Rvardecl(vari)
    else
      throw basicfuns.mktypeerror(List("dynamic type error in mkvardecl"))


  def mkvdl1(vdecllist1 : List[Vdecl]) : Vdl = {
    val dupvs = primitive.get_duplicates(vdecllist1.map(_.xvar))
    if (!dupvs.isEmpty) throw basicfuns.mktypeerror(
      List(prettyprint.lformat("duplicate variables ~A in let~%", dupvs), "dynamic type error in mkvdl1"))
    new Vdl1(vdecllist1)
  }

  def mkvdlmventry(v : Vdl) : Sigentry = {
    if(!v.vdlmvp) {
      throw basicfuns.mktypeerror(
        List(prettyprint.lformat("Variable declaration list ~A is not an vdlmv in mkvdlmventry", v)))
    } else {
      // Reached only when vdlmvp holds; the Vdlmv itself is returned as the Sigentry.
      v.asInstanceOf[Vdlmv]
    }
  }


  def mkvdl3(vdecllist1 : List[Vdecl], vdlvar : Vdlmv, vdecllist2 : List[Vdecl]) : Vdl = {
    // Both lists are joined before the check, so a variable in the first list and again in the
    // second is rejected; vdlvar is not part of the check.
    val dupvs = primitive.get_duplicates(vdecllist1.map(_.xvar) ::: vdecllist2.map(_.xvar))
    if (!dupvs.isEmpty) throw basicfuns.mktypeerror(
      List(prettyprint.lformat("duplicate variables ~A in let~%", dupvs), "dynamic type error in mkvdl3"))
    new Vdl3(vdecllist1, vdlvar, vdecllist2)
  }
}
