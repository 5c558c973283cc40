/*
 * Helpers for a parser's semantic actions that work on the `stack` list supplied by the Parse
 * self-type, whose head is the top. Grammar actions push items with spush. Each construct variant
 * pops a fixed number of items, passes them to a builder function in push order and pushes the
 * single result. The Loc, Sp and Ep variants also pop Option[Location] values pushed after the
 * items and assign the result's location from them. The list_c methods reorder the top items so
 * that later builders receive them in the needed order. When parsing ends, result takes the last
 * value and requires that the stack be empty.
 */
package kiv.parser

import kiv.basic.{Parsererror}

// stack operations and semantic actions for the parser

trait ParserStackManipulation {
  // The self-type makes the mixing class a Parse, which provides the mutable stack that every
  // method here reads and replaces.
  this: Parse =>
 
  /**
   * Alias used as the bound for results and components whose location the Loc, Sp and Ep variants
   * assign or read.
   */
  type SL = SourceLocation
    
  // pop the final result; the stack must be empty afterwards
  def result(): Any = {
    // Takes the top item and returns it only if nothing is left; leftovers mean some action pushed
    // more than it consumed, and parsing fails with a Parsererror.
    val res = spop
    if (stack.isEmpty) res
    else throw(new Parsererror(List("internal error: stack is not empty, somebody screwed up the grammar")))
  }
    
  // remove top
  def spop(): Any = {
    // head throws on an empty list, so popping more items than were pushed fails here rather than
    // yielding a default.
    val a = stack.head
    stack = stack.tail
    a
  }
    
  // for type-specificity
  protected def epop(): PreExpr = {
    // The cast to a class type is checked at runtime and happens before the stack is replaced, so
    // a wrong item on top throws and stays on the stack.
    val top = stack.head.asInstanceOf[PreExpr]
    stack = stack.tail
    top
  }
  protected def patepop(): PrePatExpr = {
    val top = stack.head.asInstanceOf[PrePatExpr]
    stack = stack.tail
    top
  }
  protected def epopl(): List[PreExpr] = {
    // The cast can check only the List class because the element type is erased, so a list of
    // other values passes here and fails later, when an element is used as a PreExpr.
    val top = stack.head.asInstanceOf[List[PreExpr]]
    stack = stack.tail
    top
  }
  protected def patepopl(): List[PrePatExpr] = {
    val top = stack.head.asInstanceOf[List[PrePatExpr]]
    stack = stack.tail
    top
  }
    
  // look at top
  def scar():Any = {
    // Peeks without popping; it throws on an empty stack just as spop does.
    stack.head
  }
    
  // add to top
  protected def spush(x: Any) {
    // Prepends, so the newest item becomes the head and is popped first.
    stack = x::stack
  }
    
  // replace the two strings on top of the stack by their concatenation
  def concat_two_strings() {
    // The later-pushed string comes off first, so str1 + str2 restores source order: pushing "ab"
    // then "cd" leaves "abcd".
    val str2 = spop.asInstanceOf[String]
    val str1 = spop.asInstanceOf[String]
    spush(str1 + str2)
  }
  
  // construct: pop k items from the stack, compute a new item and push it on the stack;
  // the Loc/Sp/Ep variants in addition set the location of the result from
  // popped positions and the locations of the components

  def construct0[R](x:R) = {
    // Pushes an already built value without consuming any stack item.
    spush(x)
  }  
  def construct0Loc[R <: SL](x:R) = {
    // Expects only an Option[Location] on top, with no components; it becomes the value's location
    // before the value is pushed.
    x.location = spop.asInstanceOf[Option[Location]]
    spush(x)
  }
  
  // 1 item
  def construct[A,R](f: A => R) = {
    // Pops one item and pushes f of it, so the stack depth is unchanged.
    val a=spop.asInstanceOf[A]
    spush(f(a))
  }
     
