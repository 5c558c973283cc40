/*
 * Finds the fields of a Java program whose values are fixed, then either tags them with the
 * constant modifier or substitutes their values into expressions. possibly_constant_fields_td
 * walks type declarations and collects each final (or interface) primitive field whose initializer
 * is built only from literals, operators, casts, conditionals and field references. Each field is
 * keyed by a field category whose initializer has been cleared. determine_constant_fields keeps
 * the candidates whose referenced fields all resolve, and evaluate_constant_fields substitutes
 * values in dependency order. The replcfs_* methods rewrite code from a category-to-value map,
 * threading final local constants through blocks; the add_constant_modifier_* methods only look at
 * the map's keys.
 */
package kiv.java

import kiv.fileio.file
import kiv.printer.prettyprint.lformat
import kiv.signature.defnewsig
import kiv.util.basicfuns.{orl, fail, kivthrow}
import kiv.util.hashfuns.listtohashtable
import kiv.util.listfct.assocsnd
import kiv.util.primitive.{mapremove, mk_append, detunion, detdifference, fsts, snds, assoc, divide, find}
import kiv.util.stringfuns.keep_chars
import kiv.util.topsortfct.topsort_list_abort
import kiv.java.JavaConstrs._
import kiv.java.javafct.{jkclassname_name, jtype2classname, has_real_jexpr_or_super, is_pre_jexpr, is_junktd, jktype2jtype, jkfd2jfd}
import kiv.java.constants._
import kiv.java.JmemberdeclarationList.toJmemberdeclarationList
import kiv.java.JtypedeclarationList.toJtypedeclarationList
import scala.collection.mutable.HashMap

/**
 * Per-member steps for collecting, tagging and substituting constant fields, mixed into
 * Jmemberdeclaration.
 */
trait ConstantsJmemberdeclaration {
  this: Jmemberdeclaration =>

  /**
   * True only for a field declaration whose category, built from int_name and this field with its
   * initializer cleared, is a key of constant_fields; the map's values are never read. Clearing
   * the init makes `final int N = 3;` and `final int N;` in the same class produce the same key.
   */
  def is_constant_field[A](int_name : String, constant_fields : HashMap[Jcategory, A]) : Boolean =
    jfielddeclarationp &&
    (constant_fields isDefinedAt mkjfieldcategory(int_name, this setJfd_init mkjnovarinit))
  
  /**
   * Returns the (key, initializer) candidates of one member. Member type declarations are handed
   * to the supplied function, so nested classes are searched with their own class name. Methods,
   * constructors and initializers give Nil.
   */
  def possibly_constant_fields_md(intp : Boolean, class_name : String, possibly_constant_fields_td : Jtypedeclaration => List[(Jcategory, Jexpression)]) : List[(Jcategory, Jexpression)] =
    if (jmembertypedeclarationp) possibly_constant_fields_td(jtypedeclaration)
    else if (jfielddeclarationp)
      // Every fail inside this block makes orl return its second argument, Nil, so a non-final
      // class field simply contributes nothing.
      orl({
        val mos = jfd_modifiers
        // interface fields are implicitly final
        if(!(intp || (mos contains mkjfinal))) fail
        val ty = jfd_type
        // Only primitive fields qualify, so object or array fields are rejected even when they are
        // final.
        if(ty.jclasstypep || ty.jarraytypep ||
           ty.jvoidtypep) fail
        val ini = jfd_init
        // A final field with no initializer is not a candidate, since there is no expression to
        // evaluate.
        if (ini.jnovarinitp) Nil
        else if (ini.jvarinitexprp && ini.jexpr.is_possibly_constant_jexpr)
          // The key clears the initializer, matching what is_constant_field and replcfs_fd look up
          // later; the initializer goes in the second component only when it passes the
          // possibly-constant test (field names allowed).
          List((mkjfieldcategory(class_name, this setJfd_init mkjnovarinit), ini.jexpr))
        else Nil
      }, Nil)
    else Nil

  /**
   * For a field that is a key of fss, the initializer is replaced by the mapped value and the
   * constant modifier is added. Any other field keeps its modifiers but has its initializer
   * rewritten through replcfs_varinit.
   */
  def replcfs_fd(class_name : String, fss : HashMap[Jcategory, Jexpression], flocs : List[(Jxparameter, Jexpression)]) : Jmemberdeclaration =
    //this is a field declaration
    //  if field is constant, replace its init by the constant's value and add the constant modifier.
    if(is_constant_field(class_name, fss)) orl({
      val def_md = mkjfieldcategory(class_name, this setJfd_init mkjnovarinit)
      // is_constant_field has already checked this key, so the lookup normally succeeds; a failure
      // here turns into the kivthrow error below.
      val the_f = fss.getOrElse(def_md, fail) 
      val new_init = mkjvarinitexpr(the_f)
      mkjfielddeclaration(mkjconstant::jfd_modifiers, jfd_type, jfd_name, new_init)
    }, kivthrow(lformat("replcfs-fd: failed to find constant field ~A in class ~A in the constants!", this, class_name)))
       //else replace constant fields within init
    else this setJfd_init jfd_init.replcfs_varinit(class_name, fss, flocs)

  /**
   * Dispatches on the member kind; every kind except doc comments rebuilds its body with the same
   * class name, fss and flocs.
   */
  def replcfs_md(class_name : String, fss : HashMap[Jcategory, Jexpression], flocs : List[(Jxparameter, Jexpression)]) : Jmemberdeclaration =
    this match {
    case jfd : Jfielddeclaration => jfd.replcfs_fd(class_name, fss, flocs)
    case Jmethoddeclaration(_, _, _, _, _, _, block) => this setJmd_block block.replcfs_jstm(class_name, fss, flocs)
    case Jconstructordeclaration(_, _, _, _, _, block) => this setJcd_block block.replcfs_jstm(class_name, fss, flocs)
    case Jstaticinitializer(si) => 
      mkjstaticinitializer(si.replcfs_jstm(class_name, fss, flocs))
    case Jinstanceinitializer(ii) =>
      mkjinstanceinitializer(ii.replcfs_jstm(class_name, fss, flocs))
    // A nested type declaration does not receive class_name: replcfs_td takes each declaration's
    // own name, and it also re-flags the flocs entries.
    case Jmembertypedeclaration(td) =>
      mkjmembertypedeclaration(td.replcfs_td(fss, flocs))
    case _ : Jmemberdoccomment => this
  }

  /**
   * Prepends the constant modifier to a field that is a key of fss. The generic value type lets
   * callers pass a map whose values carry no meaning.
   */
  def add_constant_modifier_fd[A](class_name : String, fss : HashMap[Jcategory, A]) : Jmemberdeclaration =  
    if(is_constant_field(class_name, fss)) (this setJfd_modifiers (mkjconstant::jfd_modifiers))
    else this

