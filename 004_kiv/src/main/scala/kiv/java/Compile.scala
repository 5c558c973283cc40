/*
 * Turns parsed Java declarations into package-qualified compilation units, then annotates their
 * bodies against an environment of already known classes. A flat declaration list is split into
 * units at package declarations, and the top-level names are qualified with their package. Each
 * unit gets the classes visible to it from its imports, its own package and java.lang.
 * jcompile_create_jpd then builds a superclass hashtable and a hashtable of extended declarations,
 * which it packs into a Jpredefined record. The bodies are annotated against that record, and each
 * result is written back into its unit by its stored unit and declaration position. The
 * Jpredefined setters return new records, which are threaded through local vars, while the
 * visibility caches and the superclass table are mutable HashMaps that are updated in place with
 * +=.
 */
package kiv.java

import kiv.basic.Usererror
import kiv.util._
import kiv.util.basicfuns._
import kiv.util.primitive._
import kiv.util.hashfuns._
import kiv.util.stringfuns._
import kiv.util.morestringfuns._
import kiv.printer.prettyprint._
import kiv.fileio._
import kiv.project.devgraphfct
import kiv.signature.defnewsig
import kiv.java.JavaConstrs._
import kiv.java.javafct._
import kiv.java.canonicalname.canonical_classname
import kiv.java.predefinedjava._
import kiv.java.JtypedeclarationList._
import kiv.java.JmemberdeclarationList._
import kiv.java.JcounitList._
import kiv.java.JxtdorenvList._
import scala.collection.mutable.HashMap

trait CompileJtypedeclarationList{ this : JtypedeclarationList =>
   /**
    * Collects the member type declarations nested in the bodies of the listed classes and
    * interfaces, at any depth, in preorder; the top-level declarations themselves are not
    * included. Example: class A containing B, which contains C, gives List(B, C).
    */
   def inner_classes : List[Jtypedeclaration] =
      FlatMap((td : Jtypedeclaration) => {val mems =
            if (td.jclassdeclarationp) td.jclassbody 
            else if (td.jinterfacedeclarationp) td.jinterfacebody
            else List();  
         // The nested declaration is wrapped in a one-element list so that this same method can
         // recurse into its body.
         FlatMap((md : Jmemberdeclaration) => if (md.jmembertypedeclarationp) {val ntd = md.jtypedeclaration; ntd::List(ntd).inner_classes} else List(), mems)},
         jtypedeclarationlist)

   /**
    * Removes the member type declarations from the body of each listed class or interface, one
    * level deep; deeper nested types go away with their container. Entries that are neither
    * classes nor interfaces are returned unchanged.
    */
   def remove_inner_classes = jtypedeclarationlist map
      (td => { val mems = (if (td.jclassdeclarationp) td.jclassbody
      else if (td.jinterfacedeclarationp) td.jinterfacebody
      else List()).filterNot(_.jmembertypedeclarationp)
   if (td.jclassdeclarationp) td.setJclassbody(mems)
   else if (td.jinterfacedeclarationp) td.setJinterfacebody(mems) 
   else td})

   /**
    * Adds the public modifier to each interface whose name is not an inner class name; classes and
    * other entries pass through unchanged. create_java_env applies this before saving an
    * environment file.
    */
   def add_public_to_toplevel_interfaces =
      jtypedeclarationlist map 
         (td => td match {
            case Jinterfacedeclaration(_,_,_,_,_) =>
               if (is_innerclassname (jtype2classname(td.jinterfacename))) td  // skip inner classes
               else td.setJinterfacemodifiers(adjoin(mkjpublic,(td.jinterfacemodifiers)))
            case _ => td})

   /**
    * Takes the package from the first package declaration in the list, or the empty string if
    * there is none. Entries that are not classes or interfaces hit fail in the match and are
    * dropped by mapremove, so imports and package declarations add no names.
    */
   def qualified_cu_names =
   {  val cur_pack = orl(find((x : Jtypedeclaration) => x.jpackagedeclarationp,jtypedeclarationlist).packagename_from_jpackagedecl,"")
      mk_append(mapremove((td : Jtypedeclaration) => td match
                   {case Jclassdeclaration(_,cn,_,_,cb,_) => { val c_nam = jqualify(jtype2classname(cn), cur_pack)
                                                               c_nam::cb.qualified_md_names(c_nam)}
                    case Jinterfacedeclaration(_,cn,_,cb,_) => { val c_nam = jqualify(jtype2classname(cn), cur_pack)
                                                                 c_nam::cb.qualified_md_names(c_nam)}
                    case _ => fail},
                   jtypedeclarationlist))}

   /**
    * Pairs each class and interface, nested ones included, with its supertypes, resolving both
    * against visible_classes. Each top-level entry is followed by its member types, in preorder.
    * nam is only passed on to the recursive calls.
    */
   def class_hierarchy_tds[A](nam : A, visible_classes : List[String]) : List[(String,List[String])] =
      jtypedeclarationlist match {
         case List() => List()
         // For a class, the supertype list is its superclasses followed by its implemented
         // interfaces, as built in class_hierarchy_td.
         case (td:Jclassdeclaration)::rest => td.class_hierarchy_td(visible_classes) ::
                                              td.jclassbody.class_hierarchy_mds(nam, visible_classes) :::
                                             rest.class_hierarchy_tds(nam, visible_classes)
         case (td:Jinterfacedeclaration)::rest => td.class_hierarchy_td(visible_classes)::
                                                  td.jinterfacebody.class_hierarchy_mds(nam, visible_classes) :::
                                                  rest.class_hierarchy_tds(nam, visible_classes)
         case td::rest =>  rest.class_hierarchy_tds(nam, visible_classes)
      }

   /**
    * Qualifies only the header names of classes and interfaces; bodies and supertypes are left as
    * they are. Each package declaration changes the package applied to the declarations that
    * follow it, so one list may hold several units. Example: [package p, class A, package q, class
    * B] qualifies A under p and B under q.
    */
   def qualify_headernames (cur_pack : String) : List[Jtypedeclaration] =
      jtypedeclarationlist match {
         case List() => List()
         case (pd:Jpackagedeclaration) :: rest => 
            pd :: rest.qualify_headernames(pd.packagename_from_jpackagedecl)
         case (td:Jclassdeclaration) :: rest => 
            {val class_name = jtype2classname (td.jclassdeclname)
             val ntd = mkjclassdeclaration(td.jclassmodifiers, classname2jtype(jqualify(class_name,cur_pack)), 
                                           td.jclasssupers, td.jclassimplements, td.jclassbody, td.jclasssourcefile)
             ntd :: rest.qualify_headernames(cur_pack)
            }
         case (td:Jinterfacedeclaration) :: rest => 
            {val class_name = jtype2classname (td.jinterfacename)
             val ntd = mkjinterfacedeclaration(td.jinterfacemodifiers, classname2jtype(jqualify(class_name,cur_pack)), 
                                               td.jextendsinterfaces, td.jinterfacebody, td.jinterfacesourcefile)
             ntd :: rest.qualify_headernames(cur_pack)
            }
         case td :: rest => td :: rest.qualify_headernames(cur_pack)
      }

   /**
    * Qualifies the header names first, starting with no package, and then adds default
    * constructors and interface modifiers to the qualified declarations.
    */
   def jcomp_phase1 =
     { var tds = qualify_headernames("")
       tds = tds.map(_.add_default_constructor)
       tds = tds.map(_.add_interface_modifiers)
       tds
     }

   /**
    * Splits off the first compilation unit: everything up to the second package declaration. pos1
    * and pos2 are positions plus one, so 0 means no package declaration was found. Example: [P1,
    * A, B, Doc, P2, C], where Doc is a class doc comment, gives pos1 = 1 and pos2 = 4. The first
    * unit is [P1, A, B], and [Doc, P2, C] remains, because a doc comment just before a package
    * declaration belongs to the unit that declaration starts. Entries before the first package
    * declaration stay in the first unit.
    */
   def get_first_compilationunit : (List[Jtypedeclaration],List[Jtypedeclaration]) =
   { val pos1 = jtypedeclarationlist.indexWhere((x : Jtypedeclaration) => x.jpackagedeclarationp) + 1
     val first_tds = jtypedeclarationlist.take(pos1)

     val rest_tds = jtypedeclarationlist.drop(pos1)
     val pos2 = rest_tds.indexWhere((x : Jtypedeclaration) => x.jpackagedeclarationp) + 1

     if (jtypedeclarationlist.isEmpty) (List(),List()) else 
     // With no package declaration at all, or only one, the whole list is a single unit.
     if (0==pos1) (jtypedeclarationlist, List()) else
     if (0==pos2) (jtypedeclarationlist,List()) else
     { val next_tds = rest_tds.take(pos2-1)
       // When the rest begins directly with a package declaration, next_tds is empty and the doc
       // comment check is skipped.
       val pack_comp = !next_tds.isEmpty && next_tds.last.jclassdoccommentp

       if (pack_comp) (first_tds ::: next_tds.init, rest_tds.drop(pos2-2))
       else           (first_tds ::: next_tds, rest_tds.drop(pos2-1))
     }
   }

