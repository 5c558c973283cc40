/*
 * Program node that wraps a list of assertions, reports itself as an annotation and prints through
 * prep_annotation.
 */
package kiv.prog

import kiv.printer.{Prepenv, Prepobj}
import kiv.mvmatch.PatProg

case class Annotation(override val assertionlist: List[Assertion]) extends Prog with PatProg{
  /*PO*/override def annotationp = true  
override def prep(container:Any,pos:Int,pe:Prepenv): Prepobj = pe.prep_annotation(container,pos,this)
}