  /**
   * Only field declarations and member type declarations can change. Member types go through the
   * supplied function, which lets add_constant_modifier_td recurse into nested classes.
   */
  def add_constant_modifier_md[A](class_name : String, fss : HashMap[Jcategory, A],
    add_constant_modifier_td : (Jtypedeclaration, HashMap[Jcategory, A]) => Jtypedeclaration) : Jmemberdeclaration =
    this match {
    case jfd : Jfielddeclaration =>
      jfd.add_constant_modifier_fd(class_name, fss)
    case _ : Jmethoddeclaration => this
    case _ : Jconstructordeclaration => this
    case Jstaticinitializer(si) => this
    case Jinstanceinitializer(ii) => this
    case Jmembertypedeclaration(td) =>
      mkjmembertypedeclaration(add_constant_modifier_td(td, fss))
    case _ : Jmemberdoccomment => this
  }
}

trait ConstantsJkmemberdeclaration {
  this: Jkmemberdeclaration =>

  /**
   * Pairs the given class name with this member when it is a field already carrying the constant
   * modifier; otherwise it fails, and the mapremove callers drop the member.
   */
  def constant_fields_jkmd[A](class_name : A) : (A, Jkmemberdeclaration) =
    if (jkfielddeclarationp && (jkfd_modifiers contains mkjconstant)) (class_name, this)
    else fail
}

trait ConstantsJktypedeclaration {
  this: Jktypedeclaration =>

  /**
   * Collects the constant-tagged fields of a class or interface, each paired with the
   * declaration's class name; other declaration kinds yield Nil.
   */
  def constant_fields_jktd : List[(String, Jkmemberdeclaration)] =
    if (jkclassdeclarationp)
      mapremove((jk_md : Jkmemberdeclaration) => jk_md.constant_fields_jkmd(jkclassname_name(jkclassname)), jkclassbody)
    else if (jkinterfacedeclarationp)
      mapremove((jk_md : Jkmemberdeclaration) => jk_md.constant_fields_jkmd(jkclassname_name(jkinterfacename)), jkinterfacebody)
    else Nil
}

trait ConstantsJktypedeclarationList {
  this: JktypedeclarationList =>

  /**
   * Concatenates the constant-tagged fields of every declaration in the list, keeping list order.
   */
  def constant_fields_jktds : List[(String, Jkmemberdeclaration)] =
    mk_append(jktypedeclarationlist.map(_.constant_fields_jktd))
}

object constants {

  /**
   * Turns (class name, field) pairs into field categories. It reads the field's initializer
   * expression, so each field passed in must have one.
   */
  def jkconstants2jconstants(jk_fds : List[(String, Jkmemberdeclaration)]) : List[Jcategory] =
    jk_fds.map(cla_jk_fd => {
      val jk_fd = cla_jk_fd._2
      val jk_expr = jk_fd.jkfd_init.jkexpr
      jktype2jtype(jk_expr.jktype)
      mkjfieldcategory(cla_jk_fd._1, jkfd2jfd(jk_fd))
    })

  // Replaces constant fields in the initializers; final locals with a constant value
  // are collected in flocs for the following statements.
  def replcfs_locvardecls(c : String, los : List[Jlocvardecl], fss : HashMap[Jcategory, Jexpression], flocs : List[(Jxparameter, Jexpression)]) : (List[Jlocvardecl], List[(Jxparameter, Jexpression)]) =
    // At the end of the declarations, the accumulated flocs are returned for the statements after
    // this declaration statement.
    if (los.isEmpty) (Nil, flocs)
    else {
      val lo = los.head
      // The initializer is rewritten with the flocs gathered so far, so in `final int a = 2, b = a
      // + 1;` b's initializer already contains 2 in place of a.
      val newlo = mkjlocvardecl(lo.jmodifiers, lo.jtype, lo.jstring, lo.jvarinit.replcfs_varinit(c, fss, flocs))
      // After the rewrite, a constant field or earlier local has become its value, so the strict
      // test that rejects names can succeed. Example: with field K mapped to 4, `final int N = K +
      // 1` becomes `4 + 1` and N counts as constant.
      val constp = newlo.is_constant_locvardecl
      val newflocs =
        // The key must match the one replcfs_jexpr builds from a name's identifier and category
        // (name, type, class, flag). Prepending puts the newest declaration in front. The stored
        // value is the rewritten initializer in newlo, the one the constant test checked.
        if (constp) (mkjxparameter(lo.jstring, lo.jtype, c, true), newlo.jvarinit.jexpr) :: flocs
        else flocs
      // Later declarations in the same statement see newflocs, which include this one if it is
      // constant.
      val res = replcfs_locvardecls(c, los.tail, fss, newflocs)
      (newlo :: res._1, res._2)
    }

  /**
   * Rewrites each expression independently with the same maps and keeps their order.
   */
  def replcfs_jexprs(c : String, es : List[Jexpression], fss : HashMap[Jcategory, Jexpression], flocs : List[(Jxparameter, Jexpression)]) : List[Jexpression] =
    if (es.isEmpty) es
    else {
      val res1 = es.head.replcfs_jexpr(c, fss, flocs)
      val res2 = replcfs_jexprs(c, es.tail, fss, flocs)
      res1 :: res2
    }

  def replcfs_jstms(c : String, ss : List[Jstatement], fss : HashMap[Jcategory, Jexpression], flocs : List[(Jxparameter, Jexpression)]) : List[Jstatement] =
    if (ss.isEmpty) Nil
    else if (ss.head.jlocvardeclstmp) {
      val s = ss.head
      val los = s.jlocvardecls
      // Declarations add their final local constants to flocs, and the extended list is passed to
      // the following statements of the block.
      val newlos_newconsts = replcfs_locvardecls(c, los, fss, flocs)
      val newlos = newlos_newconsts._1
      val newflocs = newlos_newconsts._2
      val rs = mkjlocvardeclstm(newlos)
      // The new flocs go only to the rest of this list, so constants declared in a nested block do
      // not reach statements after that block.
      rs :: replcfs_jstms(c, ss.tail, fss, newflocs)
    } else
      // Every other statement uses the incoming flocs unchanged; anything it declares inside stays
      // local to it.
      ss.head.replcfs_jstm(c, fss, flocs) :: replcfs_jstms(c, ss.tail, fss, flocs)

  // Evaluates the fields in order; fields whose value is not constant are dropped.
  def evaluate_constant_fields_rec[A](cfs : List[(Jcategory, Jexpression)], ht : HashMap[Jcategory, Jexpression], known_constant_fields : A) : List[(Jcategory, Jexpression)] =
    // An empty input gives Nil; the map ht only grows, so each field sees the values of the fields
    // accepted before it.
    if (cfs.isEmpty) Nil
    else orl({
      val ce = cfs.head
      // Substitution only: field references are replaced by values already in ht, and operators
      // are left in place, so no arithmetic is done here.
      val vali = ce._2.evaluate_constant_jexpr(ce._1.jfieldcategoryclass, ht, Nil)
      // The strict test rejects any remaining name. Example: A = 3 is stored; B = A * 2 then
      // becomes 3 * 2 and is kept; C = D + 1, with D never stored, keeps the name D and is
      // dropped.
      if (vali.is_constant_jexpr(true)) {
        val nce = (ce._1, vali)
        // += changes the map in place and returns the same map, so newht and ht are one object.
        val newht = ht += (ce._1 -> vali)
        nce :: evaluate_constant_fields_rec(cfs.tail, newht, known_constant_fields)
      } else fail
    }, evaluate_constant_fields_rec(cfs.tail, ht, known_constant_fields))

