/*
 * Models a type as a name with argument types, with shorthand builders.
 */
package kiv.fileio
import kiv.basic._

import scala.collection.immutable.List

case class ScalaType(name: String, args: List[ScalaType]) {
    /**
     * Recursive: TyList(Ty("int")) gives the LIST Lispsym, then a list holding the INT Lispsym.
     */
    def toList : List[Any] = new Lispsym("DECLS", name.toUpperCase) :: args.map(_.toList)
}
object ScalaType {
    def Ty(name: String) = ScalaType(name, List()) 
    def TyList(type1: ScalaType) = ScalaType("List", List(type1)) 
    def TyOption(type1: ScalaType) = ScalaType("Dummybag", List(type1)) 
    def TyPair(type1: ScalaType, type2: ScalaType) = ScalaType("Pair", List(type1, type2))
}
