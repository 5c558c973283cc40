package kiv.prog

import kiv.expr._
import kiv.qvt._
import kiv.util.basicfuns.mktypeerror
import kiv.util.primitive._

trait AsgvQvtexpression { self: Qvtexpression =>

  /**
   * Local variables assigned in this QVT expression. Variable references, literals and type
   * expressions assign nothing. Any kind not listed raises a type error.
   */
  def qvtasgvars: List[Xov] = 
    this match {
      case qvc:Qvtanycallexp => detunion(detunionmap(_.qvtasgvars,qvc.qvtsource),
                                       detunionmap(_.qvtasgvars,qvc.qvtargs))
      // Joined with ::: rather than detunion, so the two parts are not merged against each other.
      case qvtt:Qvttraceexp => qvtt.qvttargetvariable.qvtasglv ::: detunionmap(_.qvtasgvars,qvtt.qvtexps)
      case qvm:Qvtmappingcallexp => detunion(detunionmap(_.qvtasgvars,qvm.qvtsource),
                                           detunionmap(_.qvtasgvars,qvm.qvtargs))
      case qvr:Qvtresolveexp => detunion(detunionmap(_.qvtasgvars,qvr.qvtsource),
                                         detunion(qvr.qvttargetvariable.qvtasglv,
                                                  detunionmap(_.qvtasgvars,qvr.qvttestexps)))
      case qvo:Qvtobjectexp => detunion(qvo.qvtvariable.qvtasglv,
                                        detunionmap(_.qvtasgvars,qvo.qvtargs))
      case qvb:Qvtblockexp => detunionmap(_.qvtasgvars,qvb.qvtexps)
      case qvcom:Qvtcomputeexp => detunion(qvcom.qvtvariable.qvtasglv,
                                           detunionmap(_.qvtasgvars,qvcom.qvtexps))
      case qvwh:Qvtwhileexp => detunion(qvwh.qvttest.qvtasgvars, 
                                        detunionmap(_.qvtasgvars,qvwh.qvtexps))
      case qvf:Qvtforexp => detunion(detunionmap(_.qvtasgvars,qvf.qvtsource),
                                     detunion(detunionmap(_.qvtasgvars,qvf.qvttestexps),
                                              detunion(detunionmap(_.qvtasgvd,qvf.qvtiterators),
                                                       detunionmap(_.qvtasgvars,qvf.qvtbody))) )
      case qvim:Qvtimperativeiterateexp => detunion(detunionmap(_.qvtasgvd,qvim.qvtiterators),
                                                    detunion(detunionmap(_.qvtasgvd,qvim.qvttargets),
                                                             detunion(detunionmap(_.qvtasgvars,qvim.qvtbody),
                                                                      detunion(detunionmap(_.qvtasgvars,qvim.qvttestexps),
                                                                               detunionmap(_.qvtasgvars,qvim.qvtsource)))))
      // A variable initialisation assigns its declared variable if it is local, plus anything its
      // initializers assign.
      case qvi:Qvtvariableinitexp => qvi.qvtvardecl.qvtasgvd
      // When the target is a plain variable expression, its variables (qvtvrs) are the ones
      // written. Otherwise only assignments made inside the target expression count.
      case qva:Qvtassignexp => if (qva.qvtexp.qvtvariableexpp) 
                                 detunion(qva.qvtexp.qvtvrs,
                                          detunion(detunionmap(_.qvtasgvars,qva.qvtexps),
                                                   detunionmap(_.qvtasgvars,qva.qvtdefaults)))
                               else detunion(qva.qvtexp.qvtasgvars,
                                             detunion(detunionmap(_.qvtasgvars,qva.qvtexps),
                                                      detunionmap(_.qvtasgvars,qva.qvtdefaults)))
      case qvra:Qvtraiseexp => detunionmap(_.qvtasgvars,qvra.qvtexps)
      case qvre:Qvtreturnexp => detunionmap(_.qvtasgvars,qvre.qvtexps)
      case qvl:Qvtlogexp => detunion(detunionmap(_.qvtasgvars,qvl.qvtargs),
                                     detunionmap(_.qvtasgvars,qvl.qvttestexps))
      case qvp:Qvtpropertycallexp => detunionmap(_.qvtasgvars,qvp.qvtsource)
      case qvo:Qvtoperationcallexp => detunion(detunionmap(_.qvtasgvars,qvo.qvtsource),
                                               detunionmap(_.qvtasgvars,qvo.qvtargs))
      case qvi:Qvtifexp => detunion(qvi.qvttest.qvtasgvars,
                                    detunion( qvi.qvtthen.qvtasgvars, qvi.qvtelse.qvtasgvars))
      case qvl:Qvtliteralexp => Nil
      case qvcol:Qvtcollectionliteralexp => detunionmap(_.qvtasgvars,qvcol.qvtexps)
      case qvit:Qvtiteratorexp => detunion(detunionmap(_.qvtasgvd,qvit.qvtiterators),
                                           detunion(detunionmap(_.qvtasgvars,qvit.qvtbody),
                                                    detunionmap(_.qvtasgvars,qvit.qvtsource)))
      case qvt:Qvttypeexp => Nil
      case qvv:Qvtvariableexp => Nil
      case _ => throw mktypeerror(List("qvtasgvars"))
    }

  def asgvars_qvtexpr : List[Xov] = qvtasgvars
}
