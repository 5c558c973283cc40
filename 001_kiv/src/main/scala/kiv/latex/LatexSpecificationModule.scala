/*
 * Renders a module as a LaTeX block with a label, the module name, export and import specs,
 * procedures, variables and declarations. The names of the module and its specs come from a
 * caller-supplied list passed through gobble_names. Procedures and variables come from the
 * signature of the first actual spec.
 */
package kiv.latex

import kiv.module.Module
import kiv.printer.prettyprint
import kiv.util.string._
import latexbasic._
import latexsequent._
import latexspecification._
import latexsym._

trait LatexSpecificationModule {
  this: Module =>

   def latex_module(some_spec_names : List[String]) = latex_holmodule(some_spec_names)
 

   def latex_holmodule(some_spec_names : List[String]) = { 
    // Three names are used: index 0 is the module name (raw in the label, latex-rendered as the
    // title), index 1 follows export, and index 2 follows import.
    val spec_names =  gobble_names("the-spec", 3, some_spec_names)
	val a_spec = modulespec
	val lmap = a_spec.mapping.latex_mapping_intern
    // Only the first actual spec is read; an empty actualspeclist makes head throw.
    val ispec = a_spec.actualspeclist.head
	val sigispec =  ispec.signature
    val lprocs = latex_procdefs(sigispec.proclist)
    val lvars = latex_vardefs(sigispec.varlist)
    val lpdl = pp_latex_declarations(false, ispec.decllist, param_latex_short_text)
	// Procedures and variables are each followed by a blank line only when they rendered
	// non-empty, so absent sections leave no gap before the declarations.
	prettyprint.lformat("\\label{~A-module}%" + 
		  "~%~A = \\\\~%~\n" +
		  "               {\\bf module}\\\\~%~\n" +
		  "               {\\bf export} ~A\\\\~%" +
		  "~A~%\\\\~%~\n" +
		  "               {\\bf implementation}\\\\~%~\n" +
		  "               {\\bf import} ~A\\\\~%" +
		  "\\\\~%~\n" +
		  "               ~A" +
		  "~A" +
		  "~A" +
		  "~A\n" +
		  "               {\\bf declaration}~2%" +
		  "~A~2%", spec_names.head, latex(spec_names.head),
		   latex(spec_names(1)), lmap, latex(spec_names(2)),
		   lprocs, if(lprocs == "") "" 
		           else prettyprint.lformat("\\\\~%\\\\~%"), lvars,  
                   if(lvars == "") "" 
		           else prettyprint.lformat("\\\\~%\\\\~%"),
		   lpdl)
  }

}
