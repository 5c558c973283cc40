/*
 * Declares the sealed NewType kind and two constructors: fun with two arguments and tuple with -1.
 */
package kiv.expr

import kiv.util._

sealed abstract class NewType extends KivType
object NewType{

   val FuntyCo =  TyCo('fun,2)
   val TupletyCo =  TyCo('tuple,-1)
}
