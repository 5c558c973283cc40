/*
 * Symbolically executes a Java statement that is a method call, a constructor call or a qualified
 * constructor call, possibly assigned to a local variable, by replacing the program formula with a
 * list of goals, each a pair of new premises and a new formula. Each rule has a test, a rule
 * function and an update function. The test checks the formula's shape, and the rule function
 * hands a substitution function to RuleGenerator or builds the result tree itself. Ordinary calls
 * all reach jcall_select_rule_arg, which either asks the user for target classes through
 * jcall_subst_select or calls jcall_subst_classes directly. jcall_subst_classes builds one body
 * goal per candidate declaration through create_one_body_goal. The unit's store variable s is
 * threaded through every step and is renamed whenever it clashes with variables elsewhere in the
 * sequent.
 */
package kiv.java
import kiv.util.basicfuns._
import kiv.util.primitive._
import kiv.util.listfct
import kiv.expr._
import kiv.expr.exprfuns._
import kiv.expr.formulafct.mk_disjunction
import kiv.prog.{progfct, progconstrs}
import kiv.printer.prettyprint.lformat
import kiv.rule._
import kiv.proof._
import kiv.kivstate._
import kiv.gui.outputfunctions
import kiv.signature.globalsig
import kiv.java.JktypedeclarationList.toJktypedeclarationList