  def constructSp[A <: SL,R <: SL](f: A => R) = {
    // The start position is on top and the component lies beneath it; the result's location joins
    // that position with the component's own location using ++.
    val sp = spop.asInstanceOf[Option[Location]]
    val a = spop.asInstanceOf[A]
    val res = f(a)
    res.location = sp ++ a.location
    spush(res)
  }
  
  def constructEp[A <: SL,R <: SL](f: A => R) = {
    // Mirror of constructSp: the end position is on top and is joined after the component's
    // location, which keeps the ++ operands in source order.
    val ep = spop.asInstanceOf[Option[Location]]
    val a = spop.asInstanceOf[A]
    val res = f(a)
    res.location = a.location ++ ep
    spush(res)    
  }
  
  def constructSpEp[A,R <: SL](f: A => R) = {
    // The end position is on top with the start position under it, then the component; only the
    // two popped positions form the location, and the component's own location is ignored.
    val ep = spop.asInstanceOf[Option[Location]]
    val sp = spop.asInstanceOf[Option[Location]]
    val a = spop.asInstanceOf[A]
    val res = f(a)
    res.location = sp ++ ep
    spush(res)    
  }
    
  def constructLoc[A,R <: SL](f: A => R) = {
    // The single popped location is assigned as it is and replaces any location that f set.
    val loc = spop.asInstanceOf[Option[Location]]
    val a = spop.asInstanceOf[A]
    val res = f(a)
    res.location = loc
    spush(res)    
  }
   
  def constructLocInner[A <: SL,R <: SL](f: A => R) = {
    // No positions are on the stack here; the result takes over the component's location
    // unchanged.
    val a = spop.asInstanceOf[A]
    val res = f(a)
    res.location = a.location
    spush(res)    
  }   
    
  // 1 of 2 items: the top item is kept on top
  def construct2[A,R](f: A => R) = {
    // Sets the top item aside, applies f to the one beneath it, then restores the top: with x on
    // top of a, the stack becomes x on top of f(a).
    val first=spop
    val a=spop.asInstanceOf[A]
    spush(f(a))
    spush(first)
  }
    
  // exactly 2 items
  def construct[A,B,R](f: (A,B) => R) = {
    // b was pushed last and comes off first, so the arguments reach f in push order; pushing 1
    // then 2 with f = (a, b) => a - b leaves -1.
    val b=spop.asInstanceOf[B]
    val a=spop.asInstanceOf[A]
    spush(f(a,b))
  }  
  def constructLoc[A,B,R <: SL](f: (A,B) => R) = {
    // One location is on top of the two components, and it replaces whatever location f assigned.
    val loc = spop.asInstanceOf[Option[Location]]
    val b=spop.asInstanceOf[B]
    val a=spop.asInstanceOf[A]
    val res = f(a,b)
    res.location = loc
    spush(res)    
  }
  def constructSpEp[A,B,R <: SL](f: (A,B) => R) = {
    // The start position sits below the end position, and both sit above the components; neither
    // component's location is used.
    val ep = spop.asInstanceOf[Option[Location]]
    val sp = spop.asInstanceOf[Option[Location]]
    val b=spop.asInstanceOf[B]
    val a=spop.asInstanceOf[A]
    val res = f(a,b)
    res.location = sp ++ ep
    spush(res)    
  }
  def constructSp[A,B <: SL,R <: SL](f: (A,B) => R) = {
    // The location joins the start position with the last component's location, b, not with a's.
    val sp = spop.asInstanceOf[Option[Location]]
    val b=spop.asInstanceOf[B]
    val a=spop.asInstanceOf[A]
    val res = f(a,b)
    res.location = sp ++ b.location
    spush(res)        
  }  
    
