/*
 * Starts label rewriting for one member of a class. Method, constructor and initializer bodies go
 * to elabels_jstm with empty break and continue contexts. Member type declarations go on to
 * elabels_td. The info argument, usually the class name, is wrapped in a phrase naming the member
 * so that failures report where they happened. Field declarations and doc comments come back
 * unchanged.
 */
package kiv.java

import kiv.java.JavaConstrs._
import kiv.printer.prettyprint._

trait LabelsJmemberdeclaration { self : Jmemberdeclaration =>

/**
 * A jump cannot leave a method, so the body starts with no break targets and no continue mappings.
 * Only all_labs is carried in, as the pool that fresh labels are made against.
 */
def elabels_methoddecl[A](all_labs : List[String], info : A) : Jmemberdeclaration = {
  val nam = jmd_name
  val ninfo = lformat("in method ~A in class ~A", nam, info)
  val stm = jmd_block
  val new_stm = stm.elabels_jstm(Nil, Nil, all_labs, ninfo)
  setJmd_block(new_stm)
}

def elabels_static[A](all_labs : List[String], info : A) : Jmemberdeclaration = {
  val ninfo = lformat("in static initializer in class ~A", info)
  mkjstaticinitializer(jstaticinitializer.elabels_jstm(Nil, Nil, all_labs, ninfo))
}

def elabels_instance[A](all_labs : List[String], info : A) : Jmemberdeclaration = {
  val ninfo = lformat("in instance initializer in class ~A", info)
  mkjinstanceinitializer(jinstanceinitializer.elabels_jstm(Nil, Nil, all_labs, ninfo))
}

def elabels_constrdecl[A](all_labs : List[String], info : A) : Jmemberdeclaration = {
  val nam = jcd_name
  val ninfo = lformat("in constructor ~A in class ~A", nam, info)
  val stm = jcd_block
  val new_stm = stm.elabels_jstm(Nil, Nil, all_labs, ninfo)
  setJcd_block(new_stm)
}

/**
 * labs becomes the all_labs list for bodies. all_decls is only passed through to nested member
 * types.
 */
def elabels_memberdecl[A](labs : List[String], all_decls : List[Jtypedeclaration], info : A) : Jmemberdeclaration =
  this match {
    case methoddecl : Jmethoddeclaration => elabels_methoddecl(labs, info)
    case constrdecl : Jconstructordeclaration => elabels_constrdecl(labs, info)
    case sti : Jstaticinitializer => elabels_static(labs, info)
    case ini : Jinstanceinitializer => elabels_instance(labs, info)
    case fdecl : Jfielddeclaration => this
    case Jmembertypedeclaration(jtypedeclaration) =>
       mkjmembertypedeclaration(jtypedeclaration.elabels_td(labs, all_decls))
    case jcomment : Jmemberdoccomment => this
  }
}