  /**
   * Returns the candidates with their field references replaced by constant values, ordered so
   * that fields used by others come first.
   */
  def evaluate_constant_fields[A](fss : List[(Jcategory, Jexpression)], known_constant_fields : A) : List[(Jcategory, Jexpression)] = {
    val gra = fss.map(fs => (fs._1, fs._2.used_fields_possibly_constant_jexpr_as_fields))
    // When no candidate references a field, every initializer is already closed and the list is
    // returned as it stands, without evaluation.
    if (gra.forall(fs => fs._2.isEmpty)) fss
    else {
      // Progress and timing are printed only for more than 10 fields; the times are taken just
      // around the sort.
      if (gra.length > 10)
        println(lformat("evaluate-constant-fields: Now sorting ~A fields.", gra.length))
      val t1 = file.get_run_time
      // The graph maps each field category to the categories its initializer uses.
      val top_gra = topsort_list_abort(gra)
      val t2 = file.get_run_time
      if (gra.length > 10)
        println(lformat("evaluate-constant-fields: sorting ~A fields took ~A ms.", gra.length, t2 - t1))
      // The recursion below resolves a field only from fields already stored in ht, so a field
      // reached before a field it uses stays unresolved and is dropped. The reversed order of the
      // sort result is what it relies on.
      val so_nods = top_gra._1.reverse
      // Keeps only the sorted nodes for which assoc finds an expression in fss, which drops
      // categories that were only referenced, each now paired with its initializer.
      val const_fss = mapremove((fc : Jcategory) => assoc(fc, fss), so_nods)
      evaluate_constant_fields_rec(const_fss, new HashMap[Jcategory, Jexpression](), known_constant_fields)
    }
  }

  // Repeatedly moves the entries without open dependencies to found.
  def determine_constant_fields_rec[A](todo : List[(A, List[A])], found : List[A]) : List[A] = {
    val new_cfs_no_cfs = divide((fu : (A, List[A])) => fu._2.isEmpty, todo)
    val new_cfs = new_cfs_no_cfs._1
    val undone_cfs = new_cfs_no_cfs._2
    // Stops when a round resolves nothing. Entries in a dependency cycle, or depending on an
    // unknown field, are never found.
    if (new_cfs.isEmpty) found
    else {
      val new_cs = fsts(new_cfs)
      val new_found = new_cs ::: found
      val new_todo = undone_cfs.map(x => (x._1, detdifference(x._2, new_cs)))
      determine_constant_fields_rec(new_todo, new_found)
    }
  }

  /**
   * Works on (class name, field name) pairs, since used_fields_possibly_constant_jexpr reports
   * references that way, and returns the matching categories from fss.
   */
  def determine_constant_fields(fss : List[(Jcategory, Jexpression)], known_constant_fields : List[Jcategory]) : List[Jcategory] = {
    // Fields given as already constant count as resolved from the start and are removed from every
    // dependency list.
    val known = known_constant_fields.map(fc => (fc.jfieldcategoryclass, fc.jfieldcategoryfield.jfd_name))
    val gra = fss.map(fs => {
      val fc = fs._1
      ((fc.jfieldcategoryclass, fc.jfieldcategoryfield.jfd_name),
       detdifference(fs._2.used_fields_possibly_constant_jexpr, known))
    })
    // With no open dependencies, every candidate is constant.
    if (gra.forall(fs => fs._2.isEmpty)) fsts(fss)
    else {
      // Resolved pairs come back in reverse order of resolution.
      val res = determine_constant_fields_rec(gra, Nil)
      val all_fields = fsts(fss)
      // Maps each resolved (class, name) pair back to its category in fss by comparing class and
      // field name.
      res.map(x => find((fc : Jcategory) => x._1 == fc.jfieldcategoryclass && x._2 == fc.jfieldcategoryfield.jfd_name, all_fields))
    }
  }

  // A name is used as constant if it is no xov symbol and contains no lower case letters.
  def literalize_use_name_as_constant(str : String) : Boolean =
    // Xov symbols never qualify, whatever their case.
    if (defnewsig.xovsymp(Symbol(str))) false
    else {
      // Example: MAX_SIZE has no lower-case letters and qualifies; maxSize does not.
      val lo_chars = keep_chars(str, "abcdefghijklmnopqrstuvwxyz")
      0 == lo_chars.length
    }

  /**
   * Removes every nested cast layer and returns the innermost expression.
   */
  private def strip_casts(e : Jexpression) : Jexpression =
    if (e.jtypecastp) strip_casts(e.jexpr) else e

  /**
   * Replaces an int, byte or short field value that is a literal, or casts around a literal, by a
   * single literal of the outer type. Other pairs are returned unchanged.
   */
  def literalize_constant_field(use_constantsp : Boolean, f_e : (Jcategory, Jexpression)) : (Jcategory, Jexpression) =
    if (f_e._2.is_literalizable_constant_expr) {
      val e = f_e._2
      val ty = e.jtype
      // For a cast, the literal is taken from beneath all its cast layers.
      val lit = if (e.jtypecastp) strip_casts(e.jexpr).jliteral else e.jliteral
      val nam = f_e._1.jfieldcategoryfield.jfd_name
      (f_e._1,
       mkjliteralexpr(
         if (use_constantsp && literalize_use_name_as_constant(nam)) mkjanyliteral(nam, ty)
         else if (e.jtypecastp) {
           // The inner literal's value is kept but retyped to the cast's type. Example: `(byte) 5`
           // of type byte becomes the numeric literal 5 of type byte.
           if (lit.janyliteralp) mkjanyliteral(lit.janyliteral, ty)
           else if (lit.jnumliteralp) mkjnumliteral(lit.jnumliteral, ty)
           else lit
         } else lit,
         ty))
    } else f_e

  /**
   * Applies literalize_constant_field to every pair and returns them in the same order.
   */
  def literalize_constants_fields(use_constantsp : Boolean, f_es : List[(Jcategory, Jexpression)]) : List[(Jcategory, Jexpression)] = {
    val new_fields = f_es.map(f_e => literalize_constant_field(use_constantsp, f_e))
    val new_lits = mapremove((f_e : (Jcategory, Jexpression)) =>
      if (f_e._2.jliteralexprp && f_e._2.jliteral.janyliteralp)
        (f_e._1.jfieldcategoryfield.jfd_name, f_e._2.jtype)
      else fail, new_fields)
    val costrs = new_lits.map(lt => lformat("~A : ~A;", lt._1,
      if (lt._2.jbytetypep) "byte" else if (lt._2.jshorttypep) "short" else "int"))
    new_fields
  }

