/*
 * Gathers the Java proof rules into one list of Anyrule values, so that a caller can obtain every
 * Java rule from a single place. Each entry is a RuleWrapper built from a rule name, the goal-type
 * set Set(Maingoaltype), and five function values taken from helper objects such as normalize,
 * flatten, literalize, blocks, calls, assign, field, array, jump, whileloop, forloop and trystm.
 * The rule logic itself lives in those helper objects; this object only pairs each name with its
 * functions in the order the header comment gives. No state is kept here.
 */
package kiv.java

import kiv.rule.{RuleWrapper,Anyrule}
import kiv.proof.Maingoaltype

/* Naming Convention for Tests which produce Testresults for the corresponding Rules:
_arg:		test which is given an argument (no regexp, but a concrete argument)

RuleWrapper is called with (TestFkt, RuleFkt applies the rule):
TestFkt RuleFkt TestFkt_arg RuleFkt_arg UpdateFkt
*/


object javarules {

  /**
   * Builds a new List on each call, keeping entries in source order. The trailing underscore turns
   * each helper method into a function value without calling it, so no test or rule runs while the
   * list is built. The helper object does not always share the rule's name: "jflatten conflict"
   * takes its functions from literalize, not flatten, and "jump" uses jump.jjump_*. A new entry
   * needs all five functions in the same order as the others: test, rule, test_arg, rule_arg, then
   * update. A mismatched function type shows up as a compile error at the RuleWrapper constructor.
   */
  def all_java_rules(): List[Anyrule] = List(
    new RuleWrapper("jsimplify", Set(Maingoaltype),
		    normalize.jsimplify_test _,
		    normalize.jsimplify_rule _,
		    normalize.jsimplify_test_arg _,
		    normalize.jsimplify_rule_arg _,
		    normalize.update_jsimplify _),
	
    new RuleWrapper("jflatten one", Set(Maingoaltype),
		    flatten.jflatten_one_test _,
		    flatten.jflatten_one_rule _,
		    flatten.jflatten_one_test_arg _,
		    flatten.jflatten_one_rule_arg _,
		    flatten.update_jflatten_one _),

    new RuleWrapper("jflatten conflict", Set(Maingoaltype),
		    literalize.jflatten_conflict_test _,
		    literalize.jflatten_conflict_rule _,
		    literalize.jflatten_conflict_test_arg _,
		    literalize.jflatten_conflict_rule_arg _,
		    literalize.update_jflatten_conflict _),
	
    new RuleWrapper("jblock", Set(Maingoaltype),
    			blocks.jblock_test _,
    			blocks.jblock_rule _,
    			blocks.jblock_test_arg _,
    			blocks.jblock_rule_arg _,
    			blocks.update_jblock _),

    new RuleWrapper("jlocalclassstm", Set(Maingoaltype),
                blocks.jlocalclassstm_test _,
                blocks.jlocalclassstm_rule _,
                blocks.jlocalclassstm_test_arg _,
                blocks.jlocalclassstm_rule_arg _,
                blocks.update_jlocalclassstm _),

    new RuleWrapper("jcall", Set(Maingoaltype),
                calls.jcall_test _,
                calls.jcall_rule _,
                calls.jcall_test_arg _,
                calls.jcall_rule_arg _,
                calls.update_jcall _),

    new RuleWrapper("jcall select", Set(Maingoaltype),
                calls.jcall_select_test _,
                calls.jcall_select_rule _,
                calls.jcall_select_test_arg _,
                calls.jcall_select_rule_arg _,
                calls.update_jcall_select _),

    new RuleWrapper("jassign", Set(Maingoaltype),
                assign.jassign_test _,
                assign.jassign_rule _,
                assign.jassign_test_arg _,
                assign.jassign_rule_arg _,
                assign.update_jassign _),

    new RuleWrapper("jassign intro", Set(Maingoaltype),
                assign.jasg_intro_test _,
                assign.jasg_intro_rule _,
                assign.jasg_intro_test_arg _,
                assign.jasg_intro_rule_arg _,
                assign.update_jasg_intro _),

    new RuleWrapper("jassign rename", Set(Maingoaltype),
                assign.jasg_rename_test _,
                assign.jasg_rename_rule _,
                assign.jasg_rename_test_arg _,
                assign.jasg_rename_rule_arg _,
                assign.update_jasg_rename _),

    new RuleWrapper("jfield", Set(Maingoaltype),
    			field.jfield_test _,
    			field.jfield_rule _,
    			field.jfield_test_arg _,
    			field.jfield_rule_arg _,
    			field.update_jfield _),

    new RuleWrapper("jsfield", Set(Maingoaltype),
    			field.jsfield_test _,
    			field.jsfield_rule _,
    			field.jsfield_test_arg _,
    			field.jsfield_rule_arg _,
    			field.update_jsfield _),

    new RuleWrapper("jsifield", Set(Maingoaltype),
    			field.jsifield_test _,
    			field.jsifield_rule _,
    			field.jsifield_test_arg _,
    			field.jsifield_rule_arg _,
    			field.update_jsifield _),

    new RuleWrapper("jarray", Set(Maingoaltype),
    			array.jarray_test _,
    			array.jarray_rule _,
    			array.jarray_test_arg _,
    			array.jarray_rule_arg _,
    			array.update_jarray _),

    new RuleWrapper("jliteralize", Set(Maingoaltype),
    			literalize.jliteralize_test _,
    			literalize.jliteralize_rule _,
    			literalize.jliteralize_test_arg _,
    			literalize.jliteralize_rule_arg _,
    			literalize.update_jliteralize _),

    new RuleWrapper("jautoboxing", Set(Maingoaltype),
                literalize.jautoboxing_test _,
                literalize.jautoboxing_rule _,
                literalize.jautoboxing_test_arg _,
                literalize.jautoboxing_rule_arg _,
                literalize.update_jautoboxing _),

    new RuleWrapper("junchecked", Set(Maingoaltype),
                literalize.junchecked_test _,
                literalize.junchecked_rule _,
                literalize.junchecked_test_arg _,
                literalize.junchecked_rule_arg _,
                literalize.update_junchecked _),

    new RuleWrapper("jif", Set(Maingoaltype),
    			conditional.jif_test _,
    			conditional.jif_rule _,
    			conditional.jif_test_arg _,
    			conditional.jif_rule_arg _,
    			conditional.update_jif _),

    new RuleWrapper("jreturn", Set(Maingoaltype),
    			jump.jreturn_test _,
    			jump.jreturn_rule _,
    			jump.jreturn_test_arg _,
    			jump.jreturn_rule_arg _,
    			jump.update_jreturn _),

    new RuleWrapper("jcatcher", Set(Maingoaltype),
                jump.jcatcher_test _,
                jump.jcatcher_rule _,
                jump.jcatcher_test_arg _,
                jump.jcatcher_rule_arg _,
                jump.update_jcatcher _),

    new RuleWrapper("jwhile", Set(Maingoaltype),
    			whileloop.jwhile_test _,
    			whileloop.jwhile_rule _,
    			whileloop.jwhile_test_arg _,
    			whileloop.jwhile_rule_arg _,
    			whileloop.update_jwhile _),

    new RuleWrapper("jdo", Set(Maingoaltype),
                whileloop.jdo_test _,
                whileloop.jdo_rule _,
                whileloop.jdo_test_arg _,
                whileloop.jdo_rule_arg _,
                whileloop.update_jdo _),

    new RuleWrapper("jforinit", Set(Maingoaltype),
    			forloop.jforinit_test _,
    			forloop.jforinit_rule _,
    			forloop.jforinit_test_arg _,
    			forloop.jforinit_rule_arg _,
    			forloop.update_jforinit _),

    new RuleWrapper("jenhancedfor", Set(Maingoaltype),
                forloop.jenhancedfor_test _,
                forloop.jenhancedfor_rule _,
                forloop.jenhancedfor_test_arg _,
                forloop.jenhancedfor_rule_arg _,
                forloop.update_jenhancedfor _),

    new RuleWrapper("jfor", Set(Maingoaltype),
    			forloop.jfor_test _,
    			forloop.jfor_rule _,
    			forloop.jfor_test_arg _,
    			forloop.jfor_rule_arg _,
    			forloop.update_jfor _),

    new RuleWrapper("jwhile-invariant", Set(Maingoaltype),
    			whileloop.jwhile_invariant_test _,
    			whileloop.jwhile_invariant_rule _,
    			whileloop.jwhile_invariant_test_arg _,
    			whileloop.jwhile_invariant_rule_arg _,
    			whileloop.update_jwhile_invariant _),

    new RuleWrapper("jfor-invariant", Set(Maingoaltype),
    			forloop.jfor_invariant_test _,
    			forloop.jfor_invariant_rule _,
    			forloop.jfor_invariant_test_arg _,
    			forloop.jfor_invariant_rule_arg _,
    			forloop.update_jfor_invariant _),

    new RuleWrapper("jfor induction", Set(Maingoaltype),
    			forloop.jfor_induction_test _,
    			forloop.jfor_induction_rule _,
    			forloop.jfor_induction_test_arg _,
    			forloop.jfor_induction_rule_arg _,
    			forloop.update_jfor_induction _),

    new RuleWrapper("jswitch", Set(Maingoaltype),
    			jswitchstm.jswitch_test _,
    			jswitchstm.jswitch_rule _,
    			jswitchstm.jswitch_test_arg _,
    			jswitchstm.jswitch_rule_arg _,
    			jswitchstm.update_jswitch _),

    new RuleWrapper("jQualifiedConstrCall", Set(Maingoaltype),
                calls.jqualconstrcall_test _,
                calls.jqualconstrcall_rule _,
                calls.jqualconstrcall_test_arg _,
                calls.jqualconstrcall_rule_arg _,
                calls.update_jqualconstrcall _),

    new RuleWrapper("jnew", Set(Maingoaltype),
    			jnew.jnew_test _,
    			jnew.jnew_rule _,
    			jnew.jnew_test_arg _,
    			jnew.jnew_rule_arg _,
    			jnew.update_jnew _),

    new RuleWrapper("jnewarray", Set(Maingoaltype),
    			array.jnewarray_test _,
    			array.jnewarray_rule _,
    			array.jnewarray_test_arg _,
    			array.jnewarray_rule_arg _,
    			array.update_jnewarray _),

    new RuleWrapper("jarrayinit", Set(Maingoaltype),
    			array.jarrayinit_test _,
    			array.jarrayinit_rule _,
    			array.jarrayinit_test_arg _,
    			array.jarrayinit_rule_arg _,
    			array.update_jarrayinit _),

    new RuleWrapper("jcast", Set(Maingoaltype),
    			cast.jcast_test _,
    			cast.jcast_rule _,
    			cast.jcast_test_arg _,
    			cast.jcast_rule_arg _,
    			cast.update_jcast _),
	
    new RuleWrapper("jinstanceof", Set(Maingoaltype),    
    			cast.jinstanceof_test _,
    			cast.jinstanceof_rule _,
    			cast.jinstanceof_test_arg _,
    			cast.jinstanceof_rule_arg _,
    			cast.update_jinstanceof _),

    new RuleWrapper("jcondexpr", Set(Maingoaltype),
    			literalize.jcondexpr_test _,
    			literalize.jcondexpr_rule _,
    			literalize.jcondexpr_test_arg _,
    			literalize.jcondexpr_rule_arg _,
    			literalize.update_jcondexpr _),

    new RuleWrapper("jexbin", Set(Maingoaltype),
                literalize.jexbin_test _,
                literalize.jexbin_rule _,
                literalize.jexbin_test_arg _,
                literalize.jexbin_rule_arg _,
                literalize.update_jexbin _),

    new RuleWrapper("jcondbin", Set(Maingoaltype),
    			literalize.jcondbin_test _,
    			literalize.jcondbin_rule _,
    			literalize.jcondbin_test_arg _,
    			literalize.jcondbin_rule_arg _,
    			literalize.update_jcondbin _),

    new RuleWrapper("jincdec", Set(Maingoaltype),
                literalize.jincdec_test _,
                literalize.jincdec_rule _,
                literalize.jincdec_test_arg _,
                literalize.jincdec_rule_arg _,
                literalize.update_jincdec _),

    new RuleWrapper("jcompassign", Set(Maingoaltype),
                literalize.jcompassign_test _,
                literalize.jcompassign_rule _,
                literalize.jcompassign_test_arg _,
                literalize.jcompassign_rule_arg _,
                literalize.update_jcompassign _),

     new RuleWrapper("jthrow", Set(Maingoaltype),
    			jump.jthrow_test _,
    			jump.jthrow_rule _,
    			jump.jthrow_test_arg _,
    			jump.jthrow_rule_arg _,
    			jump.update_jthrow _),

    new RuleWrapper("jthrowit", Set(Maingoaltype),
                jump.jthrowit_test _,
                jump.jthrowit_rule _,
                jump.jthrowit_test_arg _,
                jump.jthrowit_rule_arg _,
                jump.update_jthrowit _),

    new RuleWrapper("jtry", Set(Maingoaltype),
    			trystm.jtry_test _,
    			trystm.jtry_rule _,
    			trystm.jtry_test_arg _,
    			trystm.jtry_rule_arg _,
    			trystm.update_jtry _),

    new RuleWrapper("jfinally", Set(Maingoaltype),
                trystm.jfinally_test _,
                trystm.jfinally_rule _,
                trystm.jfinally_test_arg _,
                trystm.jfinally_rule_arg _,
                trystm.update_jfinally _),

    new RuleWrapper("jendfinally", Set(Maingoaltype),
                trystm.jendfinally_test _,
                trystm.jendfinally_rule _,
                trystm.jendfinally_test_arg _,
                trystm.jendfinally_rule_arg _,
                trystm.update_jendfinally _),

    new RuleWrapper("jlabel", Set(Maingoaltype),
                blocks.jlabel_test _,
                blocks.jlabel_rule _,
                blocks.jlabel_test_arg _,
                blocks.jlabel_rule_arg _,
                blocks.update_jlabel _),

	
    new RuleWrapper("jbreak", Set(Maingoaltype),
    			jump.jbreak_test _,
    			jump.jbreak_rule _,
    			jump.jbreak_test_arg _,
    			jump.jbreak_rule_arg _,
    			jump.update_jbreak _),

    new RuleWrapper("jstatic", Set(Maingoaltype),
                static.jstatic_test _,
                static.jstatic_rule _,
                static.jstatic_test_arg _,
                static.jstatic_rule_arg _,
                static.update_jstatic _),

    new RuleWrapper("jendstatic", Set(Maingoaltype),
                static.jendstatic_test _,
                static.jendstatic_rule _,
                static.jendstatic_test_arg _,
                static.jendstatic_rule_arg _,
                static.update_jendstatic _),

    new RuleWrapper("jump", Set(Maingoaltype),
                jump.jjump_test _,
                jump.jjump_rule _,
                jump.jjump_test_arg _,
                jump.jjump_rule_arg _,
                jump.update_jjump _),
	
    new RuleWrapper("simple jump", Set(Maingoaltype),
                jump.simple_jjump_test _,
                jump.simple_jjump_rule _,
                jump.simple_jjump_test_arg _,
                jump.simple_jjump_rule_arg _,
                jump.update_simple_jjump _))

}
