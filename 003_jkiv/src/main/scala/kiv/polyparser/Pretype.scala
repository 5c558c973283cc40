/*
 * Models pretypes as a sort symbol or a function type, and collects the sort symbols a pretype
 * mentions by recursion.
 */
package kiv.polyparser

import kiv.util.{primitive, KivType}

abstract sealed class Pretype extends KivType with InstallsigPretype
case class Presort(presortsym : Symbol) extends Pretype
case class Prefuntype(pretypelist : List[Pretype], pretype : Pretype) extends Pretype

trait InstallsigPretype {
  this : Pretype =>
  def sortsymsofpretype : List[Symbol] =
    this match {
      case Presort(presortsym) => List(presortsym)
      // Seeds with the result's symbols, then merges each argument's left to right through
      // primitive.detunion.
      case Prefuntype(pretypelist, pretype) => pretypelist.foldLeft(pretype.sortsymsofpretype)((vs, ty) => primitive.detunion(vs, ty.sortsymsofpretype))
    }

}
