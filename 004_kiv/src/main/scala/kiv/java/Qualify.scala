package kiv.java

import scala.collection.mutable.HashMap

import kiv.basic._
import kiv.printer.prettyprint._
import kiv.util.basicfuns._
import kiv.util.listfct._
import kiv.util.primitive._
import JavaConstrs._
import JmemberdeclarationList._
import JtypedeclarationList._
import javafct._
import predefinedjava._
import qualify._
import analyse._ 

/*
Qualifiying Java types.
*/

trait QualifyJtypedeclaration {
    self : Jtypedeclaration =>

    // 1. Entry point

    // add to explicit class declarations without constructor declaration a default one.
    def add_default_constructor = 
	// Only when no constructor is declared at all. The added one has no modifiers, parameters or
	// throws, has an empty block, and goes first in the body.
	if (jclassdeclarationp && jclassbody.filter(_.jconstructordeclarationp).isEmpty) {
	    val jconstructordeclaration = mkjconstructordeclaration(Nil, Nil, jclassdeclname, Nil, Nil, 
								     mkjblock(Nil))
	    setJclassbody(jconstructordeclaration::(jclassbody))
	} else self
    def add_interface_modifiers = 
	if (!jinterfacedeclarationp) self
	else 
	    // Only fields are changed. adjoin keeps each modifier once if it is already present.
	    setJinterfacebody(jinterfacebody.map(md => 
		if (!md.jfielddeclarationp) md
		else
		    md.setJfd_modifiers(adjoin(mkjpublic, adjoin(mkjfinal, adjoin(mkjstatic, md.jfd_modifiers))))))
    
    // 2. group

    // replaces member classes by their fully qualified name and adds them to the ht
    def qualify_member_classes_rec(innerp : Boolean, cur_pack : String, super_ht : HashMap[String, List[String]]) : (List[String], Jtypedeclaration, HashMap[String, List[String]])=
	if (!jclassdeclarationp && !jinterfacedeclarationp) (Nil, self, super_ht)
	else {
	    val class_name = if (innerp) iqualify(jtdname(this), cur_pack) else jqualify(jtdname(this), cur_pack)
	    val body = if (jclassdeclarationp) jclassbody else jinterfacebody
	    val objp = if (jclassdeclarationp) jclasssupers.isEmpty && jclassimplements.isEmpty
		       else jextendsinterfaces.isEmpty
	    val addobjp =  objp && class_name != "java.lang.Object"
	    // HashMap += updates super_ht in place and returns it, so the caller's table gets the
	    // entry too. Only member classes get their java.lang.Object entry here; top-level entries
	    // are written by qualify_extends_one_xtd.
	    var new_super_ht = if (!addobjp || !innerp) super_ht else super_ht += (class_name -> List("java.lang.Object"))

	    val (nas, new_body, new_new_super_ht) = 
		body.foldLeft[(List[String], List[Jmemberdeclaration], HashMap[String, List[String]])]((Nil, Nil, new_super_ht)) { case ((nas, new_body, new_super_ht), md) =>
		    if (!md.jmembertypedeclarationp) (nas, new_body:+md, new_super_ht)
		    else {
			val (res_nas, res_new_body, res_new_super_ht) = md.jtypedeclaration.qualify_member_classes_rec(true, class_name, new_super_ht)
			(detunion(nas, res_nas), new_body :+ mkjmembertypedeclaration(res_new_body), res_new_super_ht)
		    }
		}
		
	    val td = 
		if (jclassdeclarationp) 
		    mkjclassdeclaration(jclassmodifiers, jtdtype(this), if (addobjp) List(object_classtype) else jclasssupers, jclassimplements, new_body, 
					jclasssourcefile)
		else
		    mkjinterfacedeclaration(jinterfacemodifiers, jtdtype(this), if (addobjp) List(object_classtype) else jextendsinterfaces, 
					    new_body, jinterfacesourcefile)
	    (class_name :: nas, td, new_new_super_ht)
	}   
    
