/*
 * Looks up lemmas, rules and lemma-derived data across a list of per-specification entries, each
 * holding one or more named instance lemma bases. The aggregate getters walk every spec entry and
 * concatenate the results with mapcan, and some of them remove duplicates. Single lookups go by
 * spec name, then instance name, then lemma name, and can optionally complete a missing instance
 * name when the spec has just one instance. convert_to_speclemmaarg_instname and its pattern twin
 * turn the various lemma-referencing rule arguments into speclemma arguments; the thin wrappers
 * fix its check and completion flags. The config-driven getters pick simp or forward rules by
 * feature lists read from configuration entries.
 */
package kiv.spec

import kiv.proof.{Seq, treeconstrs}
import kiv.rule._
import kiv.lemmabase.{Instlemmabase, Lemmabase, Lemmainfo, Speclemmabases, SpeclemmabasesList}
import kiv.lemmabase.InstlemmabaseList._
import kiv.lemmabase.LemmainfoList._
import kiv.lemmabase.SpeclemmabasesList._
import kiv.kivstate.configfct
import kiv.mvmatch.{PatCrewritearg, PatExnames3substarg, PatExnamessubstarg, PatFlssubstarg, PatNames3substarg, PatNamessubstarg, PatRulearg, PatSpeclemmaarg}
import kiv.util.primitive._
import kiv.util.basicfuns._

trait SpecsFctSpeclemmabasesList { self: SpeclemmabasesList =>
  /**
   * Finds the entry for spec_name and concatenates the lemmas of all its instance bases, in
   * instance order, with no filtering by instance name.
   */
  def get_lemmas_from_specbases(spec_name: String) : List[Lemmainfo] = {
    val specbaselist = find((_: Speclemmabases).speclemmabasespec == spec_name, speclemmabaseslist)
    // specbaselist has shape spec, [Instlemmabase(lb1, instname),...,(lbn, instname)]
    val baselist = specbaselist.speclemmabasebases
    val speclems = mapcan((_: Instlemmabase).instlbbase.thelemmas, baselist)
    speclems
  }

  /**
   * Each aggregate getter here walks every spec entry and concatenates what its instance list
   * yields, so results follow the order of speclemmabaseslist.
   */
  def get_all_lemmas_from_specbases = mapcan((_: Speclemmabases).speclemmabasebases.lemmas_from_baselist, speclemmabaseslist)

  def get_all_lemmagoals_from_specbases = mapcan((_: Speclemmabases).speclemmabasebases.lemmagoals_from_baselist, speclemmabaseslist)

  def get_eps_lemmagoals_from_specbases =
    // Unlike the other aggregates, the epsilon variant also passes each entry's spec name down to
    // the instance-list query.
    mapcan({x:Speclemmabases => x.speclemmabasebases.eps_lemmagoals_from_baselist(x.speclemmabasespec)}, speclemmabaseslist)

  def get_all_seqlinfos_from_specbases = mapcan((_: Speclemmabases).speclemmabasebases.seqlinfos_from_baselist, speclemmabaseslist)

  def get_all_decllinfos_from_specbases = mapcan((_: Speclemmabases).speclemmabasebases.decllinfos_from_baselist, speclemmabaseslist)

  def get_all_noethlinfos_from_specbases = mapcan((_: Speclemmabases).speclemmabasebases.noethlinfos_from_baselist, speclemmabaseslist)

  /**
   * Predicates can repeat across specs or instances, so duplicates are removed after
   * concatenation; gens, prds and sizefcts below are treated the same way.
   */
  def lprds_of_specbases = remove_duplicates(mapcan((_: Speclemmabases).speclemmabasebases.lprds_from_baselist, speclemmabaseslist))

  def get_all_genlinfos_from_specbases = mapcan((_: Speclemmabases).speclemmabasebases.genlinfos_from_baselist, speclemmabaseslist)

  def get_all_gens_from_specbases = remove_duplicates(mapcan((_: Speclemmabases).speclemmabasebases.gens_from_baselist, speclemmabaseslist))

