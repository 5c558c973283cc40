/*
 * Represents a named sort as a Type that is also a signature entry, printing as its symbol's name.
 */
package kiv.expr

import kiv.printer.{Prepobj, Prepenv}

case class Sort(override val sortsym:Symbol) extends Type with kiv.signature.Sigentry {
   def entrysym = sortsym
   def sortstring : String = sortsym.name

   override def sortp = true
   override def prep(container:Any,pos:Int,pe:Prepenv) : Prepobj = pe.prep_sort(container,pos,this)
   def ppty0 = sortsym.name
   def ppty = sortsym.name
   /**
    * Saved as a TyAp of a zero-argument TyCo over the same symbol.
    */
   override def convertSave = ("kiv.expr.TyAp", List(TyCo(sortsym, 0), Nil))
}