    // This mutually recursive family of functions computes a jvisible for each xtd and all 
    // its (member) classes. 
    def jcompile_membertypes_td_rec(innerp : Boolean, memvis : List[(String, Jvisible)], all_clas : List[String], all_packs : List[String], super_ht : HashMap[String, List[String]], ht : HashMap[String, Jxtdorenv]) : (Jtypedeclaration, List[(String, Jvisible)], HashMap[String, List[String]]) = 
	if (!jclassdeclarationp && !jinterfacedeclarationp) (self, memvis, super_ht)
	else {
	    val class_name = jtdname(this)
	    val vis = assocsnd(class_name, memvis)
	    val donep = vis.jvisibledonep
	    // Each class is handled in two visits. The first (donep false) only computes its own
	    // visibility and marks it done, without touching members. A later visit (donep true)
	    // descends into the member declarations. So every pass of jcompile_membertypes advances
	    // one nesting level, which is why that function retries.
	    if (donep) {
		val res = jbody(this).jcompile_membertypes_mds_rec[Boolean, HashMap[String, Jxtdorenv]](Nil, innerp, memvis, all_clas, all_packs, super_ht, ht, _.jcompile_membertypes_td_rec(_, _, _, _, _, _)) 
		val body = res._1
		val td = if (jclassdeclarationp) setJclassbody(body) else setJinterfacebody(body)
		(td, res._2, res._3)
	    }
	    else {
		// 1. add class_name to superclasses.
		superclassesht(class_name, super_ht) 

		// 2. compute membertypes of the immediate supers
		val cla_memtys = membertypes_td(this)
		val cla_nams = cla_memtys.map(jtdname) // n (in Java)

		var su_memtys = membertypes_of_supers(class_name, cla_nams, class_name, super_ht, ht) // nm (Java)

		// 3. add outer members classes if innerp is true.
		val outmems = if (!innerp) Nil else orl(() => assocsnd(enclosingclassname(class_name), memvis), // nm (Java) 
							 () => {println(lformat("jcompile-membertypes-td-rec: computing outmems failed for ~A!",List(class_name))); fail}).jvisiblelists(1) 
		su_memtys = su_memtys ::: outmems

		// 4. Update vis
		val vilis = set(2, su_memtys, vis.jvisiblelists) // Update jvisiblelists
		var newvis = vis.setJvisibledonep(true).setJvisiblelists(vilis)
		newvis = newvis.setJvisibleall(su_memtys ::: newvis.jvisibleall) // Update jvisibleall
		newvis = newvis.setJvisibleht(update_jvisibleht(su_memtys, newvis.jvisibleht)) // Update jvisibleht

		// 5. store result in memvis
		val newmemvis = set_assoc(class_name, newvis, memvis)
		(this, newmemvis, super_ht)
	    }
	}	

    // qualify types of members.
    // Discard the bodies of all members if discard_bodyp is set.

    def qualify_types_of_members_td(discard_bodyp : Boolean, memvis : List[(String, Jvisible)], all_classes : List[String], packages : List[String]) : Jtypedeclaration =
	if (jclassdeclarationp) {
	    val class_name = jtype2classname(jclassdeclname)
	    val vis = orl(() => assocsnd(class_name, memvis), () => 
			  {println(lformat("qualify-types-of-members-td: failed to find jvisible for ~A", List(class_name))); fail})
	    val (sup_clas, imp_clas) = (jclasssupers, jclassimplements)
	    // For classes, a failing member is removed when bodies are discarded (initializers and doc
	    // comments always fail then). Otherwise a failure throws.
	    val new_body = mapremove((md: Jmemberdeclaration) => orl(() => md.qualify_types_of_members_md[List[(String, Jvisible)]](discard_bodyp, vis, memvis, all_classes, packages, _.qualify_types_of_members_td(_, _, _, _)),
					       () => if (discard_bodyp) fail 
						     else kivthrow(lformat("qualify-types-of-members-td: failed for ~% ~A~%", List(md)))), jclassbody)
	    // add_default_constructor runs on the rebuilt declaration. The default constructor is
	    // added after qualification, and its name is jclassdeclname as it stands.
	    val ntd = mkjclassdeclaration(jclassmodifiers, jclassdeclname, sup_clas, imp_clas,
					  new_body, jclasssourcefile)
	    // 3. add explicit default constructor to classes
	    ntd.add_default_constructor
	} else if (jinterfacedeclarationp) {
	    val class_name = jtype2classname(jinterfacename)
	    val vis = orl(() => assocsnd(class_name, memvis), 
			  () => {println(lformat("qualify-types-of-members-td: failed to find jvisible for ~A", List(class_name))); fail})
	    val (ext_clas) = (jextendsinterfaces)
	    // As for classes, a failing member is removed only when bodies are discarded; otherwise a
	    // failure throws.
	    val new_body = mapremove((md: Jmemberdeclaration) => orl(() => md.qualify_types_of_members_md[List[(String, Jvisible)]](discard_bodyp, vis, memvis, all_classes, packages, _.qualify_types_of_members_td(_, _, _, _)),
					       () => if (discard_bodyp) fail 
						     else kivthrow(lformat("qualify-types-of-members-td: failed for ~% ~A~%", List(md)))),
				     jinterfacebody)
	    val ntd = mkjinterfacedeclaration(jinterfacemodifiers, jinterfacename, ext_clas, 
					      new_body, jinterfacesourcefile)
	    // 3. make members of an interface literally public
	    ntd.add_interface_modifiers		    
	} else this
    
