/*
 * Rewrites Java statements so that unlabeled breaks and all continues become breaks to explicit
 * labels. elabels_jstm walks the tree with three values. in_breaks is a stack of targets for
 * unlabeled breaks, innermost first. in_conts maps a continue label, the empty string for an
 * unlabeled one, to a label placed around the matching loop body. all_labs holds the labels in
 * use, from which fresh ones are made. For each loop or switch, has_empty_break_label and
 * jhas_continue_with_label decide which labels are needed before the body is rewritten. A rebuilt
 * switch then has its local variable declarations hoisted by elabels_jswitches.
 */
package kiv.java

import kiv.java.JavaConstrs._
import kiv.java.labels.get_new_jlabel
import kiv.printer.prettyprint.lformat
import kiv.util.basicfuns._
import kiv.util.listfct._
import kiv.util.primitive._

trait LabelsJstatement { self : Jstatement =>

/**
 * True when the statement holds an unlabeled break aimed at the loop or switch around it. Nested
 * loops, switches and type declarations answer false, because their unlabeled breaks target
 * themselves. Labels, ifs, blocks, synchronized blocks and every part of a try are searched. Any
 * other statement prints a message and fails.
 */
def has_empty_break_label : Boolean =
   this match {
     case Jblock(jstms) => jstms.exists(_.has_empty_break_label)
     case jsystemout : Jsystemoutprint => false
     case jlocvardeclstm : Jlocvardeclstm => false
     case Jskip => false
     case Jlabel(jstring, jstatement) => jstatement.has_empty_break_label
     case jswitch : Jswitch => false
     case Jswitchlabel(jexpr) => false
     case Jexprstatement(jexpr) => false
     case Jif(jexpr, jstm1, jstm2) => jstm1.has_empty_break_label || jstm2.has_empty_break_label
     case jwhile : Jwhile => false
     case jdo : Jdo => false
     case jfor : Jfor => false
     case jef : Jenhancedforloop => false
     case Jbreak(jstring) => jstring == ""
     case jcont : Jcontinue => false
     case Jreturn => false
     case jreturnexpr : Jreturnexpr => false
     case jthrow : Jthrow => false
     case Jsyncstatement(jexpr, jblock) => jblock.has_empty_break_label
     case Jtry(jblock, jcatches, finjblock) => jblock.has_empty_break_label ||
                                               jcatches.exists(c => c.jstm.has_empty_break_label) ||
                                               finjblock.has_empty_break_label
     case Jtypedeclarationstatement(jtypedeclstmtypedecl) => false
     case Jsimpleassertstatement(jexpr) => false
     case Jassertstatement(jexpr1, jexpr2) => false
     case Jstatementdoccomment(jstring) => false
     case _ => println(lformat("has-empty-break-label: Unknown statement ~A", this)); fail
  }

/**
 * True when a continue with exactly label lab occurs. For the empty label, a nested loop stops the
 * search because it owns those continues. A switch is still searched, since an unlabeled continue
 * passes through it to the enclosing loop. A named label is looked for inside nested loops as
 * well.
 */
def jhas_continue_with_label(lab : String) : Boolean =
  this match {
    case Jblock(jstms) => jstms.exists(_.jhas_continue_with_label(lab))
    case jsystemout : Jsystemoutprint => false
    case jlocvardeclstm : Jlocvardeclstm => false
    case jexprstm : Jexprstatement => false
    case Jskip => false
    case Jlabel(lab1, jstatement) => jstatement.jhas_continue_with_label(lab)
    case Jif(jexpr, jstm1, jstm2) => jstm1.jhas_continue_with_label(lab) || jstm2.jhas_continue_with_label(lab)
    case Jswitch(jexpr, jstm) => jstm.jhas_continue_with_label(lab)
    case jswitchlabel : Jswitchlabel => false
    case Jwhile(jexpr, jstm) => if(lab == "") false else jstm.jhas_continue_with_label(lab)
    case Jdo(jstm, jexpr) => if(lab == "") false else jstm.jhas_continue_with_label(lab)
    case Jfor(init_expr, test_expr, upd_expr, jstm) => if(lab == "") false else jstm.jhas_continue_with_label(lab)
    case Jenhancedforloop(jlocvardecl, jexpr, jstm) => if(lab == "") false else jstm.jhas_continue_with_label(lab)
    case jbreak : Jbreak => false
    case Jcontinue(jstring) => lab == jstring
    case Jreturn => false
    case jreturnexpr : Jreturnexpr => false
    case jthrow : Jthrow => false
    case Jsyncstatement(jexpr, jblock) => jblock.jhas_continue_with_label(lab)
    case Jtry(jblock, jcatches, finjblock) => jblock.jhas_continue_with_label(lab) ||
                                               jcatches.exists(c => c.jstm.jhas_continue_with_label(lab)) ||
                                               finjblock.jhas_continue_with_label(lab)
    case Jtypedeclarationstatement(jtypedeclstmtypedecl) => false
    case Jsimpleassertstatement(jexpr) => false
    case Jassertstatement(jexpr1, jexpr2) => false
    case Jstatementdoccomment(jstring) => false
    case _ => println(lformat("jhas-continue-with-label: Unknown statement ~A", this)); fail
  }

// moves local variable declarations of a switch block in front of the switch
def elabels_jswitches[A](info : A) : Jstatement = {
  val e = jexpr
  val s = jstm
  // This must be called on a switch whose body is a block; anything else throws.
  if(!s.jblockp) throw kivthrow(lformat("elabels-jswitches: ~A. Not a block in ~A", info, s))
  val stms = s.jstms
  val vds = stms.filter(_.jlocvardeclstmp)
  if(vds.isEmpty) this
  else {
      val new_stms = stms.filterNot(_.jlocvardeclstmp)
      println(lformat("elabels-jswitches: transforming switch block with local variables ~A ~A.",
                      FlatMap((stm : Jstatement) => stm.jlocvardecls, vds).map(_.jstring), info))
      // Example: switch(e){ int x; case 1: ... } becomes { int x; switch(e){ case 1: ... } },
      // keeping the remaining statements in their order.
      mkjblock(vds :+ mkjswitch(e, mkjblock(new_stms)))
    }
}

/**
 * Immutable lists are extended by prepending and passed down, so a label added for one loop is
 * visible only inside that loop. Leaf statements come back unchanged.
 */
def elabels_jstm[A](in_breaks : List[String], in_conts : List[(String, String)],
                    all_labs : List[String], info : A) : Jstatement =
  this match {
    case jblock @ Jblock(jstms) => mkjblock(jblock.jstms.map(_.elabels_jstm(in_breaks, in_conts, all_labs, info)))
    case jlocvardeclstm : Jlocvardeclstm => jlocvardeclstm
    case jsystemout : Jsystemoutprint => jsystemout
    case Jskip => this
    case jexprstm : Jexprstatement => jexprstm
    case jswitchlabel : Jswitchlabel => jswitchlabel
    case jlabel @ Jlabel(jstring, jstatement) =>
      // A labeled statement with an empty label is rejected.
      if(jstring == "") {
        println(lformat("elabels-jstm: ~A. Empty label in labeled statement in ~%~A", info, this)); fail}
      else {
        val (lab, sub_s) = (jstring, jstatement)
        // if the labeled statement (e.g., dowhile) contains continue labels we have to add those labels
        val has_contp = jhas_continue_with_label(lab)
        // A fresh label is made only when lab is the target of some continue. The fresh label
        // wraps the loop body, and in_conts binds lab to it, so continue lab becomes a break that
        // leaves just the body and the loop moves on. Example: outer: while(c){ while(d){ continue
        // outer; } } becomes outer: while(c){ L: { while(d){ break L; } } }, with L fresh.
        val nall_labs = if(has_contp) get_new_jlabel(all_labs)::all_labs else all_labs
        val nin_conts = if(has_contp) set_assoc(lab, nall_labs.head, in_conts) else in_conts
        val stm2 = if(has_contp) {
                     val new_stm = mkjlabel(nall_labs.head, sub_s.jstm)
                     // The statement under the label must be a loop here; anything else prints a
                     // message and fails.
                     if(sub_s.jwhilep) mkjwhile(sub_s.jexpr, new_stm)
                     else if(sub_s.jdop) mkjdo(new_stm, sub_s.jexpr)
                     else if(sub_s.jforp) mkjfor(sub_s.jforinit, sub_s.jfortest, sub_s.jforupdate, new_stm)
                     else if(sub_s.jenhancedforloopp)
                         mkjenhancedforloop(sub_s.jlocvardecl, sub_s.jexpr, new_stm)
                     else {
                       println(lformat("elabels-jstm: ~A. Labeled continue but bad ~\n                                                        stm in ~A",
                               info, this)); fail}
                   } else sub_s;
        // An unlabeled break keeps its enclosing loop or switch target. A loop inside pushes its own label in front of
        // it when it has unlabeled breaks.
        val new_s = stm2.elabels_jstm(in_breaks, nin_conts, nall_labs, info)
        // The original label stays outside, so break lab still ends the whole loop.
        mkjlabel(lab, new_s)}
    case Jif(jexpr, jstm1, jstm2) =>
      mkjif(jexpr, jstm1.elabels_jstm(in_breaks, in_conts, all_labs, info),
            jstm2.elabels_jstm(in_breaks, in_conts, all_labs, info))
    // if an empty label or contiunes with empty label occur then add new labels for them and replace them by new labels
    case jwhile @ Jwhile(jexpr, stm) =>
      // The five loop and switch cases are identical and rebuild by testing which kind this is.
      // The break label is made first, and the continue label is then made from the list that
      // already holds it, so the two differ. Example: while(c){ if(x) break; if(y) continue; f();
      // } becomes A: while(c){ B: { if(x) break A; if(y) break B; f(); } }.
      val has_emptyp = stm.has_empty_break_label
      // A switch gets no continue label of its own, so an unlabeled continue inside it keeps the
      // enclosing loop's binding in in_conts.
      val has_contp = !jswitchp && stm.jhas_continue_with_label("")
      var nall_labs = if (has_emptyp) {
        val new_lab = get_new_jlabel(all_labs); new_lab :: all_labs} else all_labs
      val new_ins = if (has_emptyp) nall_labs.head :: in_breaks else in_breaks;
      nall_labs = if(has_contp) get_new_jlabel(nall_labs) :: nall_labs else nall_labs
      val new_cs = if(has_contp) set_assoc("", nall_labs.head, in_conts) else in_conts 
      var new_stm = stm.elabels_jstm(new_ins, new_cs, nall_labs, info)
      // Breaking out of the labeled body skips the rest of one iteration, which is what continue
      // does. The label sits inside the loop, so a for update and the loop test still run.
      new_stm = if (has_contp) mkjlabel(nall_labs.head, new_stm) else new_stm
      new_stm = if (jwhilep) mkjwhile(jexpr, new_stm) else if (jdop) mkjdo(new_stm, jexpr) else if (jforp)
                  mkjfor(jforinit, jfortest, jforupdate, new_stm) else if(jenhancedforloopp)
                  mkjenhancedforloop(jlocvardecl, jexpr, new_stm) else
                  // A switch's declarations are hoisted after its body is rewritten, so any break
                  // label added below wraps the new block and still leaves it.
                  mkjswitch(jexpr, new_stm).elabels_jswitches(info)
      // The break label goes outside the loop, so break A ends the loop itself.
      if (has_emptyp) mkjlabel(new_ins.head, new_stm) else new_stm
    case jdo @ Jdo(stm, jexpr) =>
      val has_emptyp = stm.has_empty_break_label
      val has_contp = !jswitchp && stm.jhas_continue_with_label("")
      var nall_labs = if (has_emptyp) {
        val new_lab = get_new_jlabel(all_labs); new_lab :: all_labs} else all_labs
      val new_ins = if (has_emptyp) nall_labs.head :: in_breaks else in_breaks;
      nall_labs = if (has_contp) get_new_jlabel(nall_labs) :: nall_labs else nall_labs
      val new_cs = if (has_contp) set_assoc("", nall_labs.head, in_conts) else in_conts 
      var new_stm = stm.elabels_jstm(new_ins, new_cs, nall_labs, info)
      new_stm = if (has_contp) mkjlabel(nall_labs.head, new_stm) else new_stm
      // if none of them, then it must have been a switch
      new_stm = if (jwhilep) mkjwhile(jexpr, new_stm) else if (jdop) mkjdo(new_stm, jexpr) else if (jforp)
                  mkjfor(jforinit, jfortest, jforupdate, new_stm) else if (jenhancedforloopp)
                  mkjenhancedforloop(jlocvardecl, jexpr, new_stm) else 
                  mkjswitch(jexpr, new_stm).elabels_jswitches(info)
      if (has_emptyp) mkjlabel(new_ins.head, new_stm) else new_stm
    case jfor @ Jfor(jforinit, jfortest, jforupdate, stm) =>
      val has_emptyp = stm.has_empty_break_label
      val has_contp = !jswitchp && stm.jhas_continue_with_label("")
      var nall_labs = if (has_emptyp) {
        val new_lab = get_new_jlabel(all_labs); new_lab :: all_labs} else all_labs
      val new_ins = if (has_emptyp) nall_labs.head :: in_breaks else in_breaks;
      nall_labs = if (has_contp) get_new_jlabel(nall_labs) :: nall_labs else nall_labs
      val new_cs = if (has_contp) set_assoc("", nall_labs.head, in_conts) else in_conts 
      var new_stm = stm.elabels_jstm(new_ins, new_cs, nall_labs, info)
      new_stm = if (has_contp) mkjlabel(nall_labs.head, new_stm) else new_stm
      // if none of them, then it must have been a switch
      new_stm = if (jwhilep) mkjwhile(jexpr, new_stm) else if (jdop) mkjdo(new_stm, jexpr) else if (jforp)
                  mkjfor(jforinit, jfortest, jforupdate, new_stm) else if (jenhancedforloopp)
                  mkjenhancedforloop(jlocvardecl, jexpr, new_stm) else 
                  mkjswitch(jexpr, new_stm).elabels_jswitches(info)
      if (has_emptyp) mkjlabel(new_ins.head, new_stm) else new_stm
    case jef @ Jenhancedforloop(jlocvardecl, jexpr, stm) =>
      val has_emptyp = stm.has_empty_break_label
      val has_contp = !jswitchp && stm.jhas_continue_with_label("")
      var nall_labs = if (has_emptyp) {
        val new_lab = get_new_jlabel(all_labs); new_lab :: all_labs} else all_labs
      val new_ins = if (has_emptyp) nall_labs.head :: in_breaks else in_breaks;
      nall_labs = if (has_contp) get_new_jlabel(nall_labs) :: nall_labs else nall_labs
      val new_cs = if (has_contp) set_assoc("", nall_labs.head, in_conts) else in_conts 
      var new_stm = stm.elabels_jstm(new_ins, new_cs, nall_labs, info)
      new_stm = if (has_contp) mkjlabel(nall_labs.head, new_stm) else new_stm
      // if none of them, then it must have been a switch
      new_stm = if (jwhilep) mkjwhile(jexpr, new_stm) else if (jdop) mkjdo(new_stm, jexpr) else if (jforp)
                  mkjfor(jforinit, jfortest, jforupdate, new_stm) else if (jenhancedforloopp)
                  mkjenhancedforloop(jlocvardecl, jexpr, new_stm) else 
                  mkjswitch(jexpr, new_stm).elabels_jswitches(info)
      if (has_emptyp) mkjlabel(new_ins.head, new_stm) else new_stm
    // For a switch only a break label can be added, and elabels_jswitches always runs on the
    // rebuilt switch.
    case jsw @ Jswitch(jexpr, stm) =>
      val has_emptyp = stm.has_empty_break_label
      val has_contp = !jswitchp && stm.jhas_continue_with_label("")
      var nall_labs = if (has_emptyp) {
        val new_lab = get_new_jlabel(all_labs); new_lab :: all_labs} else all_labs
      val new_ins = if (has_emptyp) nall_labs.head :: in_breaks else in_breaks;
      nall_labs = if (has_contp) get_new_jlabel(nall_labs) :: nall_labs else nall_labs
      val new_cs = if (has_contp) set_assoc("", nall_labs.head, in_conts) else in_conts 
      var new_stm = stm.elabels_jstm(new_ins, new_cs, nall_labs, info)
      new_stm = if (has_contp) mkjlabel(nall_labs.head, new_stm) else new_stm
      // if none of them, then it must have been a switch
      new_stm = if (jwhilep) mkjwhile(jexpr, new_stm) else if (jdop) mkjdo(new_stm, jexpr) else if (jforp)
                  mkjfor(jforinit, jfortest, jforupdate, new_stm) else if (jenhancedforloopp)
                  mkjenhancedforloop(jlocvardecl, jexpr, new_stm) else 
                  mkjswitch(jexpr, new_stm).elabels_jswitches(info)
      if (has_emptyp) mkjlabel(new_ins.head, new_stm) else new_stm
    case Jbreak(jstring) =>
      if(jstring != "") this
      else mkjbreak(in_breaks.head)
    // Each continue becomes a break to the label bound in in_conts for its own label, the empty
    // one for an unlabeled continue. With no binding, it prints the context and fails.
    case Jcontinue(jstring) => 
      val lab = orl(assocsnd(jstring, in_conts),
                    {println(lformat("elabels-jstm: ~A. Can't find ~A in in-conts: ~A",
                     info, this, in_conts)); fail})
      mkjbreak(lab)
    case Jreturn => this
    case jreturnexpr : Jreturnexpr => jreturnexpr
    case jthrow : Jthrow => jthrow
    case Jsyncstatement(jexpr, jblock) =>
      mkjsyncstatement(jexpr, jblock.elabels_jstm(in_breaks, in_conts, all_labs, info))
    // The try block, the handlers and the finally block share the surrounding contexts, so jumps
    // out of them are rewritten like any others.
    case Jtry(jblock, jcatches, finjblock) =>
      mkjtry(jblock.elabels_jstm(in_breaks, in_conts, all_labs, info),
             jcatches.map(c => mkjcatch(c.jtype, c.jstring, c.jstm.elabels_jstm(in_breaks, in_conts, all_labs, info))),
             finjblock.elabels_jstm(in_breaks, in_conts, all_labs, info))
    // A local class starts over through elabels_td with the current labels and an empty
    // declaration list. Its methods then open fresh, empty break and continue contexts.
    case Jtypedeclarationstatement(jtypedeclstmtypedecl) => 
      mkjtypedeclarationstatement(jtypedeclstmtypedecl.elabels_td(all_labs, Nil))
    case jsimpleassert : Jsimpleassertstatement => jsimpleassert
    case jassert : Jassertstatement => jassert
    case jcomment : Jstatementdoccomment => jcomment
    case _ => throw kivthrow(lformat("elabels-jstm: Unknown statement ~A ~2%~A", info, this))
  } 

}
