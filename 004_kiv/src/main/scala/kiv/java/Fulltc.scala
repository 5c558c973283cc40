/*
 * Type-checks Java syntax trees against a list of type declarations, and collects for statements
 * and expressions the (type, variable) pairs of the local variables they use without declaring.
 * Checking runs top down: fulltc_jks and fulltc_main call fulltc_tds, which hands each declaration
 * to the options' fulltc_td. From there it goes through fulltc_mds and fulltc_md into the method
 * and constructor checks, then down to fulltc_jkstm and fulltc_jkexpr, which use the jksubtype
 * family for type conformance. Low-level checks either return false or throw via kivthrow, and
 * fulltc_md and fulltc_td turn those throws into message strings. The free-parameter lists feed
 * freeparams_disjoint, which rejects a variable that appears with two different raw types.
 */
package kiv.java

import kiv.expr.{Expr, Xov, cvars}
import kiv.expr.free.{jop, mkjkclasstype}
import kiv.kivstate.Options
import kiv.printer.prettyprint.lformat
import kiv.util.basicfuns.{fail, kivrethrow, kivthrow, orl, show_titled_info}
import kiv.util.listfct.detunion_reduce
import kiv.util.primitive.{FlatMap, adjoin, detdifference, detunion, forall2, has_duplicates, mapremove, remove_duplicates, snds}
import kiv.java.JktypedeclarationList.toJktypedeclarationList
import kiv.java.fulltc.{freeparams_disjoint, freeparams_jstms, freeparamsblock_jstms_fulltc, fulltc_class_implements}

/**
 * Mixed into Jkexpression so that each expression node can report the local variables it reads or
 * writes, as (type, variable) pairs.
 */
trait FulltcJkexpression {
  self: Jkexpression =>
  /**
   * Walks the expression tree and merges the children's lists with detunion or detunion_reduce.
   * Only local variable accesses and local variable assignments add a pair, built from the node's
   * type and this node's jkxov. Literals, static field accesses and qualified this add nothing.
   * For `x = y + 1` with int locals, the assignment adjoins its own pair for x to the pair that
   * the access of y produced.
   */
  def freeparams_jexpr_fulltc : List[(Jktype, Xov)] =
    this match {
      case _: Jkliteralexpr => List[(Jktype, Xov)]()
      case Jkparenthesizedexpr(jke, _) => jke.freeparams_jexpr_fulltc
      case Jkunaryexpr(_, jke, _) => jke.freeparams_jexpr_fulltc
      case Jkincdecexpr(_, jke, _) => jke.freeparams_jexpr_fulltc
      case Jkprimcast(_, jke, _) => jke.freeparams_jexpr_fulltc
      case Jkrefcast(_, jke, _) => jke.freeparams_jexpr_fulltc
      case Jkinstanceexpr(jke, _, _) =>
        jke.freeparams_jexpr_fulltc
      case Jkcondexpr(jke1, jke2, jke3, _) =>
        detunion(jke1.freeparams_jexpr_fulltc,
          detunion(jke2.freeparams_jexpr_fulltc, jke3.freeparams_jexpr_fulltc))
      case Jkcondbinexpr(jke1, _, jke2, _) =>
        detunion(jke1.freeparams_jexpr_fulltc, jke2.freeparams_jexpr_fulltc)
      case Jkbinaryexpr(jke1, _, jke2, _) =>
        detunion(jke1.freeparams_jexpr_fulltc, jke2.freeparams_jexpr_fulltc)
      case Jkexbinexpr(jke1, _, jke2, _) =>
        detunion(jke1.freeparams_jexpr_fulltc, jke2.freeparams_jexpr_fulltc)
      case Jklocvaraccess(_, ty) => List((ty, jkxov))
      case _: Jksfieldaccess => List[(Jktype, Xov)]()
      case Jksifieldaccess(jke, _, _) =>
        jke.freeparams_jexpr_fulltc
      case _: Jkqualifiedthis => List[(Jktype, Xov)]()
      case Jkfieldaccess(jke, _, _) => jke.freeparams_jexpr_fulltc
      case Jkarrayaccess(jke1, jke2, _) =>
        detunion(jke1.freeparams_jexpr_fulltc, jke2.freeparams_jexpr_fulltc)
      // assignments
      case Jklocvarassign(_, jke, ty) =>
        // The assigned variable counts as used, so its pair is adjoined to whatever the right-hand
        // side reports.
        adjoin((ty, jkxov), jke.freeparams_jexpr_fulltc)
      case Jksfieldassign(_, jke, _) => jke.freeparams_jexpr_fulltc
      case Jksifieldassign(jke1, _, jke2, _) =>
        detunion(jke1.freeparams_jexpr_fulltc, jke2.freeparams_jexpr_fulltc)
      case Jkfieldassign(jke1, _, jke2, _) =>
        detunion(jke1.freeparams_jexpr_fulltc, jke2.freeparams_jexpr_fulltc)
      case Jkarrayassign(jke1, jke2, jke3, _) =>
        detunion(jke1.freeparams_jexpr_fulltc,
          detunion(jke2.freeparams_jexpr_fulltc, jke3.freeparams_jexpr_fulltc))
      case Jkcompassign(jke1, _, jke2, _) =>
        detunion(jke1.freeparams_jexpr_fulltc, jke2.freeparams_jexpr_fulltc)
      // expressions for references
      case Jknewexpr(_, jkes, _, _) =>
        // Only the constructor arguments contribute pairs; the class name and the signature types
        // add none.
        detunion_reduce(jkes.map(_.freeparams_jexpr_fulltc))
      case Jkqualifiednewexpr(jke, _, jkes, _, _) =>
        detunion(jke.freeparams_jexpr_fulltc,
          detunion_reduce(jkes.map(_.freeparams_jexpr_fulltc)))
      case _: Jklocalnewexpr => println("freeparams-jexpr: not yet implemented for jkLocalNewExprp"); List[(Jktype, Xov)]()
      case _: Jkanonnewexpr => println("freeparams-jexpr: not yet implemented for jkAnonNewExprp"); List[(Jktype, Xov)]()
      case _: Jkqualifiedlocalnewexpr => println("freeparams-jexpr: not yet implemented for jkQualifiedLocalNewExprp"); List[(Jktype, Xov)]()
      case _: Jkqualifiedanonnewexpr => println("freeparams-jexpr: not yet implemented for jkQualifiedAnonNewExprp"); List[(Jktype, Xov)]()
      case Jknewarrayexpr(_, jkes, _, _) =>
        detunion_reduce(jkes.map(_.freeparams_jexpr_fulltc))
      case Jkvarinitarray(jkes, _) =>
        detunion_reduce(jkes.map(_.freeparams_jexpr_fulltc))
      // expressions for function calls
      case Jkconstrcall(jke, _, jkes, _, _) =>
        // The invoker's list comes first, followed by one list per argument, and all of them are
        // merged in a single reduction.
        detunion_reduce(jke.freeparams_jexpr_fulltc :: jkes.map(_.freeparams_jexpr_fulltc))
      case _: Jkqualifiedconstrcall => println("freeparams-jexpr: not yet implemented for jkQualifiedConstrCallp"); List[(Jktype, Xov)]()
      case Jkmethodcall(jke, _, _, jkl, _, _) =>
        detunion_reduce(jke.freeparams_jexpr_fulltc :: jkl.map(_.freeparams_jexpr_fulltc))
    }
}

/**
 * Mixed into Jkstatement; pars are the variables already declared in the enclosing scope, and they
 * are subtracted from what expressions report.
 */
trait FulltcJkstatement { self: Jkstatement =>

