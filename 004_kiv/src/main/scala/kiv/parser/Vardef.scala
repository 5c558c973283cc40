package kiv.parser
import kiv.util.KivType
import kiv.expr._

/**Casedoc Sig *vardef*: Vardef(vardefsym: Symbol, typ: Type, flexiblep: Boolean, varcomment: String)**/
case class Vardef(vardefsym : Symbol, typ : Type, flexiblep : Boolean, varcomment : String)
     extends KivType
{
  /**
   * Recomputed from typ on every call, since nothing is cached.
   */
  def pretype : PreType = typ.typetopretype
}
