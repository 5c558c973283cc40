/*
 * Parsed data type definition with its type constructor, type variables, constructor definitions,
 * comment text, and setter and partiality flags.
 */
package kiv.parser

import kiv.util._
import Location._
import kiv.expr.TyOv

case class PreDataTyCodef(datatyco : PreTyCo, typevarlist : List[TyOv],
                          preconstructordeflist : List[PreConstructorDef], datatycocomment : String,
                          with_setters : Boolean, partial : Boolean) extends KivType
