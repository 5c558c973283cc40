/*
 * Computes, over a list of Java type declarations, the visit elements a piece of Java code may
 * reach: classes whose initialization may run and member declarations whose code may run.
 * visits_jkexpr and visits_jkstm walk expressions and statements, and visits_jkmemdecl applies
 * them to member bodies. visits_visitelem expands one element into its direct successors, and
 * visits_rec repeats this on a worklist until nothing new appears. visits_rec skips elements that
 * are already done, so each element appears once in its result.
 */
package kiv.java

import kiv.util.basicfuns._
import kiv.util.primitive._
import kiv.printer.prettyprint._
import javafct._
import JavaConstrs._
import JktypedeclarationList._
import kiv.gui.dialog_fct

trait VisitsJktypedeclarationList { this : JktypedeclarationList =>

  /* computes all visits statements executed during the evaluation of jk-expr.*/
  def visits_jkexpr(jk_expr : Jkexpression) : List[Javavisitelem] =
    // Most cases only union the visits of their subexpressions. Field reads, static field writes,
    // new expressions, constructor calls and method calls also add elements of their own.
    jk_expr match {
      case Jkparenthesizedexpr(expr, _) => jktypedeclarationlist.visits_jkexpr(expr)

      case Jkliteralexpr(_, _) => List()

      case Jkunaryexpr(_, expr, _) => jktypedeclarationlist.visits_jkexpr(expr)

      case Jkincdecexpr(_, expr, _) => jktypedeclarationlist.visits_jkexpr(expr)

      case Jkprimcast(_, expr, _) => jktypedeclarationlist.visits_jkexpr(expr)

      case Jkrefcast(_, expr, _) => jktypedeclarationlist.visits_jkexpr(expr)

      case Jkinstanceexpr(expr, _, _) => jktypedeclarationlist.visits_jkexpr(expr)

      case Jkcondexpr(expr1, expr2, expr3, _) =>
        detunion(jktypedeclarationlist.visits_jkexpr(expr1),(detunion(jktypedeclarationlist.visits_jkexpr(expr2),jktypedeclarationlist.visits_jkexpr(expr3))))

      case Jkcondbinexpr(expr1, _, expr2, _) => detunion(jktypedeclarationlist.visits_jkexpr(expr1), jktypedeclarationlist.visits_jkexpr(expr2))

      case Jkbinaryexpr(expr1, _, expr2, _) => detunion(jktypedeclarationlist.visits_jkexpr(expr1),jktypedeclarationlist.visits_jkexpr(expr2))

      case Jkexbinexpr(expr1, _, expr2, _) => detunion(jktypedeclarationlist.visits_jkexpr(expr1),jktypedeclarationlist.visits_jkexpr(expr2))

      case Jklocvaraccess(_, _) => List()

      // A static field read records the class element, because the read may start that class's
      // initialization, and it also records the field's declaration. If the class or field lookup
      // fails, the orl fallback yields no elements.
      case Jksfieldaccess(fs, _) =>
       orl({val cla = jkfieldspec_class(fs)
            val fd = find((x : Jkmemberdeclaration) => fs == x.jkfd_fieldspec, jktypedeclarationlist.jkstaticfields(cla))
            List(mkjavavisitelemclass(cla),mkjavavisitelemcmemdecl(cla, fd))},
           List())

      // This works like a static read, but the qualifying expression is walked as well.
      case Jksifieldaccess(expr, fs, _) =>
       detunion(jktypedeclarationlist.visits_jkexpr(expr),orl({val cla = jkfieldspec_class(fs)
                                      val fd = find((x : Jkmemberdeclaration) => fs == x.jkfd_fieldspec, jktypedeclarationlist.jkstaticfields(cla))
                                      List(mkjavavisitelemclass(cla),mkjavavisitelemcmemdecl(cla, fd))},
                                     List()))

      case Jkqualifiedthis(_, _, _) => List()

      // An instance field read records only the field declaration and adds no class element. Array
      // length has no declaration, so a synthetic public int field without an initializer is
      // recorded for it; any other lookup failure throws.
      case Jkfieldaccess(expr, fs, _) =>
        detunion(jktypedeclarationlist.visits_jkexpr(expr),
         orl({val cla = jkfieldspec_class(fs)
              val fd = find((x : Jkmemberdeclaration) => fs == x.jkfd_fieldspec, jktypedeclarationlist.jkinstfields(cla))
              List(mkjavavisitelemcmemdecl(cla, fd))},
              if(jk.is_array_length_field(fs))
                List(mkjavavisitelemcmemdecl(jkfieldspec_class(fs),mkjkfielddeclaration(List(mkjpublic),jk.int_jktype, fs, mkjkvarnoinit)))
              else
                kivthrow(lformat("visits-jkexpr: Unexpected failure for field access.")) ))

      
      case Jkarrayaccess(expr1, expr2, _) => detunion(jktypedeclarationlist.visits_jkexpr(expr1),jktypedeclarationlist.visits_jkexpr(expr2))

      case Jklocvarassign(_, expr, _) => jktypedeclarationlist.visits_jkexpr(expr)

      // A static field write records only the class element and leaves out the field declaration.
      case Jksfieldassign(fs, expr, _) =>
        detunion(jktypedeclarationlist.visits_jkexpr(expr),
          orl({val cla = jkfieldspec_class(fs)
               val fd = find((x : Jkmemberdeclaration) => fs == x.jkfd_fieldspec, jktypedeclarationlist.jkstaticfields(cla))
               List(mkjavavisitelemclass(cla))},
               List()))

      case Jksifieldassign(expr1, fs, expr2, _) =>
        detunion(detunion(jktypedeclarationlist.visits_jkexpr(expr1),jktypedeclarationlist.visits_jkexpr(expr2)),
              orl({val cla = jkfieldspec_class(fs)
                   val fd = find((x : Jkmemberdeclaration) => fs == x.jkfd_fieldspec, jktypedeclarationlist.jkstaticfields(cla))
                   List(mkjavavisitelemclass(cla))},
                   List()))

      // A write to an object's field adds nothing beyond the visits of its two subexpressions.
      case Jkfieldassign(expr1, _, expr2, _) => detunion(jktypedeclarationlist.visits_jkexpr(expr1),jktypedeclarationlist.visits_jkexpr(expr2))

      case Jkarrayassign(expr1, expr2, expr3, _) =>
       detunion(jktypedeclarationlist.visits_jkexpr(expr1),detunion(jktypedeclarationlist.visits_jkexpr(expr2),jktypedeclarationlist.visits_jkexpr(expr3)))

      case Jkcompassign(expr1, _, expr2, _) => detunion(jktypedeclarationlist.visits_jkexpr(expr1),jktypedeclarationlist.visits_jkexpr(expr2))

      // The constructor is looked up by the expression's parameter types, and a failed lookup
      // throws, also for predefined classes. The class element is added only for classes that are
      // not predefined, while the constructor element is added in every case.
      case Jknewexpr(cla, exprs, _, _) =>
       val prep = jk.is_predefined_jkclass(cla)
       val met = jk_expr.jktypes
       val md = orl(jktypedeclarationlist.get_jkconstrdecl(cla, met),
                    kivthrow(lformat("visits-jkexpr: Unexpected failure for new expr.")))
       detunion(mk_union(exprs.map(e => jktypedeclarationlist.visits_jkexpr(e))),(if(prep) List() else List(mkjavavisitelemclass(cla))):::List(mkjavavisitelemcmemdecl(cla, md)))

      // Local, anonymous and qualified creation forms, and the qualified constructor call further
      // down, only show a warning and contribute nothing.
      case Jklocalnewexpr(_, _, _, _, _, _) =>
        dialog_fct.warn("visit-jkexpr: Not yet implemented for localNewExpr. Returning nil.")
        List()

      case Jkanonnewexpr(_, _, _, _, _, _) =>
        dialog_fct.warn("visit-jkexpr: Not yet implemented for localNewExpr. Returning nil.")
        List()

      case Jkqualifiednewexpr(_, _, _, _, _) =>
        dialog_fct.warn("visit-jkexpr: Not yet implemented for localNewExpr. Returning nil.")
        List()

      case Jkqualifiedlocalnewexpr(_, _, _, _, _, _, _) =>
        dialog_fct.warn("visit-jkexpr: Not yet implemented for localNewExpr. Returning nil.")
        List()

      case Jkqualifiedanonnewexpr(_, _, _, _, _, _, _) =>
        dialog_fct.warn("visit-jkexpr: Not yet implemented for localNewExpr. Returning nil.")
        List()

      case Jknewarrayexpr(_, exprs, _, _) => mk_union(exprs.map(e => jktypedeclarationlist.visits_jkexpr(e)))

      case Jkvarinitarray(exprs, _) => mk_union(exprs.map(e => jktypedeclarationlist.visits_jkexpr(e)))

      // An explicit constructor call walks the expression from jkexpr and the arguments. It then
      // adds the constructor declaration but no class element.
      case Jkconstrcall(_, cla, exprs, _, _) =>
        val met = jk_expr.jktypes
        val md = orl(jktypedeclarationlist.get_jkconstrdecl(cla, met),
                     kivthrow(lformat("visits-jkexpr: Unexpected failure for constr call.")))
        detunion(detunion(jktypedeclarationlist.visits_jkexpr(jk_expr.jkexpr),mk_union(exprs.map(e => jktypedeclarationlist.visits_jkexpr(e)))),
                 List(mkjavavisitelemcmemdecl(cla, md)))

      case Jkqualifiedconstrcall(_, _, _, _, _, _, _, _, _) =>
        dialog_fct.warn("visit-jkexpr: Not yet implemented for localNewExpr. Returning nil.")
        List()



      // The receiver and the arguments are walked first; visits_method then resolves the call
      // itself against this declaration list.
      case Jkmethodcall(_, _, _, exprs, _, _) =>
        val ves1 = detunion(jktypedeclarationlist.visits_jkexpr(jk_expr.jkexpr),mk_union(exprs.map(e => jktypedeclarationlist.visits_jkexpr(e))))
        val ves2 = jk_expr.visits_method(this.jktypedeclarationlist)
        detunion(ves1,ves2)
  }

