/*
 * Builds sequent-calculus proof rules for Java loops that appear as program formulas in a goal.
 * There are two kinds: plain unrolling rules for while and do loops, and invariant rules for
 * while, do and for loops. Test functions accept a formula only if it is a program formula over a
 * Java unit whose statement has the wanted kind, and any failed check inside orl becomes false or
 * Notestres. The invariant rule replaces the goal with two premises: the rotated context with the
 * invariant added to the succedent, and a one-step obligation from the invariant (plus a
 * termination bound for diamonds). update_java_invariant_rule then builds goal infos in that same
 * premise order.
 */
package kiv.java

import kiv.prog._
import kiv.expr._
import kiv.expr.exprfuns.{mkcon, mkeq, mkimp, mkneg}
import kiv.expr.exprconstrs.mkfctterm
import kiv.expr.formulafct.mk_conjunction
import kiv.printer.prettyprint.{lformat, xformat}
import JavaConstrs._
import kiv.rule._
import kiv.rule.RuleGenerator._
import kiv.proof._
import kiv.kivstate.{Devinfo, Unitinfo}
import kiv.gui.edit
import kiv.lemmabase.SpeclemmabasesList
import kiv.proofreuse.Fmaidentifier
import kiv.spec.Morphism
import kiv.java.jk._
import kiv.util.listfct
import kiv.util.basicfuns.{orl, kivthrow, fail}
import kiv.util.primitive.find

