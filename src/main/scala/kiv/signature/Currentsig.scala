package kiv.signature

import kiv.expr.{Op, Xov}
import kiv.prog.Proc
import kiv.util.KivType
import scala.collection.immutable.VectorMap

/**
 * The signature used to parse and check: its entries (sorts, operations, variables, procedures,
 * metavariables) found under their symbols, in the order they were added; a symbol may name
 * several entries.
 */
case class Currentsig(entries : VectorMap[Symbol, List[Sigentry]]) extends KivType {
  def sigentries(sym : Symbol) : List[Sigentry] = entries.getOrElse(sym, Nil)
  def allentries : List[Sigentry] = entries.values.toList.flatten
  def add_entry(entry : Sigentry) : Currentsig = {
    val old = sigentries(entry.entrysym)
    if (old.contains(entry)) this else Currentsig(entries.updated(entry.entrysym, old :+ entry))
  }
  def add_entries(l : List[Sigentry]) : Currentsig = l.foldLeft(this)(_ add_entry _)
  def cursig_union(cs : Currentsig) : Currentsig = add_entries(cs.allentries)
  def oplist : List[Op] = allentries.collect { case op : Op => op }
  def xovlist : List[Xov] = allentries.collect { case x : Xov => x }
  def proclist : List[Proc] = allentries.collect { case p : Proc => p }
}

object Currentsig {
  val empty_currentsig = Currentsig(VectorMap())
  /** Threads a signature through f for each element of l, in order. */
  def cursig_list[A](f : (A, Currentsig) => Currentsig, l : List[A], cs : Currentsig) : Currentsig =
    l.foldLeft(cs)((c, x) => f(x, c))
}

/* The classes whose symbols a current signature collects mix these in; no member is called yet. */
trait CurrentsigFl
trait CurrentsigVl
trait CurrentsigVdl
trait CurrentsigAbstraction
trait CurrentsigModulespecific
trait CurrentsigJkexpression
trait CurrentsigJkinvocationmode
trait CurrentsigJkmemberdeclaration
trait CurrentsigJkmemberdeclarationList
trait CurrentsigJkparameter
trait CurrentsigJkstatement
trait CurrentsigJktype
trait CurrentsigJktypedeclaration
trait CurrentsigJktypedeclarations
trait CurrentsigJkxparameter
trait SigopsymsFl
trait SigopsymsVl
trait SigopsymsVdl
trait SigopsymsAbstraction
