package kiv.lemmabase

import kiv.signature.{Anysignature, Signature}
import kiv.spec.{ASMspec, Actualizedspec, Basicdataspec, Basicspec, Complexspec, DataASMRefinementSpec, DataASMspec, Enrichedspec, Gendataspec, Genspec, Instantiatedspec, Renamedspec, Rulespec, Spec, generate}

trait SpeclemmabaseFctSpec { self : Spec =>

  /**
   * Computes the signature of the subspecifications of a specification, i.e. the union
   * of the top signatures of the specifications it is built from (renamed or instantiated
   * where the specification does so).
   */
  def subsig_of_spec : Anysignature =
    self match {
      case _ : Renamedspec =>
        // Only the renamed spec's own signature is used, mapped by the morphism with an empty
        // variable list.
        renspec.topsig_of_spec.apply_morphism(morphism, List())
      case _ : Basicspec =>
        Signature.empty_signature
      case _ : Actualizedspec =>
        // The parameterized spec's signature is mapped using the variables of the union of all
        // actual specs, then each actual spec's signature is added.
        actualspeclist.foldLeft(  parameterizedspec.topsig_of_spec.
            apply_morphism (morphism, generate.mkunionspec(actualspeclist, "").specvars)){
            case (sig, subsp) => sig.signature_union(subsp.topsig_of_spec)}
      case _ : Instantiatedspec =>
        actualspeclist.foldLeft(  parameterizedspec.topsig_of_spec.
            apply_mapping (mapping, generate.mkunionspec(actualspeclist, "").specvars)){
            case (sig, subsp) => sig.signature_union(subsp.topsig_of_spec)}
      case _ : Enrichedspec | _ : ASMspec | _ : Rulespec | _ : DataASMspec | _ : DataASMRefinementSpec =>
        // Requires a non-empty speclist, as head throws on an empty list.
        speclist.tail.
          foldLeft(speclist.head.topsig_of_spec){case (sig, subsp) => sig.signature_union(subsp.topsig_of_spec)}
      case _ : Basicdataspec =>
        // Unlike Genspec and Gendataspec there is no parameter spec, so the fold starts from the
        // empty signature.
        usedspeclist.foldLeft(Signature.empty_signature){
          case (sig, subsp) => sig.signature_union(subsp.topsig_of_spec)}
      case _ : Genspec => usedspeclist.foldLeft(parameterspec.topsig_of_spec) {
        case (sig, subsp) => sig.signature_union(subsp.topsig_of_spec)}
      case _ : Gendataspec => usedspeclist.foldLeft(parameterspec.topsig_of_spec) {
        case (sig, subsp) => sig.signature_union(subsp.topsig_of_spec)}
      case _ : Complexspec =>
        // Parameter signatures are collected first, then the internally used specs are added.
        val paramsig = parameterspeclist.foldLeft(Signature.empty_signature)
          { case (sig, subsp) => sig.signature_union(subsp.topsig_of_spec)}
        intusedspeclist.foldLeft(paramsig){
          case (sig, subsp) => sig.signature_union(subsp.topsig_of_spec)}
    }

  /**
   * Compute the signature of a specification.  This is either the signature specified by this
   * specification with <code>top_signature</code>, or, if that is empty, it is computed with
   * subsig_of_spec.
   * @seealso subsig_of_spec
   */
  def topsig_of_spec : Anysignature = {val res = top_signature
    // This and subsig_of_spec call each other, so recursion stops only at a spec whose top
    // signature is non-empty, a Basicspec, or a spec whose fold starts from the empty signature
    // and has no subspecs.
    if(res == Signature.empty_signature) self.subsig_of_spec else res}

}
