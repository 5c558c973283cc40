/*
 * Renders each kind of specification as a LaTeX block that begins with a \label keyed by the raw
 * spec name and a title rendered through latex. latex_spec picks the renderer by the runtime class
 * of the spec. Every renderer first normalizes the caller's name list with gobble_names, using a
 * count that fits its kind, and then reads names by position. The signature, axioms, morphism or
 * mapping parts come from the per-type renderers in the other latex traits.
 */
package kiv.latex

import kiv.printer.prettyprint
import latexbasic._
import latexsequent._
import latexspecification._
import latexsym._
import kiv.spec.{Actualizedspec, Basicdataspec, Basicspec, Enrichedspec, Gendataspec, Genspec, Instantiatedspec, Newasmspec, Renamedspec, Spec, Unionspec}
import kiv.spec.TheoremList._
import kiv.util.basicfuns._
import kiv.util.primitive._
import kiv.util.string._

trait LatexSpecificationSpec {
  this: Spec =>

  /**
   * Names: head is this spec, tail are the enriched specs. The declaration section is included
   * only when decllist is non-empty.
   */
  def latex_enrichedspec(some_spec_names : List[String], longp : Boolean) = {
    val spec_names = gobble_names("used-spec", 2, some_spec_names)
    val lsig = signature.latex_signature_intern
    val ldecls = pp_latex_declarations(false, decllist, param_latex_short_text)
    val lfmas = axiomlist.latex_axiomlist(spec_names.head, genlist, longp, true)
    if (decllist == List())  
      prettyprint.lformat("\\label{~A-spec}%~%~A = \\\\~%~\n" + 
		  "                   {\\bf enrich} ~{~A~^, ~} {\\bf with}\\\\~%~\n" + 
		  "                   ~A~2%~A~2%{\\bf end enrich}~2%", spec_names.head,
          latex(spec_names.head), latexs(spec_names.tail), lsig, lfmas)
else  prettyprint.lformat("\\label{~A-spec}%~%~A = \\\\~%~\n" + 
		  "                 {\\bf enrich} ~{~A~^, ~} {\\bf with}\\\\~%~\n" + 
		  "                 ~A\\\\~%{\\bf declaration}~\n" + 
		  "                 ~2%~A~2%~A~%{\\bf end enrich}~2%", 
		  spec_names.head, latex(spec_names.head), latexs(spec_names.tail),
		   lsig, ldecls, lfmas)
  }

  /**
   * Input and state variable lines appear only when their lists are non-empty. The initial and
   * final predicates are rendered as formulas at offset 0 with no prefix. The declarations are
   * rendered with the first flag true, unlike the other spec kinds.
   */
  def latex_newasmspec[A](some_spec_names : List[String], longp : A) = {
    val spec_names = gobble_names("used-spec", 2, some_spec_names)
    val lsig = signature.latex_signature_intern
    val ldecls =pp_latex_declarations(true, decllist, param_latex_short_text)
    val ivs = inputvarlist
    val svs = statevarlist
    prettyprint.lformat("\\label{~A-spec}%~%~A = \\\\~%~\n" + 
	    "                 {\\bf asm specification} ~A \\\\~%~\n" + 
	    "                 {\\bf using ~{~A~^, ~} } \\\\~%~\n" + 
	    "                 ~A\\\\\\\\~%~\n" +
	    "                 ~A~\n" +
	    "                 ~A~\n" +
	    "                 {\\bf initial state} ~A\\\\\\\\~%~\n" +
	    "                 {\\bf final state} ~A\\\\\\\\~%~\n" +
	    "                 {\\bf asm rule} ~A\\\\\\\\~%~\n" + 
	    "                 ~%{\\bf declaration}~\n" +
	    "                 ~2%~A~2%{\\bf end asm specification}~2%", 
    spec_names.head,latex(spec_names.head), latex(asmproc),
	      latexs(spec_names.tail), lsig,	 
      if(ivs.isEmpty) ""
      else prettyprint.lformat("{\\bf input variables} ~A;\\\\~%", latex_termlist(ivs)),
      if(svs.isEmpty) ""
      else prettyprint.lformat("{\\bf state variables} ~A;\\\\~%", latex_termlist(svs)),
              initpred.pp_latex_fma(0, "", false, param_latex_short_text),
              finalpred.pp_latex_fma(0, "", false, param_latex_short_text),
                 latex(asmruleproc), ldecls)
  }
  