  /**
   * Statements union the visits of their parts, and only Jkstatic adds an element directly. A
   * statement kind not listed throws.
   */
  def visits_jkstm(jk_stm : Jkstatement) : List[Javavisitelem] =
    jk_stm match {
      case Jkblock(stms) => mk_union(stms.map(s => jktypedeclarationlist.visits_jkstm(s)))
      case Jklocvardeclstm(_, _, _, e) => jktypedeclarationlist.visits_jkexpr(e)
      case Jklocalclassstm(lcd) => List()
      case Jkexprstatement(e) => jktypedeclarationlist.visits_jkexpr(e)
      case Jkif(e, s1, s2) => detunion(jktypedeclarationlist.visits_jkexpr(e),detunion(jktypedeclarationlist.visits_jkstm(s1),jktypedeclarationlist.visits_jkstm(s2)))
      case Jklabel(_, _) => List()
      case Jkwhile(e, s) => detunion(jktypedeclarationlist.visits_jkexpr(e),jktypedeclarationlist.visits_jkstm(s))
      case Jkdo(s, e) => detunion(jktypedeclarationlist.visits_jkexpr(e),jktypedeclarationlist.visits_jkstm(s))
      // A plain for walks its body and all of its expressions. Jkforinit walks both statement
      // lists, the body and the test expressions.
      case Jkfor(e, es, s) => mk_union(jktypedeclarationlist.visits_jkstm(s) :: (e::es).map(s => jktypedeclarationlist.visits_jkexpr(s)))
      case Jkforinit(stms1, etest, stms2, stm) =>
        mk_union((stms1:::stms2).map(s => jktypedeclarationlist.visits_jkstm(s)):::List(jktypedeclarationlist.visits_jkstm(stm)):::etest.map(s => jktypedeclarationlist.visits_jkexpr(s)))
      case Jkswitch(e, s) => detunion(jktypedeclarationlist.visits_jkexpr(e),jktypedeclarationlist.visits_jkstm(s))
      case Jkswitchlabel(es) => mk_union(es.map(s => jktypedeclarationlist.visits_jkexpr(s)))
      case Jkbreak(s) => List()
      case Jkcontinue(s) => List() //analogous to break
      case Jkreturn => List()
      case Jkreturnexpr(e) => jktypedeclarationlist.visits_jkexpr(e)
      case Jkthrow(e) => jktypedeclarationlist.visits_jkexpr(e)
      // A try covers its block, its finally part and every catch body, since any of them may run.
      case Jktry(s1, catches, s2) =>
        detunion(detunion(jktypedeclarationlist.visits_jkstm(s1),jktypedeclarationlist.visits_jkstm(s2)),mk_union(catches.map((x : Jkcatch)  => jktypedeclarationlist.visits_jkstm(x.jkstm))))
      case Jkcatches(catches) => mk_union(catches.map((x : Jkcatch)  => jktypedeclarationlist.visits_jkstm(x.jkstm)))
      // Jkstatic marks a point where class initialization happens and yields the class element
      // unless the class is predefined. The end marker and the target markers yield nothing.
      case Jkstatic(cla) => if(jk.is_predefined_jkclass(cla)) List() else List(mkjavavisitelemclass(cla))
      case Jkendstatic(_cla) => List()
      case Jktarget(_s) => List()
      case Jktargetexpr(_s, _e) => List()
      case Jkfinally(s) => jktypedeclarationlist.visits_jkstm(s)
      case Jkendfinally(s) => List()
      case Jksyncstatement(_e, s) => jktypedeclarationlist.visits_jkstm(s)
      case _ => kivthrow(lformat("visits-jkstm: unknown statement ~A", jk_stm))
  }

