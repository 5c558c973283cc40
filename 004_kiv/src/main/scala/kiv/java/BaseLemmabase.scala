/*
 * Answers Java questions about a lemma base: whether it has Java axioms, and which lemmas and
 * class declarations come from Java.
 */
package kiv.java

import kiv.lemmabase._
import kiv.util.primitive._

trait BaseLemmabase { this: Lemmabase =>
    


  def has_java_axioms : Boolean = 
     // A Java axiom counts unless its Java lemma type is one of the listed QVT kinds. A Java axiom
     // without a Java lemma type always counts.
     this.thelemmas.exists((x : Lemmainfo) => x.lemmatype.is_javaaxiomtype 
                        && (!x.lemmatype.javalemmatypep 
                             || !(List("QVT metamodel", "QVT metamodel definition", "QVT transformation", "QVT axiom", "QVT model fits metamodel"
                                  , "QVT hierarchy", "QVT typeex", "QVT abstract")).contains(x.lemmatype.javalemmatype))
       ) 
    
  def javatypelinfos_of_base: List[Lemmainfo] = 
     this.thelemmas.filter((linfo : Lemmainfo) => linfo.lemmatype.is_javaaxiomtype) 

  def javalinfos_of_base: List[Lemmainfo] = 
     this.thelemmas.filter((linfo : Lemmainfo) => linfo.lemmagoal.javagoalp) 

  def javaclasses_of_base: List[Jktypedeclaration] = 
     // Classes from every Java goal are concatenated in lemma order; duplicates are kept.
     FlatMap((linfo : Lemmainfo) => if(linfo.lemmagoal.javagoalp) linfo.lemmagoal.goaltds.jktypedecls else List(), this.thelemmas) 
                  

} /* BaseLemmabase */
