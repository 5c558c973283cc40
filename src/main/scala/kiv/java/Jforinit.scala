/*
 * For-loop initializer holding either expressions or local variable declarations; reading the list
 * that a case lacks throws a Typeerror naming that case's class.
 */
package kiv.java

import kiv.basic.Typeerror
import kiv.util.KivType

abstract class Jforinit extends KivType {
  def jexprs: List[Jexpression] = throw new Typeerror(List(simpleClassName + ".jexprs undefined"))
  def jlocvardecls: List[Jlocvardecl] = throw new Typeerror(List(simpleClassName + ".jlocvardecls undefined"))
}

case class Jforinitexprs(override val jexprs: List[Jexpression]) extends Jforinit

case class Jforinitdecls(override val jlocvardecls: List[Jlocvardecl]) extends Jforinit