  /**
   * Return the free parameters of a java statement.
   * pars contains the parameters that are already defined in the enclosing scope.
   */
  def freeparams_jstm_fulltc(pars : List[(Jktype,Xov)]): List[(Jktype, Xov)] = this match {
    // When block_has_catcher holds, every statement is evaluated with the same pars, so an earlier
    // declaration does not hide later uses of that variable. Other blocks go through
    // freeparamsblock_jstms_fulltc, which passes each declaration on to the statements after it.
    case Jkblock(jkstms) =>
      if(block_has_catcher) detunion_reduce(jkstms.map(sus => sus.freeparams_jstm_fulltc(pars)))
      else freeparamsblock_jstms_fulltc(jkstms, pars)

    // declaration
    case Jklocvardeclstm(_, ty, _, jke) => detdifference(adjoin((ty, jkxov),jke.freeparams_jexpr_fulltc), pars)
    // A local class declaration contributes no pairs to the enclosing statement.
    case _: Jklocalclassstm => List[(Jktype, Xov)]()

    // statements
    case Jkexprstatement(jke) => detdifference(jke.freeparams_jexpr_fulltc, pars)
    // Expressions report all of their pairs, so each expression result is reduced by detdifference
    // against pars here. Substatements receive pars and do that reduction themselves.
    case Jkif(jke, jks1, jks2) =>
      detunion(detdifference(jke.freeparams_jexpr_fulltc, pars),
        detunion(jks1.freeparams_jstm_fulltc(pars), jks2.freeparams_jstm_fulltc(pars)))
    case Jklabel(_, jks) =>
      jks.freeparams_jstm_fulltc(pars)
    case Jkwhile(jke, jks) =>
      detunion(detdifference(jke.freeparams_jexpr_fulltc, pars), jks.freeparams_jstm_fulltc(pars))
    case Jkdo(jks, jke) =>
      detunion(jks.freeparams_jstm_fulltc(pars), detdifference(jke.freeparams_jexpr_fulltc, pars))
    // The header expression and the update expressions are merged first, and pars are removed from
    // them once. The body is handled on its own with the same pars.
    case Jkfor(jke, jkes, jks) =>
      detunion(detdifference(detunion_reduce((jke.freeparams_jexpr_fulltc)::jkes.map(_.freeparams_jexpr_fulltc)), pars),
        jks.freeparams_jstm_fulltc(pars))
    // Rebuilding the loop as one block makes a variable declared in the initializer count as
    // defined for the test, body and updates whenever the block goes through
    // freeparamsblock_jstms_fulltc. For `for (int i = 0; i < n; i++)` the result then holds n but
    // not i.
    case Jkforinit(jkforinit, jkfortest, jkforupdate, jks) =>
      // treated as a block: initializers, tests, body, updates
      val jkstms = jkforinit ::: jkfortest.map(JavaConstrs.mkjkexprstatement) ::: jks::jkforupdate
      JavaConstrs.mkjkblock(jkstms).freeparams_jstm_fulltc(pars)
    // The loop variable declaration is placed before the body in a two-statement block, so the
    // body's uses of it are covered in the same way.
    case Jkenhancedfor(jkenhancedforinit, jks) =>
      JavaConstrs.mkjkblock(List(jkenhancedforinit, jks)).freeparams_jstm_fulltc(pars)
    // A block body is unpacked and each of its statements gets the unchanged pars, so a
    // declaration inside one case does not cover later statements. A body that is not a block is
    // handled as a single statement.
    case Jkswitch(jke, jks) =>
      if(jks.jkblockp) detunion(detdifference(jke.freeparams_jexpr_fulltc, pars),
        detunion_reduce(jks.jkstms.map(sus => sus.freeparams_jstm_fulltc(pars))))
      else  detunion(detdifference(jke.freeparams_jexpr_fulltc, pars),
      jks.freeparams_jstm_fulltc(pars))

    // Labels, break, continue and a bare return contribute no pairs.
    case _: Jkswitchlabel =>
      List[(Jktype, Xov)]()
    case _: Jkbreak =>
      List[(Jktype, Xov)]()
    case _: Jkcontinue =>
      List[(Jktype, Xov)]()
    case Jkreturn =>
      List[(Jktype, Xov)]()
    case Jkreturnexpr(jke) =>
      detdifference(jke.freeparams_jexpr_fulltc, pars)
    case Jkthrow(jke) =>
      detdifference(jke.freeparams_jexpr_fulltc, pars)

    // Each catch body sees pars extended with its own exception parameter, typed by the caught
    // class, so the parameter itself is never reported. The try body and the finally body use pars
    // as given.
    case Jktry(jks1,jkcs,jks2) =>
      val t1 = jks1.freeparams_jstm_fulltc(pars)
      val t2 = jks2.freeparams_jstm_fulltc(pars)
      detunion(t1, detunion_reduce(t2::jkcs.map(c =>
        c.jkstm.freeparams_jstm_fulltc(adjoin((mkjkclasstype(c.jkclassname),c.jkxov),pars)))))

    // Same rule as for try: each catch parameter is added to pars before its body is evaluated.
    case Jkcatches(jkcs) =>
      detunion_reduce(
        jkcs.map(c =>
          c.jkstm.freeparams_jstm_fulltc(adjoin((mkjkclasstype(c.jkclassname),c.jkxov),pars))))
    // The static, endstatic and target marker statements contribute no pairs.
    case _: Jkstatic =>
      List[(Jktype, Xov)]()
    case _: Jkendstatic =>
      List[(Jktype, Xov)]()
    case _: Jktarget =>
      List[(Jktype, Xov)]()
    // A target expression reports its own jkxov at the given type, unless pars already contain
    // that exact pair.
    case Jktargetexpr(_, jkty) =>
      detdifference(List((jkty,jkxov)), pars)
    case Jkfinally(jks) => jks.freeparams_jstm_fulltc(pars)
    case _: Jkendfinally => List[(Jktype, Xov)]()
    // The lock expression and the synchronized body are reduced and merged like the condition and
    // body of a while loop.
    case Jksyncstatement(jke, jks) =>
      detunion(detdifference(jke.freeparams_jexpr_fulltc, pars),
        jks.freeparams_jstm_fulltc(pars))
  }

  // an expression statement must not consist of an expression that is not a legal Java statement expression
  def xtratc_jkstm:Boolean =
    // Only expression statements are restricted; every other statement passes.
    if (jkexprstatementp) {
      val jke = jkexpr
      // Any of the listed expression kinds throws. Assignments, increments, method and constructor
      // calls and new expressions are absent from the list and pass. For example, `a + b;` is a
      // Jkbinaryexpr and is rejected, while `a = b;` is accepted.
      if (jke.jkliteralexprp || jke.jkunaryexprp || jke.jkprimcastp ||
        jke.jkrefcastp || jke.jkinstanceexprp || jke.jkcondexprp || jke.jkcondbinexprp ||
        jke.jkbinaryexprp || jke.jkexbinexprp || jke.jklocvaraccessp ||
        jke.jksfieldaccessp || jke.jksifieldaccessp || jke.jkqualifiedthisp ||
        jke.jkfieldaccessp || jke.jkarrayaccessp  || jke.jknewarrayexprp ||
        jke.jkvarinitarrayp)

        // Failure is reported only by this exception, so the method never returns false.
        kivthrow(lformat("xtratc-jkstm: The ExpressionStatement contains an expression that is not legal in Java:~%~A", jke))
      else true
    }
    else true

}

/**
 * Helper functions shared by the statement trait and the declaration-list trait.
 */
object fulltc {

  /**
   * Every statement is evaluated against an empty pars and the results are merged. Declarations in
   * one statement therefore do not hide uses in another, and fulltc_jkstm relies on this in its
   * block check.
   */
  def freeparams_jstms (ss : List[Jkstatement]) =
    detunion_reduce(for(s<-ss) yield s.freeparams_jstm_fulltc(List()))

  /**
   * Processes statements from left to right. A local variable declaration contributes only those
   * pairs of its initializer that are not already in pars, and it adds its own (type, variable)
   * pair to pars for the rest of the list. For `int x = y; z = x;` with empty pars, the result
   * holds y and z but not x.
   */
  def freeparamsblock_jstms_fulltc (ss : List[Jkstatement], pars : List[(Jktype,Xov)]) : List[(Jktype, Xov)] =
    if(ss.isEmpty) List()
    else if(ss.head.jklocvardeclstmp)
    // a declaration defines exactly one parameter for the following statements
      detunion(detdifference(ss.head.jkexpr.freeparams_jexpr_fulltc, pars),
        freeparamsblock_jstms_fulltc(ss.tail,
          adjoin((ss.head.jklocvardecltype, ss.head.jkxov),pars)))

    else detunion(ss.head.freeparams_jstm_fulltc(pars), freeparamsblock_jstms_fulltc (ss.tail, pars))

  /**
   * Returns true when no variable occurs with two different raw types. For
   * [(int,x),(int,x),(long,y)], the duplicates collapse to [(int,x),(long,y)], the variables
   * become [x,y], and the result is true. For [(int,x),(String,x)], the variables become [x,x] and
   * the result is false.
   */
  def freeparams_disjoint (pars : List[(Jktype, Xov)]) : Boolean = {
    // only the raw types of the parameters are compared
    val pars1 = pars.map(x => (javafct.raw_type(x._1.expr), x._2))

    // identical duplicates are allowed, only the same variable with different types is an error
    val pars2 = remove_duplicates(pars1)

    // Only the variables are kept here, so any variable that survived deduplication twice must
    // have had two distinct raw types.
    val pars0 = snds(pars2)
    val b = has_duplicates(pars0)
    return !b
  }

