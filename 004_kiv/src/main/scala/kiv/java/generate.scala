/*
 * Generates the axioms and lemmas that describe a set of Java type declarations for a
 * specification. The entry point generate_java_axioms collects the declarations stored in the Java
 * lemmas. It passes them to builder functions for the class hierarchy, for which classes and
 * interfaces exist, for abstractness, for class initialisation, for field lists and for reference
 * validity of each method and constructor. Each builder turns name/formula pairs or sequents into
 * Lemmainfo records through create_java_linfo. Several builders call fail on declarations they do
 * not handle and map with mapremove over their input.
 */
package kiv.java

import kiv.expr.{Expr, Xov, cvars, variables}
import kiv.expr.exprconstrs.{mkbox, mkfctterm, mkpred}
import kiv.expr.exprfuns.{mkeq, mkequiv, mkimp, mkneg}
import kiv.expr.formulafct.{mk_conjunction, mk_disjunction}
import kiv.expr.free.{jop, mkjkclasstype}
import kiv.expr.opxovconstrs.mkxov
import kiv.fileio.globalfiledirnames
import kiv.java.javafct._
import kiv.java.jk._
import kiv.java.JktypedeclarationList._
import kiv.kivstate.Devinfo
import kiv.lemmabase.{Javalemmatype, Lemmagoal, Lemmainfo, Seqgoal}
import kiv.printer.prettyprint.lformat
import kiv.proof.{Seq, treeconstrs}
import kiv.prog.progconstrs
import kiv.util.basicfuns.{fail, kivthrow, orl, print_info}
import kiv.util.morestringfuns.{string_ends_with, string_prefix}
import kiv.util.primitive.{FlatMap, mapremove, mk_append}

object generate {

  def pp_classname(jk_class : Expr) : String =
    classname_class(jkclassname_name(jk_class))

  /**
   * Starts from Lemmainfo.null_lemmainfo and sets every field the generators need. The proof and
   * info file names are the lemma name plus the global suffixes. The comment is the printed lemma
   * type. The lemma is marked unproved, and simprulep adds the features localsimp and simp.
   */
  def create_java_linfo(n   : String,
    lg  : Lemmagoal,
    lemtype_string : String,
    simprulep      : Boolean) : Lemmainfo = {
      val prooffile = lformat("~A~A", n, globalfiledirnames.proof_string)
      val infofile = lformat("~A~A", n, globalfiledirnames.proof_info_string)
      val features = if(simprulep) List("localsimp", "simp") else Nil 
      val lemma_type = Javalemmatype(lemtype_string)
      val lcom  = kiv.gui.iofunctions.pp_lemmatype(lemma_type)
      Lemmainfo.null_lemmainfo.
        setLemmacomment(lcom).
        setInfofilename(infofile).
        setProoffilename(prooffile).
        setSimpfeatures(features).
        setLemmatype(lemma_type).
        setLemmagoal(lg).
        setLemmaname(n).
        setProvedp(false)
    }

  
  /**
   * Turns a (name, formula) pair into a lemma whose goal is the sequent with an empty antecedent
   * and the formula as its only succedent formula.
   */
  def create_genjava_linfo(ax : (String, Expr), ty : String, simprulep : Boolean) : Lemmainfo = {
    val seq = treeconstrs.mkseq(Nil, List(ax._2))
    val lg  = Seqgoal(seq)
    val n= ax._1
    create_java_linfo(n, lg, ty, simprulep) 
  }    

  /**
   * Used for the validref sequents, which already carry their own preconditions, so the sequent is
   * taken as given; these are never simp rules.
   */
  def create_validjava_linfo(n : String, seq : Seq) : Lemmainfo = {
    val lg  = Seqgoal(seq)
    create_java_linfo(n, lg, "validaxiom", false) 
  }    

