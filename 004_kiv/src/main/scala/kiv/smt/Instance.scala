package kiv.smt

import kiv.expr.{NumOp, TyCo}
import kiv.prog.Proc

/**
  * Usefull information for one run of the translation.
  *
  * @param sorts sorts the types are generated for. Names from the base
  *              specification, types from the use case.
  * @param ops ops the fct. definitions are created for. Base specification / use
  *            case.
  * @param procs procs, same as ops.
  * @param morphisms the morphisms between the base spec and the usecase.
  */
case class Instance(sorts: List[TyCo],
                    ops: List[Option[NumOp]],
                    procs: List[Option[Proc]],
                    morphisms: Morphisms)