object whileloop { 

/**
 * Accepts only a three-element Rulearglist of formula position, formula list and name, and only if
 * the position is in the succedent; every other shape reaches fail, which orl turns into false.
 */
def is_jinvariant_rulearg(arg:Rulearg):Boolean=
   orl({ if (!arg.rulearglistp) fail
         val args = arg.therulearglist
         if (!(args.length == 3 && args.head.fmaposargp)) fail
         val fma_pos = args.head.thefmapos
         if (!args(1).fmalistargp) fail
         args(1).thefmalistarg
         if (!args(2).nameargp) fail
         args(2).thenamearg
         if (fma_pos.theloc.rightlocp) true else fail },
       false)

/**
 * Holds when phi is a program formula over a Java unit and test_fun accepts its statement;
 * unit_info plays no part in the result.
 */
def is_jinvariant_fma[A](test_fun:Jkstatement=>Boolean,phi:Expr,unit_info:A):Boolean=
   orl(if (phi.progfmap) { val ju = phi.prog
                           if (ju.javaunitp) test_fun(ju.jkstatement) else fail }
       else fail, 
       false)

/**
 * Same check as is_jinvariant_fma but without unit info, so it can be handed to
 * ruleio.get_position as a plain formula predicate.
 */
def jinvariant_test_phi(test_fun:Jkstatement=>Boolean,phi:Expr):Boolean=
   orl(if (phi.progfmap) { val ju = phi.prog
                           if (ju.javaunitp) test_fun(ju.jkstatement) else fail }
       else fail, 
       false)

/**
 * Restricts the check to succedent formulas: with antp true the result is false and phi is never
 * inspected.
 */
def is_jinvariant_fma_antsuc(test_fun:Jkstatement=>Boolean,antp:Boolean,phi:Expr):Boolean=
   !antp && jinvariant_test_phi(test_fun, phi)

/**
 * Checks the argument shape first and then judges the formula the argument points to, rather than
 * searching the sequent; any failure yields Notestres.
 */
def jinvariant_test_arg(test_fun:Jkstatement=>Boolean,seq:Seq,goalinfo:Goalinfo,
                        devinfo:Devinfo,arg:Rulearg):Testresult =
   orl(if (is_jinvariant_rulearg(arg)) {
         val args = arg.therulearglist
         val fpos = args.head.thefmapos
         args(1).thefmalistarg
         args(2).thenamearg
         val phi = seq.select_fpos(fpos)
         // antp is fixed to false because is_jinvariant_rulearg has already required a right
         // location.
         if(is_jinvariant_fma_antsuc(test_fun,false,phi)) Oktestres else Notestres
       } else fail,
       Notestres)

/**
 * Older test that accepts several argument shapes: a bare formula or formula list, or a positioned
 * wrapper around one of them.
 */
def jinvariant_test_arg_old[A, B](test_fun:Jkstatement=>Boolean,seq:Seq,goalinfo:A,
                                  devinfo:B,arg:Rulearg):Testresult =
   orl(if (arg.fmaposargargp) {
         val fmas = arg match {
           case Fmaarg(fma) => List(fma)
           case Fmalistarg(fmalist) => fmalist
           case a: Fmafmaposarg => List(a.thefmaarg)
           case a: Fmaposargarg => a.therulearg match {
             case Fmaarg(fma) => List(fma)
             case Fmalistarg(fmalist) => fmalist
             case ia: Fmafmaposarg => List(ia.thefmaarg)
             case _ => fail }
           case _ => fail }
         val fpos = arg match {
           // Without an explicit position the first succedent formula is tested, e.g. Fmaarg(phi)
           // checks the formula at Fmapos(Rightloc,1), not phi itself.
           case Fmaarg(_) => Fmapos(Rightloc,1)
           case Fmalistarg(_) => Fmapos(Rightloc,1)
           case a: Fmafmaposarg => a.thefmapos
           case a: Fmaposargarg => a.thefmapos
           case _ => fail }
         // Requires one or two formulas (invariant, optionally a termination term), the first
         // satisfying fmap, and a succedent position.
         if (!fmas.isEmpty && fmas.length < 3 && fmas.head.fmap && fpos.theloc.rightlocp) {
           val phi = seq.select_fpos(fpos)
           if(is_jinvariant_fma_antsuc(test_fun,false,phi)) Oktestres else Notestres
         } else fail
       } else fail,
       Notestres)

def load_jinvariant_input_for_name(a_name:String,devinfo:Devinfo):(String,(List[Expr],List[Morphism])) = {
   val dvg = devinfo.devinfodvg
   val unit_info = devinfo.devinfounitinfo
   val cursig = unit_info.unitinfocursig
   val sysinfo = unit_info.unitinfosysinfo
   val base = unit_info.unitinfobase
   val file = kiv.fileio.globalfiledirnames.fmas_file_name
   val dir_name = sysinfo.sysdatas.moduledirectory
   val tmpfile = lformat("~A~A",dir_name.truename,file) 
   ???
}

/**
 * Used when the rule argument carries only a position and no name to select the input.
 */
def load_jinvariant_input(devinfo:Devinfo):(String,(List[Expr],List[Morphism]))= 
   load_jinvariant_input_for_name("",devinfo)

/* orig_seq goalinfo testres devinfo arg are standard */

def jinvariant_rule_arg[A, B](orig_seq:Seq,goalinfo:A,testres:B,
                    devinfo:Devinfo,orig_arg:Rulearg):Ruleresult ={
   // Shared invariant rule for while, do and for loops. It normalizes the argument to position,
   // formula list and name, reads the loop formula at that position, and builds two premises. The
   // first premise keeps the rotated context with the invariant in the succedent. The second
   // assumes the pre-invariant and must show that one guarded step re-establishes the invariant or
   // reaches the postcondition.
   val unit_info = devinfo.devinfounitinfo
   val options = unit_info.unitinfosysinfo.sysoptions
   val dvg = devinfo.devinfodvg
   val sysinfo = devinfo.devinfosysinfo
   val base = devinfo.devinfobase
   val data = sysinfo.sysdatas
   val spvars = dvg.get_spec_dvg(unit_info.unitinfoname.name).specvars
   // A bare position gets its formulas and name from load_jinvariant_input; otherwise the stored
   // third element is the name that selects the input, and the original first element stays the
   // position.
   val arg = if (orig_arg.fmaposargp) {
              val inpu = load_jinvariant_input(devinfo) 
              Rulearglist(List(orig_arg,Fmalistarg(inpu._2._1),Namearg(inpu._1)))
             } else {
              val nam = orig_arg.therulearglist(2).thenamearg
              val inpu = load_jinvariant_input_for_name(nam, devinfo)
              Rulearglist(List(orig_arg.therulearglist.head,Fmalistarg(inpu._2._1),Namearg(inpu._1)))
             }
   val args = arg.therulearglist
   val the_pos = args.head.thefmapos
   val phi = orig_seq.get_fma_from_fmapos(the_pos)
   // The single premise of rotate_rule on the loop position is the context for the first new
   // premise.
   val seq = listfct.rotate_rule(List(the_pos),orig_seq).prem(1)
   val all_fmas = args(1).thefmalistarg
   // For a diamond the head of the list is the termination term and the tail is conjoined into the
   // invariant, e.g. [t, I1, I2] gives term t and invariant I1 ∧ I2; for a box every formula
   // belongs to the invariant.
   val needtermp = phi.diap
   val fmas = if(needtermp) all_fmas.tail else all_fmas
   val inv = mk_conjunction(fmas)
   val theterms = if(needtermp) List(all_fmas.head) else List()
   // Candidate well-founded predicates come from the base and the spec lemma bases. The first
   // whose first argument type equals the term's sort is used; if none matches, kivthrow reports
   // that sort and term.
   val less_preds = if(needtermp) base.get_lprds_from_base:::SpeclemmabasesList.toSpeclemmabasesList(data.speclemmabases).lprds_of_specbases else List()
   val lessli = if(needtermp)orl(List(find(((x:Expr)=>(theterms.head.typ==x.argtypes.head)), less_preds)),
               kivthrow(xformat("There is no well-founded predicate for the sort ~A of your term ~A.",
                                   theterms.head.typ,theterms.head))) else List()
   val ju = phi.prog
   val s = ju.jkxov
   val tds = ju.jktypedeclarations // tds needed later for new progs
   val all_tds = jk.all_jktypedeclarations(ju, unit_info)
   val global_tdsp = jk.globaltdsp(ju)
   val stm = phi.prog.jkstatement
   // rest_fma is the formula after the loop. If the label scan finds an unlabeled break, it is
   // prefixed by a Java unit running jkemptybreaktarget.
   var rest_fma = phi.fma
   val all_labs = blocks.get_all_labels(stm)
   val empty_breakp = blocks.has_empty_break(all_labs)
   val empty_contp = blocks.has_empty_continue(all_labs)	 
   rest_fma = if(empty_breakp) progfct.mkprogsfma(phi,List(progconstrs.mkjavaunit(s,tds,jkemptybreaktarget)),rest_fma) 
                                 else rest_fma
   // For an unlabeled continue, jkemptycontinuetarget is appended after the body inside a new
   // block.
   val targ_stms = if(empty_contp) List(jkemptycontinuetarget) else List()
   // The fresh variables must avoid everything from jkbadvars on the loop formula and invariant,
   // plus the variables of the termination term.
   var bad_vars = jk.jkbadvars(phi, List(inv))
   bad_vars = bad_vars:::cvars.variables_exprlist(theterms)

   val e = stm.jkexpr
   var body = stm.jkstm
   body = if(empty_contp) mkjkblock(body::targ_stms) else body
   // A for loop's update expressions become statements after the body, so one step runs body then
   // updates; any non-loop statement is rejected here.
   body = stm match {
            case _: Jkwhile => body
            case _: Jkdo => body
            case Jkfor(_,jkexprs,_) => mkjkblock(body::jkexprs.map(mkjkexprstatement))
            case _ => kivthrow("jinvariant-rule-arg: not yet implemented for this statement.")
          }
   // Any statement that is neither a while nor a for gets jdo-invariant, since non-loops were
   // already rejected above.
   val rule_name = stm match {
                     case _: Jkwhile => "jwhile-invariant"
                     case _: Jkfor => "jfor-invariant"
                     case _ => "jdo-invariant"
                   }
   val ty = e.jktype
   // x is a fresh Java variable of the guard's type that captures the guard value. ys are fresh
   // logical variables, one per termination term, holding its value before the step.
   val x = jk.get_new_vars_for_jktypes(List(ty),bad_vars).head
   val ys = variables.get_new_vars_for_sorts(theterms.map((x:Expr)=>x.typ),theterms.map((x:Expr)=>false),x::bad_vars,spvars) 
                      // all variables must be new
   val new_asg = mkjkexprstatement(mkjklocvarassign(x,e,ty))
   val new_stm = mkjkif(mkjklocvaraccess(x,ty),body,mkjkblock(List()))
   // A do step is body then guard assignment, because the body runs before the test. For while and
   // for the guard comes first, e.g. while(e) b becomes x = e; if (x) b else {}.
   var new_stms = if(stm.jkdop) List(body , new_asg) else List(new_asg , new_stm) 
   // Only the simplified statements, the first part of the result, are kept.
   new_stms = normalize.simplify_jstms(new_stms,x::(ys:::bad_vars),options)._1
   // Each statement becomes its own Java unit over all type declarations, and mkprogsfma combines
   // them in order into the step formula.
   val jus = new_stms.map((a_stm:Jkstatement)=> jk.makejavaunit(s,all_tds,global_tdsp,a_stm)) 

   // With a term t, the pre-invariant also fixes y = t. The post-invariant then requires pred(t,
   // y) with the chosen well-founded predicate, so t after the step is related to its old value y.
   val pre_inv = if(needtermp) mkcon(inv,mkeq(ys.head,theterms.head)) else inv
   val post_inv = if(needtermp) mkcon(inv, mkfctterm(lessli.head, List(theterms.head,ys.head))) else inv
   // rest1 means the guard held and the step ended normally per jnormal_test on s. In that case
   // the invariant must hold again; otherwise the loop's postcondition must hold.
   val rest1 = mkcon(x,jk.jnormal_test(s))
   val new_rest = mkcon(mkimp(rest1,post_inv),mkimp(mkneg(rest1),rest_fma))
   val new_phi = progfct.mkprogsfma(phi,jus,new_rest)
   // The second premise carries no context: only the pre-invariant on the left and the step
   // formula on the right.
   val seq2 = treeconstrs.mkseq(List(pre_inv),List(new_phi))
   val seq1 = treeconstrs.mkseq(seq.ant, inv::seq.suc)
   // The conclusion is the original sequent, and the premise order seq1, seq2 matches the two goal
   // infos from update_java_invariant_rule.
   val res_tree = treeconstrs.mkvtree(orig_seq,List(seq1,seq2),new Text(rule_name))
   // The normalized argument is returned so replay does not reload the input; Fmaposrestarg tells
   // the info update which position to rotate.
   Ruleresult(rule_name,res_tree,Refineredtype,arg,
              Fmaposrestarg(the_pos),Proofextras(List(Extrafmas(inv::theterms))))
 }

/**
 * Older invariant rule taking invariant and terms inside a Fmaposargarg. When a diamond needs a
 * term and the list holds only the invariant, the term is read interactively through
 * edit.read_fma_plus.
 */
def jinvariant_rule_arg_old[A, B](orig_seq:Seq,goalinfo:A,testres:B,
                    devinfo:Devinfo,arg:Rulearg):Ruleresult ={
   val unit_info = devinfo.devinfounitinfo
   val options = unit_info.unitinfosysinfo.sysoptions
   val csig = unit_info.unitinfocursig
   val dvg = devinfo.devinfodvg
   val sysinfo = devinfo.devinfosysinfo
   val base = devinfo.devinfobase
   val data = sysinfo.sysdatas
   val spvars = dvg.get_spec_dvg(unit_info.unitinfoname.name).specvars
   val the_pos = arg.thefmapos
   val phi = orig_seq.get_fma_from_fmapos(the_pos)
   val seq = listfct.rotate_rule(List(the_pos),orig_seq).prem(1)
   var haveallp = arg.fmaposargargp
   val needtermp = phi.diap
   if (haveallp) {
     //Should contain the_pos mergeable invfma and the terms.
     val fmas = arg.therulearg.thefmalistarg
     // Here the invariant is the single head formula and the term follows it, the reverse of the
     // order in jinvariant_rule_arg.
     val inv = fmas.head
     // haveallp is reused: it first meant the positioned argument shape, and from here on means
     // the term is already in the list.
     haveallp = fmas.length == 2
     val theterms = if(needtermp) {
                      if(haveallp) fmas.tail
                      else { val ter = edit.read_fma_plus("Termination","Enter your termination term.",sysinfo,csig,seq.free)
                             List(ter) }
                    } else List()
     val less_preds = if(needtermp) base.get_lprds_from_base:::SpeclemmabasesList.toSpeclemmabasesList(data.speclemmabases).lprds_of_specbases else List()
     val lessli = if(needtermp)orl(List(find(((x:Expr)=>(theterms.head.typ==x.argtypes.head)), less_preds)),
                 kivthrow(xformat("There is no well-founded predicate for the sort ~A of your term ~A.",
                                     theterms.head.typ,theterms.head))) else List()
     val ju = phi.prog
     val s = ju.jkxov
     val tds = ju.jktypedeclarations // tds needed later for new progs
     val all_tds = jk.all_jktypedeclarations(ju, unit_info)
     val global_tdsp = jk.globaltdsp(ju)
     val stm = phi.prog.jkstatement
     var rest_fma = phi.fma
     val all_labs = blocks.get_all_labels(stm)
     val empty_breakp = blocks.has_empty_break(all_labs)
     val empty_contp = blocks.has_empty_continue(all_labs)
     rest_fma = if(empty_breakp) progfct.mkprogsfma(phi,List(progconstrs.mkjavaunit(s,tds,jkemptybreaktarget)),rest_fma) 
                                   else rest_fma
     val targ_stms = if(empty_contp) List(jkemptycontinuetarget) else List()
     var bad_vars = jk.jkbadvars(phi, List(inv))
     bad_vars = bad_vars:::cvars.variables_exprlist(theterms)

     val e = stm.jkexpr
     var body = stm.jkstm
     body = if(empty_contp) mkjkblock(body::targ_stms) else body
     body = stm match {
              case _: Jkwhile => body
              case _: Jkdo => body
              case Jkfor(_,jkexprs,_) => mkjkblock(body::jkexprs.map(mkjkexprstatement))
              case _ => kivthrow("jinvariant-rule-arg: not yet implemented for this statement.")
            }
     val rule_name = stm match {
                       case _: Jkwhile => "jwhile-invariant"
                       case _: Jkfor => "jfor-invariant"
                       case _ => "jdo-invariant"
                     }
     val ty = e.jktype
     val x = jk.get_new_vars_for_jktypes(List(ty),bad_vars).head
     val ys = variables.get_new_vars_for_sorts(theterms.map((x:Expr)=>x.typ),theterms.map((x:Expr)=>false),x::bad_vars,spvars)
     val new_asg = mkjkexprstatement(mkjklocvarassign(x,e,ty))
     val new_stm = mkjkif(mkjklocvaraccess(x,ty),body,mkjkblock(List()))
     var new_stms = if(stm.jkdop) List(body , new_asg) else List(new_asg , new_stm)
     new_stms = normalize.simplify_jstms(new_stms,x::(ys:::bad_vars),options)._1
     val jus = new_stms.map((a_stm:Jkstatement)=> jk.makejavaunit(s,all_tds,global_tdsp,a_stm)) 

     val pre_inv = if(needtermp) mkcon(inv,mkeq(ys.head,theterms.head)) else inv
     val post_inv = if(needtermp) mkcon(inv, mkfctterm(lessli.head, List(theterms.head,ys.head))) else inv
     val rest1 = mkcon(x,jk.jnormal_test(s))
     val new_rest = mkcon(mkimp(rest1,post_inv),mkimp(mkneg(rest1),rest_fma))
     val new_phi = progfct.mkprogsfma(phi,jus,new_rest)
     val seq2 = treeconstrs.mkseq(List(pre_inv),List(new_phi))
     val seq1 = treeconstrs.mkseq(seq.ant, inv::seq.suc)
     val res_tree = treeconstrs.mkvtree(orig_seq,List(seq1,seq2),new Text(rule_name))
     // The term read from the user, if any, is stored in the returned argument so replay needs no
     // prompt.
     Ruleresult(rule_name,res_tree,Refineredtype,Fmaposargarg(the_pos,Fmalistarg(inv::theterms)),
                Fmaposrestarg(the_pos),Proofextras(List(Extrafmas(inv::theterms))))
   } else ???
 }

def is_jwhile_fma[A](phi:Expr,unit_info:A):Boolean= is_jinvariant_fma(_.jkwhilep,phi,unit_info)
def jwhile_invariant_test_phi(phi:Expr):Boolean= jinvariant_test_phi(_.jkwhilep,phi)

def is_jwhile_invariant_fma(antp:Boolean,phi:Expr):Boolean= 
   is_jinvariant_fma_antsuc(_.jkwhilep,antp,phi)

def jwhile_invariant_test_arg(seq:Seq,goalinfo:Goalinfo,devinfo:Devinfo,arg:Rulearg):Testresult =
   jinvariant_test_arg(_.jkwhilep,seq,goalinfo,devinfo,arg)

/**
 * While-only variant without break or continue targets. Its first premise uses the tail of the
 * rotated succedent, so the head formula is replaced by the invariant.
 */
def jwhile_invariant_rule_arg_old[A, B](orig_seq:Seq,goalinfo:A,testres:B,
                    devinfo:Devinfo,arg:Rulearg):Ruleresult ={
   val unit_info = devinfo.devinfounitinfo
   val options = unit_info.unitinfosysinfo.sysoptions
   val csig = unit_info.unitinfocursig
   val dvg = devinfo.devinfodvg
   val sysinfo = devinfo.devinfosysinfo
   val base = devinfo.devinfobase
   val data = sysinfo.sysdatas
   val spvars = dvg.get_spec_dvg(unit_info.unitinfoname.name).specvars
   val the_pos = arg.thefmapos
   val phi = orig_seq.get_fma_from_fmapos(the_pos)
   val seq = listfct.rotate_rule(List(the_pos),orig_seq).prem(1)
   var haveallp = arg.fmaposargargp
   val needtermp = phi.diap
   if (haveallp) {
     val fmas = arg.therulearg.thefmalistarg
     val inv = fmas.head
     haveallp = fmas.length == 2
     val theterms = if(needtermp) {
                      if(haveallp) fmas.tail
                      else { val ter = edit.read_fma_plus("Termination","Enter your termination term.",sysinfo,csig,seq.free)
                             List(ter) }
                    } else List()
     val less_preds = if(needtermp) base.get_lprds_from_base:::SpeclemmabasesList.toSpeclemmabasesList(data.speclemmabases).lprds_of_specbases else List()
     val lessli = if(needtermp)orl(List(find(((x:Expr)=>(theterms.head.typ==x.argtypes.head)), less_preds)),
                 kivthrow(xformat("There is no well-founded predicate for the sort ~A of your term ~A.",
                                     theterms.head.typ,theterms.head))) else List()
     val ju = phi.prog
     val s = ju.jkxov
     val tds = jk.all_jktypedeclarations(ju, unit_info)
     val global_tdsp = jk.globaltdsp(ju)
     val stm = phi.prog.jkstatement
     val rest_fma = phi.fma
     var bad_vars = jk.jkbadvars(phi, List(inv))
     bad_vars = bad_vars:::cvars.variables_exprlist(theterms)

     val e = stm.jkexpr
     val body = stm.jkstm
     val ty = e.jktype
     val x = jk.get_new_vars_for_jktypes(List(ty),bad_vars).head
     val ys = variables.get_new_vars_for_sorts(theterms.map((x:Expr)=>x.typ),theterms.map((x:Expr)=>false),x::bad_vars,spvars)
     val new_asg = mkjkexprstatement(mkjklocvarassign(x,e,ty))
     val new_stm = mkjkif(mkjklocvaraccess(x,ty),body,mkjkblock(List()))
     val new_stms = normalize.simplify_jstms(List(new_asg , new_stm),x::(ys:::bad_vars),options)._1
     val jus = new_stms.map((a_stm:Jkstatement)=> jk.makejavaunit(s,tds,global_tdsp,a_stm)) 

     val pre_inv = if(needtermp) mkcon(inv,mkeq(ys.head,theterms.head)) else inv
     val post_inv = if(needtermp) mkcon(inv, mkfctterm(lessli.head, List(theterms.head,ys.head))) else inv
     val rest1 = mkcon(x,jk.jnormal_test(s))
     val new_rest = mkcon(mkimp(rest1,post_inv),mkimp(mkneg(rest1),rest_fma))
     val new_phi = progfct.mkprogsfma(phi,jus,new_rest)
     val seq2 = treeconstrs.mkseq(List(pre_inv),List(new_phi))
     val seq1 = treeconstrs.mkseq(seq.ant, inv::seq.suc.tail)
     val res_tree = treeconstrs.mkvtree(orig_seq,List(seq1,seq2),new Text("jwhile-invariant"))
     Ruleresult("jwhile-invariant",res_tree,Refineredtype,Fmaposargarg(the_pos,Fmalistarg(inv::theterms)),
                Fmaposrestarg(the_pos),Proofextras(List(Extrafmas(inv::theterms))))
   } else ???
 }

/**
 * The current while rule is just the shared invariant rule, which decides the rule name from the
 * statement itself.
 */
def jwhile_invariant_rule_arg[A, B](orig_seq:Seq,goalinfo:A,testres:B,
                    devinfo:Devinfo,arg:Rulearg):Ruleresult =
   jinvariant_rule_arg(orig_seq,goalinfo,testres,devinfo,arg)

/**
 * Without an argument, ruleio.get_position picks a succedent formula passing
 * jwhile_invariant_test_phi. The resulting bare Fmaposarg makes jinvariant_rule_arg load the
 * invariant input itself.
 */
def jwhile_invariant_rule[A, B](seq:Seq,goalinfo:A,testres:B,
                    devinfo:Devinfo):Ruleresult =
   { val pos = ruleio.get_position(seq.suc,"jwhile-invariant",jwhile_invariant_test_phi)
     val the_pos = Fmapos(Rightloc,pos) 
     val arg = Fmaposarg(the_pos)
     jwhile_invariant_rule_arg(seq,goalinfo,testres,devinfo,arg) }

//standard, quasi generic
def update_java_invariant_rule(tree:Tree,info:Goalinfo,rest:Rulerestarg) : List[Goalinfo] = 
   { val info0 = info.rotate_info(List(rest.thefmaposrestarg))
     // info0 is rotated like the sequent. A fresh formula id from maxfmaiden labels the invariant,
     // and the counter is raised at once so the id is not handed out again.
     val inv_info = Fmainfo.default_fmainfo.setFmaid(Fmaidentifier.new_fmaid(info0.maxfmaiden))                         
     val newinfo = info0.inc_maxfmaiden
     // First premise: the invariant info is prepended to the succedent infos and the succedent
     // main count grows by one, matching inv::seq.suc.
     val info1 = newinfo.setSucfmainfos(inv_info::newinfo.sucfmainfos).
                         setSucmainfmano(1+newinfo.sucmainfmano)
     // Second premise: a single info on each side and no side formulas or induction hypotheses,
     // matching the one-formula sequent pre_inv ⊢ new_phi.
     val infoa = newinfo.setAntfmainfos(List(inv_info)).setSidefmano(0).
                         setIndhypinfos(List()).setSucmainfmano(1).setAntmainfmano(1)
     val info2 = infoa.setSucfmainfos(List(inv_info))                    
     List(info1,info2) }

def update_jwhile_invariant(x0:Tree,x1:Goalinfo,x2:Rulerestarg) : List[Goalinfo] =
   update_java_invariant_rule(x0,x1,x2)

/**
 * Passes is_jwhile_invariant_fma, which rejects antecedent formulas, to genericx_test.
 */
def jwhile_invariant_test(x0:Seq,x1:Goalinfo,x2:Devinfo):Testresult =
   genericx_test(is_jwhile_invariant_fma)(x0,x1,x2)

/**
 * Unrolls one while iteration: while(e) b becomes if (e) { b; continue-target; while(e) b } else
 * {}. It returns the jump goal from jk.jjump_goal and a goal that, under jnormal_test(s), carries
 * the unrolled formula.
 */
def jwhile_subst(phi:Expr,fmas:List[Expr],unit_info:Unitinfo):List[(List[Expr],Expr)]= 
{
  val stm = phi.prog.jkstatement
  val s = phi.prog.jkxov
  val tds = phi.prog.jktypedeclarations
  val options = unit_info.unitinfosysinfo.sysoptions
  var rest_fma = phi.fma
  val all_labs = blocks.get_all_labels(stm)
  val empty_breakp = blocks.has_empty_break(all_labs)
  val empty_contp = blocks.has_empty_continue(all_labs)	 
  rest_fma = if(empty_breakp) progfct.mkprogsfma(phi,List(progconstrs.mkjavaunit(s,tds,jkemptybreaktarget)),rest_fma) 
                                 else rest_fma
  val targ_stms = if(empty_contp) List(jkemptycontinuetarget) else List()
  // Unlike the invariant rule, no fresh guard variable is made, because the guard stays inside the
  // if; bad_vars only keeps normalization clear of the given formulas.
  val bad_vars = jk.jkbadvars(phi, fmas)
  val e = stm.jkexpr
  val body = stm.jkstm
  val new_stm = mkjkif(e,mkjkblock(List(body):::targ_stms:::List(stm)),mkjkblock(List())) 
  val jus = progconstrs.mkjavaunit(s,tds,new_stm).normalize_javaunit(bad_vars,options)
  val new_phi = progfct.mkprogsfma(phi,jus,rest_fma)
  List(jk.jjump_goal(s,rest_fma),
       (List(jk.jnormal_test(s)),new_phi)) }

def update_jwhile(x0:Tree,x1:Goalinfo,x2:Rulerestarg):List[Goalinfo] =
   x1.update_generic(x0,x2)

/**
 * The unrolling tests use is_jwhile_fma, which, unlike the invariant test, does not restrict the
 * formula to the succedent.
 */
def jwhile_test_arg(x0:Seq,x1:Goalinfo,x2:Devinfo,x3:Rulearg):kiv.rule.Testresult =
   generic_test_arg(is_jwhile_fma)(x0,x1,x2,x3)

def jwhile_test(x0:Seq,x1:Goalinfo,x2:Devinfo):kiv.rule.Testresult =
   generic_test(is_jwhile_fma)(x0,x1,x2)

/**
 * Both entry points apply jwhile_subst; jwhile_rule also locates the formula with is_jwhile_fma,
 * while jwhile_rule_arg takes it from the argument.
 */
def jwhile_rule_arg(x0:Seq,x1:Goalinfo,x2:Testresult,x3:Devinfo,x4:Rulearg):Ruleresult =
   genericx_rule_arg("jwhile",jwhile_subst)(x0,x1,x2,x3,x4)

def jwhile_rule(x0:Seq,x1:Goalinfo,x2:Testresult,x3:Devinfo):Ruleresult =
   genericx_rule("jwhile",is_jwhile_fma,jwhile_subst)(x0,x1,x2,x3)

/**
 * Same shape as is_jinvariant_fma with the do check fixed in; any failure gives false.
 */
def is_jdo_fma[A](phi:Expr,unit_info:A):Boolean=
   orl(if (phi.progfmap) { val ju = phi.prog
                           if (ju.javaunitp) ju.jkstatement.jkdop else fail }
       else fail,
       false)

def jdo_subst(phi:Expr,fmas:List[Expr],unit_info:Unitinfo):List[(List[Expr],Expr)]=
{
  val stm = phi.prog.jkstatement
  val s = phi.prog.jkxov
  val tds = phi.prog.jktypedeclarations
  val options = unit_info.unitinfosysinfo.sysoptions
  var rest_fma = phi.fma
  val all_labs = blocks.get_all_labels(stm)
  val empty_breakp = blocks.has_empty_break(all_labs)
  val empty_contp = blocks.has_empty_continue(all_labs)	 
  rest_fma = if(empty_breakp) progfct.mkprogsfma(phi,List(progconstrs.mkjavaunit(s,tds,jkemptybreaktarget)),rest_fma) 
                                 else rest_fma
  val targ_stms = if(empty_contp) List(jkemptycontinuetarget) else List()
  val bad_vars = jk.jkbadvars(phi, fmas)
  val e = stm.jkexpr
  val body = stm.jkstm
  // Unrolls one do iteration: do b while(e) becomes { b; continue-target; if (e) do b while(e)
  // else {} }, because the body always runs once before the first test.
  val new_stm = mkjkblock(List(body):::targ_stms:::List(mkjkif(e,stm,mkjkblock(List())))) 
  val jus = progconstrs.mkjavaunit(s,tds,new_stm).normalize_javaunit(bad_vars,options)
  val new_phi = progfct.mkprogsfma(phi,jus,rest_fma)
  List(jk.jjump_goal(s,rest_fma),
       (List(jk.jnormal_test(s)),new_phi))}

def update_jdo(x0:Tree,x1:Goalinfo,x2:Rulerestarg):List[Goalinfo] =
   x1.update_generic(x0,x2)

/**
 * Same generic plumbing as the while unrolling rule, with is_jdo_fma and jdo_subst in place of the
 * while versions.
 */
def jdo_test_arg(x0:Seq,x1:Goalinfo,x2:Devinfo,x3:Rulearg):kiv.rule.Testresult =
   generic_test_arg(is_jdo_fma)(x0,x1,x2,x3)

def jdo_test(x0:Seq,x1:Goalinfo,x2:Devinfo):kiv.rule.Testresult =
   generic_test(is_jdo_fma)(x0,x1,x2)

def jdo_rule_arg(x0:Seq,x1:Goalinfo,x2:Testresult,x3:Devinfo,x4:Rulearg):Ruleresult =
   genericx_rule_arg("jdo",jdo_subst)(x0,x1,x2,x3,x4)

def jdo_rule(x0:Seq,x1:Goalinfo,x2:Testresult,x3:Devinfo):Ruleresult =
   genericx_rule("jdo",is_jdo_fma,jdo_subst)(x0,x1,x2,x3) 

}
