/*
 * Keeps cut rules grouped by the type of their condition expression and collects them from a
 * current lemma base and its specification bases.
 */
package kiv.heuristic

import kiv.expr.Type
import kiv.lemmabase.{Lemmabase, Speclemmabases}
import kiv.rule.Cutrule
import kiv.util.basicfuns._
import kiv.util.listfct.{assocsnd, set_assoc}

object cutfct{
def insert_cutrule(crl:List[(Type,List[Cutrule])],cr:Cutrule)
         :List[(Type,List[Cutrule])]= {
   val so = cr.cutcondexpr.typ
   // If the type already has an entry, the rule is put at the front of that entry's list;
   // otherwise a new entry goes to the front, so adding a nat rule to [(bool,[r1])] gives
   // [(nat,[cr]),(bool,[r1])].
   orl(() => {
         val li = assocsnd(so,crl)
         set_assoc(so,cr::li,crl)
      },() => 
         (so,List(cr)) :: crl )
}


def gen_cutrules(base:Lemmabase, specbases:List[Speclemmabases],
                            firstiscurspecp:Boolean)
       : List[(Type,List[Cutrule])] = 
  // The local rules of the current base are included only when firstiscurspecp holds.
  specbases.foldLeft(if (firstiscurspecp) base.gen_cutrules_base(true,Nil) else Nil)(
        (res,specba)=>specba.gen_cutrules_specbases(res))

}