  /**
   * Takes the type declarations from all pairs in order and collects their constants without
   * naming literals or extra known constants.
   */
  def get_consts_ncus[A](ncus : List[(A, List[Jtypedeclaration])]) : List[Jcategory] = {
    val tds = mk_append(snds(ncus))
    tds.get_consts_javaprog(false, Nil)
  }
}

trait ConstantsJidentifier {
  this: Jidentifier =>

  /**
   * Returns (class name, field name) for a field identifier; for a simple field category the class
   * name comes from the category's class type.
   */
  def constant_field2pair : (String, String) =
    (if(jcategory.jsimplefieldcategoryp) 
      jtype2classname(jcategory.jfieldcategoryclasstype) 
    else
      jcategory.jfieldcategoryclass, jstring)
}

trait ConstantsJexpression {
  this: Jexpression =>

/**
 * Only the expression shapes that is_possibly_constant_jexpr accepts are handled, and any other
 * shape raises an error. Results are unions without duplicates.
 */
def used_fields_possibly_constant_jexpr : List[(String, String)] =
  this match {
    // Literals use no fields
    case Jliteralexpr(lit, ty) => Nil
    case Jtypecast(c_ty, expr, ty) => expr.used_fields_possibly_constant_jexpr
    case Junaryexpr(unop, expr, ty) => expr.used_fields_possibly_constant_jexpr
    case Jbinaryexpr(expr_1, binop, expr_2, ty) =>
      detunion(expr_1.used_fields_possibly_constant_jexpr,
         expr_2.used_fields_possibly_constant_jexpr)
    case Jcondexpr(expr_0, expr_1, expr_2, ty) => detunion(expr_0.used_fields_possibly_constant_jexpr,
       detunion(expr_1.used_fields_possibly_constant_jexpr,
          expr_2.used_fields_possibly_constant_jexpr))
    // Named expressions and field accesses denote fields
    case Jnameexpr(name, ty) => List(name.jids.last.constant_field2pair)
    case Jfieldaccess(expr, id, ty) => List(id.constant_field2pair)
    // Candidates reach here only after the possibly-constant filter, so this case signals an
    // expression outside the accepted grammar.
    case _ => kivthrow(lformat("used-fields-possibly-constant-jexpr: Bad expression ~A.", this))
  }

/**
 * Same walk as used_fields_possibly_constant_jexpr, but returns the identifiers' categories
 * themselves, which evaluate_constant_fields uses as graph nodes.
 */
def used_fields_possibly_constant_jexpr_as_fields : List[Jcategory] =
  this match {
    case Jliteralexpr(lit, ty) => Nil
    case Jtypecast(c_ty, expr, ty) => expr.used_fields_possibly_constant_jexpr_as_fields
    case Junaryexpr(unop, expr, ty) => expr.used_fields_possibly_constant_jexpr_as_fields
    case Jbinaryexpr(expr_1, binop, expr_2, ty) =>
      detunion(expr_1.used_fields_possibly_constant_jexpr_as_fields,
         expr_2.used_fields_possibly_constant_jexpr_as_fields)
    case Jcondexpr(expr_0, expr_1, expr_2, ty) =>
      detunion(expr_0.used_fields_possibly_constant_jexpr_as_fields,
         detunion(expr_1.used_fields_possibly_constant_jexpr_as_fields,
            expr_2.used_fields_possibly_constant_jexpr_as_fields))
    case Jnameexpr(name, ty) => List(name.jids.last.jcategory)
    case Jfieldaccess(expr, id, ty) => List(id.jcategory)
    case _ => kivthrow(lformat("used-fields-possibly-constant-jexpr-as-fields: Bad expression ~A.", this))
  }

  // With reallyp true, names and field accesses are never constant, so only closed literal trees
  // pass. With reallyp false, field references are also accepted as possibly constant.
  def is_constant_jexpr(reallyp : Boolean) : Boolean =
    this match {
    // Literals denote themselves, i.e. are constant
    case Jliteralexpr(lit, ty) =>
      // Literals of class, array or void type are not treated as constants.
      !(ty.jclasstypep || ty.jarraytypep || ty.jvoidtypep)
    // Type casts are constant if their argument is.
    case Jtypecast(c_ty, expr, ty) =>
      !(c_ty.jclasstypep || c_ty.jarraytypep || c_ty.jvoidtypep) &&
       expr.is_constant_jexpr(reallyp)
    // Unary operations are constant if their argument is.
    case Junaryexpr(unop, expr, ty) =>
      (List("+", "-", "~", "!") contains unop.jstring) &&
      expr.is_constant_jexpr(reallyp)
    // Binary operations are constant if both arguments are.
    case Jbinaryexpr(expr_1, binop, expr_2, ty) =>
      expr_1.is_constant_jexpr(reallyp) && expr_2.is_constant_jexpr(reallyp)
    // Conditional expressions are constant if all three arguments are.
    case Jcondexpr(expr_0, expr_1, expr_2, ty) =>
      expr_0.is_constant_jexpr(reallyp) && expr_1.is_constant_jexpr(reallyp) && expr_2.is_constant_jexpr(reallyp)
    // Named expressions are possibly constant if they denote fields
    case Jnameexpr(name, ty) =>
      // A name counts only when its last identifier denotes a field, in either category form.
      !reallyp && (name.jids.last.jcategory.jfieldcategoryp || name.jids.last.jcategory.jsimplefieldcategoryp)
    // Field accesses are possibly constant under the same conditions as Jnameexprs.
    case Jfieldaccess(expr, id, ty) =>
      !reallyp && ((id.jcategory.jfieldcategoryp || id.jcategory.jsimplefieldcategoryp) &&
                   !has_real_jexpr_or_super(expr))
    // Method calls, new expressions etc. are never constants.
    case _ => false
  }

  // The lenient form, used when collecting candidate fields that may still refer to other fields.
  def is_possibly_constant_jexpr : Boolean = is_constant_jexpr(false)