  /**
   * Pairs each type name with its direct supertypes. The class java.lang.Object gets no
   * supertypes. Interfaces get their extended interfaces, or Object if they extend none. Every
   * class kind gets its superclasses, or Object if none, followed by its implemented interfaces.
   * Junk declarations go to fail, while any other unknown kind raises a kivthrow error.
   */
  def create_clahi(tds : List[Jktypedeclaration]) : List[(Expr, List[Expr])] =
    mapremove((td : Jktypedeclaration) =>
        if(td.jkclassdeclarationp && jktdnamestring(td) == "java.lang.Object")
          (jktdname(td), Nil)
        else if(!(td.jkclassdeclarationp || td.jkinnerclassdeclarationp ||
                  td.jklocalclassdeclarationp || td.jkanonclassdeclarationp))
          if(td.jkinterfacedeclarationp || td.jkinnerinterfacedeclarationp ||
             td.jklocalinterfacedeclarationp)
            (jktdname(td),
              if (td.jkextendsinterfaces.isEmpty)
                List(object_classname)
              else
                td.jkextendsinterfaces)
          else if(is_junkjktd(td))
            fail
          else kivthrow(lformat("generate-java-ch-axioms: unknown type declaration ~%~A", td))
        else
          (jktdname(td),
              (if (td.jkclasssupers.isEmpty)
                List(object_classname)
              else
                td.jkclasssupers) :::
              td.jkclassimplements),
    tds)

  /**
   * Produces two axioms per hierarchy entry, with v a variable of sort class. The ls axiom states
   * that name <_1 v holds exactly when v equals the erased class name of one of the direct
   * supertypes. The le axiom states that name ≤ v holds exactly when v is the name itself or some
   * direct supertype is ≤ v.
   */
  def generate_java_ch_axioms(pref : String, tds : List[Jktypedeclaration]) : List[(String, Expr)] = {
    val clahi = create_clahi(tds)
    val v = mkxov(Symbol("class"))
    val lsone = jop("<_1", List("classname", "classname", "bool"))
    val le =  jop("≤", List("classname", "classname", "bool"))
    FlatMap((p : (Expr, List[Expr])) => {
      val phi1 = mkfctterm(lsone, List(p._1, v))
      val phi2 = mkfctterm(le, List(p._1, v))
      val rest1 = p._2.map((c: Expr) => mkeq(v, classname_of_type_erasure(c)))
      var rest2 = p._2.map((c: Expr) =>
        mkfctterm(le, List(classname_of_type_erasure(c), v)))
      // The reflexive case v = name goes first in the le disjunction, ahead of the supertype
      // cases.
      rest2 = mkeq(v, p._1) :: rest2
      val clastr = jkclassname_name(p._1)
      val str =  classname_class(clastr)
      // The prefix is dropped when it already equals the full or short class name. For example,
      // pref "lib" with class A gives "ch-lib-A-ls", while pref "A" gives "ch-A-ls".
      val str2 =
        if(pref == clastr || pref == str) str
        else lformat("~A-~A", pref, str)
      List((lformat("ch-~A-ls", str2), mkequiv(phi1 , mk_disjunction(rest1))),
           (lformat("ch-~A-le", str2), mkequiv(phi2, mkneg(mkneg(mk_disjunction(rest2))))))
    }, clahi)
  }    

  /**
   * Derives the axiom prefix from the lemma name by removing a trailing "-classes" or "-class".
   * For example, "shapes-classes" becomes "shapes", and a name with neither suffix is used
   * unchanged. The hierarchy axioms become simp rules of type hierarchy.
   */
  def generate_java_ch_linfos(linfo : Lemmainfo) : List[Lemmainfo] = {
    val tds = linfo.lemmagoal.goaltds.jktypedecls
    val nam = linfo.lemmaname
    val pref =
    if(string_ends_with(nam, "-classes"))
      string_prefix(nam, "-classes")
    else if(string_ends_with(nam, "-class"))
      string_prefix(nam, "-class")
    else
      nam
    val axs =  generate_java_ch_axioms(pref, tds)
    axs map (create_genjava_linfo(_, "hierarchy", true))
  }

