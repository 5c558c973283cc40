/*
 * Saving and loading status do nothing, while update_devgraph passes a devgraph to the listenable
 * graph found under the project name.
 */
package kiv.gui

import kiv.graph.DevGraphUpdate
import kiv.project.Devgraph

object davinci_fct {

  def jgraph_save_status(projectname: String, statusfile: String) = ()

  def jgraph_load_status(projectname: String, statusfile: String) = ()

  def update_devgraph(projectname : String, devgraph : Devgraph) : Unit = {
    val gl = DevGraphUpdate.getGraphListenableByName(projectname)
    gl.update(devgraph)
  }

}
