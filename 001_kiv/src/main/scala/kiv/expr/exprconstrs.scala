/*
 * Builds Expr nodes only after a runtime check of their arguments, and throws a type error when
 * the check fails. Most temporal and modal builders only require boolean-sort formulas, compared
 * against globalsig. The rely-guarantee builders also require the plfma_or_exprmvp predicates from
 * ExprConstrsExpr and a program for which is_tl_prog holds. mkap is the central application
 * builder. It handles equality, if-then-else and function modification separately, and otherwise
 * matches argument sorts against the function's parameter types. The literal builders check the
 * sort, and for char and nat also the value.
 */
package kiv.expr

import kiv.util.basicfuns._
import kiv.printer.prettyprint._
import kiv.prog._

import kiv.basic.Typeerror
import kiv.signature.globalsig

object exprconstrs {

  /**
   * Accepts only programs for which is_tl_prog holds; the error text blames assignments or lets of
   * static variables.
   */
  def mkvarprogexpr(vl:Vl, p:Prog):Expr = {
    if (p.is_tl_prog) Varprogexpr(vl, p)
    else throw mktypeerror(List(lformat("program ~A contains assignments/lets for static variables", p),
                                "dynamic type error in mkvarprogexpr"))
  }
  
  /**
   * Only the blocked program can be wrapped; any other program throws.
   */
  def mkprogexpr(p:Prog):Expr = p match {
    case Pblocked => Progexpr(Pblocked)
    case _ => throw mktypeerror(List(lformat("program ~A used in mkprogexpr", p)))
  }
  
/**
 * Each builder from here to mkall compares its formula's sort with bool_sort using ==, wraps the
 * argument unchanged, and throws when the sort differs.
 */
def mkpex(phi:Expr):Expr = if(phi.typ == globalsig.bool_sort) Pex(phi)
              else throw mktypeerror(List("dynamic type error in mkpex")) 
def mkpall(phi:Expr):Expr = if(phi.typ == globalsig.bool_sort) Pall(phi)
              else throw mktypeerror(List("dynamic type error in mkpall")) 
/**
 * The binary builders require both formulas to be boolean.
 */
def mktlprefix(phi1:Expr, phi2:Expr):Expr = if(phi1.typ == globalsig.bool_sort && phi2.typ == globalsig.bool_sort) Tlprefix(phi1, phi2)
              else throw mktypeerror(List("dynamic type error in mktlprefix")) 
def mkwnx(phi:Expr):Expr = if(phi.typ == globalsig.bool_sort) Wnx(phi)
              else throw mktypeerror(List("dynamic type error in mkwnx")) 
def mksnx(phi:Expr):Expr = if(phi.typ == globalsig.bool_sort) Snx(phi)
              else throw mktypeerror(List("dynamic type error in mksnx")) 
def mksustains(phi1:Expr, phi2:Expr):Expr = if(phi1.typ == globalsig.bool_sort && phi2.typ == globalsig.bool_sort ) Sustains(phi1, phi2)
              else throw mktypeerror(List("dynamic type error in mksustains")) 
def mkunless(phi1:Expr, phi2:Expr):Expr = if(phi1.typ == globalsig.bool_sort && phi2.typ == globalsig.bool_sort ) Unless(phi1, phi2)
              else throw mktypeerror(List("dynamic type error in mkunless")) 
def mkuntil(phi1:Expr, phi2:Expr):Expr = if(phi1.typ == globalsig.bool_sort && phi2.typ == globalsig.bool_sort ) Until(phi1, phi2)
              else throw mktypeerror(List("dynamic type error in mkuntil")) 
def mkev(phi:Expr):Expr = if(phi.typ == globalsig.bool_sort) Ev(phi)
              else throw mktypeerror(List("dynamic type error in mkev")) 
def mkstar(phi:Expr):Expr = if(phi.typ == globalsig.bool_sort) Star(phi)
              else throw mktypeerror(List("dynamic type error in mkstar")) 
def mkalw(phi:Expr):Expr = if(phi.typ == globalsig.bool_sort) Alw(phi)
              else throw mktypeerror(List("dynamic type error in mkalw")) 
/**
 * Sorts are compared by reference (eq) here. phi and inv must pass the stricter unprimed
 * predicate, while rel and gua may contain primes. The program must pass is_tl_prog.
 */
def mkrgdia(vl:Vl, rel:Expr, gua:Expr, inv:Expr, prg:Prog, phi:Expr):Expr = if((phi.typ eq globalsig.bool_sort) && phi.unprimedplfma_or_exprmvp && (rel.typ eq globalsig.bool_sort) && rel.plfma_or_exprmvp && (gua.typ eq globalsig.bool_sort) && gua.plfma_or_exprmvp && (inv.typ eq globalsig.bool_sort) && inv.unprimedplfma_or_exprmvp && prg.is_tl_prog) Rgdia(vl, rel, gua, inv, prg, phi)
              else throw mktypeerror(List("dynamic type error in mkrgdia")) 
/**
 * Checks exactly the same things as mkrgdia, but builds an Rgbox.
 */
def mkrgbox(vl:Vl, rel:Expr, gua:Expr, inv:Expr, prg:Prog, phi:Expr):Expr = if((phi.typ eq globalsig.bool_sort) && phi.unprimedplfma_or_exprmvp && (rel.typ eq globalsig.bool_sort) && rel.plfma_or_exprmvp && (gua.typ eq globalsig.bool_sort) && gua.plfma_or_exprmvp && (inv.typ eq globalsig.bool_sort) && inv.unprimedplfma_or_exprmvp && prg.is_tl_prog) Rgbox(vl, rel, gua, inv, prg, phi)
              else throw mktypeerror(List("dynamic type error in mkrgbox")) 
/**
 * Unlike the rely-guarantee builders, no condition is placed on prg here.
 */
def mksdia(prg:Prog, phi:Expr):Expr = if(phi.typ == globalsig.bool_sort) Sdia(prg, phi)
              else throw mktypeerror(List("dynamic type error in mksdia")) 
def mkdia(prg:Prog, phi:Expr):Expr = if(phi.typ == globalsig.bool_sort) Dia(prg, phi)
              else throw mktypeerror(List("dynamic type error in mkdia")) 
def mkbox(prg:Prog, phi:Expr):Expr = if(phi.typ == globalsig.bool_sort) Box(prg, phi)
              else throw mktypeerror(List("dynamic type error in mkbox")) 
def mkex(vl:Vl, phi:Expr):Expr = if(phi.typ == globalsig.bool_sort) Ex(vl, phi)
              else throw mktypeerror(List("dynamic type error in mkex")) 
def mkall(vl:Vl, phi:Expr):Expr = if(phi.typ == globalsig.bool_sort) All(vl, phi)
              else throw mktypeerror(List("dynamic type error in mkall")) 

/**
 * Collects the variables to be checked. With vl1p only xvarlist1 is used. For a metavariable list
 * (vlmvp) the list is empty, so the lambda is always built. Otherwise both lists are concatenated.
 * Every collected variable must satisfy statxovp.
 */
def mklambda(vl:Vl, phi:Expr):Expr = {
  val vl1 = if (vl.vl1p) vl.xvarlist1 
  else if (vl.vlmvp) List() 
  else vl.xvarlist1:::vl.xvarlist2;
  if(vl1.forall(_.statxovp))  Lambda(vl, phi)
  else throw mktypeerror(List("dynamic type error in mklambda"))
}
  
  
/**
 * Adds no check of its own and simply delegates to mkap.
 */
def mkfctterm(fct:Expr, termlist:List[Expr]):Expr = mkap(fct, termlist)

/**
 * Rejects the object before mkap runs unless its target type is bool_sort.
 */
def mkpred(obj:Expr, termlist:List[Expr]):Expr =
       if(obj.targettype != globalsig.bool_sort)
          throw mktypeerror(List(lformat("~A is no predicate", obj), "type error in mkpred"))
       else mkap(obj, termlist)

/**
 * The non-function check runs first, so the special operators below can assume a function type.
 * For equality with two boolean arguments the operator is swapped: mkap(eq_op, List(p, q)) with
 * boolean p and q yields Ap(bool_equiv, List(p, q)).
 */
def mkap(fct:Expr, termlist:List[Expr]):Expr =
  if (!fct.typ.funtypep) throw(aperror(lformat("cannot apply non-function ~A to arguments", fct)))
   else if(fct eq globalsig.eq_op) {
    if(termlist.length != 2) throw(aperror(lformat("~A are not two arguments for equality", termlist)))
    else if(termlist.tail.head.typ != termlist.head.typ)
      throw(aperror(lformat("Sorts ~A of ~A and ~A of ~A are not equal in equality",
                            termlist.head.typ, termlist.head,
			    termlist.tail.head.typ, termlist.tail.head)))
    else Ap(if(termlist.tail.head.typ == globalsig.bool_sort) globalsig.bool_equiv
	    else globalsig.eq_op, termlist)
    }
  else if(fct eq globalsig.ite_op) {
    // If-then-else needs exactly three arguments. The first must be boolean, and the second and
    // third must have the same sort; both sorts are compared by reference.
    if(termlist.length != 3) throw(aperror(lformat("~A are not three arguments for if-then-else", termlist)))
    else if(termlist.head.typ ne globalsig.bool_sort)
      throw(aperror(lformat("Sort ~A of ~A is not boolean in first argument of if-then-else",
                            termlist.head.typ, termlist.head)))
    else if(termlist.tail.head.typ ne termlist.tail.tail.head.typ)
      throw(aperror(lformat("Sorts ~A of second argument ~A~%~\n                              and sort ~A of third argument ~A~%~\n                              are not equal in if-the-else",
                            termlist.tail.head.typ, termlist.tail.head,
			    termlist.tail.tail.head.typ, termlist.tail.tail.head)))
    else Ap(fct, termlist)
    }
  else if (fct eq globalsig.modfun_op) {
    // Function modification needs at least three arguments: the function, one or more arguments,
    // and the new value. For example, if f has type (nat,nat)→int and the list is f, a, b, v, then
    // [a.typ, b.typ] is compared with [nat, nat] and v.typ with int.
    if (termlist.length <= 2)
      throw(aperror(lformat("~A are not enough arguments for function modification", termlist)))
    else if (!termlist.head.typ.funtypep)
      throw(aperror(lformat("Type ~A of ~A is not a function type in function modification", 
                            termlist.head.typ, termlist.head)))
    else {
      val funargtypes = termlist.head.typ.typelist
      val funrestype  = termlist.head.typ.typ
      val argtypes    = termlist.tail.init.map(_.typ)
      val restype     = termlist.last.typ
      if (funargtypes != argtypes)
        throw(aperror(lformat("Types ~A of arguments ~A and argument ~\n                                                  types ~A of function ~A differ in function modification",
                              argtypes, termlist.tail.init, funargtypes, termlist.head)))
      else if (funrestype != restype)
        throw(aperror(lformat("Type ~A of new value  ~A and result ~\n                                             type ~A of function ~A differ in function modification",
 			      restype, termlist.last, funrestype, termlist.head)))
      else Ap(fct, termlist)
    }
  }
  else if (termlist.map(a => a.typ) != fct.typ.typelist) 
          // General case: the list of argument sorts must equal the parameter list exactly, so a
          // wrong number of arguments is also reported here.
          throw(aperror(lformat("argument sorts of function ~A:~%~A~%~\n                                    and sorts~%~A~%of arguments~%~A~%are not equal",
                                fct, fct.typ.typelist, 
                                termlist.map(a => a.typ), termlist)))
  else Ap(fct, termlist)
  
  
  // Adds a fixed second message line naming mkap. Its return type is Nothing, so it can be used
  // wherever an Expr is expected.
  def aperror(x:String):Nothing = throw mktypeerror(List(x, "dynamic type error in mkap"))
  
