/*
 * Looks up operations and variables by symbol in the global signature and turns the matches into
 * expressions. A lookup either returns exactly one entry or raises a type or signature error.
 * Variables are resolved from the symbol's name with trailing digits removed. A variable found
 * this way is then registered with the signature as a cached entry under the full symbol. The
 * closing lists gather the predefined boolean symbols, operations and variables.
 */
package kiv.expr

import kiv.basic.Typeerror
import kiv.util.basicfuns.{mksignatureerror, mktypeerror}
import kiv.printer.prettyprint.lformat
import kiv.signature.globalsig
import kiv.util.Ppop
import kiv.util.ScalaExtensions._
import kiv.util.stringfuns.string_right_trim

object opxovconstrs {

  /**
   * Only total operations (Op) in the current signature count, so a partial operation with the
   * same name is invisible here.
   */
  def mkop(sym : Symbol) : Op = {
    val opentries = globalsig.current_sig_entries(sym).filter(_.isInstanceOf[Op])
    if(1==opentries.length) opentries.head.asInstanceOf[Op]
    else if(opentries.isEmpty) throw mktypeerror(List(lformat("Operation ~A not declared in the signature", sym)))
    else throw mktypeerror(List(lformat("Operation ~A overloaded in the signature", sym)))
  }

  def makeop(sym : Symbol, ty : Type) : Expr = { //op or pop
      val curentries = globalsig.current_sig_entries(sym)
      // Unlike mkop, partial operations count too, and the type must match exactly, so overloading
      // by type is allowed.
      val entries = curentries.filter(x => (x.isInstanceOf[Op] || x.isInstanceOf[POp]) && (ty == x.asInstanceOf[Expr].typ))
      if(entries.isEmpty) throw mksignatureerror(List(lformat("makeoporpop: ~A has no operation entry with type ~A in the signature", sym, ty)));
      if(entries.tail.isEmpty) entries.head.asInstanceOf[Expr]
      else throw mksignatureerror(List(lformat("unexpected error in makeop: ~A has SEVERAL entries with type ~A in the signature", sym, ty)));

   }

  /**
   * Raising counterpart of makecachedoporpopopt, giving a signature error where that returns None.
   */
  def makecachedoporpop(sym : Symbol, ty : Type) : Expr = {
      val option = makecachedoporpopopt(sym, ty)
      option match{
        case None => throw mksignatureerror(List(lformat("makecachedop: ~A has no operation entry with type ~A in the signature", sym, ty)));
        case Some(op)=>op;
      }
   }

  def makecachedoporpopopt(sym : Symbol, ty : Type) : Option[Expr] = {
    // Searches all signature entries rather than only the current ones. A missing entry gives
    // None, but duplicates with the same type still raise.
    val entries = globalsig.all_sig_entries(sym).filter(x => (x.isInstanceOf[Op] || x.isInstanceOf[POp]) && ty == x.asInstanceOf[Expr].typ)
    if(entries.isEmpty)None
    else {
        if(!entries.tail.isEmpty)
          throw mksignatureerror(List(lformat("unexpected error in makecachedop: ~A has SEVERAL entries with type ~A in the signature", sym, ty)));
        Some(entries.head.asInstanceOf[Expr])
      }
   }

  def makepop(sym : Symbol, ty : Type) : POp  = {
      val curentries = globalsig.current_sig_entries(sym)
      val entries = curentries.filter(x => x.isInstanceOf[POp] && (ty == x.asInstanceOf[POp].typ))
      if(entries.isEmpty)
          throw mksignatureerror(List(lformat("makepop: ~A has no partial operation entry with type ~A in the signature", sym, ty)));
      if(entries.tail.isEmpty) entries.head.asInstanceOf[POp]
  else throw mksignatureerror(List(lformat("unexpected error in makepop: ~A has SEVERAL entries with type ~A in the signature", sym, ty)));

   }

