/*
 * Splits a list into consecutive pairs, so List(a,b,c,d) gives (a,b),(c,d).
 */
package kiv.lemmabase

object copylemma{

   def list_to_list_of_pairs[A](li: List[A]) : List[(A, A)] =
     // Odd-length input throws at li(1).
     if(li.isEmpty) List() else ((li.head, li(1)) :: list_to_list_of_pairs(li.drop(2)))

}
