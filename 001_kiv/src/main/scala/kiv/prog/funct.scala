/*
 * Subset test where a None bound accepts every list.
 */
package kiv.prog

import kiv.util.primitive._

object funct{

  def tsubsetp[A](vs1 : List[A], vsb2 : Option[List[A]]) =
    vsb2 == None || subsetp(vs1, vsb2.get)

}