   /**
    * Repeatedly splits off the first unit until nothing remains. An empty list yields
    * List(List()), one empty unit.
    */
   def divide_compilationunits : List[List[Jtypedeclaration]] =
   { val (first_cu,rest_tds) = get_first_compilationunit
   if (rest_tds.isEmpty) List(first_cu)
   else first_cu :: rest_tds.divide_compilationunits
   }

  /**
   * This list supplies the extra environment declarations: each is wrapped by mkjstd and its class
   * name is recorded on an empty Jpredefined. Then every named unit is annotated; the result pairs
   * the names of units that failed with the annotated units.
   */
  def jannotate[A] (nam_cus : List[(A,List[Jtypedeclaration])]) : 
                                 (List[A], List[(A,List[(String,List[String])],List[String],List[Jtypedeclaration])]) =
   { val jpd = predefined_java_empty.setPredefined_xtraxtds(jtypedeclarationlist.map(mkjstd)).setPredefined_xtratdsclasses(classnames(jtypedeclarationlist))
     jpd.jannotate_cus(nam_cus)
   }

   // This list is the existing environment. Any unit that declares a class already present in the
   // environment is dropped as a whole. Every class name, new and existing, must be unique; on a
   // duplicate the names are printed and the call fails. Units are qualified with their bodies
   // discarded (the true argument). The result is the names of units that could not be qualified,
   // together with the class and interface declarations of those that could.
   def build_environment[A](nam_cus0 : List[(A,List[Jtypedeclaration])]) : (List[A], List[Jtypedeclaration]) =
   { val env_classes = classnames(jtypedeclarationlist)
     val nam_cus = compile.remove_existing_ncus(nam_cus0, env_classes)

     val cus = snds(nam_cus)
     val tds = mk_append(cus)

     val new_classes = FlatMap((cu : List[Jtypedeclaration]) => cu.qualified_cu_names, cus)
     val new_packs = (tds filter (_.jpackagedeclarationp)) map (_.packagename_from_jpackagedecl)
     val env_packs = compile.packages_of_classnames(env_classes)
     val all_classes = new_classes ::: env_classes
     // all_packs holds each package together with all its prefix packages, so "a.b" also
     // contributes "a".
     val all_packs = compile.packages_of_packages(remove_duplicates(detunion(new_packs, env_packs)))

     get_duplicates(all_classes) match
     {
        case List() =>
            println(lformat("Ok, no duplicate classes."))
            val new_cus = mapremove((xcu : (A,List[(String,List[String])],List[String],List[Jtypedeclaration])) =>
                                       compile.qualify_headerandmembers_xcu(xcu,all_packs,true),
                                    compile.add_visible_classes_cus(nam_cus,all_classes))
            // mapremove leaves out units whose qualification failed, so their names are the input
            // names that are missing from new_cus.
            val miss = detdifference(fsts(nam_cus), new_cus map (_._1))
            val miss_cus = nam_cus.filter((n_cu : (A,List[Jtypedeclaration])) => miss.contains(n_cu._1))
            val new_tds = (mk_append(new_cus map (_._4))).filter(td => td.jclassdeclarationp || td.jinterfacedeclarationp)
            (fsts(miss_cus),new_tds)

        case dups =>
           println(lformat("Duplicate classes: ~A", dups)); fail
     }
   }

   // Fills two tables mapping a package name to its simple class names: one for every top-level
   // class and interface, one only for the public ones. Inner classes are skipped. The tables are
   // threaded through the recursion, and entries that are neither classes nor interfaces are
   // ignored. toplevelvisibleclasses uses the first table for a unit's own package and the second
   // for on-demand imports.
   def classes_for_packages(ht_all : HashMap[String, List[String]], ht_pub : HashMap[String, List[String]]) : (HashMap[String, List[String]], HashMap[String, List[String]]) =
   jtypedeclarationlist match {
      case List() => (ht_all, ht_pub)
      case (td:Jclassdeclaration)::rest => 
      {val pc = jtype2classname (td.jclassdeclname)
      if (is_innerclassname(pc))   /* skip inner classes */
         rest.classes_for_packages(ht_all,ht_pub)
      else
      {val mos = td.jclassmodifiers
      val p = classname_package(pc)
      val c = classname_class(pc)
      val pup = mos contains mkjpublic
      val new_ht_all = hashtablecons(p,c,ht_all)
      val new_ht_pub = if (pup) hashtablecons(p,c,ht_pub) else ht_pub
      rest.classes_for_packages(new_ht_all,new_ht_pub)}}
   case (td:Jinterfacedeclaration)::rest => 
      {val pc = jtype2classname (td.jinterfacename)
      if (is_innerclassname(pc))   /* skip inner classes */
         rest.classes_for_packages(ht_all,ht_pub)
      else
      {val mos = td.jinterfacemodifiers
      val p = classname_package(pc)
      val c = classname_class(pc)
      val pup = mos contains mkjpublic
      val new_ht_all = hashtablecons(p,c,ht_all)
      val new_ht_pub = if (pup) hashtablecons(p,c,ht_pub) else ht_pub
      rest.classes_for_packages(new_ht_all,new_ht_pub)}}
   case td::rest =>  rest.classes_for_packages(ht_all, ht_pub)
}

/**
 * Builds the visibility record for one unit. Its sources are the single imports resolved to
 * canonical names, the unit's own declared names, every class of the current package, and the
 * public classes of each on-demand imported package, with java.lang always implied. A single
 * import that cannot be resolved throws, as does a current package or on-demand package that is
 * missing from its table.
 */
def toplevelvisibleclasses[A](nam : A, all_clas : List[String], all_packs : List[String],
                              all_pcs : HashMap[String,List[String]], pub_pcs : HashMap[String,List[String]]) : Jvisible =
{   val cur_pack = orl(find((x : Jtypedeclaration) => x.jpackagedeclarationp,jtypedeclarationlist).packagename_from_jpackagedecl,"")

    val imps = jimportstatements(jtypedeclarationlist)
    val sing = imps filter (_.jsingleimportp)
    val jimportondemand = mkjimportondemand(List("java","lang"))
    val dem = jimportondemand::imps.filter(_.jimportondemandp)
    // The format directive joins the import's strings with dots, for example
    // List("java","util","List") gives "java.util.List".
    val singclas = sing map (imp => lformat("~{~A~^.~}",imp.jstrings)) map
                           (imp => orl (canonical_classname(imp,all_clas,all_packs),
                                        kivthrow(lformat("### toplevelvisibleclasses for ~A:~%single import ~A does not exist!",nam,imp))))

    val cur_nams = jtdnames(jtypedeclarationlist)
    // getOrElse evaluates its default only when the key is absent, so kivthrow fires only when the
    // current package has no entry in all_pcs.
    val pack_nas = all_pcs.getOrElse(cur_pack,
                                     kivthrow(lformat("### toplevelvisibleclasses for ~A: hashtablelookup failed for current package ~A in keys ~A",
                                                      nam,cur_pack,hashtablekeys(all_pcs)))) map (jqualify(_,cur_pack))
    val dem_nams = mk_append(dem map (imp => { val p = lformat("~{~A~^.~}",imp.jstrings)
                                               val clas = pub_pcs.getOrElse(p,
                                                                            kivthrow(lformat("### toplevelvisibleclasses for ~A: import on demand package ~A does not exist!",nam,p)))
                                               clas map (jqualify(_,p))}))
   // Six groups in a fixed order, of which the first two are empty. Their union is the set of
   // visible names, and their concatenation feeds the visibility hashtable.
   val li1 = List(List(),List(),singclas,cur_nams,pack_nas,dem_nams)
   val allvis = mk_union(li1)
   val visht = qualify.create_visibility_ht(mk_append(li1),new HashMap[String,String]())
    mkjvisible(li1,allvis,visht,false)
}
   