  def get_all_lemmadecls_from_specbases = mapcan((_: Speclemmabases).speclemmabasebases.lemmadecls_from_baselist, speclemmabaseslist)

  /**
   * Two-step lookup: first the spec entry by name, then the instance base whose name equals
   * inst_name exactly, with no completion of a missing instance name.
   */
  def get_speclemmabase(spec_name: String, inst_name : String): Lemmabase = {
    val inst_bases = find(spec_name == (_: Speclemmabases).speclemmabasespec, speclemmabaseslist).speclemmabasebases
    // find instance in list of Instlemmabase
    find(inst_name == (_: Instlemmabase).instlbname, inst_bases).instlbbase
  }

  // the user can leave out the instantiation, then take globally unique one
  def get_speclemmabase_nullinstok(spec_name: String, inst_name : String): (Lemmabase, String) = {
    val inst_bases = find(spec_name == (_: Speclemmabases).speclemmabasespec, speclemmabaseslist).speclemmabasebases
    // With exactly one instance for the spec, that instance and its own name are returned whatever
    // inst_name says. For example, a spec whose single instance is named b answers with b's base
    // and "b", even for an empty inst_name. With several instances it falls back to the exact name
    // match.
    if (1 == inst_bases.length) (inst_bases.head.instlbbase, inst_bases.head.instlbname)
    else (find(inst_name == (_: Instlemmabase).instlbname, inst_bases).instlbbase, inst_name)
  }

  /**
   * Returns the whole spec entry with all its instance bases, not a single base.
   */
  def get_specbases_for_spec(spec_name: String) = find(spec_name == (_: Speclemmabases).speclemmabasespec, speclemmabaseslist)

  def get_speclemma_plus(spec_name: String, inst_name : String, lem_name: String): Seq = {
    // The spec, instance and lemma names must all match exactly; the result is the lemma's
    // sequent.
    val the_base = speclemmabaseslist.get_speclemmabase(spec_name, inst_name)
    the_base.theseqlemmas.get_lemma(lem_name).thelemma
  }

  // return also the used instantiation name in case the user left it out
  def get_speclemma_plus_nullinstok(spec_name: String, inst_name : String, lem_name: String): (Seq, String) = {
    // Same as get_speclemma_plus but through the single-instance completion, so the instance name
    // actually used is returned next to the sequent.
    val the_base_instna = speclemmabaseslist.get_speclemmabase_nullinstok(spec_name, inst_name)
    (the_base_instna._1.theseqlemmas.get_lemma(lem_name).thelemma, the_base_instna._2)
  }

  def get_speclemmas(spec_name: String, lem_name : String) = {
    val linfos = speclemmabaseslist.get_lemmas_from_specbases(spec_name);
    // Every lemma of the spec with that name is kept, one per instance that has it, so the result
    // may hold several sequents or none.
    val res_linfos = linfos.filter(lem_name == _.lemmaname)
    res_linfos.map(_.thelemma)
  }

  def find_speclemma_plus(seq: Seq): (String, String, String) = {
    // Searches the spec entries from the front: the head's instances are tried first, and only if
    // that search fails is the tail searched recursively. Reaching the empty list calls fail. The
    // triple holds the spec name, instance name and lemma name of the first match.
    if (speclemmabaseslist.isEmpty) fail else
    orl(() => {val inst_lem = speclemmabaseslist.head.speclemmabasebases.find_speclemma_instance(seq); (speclemmabaseslist.head.speclemmabasespec, inst_lem._1, inst_lem._2)},
      () => speclemmabaseslist.tail.find_speclemma_plus(seq))
  }