    // This computes for one (member) class X of an xtd member class M --- and locally qualifies the type of X.
    // and collects it also in new-super-ht. We return the updated td and the jvisible for cur-x.
    def qualify_local_extends(vis : Jvisible, all_clas : List[String], all_packs : List[String], insuper_ht : HashMap[String, List[String]], xtd_ht : HashMap[String, Jxtdorenv]) : (Jtypedeclaration, Jvisible) = {
	val class_name = jtdname(this)
	val exsus = if (jclassdeclarationp) jclasssupers else jextendsinterfaces
	val impsus = if (jclassdeclarationp) jclassimplements else Nil
	
	// 1. qualify superclasses and implements
	def qual(x : Jtype) : Jtype = 
	    orl(() => qualify_class_type(x, vis, all_clas, all_packs),
		() => {println(lformat("*** jcompile-membertypes-mds-rec: failed to qualify ~A extends ~A", 
				       List(class_name, jtype2classname(x)))); fail})
	var qexsus0 = exsus.map(qual)
	var qimpsus = impsus.map(qual) // only for class declarations
	/**
	 * A declaration with no extends gets java.lang.Object, except java.lang.Object itself, which
	 * ends every super chain.
	 */
	val addobjp =  exsus.isEmpty && class_name != "java.lang.Object"
	val qexsus = if (!addobjp) qexsus0 else adjoin(object_classtype, qexsus0)
	var qnams = (qexsus:::qimpsus).map(jtype2classname) 
	
	// 2. current super_ht --- including the qualified extends of current class_name.
	var super_ht = insuper_ht.clone
	super_ht += (class_name -> qnams) // super_ht may contain class_name already from qualify-member-classes-rec
	val td = if (jclassdeclarationp) setJclassimplements(qimpsus).setJclasssupers(qexsus) else setJextendsinterfaces(qexsus) 

	// 3. Add class_name supers to superclassesht(super_ht)
	val su_classes = orl(() => superclassesht(class_name, super_ht), // n + nn
			     () => {println(lformat("qualify-local-extends: superclassesht failed for ~A", List(qnams))); fail})
	
	// 4. compute immediate membertypes and jvisible of x in td ...
	val cla_memtys = membertypes_td(td)
	val cla_nams = cla_memtys.map(jtdname) // n (in Java)
	
	// 5. Compute membertypes of this x:
	var su_memtys = orl(() => membertypes_of_supers(class_name, cla_nams, class_name, super_ht, xtd_ht),
			    () => {println(lformat("qualify-local-extends:: membertypes-of-supers failed for ~A with supers ~A", 
						   List(class_name, su_classes))); fail}) // nm (Java) 
	// 6. Update vis
	var vilis = set(2, su_memtys, vis.jvisiblelists) // Update jvisiblelists
	var newvis = vis.setJvisibledonep(true).setJvisiblelists(vilis)
	newvis = newvis.setJvisibleht(update_jvisibleht(su_memtys, newvis.jvisibleht)) // Update jvisibleht
	(td, newvis)
    }
}

trait QualifyJxtdorenv {
    self : Jxtdorenv =>
    // 1. Entry point

    // qualify types in extends clauses and remember success in super_ht
    def qualify_extends_one_xtd(all_classes : List[String], all_packs : List[String], ht : HashMap[String, List[String]]) : (Jxtdorenv, HashMap[String, List[String]])  = 
	try {
	    val td = jxtdtd 
	    val tdnam = jtdname(td)
	    val vis = assocsnd(tdnam, jxtdmemvisible)
	    val exsus = if (td.jclassdeclarationp) td.jclasssupers else td.jextendsinterfaces
	    val impsus = if (td.jclassdeclarationp) td.jclassimplements else Nil
	    def qual(x : Jtype) : Jtype = 
		orl(() => qualify_class_type(x, vis, all_classes, all_packs),
		    () => {println(lformat("*** qualify-extends: failed for ~A and ~A", List(tdnam, jtype2classname(x)))); fail})
	    val qexsus0 = exsus.map(qual)
	    val qimpsus = impsus.map(qual) // only for class declarations
	    val addobjp =  exsus.isEmpty && tdnam != "java.lang.Object"
	    val qexsus = if (!addobjp) qexsus0 else adjoin(object_classtype, qexsus0)
	    val qnams = (qexsus:::qimpsus).map(jtype2classname) 

	    // Also an in-place update: newht is the caller's ht. The entry lists the qualified extends
	    // before the implements.
	    val newht = ht += (tdnam -> qnams)
	    val td2 = if (td.jclassdeclarationp) td.setJclassimplements(qimpsus).setJclasssupers(qexsus) else td.setJextendsinterfaces(qexsus) 
	    val newxtd = setJxtdtd(td2)
	    (newxtd, newht)
	} catch {case e : Throwable => 
	    {if (e == Failure) throw(e) else 
		{val td = jxtdtd 
		 val tdnam = jtdname(td)
		 // Failure passes through unchanged so qualify_extends_xtds can drop this xtd and go on.
		 // Any other throwable is wrapped with the class and file name.
		 throw(kivrethrow2(lformat("while qualifying types for class ~A~%in ~A", List(tdnam, jxtdjcounit.jcounitfile)), e))}}} 
    
    def membertypes_xenv(cla : String) : List[Jtypedeclaration] = 
	jxenvinnertds.filter(x => is_immediate_inner_class_of(jtdname(x), cla))
    
    // 2. Group