 // Records the direct supertypes of each declaration in super_ht, keyed by its name. Classes get
 // their superclasses followed by their implemented interfaces; anything else is read as an
 // interface and gets its extended interfaces. The entries are expected to be class or interface
 // declarations. The map is changed in place, and the same map is returned.
 def update_env_superclassht(super_ht : HashMap[String, List[String]]) : HashMap[String, List[String]] =
   { 
      if (jtypedeclarationlist.isEmpty)
         return super_ht
      else 
      {
         val td = jtypedeclarationlist.head
         val tdnam = jtdname(td)

         val qexsus0 = if (td.jclassdeclarationp) td.jclasssupers else td.jextendsinterfaces
         val qimpsus = if (td.jclassdeclarationp) td.jclassimplements else List()
    
         // When no supertype is declared, java.lang.Object is added; this holds for interfaces
         // too, and only Object itself is exempt.
         val addobjp = qexsus0.isEmpty && (tdnam != "java.lang.Object")
         val qexsus = if (addobjp) adjoin(predefinedjava.object_classtype, qexsus0) else qexsus0
    
         val qnams =  for (jty <- qexsus:::qimpsus) yield jtype2classname(jty)

         val new_super_ht = super_ht += (tdnam -> qnams)
   
         // The member types of the current declaration are put in front of the remaining list, so
         // nested types are recorded before the next top-level declaration.
         val new_tds = membertypes_td(td)

         (new_tds:::jtypedeclarationlist.tail).update_env_superclassht(new_super_ht)
      }
   }

/**
 * This list is the environment. It first builds the Jpredefined and the declarations that could
 * not be set up, without continuing past user errors. It then annotates every extended declaration
 * in the Jpredefined hashtable and writes the results back into the units by their stored
 * positions. The undone names combine both phases. With discardp, the units at the positions of
 * undone declarations are removed from the result.
 */
def jcompile_undone_plus(jcus : List[Jcounit], discardp : Boolean) : (List[String],List[Jcounit]) =
   { val (undone,jpd) = jcus.jcompile_create_jpd(false,jtypedeclarationlist,discardp)
     val all_ht = jpd.predefined_xtdht

     println("jcompile-undone-plus: Now annotating the bodies")
     val un_xtds = annotate.preexpr2expr_xtds(all_ht.toList, discardp, List(), List(), jpd)

     val undone2 = snds(un_xtds._1)
     val all_un = undone:::undone2

     val undonenames = all_un map ((x : Jxtdorenv) => jtdname(x.jxtdtd))
     val undoneposses = all_un map (_.jxtdcunum)

     // The annotated declarations are reversed before they are written back into the units.
     val xtds = un_xtds._2.reverse
     val res = xtds.rebuild_jcus_from_xtds(jcus)
     val okres = if (discardp) listfct.remove_elements(undoneposses,res) else res

     (undonenames, okres)
   }

/**
 * Wraps each (name, declarations) pair in a Jcounit that uses the name for both of its string
 * fields, then unwraps the result back into pairs.
 */
def jcompile_undone_plus_pairs(nam_cus : List[(String,List[Jtypedeclaration])], discardp : Boolean) :
                                    (List[String], List[(String,List[Jtypedeclaration])]) =
   { val jcos = for (nc<-nam_cus) yield mkjcounit(nc._1,nc._1,nc._2)
     val res = jcompile_undone_plus(jcos, discardp)
     (res._1, res._2.map(x => (x.jcounitfile, x.jcounittds)))
   }

/**
 * Runs with discarding on, so units holding an undone declaration are left out of the result.
 */
def jcompile_undone(nam_cus : List[Jcounit]) : (List[String], List[Jcounit]) = jcompile_undone_plus(nam_cus, true)

def jcompile_undone_pairs(nam_cus : List[(String,List[Jtypedeclaration])]) : (List[String], List[(String,List[Jtypedeclaration])]) =
   { val jcos = for (nc<-nam_cus) yield mkjcounit(nc._1,nc._1,nc._2)
     val res = jcompile_undone(jcos)
     (res._1, res._2.map(x => (x.jcounitfile, x.jcounittds)))
   }

/**
 * Keeps every unit, since discarding is off, and throws listing the classes if any declaration
 * stays undone. An empty input returns at once without building an environment.
 */
def jcompile(nam_cus : List[Jcounit]) : List[Jcounit] = 
   if (nam_cus.isEmpty) List()
   else { val res = jcompile_undone_plus(nam_cus, false)
          val und = res._1
          /* if there are any undone classes, then throw an error */
          if (!und.isEmpty) kivthrow(lformat("jcompile: failed for ~{~A ~}", und))
          res._2 }

def jcompile_pairs(nam_cus : List[(String,List[Jtypedeclaration])]) : List[(String,List[Jtypedeclaration])] =
   { val jcos = for (nc<-nam_cus) yield mkjcounit(nc._1,nc._1,nc._2)
     val res = jcompile(jcos)
     res.map(x => (x.jcounitfile, x.jcounittds))
   }

/**
 * Builds an environment from the given units: sets up the hashtable without stopping on user
 * errors, writes the declarations back unannotated, and keeps only classes and interfaces. Throws
 * if any declaration is undone. make_predefined_jenv calls this on an empty list.
 */
def create_jenv(nam_cus : List[(String,List[Jtypedeclaration])]) : List[Jtypedeclaration] =
   { val jcos = for (nc<-nam_cus) yield mkjcounit(nc._1,nc._1,nc._2)
     val (undone,jpd) = jcos.jcompile_create_jpd(false,jtypedeclarationlist,true)
     val all_ht = jpd.predefined_xtdht
     val xtds = snds(all_ht.toList)
     val res = xtds.rebuild_jcus_from_xtds(jcos)
     val all = FlatMap((x : Jcounit) => x.jcounittds, res)
     if (undone.isEmpty) all.filter(td => td.jclassdeclarationp || td.jinterfacedeclarationp)
     else kivthrow(lformat("create-jenv: failed for ~A!", undone))
   }

/**
 * Compiles with undone units discarded, then saves the remaining units in files of at most 50
 * units each, with the prefix "ann-all".
 */
def jcompileandsave(nam_cus : List[(String,List[Jtypedeclaration])]) : (List[String],  List[(String, List[Jtypedeclaration])]) =
   { val res = jcompile_undone_pairs(nam_cus)
     compile.save_all_cus(50, res._2, "ann-all")
     res
   }
 
/**
 * Returns the environment minus every declaration whose name, or the outermost class of an inner
 * class name, is declared in the given units, so that the two can be joined without duplicates.
 * Throws if an environment entry has no name.
 */
def join_cusandenv[A](cus : List[(A,List[Jtypedeclaration])]) : List[Jtypedeclaration] =
   { val cus_nams = FlatMap((x : (A,List[Jtypedeclaration])) => jtdnames(x._2), cus)
     jtypedeclarationlist.filterNot(td => { val n = orl(jtdname(td), 
                                                        kivthrow(lformat("join-cus+env: jenv contains an illegal entry ~A.", td)))
                                            cus_nams.contains(n) || (is_innerclassname(n) && cus_nams.contains(outermostclassname(n)))})
   }

  // Splits this flat program into units, names each "compilation unit N" by its enumerate number,
  // compiles them against predefined_jenv, and concatenates the resulting declarations. Any undone
  // class makes jcompile throw.
  def annotate_javaprog : List[Jtypedeclaration] = 
  {  val cus = jtypedeclarationlist.divide_compilationunits
     val nam_cusi = enumerate(cus)
     val nam_cus = predefined_jenv.jcompile_pairs(nam_cusi.map(x => (lformat("compilation unit ~A",x._1),x._2)))
     mk_append(snds(nam_cus))
  }
}

object compile {
   /**
    * Builds every dotted prefix, starting from pref. ns must be non-empty. Example: pref "a", ns
    * [b, c] gives ["a", "a.b", "a.b.c"].
    */
   def packs_of_packs_h[A](pref : String, ns : List[A]) : List[String] = 
      if (1==ns.length)
         List(pref,lformat("~A.~A",pref,ns.head))
      else
         pref :: packs_of_packs_h(lformat("~A.~A",pref,ns.head), ns.tail)

/* returns a list of packages contained in pac */
   def packages_of_package(pac : String) : List[String] =
   {  val strs = string.split_string(pac,".")
      val ns = strs map (string_left_trim(".",_))

      if (1 == ns.length) ns
      else packs_of_packs_h(ns.head,ns.tail)
   }
   