  /* convert_to_speclemmaarg_instname(r, checkp, nullokp) returns a speclemmaarg which acts as r where
   a) r is a Crewritearg: identity
   b) r is a speclemmaarg: r itself; if checkp is set, it is checked that its
   sequent is an existing spec lemma, if nullokp is set, a missing inst name
   is completed
   c) r is a flssubstarg: speclemmaarg for the first spec and inst
   which has the sequent as lemma
   d) r is a (ex)(names3)substarg or an (ex)namessubstarg: speclemmaarg
   for the sequent named by the names
   */
  def convert_to_speclemmaarg_instname(rule_arg: Rulearg, checkp: Boolean, nullokp: Boolean): Rulearg = {
    rule_arg match {
      case _: Crewritearg => rule_arg
      case Speclemmaarg(_, _, _, _, spec, inst_name, name) =>
        val seq = rule_arg.speclemmaargseq
        // The nested ifs read as follows. With checkp and nullokp, the instance is completed by
        // the single-instance rule. With checkp alone, the lookup uses the given instance. Without
        // checkp, the argument's own sequent and instance are reused, so the comparison below
        // cannot fail.
        val found_seq_instna = if (true == checkp) if (true == nullokp)
          speclemmabaseslist.get_speclemma_plus_nullinstok(spec, inst_name, name)
        else
          (speclemmabaseslist.get_speclemma_plus(spec, inst_name, name), inst_name)
        else
          (seq, inst_name)
        val found_seq = found_seq_instna._1
        val found_instname = found_seq_instna._2
        if (seq != found_seq) fail // sequent should be a lemma
        // With nullokp, the possibly completed instance name is written back into the argument;
        // without checkp this is just the unchanged inst_name.
        if (true == nullokp) {
          rule_arg.setSpeclemmaarginst(found_instname)
        }
        else rule_arg
      case Flssubstarg(fl1, fl2, sl) =>
        // The sequent is rebuilt from the two formula lists and located by content across all
        // specs. The new argument's boolean flag is false.
        val seq = treeconstrs.mkseq(fl1, fl2)
        val ns = speclemmabaseslist.find_speclemma_plus(seq)
        new Speclemmaarg(seq.ant, seq.suc, sl, false, ns._1, ns._2, ns._3)
      case Namessubstarg(name1, name2, sl) =>
        // A Namessubstarg carries no instance name, so an empty one is passed. With nullokp the
        // spec's single instance is taken; otherwise the exact-name lookup is used.
        val found_seq_instna = if (true == nullokp)
          speclemmabaseslist.get_speclemma_plus_nullinstok(name1, "", name2)
        else
          (speclemmabaseslist.get_speclemma_plus(name1, "", name2), "")
        val seq = found_seq_instna._1
        val found_instname = found_seq_instna._2
        new Speclemmaarg(seq.ant, seq.suc, sl, false, name1, found_instname, name2)
      case Exnamessubstarg(name1, name2, boolv, sl) =>
        // Handled like Namessubstarg, except that the argument's own boolean is carried into the
        // result.
        val found_seq_instna = if (true == nullokp)
          speclemmabaseslist.get_speclemma_plus_nullinstok(name1, "", name2)
        else
          (speclemmabaseslist.get_speclemma_plus(name1, "", name2), "")
        val seq = found_seq_instna._1
        val found_instname = found_seq_instna._2
        new Speclemmaarg(seq.ant, seq.suc, sl, boolv, name1, found_instname, name2)
      case Names3substarg(name1, name2, name3, sl) =>
        // Names3 arguments give the spec, instance and lemma names explicitly; the result records
        // name2 as it was given.
        val found_seq_instna = if (true == nullokp)
          speclemmabaseslist.get_speclemma_plus_nullinstok(name1, name2, name3)
        else
          (speclemmabaseslist.get_speclemma_plus(name1, name2, name3), name2)
        val seq = found_seq_instna._1
        val found_instname = found_seq_instna._2
        new Speclemmaarg(seq.ant, seq.suc, sl, rule_arg.exnames3substargp && rule_arg.boolarg, name1, name2, name3)
      case Exnames3substarg(name1, name2, name3, boolv, sl) =>
        val found_seq_instna = if (true == nullokp)
          speclemmabaseslist.get_speclemma_plus_nullinstok(name1, name2, name3)
        else
          (speclemmabaseslist.get_speclemma_plus(name1, name2, name3), name2)
        val seq = found_seq_instna._1
        val found_instname = found_seq_instna._2
        new Speclemmaarg(seq.ant, seq.suc, sl, rule_arg.exnames3substargp && boolv, name1, name2, name3)
      // Any other argument kind calls fail.
      case _ => fail
    }
  }

