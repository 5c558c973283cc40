/*
 * Derives cut rules from the sequent lemmas of a lemma base and groups them by the type of their
 * condition expression. gen_cutrules_base0 turns each marked lemma into a Cutrule, and
 * gen_cutrules_base merges those rules into an existing list through cutfct.insert_cutrule.
 * regen_localdlcutrules replaces the local rules stored in the system info with freshly generated
 * ones.
 */
package kiv.heuristic

import kiv.expr.Type
import kiv.lemmabase.Lemmabase
import kiv.lemmabase.Lemmainfo
import kiv.rule.Cutrule
import kiv.signature.globalsig
import kiv.util.basicfuns._
import kiv.util.primitive.mapremove

trait CutFctLemmabase {
   self:Lemmabase =>
  
      def gen_cutrules_base0(localp:Boolean): List[Cutrule] =
         mapremove((linfo:Lemmainfo)=>    {
// With localp set, lemmas flagged as local cut rules are chosen, otherwise ordinary cut rules; any
// other lemma fails and is dropped from the result.
if (if (localp) linfo.is_localcutrule else linfo.is_cutrule)  {
       // Only the first succedent formula is read, and it is put into pattern form with
       // metavariables before being taken apart.
       val phi =linfo.thelemma.suc.fmalist1.head  
       val mvphi = phi.mvtize
       if (phi.impp) {
          // For an implication, the formula to cut is the first conjunct of the premise with one
          // outer negation removed, so a premise of not p cuts on p.
          val fmatocut0 = mvphi.patfma1.split_patconjunction.head
          val fmatocut = if (fmatocut0.patapp && fmatocut0.patfct== globalsig.bool_not) fmatocut0.patfma else fmatocut0
          if (mvphi.patfma2.patapp && mvphi.patfma2.patfct == globalsig.eq_op)
              new Cutrule(mvphi.patfma2.pattermlist(0),fmatocut,localp)
          else {
              // The condition expression is the left side of an equation or equivalence
              // conclusion, and otherwise the whole conclusion.
              val texp = if (mvphi.patfma2.patapp && mvphi.patfma2.patfct == globalsig.bool_equiv) mvphi.patfma2.patfma1 else mvphi.patfma2
              new Cutrule(texp,fmatocut,localp)
          }
       } else {
          // In other cases, the formula to cut is the first disjunct or conjunct of the right
          // side, and the left side is the condition expression.
          val fmalist = if (mvphi.patfma2.patapp && 
                            mvphi.patfma2.patfct == globalsig.bool_or) 
                           mvphi.patfma2.split_patdisjunction 
                        else mvphi.patfma2.split_patconjunction
          val fmatocut0 = fmalist.head
          val fmatocut = if (fmatocut0.patapp && fmatocut0.patfct== globalsig.bool_not) fmatocut0.patfma else fmatocut0
          new Cutrule(mvphi.patfma1,fmatocut,localp)

       }
    }                       else fail})(theseqlemmas)

      def gen_cutrules_base(localp:Boolean,initialcutrules:List[(Type,List[Cutrule])])
      : List[(Type,List[Cutrule])] =
        gen_cutrules_base0(localp).foldLeft(initialcutrules)(
              (crl,cr)=>cutfct.insert_cutrule(crl,cr))

      def regen_localdlcutrules(sysinfo:kiv.kivstate.Systeminfo): kiv.kivstate.Systeminfo = {
                   val datas = sysinfo.sysdatas
                   // keep only the non-local cut rules, dropping sorts left without any
                   val keep = mapremove( (so_li:(Type,List[Cutrule])) => 
                              {val nli = so_li._2.filterNot(cutr => cutr.cutlocalp)
                               if (nli.isEmpty) fail
                               else (so_li._1,nli)})(datas.cutrulelist)
                   // Local rules are regenerated from this base and inserted among the non-local
                   // ones that were kept.
                   val finalrules = gen_cutrules_base(true,keep)
                   val n_datas = datas.setCutrulelist(finalrules) 
                   sysinfo.setSysdatas(n_datas)
            }


}