    // This computes a jvisible for each xtd --- and each member class
    def jcompile_membertypes_xtd(all_clas : List[String], all_packs : List[String], super_ht : HashMap[String, List[String]], ht : HashMap[String, Jxtdorenv]) : (Jxtdorenv, HashMap[String, List[String]], Boolean) = 
	try {
	    orl(() => {
		var td = jxtdtd
		val tdnam = jtdname(td)
		var memvis = jxtdmemvisible
		val td_mv = td.jcompile_membertypes_td_rec(false, memvis, all_clas, all_packs, super_ht, ht)
		td = td_mv._1; memvis = td_mv._2; val newsuper_ht = td_mv._3
		val newxtd = setJxtdmemvisible(memvis).setJxtdtd(td)
		(newxtd, newsuper_ht, true)
	    },
		() => {val td = jxtdtd; val nam = jtdname(td); 
		       // On failure this xtd is returned unchanged and false is reported. Entries already
		       // added to super_ht in place remain.
		       println(lformat("jcompile-membertypes-xtd: failed for ~A.", List(nam))); (this, super_ht, false)})}
	catch {case e : Throwable => 
	    {val td = jxtdtd; val nam = jtdname(td); val file = jxtdjcounit.jcounitfile; 
	     throw(kivrethrow2(lformat("while qualifying in class ~A~%from file ~A.", List(nam, file)), e))}}

    // This qualifies all types in all members, and removes the bodies if discard_bodyp is set. 
    def qualify_types_of_members_xtd(discard_bodyp : Boolean, all_classes : List[String], all_packages : List[String]) : Jxtdorenv =
	try {
	    val td = jxtdtd
	    val memvis = jxtdmemvisible
	    setJxtdtd(td.qualify_types_of_members_td(discard_bodyp, memvis, all_classes, all_packages))
	}
	catch {case e : Throwable => {
	    val jco = jxtdjcounit
	    val filename = jco.jcounitfile
	    throw(kivrethrow2(lformat("in ~A~%(function qualify-types-of-members-xtd)", List(filename)), e))}}

}

object qualify {

    // 1. Entry point

    // qualify the extends clauses of all xtds; xtds for which this fails are dropped
    def qualify_extends_xtds(xtds : List[Jxtdorenv], done : List[Jxtdorenv], all_classes : List[String], all_packs : List[String], ht : HashMap[String, List[String]]) : (List[Jxtdorenv], HashMap[String, List[String]]) =
	// Successful xtds are collected in reverse order of xtds. An xtd whose extends cannot be
	// qualified is left out of the result.
	if (xtds == Nil) (done, ht)
	else orl(() => {
	    val xtd_ht = xtds.head.qualify_extends_one_xtd(all_classes, all_packs, ht)
	    qualify_extends_xtds(xtds.tail, xtd_ht._1::done, all_classes, all_packs, xtd_ht._2)},
		 () => qualify_extends_xtds(xtds.tail, done, all_classes, all_packs, ht))

    // for inner classes we return the outermost class.
    def getjxtd[A](class_name : String, ht : HashMap[String, A]) : A = 
	{orl(() => ht.getOrElse(class_name, fail),
	     () => if (!is_innerclassname(class_name)) fail
		   else orl(() => ht.getOrElse(outermostclassname(class_name), fail),
			    () => {println(lformat("getjxtd: failed for ~A with outermost name ~A", List(class_name, outermostclassname(class_name)))); fail})
		   ,
	     () => {println(lformat("getjxtd: failed for ~A", List(class_name))); fail})}
    
    // superclassesht in Java you only need to consider one superclass, but our intermediate language may have multiple ones.
    def superclassesht_rec(nam : String, seen : List[String], ht : HashMap[String, List[String]]) : List[String] =
	// The recursion stops at java.lang.Object, which still appears in the result as the last
	// super. Example: with A -> [B] and B -> [java.lang.Object], superclassesht(A) = [B,
	// java.lang.Object].
	if (nam == "java.lang.Object") Nil
	else if (seen.contains(nam)) 
	    kivthrow(lformat("superclassesht-rec: ~A already seen ~A", List(nam, seen)))
	else {
	    val sus = ht.getOrElse(nam, fail)
	    // seen holds only the current path. A diamond (two supers sharing an ancestor) is
	    // therefore no error and lists the shared ancestor twice; only a real cycle throws. A name
	    // with no entry in ht fails.
	    val newseen = nam::seen // The cycle we find when one cla is ... -> cla 
	    val susus = sus.map(n => n::superclassesht_rec(n, newseen, ht))
	    mk_append(susus)
	}

    def superclassesht(nam : String, ht : HashMap[String, List[String]]) : List[String] = 
	superclassesht_rec(nam, Nil, ht)

    // call superclassesht for a list of class name 
    def superclassesht_list(nams : List[String], ht : HashMap[String, List[String]]) : List[String] =
	nams ::: mk_append(nams.map(superclassesht(_, ht)))
		   
