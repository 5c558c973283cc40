    /* ------------------------- JmodifierList ------------------------- */ 

package kiv.java

trait CheckSecurityKernelJmodifierList { this: JmodifierList =>

	import JmodifierList._

	/**
	 * True as soon as any modifier reports jstaticp; an empty modifier list is not static.
	 */
	def isstatictype : Boolean = 
		if(jmodifierlist.isEmpty) false
		else if(jmodifierlist.head.jstaticp) true
		else jmodifierlist.tail.isstatictype
	/**
	 * Exact negation of isstatictype, so an empty modifier list counts as non-static.
	 */
	def isnotstatictype : Boolean = 
		if(jmodifierlist.isEmpty) true
		else if(jmodifierlist.head.jstaticp) false
		else jmodifierlist.tail.isnotstatictype
}
