/*
 * Turns a project's development graph into nodes keyed by unit name, plus edges for each spec's
 * used specs and each module's import and export, and keeps that graph current for listeners. A
 * full update replaces everything. addUnit and updateUnit patch the inherited node and edge sets
 * and send each listener only the nodes and edges that changed. The companion holds one updater
 * per project name.
 */
package kiv.graph

import kiv.communication._
import kiv.fileio.file
import kiv.gui.dialogFactory
import kiv.project.{Devgraph, Devmod, Devspec, Devunit, Modulename, Specname, Unitname}
import kiv.spec.{Actualizedspec, Instantiatedspec}

import scala.collection.mutable
import scala.language.implicitConversions

class DevGraphUpdate extends GraphUpdate[Unitname] {

  import DevGraphUpdate._

  def update(devgraph: Devgraph) {
    val (nodes, edges) = getGraph(devgraph)
    super.update(nodes.map(_.asInstanceOf[DevGraphNode]), edges.map(_.asInstanceOf[DevGraphEdge]))
  }

  def updateUnit(oldName: Unitname, unit: Devunit) {
    val (newNode, newEdges) = fromAdditionalUnit(unit)
    // oldName must already be a node, otherwise get throws NoSuchElementException.
    val oldNode = nodes.find(_.id == oldName).get
    nodes -= oldNode
    nodes += newNode
    val outgoingEdges = edges.filter(edge => edge.source == oldName).map(_.asInstanceOf[DevGraphEdge])
    val incomingEdges = edges.filter(edge => edge.target == oldName).map(_.asInstanceOf[DevGraphEdge])
    val removeEdges = outgoingEdges ++ incomingEdges
    // Incoming edges to a module are its export edge, which comes fresh from the unit itself.
    val newIncomingEdges = incomingEdges.filterNot(edge => edge.target.isInstanceOf[Modulename]).map(_.copy(target = unit.unitname))
    // Edges from a spec into a module are that module's export edges; the module is not rebuilt
    // here, so they are kept with the new source name.
    val newOutgoingModuleEdges = outgoingEdges.filter(edge => edge.target.isInstanceOf[Modulename]).map(_.copy(source = unit.unitname))
    val addEdges = newEdges ++ newOutgoingModuleEdges ++ newIncomingEdges
    edges --= removeEdges
    edges ++= addEdges
    // A node change is reported when the name changed or the rebuilt node differs from the old
    // one; re-adding an identical unit yields an empty map.
    val nodeUpdates : Map[Unitname, DevGraphNode] = if(oldName != unit.unitname) Map(oldName -> newNode) else if(oldNode != newNode) Map(oldName -> newNode) else Map[Unitname, DevGraphNode]()
    // Edges that are both removed and re-added cancel out, so listeners see only the net change;
    // an unchanged use edge appears in neither list.
    val addEdgesReduced : List[CEdge] = (addEdges -- removeEdges).toList
    val removeEdgesReduced : List[CEdge] = (removeEdges -- addEdges).toList
    getListeners foreach (listener => dialogFactory.getInstance.jkiv_send_scala(UpdateGraphEvent(listener, List(), List(), nodeUpdates, addEdgesReduced, removeEdgesReduced)))
  }

  def addUnit(unit: Devunit) {
    val (newNode, newEdges) = fromAdditionalUnit(unit)
    nodes += newNode
    edges ++= newEdges
    getListeners foreach (listener => dialogFactory.getInstance.jkiv_send_scala(UpdateGraphEvent(listener, List(newNode), List(), Map(), newEdges.toList, List())))
  }

  implicit def devUnitToNode(devUnit: Devunit): DevGraphNode =
    DevGraphNode(devUnit.unitname, devUnit.unitstatus, devUnit.libp)

}

object DevGraphUpdate {

  type DevGraph = (Set[DevGraphNode], Set[DevGraphEdge])

  private def fromDevgraph(devGraph: Devgraph): DevGraph = {
    val nodesAndEdges = devGraph.devunits map fromUnit
    val (nodes, edges) = nodesAndEdges.unzip
    (nodes.toSet, edges.flatten.toSet)
  }

  private def fromAdditionalUnit(unit: Devunit): (DevGraphNode, Set[DevGraphEdge]) =
    fromUnit(unit)

  private def fromUnit(unit: Devunit): (DevGraphNode, Set[DevGraphEdge]) = {
    val node = DevGraphNode(unit.unitname, unit.unitstatus, unit.libp)
    val edges = unit match {
      case devSpec: Devspec =>
        // For actualized and instantiated specs the first used spec is the parameter
        def getParameterSpecName: Option[String] = devSpec.specspec match {
          // The parameter is the head of specusing, which throws if that list is empty.
          case p@Some(_: Actualizedspec | _: Instantiatedspec) => p.map(_ => devSpec.specusing.head)
          case _ => None
        }
        devSpec.specusing.map {
          specname =>
            DevGraphEdge(unit.unitname, Specname(specname), Some(specname) == getParameterSpecName)
        }
      case devMod: Devmod =>
        val importedSpec = Specname(devMod.modimport)
        val exportedSpec = Specname(devMod.modexport)
        // Module edges run from the module to its import spec and from its export spec to the
        // module, and both are flagged as parameter edges.
        List(DevGraphEdge(unit.unitname, importedSpec, parameterEdge = true),
             DevGraphEdge(exportedSpec, unit.unitname, parameterEdge = true))
    }
    (node, edges.toSet)
  }

  /**
   * Updaters are created lazily, one per project name, and stay until removeGraphListenable drops
   * them.
   */
  private val updaters = mutable.Map[String, DevGraphUpdate]()

  def getGraphListenableByName(projectName: String): DevGraphUpdate =
    updaters.getOrElseUpdate(projectName, new DevGraphUpdate)

  def removeGraphListenable(projectName: String): Unit =
    if(updaters contains projectName) updaters remove projectName else
      throw new IllegalArgumentException(s"No such key exists: $projectName")

  /**
   * The object from file.load_obj is cast to Devgraph, so any other type throws
   * ClassCastException.
   */
  def getGraph(str: String): DevGraph = getGraph(file.load_obj(None, str).asInstanceOf[Devgraph])

  def getGraph(graph: Devgraph): DevGraph = fromDevgraph(graph)

}