    // use super_ht to return all membertypes (conforms to Java) from the superclass of <class_name>. 
    // Note that super_ht, during the recursion, will contain also <class_name>
    def membertypes_of_supers(cur_class : String, already_seen : List[String], orig_class : String, super_ht : HashMap[String, List[String]], ht : HashMap[String, Jxtdorenv]) : List[String] = 
	// Returns the accumulated names, not Nil. The result therefore begins with the class's own
	// member types, which were passed in as already_seen.
	if (cur_class == "java.lang.Object") already_seen
	else {
	    val sus = orl(() => super_ht.getOrElse(cur_class, fail),
			  () => {println(lformat("membertypes-of-supers: hashtablelookup failed for ~A", List(cur_class))); fail})

	    val subres = for (cla <- sus) yield {
		val xtd = getjxtd(cla, ht) 
		val innerp = is_innerclassname(cla)
		val td = if (xtd.jxtdp) { // xtd in ht = cur-env representation. cla can be a mem of xtd
		    val td = xtd.jxtdtd // maybe cla is a mem of td.
		    if (cla == jtdname(td)) td                        // cur-env representation where mems are removed.
		    else if (innerp) get_inner_class(cla, xtd.jxtdtd) // mem is qualified with containing classes 
		    else td                                          // from td, for a mem we return td
		} else 
		    // For an environment entry, a member class is looked up among its inner declarations;
		    // otherwise the top declaration is used.
		    if (innerp) get_jtypedeclaration(cla, xtd.jxenvinnertds) 
		    else xtd.jxenvtd
		val memtys = if (xtd.jxtdp) membertypes_td(td) else xtd.membertypes_xenv(cla) // nm (Java)
		// the interpretation of the exception cases is that you inherit only accessible mem classes from super classes
		val vistys = memtys.filter(x => type_is_accessible(jtdmodifiers(x), jtdname(x), orig_class))
		val visnams = vistys.map(jtdname)
		// Names already collected on this path are not added again. Separate supers are searched
		// independently, so mk_append can repeat names across branches.
		val keeptys = detdifference(visnams, already_seen)	
		val new_already_seen = already_seen ::: keeptys
		membertypes_of_supers(cla, new_already_seen, orig_class, super_ht, ht)
	    }
	    mk_append(subres)
	}

    // computes the map from short names (aka simple names) to full names from already known nams
    def create_visibility_ht(nams : List[String], ht : HashMap[String, String]) : HashMap[String, String] = 
	if (nams.isEmpty) ht
	else { 
	    val short_name = if (is_innerclassname(nams.head)) innerclass_classname(nams.head) else classname_class(nams.head)
	    // Unlike update_jvisibleht, entries already in ht are kept. Within nams, the first name
	    // with a given simple name wins.
	    if (ht.isDefinedAt(short_name)) create_visibility_ht(nams.tail, ht)
	    else create_visibility_ht(nams.tail, ht += (short_name -> nams.head))
	}

    // updates the map from short names (aka simple names) to full names from already known nams
    def update_jvisibleht(nams : List[String], ht : HashMap[String, String]) : HashMap[String, String] = 
	if (nams.isEmpty) ht
	else {
	    // The tail is entered first and the head is written last. So when two names in nams share
	    // a simple name, the earlier one wins, and it overwrites any entry already in ht. Example:
	    // for nams = [x, y], both with simple name S, the result holds S -> x.
	    val newht = update_jvisibleht(nams.tail, ht)
	    val short_name = if (is_innerclassname(nams.head)) innerclass_classname(nams.head) else classname_class(nams.head)
	    newht += (short_name -> nams.head)
	}

    // 2. Groups

    
    // setup for compilation of membertypes: for each (member) td compute inner classes and add entry in super_ht
    def jcompile_setup_membertypes[A, B](xtds : List[Jxtdorenv], all_clas : A, all_packs : B, super_ht : HashMap[String, List[String]], ht : HashMap[String, Jxtdorenv]) : (HashMap[String, List[String]], HashMap[String, Jxtdorenv]) =
	if (xtds == Nil) (super_ht, ht)
	else {
	    val xtd = xtds.head; val nam = jtdname(xtd.jxtdtd) 
	    val vis = assocsnd(nam, xtd.jxtdmemvisible)
	    // Member classes are renamed with their enclosing class's qualified name. The returned
	    // names cover the top class and every nested member.
	    val res = xtd.jxtdtd.qualify_member_classes_rec(false, "", super_ht)
	    val (inclas, td, new_super_ht) = (res._1, res._2, res._3)
	    // xcu = 1. cla from file, 2. jvisible
	    val xtd1 = xtd.setJxtdtd(td)
	    // Each collected name gets its own copy of the top class's visibility, so later in-place
	    // updates stay per class.
	    val xtd2 = xtd1.setJxtdmemvisible(inclas.map(x => (x, vis.copy_jvisible)))
	    // ht is keyed by the top-level name only, which is why getjxtd falls back to the outermost
	    // class name for member classes.
	    jcompile_setup_membertypes(xtds.tail, all_clas, all_packs, new_super_ht, ht += (jtdname(td) -> xtd2))
	}


    // 3. Jcompilation of qualification of extends on member classes