  // exactly 3 items
  def construct[A,B,C,R](f: (A,B,C) => R) = {
    // Same reverse popping as the two-item form; c is the most recent push.
    val c=spop.asInstanceOf[C]
    val b=spop.asInstanceOf[B]
    val a=spop.asInstanceOf[A]
    spush(f(a,b,c))
  }
  def constructSp[A,B,C <: SL,R <: SL](f: (A,B,C) => R) = {
    // The start position is joined with c, the component pushed last.
    val sp = spop.asInstanceOf[Option[Location]]    
    val c=spop.asInstanceOf[C]
    val b=spop.asInstanceOf[B]
    val a=spop.asInstanceOf[A]
    val res = f(a,b,c)
    res.location = sp ++ c.location
    spush(res)        
  }
  def constructSp2[A,B <: SL,C,R <: SL](f: (A,B,C) => R) = {
    // Unlike constructSp, the location comes from the middle component b, and c contributes none.
    val sp = spop.asInstanceOf[Option[Location]]    
    val c=spop.asInstanceOf[C]
    val b=spop.asInstanceOf[B]
    val a=spop.asInstanceOf[A]
    val res = f(a,b,c)
    res.location = sp ++ b.location
    spush(res)        
  }
    
  // exactly 4 items
  def construct[A,B,C,D,R](f: (A,B,C,D) => R) = {
    // Four items are popped last-first and handed to f in push order.
    val d=spop.asInstanceOf[D]
    val c=spop.asInstanceOf[C]
    val b=spop.asInstanceOf[B]
    val a=spop.asInstanceOf[A]
    spush(f(a,b,c,d))
  }
  def constructSp[A,B,C,D <: SL,R <: SL](f: (A,B,C,D) => R) = {
    // The start position is joined with d, the component pushed last.
    val sp = spop.asInstanceOf[Option[Location]]
    val d=spop.asInstanceOf[D]
    val c=spop.asInstanceOf[C]
    val b=spop.asInstanceOf[B]
    val a=spop.asInstanceOf[A]
    val res = f(a,b,c,d)
    res.location = sp ++ d.location
    spush(res)        
  }  
  def constructSp2[A,B,C <: SL,D,R <: SL](f: (A,B,C,D) => R) = {
    // The location comes from c, the third component, while d adds nothing to it.
    val sp = spop.asInstanceOf[Option[Location]]    
    val d=spop.asInstanceOf[D]
    val c=spop.asInstanceOf[C]
    val b=spop.asInstanceOf[B]
    val a=spop.asInstanceOf[A]
    val res = f(a,b,c,d)
    res.location = sp ++ c.location
    spush(res)        
  }
     
  // exactly 5 items  
  def construct[A,B,C,D,E,R](f: (A,B,C,D,E) => R) = {
    // Five items, with the same rule that the last push becomes the last argument.
    val e=spop.asInstanceOf[E]
    val d=spop.asInstanceOf[D]
    val c=spop.asInstanceOf[C]
    val b=spop.asInstanceOf[B]
    val a=spop.asInstanceOf[A]
    spush(f(a,b,c,d,e))
  }
    
  // exactly 6 items  
  def construct[A,B,C,D,E,F,R](f: (A,B,C,D,E,F) => R) = {
    // The sixth value is called sixth because f already names the builder; the higher arities keep
    // that name.
    val sixth=spop.asInstanceOf[F]
    val e=spop.asInstanceOf[E]
    val d=spop.asInstanceOf[D]
    val c=spop.asInstanceOf[C]
    val b=spop.asInstanceOf[B]
    val a=spop.asInstanceOf[A]
    spush(f(a,b,c,d,e,sixth))
  }
  def constructSp[A,B,C,D,E,F <: SL,R <: SL](f: (A,B,C,D,E,F) => R) = {
    // The start position is joined with the sixth component's location.
    val sp = spop.asInstanceOf[Option[Location]]        
    val sixth=spop.asInstanceOf[F]
    val e=spop.asInstanceOf[E]
    val d=spop.asInstanceOf[D]
    val c=spop.asInstanceOf[C]
    val b=spop.asInstanceOf[B]
    val a=spop.asInstanceOf[A]
    val res = f(a,b,c,d,e,sixth)
    res.location = sp ++ sixth.location
    spush(res)        
  }
    
