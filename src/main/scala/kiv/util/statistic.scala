package kiv.util

/** Figures for the proof statistics. */
object statistic {

  /** part of whole in percent, as the whole number and the tenths (rounded); (0, 0) for no whole. */
  def percent(part : Int, whole : Int) : (Int, Int) =
    if (whole == 0) (0, 0)
    else { val tenths = math.round(part * 1000.0 / whole).toInt; (tenths / 10, tenths % 10) }
}