    // Computes the jvisibles for the classes in todo. Classes that are not done yet are
    // collected in seen and tried again as long as some progress was made.
    def jcompile_membertypes(todo : List[String], seen : List[String], continuep : Boolean, all_clas : List[String], all_packs : List[String], super_ht : HashMap[String, List[String]], ht : HashMap[String, Jxtdorenv]) : (List[String], HashMap[String, List[String]], HashMap[String, Jxtdorenv]) =
	if (todo != Nil) 
	    orl(() => {val nam = todo.head
		       val xtd0 = ht.getOrElse(nam, fail)

		       val xtd_suht_contp = xtd0.jcompile_membertypes_xtd(all_clas, all_packs, super_ht, ht)
		       val (xtd, newsuper_ht, contp) = (xtd_suht_contp._1,  xtd_suht_contp._2, xtd_suht_contp._3)
		       val newcontinuep = continuep || contp
		       val newht = ht += (nam -> xtd)
		       val inners = xtd.jxtdmemvisible
		       val donep = inners.forall(_._2.jvisibledonep)
		       if (donep) 
			   jcompile_membertypes(todo.tail, seen, true, all_clas, all_packs, newsuper_ht, newht)
		       else 
			   jcompile_membertypes(todo.tail, nam::seen, newcontinuep, all_clas, all_packs, newsuper_ht, newht)},
		 () => jcompile_membertypes(todo.tail, seen, continuep, all_clas, all_packs, super_ht, ht))
	else if (seen == Nil) (Nil, super_ht, ht)
	else if (!continuep) (seen, super_ht, ht)
	else {println(lformat("jcompile-membertypes: Next turn, ~A remaining.", List(seen.length)));
	      jcompile_membertypes(seen, Nil, false, all_clas, all_packs, super_ht, ht)}

    def qualify_types_of_members_xtds[A](xcus : List[A], discard_bodyp : Boolean, all_classes : List[String], all_packages : List[String], ht : HashMap[A, Jxtdorenv]) : HashMap[A, Jxtdorenv] = 
	if (xcus == Nil) ht
	else {
	    val xtd = ht.getOrElse(xcus.head, fail)
	    // Entries that are not xtds are skipped. A key missing from ht fails.
	    if (!xtd.jxtdp) qualify_types_of_members_xtds(xcus.tail, discard_bodyp, all_classes, all_packages, ht)
	    else {
		val res = xtd.qualify_types_of_members_xtd(discard_bodyp, all_classes, all_packages) 
		qualify_types_of_members_xtds(xcus.tail, discard_bodyp, all_classes, all_packages, ht += (xcus.head -> res))
	    }
	}
}

trait QualifyJvisible {
    self : Jvisible =>
    def copy_jvisible : Jvisible = 
	// The visibility table is cloned because update_jvisibleht and local_class_td add to it in
	// place with +=. Without the copy, every member class handed this Jvisible would see the
	// others' entries.
	setJvisibleht(jvisibleht.clone)
}

trait QualifyJtypedeclarationList {
    self : JtypedeclarationList =>
    // jcompile-setup-envht --- group together class declarations of the same toplevel class
    def jcompile_setup_envht(ht : HashMap[String, Jxtdorenv]) : HashMap[String, Jxtdorenv] = 
	if (jtypedeclarationlist == Nil) ht
	else {
	    val td = jtypedeclarationlist.head; val nam = jtdname(td)
	    val innerp = is_innerclassname(nam)
	    val topname = if (!innerp) nam else outermostclassname(nam)
	    val entryexp = ht.isDefinedAt(topname)
	    // If a member class is met before its top-level class, the entry starts with the member's
	    // declaration as jxenvtd. The top-level declaration replaces it once it arrives.
	    var entry = if (entryexp) ht(topname) else mkjxenv(td, Nil, Nil)
	    entry = if (!innerp) entry.setJxenvtd(td)
	    else entry.setJxenvinnertds(td :: entry.jxenvinnertds).setJxenvinnernames(nam :: entry.jxenvinnernames)
	    jtypedeclarationlist.tail.jcompile_setup_envht(ht += (topname -> entry))
	}

}

