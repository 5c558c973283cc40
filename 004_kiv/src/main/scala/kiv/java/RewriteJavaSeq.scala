/*
 * Accepts a sequent whose succedent has exactly one formula that rw_javalemma_fmap accepts.
 */
package kiv.java
import kiv.proof.Seq
import kiv.util.basicfuns._

trait RewriteJavaSeq
{ self: Seq =>

  def rw_javalemma_seqp : Boolean =
    orl({
      val suc_fmas = suc
      if (suc_fmas.length == 1) {
        val phi = suc_fmas.head
        phi.rw_javalemma_fmap
      } else fail
     }, false)
}