  /**
   * When there are neither generators nor axioms, only the signature appears between the
   * specification keywords. lfmas is computed anyway but not used in that branch.
   */
  def latex_basicspec(some_spec_names : List[String], longp : Boolean) = {
    val spec_names = gobble_names("the-spec", 1, some_spec_names)
    val lsig = signature.latex_signature_intern
    val lfmas = axiomlist.latex_axiomlist(spec_names.head, genlist, longp, true)
    if (genlist == List() && axiomlist == List())
      prettyprint.lformat("\\label{~A-spec}%~%~A = \\\\~%~\n" + 
		  "                   {\\bf specification}\\\\~%~\n" + 
		  "                   ~A~%\\\\~%~\n" + 
		  "                   {\\bf end specification}\\\\~2%", spec_names.head, latex(spec_names.head), lsig)
    else
    prettyprint.lformat("\\label{~A-spec}%~%~A = \\\\~%{\\bf specification}\\\\~%~\n" + 
		  "               ~A~2%~A~%{\\bf end specification}~2%",  spec_names.head, latex(spec_names.head), 
		   lsig,	lfmas) 
  }

  /**
   * Names: index 0 is this spec, index 1 the parameter spec, and from index 2 the used specs. The
   * "using" clause appears only when usedspeclist is non-empty.
   */
  def latex_genspec(some_spec_names : List[String], longp : Boolean) = {
    val spec_names = gobble_names("the-spec", 2, some_spec_names)
    val luses = if(usedspeclist.isEmpty) ""
    else prettyprint.lformat(" {\\bf using} ~{~A~^, ~}", latexs(spec_names.drop(2)))
    val lsig = signature.latex_signature_intern
    val lfmas = axiomlist.latex_axiomlist(spec_names.head, genlist, longp, true)
    if (genlist == List() && axiomlist == List())
      prettyprint.lformat("\\label{~A-spec}%~%~A = \\\\~%~\n" +
		  "               {\\bf generic specification}\\\\~%~\n" + 
		  "               {\\bf parameter} ~A~A {\\bf target}\\\\~%~\n" + 
		  "               ~A~%{\\bf end generic specification}\\\\~2%",
		 spec_names.head, latex(spec_names.head), 
		 latex(spec_names(1)), luses, lsig)
    else  prettyprint.lformat("\\label{~A-spec}%~%~A = \\\\~%~\n" + 
		  "               {\\bf generic specification}\\\\~%~\n" +
		  "               {\\bf parameter} ~A~A {\\bf target}\\\\~%~\n"  +
		  "               ~A~2%~A~%{\\bf end generic specification}~2%", 
		  spec_names.head, latex(spec_names.head), latex(spec_names(1)), 
		   luses, lsig,	lfmas) 
  }

  /**
   * Names: index 0 is this spec, index 1 the actualized spec, and the rest the specs listed after
   * "with". The morphism goes in an indented minipage.
   */
  def latex_actualizedspec(some_spec_names : List[String]) = {
    val spec_names = gobble_names("the-spec", 3, some_spec_names)
    val lmorph = morphism.latex_morphism_intern
    prettyprint.lformat("\\noindent ~A \\label{~A-spec} = \\\\~%" +
		  "{\\bf actualize} ~A ~\n" +
		  "               {\\bf with} ~{~A~^, ~} {\\bf by morphism}\\\\\\\\~%~\n" +
		  "               \\hspace*{3ex}\\begin{minipage}{0.8\\textwidth}~%" +
		  "~A~%\\end{minipage}\\\\~%~\n" +
		  "               {\\bf end actualize}~2%", latex(spec_names.head),
		  spec_names.head, latex(spec_names(1)), 
		  latexs(spec_names.tail.tail), lmorph)
   }