  // exactly 7 items  
  def construct[A,B,C,D,E,F,G,R](f: (A,B,C,D,E,F,G) => R) = {
    // Seven items; the stack needs at least this depth or head fails partway, after some items are
    // already gone.
    val g=spop.asInstanceOf[G]
    val sixth=spop.asInstanceOf[F]
    val e=spop.asInstanceOf[E]
    val d=spop.asInstanceOf[D]
    val c=spop.asInstanceOf[C]
    val b=spop.asInstanceOf[B]
    val a=spop.asInstanceOf[A]
    spush(f(a,b,c,d,e,sixth,g))
  }
 
  // exactly 8 items    
  def construct[A,B,C,D,E,F,G,H,R](f: (A,B,C,D,E,F,G,H) => R) = {
    // Eight items, passed to f in push order.
    val h=spop.asInstanceOf[H]
    val g=spop.asInstanceOf[G]
    val sixth=spop.asInstanceOf[F]
    val e=spop.asInstanceOf[E]
    val d=spop.asInstanceOf[D]
    val c=spop.asInstanceOf[C]
    val b=spop.asInstanceOf[B]
    val a=spop.asInstanceOf[A]
    spush(f(a,b,c,d,e,sixth,g,h))
  }
 
  // exactly 9 items      
  def construct[A,B,C,D,E,F,G,H,I,R](f: (A,B,C,D,E,F,G,H,I) => R) = {
    // Nine items, popped last-first.
    val i=spop.asInstanceOf[I]
    val h=spop.asInstanceOf[H]
    val g=spop.asInstanceOf[G]
    val sixth=spop.asInstanceOf[F]
    val e=spop.asInstanceOf[E]
    val d=spop.asInstanceOf[D]
    val c=spop.asInstanceOf[C]
    val b=spop.asInstanceOf[B]
    val a=spop.asInstanceOf[A]
    spush(f(a,b,c,d,e,sixth,g,h,i))
  }
    
  // exactly 10 items    
  def construct[A,B,C,D,E,F,G,H,I,J,R](f: (A,B,C,D,E,F,G,H,I,J) => R) = {
    // Ten items, popped last-first.
    val j=spop.asInstanceOf[J]
    val i=spop.asInstanceOf[I]
    val h=spop.asInstanceOf[H]
    val g=spop.asInstanceOf[G]
    val sixth=spop.asInstanceOf[F]
    val e=spop.asInstanceOf[E]
    val d=spop.asInstanceOf[D]
    val c=spop.asInstanceOf[C]
    val b=spop.asInstanceOf[B]
    val a=spop.asInstanceOf[A]
    spush(f(a,b,c,d,e,sixth,g,h,i,j))
  }
      
  // exactly 11 items    
  def construct[A,B,C,D,E,F,G,H,I,J,K,R](f: (A,B,C,D,E,F,G,H,I,J,K) => R) = {
    // Eleven items, popped last-first.
    val k=spop.asInstanceOf[K]
    val j=spop.asInstanceOf[J]
    val i=spop.asInstanceOf[I]
    val h=spop.asInstanceOf[H]
    val g=spop.asInstanceOf[G]
    val sixth=spop.asInstanceOf[F]
    val e=spop.asInstanceOf[E]
    val d=spop.asInstanceOf[D]
    val c=spop.asInstanceOf[C]
    val b=spop.asInstanceOf[B]
    val a=spop.asInstanceOf[A]
    spush(f(a,b,c,d,e,sixth,g,h,i,j,k))
  }
  
