package kiv.parser

import kiv.signature._
import kiv.util._

/*****************

 Types.

**************************/




	/* Pre (syntactic) types. */
sealed abstract class Pretype extends KivType with InstallsigPretype

	/* Basic type. */
case class Presort(presortsym: Symbol) extends Pretype

	/* Function type pretypelist x ... x pretypelist -> pretype. */
case class Prefuntype(pretypelist: List[Pretype], pretype: Pretype) extends Pretype
