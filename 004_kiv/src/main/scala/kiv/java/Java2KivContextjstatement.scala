/*
 * Turns a Java statement written in a context (a class name, local parameters and member
 * declarations) into its KIV form. jprestm2kiv finds or builds the compilation unit for the
 * context class from the extra type declarations and prunes it to that class. It then compiles the
 * unit against the predefined environment and narrows the resulting program data to the members
 * visible in that class. Finally it qualifies the locals and passes everything to the statement's
 * own jprestm2kiv_updated.
 */
package kiv.java

import kiv.basic.Usererror
import kiv.parser.Parse
import kiv.printer.prettyprint._
import kiv.util.basicfuns._
import kiv.util.hashfuns._
import kiv.util.listfct._
import kiv.util.morestringfuns._
import kiv.util.primitive
import kiv.util.string.split_string_omit
import kiv.java.javafct._
import kiv.java.JavaConstrs._
import kiv.java.jk.jkvoid

trait Java2KivContextjstatement{ self: Contextjstatement =>
  def jprestm2kiv(xtra_tds:List[Jktypedeclaration]) : Jkstatement = {

    val pi = Parse.get_parserinfo
    val parse_str = pi._1
    val file_name = pi._2
    // A parser file whose name ends in "specification" enables class synthesis and is passed on as
    // is_specp.
    val is_specp = string_ends_with(file_name,"specification")
    /* if no class was specified:
       - reuse class declaration if already in environment
       - generate class declaration if specification
    */
    var class_name:String = lformat("~{~A~^.~}",jcontextclass)

    val local_params =
      // Full contexts carry their own parameters; otherwise the locals come from java2kiv.
      if(fullcontextjstatementp) jcontextparams else java2kiv.localparams_for_context()

    val localsp = local_params.map(p => (p.jstring, p.jtype))
    val mem_decls = this.jcontextmemdecls

    val jpre_stm:Jstatement = this.jcontextstm

    val have_classp = (class_name != "")

    var jenv = JktypedeclarationList.toJktypedeclarationList(xtra_tds).jktds2jtds_keep

    var the_cu = {
      val cus = JtypedeclarationList.toJtypedeclarationList(jenv).divide_compilationunits
      var have_declp = (have_classp &&
        cus.exists((cu:List[Jtypedeclaration]) =>
          jtdnames(cu).contains(class_name)))
      // A unit that already declares the named class is reused. Otherwise a specification gets a
      // fresh public class holding the context's member declarations. Outside specifications, a
      // named but unknown class raises an error that lists the known classes, and no class name
      // yields an empty unit.
      if(have_declp)
        primitive.find((cu:List[Jtypedeclaration]) =>
          jtdnames(cu).contains(class_name), cus)
      else {
        /* otherwise create a cu */
          if(is_specp) {
          val decl = mkjclassdeclaration(List(mkjpublic), classname2jtype(class_name), List(), List(), mem_decls, "")
          List(decl) }
        else {
            if(have_classp)
            throw kivthrow2(lformat("jprestm2kiv: user provided class ~A does not exist.~%~A~%",
              class_name,jchar2line_for_string(jcontextclasscharpos,file_name,parse_str)),
              lformat("Known classes are~%~A",jtdnames(jenv)))
          else List()
        }
      }
    }

    class_name =
      if(have_classp) class_name
      else {
        // Without a given name, the first class declaration of the chosen unit supplies it; if
        // there is none, the name stays empty.
        val clas = the_cu.filter(_.jclassdeclarationp); if(clas.isEmpty) class_name else jtdname(clas.head) }

    var jcus:List[Jcounit] = List()   // collects the result

    /* delete all class declarations which do not have
       our class name */
    the_cu = the_cu.filterNot((td:Jtypedeclaration) =>
      ((td.jclassdeclarationp || td.jinterfacedeclarationp) && jtdname(td) != class_name))

    /* add package declaration if needed */

    val pack = classname_package(class_name)
    // When the class name yields a package, a package declaration split at the dots is prepended,
    // unless the unit already has one.
    the_cu =
      if((pack != "") && !the_cu.exists(_.jpackagedeclarationp))
        mkjpackagedeclaration(split_string_omit(pack,".")) :: the_cu
      else the_cu
    // An empty unit leaves jcus empty, so no class of our own is compiled.
    if(!the_cu.isEmpty) jcus =  List(mkjcounit(class_name,file_name,the_cu))
    /* create the environment: class and interface declarations plus the predefined ones */
    jenv = jenv.filter((td:Jtypedeclaration) =>
      td.jclassdeclarationp || td.jinterfacedeclarationp) ::: predefined_jenv
    // Compilation returns a pair; its second part is the program data threaded through the setters
    // below.
    val bad_jpd = JcounitList.toJcounitList(jcus).jcompile_create_jpd(true,
      jenv,false)
    val undone = bad_jpd._1
    var jpd = bad_jpd._2

    jpd = jpd.setPredefined_xtrajktds(xtra_tds )
    /* we are only interested in the visibility of variables as they
       were in the user provided class
    */
    jpd =
      // With no class, visibility is left as compiled. Otherwise a class missing from the
      // extra-type table is an error that lists the sorted table keys.
      if(!have_classp  && (class_name == ""))
        jpd
      else {
        val xtd = jpd.predefined_xtdht.getOrElse(class_name,
          kivthrow(lformat(
            "jprestm2kiv: hashtablelookup failed for ~A and xtd classes ~A.",
            class_name,sort_strings(hashtablekeys(jpd.predefined_xtdht))) ))
        // Only jxtdp entries restrict visibility, using the member list recorded under the class's
        // own name.
        if(xtd.jxtdp) {
          val td = xtd.jxtdtd; val nam = jtdname(td)
          val vis = assocsnd(nam,xtd.jxtdmemvisible)
          jpd.setPredefined_visible(vis)
        }
        else jpd
      }
    val newp = new_store_modelp
    jpd = jpd.setPredefined_newp(newp)

    val jki = mkjkinfo(jpd.predefined_newp, false, List(), List(),
      false, jkvoid, jpd, List())

    var locals = localsp.map((x:(String,Jtype)) =>mkjxparameter(x._1,x._2,class_name,true) )
    locals =
      // Qualification errors are rethrown as a warning about a private declaration; the third
      // argument is true outside specifications.
      try { qualify_xparams(locals,jpd,!is_specp) }
      catch { case e: Usererror =>
          throw print_warning_anyfail(lformat("jprestm2kiv: ~A for a 'private' declaration.",
            e))}
    jpre_stm.jprestm2kiv_updated(class_name,locals,jki,is_specp)
  }

}
