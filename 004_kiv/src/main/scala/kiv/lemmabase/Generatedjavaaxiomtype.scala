package kiv.lemmabase

case object Generatedjavaaxiomtype extends Lemmatype {
  /**
   * Returns this singleton; Generatedjavaaxiomtype.Generatedjavaaxiomtype is the same object.
   */
  def Generatedjavaaxiomtype: Generatedjavaaxiomtype.type = this
  override def generatedjavaaxiomtypep: Boolean = true
}