trait QualifyJmemberdeclarationList { 
    self : JmemberdeclarationList =>
    def jcompile_membertypes_mds_rec[A, B](done: List[Jmemberdeclaration], innerp: A, memvis: List[(String, Jvisible)], all_clas : List[String], all_packs : List[String], super_ht : HashMap[String, List[String]], ht : B, jcompile_membertypes_td_rec : (Jtypedeclaration, Boolean, List[(String, Jvisible)], List[String], List[String], HashMap[String, List[String]], B) => (Jtypedeclaration, List[(String, Jvisible)], HashMap[String, List[String]])) : (List[Jmemberdeclaration], List[(String, Jvisible)], HashMap[String, List[String]])  = 
	if (jmemberdeclarationlist == Nil) (done, memvis, super_ht)
	else if (!jmemberdeclarationlist.head.jmembertypedeclarationp) 
	    jmemberdeclarationlist.tail.jcompile_membertypes_mds_rec(done:+jmemberdeclarationlist.head, innerp, memvis, all_clas, all_packs, super_ht, ht, jcompile_membertypes_td_rec)
	else {
	    val outtd = jmemberdeclarationlist.head.jtypedeclaration
	    val tdnam = jtdname(outtd)
	    val outvis = assocsnd(enclosingclassname(tdnam), memvis)
	    // A member class is handled only after its enclosing class's visibility is done, because
	    // its extends clause is qualified against outvis.
	    if (!outvis.jvisibledonep) {println(lformat("jcompile-membertypes-mds-rec: outer class ~A is jvisibledone? = F??? for ~A", 
							List(enclosingclassname(tdnam), tdnam))); 
					fail}
	    else {
	    val vis = assocsnd(tdnam, memvis)
	    val donep = vis.jvisibledonep
	    if (donep)
		orl(() => {
		    val res = 
			jcompile_membertypes_td_rec(outtd, true, memvis, all_clas, all_packs, super_ht, ht)
		    val (td, new_memvis, new_super_ht) = (res._1, res._2, res._3)
		    jmemberdeclarationlist.tail.jcompile_membertypes_mds_rec(done:+mkjmembertypedeclaration(td), innerp, new_memvis, all_clas, all_packs, new_super_ht, ht, jcompile_membertypes_td_rec)},
		    () => 
			jmemberdeclarationlist.tail.jcompile_membertypes_mds_rec(done:+mkjmembertypedeclaration(outtd), innerp, memvis, all_clas, all_packs, super_ht, ht, jcompile_membertypes_td_rec))
	    else {
		// qualify extends clause, add to super_ht, add to outtd, and call jcompile-setup-classht-td
		val (exsus, impsus) = (if (outtd.jclassdeclarationp) outtd.jclasssupers else outtd.jextendsinterfaces, if (outtd.jclassdeclarationp) outtd.jclassimplements else Nil)
		// A member not done yet has its extends and implements qualified against the enclosing
		// class's visibility. It is recorded in super_ht before its own visibility is computed,
		// because membertypes_of_supers reads that entry.
		val qexsus0 = exsus.map(x => orl(() => qualify_class_type(x, outvis, all_clas, all_packs),
						 () => {println(lformat("*** jcompile-membertypes-mds-rec: failed to qualify ~A extends ~A", 
									List(tdnam, jtype2classname(x)))); fail}))
		val qimpsus = impsus.map(x => orl(() => qualify_class_type(x, outvis, all_clas, all_packs),
						  () => {println(lformat("*** jcompile-membertypes-mds-rec: failed to qualify ~A implements ~A", 
									 List(tdnam, jtype2classname(x)))); fail})) 
		val addobjp = exsus.isEmpty && tdnam != "java.lang.Object"
		val qexsus = if (!addobjp) qexsus0 else adjoin(object_classtype, qexsus0)
		val qnams = (qexsus ::: qimpsus).map(jtype2classname)
		val new_super_ht = super_ht += (tdnam -> qnams)
		val td = if (outtd.jclassdeclarationp) outtd.setJclassimplements(qimpsus).setJclasssupers(qexsus) else outtd.setJextendsinterfaces(qexsus)
		orl(() => {
		    val res = jcompile_membertypes_td_rec(td, true, memvis, all_clas, all_packs, new_super_ht, ht)
		    val (newtd, new_memvis, new_new_super_ht) = (res._1, res._2, res._3)
		    jmemberdeclarationlist.tail.jcompile_membertypes_mds_rec(done:+mkjmembertypedeclaration(newtd), innerp, new_memvis, all_clas, all_packs, new_new_super_ht, ht, jcompile_membertypes_td_rec)},
		    () => 
			jmemberdeclarationlist.tail.jcompile_membertypes_mds_rec(done:+mkjmembertypedeclaration(td), innerp, memvis, all_clas, all_packs, new_super_ht, ht, jcompile_membertypes_td_rec))
	    }
        }
    }
}

trait QualifyJmemberdeclaration { 
    self : Jmemberdeclaration =>
    
    def qualify_types_of_members_md[A](discard_bodyp : Boolean, vis : Jvisible, memvis : A, all_classes : List[String], packages : List[String], 
				    qualify_types_of_members_td : (Jtypedeclaration, Boolean, A, List[String], List[String]) => Jtypedeclaration) : Jmemberdeclaration = 
	if (jfielddeclarationp) mkjfielddeclaration(jfd_modifiers, 
						   qualify_visible_type(jfd_type, vis, all_classes, packages),
						   jfd_name, 
						   if (!discard_bodyp) jfd_init else mkjnovarinit)
	else if (jmethoddeclarationp) mkjmethoddeclaration(jmd_modifiers, jmd_typeparams,
							 qualify_visible_type(jmd_type, vis, all_classes, packages),
							 jmd_name, 
							 qualify_visible_params(jmd_params, vis, all_classes, packages),
							 qualify_visible_types(jmd_throws, vis, all_classes, packages),
							 if (!discard_bodyp) jmd_block else mkjskip)
	else if (jconstructordeclarationp) mkjconstructordeclaration(jcd_modifiers, jcd_typeparams,
								     classname2jtype(qualify_class(jtype2classname(jcd_name), vis, all_classes, packages)),
								     qualify_visible_params(jcd_params, vis, all_classes, packages),
								     qualify_visible_types(jcd_throws, vis, all_classes, packages),
								     if (!discard_bodyp) jcd_block else mkjskip)
	else if (jstaticinitializerp) {
	    // With discard_bodyp set, initializers and doc comments fail so the caller drops them.
	    if (discard_bodyp) fail else this
	} else if (jinstanceinitializerp) {
	    if (discard_bodyp) fail else this
	} else if (jmemberdoccommentp) {
	    if (discard_bodyp) fail else this
	} else if (jmembertypedeclarationp) 
	    mkjmembertypedeclaration(qualify_types_of_members_td(jtypedeclaration, discard_bodyp, memvis, all_classes, packages))
	else kivthrow(lformat("qualify-types-of-members-md: unknown member declaration ~A", List(this)))
}

