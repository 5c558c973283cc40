package kiv.java
import kiv.basic._
import kiv.gui.dialog_fct
import kiv.graph.Davinciedge
import kiv.util._
import kiv.graph._
import kiv.graph.davinci._
import kiv.java.predefinedjava.predefined_java_specified_classes
import kiv.printer.prettyprint._
import kiv.util.basicfuns._
import kiv.util.morestringfuns._
import javafct._
import kiv.util.graphfct._
import kiv.util.primitive._
import kiv.util.stringfuns.{concat, substring}
import JavaConstrs._
import JtypedeclarationList._

import scala.collection.mutable.HashMap

//the main functions for generating the separation kernel.
object seckernel {

// BEGIN Representation independent interface
	def find_decl_for_name_tolerant[A,B](findsubs: Boolean, typeh: HashMap[A, List[A]],
	                                     classname: A, tds: HashMap[A, List[B]]): List[B] =
	{
		//get (inner) subclasses
		val subs: List[A] = if (findsubs) typeh.getOrElse(classname, Nil) else Nil;

		// An unknown classname yields Nil rather than an error, so callers must handle an empty
		// result.
		val decls = tds.getOrElse(classname, {Nil})

		// The class's own declarations come first, then those of each sub in typeh order.
		// Duplicates are kept.
		val relclassdecls = decls:::mk_append(subs.map(x=>tds.getOrElse(x, {Nil} )))
		return relclassdecls
	}

	def find_decl_for_name[A](findsubs: Boolean, typeh: HashMap[String, List[String]],
	                          classname: String, tds: HashMap[String, List[A]]): List[A] =
	{
		//get (inner) subclasses
		val supers: List[String] = if (findsubs) typeh.getOrElse(classname, {println(lformat("### hashtablelookup failed for ~A", classname)); List()}) else List();
		if (classname == "shipdestroyer.ints.SubscriberStorage")
			println(lformat("### shipdestroyer.ints.SubscriberStorage: findsubs = ~A, subs = ~A", findsubs, supers))

		(classname::supers)



		// A missing declaration throws Usererror only for names under "java.", "javax." or
		// "shipdestroyer." that pass the "$" position check. Any other missing class gives no
		// declarations of its own.
		val decls = tds.getOrElse(classname, {
						if(string_position("$", classname) == 0 && (string_begins_with(classname, "java.") || string_begins_with(classname, "javax.")
							 || string_begins_with(classname, "shipdestroyer."))) {
							throw Usererror(List("-------------------------------------",
									lformat("Declaration for ~A not found!~%Classes = ~A~2%~A", classname, fsts(tds.toList), stringfuns.printstacktrace)))
						}
						println(lformat("Found a inner class (~A), algorithm will not work properly....", classname));
						List()
						} )

		// Unlike the tolerant variant, every supertype found in typeh must have an entry in tds,
		// or fail is evaluated.
		val relclassdecls = decls:::mk_append(supers.map(x=>tds.getOrElse(x, fail)))
		return relclassdecls
	}

	//Checks for class, if it has no static initializer
	def hasinitializer(classdecl: Jtypedeclaration) =
	{
		val li = classdecl.jclassbody.filter(_.jstaticinitializerp)
		li.isEmpty
	}

	// Qualifies names as program or API names; start names stay as they are
	def kernelqualifyapi(str: String, prefix: String) =
		// The prefix test comes first, so a program name keeps "->program." even if it also starts
		// with "START". With prefix "shipdestroyer", "shipdestroyer.A#METHOD" becomes
		// "->program.shipdestroyer.A#METHOD", "java.util.List" becomes "->api.java.util.List", and
		// "->start" stays as it is.
		if (string_begins_with(str, prefix))
			concat(List("->program.", str))
		else if (string_begins_with(str, "->start") || string_begins_with(str, "START"))
			str
		else
			concat(List("->api.", str))

	//name in the graph, unchanged
	def tographname[A](str: A): A = str

