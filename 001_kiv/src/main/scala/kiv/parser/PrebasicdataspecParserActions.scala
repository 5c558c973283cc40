/*
 * Turns a parsed basic data specification into a Spec. The conversion method saves the parser's
 * specification state and sets the signature from the used specifications. It then installs the
 * new symbols through the install method. Only if that reports no errors does it convert the
 * definitions, restore the saved state and build the Spec.
 */
package kiv.parser

import kiv.spec.{Spec, generate}
import kiv.util.{basicfuns, primitive}
import kiv.signature.Sortdef
import kiv.signature.Constdef
import kiv.signature.Fctdef
import kiv.signature.sigdefconstrs
import kiv.signature.globalsig

trait PrebasicdataspecParserActions { this: Parse =>
     /**
      * Returns the error messages of all three install passes, concatenated in order; an empty
      * list means no pass reported an error.
      */
     def install_prebasicdataspec(psp: Prebasicdataspec) : List[String] = {
       val sort_defs = psp.predatasortdeflist map (ddef => Sortdef(ddef.datasortsym, ddef.datasortcomment))
       // Collects the operation definitions of every data sort into one list.
       val op_defs = primitive.mapcan((x: Allpredatasortdef) => x.newallpredatasortdef_opdefs, psp.predatasortdeflist)
       // operations without arguments become constants
       val pa = primitive.divide((fcdef: Fctdef) => fcdef.pretypelist.isEmpty, op_defs)
       // The cast assumes each argument-free operation has a plain sort as its result type; any
       // other type raises a ClassCastException.
       val const_defs = pa._1 map (fcdef => Constdef(fcdef.fctdefsym, fcdef.pretype.asInstanceOf[Presort].presortsym,
							 fcdef.fctcomment))
       // operations with result sort bool become predicates
       val pa2 = primitive.divide((fcdef: Fctdef) => Presort('bool) == fcdef.pretype, pa._2)
       val prd_defs = pa2._1 map (fcdef => sigdefconstrs.mkprddef(fcdef.fctdefsym,
								  fcdef.pretypelist, fcdef.prioint, fcdef.fctcomment))
       // Whatever is neither argument-free nor bool-valued stays a function.
       val fct_defs = pa2._2
       // Size functions and less predicates are installed in the same pass as the derived
       // functions and predicates.
       val err1 = install_presigdefs(sort_defs, const_defs,
				     psp.sizefctdeflist ::: fct_defs, psp.lessprddeflist ::: prd_defs, Nil, psp.vardeflist)
       val varlist = psp.vardeflist map vardeftovar
       // Rigid variables are the declared variables joined with those of all used specifications,
       // minus flexible ones, plus the global bool variable; each data sort's definition step
       // receives them.
       val rigvars = primitive.detunion(varlist,
					primitive.detunionmap((x: Spec) => x.specvars, psp.usedspeclist)).filterNot(x => x.flexiblep) ::: List(globalsig.bool_var)
       // Each data sort yields a list of definitions and a list of total selectors; the lists from
       // all sorts are concatenated separately.
       val tuple = primitive.list_tuple2_mapcan((x: Allpredatasortdef) => allpredatasortdef_popdefs(x,
										   rigvars), psp.predatasortdeflist)
       val (pop_defs, total_sels) = tuple
       val err2 = installPOpDefs(pop_defs)
       // The total selectors are installed as functions in a separate pass after the definitions.
       val err3 = install_presigdefs(Nil, Nil, total_sels, Nil, Nil,
				     Nil)
       err1 ::: err2 ::: err3
     }

     def prebasicdataspectobasicdataspec(psp: Prebasicdataspec) : Spec = {
       save_parserspec(psp)
       setparserspeclistsig(psp.usedspeclist)
       val errmsgs = install_prebasicdataspec(psp)
       // Any install error aborts the conversion here, with the method name as the first message.
       if (!errmsgs.isEmpty) 
        throw basicfuns.mktypeerror("prebasicdataspectobasicdataspec:" :: errmsgs)
       val datasortdefs = psp.predatasortdeflist map (x => allpredatasortdeftoalldatasortdef(x))
       val varlist = psp.vardeflist map (x => (vardeftovar(x), x.varcomment))
       val sizefctlist = psp.sizefctdeflist map (x => (fctdeftofct(x), x.fctcomment))
       val lessprdlist = psp.lessprddeflist map (x => (prddeftoprd(x), x.prdcomment))
       // Restores the parser state saved at the start, once all conversions are done.
       load_parserspec(this)
       generate.mkbasicdataspec(psp.usedspeclist, datasortdefs, varlist,
				sizefctlist, lessprdlist, psp.speccomment)
     }
 }