  /**
   * pos is the number of parameter specs. Their names follow the head and precede the instantiated
   * spec's name. Example: names [S, P1, P2, G, U] with pos 2 give "P1, P2 $<$ G" and "with U".
   * With pos 0 only G is shown.
   */
  def latex_instantiatedspec(some_spec_names : List[String]) = {
    val spec_names = gobble_names("the-spec", 3, some_spec_names)
    val pos = parameterspeclist.length
    val rspec_names = spec_names.tail.drop(pos)
    val lmapping = mapping.latex_mapping_intern
    prettyprint.lformat("\\noindent ~A \\label{~A-spec} = \\\\~%" +
		  "{\\bf instantiate} ~A ~\n" +
		  "               {\\bf with} ~{~A~^, ~} {\\bf by mapping}\\\\~%~\n" +
		  "               \\hspace*{3ex}\\begin{minipage}{0.8\\textwidth}~%" +
		  "~A~%\\end{minipage}\\\\~%~\n" +
		  "               {\\bf end instantiate}~2%", latex(spec_names.head),
		  spec_names.head, 
	      if (pos == 0) latex(rspec_names.head)
		  else prettyprint.lformat("~A $<$ ~A", 
		  latexs(spec_names.tail.take(pos)), latex(rspec_names.head)), 
		  latexs(rspec_names.tail), lmapping)
  }

  def latex_renamedspec(some_spec_names : List[String])  = {
    val spec_names = gobble_names("the-spec", 2, some_spec_names)
    val lmorph = morphism.latex_morphism_intern
    prettyprint.lformat("\\noindent ~A \\label{~A-spec} = \\\\~%" +
		  "{\\bf rename} ~A {\\bf by morphism}\\\\~%~\n" +
		  "               \\hspace*{3ex}\\begin{minipage}{0.8\\textwidth}~%" +
		  "~A~%\\end{minipage}\\\\~%~\n" +
		  "               {\\bf end rename}~2%", latex(spec_names.head),
		  spec_names.head, latex(spec_names(1)), lmorph)
  }
   
  /**
   * Every name after the head is rendered and joined with " + ".
   */
  def latex_unionspec(some_spec_names : List[String]) : String = {
    val spec_names = gobble_names("the-spec", 3, some_spec_names)
    prettyprint.lformat("~A \\label{~A-spec} = ~{~A~^ + ~}",   
		  latex(spec_names.head), spec_names.head, 
		  latexs(spec_names.tail)) }

  /**
   * The name count is one plus the used specs: head is this spec, tail are the used specs.
   * Generators inherited from used specs are removed before the generated axioms are rendered.
   * with_keyp false means no "axioms" heading. Those axioms sit inside a comment environment.
   */
  def latex_basicdataspec(some_spec_names : List[String], longp : Boolean)  = {
    val spec_names = gobble_names("the-spec", 1 + usedspeclist.length, some_spec_names)
    val luses = if(usedspeclist.isEmpty) ""
    else prettyprint.lformat(" {\\bf using} ~{~A~^, ~}\\\\~%", latexs(spec_names.tail))
    val lsos = latex_datasortdefs(datasortdeflist)
    val lvars = latex_vardefs(specvarlist)
    val lsizes =
      if(sizefctlist.isEmpty) ""
      else prettyprint.lformat("{\\bf size }~A", latex_fctdefs(sizefctlist))
    val lprds =
      if(lessprdlist.isEmpty) ""
      else prettyprint.lformat("{\\bf order }~A", latex_prddefs(lessprdlist))
    val gens = detdifference(specgens, mk_union(usedspeclist map (_.specgens)))
    val lfmas = genaxiomlist.latex_axiomlist(spec_names.head, gens, longp, false)
    prettyprint.lformat("\\label{~A-spec}%~%~A = \\\\~%~\n" +
		  "               {\\bf data specification}\\\\~%~\n" +
		  "               ~A~A~A~A~A~A~A\\\\~%~\n" +
		  "               {\\bf end data specification}~2%~\n" +
		  "               \\begin{comment}~%~\n" +
		  "               Generated axioms:~2%~A~%~\n" +
		  "               \\end{comment}~2%",
		  spec_names.head, latex(spec_names.head), luses, lsos,lvars,  
          if( lvars != "" && (lsizes != "" || lprds != "")) 
		    prettyprint.lformat("\\\\~%") else "", lsizes,
		  if(lsizes != "" && lprds != "") 
		  	prettyprint.lformat("\\\\~%") else "", lprds, 
		  lfmas)
  }
  

