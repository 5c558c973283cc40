/*
 * Groups a lemma base with its spec and two name strings.
 */
package kiv.smt

import kiv.lemmabase.Lemmabase
import kiv.spec.Spec

/**
 * Equality and hashing compare all four fields.
 */
case class NamedLemmabase(spec:Spec, originalName:String, instantiatedIn:String, lemmabase: Lemmabase)
