    /* ------------------------- JmemberdeclarationList ------------------------- */ 

package kiv.java

import kiv.util.basicfuns._
import kiv.util.primitive._

trait CheckSecurityKernelJmemberdeclarationList { this: JmemberdeclarationList =>

	import JmemberdeclarationList._
	import JmodifierList._

	/**
	 * Keeps the list order; the match returns the member itself only for a Jstaticinitializer, and
	 * each of the other six member kinds calls fail, which mapremove receives as that element's
	 * outcome.
	 */
	def  getstaticinitializer : List[Jmemberdeclaration] = 
		mapremove((memberdecl: Jmemberdeclaration) => memberdecl match { case _: Jfielddeclaration => fail
																											 case _: Jmethoddeclaration => fail
																											 case _: Jconstructordeclaration => fail
																											 case Jstaticinitializer(_) => memberdecl 
																											 case _: Jinstanceinitializer => fail
																											 case _: Jmembertypedeclaration => fail
																											 case _: Jmemberdoccomment => fail },
							jmemberdeclarationlist)
	/**
	 * Same selection pattern as getstaticinitializer, with Jfielddeclaration as the one kind the
	 * match returns; getstaticfieldsofbody and getinstfieldsofbody start from this result.
	 */
	def  getallfields : List[Jmemberdeclaration] = 
		mapremove((memberdecl: Jmemberdeclaration) => memberdecl match { case Jfielddeclaration(_,_,_,_) => memberdecl
																							 case _: Jmethoddeclaration => fail
																							 case _: Jconstructordeclaration => fail
																							 case _: Jstaticinitializer => fail
																							 case _: Jinstanceinitializer => fail
																							 case _: Jmembertypedeclaration => fail
																							 case _: Jmemberdoccomment => fail },
							jmemberdeclarationlist)
	/**
	 * Walks the list in order, keeping each head whose jfd_modifiers report a static modifier; an
	 * empty list gives Nil. It reads jfd_modifiers from every element, so it expects field
	 * declarations only, as getallfields yields.
	 */
	def  getstaticfieldsoffields : List[Jmemberdeclaration] = 
		if(jmemberdeclarationlist.isEmpty) Nil
		else if(jmemberdeclarationlist.head.jfd_modifiers.isstatictype)
			List(jmemberdeclarationlist.head) ::: jmemberdeclarationlist.tail.getstaticfieldsoffields
		else jmemberdeclarationlist.tail.getstaticfieldsoffields
	/**
	 * Mirror of getstaticfieldsoffields using isnotstatictype, so a field with an empty modifier
	 * list lands here; each field goes to exactly one of the two lists.
	 */
	def  getinstfieldsoffields : List[Jmemberdeclaration] = 
		if(jmemberdeclarationlist.isEmpty) Nil 
		else if(jmemberdeclarationlist.head.jfd_modifiers.isnotstatictype)
			List(jmemberdeclarationlist.head) ::: jmemberdeclarationlist.tail.getinstfieldsoffields
		else jmemberdeclarationlist.tail.getinstfieldsoffields
	/**
	 * Field selection has to come first, or getstaticfieldsoffields would read jfd_modifiers from
	 * methods, constructors and other member kinds.
	 */
	def  getstaticfieldsofbody : List[Jmemberdeclaration] = 
		jmemberdeclarationlist.getallfields.getstaticfieldsoffields
	def  getinstfieldsofbody : List[Jmemberdeclaration] = 
		jmemberdeclarationlist.getallfields.getinstfieldsoffields
	/**
	 * Same pattern; only Jconstructordeclaration members are returned by the match.
	 */
	def  getconstructorsfrombody : List[Jmemberdeclaration] = 
		mapremove((memberdecl: Jmemberdeclaration) => memberdecl match { case _: Jfielddeclaration => fail
																																case _: Jmethoddeclaration => fail
																																case Jconstructordeclaration(_,_,_,_,_,_) 
																																=> memberdecl
																																case _: Jstaticinitializer => fail
																																case _: Jinstanceinitializer => fail
																																case _: Jmembertypedeclaration => fail
																																case _: Jmemberdoccomment => fail },
							jmemberdeclarationlist)
	def  getmethoddeclsfrombody : List[Jmemberdeclaration] = 
		mapremove((memberdecl: Jmemberdeclaration) => memberdecl match { case _: Jfielddeclaration => fail
																							 case Jmethoddeclaration(_,_,_,_,_,_,_) => memberdecl
																							 case _: Jconstructordeclaration => fail
																							 case _: Jstaticinitializer => fail
																							 case _: Jinstanceinitializer => fail
																							 case _: Jmembertypedeclaration => fail
																							 case _: Jmemberdoccomment => fail },
							jmemberdeclarationlist)