  /**
   * cla_or_int is formatted into both the operator name and the lemma prefix. For example, "class"
   * with spec S gives the operator class∃ and the prefix classex-S. The main axiom makes class∃(S,
   * v) equivalent to a sub-spec's class∃ holding for v or v being one of class_names. It is not a
   * simp rule.
   */
  def generate_classintex_axioms[A](spec_name : String,
    cla_or_int : A,
    class_names : List[Expr],
    sub_specs_with_tds : List[String],
    xtra_stuff : List[Expr]) : List[Lemmainfo] = {
    val prefix = lformat("~Aex-~A", cla_or_int, spec_name)
    val v = mkxov(Symbol("class"))
    val op = lformat("~A∃", cla_or_int)
    val cex = jop(op, List("string", "classname", "bool"))
    val sex = string2jk(spec_name)
    val left = mkfctterm(cex, List(sex, v))
    val subexes : List[Expr] =
      sub_specs_with_tds.map((s : String) =>
        mkfctterm(cex, List(string2jk(s), v)))
    val eqs : List[Expr] = class_names.map((c: Expr) => mkeq(v, c))
    val ax = (prefix, mkequiv(left, mk_disjunction(subexes ::: eqs)))
    // Each own and extra class also gets a simp fact class∃(S, x). xtra_stuff appears only in
    // these facts, not in the main equivalence.
    val xax = for{
          x <- class_names ::: xtra_stuff
    } yield(lformat("~A-~A", prefix, pp_classname(x)),
    mkfctterm(cex, List(sex, x)))
    create_genjava_linfo(ax, "typeex", false) ::
      xax.map(create_genjava_linfo(_, "typeex", true))
  }    

  /**
   * For every given class c, states that init(spec, store) implies initdone(c, store). The store
   * variable is named jcon under the new store model and st otherwise, and its sort comes from
   * store_or_context_sort_string.
   */
  def generate_initdone_axioms(spec_name : String,
    class_names : List[Expr]) : List[Lemmainfo] = {
    val prefix = "initdone"
    val st = mkxov(Symbol(if(new_store_modelp) "jcon" else "st"))
    val sex = string2jk(spec_name)
    val init = mkfctterm(jop("init", List("string", store_or_context_sort_string, "bool")), List(sex, st))
    val axs = class_names.map((c: Expr) =>
      (lformat("~A-~A", prefix, pp_classname(c)),
        mkimp(init, mkfctterm(jop("initdone",
          List("classname", store_or_context_sort_string, "bool")),
          List(c, st))))) 
    axs.map(create_genjava_linfo(_, "init", true))
  }    

  /**
   * Builds a list term from field specs. Under the new model (newp) the elements stay field specs
   * of list sort fieldspecs. Otherwise each is wrapped by the ' operator into a storekey and the
   * list sort is storekeys. Nil, singleton and append operators of the chosen sort are handed to
   * array.mklist2list.
   */
  def generate_fieldlist_list(newp : Boolean, fieldfss : List[Expr]) : Expr = {
    val base = if(newp) "fieldspec" else "storekey"
    val bli = lformat("~As", base)
    val niler  = jop("[]", List(bli))
    val mklister  = jop("'", List(base, bli))
    val appender = jop("+", List (bli, bli, bli))
    val li = if(newp) fieldfss
    else fieldfss.map((fs : Expr) =>
        mkfctterm(jop("'", List("fieldspec", "storekey")), List(fs)))
    array.mklist2list(li, niler, mklister, appender)
  }
    
  /**
   * States instfields(aclass) = list of all its instance field specs. Any exception from looking
   * up fields or building terms becomes fail, so the plural version can skip that class. With
   * verbosep fixed to false, nothing is printed.
   */
  def generate_instfield_axiom[A](spec_name : A,
    aclass : Expr,
    tds :List[Jktypedeclaration]) : Lemmainfo = {
    val verbosep = false
    try {
      val inst_fields = tds.all_jkinstfields(aclass)
      var inst_fss = inst_fields.map(_.jkfd_fieldspec)
      // Inner classes get the enclosing-this field spec in front of their own instance fields.
      inst_fss = if(is_innerclassname(jkclassname_name(aclass)))
                jk.enclosingthisfieldspec(aclass) :: inst_fss
      else
        inst_fss
      val newp = new_store_modelp
      val resso = if(newp) "fieldspecs" else "storekeys"
      val li = generate_fieldlist_list(newp, inst_fss)
      val ax = (lformat("instfields-~A", pp_classname(aclass)),
        mkeq(mkfctterm(jop("instfields", List("classname", resso)), List(aclass)),
          li))
      create_genjava_linfo(ax, "field", true)
    } catch {
      case th : Throwable =>
        if(verbosep)
          println(lformat("~A", th))
        fail
    }
  }

