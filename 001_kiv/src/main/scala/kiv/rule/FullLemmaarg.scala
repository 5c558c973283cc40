/*
 * convertLoad pairs the field count 11 with a function that turns that many loaded fields into an
 * X0lemmaarg. FullLemmaarg keeps the sequent as one Seq and changes fields only through copies.
 */
package kiv.rule

import kiv.instantiation.Substlist
import kiv.proof.Seq

object FullLemmaarg {
  /**
   * Field 3 is cast to Seq twice to supply its antecedent and succedent separately, and the last
   * argument is always Nil.
   */
  def convertLoad(): (Int, Array[Any] => Any) = (11, (fields: Array[Any]) => new X0lemmaarg(
        fields(0).asInstanceOf[String], fields(1).asInstanceOf[String], fields(2).asInstanceOf[String],
        fields(3).asInstanceOf[Seq].ant, fields(3).asInstanceOf[Seq].suc, fields(4).asInstanceOf[Substlist], fields(5).asInstanceOf[Boolean],
        fields(6).asInstanceOf[Boolean], fields(7).asInstanceOf[Boolean], fields(8).asInstanceOf[Boolean], fields(9).asInstanceOf[Boolean],
        fields(10).asInstanceOf[List[List[Int]]], Nil))
}

/** A lemma as X0lemmaarg holds it, with its sequent in one. */
case class FullLemmaarg(override val xlemmaargspec : String, override val xlemmaarginst : String,
                        override val xlemmaargname : String, override val xlemmaargseq : Seq,
                        override val xlemmaargsulist : Substlist, override val xlemmaargprecondsp : Boolean, progp : Boolean,
                        override val xlemmaargcurrentp : Boolean, rotatep : Boolean, allp : Boolean,
                        paths : List[List[Int]]) extends Rulearg {
  override def fulllemmaargp = true
  /**
   * copy returns a new instance with only this field replaced, leaving the original unchanged.
   */
  override def setFullLemmaargseq(seq : Seq) : Rulearg = copy(xlemmaargseq = seq)
  override def setFullLemmaargsulist(sulist : Substlist) : Rulearg = copy(xlemmaargsulist = sulist)
}