  // Rebuilds the expression with constant fields, and constant final locals found in flocs,
  // replaced by their values. All other shapes are copied with their sub-expressions rewritten.
  def replcfs_jexpr(c : String, fss : HashMap[Jcategory, Jexpression], flocs : List[(Jxparameter, Jexpression)]) : Jexpression =
    this match {
    case Jnameexpr(name, ty) =>
      if(name.jids.isEmpty) this
      else {
        val id = name.jids.last
        //  It is possible to deref fields by qualified local names.
        //  Dereferencing may be either a field or a local Jname
        val cat = id.jcategory
        // A field with no entry in fss is left as the name.
        if(cat.jfieldcategoryp) fss.getOrElse(cat, this)
        else {
          // Without local constants there is nothing more to replace.
          if(flocs.isEmpty) return this
          // The key is built from the identifier's name and type and the category's string and
          // flag, matching replcfs_locvardecls. assocsnd finds the newest entry, and on failure
          // orl keeps the name.
          if(cat.jlocalcategoryp) orl(assocsnd(mkjxparameter(id.jstring, id.jtype, cat.jstring, cat.jbool), flocs), this)
          else this
        }
      }
    // A constant field accessed via this is replaced by its value.
    case Jfieldaccess(jexpr, jidentifier, jtype) =>
      orl({
        // Only this.f is replaced. Other receivers, or fields not in fss, fall back to rewriting
        // the receiver and keeping the access.
        if (jexpr.jthisexprp) fss.getOrElse(jidentifier.jcategory, fail)
        else fail
      }, mkjfieldaccess(jexpr.replcfs_jexpr(c, fss, flocs), jidentifier, jtype))
    case Jthisexpr(_) => this
    case Jqualifiedthisexpr(name, ty) => mkjqualifiedthisexpr(name, ty)
    case Jsuperexpr(_) => this
    case Jqualifiedsuperexpr(expr, ty) =>
      mkjqualifiedsuperexpr(expr.replcfs_jexpr(c, fss, flocs), ty)
    case Jliteralexpr(_, _) => this
    case Junaryexpr(unop, expr, ty) =>
     (mkjunaryexpr(unop, expr.replcfs_jexpr(c, fss, flocs), ty))
    case Jassignexpr(expr_1, asgop, expr_2, ty) =>
      (mkjassignexpr(expr_1.replcfs_jexpr(c, fss, flocs), asgop,
                    expr_2.replcfs_jexpr(c, fss, flocs), ty))
    case Jbinaryexpr(expr_1, binop, expr_2, ty) =>
      (mkjbinaryexpr(expr_1.replcfs_jexpr(c, fss, flocs), binop,
                     expr_2.replcfs_jexpr(c, fss, flocs), ty))
    case Jmethodcall(expr, name, class_ty, m_decl, impl_mode, exprs, ty) =>
      (mkjmethodcall(expr.replcfs_jexpr(c, fss, flocs), name, class_ty, m_decl, impl_mode,
                    replcfs_jexprs(c, exprs, fss, flocs), ty))
    case Jnewexpr(class_ty, c_decl, exprs, ty) =>
      (mkjnewexpr(class_ty, c_decl,  replcfs_jexprs(c, exprs, fss, flocs), ty))
    case Jnewexprbody(class_ty, exprs, bo_dec, ty) =>
      (mkjnewexprbody(class_ty, replcfs_jexprs(c, exprs, fss, flocs), bo_dec.replcfs_td(fss, flocs), ty))
    case Jqualifiednewexpr(expr, id, c_decl, exprs, ty) =>
      (mkjqualifiednewexpr(expr.replcfs_jexpr(c, fss, flocs), id, c_decl,
                           replcfs_jexprs(c, exprs, fss, flocs), ty))
    case Jqualifiednewexprbody(expr_0, id, exprs, bo_dec, ty) =>
      (mkjqualifiednewexprbody(expr_0.replcfs_jexpr(c, fss, flocs), id,
       replcfs_jexprs(c, exprs, fss, flocs), bo_dec.replcfs_td(fss, flocs), ty))
    case Jconstrcall(name, const_dec, exprs, ty) =>
      (mkjconstrcall(name, const_dec,
                     replcfs_jexprs(c, exprs, fss, flocs), ty))
    case Jnewarrayexpr(pre_type, exprs, dims, ty) =>
      (mkjnewarrayexpr(pre_type, replcfs_jexprs(c, exprs, fss, flocs), dims, ty))
    case Jnewarrayinit(pre_type, init, dims, ty) =>
      (mkjnewarrayinit(pre_type, init.replcfs_varinit(c, fss, flocs), dims, ty))
    case Jarrayinitexpr(exprs, ty) =>
      (mkjarrayinitexpr(replcfs_jexprs(c, exprs, fss, flocs), ty))
    case Jarrayaccess(expr_1, expr_2, ty) =>
      (mkjarrayaccess(expr_1.replcfs_jexpr(c, fss, flocs), expr_2.replcfs_jexpr(c, fss, flocs), ty))
    case Jtypecast(c_ty, expr, ty) =>
      (mkjtypecast(c_ty, expr.replcfs_jexpr(c, fss, flocs), ty))
    case Jexprcast(expr_1, expr_2, ty) =>
      (mkjexprcast(expr_1.replcfs_jexpr(c, fss, flocs), expr_2.replcfs_jexpr(c, fss, flocs), ty))
    case Jinstanceexpr(expr, pre_type, ty) =>
      (mkjinstanceexpr(expr.replcfs_jexpr(c, fss, flocs), pre_type, ty))
    case Jcondexpr(expr_0, expr_1, expr_2, ty) =>
      (mkjcondexpr(expr_0.replcfs_jexpr(c, fss, flocs), expr_1.replcfs_jexpr(c, fss, flocs),
                  expr_2.replcfs_jexpr(c, fss, flocs), ty))
    case Jparenthesizedexpr(expr, pos, ty) =>
      (mkjparenthesizedexpr(expr.replcfs_jexpr(c, fss, flocs), pos, ty))
    // Any other expression kind is an error; pre-expressions get a message about failed
    // annotation.
    case _ => if(is_pre_jexpr(this)) kivthrow(lformat("replcfs-jexpr: Annotation failed - check terminal output.")) else
      kivthrow(lformat("replcfs-jexpr: Unknown expression in class ~A: ~%~A", c, this))
  }

  // Same substitution as replcfs_jexpr, but limited to the kinds a constant initializer can
  // contain; c is used only in the error message.
  def evaluate_constant_jexpr[A](c : A, fss : HashMap[Jcategory, Jexpression], flocs : List[(Jxparameter, Jexpression)]) : Jexpression =
    this match {
    case Jnameexpr(name, ty) =>
      if(name.jids.isEmpty) this
      else {
        val id = name.jids.last
        //  It is possible to deref fields by qualified local names.
        //  Dereferencing may be either a field or a local Jname
        val cat = id.jcategory
        if(cat.jfieldcategoryp) fss.getOrElse(cat, this)
        else {
          if(flocs.isEmpty) return this
          if(cat.jlocalcategoryp) orl(assocsnd(mkjxparameter(id.jstring, id.jtype, cat.jstring, cat.jbool), flocs), this)
          else this
        }
      }
    // A constant field accessed via this is replaced by its value.
    case Jfieldaccess(fa_jexpr, fa_identifier, fa_type) =>
      orl({
        if (fa_jexpr.jthisexprp) fss.getOrElse(fa_identifier.jcategory, fail)
        else fail
      }, mkjfieldaccess(fa_jexpr.evaluate_constant_jexpr(c, fss, flocs), fa_identifier, fa_type))
    case Jliteralexpr(_, _) => this
    case Junaryexpr(unop, expr, ty) =>
     (mkjunaryexpr(unop, expr.evaluate_constant_jexpr(c, fss, flocs), ty))
    case Jbinaryexpr(expr_1, binop, expr_2, ty) =>
      (mkjbinaryexpr(expr_1.evaluate_constant_jexpr(c, fss, flocs), binop, expr_2.evaluate_constant_jexpr(c, fss, flocs), ty))
    case Jtypecast(c_ty, expr, ty) =>
      (mkjtypecast(c_ty, expr.evaluate_constant_jexpr(c, fss, flocs), ty))
    case Jexprcast(expr_1, expr_2, ty) =>
      (mkjexprcast(expr_1.evaluate_constant_jexpr(c, fss, flocs), expr_2.evaluate_constant_jexpr(c, fss, flocs), ty))
    case Jcondexpr(expr_0, expr_1, expr_2, ty) =>
      (mkjcondexpr(expr_0.evaluate_constant_jexpr(c, fss, flocs), expr_1.evaluate_constant_jexpr(c, fss, flocs),
                  expr_2.evaluate_constant_jexpr(c, fss, flocs), ty))
    case Jparenthesizedexpr(expr, pos, ty) =>
      (mkjparenthesizedexpr(expr.evaluate_constant_jexpr(c, fss, flocs), pos, ty))
    case _ => if(is_pre_jexpr(this)) kivthrow(lformat("evaluate-constant-jexpr: Annotation failed - check terminal output.")) else
      kivthrow(lformat("evaluate-constant-jexpr: Unexpected expression in class ~A: ~%~A", c, this))
  }