  /**
   * Pattern twin of convert_to_speclemmaarg_instname over PatRulearg, with the same nested-if
   * reading of checkp and nullokp. The sequent is built directly from the pattern formula lists.
   * With nullokp, a fresh PatSpeclemmaarg carries the completed instance name.
   */
  def convert_to_patspeclemmaarg_instname(patrule_arg: PatRulearg, checkp: Boolean, nullokp: Boolean): PatRulearg = {
    patrule_arg match {
      case _: PatCrewritearg => patrule_arg
      case PatSpeclemmaarg(fl1, fl2, sulist, boolv, spec, inst_name, name) =>
        val seq = new Seq(fl1, fl2)
        val found_seq_instna = if (true == checkp) if (true == nullokp)
          speclemmabaseslist.get_speclemma_plus_nullinstok(spec, inst_name, name)
        else
          (speclemmabaseslist.get_speclemma_plus(spec, inst_name, name), inst_name)
        else
          (seq, inst_name)
        val found_seq = found_seq_instna._1
        val found_instname = found_seq_instna._2
        if (seq != found_seq) fail // sequent should be a lemma
        if (true == nullokp)
          PatSpeclemmaarg(fl1, fl2, sulist, boolv, spec, found_instname, name)
        else
          patrule_arg
      case PatFlssubstarg(fl1, fl2, sl) =>
        val seq = treeconstrs.mkseq(fl1, fl2)
        val ns = speclemmabaseslist.find_speclemma_plus(seq)
        PatSpeclemmaarg(seq.ant, seq.suc, sl, false, ns._1, ns._2, ns._3)
      case PatNamessubstarg(name1, name2, sl) =>
        val found_seq_instna = if (true == nullokp)
          speclemmabaseslist.get_speclemma_plus_nullinstok(name1, "", name2)
        else
          (speclemmabaseslist.get_speclemma_plus(name1, "", name2), "")
        val seq = found_seq_instna._1
        val found_instname = found_seq_instna._2
        PatSpeclemmaarg(seq.ant, seq.suc, sl, false, name1, found_instname, name2)
      case PatExnamessubstarg(name1, name2, boolv, sl) =>
        val found_seq_instna = if (true == nullokp)
          speclemmabaseslist.get_speclemma_plus_nullinstok(name1, "", name2)
        else
          (speclemmabaseslist.get_speclemma_plus(name1, "", name2), "")
        val seq = found_seq_instna._1
        val found_instname = found_seq_instna._2
        PatSpeclemmaarg(seq.ant, seq.suc, sl, boolv, name1, found_instname, name2)
      case PatNames3substarg(name1, name2, name3, sl) =>
        val found_seq_instna = if (true == nullokp)
          speclemmabaseslist.get_speclemma_plus_nullinstok(name1, name2, name3)
        else
          (speclemmabaseslist.get_speclemma_plus(name1, name2, name3), name2)
        val seq = found_seq_instna._1
        val found_instname = found_seq_instna._2
        PatSpeclemmaarg(seq.ant, seq.suc, sl, patrule_arg.patexnames3substargp&&patrule_arg.patboolarg, name1, name2, name3)
      case PatExnames3substarg(name1, name2, name3, boolv, sl) =>
        val found_seq_instna = if (true == nullokp)
          speclemmabaseslist.get_speclemma_plus_nullinstok(name1, name2, name3)
        else
          (speclemmabaseslist.get_speclemma_plus(name1, name2, name3), name2)
        val seq = found_seq_instna._1
        val found_instname = found_seq_instna._2
        PatSpeclemmaarg(seq.ant, seq.suc, sl, patrule_arg.patexnames3substargp&&boolv, name1, name2, name3)
      case _ => fail
    }
  }

