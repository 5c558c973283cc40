package kiv.util

/** Options that hold for the whole system. */
object globaloptions {

  /** Use the old, weak check for overloading conflicts in signatures (set from the config file). */
  var oldweakcheckforsigconflicts : Boolean = false

  /** The Java type declarations of the current unit. */
  var currentjktypedeclarations : List[KivType] = Nil

  def setcurrentjktypedeclarations(tds : List[KivType]) : Unit = currentjktypedeclarations = tds
}
