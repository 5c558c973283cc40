/*
 * Applies a list of mappings or morphisms, in order, to procedures, declarations, types,
 * expressions, datatype operations, datasort definitions and generators. Each public method folds
 * the list from left to right, so every step's output is the next step's input. An Mmapping step
 * also carries two extra arguments that the expression, declaration, datasort and generator cases
 * pass on. With an empty list every fold returns its input unchanged.
 */
package kiv.smt

import kiv.basic.Typeerror
import kiv.lemmabase.{Gengoal, Lemmagoal}
import kiv.spec.morphismfct
import kiv.spec._
import kiv.expr._
import kiv.prog._


/**
 *
 * Applies a list of mappings or morphisms, in order, to KIV syntax elements.
 *
 * @param morphisms The initial list of morphisms, may be empty.
 */
case class Morphisms(morphisms: List[Mapmorph]) {

  def this() = {
    this(List())
  }

  /**
   * The following functions allow to apply mappings or morphisms to KIV syntax elements.
   * In case of an error, an exception is expected.
   */

  def proc(proc: Proc): Proc = morphisms.foldLeft(proc)(apply_proc)
  def proc(procs: List[Proc]): List[Proc] = procs.map(proc)
  def procedures(procs: List[Option[Proc]]): List[Option[Proc]] = procs.map(_.map(proc))
  def decl(decl: Procdeclc): Procdeclc = morphisms.foldLeft(decl)(apply_decl)
  def decl(decls: List[Procdeclc]): List[Procdeclc] = decls.map(decl)

  /**
   * A type may become several types under a mapping, so the fold carries a list: List(t) becomes,
   * say, List(a, b) after a mapping step, then List(a', b') after a morphism step.
   */
  def typ(t: Type): List[Type] = morphisms.foldLeft(List(t))(apply_type)
  def types(ts: List[Type]): List[List[Type]] = ts.map(typ)

  /**
   * The cast holds only if the op maps to a NumOp; any other expression throws ClassCastException.
   */
  def op(o: Op): NumOp = expr(o).asInstanceOf[NumOp]
  def xov(xov: Xov): Xov = expr(xov).asInstanceOf[Xov]
  def expr(e: Expr): Expr = morphisms.foldLeft(e)(apply_expr)
  def ops(os: List[Op]): List[Expr] = os.map(op)

  // Operations in datatypes can be None, integers, strings, or operations.
  def operation(o: Option[NumOp]): Option[NumOp] = o match {
    // Integer and string constants pass through unchanged; only an Op is mapped, and any other
    // value raises a Typeerror.
    case None        => o
    case Some(_:Numint)    => o
    case Some(_:Numstring) => o
    case Some(op:Op) => Some(this.op(op))
    case o           => throw new Typeerror(List("Unexpected argument " + o + " in operation."))
  }
  def operation(os: List[Option[NumOp]]): List[Option[NumOp]] = os.map(operation)

  def alldatasortdef(dsdef: Datasortdef): Datasortdef = morphisms.foldLeft(dsdef)(apply_alldatasortdef)
  def gen(gen: Gen): Gen = morphisms.foldLeft(gen)(apply_gen)

  private def apply_type(ts: List[Type], mapmorph: Mapmorph): List[Type] =
    // The mapped lists are flattened so the result is one list of types, not a list of lists.
    ts.map(apply_type(_, mapmorph)).flatten

  private def apply_type(t: Type, mapmorph: Mapmorph): List[Type] = mapmorph match {
    case Mmapping(mapping, _, _) => t.apply_mapping(mapping)
    case Mmorphism(morph) => List(t.apply_morphism(morph))
  }

  private def apply_expr(e: Expr, mapmorph: Mapmorph): Expr = mapmorph match {
    case Mmapping(mapping, spvars, avars) => {
      val res = e.apply_mapping(mapping, spvars, avars)
      // The expression mapping returns a program with a list of expressions; Skip and exactly one
      // expression are required here, and that expression is the result.
      assert(res._1 == kiv.prog.Skip && res._2.size == 1)
      res._2.head
    }
    case Mmorphism(morph) => e.apply_morphism(morph)
  }

  private def apply_proc(p: Proc, mapmorph: Mapmorph): Proc = mapmorph match {
    case Mmapping(mapping, _, _) => p.apply_mapping(mapping)
    case Mmorphism(morph) => p.apply_morphism(morph)
  }

  private def apply_decl(decl: Procdeclc, mapmorph: Mapmorph): Procdeclc = mapmorph match {
    case Mmapping(mapping: Mapping, spvars, avars) => decl.apply_mapping(mapping, spvars, avars).asInstanceOf[Procdeclc]
    case Mmorphism(morph) => decl.apply_morphism(morph).asInstanceOf[Procdeclc]
  }

  private def apply_alldatasortdef(dsdef: Datasortdef, mapmorph: Mapmorph): Datasortdef = mapmorph match {
    // morphismfct works on lists of definitions, so the single definition is wrapped in a list and
    // the head of the result is taken.
    case Mmapping(mapping: Mapping, spvars, avars) => morphismfct.apply_mapping_datasortdefs(List(dsdef), mapping, spvars, avars).head
    case Mmorphism(morph) => morphismfct.apply_morphism_datasortdefs(List(dsdef), morph).head
  }

  private def apply_gen(gen: Gen, mapmorph: Mapmorph): Gen = mapmorph match {
    case Mmapping(mapping: Mapping, spvars, avars) => {
      val res: Lemmagoal = gen.apply_mapping(mapping, spvars, avars)
      // A mapped generator comes back as a Lemmagoal, and its goalgen is taken as the new
      // generator.
      res.asInstanceOf[Gengoal].goalgen
    }
    case Mmorphism(morph) => gen.apply_morphism(morph)
  }

  private def apply_prog(prog: Prog, mapmorph: Mapmorph): Prog = mapmorph match {
    // Programs take the mapping as a hash map through ap_hmap.
    case Mmapping(mapping: Mapping, _, _) => prog.ap_hmap(mapping.toHashMap)
    case Mmorphism(morph) => prog.ap_morphism(morph)
  }
}