	/**
	 * Returns the first member whose jcd_params equals constrdecl's parameter list, looking at
	 * nothing else; calls fail on an empty list or when nothing matches. Since jcd_params is read
	 * from each head, the list should hold constructors only, as from getconstructorsfrombody.
	 */
	def  searchforrightconstructor(constrdecl: Jmemberdeclaration) : Jmemberdeclaration =
		if(jmemberdeclarationlist.isEmpty) fail
		else if(jmemberdeclarationlist.head.jcd_params == constrdecl.jcd_params) jmemberdeclarationlist.head
		else jmemberdeclarationlist.tail.searchforrightconstructor(constrdecl)

	/**
	 * The first member matching both jmd_name and jmd_params wins; an overload with the same name
	 * but other parameters is passed over. Example: looking up f(int) in [f(), f(int)] skips f()
	 * and returns the second entry. Calls fail when nothing matches.
	 */
	def searchforrightmethoddecl(themethoddecl : Jmemberdeclaration) : Jmemberdeclaration =
		if(jmemberdeclarationlist.isEmpty) fail
		else if(jmemberdeclarationlist.head.jmd_name == themethoddecl.jmd_name)
			if(jmemberdeclarationlist.head.jmd_params == themethoddecl.jmd_params)
				jmemberdeclarationlist.head
			else jmemberdeclarationlist.tail.searchforrightmethoddecl(themethoddecl)
		else jmemberdeclarationlist.tail.searchforrightmethoddecl(themethoddecl)

	/**
	 * Narrows to method declarations before searching, so jmd_name is read only from methods;
	 * still fails when the method is absent.
	 */
	def searchformethoddecl(themethoddecl : Jmemberdeclaration) : Jmemberdeclaration = {
		val themethoddecls = jmemberdeclarationlist.getmethoddeclsfrombody
		themethoddecls.searchforrightmethoddecl(themethoddecl)
	}

	/**
	 * Boolean form of searchforrightmethoddecl: the same name-then-parameters test, but answers
	 * false instead of calling fail.
	 */
	def  containstherightmethoddecl(themethoddecl : Jmemberdeclaration) : Boolean =
		if(jmemberdeclarationlist.isEmpty) false
		else if(jmemberdeclarationlist.head.jmd_name == themethoddecl.jmd_name)
			if(jmemberdeclarationlist.head.jmd_params == themethoddecl.jmd_params)
				true
			else jmemberdeclarationlist.tail.containstherightmethoddecl(themethoddecl)
		else jmemberdeclarationlist.tail.containstherightmethoddecl(themethoddecl)
	
	def containsthemethoddecl(themethoddecl : Jmemberdeclaration) : Boolean = {
		val themethoddecls = jmemberdeclarationlist.getmethoddeclsfrombody
		themethoddecls.containstherightmethoddecl(themethoddecl)
	}

	/**
	 * Same test as containstherightmethoddecl, taking the name and parameter list directly; a
	 * caller can check with it before returnmethodfrommethoddecllist, which fails on a miss.
	 */
	def ismethodinmethoddecllist(methodname : String, tys : List[Jparameter]) : Boolean = 
		if(jmemberdeclarationlist.isEmpty) false
		else if(jmemberdeclarationlist.head.jmd_name == methodname)
			if(jmemberdeclarationlist.head.jmd_params == tys) true
			else jmemberdeclarationlist.tail.ismethodinmethoddecllist(methodname, tys)
		else jmemberdeclarationlist.tail.ismethodinmethoddecllist(methodname, tys)

	/**
	 * Returns the first entry with this name and a parameter list equal to tys; fails on an empty
	 * list or when nothing matches.
	 */
	def returnmethodfrommethoddecllist(methodname : String, tys : List[Jparameter]) : Jmemberdeclaration = 
		if(jmemberdeclarationlist.isEmpty) fail
		else if(jmemberdeclarationlist.head.jmd_name == methodname)
			if(jmemberdeclarationlist.head.jmd_params == tys)
				jmemberdeclarationlist.head
			else jmemberdeclarationlist.tail.returnmethodfrommethoddecllist(methodname, tys)
		else jmemberdeclarationlist.tail.returnmethodfrommethoddecllist(methodname, tys)
		
}