  // exactly 12 items    
  def construct[A,B,C,D,E,F,G,H,I,J,K,L,R](f: (A,B,C,D,E,F,G,H,I,J,K,L) => R) = {
    // Twelve items, popped last-first.
    val l=spop.asInstanceOf[L]
    val k=spop.asInstanceOf[K]
    val j=spop.asInstanceOf[J]
    val i=spop.asInstanceOf[I]
    val h=spop.asInstanceOf[H]
    val g=spop.asInstanceOf[G]
    val sixth=spop.asInstanceOf[F]
    val e=spop.asInstanceOf[E]
    val d=spop.asInstanceOf[D]
    val c=spop.asInstanceOf[C]
    val b=spop.asInstanceOf[B]
    val a=spop.asInstanceOf[A]
    spush(f(a,b,c,d,e,sixth,g,h,i,j,k,l))
  }
   
  // exactly 13 items    
  def construct[A,B,C,D,E,F,G,H,I,J,K,L,M,R](f: (A,B,C,D,E,F,G,H,I,J,K,L,M) => R) = {
    // Thirteen items, popped last-first.
    val m=spop.asInstanceOf[M]
    val l=spop.asInstanceOf[L]
    val k=spop.asInstanceOf[K]
    val j=spop.asInstanceOf[J]
    val i=spop.asInstanceOf[I]
    val h=spop.asInstanceOf[H]
    val g=spop.asInstanceOf[G]
    val sixth=spop.asInstanceOf[F]
    val e=spop.asInstanceOf[E]
    val d=spop.asInstanceOf[D]
    val c=spop.asInstanceOf[C]
    val b=spop.asInstanceOf[B]
    val a=spop.asInstanceOf[A]
    spush(f(a,b,c,d,e,sixth,g,h,i,j,k,l,m))
  }
    
  // exactly 14 items    
  def construct[A,B,C,D,E,F,G,H,I,J,K,L,M,N,R](f: (A,B,C,D,E,F,G,H,I,J,K,L,M,N) => R) = {
    // Fourteen items, popped last-first.
    val n=spop.asInstanceOf[N]
    val m=spop.asInstanceOf[M]
    val l=spop.asInstanceOf[L]
    val k=spop.asInstanceOf[K]
    val j=spop.asInstanceOf[J]
    val i=spop.asInstanceOf[I]
    val h=spop.asInstanceOf[H]
    val g=spop.asInstanceOf[G]
    val sixth=spop.asInstanceOf[F]
    val e=spop.asInstanceOf[E]
    val d=spop.asInstanceOf[D]
    val c=spop.asInstanceOf[C]
    val b=spop.asInstanceOf[B]
    val a=spop.asInstanceOf[A]
    spush(f(a,b,c,d,e,sixth,g,h,i,j,k,l,m,n))
  }
    
  // exactly 15 items    
  def construct[A,B,C,D,E,F,G,H,I,J,K,L,M,N,O,R](f: (A,B,C,D,E,F,G,H,I,J,K,L,M,N,O) => R) = {
    // Fifteen items, the largest arity here.
    val o=spop.asInstanceOf[O]
    val n=spop.asInstanceOf[N]
    val m=spop.asInstanceOf[M]
    val l=spop.asInstanceOf[L]
    val k=spop.asInstanceOf[K]
    val j=spop.asInstanceOf[J]
    val i=spop.asInstanceOf[I]
    val h=spop.asInstanceOf[H]
    val g=spop.asInstanceOf[G]
    val sixth=spop.asInstanceOf[F]
    val e=spop.asInstanceOf[E]
    val d=spop.asInstanceOf[D]
    val c=spop.asInstanceOf[C]
    val b=spop.asInstanceOf[B]
    val a=spop.asInstanceOf[A]
    spush(f(a,b,c,d,e,sixth,g,h,i,j,k,l,m,n,o))
  }
    
  // swaps the top two items
  def list_c_2_1() {
    // Pushing x then y leaves x on top, so x is popped next.
    val second=spop
    val first=spop
    spush(second)
    spush(first)
  }
    