	//predicate: classname defines a method/constructor methodname with parameter spec params
	def containsclassandmethodp(classname: String, methodname: String, params: List[Jparameter], tds: HashMap[String, List[Jtypedeclaration]]): Boolean =
	{
		//tolerate: array classes
		if (classname == "*Array*" || predefined_java_specified_classes.contains(classname))
			// Array and predefined classes count as defining every method, so calls into them are
			// never rejected.
			return true

		val classdecls = find_decl_for_name_tolerant(false, new HashMap[String, List[String]](), classname, tds)

		// Only the first declaration found for the class is searched below.
		if (classdecls.isEmpty)
			return false;

		//Check if there is usage of class specified only by API
		//Class defines method or constructor?
		val methods = if (classdecls.head.jclassdeclarationp)
			classdecls.head.jclassbody.filter(x=> x.jmethoddeclarationp || x.jconstructordeclarationp)
		else classdecls.head.jinterfacebody.filter(x=> x.jmethoddeclarationp || x.jconstructordeclarationp)
		// Any exception thrown while matching a member against the spec counts as "not defined".
		try {
			return !List(find((x: Jmemberdeclaration)=>x.method_matches_spec_exact(methodname, params), methods)).isEmpty
		}
		catch { case _: Throwable =>
			return false;
		}
	}

	// returns (classname, methodname) and starterdeclinfo for init order
	def classes_impl_some_method[A](subsuperhier: HashMap[String, List[A]], kerneltds: List[Jtypedeclaration], cdefhash: HashMap[A, List[Jtypedeclaration]]): List[((String, String), Jmemberdeclaration)] =
		 if (kerneltds == Nil)
			List()
		else
		{
			kerneltds.head.check_class_for_impls(subsuperhier, cdefhash):::
    classes_impl_some_method(subsuperhier, kerneltds.tail, cdefhash)
	}

	def kernel_abbr_classname(str: String): String =
	{
		// Start names are returned unabbreviated, so the start node keeps its label.
		if (string_begins_with(str, "START") || string_begins_with(str, "->start"))
			return str
		// The name needs at least one "." to have a package part. Without one, strs.init is empty
		// and strs.head throws.
		var strs = split_string_at(str, ".")
		val cname = strs.last
		strs = strs.init
		var f = strs.head
		strs = strs.tail;
		// The first package segment and the remaining segments are cut with different substring
		// bounds before being joined with the class name.
		strs = strs.map(x=>substring(x, 1, 2))
		f = substring(f, 1, 1)
		strs = f::strs
		return concat(strs:::List(cname))
	}


	//helper: gets the name the class would have in the dev-graph
	def kernelgraph_string_to_davinci(str: String) =
	{
		// The qualifier is stripped before the suffix, and only one suffix is removed. Any
		// "->start..." name collapses to "START".
		val res = (if (string_begins_with(str, "->program."))
			string_postfix(str, "->program.")
		else if (string_begins_with(str, "->api."))
			string_postfix(str, "->api.")
		else if (string_begins_with(str, "->start"))
			"START"
		else
			str)

		kernel_abbr_classname( if (string_ends_with(res, "#METHOD"))
			string_prefix(res, "#METHOD")
		else if (string_ends_with(res, "#CONSTR"))
			string_prefix(res, "#CONSTR")
		else if (string_ends_with(res, "#USAGE"))
			string_prefix(res, "#USAGE")
		else if (string_ends_with(res, "#IMPLMETHOD"))
			string_prefix(res, "#IMPLMETHOD")
		else res)
	}

	/**
	 * Edge colour and pattern depend only on the suffix of the target. The source is not used.
	 */
	def kernelgraph_edge_to_davinci[A](from: A, to: String) =
	{
		if (string_ends_with(to, "#METHOD"))
			new Davinciedge(davinci_string(kernelgraph_string_to_davinci(to)), Blue, Solid)
		else if (string_ends_with(to, "#IMPLMETHOD"))
			new Davinciedge(davinci_string(kernelgraph_string_to_davinci(to)), Blue, Dotted)
		else if (string_ends_with(to, "#CONSTR"))
			new Davinciedge(davinci_string(kernelgraph_string_to_davinci(to)), Green, Dashed)
		else if(string_ends_with(to, "#USAGE"))
			new Davinciedge(davinci_string(kernelgraph_string_to_davinci(to)), Red, Dotted)
		else
			new Davinciedge(davinci_string(kernelgraph_string_to_davinci(to)), Black, Solid)
	}

	//Helper: computes the union of node forms
		 def union_davinci_form(c1: Nodeform, c2: Nodeform): Nodeform = (c1,c2) match {
			case (Ellipseform, Ellipseform) => Ellipseform
			case (Ellipseform, Boxform) => Rhombusform
			case (Ellipseform, Rhombusform) => Rhombusform
			case (Boxform, Boxform) => Boxform
			case (Boxform, Ellipseform) => Rhombusform
			case (Boxform, Rhombusform) => Rhombusform
			case (Rhombusform, Rhombusform) => Rhombusform
			case (Rhombusform, Boxform) => Rhombusform
			case (Rhombusform, Ellipseform) => Rhombusform
			case _ => Circleform
								 }

