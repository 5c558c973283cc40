package kiv.kivstate

import kiv.heuristic.{Rewriteheuinfo, rewrite}
import kiv.lemmabase.{Lemmabase, SpeclemmabasesList}
import kiv.project.Devgraphordummy
import kiv.simplifier.{SeqWithFeatures, mtermfct}
import kiv.util.basicfuns.orl

/** Bringing the simplifier and rewrite data of the system up to date after the theorem base changed. */
trait AdjustSysteminfo {
  this: Systeminfo =>

  /**
   * The simplifier rules rebuilt from the simplifier rules of the used specifications (none
   * hidden) and the simp and localsimp lemmas of the base.
   */
  def adjust_local_sysinfo_simpstuff(base : Lemmabase, dvg : Devgraphordummy) : Systeminfo = {
    val specrules = SpeclemmabasesList.toSpeclemmabasesList(sysdatas.speclemmabases).get_all_simprules(Nil)
    val localrules = base.theseqlemmas.filter(l => l.is_simprule || l.is_localsimprule)
    val simplist = mtermfct.generate_simplifierrules((specrules ::: localrules).map(l => SeqWithFeatures(l.thelemma, l.simpfeatures)))._1
    setSysdatas(sysdatas.copy(datasimp = sysdatas.datasimp.copy(dsimplist = simplist)))
  }

  /**
   * The local rules of the rewrite heuristic (if it has started) with those of the old base
   * replaced by those of the new one.
   */
  def adjust_context_rewrite_sysinfo_base(oldbase : Lemmabase, newbase : Lemmabase) : Systeminfo =
    orl({ val info = get_heuristic_info("rewrite")
          val oldrules = rewrite.strong_rewrite_rules_from_base(sysunitname, oldbase)
          val local = info.localrewriterules.filterNot(oldrules.contains) ::: rewrite.strong_rewrite_rules_from_base(sysunitname, newbase)
          set_heuristic_info("rewrite", Rewriteheuinfo(local, info.specrewriterules)) },
        this)
}
