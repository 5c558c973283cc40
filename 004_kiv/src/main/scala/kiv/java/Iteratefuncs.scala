/*
 * Bundles nine Boolean-returning function values into one immutable record that a caller passes
 * around whole. There is one function per kind of node: Jexpression, Jstatement,
 * Jmemberdeclaration, lists of these, Jtypedeclaration, a second Jexpression slot named
 * iterate_ccall, and Jvarinitializer. Every function takes the record itself as its second
 * argument, so one function can reach any other through it, and replacing a slot with a setter
 * changes what those indirect calls reach once the new record is the one passed along. All
 * functions also take the same context: two lists of Jtypedeclaration, two pairs of mutable
 * String-to-List[String] maps and two mutable maps from String to List[Jtypedeclaration]. Because
 * the maps are mutable, an update made by one call is seen by every later call given the same map
 * objects.
 */
package kiv.java

import kiv.util._

/**
 * Field order matters: each setter rebuilds the record positionally, so adding, removing or
 * reordering a field means updating all nine setters. Eight of the functions take a single
 * Jtypedeclaration right after the two Jtypedeclaration lists; iterate_td omits it, and its first
 * argument is itself a Jtypedeclaration. iterate_expr and iterate_ccall have identical types, so
 * the compiler cannot tell a function meant for one slot from one meant for the other. What a true
 * or false result means is left to each supplied function.
 */
