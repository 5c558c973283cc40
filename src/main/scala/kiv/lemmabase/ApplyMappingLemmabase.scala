package kiv.lemmabase

import kiv.expr.Xov
import kiv.spec.Mapping

trait ApplyMappingLemmabase { this: Lemmabase =>
  /**
   * The base with the goals of its lemmas mapped. A sequent lemma mapped to several sequents
   * becomes several lemmas, the name numbered with -M01, -M02 ...
   */
  def apply_mapping(mapping : Mapping, spvars : List[Xov], avars : List[Xov]) : Lemmabase = {
    val linfos = thelemmas.flatMap(l => l.lemmagoal match {
      case Seqgoal(sq) => sq.apply_mapping(mapping, spvars, avars) match {
        case List(s) => List(l.set_thelemma(s))
        case seqs => seqs.zipWithIndex.map { case (s, i) => l.setLemmaname(f"${l.lemmaname}-M${i + 1}%02d").set_thelemma(s) }
      }
      case Gengoal(gen) => List(l.setLemmagoal(gen.apply_mapping(mapping, spvars, avars)))
      case Noethgoal(op) => List(l.setLemmagoal(op.apply_mapping_prd(mapping, spvars, avars)))
      case _ => List(l)
    })
    if (linfos == thelemmas) this else setThelemmas(linfos)
  }
}