  /**
   * Same pattern as generate_instfield_axiom, but only for static fields and with no
   * enclosing-this entry.
   */
  def generate_statfield_axiom[A](spec_name : A,
    aclass : Expr,
    tds :List[Jktypedeclaration]) : Lemmainfo = {
    val verbosep = false
    try {
      val stat_fields = tds.jkstaticfields(aclass)
      val stat_fss = stat_fields.map(_.jkfd_fieldspec)
      val newp = new_store_modelp
      val resso = if (newp) "fieldspecs" else "storekeys"
      val li = generate_fieldlist_list(newp, stat_fss)
      val ax = (lformat("statfields-~A", pp_classname(aclass)),
        mkeq(mkfctterm(jop("statfields", List("classname", resso)),
          List(aclass)), li))
      create_genjava_linfo(ax, "field", true)
    } catch {
      case th : Throwable =>
        if (verbosep)
          println(lformat("~A", th))
        fail
    }
  }

  /**
   * One instfields axiom per class name. Names whose generation fails yield no lemma.
   */
  def generate_instfields_axioms[A](spec_name : A,
             nams : List[Expr],
             tds :List[Jktypedeclaration]) : List[Lemmainfo] =
    mapremove(generate_instfield_axiom(spec_name, _ : Expr, tds), nams)

  def generate_statfields_axioms[A](spec_name : A,
             nams : List[Expr],
             tds :List[Jktypedeclaration]) : List[Lemmainfo] =
    mapremove(generate_statfield_axiom(spec_name, _ : Expr, tds), nams)

  /**
   * Yields is_abstract(class_name), or its negation when is_abstract is false. The lemma name
   * embeds the formatted class expression.
   */
  def generate_abstract_axiom(class_name : Expr,
    is_abstract : Boolean) : Lemmainfo = {
    var phi : Expr = mkpred(jop("is_abstract", List("classname", "bool")),
      List(class_name))
    phi = if(is_abstract) phi else mkneg(phi)
    val ax = (lformat("is_abstract-~A", class_name), phi)
    create_genjava_linfo(ax, "typeex", true)
  }

  /**
   * Every interface kind is stated abstract. A class kind is abstract exactly when its modifiers
   * contain the abstract modifier. Any other declaration kind goes to fail.
   */
  def generate_abstract_axioms(tds : List[Jktypedeclaration]) : List[Lemmainfo] =
    mapremove((td: Jktypedeclaration) =>
        if (!(td.jkclassdeclarationp || td.jkinnerclassdeclarationp ||
          td.jklocalclassdeclarationp || td.jkanonclassdeclarationp))
          if (td.jkinterfacedeclarationp || td.jkinnerinterfacedeclarationp ||
            td.jklocalinterfacedeclarationp)
            generate_abstract_axiom(classname_of_type_erasure(td.jkinterfacename),
              true)
          else
            fail
        else
          generate_abstract_axiom(
            classname_of_type_erasure(td.jkclassname),
            td.jkclassmodifiers.contains(JavaConstrs.mkjabstract)),
            tds) 

  /**
   * Keeps only visit elements that are member declarations of fields carrying the static modifier.
   */
  def visit_statfields(visits : List[Javavisitelem]) : List[Javavisitelem] =
    visits.filter((x: Javavisitelem) => x.javavisitelemcmemdeclp && {
      val md = x.javavisitelemmemdecl
      md.jkfielddeclarationp && md.jkfd_modifiers.contains(JavaConstrs.mkjstatic)
    })

  /**
   * Returns at most one validstatfields formula for the store st. If a visited method or
   * constructor is native and simple_nativesp is off, the coarse form over the whole store is
   * used, since the fields a native member touches are unknown. Otherwise the static fields
   * actually visited are listed as storekeys.
   */
  def make_validstat_formula(level : Expr,
             visits : List[Javavisitelem],
             st : Expr,
             simple_nativesp : Boolean) : List[Expr] = {
    val has_nativesp = visits.exists((x: Javavisitelem) =>
      x.javavisitelemcmemdeclp && {
        val md = x.javavisitelemmemdecl
        if (md.jkmethoddeclarationp)
          md.jkmd_modifiers.contains(JavaConstrs.mkjnative)
        else if (md.jkconstructordeclarationp)
          md.jkcd_modifiers.contains(JavaConstrs.mkjnative)
        else false
      })
    if(has_nativesp && !simple_nativesp)
      List(mkpred(jop("validstatfields", List("string", "store", "bool")),
        List(level, st)))
    else {
      val stat_fields = visit_statfields(visits)
      val sks = stat_fields.map((x: Javavisitelem) =>
        mkfctterm(jop("'", List("fieldspec", "storekey")),
          List(x.javavisitelemmemdecl.jkfd_fieldspec)))
      if(stat_fields.isEmpty) // no static fields visited, nothing to validate
        Nil
      else
        List(mkpred(jop("validstatfields",
          List("string", "storekeys", "store", "bool")),
        List(level, jk.storekeys2jk(sks), st)))
    }
  }

