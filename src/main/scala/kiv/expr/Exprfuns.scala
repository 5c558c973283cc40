package kiv.expr

import kiv.basic.Typeerror
import kiv.printer.prettyprint.lformat
import kiv.signature.globalsig

/** The parts of the propositional connectives, equations and if-then-else terms. */
trait ExprfunsExpr { this: Expr =>
  private def apof(op : Expr) = app && fct == op
  private def part(ok : Boolean, n : Int, acc : String) : Expr =
    if (ok) termlist(n) else throw Typeerror(List(lformat("~A undefined for ~A", acc, this)))

  def truep = this == globalsig.bool_true
  def falsep = this == globalsig.bool_false
  def negp = apof(globalsig.bool_not)
  def conp = apof(globalsig.bool_and)
  def disp = apof(globalsig.bool_or)
  def impp = apof(globalsig.bool_imp)
  def equivp = apof(globalsig.bool_equiv)
  def eqp = apof(globalsig.eq_op)
  def itep = apof(globalsig.ite_op)

  /** An equation, of terms or of formulas. */
  def equp = eqp || equivp
  /** An atomic formula: a predicate applied to terms. */
  def predp = app && fct.anyopp && typ == globalsig.bool_sort && !equp && !itep &&
              !List(globalsig.bool_not, globalsig.bool_and, globalsig.bool_or, globalsig.bool_imp).contains(fct)

  /** The negated formula of a negation. */
  def fma : Expr = part(negp, 0, "fma")
  /** The parts of a binary connective, or test, then and else part of an if-then-else. */
  def fma1 : Expr = part(conp || disp || impp || equivp || itep, 0, "fma1")
  def fma2 : Expr = part(conp || disp || impp || equivp || itep, 1, "fma2")
  def fma3 : Expr = part(itep, 2, "fma3")
  def term1 : Expr = part(equp, 0, "term1")
  def term2 : Expr = part(equp, 1, "term2")

  def dynvarp = dynxovp
  def constp = opp && !typ.funtypep
  def numeralp = numintp || numstringp
  def numopp = opp || numeralp
  /** The symbol that orders operations in rewrite tables. */
  def rwsym : Symbol = if (anyopp) opsym else throw Typeerror(List(lformat("rwsym of non-operation ~A", this)))

  /**
   * A formula or term of predicate logic: no programs, no temporal operators. Primed variables
   * are allowed unless unprimed is set, flexible variables unless rigid is set.
   */
  private[expr] def pl(unprimed : Boolean, rigid : Boolean) : Boolean = this match {
    case e if e.anyopp || e.numeralp => true
    case x : Xov => !rigid || !x.flexiblep
    case Ap(f, args) => (f :: args).forall(_.pl(unprimed, rigid))
    case e if e.allp || e.exp => e.fma.pl(unprimed, rigid)
    case e if e.lambdap => e.lambdaexpr.pl(unprimed, rigid)
    case Numexpr(e) => e.pl(unprimed, rigid)
    case Prime(_) | Dprime(_) => !unprimed && !rigid
    case _ => false
  }
  /** The sort of a numeral. */
  def numtype : Type = if (numeralp) typ else throw Typeerror(List(lformat("numtype of non-numeral ~A", this)))

  /** A quantifier-free term or formula of predicate logic. */
  def bxpp : Boolean = if (anyopp || xovp || numeralp) true else app && apexprs.forall(_.bxpp)

  /** The depth of the term tree; variables and constants have height 0. */
  def term_height : Int = if (app) 1 + apexprs.map(_.term_height).max else 0

  /** Whether this occurs in term. */
  def subtermp(term : Expr) : Boolean = this == term || term.app && term.apexprs.exists(subtermp(_))

  /** The symbols of the operations in a term. */
  def ops_of_term : List[Symbol] =
    if (anyopp) List(opsym) else if (app) kiv.util.primitive.detunionmap((e : Expr) => e.ops_of_term, apexprs) else Nil

