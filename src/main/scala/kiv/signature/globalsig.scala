package kiv.signature

import kiv.expr.{Expr, Exprmv, Funtype, Op, POp, Sort, TyOv, Type, Vlmv, Xov}
import kiv.prog.{Parasgmv, Progmv}

/**
 * The predefined sorts, operations and variables, and the signature currently in use: the
 * current signature plus a cache of entries made on the fly (numbered variables, sorts of loaded
 * types), which makes equal entries one shared object.
 */
object globalsig {
  val natsym = Symbol("nat")
  val intsym = Symbol("int")
  val stringsym = Symbol("string")
  val charsym = Symbol("char")

  val bool_sort = Sort(Symbol("bool"))
  val nat_sort = Sort(natsym)
  val int_sort = Sort(intsym)
  val string_sort = Sort(stringsym)
  val char_sort = Sort(charsym)
  val bool_type : Type = bool_sort
  val nat_type : Type = nat_sort
  val int_type : Type = int_sort
  val char_type : Type = char_sort

  /** A function type; without arguments it is the result type itself. */
  def mkfuntype(args : List[Type], res : Type) : Type = if (args.isEmpty) res else Funtype(args, res)

  def makerawop(sym : Symbol, ty : Type, prio : Int) : Op = Op(sym, ty, prio, Nil)

  def makerawpop(sym : Symbol, ty : Type, prio : Int, domain : Expr) : POp = POp(sym, ty, prio, Nil, domain)

  private val alpha = TyOv(Symbol("a"))
  private def boolop(sym : String, arity : Int, prio : Int) =
    makerawop(Symbol(sym), mkfuntype(List.fill(arity)(bool_type), bool_type), prio)

  val bool_true = boolop("true", 0, 0)
  val bool_false = boolop("false", 0, 0)
  val bool_not = boolop("not", 1, -1)
  val bool_and = boolop("and", 2, 4)
  val bool_or = boolop("or", 2, 3)
  val bool_imp = boolop("->", 2, 2)
  val bool_equiv = boolop("<->", 2, 2)
  val tl_dnf_op = boolop("tl_dnf", 1, 0)
  val tl_cnf_op = boolop("tl_cnf", 1, 0)
  /* equality, if-then-else and function modification take arguments of any type; mkap checks them */
  val eq_op = makerawop(Symbol("="), Funtype(List(alpha, alpha), bool_type), 5)
  val ite_op = makerawop(Symbol(":"), Funtype(List(bool_type, alpha, alpha), alpha), 0)
  val modfun_op = makerawop(Symbol("["), Funtype(List(alpha, alpha), alpha), 0)

  val nat_zero = makerawop(Symbol("0"), nat_type, 0)
  val nat_succ = makerawop(Symbol("+1"), Funtype(List(nat_type), nat_type), 1)
  val nat_add = makerawop(Symbol("+"), Funtype(List(nat_type, nat_type), nat_type), 9)
  val nat_less = makerawop(Symbol("<"), Funtype(List(nat_type, nat_type), bool_type), 6)
  val nat_lesseq = makerawop(Symbol("≤"), Funtype(List(nat_type, nat_type), bool_type), 6)
  val int_less = makerawop(Symbol("<"), Funtype(List(int_type, int_type), bool_type), 6)
  val int_lesseq = makerawop(Symbol("≤"), Funtype(List(int_type, int_type), bool_type), 6)

  val bool_var = Xov(Symbol("boolvar"), bool_type, false)
  val bool_var0 = Xov(Symbol("boolvar0"), bool_type, false)
  val bool_var1 = Xov(Symbol("boolvar1"), bool_type, false)
  val flexbool_var = Xov(Symbol("Boolvar"), bool_type, true)

  /* the metavariables of the rules' patterns: formulas, programs, variable lists */
  val phimv = Exprmv(Symbol("$phi"), bool_type)
  val phi0mv = Exprmv(Symbol("$phi0"), bool_type)
  val psimv = Exprmv(Symbol("$psi"), bool_type)
  val chimv = Exprmv(Symbol("$chi"), bool_type)
  val taumv = Exprmv(Symbol("$tau"), bool_type)
  /** the assumptions of a temporal goal */
  val envmv = Exprmv(Symbol("$env"), bool_type)
  val alphamv = Progmv(Symbol("$alpha"))
  val parasgmv = Parasgmv(Symbol("$parasg"))
  val vlmv = Vlmv(Symbol("$vl"))
  val vl1mv = Vlmv(Symbol("$vl1"))

  /** The signature in which nothing is declared: the predefined boolean symbols only. */
  val empty_sig : Currentsig = Currentsig.empty_currentsig.add_entries(
    List(bool_sort, bool_true, bool_false, bool_not, bool_and, bool_or, bool_imp, bool_equiv,
         eq_op, ite_op, modfun_op, tl_dnf_op, tl_cnf_op, bool_var, bool_var0, bool_var1, flexbool_var))

  private var currentsig : Currentsig = empty_sig
  /* the other predefined entries start in the cache, so that loaded or parsed equal ones are these */
  private var cache : Map[Symbol, List[Sigentry]] =
    List[Sigentry](nat_sort, int_sort, string_sort, char_sort, nat_zero, nat_succ, nat_add, nat_less, nat_lesseq,
                   int_less, int_lesseq).groupBy(_.entrysym)

  def readcurrentsig : Currentsig = currentsig
  private[signature] def setsig(cs : Currentsig) : Unit = currentsig = cs

  def current_sig_entries(sym : Symbol) : List[Sigentry] = currentsig.sigentries(sym)
  def all_sig_entries(sym : Symbol) : List[Sigentry] = currentsig.sigentries(sym) ::: cache.getOrElse(sym, Nil)

  /** The entry equal to entry that the signature or the cache holds already, else entry, now cached. */
  def add_cached_entry[T <: Sigentry](sym : Symbol, entry : T) : T =
    all_sig_entries(sym).find(_ == entry) match {
      case Some(old) => old.asInstanceOf[T]
      case None => cache = cache.updated(sym, entry :: cache.getOrElse(sym, Nil)); entry
    }

  def find_var_with_type_in_sig(ty : Type, flexiblep : Boolean) : Option[Xov] =
    currentsig.xovlist.find(x => x.typ == ty && x.flexiblep == flexiblep)
}
