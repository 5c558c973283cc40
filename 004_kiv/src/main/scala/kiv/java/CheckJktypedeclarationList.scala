/*
 * Checks that the Java data stored in each kind of proof extra still matches what is recomputed
 * from the current type declaration list, and collects the type declarations each extra depends
 * on. Each get_jktds_for_* method reads fields from the extra, recomputes the same values through
 * jktypedeclarationlist and calls fail() on any mismatch. A Usererror raised while recomputing is
 * turned into the same failure. get_jktds_for_proofextra picks the method by the extra's class,
 * and check_proof_java runs it on each extra and keeps those that fail.
 */
package kiv.java

import kiv.proof._
import kiv.basic.Usererror
import kiv.printer.prettyprint
import kiv.util.basicfuns._
import kiv.util.primitive._
import jk._
import calls._
import JavaConstrs._
import JktypedeclarationList._

trait CheckJktypedeclarationList { self: JktypedeclarationList =>

  def get_jktds_for_extrajkconstr(jx : Proofextra) : List[Jktypedeclaration] = {
    try {
      val cla = jx.extrajkclass
      val tys = jx.extrajktypes
      val mem = jx.extrajkdecl
      val imems = jx.extrajkfields
      val comp_mem = jktypedeclarationlist.get_jkconstrdecl(cla, tys)
      // The stored constructor declaration must equal the one looked up again by class and
      // argument types.
      if (mem != comp_mem) fail()
      var okp = true

      // If the constructor calls this(...), the expected field list is empty; otherwise it is the
      // second component of the class's instance initializers.
      val comp_fields = if(has_this_call(cla, mem)) Nil
                        else jktypedeclarationlist.get_instance_initializers(cla)._2
      if (imems != comp_fields) fail()
      okp = true
      // A predefined class yields an empty list instead of its declaration.
      if(is_predefined_jkclass(cla)) List() else List(get_jkclass(cla, jktypedeclarationlist))
    } catch {
      case _ : Usererror => fail()
    }
  }

  def get_jktds_for_extrajksmethod(jx : Proofextra) : List[Jktypedeclaration] = {
    try {
      val cla = jx.extrajkclass
      val tys = jx.extrajktypes
      val nam = jx.extrajkname
      val mem = jx.extrajkdecl
      val the_td = get_jkclass_fail(cla, jktypedeclarationlist)
      // get_jkclass_fail looks up the class; its method is then found by name and argument types
      // and must equal the stored declaration.
      val comp_mem = the_td.get_jkmethoddecl_td(nam, tys)
      if (mem != comp_mem) fail()
      val okp = true
      List(the_td)
    } catch {
      case _ : Usererror => fail()
    }
  }

  def get_jktds_for_extrajknew(jx : Proofextra) : List[Jktypedeclaration] = {
    try {
      val cla = jx.extrajkclass
      val fields = jx.extrajkfields
      val comp_fields = jktypedeclarationlist.all_jkinstfields(cla)
      // Stored fields must equal every instance field computed for the class.
      if (fields != comp_fields) fail()
      val okp = true
      val clas = jksuperclasses(cla, jktypedeclarationlist)
      // predefined classes are dropped from the result
      mapremove((c: kiv.expr.Expr) => { if (is_predefined_jkclass(c)) fail(); get_jkclass(c, jktypedeclarationlist)}, clas)
    } catch {
      case _ : Usererror => fail()
    }
  }

  def get_jktds_for_extrajkstatfield(jx : Proofextra) : List[Jktypedeclaration] = {
    try {
      val fs = jx.extrajkfieldspec
      // The class is taken from the first term of the field spec.
      val cla = fs.termlist.head
      val md = jx.extrajkdecl
      val stat_fields = jktypedeclarationlist.jkallstaticfields(cla)
      val const_fields = stat_fields.filter(_.jkfd_modifiers.contains(mkjconstant))
      // Passes only if the stored declaration is one of the class's static fields marked constant.
      if (!const_fields.contains(md)) fail()
      val okp = true
      List(get_jkclass(cla, jktypedeclarationlist))
    } catch {
      case _ : Usererror => fail()
    }
  }

  def get_jktds_for_extrajkstatic(jx : Proofextra) : List[Jktypedeclaration] = {
    try {
      val cla = jx.extrajkclass
      val sucla = jx.extrajksuperclass
      val fields = jx.extrajkfields
      val stm = jx.extrajkstatinit
      val comp_sucla = jksuperclass(cla, jktypedeclarationlist)
      val comp_fields = jktypedeclarationlist.jkstaticfields(cla)
      val comp_stm = jktypedeclarationlist.get_static_initializer(cla)
      // All three must match: the superclass, the static fields and the static initializer.
      if (!(sucla == comp_sucla && fields == comp_fields && stm == comp_stm)) fail()
      val okp = true
      List(get_jkclass(cla, jktypedeclarationlist))
    } catch {
      case _ : Usererror => fail()
    }
  }

  def get_jktds_for_extrajkimethod(jx : Proofextra) : List[Jktypedeclaration] = {
    try {
      val cla = jx.extrajkclass
      val nam = jx.extrajkname
      val inv = jx.extrajkivm
      val tys = jx.extrajktypes
      val rescla = jx.extrajkresultclass
      val mem = jx.extrajkdecl
      val res = (rescla, mem)
      //the result to be checked
      val search_cla = if(inv.jksupermodep) jksuperclass(cla, jktypedeclarationlist)
                       else cla
      val comp_res = jktypedeclarationlist.find_jkmethoddecl(search_cla, nam, tys, false)
      if (res != comp_res) fail()
      val okp = true
      val clas = jksuperclasses(cla, jktypedeclarationlist)
      // With clas = [X, Y, Z] and rescla Y, pos is 2, so X and Y are kept; if rescla is absent,
      // indexOf gives -1, pos is 0 and the result is empty.
      val pos = clas.indexOf(rescla)+1
      val keep_clas = clas.take(pos)
      keep_clas.map(get_jkclass(_, jktypedeclarationlist))
    } catch {
      case _ : Usererror => fail()
    }
  }

  def get_jktds_for_proofextra(jx : Proofextra) = {
    jx match {
      case _ : Extrajkconstr => jktypedeclarationlist.get_jktds_for_extrajkconstr(jx)
      case _ : Extrajksmethod => jktypedeclarationlist.get_jktds_for_extrajksmethod(jx)
      case _ : Extrajknew => jktypedeclarationlist.get_jktds_for_extrajknew(jx)
      case _ : Extrajkstatfield => jktypedeclarationlist.get_jktds_for_extrajkstatfield(jx)
      case _ : Extrajkstatic => jktypedeclarationlist.get_jktds_for_extrajkstatic(jx)
      case _ : Extrajkimethod => jktypedeclarationlist.get_jktds_for_extrajkimethod(jx)
      // Any other kind of extra is reported through print_error_anyfail.
      case _ => print_error_anyfail(
          prettyprint.xformat("get-jktds-for-proofextra: Unknown proofextra ~A.", jx))
    }
  }
  
  def check_proof_java(jexs : List[Proofextra]) : List[Proofextra] = {
    // orl falls back to false when the check fails, so filterNot keeps only extras whose check did
    // not finish.
    val erroneous_jxs = jexs.filterNot(x => orl({ jktypedeclarationlist.get_jktds_for_proofextra(x); true }, false))
    erroneous_jxs
  }
}