  /**
   * The name count is two plus the used specs: index 0 is this spec, index 1 the parameter spec,
   * and from index 2 the used specs. With no used specs, luses is a line break instead of "".
   */
  def latex_gendataspec(some_spec_names : List[String], longp : Boolean) = {
    val spec_names = gobble_names("the-spec", 2 + usedspeclist.length, some_spec_names)
    val luses = if(usedspeclist.isEmpty) prettyprint.lformat("\\\\~%")
    else prettyprint.lformat(" {\\bf using} ~{~A~^, ~}\\\\~%", latexs(spec_names.drop(2)))
    val lsos = latex_datasortdefs(datasortdeflist)
    val lvars = latex_vardefs(specvarlist)
    val lsizes = if(sizefctlist.isEmpty) ""
    else prettyprint.lformat("{\\bf size }~A", latex_fctdefs(sizefctlist))
    val lprds = if(lessprdlist.isEmpty) ""
    else prettyprint.lformat("{\\bf order }~A", latex_prddefs(lessprdlist))
    // Generators from the parameter spec and from every used spec are removed, so only this spec's
    // own generators feed the generated axioms.
    val gens = detdifference(specgens, 
			     detunion(parameterspec.specgens,
				      mk_union(usedspeclist map (_.specgens))))
    val lfmas = genaxiomlist.latex_axiomlist(spec_names.head, gens, longp, false)
    prettyprint.lformat("\\label{~A-spec}%~%~A = \\\\~%~\n" +
		  "               {\\bf generic data specification}\\\\~%~\n" +
		  "               {\\bf parameter} ~A~A~\n" +
		  "               ~A~A~A~A~A~A\\\\~%~\n" +
		  "               {\\bf end generic data specification}~2%~\n" +
		  "               \\begin{comment}~%~\n" +
		  "               Generated axioms:~2%~A~%~\n" +
		  "               \\end{comment}~2%",
		  spec_names.head, latex(spec_names.head), latex(spec_names(1)), luses, lsos, lvars, 
          if(lvars != "" && (lsizes != "" || lprds != "")) 
		    prettyprint.lformat("\\\\~%") else "", lsizes,
		  if(lsizes != "" && lprds != "") 
		    prettyprint.lformat("\\\\~%") else "", 
		  lprds, lfmas)
  }

  def latex_spec(spec_names : List[String], longp : Boolean) =
    (this : @unchecked) match {
    case _: Basicspec		=> latex_basicspec(spec_names, longp)
    case _: Genspec		=> latex_genspec(spec_names, longp)
    case _: Enrichedspec		=> latex_enrichedspec(spec_names, longp)
    case _: Actualizedspec	=> latex_actualizedspec(spec_names)
    case _: Renamedspec		=> latex_renamedspec(spec_names)
    case _: Unionspec			=> latex_unionspec(spec_names)
    case _: Basicdataspec	=> latex_basicdataspec(spec_names, longp)
    case _: Gendataspec	=> latex_gendataspec(spec_names, longp)
    case _: Newasmspec         => latex_newasmspec(spec_names, longp)
    case _: Instantiatedspec	=> latex_instantiatedspec(spec_names)
    case _				=> fail
  }

}