  /**
   * The wrappers fix the flags. convert_to_speclemmaarg checks the sequent without completing the
   * instance. The nocheck variants do neither. The modspec variants check and also complete a
   * missing instance name.
   */
  def convert_to_speclemmaarg(rule_arg: Rulearg) = speclemmabaseslist.convert_to_speclemmaarg_instname(rule_arg, true, false)

  def convert_to_speclemmaarg_nocheck(rule_arg: Rulearg) = speclemmabaseslist.convert_to_speclemmaarg_instname(rule_arg, false, false)

  def convert_to_patspeclemmaarg_nocheck(patrule_arg: PatRulearg) = speclemmabaseslist.convert_to_patspeclemmaarg_instname(patrule_arg, false, false)

  def convert_to_speclemmaarg_modspec(rule_arg: Rulearg) = speclemmabaseslist.convert_to_speclemmaarg_instname(rule_arg, true, true)

  def convert_to_patspeclemmaarg_modspec(patrule_arg: PatRulearg) = speclemmabaseslist.convert_to_patspeclemmaarg_instname(patrule_arg, true, true)

  def check_sequent_exists_if_necessary(rule_arg: Rulearg) : Unit = {
    // Arguments for which xlemmaargcurrentp holds are not checked. For the rest, the stored
    // sequent must equal the one found by exact spec, instance and lemma names, or fail is called.
    if(rule_arg.xlemmaargcurrentp) return;
    // checks that the sequent is in the base named by the argument itself

      val seq = rule_arg.xlemmaargseq ;
      val found_seq = speclemmabaseslist.get_speclemma_plus(rule_arg.xlemmaargspec,rule_arg.xlemmaarginst, rule_arg.xlemmaargname);
      if(seq != found_seq) fail;
  }

  /**
   * Keeps only the spec entries whose instance list yields at least one lemma; the next filter
   * does the same for rewrite and equivalence rules.
   */
  def remove_if_empty_lemmas = speclemmabaseslist.filterNot(x => x.speclemmabasebases.lemmas_from_baselist.isEmpty)

  def remove_if_empty_rewrite_equiv_rules =
    speclemmabaseslist.filterNot(x => x.speclemmabasebases.rewrite_equiv_rules_from_baselist.isEmpty)

  def get_all_simprules(hiddensimprules : List[List[String]]) =
    // The spec name and hiddensimprules are handed to each instance list, so that its simp rule
    // query can take the hidden rules for that spec into account.
    mapcan({x:Speclemmabases => x.speclemmabasebases.simprules_from_baselist(x.speclemmabasespec, hiddensimprules)}, speclemmabaseslist)

  def get_all_forwardrules = mapcan((_: Speclemmabases).speclemmabasebases.forwardrules_from_baselist, speclemmabaseslist)

  def get_all_cutrules = mapcan((_: Speclemmabases).speclemmabasebases.cutrules_from_baselist, speclemmabaseslist)

  def get_all_linfos_features(features : List[String], sub_or_intp : Boolean) =
    // Collects lemma infos by feature list for every spec entry; sub_or_intp is passed through
    // unchanged.
    mapcan({x:Speclemmabases => x.speclemmabasebases.featurelinfos_from_baselist(features, sub_or_intp)}, speclemmabaseslist)