  // True for an int, byte or short literal, or for int, byte or short casts nested around such a
  // literal; each layer's type must be one of these three.
  def is_literalizable_constant_expr : Boolean =
    (jtype.jinttypep || jtype.jbytetypep || jtype.jshorttypep) &&
    ((jliteralexprp) ||
     (jtypecastp &&
      jexpr.is_literalizable_constant_expr))
}

trait ConstantsJlocvardecl {
  this: Jlocvardecl =>

  /**
   * True only for a final local of primitive type whose initializer is strictly constant. A
   * missing or array initializer gives false, and other initializer kinds fail to false.
   */
  def is_constant_locvardecl : Boolean =
    orl({
      // Without final, the value could change, so the orl fallback false is returned.
      if (!(jmodifiers contains mkjfinal)) fail
        //May only evaluate non-void constants, not objects.
        if(jtype.jclasstypep || jtype.jarraytypep || jtype.jvoidtypep) 
          fail else jvarinit match {
            case Jnovarinit => false
            // The strict test is used because replcfs_locvardecls calls this after substituting
            // known constants.
            case Jvarinitexpr(expr) => expr.is_constant_jexpr(true)
            case Jvarinitarray(_) => false
            case _ => fail
          }
    }, false  // not final or not of a primitive type
      )
}

trait ConstantsJmemberdeclarationList {
  this: JmemberdeclarationList =>

  /**
   * Concatenates the candidates of every member, in member order.
   */
  def possibly_constant_fields_mds(intp : Boolean, class_name : String, possibly_constant_fields_td : Jtypedeclaration => List[(Jcategory, Jexpression)]) : List[(Jcategory, Jexpression)] =
    mk_append(for(md <- jmemberdeclarationlist) yield
      md.possibly_constant_fields_md(intp, class_name, possibly_constant_fields_td))

  def replcfs_mds(class_name : String, fss : HashMap[Jcategory, Jexpression], flocs : List[(Jxparameter, Jexpression)]) : List[Jmemberdeclaration] =
    jmemberdeclarationlist.map(_.replcfs_md(class_name, fss, flocs))

  def add_constant_modifier_mds[A](class_name : String, fss : HashMap[Jcategory, A],
    add_constant_modifier_td : (Jtypedeclaration, HashMap[Jcategory, A]) => Jtypedeclaration) : List[Jmemberdeclaration] =
    jmemberdeclarationlist.map(
      _.add_constant_modifier_md[A](class_name, fss, add_constant_modifier_td))
}

trait ConstantsJtypedeclaration {
  this: Jtypedeclaration =>

/*
Mit dieser Funktion findet man alle Attribute, die nicht veraendert werden koennen.
Diese Ermittlung ist statisch, also etwa "ungefaehr".
 */
def possibly_constant_fields_td : List[(Jcategory, Jexpression)] = 
    // Interfaces pass intp true, so their fields need no final modifier. Top-level and enum names
    // go through jtype2classname, while local and anonymous declarations use their name directly.
    if (jclassdeclarationp)
      jclassbody.possibly_constant_fields_mds(false, jtype2classname(jclassdeclname), _.possibly_constant_fields_td)
    else if (jlocalclassdeclarationp)
      jlocalclassbody.possibly_constant_fields_mds(false, jlocalclassdeclname, _.possibly_constant_fields_td)
    else if (janonclassdeclarationp)
      janonclassbody.possibly_constant_fields_mds(false, janonclassdeclname, _.possibly_constant_fields_td)
    else if (jinterfacedeclarationp)
      jinterfacebody.possibly_constant_fields_mds(true, jtype2classname(jinterfacename), _.possibly_constant_fields_td)
    else if (jlocalinterfacedeclarationp)
      jlocalinterfacebody.possibly_constant_fields_mds(true, jlocalinterfacename, _.possibly_constant_fields_td)
    else if (jenumdeclarationp)
      jenumbody.possibly_constant_fields_mds(false, jtype2classname(jenumdeclname), (_.possibly_constant_fields_td))
    else if(!is_junktd(this)) 
      // Junk declarations give Nil; any other kind raises an error.
      kivthrow(lformat("possibly-constant-fields-td: Unknown type declaration ~%~A", this)) 
    else Nil  

  // Rebuilds the class with its header unchanged and only the members rewritten, using the class
  // name as a string.
  def replcfs_classdecl(fss : HashMap[Jcategory, Jexpression], flocs : List[(Jxparameter, Jexpression)]) : Jtypedeclaration = {
    val class_name = jclassdeclname
    val new_mds = jclassbody.replcfs_mds(jtype2classname(class_name), fss, flocs)
    mkjclassdeclaration(jclassmodifiers, class_name, jclasssupers, jclassimplements, new_mds, jclasssourcefile)
  }

  def replcfs_localclassdecl(fss : HashMap[Jcategory, Jexpression], flocs : List[(Jxparameter, Jexpression)]) : Jtypedeclaration = {
    val class_name = jlocalclassdeclname
    val new_mds = jlocalclassbody.replcfs_mds(class_name, fss, flocs)
    mkjlocalclassdeclaration(jlocalclassmodifiers, class_name, jlocalclasssupers, jlocalclassimplements, jlocalclasslocals, new_mds)
  }

  def replcfs_anonclassdecl(fss : HashMap[Jcategory, Jexpression], flocs : List[(Jxparameter, Jexpression)]) : Jtypedeclaration = {
    val class_name = janonclassdeclname
    val new_mds = janonclassbody.replcfs_mds(class_name, fss, flocs)
    mkjanonclassdeclaration(janonclassmodifiers, class_name, janonclasssupers, janonclassimplements, janonclasslocals, new_mds)
  }

