/*
 * Computes the local variables a QVT expression can assign. It recurses into source, argument,
 * test, body and other sub-expression lists and joins the results with detunion and detunionmap.
 * The variables themselves come from three places: qvtasglv on variables bound by trace, resolve,
 * object and compute expressions; qvtasgvd on iterator, target and variable-init declarations; and
 * the target of an assignment expression. Literal, type and variable expressions add nothing.
 */
package kiv.prog

import kiv.expr._
import kiv.qvt._
import kiv.util.basicfuns.mktypeerror
import kiv.util.primitive._

trait AsgvQvtexpression { self: Qvtexpression =>

  /**
   * Cases are tried in order, so a subtype matching an earlier pattern never reaches a later one.
   * An expression matching no case throws the error built by mktypeerror with the name qvtasgvars.
   */
  def qvtasgvars: List[Xov] = 
    this match {
      case qvc:Qvtanycallexp => detunion(detunionmap((_: Qvtexpression).qvtasgvars,qvc.qvtsource),
                                       detunionmap((_: Qvtexpression).qvtasgvars,qvc.qvtargs))
      // Joined with detunion, so the two parts are merged against each other.
      case qvtt:Qvttraceexp => detunion(qvtt.qvttargetvariable.qvtasglv, detunionmap((_: Qvtexpression).qvtasgvars,qvtt.qvtexps))
      case qvm:Qvtmappingcallexp => detunion(detunionmap((_: Qvtexpression).qvtasgvars,qvm.qvtsource),
                                           detunionmap((_: Qvtexpression).qvtasgvars,qvm.qvtargs))
      case qvr:Qvtresolveexp => detunion(detunionmap((_: Qvtexpression).qvtasgvars,qvr.qvtsource),
                                         detunion(qvr.qvttargetvariable.qvtasglv,
                                                  detunionmap((_: Qvtexpression).qvtasgvars,qvr.qvttestexps)))
      case qvo:Qvtobjectexp => detunion(qvo.qvtvariable.qvtasglv,
                                        detunionmap((_: Qvtexpression).qvtasgvars,qvo.qvtargs))
      case qvb:Qvtblockexp => detunionmap((_: Qvtexpression).qvtasgvars,qvb.qvtexps)
      case qvcom:Qvtcomputeexp => detunion(qvcom.qvtvariable.qvtasglv,
                                           detunionmap((_: Qvtexpression).qvtasgvars,qvcom.qvtexps))
      case qvwh:Qvtwhileexp => detunion(qvwh.qvttest.qvtasgvars, 
                                        detunionmap((_: Qvtexpression).qvtasgvars,qvwh.qvtexps))
      // Iterator declarations count both their bound variable and their initializers' assignments
      // through qvtasgvd, joined with the source, test and body results.
      case qvf:Qvtforexp => detunion(detunionmap((_: Qvtexpression).qvtasgvars,qvf.qvtsource),
                                     detunion(detunionmap((_: Qvtexpression).qvtasgvars,qvf.qvttestexps),
                                              detunion(detunionmap((_: Qvtvariabledeclaration).qvtasgvd,qvf.qvtiterators),
                                                       detunionmap((_: Qvtexpression).qvtasgvars,qvf.qvtbody))) )
      // Joins iterator and target declarations with the body, test and source assignments.
      case qvim:Qvtimperativeiterateexp => detunion(detunionmap((_: Qvtvariabledeclaration).qvtasgvd,qvim.qvtiterators),
                                                    detunion(detunionmap((_: Qvtvariabledeclaration).qvtasgvd,qvim.qvttargets),
                                                             detunion(detunionmap((_: Qvtexpression).qvtasgvars,qvim.qvtbody),
                                                                      detunion(detunionmap((_: Qvtexpression).qvtasgvars,qvim.qvttestexps),
                                                                               detunionmap((_: Qvtexpression).qvtasgvars,qvim.qvtsource)))))
      // Contributes the declared variable, when qvtlocvarp holds for it, plus what its
      // initializers assign.
      case qvi:Qvtvariableinitexp => qvi.qvtvardecl.qvtasgvd
      // When the assigned expression is a variable expression, its qvtvrs are taken as assigned.
      // Otherwise only assignments nested inside the target count. In both branches the value and
      // default expressions are added.
      case qva:Qvtassignexp => if (qva.qvtexp.qvtvariableexpp) 
                                 detunion(qva.qvtexp.qvtvrs,
                                          detunion(detunionmap((_: Qvtexpression).qvtasgvars,qva.qvtexps),
                                                   detunionmap((_: Qvtexpression).qvtasgvars,qva.qvtdefaults)))
                               else detunion(qva.qvtexp.qvtasgvars,
                                             detunion(detunionmap((_: Qvtexpression).qvtasgvars,qva.qvtexps),
                                                      detunionmap((_: Qvtexpression).qvtasgvars,qva.qvtdefaults)))
      case qvra:Qvtraiseexp => detunionmap((_: Qvtexpression).qvtasgvars,qvra.qvtexps)
      case qvre:Qvtreturnexp => detunionmap((_: Qvtexpression).qvtasgvars,qvre.qvtexps)
      case qvl:Qvtlogexp => detunion(detunionmap((_: Qvtexpression).qvtasgvars,qvl.qvtargs),
                                     detunionmap((_: Qvtexpression).qvtasgvars,qvl.qvttestexps))
      // A property call contributes only what its source expressions assign.
      case qvp:Qvtpropertycallexp => detunionmap((_: Qvtexpression).qvtasgvars,qvp.qvtsource)
      case qvo:Qvtoperationcallexp => detunion(detunionmap((_: Qvtexpression).qvtasgvars,qvo.qvtsource),
                                               detunionmap((_: Qvtexpression).qvtasgvars,qvo.qvtargs))
      case qvi:Qvtifexp => detunion(qvi.qvttest.qvtasgvars,
                                    detunion( qvi.qvtthen.qvtasgvars, qvi.qvtelse.qvtasgvars))
      case qvl:Qvtliteralexp => Nil
      case qvcol:Qvtcollectionliteralexp => detunionmap((_: Qvtexpression).qvtasgvars,qvcol.qvtexps)
      case qvit:Qvtiteratorexp => detunion(detunionmap((_: Qvtvariabledeclaration).qvtasgvd,qvit.qvtiterators),
                                           detunion(detunionmap((_: Qvtexpression).qvtasgvars,qvit.qvtbody),
                                                    detunionmap((_: Qvtexpression).qvtasgvars,qvit.qvtsource)))
      case qvt:Qvttypeexp => Nil
      // Reading a variable assigns nothing; an assignment expression with it as target is what
      // adds its qvtvrs.
      case qvv:Qvtvariableexp => Nil
      case _ => throw mktypeerror(List("qvtasgvars"))
    }

  def asgvars_qvtexpr : List[Xov] = qvtasgvars
}