   /**
    * The union of the prefix packages of every given package.
    */
   def packages_of_packages(pacs : List[String]) : List[String] = 
      if (pacs.isEmpty) List()
      else detunion(packages_of_package(pacs.head),packages_of_packages(pacs.tail))

/* returns a list of packages given by the classnames in ns */
   def packages_of_classnames(ns : List[String]) : List[String] =
   {  val pacs = ns map classname_package
      val subs = pacs map (compile.packages_of_package(_))
      remove("",mk_union(subs))
   }

/**
 * Tries to read a dotted import as a nested class. At each step it tries pref followed by a dot
 * and the rest joined with $, then pref followed by $ and the rest joined with $, and otherwise
 * moves one more segment into the prefix. Example: a.b.C.D first tries "a.b$C$D" and "a$b$C$D",
 * then "a.b.C$D" and "a.b$C$D", then "a.b.C.D" and "a.b.C$D". The result is the first name found
 * in ns, or empty.
 */
def visible_classes_inner[A](pref : String, rest : List[A], ns : List[String]) : List[String] = 
   if (rest.isEmpty) List()
   else {  val nam1 = lformat("~A.~{~A~^$~}",pref,rest)
           val nam2 = lformat("~A$~{~A~^$~}",pref,rest)
           if (ns contains nam1) List(nam1)
           else {  if (ns contains nam2) List(nam2)
                   else visible_classes_inner(lformat("~A.~A",pref,rest.head),rest.tail,ns)}}

/**
 * A single import yields its exact name if known, otherwise its nested-class reading, and fails
 * after printing if neither exists. An on-demand import yields the classes of its package, taken
 * from the cache ht when present or else filtered from ns and stored into ht in place. A package
 * with no classes fails. Any other statement throws.
 */
def visible_classes[A](some_name : A, imp_stm : Jtypedeclaration, ns : List[String],
                       ht : HashMap[String, List[String]]) : (List[String],HashMap[String,List[String]]) =
   if (imp_stm.jsingleimportp)
   {  val strs = imp_stm.jstrings
      val nam = lformat("~{~A~^.~}",strs)
      val exp = ns contains nam
      if (exp) (List(nam),ht)
      else { val real = visible_classes_inner(strs.head,strs.tail,ns)
             if (real.isEmpty) {
                println(lformat("### visible-classes (for ~A): single import ~A doesn't exist!",some_name,nam)); fail}
             (real,ht)
           }
   }
   else if (imp_stm.jimportondemandp)
   {  val strs = imp_stm.jstrings
      val nam = lformat("~{~A~^.~}",strs)
      val htclas = ht.getOrElse(nam,List())
      val clas = if (htclas.isEmpty) ns.filter(n => (nam == classname_package(n))) else htclas
      if (clas.isEmpty) {
        println(lformat("### visible-classes (for ~A): ~A.* has no classes!",some_name,nam));  fail}
      val newht = if (htclas.isEmpty) ht += (nam -> clas) else ht
      (clas, newht)
   }  
   else kivthrow(lformat("visible-classes: bad import statement ~A",imp_stm))
 
   // Folds over the imports in order, appending each import's classes and passing the cache on to
   // the next import.
   def all_visible_classes[A](some_name : A, imps : List[Jtypedeclaration], ns : List[String],
                                                    ht : HashMap[String, List[String]]) : (List[String],HashMap[String, List[String]]) =
      imps.foldLeft[(List[String],HashMap[String, List[String]])] ((List(),ht))((ns_ht : (List[String], HashMap[String, List[String]]),imp_stm : Jtypedeclaration) =>
               { val res = visible_classes(some_name,imp_stm,ns,ns_ht._2)
                 (ns_ht._1 ::: res._1,res._2) } )

   // Besides the explicit imports, a unit sees its own package and java.lang, appended after them
   // as on-demand imports. The visible list starts with the unit's own qualified names. The result
   // is (name, class hierarchy, visible classes, declarations), together with the cache.
   def add_visible_classes_cu[A](nam_cu : (A,List[Jtypedeclaration]), all_ns : List[String], ht : HashMap[String,List[String]]) : 
                                 ((A,List[(String,List[String])],List[String],List[Jtypedeclaration]),HashMap[String, List[String]]) =
   {  val cu = nam_cu._2
      val packs = jpackagestatement(cu)
      val imps = jimportstatements(cu) ::: List(mkjimportondemand(packs),mkjimportondemand(List("java","lang")))

      val cu_clas = cu.qualified_cu_names

      val visht = all_visible_classes(nam_cu._1, imps, all_ns, ht)
      val vis = cu_clas ::: visht._1
      val newht = visht._2

      // Any exception while building the hierarchy is printed and turned into fail, which the
      // caller treats as a failed unit.
      try
         ((nam_cu._1, cu.class_hierarchy_tds(nam_cu._1,vis),vis,cu),newht)
      catch 
        {case e : Throwable => {
           println(lformat("### add-visible-classes-cu: failed for ~A: ~A", nam_cu._1, e))
           fail}}
   }
 
/**
 * Processes the units in order with one shared cache. If processing a unit fails, orl drops that
 * unit and goes on with the remaining ones.
 */
def add_visible_classes_cus_rec[A](nam_cus : List[(A,List[Jtypedeclaration])], all_ns : List[String], ht : HashMap[String, List[String]]) :
                               List[(A, List[(String,List[String])], List[String], List[Jtypedeclaration])] =
   if (nam_cus.isEmpty) List()
   else orl (
      {val res = add_visible_classes_cu(nam_cus.head,all_ns,ht)
       res._1 :: add_visible_classes_cus_rec(nam_cus.tail,all_ns,res._2)},
         add_visible_classes_cus_rec(nam_cus.tail,all_ns,ht) )

def add_inner_of_supers_xcu[A,B,C,D,E] (xcu : (A,B,C,D), all_xcus : E) : (A,B,C,D) = 
{
   val super_tds = xcu._2
   
   xcu
}

/**
 * Each call starts a fresh visibility cache, which is then shared by all the given units.
 */
def add_visible_classes_cus[A](nam_cus : List[(A,List[Jtypedeclaration])], all_ns : List[String]) :
                               List[(A, List[(String,List[String])], List[String], List[Jtypedeclaration])] =
{     val xcus = add_visible_classes_cus_rec (nam_cus, all_ns, new HashMap[String,List[String]]())
      
      xcus map (xcu => add_inner_of_supers_xcu(xcu,xcus))
}

/**
 * Qualifies the class or interface name with the unit's package and the supertypes against the
 * unit's visible classes. Then it adds a default constructor or the interface modifiers; other
 * entries pass through.
 */
def qualify_header_xcu[A,B] (xcu : (A,B,List[String],List[Jtypedeclaration])) : (A,B,List[String],List[Jtypedeclaration]) =
{
   val visible_classes = xcu._3
   val tds = xcu._4
   val cur_pack = orl(find((x : Jtypedeclaration) => x.jpackagedeclarationp, tds).packagename_from_jpackagedecl,"")

   val new_tds = tds map (_ match {
      case Jclassdeclaration(mos,cn,csup,cimp,cb,cs) =>
      {  val class_name = jqualify(jtype2classname(cn), cur_pack)
         val sup_clas = ftyqualifies(csup,visible_classes)
         val imp_clas = ftyqualifies(cimp,visible_classes) 
         mkjclassdeclaration(mos, classname2jtype(class_name), sup_clas, imp_clas, cb, cs) . add_default_constructor
      }

      case Jinterfacedeclaration(mos,cn,ext,cb,cs) =>
      {  val class_name = jqualify(jtype2classname(cn), cur_pack)
         val ext_clas = ftyqualifies(ext,visible_classes) 
         mkjinterfacedeclaration(mos, classname2jtype(class_name), ext_clas, cb, cs) . add_interface_modifiers
      }

      case td=>td})
   (xcu._1, xcu._2, visible_classes, new_tds)
}
 
/**
 * Qualifies the headers and members of every declaration in the unit. Any exception is printed and
 * turned into fail, so callers that use mapremove drop the unit.
 */
def qualify_headerandmembers_xcu[A, B](xcu : (A,B,List[String],List[Jtypedeclaration]), all_packages : List[String], discard_bodyp : Boolean ) : 
               (A,B,List[String],List[Jtypedeclaration]) =
   try
   {
      val visible_classes = xcu._3
      val tds = xcu._4
      val cur_pack = orl(find((x : Jtypedeclaration) => x.jpackagedeclarationp, tds).packagename_from_jpackagedecl,"")

      (xcu._1, xcu._2, visible_classes, 
        tds.map(_.qualify_headerandmembers_td(cur_pack, all_packages, visible_classes, discard_bodyp)))
   }
   catch 
   {case e : Throwable => {
      println(lformat("### qualify-header+members-xcu: failed for ~A: ~A", xcu._1, e))
      fail}}

def qualify_headerandmembers_xcus[A,B,C](xcus : List[(A,B,List[String],List[Jtypedeclaration])], all_packages : List[String], discard_bodyp : C) :
               List[(A,B,List[String],List[Jtypedeclaration])] =
   xcus.map(xcu => qualify_headerandmembers_xcu(xcu, all_packages, false))