  def replcfs_interfacedecl(fss : HashMap[Jcategory, Jexpression], flocs : List[(Jxparameter, Jexpression)]) : Jtypedeclaration = {
    val int_name = jinterfacename
    val new_mds = jinterfacebody.replcfs_mds(jtype2classname(int_name), fss, flocs)
    mkjinterfacedeclaration(jinterfacemodifiers, int_name, jextendsinterfaces, new_mds, jinterfacesourcefile)
  }

  def replcfs_localinterfacedecl(fss : HashMap[Jcategory, Jexpression], flocs : List[(Jxparameter, Jexpression)]) : Jtypedeclaration = {
    val int_name = jlocalinterfacename
    val new_mds = jlocalinterfacebody.replcfs_mds(int_name, fss, flocs)
    mkjlocalinterfacedeclaration(jlocalinterfacemodifiers, int_name, jlocalextendsinterfaces, jlocalinterfacelocals, new_mds)
  }

  // Handles classes, local classes, anonymous classes, interfaces and local interfaces. Junk
  // declarations are returned as they are, and any other kind raises an error.
  def replcfs_td(fss : HashMap[Jcategory, Jexpression], inflocs : List[(Jxparameter, Jexpression)]) : Jtypedeclaration = {
    // Every inherited local constant is re-keyed with flag false, so inside the nested declaration
    // it matches only local categories whose flag is false.
    val flocs = inflocs.map(x => (mkjxparameter(x._1.jstring1, x._1.jtype, x._1.jstring2, false), x._2))
    if (jclassdeclarationp) replcfs_classdecl(fss, flocs)
    else if (jlocalclassdeclarationp) replcfs_localclassdecl(fss, flocs)
    else if (janonclassdeclarationp) replcfs_anonclassdecl(fss, flocs)
    else if (jinterfacedeclarationp) replcfs_interfacedecl(fss, flocs)
    else if (jlocalinterfacedeclarationp) replcfs_localinterfacedecl(fss, flocs)
    else if(!is_junktd(this)) 
      kivthrow(lformat("replcfs-td: Unknown type declaration ~%~A", this)) 
    else this  
  }

  // Rebuilds the class, tagging its constant fields and passing nested types through the given
  // function.
  def add_constant_modifier_classdecl[A](fss : HashMap[Jcategory, A],  add_constant_modifier_td : (Jtypedeclaration, HashMap[Jcategory, A]) => Jtypedeclaration) : Jtypedeclaration = {
    val class_name = jclassdeclname
    val new_mds = jclassbody.add_constant_modifier_mds(jtype2classname(class_name), fss, add_constant_modifier_td)
    mkjclassdeclaration(jclassmodifiers, class_name, jclasssupers, jclassimplements, new_mds, jclasssourcefile)
  }

  def add_constant_modifier_enumdecl[A](fss : HashMap[Jcategory, A], add_constant_modifier_td : (Jtypedeclaration, HashMap[Jcategory, A]) => Jtypedeclaration) : Jtypedeclaration = {
    val class_name = jenumdeclname
    val new_mds = jenumbody.add_constant_modifier_mds(jtype2classname(class_name), fss, add_constant_modifier_td)
    mkjenumdeclaration(jenummodifiers, class_name, jenumsupers, jenumimplements, new_mds, jenumsourcefile)
  }

  def add_constant_modifier_localclassdecl[A](fss : HashMap[Jcategory, A], add_constant_modifier_td : (Jtypedeclaration, HashMap[Jcategory, A]) => Jtypedeclaration) : Jtypedeclaration = {
    val class_name = jlocalclassdeclname
    val new_mds = jlocalclassbody.add_constant_modifier_mds(class_name, fss, add_constant_modifier_td)
    mkjlocalclassdeclaration(jlocalclassmodifiers, class_name, jlocalclasssupers, jlocalclassimplements, jlocalclasslocals, new_mds)
  }

  def add_constant_modifier_anonclassdecl[A](fss : HashMap[Jcategory, A], add_constant_modifier_td : (Jtypedeclaration, HashMap[Jcategory, A]) => Jtypedeclaration) : Jtypedeclaration = {
    val class_name = janonclassdeclname
    val new_mds = janonclassbody.add_constant_modifier_mds(class_name, fss, add_constant_modifier_td)
    mkjanonclassdeclaration(janonclassmodifiers, class_name, janonclasssupers, janonclassimplements, janonclasslocals, new_mds)
  }

  def add_constant_modifier_interfacedecl[A](fss : HashMap[Jcategory, A], add_constant_modifier_td : (Jtypedeclaration, HashMap[Jcategory, A]) => Jtypedeclaration) : Jtypedeclaration = {
    val int_name = jinterfacename
    val new_mds = jinterfacebody.add_constant_modifier_mds(jtype2classname(int_name), fss, add_constant_modifier_td)
    mkjinterfacedeclaration(jinterfacemodifiers, int_name, jextendsinterfaces, new_mds, jinterfacesourcefile)
  }

  def add_constant_modifier_localinterfacedecl[A](fss : HashMap[Jcategory, A], add_constant_modifier_td : (Jtypedeclaration, HashMap[Jcategory, A]) => Jtypedeclaration) : Jtypedeclaration = {
    val int_name = jlocalinterfacename
    val new_mds = jlocalinterfacebody.add_constant_modifier_mds(int_name, fss, add_constant_modifier_td)
    mkjlocalinterfacedeclaration(jlocalinterfacemodifiers, int_name, jlocalextendsinterfaces, jlocalinterfacelocals, new_mds)
  }

  // Passes itself as the nested-type function, so member classes at any depth are tagged with the
  // same map.
  def add_constant_modifier_td[A](fss : HashMap[Jcategory, A]) : Jtypedeclaration =
    this match {
      case _ : Jclassdeclaration => this.add_constant_modifier_classdecl[A](fss, _.add_constant_modifier_td(_))
      case _ : Jlocalclassdeclaration => this.add_constant_modifier_localclassdecl[A](fss, _.add_constant_modifier_td(_))
      case _ : Janonclassdeclaration => this.add_constant_modifier_anonclassdecl[A](fss, _.add_constant_modifier_td(_))
      case _ : Jinterfacedeclaration => this.add_constant_modifier_interfacedecl[A](fss, _.add_constant_modifier_td(_))
      case _ : Jlocalinterfacedeclaration => this.add_constant_modifier_localinterfacedecl[A](fss, _.add_constant_modifier_td(_))
      case _ : Jenumdeclaration => this.add_constant_modifier_enumdecl[A](fss, _.add_constant_modifier_td(_))
      case _ => if(!is_junktd(this)) kivthrow(lformat("add-constant-modifier-td: Unknown type declaration ~%~A", this))
      else this
    }}

trait ConstantsJtypedeclarationList {
  this: JtypedeclarationList =>

  /**
   * Candidates of all declarations concatenated in order.
   */
  def possibly_constant_fields_tds : List[(Jcategory, Jexpression)] =
    mk_append(jtypedeclarationlist.map(_.possibly_constant_fields_td))

  /**
   * Top-level declarations start with no local constants.
   */
  def replcfs_tds(fss : HashMap[Jcategory, Jexpression]) : List[Jtypedeclaration] =
    jtypedeclarationlist.map(_.replcfs_td(fss, Nil))