	//Helper: computes the union of colors
	 def union_davinci_color(c1: Color, c2: Color): Color = (c1, c2) match {
			case (Green, Green) => Green
			case (Green, White) => Magenta
			case (Green, Yellow) => Magenta
			case (White, White) => White
			case (White, Green) => Magenta
			case (White, Yellow) => Magenta
			case (Yellow, Yellow) => Yellow
			case (Yellow, Green) => Magenta
			case (Yellow, White) => Magenta
			case (Yellow, Blue) => Magenta
			case _ => Violet
	 }

	//Helper: make new labels in davinci representation.
	// Especially used such that the keys of the graph in davinci representation (edges, node keys)
	// equal the labels.
	def kernel_graph_unify_edges(edges: List[Davinciedge]): List[Davinciedge] =
		if (edges == Nil)
			List()
		else
			// Only the edge head is renamed. Colour and pattern are copied unchanged.
			new Davinciedge(kernelgraph_string_to_davinci(edges.head.davinciegehead), edges.head.color, edges.head.pattern)::
					kernel_graph_unify_edges(edges.tail)

	//Helper: Unify nodes which have the same label (merges edges and keeps colors).
	// Also computes the list of different keys.
	def kernel_unifynodes_hash(dvgra: List[Davincinode],
	                           hash: HashMap[String, Davincinode],
	                           keylist: List[String]): (HashMap[String, Davincinode], List[String]) =
		if (dvgra == Nil)
			(hash, keylist)
		else {
		  val curnode = dvgra.head
		  val curentry = hash.get(curnode.label)
		  // A label is recorded only on its first occurrence, so keylist holds each label once, in
		  // reverse order of first appearance.
		  val nextlist = if (curentry.isEmpty) List(curnode.label):::keylist else keylist
		  if (curentry.isEmpty)
		  {
			  val str = curnode.label
			  hash += (str -> Davincinode(str,
				  curnode.text,
				  curnode.color,
				  curnode.form,
				  curnode.edges))
		  }
			 else {
			 // Later nodes with an already seen label are merged: colours and forms are combined
			 // and edge lists are joined without duplicates.
			 hash += (curnode.label ->  Davincinode(curentry.head.label,
				 curentry.head.text,
				 union_davinci_color(curnode.color, curentry.head.color),
				 union_davinci_form(curnode.form, curentry.head.form),
				 remove_duplicates(curentry.head.edges:::curnode.edges))
				 )
		  }

		  kernel_unifynodes_hash(dvgra.tail, hash, nextlist)
		 }

	//Helper: Unify nodes which have the same label (merges edges and keeps colors).
	def kernel_unifynodes(dvgra: List[Davincinode]): List[Davincinode] =
	{
		// The resulting node list is in reverse order of each label's first appearance.
		val keysandhash = kernel_unifynodes_hash(dvgra, new HashMap(), List())
		//Compute right list
		val keys = keysandhash._2
		val hash = keysandhash._1
		// Every key was inserted into hash when it was recorded, so each lookup is expected to
		// succeed.
		keys.map(x=>hash.getOrElse(x, fail))
	}

	//Helper: Remove edges from node list which are already in node labels (and recursively process node labels:-))
	def kernel_davincinode_labels(edges: List[Davinciedge], edges2: List[Davinciedge]): List[Davinciedge] =
		if (edges == Nil)
			List()
		else if (edges2.map(x=>x.davinciegehead).contains(edges(0).davinciegehead)) 										//TODO: Put back dvgra labels to avoid loops
			kernel_davincinode_labels(edges.tail, edges2)
		else
			edges.head::kernel_davincinode_labels(edges.tail, edges2)

	//Helper: Make the edges distinct in the graph
	def kernel_edges_make_distinct(gra: List[Davincinode]): List[Davincinode] =
		if (gra == Nil)
			List()
		else
		{
			//Remove duplicate edges
			val curnode = gra.head.copy(edges = remove_duplicates(gra.head.edges))
			curnode::kernel_edges_make_distinct(gra.tail)
	}

