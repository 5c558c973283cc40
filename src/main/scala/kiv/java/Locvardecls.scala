package kiv.java

import kiv.util.basicfuns.kivthrow
import kiv.printer.prettyprint.lformat
import JavaConstrs._
import javafct.{classname_class, jbody}

/** The local variables of a Java program: collecting them (javafct) and naming their variables (jk). */
trait JavafctLocvardecls {

  /** The sort of the values of a source type. */
  private def jtype2sort(ty: Jtype): String = mkjktype(ty.jtype2expr, "").j2stype

  /**
   * Parameters, local variables, for variables and catch parameters of all methods, constructors
   * and initializers, including those of member and local classes, as parameters (type, name).
   */
  def locvardecls_jtds(tds: List[Jtypedeclaration]): List[Jparameter] = tds.flatMap(locvardecls_jtd)

  private def locvardecls_jtd(td: Jtypedeclaration): List[Jparameter] = {
    val locals = if (td.jlocalclassdeclarationp) td.jlocalclasslocals
                 else if (td.janonclassdeclarationp) td.janonclasslocals else Nil
    locals.map(p => mkjparameter(p.jtype, p.jstring1)) :::
      (if (td.jclassdeclarationp || td.jinterfacedeclarationp || td.jlocalclassdeclarationp || td.janonclassdeclarationp)
         jbody(td).flatMap(locvardecls_md) else Nil)
  }

  private def locvardecls_md(md: Jmemberdeclaration): List[Jparameter] = md match {
    case Jmethoddeclaration(_, _, _, _, params, _, block) => params ::: locvardecls_stm(block)
    case Jconstructordeclaration(_, _, _, params, _, block) => params ::: locvardecls_stm(block)
    case Jstaticinitializer(stm) => locvardecls_stm(stm)
    case Jinstanceinitializer(stm) => locvardecls_stm(stm)
    case Jmembertypedeclaration(td) => locvardecls_jtd(td)
    case _ => Nil
  }

  private def locvardecl2param(d: Jlocvardecl): Jparameter = mkjparameter(d.jtype, d.jstring)

  def locvardecls_stm(stm: Jstatement): List[Jparameter] = stm match {
    case Jblock(stms) => stms.flatMap(locvardecls_stm)
    case Jlocvardeclstm(decls) => decls.map(locvardecl2param)
    case Jtypedeclarationstatement(td) => locvardecls_jtd(td)
    case Jif(_, s1, s2) => locvardecls_stm(s1) ::: locvardecls_stm(s2)
    case Jlabel(_, s) => locvardecls_stm(s)
    case Jwhile(_, s) => locvardecls_stm(s)
    case Jdo(s, _) => locvardecls_stm(s)
    case Jfor(init, _, upd, s) => init.flatMap(locvardecls_stm) ::: upd.flatMap(locvardecls_stm) ::: locvardecls_stm(s)
    case Jenhancedforloop(d, _, s) => locvardecl2param(d) :: locvardecls_stm(s)
    case Jswitch(_, s) => locvardecls_stm(s)
    case Jsyncstatement(_, s) => locvardecls_stm(s)
    case Jtry(s1, cs, s2) => locvardecls_stm(s1) ::: locvardecls_stm(s2) ::: locvardecls_catches(cs)
    case Jcatches(cs) => locvardecls_catches(cs)
    case _ => Nil
  }

  private def locvardecls_catches(cs: List[Jcatch]): List[Jparameter] =
    cs.flatMap(c => mkjparameter(c.jtype, c.jstring) :: locvardecls_stm(c.jstm))

  /**
   * Fresh names for variables of the given types, one each: the first letter of the type's sort,
   * with a number if needed, different from the used names and from each other.
   */
  def new_jparams(tys: List[Jtype], used: List[String]): List[String] =
    tys.foldLeft(List[String]()) { (names, ty) =>
      val base = jtype2sort(ty).take(1)
      val forb = used ::: names
      names :+ (base #:: LazyList.from(0).map(base + _)).find(n => !forb.contains(n)).get
    }
}

trait JkLocvars {

  /**
   * The variable map of a Jkinfo: (name, sort) of each local variable to the symbol of its
   * variable. A renaming from jrens wins; otherwise the name is kept, unless gen_newp is set and
   * the name is taken by a variable of another sort or by a class: then it gets a fresh name.
   */
  def defjklocvars(abstractp: Boolean, lvs: List[Jparameter], jrens: List[Javaren], gen_newp: Boolean,
                   classnames: List[String]): List[((Symbol, String), Symbol)] = {
    val clas = classnames.map(classname_class)
    lvs.foldLeft(List[((Symbol, String), Symbol)]()) { (vmap, lv) =>
      val so = mkjktype(lv.jtype.jtype2expr, "").j2stype
      val key = (Symbol(lv.jstring), so)
      if (vmap.exists(_._1 == key)) vmap
      else {
        val used = vmap.map(_._2.name)
        val clash = used.contains(lv.jstring) || clas.contains(lv.jstring)
        val sym = jrens.find(_.jparameter == lv).map(_.javarensym).getOrElse(
          if (!clash) Symbol(lv.jstring)
          else if (gen_newp)
            Symbol((LazyList.from(1).map(lv.jstring + _)).find(n => !used.contains(n) && !clas.contains(n) && !lvs.exists(_.jstring == n)).get)
          else kivthrow(lformat("defjklocvars: local variable ~A of sort ~A clashes with a variable of another sort or a class", lv.jstring, so)))
        vmap :+ ((key, sym))
      }
    }
  }
}