object calls{

/**
 * Builds the equation new_s = s3, where s3 is s after a series of field writes on ref. First the
 * current class's enclosing-this field gets vali. Then, if the superclass is an inner class, its
 * enclosing-this field also gets vali. Finally each field spec in fss is stored with the local in
 * locs at the same position.
 */
def add_enclosing_object_fma[A](crty:Int,current_class:Expr,enclosing_class:A,super_is_innerp:Boolean,
                             enclosing_of_super:Expr,ref:Expr,vali:Expr,
                             locs:List[Expr],fss:List[Expr],s:Xov,new_s:Xov) : Expr = {
/**
 * Constructor types 2 and 3 mark anonymous inner class creation, and for those the current class's
 * enclosing-this field is not written.
 */
val simple_anonp = crty==2
val qual_anonp = crty==3
val anonp = simple_anonp || qual_anonp
val fs = jk enclosingthisfieldspec current_class
val su = jk enclosingthisfieldspec enclosing_of_super
val s1 = if (anonp) s else
          jk.mkputexpr(ref,fs,vali,s)
val s2 = if (!super_is_innerp) s1 else
         jk.mkputexpr(ref,su,vali,s1)
/**
 * The field-spec/local pairs are applied on top of s2, so they come after both enclosing-object
 * writes.
 */
val s3 = jk.mkputexprs(ref,map2((x:Expr,y:Expr) => (x,y),fss,locs),s2)
mkeq (new_s,s3)
}

// \Sigma ::= e.constructor(Y)  |  val\tau v = e.constructor(Y)
def jqualconstr_subst[A](phi:Expr,fma_pos:A,fmas:List[Expr],unit_info:Unitinfo) : List[(List[Expr],Expr)] =
{val ju = phi.prog
 // Produces up to three goals for a qualified constructor call: a jump goal, a null-pointer goal
 // for the qualifier, and the main goal. In the main goal the statement becomes an unqualified
 // constructor call, and the premises describe the enclosing-object writes.
 val stm = ju.jkstatement
 val s = ju.jkxov
 val tds = jk.all_jktypedeclarations(ju, unit_info)
 jk.globaltdsp(ju)
 val rest_fma = phi.fma
 val xe = stm.jkexpr // e.constructor(X) or val alpha = e.constructor(X)
 val e = if (xe.jklocvarassignp) xe.jkexpr else xe
 // now e must be of the form e_1.constructor(e_2)
 //e_1 is the base object and e_2 the qualifier.
 val bad_vars = jk.jkbadvars(phi,fmas)
 // Only s is renamed, and only if it occurs among the bad variables; new_s is the fresh store, or
 // s itself when no clash exists.
 val old_vars = List(s)
 val new_vars = variables.get_new_vars_if_needed(old_vars,bad_vars)
 val new_s = new_vars.head
 // vali is the qualifier value, which is stored as the enclosing instance; ref is the base object
 // that receives the field writes.
 val vali = e.jkqualexpr.get_basic_jexpr
 val ref = e.jkexpr.get_basic_jexpr
 val locs = e.jklocvars
 val fss = e.jkfieldspecs
 val crty = e.jkconstrtype
 // For constructor types 1 and 2 there is no null-pointer goal and no non-null premise for the
 // qualifier.
 val no_qualp = crty == 2 || crty == 1
 val simple_anonp = crty == 2 /* simple anonymous inner class creation */
 val qual_anonp = crty == 3 /* qualified anonymous inner class creation */
 // Prints the constructor type to standard output every time the rule is applied.
 println(lformat("Constructor ~A has type ~A",e.jkclassname,crty))
 // Types 1 and 2 have no qualifier to check, so the null-pointer goal and the non-null premise
 // below are both empty for them.
 val null_goals = if(no_qualp)Nil else
                  List(jk.make_nullpointer_goal(vali,rest_fma,phi))
 val null_neqs = if(no_qualp)Nil else List(mkneg(jk.null_eq(vali,s)))
 // Rebuilds the call without its qualifier; the qualifier's effect is carried by put_fma instead.
 val call = JavaConstrs.mkjkconstrcall(e.jkexpr,e.jkclassname,e.jkexprs,e.jktypes,e.jktype)
 // rebuild Sigma
 val new_e = if (!xe.jklocvarassignp) call else
              JavaConstrs.mkjklocvarassign(xe.jkxov,call,xe.jktype)
 val new_stm = JavaConstrs.mkjkexprstatement(new_e)
 // The renaming of s to new_s covers the whole new formula, including rest_fma, so later code sees
 // the updated store.
 var new_phi = progfct.mkprogsfma(phi,List(jk.newjavaunit(ju,new_stm)),rest_fma)
 new_phi = new_phi.replace(old_vars,new_vars,false)
 val enclosing_class = e.jkqualexpr.jktype.jktype_class
 // A qualified anonymous class counts as having an inner superclass whose enclosing class is the
 // qualifier's class; otherwise enclosing_of_superclass decides.
 val enclosing_of_super : (Boolean,Expr) = 
   if (qual_anonp) (true,enclosing_class) else tds enclosing_of_superclass e.jkclassname
 val put_fma = 
 add_enclosing_object_fma(crty,javafct.classname_of_type_erasure(e.jkclassname),
                          enclosing_class,enclosing_of_super._1,enclosing_of_super._2,
                          ref,vali,locs,fss,s,new_s)
 // Goal order is the jump goal, then any null-pointer goal, then the main goal. In the main goal,
 // put_fma, the normal-termination test on s and the non-null premise become premises.
 List(jk.jjump_goal(s,rest_fma)) ::: null_goals :::
         List((List(put_fma,jk.jnormal_test(s)) ::: null_neqs,
              new_phi))
 }

/**
 * Delegates goal bookkeeping entirely to the generic update.
 */
def update_jqualconstrcall(tree:Tree,goalinfo:Goalinfo,rulerestarg:Rulerestarg) : List[Goalinfo] =
goalinfo.update_generic(tree,rulerestarg)

def jqualconstrcall_test_arg(seq:Seq,goalinfo:Goalinfo,devinfo:Devinfo,rulearg:Rulearg) : Testresult =
RuleGenerator.generic_test_arg(((fma:Expr, unit_info:Unitinfo) => fma.is_jqualifiedconstr_fma(unit_info)),seq:Seq,goalinfo:Goalinfo,devinfo:Devinfo,rulearg:Rulearg)

def jqualconstrcall_test(seq:Seq,goalinfo:Goalinfo,devinfo:Devinfo) : Testresult =
RuleGenerator.generic_test((  (fma:Expr, unit_info:Unitinfo) => fma.is_jqualifiedconstr_fma(unit_info)),seq,goalinfo,devinfo)

def jqualconstrcall_rule_arg(seq:Seq,goalinfo:Goalinfo,testres:Testresult,
                   	    devinfo:Devinfo,rulearg:Rulearg) : Ruleresult =
// The position-based rule form: RuleGenerator locates the formula and applies jqualconstr_subst to
// it.
RuleGenerator.genericx_rule_arg_pos("jQualifiedConstrCall",jqualconstr_subst _,seq,goalinfo,testres,
                                  devinfo,rulearg)

def jqualconstrcall_rule(seq:Seq,goalinfo:Goalinfo,testres:Testresult,
                   	    devinfo:Devinfo) : Ruleresult =
RuleGenerator.genericx_rule_pos("jQualifiedConstrCall",(  (fma:Expr, unit_info:Unitinfo) => fma.is_jqualifiedconstr_fma(unit_info)),jqualconstr_subst _,seq,goalinfo,testres,
                               devinfo)

/**
 * Holds only for a virtual or new-virtual invocation in which the invoker and every argument are
 * basic. Neither an unchecked cast nor autoboxing may be needed, and the type declarations must
 * contain a callable method for the call. Any failure inside the first argument of orl yields
 * false.
 */
def is_imethod_fma(phi:Expr,unit_info:Unitinfo) : Boolean = 
       orl({phi.progfmap && phi.prog.javaunitp && 
            phi.prog.jkstatement.jkexprstatementp && 
            (phi.prog.jkstatement.jkexpr.jkmethodcallp || phi.prog.jkstatement.jkexpr.jklocvarassignp 
             && phi.prog.jkstatement.jkexpr.jkexpr.jkmethodcallp) && 
            {val xe = phi.prog.jkstatement.jkexpr
             // When the statement is an assignment, the call is the assignment's right-hand side.
             val e = if (xe.jkmethodcallp) xe else xe.jkexpr
	     val me_inv = e.jkimode
	     (me_inv.jkvirtualmodep || me_inv.jknewvirtualmodep) && (e.jkexpr::e.jkexprs).forall(_.is_basic_jexpr) &&  
             !jk.unchecked_cast_needed(xe) && !autoboxing.autoboxing_needed(xe) && 
             jk.all_jktypedeclarations(phi.prog, unit_info).has_callable_method_declaration(e)}  },
           false)

/**
 * Unlike is_imethod_fma, this accepts any invocation mode. A println call on the output stream is
 * accepted even without a declaration. Any exception thrown by the declaration lookup makes the
 * result false rather than propagating.
 */
def is_callable_jcall_fma(x:Expr,unit_info:Unitinfo) : Boolean =
     if (!x.is_jcall_fma) false else {
     val tds = jk.all_jktypedeclarations(x.prog, unit_info)
     val stm = x.prog.jkstatement 
     val xe = stm.jkexpr
     val asgp = xe.jklocvarassignp
     val me_call = if (asgp) xe.jkexpr else xe
     !jk.unchecked_cast_needed(xe) && 
     (hierarchy.is_system_out_println_call(me_call) || 
       (try tds.has_callable_method_declaration(me_call)
       catch { case _:Throwable => false }))
     }

/* Eliminate a call super() of a predefined class at the beginning of a constructor body. */
    def elim_predef_super_call(stm:Jkstatement) : Jkstatement = 
       // Every fail below falls back through orl to returning stm unchanged. This covers a
       // non-block body, an empty block, and a first statement that is not a constructor call.
       orl({ if (!stm.jkblockp) fail
             val stms = stm.jkstms
             if (stms.isEmpty) fail
             val s = stms.head
             if (!s.jkexprstatementp) fail
             val e = s.jkexpr
             if (!e.jkconstrcallp) fail
             val c = e.jkclassname
             // The call is dropped only when its class is predefined and it has no arguments. For
             // example, {super(); x = 1;} with a predefined superclass becomes {x = 1;}.
             if(!jk.is_predefined_jkclass(c)||e.jkexprs!=Nil) stm
             else JavaConstrs.mkjkblock(stms.tail)  },
           stm)

/* For a declaration aclass : Expr, and a constructor declaration mem_decl : Jkmemberdeclaration
decide whether the body in mem_decl begins with a constructor call of aclass. */
def has_this_call(aclass:Expr,mem_decl:Jkmemberdeclaration) : Boolean = {
val body = mem_decl.jkcd_block
/**
 * A non-block body, or an empty block, is treated as its own first statement.
 */
val first_stm = if (body.jkblockp && body.jkstms!=Nil) body.jkstms.head else body
val has_ccallp = 
 (first_stm.jkexprstatementp && 
  (first_stm.jkexpr.jkconstrcallp || first_stm.jkexpr.jkqualifiedconstrcallp))
// Plain and qualified constructor calls both count, but only when they name aclass itself.
if (has_ccallp && aclass==first_stm.jkexpr.jkclassname) true
else false
}

/* adjust_constructor_body(aclass,body,tds) = (newbody,instance_members) inserts the instance
initializers of aclass after the leading super- or this-call of body. It returns the new body
and the member declarations belonging to the instance initializers. */
    def adjust_constructor_body(aclass:Expr,body:Jkstatement,tds:List[Jktypedeclaration])
      : (Jkstatement,List[Jkmemberdeclaration]) = {
/**
 * Finds the leading constructor call the same way as has_this_call.
 */
val first_stm = if (body.jkblockp && body.jkstms!=Nil) body.jkstms.head else body
val has_ccallp = 
 (first_stm.jkexprstatementp && 
  (first_stm.jkexpr.jkconstrcallp || first_stm.jkexpr.jkqualifiedconstrcallp))
// If the leading call targets aclass itself, the body is returned untouched with no initializer
// members. The java.lang.Object class may lack the call. For any other class, a missing call
// raises an error.
if (has_ccallp && aclass==first_stm.jkexpr.jkclassname) (body,Nil)
else if (!has_ccallp && aclass == javafct.object_classname) (body,Nil)
else if (!has_ccallp) kivthrow(lformat("adjust-constructor-body: in class ~A: super or this-call missing in body ~A",
                                       aclass,body))
else {
/**
 * For a non-block body the first statement is the whole body, so nothing follows the inserted
 * initializers.
 */
val rest_stms = if (body.jkblockp) body.jkstms.tail else Nil
val istmsandimems = tds get_instance_initializers aclass
val istms = istmsandimems._1
/**
 * Order matters: the constructor call runs first, then the instance initializers, then the rest of
 * the original body.
 */
val new_stms = first_stm::istms:::rest_stms
/**
 * The rebuilt block is passed through elim_predef_super_call, so a leading no-argument call of a
 * predefined class is removed after the initializers are inserted.
 */
val new_stm = JavaConstrs.mkjkblock(new_stms)
(elim_predef_super_call(new_stm),istmsandimems._2)
                                      }
                                    }

/**
 * Handles the println-style call by taking only the first argument; an empty argument list fails
 * at head. The bad variables include vali's own variables, so the fresh store cannot capture them.
 * The two goals are the jump goal and a normal goal. In the normal goal, the new store equals s
 * with vali appended to the output, and rest_fma is renamed to that new store.
 */
def handle_systemoutprint_rule[A](me_call:Jkexpression,rest_fma:Expr,fmas:List[Expr],s:Xov,tds:A) : 
    List[(List[Expr],Expr)] = {val e = me_call.jkexprs.head
                               val vali=e.get_basic_jexpr 
                               val bad_vars = detunion(vali.variables,jk.jkbadvars(rest_fma,fmas))
                               val old_vars = List(s)
                               val new_vars = variables.get_new_vars_if_needed(old_vars,bad_vars)
                               val new_rest = rest_fma.replace(old_vars,new_vars,false)
                               val the_eq = mkeq(new_vars.head,jk.add_value_to_out(s,vali)) 
                               List(jk.jjump_goal(s,rest_fma),
                                    (List(jk.jnormal_test(s),the_eq),new_rest))}