  /**
   * Builds the sequent preconds ⊢ [java unit on st running stm] postcond. The invocant, reference
   * arguments and static fields are valid before and after the call. A reference result is valid
   * after normal termination. valid⊆ and init⊆ for the level str hold between the initial and
   * final store.
   */
  def generate_validref_axiom_seq[A](spec_name : String,
             me_call : Jkexpression,
             vis : List[Javavisitelem],
             simple_nativesp : Boolean,
             name_str : A,
             md : Jkmemberdeclaration,
             initialized_classes : List[Javavisitelem],
             resp : Boolean,
             invop : Boolean,
             res_vars : List[Xov],
             res_tys : List[Jktype],
             invo_vars : List[Xov],
             invo_tys : List[Jktype],
             params : List[Jkexpression]
  ) : Lemmainfo = {
    val j_expr =
      if(resp)
        JavaConstrs.mkjklocvarassign.apply(res_vars.head, me_call, me_call.jktype)
      else me_call
    val stm = JavaConstrs.mkjkexprstatement.apply(j_expr)
    val st =  mkxov(Symbol("st"))
    // st0 is a fresh variable distinct from st. The precondition st0 = st records the initial
    // store, so the postcondition can compare it with the final st.
    val st0 = variables.get_new_vars_if_needed(List(st),List(st)).head
    val level = string2jk(spec_name)
    val str = mkxov(Symbol("str"))
    val levelfma = mkpred(jop("level⊆", List("string", "string", "bool")),
      List(level, str))
    val validstat = make_validstat_formula(level, vis, st, simple_nativesp)
    val validmode = mkpred(jop("validmode", List("string", "store", "bool")),
      List(level, st))
    val validinv =
      if(invop)
        List(mkpred(jop("validref",
        List("string", "reference", "javatype", "store", "bool")),
          List(level, invo_vars.head, invo_tys.head.expr, st)))
      else
        Nil
    // Only parameters whose variable has sort reference get a validref condition. Parameters of
    // other sorts go to fail.
    val validargs = mapremove((loc_var : Jkexpression) =>
      if("reference" == loc_var.jkxov.typ.toSort.sortsym.name)
        mkpred(jop("validref",
          List("string", "reference", "javatype", "store", "bool")),
          List(level, loc_var.jkxov, loc_var.jktype.expr, st))
      else
        fail, params)
    val validsubset =
      mkpred(jop("valid⊆", List("string", "store", "store", "bool")),
        List(str, st0, st))
    val initsubset =
      mkpred(jop("init⊆", List("string", "store", "store", "bool")),
        List(str, st0, st))
    val validres =
      if (resp)
        if ("reference" == res_vars.head.typ.toSort.sortsym.name)
          // The result is only required to be valid when the statement ends normally, as tested by
          // jnormal_test on st.
          List(mkimp(jk.jnormal_test(st),
            mkpred(jop("validref",
              List("string", "reference", "javatype", "store", "bool")),
              List(level, res_vars.head, res_tys.head.expr, st))))
        else
          Nil
      else Nil
    // When classes are assumed initialised, initdone on the list of their class names is added as
    // a precondition.
    val init_done =
      if(initialized_classes.isEmpty)
        Nil
      else {
        val preds = initialized_classes.map(_.javavisitelemclass)
        List(mkpred(jop("initdone", List("classnames", "store", "bool")),
          List(jk.classnames2jk(preds), st)))
      }
    val preconds = mk_append(List(List(levelfma), validinv, validargs, init_done,
	                                validstat, List(validmode, mkeq(st0, st))))
    val postconds = List(validres, validinv, validargs,
      validstat, List(validsubset, initsubset, validmode))
    val postcond = mk_conjunction(mk_append(postconds))
    val phi = mkbox(progconstrs.mkjavaunit(st,
      cvars.mkjktypedeclarations(Nil),
      stm),
      postcond)
    val seq = treeconstrs.mkseq(preconds, List(phi))
    // Named after name_str and the method name. For a constructor, the short class name is used
    // instead.
    val nam = lformat("Validref-axiom-~A-~A", name_str,
      if (md.jkmethoddeclarationp) md.jkmd_name else
        classname_class(md.jkcd_name))
    create_validjava_linfo(nam, seq)
  }