  def fulltc_class_implements[A,B,C](ints:A, td:B, tds:C) = List[Nothing]()

}

/**
 * Mixed into JktypedeclarationList; every class, field, constructor and method lookup below goes
 * against jktypedeclarationlist.
 */
trait FulltcJktypedeclarationList {
  self: JktypedeclarationList =>

  // we assume ty1, ty2 to be type erasures already.
  def jksubtype_nongeneric(ty1:Expr, ty2:Expr) : Boolean = {
    // s1 and s2 name the constructor symbol at the head of each type term, taken from the applied
    // function when the term is an application. Only mkclasstype and mkarraytype are told apart;
    // everything else falls into the primitive branch.
    val s1 = (if(ty1.app) ty1.fct else ty1).opsym.name
    val s2 = (if(ty2.app) ty2.fct else ty2).opsym.name
    // if ty1, ty2 are equal return true, otherwise check inheritance in type hierarchy
    if(ty1 == ty2) true
    else if(s1 == "mkclasstype")
      // A class type is below another class type when the second class is among the supers
      // returned by jkallsupers for the first, or when convertible_by_boxing_conversion(ty2, ty1)
      // holds, with the arguments in that order. Any array type is below java.lang.Object, and
      // arrays compare by recursion on their element types. An array of int arrays is therefore
      // below an array of Object, because its element, an int array, is below Object.
      s2 == "mkclasstype" && jk.jkallsupers(javafct.classname_of_type_erasure(ty1), jktypedeclarationlist).contains(javafct.classname_of_type_erasure(ty2)) ||
        autoboxing.convertible_by_boxing_conversion(ty2, ty1)
    else if(s1 == "mkarraytype") (s2 == "mkclasstype" && "java.lang.Object" == javafct.jkclassname_name(ty2)) ||
      (s2 == "mkarraytype" && jktypedeclarationlist.jksubtype_nongeneric(ty1.termlist.head, ty2.termlist.head))
    else autoboxing.convertible_by_primitive_and_autoboxing(ty1, ty2)
  }

  //* Java subtyping
  def jksubtype(ty1:Expr, ty2:Expr) : Boolean = {
    val ignore_missing_classesp =  true
    // Both types are erased first, because jksubtype_nongeneric expects erased types. Any
    // Throwable raised by erasure or by a hierarchy lookup, such as a class missing from the list,
    // makes the result true, since ignore_missing_classesp is true.
    try{
      jktypedeclarationlist.jksubtype_nongeneric(javafct.type_erasure(ty1),javafct.type_erasure(ty2))
    }
    catch {case _:Throwable => return ignore_missing_classesp}
  }
  // subtype with void conformance: ty1 and ty2 are types
  def jksubtypeorvoidexpr(ty1:Expr, ty2:Expr) : Boolean = {
    val symbol1 = 'void_type
    // A type headed by 'void_type, which the literal check below requires to be the null object,
    // conforms to any type whose javatype2sortname is "reference". All other pairs fall back to
    // ordinary subtyping.
    if(((if(ty1.app) ty1.fct else ty1).opsym == symbol1) && ty2.javatype2sortname=="reference") true
    else jktypedeclarationlist.jksubtype(ty1, ty2)
  }

  //* same with jktype type as input
  def jksubtypeorvoid(jkty1:Jktype, jkty2:Jktype) : Boolean = jktypedeclarationlist.jksubtypeorvoidexpr(jkty1.expr, jkty2.expr)

  /**
   * The lengths are compared before the pairwise test, so one argument against two formal types
   * yields false without calling forall2.
   */
  def jksubtypesorvoid(jktys1:List[Jktype], jktys2:List[Jktype]) : Boolean =
    jktys1.length == jktys2.length && forall2((x:Jktype, y:Jktype) => jktypedeclarationlist.jksubtypeorvoid(x, y), jktys1, jktys2)

