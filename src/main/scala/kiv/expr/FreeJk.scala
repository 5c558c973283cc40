package kiv.expr

import kiv.java.{Jkexpression, Jkparameter, Jkstatement}
import kiv.java.JavaConstrs.mkjkparameter

/** The local variables (as parameters with their types) that an expression reads or assigns. */
trait FreeJkexpression { this: Jkexpression =>
  def freeparams_jexpr: List[Jkparameter] = freeparams_jexpr_fulltc.map(p => mkjkparameter(p._1, p._2))
}

/** The local variables a statement uses that it does not declare itself and that are not in pars. */
trait FreeJkstatement { this: Jkstatement =>
  def freeparams_jstm(pars: List[Jkparameter]): List[Jkparameter] =
    freeparams_jstm_fulltc(pars.map(p => (p.jkparamtype, p.jkxov))).map(p => mkjkparameter(p._1, p._2))
}