case class Iteratefuncs(
  iterate_expr: (Jexpression,Iteratefuncs,
    List[Jtypedeclaration],List[Jtypedeclaration],Jtypedeclaration,
    (collection.mutable.HashMap[String, List[String]],
      collection.mutable.HashMap[String, List[String]]),
    (collection.mutable.HashMap[String, List[String]],
      collection.mutable.HashMap[String, List[String]]),
    collection.mutable.HashMap[String, List[Jtypedeclaration]],
    collection.mutable.HashMap[String, List[Jtypedeclaration]]) => Boolean,

  iterate_stm: (Jstatement,Iteratefuncs,
    List[Jtypedeclaration],List[Jtypedeclaration],Jtypedeclaration,
    (collection.mutable.HashMap[String, List[String]],
      collection.mutable.HashMap[String, List[String]]),
    (collection.mutable.HashMap[String, List[String]],
      collection.mutable.HashMap[String, List[String]]),
    collection.mutable.HashMap[String, List[Jtypedeclaration]],
    collection.mutable.HashMap[String, List[Jtypedeclaration]]) => Boolean,

  iterate_member: (Jmemberdeclaration,Iteratefuncs,
    List[Jtypedeclaration],List[Jtypedeclaration],Jtypedeclaration,
    (collection.mutable.HashMap[String, List[String]],
      collection.mutable.HashMap[String, List[String]]),
    (collection.mutable.HashMap[String, List[String]],
      collection.mutable.HashMap[String, List[String]]),
    collection.mutable.HashMap[String, List[Jtypedeclaration]],
    collection.mutable.HashMap[String, List[Jtypedeclaration]]) => Boolean,

  iterate_members: (List[Jmemberdeclaration],Iteratefuncs,
    List[Jtypedeclaration],List[Jtypedeclaration],Jtypedeclaration,
    (collection.mutable.HashMap[String, List[String]],
      collection.mutable.HashMap[String, List[String]]),
    (collection.mutable.HashMap[String, List[String]],
      collection.mutable.HashMap[String, List[String]]),
    collection.mutable.HashMap[String, List[Jtypedeclaration]],
    collection.mutable.HashMap[String, List[Jtypedeclaration]]) => Boolean,

  iterate_stms: (List[Jstatement],Iteratefuncs,
    List[Jtypedeclaration],List[Jtypedeclaration],Jtypedeclaration,
    (collection.mutable.HashMap[String, List[String]],
      collection.mutable.HashMap[String, List[String]]),
    (collection.mutable.HashMap[String, List[String]],
      collection.mutable.HashMap[String, List[String]]),
    collection.mutable.HashMap[String, List[Jtypedeclaration]],
    collection.mutable.HashMap[String, List[Jtypedeclaration]]) => Boolean,

  iterate_exprs: (List[Jexpression],Iteratefuncs,
    List[Jtypedeclaration],List[Jtypedeclaration],Jtypedeclaration,
    (collection.mutable.HashMap[String, List[String]],
      collection.mutable.HashMap[String, List[String]]),
    (collection.mutable.HashMap[String, List[String]],
      collection.mutable.HashMap[String, List[String]]),
    collection.mutable.HashMap[String, List[Jtypedeclaration]],
    collection.mutable.HashMap[String, List[Jtypedeclaration]]) => Boolean,

  iterate_td: (Jtypedeclaration,Iteratefuncs,List[Jtypedeclaration],List[Jtypedeclaration],
    (collection.mutable.HashMap[String, List[String]],
      collection.mutable.HashMap[String, List[String]]),
    (collection.mutable.HashMap[String, List[String]],
      collection.mutable.HashMap[String, List[String]]),
    collection.mutable.HashMap[String, List[Jtypedeclaration]],
    collection.mutable.HashMap[String, List[Jtypedeclaration]]) => Boolean,

  iterate_ccall: (Jexpression,Iteratefuncs,List[Jtypedeclaration],List[Jtypedeclaration],Jtypedeclaration,
    (collection.mutable.HashMap[String, List[String]],
      collection.mutable.HashMap[String, List[String]]),
    (collection.mutable.HashMap[String, List[String]],
      collection.mutable.HashMap[String, List[String]]),
    collection.mutable.HashMap[String, List[Jtypedeclaration]],
    collection.mutable.HashMap[String, List[Jtypedeclaration]]) => Boolean,

  iterate_vinit: (Jvarinitializer,Iteratefuncs,
    List[Jtypedeclaration],List[Jtypedeclaration],Jtypedeclaration,
    (collection.mutable.HashMap[String, List[String]],
      collection.mutable.HashMap[String, List[String]]),
    (collection.mutable.HashMap[String, List[String]],
      collection.mutable.HashMap[String, List[String]]),
    collection.mutable.HashMap[String, List[Jtypedeclaration]],
    collection.mutable.HashMap[String, List[Jtypedeclaration]]) => Boolean
  ) extends KivType  {

  /**
   * Constant true for this class, marking a value as an Iteratefuncs record to any code that
   * queries iteratefuncsp.
   */
  def iteratefuncsp = true
  /**
   * Returns a new record whose iterate_expr is x and whose other eight slots hold this record's
   * functions; the receiver is left unchanged, since case-class fields cannot be reassigned. Same
   * effect as copy(iterate_expr = x). For example, r2 = r.setIterate_expr(g) gives r2.iterate_expr
   * eq g and r2.iterate_stm eq r.iterate_stm. A function that is handed r as its record argument
   * still reaches r's old iterate_expr; only calls given r2 see g.
   */
  def setIterate_expr(x: (Jexpression,Iteratefuncs,
    List[Jtypedeclaration],List[Jtypedeclaration],Jtypedeclaration,
    (collection.mutable.HashMap[String, List[String]],
      collection.mutable.HashMap[String, List[String]]),
    (collection.mutable.HashMap[String, List[String]],
      collection.mutable.HashMap[String, List[String]]),
    collection.mutable.HashMap[String, List[Jtypedeclaration]],
    collection.mutable.HashMap[String, List[Jtypedeclaration]]) => Boolean) = Iteratefuncs(x: (Jexpression,Iteratefuncs,
    List[Jtypedeclaration],List[Jtypedeclaration],Jtypedeclaration,
    (collection.mutable.HashMap[String, List[String]],
      collection.mutable.HashMap[String, List[String]]),
    (collection.mutable.HashMap[String, List[String]],
      collection.mutable.HashMap[String, List[String]]),
    collection.mutable.HashMap[String, List[Jtypedeclaration]],
    collection.mutable.HashMap[String, List[Jtypedeclaration]]) => Boolean,iterate_stm,iterate_member,iterate_members,iterate_stms,iterate_exprs,iterate_td,iterate_ccall,iterate_vinit)
  /**
   * Replaces the Jstatement handler only, passing the old fields positionally with x in second
   * place. Calls can be chained: r.setIterate_stm(f).setIterate_stms(g) yields a record with both
   * slots changed, because each call copies whatever the previous record held.
   */
  def setIterate_stm(x: (Jstatement,Iteratefuncs,
    List[Jtypedeclaration],List[Jtypedeclaration],Jtypedeclaration,
    (collection.mutable.HashMap[String, List[String]],
      collection.mutable.HashMap[String, List[String]]),
    (collection.mutable.HashMap[String, List[String]],
      collection.mutable.HashMap[String, List[String]]),
    collection.mutable.HashMap[String, List[Jtypedeclaration]],
    collection.mutable.HashMap[String, List[Jtypedeclaration]]) => Boolean) = Iteratefuncs(iterate_expr,x: (Jstatement,Iteratefuncs,
    List[Jtypedeclaration],List[Jtypedeclaration],Jtypedeclaration,
    (collection.mutable.HashMap[String, List[String]],
      collection.mutable.HashMap[String, List[String]]),
    (collection.mutable.HashMap[String, List[String]],
      collection.mutable.HashMap[String, List[String]]),
    collection.mutable.HashMap[String, List[Jtypedeclaration]],
    collection.mutable.HashMap[String, List[Jtypedeclaration]]) => Boolean,iterate_member,iterate_members,iterate_stms,iterate_exprs,iterate_td,iterate_ccall,iterate_vinit)
  /**
   * Swaps in x as iterate_member and copies the other eight slots. Only the single-member slot
   * changes; iterate_members, which takes a whole List[Jmemberdeclaration], keeps its old
   * function, so a list handler that does not call the record's iterate_member will not reach x.
   */
  def setIterate_member(x: (Jmemberdeclaration,Iteratefuncs,
    List[Jtypedeclaration],List[Jtypedeclaration],Jtypedeclaration,
    (collection.mutable.HashMap[String, List[String]],
      collection.mutable.HashMap[String, List[String]]),
    (collection.mutable.HashMap[String, List[String]],
      collection.mutable.HashMap[String, List[String]]),
    collection.mutable.HashMap[String, List[Jtypedeclaration]],
    collection.mutable.HashMap[String, List[Jtypedeclaration]]) => Boolean) = Iteratefuncs(iterate_expr,iterate_stm,x: (Jmemberdeclaration,Iteratefuncs,
    List[Jtypedeclaration],List[Jtypedeclaration],Jtypedeclaration,
    (collection.mutable.HashMap[String, List[String]],
      collection.mutable.HashMap[String, List[String]]),
    (collection.mutable.HashMap[String, List[String]],
      collection.mutable.HashMap[String, List[String]]),
    collection.mutable.HashMap[String, List[Jtypedeclaration]],
    collection.mutable.HashMap[String, List[Jtypedeclaration]]) => Boolean,iterate_members,iterate_stms,iterate_exprs,iterate_td,iterate_ccall,iterate_vinit)
  /**
   * Returns a copy in which x handles whole lists of Jmemberdeclaration. x sits fourth in the
   * constructor call, right after iterate_member, matching the field order. Nothing here inspects
   * the list, so empty lists reach x like any other.
   */
  def setIterate_members(x: (List[Jmemberdeclaration],Iteratefuncs,
    List[Jtypedeclaration],List[Jtypedeclaration],Jtypedeclaration,
    (collection.mutable.HashMap[String, List[String]],
      collection.mutable.HashMap[String, List[String]]),
    (collection.mutable.HashMap[String, List[String]],
      collection.mutable.HashMap[String, List[String]]),
    collection.mutable.HashMap[String, List[Jtypedeclaration]],
    collection.mutable.HashMap[String, List[Jtypedeclaration]]) => Boolean) = Iteratefuncs(iterate_expr,iterate_stm,iterate_member,x: (List[Jmemberdeclaration],Iteratefuncs,
    List[Jtypedeclaration],List[Jtypedeclaration],Jtypedeclaration,
    (collection.mutable.HashMap[String, List[String]],
      collection.mutable.HashMap[String, List[String]]),
    (collection.mutable.HashMap[String, List[String]],
      collection.mutable.HashMap[String, List[String]]),
    collection.mutable.HashMap[String, List[Jtypedeclaration]],
    collection.mutable.HashMap[String, List[Jtypedeclaration]]) => Boolean,iterate_stms,iterate_exprs,iterate_td,iterate_ccall,iterate_vinit)
  /**
   * Copy with x as the List[Jstatement] handler in fifth position. x and iterate_stm are separate
   * slots, so replacing one leaves the other as it was.
   */
  def setIterate_stms(x: (List[Jstatement],Iteratefuncs,
    List[Jtypedeclaration],List[Jtypedeclaration],Jtypedeclaration,
    (collection.mutable.HashMap[String, List[String]],
      collection.mutable.HashMap[String, List[String]]),
    (collection.mutable.HashMap[String, List[String]],
      collection.mutable.HashMap[String, List[String]]),
    collection.mutable.HashMap[String, List[Jtypedeclaration]],
    collection.mutable.HashMap[String, List[Jtypedeclaration]]) => Boolean) = Iteratefuncs(iterate_expr,iterate_stm,iterate_member,iterate_members,x: (List[Jstatement],Iteratefuncs,
    List[Jtypedeclaration],List[Jtypedeclaration],Jtypedeclaration,
    (collection.mutable.HashMap[String, List[String]],
      collection.mutable.HashMap[String, List[String]]),
    (collection.mutable.HashMap[String, List[String]],
      collection.mutable.HashMap[String, List[String]]),
    collection.mutable.HashMap[String, List[Jtypedeclaration]],
    collection.mutable.HashMap[String, List[Jtypedeclaration]]) => Boolean,iterate_exprs,iterate_td,iterate_ccall,iterate_vinit)
  /**
   * Copy with x as the List[Jexpression] handler in sixth position. The three slots after it,
   * iterate_td, iterate_ccall and iterate_vinit, are passed through unchanged.
   */
  def setIterate_exprs(x: (List[Jexpression],Iteratefuncs,
    List[Jtypedeclaration],List[Jtypedeclaration],Jtypedeclaration,
    (collection.mutable.HashMap[String, List[String]],
      collection.mutable.HashMap[String, List[String]]),
    (collection.mutable.HashMap[String, List[String]],
      collection.mutable.HashMap[String, List[String]]),
    collection.mutable.HashMap[String, List[Jtypedeclaration]],
    collection.mutable.HashMap[String, List[Jtypedeclaration]]) => Boolean) = Iteratefuncs(iterate_expr,iterate_stm,iterate_member,iterate_members,iterate_stms,x: (List[Jexpression],Iteratefuncs,
    List[Jtypedeclaration],List[Jtypedeclaration],Jtypedeclaration,
    (collection.mutable.HashMap[String, List[String]],
      collection.mutable.HashMap[String, List[String]]),
    (collection.mutable.HashMap[String, List[String]],
      collection.mutable.HashMap[String, List[String]]),
    collection.mutable.HashMap[String, List[Jtypedeclaration]],
    collection.mutable.HashMap[String, List[Jtypedeclaration]]) => Boolean,iterate_td,iterate_ccall,iterate_vinit)
  /**
   * Copy with x in the iterate_td slot, seventh position. x's parameter list has no current
   * Jtypedeclaration after the two lists, matching the field's type. A function written for the
   * other slots has one more parameter and will not type-check here. The ascription on x inside
   * the constructor call only restates that type.
   */
  def setIterate_td(x: (Jtypedeclaration,Iteratefuncs,
    List[Jtypedeclaration],List[Jtypedeclaration],
    (collection.mutable.HashMap[String, List[String]],
      collection.mutable.HashMap[String, List[String]]),
    (collection.mutable.HashMap[String, List[String]],
      collection.mutable.HashMap[String, List[String]]),
    collection.mutable.HashMap[String, List[Jtypedeclaration]],
    collection.mutable.HashMap[String, List[Jtypedeclaration]]) => Boolean) = Iteratefuncs(iterate_expr,iterate_stm,iterate_member,iterate_members,iterate_stms,iterate_exprs,x: (Jtypedeclaration,Iteratefuncs,
    List[Jtypedeclaration],List[Jtypedeclaration],
    (collection.mutable.HashMap[String, List[String]],
      collection.mutable.HashMap[String, List[String]]),
    (collection.mutable.HashMap[String, List[String]],
      collection.mutable.HashMap[String, List[String]]),
    collection.mutable.HashMap[String, List[Jtypedeclaration]],
    collection.mutable.HashMap[String, List[Jtypedeclaration]]) => Boolean,iterate_ccall,iterate_vinit)
  /**
   * Copy with x in the iterate_ccall slot, eighth position. This slot has the same type as
   * iterate_expr, so a function meant for either one is accepted by both setters. Which setter is
   * called alone decides which slot the function fills.
   */
  def setIterate_ccall(x: (Jexpression,Iteratefuncs,
    List[Jtypedeclaration],List[Jtypedeclaration],Jtypedeclaration,
    (collection.mutable.HashMap[String, List[String]],
      collection.mutable.HashMap[String, List[String]]),
    (collection.mutable.HashMap[String, List[String]],
      collection.mutable.HashMap[String, List[String]]),
    collection.mutable.HashMap[String, List[Jtypedeclaration]],
    collection.mutable.HashMap[String, List[Jtypedeclaration]]) => Boolean) = Iteratefuncs(iterate_expr,iterate_stm,iterate_member,iterate_members,iterate_stms,iterate_exprs,iterate_td,x: (Jexpression,Iteratefuncs,
    List[Jtypedeclaration],List[Jtypedeclaration],Jtypedeclaration,
    (collection.mutable.HashMap[String, List[String]],
      collection.mutable.HashMap[String, List[String]]),
    (collection.mutable.HashMap[String, List[String]],
      collection.mutable.HashMap[String, List[String]]),
    collection.mutable.HashMap[String, List[Jtypedeclaration]],
    collection.mutable.HashMap[String, List[Jtypedeclaration]]) => Boolean,iterate_vinit)
  /**
   * Copy with x as the last field, the Jvarinitializer handler; all eight earlier slots come from
   * the receiver. Like every setter here, it allocates a fresh record on each call and does not
   * touch the maps the functions receive.
   */
  def setIterate_vinit(x: (Jvarinitializer,Iteratefuncs,
    List[Jtypedeclaration],List[Jtypedeclaration],Jtypedeclaration,
    (collection.mutable.HashMap[String, List[String]],
      collection.mutable.HashMap[String, List[String]]),
    (collection.mutable.HashMap[String, List[String]],
      collection.mutable.HashMap[String, List[String]]),
    collection.mutable.HashMap[String, List[Jtypedeclaration]],
    collection.mutable.HashMap[String, List[Jtypedeclaration]]) => Boolean) = Iteratefuncs(iterate_expr,iterate_stm,iterate_member,iterate_members,iterate_stms,iterate_exprs,iterate_td,iterate_ccall,x: (Jvarinitializer,Iteratefuncs,
    List[Jtypedeclaration],List[Jtypedeclaration],Jtypedeclaration,
    (collection.mutable.HashMap[String, List[String]],
      collection.mutable.HashMap[String, List[String]]),
    (collection.mutable.HashMap[String, List[String]],
      collection.mutable.HashMap[String, List[String]]),
    collection.mutable.HashMap[String, List[Jtypedeclaration]],
    collection.mutable.HashMap[String, List[Jtypedeclaration]]) => Boolean)
}
