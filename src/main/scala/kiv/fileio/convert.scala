package kiv.fileio

/** Trace switches of NewSave and NewLoad (printed to stderr). */
object convert {
  /** counts and positions of the file parts */
  var verbose = false
  /** the atom and position arrays themselves */
  var debug = false
  /** each use of convertSave / convertLoad */
  var debugconv = false
  /** classes loaded without a known constructor */
  var show = false
}