  /**
   * Checks the subexpressions first, then the node's own typing rule. Most failures throw via
   * kivthrow with a message naming the node, while some rules, such as the assignments and
   * Jkvarinitarray, return false instead. Callers must therefore handle both outcomes.
   */
  def fulltc_jkexpr(e:Jkexpression) : Boolean = {
    // Because this flag is true, missing cast and instanceof types are accepted, and field lookups
    // that fail with an exception make the whole method return true.
    val ignore_missing_classesp =  true

    e match {
      case Jkparenthesizedexpr(jkexpr, _) =>
        jktypedeclarationlist.fulltc_jkexpr(jkexpr)
      case Jkliteralexpr(expr, jktype) =>
        // The only literal of void type that is allowed is jk.null_object.
        if(jktype.is_voidtype) {
          if (e != jk.null_object)
            kivthrow(lformat("fulltc-jkexpr: literal ~A has type void, but is not null.", e))
          else true
        }
        else if(jktype.is_referencetype) {
          // A reference-typed literal must be a java.lang.String class type whose term has no
          // variables, so string constants pass and any other reference literal throws. Primitive
          // literals always pass.
          if(jktype.expr.is_class_type && ("java.lang.String" == javafct.jkclassname_name(javafct.javatype_class(jktype.expr))) && (expr.variables.isEmpty)) true
          else kivthrow(lformat("fulltc-jkexpr: literal ~A has illegal reference type ~A.", e, jktype))
        }
        else true
      case Jkunaryexpr(_, jkexpr, _) =>
        jktypedeclarationlist.fulltc_jkexpr(jkexpr)
      case Jkincdecexpr(_, jkexpr, _) =>
        // The field spec's terms are, in order, the class, the field type, and a term whose first
        // subterm's numstring holds the field name. Incrementing the int length field of *Array*
        // yields false.
        jktypedeclarationlist.fulltc_jkexpr(jkexpr) && {
          if(jkexpr.jkfieldaccessp) {
            val fs = jkexpr.jkfieldspec
            val args = fs.termlist
            // the length field of an array must not be modified
            !(args.head == javafct.classname2jk("*Array*") && args(1) == jk.int_jktype.expr
              && ("length" == args(2).termlist.head.numstring))
          }
          else true
        }
      case Jkprimcast(_, jkexpr, _) =>
        jktypedeclarationlist.fulltc_jkexpr(jkexpr)
      case Jkrefcast(jkcasttype, jkexpr, _) =>
        jktypedeclarationlist.fulltc_jkexpr(jkexpr) && {
          // hierarchy.jktypeex tests whether the cast type exists; with the flag set, a missing
          // type still passes.
          if (hierarchy.jktypeex(jkcasttype,jktypedeclarationlist)) true
          else {
            if(!ignore_missing_classesp)
              kivthrow(lformat("fulltc-jkexpr: In refcast: the cast type ~A does not exist in ~A.", jkcasttype, e))
              else true
          }
        }
      // a instanceof A requirement: A must exist.
      case Jkinstanceexpr(jkexpr, jkclasstype, _) =>
        jktypedeclarationlist.fulltc_jkexpr(jkexpr) && {
          if (hierarchy.jktypeex(jkclasstype,jktypedeclarationlist)) true
          else {
            if(!ignore_missing_classesp)
              kivthrow(lformat("fulltc-jkexpr: In instanceof: the tested type ~A doesn not exist in ~A. Existing classes are:~2%~A", jkclasstype, e, javafct.jktdnames(jktypedeclarationlist)))
            else true
          }
        }
      // The result type must equal the type of one branch, and the other branch must conform to
      // it. A String-typed conditional whose second branch is a String and whose third branch is
      // the null literal passes through the void rule.
      case Jkcondexpr(jkexpr1, jkexpr2, jkexpr3, jktype) =>
        jktypedeclarationlist.fulltc_jkexpr(jkexpr1) && jktypedeclarationlist.fulltc_jkexpr(jkexpr2) && jktypedeclarationlist.fulltc_jkexpr(jkexpr3) &&
          ((jktype == jkexpr2.jktype && jktypedeclarationlist.jksubtypeorvoid(jkexpr3.jktype, jktype) ||
            jktype == jkexpr3.jktype && jktypedeclarationlist.jksubtypeorvoid(jkexpr2.jktype, jktype)))

      // this includes also conditional-or and conditional-and expressions
      case Jkcondbinexpr(jkexpr1, _, jkexpr2, _) =>
        jktypedeclarationlist.fulltc_jkexpr(jkexpr1) && jktypedeclarationlist.fulltc_jkexpr(jkexpr2)

      case Jkbinaryexpr(jkexpr1, _, jkexpr2, _) =>
        jktypedeclarationlist.fulltc_jkexpr(jkexpr1) && jktypedeclarationlist.fulltc_jkexpr(jkexpr2)

      case Jkexbinexpr(jkexpr1, _, jkexpr2, _) =>
        jktypedeclarationlist.fulltc_jkexpr(jkexpr1) && jktypedeclarationlist.fulltc_jkexpr(jkexpr2)
      // The variable's type must exist. Unlike the cast check, this throws regardless of
      // ignore_missing_classesp.
      case Jklocvaraccess(_, jktype) =>
        if(!hierarchy.jktypeex(jktype,jktypedeclarationlist))
          kivthrow(lformat("fulltc-jkexpr: In locvaraccess: type ~A of local variable does not exist in expression ~A.", jktype, e))
        else true

      // static field access requirement: the class must have the static field
      case Jksfieldaccess(jkfieldspec, _) =>
        // The class is the head of the field spec, and membership compares whole field specs, so
        // class, type and name must all match. An exception from the lookup, such as an unknown
        // class, returns true from fulltc_jkexpr.
        try {
          if (jktypedeclarationlist.jkallstaticfields(jkfieldspec.termlist.head).map(_.jkfd_fieldspec).contains(jkfieldspec)) true
          else kivthrow(lformat("fulltc-jkexpr: In static field access ~A: is not a static field.", e))
        }
        catch {case _:Throwable => return ignore_missing_classesp}

      // a.f with a Class  requirement: A must have a static field f to be accessed
      case Jksifieldaccess(jkexpr, jkfieldspec, jktype) =>
        // The invoker must type-check and have a class type. That class must be exactly the field
        // spec's class, so an invoker typed by a subclass is rejected. The spec must also be among
        // all static fields of that class.
        if (jktypedeclarationlist.fulltc_jkexpr(jkexpr)) {
          if(javafct.is_classtype(jkexpr.jktype.expr))
            if (javafct.javatype_class(jkexpr.jktype.expr) == jkfieldspec.termlist.head) {
              if (jktypedeclarationlist.jkallstaticfields(jkfieldspec.termlist.head).map(_.jkfd_fieldspec).contains(jkfieldspec)) true
              else kivthrow(lformat("fulltc-jkexpr: field ~A does not occur in the staticfields ~A of class ~A in " +
                "static field access with invoker ~A.", jkfieldspec, jktypedeclarationlist.jkallstaticfields(jkfieldspec.termlist.head), jkfieldspec.termlist.head, e))
            }
            else kivthrow(lformat("fulltc-jkexpr: class ~A of invoker is not equal to class ~A of field spec ~A in " +
              "static field access with invoker ~A.", javafct.javatype_class(jktype.expr), jkfieldspec.termlist.head, jkfieldspec, e))
          else kivthrow(lformat("fulltc-jkexpr: not a class type but ~A in static field access with invoker ~A.", jktype.expr, e))
        }
        else kivthrow(lformat("fulltc-jkexpr: bad invoker in static field access with invoker ~A.", e))
      case _: Jkqualifiedthis => true

      // a.f requirement: A must have field f
      case Jkfieldaccess(jkexpr, jkfieldspec, _) =>
        {

          if (jktypedeclarationlist.fulltc_jkexpr(jkexpr)) {
            // On an array-typed invoker, only the length field recognised by
            // jk.is_array_length_field is allowed.
            if (javafct.is_arraytype(jkexpr.jktype.expr)) {
              if (jk.is_array_length_field(jkfieldspec)) true
              else kivthrow(lformat("fulltc-jkexpr: instance field access is for an array type, but the field is not .length but ~A in ~A.", jkfieldspec, e))
            }
            else {
              // Otherwise the erased invoker type must be a class type; a non-class type throws
              // before any field lookup.
              if(! javafct.type_erasure(jkexpr.jktype.expr).is_class_type)
                kivthrow(lformat("fulltc-jkexpr: type of invoking expression must be either an array or class type, but is ~A in instance field access ~A.", jkexpr.jktype, e))
              // The spec must be among all instance fields of the invoker's class. A lookup that
              // throws, for example for an unknown class, makes the method return true.
              try {
                if (jktypedeclarationlist.all_jkinstfields(javafct.javatype_class(jkexpr.jktype.expr)).map(_.jkfd_fieldspec).contains(jkfieldspec)) true
                else kivthrow(lformat("fulltc-jkexpr: field ~A does not occur in the instfields ~A of class ~A in " +
                  "field access ~A.", jkfieldspec, jktypedeclarationlist.all_jkinstfields(javafct.javatype_class(jkexpr.jktype.expr)),
                  javafct.javatype_class(jkexpr.jktype.expr), e))
              }
              catch {case _:Throwable => return ignore_missing_classesp}  // if the class doesn't exist trivially return ok
            }
          }
          else kivthrow(lformat("fulltc-jkexpr: bad invoker in instance field access ~A.", e))
        }

      // a[e] requirement: a must have an array type
      case Jkarrayaccess(jkexpr1, jkexpr2, jktype) =>
        // The checks run in order: invoker, index, array type, element type. The element type must
        // equal the result type exactly, so an access into an int array that is typed long throws.
        if (!jktypedeclarationlist.fulltc_jkexpr(jkexpr1))
          kivthrow(lformat("fulltc-jkexpr: array access: invoking expression ~A is bad in ~A.", jkexpr1, e))
        else if (!jktypedeclarationlist.fulltc_jkexpr(jkexpr2))
          kivthrow(lformat("fulltc-jkexpr: array access: array index ~A is bad in ~A.", jkexpr2, e))
        else if (!javafct.is_arraytype(jkexpr1.jktype.expr))
          kivthrow(lformat("fulltc-jkexpr: array access: invoking expression ~A is not an array type but ~A in ~A.", jkexpr1, jkexpr1.jktype, e))
        else if (javafct.arraytype_elemtype(jkexpr1.jktype.expr) == jktype.expr)
          true
        else kivthrow(lformat("fulltc-jkexpr: array access: element type ~A does not match array type ~A in ~A.",
          javafct.arraytype_elemtype((jkexpr1.jktype).expr), jktype.expr, e))

      // local var assignment
      case Jklocvarassign(_, jkexpr, jktype) =>
        // Each part returns false instead of throwing; the right-hand side only has to conform to
        // the variable type, so null can be assigned to a reference variable.
        jktypedeclarationlist.fulltc_jkexpr(jkexpr) && hierarchy.jktypeex(jktype, jktypedeclarationlist) &&
          // conforming types
          jktypedeclarationlist.jksubtypeorvoid(jkexpr.jktype, jktype)

      // Looks the field up in jkstaticfields of the spec's class, not in jkallstaticfields as
      // static access does. The value must conform to the declared assignment type.
      case Jksfieldassign(jkfieldspec, jkexpr, jktype) =>
        jktypedeclarationlist.fulltc_jkexpr(jkexpr) && jktypedeclarationlist.jkstaticfields(jkfieldspec.termlist.head).map(_.jkfd_fieldspec).contains(jkfieldspec) &&
          // conforming types
          jktypedeclarationlist.jksubtypeorvoid(jkexpr.jktype, jktype)

      // Returns false at the first failing check. The invoker's class must equal the field spec's
      // class before the static-field lookup is tried.
      case Jksifieldassign(jkexpr1, jkfieldspec, jkexpr2, jktype) =>
        if (!jktypedeclarationlist.fulltc_jkexpr(jkexpr1) || !jktypedeclarationlist.fulltc_jkexpr(jkexpr2)) false
        else if (!(javafct.javatype_class(jkexpr1.jktype.expr) == jkfieldspec.termlist.head))
          false
        else if (!jktypedeclarationlist.jkstaticfields(jkfieldspec.termlist.head).map(_.jkfd_fieldspec).contains(jkfieldspec)) false
        // conforming types
        else if (!jktypedeclarationlist.jksubtypeorvoid(jkexpr2.jktype, jktype)) false
        else true

      // The field type stored in the spec must equal the result type, and the value only has to
      // conform to it. Fields are taken from jkinstfields of the spec's class.
      case Jkfieldassign(jkexpr1, jkfieldspec, jkexpr2, jktype) =>
        jktypedeclarationlist.fulltc_jkexpr(jkexpr1) && jktypedeclarationlist.fulltc_jkexpr(jkexpr2) &&
          jktypedeclarationlist.jkinstfields(jkfieldspec.termlist.head).map(_.jkfd_fieldspec).contains(jkfieldspec) &&
          // conforming types
          jkfieldspec.termlist(1) == jktype.expr &&
          jktypedeclarationlist.jksubtypeorvoid(jkexpr2.jktype, jktype)

      // The element type must equal the result type exactly, while the right-hand side only has to
      // conform to the element type. Through the void rule, null can therefore be stored in an
      // array of references.
      case Jkarrayassign(jkexpr1, jkexpr2, jkexpr3, jktype) =>
        if (!jktypedeclarationlist.fulltc_jkexpr(jkexpr1) || !jktypedeclarationlist.fulltc_jkexpr(jkexpr2) || !jktypedeclarationlist.fulltc_jkexpr(jkexpr3))
          kivthrow(lformat("fulltc-jkexpr: array assign: one expression is bad in ~A.", e))
        else if (!javafct.is_arraytype(jkexpr1.jktype.expr))
          kivthrow(lformat("fulltc-jkexpr: array assign: not an array type but ~A in ~A.", jkexpr1.jktype, e))
        else if (!(javafct.arraytype_elemtype(jkexpr1.jktype.expr) == jktype.expr))
          kivthrow(lformat("fulltc-jkexpr: array assign: element type ~A does not match result type ~A in ~A.",
            javafct.arraytype_elemtype(jkexpr1.jktype.expr), jktype.expr, e))
        else if (!jktypedeclarationlist.jksubtypeorvoidexpr(jkexpr3.jktype.expr, javafct.arraytype_elemtype(jkexpr1.jktype.expr)))
          kivthrow(lformat("fulltc-jkexpr: array assign: type ~A of right hand side is not a subtype of the array element type ~A in ~A."
            , jkexpr3.jktype, javafct.arraytype_elemtype(jkexpr1.jktype.expr), e))
        else true

      // Both operands must type-check, and the int length field of *Array* may not be the target;
      // this mirrors the increment rule above.
      case Jkcompassign(jkexpr1, _, jkexpr2, _) =>
        if (jktypedeclarationlist.fulltc_jkexpr(jkexpr1) && jktypedeclarationlist.fulltc_jkexpr(jkexpr2)) {
          if (jkexpr1.jkfieldaccessp) {
            val fs = jkexpr1.jkfieldspec
            val args = fs.termlist
            // the length field of an array must not be modified
            !(args.head == javafct.classname2jk("*Array*") && args(1) == jk.int_jktype.expr
              && ("length" == args(2).termlist.head.numstring))
          }
          else true
        }
        else false

      // The checks run in order: arguments, result type kind, class name match, constructor
      // existence, argument conformance. The first failing check throws.
      case Jknewexpr(jkclassname, jkexprs, jktypes, jktype) =>
        if (!jkexprs.forall(x => jktypedeclarationlist.fulltc_jkexpr(x)))
          kivthrow(lformat("fulltc-jkexpr: new class: one of the arguments is bad in ~A.", e))
        else if (!javafct.is_classorparamtype(jktype.expr))
          kivthrow(lformat("fulltc-jkexpr: new class: result type is neither a class nor a parameterized type, but ~A in ~A.", jktype, e))
        else if (!(jkclassname == javafct.javatype_class(jktype.expr) || jkclassname == jktype.expr))
          kivthrow(lformat("fulltc-jkexpr: new class: classname ~A and result type ~A do not match in ~A."
            , jkclassname, javafct.javatype_class(jktype.expr), e))
        else if (!jktypedeclarationlist.hasimplementedconstr(jkclassname,jktypes))
          kivthrow(lformat("fulltc-jkexpr: new class: no matching constructor with signature ~A(~{~A~^, ~}) found in ~A.", jkclassname, jktypes, e))
        else if (!jktypedeclarationlist.jksubtypesorvoid(for(je<-jkexprs) yield je.jktype, jktypes))
          kivthrow(lformat("fulltc-jkexpr: new class: argument types ~A are not subtypes of signature types ~A in ~A.", for(je<-jkexprs) yield je.jktype, jktypes, e))
        else true

      case _: Jklocalnewexpr =>
        println(lformat("fulltc-jkexpr: local new expr not yet implemented."))
        true

      case _: Jkanonnewexpr =>
        println(lformat("fulltc-jkexpr: anon new expr not yet implemented."))
        true

      case _: Jkqualifiednewexpr =>
        true // no test at the moment

      case _: Jkqualifiedlocalnewexpr =>
        println(lformat("fulltc-jkexpr: qualified local new not yet implemented."))
        true

      case _: Jkqualifiedanonnewexpr =>
        println(lformat("fulltc-jkexpr: qualified anon new not yet implemented."))
        true

      // All dimension expressions must type-check. The result must be an array type whose dims
      // equal the class type's dims plus jdims plus the number of dimension expressions. Element
      // types must match, and the class type must exist.
      case Jknewarrayexpr(jkclasstype, jkexprs, jdims, jktype) =>
        {
          if (jkexprs.forall(x => jktypedeclarationlist.fulltc_jkexpr(x)) &&
            javafct.is_arraytype(jktype.expr) && {
              // A two-dimensional result built from a zero-dimensional class type with one
              // dimension expression needs jdims = 1, since 2 = 0 + 1 + 1. A mismatch throws here
              // rather than making the conjunction false.
              if (javafct.jtdims(jktype.expr) != javafct.jtdims(jkclasstype.expr) + (jdims + jkexprs.length))
                kivthrow(lformat("fulltc-jkexpr: jkNewArrayExpr: dimensions do not match: ~A = ~A + ~A + ~A should hold.",
                  javafct.jtdims(jktype.expr), javafct.jtdims(jkclasstype.expr), jdims, jkexprs.length))
              true
            } &&
            jdims >= 0 &&
            javafct.jtelemtype(jkclasstype.expr) == javafct.jtelemtype(jktype.expr) && hierarchy.jktypeex(jkclasstype,jktypedeclarationlist)  )
            true
          else kivthrow(lformat("fulltc-jkexpr: jkNewArrayExpr: failed."))
        }

      // Returns false rather than throwing. Every initializer element must conform to the array's
      // element type.
      case Jkvarinitarray(jkexprs, jktype) =>
        jkexprs.forall(x => jktypedeclarationlist.fulltc_jkexpr(x)) &&
          javafct.is_arraytype(jktype.expr) && hierarchy.jktypeex(jktype,jktypedeclarationlist) &&
          jkexprs.forall((je:Jkexpression) => jktypedeclarationlist.jksubtypeorvoidexpr(je.jktype.expr, javafct.arraytype_elemtype(jktype.expr)))

      // The checks run in order: invoker, arguments, result below the named class, invoker type
      // equal to the result type, constructor existence, and argument conformance.
      case Jkconstrcall(jkexpr, jkclassname, jkexprs, jktypes, jktype) =>
        if(!jktypedeclarationlist.fulltc_jkexpr(jkexpr)) kivthrow(lformat("fulltc-jkexpr: failed for constructor call ~A: invoker ~A is bad.", e, jkexpr))
        else if (!jkexprs.forall(x => jktypedeclarationlist.fulltc_jkexpr(x)))
          kivthrow(lformat("fulltc-jkexpr: failed for constructor call ~A: arguments ~A are bad.", e, jkexprs))
        else if (!jktypedeclarationlist.jksubtype(jktype.expr, mkjkclasstype(jkclassname).expr))
          kivthrow(lformat("fulltc-jkexpr: failed for constructor call ~A: result type ~A is not subtype of constructor call class ~A."
            , e, jktype, jkclassname))
        else if (!(jkexpr.jktype == jktype))
          kivthrow(lformat("fulltc-jkexpr: failed for constructor call ~A: type ~A of invoking expression ~A is not equal to result type ~A.", e, jkexpr.jktype, jkexpr, jktype))
        else if (!jktypedeclarationlist.hasimplementedconstr(jkclassname,jktypes))
          kivthrow(lformat("fulltc-jkexpr: failed for constructor call ~A: no implemented constructor in class ~A with argument types ~A found.",
            e, jkclassname, jktypes))
        else
          if (!jktypedeclarationlist.jksubtypesorvoid(for(je<-jkexprs) yield je.jktype, jktypes))
            kivthrow(lformat("fulltc-jkexpr: failed for constructor call ~A: actual argument types ~A are not subtype of formal types ~A.",e, for(je<-jkexprs) yield je.jktype, jktypes))
          else true
      // not checked for now
      case _: Jkqualifiedconstrcall =>
        println(lformat("fulltc-jkexpr: qualified this not yet implemented."))
        true

      case Jkmethodcall(jkexpr, jkstring, jkimode, jkexprs, jktypes, _) =>
        if (! jkexprs.forall(x => jktypedeclarationlist.fulltc_jkexpr(x)))
          kivthrow(lformat("fulltc-jkexpr: failed for method call ~A: arguments are bad.", e))
        else if ("_out" == jkstring)
          true
        else
          if (! jktypedeclarationlist.fulltc_jkexpr(jkexpr))
            kivthrow(lformat("fulltc-jkexpr: failed for method call ~A: invoker is bad.", e))
          else
            if (!jktypedeclarationlist.jksubtypesorvoid(for(je<-jkexprs) yield je.jktype, jktypes))
              kivthrow(lformat("fulltc-jkexpr: failed for method call ~A: argument types ~A are not subtypes of formal types ~A.", e, for(je<-jkexprs) yield je.jktype, jktypes))
            else
              // A call in interface invocation mode is always rejected.
              if (jkimode.jkinterfacemodep)
                kivthrow(lformat("fulltc-jkexpr: failed for method call ~A: has interface mode.",e))
              else
                if (!jktypedeclarationlist.hasimplementedmethod(e))
                  kivthrow(lformat("fulltc-jkexpr: failed for method call ~A: " +
                    "no implemented method declaration found for argument types ~A and invocation mode ~A.", e, jktypes, jkimode))
                else
                  // Virtual and new-virtual calls, and static calls through the null object, need
                  // no class match. Any other mode needs an invoker of class type whose type, or
                  // whose class, equals the class named in the mode.
                  if (jkimode.jkvirtualmodep || jkimode.jknewvirtualmodep || (jkimode.jkstaticmodep && jkexpr == jk.null_object))
                    true
                  else if (!javafct.is_classtype(jkexpr.jktype.expr))
                    kivthrow(lformat("fulltc-jkexpr: failed for method call ~A: class ~A of invoker is not equal to type ~A of invocation mode ~A.",
                      e,jkexpr.jktype, jkimode.jkclassname, jkimode))
                  else
                    // the class name in the invocation mode must be equal to the type of the invoking expression
                    if (!(jkimode.jkclassname == jkexpr.jktype.expr) && !(jkimode.jkclassname == javafct.javatype_class(jkexpr.jktype.expr)))
                      kivthrow(lformat("fulltc-jkexpr: failed for method call ~A: class ~A of invoker is not equal to type ~A of invocation mode ~A.",
                        e,jkexpr.jktype, jkimode.jkclassname, jkimode))
                    else
                      true

    }
  }