  /** Whether this occurs in term, also below binders and temporal operators. */
  def weak_subtermp(term : Expr) : Boolean = this == term || (term match {
    case _ if term.openparts.isDefined => term.openparts.get.exists(weak_subtermp(_))
    case _ if term.allp || term.exp => weak_subtermp(term.fma)
    case _ if term.lambdap => weak_subtermp(term.lambdaexpr)
    case _ => false
  })

  /** An atom of propositional logic: a formula whose top is no connective and no truth value. */
  def atfmap : Boolean = typ == globalsig.bool_sort && !(truep || falsep || negp || conp || disp || impp || equivp)

  /** The free variables whose values in later states matter: those below programs, temporal operators and primes. */
  def futurevars : List[Xov] = this match {
    case _ : Tlfma => free
    case _ if progfmap || rgboxp || rgdiap || varprogexprp => free
    case Prime(x) => x.free
    case Dprime(x) => x.free
    case _ if openparts.isDefined => kiv.util.primitive.detunionmap((e : Expr) => e.futurevars, openparts.get)
    case _ if allp || exp => kiv.util.primitive.detdifference(fma.futurevars, vl.vars_vl)
    case _ if lambdap => kiv.util.primitive.detdifference(lambdaexpr.futurevars, vl.vars_vl)
    case _ => Nil
  }

  /** A conjunction of equations variable = term. */
  def is_con_eq : Boolean = split_conjunction.forall(e => e.eqp && e.term1.xovp)

  def fmap : Boolean = typ == globalsig.bool_sort

  /** The sorts, operations and partial operations that occur, each once. */
  def sorts_ops_pops_of_expr() : (List[Type], List[Op], List[POp]) = {
    def walk(e : Expr, acc : (List[Type], List[Op], List[POp])) : (List[Type], List[Op], List[POp]) = {
      val (so, os, ps) = acc
      val so1 = try kiv.util.primitive.detunion(so, e.typ.sortsoftype) catch { case _ : Typeerror => so }
      e match {
        case o : Op => (so1, kiv.util.primitive.adjoin(o, os), ps)
        case p : POp => (so1, os, kiv.util.primitive.adjoin(p, ps))
        case _ if e.openparts.isDefined => e.openparts.get.foldLeft((so1, os, ps))((a, p) => walk(p, a))
        case _ if e.allp || e.exp => walk(e.fma, (so1, os, ps))
        case _ if e.lambdap => walk(e.lambdaexpr, (so1, os, ps))
        case _ => (so1, os, ps)
      }
    }
    val (so, os, ps) = walk(this, (Nil, Nil, Nil))
    (so, os.reverse, ps.reverse)
  }

  /** A higher-order equation f = g as the formula all x. f(x) = g(x), with variables new to seq. */
  def convert_hoeq2quant(seq : kiv.proof.Seq, devinfo : kiv.kivstate.Devinfo) : Expr =
    if (!eqp || !term1.typ.funtypep) kiv.util.basicfuns.fail()
    else {
      val tys = term1.typ.typelist
      val xs = kiv.expr.variables.get_new_vars_for_sorts(tys, tys.map(_ => false), seq.variables,
                                                         devinfo.devinfosysinfo.sysdatas.dataspec.specvars)
      All(Vl1(xs), FormulaPattern.Eq(Ap(term1, xs), Ap(term2, xs)))
    }

  /**
   * For an access form x(t1)...(tn) that gets the value v: the variable x and its new value,
   * x[t1 := ...] built by function modification. Fails for other terms.
   */
  def shift_var_term(v : Expr) : (Xov, Expr) = this match {
    case x : Xov => (x, v)
    case Ap(g, args) if g != globalsig.modfun_op && !g.anyopp => g.shift_var_term(Ap(globalsig.modfun_op, g :: args ::: List(v)))
    case _ => kiv.util.basicfuns.fail()
  }

