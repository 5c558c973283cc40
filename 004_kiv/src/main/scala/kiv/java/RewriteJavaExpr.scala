/*
 * Tests whether a formula is a program formula whose Java unit is one expression statement: a
 * method or constructor call, possibly assigned to a local variable, with basic arguments, or an
 * instance creation. rw_javalemma_fmap joins both tests, and rw_javalemma_hash_symbol names such a
 * box or diamond formula.
 */
package kiv.java
import kiv.expr.Expr
import kiv.util.basicfuns._

trait RewriteJavaExpr
{ self: Expr =>

  /**
   * Stricter than is_any_jcall_fma: it also rejects interface-mode method calls and expressions
   * needing autoboxing or an unchecked cast.
   */
  def is_jcall_fma : Boolean =
    orl({
      if (progfmap) {
        val stm = prog
        if (stm.javaunitp) {
          val jp = stm.jkstatement
          if (jp.jkexprstatementp) {
            val xe = jp.jkexpr
            // the call itself or the call on the right side of a local variable assignment
            val e =
              if (xe.jkmethodcallp) xe
              else if (xe.jkconstrcallp) xe
              else if (xe.jklocvarassignp && (xe.jkexpr.jkmethodcallp || xe.jkexpr.jkconstrcallp)) xe.jkexpr
              else fail
            if (e.jkmethodcallp && e.jkimode.jkinterfacemodep)
              fail
            // Checked on xe, so an assignment whose result needs boxing is rejected too.
            if (autoboxing.autoboxing_needed(xe) || jk.unchecked_cast_needed(xe))
              fail
            (e.jkexpr :: e.jkexprs).forall(x => x.is_basic_jexpr)
          } else fail
        } else fail
      } else fail
    }, false)

  def is_any_jcall_fma : Boolean =
    orl({
      if (progfmap) {
        val stm = prog
        if (stm.javaunitp) {
          val jp = stm.jkstatement
          if (jp.jkexprstatementp) {
            val xe = jp.jkexpr
            val e =
              if (xe.jkmethodcallp) xe
              else if (xe.jkconstrcallp) xe
              else if (xe.jklocvarassignp && (xe.jkexpr.jkmethodcallp || xe.jkexpr.jkconstrcallp)) xe.jkexpr
              else fail
            (e.jkexpr :: e.jkexprs).forall(x => x.is_basic_jexpr)
          } else fail
        } else fail
      } else fail
    }, false)

  def is_jnew_fma : Boolean =
    orl({
      if (progfmap) {
        val ju = prog
        if (ju.javaunitp) {
          val stm = ju.jkstatement
          if (stm.jkexprstatementp) {
            val e1 = stm.jkexpr
            // A local variable assignment is looked through to its right side.
            val e = if (e1.jklocvarassignp) e1.jkexpr else e1
            e.jknewexprp || e.jkqualifiednewexprp || e.jkanonnewexprp || e.jkqualifiedanonnewexprp || e.jklocalnewexprp || e.jkqualifiedlocalnewexprp
          } else fail
        } else fail
      } else fail
     }, false)

  /**
   * unit_info is ignored, so the result equals is_jnew_fma.
   */
  def is_jnew_fma_plus[A](unit_info: A) : Boolean =
   is_jnew_fma

  def rw_javalemma_fmap : Boolean =
    // Uses the looser call test, so interface-mode calls count here.
    is_any_jcall_fma ||
    is_jnew_fma
  
  import kiv.printer.prettyprint._
  import javafct._
  /**
   * New expressions and constructor calls give their class name, other expressions their jkstring;
   * non-box/diamond formulas and non-Java units raise kivthrow.
   */
  def rw_javalemma_hash_symbol : Symbol =
    if (boxp || diap || sdiap) {
      val ju = prog
      if (ju.javaunitp) {
        val stm = ju.jkstatement
        val xe = stm.jkexpr
        val e = if (xe.jklocvarassignp) xe.jkexpr else xe
        val nam =
          if (e.jknewexprp) jkclassname_name(e.jkclassname)
          else if (e.jkconstrcallp) jkclassname_name(e.jkclassname)
          else e.jkstring
        Symbol(nam)
      }
      else kivthrow(lformat("rw-javalemma-hash-symbol: not a java unit but ~A", this))
    }
    else kivthrow(lformat("rw-javalemma-hash-symbol: not a box/dia but ~A", this))
}
