package kiv.heuristic

import kiv.command.heuristic._
import kiv.smt.Heuristic
import kiv.java.heusimple._
import kiv.proofreuse.replay
import kiv.kivstate._

import patternheu._
import symbolicexecution._
import executeloop._
import structuralinduction._
import induction._
import plsimplifier._
import elimination._
import contractexecute._
import unfold._
import calls._
import conditional._
import switchgoal._
import cntexswitchgoal._
import loops._
import casedistinction._
import cut._
import constructorcut._
import strongweakening._
import rewrite._
import quantifier._
import lemmas._
import applyinduction._
import vdinduction._
import propheuristics._
import subproof._
import tlheu._
import tlweaken._
import tlprestep._
import annotation._

/**
 * List with all heuristics. Add new heuristics here!
 */
object kivheuristics {
  /**
   * Each entry is a triple of a display name, an init function and the heuristic itself; entries
   * with no setup pass no_heu_init. Some init functions are shared: init_h_unfold serves all three
   * unfold variants, init_h_cut serves "cut" and "weak cut", init_h_quantor serves the three
   * quantifier entries, init_h_lemma the three lemma entries, init_h_apply_ind serves "apply ind once", "apply ind" and "apply ind closing", and
   * init_h_apply_vdinduction serves both "apply VD induction" and "proof lemma", so changing one
   * of these changes every heuristic that uses it. The two SMT entries are lambdas around
   * smt.Heuristic that differ only in the first argument, 100 or 500, which matches the figure in
   * their labels; a new variant must keep label and argument in step. Because this is a def, every
   * call builds a fresh List. Entries keep the order written here, and each name occurs once.
   */
  def cosi_heuristics: State.Heuristics = List(
     ("use patterns", init_h_pattern_specific _, h_pattern_specific _),
     ("symbolic execution", no_heu_init _, h_symbolic_execution _),
     ("execute loop", no_heu_init _, h_execute_loop _),
     ("exec loop", no_heu_init _, h_exec_loop _),
     ("structural induction", no_heu_init _, h_structural_induction _),
     ("Replay", no_heu_init _, replay.h_replay_proof _),
     ("induction", no_heu_init _, h_induction _),
     ("simplifier", no_heu_init _, h_pl_simplifier _),
     ("strong simplifier", no_heu_init _, h_strong_pl_simplifier _),
     ("elimination", no_heu_init _, h_elimination _),
     ("var elimination", no_heu_init _, h_elimination_var _),
     ("contract and execute", no_heu_init _, h_contract_execute _),
     ("unfold", init_h_unfold _, h_unfold _),
     ("strong unfold", init_h_unfold _, h_strong_unfold _),
     ("weak unfold", init_h_unfold _, h_weak_unfold _),
     ("calls concrete", init_h_calls_concrete _, h_calls_concrete _),
     ("calls nonrecursive", init_h_calls_nonrecursive _, h_calls_nonrecursive _),
     ("calls nonrec nowhile", init_h_calls_nonrecursive_nowhile _, h_calls_nonrecursive_nowhile _),
     ("calls flat", init_h_calls_flat _, h_calls_flat _),
     ("bounded calls", no_heu_init _, h_calls_bounded _),
     ("split", no_heu_init _, h_split _),
     ("conditional", no_heu_init _, h_conditional _),
     ("conditional right split", no_heu_init _, h_conditional_r_split _),
     ("conditional left split", no_heu_init _, h_conditional_l_split _),
     ("make lemma + continue", no_heu_init _, h_make_lemma_and_save _),
     ("batch mode", init_h_switch_goal _, h_switch_goal _),
     ("cntex batch mode", init_h_switch_goal_cntex _, h_switch_goal_cntex _),
     ("omega", no_heu_init _, h_omega _),
     ("loop exit", no_heu_init _, h_loop_exit _),
     ("unwind", no_heu_init _, h_unwind _),
     ("if-then-else split", no_heu_init _, h_ite_split _),
     ("pl case distinction", no_heu_init _, h_pl_cased _),
     ("strong pl case distinction", no_heu_init _, h_pl_cased_strong _),
     ("dl case distinction", no_heu_init _, h_dl_cased _),
     ("cut", init_h_cut _, h_cut _),
     ("constructor cut", init_h_constructor_cut _, h_constructor_cut _),
     ("strong weakening", no_heu_init _, h_strong_weakening _),
     ("rewrite", init_h_rewrite _, h_rewrite _),
     ("give value", no_heu_init _, h_give_goalvalue _),
     ("weak cut", init_h_cut _, h_weak_cut _),
     ("axiom cut", init_h_axiom_cut _, h_axiom_cut _),
     ("Quantifier closing", init_h_quantor _, h_quantor_closing _),
     ("Quantifier", init_h_quantor _, h_quantor _),
     ("Quantifier interactive", init_h_quantor _, h_quantor_interactive _),
     ("lemma", init_h_lemma _, h_lemma _),
     ("lemma interactive", init_h_lemma _, h_lemma_interactive _),
     ("lemma closing", init_h_lemma _, h_lemma_closing _),
     ("apply ind once", init_h_apply_ind _, h_apply_ind_once _),
     ("apply VD induction", init_h_apply_vdinduction _, h_apply_vdinduction _),
     ("proof lemma", init_h_apply_vdinduction _, h_apply_proof_lemma _),
     ("apply ind", init_h_apply_ind _, h_apply_ind _),
     ("apply ind closing", init_h_apply_ind _, h_apply_ind_closing _),     
     ("close axiom", no_heu_init _, h_close_axiom _),
     ("prop nonsplit rotate", no_heu_init _, h_rotate_propnonsplit _),
     ("prop split rotate", no_heu_init _, h_rotate_propsplit _),
     ("quant discard", no_heu_init _, h_quantdiscard _),
     ("quant split", no_heu_init _, h_quantsplit _),
     ("quant inst", no_heu_init _, h_quantinst _),
     ("axiom", no_heu_init _, h_axiom _),
     ("prop simplification", no_heu_init _, h_prop_simplification _),
     ("insert equation", no_heu_init _, h_insert_equation _),
     ("prop split", no_heu_init _, h_prop_split _),
     ("smart basic case distinction", no_heu_init _, h_basic_smart_case_distinction _),
     ("discard quantifier", no_heu_init _, h_anyquantdiscard _),
     ("subproof", no_heu_init _, h_subproof _),
     ("proofscript", no_heu_init _, h_proofscript _),
     ("wrong goal", no_heu_init _, h_wrong_goal _),
     ("tl step", no_heu_init _, h_tl_step _),
     ("tl switch", no_heu_init _, h_tl_switch _),
     ("tl weaken", no_heu_init _, h_tl_weaken _),
     ("tl step nosplit", no_heu_init _, h_tl_step_nosplit _),
     ("tl nosplit", no_heu_init _, h_tl_nostep_nosplit _),
     ("tl split", no_heu_init _, h_tl_nostep_split _),
     ("tl step split", no_heu_init _, h_tl_step_split _),
     ("tl unwind", no_heu_init _, h_tl_unwind _),
     ("tl prefix cut", no_heu_init _, h_tl_prefix_cut _),
     ("tl extract vars", no_heu_init _, h_tl_extractvars _),
     //Java heuristics
     ("simple java stuff", no_heu_init _, h_simple_java_stuff _),
     ("after simplify java stuff", no_heu_init _, h_java_stuff _),
     ("always doit java stuff", no_heu_init _, h_always_doit_java_stuff _),
     ("java jump", no_heu_init _, h_java_jump _),
     ("Java: new <exception>", no_heu_init _, h_java_new_exception _),
     //Annotation
     ("annotation", no_heu_init _, h_annotation _),
    //SMT
    ("smt (100ms)", no_heu_init _, (seq, goalinfo, devinfo) => Heuristic(100, seq, goalinfo, devinfo)),
    ("smt (500ms)", no_heu_init _, (seq, goalinfo, devinfo) => Heuristic(500, seq, goalinfo, devinfo))
)
  
}
