package kiv.kivstate

import kiv.java.BaseUnitinfo
import kiv.lemmabase.Lemmabase
import kiv.project.Unitname
import kiv.proof.{Goalinfo, Seq, Tree, Treeinfo}
import kiv.signature.Currentsig
import kiv.util.KivType

/**
 * A unit that is open: its name, state, theorem base and signature, the tree and goal infos of the
 * proof under way, and the results of the subproofs done (their goal with tree and goal infos).
 */
case class Unitinfo(unitinfoname : Unitname, unitinfosysinfo : Systeminfo, unitinfobase : Lemmabase,
                    unitinfocursig : Currentsig, unitinfotreeinfo : Treeinfo,
                    unitinfosubproofresults : List[(Seq, Treeinfo)]) extends KivType with BaseUnitinfo {
  def setUnitinfosysinfo(sysinfo : Systeminfo) : Unitinfo = copy(unitinfosysinfo = sysinfo)
  def setUnitinfobase(base : Lemmabase) : Unitinfo = copy(unitinfobase = base)
  def setUnitinfotreeinfo(treeinfo : Treeinfo) : Unitinfo = copy(unitinfotreeinfo = treeinfo)

  def unitinfoctree : Tree = unitinfotreeinfo.treeinfotree
  /** the infos of the open goals (premises) of the proof */
  def unitinfoseqinfo : List[Goalinfo] = unitinfotreeinfo.treeinfoinfos
}
