package kiv.tl

import kiv.kivstate.Systeminfo
import kiv.lemmabase.Lemmabase

/** Rules generated from lemmas while the system runs. */
object gendynrule {
  /**
   * The system info after the lemmas of the base changed (renamed). The system keeps no rules
   * generated from lemmas: its rules are the fixed kivrules.all_rules, and the TL rules from
   * lemmas are made when applied. So there is nothing to bring up to date.
   */
  def adjust_lemma_rules(sysinfo : Systeminfo, oldbase : Lemmabase, newbase : Lemmabase) : Systeminfo = sysinfo
}
