/*
 * Converts a list of Java type declarations into KIV type declarations together with the
 * conversion info built along the way, and finds field declarations by class and field name. The
 * conversion collects class names and local variable declarations and gives fresh names to the
 * unnamed ones. It then builds the local variable map and the info record, and runs the
 * type-definition translation. Extra declarations gathered in the returned info are appended to
 * the translated ones. The field lookup treats the pseudo class "*Array*" specially.
 */
package kiv.java

import kiv.util._
import kiv.util.basicfuns.{fail, kivthrow, orl}
import kiv.printer.prettyprint.lformat
import kiv.java.jk.defjklocvars
import kiv.java.JtypedeclarationList.toJtypedeclarationList

trait Java2KivJtypedeclarationList { self: JtypedeclarationList  =>

  def find_fielddeclaration_simple(field_name: String, class_name: String): Jmemberdeclaration =
    // For the array pseudo class only "length" is known, as a public final int field, and any
    // other name fails.
    if (class_name == "*Array*")
      if (field_name == "length")
        JavaConstrs.mkjfielddeclaration(List(JavaConstrs.mkjfinal, JavaConstrs.mkjpublic), JavaConstrs.mkjinttype, "length", JavaConstrs.mkjnovarinit)
      else throw fail
    else {
      val td = javafct.get_jtypedeclaration(class_name, jtypedeclarationlist)
      val mems = javafct.jbody(td)
      var fd = orl(primitive.find((x: Jmemberdeclaration) => x.jfielddeclarationp && field_name == x.jfd_name, mems),
                   kivthrow(lformat("find-fielddeclaration-simple: Cannot find field ~A in class ~A.", field_name, class_name)))
      // in an interface all fields are implicitly public, final and static
      fd = if (td.jinterfacedeclarationp) fd.setJfd_modifiers(primitive.detunion(List(JavaConstrs.mkjpublic, JavaConstrs.mkjfinal, JavaConstrs.mkjstatic), fd.jfd_modifiers))
                    else fd
      fd
    }


  def j2k_convert_javaprog_gen(ijpd: Jpredefined, jrens: List[Javaren], gen_newp: Boolean): (List[Jktypedeclaration], Jkinfo) = {
    var abstractp = jtypedeclarationlist.length == 1 &&
                                                    (if (jtypedeclarationlist.head.jclassdeclarationp) jtypedeclarationlist.head.jclassmodifiers
                                                     else if (jtypedeclarationlist.head.jinterfacedeclarationp) jtypedeclarationlist.head.jinterfacemodifiers
                                                     else List()).contains(JavaConstrs.mkjabstract)

    // abstractp is always switched off
    abstractp = false
    val newp = javafct.new_store_modelp
    val jpd = ijpd.setPredefined_newp(newp)
    val cs = javafct.classnames(jtypedeclarationlist)
    javafct.fieldnames(jtypedeclarationlist)
    var lvs = javafct.locvardecls_jtds(jtypedeclarationlist)
    // Parameters with an empty name are split from named ones, and the named ones are
    // deduplicated. The unnamed ones get fresh names from new_jparams by their types, and both
    // groups are then joined.
    val lvs_pair = primitive.divide((x: Jparameter) => "" == x.jstring, lvs)
    val lvs_wo_name = lvs_pair._1
    var lvs_w_name = lvs_pair._2
    lvs_w_name = primitive.remove_duplicates(lvs_w_name)
    val lvs_wo_name_types = lvs_wo_name.map((x) => x.jtype)
    val nn = javafct.new_jparams(lvs_wo_name_types, List())
    val lvs_new_w_name = primitive.map2(JavaConstrs.mkjparameter, lvs_wo_name_types, nn)
    lvs = lvs_w_name ::: lvs_new_w_name

    // vmap = jki-locvars
    val vmap = defjklocvars(abstractp, lvs, jrens, gen_newp, javafct.jtdnames(jtypedeclarationlist))

    var jki = JavaConstrs.mkjkinfo(jpd.predefined_newp, abstractp, cs, vmap, gen_newp, jk.jkvoid, jpd, List())
    // The updated info replaces jki, so the extra type declarations it collected in jkijktds
    // follow the translated ones in the result.
    val jktds_jki = java2kiv.jtypedefs2kiv(jtypedeclarationlist, jki)
    jki = jktds_jki._2
    val jktds = jktds_jki._1
    val xjktds = jki.jkijktds
    (jktds ::: xjktds, jki)
  }


  /**
   * Runs the general conversion with gen_newp set to true.
   */
  def j2k_convert_javaprog(jpd: Jpredefined, jrens: List[Javaren]): (List[Jktypedeclaration], Jkinfo) = {
    jtypedeclarationlist.j2k_convert_javaprog_gen(jpd, jrens, true)
  }
}