   // A unit is split only when it has more than one package declaration; the parts are named like
   // "name (cu N)". Otherwise the pair is returned unchanged in a one-element list.
   def divide_compilationunits_namcu (nam_cu : (String, List[Jtypedeclaration])) : List[(String, List[Jtypedeclaration])] =
   {  val tds = nam_cu._2
      val multip = listfct.count_if((x : Jtypedeclaration) => x.jpackagedeclarationp,tds) > 1

      if (multip)
      {  val cus = tds.divide_compilationunits
         val num_cus = enumerate(cus)
         num_cus map (x => (lformat("~A (cu ~A)",nam_cu._1,x._1),x._2))
      }
      else List(nam_cu)
   }

def divide_compilationunits_namcus (nam_cus : List[(String, List[Jtypedeclaration])]) : List[(String, List[Jtypedeclaration])] =
   mk_append(nam_cus.map(divide_compilationunits_namcu(_)))

/**
 * Annotates each unit's declarations with the Jpredefined paired with it and concatenates the
 * results.
 */
def annotate_javaprogs_updated[A,B,C] (xcu_jpd : List[((A, B, C, List[Jtypedeclaration]),Jpredefined)]) :  List[Jtypedeclaration] = 
{
   mk_append(xcu_jpd.map(x => x._1._4.preexpr2expr_tds(false, x._2)))
       
}

   // Same as jannotate, but with no extra environment declarations.
   def jannotates[A] (nam_cus : List[(A,List[Jtypedeclaration])]) : 
                      (List[A], List[(A,List[(String,List[String])],List[String],List[Jtypedeclaration])]) = 
      predefined_java_empty.jannotate_cus(nam_cus)

   // Keeps a unit only if none of its qualified class names, nested ones included, is in
   // env_classes.
   def remove_existing_ncus[A](nam_cus : List[(A,List[Jtypedeclaration])],env_classes : List[String]) : List[(A,List[Jtypedeclaration])] =
      if (nam_cus.isEmpty) List()
      else { val cus_nams = nam_cus.head._2.qualified_cu_names
             val keep = detintersection(cus_nams, env_classes).isEmpty
             if (keep)
                nam_cus.head :: remove_existing_ncus(nam_cus.tail, env_classes)
             else remove_existing_ncus(nam_cus.tail, env_classes)}

   // For each numbered unit, computes its top-level visibility once and makes one extended
   // declaration per class or interface. Each records the unit number, the declaration's position
   // in the unit, the declaration, the unit, a visibility list keyed by the declaration name, and
   // 0. The stored positions are what rebuild_jcus_from_xtds later uses to put annotated
   // declarations back. Other entries fail in the match and are dropped.
   def create_initial_xtds(num_cus : List[(Int, Jcounit)], all_clas : List[String], all_packs : List[String], all_pcs : HashMap[String,List[String]], pub_pcs : HashMap[String,List[String]], continue_on_errorp : Boolean) : List[Jxtdorenv] =
      FlatMap((nncu : (Int, Jcounit)) =>
         try {
         val num = nncu._1
         val jcu = nncu._2
         val nam = jcu.jcounitfile
         val tds = jcu.jcounittds
         val ntds = enumerate(tds)
         val nams = jtdnames(tds)
         val vis = tds.toplevelvisibleclasses(nam, all_clas, all_packs, all_pcs, pub_pcs)
         mapremove ((ntd : (Int, Jtypedeclaration)) =>
            ntd._2 match {
            case _: Jclassdeclaration | _: Jinterfacedeclaration =>
            mkjxtd(num,ntd._1,ntd._2,jcu,List((jtdname(ntd._2),vis)),0)
               case _ => fail },ntds)
         }
         catch {
            // With continue_on_errorp, a user error is printed and the whole unit contributes
            // nothing; otherwise it is rethrown.
            case e : Usererror =>
               if (continue_on_errorp) 
               {
                  println(lformat("~A",e)); List() }
               else kivrethrow("", e);
         }, num_cus)

   // Concatenates the units and drops class doc comments, package declarations and imports,
   // keeping the type declarations.
   def cus2env[A](nam_cus : List[(A,List[Jtypedeclaration])]) : List[Jtypedeclaration] =
   { val cus = snds(nam_cus)
     mk_append(cus).filterNot(x => x.jclassdoccommentp || x.jpackagedeclarationp ||
                                 x.jsingleimportp || x.jimportondemandp) }

   // Writes the units in chunks of count into files named prefix-NN.cus, numbered from 1 and
   // zero-padded to two digits. Example: 120 units with count 50 give file 01 with 50 units, 02
   // with 50 and 03 with 20. count must be positive while units remain, since a count of 0 never
   // shrinks the list.
   def save_all_cus_rec[A](n : Int, count : Int, cus : List[(String,List[Jtypedeclaration])], prefix : A) : Unit =
      if (count < cus.length)
      {  javafct.save_cus(cus.take(count),lformat("~A-~2,'0D.cus",prefix,n))
         save_all_cus_rec(n+1,count,cus.drop(count),prefix)
      }
      else javafct.save_cus(cus,lformat("~A-~2,'0D.cus",prefix,n))

   def save_all_cus[A](count : Int, cus : List[(String,List[Jtypedeclaration])], prefix : A) : Unit =
      save_all_cus_rec(1,count,cus,prefix)

   // Loads every file in the current directory whose name begins with prefix, in sorted name
   // order, so chunks numbered up to 99 come back in the order they were saved.
   def load_all_cus(prefix : String) : List[(String,List[Jtypedeclaration])] =
   { var files = file.list_directory("./")
     files = files.filter(string_begins_with(_,prefix))
     files = listfct.sort_strings(files)
     mk_append(files map javafct.load_cus)
   }

   // Same chunking as save_all_cus_rec, but for Jk units, into prefix-NN.jks files.
   def save_all_jks_rec[A](n : Int, count : Int, jks : List[(String,List[Jktypedeclaration])], prefix : A) : Unit =
      if (count < jks.length)
      {  javafct.save_jkcus(jks.take(count),lformat("~A-~2,'0D.jks",prefix,n))
         save_all_jks_rec(n+1,count,jks.drop(count),prefix)
      }
      else javafct.save_jkcus(jks,lformat("~A-~2,'0D.jks",prefix,n))

   def save_all_jks[A](count : Int, jks : List[(String,List[Jktypedeclaration])], prefix : A) : Unit =
      save_all_jks_rec(1,count,jks,prefix)

   // Sorted by file name, like load_all_cus, so the saved chunk order is kept.
   def load_all_jks(prefix : String) : List[(String,List[Jktypedeclaration])] =
   { var files = file.list_directory("./")
     files = files.filter(string_begins_with(_,prefix))
     files = listfct.sort_strings(files)
     mk_append(files map javafct.load_jkcus)
   }

def load_java_constants(file : String) : List[(Jcategory, Jexpression)] =
     // Because of erasure, the cast checks only that the loaded object is a List, not the types of
     // its elements.
     kiv.fileio.file.load_obj(None, file).asInstanceOf[List[(Jcategory, Jexpression)]]

  def save_java_constants(cs : List[(Jcategory, Jexpression)], file : String) : Unit =
     // The type descriptor passed to save_obj spells out the list-of-pairs element type.
     kiv.fileio.file.save_obj(cs, ScalaType.TyList(ScalaType.TyPair(ScalaType.Ty("Jcategory"), ScalaType.Ty("Jexpression"))), file)

   // The predefined Java file must split into at least two units. The first becomes "java lang"
   // and the second "java io", and they are built into an environment starting from an empty one.
   def make_predefined_jenv() : List[Jtypedeclaration] =
   { val pre = javafct.parse_javafile("*/java/predefined.java")._1
     val cus = pre.divide_compilationunits
     val ncus = List(("java lang",cus.head),("java io",cus(1)))
     List[Jtypedeclaration]().create_jenv(ncus)
   }

   // Reads file.src, makes its top-level interfaces public, and saves the result as an .env file,
   // with a leading "src-" dropped from the name. The saved file is then shared. Example:
   // "src-env-lang" is saved as "env-lang.env".
   def create_java_env(file : String) : Unit =
   { println(lformat("Loading ~A.src ...",file))
     val pre = javafct.parse_javafile(lformat("~A.src",file))._1
     val res = pre.add_public_to_toplevel_interfaces
     val outfile = if (string_begins_with(file,"src-")) string_postfix(file,"src-") else file
     javafct.save_env(res,lformat("~A.env",outfile))
     println(lformat("saved to ~A.env ... now sharing ...",outfile))
     kiv.fileio.file.share_file(lformat("~A.env",outfile))
   }

   // Runs create_java_env for each src-env-*.src file in the current directory. The ".src" suffix
   // is stripped here because create_java_env appends it again. Always returns true.
   def create_java_env_all() : Boolean = 
   { val prefix = "src-env-"
     var files = file.list_directory("./")
     files = files.filter(string_begins_with(_,prefix))
     files = files.filter(string_ends_with(_,".src"))
     files = files.map(string_prefix(_,".src"))
     listfct.mapunit(create_java_env _, files)
     true
   }