  /**
   * The digits give the new order from bottom to top by original push position: with 1, 2, 3
   * pushed, this leaves 1, 3, 2, so 2 is on top.
   */
  def list_c_1_3_2() {
    val third=spop
    val second=spop
    val first=spop
    spush(first)
    spush(third)
    spush(second)
  }
  
  /**
   * Swaps the lower two of three and keeps the top: 1, 2, 3 becomes 2, 1, 3.
   */
  def list_c_2_1_3() {
    val third=spop
    val second=spop
    val first=spop
    spush(second)
    spush(first)
    spush(third)
  }
  
  /**
   * Lifts the deepest of three to the top: 1, 2, 3 becomes 2, 3, 1.
   */
  def list_c_2_3_1() {
    val third=spop
    val second=spop
    val first=spop
    spush(second)
    spush(third)
    spush(first)
  }
  
  /**
   * Sinks the top of three to the bottom: 1, 2, 3 becomes 3, 1, 2.
   */
  def list_c_3_1_2() {
    val third=spop
    val second=spop
    val first=spop
    spush(third)
    spush(first)
    spush(second)
  }
  
  /**
   * Swaps only the top two of four; 1 and 2 are popped and pushed back unchanged.
   */
  def list_c_1_2_4_3() {
    val fourth=spop
    val third=spop
    val second=spop
    val first=spop
    spush(first)
    spush(second)
    spush(fourth)
    spush(third)
  }
  
  /**
   * Swaps the lowest two and leaves 3 and 4 in place.
   */
  def list_c_2_1_3_4() {
    val fourth=spop
    val third=spop
    val second=spop
    val first=spop
    spush(second)
    spush(first)
    spush(third)
    spush(fourth)
  }
  
  /**
   * Swaps both pairs at once.
   */
  def list_c_2_1_4_3() {
    val fourth=spop
    val third=spop
    val second=spop
    val first=spop
    spush(second)
    spush(first)
    spush(fourth)
    spush(third)
  }
  
  /**
   * Moves 1 above 2 and 3, while 4 stays on top.
   */
  def list_c_2_3_1_4() {
    val fourth=spop
    val third=spop
    val second=spop
    val first=spop
    spush(second)
    spush(third)
    spush(first)
    spush(fourth)
  }
  
  /**
   * Lifts the deepest of four to the top.
   */
  def list_c_2_3_4_1() {
    val fourth=spop
    val third=spop
    val second=spop
    val first=spop
    spush(second)
    spush(third)
    spush(fourth)
    spush(first)
  }

  /**
   * Bottom to top becomes 3, 1, 4, 2, so the original second item ends on top.
   */
  def list_c_3_1_4_2() {
    val fourth=spop
    val third=spop
    val second=spop
    val first=spop
    spush(third)
    spush(first)
    spush(fourth)
    spush(second)
  }
  
  /**
   * Bottom to top becomes 3, 2, 4, 1, so the deepest item ends on top.
   */
  def list_c_3_2_4_1() {
    val fourth=spop
    val third=spop
    val second=spop
    val first=spop
    spush(third)
    spush(second)
    spush(fourth)
    spush(first)
  }  
  
  /**
   * Sinks 3 below 1 and 2, while 4 stays on top.
   */
  def list_c_3_1_2_4() {
    val fourth=spop
    val third=spop
    val second=spop
    val first=spop
    spush(third)
    spush(first)
    spush(second)
    spush(fourth)
  }
  
  /**
   * Sinks the top of four to the bottom.
   */
  def list_c_4_1_2_3() {
    val fourth=spop
    val third=spop
    val second=spop
    val first=spop
    spush(fourth)
    spush(first)
    spush(second)
    spush(third)
  }  
  
  /**
   * Swaps only the top two of five; the three beneath them are pushed back unchanged.
   */
  def list_c_1_2_3_5_4() {
    val fifth=spop
    val fourth=spop
    val third=spop
    val second=spop
    val first=spop
    spush(first)
    spush(second)
    spush(third)
    spush(fifth)
    spush(fourth)
  }
  