  //* Full type checking of a statement
  def fulltc_jkstm(s:Jkstatement) : Boolean = orl ({
     // With this flag true, the existence test for a declared local variable type always succeeds.
     val ignore_missing_classesp =  true
    s match {
      // All statements are checked first. The free parameters of the block are then collected with
      // freeparams_jstms, each statement against empty pars. A variable used as int in one
      // statement and as long in another therefore throws.
      case Jkblock(jkstms) =>
        if(jkstms.forall(x => jktypedeclarationlist.fulltc_jkstm(x))) {
	  if(freeparams_disjoint(freeparams_jstms(jkstms)))
            true
	  else kivthrow(lformat("fulltc-jkstm: jkBlock: freeparams-disjoint test failed for (type x variable)* - the same variable should not occur with different types:~%~A", freeparams_jstms(jkstms)))
        }
        else false
      // The checks run in order: initializer, conformance of its type to the declared type, and
      // existence of the declared type.
      case Jklocvardeclstm(_, jklocvardecltype_P, _, jkexpr) =>
	if(!jktypedeclarationlist.fulltc_jkexpr(jkexpr)) kivthrow(lformat("fulltc-jkstm: failed for locvardeclstm: expression is bad in ~A.",s))
	else if(!jktypedeclarationlist.jksubtypeorvoid(jkexpr.jktype, jklocvardecltype_P)) kivthrow(lformat("fulltc-jkstm: failed for locvardeclstm: type ~A of expression is not subtype of locvardecltype ~A in ~A.", jkexpr.jktype, jklocvardecltype_P, s))
	else
	// Because ignore_missing_classesp is true, this branch always yields true.
	if(hierarchy.jktypeex(jklocvardecltype_P,jktypedeclarationlist) || ignore_missing_classesp)  true
	else kivthrow(lformat("fulltc-jkstm: failed for locvardeclstm: result type ~A does not exist!", jklocvardecltype_P))
      case _:Jklocalclassstm => true

      case Jkexprstatement(jkf) =>
        jktypedeclarationlist.fulltc_jkexpr(jkf)

      case Jkif(fun, jks1, jks2) =>
        jktypedeclarationlist.fulltc_jkexpr(fun) && jktypedeclarationlist.fulltc_jkstm(jks1) && jktypedeclarationlist.fulltc_jkstm(jks2)
      case Jklabel(_, jksp) =>
        jktypedeclarationlist.fulltc_jkstm(jksp)
      case Jkwhile(jke, jks) =>
        jktypedeclarationlist.fulltc_jkexpr(jke) && jktypedeclarationlist.fulltc_jkstm(jks)
      case Jkdo(jks,jke) =>
        jktypedeclarationlist.fulltc_jkexpr(jke) && jktypedeclarationlist.fulltc_jkstm(jks)
      case Jkfor(jke,jkes,jks) =>
        jktypedeclarationlist.fulltc_jkexpr(jke) && jkes.forall(x => jktypedeclarationlist.fulltc_jkexpr(x)) && jktypedeclarationlist.fulltc_jkstm(jks)
      // Initializer and update statements are checked as statements and test expressions as
      // expressions; all parts must pass.
      case Jkforinit(jkforinit,jkfortest,jkforupdate,jks) =>
        jkforinit.forall(x => jktypedeclarationlist.fulltc_jkstm(x)) && jkfortest.forall(x => jktypedeclarationlist.fulltc_jkexpr(x)) &&
          jkforupdate.forall(x => jktypedeclarationlist.fulltc_jkstm(x)) && jktypedeclarationlist.fulltc_jkstm(jks)
      // The loop variable only has to be a local variable declaration; it is not passed to
      // fulltc_jkstm, and only the body is checked.
      case Jkenhancedfor(jkenhancedforinit, jks) =>
        jkenhancedforinit.jklocvardeclstmp && jktypedeclarationlist.fulltc_jkstm(jks)
      case Jkswitch(fun, jks) =>
        jktypedeclarationlist.fulltc_jkexpr(fun) && jktypedeclarationlist.fulltc_jkstm(jks)
      case _:Jkswitchlabel => true
      case _:Jkbreak => true
      case _:Jkcontinue => true
      case Jkreturn => true
      case Jkreturnexpr(jke) =>
        jktypedeclarationlist.fulltc_jkexpr(jke)

      // The thrown expression must type-check, and its type must be a subtype of
      // java.lang.Throwable. A bad expression returns false, while a wrong type throws.
      case Jkthrow(jke) =>
        // the static type of the thrown expression must conform to java.lang.Throwable
        if (jktypedeclarationlist.fulltc_jkexpr(jke)) {
          if (jktypedeclarationlist.jksubtype(jke.jktype.expr, mkjkclasstype((javafct.classname2jk("java.lang.Throwable"))).expr)) true
          else kivthrow(lformat("type ~A of thrown expression ~A is not a subtype of java.lang.Throwable in ~A.", jke.jktype, jke, s))
        } else false
      // Each catch clause needs a good body, a caught class below java.lang.Throwable, and
      // disjoint free parameters for the catch parameter together with its body. A body that reads
      // a local e typed int next to a parameter e of class type fails.
      case Jktry(jks1, jkcs, jks2) =>
        if(!jktypedeclarationlist.fulltc_jkstm(jks1)) kivthrow(lformat("fulltc-jkstm: try block is bad."))
        else if(!jkcs.forall((jkcatch:Jkcatch) =>
          if (jktypedeclarationlist.fulltc_jkstm(jkcatch.jkstm)) {
            if (jktypedeclarationlist.jksubtype(mkjkclasstype(jkcatch.jkclassname).expr, mkjkclasstype(javafct.classname2jk("java.lang.Throwable")).expr)) {
              if (freeparams_disjoint(adjoin((mkjkclasstype(jkcatch.jkclassname),jkcatch.jkxov), jkcatch.jkstm.freeparams_jstm_fulltc(List[(Jktype,Xov)]())))) true
              else kivthrow(lformat("fulltc-jkstm: freeparams ~A are not disjoint in catch clause ~A", adjoin((mkjkclasstype(jkcatch.jkclassname),jkcatch.jkxov), jkcatch.jkstm.freeparams_jstm_fulltc(List[(Jktype,Xov)]())),jkcatch))
            }
            else kivthrow(lformat("fulltc-jkstm: catch type ~A is not subtype of java.lang.Throwable",jkcatch.jkclassname))
          }
          else kivthrow(lformat("fulltc-jkstm: catch block is bad in ~A",jkcatch)))) kivthrow(lformat("fulltc-jkstm: catch clauses are bad."))
        else if(!jktypedeclarationlist.fulltc_jkstm(jks2)) kivthrow(lformat("fulltc-jkstm: finally block is bad."))
        else true

      // Catch lists and the static, target and finally marker statements are rejected here;
      // fulltcorcatch_jkstm is the entry point that accepts them.
      case _:Jkcatches => false

      case _:Jkstatic => false
      case _:Jkendstatic => false
      case _:Jktarget => false
      case _:Jktargetexpr => false
      case _:Jkfinally => false
      case _:Jkendfinally => false
      // The lock expression and the body must both pass.
      case Jksyncstatement(jke, jkb) =>
        jktypedeclarationlist.fulltc_jkexpr(jke) && jktypedeclarationlist.fulltc_jkstm(jkb)
    }
   },
    kivthrow(lformat("fulltc-jkstm: type check failed for ~A" ,s)))

