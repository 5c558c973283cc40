/*
 * Computes the variables of a QVT expression tree by recursive descent. Each expression case
 * gathers its sub-expressions' qvtvrs, its Qvtvariable parts through qvtlv_lisp and its
 * declarations through qvtvd_lisp, then combines them with detunion and detunionmap.
 * Qvtvariabledeclaration calls back into qvtvrs for its initialisers, so these traits recurse
 * through one another. Only logic literals reach ordinary expression variables, through vars_expr.
 */
package kiv.expr
import kiv.qvt._
import kiv.util.primitive._
import kiv.util.basicfuns.mktypeerror

trait VarsQvtexpression { self: Qvtexpression =>

   /**
    * Fields matched with _ add nothing, so each case names exactly the parts whose variables
    * count. Any expression class not matched below throws the type error tagged qvtvars-lisp.
    */
   def qvtvrs : List[Xov] =
     self match {
       case Qvtanycallexp(qvtsource, _, qvtargs, _) =>
         detunion(detunionmap((x:Qvtexpression) => x.qvtvrs, qvtsource), 
                  detunionmap((x:Qvtexpression) => x.qvtvrs, qvtargs))
       case Qvttraceexp(qvtsourcevariables, _, qvtexps, qvttargetvariable, _) =>
         // The source variables, the expression variables and the target variable are appended in
         // that order with :::.
         detunionmap((x:Qvtvariable) => x.qvtlv_lisp, qvtsourcevariables) :::
          detunionmap((x:Qvtexpression) => x.qvtvrs, qvtexps) :::
         qvttargetvariable.qvtlv_lisp
       case Qvtmappingcallexp(qvtsource, _, qvtargs, _, _, _, _) =>
         detunion(detunionmap((x:Qvtexpression) => x.qvtvrs, qvtsource), 
                  detunionmap((x:Qvtexpression) => x.qvtvrs, qvtargs))
       // The resolve target variable counts alongside the source and test expressions, while the
       // other four fields are skipped.
       case Qvtresolveexp(qvtsource, _, _, _, qvttargetvariable, qvttestexps, _) =>
         detunion(detunionmap((x:Qvtexpression) => x.qvtvrs,qvtsource),
                  detunion(qvttargetvariable.qvtlv_lisp,
                           detunionmap((x:Qvtexpression) => x.qvtvrs,qvttestexps)))
       // The object's own variable, its arguments, its body and its model-extend variables all
       // count, and the three _ fields add nothing.
       case Qvtobjectexp(qvtvariable, _, _, qvtargs, qvtbody, qvtmodelextend, _) =>
         detunion(qvtvariable.qvtlv_lisp, 
                  detunion(detunionmap((x:Qvtexpression) => x.qvtvrs,qvtargs),
                           detunion(detunionmap((x:Qvtexpression) => x.qvtvrs,qvtbody),
                                    detunionmap((x:Qvtvariable) =>
                                                x.qvtlv_lisp,qvtmodelextend))))
       case Qvtblockexp(qvtexps, _) =>
         detunionmap((x:Qvtexpression) => x.qvtvrs, qvtexps)
       case Qvtcomputeexp(qvtvariable, qvtexps, _) =>
         detunion(qvtvariable.qvtlv_lisp,
                  detunionmap((x:Qvtexpression) => x.qvtvrs, qvtexps))
       case Qvtwhileexp(qvttest, qvtexps, _) =>
         detunion(qvttest.qvtvrs,
                  detunionmap((x:Qvtexpression) => x.qvtvrs, qvtexps))
       // Iterator declarations contribute both their variable and the variables of their
       // initialisers, through qvtvd_lisp.
       case Qvtforexp(qvtsource, _, qvttestexps, qvtiterators, qvtbody, _) =>
         detunion(detunionmap((x:Qvtexpression) => x.qvtvrs, qvtsource),
                  detunion(detunionmap((x:Qvtexpression) => x.qvtvrs, qvttestexps),
                           detunion(detunionmap((x:Qvtvariabledeclaration) =>
                                                x.qvtvd_lisp, qvtiterators),
                                    detunionmap((x:Qvtexpression) => x.qvtvrs, qvtbody))))
       // Targets are declarations too, so they are handled the same way as iterators.
       case Qvtimperativeiterateexp(qvtsource, _, qvtiterators, qvttargets, qvtbody, qvttestexps, _) =>
         detunion(detunionmap((x:Qvtexpression) => x.qvtvrs,qvtsource),
                  detunion(detunionmap((x:Qvtvariabledeclaration) => x.qvtvd_lisp, qvtiterators),
                           detunion(detunionmap((x:Qvtvariabledeclaration) => x.qvtvd_lisp, qvttargets),
                                    detunion(detunionmap((x:Qvtexpression) => x.qvtvrs,qvtbody),
                                             detunionmap((x:Qvtexpression) => x.qvtvrs, qvttestexps)))))
       // Only the declaration counts, and the two other fields are ignored.
       case Qvtvariableinitexp(qvtvardecl, _, _) => 
         qvtvardecl.qvtvd_lisp
       case Qvtassignexp(qvtexp, _, qvtexps, qvtdefaults, _) =>
         detunion(qvtexp.qvtvrs, 
                  detunion(detunionmap((x:Qvtexpression) => x.qvtvrs, qvtexps),
                           detunionmap((x:Qvtexpression) => x.qvtvrs, qvtdefaults)))
       case Qvtraiseexp(_, qvtexps, _) =>
               detunionmap((x:Qvtexpression) => x.qvtvrs, qvtexps)
       case Qvtreturnexp(qvtexps, _) =>
               detunionmap((x:Qvtexpression) => x.qvtvrs, qvtexps)
       case Qvtlogexp(qvtargs, qvttestexps, _) =>
         detunion(detunionmap((x:Qvtexpression) => x.qvtvrs,qvtargs),
                  detunionmap((x:Qvtexpression) => x.qvtvrs,qvttestexps))
       // A property call adds only its source's variables, and the other three fields are skipped.
       case Qvtpropertycallexp(qvtsource, _, _, _) => 
         detunionmap((x:Qvtexpression) => x.qvtvrs,qvtsource)
       case Qvtoperationcallexp(qvtsource, _, qvtargs, _, _) =>
         detunion(detunionmap((x:Qvtexpression) => x.qvtvrs,qvtsource),
                  detunionmap((x:Qvtexpression) => x.qvtvrs,qvtargs))
       case Qvtifexp(qvttest, qvtthen, qvtelse, _) =>
         detunion(qvttest.qvtvrs,
                  detunion(qvtthen.qvtvrs,
                           qvtelse.qvtvrs))
       // A non-logic literal yields List(), while a logic literal gives the variables of its
       // wrapped expr.
       case Qvtliteralexp(qvtliteral, _) =>
         if (qvtliteral.qvtlogicliteralp) qvtliteral.expr.vars_expr else List()
       case Qvtcollectionliteralexp(_, qvtexps, _) =>
         detunionmap((x:Qvtexpression) => x.qvtvrs, qvtexps)
       case Qvtiteratorexp(qvtsource, _, qvtiterators, qvtbody, _) =>
         detunion(detunionmap((x:Qvtexpression) => x.qvtvrs,qvtsource),
                  detunion(detunionmap((x:Qvtvariabledeclaration) =>
                                       x.qvtvd_lisp, qvtiterators),
                           detunionmap((x:Qvtexpression) => x.qvtvrs,qvtbody)))
       // Type expressions contribute no variables.
       case Qvttypeexp (_) =>
         List()
       // A variable reference yields its local variable only when qvtlocvarp holds, and nothing
       // otherwise.
       case Qvtvariableexp(qvtvariable, _) =>
         qvtvariable.qvtlv_lisp
       case _ => throw mktypeerror(List("qvtvars-lisp"))
   } 

  /**
   * Returns the same list as qvtvrs, with no reversal step, unlike vars_fl.
   */
  def variables_qvtexpr : List[Xov] =  qvtvrs
}