  def get_all_simprules_config(allconfigs : List[(String, List[List[String]])], hiddensimprules : List[List[String]]) = {
    // If the configuration lookup fails, there are no entries, and the add and delete lists below
    // come out empty.
    val configs =
      orl(() => configfct.get_config_simp(allconfigs),
          () => List[List[String]]())
    val add_simp =
      // An add entry has the form simp, add, f1, f2 and so on, and drop(2) leaves only the feature
      // names. For example, List("simp","add","f1","f2") gives List("f1","f2"). Entries of length
      // two or less never match.
      orl(() => find((c: List[String]) => c.length > 2 && c.head == "simp" && c(1) == "add", configs).drop(2),
          () => List[String]())
    val del_simp =
      orl(() => find((c: List[String]) => c.length > 2 && c.head == "simp" && c(1) == "delete", configs).drop(2),
          () => List[String]())
    val simp_linfos =
      // Without added features, the usual simp rules are used, with hiddensimprules applied.
      // Otherwise the rules are selected by the features simp plus the added ones, and
      // hiddensimprules is not consulted.
      if (add_simp.isEmpty) speclemmabaseslist.get_all_simprules(hiddensimprules)
      else speclemmabaseslist.get_all_linfos_features("simp" :: add_simp, false)
    if (del_simp.isEmpty) simp_linfos
    else
      // Deletion drops every info that shares at least one feature with the delete list. For
      // example, deleting f2 removes an info whose features are simp and f2.
      simp_linfos.filter(linfo => detintersection(linfo.linfo_features, del_simp).isEmpty)
  }

  /**
   * Same scheme as the simp variant, with forward in place of simp; the configuration is read
   * through the same get_config_simp call.
   */
  def get_all_forwardrules_config(allconfigs : List[(String, List[List[String]])]) = {
    val configs =
      orl(() => configfct.get_config_simp(allconfigs),
          () => List[List[String]]())
    val add_simp =
      orl(() => find((c: List[String]) => c.length > 2 && c.head == "forward" && c(1) == "add", configs).drop(2),
          () => List[String]())
    val del_simp =
      orl(() => find((c: List[String]) => c.length > 2 && c.head == "forward" && c(1) == "delete", configs).drop(2),
          () => List[String]())
    val simp_linfos =
      if (add_simp.isEmpty) speclemmabaseslist.get_all_forwardrules
      else speclemmabaseslist.get_all_linfos_features("forward" :: add_simp, false)
    if (del_simp.isEmpty) simp_linfos
    else
      simp_linfos.filter(linfo => detintersection(linfo.linfo_features, del_simp).isEmpty)
  }

  def remove_if_empty_simps(hiddensimprules : List[List[String]]) =
    // Keeps only the spec entries whose simp rule lookup, given hiddensimprules, returns at least
    // one rule.
    speclemmabaseslist.filterNot(x => x.speclemmabasebases.simprules_from_baselist(x.speclemmabasespec, hiddensimprules).length == 0)
  // the same for removing simps using a configuration
  def remove_if_empty_simps_config(configs : List[(String, List[List[String]])], hiddensimprules : List[List[String]]) =
    // For each instance, the hide setting and hidden rules for that spec and instance are looked
    // up, and the instance base's configured simp rules are gathered. A spec entry is dropped when
    // all of its instances together yield none.
    speclemmabaseslist.filterNot(x => mapcan({y : Instlemmabase =>
        				val (hide, hidden) = specsfct.get_hiddens_for_specbase(x.speclemmabasespec, y.instlbname, hiddensimprules)
                       	y.instlbbase.get_simprules_base_config(configs, hide, hidden)}, 
                       	 x.speclemmabasebases).length == 0)

  /**
   * Drops the spec entries without cut rules; the next line does the same for forward rules.
   */
  def remove_if_empty_cutrules = speclemmabaseslist.filterNot(_.speclemmabasebases.cutrules_from_baselist.length == 0)

  def remove_if_empty_forwardrules = speclemmabaseslist.filterNot(_.speclemmabasebases.forwardrules_from_baselist.length == 0)

  def prds_of_specs = remove_duplicates(mapcan((_: Speclemmabases).speclemmabasebases.prds_from_baselist, speclemmabaseslist))

  def sizefcts_of_specs = remove_duplicates(mapcan((_: Speclemmabases).speclemmabasebases.sizefcts_from_baselist, speclemmabaseslist))
}
