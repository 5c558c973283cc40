package kiv.signature

import kiv.expr.{Type, Xov}
import kiv.util.stringfuns.string_right_trim

/** Changing the current signature and making fresh variables. */
object defnewsig {
  def setcurrentsig(cs : Currentsig) : Unit = globalsig.setsig(cs)

  /** Makes the predefined symbols and those of sig current. */
  def setcurrentsig_sig(sig : Anysignature) : Unit = setcurrentsig(globalsig.empty_sig cursig_union sig.toCurrentsig)

  /** Makes the predefined symbols and the signature of the specification current. */
  def setcurrentspecsig(spec : kiv.spec.Spec) : Unit = setcurrentsig_sig(spec.specsignature)

  /** Makes the entries known, each as the one shared object (see globalsig.add_cached_entry). */
  def add_sig_entries[T <: Sigentry](entries : List[(Symbol, T)]) : List[T] =
    entries.map { case (sym, entry) => globalsig.add_cached_entry(sym, entry) }

  /** Whether sym names a variable: declared, or a declared variable with digits appended. */
  def xovsymp(sym : Symbol) : Boolean =
    List(sym, Symbol(string_right_trim("0123456789", sym.name))).exists(s =>
      globalsig.current_sig_entries(s).exists(_.isInstanceOf[Xov]))

  /**
   * A variable of type ty named prefix (without trailing digits) or prefix with a number, whose
   * name is none of the forbidden variables and names nothing else in the signature. With
   * cachep it is entered into the signature's cache, so the parser finds it.
   */
  def newxov(prefix : String, ty : Type, flexiblep : Boolean, forbidden : List[Xov], cachep : Boolean = true) : Xov = {
    val base = string_right_trim("0123456789", prefix)
    val forbsyms = forbidden.map(_.xovsym)
    def usable(sym : Symbol) = !forbsyms.contains(sym) && globalsig.all_sig_entries(sym).forall {
      case x : Xov => x.typ == ty && x.flexiblep == flexiblep
      case _ => false
    }
    val sym = (Iterator(base) ++ Iterator.from(0).map(base + _)).map(Symbol(_)).find(usable).get
    val xov = Xov(sym, ty, flexiblep)
    if (cachep) globalsig.add_cached_entry(sym, xov) else xov
  }

  /** Fresh variables like xovs (names, types, flexibility), distinct from forbidden and each other. */
  def new_xov_list(xovs : List[Xov], forbidden : List[Xov], cachep : Boolean = true) : List[Xov] =
    xovs.foldLeft((List[Xov](), forbidden)) { case ((news, forb), x) =>
      val nx = newxov(x.xovsym.name, x.typ, x.flexiblep, forb, cachep)
      (nx :: news, nx :: forb)
    }._1.reverse
}