	//in: directed graph
	//out: davinci graph with node + edge annotations
	def kernelgraph_To_davinci(gra: List[(String,List[String])]): List[Davincinode] =
	{
		// Nodes are built first, then merged by label, then their edges are deduplicated. Colour
		// is decided by prefix before suffix, so "->program.X#USAGE" is Green, not Yellow.
		kernel_edges_make_distinct(kernel_unifynodes(
		gra.map(x=>
		  {
		  val str = x._1
		  Davincinode(davinci_string(kernelgraph_string_to_davinci(str)),
			davinci_string(kernelgraph_string_to_davinci(str)),
		    (if (string_begins_with(str, "->start")) Violet
		    else if (string_begins_with(str, "->program.")) Green
			else if (string_begins_with(str, "->api.")) White
			else if(string_ends_with(str, "#USAGE")) Yellow
			else if(string_ends_with(str, "#IMPLMETHOD")) Yellow
			else Gray),
		  (if (string_ends_with(str, "#METHOD")) Boxform
		  else if (string_ends_with(str, "#CONSTR")) Ellipseform
		  else if (string_ends_with(str, "#USAGE")) Boxform
		  else if (string_ends_with(str, "#IMPLMETHOD")) Boxform
		  else if (string_begins_with(str, "->start")) Circleform
		  else Boxform),
		  x._2.map(y=>kernelgraph_edge_to_davinci(str, y))
		  )
		  }
		  )))
	}

      //Helper: readable text of the graph (node labels and their edges)
	def kernel_make_gra_readable(gra: List[Davincinode]): String =
		if (gra == Nil)
			""
		else
			// Edge heads are concatenated without a separator.
			concat(List(gra.head.label, "  ....  ", concat(gra.head.edges.map(_.davinciegehead)), "~%", kernel_make_gra_readable(gra.tail)))

	//Helper: Parameter prefix used to identify main class name
	def graphqualifyapi(gra: List[(String, List[String])], prefix: String): List[(String, List[String])] =
    gra.map(x=>(kernelqualifyapi(x._1, prefix), x._2.map(y=>kernelqualifyapi(y, prefix))))

