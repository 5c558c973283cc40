/*
 * Collects the Java classes of every instance lemma base within every specification lemma base,
 * concatenated in list order.
 */
package kiv.java

import kiv.lemmabase._
import kiv.util.primitive._

trait BaseSpeclemmabaseList { this: SpeclemmabasesList =>
  
  def javaclasses_of_speclemmas: List[Jktypedeclaration] = 
      FlatMap((x: Speclemmabases) => FlatMap((y: Instlemmabase) => y.instlbbase.javaclasses_of_base , x.speclemmabasebases), this.speclemmabaseslist)
                                 
}