  // Only expressions for which dynvarp holds may be double-primed; mkprime below applies the same
  // condition.
  def mkdprime(x:Expr):Expr = if(x.dynvarp) Dprime(x)
                         else throw mktypeerror(List("dynamic type error in mkprime"))
  def mkprime(x:Expr):Expr = if(x.dynvarp) Prime(x)
                         else throw mktypeerror(List("dynamic type error in mkprime"))
  
  // A string-sort literal may have any length, while a char-sort literal must have exactly one
  // character. Any other sort throws a Typeerror directly, without going through mktypeerror.
  def mknumstring(x:String, ty:Type):Numstring = 
    if(ty == globalsig.string_sort) new Numstring(x, ty)
    else if(ty == globalsig.char_sort) 
      if(x.length==1) new Numstring(x, ty)
      else throw(new Typeerror(
          List("mknumstring called with type char and string '"+x+"' which does not have length one")))
    else throw(new Typeerror(
           List("mknumstring called with type neither char nor string")))

  // A nat literal must be non-negative, while int accepts any BigInt. For example, mknumint(-1,
  // nat_sort) throws, but mknumint(-1, int_sort) builds a Numint.
  def mknumint(x:BigInt, ty:Type):Numint = 
     if(ty == globalsig.nat_sort) 
       if(x<0) throw(new Typeerror(List("mknumint called with negative nat")))
       else new Numint(x, ty)
     else if(ty == globalsig.int_sort) new Numint(x, ty)
     else throw(new Typeerror(
           List("mknumint called with type neither nat nor int")))

}
