/*
 * Computes the signature a specification builds on, and its top signature, which falls back to
 * that subsignature when top_signature is the null signature; the two methods recurse through each
 * other over the specification structure.
 */
package kiv.lemmabase

import kiv.util._
import kiv.basic._
import kiv.signature.Anysignature
import kiv.spec._

trait SpeclemmabasesFctSpec { self: Spec =>
  /**
   * Renamed specs map the renamed spec's top signature through the morphism, and basic specs have
   * none. Actualized and instantiated specs transform the parameterized spec's top signature using
   * the union of the actual specs' variables, then unite it with each actual spec's top signature.
   * Enrichments, unions and asm or rule specs unite their component specs. Data and generated
   * specs unite their used specs, starting from the null or parameter signature. Complex specs
   * unite parameter specs, then used specs. Any other kind fails.
   */
  def subsig_of_spec: Anysignature =
    if(renamedspecp) renspec.topsig_of_spec.apply_morphism(morphism,Nil)
    else if(basicspecp) Anysignature.null_signature
    else if(actualizedspecp)
      actualspeclist.foldLeft(parameterizedspec.topsig_of_spec.apply_morphism(morphism,
        generate.mkunionspec(actualspeclist,"").specvars))(
        (sig, subsp) => sig.signature_union(subsp.topsig_of_spec))
    else if(instantiatedspecp)
      actualspeclist.foldLeft(parameterizedspec.topsig_of_spec.apply_mapping(mapping,
        generate.mkunionspec(actualspeclist,"").specvars))(
        (sig, subsp) => sig.signature_union(subsp.topsig_of_spec))
    else if(enrichedspecp ||
      unionspecp || newasmspecp || rulespecp || dataasmspecp)
      speclist.tail.foldLeft(
        speclist.head.topsig_of_spec)((sig, subsp) =>
        sig.signature_union(subsp.topsig_of_spec))
    else if(basicdataspecp) usedspeclist.foldLeft(Anysignature.null_signature)(
      (sig, subsp) => sig.signature_union(subsp.topsig_of_spec))
    else if(genspecp || gendataspecp) usedspeclist.foldLeft(parameterspec.topsig_of_spec)(
      (sig, subsp) => sig.signature_union(subsp.topsig_of_spec))
    else if(complexspecp) {
      val paramsig = parameterspeclist.foldLeft(Anysignature.null_signature)(
        (sig, subsp) => sig.signature_union(subsp.topsig_of_spec))
      usedspeclist.foldLeft(paramsig)(
        (sig, subsp) => sig.signature_union(subsp.topsig_of_spec)) }
    else basicfuns.print_error_anyfail("Unknown spec type in subsig-of-spec")

  def topsig_of_spec:Anysignature  = 
      top_signature.pipe(res => if(Anysignature.null_signature == res) subsig_of_spec else res)
}
