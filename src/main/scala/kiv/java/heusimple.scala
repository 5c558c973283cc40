package kiv.java

import kiv.expr.exprfuns
import kiv.heuristic.heufct
import kiv.kivstate.Devinfo
import kiv.proof.{Goalinfo, Maingoaltype, Seq}
import kiv.rule.Emptyarg
import kiv.util.basicfuns.fail

/**
 * The Java heuristics: each applies the first of its Java rules whose own test holds on the goal.
 * The simple ones never split the goal; the others split it or introduce conditions that the
 * simplifier should see first; the always-done ones close blocks, returns and static parts.
 */
object heusimple {
  val simple_java_rules : List[String] =
    List("jflatten one", "jflatten conflict", "jliteralize", "jblock", "jlocalclassstm", "jassign intro", "jassign rename",
         "jassign", "jfield", "jsfield", "jsifield", "jautoboxing", "jexbin", "jincdec", "jcompassign", "jsimplify")
  val after_simplify_java_rules : List[String] =
    List("jif", "jcondexpr", "jcondbin", "jcast", "jinstanceof", "jarray", "jnewarray", "jarrayinit",
         "jcall", "jQualifiedConstrCall", "jnew", "jswitch", "jwhile", "jdo", "jforinit", "jenhancedfor", "jfor", "junchecked")
  val always_java_rules : List[String] =
    List("jreturn", "jcatcher", "jtry", "jfinally", "jendfinally", "jlabel", "jbreak", "jstatic", "jendstatic")

  def apply_java_rules(heuname : String, rules : List[String], seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo =
    if (goalinfo.goaltype != Maingoaltype) fail()
    else heufct.first_applicable(rules)(rule => heufct.apply_rule_silent(rule, Emptyarg, heuname, seq, goalinfo, devinfo))

  def h_simple_java_stuff(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo =
    apply_java_rules("simple java stuff", simple_java_rules, seq, goalinfo, devinfo)

  def h_java_stuff(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo =
    apply_java_rules("after simplify java stuff", after_simplify_java_rules, seq, goalinfo, devinfo)

  def h_always_doit_java_stuff(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo =
    apply_java_rules("always doit java stuff", always_java_rules, seq, goalinfo, devinfo)

  /** Jumps over the statements of a Java unit whose state the antecedent says is not in normal mode. */
  def h_java_jump(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo =
    if (!seq.fmas.exists(f => f.progfmap && f.prog.javaunitp && seq.ant.contains(exprfuns.mkneg(jk.jnormal_test(f.prog.jkxov))))) fail()
    else apply_java_rules("java jump", List("simple jump", "jump"), seq, goalinfo, devinfo)

  /** Throws a newly created exception: the throw of the new object, then the throw itself. */
  def h_java_new_exception(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo =
    apply_java_rules("Java: new <exception>", List("jthrow", "jthrowit"), seq, goalinfo, devinfo)
}