  /**
   * Tags every top-level declaration with the fields that are keys of fss.
   */
  def add_constant_modifier_tds[A](fss : HashMap[Jcategory, A]) : List[Jtypedeclaration] =
    jtypedeclarationlist.map(_.add_constant_modifier_td(fss))

  /* Finds the fields of the program that are constant and labels them
   * as constant using the constant modifier. use_constantsp is only reported.
   **/
  def elim_consts_javaprog(use_constantsp : Boolean, xtra_consts : List[Jcategory]) : List[Jtypedeclaration] = {
    // Candidates come with their raw initializers; only their field references affect the result.
    val prog_fs = possibly_constant_fields_tds
    val real_cs = determine_constant_fields(prog_fs, xtra_consts)
    println(lformat("elim-consts-javaprog: Found ~A constant fields, use-constants? = ~A.", real_cs.length, if(use_constantsp)  "TRUE" else "FALSE"))
      // The map values are all true, since only its keys are looked up. Initializers are left
      // unchanged; fields only gain the modifier.
      val new_tds = add_constant_modifier_tds(listtohashtable(real_cs.map(x => (x , true))))
      new_tds
  }

  /**
   * Returns the constant field categories without changing the program.
   */
  def get_consts_javaprog(use_constantsp : Boolean, xtra_consts : List[Jcategory]) : List[Jcategory] = {
    val prog_fs = possibly_constant_fields_tds
    // Literalizing first turns cast literals into plain literals; literals reference no fields and
    // so resolve in the first round.
    val mo_progs = literalize_constants_fields(use_constantsp, prog_fs);
    val real_cs = determine_constant_fields(mo_progs, xtra_consts)
    println(lformat("get-consts-javaprog: Found ~A constant fields, use-constants? = ~A.", real_cs.length, if(use_constantsp)  "TRUE" else "FALSE"))
    real_cs
  }
  
}

trait ConstantsJvarinitializer {
  this: Jvarinitializer =>

  /**
   * No initializer stays as it is; an expression is rewritten; every other initializer is rebuilt
   * as an array initializer from its elements.
   */
  def replcfs_varinit(c : String, fss : HashMap[Jcategory, Jexpression], flocs : List[(Jxparameter, Jexpression)]) : Jvarinitializer =
    this match {
    case Jnovarinit => this
    case Jvarinitexpr(expr) =>
      mkjvarinitexpr(expr.replcfs_jexpr(c, fss, flocs))
    case _ =>
      mkjvarinitarray(
        for(vi <- jvarinits) yield
        vi.replcfs_varinit(c, fss, flocs))}
}

trait ConstantsJstatement {
  this: Jstatement =>

/**
 * Rebuilds a statement with constants substituted. Blocks go through replcfs_jstms so that final
 * locals reach the statements after them.
 */
def replcfs_jstm(c : String, fss : HashMap[Jcategory, Jexpression], flocs : List[(Jxparameter, Jexpression)]) : Jstatement =
    this match {
    case Jblock(bo) => mkjblock(replcfs_jstms(c, bo, fss, flocs))
    // A declaration statement outside a block has nowhere to pass its new constants, so it is
    // rejected.
    case _ : Jlocvardeclstm => kivthrow(lformat("replcfs-jstm (class ~A): local variable declaration must appear inside a block!", c))
    case Jskip => this
    case Jlabel(name, stm) => mkjlabel(name, stm.replcfs_jstm(c, fss, flocs))
    case Jswitch(expr, block) =>
      mkjswitch(expr.replcfs_jexpr(c, fss, flocs), 
       (block.replcfs_jstm(c, fss, flocs)))
    case Jswitchlabel(switch) => mkjswitchlabel(replcfs_jexprs(c, switch, fss, flocs)) 
    case Jexprstatement(expr) => mkjexprstatement(expr.replcfs_jexpr(c, fss, flocs))
    case Jsystemoutprint(expr) => mkjsystemoutprint(expr.replcfs_jexpr(c, fss, flocs))
    case Jif(expr, stm1, stm2) =>
      val e = expr.replcfs_jexpr(c, fss, flocs)
      val res2 = stm1.replcfs_jstm(c, fss, flocs)
      val res3 = stm2.replcfs_jstm(c, fss, flocs)
              (mkjif(e, res2, res3))
    case Jwhile(expr, stm) =>
      val e = expr.replcfs_jexpr(c, fss, flocs)
      val res = stm.replcfs_jstm(c, fss, flocs)
              mkjwhile(e, res)
    case Jdo(stm, expr) => 
      val e = expr.replcfs_jexpr(c, fss, flocs)
      val res = stm.replcfs_jstm(c, fss, flocs)
              (mkjdo(res, e))
    case Jfor(ptin, exp, ptup, stm) =>
      // The flocs returned by the init statements are dropped, so locals declared in the init are
      // not substituted into the condition, update or body.
      val ptin2 = replcfs_jstms(c, ptin, fss, flocs)
      val e = replcfs_jexprs(c, exp, fss, flocs)
      val ptup2 = replcfs_jstms(c, ptup, fss, flocs)
      val res = stm.replcfs_jstm(c, fss, flocs)
              (mkjfor(ptin2, e, ptup2, res))
    case Jbreak(name) => this
    case Jcontinue(name) => this
    case Jreturn => this
    case Jreturnexpr(expr) => mkjreturnexpr(expr.replcfs_jexpr(c, fss, flocs))
    case Jthrow(expr) => mkjthrow(expr.replcfs_jexpr(c, fss, flocs))
    case Jsyncstatement(expr, stm) =>
      val e = expr.replcfs_jexpr(c, fss, flocs)
      val res = stm.replcfs_jstm(c, fss, flocs)
              mkjsyncstatement(e, res)
    case Jtry(stm0, catches, stm) =>
      val res1 = stm0.replcfs_jstm(c, fss, flocs)
      // Each catch keeps its type and variable name; only its body is rewritten.
      val res2 = catches map (cat =>
                  mkjcatch(cat.jtype, cat.jstring, cat.jstm.replcfs_jstm(c, fss, flocs)))
      val res3 = stm.replcfs_jstm(c, fss, flocs)
              mkjtry(res1, res2, res3)
    case Jtypedeclarationstatement(td) =>
      // A local type declaration goes through replcfs_td, which re-flags the inherited local
      // constants.
      mkjtypedeclarationstatement(td.replcfs_td(fss, flocs))
    case Jsimpleassertstatement(e) =>
      mkjsimpleassertstatement(e.replcfs_jexpr(c, fss, flocs))
    case Jassertstatement(e1, e2) =>
      mkjassertstatement(e1.replcfs_jexpr(c, fss, flocs), e2.replcfs_jexpr(c, fss, flocs))
    case Jstatementdoccomment(comment) => this
    case _ => kivthrow(lformat("replcfs-jstm: Unknown statement in class ~A: ~2%~A", c, this))
  }
}