  /**
   * The lookups run in order: the prefix itself, then its lower-case form, then an INDHYP- sort.
   * Each success caches a new variable under the full symbol sym and returns it.
   */
  def mk_current_xov(prefix : String, sym : Symbol) : Option[Xov] = {
        val entries = globalsig.current_sig_entries(Symbol(prefix))
        val xoventries = entries.filterType[Xov]
        if(xoventries.length > 1) throw new Typeerror(List("more than one xov for prefix " + prefix + "???"));
        if(xoventries.length == 1){
              // The new variable keeps the type and flexibility of the declared prefix variable
              // but carries sym's name.
              val newxov = Xov(sym, (xoventries.head).typ, (xoventries.head).flexiblep)
              return Some(globalsig.add_cached_entry(sym, newxov));}

         // A prefix ending in a quote gets no case or INDHYP- fallback.
         if(prefix.last == '\'')return None
        val downprefix = prefix.toLowerCase
    // If lower-casing leaves the prefix unchanged, there is no other variable to fall back on.
    if(downprefix == prefix) return None
    // an upper-case prefix denotes the flexible variant of a non-flexible lower-case variable
            val dxoventries = globalsig.current_sig_entries(Symbol(downprefix)).filterType[Xov]
            if(dxoventries.length > 1) throw new Typeerror(List("more than one xov for prefix " + downprefix + "???"));
            // A lower-case variable that is already flexible gives no match here, so that case
            // ends in None.
            if(dxoventries.length == 1 && !(dxoventries.head.flexiblep)){
              val newxov = Xov(sym, (dxoventries.head).typ, true)
              return Some(globalsig.add_cached_entry(sym, newxov))}

    // induction hypothesis variable: a predicate over the named sort
    if(prefix.length>7 && prefix.substring(0,7) == "INDHYP-"){
          // For example, prefix INDHYP-nat gives sort name nat and, if exactly one sort nat
          // exists, a non-flexible variable of type nat → bool.
          val sortname = prefix.substring(7)
          val allsorts = globalsig.all_sig_entries(Symbol(sortname)).filterType[Sort]
          if(allsorts.length > 1) throw new Typeerror(List("more than one sort with name " + sortname + "???"))
          if(allsorts.isEmpty) return None;
           val ihvar = Xov(sym, Funtype(List(allsorts.head), globalsig.bool_sort), false)
          return Some(globalsig.add_cached_entry(sym, ihvar));}
      None
   }

  def mkxov(sym : Symbol) : Xov = {
      // For example, x12 gives prefix x, so the new variable x12 copies the type of the declared
      // x.
      val prefix = string_right_trim("0123456789",sym.name)
      val optxov = mk_current_xov(prefix, sym)
      if(optxov.isEmpty) throw mktypeerror(List(lformat("Variable ~A is not declared in the signature",
                                             sym)));
      optxov.get
   }

  def mkoldxov(xov : Xov) : Expr = OldXov(xov)

  def mkppop(e : Expr) : Ppop = {
      // Only expressions that are total or partial operations can be wrapped.
      if(!e.opp && !e.popp)
        throw mktypeerror(List("dynamic type error in mkppop"));
      Ppop(e)
   }

  val predef_opsyms = List(Symbol("bool"),Symbol("true"),Symbol("false"),Symbol("and"),Symbol("or"),
                       Symbol("not"),Symbol("->"),Symbol("<->"),Symbol(":"),Symbol("["),Symbol("="),
                      Symbol("boolvar"), Symbol("boolvar0"), Symbol("boolvar1"), Symbol("Boolvar"))

 val predef_ops = List(globalsig.bool_not, globalsig.bool_and,globalsig.bool_or,
                     globalsig.bool_imp,globalsig.bool_equiv,
                     globalsig.eq_op,
                     globalsig.ite_op,
                     globalsig.modfun_op,
                     globalsig.bool_true,globalsig.bool_false, globalsig.tl_dnf_op, globalsig.tl_cnf_op)

 /**
  * Holds the same operations as predef_ops except eq_op, ite_op, modfun_op, bool_true and
  * bool_false.
  */
 val bool_ops = List(globalsig.bool_not, globalsig.bool_and,globalsig.bool_or,
                     globalsig.bool_imp,globalsig.bool_equiv, kiv.signature.globalsig.tl_dnf_op, kiv.signature.globalsig.tl_cnf_op)

 val predef_varsyms = List(Symbol("boolvar"), Symbol("boolvar0"), Symbol("boolvar1"))

 val predef_vars = List(globalsig.bool_var, globalsig.bool_var0, globalsig.bool_var1, globalsig.flexbool_var)
}