  /**
   * Moves 5 below 3 and 4.
   */
  def list_c_1_2_5_3_4() {
    val fifth=spop
    val fourth=spop
    val third=spop
    val second=spop
    val first=spop
    spush(first)
    spush(second)
    spush(fifth)
    spush(third)
    spush(fourth)
  }

  /**
   * Swaps 2 and 3, keeping 4 and 5 on top.
   */
  def list_c_1_3_2_4_5() {
    val fifth=spop
    val fourth=spop
    val third=spop
    val second=spop
    val first=spop
    spush(first)
    spush(third)
    spush(second)
    spush(fourth)
    spush(fifth)
  }
 
  /**
   * Moves 2 up past 3 and 4, but it stays below 5.
   */
  def list_c_1_3_4_2_5() {
    val fifth=spop
    val fourth=spop
    val third=spop
    val second=spop
    val first=spop
    spush(first)
    spush(third)
    spush(fourth)
    spush(second)
    spush(fifth)
  }

  
  /**
   * Two independent swaps: 1 with 2 and 4 with 5.
   */
  def list_c_2_1_3_5_4() {
    val fifth=spop
    val fourth=spop
    val third=spop
    val second=spop
    val first=spop
    spush(second)
    spush(first)
    spush(third)
    spush(fifth)
    spush(fourth)
  }
  
  /**
   * Moves 1 above 2 and 3, then swaps the top pair.
   */
  def list_c_2_3_1_5_4() {
    val fifth=spop
    val fourth=spop
    val third=spop
    val second=spop
    val first=spop
    spush(second)
    spush(third)
    spush(first)
    spush(fifth)
    spush(fourth)
  }

  /**
   * Lifts the deepest of five to the top.
   */
  def list_c_2_3_4_5_1() {
    val fifth=spop
    val fourth=spop
    val third=spop
    val second=spop
    val first=spop
    spush(second)
    spush(third)
    spush(fourth)
    spush(fifth)
    spush(first)
  }
 
  /**
   * Lifts the second of six to the top; 1 stays at the bottom.
   */
  def list_c_1_3_4_5_6_2() {
    val sixth=spop
    val fifth=spop
    val fourth=spop
    val third=spop
    val second=spop
    val first=spop
    spush(first)
    spush(third)
    spush(fourth)
    spush(fifth)
    spush(sixth)
    spush(second)
  }
  
  /**
   * The same lift of the second item, over seven items.
   */
  def list_c_1_3_4_5_6_7_2() {
    val seventh=spop    
    val sixth=spop
    val fifth=spop
    val fourth=spop
    val third=spop
    val second=spop
    val first=spop
    spush(first)
    spush(third)
    spush(fourth)
    spush(fifth)
    spush(sixth)
    spush(seventh)
    spush(second)
  }

  /**
   * Sinks 6 below 4 and 5, just above 3.
   */
  def list_c_1_2_3_6_4_5() {
    val sixth=spop
    val fifth=spop
    val fourth=spop
    val third=spop
    val second=spop
    val first=spop
    spush(first)
    spush(second)
    spush(third)
    spush(sixth)
    spush(fourth)
    spush(fifth)
  }

  /**
   * Lifts the deepest of six to the top.
   */
  def list_c_2_3_4_5_6_1() {
    val sixth=spop
    val fifth=spop
    val fourth=spop
    val third=spop
    val second=spop
    val first=spop
    spush(second)
    spush(third)
    spush(fourth)
    spush(fifth)
    spush(sixth)
    spush(first)
  }
  
  /**
   * Lifts the deepest of seven to the top.
   */
  def list_c_2_3_4_5_6_7_1() {
    val seventh=spop    
    val sixth=spop
    val fifth=spop
    val fourth=spop
    val third=spop
    val second=spop
    val first=spop
    spush(second)
    spush(third)
    spush(fourth)
    spush(fifth)
    spush(sixth)
    spush(seventh)
    spush(first)
  }

