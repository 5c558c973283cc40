/*
 * Evaluates arithmetic, comparison and string operations on literal Expr values (Numint,
 * Numstring) and exposes them through a table keyed by Symbol. Each function reads its operands'
 * numint or numstring, computes with BigInt or string operations, and wraps the result in a new
 * literal. Comparisons return globalsig.bool_true or bool_false. A null result means the operation
 * is not evaluated for these arguments, such as division by zero or a nat result below zero.
 * Callers look up a symbol through the accessors, then apply the stored function to an argument
 * list that holds at least as many elements as that entry indexes.
 */
package kiv.simplifier

import kiv.expr.{Expr, Numint, Numstring}
import kiv.util.basicfuns
import kiv.signature.globalsig

import scala.collection.mutable.HashMap

object numeralfuns {

import kiv.util.stringfuns._

def natsucc(x : Expr) : Expr = Numint(x.numint+1,globalsig.nat_type)

/**
 * The predecessor of nat zero is not defined, so null is returned instead of -1.
 */
def natpred(y : Expr) : Expr = { val x = y.numint
                           if(x == 0) null
                           else Numint(x-1,globalsig.nat_type) } 

def natplus(x : Expr, y : Expr) : Expr = Numint(x.numint+y.numint,globalsig.nat_type)

/**
 * Returns null when the result would be negative, e.g. 3 - 5.
 */
def natminus(x1 : Expr, y1 : Expr) : Expr = { val x=x1.numint
                                       val y=y1.numint
                                       if(x<y) null
                                       else Numint(x-y,globalsig.nat_type) } 

def natmult(x : Expr, y : Expr) : Expr = Numint(x.numint*y.numint,globalsig.nat_type)

def natdiv(x : Expr, y : Expr) : Expr =
{ val m=x.numint
  val n=y.numint
  if(n == 0) null
  else Numint(m/n,globalsig.nat_type) }

/**
 * The remainder is computed as i - (i/j)*j, so 7 % 3 gives 7 - 2*3 = 1.
 */
def natmod(x : Expr, y : Expr) : Expr =
{ val i=x.numint; val j=y.numint
  if(j == 0) null
  else {val d=i/j; Numint(i-d*j,globalsig.nat_type) }
}

/**
 * Exponents of 65 or more are not evaluated and give null, while 2^64 is still computed.
 */
def natpot(x : Expr, y : Expr) : Expr =
{ val i=x.numint; val j=y.numint
  if(j < 65) Numint(i.pow(j.intValue),globalsig.nat_type)
  else null 
}

/**
 * These comparisons serve both the nat and the int table entries, since they only compare numint
 * values.
 */
def natintls(x : Expr, y : Expr) = if(x.numint < y.numint) globalsig.bool_true else globalsig.bool_false

def natintgr(x : Expr, y : Expr) = if(y.numint < x.numint) globalsig.bool_true else globalsig.bool_false

def natintle(x : Expr, y : Expr) = if(x.numint <= y.numint) globalsig.bool_true else globalsig.bool_false

def natintge(x : Expr, y : Expr) = if(x.numint >= y.numint) globalsig.bool_true else globalsig.bool_false

def natinteq(x : Expr, y : Expr) = {val bi = x.numint; val bi1 = y.numint; if(bi==bi1) globalsig.bool_true else globalsig.bool_false }

/**
 * Int operations take their result type from the first argument's numtype, not from a fixed int
 * type.
 */
def intsucc(x : Expr) : Expr = 
{ val i=x.numint
  Numint(i+1,x.numtype)
}

def intpred(x : Expr) : Expr = 
{ val i=x.numint
  Numint(i-1,x.numtype)
}

def intplus(x : Expr, y : Expr) : Expr = 
{val xi = x.numint; val yi = y.numint
 Numint(xi+yi,x.numtype)
}

def intminus(x : Expr, y : Expr) : Expr = 
{val xi = x.numint; val yi = y.numint
 Numint(xi-yi,x.numtype)
}

def intmult(x : Expr, y : Expr) : Expr = 
{val xi = x.numint; val yi = y.numint
 Numint(xi*yi,x.numtype)
}

/**
 * Rounds toward zero by dividing the magnitudes and then setting the sign: -7 / 2 gives 3, negated
 * to -3, and 7 / -2 also gives -3. j must be nonzero, which intdiv and intmod check before
 * calling.
 */
def intintdiv(i :BigInt, j :BigInt) : BigInt = {
  val res = i.abs/j.abs
  if(i<0)
    if(j<0) res else 0 - res
  else 
    if(j<0) 0 - res else res
}

def intdiv(x : Expr, y : Expr) : Expr =
{ val i=x.numint; val j=y.numint
  if(j == 0) null
  else Numint(intintdiv(i,j),x.numtype)
}

/**
 * Because division truncates, the remainder takes the dividend's sign: -7 % 2 gives d = -3, and -7
 * - (-6) = -1.
 */
def intmod(x : Expr, y : Expr) : Expr =
{ val i=x.numint; val j=y.numint
  if(j == 0) null
  else {val d=intintdiv(i,j); Numint(i-d*j,x.numtype) }
}

/**
 * A zero exponent gives 1 for any base, including 0. A negative exponent gives 1 divided by i
 * raised to its magnitude, using integer division, so 2^-1 gives 0, 1^-3 gives 1 and (-1)^-1 gives
 * -1. Base 0 with a negative exponent gives null.
 */
def intpot(x : Expr, y : Expr) : Expr =
{ val i=x.numint; val j=y.numint
  if(j == 0) Numint(1,x.numtype)
  else
    if(j > 0) { if(j < 65) Numint(i.pow(j.intValue),x.numtype)
                else null } 
    else { if(i==0) null
           else Numint(1/(i.pow(-j.intValue)),x.numtype) }
}

def intabs(x : Expr) : Expr = Numint((x.numint).abs,x.numtype)

def intneg(x : Expr) : Expr =    Numint(0-x.numint,x.numtype)

def nat2int(x : Expr) : Expr = Numint(x.numint,globalsig.int_type)

/**
 * Conversion to nat takes the absolute value, so -5 becomes 5.
 */
def int2nat(x : Expr) : Expr = Numint(x.numint.abs,globalsig.nat_type)

/**
 * The result takes the second argument's type, so a char prepended to a string yields a string.
 */
def stringappend(x : Expr, y : Expr) : Expr = {val xs = x.numstring; val ys = y.numstring; Numstring(concat(List(xs,ys)),y.numtype)}

def rstring(x : Expr) : Expr =
{ val str = x.numstring
  if(str == "") null
  else Numstring(substring(str,2,str.length),x.numtype)
}

/**
 * An empty string has no first character, so null is returned; otherwise the result is a literal
 * of char type.
 */
def fchar(x : Expr) : Expr =
{ val str = x.numstring
  if(str == "") null
  else Numstring(substring(str,1,1),globalsig.char_type)
}

def stringeq(x : Expr, y : Expr) = { val s1=x.numstring; val s2=y.numstring
                                     if(s1==s2) globalsig.bool_true else globalsig.bool_false }

def stringless(x : Expr, y : Expr) = if(x.numstring < y.numstring) globalsig.bool_true else globalsig.bool_false

/* hash table for interpreted functions */

def get_numeralfunorfail(sym : Symbol) : List[Expr] => Expr = numeralfuns_hashtable.getOrElse(sym,basicfuns.fail)

/**
 * Returns None for symbols that have no interpreted function.
 */
def get_optnumeralfun(sym : Symbol) : Option[List[Expr] => Expr] = numeralfuns_hashtable.get(sym) 

/**
 * Membership test that returns the symbol itself when it is present and null otherwise.
 */
def get_numeralfun(sym : Symbol) : Symbol = if(numeralfuns_hashtable.isDefinedAt(sym)) sym else null

/**
 * Applies the table entry directly; an unknown symbol makes HashMap apply throw
 * NoSuchElementException.
 */
def call_numeralfun(sym : Symbol, args : List[Expr]) = (numeralfuns_hashtable(sym))(args)

/**
 * Declared as a var holding a mutable HashMap, so entries can be added or the whole table replaced
 * at run time. Several keys share one function; for example, the nat and int comparisons call the
 * same helpers.
 */
var numeralfuns_hashtable : HashMap[Symbol, List[Expr] => Expr] = HashMap(
    Symbol("RW::|+1:nat => nat|") -> (xl => natsucc(xl.head)),
    Symbol("RW::|-1:nat => nat|") -> (xl => natpred(xl.head)),
    Symbol("RW::|+:nat, nat => nat|") -> (xl => natplus(xl.head,xl(1))),
    Symbol("RW::|-:nat, nat => nat|") -> (xl => natminus(xl.head,xl(1))),
    Symbol("RW::|*:nat, nat => nat|") -> (xl => natmult(xl.head,xl(1))),
    Symbol("RW::|/:nat, nat => nat|") -> (xl => natdiv(xl.head,xl(1))),
    Symbol("RW::|%:nat, nat => nat|") -> (xl => natmod(xl.head,xl(1))),
    Symbol("RW::|^:nat, nat => nat|") -> (xl => natpot(xl.head,xl(1))),
    Symbol("RW::|<:nat, nat => bool|") -> (xl => natintls(xl.head,xl(1))),
    Symbol("RW::|<:int, int => bool|") -> (xl => natintls(xl.head,xl(1))),
    Symbol("RW::|>:nat, nat => bool|") -> (xl => natintgr(xl.head,xl(1))),
    Symbol("RW::|>:int, int => bool|") -> (xl => natintgr(xl.head,xl(1))),
    Symbol("RW::|≤:nat, nat => bool|") -> (xl => natintle(xl.head,xl(1))),
    Symbol("RW::|≤:int, int => bool|") -> (xl => natintle(xl.head,xl(1))),
    Symbol("RW::|≥:nat, nat => bool|") -> (xl => natintge(xl.head,xl(1))),
    Symbol("RW::|≥:int, int => bool|") -> (xl => natintge(xl.head,xl(1))),
    globalsig.natsym -> (xl => natinteq(xl.head,xl(1))),
    globalsig.intsym -> (xl => natinteq(xl.head,xl(1))),
    Symbol("RW::|+1:int => int|") -> (xl => intsucc(xl.head)),
    Symbol("RW::|-1:int => int|") -> (xl => intpred(xl.head)),
    Symbol("RW::|+:int, int => int|") -> (xl => intplus(xl.head,xl(1))),
    Symbol("RW::|-:int, int => int|") -> (xl => intminus(xl.head,xl(1))),
    Symbol("RW::|*:int, int => int|") -> (xl => intmult(xl.head,xl(1))),
    Symbol("RW::|/:int, int => int|") -> (xl => intdiv(xl.head,xl(1))),
    Symbol("RW::|%:int, int => int|") -> (xl => intmod(xl.head,xl(1))),
    Symbol("RW::|^:int, int => int|") -> (xl => intpot(xl.head,xl(1))),
    Symbol("RW::|abs:int => int|") -> (xl => intabs(xl.head)),
    Symbol("RW::|~:int => int|") -> (xl => intneg(xl.head)),
    Symbol("RW::|n→i:nat => int|") -> (xl => nat2int(xl.head)),
    Symbol("RW::|i→n:int => nat|") -> (xl => int2nat(xl.head)),
    Symbol("RW::|+:string, string => string|") -> (xl => stringappend(xl.head,xl(1))),
    Symbol("RW::|+:char, string => string|") -> (xl => stringappend(xl.head,xl(1))),
    Symbol("RW::|.rstring:string => string|") -> (xl => rstring(xl.head)),
    Symbol("RW::|.char1:string => char|") -> (xl => fchar(xl.head)),
    globalsig.stringsym -> (xl => stringeq(xl.head,xl(1))),
    Symbol("RW::|<:string, string => bool|") -> (xl => stringless(xl.head,xl(1))),
    globalsig.charsym -> (xl => stringeq(xl.head,xl(1)))
    )
}
