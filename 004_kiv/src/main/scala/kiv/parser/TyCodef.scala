package kiv.parser
import kiv.util.KivType
import kiv.signature._

/**Casedoc TySig *tycodef*: TyCodef(tycosym: Symbol, tycoarity: Int, tycocomment: String)**/
case class TyCodef(tycosym : Symbol, tycoarity : Int, tycocomment : String)
     extends KivType with InstallsigTyCodef
