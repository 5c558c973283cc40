/*
 * Lets a program wrap a formula in a modality chosen by a flag, and split off its leading parallel
 * assignments whose variables avoid a given list, which move_out_asgs in parsubst uses.
 */
package kiv.expr

import kiv.util.primitive._
import kiv.prog._

trait ParsubstProg {self : Prog =>

  def mkdiabox(flag : Int, fma : Expr) : Expr =
    //sdia=0 dia=1 box=2
    if (flag==0) Sdia(this,fma) else if (flag==1) Dia(this,fma) else Box(this,fma)

  def split_leading_asgs(vl : List[Xov]) : (Option[Prog], Option[Prog]) =
    if (self.parasgp)
      if (detintersection(vl,self.vrs_parasg1(List())).isEmpty) (Some(self),None) else (None,Some(self))
    else if (self.compp) {
      val asgs_pr=self.prog1.split_leading_asgs(vl)
      if (asgs_pr._2.isEmpty){
        val asgs_pr2=self.prog2.split_leading_asgs(vl)
        if (asgs_pr2._1.isEmpty)
          (asgs_pr._1,asgs_pr2._2)
        else
          (Some(Comp(asgs_pr._1.get,asgs_pr2._1.get)),asgs_pr2._2)
      }
      else
	// Once prog1 leaves a remainder, prog2 stays whole after it, so the original order of
	// execution is kept.
	if (asgs_pr._1.isEmpty) (None,Some(self)) else (asgs_pr._1,Some(Comp(asgs_pr._2.get,self.prog2)))
    }
    else (None, Some(self))
}
