/*
 * Assignment patterns form a sealed hierarchy, and the two-operand cases set their source location
 * from their operands' locations.
 */
package kiv.parser
import kiv.util._
import Location._

/* Assignments */
sealed abstract class PrePatAssign extends KivType with SourceLocation 
case class PrePatAsg(patvar : PrePatExpr, patterm : PrePatExpr) extends PrePatAssign {location = patvar.location ++ patterm.location} 
/**
 * Has no term pattern, so no location is set here.
 */
case class PrePatRasg(patvar : PrePatExpr) extends PrePatAssign 
case class PrePatCasg(patvar : PrePatExpr, patterm : PrePatExpr) extends PrePatAssign {location = patvar.location ++ patterm.location}