  /**
   * A field declaration contributes its initializer only when that initializer is an expression.
   * Abstract or native methods and constructors have no body to walk. A constructor also adds
   * jkinstfieldsandclass for its own class, and instance initializers and member classes end in
   * the empty list.
   */
  def  visits_jkmemdecl(jk_md : Jkmemberdeclaration) : List[Javavisitelem] =
    if(jk_md.jkfielddeclarationp)
      if(jk_md.jkfd_init.jkvarinitexprp)
        jktypedeclarationlist.visits_jkexpr(jk_md.jkfd_init.jkexpr)
      else
        List()
    else
    if(jk_md.jkmethoddeclarationp)
      if(!(jk_md.jkmd_modifiers.contains(mkjabstract) || jk_md.jkmd_modifiers.contains(mkjnative)))
        jktypedeclarationlist.visits_jkstm(jk_md.jkmd_block)
      else
        List()
    else
      if(jk_md.jkconstructordeclarationp)
        if(!(jk_md.jkcd_modifiers.contains(mkjabstract) || jk_md.jkcd_modifiers.contains(mkjnative)))
          detunion(jktypedeclarationlist.jkinstfieldsandclass(classname2jk(jk_md.jkcd_name)),
                   jktypedeclarationlist.visits_jkstm(jk_md.jkcd_block))
        else
          List()
      else
       if(jk_md.jkstaticinitializerp)
         jktypedeclarationlist.visits_jkstm(jk_md.jkstaticinitializer)
       else
           List()

