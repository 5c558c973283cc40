/*
 * Turns a parsed old-style basic data specification into a Spec. The used specs' signature is set
 * first, then the spec's own sorts, operations and variables are installed. Only if installation
 * reports no errors are the parts converted and the basic data spec built; otherwise the error
 * messages become a type error.
 */
package kiv.parser
import kiv.util.primitive._
import kiv.spec._
import kiv.signature._
import kiv.util.basicfuns.mktypeerror

trait OldprebasicdataspecParserActions {this : Parse =>

  def install_oldprebasicdataspec(psp : Oldprebasicdataspec) : List[String] = {
  /* install it, returns seqofstring */
    val sort_defs = psp.predatasortdeflist map ((ddef : Allpredatasortdef) => Sortdef(ddef.datasortsym, ddef.datasortcomment))
    // Collects the operations of every data sort into one flat list.
    val op_defs = mapcan((ddef : Allpredatasortdef) => ddef.allpredatasortdef_opdefs, psp.predatasortdeflist)
    // Operations without argument types become constants; the cast expects their result to be a
    // plain sort.
    val (const_defs, op_defs1) = divide((fcdef : Fctdef) => fcdef.pretypelist.isEmpty, op_defs)
    val const_defs1 = const_defs map ((fcdef : Fctdef) => Constdef(fcdef.fctdefsym, fcdef.pretype.asInstanceOf[Presort].presortsym, fcdef.fctcomment))
    // Operations whose result sort is bool become predicates, for example f : nat → bool; the rest
    // stay functions.
    val (prd_defs, fct_defs) = divide((fcdef : Fctdef) => fcdef.pretype == Presort('bool), op_defs1)
    val prd_defs1 = prd_defs map ((fcdef : Fctdef) => sigdefconstrs.mkprddef(fcdef.fctdefsym, fcdef.pretypelist, fcdef.prioint, fcdef.fctcomment))
    // The declared size functions and less predicates are installed together with the generated
    // ones.
    install_presigdefs(sort_defs, const_defs1, psp.sizefctdeflist ::: fct_defs, psp.lessprddeflist ::: prd_defs1, List(), psp.vardeflist)
  }

  def oldprebasicdataspectobasicdataspec(psp : Oldprebasicdataspec) : Spec = {
    save_parserspec(psp)
    setparserspeclistsig(psp.usedspeclist)
    val errmsgs = install_oldprebasicdataspec(psp)
    // Conversion and spec generation run only when installation returned an empty list of errors.
    if(errmsgs.isEmpty) {
      val datasortdefs = psp.predatasortdeflist map allpredatasortdeftoalldatasortdef
      val varlist = psp.vardeflist map (x => (vardeftovar(x), x.varcomment))
      val sizefctlist = psp.sizefctdeflist map (x => (fctdeftofct(x), x.fctcomment))
      val lessprdlist = psp.lessprddeflist map (x => (prddeftoprd(x), x.prdcomment))
      load_parserspec(psp)
      generate.mkbasicdataspec(psp.usedspeclist, datasortdefs, varlist, sizefctlist, lessprdlist, psp.speccomment)
    }
    else mktypeerror("prebasicdataspectobasicdataspec:"::errmsgs)
  }

}
