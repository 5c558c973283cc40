package kiv.expr
import kiv.qvt._
import kiv.util.primitive._
import kiv.util.basicfuns.mktypeerror

trait VarsQvtexpression { self: Qvtexpression =>

   /**
    * Walks every subexpression, declared variable and target the node carries; role, mapping,
    * class, operation and log-operator names add nothing.
    */
   def qvtvrs : List[Xov] =
     self match {
       case Qvtanycallexp(qvtsource, qvtroleprop, qvtargs) =>
         detunion(detunionmap((x:Qvtexpression) => x.qvtvrs, qvtsource), 
                  detunionmap((x:Qvtexpression) => x.qvtvrs, qvtargs))
       case Qvttraceexp(qvtsourcevariables,
                        qvtexps, qvttargetvariable) =>
         // Unlike the other branches, the three parts are joined with ::: and not merged through
         // detunion.
         detunionmap((x:Qvtvariable) => x.qvtlv_lisp, qvtsourcevariables) :::
          detunionmap((x:Qvtexpression) => x.qvtvrs, qvtexps) :::
         qvttargetvariable.qvtlv_lisp
       case Qvtmappingcallexp(qvtsource, qvtmappingname, qvtargs) =>
         detunion(detunionmap((x:Qvtexpression) => x.qvtvrs, qvtsource), 
                  detunionmap((x:Qvtexpression) => x.qvtvrs, qvtargs))
       case Qvtresolveexp(qvtsource, qvttargetvariable,
                          qvttestexps, stricterror) =>
         detunion(detunionmap((x:Qvtexpression) => x.qvtvrs,qvtsource),
                  detunion(qvttargetvariable.qvtlv_lisp,
                           detunionmap((x:Qvtexpression) => x.qvtvrs,qvttestexps)))
       case Qvtobjectexp(qvtvariable, qvtclassname, qvtargs, qvtbody, qvtmodelextend) =>
         detunion(qvtvariable.qvtlv_lisp, 
                  detunion(detunionmap((x:Qvtexpression) => x.qvtvrs,qvtargs),
                           detunion(detunionmap((x:Qvtexpression) => x.qvtvrs,qvtbody),
                                    detunionmap((x:Qvtvariable) =>
                                                x.qvtlv_lisp,qvtmodelextend))))
       case Qvtblockexp(qvtexps) =>
         detunionmap((x:Qvtexpression) => x.qvtvrs, qvtexps)
       case Qvtcomputeexp(qvtvariable, qvtexps) =>
         detunion(qvtvariable.qvtlv_lisp,
                  detunionmap((x:Qvtexpression) => x.qvtvrs, qvtexps))
       case Qvtwhileexp(qvttest, qvtexps) =>
         detunion(qvttest.qvtvrs,
                  detunionmap((x:Qvtexpression) => x.qvtvrs, qvtexps))
       // Iterator declarations add both their local variable and the variables of their
       // initialisers, through qvtvd_lisp.
       case Qvtforexp(qvtsource, qvttestexps, qvtiterators, qvtbody) =>
         detunion(detunionmap((x:Qvtexpression) => x.qvtvrs, qvtsource),
                  detunion(detunionmap((x:Qvtexpression) => x.qvtvrs, qvttestexps),
                           detunion(detunionmap((x:Qvtvariabledeclaration) =>
                                                x.qvtvd_lisp, qvtiterators),
                                    detunionmap((x:Qvtexpression) => x.qvtvrs, qvtbody))))
       case Qvtimperativeiterateexp(qvtsource, qvtiterators,
                                    qvttargets, qvtbody, qvttestexps) =>
         detunion(detunionmap((x:Qvtexpression) => x.qvtvrs,qvtsource),
                  detunion(detunionmap((x:Qvtvariabledeclaration) => x.qvtvd_lisp, qvtiterators),
                           detunion(detunionmap((x:Qvtvariabledeclaration) => x.qvtvd_lisp, qvttargets),
                                    detunion(detunionmap((x:Qvtexpression) => x.qvtvrs,qvtbody),
                                             detunionmap((x:Qvtexpression) => x.qvtvrs, qvttestexps)))))
       // Gives the declared variable together with the variables of its initialisers.
       case Qvtvariableinitexp(qvtvardecl) => 
         qvtvardecl.qvtvd_lisp
       case Qvtassignexp(qvtexp,qvtexps,qvtdefaults) =>
         detunion(qvtexp.qvtvrs, 
                  detunion(detunionmap((x:Qvtexpression) => x.qvtvrs, qvtexps),
                           detunionmap((x:Qvtexpression) => x.qvtvrs, qvtdefaults)))
       case Qvtraiseexp(qvtexps) =>
               detunionmap((x:Qvtexpression) => x.qvtvrs, qvtexps)
       case Qvtreturnexp(qvtexps) =>
               detunionmap((x:Qvtexpression) => x.qvtvrs, qvtexps)
       case Qvtlogexp(qvtlogicop, qvtargs, qvttestexps) =>
         detunion(detunionmap((x:Qvtexpression) => x.qvtvrs,qvtargs),
                  detunionmap((x:Qvtexpression) => x.qvtvrs,qvttestexps))
       case Qvtpropertycallexp(qvtsource, qvtrolename) => 
         detunionmap((x:Qvtexpression) => x.qvtvrs,qvtsource)
       case Qvtoperationcallexp(qvtsource , qvtopname, qvtargs) =>
         detunion(detunionmap((x:Qvtexpression) => x.qvtvrs,qvtsource),
                  detunionmap((x:Qvtexpression) => x.qvtvrs,qvtargs))
       case Qvtifexp(qvttest,qvtthen,qvtelse) =>
         detunion(qvttest.qvtvrs,
                  detunion(qvtthen.qvtvrs,
                           qvtelse.qvtvrs))
       // Only logic literals carry an expression with variables; any other literal gives an empty
       // list.
       case Qvtliteralexp(qvtliteral) =>
         if (qvtliteral.qvtlogicliteralp) qvtliteral.expr.vars_expr else List()
       case Qvtcollectionliteralexp(qvtcollectionkindname, qvtexps) =>
         detunionmap((x:Qvtexpression) => x.qvtvrs, qvtexps)
       case Qvtiteratorexp(qvtsource, qvtiterators, qvtbody) =>
         detunion(detunionmap((x:Qvtexpression) => x.qvtvrs,qvtsource),
                  detunion(detunionmap((x:Qvtvariabledeclaration) =>
                                       x.qvtvd_lisp, qvtiterators),
                           detunionmap((x:Qvtexpression) => x.qvtvrs,qvtbody)))
       // Type expressions never add variables.
       case Qvttypeexp (_) =>
         List()
       case Qvtvariableexp(qvtvariable) =>
         qvtvariable.qvtlv_lisp
       // An expression kind with no branch above raises a type error tagged qvtvars-lisp, so each
       // new Qvtexpression case needs a branch here.
       case _ => throw mktypeerror(List("qvtvars-lisp"))
   } 

  def variables_qvtexpr : List[Xov] =  qvtvrs
}