trait QualifyJpredefined { self : Jpredefined =>

    // Compiles the local (or anonymous) class intd and adds it to the predefined environment.
    def local_class_td[A](orig_name : String, intd : Jtypedeclaration, anonp : A) : (Jtypedeclaration, Jpredefined) = {
	val nn = jtdname(intd) // local or anon
	
	val class_name = enclosingclassname(nn)
	val outer = if (is_innerclassname(class_name)) {
			if (is_insidelocalclassname(class_name)) 
			  innermostlocalclassname(class_name)
			else outermostclassname(class_name)
		    } else class_name
	val enc_name = enclosingclassname(nn)
	var top_xtd = get_jxtd(outer, this)
	val all_clas = predefined_allclasses
	val all_packs = predefined_allpackages
	var super_ht = predefined_superht
	var all_ht = predefined_xtdht
	
	// update memvis + jvisibles
	var memvis = top_xtd.jxtdmemvisible
	var thisvis = 
	    orl(() => assocsnd(enc_name, memvis),
		() => kivthrow(lformat("local-class-td: cannot find visibility for enclosing class ~A of ~A (visibles = ~A)", 
				       List(enc_name, nn, fsts(memvis)))))

	/**
	 * The local class is added to the first visibility list of its enclosing class and to
	 * jvisibleall, so later lookups from that class find it.
	 */
	var vilis = thisvis.jvisiblelists; vilis = set(1, nn::vilis(0), vilis); thisvis = thisvis.setJvisiblelists(vilis) // update also jvisiblelists
	thisvis = thisvis.setJvisibleall(nn :: thisvis.jvisibleall)

	/**
	 * The simple name taken from orig_name maps to the generated name nn. The table is updated in
	 * place.
	 */
	val vht = thisvis.jvisibleht; vht += (innerclass_classname(orig_name) -> nn); thisvis = thisvis.setJvisibleht(vht) 

	// Marked not done so that jcompile_membertypes computes the member types for nn instead of
	// descending into it.
	thisvis = thisvis.setJvisibledonep(false)

	// we add nn + all info as xtd
	val xtd0 = mkjxtd(0, 0, intd, top_xtd.jxtdjcounit, List((nn, thisvis)), 0)
	var xtds: List[Jxtdorenv] = List(xtd0)
	memvis = set_assoc(enc_name, thisvis, memvis)
	top_xtd = top_xtd.setJxtdmemvisible(memvis)
	all_ht += (jtdname(top_xtd.jxtdtd) -> top_xtd)
	var jpd = this.setPredefined_xtdht(all_ht)
	jpd = jpd.setPredefined_visible(thisvis)

	// 2. run the new xtd through the qualification passes

	val xtds_ht = qualify_extends_xtds(xtds, Nil, all_clas, all_packs, super_ht)
	xtds = xtds_ht._1; super_ht = xtds_ht._2
	
	val su_ht = jcompile_setup_membertypes(xtds, all_clas, all_packs, super_ht, all_ht)
	super_ht = su_ht._1; all_ht = su_ht._2

	// jcompile-membertypes; classes that could not be done are reported
	val seen_sht = jcompile_membertypes(List(nn), Nil, false, all_clas, all_packs, super_ht, all_ht)
	val undone = seen_sht._1; super_ht = seen_sht._2; all_ht = seen_sht._3
	if (undone != Nil) {println(lformat("local-class-td: for ~A: jcompile-membertypes failed for ~A <=========", List(nn, undone)))}
	val xundones = for (x <- undone) yield all_ht.getOrElse(x, fail).jxtdmemvisible
	if (xundones != Nil) {println(lformat("~{~A~2%~}", List(xundones)))}

	val todo = List(nn)
	all_ht = qualify_types_of_members_xtds(todo, false, all_clas, all_packs, all_ht)
	
	var xtd = all_ht.getOrElse(nn, fail); val td = xtd.jxtdtd
	jpd = jpd.setPredefined_xtraxtds(xtd :: jpd.predefined_xtraxtds)
	jpd = jpd.setPredefined_xtratdsclasses(nn :: jpd.predefined_xtratdsclasses)
	jpd = jpd.setPredefined_allclasses(nn :: jpd.predefined_allclasses)
	(td, jpd)
    }
}