  // Walks the control structure looking for returns: every returned expression must conform to ty,
  // and a bare return is rejected. Conditions and expression statements are not inspected. A throw
  // statement also passes.
  def fulltcreturn_jkstm(s:Jkstatement, ty:Jktype) : Boolean  = {
    val ignore_missing_classesp =  true
    s match {
      case Jkblock(jkstms) =>
        jkstms.forall((jks:Jkstatement) => jktypedeclarationlist.fulltcreturn_jkstm(jks,ty))
      case _:Jklocvardeclstm => true
      case _:Jklocalclassstm => true
      case _:Jkexprstatement => true
      case Jkif(_,jks1,jks2) =>
        jktypedeclarationlist.fulltcreturn_jkstm(jks1,ty) && jktypedeclarationlist.fulltcreturn_jkstm(jks2,ty)
      case Jklabel(_, jksp) =>
        jktypedeclarationlist.fulltcreturn_jkstm(jksp,ty)
      case Jkwhile(_,jks) =>
        jktypedeclarationlist.fulltcreturn_jkstm(jks,ty)
      case Jkdo(jks,_) =>
        jktypedeclarationlist.fulltcreturn_jkstm(jks,ty)
      case Jkfor(_, _, jks) =>
        jktypedeclarationlist.fulltcreturn_jkstm(jks,ty)
      case Jkforinit(_,_,_,jks) =>
        jktypedeclarationlist.fulltcreturn_jkstm(jks,ty)
      case Jkenhancedfor(_, jks) =>
        jktypedeclarationlist.fulltcreturn_jkstm(jks,ty)
      case Jkswitch(_,jks) =>
        jktypedeclarationlist.fulltcreturn_jkstm(jks,ty)
      case _:Jkswitchlabel => true
      case _:Jkbreak => true
      case _:Jkcontinue => true
      // A bare return is rejected; fulltc_methoddecl calls this only for methods whose type is not
      // void.
      case Jkreturn => false
      case Jkreturnexpr(jke) =>
        // An exception from the subtype test counts as success, because the flag is true. A false
        // result throws below, so this case never returns false.
        val res =
          try {
            jktypedeclarationlist.jksubtypeorvoid(jke.jktype,ty)
          }
          catch { case e:Throwable =>
            if(!ignore_missing_classesp)
              kivrethrow(lformat("fulltcReturn-jkstm: returned type ~A does not match expected type ~A in~%     ~A", jke.jktype, ty, s),e)
            else true
          }
        if (!res)
          kivthrow(lformat("fulltcReturn-jkstm: returned type ~A does not match expected type ~A in~%     ~A"
            , jke.jktype, ty, s))
        res
      case _:Jkthrow =>
        true
      case Jktry(jks1,jkcs,jks2) =>
	       jktypedeclarationlist.fulltcreturn_jkstm(jks1,ty) &&
               jkcs.forall((jkcatch:Jkcatch) => jktypedeclarationlist.fulltcreturn_jkstm(jkcatch.jkstm,ty)) &&
               jktypedeclarationlist.fulltcreturn_jkstm(jks2,ty)
      // Catch lists and marker statements are rejected here, as they are in fulltc_jkstm.
      case _:Jkcatches =>
         false
      case _:Jkstatic => false
      case _:Jkendstatic => false
      case _:Jktarget => false
      case _:Jktargetexpr => false
      case _:Jkfinally => false
      case _:Jkendfinally => false
      case Jksyncstatement(_, jkb) =>
        jktypedeclarationlist.fulltcreturn_jkstm(jkb,ty)
    }
  }