	//adds the initial methods to our kerneldecls
	def separate_kernel(namecupairs : List[Jcounit],
                              interfacestofollow: List[Jktypedeclaration],
                              startmethodsandclasses : List[(String, Jmemberdeclaration)]) : List[Jcounit] =
	{
		println("calling separate kernel");
		// tdsforcheck keeps the unfiltered list. tds is narrowed below.
		var tds = FlatMap((x: Jcounit) => x.jcounittds, namecupairs);
		println(lformat("got ~A Typedeclarations", tds.length));
		val tdsforcheck = tds;

		//Initialize top-down all typedeclarations
		println("initializing typedeclarations...");
		// Only class and interface declarations take part in the hierarchy and the
		// class-definition table.
		tds = tds.filter(x=>x.jclassdeclarationp || x.jinterfacedeclarationp);

		println("building type hierarchy...");
		//build type hierarchy (as hashtable)
		val typehpred = tds.build_type_hierarchy(true);
		val typeh = typehpred._1;

		//building classname-XXX-hashtable
		println("building class definition hashtable...");
		val cdefs = tds.build_classdef_hashtable;

		var gra = graph_empty;
		// "->start" is the root node. Every start method or constructor node is linked from it.
		gra =  graph_add_node(gra, "->start");

		println("building initial classdecls...");
		var grastarttds = (List[Jtypedeclaration]()).
  		  add_methods(typeh, cdefs, startmethodsandclasses,
  		              List(), false, "->start", gra);
		println("building initial classdecls done");
		var starttds = grastarttds._2._1;
		gra = grastarttds._1;

		val startclasses =
			// Node names are the class name plus "#CONSTR" or "#METHOD", the suffixes the davinci
			// conversion recognises for shape and colour.
			startmethodsandclasses.map(x=>concat(List(tographname(x._1), if (x._2.jconstructordeclarationp) "#CONSTR" else "#METHOD" )))
		gra = graph_add_nodes(gra, startclasses);
		gra = graph_add_verts(gra, ("->start",
			startmethodsandclasses.map(x=>concat(List(tographname(x._1), if (x._2.jconstructordeclarationp) "#CONSTR" else "#METHOD" )))))
		println(lformat("making separation on ~A decls", starttds.length));
		// starttds is passed both as the receiver and as the initial declaration set.
		val kerneltds0 = starttds.do_separation(typeh, starttds, cdefs, gra)
		gra = kerneltds0._1;
		var kerneltds1 = kerneltds0._2;

  	println(lformat("did first separation step, now working on ~A decls", kerneltds1.length))
		println(lformat("done separating, now checking ~A decls", kerneltds1.length))

		//and go over all methods starting from our starttds and checking this.symmbolidentifier
		val grakerneltds = kerneltds1.do_kernel_check(cdefs, gra)
		gra = grakerneltds._1;
		var kerneltds = grakerneltds._2

    println("done checking...");

		//build classdefinition hashtable for the kernel decls (result unused)
    val dummy = kerneltds.build_classdef_hashtable
		println(lformat("done removing, ~A decls left", kerneltds.length));


    //now extend the existing set of classes with new classes from library
		val grakerneltds0 = kerneltds.extend_tds(typeh, typehpred._2,
			cdefs, gra,
			mksepfuns((th, expr, ltds, tdh, g, cname, sf) => ltds.separate_expression(th, expr, tdh, g, cname, sf),
			          (th, stm, ltds, tdh, g, cname, sf) => ltds.separate_statement(th, stm, tdh, g, cname, sf),
			          (th, member, ltds, tdh, g, cname, sf) => ltds.separate_member(th, member, tdh, g, cname, sf),
			          (th, members, ltds, tdh, g, cname, sf) => ltds.separate_members(th, members, tdh, g, cname, sf),
			          (th, stms, ltds, tdh, g, cname, sf) => ltds.separate_statements(th, stms, tdh, g, cname, sf),
			          (th, exprs, ltds, tdh, g, cname, sf) => ltds.separate_expressions(th, exprs, tdh, g, cname, sf),
			          (th, td, ltds, tdh, g, sf) => ltds.separate_td(th, td, tdh, g, sf),
			          (th, expr, ltds, tdh, g, cname, sf, addvert) => ltds.separate_constructor_call(th, expr, tdh, g, cname, sf, addvert),
			          (th, vinit, ltds, tdh, g, cname, sf) => ltds.separate_var_init(th, vinit, tdh, g, cname, sf)))
		gra = grakerneltds0._1
		kerneltds = grakerneltds0._2

    println(lformat("done extending, ~A decls", kerneltds.length))

    //and handle inner classes and classes implementing interfaces
    //we have to follow ALL interfaces (not only kernel ones!)because of downcasts of the following kind
    // (FlushableArray)Class.forName(((Class)alg.elementAt(currentAlg)).getName()).newInstance()
    // at least for all subinterfaces of input parameters (of start methods)

		//in declaration of startmethod

	  //interfaces, if start classes have been specified.
		val inputparams = snds(startmethodsandclasses).map(x => if(x.jmethoddeclarationp) x.jmd_params	else x.jcd_params)
		// Only class-typed parameters are kept. Primitive types are dropped here.
		val inputparamclasstypes = mk_append(inputparams).map(_.jtype).filter(_.jclasstypep)
		val inputparaminttypes = inputparamclasstypes.filter(_.is_interface_name(typeh, cdefs))
		// Only the first identifier of each type name is used.
		val inputparamintnames = inputparaminttypes.map(_.jtypename.jids.head.jstring)
		//find all occurences of interface names as result type of some kernel method.

		//CAUTION: Possibly use a different type checking here (e.g. take subclasses from our final kernel typedecls)
		val outputparamsints =  mk_append(kerneltds.filter(_.jinterfacedeclarationp).map(_.jinterfacebody))
			.filter(_.jmethoddeclarationp).map(_.jmd_type)
		val outputparamclasstypes = outputparamsints.filter (_.jclasstypep)
		val outputparaminttypes = outputparamclasstypes.filter(_.is_interface_name(typeh, cdefs))
		val outputparamintnames = 	outputparaminttypes.map(_.jtypename.jids.head.jstring)

		//include also those interfaces that are visible from the outside only (API)
		val relinttdnames = outputparamintnames:::inputparamintnames

		//Now we know which interfaces have to be included, in any case. Other interfaces may be included because of other classes
		//but we are greedy ;-).

		//add all inner classes which may be required (for those classes that are included),
		// add all implementations of the selected interfaces.
		//We could additionally make the check if the method we call can occur.
		val gratds = kerneltds.interfaces_complete_hier(relinttdnames, typeh, typehpred._2, cdefs, gra)
		gra = gratds._1; //use diff graph construction here?
		kerneltds = gratds._2

    println(lformat("done adding subs of interfaces, ~A decls", kerneltds.length))
    println(lformat("kernel declarations: ~% ~A", jtdnames(kerneltds)))

		//build gra;
		val prefix = split_string_at(startmethodsandclasses.head._1, ".").head
		gra = graphqualifyapi(gra, prefix)
		var dgra = kernelgraph_To_davinci(gra)
    // String checks run first, then missing labels are added, then the whole graph is checked.
    dgra = check_davincigraph(add_missing_labels_davinci(check_strings_davincigraph(dgra)))
		dialog_fct.showDevgraph("")
		???
	}

}