  /**
   * Bottom to top becomes 3, 4, 5, 1, 6, 2, so 2 ends on top with 6 directly under it.
   */
  def list_c_3_4_5_1_6_2() {
    val sixth=spop
    val fifth=spop
    val fourth=spop
    val third=spop
    val second=spop
    val first=spop
    spush(third)
    spush(fourth)
    spush(fifth)
    spush(first)
    spush(sixth)
    spush(second)
  } 
  
  /**
   * Sinks the top of six to the bottom.
   */
  def list_c_6_1_2_3_4_5() {
    val sixth=spop
    val fifth=spop
    val fourth=spop
    val third=spop
    val second=spop
    val first=spop
    spush(sixth)
    spush(first)
    spush(second)
    spush(third)
    spush(fourth)
    spush(fifth)
  }
      
  /**
   * Swaps only 3 and 4; 5, 6 and 7 keep their places above them.
   */
  def list_c_1_2_4_3_5_6_7() {
    val seventh=spop
    val sixth=spop
    val fifth=spop
    val fourth=spop
    val third=spop
    val second=spop
    val first=spop
    spush(first)
    spush(second)
    spush(fourth)
    spush(third)
    spush(fifth)
    spush(sixth)
    spush(seventh)
  }
   
  /**
   * Lifts the third of ten to the top, while 1 and 2 stay at the bottom.
   */
  def list_c_1_2_4_5_6_7_8_9_10_3() {
    val tenth=spop
    val ninth=spop
    val eighth=spop
    val seventh=spop
    val sixth=spop
    val fifth=spop
    val fourth=spop
    val third=spop
    val second=spop
    val first=spop
    spush(first)
    spush(second)
    spush(fourth)
    spush(fifth)
    spush(sixth)
    spush(seventh)
    spush(eighth)
    spush(ninth)
    spush(tenth)
    spush(third)
  }

  /**
   * Lifts the second of eight to the top.
   */
  def list_c_1_3_4_5_6_7_8_2() {
    val eighth=spop    
    val seventh=spop
    val sixth=spop
    val fifth=spop
    val fourth=spop
    val third=spop
    val second=spop
    val first=spop
    spush(first)
    spush(third)
    spush(fourth)
    spush(fifth)
    spush(sixth)
    spush(seventh)
    spush(eighth)
    spush(second)
  }

  /**
   * Lifts the second of eleven to the top.
   */
  def list_c_1_3_4_5_6_7_8_9_10_11_2() {
    val eleventh=spop
    val tenth=spop
    val nineth=spop
    val eighth=spop
    val seventh=spop
    val sixth=spop
    val fifth=spop
    val fourth=spop
    val third=spop
    val second=spop
    val first=spop
    spush(first)
    spush(third)
    spush(fourth)
    spush(fifth)
    spush(sixth)
    spush(seventh)
    spush(eighth)
    spush(nineth)
    spush(tenth)
    spush(eleventh)
    spush(second)
  }

  /**
   * Lifts the second of twelve to the top; with fewer than twelve items, spop throws after some
   * items have already been removed.
   */
  def list_c_1_3_4_5_6_7_8_9_10_11_12_2() {
    val twelfth=spop
    val eleventh=spop
    val tenth=spop
    val nineth=spop
    val eighth=spop
    val seventh=spop
    val sixth=spop
    val fifth=spop
    val fourth=spop
    val third=spop
    val second=spop
    val first=spop
    spush(first)
    spush(third)
    spush(fourth)
    spush(fifth)
    spush(sixth)
    spush(seventh)
    spush(eighth)
    spush(nineth)
    spush(tenth)
    spush(eleventh)
    spush(twelfth)
    spush(second)
  }    
 }