   // Loads and concatenates the env-*.env files written by create_java_env, in sorted name order.
   def load_all_env() : List[Jtypedeclaration] =
   { val prefix = "env-"
     var files = file.list_directory("./")
     files = files.filter(string_begins_with(_,prefix))
     files = files.filter(string_ends_with(_,".env"))
     files = listfct.sort_strings(files)
     mk_append(files map javafct.load_env)
   }

   // Loads the development graph from that directory, takes its spec named "compatible", and makes
   // its signature the current one. Returns true.
   def initjksig() : Boolean =
   { val dvg : kiv.project.Devgraphordummy =
                 devgraphfct.load_devgraph_dir_til_ok(new Directory("?/java/java/"))
     val spe = dvg.get_spec_dvg("compatible")
     defnewsig.setcurrentspecsig(spe)
     true
   }
}

trait CompileJtypedeclaration{ this : Jtypedeclaration =>
   /**
    * Joins the package declaration's strings with dots, for example List("a","b") gives "a.b".
    */
   def packagename_from_jpackagedecl = {val strs = jstrings; lformat("~{~A~^.~}",strs)}

   /**
    * For a class, the supertypes are its superclasses followed by its implemented interfaces; for
    * an interface, its extended interfaces. The name and the supertypes are all resolved against
    * visible_classes.
    */
   def class_hierarchy_td(visible_classes : List[String]) : (String,List[String]) =
   {  val (cn,sup) = if (jclassdeclarationp) (jtype2classname(jclassdeclname), jclasssupers:::jclassimplements)
                     else (jtype2classname(jinterfacename), jextendsinterfaces)
      (fqualify(cn, visible_classes), fqualifies(sup.map(jtype2classname),visible_classes))
   }

   /**
    * Top-level names are qualified with the package through jqualify. Nested names use iqualify,
    * where the recursion passes the enclosing class name in the cur_pack parameter. Members that
    * fail are dropped by mapremove, which happens for initializers and doc comments when bodies
    * are discarded. The default constructor or interface modifiers are added after qualification.
    */
   def qualify_headerandmembers_td_rec(innerp : Boolean, cur_pack : String, dummy_jpd : Jpredefined, discard_bodyp : Boolean) : Jtypedeclaration =
      this match {
         case Jclassdeclaration(mos,cn,csup,cimp,cb,cs) =>
         {  val class_name = if (innerp) iqualify(jtype2classname(cn), cur_pack) else jqualify(jtype2classname(cn), cur_pack)
            val sup_clas = qualify_types(csup,dummy_jpd)
            val imp_clas = qualify_types(cimp,dummy_jpd) 
            val new_body = mapremove((md : Jmemberdeclaration) => md.qualify_headerandmembers(innerp,class_name,cur_pack,dummy_jpd,discard_bodyp),cb)
            mkjclassdeclaration(mos, classname2jtype(class_name), sup_clas, imp_clas, new_body, cs) . add_default_constructor
         }
   
         case Jinterfacedeclaration(mos,cn,ext,cb,cs) =>
         {  val class_name = if (innerp) iqualify(jtype2classname(cn), cur_pack) else jqualify(jtype2classname(cn), cur_pack)
            val ext_clas = qualify_types(ext,dummy_jpd) 
            val new_body = mapremove((md : Jmemberdeclaration) => md.qualify_headerandmembers(innerp,class_name,cur_pack,dummy_jpd,discard_bodyp),cb)
            mkjinterfacedeclaration(mos, classname2jtype(class_name), ext_clas, new_body, cs) . add_interface_modifiers
         }
         case _ => this}

/**
 * Builds a minimal Jpredefined holding only the visible classes and all packages, which is what
 * the type qualification below reads, and starts the recursion at top level.
 */
def qualify_headerandmembers_td(cur_pack : String, all_packages : List[String], visible_classes : List[String], discard_bodyp : Boolean) : Jtypedeclaration =
{  var dummy_jpd = predefined_java_empty
   dummy_jpd = dummy_jpd.setPredefined_visible_classes(visible_classes)
   dummy_jpd = dummy_jpd.setPredefined_allpackages(all_packages)
   this.qualify_headerandmembers_td_rec(false,cur_pack,dummy_jpd,discard_bodyp)
   }
}

trait CompileJktypedeclaration {this : Jktypedeclaration => 
   def packagename_from_jkpackagedecl = {val strs = jstrings; lformat("~{~A~^.~}",strs)}
}

trait CompileJmemberdeclarationList { this : JmemberdeclarationList =>

   /**
    * Lists the qualified names of the member types in this body, in preorder. Each is qualified
    * with iqualify under the qualified name of its enclosing class, which is passed down as c_nam.
    */
   def qualified_md_names (c_nam : String) : List[String] =
      jmemberdeclarationlist match {
         case List() => List()
         case md :: rest =>
            {val sub_names = if (md.jmembertypedeclarationp)
                                {val td = md.jtypedeclaration
                                 if (td.jclassdeclarationp) 
                                 {   val cs_nam = iqualify(jtype2classname(td.jclassdeclname),c_nam)
                                     cs_nam :: td.jclassbody.qualified_md_names(cs_nam)
                                 }
                                 else if (td.jinterfacedeclarationp)
                                 {   val cs_nam = iqualify(jtype2classname(td.jinterfacename),c_nam)
                                     cs_nam :: td.jinterfacebody.qualified_md_names(cs_nam)
                                 }
                                 else List() }                                 
                             else List() 
             sub_names ::: rest.qualified_md_names(c_nam) }
      }

   /**
    * Adds the (name, supertypes) pair for each member class or interface, followed by the pairs of
    * its own nested members, in preorder.
    */
   def class_hierarchy_mds[A](nam : A, visible_classes : List[String]) : List[(String,List[String])] = 

      jmemberdeclarationlist match {
         case List() => List()
         case md :: rest => 
            {val ch = if (md.jmembertypedeclarationp)
                         md.jtypedeclaration match {
                            case td@Jclassdeclaration(_,_,_,_,cb,_) => 
                               td.class_hierarchy_td(visible_classes) ::
                               cb.class_hierarchy_mds(nam, visible_classes)
                            case td@Jinterfacedeclaration(_,_,_,cb,_) => 
                               td.class_hierarchy_td(visible_classes) ::
                               cb.class_hierarchy_mds(nam, visible_classes)
                            case _ => List() }
                      else List()
             ch ::: rest.class_hierarchy_mds(nam,visible_classes) }
    }
}

trait CompileJcounit { this: Jcounit =>
   /**
    * Qualifies the top-level class and interface names with the first package declaration found in
    * the unit, or the empty string, for every declaration. Unlike qualify_headernames, a later
    * package declaration does not change the package.
    */
   def qualify_cu_topnames : Jcounit =
   {
      val cu = jcounittds
      val cur_pack = orl(find((x : Jtypedeclaration) => x.jpackagedeclarationp, cu).packagename_from_jpackagedecl,"")
      val ntds = cu map {
         case d:Jclassdeclaration => d.setJclassdeclname(classname2jtype(jqualify(jtype2classname(d.jclassdeclname), cur_pack)))
         case d:Jinterfacedeclaration => d.setJinterfacename(classname2jtype(jqualify(jtype2classname(d.jinterfacename), cur_pack)))
         case td => td }
      setJcounittds(ntds)
   }
}

trait CompileJmemberdeclaration {this : Jmemberdeclaration =>
   /**
    * Qualifies the types in a member's header. When discard_bodyp is set, field initializers
    * become mkjnovarinit and method and constructor bodies become mkjskip. A constructor's name is
    * qualified the same way as its class. Member types recurse with innerp set, using cur_class as
    * the qualifier.
    */
   def qualify_headerandmembers(innerp : Boolean, cur_class : String, cur_pack : String, dummy_jpd : Jpredefined, discard_bodyp : Boolean): Jmemberdeclaration =
      this match {
         case Jfielddeclaration(mos,ty,nam,init) =>
            mkjfielddeclaration(mos, qualify_type(ty,dummy_jpd), nam, if (discard_bodyp) mkjnovarinit else init)

         case Jmethoddeclaration(mos,tdec,ty,nam,argdecs,ret,body) =>
            mkjmethoddeclaration(mos,tdec,qualify_type(ty,dummy_jpd),nam,
                                 qualify_params(argdecs,dummy_jpd),qualify_types(ret,dummy_jpd),
                                 if (discard_bodyp) mkjskip else body)           

         case Jconstructordeclaration(mos,tdec,nam,argdecs,ret,body) =>
            mkjconstructordeclaration(mos,tdec,
                                      classname2jtype(if (innerp) iqualify(jtype2classname(nam),cur_pack)
                                                      else jqualify(jtype2classname(nam),cur_pack)),
                                       qualify_params(argdecs,dummy_jpd), qualify_types(ret,dummy_jpd),
                                       if (discard_bodyp) mkjskip else body)

         // When bodies are discarded, initializers and doc comments fail here, so mapremove
         // removes them from the body.
         case _:Jstaticinitializer => 
            if (discard_bodyp) fail else this

         case _:Jinstanceinitializer => 
            if (discard_bodyp) fail else this

         case _:Jmemberdoccomment => 
            if (discard_bodyp) fail else this

         case Jmembertypedeclaration(jtypedeclaration) => 
            mkjmembertypedeclaration(jtypedeclaration.qualify_headerandmembers_td_rec(true,cur_class,dummy_jpd,discard_bodyp))
      }
}

