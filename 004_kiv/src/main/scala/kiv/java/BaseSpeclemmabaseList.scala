package kiv.java

import kiv.lemmabase._
import kiv.util.primitive._

trait BaseSpeclemmabaseList { this: SpeclemmabaseList =>
  
  /**
   * Gathers declarations from every instance base of every specification base, in list order,
   * without removing duplicates.
   */
  def javaclasses_of_speclemmas: List[Jktypedeclaration] = 
      FlatMap((x: Speclemmabase) => FlatMap((y: Instlemmabase) => y.instlbbase.javaclasses_of_base , x.speclemmabasebases), this.Speclemmabaselist)
                                 
}
