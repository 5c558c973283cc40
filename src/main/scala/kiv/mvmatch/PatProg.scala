package kiv.mvmatch

import kiv.prog.ProgorPatProg

/** Programs that may hold metavariables. */
trait PatProg extends ProgorPatProg