  def  visits_jkmemdecls(jk_memdecls : List[Jkmemberdeclaration]) : List[Javavisitelem] =
      mk_union(jk_memdecls.map(md => jktypedeclarationlist.visits_jkmemdecl(md)))


   // Class kinds walk the class body, interface kinds walk the interface body, and any other kind
   // yields nothing.
   def visits_jktd(jk_td : Jktypedeclaration) : List[Javavisitelem] =
       if(jk_td.jkclassdeclarationp)
        jktypedeclarationlist.visits_jkmemdecls(jk_td.jkclassbody)
       else if(jk_td.jkinnerclassdeclarationp)
        jktypedeclarationlist.visits_jkmemdecls(jk_td.jkclassbody)
       else if(jk_td.jklocalclassdeclarationp)
        jktypedeclarationlist.visits_jkmemdecls(jk_td.jkclassbody)
       else if(jk_td.jkanonclassdeclarationp)
        jktypedeclarationlist.visits_jkmemdecls(jk_td.jkclassbody)
       else if(jk_td.jkinterfacedeclarationp)
        jktypedeclarationlist.visits_jkmemdecls(jk_td.jkinterfacebody)
       else if(jk_td.jkinnerinterfacedeclarationp)
        jktypedeclarationlist.visits_jkmemdecls(jk_td.jkinterfacebody)
       else if(jk_td.jklocalinterfacedeclarationp)
        jktypedeclarationlist.visits_jkmemdecls(jk_td.jkinterfacebody)
       else
        List()

