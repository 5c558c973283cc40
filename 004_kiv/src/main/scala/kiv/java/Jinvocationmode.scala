/*
 * Models the ways a Java method call can be dispatched as a sealed family of cases. The base class
 * answers false to every mode predicate and throws Typeerror from each accessor; each case sets
 * its own predicate to true and supplies only the fields it holds, so callers should test a
 * predicate before reading jstring, jdefiningclass or jtype.
 */
package kiv.java

import kiv.basic.Typeerror
import kiv.util.KivType

sealed abstract class Jinvocationmode extends KivType {
   def jinvocationmodep: Boolean = true

   /*The following methods really belong only to specific definitions, extracted here: jtype, jdefining class.*/
   def jstaticmodep: Boolean = false
   def jconstrmodep: Boolean = false
   def jnonvirtualmodep: Boolean = false
   def jsupermodep: Boolean = false
   def jvirtualmodep: Boolean = false
   def jinterfacemodep: Boolean = false
   /**
    * Only Jsupermode overrides this; every other mode throws, naming its concrete class.
    */
   def jdefiningclass: String = throw new Typeerror(List(simpleClassName + ".jdefiningclass undefined"))
   /**
    * Every case except Jinterfacemode supplies this, so it throws only there.
    */
   def jstring: String = throw new Typeerror(List(simpleClassName + ".jstring undefined"))

   /**
    * Only Jvirtualmode carries a type.
    */
   def jtype: Jtype = throw new Typeerror(List(simpleClassName + ".jtype undefined"))
}

case class Jstaticmode(override val jstring: String) extends Jinvocationmode {
   override def jstaticmodep = true
}

case class Jconstrmode(override val jstring:String) extends Jinvocationmode {
   override def jconstrmodep = true
}

case class Jnonvirtualmode(override val jstring: String) extends Jinvocationmode {
   override def jnonvirtualmodep = true
}

case class Jsupermode(override val jstring: String, override val jdefiningclass: String) extends Jinvocationmode {
   override def jsupermodep = true
}

case class Jvirtualmode(override val jstring: String, override val jtype: Jtype) extends Jinvocationmode {
   override def jvirtualmodep = true
}

/**
 * A single object suffices because this mode holds no data.
 */
case object Jinterfacemode extends Jinvocationmode {
   def Jinterfacemode = this
   override def jinterfacemodep = true
}