  /**
   * The definedness condition of the term: for each application of a partial operation, its
   * domain (a lambda, a predicate or a formula) holds of the arguments; true if there is none. A
   * selector's domain (ex y. x = c(y)) or ... holds of a term built by one of these constructors.
   */
  def delta : Expr = {
    def built(d : Expr) : Boolean = d match {
      case FormulaPattern.Dis(d1, d2) => built(d1) || built(d2)
      case Ex(_, FormulaPattern.Eq(t, Ap(c, _))) => t.app && t.fct == c
      case _ => false
    }
    def conds(e : Expr) : List[Expr] = e match {
      case Ap(p : POp, args) =>
        val dom = p.domain match {
          case Lambda(v, body) => body.subst(v.varlist1, args, false, false)
          case d if d.typ.funtypep => Ap(d, args)
          case d => d
        }
        args.flatMap(conds) :+ (if (built(dom)) globalsig.bool_true else dom)
      case _ if e.openparts.isDefined => e.openparts.get.flatMap(conds)
      case _ => Nil
    }
    formulafct.mk_t_f_conjunction(conds(this).distinct)
  }

  def plfmap = pl(false, false)
  def unprimedplfmap = pl(true, false)
  def rigidplfmap = pl(true, true)

  /** Removes a leading negation or adds one. */
  def negate : Expr = if (negp) fma else FormulaPattern.Neg(this)
  /** negate, which also turns true and false into each other. */
  def negate_strong : Expr = if (truep) globalsig.bool_false else if (falsep) globalsig.bool_true else negate

  /** A formula of dynamic logic: no temporal operators and no primed variables. */
  def dlfmap : Boolean =
    if (anyopp || xovp || numeralp) true
    else if (app) apexprs.forall(_.dlfmap)
    else if (allp || exp || boxp || diap || sdiap) fma.dlfmap
    else if (lambdap) lambdaexpr.dlfmap
    else numexprp
}

object exprfuns {
  private def mkbool(op : Expr, args : List[Expr]) : Expr =
    if (args.forall(_.typ == globalsig.bool_sort)) Ap(op, args)
    else throw Typeerror(List(lformat("~A applied to non-formulas ~A", op, args)))

  def mkneg(phi : Expr) : Expr = mkbool(globalsig.bool_not, List(phi))
  def mkcon(phi : Expr, psi : Expr) : Expr = mkbool(globalsig.bool_and, List(phi, psi))
  def mkdis(phi : Expr, psi : Expr) : Expr = mkbool(globalsig.bool_or, List(phi, psi))
  def mkimp(phi : Expr, psi : Expr) : Expr = mkbool(globalsig.bool_imp, List(phi, psi))
  def mkequiv(phi : Expr, psi : Expr) : Expr = mkbool(globalsig.bool_equiv, List(phi, psi))

  /** The number of assignments that lead the program of a program formula. */
  def count_leading_asgs(phi : Expr) : Int = {
    def stms(p : kiv.prog.Prog) : List[kiv.prog.Prog] = if (p.compp) stms(p.prog1) ::: stms(p.prog2) else List(p)
    if (phi.progfmap) stms(phi.prog).takeWhile(_.parasg1p).length else 0
  }

  /** The conjunction of the equations vars(i) = terms(i); true for none. */
  def mk_con_equation(vars : List[Expr], terms : List[Expr]) : Expr =
    vars.lazyZip(terms).map(mkeq).reduceRightOption(mkcon).getOrElse(globalsig.bool_true)

  /** An equation of two booleans is their equivalence. */
  def mkeq(t1 : Expr, t2 : Expr) : Expr =
    if (t1.typ != t2.typ) throw Typeerror(List(lformat("Sorts ~A of ~A and ~A of ~A are not equal in equality", t1.typ, t1, t2.typ, t2)))
    else FormulaPattern.Eq(t1, t2)
}

