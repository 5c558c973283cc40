/*
 * Replays one recorded history entry on a lemma base by dispatching to the mapping or morphism
 * application.
 */
package kiv.lemmabase

import kiv.spec._

trait SpeclemmabasesFctLemmabase { self: Lemmabase =>

  def  apply_mapmorph_on_base(mm: kiv.spec.Mapmorph): Lemmabase =
    mm match {case mm: Mmapping => apply_mapping(mm.mmapping,mm.mspvars,mm.mavars)
    case mm: Mmorphism => apply_morphism(mm.mmorphism)}

}
