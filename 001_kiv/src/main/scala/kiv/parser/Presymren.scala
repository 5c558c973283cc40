/*
 * Base type for parsed renaming entries, mixing in InstallsigPresymren. Kind predicates such as
 * presortrenp default to false, and every field accessor defaults to throwing a Typeerror. A
 * subclass overrides only its own predicate and accessors, so callers should test the predicate
 * before reading a field.
 */
package kiv.parser
import kiv.basic.Typeerror
import kiv.expr.{Expr, Sort, Xov}
import kiv.prog.Proc
import kiv.signature._
import kiv.util._
import PredefAux._
abstract class Presymren extends KivType with InstallsigPresymren {
    /**
     * All six predicates answer false here; a subclass marks its kind by overriding one of them to
     * true.
     */
    def presortrenp = false
   def preoprenp = false
   def preprocrenp = false
   def prevarrenp = false
   def preextoprenp = false
   def preextvarrenp = false
   /**
    * An accessor that is not overridden fails with a message such as "<simpleClassName>.sort
    * undefined", naming the runtime class.
    */
   def sort : Sort = throw new Typeerror(List(simpleClassName + ".sort undefined"))
   def rensortsym : Pretype = throw new Typeerror(List(simpleClassName + ".rensortsym undefined"))
   def renopsym : SymOrStringOrInt = throw new Typeerror(List(simpleClassName + ".renopsym undefined"))
   def prioint : Int = throw new Typeerror(List(simpleClassName + ".prioint undefined"))
   def proc : Proc = throw new Typeerror(List(simpleClassName + ".proc undefined"))
   def renprocsym : Symbol = throw new Typeerror(List(simpleClassName + ".renprocsym undefined"))
   def renvarsym : Symbol = throw new Typeerror(List(simpleClassName + ".renvarsym undefined"))
   def op : Expr = throw new Typeerror(List(simpleClassName + ".op undefined"))
   def renopsympriolist : List[Tuple2[SymOrStringOrInt,Int]] = throw new Typeerror(List(simpleClassName + ".renopsympriolist undefined"))
   def vari : Xov = throw new Typeerror(List(simpleClassName + ".vari undefined"))
   def renvarsymlist : List[Symbol] = throw new Typeerror(List(simpleClassName + ".renvarsymlist undefined"))
   def rencomment : String = throw new Typeerror(List(simpleClassName + ".rencomment undefined"))
}