 // Two primitive types never need conversion, and a primitive/reference mismatch always does. For
 // two reference types, conversion is needed only when the argument type is not a subtype of the
 // formal type. For example, an int argument with an Integer formal gives true.
 def needs_explicit_method_invocation_conversion(arg:Jkexpression,formal_type:Jktype,tds:List[Jktypedeclaration]) : 
     Boolean = {
     val arg_ty = arg.jktype
     val prim_argp = arg_ty.is_primitive_jktype
     val prim_paramp = formal_type.is_primitive_jktype
     if (prim_argp && prim_paramp) false
      else if (prim_argp != prim_paramp) true
      else !(tds jksubtypeorvoid (arg_ty,formal_type))}

 // Produces the statement v = arg. The argument is boxed when it is primitive and the formal type
 // is not, and unboxed in the reverse case. The assignment is typed with the converted argument's
 // type.
 def boxing_method_invocation_conversion[A](v:Xov,arg:Jkexpression,formal_type:Jktype,tds:A) : Jkstatement = {
     val arg_ty = arg.jktype
     val prim_argp = arg_ty.is_primitive_jktype
     val prim_paramp = formal_type.is_primitive_jktype
     val new_arg = if (prim_argp == prim_paramp) arg 
                   else if (prim_argp) autoboxing.apply_boxing_conversion(arg) 
                   else autoboxing.apply_unboxing_conversion(arg,formal_type)
     JavaConstrs.mkjkexprstatement(JavaConstrs.mkjklocvarassign(v,new_arg,new_arg.jktype))}