  /**
   * Builds the call for one method or constructor of aclass and derives one or two validref lemmas
   * for it. Fresh variables are chosen for the arguments, then for the invocant while avoiding the
   * argument variables, then for the result while avoiding both.
   */
  def generate_validref_axiom(spec_name : String,
    c_md : (Expr, Jkmemberdeclaration),
    all_tds : List[Jktypedeclaration],
    simple_nativesp : Boolean) : List[Lemmainfo] = {
    val aclass = c_md._1
    val md = c_md._2
    val mep = md.jkmethoddeclarationp
    val arg_tys = (if(mep) md.jkmd_params else md.jkcd_params).map(_.jkparamtype)
    val arg_vars = jk.get_new_vars_for_jktypes(arg_tys, Nil)
    val params = kiv.util.primitive.map2((x: Xov, y: Jktype) => JavaConstrs.mkjklocvaraccess.apply(x, y),
      arg_vars, arg_tys)
    // Only non-static members have an invocant.
    val invop = ! (if(mep) md.jkmd_modifiers else
                      md.jkcd_modifiers).contains(JavaConstrs.mkjstatic)
    val invo_tys = if (invop) List(mkjkclasstype(aclass)) else Nil
    val invo_vars = jk.get_new_vars_for_jktypes(invo_tys, arg_vars)
    // Constructors always have a result, typed with the class itself. Methods have one unless they
    // return void.
    val resp = if (mep) (md.jkmd_type != jkvoid) else true
    val res_tys =
      if(resp)
        List(if(md.jkmethoddeclarationp) md.jkmd_type else mkjkclasstype(aclass))
      else Nil
    val res_vars = jk.get_new_vars_for_jktypes(res_tys, invo_vars ::: arg_vars)
    val me_call = {
      if(md.jkmethoddeclarationp)
        // Private instance methods use non-virtual mode bound to aclass. Other instance methods
        // use virtual mode. Static methods use static mode with null_object as receiver.
        JavaConstrs.mkjkmethodcall.apply(if(invop) JavaConstrs.mkjklocvaraccess.apply(invo_vars.head, invo_tys.head)
          else jk.null_object, md.jkmd_name,
            if(invop)
            if(md.jkmd_modifiers.contains(JavaConstrs.mkjprivate))
              JavaConstrs.mkjknonvirtualmode.apply(aclass)
            else
              JavaConstrs.mkjkvirtualmode
          else
            JavaConstrs.mkjkstaticmode.apply(aclass), params, arg_tys, md.jkmd_type)
      else
        JavaConstrs.mkjkconstrcall.apply(JavaConstrs.mkjklocvaraccess.apply(invo_vars.head, invo_tys.head),
          aclass, params, arg_tys, mkjkclasstype(aclass)) }
    // Computes what the call visits. If class initialisations appear, the visit is repeated
    // assuming those classes are initialised.
    val to_do = all_tds.visits_jkexpr(me_call)
    val vis = all_tds.visits_loop(to_do, Nil)
    val classes = vis.filter(_.javavisitelemclassp)
    val retryp = ! classes.isEmpty
    val vis2 = if(retryp) all_tds.visits_loop(to_do, classes) else vis
    val stat_fields1 = visit_statfields(vis)
    val stat_fields2 = if(retryp)
      visit_statfields(vis2)
    else
      stat_fields1
    // Two lemmas are produced only if assuming initialisation changes the set of visited static
    // fields. In that case an "uninit" lemma comes from the first visit without initdone, and an
    // "init" lemma comes from the repeated visit with initdone for those classes. Otherwise a
    // single "init" lemma is produced.
    val diffp = retryp && ! kiv.util.primitive.set_equal(stat_fields1, stat_fields2)
    val name1 = if(diffp) "uninit" else "init"
    val linfo_any = List(generate_validref_axiom_seq(spec_name, me_call, vis,
      simple_nativesp,
      name1, md, Nil, resp, invop, res_vars, res_tys,
      invo_vars, invo_tys, params))
    val linfo_init =
      if (diffp)
        List(generate_validref_axiom_seq(spec_name, me_call, vis2, simple_nativesp,
          "init", md, classes, resp, invop, res_vars, res_tys,
          invo_vars, invo_tys, params))
      else
        Nil
    linfo_init ::: linfo_any
  }