trait CompileJpredefined{ this : Jpredefined =>
/**
 * Builds the shared environment for the given units. All class names are the predefined ones,
 * those declared in the units (nested included), the extra Jk declarations and the extra
 * declarations, in that order. All packages combine the unit packages, the extra Jk packages, the
 * packages of the extra declarations and the predefined packages, expanded to prefixes. Each unit
 * then gets its visible classes, and its headers and members are qualified with bodies kept.
 * Returns the extended units and the updated Jpredefined.
 */
def update_jpredefined_initial[A] (nam_cus : List[(A,List[Jtypedeclaration])]) : 
                  (List[(A, List[(String,List[String])],List[String],List[Jtypedeclaration])], Jpredefined) =
{
   var jpd : Jpredefined = this      
   val cus = snds(nam_cus)

   val xtra_jktds = jpd.predefined_xtrajktds
   val tds0 = mk_append(cus)
   val xtra_tds = predefined_xtratds(jpd)
   val x_ns = jktdnames(xtra_jktds).map(jkclassname_name)
   jpd = jpd.setPredefined_xtrajktdsclasses(x_ns)

   val p_ns = jpd.predefined_classes
   val t_ns = FlatMap((cu : List[Jtypedeclaration]) => cu.qualified_cu_names, cus)
   val td_ns = classnames(xtra_tds)
   val all_ns = p_ns ::: t_ns ::: x_ns ::: td_ns
   jpd = jpd.setPredefined_allclasses(all_ns)

   val x_packs = xtra_jktds.filter(_.jkpackagedeclarationp).map(_.packagename_from_jkpackagedecl)
   val p_packs = jpd.predefined_packages
   val all_packs0 = jpd.predefined_allpackages
   val n_packs = remove_duplicates((tds0 filter (_.jpackagedeclarationp)) map (_.packagename_from_jpackagedecl))
   val td_packs = compile.packages_of_classnames(td_ns)
   var all_packs = detunion(n_packs, detunion(x_packs, detunion(td_packs, p_packs)))
   all_packs = compile.packages_of_packages(all_packs)
   jpd = jpd.setPredefined_allpackages(all_packs)

   var new_cus = compile.add_visible_classes_cus(nam_cus,all_ns)

   new_cus = compile.qualify_headerandmembers_xcus(new_cus,all_packs,false)

   var tds = mk_append(new_cus.map(_._4))
   // Keeps only class and interface declarations that are not already among the extra
   // declarations; any other entry is removed because the match returns true.
   val new_tds = tds.filterNot (_ match {
      case td:Jclassdeclaration => td_ns.contains(jtype2classname(td.jclassdeclname))
      case td:Jinterfacedeclaration => td_ns.contains(jtype2classname(td.jinterfacename))
      case _ => true })

   println(lformat("update-jpredefined-initial: We have ~A new tds: ~A~%",new_tds.length,classnames(new_tds)))
         
   // The new declarations go in front of the existing extra declarations, and their class names in
   // front of the recorded extra class names.
   jpd = jpd.setPredefined_xtraxtds((new_tds:::xtra_tds).map(mkjstd))
   jpd = jpd.setPredefined_xtratdsclasses(classnames(new_tds):::jpd.predefined_xtratdsclasses)
   
   (new_cus,jpd)
}

/**
 * Sets the current package from the package statement, or the empty string without one. Visible
 * classes come from the own package and java.lang, listed before the explicit imports, all
 * resolved against the Jpredefined's full class list with a fresh cache.
 */
def update_jpredefined_current(tds : List[Jtypedeclaration]) : Jpredefined =
{  val packs = jpackagestatement(tds)
   val cur_pack = if (packs.isEmpty) "" else lformat("~{~A~^.~}",packs)
   val imps = List(mkjimportondemand(packs),mkjimportondemand(List("java","lang"))) ::: jimportstatements(tds)

   val vis_cls = compile.all_visible_classes(cur_pack,imps,predefined_allclasses,new HashMap[String, List[String]]())._1
   var jpd = this.setPredefined_curpackage(cur_pack)
   jpd = jpd.setPredefined_visible_classes(vis_cls)
   jpd
}

/**
 * Reuses the visible classes already stored in the extended unit instead of resolving the imports
 * again, and sets only the current package and visibility.
 */
def update_jpredefined_xcu[A,B](xcu : (A,B,List[String],List[Jtypedeclaration])) : Jpredefined =
{  val tds = xcu._4
   val packs = jpackagestatement(tds)
   val cur_pack = if (packs.isEmpty) "" else lformat("~{~A~^.~}",packs)
   val vis_cls = xcu._3

   var jpd = this.setPredefined_curpackage(cur_pack)
   jpd = jpd.setPredefined_visible_classes(vis_cls)
   jpd
}

/**
 * Splits the program into units named with the empty string, builds the shared environment once,
 * and pairs each extended unit with that environment specialised to its package and visibility.
 */
def update_jpredefined(tds : List[Jtypedeclaration], xtra_jktds : List[Jktypedeclaration]) : 
                  List[((String, List[(String,List[String])],List[String],List[Jtypedeclaration]), Jpredefined)] =
{
   var jpd = setPredefined_xtrajktds(xtra_jktds)
   val splitted_tds = tds.divide_compilationunits
   val ncus = splitted_tds.map(("",_))
   val xjpd = jpd.update_jpredefined_initial(ncus)
   val xcus = xjpd._1
   jpd = xjpd._2
   xcus.map(xcu => (xcu, jpd.update_jpredefined_xcu(xcu)))
}

/**
 * Builds a Jpredefined for one unit treated as a single package. The own class names are qualified
 * with it. Imports are resolved only against the extra Jk class names, then the predefined classes
 * are appended. All classes are the own names, the extra Jk names and the predefined names; the
 * packages include every prefix of the current package.
 */
def old_update_jpredefined(java_prog : List[Jtypedeclaration], xtra_jktds : List[Jktypedeclaration]) : Jpredefined =
{
   val packs = jpackagestatement(java_prog)
   val cur_pack = if (packs.isEmpty) "" else lformat("~{~A~^.~}",packs)
   val imps = List(mkjimportondemand(packs)) ::: jimportstatements(java_prog)
   val tds = java_prog
   val cur_ns = classnames(tds)
   val fcurs = cur_ns.map(jqualify(_,cur_pack))
   val x_ns = jktdnames(xtra_jktds).map(jkclassname_name)
   val all_packs = remove_duplicates(detunion(predefined_packages,
                   detunion(compile.packages_of_classnames(x_ns),
                    compile.packages_of_package(cur_pack))))
   val vis_cls = fcurs ::: compile.all_visible_classes(cur_pack,imps,x_ns,new HashMap[String, List[String]]())._1 ::: predefined_classes
   val all_classes = mk_append(List(fcurs,x_ns,predefined_classes))
   var jpd = setPredefined_xtrajktds(xtra_jktds)
   jpd = jpd.setPredefined_xtrajktdsclasses(x_ns)   
   jpd = jpd.setPredefined_curpackage(cur_pack)
   jpd = jpd.setPredefined_visible_classes(vis_cls)
   jpd = jpd.setPredefined_allclasses(all_classes)
   jpd = jpd.setPredefined_allpackages(all_packs)
   jpd 
}

/**
 * Builds a unit containing a package declaration for the prefix of class_name and an empty class
 * with the full name, and takes the Jpredefined of that unit. Example: "a.b.C" gives the package
 * [a, b]. The extra declarations and their class names are then cleared; these include the empty
 * class added by update_jpredefined_initial.
 */
def update_jpredefined_in_class(class_name : String, xtra_tds : List[Jktypedeclaration]) : (List[Nothing], Jpredefined) =
   { val strs = string.split_string_omit(class_name,".")
     val packs = strs.init
     val cla_decl = List(mkjclassdeclaration(List(),classname2jtype(class_name),List(),List(),List(),""))
     val pre_cu : List[Jtypedeclaration] = mkjpackagedeclaration(packs)::cla_decl
     val xcus_jpd = update_jpredefined(pre_cu, xtra_tds)
     var jpd = xcus_jpd.head._2
     jpd = jpd.setPredefined_xtraxtds(List())
     jpd = jpd.setPredefined_xtratdsclasses(List())
     (List(),jpd)
   }

