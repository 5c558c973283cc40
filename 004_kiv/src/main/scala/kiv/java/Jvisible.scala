package kiv.java

import kiv.util.KivType
import scala.collection.mutable

//Visibility information: lists of visible names, the list of all visible names,
//a lookup table and a flag telling whether the computation is done.

case class Jvisible(jvisiblelists: List[List[String]],
                    jvisibleall: List[String],
                    jvisibleht: mutable.HashMap[String, String],
                    jvisibledonep: Boolean) extends KivType with QualifyJvisible {
  def jvisiblep = true

  /**
   * Each setter builds a new Jvisible, but the mutable table is passed by reference, so both
   * instances share it.
   */
  def setJvisiblelists(x: List[List[String]]) = Jvisible.apply(x, jvisibleall, jvisibleht, jvisibledonep)

  def setJvisibleall(x: List[String]) = Jvisible.apply(jvisiblelists, x, jvisibleht, jvisibledonep)

  def setJvisibleht(x: mutable.HashMap[String, String]) = Jvisible.apply(jvisiblelists, jvisibleall, x, jvisibledonep)

  /**
   * Marking done leaves the lists and table untouched.
   */
  def setJvisibledonep(x: Boolean) = Jvisible.apply(jvisiblelists, jvisibleall, jvisibleht, x)
}
