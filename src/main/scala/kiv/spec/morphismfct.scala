package kiv.spec

import kiv.expr.{Expr, Op, Sort}
import kiv.util.basicfuns.fail

object morphismfct {
  /** Rebuilds a data sort definition with its sort, constructor/selector/predicate ops and set ops replaced. */
  private def map_datasortdef[D <: Alldatasortdef](dsdef : D, sortf : Sort => Sort, opf : Op => Op, exprf : Expr => Expr) : D = {
    def sel(s : Selector) = Selector(exprf(s.selectorfct), s.selectorcomment)
    val cdefs = dsdef.constructordeflist.map {
      case Constrdef(f, sels, c) => Constrdef(opf(f), sels.map(sel), c)
      case Constrprddef(f, sels, c, prd, pc) => Constrprddef(opf(f), sels.map(sel), c, opf(prd), pc)
      case Cconstrdef(k, c) => Cconstrdef(exprf(k), c)
      case Cconstrprddef(k, c, prd, pc) => Cconstrprddef(exprf(k), c, opf(prd), pc)
    }
    (dsdef : Alldatasortdef) match {
      case Datasortsetdef(so, _, c, setops) => Datasortsetdef(sortf(so), cdefs, c, setops.map(_.map(exprf))).asInstanceOf[D]
      case _ => Datasortdef(sortf(dsdef.sort), cdefs, dsdef.datasortcomment).asInstanceOf[D]
    }
  }

  /** The data sort definitions renamed by the morphism; a data sort must be renamed to a sort. */
  def apply_morphism_datasortdefs[D <: Alldatasortdef](dsdefs : List[D], morph : Morphism) : List[D] =
    dsdefs.map(map_datasortdef(_, (so : Sort) => so.ap_morphism_sort(morph).asInstanceOf[Sort],
                               (op : Op) => op.ap_morphism_op(morph), (e : Expr) => e.ap_morphism(morph)))

  /**
   * The data sort definitions under the mapping. Fails unless every data sort is mapped to one sort and
   * every op to one op (an op without a map must keep its type).
   */
  def apply_mapping_datasortdefs[D <: Alldatasortdef](dsdefs : List[D], mapping : Mapping, spvars : List[kiv.expr.Xov],
                                                      avars : List[kiv.expr.Xov]) : List[D] = {
    def mapsort(so : Sort) : Sort = mapping.map_sort_to_sortlist(so.toSort) match {
      case List(s : Sort) => s
      case _ => fail()
    }
    def mapop(op : Op) : Op = mapping.extsymmaplist.collectFirst { case m : Opmap if m.op == op => m.mapexprorproclist } match {
      case Some(List(kiv.module.Isexpr(o : Op))) => o
      case Some(_) => fail()
      case None => if (op.typ.apply_mapping(mapping) == List(op.typ)) op else fail()
    }
    def mapexpr(e : Expr) : Expr = if (e.opp) mapop(e.asInstanceOf[Op]) else fail()
    dsdefs.map(map_datasortdef(_, mapsort, mapop, mapexpr))
  }

  /** The op a mapped expression stands for: the mapping must give no program and a single op. */
  def get_op_of_mapres(mapres : (kiv.prog.Prog, List[Expr])) : Op = mapres match {
    case (kiv.prog.Skip, List(e)) if e.opp => e.asInstanceOf[Op]
    case _ => fail()
  }
}