  /**
   * Collects every (class, member) pair of non-abstract methods and constructors in cur_tds and
   * resolves calls against all_tds. The devinfo system option decides whether native members are
   * treated with specific static fields.
   */
  def generate_validref_axioms(spec_name : String,
             cur_tds : List[Jktypedeclaration],
             all_tds : List[Jktypedeclaration],
             devinfo : Devinfo) : List[Lemmainfo] = {
    val simplenativesp = devinfo.devinfosysinfo.sysoptions.java_nativesusenostaticfieldsp
    val mds = FlatMap((jk_td: Jktypedeclaration) =>
      orl({
        val aclass = jktdname(jk_td)
        FlatMap((x : Jkmemberdeclaration) =>
              if (x.jkmethoddeclarationp && ! x.jkmd_modifiers.contains(JavaConstrs.mkjabstract))
                List((aclass, x))
              else if (x.jkconstructordeclarationp && ! x.jkcd_modifiers.contains(JavaConstrs.mkjabstract))
                List((aclass, x))
              else
                Nil,
        jkbody(jk_td))
      }, Nil), cur_tds)
    // A failure for one member is reported with print_info and yields no lemmas, so the remaining
    // members are still processed.
    FlatMap((c_md : (Expr, Jkmemberdeclaration)) => {
      try
        generate_validref_axiom(spec_name, c_md, all_tds, simplenativesp)
      catch {
        case th : Throwable =>
          print_info("generate-validref-axioms:",
            lformat("The following error occurred:~2%~A", th))
          Nil
      }}, mds)
  }

  /**
   * Gathers the declarations of all Java lemmas as cur_tds, and adds xtra_tds to form all_tds for
   * lookups. The hierarchy and abstract axioms cover only cur_tds. The class/interface existence
   * and initdone axioms cover both, and the field axioms cover cur_tds classes (static also
   * interfaces) using all_tds.
   */
  def generate_java_axioms[A](javalems : List[Lemmainfo],
    spec_name : String,
    sub_specs_with_tds : List[String],
    xtra_tds : List[Jktypedeclaration],
    all_lem_names : A,
    devinfo : Devinfo) : List[Lemmainfo] = {
    val chlems = FlatMap(generate_java_ch_linfos, javalems)
    val cur_tds = FlatMap((x: Lemmainfo) => x.lemmagoal.goaltds.jktypedecls, javalems)
    val all_tds = cur_tds ::: xtra_tds
    val clas = jktdclassnames(cur_tds)
    val xclas = jktdclassnames(xtra_tds)
    val ints = jktdinterfacenames(cur_tds)
    val xints = jktdinterfacenames(xtra_tds)
    val classax = generate_classintex_axioms(spec_name, "class", clas,
      sub_specs_with_tds, xclas)
    val intax = generate_classintex_axioms(spec_name, "interface", ints,
      sub_specs_with_tds, xints)
    val abstractax = generate_abstract_axioms(cur_tds)
    val initaxs = generate_initdone_axioms(spec_name, mk_append(List(clas, ints, xints, xclas)))
    val instaxs = generate_instfields_axioms(spec_name, clas, all_tds)
    val stataxs = generate_statfields_axioms(spec_name, clas ::: ints, all_tds)
    val newp = new_store_modelp
    // Under the new store model the validref axioms are not generated.
    val validaxs =  if(newp) Nil //if new_store_modelp then skip these axioms
       else generate_validref_axioms(spec_name, cur_tds, all_tds, devinfo)
    // The result lists validref, instance-field, static-field, class-existence,
    // interface-existence, abstract, initdone and hierarchy lemmas in that order.
    mk_append(List(validaxs, instaxs, stataxs, classax, intax, abstractax, initaxs, chlems))
  }

}