    // Joins the per-declaration lists with mk_append instead of a union.
    def  visits_jktds : List[Javavisitelem] = mk_append(jktypedeclarationlist.map(td => jktypedeclarationlist.visits_jktd(td)))

   /* a class element yields its superclass (unless predefined) and its class and static initializers;
      a member element yields the visits of the member declaration */
   def visits_visitelem(ve : Javavisitelem) : List[Javavisitelem] =
     // For a class element, an interface or a class whose first supertype is predefined yields
     // only getclassandstatinits of that class. Any other class also gets its first supertype's
     // class element prepended, so the superclass's initialization is reached as well. A class
     // that is not found gives the empty orl fallback, and for a class declaration
     // jkclasssupers.head needs at least one supertype.
     if(ve.javavisitelemclassp)
     orl({val aclass = ve.javavisitelemclass
          val td = jk.get_jkclass_fail(aclass, jktypedeclarationlist)
          if(td.jkinterfacedeclarationp) jktypedeclarationlist.getclassandstatinits(aclass)
          else if(td.jkclassdeclarationp && jk.is_predefined_jkclass(td.jkclasssupers.head)) jktypedeclarationlist.getclassandstatinits(aclass)
          else
            if (!td.jkclassdeclarationp)
              kivthrow("visits-visitelem: unexpected type declaration.")
            else
              mkjavavisitelemclass(td.jkclasssupers.head)::jktypedeclarationlist.getclassandstatinits(aclass)}, List())
          else
             {val md = ve.javavisitelemmemdecl
            // A member element expands to the visits of the member's own code.
            jktypedeclarationlist.visits_jkmemdecl(md)}

   /* worklist iteration: classes already initialized are marked done without being visited */
   def visits_rec(todo : List[Javavisitelem], done : List[Javavisitelem], initialized_classes : List[Javavisitelem]) : List[Javavisitelem] =
    if(todo.isEmpty) done
    else
    if(done.contains(todo.head)) jktypedeclarationlist.visits_rec(todo.tail, done, initialized_classes)
    else
    if(todo.head.javavisitelemclassp)
    // A class listed in initialized_classes moves to done without being expanded, so its
    // superclass and initializers are not reached through it.
    if(initialized_classes.contains(todo.head)) jktypedeclarationlist.visits_rec(todo.tail,todo.head::done,initialized_classes)
      else
       jktypedeclarationlist.visits_rec(detunion(jktypedeclarationlist.visits_visitelem(todo.head),todo.tail),todo.head::done, initialized_classes)
    else
       jktypedeclarationlist.visits_rec(detunion(jktypedeclarationlist.visits_visitelem(todo.head),todo.tail),todo.head::done, initialized_classes)

  /**
   * Starts with an empty done list; initialized_classes lists the class elements whose
   * initialization counts as already finished.
   */
  def  visits_loop(todo : List[Javavisitelem], initialized_classes : List[Javavisitelem]) : List[Javavisitelem] =
     jktypedeclarationlist.visits_rec(todo, List(), initialized_classes)

}
