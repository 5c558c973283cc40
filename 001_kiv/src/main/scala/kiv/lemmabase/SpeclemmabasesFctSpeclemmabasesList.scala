/*
 * Operates on lists of per-specification lemma base records and keeps one record per spec name
 * when merging. Transforms map over the records. insert_speclemmabases unites the instance lists
 * of records that share a spec name, and merging folds one list into the other through that
 * insert.
 */
package kiv.lemmabase

import kiv.expr._
import kiv.spec._

trait SpeclemmabasesFctSpeclemmabasesList { self: SpeclemmabasesList =>
import InstlemmabaseList._
import SpeclemmabasesList._

  def apply_morphism(a_name: String, morph: Morphism, avars: List[Xov]): List[Speclemmabases] =
    speclemmabaseslist.map(_.apply_morphism(a_name, morph, avars))

  def apply_mapping(a_name: String, mapp: Mapping, spvars: List[Xov], avars: List[Xov]): List[Speclemmabases] =
    speclemmabaseslist.map(_.apply_mapping(a_name, mapp, spvars, avars))

  // Only the head is compared on each step, so a duplicate spec name further down is found by
  // recursion. A match takes the new record's Java source and the union of both instance lists,
  // and a new spec name is appended at the end.
  def insert_speclemmabases(spec_bases: Speclemmabases): List[Speclemmabases] = {
    if(speclemmabaseslist.isEmpty) List(spec_bases)
    else if(spec_bases.speclemmabasespec == speclemmabaseslist.head.speclemmabasespec)
          Speclemmabases(spec_bases.speclemmabasespec, spec_bases.speclemmabasejavasource,
            InstlemmabaseList.toInstlemmabaseList(spec_bases.speclemmabasebases)
              .union_instlbs(speclemmabaseslist.head.speclemmabasebases)) :: speclemmabaseslist.tail
    else speclemmabaseslist.head ::
      SpeclemmabasesList.toSpeclemmabasesList(speclemmabaseslist.tail).insert_speclemmabases(spec_bases)
  }

  // Inserts each record of this list, first to last, into spec_bases2 and returns the grown
  // spec_bases2.
  def  merge_speclemmabases_h(spec_bases2:List[Speclemmabases]):List[Speclemmabases] =
    if(speclemmabaseslist.isEmpty) spec_bases2
    else speclemmabaseslist.tail.
      merge_speclemmabases_h(SpeclemmabasesList.toSpeclemmabasesList(spec_bases2).insert_speclemmabases(
        speclemmabaseslist.head))

  def merge_speclemmabases(spec_bases2:List[Speclemmabases]):List[Speclemmabases] =
    if(spec_bases2.isEmpty) speclemmabaseslist
    else SpeclemmabasesList.toSpeclemmabasesList(speclemmabaseslist).merge_speclemmabases_h(spec_bases2)

  def nodups_ilbsofspbs[A](specname: A): Boolean =
    speclemmabaseslist.forall(spb => InstlemmabaseList.toInstlemmabaseList(spb.speclemmabasebases).nodups_ilbs(specname))

}
