package kiv.project

import kiv.fileio.LoadFctProjectinfo
import kiv.util.KivType

/** What is kept of a project in its projectinfo file; one version, which is saved and loaded as it is. */
abstract class Projectinfo extends KivType with LoadFctProjectinfo {
  def convert_projectinfo : Projectinfo = this
  def convert_projectinfo_to_extern : Projectinfo = this
}
