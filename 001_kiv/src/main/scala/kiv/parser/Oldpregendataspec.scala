/*
 * Turns an old-style pre-parsed generated data specification into a Spec. The case class only
 * carries the parsed parts. The conversion saves the parser spec, sets the signature from the
 * parameter and used specs, and installs the declared sorts and operations. If that installation
 * reports no messages, each definition is converted and passed to mkgendataspec; otherwise a type
 * error is thrown.
 */
package kiv.parser
import kiv.signature.{Constdef, Fctdef, Prddef, Sortdef}
import kiv.signature.sigdefconstrs.mkprddef
import kiv.spec.Spec
import kiv.spec.generate.mkgendataspec
import kiv.util.basicfuns.mktypeerror
import kiv.util.primitive

import scala.collection.immutable.Nil

case class Oldpregendataspec(speccomment: String,
                             parameterspec: Spec,usedspeclist: List[Spec],
                             predatasortdeflist: List[Allpredatasortdef],vardeflist: List[Vardef],
                             sizefctdeflist: List[Fctdef],lessprddeflist: List[Prddef]) extends kiv.util.KivType {

}
trait OldpregendataspecParserActions {this: Parse => 
   
  def install_oldpregendataspec(sp: Oldpregendataspec)={
   val sort_defs = for(ddef<- sp.predatasortdeflist) yield Sortdef(ddef.datasortsym, ddef.datasortcomment)
   val op_defs = primitive.mapcan((x: Allpredatasortdef)=>x.allpredatasortdef_opdefs, sp.predatasortdeflist)
   // Operations are split by whether they take no arguments; that group becomes constants, and
   // their result type is cast to Presort.
   val pa = primitive.divide((fcdef:Fctdef)=>fcdef.pretypelist.isEmpty, op_defs)
    //Funktionen sind pre const defs (prd fuer darstellbar als pre fct def)
   val const_defs = for(fcdef <-pa._1) yield (Constdef(fcdef.fctdefsym, fcdef.pretype.asInstanceOf[Presort].presortsym, fcdef.fctcomment))
    //dav zerlegen. if bool then prd else fct
   val pa2 = primitive.divide((fcdef:Fctdef)=>Presort('bool) == fcdef.pretype, pa._2)
   val prd_defs = for(fcdef <-pa2._1) yield mkprddef(fcdef.fctdefsym,fcdef.pretypelist,fcdef.prioint,fcdef.fctcomment)
   val fct_defs = pa2._2
   // Size functions and less predicates come before the derived ones. The returned list is used as
   // error messages.
   install_presigdefs(sort_defs, const_defs, sp.sizefctdeflist:::fct_defs, sp.lessprddeflist:::prd_defs, List(), sp.vardeflist)
  }
  def oldpregendataspectogendataspec(sp:Oldpregendataspec): Spec = 
  {
    save_parserspec(sp)
    setgenspecsig(sp.parameterspec, sp.usedspeclist)
    val errmsgs = install_oldpregendataspec(sp)
    if(errmsgs==Nil)
    {
      val datasortdeflist = sp.predatasortdeflist.map(allpredatasortdeftoalldatasortdef)
      val varlist = sp.vardeflist.map(x=>(vardeftovar(x), x.varcomment))
      val sizefctlist = sp.sizefctdeflist.map(x => (fctdeftofct(x), x.fctcomment))
      val lessprdlist = sp.lessprddeflist.map(x => (prddeftoprd(x), x.prdcomment))
      // The parser spec saved at the start is reloaded only after every definition has been
      // converted.
      load_parserspec(sp)
      mkgendataspec(sp.parameterspec, sp.usedspeclist, datasortdeflist,
	  							varlist,sizefctlist,lessprdlist,sp.speccomment)
    }
    else throw mktypeerror("pregendataspectogendataspec:"::errmsgs)
  }
}
