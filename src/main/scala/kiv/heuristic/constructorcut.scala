package kiv.heuristic

import kiv.expr.{Expr, Xov}
import kiv.kivstate.Devinfo
import kiv.proof.{Goalinfo, Maingoaltype, Seq, Sidegoaltype}
import kiv.rule.Vararg
import kiv.util.basicfuns.fail

/**
 * The constructor cut heuristic, which the counterexample search uses: a free variable of a
 * generated sort is split into the cases of the constructors of its sort. The info "constructor
 * cut" (Cntexheuinfo) describes the generation principles of the specification: the constructors
 * per generation (older sorts first), the argument positions of the constructors that are of the
 * generated sorts (recursive) or not, the free and the non-free generations (each non-free one
 * paired with each of its constructors) and the sorts with a single constructor.
 */
object constructorcut {
  def init_h_constructor_cut(devinfo : Devinfo) : Devinfo = {
    val sysinfo = devinfo.devinfosysinfo
    val gens = sysinfo.sysdatas.dataspec.specgens
    val constrs = gens.map(g => g.genconstlist ::: g.genfctlist)
    val positions = gens.flatMap(g => g.genfctlist.map(op => {
      val argsorts = op.typ.typelist.zipWithIndex
      ((op : Expr), argsorts.filter(a => g.gensortlist.contains(a._1)).map(_._2 + 1),
                    argsorts.filterNot(a => g.gensortlist.contains(a._1)).map(_._2 + 1))
    }))
    val info = Cntexheuinfo(constrs, gens.map(_.gensortlist), positions.map(p => (p._1, p._2)), positions.map(p => (p._1, p._3)),
                            gens.filter(_.freep),
                            gens.filterNot(_.freep).flatMap(g => (g.genconstlist ::: g.genfctlist).map(c => (g, c : Expr))),
                            gens.filter(g => g.genconstlist.length + g.genfctlist.length == 1).flatMap(_.gensortlist),
                            devinfo.devinfoseq, Nil)
    devinfo.set_devinfosysinfo(sysinfo.set_heuristic_info("constructor cut", info))
  }

  /** Applies "constructor cut" to the first free variable of the goal of a generated sort, older sorts first. */
  def h_constructor_cut(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo =
    if (goalinfo.goaltype != Maingoaltype && goalinfo.goaltype != Sidegoaltype) fail()
    else {
      val info = devinfo.devinfosysinfo.get_heuristic_info("constructor cut")
      val vars : List[Xov] = info.sortshierarchy.flatten.flatMap(sort => seq.free.filter(v => v.typ == sort && !v.flexiblep))
      heufct.first_applicable(vars)(v =>
        heufct.apply_rule_silent("constructor cut", Vararg(v), "constructor cut", seq, goalinfo, devinfo))
    }
}
