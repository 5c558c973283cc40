package kiv.kivstate

import kiv.util.KivType

/** The options of the system; each flag is the value of the boolean option of its name. */
case class Options(theoptions: List[KIVOption]) extends KivType with kiv.java.FulltcOptions {
  private def boolopt(name: String): Boolean =
    theoptions.exists(x => x.booloptionp && x.booloptionname == name && x.thebooloption)

  def logictestp = boolopt("logictestp")
  def usebasicrulesp = boolopt("usebasicrulesp")
  def usepartialrulesp = boolopt("usepartialrulesp")
  def splitleftfirstp = boolopt("splitleftfirstp")
  def useheapasgp = boolopt("useheapasgp")
  def usehoareassignrulep = boolopt("usehoareassignrulep")
  def prettyprinthtmlp = boolopt("prettyprinthtmlp")
  def keepoldversionp = boolopt("keepoldversionp")
  def donotshowcounterexinfop = boolopt("donotshowcounterexinfop")
  def java_useboundedintegersp = boolopt("java_useboundedintegersp")
  def java_noautosimplifyp = boolopt("java_noautosimplifyp")
  def java_nativesusenostaticfieldsp = boolopt("java_nativesusenostaticfieldsp")
  def java_acceptnativep = boolopt("java_acceptnativep")
}

object Options {
  /** The flags above and the options the proof tree window reads by name; only logic tests are on. */
  val default_options: Options = Options(
    Booloption("logictestp", true) ::
    List("usebasicrulesp", "usepartialrulesp", "splitleftfirstp", "useheapasgp", "usehoareassignrulep",
         "prettyprinthtmlp", "keepoldversionp", "donotshowcounterexinfop", "java_useboundedintegersp",
         "java_noautosimplifyp", "java_nativesusenostaticfieldsp", "java_acceptnativep",
         "Tree: reverse.", "Tree: no reuse.", "Tree: don't open window.", "Tree: no lemma names.",
         "Tree: number nodes.", "Tree: collapse closed branches.", "Tree: collapse symbolic execution.",
         "Tree: Show local simprules.").map(Booloption(_, false)))
}