   def annotate_jstm (jpre_stm : Jstatement, class_name : String, context : Boolean, locals : List[Jxparameter]) :
                               (Jstatement, Jpredefined) = jpre_stm.preexpr2expr_stm(class_name, context, locals, this)

   def annotate_javaprog_updated(tds : List[Jtypedeclaration]) : List[Jtypedeclaration] = 
   {
      tds.preexpr2expr_tds(false, this)
   }

  // After building the shared environment, annotates each unit with its own specialised
  // Jpredefined. A unit counts as annotated only when the annotation returns as many declarations
  // as it was given; otherwise it fails and mapremove drops it. The failed names are the input
  // names that are missing from the result.
  def jannotate_cus[A](nam_cus : List[(A,List[Jtypedeclaration])]) : (List[A], List[(A,List[(String,List[String])],List[String],List[Jtypedeclaration])]) = 
   {
      val xcus_jpd = update_jpredefined_initial(nam_cus)
      val xcus = xcus_jpd._1
      val jpd = xcus_jpd._2

      val res = mapremove((xcu : (A, List[(String,List[String])],List[String],List[Jtypedeclaration])) => {
         val jpd0 = jpd.update_jpredefined_xcu(xcu)
         val tds = xcu._4
         val res = tds.preexpr2expr_tds(true, jpd0)
         val successp = tds.length == res.length

         if (successp)
         {
            println(lformat("### succeeded: ~A", xcu._1))
            (xcu._1, xcu._2,xcu._3,res)
         }
         else
            fail
      },xcus)

      val failed_nams = detdifference(xcus.map(_._1), res.map(_._1))
      
      (failed_nams,res)
   }
}

trait CompileJxtdorenvList { this : JxtdorenvList =>
     /**
      * Writes each extended declaration into its unit at its stored position; a later entry for
      * the same slot overwrites an earlier one. Unit numbers are read with index cus_pos-1, and
      * the updated unit is written back through set at cus_pos.
      */
     def rebuild_namcus_from_xtds[A] (nam_cus : List[(A,List[Jtypedeclaration])]) : List[(A,List[Jtypedeclaration])] = 
      if (jxtdorenvlist.isEmpty) nam_cus 
      else { val xtd = jxtdorenvlist.head
             val cus_pos = xtd.jxtdcunum
             val ncus0 = nam_cus(cus_pos-1)
             val td_pos = xtd.jxtdtdnum
             val ncus = (ncus0._1, set(td_pos,xtd.jxtdtd,ncus0._2))
             val new_nam_cus = set(cus_pos,ncus,nam_cus)
             jxtdorenvlist.tail.rebuild_namcus_from_xtds(new_nam_cus)}

   /**
    * Same as rebuild_namcus_from_xtds, but for Jcounit values, replacing each unit's declaration
    * list through its setter.
    */
   def rebuild_jcus_from_xtds (injcus : List[Jcounit]) : List[Jcounit] = 
      if (jxtdorenvlist.isEmpty) injcus 
      else { val xtd = jxtdorenvlist.head
             val cus_pos = xtd.jxtdcunum
             val ncus0 = injcus(cus_pos-1)
             val td_pos = xtd.jxtdtdnum
             val ncus = ncus0.setJcounittds(set(td_pos,xtd.jxtdtd,ncus0.jcounittds))
             val jcus = set(cus_pos,ncus,injcus)
             jxtdorenvlist.tail.rebuild_jcus_from_xtds(jcus)}
}

trait CompileJcounitList { this: JcounitList =>
   /**
    * Builds the compile environment in a fixed order. It qualifies top-level names, rejects
    * duplicate new class names, and drops environment declarations, with their inner classes, that
    * the new units redefine. Then it builds the package tables, the initial extended declarations,
    * the superclass table, and the environment hashtable. After that it qualifies the extends
    * clauses, the member types and the types of the other members, each step passing on the
    * updated tables. Undone names are mapped back to their initial extended declarations; names
    * without one are printed and dropped.
    */
   def jcompile_create_jpd(called_by_parserp : Boolean, injenv : List[Jtypedeclaration], 
                              continue_on_errorp : Boolean) : (List[Jxtdorenv],Jpredefined) =
   { val jcus = jcounitlist.map(_.qualify_cu_topnames)
     val cus = jcus.map(_.jcounittds)
     val tds = mk_append(cus)

     val new_clas = jtdnames(tds)
     val bad_clas = get_duplicates(new_clas)
     if (! bad_clas.isEmpty)
        kivthrow(lformat("jcompile-create-jpd: duplicate new classes ~A",bad_clas))    
     var env_clas = classnames(injenv)
     val conf_clas = detintersection(new_clas, env_clas)

      val jenv = injenv.filterNot(td => {val n = orl(jtdname(td), 
                                                     kivthrow(lformat("jcompile-create-jpd: jenv contains an illegal entry ~A.", td)))
                                         conf_clas.contains(n) || (is_innerclassname(n) && conf_clas.contains(outermostclassname(n)))})

     val env_packs = compile.packages_of_classnames(env_clas)
     val new_packs = (tds filter (_.jpackagedeclarationp)) map (_.packagename_from_jpackagedecl)
     var all_packs = remove_duplicates(detunion(new_packs, env_packs))
     all_packs = compile.packages_of_packages(all_packs)

     // env_clas is recomputed from the filtered environment so that all_clas leaves out the
     // redefined classes. env_packs above is still taken from the unfiltered environment.
     env_clas = classnames(jenv)
     val all_clas = new_clas ::: env_clas
     
     println("jcompile-create-jpd: now the packages+classes")
     val pc_hts = (tds ::: jenv).classes_for_packages(new HashMap[String,List[String]](),new HashMap[String,List[String]]())
     val all_pcs = pc_hts._1
     val pub_pcs = pc_hts._2
   
     val num_cus = enumerate(jcus)

     val initial_xtds = compile.create_initial_xtds(num_cus,all_clas,all_packs,all_pcs,pub_pcs,continue_on_errorp)
     val tdnams = initial_xtds.map(x => jtdname(x.jxtdtd))
      
     var super_ht = jenv.update_env_superclassht(new HashMap[String,List[String]]())
     var all_ht = jenv.jcompile_setup_envht(new HashMap[String,Jxtdorenv]())

     println("jcompile-create-jpd: now the extends")
     val xtds_ht = qualify.qualify_extends_xtds(initial_xtds,List(),all_clas,all_packs,super_ht)
     val xtds = xtds_ht._1
     super_ht = xtds_ht._2
     
     val su_ht = qualify.jcompile_setup_membertypes(xtds,all_clas,all_packs,super_ht,all_ht)
     super_ht = su_ht._1
     all_ht = su_ht._2

     println("jcompile-create-jpd: now the membertypes")
     val seen_sht = qualify.jcompile_membertypes(tdnams,List(),false,all_clas,all_packs,super_ht,all_ht)
     var undone = seen_sht._1
     super_ht = seen_sht._2
     all_ht = seen_sht._3

     // Printed on every run, including when the list is empty.
     println(lformat("jcompile-create-jpd: jcompile-membertypes failed for ~A <=========",undone))
     var todo = hashtablekeys(all_ht)
      
     println("jcompile-create-jpd: now the types of other members")
     all_ht = qualify.qualify_types_of_members_xtds(todo,false,all_clas,all_packs,all_ht)
     val todo2 = hashtablekeys(all_ht)
     // Declarations that qualify_types_of_members_xtds removed from the hashtable are the keys
     // present before that step and missing after it.
     val undone2 = detdifference(todo, todo2)
     println(lformat("jcompile-create-jpd: qualifying failed for ~A",undone2))
     todo = todo2

    var jpd = predefined_java_empty.setPredefined_calledbyparserp(called_by_parserp)
    jpd = jpd.setPredefined_allclasses(all_clas)
    jpd = jpd.setPredefined_allpackages(all_packs)
    jpd = jpd.setPredefined_xtdht(all_ht)
    jpd = jpd.setPredefined_superht(super_ht)
    // Stores the member-type qualification as a function on the Jpredefined, forwarding its four
    // arguments to qualify_types_of_members_td.
    jpd = jpd.setPredefined_qualify_types_of_members_td_fun(_.qualify_types_of_members_td(_,_,_,_))

    val all_un = undone:::undone2
    val un_xs = mapremove((x : String) => orl (find((y : Jxtdorenv) => x == jtdname(y.jxtdtd), initial_xtds),
                  { println(lformat("jcompile-create-jpd: Did not find undone ~A", x)); fail }),
       all_un)
     
    (un_xs,jpd)
   }
}