  // Accepts the catch-list and marker statements that fulltc_jkstm rejects, and hands every other
  // statement to fulltc_jkstm.
  def fulltcorcatch_jkstm(s:Jkstatement) : Boolean  =
  s match {
      case Jkcatches(jkcs) =>
        jkcs.forall((jkcatch:Jkcatch) => jktypedeclarationlist.fulltc_jkstm(jkcatch.jkstm))

      // The static and endstatic markers pass when jk.is_jktdnameand holds for the class name and
      // the declaration list.
      case Jkstatic(clname) => jk.is_jktdnameand(clname, jktypedeclarationlist)
      case Jkendstatic(clname) => jk.is_jktdnameand(clname, jktypedeclarationlist)
      case _:Jktarget => true
      case _:Jktargetexpr => true
      case Jkfinally(jkst) => jktypedeclarationlist.fulltc_jkstm(jkst)
      // An endfinally marker passes only when its variable is the noval term of sort javavalue.
      case Jkendfinally(jkxov) => jkxov == jop("noval", List("javavalue"))
      case _ => jktypedeclarationlist.fulltc_jkstm(s)
  }

  // The native check depends on options.java_acceptnativep. The body is checked next, and finally
  // the parameters, this, and the body's free parameters must be disjoint.
  def fulltc_constrdecl(c:Expr, md:Jkmemberdeclaration, options:Options) = {
    val accept_nativep = options.java_acceptnativep
    val pc = javafct.jkclassname_name(c)
    if(!accept_nativep && md.jkcd_modifiers.contains(JavaConstrs.mkjnative)) kivthrow(lformat("fulltc-constrdecl in class ~A: failed for constructor declaration ~A: is declared native.", pc, md.jkcd_name))
    val okp =
      // Any exception from the body check is rethrown with the class name added via kivrethrow.
      try{
        jktypedeclarationlist.fulltc_jkstm(md.jkcd_block)
      }
      catch{ case e:Throwable => kivrethrow(lformat("fulltc-constrdecl failed in class ~A.",pc),e)}
    if(okp) {
      // The disjointness set holds each parameter, the pair of the class type and jk.jkthis, and
      // the body's free parameters computed with empty pars. An int parameter x next to a long
      // local x in the body fails.
      if(freeparams_disjoint(detunion(md.jkcd_params.map(p => (p.jkparamtype,p.jkxov)),
        adjoin((mkjkclasstype(javafct.classname2jk(pc)),jk.jkthis), md.jkcd_block.freeparams_jstm_fulltc(List[(Jktype, Xov)]()))))) true
      else kivthrow(lformat("fulltc-constrdecl in class ~A: failed for constructor declaration ~A: disjoint check failed for ~A."
      , pc, md.jkcd_name, detunion(md.jkcd_params.map(p => (p.jkparamtype, p.jkxov)),
      adjoin((mkjkclasstype(javafct.classname2jk(pc)),jk.jkthis), md.jkcd_block.freeparams_jstm_fulltc(List[(Jktype, Xov)]())))
      ))
    }
    else kivthrow(lformat("fulltc-constrdecl in class ~A: failed for constructor declaration ~A: body is bad.", pc, md.jkcd_name))
  }

