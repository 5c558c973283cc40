package kiv.java

import kiv.expr.{Expr, Xov}
import kiv.prog.Prog
import kiv.proof.Seq
import kiv.simplifier.Datasimpstuff
import kiv.util.basicfuns.{fail, orl}
import kiv.util.primitive.forall2

/** Java method calls executed by contracts: a unit x = o.m(a1, ..., an) or o.m(a1, ..., an) with basic operands. */
object lemmas {

  private def jcall_of(ju: Prog): Jkexpression = {
    val stm = ju.jkstatement
    if (!stm.jkexprstatementp) fail()
    val e = stm.jkexpr
    val call = if (e.jklocvarassignp) e.jkexpr else e
    if (!call.jkmethodcallp || !(call.jkexpr :: call.jkexprs).forall(_.is_basic_jexpr)) fail()
    call
  }

  /** The invoker and the arguments of the call. */
  def jcallparamexprs(ju: Prog): List[Expr] = { val call = jcall_of(ju); (call.jkexpr :: call.jkexprs).map(_.get_basic_jexpr) }

  /** What the call changes: the store and, for x = o.m(...), the variable x. */
  def jexecasgvars(ju: Prog): List[Xov] = {
    val e = ju.jkstatement.jkexpr
    ju.jkxov :: (if (e.jklocvarassignp) List(e.jkxov) else Nil)
  }

  /** Both units call the same method (name, invocation mode, parameter and result types) in the same way. */
  def execute_jcall_test(alpha: Prog, beta: Prog, seq: Seq): Boolean =
    orl({
      val c1 = jcall_of(alpha); val c2 = jcall_of(beta)
      c1.jkstring == c2.jkstring && c1.jkimode == c2.jkimode && c1.jktypes == c2.jktypes && c1.jktype == c2.jktype &&
      alpha.jkstatement.jkexpr.jklocvarassignp == beta.jkstatement.jkexpr.jklocvarassignp &&
      alpha.jktypedeclarations == beta.jktypedeclarations
    }, false)

  /** As execute_jcall_test, and the invokers and arguments are equal modulo associativity and commutativity. */
  def execute_jcall_equal_mod_ac_test(alpha: Prog, beta: Prog, seq: Seq, simp_stuff: Datasimpstuff): Boolean =
    execute_jcall_test(alpha, beta, seq) && {
      val ass = simp_stuff.dsimplist.assocfcts
      val com = simp_stuff.dsimplist.commfcts
      forall2((x: Expr, y: Expr) => x.equal_mod_ac(y, ass, com), jcallparamexprs(alpha), jcallparamexprs(beta))
    }
}