 // Reads back the variable assigned by a boxing statement and assigns it to v with the formal
 // type. A reference cast is inserted only when the read variable's type is not a subtype of the
 // formal type.
 def bridge_method_invocation_conversion(v:Xov,asg_stm:Jkstatement,formal_type:Jktype,tds:List[Jktypedeclaration]) : 
     Jkstatement = {
     val asg = asg_stm.jkexpr
     val arg_ty = asg.jktype
     val castp = !arg_ty.is_primitive_jktype && !(tds jksubtypeorvoid (arg_ty,formal_type))
     val arg = JavaConstrs.mkjklocvaraccess(asg.jkxov,arg_ty)
     val new_arg = if (castp) JavaConstrs.mkjkrefcast(formal_type,arg,formal_type) else arg
     val new_asg = JavaConstrs.mkjklocvarassign(v,new_arg,formal_type)
     JavaConstrs.mkjkexprstatement(new_asg)}

 // Returns the argument unchanged when its type is a subtype of the formal type; otherwise it
 // wraps the argument in a reference cast to the formal type.
 def explicit_method_invocation_conversion(arg:Jkexpression,formal_type:Jktype,tds:List[Jktypedeclaration]) : Jkexpression = {
     val arg_ty = arg.jktype
     val prim_argp = arg_ty.is_primitive_jktype
     val prim_paramp = formal_type.is_primitive_jktype
     val new_arg = if (prim_argp == prim_paramp) arg 
                   else if (prim_argp) arg // was autoboxing be applied before?
                   else arg // was autounboxing be applied before?
     val new_arg_ty = new_arg.jktype                            
     if (tds.jksubtypeorvoid(new_arg_ty,formal_type)) new_arg 
     else JavaConstrs.mkjkrefcast(formal_type,new_arg,formal_type)
     }

/**
 * Builds the goal for one candidate declaration. cl_me_decl pairs the classes dispatching to this
 * declaration with the declaring class and the declaration itself. The result pairs (premises, new
 * formula) with the proof extras recording which body was used.
 */
def create_one_body_goal(cl_me_decl:(List[Expr],(Expr,Jkmemberdeclaration)),
       virtp:Boolean,use_cs:List[Expr],
       constrp:Boolean,nullckp:Boolean,
       asgp:Boolean,
       xe:Jkexpression,bad_vars:List[Xov],s:Xov,global_tdsp:Boolean,
       options:Options,
       phi:Expr,rest_fma:Expr,args:List[Jkexpression],
       me_inv:Jkexpression,me_mode:Jkinvocationmode,fau_fmas:List[Expr],
       tds:List[Jktypedeclaration]) : ((List[Expr],Expr),List[Proofextra]) = {
  val vi_clas = cl_me_decl ._1 
  // For virtual calls, only classes that are also in use_cs are kept; with none left, this
  // declaration fails.
  val classes = if(!virtp) vi_clas else detintersection(vi_clas,use_cs)
  if (classes.isEmpty) fail
  val me_class = cl_me_decl._2 ._1 
  val me_decl = cl_me_decl._2 ._2 
  var body = if (!constrp) me_decl.jkmd_block else me_decl.jkcd_block
  // Constructor bodies get the instance initializers inserted, and the initializer member
  // declarations come back in inst_fs.
  val bodyandx = if (constrp) adjust_constructor_body(me_class,body,tds) 
                 else (body,List[Jkmemberdeclaration]())
  val res_type = if (constrp) jk.jkvoid else me_decl.jkmd_type
  // xres_type is the type of the call itself, which is the right-hand side when the call is
  // assigned.
  val xres_type = if (asgp) xe.jkexpr.jktype else xe.jktype
  body = bodyandx._1
  val inst_fs = bodyandx._2
  val body_vars = body.variables
  var all_bads = detunion(bad_vars,adjoin(jk.jkthis,body_vars))
  val params = if (!constrp) me_decl.jkmd_params else me_decl.jkcd_params
  val param_tys = params map (_.jkparamtype)
  val param_vars = params map (_.jkxov)
  // If any argument/parameter pair needs conversion, all arguments go through the boxing and cast
  // path, not just the mismatched ones.
  val need_convp = any2((a:Jkexpression,ty:Jktype) => needs_explicit_method_invocation_conversion(a,ty,tds),args,param_tys)
  val new_vars1 = if (!need_convp) Nil else 
                  jk.get_new_java_vars_if_needed(param_vars,all_bads)
  // introduce new vars for args when the types do not match
  // do not forget to overwrite the all_bads!
  all_bads = new_vars1:::all_bads
  // now, build the boxing (=) of the form v_i = a_i
  val basgs = if (!need_convp) Nil else map3((v:Xov,a:Jkexpression,ty:Jktype) => boxing_method_invocation_conversion(v,a,ty,tds),
                                      new_vars1,args,param_tys)
  // compute new variables for the converted arguments
  val new_vars2 = jk.get_new_java_vars_if_needed(param_vars,all_bads)
  all_bads = new_vars2:::all_bads
  // Each cast statement reads the variable set by the matching boxing statement in basgs, so both
  // lists must stay in parameter order.
  val casgs = if(!need_convp) Nil else map3((v1:Xov,v2:Jkstatement,ty:Jktype) => bridge_method_invocation_conversion(v1,v2,ty,tds),new_vars2,basgs,param_tys)
  // introduce a new program variable for this
  val new_vars_inv = if (!nullckp) Nil else 
                     // A fresh variable standing for this is needed only for non-static calls,
                     // which have a receiver.
                     jk.get_new_java_vars_if_needed(List(jk.jkthis),all_bads)
  all_bads = new_vars_inv:::all_bads
  // add equations initialising them
  def mkjkeqf(x:Xov,y:Jkexpression) = jk.mkjkeq(x,y,s) 
  // With conversion, the arguments are bound inside the body by basgs and casgs, so the equations
  // bind only the receiver. Without it, the receiver and the arguments are bound directly. For
  // example, a non-static call with args [a, b] gives this' = inv, p1' = a, p2' = b.
  val eqargs = if (need_convp) Nil else args
  val invandeqargs = if (nullckp) me_inv::eqargs else eqargs
  val eqs = map2(mkjkeqf,if (need_convp) new_vars_inv else (new_vars_inv:::new_vars2),
                 invandeqargs) 
  val no_retp = body.no_jkreturnp
  // Return statements are translated only if auto-simplification is on, the result type is not a
  // type variable, and the body has no return or only returns that can be translated.
  var trans_retp = !options.java_noautosimplifyp && !res_type.expr.is_typevar_typeexpr &&
                   (no_retp || body.trans_jkreturnp)
  // The assigned variable is renamed when it also occurs in the body and is neither this nor a
  // parameter, so the body cannot overwrite it before the result is stored.
  val need_xp = !no_retp && /* there is a return-statement */
                trans_retp && /* and return-statements are translated */
                asgp && /* the call is assigned to a variable */
                !(jk.jkthis::param_vars).contains(xe.jkxov) && 
                 body_vars.contains(xe.jkxov) /* which also occurs in the body */
  // introduce new program variable for the value of method
  val new_vars_x = if (!need_xp) Nil else 
                   jk.get_new_java_vars_if_needed(List(xe.jkxov),all_bads)
  all_bads = new_vars_x:::all_bads 
  // old_vars and new_vars must align by position: result variable, then this, then the parameters.
  // Each entry is present only under its own condition.
  val old_vars = (if (need_xp) List(xe.jkxov) else Nil):::
                 (if (nullckp) List(jk.jkthis) else Nil):::
                 param_vars
  val new_vars = new_vars_x:::new_vars_inv:::new_vars2
  var new_ju1 = jk.makejavaunit(s,tds,global_tdsp,body.replace_jkstatement(old_vars,new_vars))
  // adjust return-statements when necessary
  new_ju1 = new_ju1.jkstatement.handle_jkreturn_statements(no_retp,trans_retp,asgp,xe,res_type,xres_type,
                                         new_ju1.jkxov,new_ju1.jktypedeclarations)
  // finally, add the needed boxing statements to the body
  new_ju1 = if (!need_convp) new_ju1 else
            // The conversion statements are placed in front of the body because the renamed body
            // reads the parameters through new_vars2, which casgs assign.
            progconstrs.mkjavaunit(new_ju1.jkxov,new_ju1.jktypedeclarations,
                                   JavaConstrs.mkjkblock(basgs:::casgs:::List(new_ju1.jkstatement)))
  val new_bads = detunion(new_ju1.variables,all_bads)
  val new_jus = new_ju1.normalize_javaunit(new_bads,options)
  // A new ju to assign xe=X, or just X if xe is not an assignment:
  val new_jus2 = 
    // When return statements are not translated, a unit is appended that catches the return
    // target. If the call is assigned to a variable, the appended unit stores the value in xe's
    // variable instead.
    if (!asgp)  {if (trans_retp) Nil 
                 else List(jk.makejavaunit(s,tds,global_tdsp,jk.jkreturntarget))}
      else if (!constrp)  {if (trans_retp) Nil 
                           else List(jk.makejavaunit(s,tds,global_tdsp,
                                                     JavaConstrs.mkjktargetexpr(xe.jkxov,xe.jktype)))}
      else {val targetp = if (trans_retp) Nil else 
                          List(jk.makejavaunit(s,tds,global_tdsp,jk.jkreturntarget))
            // After a constructor call, xe's variable is assigned new_vars.head. When no result
            // variable was renamed, that head is the fresh variable standing for this.
            val phi5 = jk.makejavaunit(s,tds,global_tdsp,
                                       JavaConstrs.mkjkexprstatement(JavaConstrs.mkjklocvarassign(xe.jkxov,
                                       JavaConstrs.mkjklocvaraccess(new_vars.head,xe.jktype),xe.jktype)))
            targetp:::List(phi5)}
 // The new formula runs the normalized body units, then any target units, and then the original
 // rest formula.
 val new_phi = progfct.mkprogsfma(phi,new_jus:::new_jus2,rest_fma)
 // NullPointerException:
 val nullfmas =
   // Non-constructor instance calls get the premise that the receiver is not null. Virtual calls
   // also get the premise that its runtime class equals one of the kept classes.
   if (!nullckp||constrp) Nil
   else {val inv_expr = me_inv.get_basic_jexpr  // ref != null, ref.class=cl
         val phi1 = mkneg(jk.mkjkeq(inv_expr,jk.null_object,s)) 
         val ter1 = javafct apply_raw_type (jk.type_lookup(inv_expr,s))
         def mkverf(c:Expr) = mkeq(ter1,free.mkjkclasstype(c).expr)
         val phis = classes map mkverf 
	 val phi2 = mk_disjunction(phis)
         val phis2 = if (virtp) List(phi2) else Nil
	 phi1::phis2}
 // One extra for a constructor, one per kept class for an instance method, and a single extra for
 // a static method.
 val xtras = if (constrp) 
                List(Extrajkconstr(me_class,param_tys,me_decl,inst_fs))
             else if (nullckp) 
	        classes map (Extrajkimethod(_,me_decl.jkmd_name,me_mode,param_tys,me_class,me_decl))
	     else List(Extrajksmethod(me_class,me_decl.jkmd_name,param_tys,me_decl))
 ((fau_fmas:::eqs:::nullfmas,new_phi),xtras)}

/**
 * Returns the goals, the classes actually used, and the proof extras. An empty iclas means that
 * every class in the type declarations is allowed.
 */
def jcall_subst_classes(iclas:List[Expr],phi:Expr,fma_pos:Fmapos,fmas:List[Expr],unit_info:Unitinfo) : 
     (List[(List[Expr],Expr)],List[Expr],List[Proofextra]) = {
 val ju = phi.prog
 val rest_fma = phi.fma
 val s = ju.jkxov
 val tds = jk.all_jktypedeclarations(ju, unit_info)
 val options = unit_info.unitinfosysinfo.sysoptions
 val clas = if (iclas!=Nil) iclas else javafct.jktdclassnames(tds)
 val global_tdsp = jk.globaltdsp(ju)
 val stm = ju.jkstatement 
 val xe = stm.jkexpr
 val asgp = xe.jklocvarassignp
 val me_call = if (asgp) xe.jkexpr else xe
 val constrp = me_call.jkconstrcallp
 val me_mode = if (constrp) JavaConstrs.mkjkconstrmode(me_call.jkclassname) 
               else me_call.jkimode
 // A static call to "_out" in the object class is handled by handle_systemoutprint_rule, with no
 // classes and no extras.
 if (me_mode.jkstaticmodep && me_call.jkstring == "_out" 
    && me_mode.jkclassname == javafct.object_classname) 
    (handle_systemoutprint_rule(me_call,rest_fma,fmas,s,tds),Nil,Nil)
 else {
 val virtp = me_mode.jkvirtualmodep || me_mode.jknewvirtualmodep
 val nullckp = !me_mode.jkstaticmodep
 // First-active-use premises and goals, which the static helper computes, apply only to static
 // method calls.
 val faup = !constrp && !nullckp
 val me_inv = me_call.jkexpr
 val args = me_call.jkexprs
 val bad_vars = jk.jkbadvars(phi,fmas)
 detunion(phi.variables,free.free_exprlist(phi::fmas))
 val me_decls = tds get_callable_method_declarations (me_call,false)
 if (me_decls.isEmpty) 
     print_error_anyfail("jcall-subst-classes: get-method-body returned nothing.")
 val body_cs = mk_append(me_decls map (_._1 ))
 // use_cs keeps the requested classes that really have a body among the callable declarations.
 val use_cs = detintersection(clas,body_cs)
 // The class for first-active-use is the first class of the first declaration; this is safe only
 // after the emptiness check above.
 val c = me_decls.head._1.head
 val fau_fmas = static.first_active_use_fmas(faup,c,s)
 val fau_goals = static.first_active_use_goals(faup,c,s,tds,global_tdsp,phi)
 val inv_expr = me_inv.get_basic_jexpr // ref != null, ref.class=cl
 // For a receiver equal to null, the program is replaced by a throw of NullPointerException.
 val null_goals = if (!nullckp) Nil else {
                  val the_eq = jk.mkjkeq(inv_expr,jk.null_object,s)
                  val new_ju = jk.makejavaunit(s,tds,global_tdsp,
                 			 jk.make_throw_stm("java.lang.NullPointerException"))
                  val new_phi = progfct.mkprogfma(phi,new_ju,rest_fma)
                  List((the_eq::fau_fmas,new_phi))
               }
 // Covers a non-null receiver whose runtime class is outside use_cs. The formula becomes true when
 // it sits in the antecedent and false in the succedent.
 val virt_goals = if (!virtp) Nil else {
    val the_eq = jk.mkjkeq(inv_expr,jk.null_object,s)
    val ter1 = javafct apply_raw_type (jk.type_lookup(inv_expr,s))
    def mkverf(c:Expr) = mkeq(ter1,free.mkjkclasstype(c).expr)
    val phis = use_cs map mkverf 
    val loo_fma = mkneg(mk_disjunction(phis)) 
    val tf_phi = if (fma_pos.theloc.leftlocp) globalsig.bool_true else globalsig.bool_false
    List((loo_fma::mkneg(the_eq)::fau_fmas,tf_phi))}
 val body_goal_xtras = 
  mapremove((cl_me_decl:(List[Expr],(Expr,Jkmemberdeclaration)))=>create_one_body_goal(cl_me_decl,virtp,use_cs,constrp,nullckp,
                 asgp,xe,bad_vars,s,global_tdsp,
                 options,phi,rest_fma,args,
                 me_inv,me_mode,fau_fmas,tds),me_decls)
 // Final goal order is first-active-use goals, then null goals, then dispatch goals, then one body
 // goal per declaration that did not fail.
 val body_goals = fsts(body_goal_xtras)
 val xtras = mk_append(snds(body_goal_xtras))
 (mk_append(List(fau_goals,null_goals,virt_goals,body_goals)),use_cs,xtras)
 } }

// \Sigma ::= e.m(Y)  |  val\tau v = e.m(Y)
def jcall_subst_select(phi:Expr,fma_pos:Fmapos,fmas:List[Expr],unit_info:Unitinfo) : 
     (List[(List[Expr],Expr)],List[Expr],List[Proofextra]) = {
   // Offers one button for each pair of candidate class and declaring class. good_clas lists the
   // candidate classes in the same order as the buttons.
   val sysinfo = unit_info.unitinfosysinfo
   val ju = phi.prog
   val s = ju.jkxov
   val tds = jk.all_jktypedeclarations(ju, unit_info)
   val stm = ju.jkstatement
   val xe = stm.jkexpr
   val asgp = xe.jklocvarassignp
   val me_call = if (asgp) xe.jkexpr else xe
   val me_decls = tds get_callable_method_declarations (me_call,false)
   if (me_decls.isEmpty) print_error_anyfail("There is no possible method body for this call.")
   val buts_res = FlatMap((x:(List[Expr],(Expr,Jkmemberdeclaration))) => x._1.map(y=>(lformat("class: ~A (body in ~A)",y,x._2._1),(y,x._2))),me_decls)
   val buts = fsts(buts_res)
   val good_clas = fsts(snds(buts_res))
   val me_inv = me_call.jkexpr
   val inv_expr = me_inv.get_basic_jexpr // ref != null, ref.class=cl
   val ter1 = jk.type_lookup(inv_expr,s)
   val pl_fmas = fmas.filter(x => x.plfmap)
   // Simplifies the receiver's type term using the formulas satisfying plfmap as antecedent, to
   // try to determine the runtime class.
   val simp_res = treeconstrs.mkseq(pl_fmas,Nil).simplify_expr_simple(ter1,sysinfo)
   val ter2 = simp_res.sffma
   val cla2 = javafct type_erasure ter2
   // The runtime class is named in the label only if the simplified erasure is an application of
   // mkclasstype to one of the candidate classes.
   val the_clali = if (cla2.app && cla2.fct.opsym.name=="mkclasstype" && 
                        good_clas.contains(cla2.termlist.head)) List(cla2.termlist.head)
                   else Nil 
   val labl = if (the_clali==Nil) lformat("Apply the rule for which classes?~%Note: the simplifier was not ~\n                                   able to compute the runtime class of the invoker.~2%~\n                                   ~A simplified to ~A with ~2%~A",ter1,simp_res.sffma,pl_fmas)
              else lformat("<HTML><P STYLE=\"font-size:14px\">Apply the rule for which classes? "+
                           "The runtime class of the invoker is <strong style=\"color:red;background-color:white\"><b>"+
                            "~A</b></strong></P></HTML>",the_clali.head)
   val res = outputfunctions.print_multichoice_list(labl,buts)
   val clas0 = fsts(snds(listfct.gets(res._1,buts_res))) /* list of classes from which one body must have been chosen */
   // If the user selects nothing, the first candidate class is used.
   val clas= if (!clas0.isEmpty) clas0 else List(good_clas.head)
   jcall_subst_classes(clas,phi,fma_pos,fmas,unit_info)
}

def update_jcall_select(tree:Tree,goalinfo:Goalinfo,rulerestarg:Rulerestarg) : List[Goalinfo] =
goalinfo.update_generic(tree,rulerestarg)

def jcall_select_test(seq:Seq,goalinfo:Goalinfo,devinfo:Devinfo): Testresult =
RuleGenerator.generic_test(((fma:Expr, unit_info:Unitinfo) =>  is_imethod_fma(fma,unit_info)),seq,goalinfo,devinfo)

/**
 * Fails to Notestres when the argument has a formula position and an argument but that argument is
 * not a term list; otherwise the result follows is_imethod_fma.
 */
def jcall_select_test_arg(seq:Seq,goalinfo:Goalinfo,devinfo:Devinfo,args:Rulearg): Testresult = 
orl({val unit_info = devinfo.devinfounitinfo 
  val phi = seq.get_rulearg_fma(args)
  val res = is_imethod_fma(phi,unit_info)
  if (args.fmaposargargp && !args.therulearg.termlistargp) fail
  if (res) Oktestres else Notestres},Notestres)

def jcall_select_rule_arg[A,B](seq:Seq,goalinfo:A,testres:B,devinfo:Devinfo,arg:Rulearg): Ruleresult ={
    val fma_pos = arg.thefmapos
    val has_clasp = arg.fmaposargargp
    val unit_info = devinfo.devinfounitinfo
    val phi_ant_suc = fma_pos get_fma_and_rest seq  
    val phi = phi_ant_suc._1
    val rest_ant = phi_ant_suc._2
    val rest_suc = phi_ant_suc._3
    val fmas = rest_ant:::rest_suc
    val virtp = is_imethod_fma(phi,unit_info)
    // fmapos is the position of the to be translated formula
    // in the sequent, fmapos _ is the subformula-pos (ignored for updates)
    val clas = if (!has_clasp) Nil else arg.therulearg.thetermlistarg
    // The user is asked to choose classes only for a virtual call whose argument carries no class
    // list.
    val eqs_phis_sel = if (has_clasp || !virtp) jcall_subst_classes(clas,phi,fma_pos,fmas,unit_info) 
                 else   jcall_subst_select(phi,fma_pos,fmas,unit_info)
    val eqs_phis = eqs_phis_sel._1
    val new_seqs = RuleGenerator.make_new_goals(eqs_phis,fma_pos,rest_ant,rest_suc)
    val res_tree = treeconstrs mkvtree (seq,new_seqs,Text("jcall select"))
    val new_arg = Fmaposargarg(fma_pos,Termlistarg(eqs_phis_sel._2))
    // For virtual calls the chosen classes are saved as a term-list argument under the rule name
    // "jcall select", so replaying the rule does not ask again.
    val (rule,res_arg) = if (virtp) ("jcall select",new_arg) else ("jcall",arg)
    Ruleresult(rule,res_tree,Refineredtype,res_arg,Fmaposrestarg(fma_pos),Proofextras(eqs_phis_sel._3))
}

def jcall_select_rule[A,B](seq:Seq,goalinfo:A,testres:B,devinfo:Devinfo): Ruleresult = {
    val unit_info = devinfo.devinfounitinfo
    val posses = seq.enumerate_fmas(x => is_imethod_fma(x,unit_info))
    val nas = outputfunctions.format_fmas(fsts(posses))
    // With a single matching formula, no dialog is shown; res is a 1-based index into posses.
    val res = if (1==nas.length) 1 else {
              val (resp,_) = outputfunctions.print_buttonlist("Java Call","jcall select for which formula?",nas)
              resp} 
    val arg = Fmaposarg(posses(res - 1)._2)
    jcall_select_rule_arg(seq,goalinfo,testres,devinfo,arg)
}

def update_jcall(tree:Tree,goalinfo:Goalinfo,rulerestarg:Rulerestarg) : List[Goalinfo] =
goalinfo.update_generic(tree,rulerestarg)

def jcall_test_arg(seq:Seq,goalinfo:Goalinfo,devinfo:Devinfo,arg:Rulearg): Testresult =
RuleGenerator.generic_test_arg(((fma:Expr, unit_info:Unitinfo) =>  is_callable_jcall_fma(fma,unit_info)),seq,goalinfo,devinfo,arg)

def jcall_test(seq:Seq,goalinfo:Goalinfo,devinfo:Devinfo): Testresult =
RuleGenerator.generic_test(((fma:Expr, unit_info:Unitinfo) => is_callable_jcall_fma(fma,unit_info)),seq,goalinfo,devinfo)

def jcall_rule_arg(seq:Seq,goalinfo:Goalinfo,testres:Testresult,
                   	    devinfo:Devinfo,arg:Rulearg) : Ruleresult ={
/**
 * An empty term list makes jcall_select_rule_arg treat the call as having explicit classes.
 * jcall_subst_classes then uses all classes in the type declarations.
 */
val new_arg = Fmaposargarg(arg.thefmapos,Termlistarg(Nil))
jcall_select_rule_arg(seq,goalinfo,testres,devinfo,new_arg)
}

def jcall_rule(seq:Seq,goalinfo:Goalinfo,testres:Testresult,
                   	    devinfo:Devinfo) : Ruleresult ={
/**
 * Candidates are found with is_jcall_fma, not the stricter callable check.
 */
val posses = seq.enumerate_fmas(x => x.is_jcall_fma)
val nas = outputfunctions.format_fmas(fsts(posses))
val res = if (1==nas.length) 1 else {
          val (resp,_) = outputfunctions.print_buttonlist("Java Call","jcall for which formula?",nas)
          resp} 
val fpos = posses(res - 1)._2
val arg = Fmaposarg(fpos)
jcall_rule_arg(seq,goalinfo,testres,devinfo,arg)
}

}