  def fulltc_methoddecl[A](c:Expr, md:Jkmemberdeclaration, options:A) = {
    // With accept_nativep fixed to true, native methods pass the check below; the options argument
    // is not read.
    val accept_nativep = true
    val pc = javafct.jkclassname_name(c)
    if(! accept_nativep && md.jkmd_modifiers.contains(JavaConstrs.mkjnative))  kivthrow(lformat("fulltc-methoddecl in class ~A: failed for method declaration ~A: is declared native.", pc, md.jkmd_name))
    val okp =
      try{
        jktypedeclarationlist.fulltc_jkstm(md.jkmd_block)
      }
      catch{case e:Throwable => kivrethrow(lformat("fulltc-methoddecl for method ~A failed in class ~A.",md.jkmd_name,pc),e)}

    if (okp) {
      // Methods with a non-void type must also pass fulltcreturn_jkstm against the declared type.
      if((md.jkmd_type != jk.jkvoid) && !jktypedeclarationlist.fulltcreturn_jkstm(md.jkmd_block,md.jkmd_type))
        kivthrow(lformat("fulltc-methoddecl in class ~A: failed for method declaration ~A: return value is bad.",pc, md.jkmd_name))
      // The same disjointness test as for constructors: parameters, this typed by the class, and
      // the body's free parameters.
      if (freeparams_disjoint(detunion(md.jkmd_params.map(p => (p.jkparamtype,p.jkxov)),
        adjoin((mkjkclasstype((javafct.classname2jk(pc))), jk.jkthis ), md.jkmd_block.freeparams_jstm_fulltc(List[(Jktype,Xov)]()))))) true
      else kivthrow(lformat("fulltc-methoddecl in class ~A: disjoint check failed for method declaration ~A: ~%~A"
      ,pc, md.jkmd_name,
       detunion(md.jkmd_params.map(p => (p.jkparamtype,p.jkxov)), adjoin((mkjkclasstype((javafct.classname2jk(pc))), jk.jkthis ), md.jkmd_block.freeparams_jstm_fulltc(List[(Jktype,Xov)]())))))
    }
    else kivthrow(lformat("fulltc-methoddecl in class ~A: failed for method declaration ~A: failed for body.", pc, md.jkmd_name))
  }

  // Turns a member check into messages: an empty list on success, one message when the check
  // returns false, and the exception text when it throws. Fields and member classes are accepted
  // without checks.
  def fulltc_md(c:Expr, md:Jkmemberdeclaration, options:Options) = {
    val pc = javafct.jkclassname_name(c)
    try {
      val res = md match {
        case _: Jkfielddeclaration => true
        case _: Jkmethoddeclaration => jktypedeclarationlist.fulltc_methoddecl(c, md, options)
        case _: Jkconstructordeclaration => jktypedeclarationlist.fulltc_constrdecl(c, md, options)
        case Jkstaticinitializer(jkstm) => if(jktypedeclarationlist.fulltc_jkstm(jkstm)) true
        else kivthrow(lformat("fulltc-md in class ~A: static initializer ~A is bad.", pc, md))
        case Jkinstanceinitializer(jkstm) => if(jktypedeclarationlist.fulltc_jkstm(jkstm)) true
        else kivthrow(lformat("fulltc-md in class ~A: instance initializer ~A is bad.", pc, md))
        case _: Jkmemberdeclclass => true
      }
      if(res) List[String]()
      else List[String](lformat("fulltc-md: failed in class ~A for member declaration ~A.", pc, md))
    } catch {case e:Throwable => List[String](lformat("~A", e))}
  }

  // Concatenates the messages of all members in list order; an empty result means every member
  // passed.
  def fulltc_mds(c:Expr, mds:List[Jkmemberdeclaration], options:Options) =
    FlatMap((md:Jkmemberdeclaration) => jktypedeclarationlist.fulltc_md(c,md,options), mds)

  // Abstract classes yield no messages. For other classes, each implemented interface is handed to
  // fulltc_class_implements together with all of its supers.
  def fulltcimplements[A](td:Jktypedeclaration, options:A) : List[String] =
      // abstract classes need not implement their interfaces
      if(td.jkclassmodifiers.contains(JavaConstrs.mkjabstract)) List[String]()
      else {
	val imps = td.jkclassimplements
          FlatMap((c:Expr) => fulltc_class_implements(jk.jkallsupers(c, jktypedeclarationlist),
          td, jktypedeclarationlist), imps)
      }

  //* fulltc
  def fulltcclass(c:Expr, mds:List[Jkmemberdeclaration], options:Options) =
    // Class members are checked one by one through fulltc_mds.
    jktypedeclarationlist.fulltc_mds(c,mds,options)

  //* fulltcinterface still use md- functions
  def fulltcinterface(c:Expr, mds:List[Jkmemberdeclaration], options:Options) =
    // Interfaces go through the same member checks as classes.
    jktypedeclarationlist.fulltc_mds(c,mds,options)

  // Concatenates three message lists in order: the optional primtc check, free variables of each
  // declaration, and the per-declaration full check.
  def fulltc_tds(do_primtc_checkp:Boolean, xtra_tds:List[Jktypedeclaration], options:Options) = {
    val errs1=
       if(do_primtc_checkp) {
         // primtc_tds runs only when do_primtc_checkp is set, and a failure gives one message for
         // the whole list.
         if(!jktypedeclarationlist.primtc_tds) List[String]("fulltc-tds: tds are not primtc.")
         else List[String]()
       }
       else List[String]()
    val errs2=
       // Each declaration is wrapped in a one-element list to compute its free variables. A
       // declaration with none throws fail instead of producing a message.
       mapremove((td:Jktypedeclaration) =>  {
          val fre = cvars.mkjktypedeclarations(List(td)).freevars_jktypedecls
          if(fre.isEmpty) throw fail
          else lformat("fulltc-tds: freevars of class ~A are not empty, but contain ~A.", javafct.jktdname(td), fre) },  jktypedeclarationlist)
    // Each declaration is checked against the receiver list plus xtra_tds, so references into the
    // extra declarations can be resolved.
    val errs3 = FlatMap((td:Jktypedeclaration) => {(options.fulltc_td(td, jktypedeclarationlist:::xtra_tds))}, jktypedeclarationlist)
    errs1:::errs2:::errs3
  }

  // Shows all messages under one title, separated by blank lines, and returns true only when there
  // were none.
  def fulltc_main(do_primtc_checkp:Boolean, xtra_tds:List[Jktypedeclaration], options:Options) = {
    val mess = jktypedeclarationlist.fulltc_tds(do_primtc_checkp, xtra_tds, options)
    val okp = mess.isEmpty
    if (!okp)
       show_titled_info("fulltc check", lformat("~{~A~2%~}", mess))
    okp
  }

  // Checks each pair's declaration list with primtc enabled and the receiver list as extra
  // declarations. The first component of each pair is ignored, and forall stops at the first
  // failing list.
  def fulltc_jks[A](jks:List[(A,List[Jktypedeclaration])], options:Options) =
     jks.forall(x => x._2.fulltc_main(true, jktypedeclarationlist, options))

}

/**
 * Mixed into Options to pick the member check that suits each kind of type declaration.
 */
trait FulltcOptions {
  self:Options =>
  import javafct._
  /**
   * Only top-level classes also get the implements check; inner, local and anonymous classes and
   * nested interfaces get member checks only. Any exception becomes a single message.
   */
  def fulltc_td(td:Jktypedeclaration, tds:List[Jktypedeclaration]) =
    try {
      td match {
        case Jkclassdeclaration(_, c, _, _, md) =>
          tds.fulltcclass(c, md, self):::tds.fulltcimplements(td, self)

        case Jkinnerclassdeclaration(_, c, _, _, md) =>
          tds.fulltc_mds(c, md, self)

        case Jklocalclassdeclaration(_, c, _, _, _, md) =>
          tds.fulltc_mds(c, md, self)

        case Jkanonclassdeclaration(_, c, _, _, _, md) =>
          tds.fulltc_mds(c, md, self)

        case Jkinterfacedeclaration(_, c, _, md) =>
          tds.fulltcinterface(c, md, self)

        case Jkinnerinterfacedeclaration(_, c, _, md) =>
          tds.fulltc_mds(c, md, self)

        case Jklocalinterfacedeclaration(_, c, _, _, md) =>
          tds.fulltc_mds(c, md, self)

        // Declarations for which is_junkjktd holds yield no messages, and any other unmatched kind
        // yields one message.
        case _ => if(is_junkjktd(td)) List[String]()
                  else List[String](lformat("fulltc-td: unknown type declaration ~A" , td))
      }
    }
  catch{case e:Throwable => List[String](lformat("~A", e))}
}