/** Builders and extractors of formulas by their top operation; the builders don't check types. */
object FormulaPattern {
  private[expr] abstract class Unary(op0 : => Expr) {
    def op = op0
    def apply(phi : Expr) : Expr = Ap(op, List(phi))
    def unapply(e : Expr) : Option[Expr] = e match {
      case Ap(f, List(phi)) if f == op => Some(phi)
      case _ => None
    }
  }
  private[expr] abstract class Binary(op0 : => Expr) {
    def op = op0
    def apply(phi : Expr, psi : Expr) : Expr = Ap(op, List(phi, psi))
    def unapply(e : Expr) : Option[(Expr, Expr)] = e match {
      case Ap(f, List(phi, psi)) if f == op => Some((phi, psi))
      case _ => None
    }
  }
  private[expr] abstract class Const(op0 : => Expr) {
    def op = op0
    def apply() : Expr = op
    def unapply(e : Expr) : Boolean = e == op
  }

  object True extends Const(globalsig.bool_true)
  object False extends Const(globalsig.bool_false)
  object Neg extends Unary(globalsig.bool_not)
  object Con extends Binary(globalsig.bool_and)
  object Dis extends Binary(globalsig.bool_or)
  object Imp extends Binary(globalsig.bool_imp)
  object Equiv extends Binary(globalsig.bool_equiv)
  /** An equation of two booleans is built as their equivalence. */
  object Eq extends Binary(globalsig.eq_op) {
    override def apply(t1 : Expr, t2 : Expr) : Expr =
      Ap(if (t2.typ == globalsig.bool_sort) globalsig.bool_equiv else op, List(t1, t2))
  }

  /** The operations of the integers, as the solvers know them. */
  object Int {
    import globalsig.{int_type, bool_type, makerawop}
    private def iop(sym : String, args : Int, res : Type, prio : Int) = makerawop(Symbol(sym), Funtype(List.fill(args)(int_type), res), prio)
    object Less extends Binary(globalsig.int_less)
    object LessEq extends Binary(globalsig.int_lesseq)
    object Greater extends Binary(iop(">", 2, bool_type, 6))
    object GreaterEq extends Binary(iop("≥", 2, bool_type, 6))
    object Plus extends Binary(iop("+", 2, int_type, 9))
    object Minus extends Binary(iop("-", 2, int_type, 9))
    object Mult extends Binary(iop("*", 2, int_type, 10))
    object Div extends Binary(iop("/", 2, int_type, 10))
    object Mod extends Binary(iop("%", 2, int_type, 10))
    object PlusOne extends Unary(iop("+1", 1, int_type, 1))
    object MinusOne extends Unary(iop("-1", 1, int_type, 1))
    object UnaryMinus extends Unary(iop("-", 1, int_type, 1))
  }

  /** Successor and predecessor of the naturals. */
  object Nat {
    object PlusOne extends Unary(globalsig.nat_succ)
    object MinusOne extends Unary(globalsig.makerawop(Symbol("-1"), Funtype(List(globalsig.nat_type), globalsig.nat_type), 1))
  }

  /** A character put in front of a string. */
  object String {
    object + extends Binary(globalsig.makerawop(Symbol("+"), Funtype(List(globalsig.char_type, globalsig.string_sort), globalsig.string_sort), 9))
  }

  /** A box, diamond or strong diamond: its program and formula. */
  object Progfma {
    def unapply(e : Expr) : Option[(kiv.prog.Prog, Expr)] = if (e.progfmap) Some((e.prog, e.fma)) else None
  }

  /** f[args := value]: the function, the arguments and the new value. */
  object FunctionModification {
    def unapply(e : Expr) : Option[(Expr, List[Expr], Expr)] = e match {
      case Ap(f, fc :: rest) if f == globalsig.modfun_op && rest.nonEmpty => Some((fc, rest.init, rest.last))
      case _ => None
    }
  }
}
