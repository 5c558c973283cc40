/*
 * Loads the theorem bases of a specification and all specifications it uses, carrying each used
 * base through the renamings, actualizations and instantiations that connect it to the requesting
 * specification. load_all_lemmabases_for_specs_til_ok walks the specification graph depth first.
 * It caches results in an already-loaded list of (spec name, instance names per used spec, bases)
 * triples, which callers thread through every call and store back into Devinfo. A parallel set of
 * functions does the same for named axioms only, holding instances as plain tuples instead of
 * Instlemmabase. Further helpers substitute a changed base in cached results, index lemmas by
 * sequent, and filter or collect instances.
 */
package kiv.lemmabase

import kiv.basic._
import kiv.expr._
import kiv.fileio._
import kiv.fileio.globalfiledirnames.null_name
import kiv.gui.dialog_fct
import kiv.kivstate.{Devinfo, Unitinfo}
import kiv.printer.prettyprint
import kiv.proof.Seq
import kiv.project.{Devgraphordummy, Specname}
import kiv.signature.{Anysignature, defnewsig}
import kiv.spec._
import kiv.util._

import Lemmabase._
import SpeclemmabasesList._

object speclemmabasesfct {

  /**
   * null_name on either side means no prefix, and the other name is returned as is; otherwise "A"
   * and "B" give "A-B".
   */
  def concat_name(na1:String, na2:String):String =
    if(na1==globalfiledirnames.null_name) na2
    else if(na2==globalfiledirnames.null_name) na1
    else prettyprint.lformat("~A-~A",na1,na2)

  /**
   * Computes the symbols of the parameterized spec's parameter signature that are absent from sp's
   * own parameter signature. An instance loses useinaxredp when each of its top signatures is a
   * subset of that difference, which also holds when it has no top signatures. All other instances
   * keep their flag, and every other field is copied.
   */
  def  donotuseinaxred(sp: Spec, splembases: List[Speclemmabases]): List[Speclemmabases] =
    sp.parameterizedspec.specparamsignature.signature_difference(sp.specparamsignature).pipe(
      xsig =>
        splembases.map(splembase =>
          Speclemmabases(splembase.speclemmabasespec, splembase.speclemmabasejavasource,
            splembase.speclemmabasebases.
              map(ib => Instlemmabase(ib.instlbname,ib.instlbbase, ib.instlbtopsigs,
                                      ib.instlbsigs, ib.instlbrecdefs,ib.instlbsubsig,
                                      ib.instlbmapmorphs,
                                      ib.useinaxredp && !ib.instlbtopsigs.forall(_.signature_subsetp(xsig)),
                                      ib.instlbdatasortdefsbag)))))

  /**
   * Returns (progress count, merged bases for all spec_names, grown already-loaded list); count
   * and max_count only drive the status line. For each name, a cached entry is reused. Otherwise
   * the spec's own base is loaded, the bases of its used specs are loaded recursively and
   * transformed, and the result is cached before the remaining names are processed with the grown
   * cache.
   */
  def  load_all_lemmabases_for_specs_til_ok(count:Int, max_count:Int,baseversion:Int,
                                            spec_names:List[(String,Directory,String)],
                                            already_loaded:List[(String,List[(String,List[String])],List[Speclemmabases])],
                                            loaded_bases:List[(String,Lemmabase)],
                                            devinfo: Devinfo):
  (Int,List[Speclemmabases],List[(String,List[(String,List[String])],List[Speclemmabases])]) =
    if(spec_names.isEmpty) (count,Nil,already_loaded)
    else {val spec_name = spec_names.head._1;
          // The first alternative fails when spec_name is not yet cached, which switches to the
          // loading branch; cached bases are merged with the bases of the remaining names.
          basicfuns.orl(
            ()=>{val bases1 = listfct.assoctriple1(spec_name,already_loaded)._3  //ignore already-specname part
                val tuple =  load_all_lemmabases_for_specs_til_ok(count, max_count, baseversion,
                                                                 spec_names.tail, already_loaded, loaded_bases, devinfo)

                (tuple._1, bases1.merge_speclemmabases(tuple._2), tuple._3)}
            ,()=>{val dir = spec_names.head._2
                  val why = spec_names.head._3
                  val dvg = devinfo.devinfodvg
                  dvg.devget_spec(spec_name).pipe(dev_spec =>
                  dev_spec.specspec.get.pipe(
                   the_spec => {val diru = dev_spec.specusing.
                    map(x=>devinfo.unitdir_why(Specname(x)).pipe(dw=>(x,dw._1,dw._2)))
                    var base =

                      // The base comes from loaded_bases if present, else from the spec's lemma
                      // directory. If both fail, a default base is used only when all errors are
                      // ignored; otherwise the whole load fails.
                      basicfuns.orl(()=>listfct.assocsnd(spec_name,loaded_bases),
                                    ()=>kiv.lemmabase.basicfuns.load_dl_lemmabase_til_ok_why(dir.lemmadir_dir, None, false, why),
                                    ()=>if(devinfo.ignore_all_errorsp) Lemmabase.default_lemmabase(baseversion)
                                        else basicfuns.fail)
                    // For an instantiated spec, lemmas that must be proved, have a sequent goal
                    // and whose sequent is one of the export conditions are removed from the base.
                    base=if(the_spec.instantiatedspecp)
                              base.setThelemmas(base.thelemmas
                                                .filterNot(x => x.mustbeprovedp && x.lemmagoal.seqgoalp &&
                                                                the_spec.export_conditions.contains(x.thelemma)))
                              else base
                   val java_src = loadfct.load_java_source(dir.lemmadir_dir)

                    val countnew0 = count+1
                    //just a dummy write in order to see the progress on the screen.
                    dialog_fct.write_status(prettyprint.lformat("Loading theorem bases of used specifications ... (~A of ~A)",
                                                            countnew0,max_count))

                    // First batch of used specs, kept untransformed. A renamed spec has none. An
                    // actualized spec takes every used spec after the first, or the only one if
                    // there is just one. An instantiated spec takes those after the first 1+len,
                    // len being the number of parameter specs. Other kinds take all used specs.
                    // The whole tuple is kept because the actualized case below may reuse it.
                    val sub_res1_p@(countnew11, sub_res1, already_loaded_new11) = {
                      if(the_spec.renamedspecp) (countnew0, Nil, already_loaded)
                      else if(the_spec.actualizedspecp)
                        load_all_lemmabases_for_specs_til_ok(countnew0,max_count,baseversion,
                                                            if(diru.tail.isEmpty) diru else diru.tail ,
                                                            already_loaded, loaded_bases, devinfo)
                      else if(the_spec.instantiatedspecp)
                        the_spec.parameterspeclist.length.pipe(
                          len =>load_all_lemmabases_for_specs_til_ok(countnew0,max_count,baseversion,
                                                                     diru.drop(1+len),already_loaded,
                                                                     loaded_bases, devinfo))
                      else load_all_lemmabases_for_specs_til_ok(countnew0,max_count,baseversion,diru,
                                                                already_loaded,loaded_bases, devinfo)}
                    // Second batch, transformed afterwards. A renamed spec takes all used specs,
                    // and an actualized spec the first one. An instantiated spec takes the single
                    // entry at index len, e.g. with two parameter specs the first batch starts at
                    // index 3 and this is index 2. Other kinds take none. Loading continues from
                    // the first batch's count and cache.
                    val (countnew21, sub_res_morph1, already_loaded_new21) = {
                      if(the_spec.renamedspecp)
                        load_all_lemmabases_for_specs_til_ok(countnew11, max_count, baseversion, diru, already_loaded_new11,
                                                            loaded_bases, devinfo)
                      else if(the_spec.actualizedspecp)
                         // With a single used spec the first batch already loaded it, so that
                         // result is reused as the batch to transform, and the spec contributes
                         // both its untransformed and its morphed bases.
                         if(diru.tail.isEmpty) sub_res1_p
                         else load_all_lemmabases_for_specs_til_ok(countnew11, max_count, baseversion,
                                                      List(diru.head), already_loaded_new11, loaded_bases, devinfo)
                      else if(the_spec.instantiatedspecp)
                        the_spec.parameterspeclist.length.pipe(
                          len =>load_all_lemmabases_for_specs_til_ok(countnew11, max_count, baseversion,List(diru(1+len-1)),
                                                                     already_loaded_new11, loaded_bases, devinfo))
                      else (countnew11, Nil, already_loaded_new11)}

                    // Instantiated specs map the second batch with the spec's mapping. The
                    // variables passed are the union of the parameterized spec's variables whose
                    // sorts all lie among the actual spec's sorts and the actual spec's variables,
                    // the actual spec being the union of several actual specs if needed. Other
                    // kinds apply the morphism, passing the actual specs' variables only when
                    // actualized. A failure there keeps the untransformed bases only if all errors
                    // are ignored.
                    val sub_res2 = {
                      if(sub_res_morph1.isEmpty) Nil
                      else if(the_spec.instantiatedspecp)
                        the_spec.parameterizedspec.specvars.pipe(
                          gvars => the_spec.actualspeclist.pipe(
                            asps =>  {val aspec = if(asps.tail.isEmpty) asps.head else generate.mkunionspec(asps,"")
                                      aspec.specsorts.pipe(
                                        asorts =>
                                          sub_res_morph1.apply_mapping(spec_name, the_spec.mapping,gvars,
                                           primitive.detunion(gvars.filter(v=>primitive.subsetp(v.typ.sortsoftype(),asorts)),
                                                     aspec.specvars)))}))
                      else basicfuns.orl(
                        ()=>sub_res_morph1.apply_morphism(spec_name, the_spec.morphism,
                                                          if(the_spec.actualizedspecp)
                                                            generate.mkunionspec(the_spec.actualspeclist,"").specvars
                                                          else Nil)
                        , ()=>if(devinfo.ignore_all_errorsp) sub_res_morph1 else basicfuns.fail)}

                    // Untransformed and transformed used bases are merged, and the spec's own top
                    // instance is then inserted under its name with the Java source loaded above.
                    val fin_bases = sub_res1.merge_speclemmabases(sub_res2)
                    // splitspec1 yields the axiom components as (top signature, axiom signature)
                    // pairs plus the recursive definitions. The top instance has null_name, an
                    // empty history and useinaxredp true, and carries data sort definitions only
                    // for basic or generated data specs.
                    val instlemmabase =
                      try splitspec.splitspec1(the_spec).pipe(
                        tuple6 => {
                          val sccs=tuple6._1
                          val recdefs=tuple6._2
                          val subsig=the_spec.subsig_of_spec
                          val topsigs=primitive.fsts(sccs)
                          val axsigs=primitive.snds(sccs)
                          Instlemmabase(null_name, base, topsigs ,axsigs, recdefs,
                                        subsig, List(), true,
                                        if(the_spec.basicdataspecp || the_spec.gendataspecp)
                                          Some(the_spec.datasortdeflist) else None)})
                      catch { case e:Throwable =>
                        // If splitting throws and errors are ignored, an instance with empty
                        // signatures and definitions takes its place; otherwise the exception
                        // propagates.
                        if(devinfo.ignore_all_errorsp)
                          Instlemmabase(null_name, base, Nil, Nil, Nil, Anysignature.null_signature, List(), true,
                                        if(the_spec.basicdataspecp || the_spec.gendataspecp)
                                              Some(the_spec.datasortdeflist) else None)
                        else throw e}
                    val top_instbase=instlemmabase
                    val final_bases =
                      fin_bases.insert_speclemmabases(Speclemmabases(spec_name, java_src, List(top_instbase)))
                    // For an instantiated spec, this records, for each first-batch spec, the names
                    // its instances ended up with in fin_bases, because merging may have replaced
                    // an instance by an equal one with a shorter name. correct_instlbname fails if
                    // one vanished. Other spec kinds record an empty list.
                    val sub_res1_adjusted =
                      if(the_spec.instantiatedspecp)
                        sub_res1.map(x=>(x.speclemmabasespec, x.speclemmabasebases.
                          map(ilb=>ilb.correct_instlbname(x.speclemmabasespec, fin_bases))))
                      else Nil
                    // The new cache entry is prepended to the cache returned by the second batch,
                    // so the remaining names see it; the count continues from the second batch.
                    val tuple6 =
                      load_all_lemmabases_for_specs_til_ok(countnew21, max_count, baseversion,
                                                          spec_names.tail,
                                                          (spec_name, sub_res1_adjusted, final_bases)::already_loaded_new21,
                                                          loaded_bases, devinfo)

                    (tuple6._1,final_bases.merge_speclemmabases(tuple6._2), tuple6._3)
                  }))})}

  /**
   * Starts a load for one spec with progress 0 out of one plus the number of specs from
   * devallusing, the base version from devinfo, and the spec's directory and reason.
   */
  def load_all_lemmabases_til_ok1(spec_name:String,
                                  already_loaded:List[(String,List[(String,List[String])],List[Speclemmabases])],
                                  loaded_bases:List[(String,Lemmabase)],
                                  devinfo: Devinfo):
  (List[Speclemmabases],List[(String,List[(String,List[String])],List[Speclemmabases])]) = {
    val dvg = devinfo.devinfodvg
    dvg.devget_spec(spec_name)
    val dir_why = devinfo.unitdir_why(Specname(spec_name))
    val dir = dir_why._1
    val why = dir_why._2
    val res = load_all_lemmabases_for_specs_til_ok(0,1+dvg.devallusing(spec_name).length,
                                                 devinfo.lemmabaseversion(),
                                                 List((spec_name,dir,why)),
                                                 already_loaded, loaded_bases, devinfo)
    (res._2,res._3)
  }

  /**
   * Returns the bases cached for spec_name in devinfo with devinfo unchanged when present;
   * otherwise loads them and returns devinfo with its cache replaced by the grown already-loaded
   * list.
   */
  def load_all_devlemmabases_til_ok(spec_name:String,
                                    loaded_bases:List[(String,Lemmabase)],
                                    devinfo: Devinfo):
  (List[Speclemmabases],Devinfo) =
    devinfo.devinfodvg.pipe(dvg =>
    devinfo.devinfobases.pipe(already_loaded =>
    basicfuns.orl(
      ()=>{val lo_bases = listfct.assoctriple1(spec_name,already_loaded)
           (lo_bases._3,devinfo)}
      ,()=>{val res = load_all_lemmabases_til_ok1(spec_name,already_loaded,
                                                  loaded_bases, devinfo)
            val new_loaded = res._2
            val bases = res._1
            (bases,devinfo.setDevinfobases(new_loaded))})))

  /**
   * Replaces the base of spec_name inside every cached entry whose bases include it, using base
   * with proof trees removed and savelemmasp set; entries without that spec stay as they are.
   */
  def subst_in_all_speclemmabases_unitinfo[A](spec_name:String, base:Lemmabase, jsource:Loadedjavasource,
       all_bases:List[(String,A,List[Speclemmabases])],lo_units:List[Unitinfo],
       dvg:Devgraphordummy):List[(String,A,List[Speclemmabases])] =
    // lo_specs holds the names of non-module units, with modules left out through the failing
    // branch. cur_sigs pairs each unit with its current signature, where a module counts under its
    // implemented spec's name unless that spec is itself a unit, in which case the module is
    // skipped.
    base.remove_trees_from_base.setSavelemmasp(true).pipe(
    sbase => primitive.mapremove((unit_info:Unitinfo)=>
          if(unit_info.unitinfoname.modulenamep) basicfuns.fail
          else unit_info.unitinfoname.theuname,lo_units).pipe(
    lo_specs => primitive.mapremove((unit_info:Unitinfo)=>
     (if(unit_info.unitinfoname.modulenamep)
        dvg.impspecname(unit_info.unitinfoname.theuname).pipe(
         i_spec =>
         if(lo_specs.contains(i_spec)) basicfuns.fail else i_spec)
      else unit_info.unitinfoname.theuname)
        ->unit_info.unitinfocursig,lo_units).pipe(
    cur_sigs => primitive.mapremove((x:(String,A,List[Speclemmabases]))=>(x._1, x._2,
      if(x._3.map(_.speclemmabasespec).contains(spec_name)) {
             // The global current signature is switched to the entry unit's signature before its
             // records are rewritten.
             val c_sig = listfct.assocsnd(x._1,cur_sigs)
             defnewsig.setcurrentsig(c_sig)
             x._3.map(_.subst_in_speclemmabase(x._1,spec_name, sbase, jsource))}
          else x._3),all_bases))))

  /**
   * Builds a hash table from each sequent lemma of each instance base to its lemma info plus the
   * path of spec name, instance name and lemma name, collected in record order and then instance
   * order.
   */
  def speclemmabases_To_ht(spec_bases:List[Speclemmabases]):scala.collection.mutable.HashMap[Seq,(Lemmainfo,List[String])] =
    primitive.mk_append(spec_bases.map(spec_base=>primitive.mk_append(spec_base.speclemmabasebases.map(
      inst_base=>inst_base.instlbbase.theseqlemmas.map(
        linfo =>(linfo.thelemma->(linfo, List(spec_base.speclemmabasespec,inst_base.instlbname,linfo.lemmaname)))))))).
                      pipe(specs_ps=> hashfuns.listtohashtable(specs_ps))

  /**
   * Concatenates the recursive definitions of all instances of all records, in order.
   */
  def  recdefs_speclemmabases(speclembases:List[Speclemmabases]):List[(Expr,Int)] =
   primitive.mapcan((splb: Speclemmabases)=>primitive.mapcan((ilb: Instlemmabase)=>ilb.instlbrecdefs,splb.speclemmabasebases), speclembases)

  /**
   * Records whose spec appears in spn_ins_li keep only the instances whose names are listed for
   * it; records whose spec is not listed are dropped entirely.
   */
  def  remove_non_actual_speclembases(splembases:List[Speclemmabases],
                                        spn_ins_li:List[(String,List[String])]):List[Speclemmabases]=
   primitive.mapcan((splembase: Speclemmabases) =>
    basicfuns.orl[List[Speclemmabases]]( ()=>
    listfct.assocsnd (splembase.speclemmabasespec,spn_ins_li) .pipe(
      instnames =>List(Speclemmabases(splembase.speclemmabasespec,splembase.speclemmabasejavasource,
	 splembase.speclemmabasebases.filter
          (ilb=>instnames.contains(ilb.instlbname))))),
                   ()=>Nil), splembases)

  /**
   * An axiom base per spec is a spec name plus its axiom instances; the constructor and accessor
   * helpers here are plain tuple builders and projections.
   */
  type  Specaxinstaxbase[A] = (A, List[Instaxioms])
   def mkspecaxbase[A,B]( name:A, instaxs:B):(A,B) = (name, instaxs)
   def specaxname[A,B](specax:(A,B)):A = specax._1
   def specaxinstaxs[A,B](specax:(A,B)):B = specax._2

  /**
   * An axiom instance is an instance name plus named axiom sequents.
   */
  type Instaxioms = (String,List[(String,Seq)])
  def mkinstaxbase[A,B](instname:A, axs:B):(A,B) = (instname, axs)
  def instaxname[A,B](instax:(A,B)):A = instax._1
  def instaxaxioms[A,B](instax:(A,B)):B = instax._2

  /**
   * Same set insert as insert_instlb, but instances are equal when their named axiom lists are
   * equal; the shorter name wins on a match, and an unmatched instance goes to the end.
   */
  def  insert_instax(ilbs:List[Instaxioms],ilb:Instaxioms):List[Instaxioms] =
    if(ilbs.isEmpty) List(ilb) else
    {val carilbs = ilbs.head
    if(instaxaxioms(carilbs)==instaxaxioms(ilb)) {
      if(instaxname(ilb).length < instaxname(carilbs).length) ilb::ilbs.tail else ilbs}
    else carilbs::insert_instax(ilbs.tail,ilb)}

  /**
   * Inserts every element of ilbs1, first to last, into ilbs2.
   */
  def  union_instaxs(ilbs1:List[Instaxioms],ilbs2:List[Instaxioms]):List[Instaxioms] =
    ilbs1.foldLeft(ilbs2)(insert_instax)

  def  rmdups_instaxs(ilbs:List[Instaxioms]):List[Instaxioms] = union_instaxs(ilbs,Nil)

  /**
   * Applies the morphism to every axiom and keeps the names; an unchanged instance keeps its name,
   * and a changed one gets a_name as prefix through concat_name.
   */
  def  apply_morphism_instaxbase(a_name:String, inst_base:Instaxioms, morph:Morphism):Instaxioms =
    instaxaxioms(inst_base).pipe(old_base=>
      old_base.map(x=>(x._1 -> x._2.apply_morphism_axiom(morph))).pipe(new_base =>
        if(new_base == old_base) mkinstaxbase(instaxname(inst_base),old_base)
        else mkinstaxbase(concat_name(a_name, instaxname(inst_base)),new_base)))

  /**
   * Transforms each instance of the record, then removes instances that became equal.
   */
  def  ap_morphism(a_name:String, spec_base:Specaxinstaxbase[String],morph:Morphism):Specaxinstaxbase[String] =
      mkspecaxbase(specaxname(spec_base),
                  rmdups_instaxs(specaxinstaxs(spec_base).map(y=>apply_morphism_instaxbase(a_name,y,morph))))

  /**
   * As for Speclemmabases, Stoperror is rethrown and any other throwable becomes a formatted error
   * naming the instance, the morphism and the record.
   */
  def  apply_morphism_specaxbase(a_name:String, spec_base:Specaxinstaxbase[String],morph:Morphism) =
    try(ap_morphism(a_name,spec_base,morph))
    catch   {
      case e:Throwable=>
        if(e == Stoperror) throw e else
        basicfuns.print_error_anyfail(prettyprint.xformat("The following error occurred while trying to load ~%~\n                        the lemmabase instance for ~A:~2%~A~2%.The morphism:~2%~A~2%~\n                        The lemmabases are ~2%~A",a_name,e,morph,spec_base))}

  def  apply_morphism_specaxbases(a_name:String,spec_bases:List[Specaxinstaxbase[String]],morph:Morphism) =
    spec_bases.map(apply_morphism_specaxbase(a_name,_,morph))

  /**
   * apply_mapping_axiom may turn one axiom into several sequents. A single result keeps the
   * axiom's name, and an empty result drops the axiom. Several results are numbered from 1 with an
   * -M suffix, padded to two digits below 10, e.g. axiom "ax" giving two sequents yields "ax-M01"
   * and "ax-M02", and a tenth one "ax-M10".
   */
  def  apply_mapping_instaxbase(a_name:String, inst_base:Instaxioms, mapp:Mapping, spvars:List[Xov], avars:List[Xov]):Instaxioms =
    instaxaxioms(inst_base).pipe(old_base =>
      primitive.mapcan((x:(String,Seq))=>x._2.apply_mapping_axiom(mapp, spvars,avars).pipe(seqs => {val len = seqs.length
     if (1 == len) List(x._1 -> seqs.head)            //to preserve lemma name in this case!!!
     else
       primitive.mapcar2((sq:Seq, n:Int) => (stringfuns.concat(List(x._1, "-M",if (n < 10) "0" else "",
                                                               stringfuns.princ_num_to_string(n))) -> sq), seqs, List.range(1, len + 1))}), old_base).pipe(new_base =>
     if(new_base == old_base) mkinstaxbase(instaxname(inst_base),old_base)
     else mkinstaxbase(concat_name(a_name, instaxname(inst_base)),new_base)))

  /**
   * Maps each instance of the record, then removes instances that became equal.
   */
  def  ap_mapping(a_name:String, spec_base:Specaxinstaxbase[String],mapp:Mapping,
                             spvars:List[Xov],avars:List[Xov]): Specaxinstaxbase[String] =
      mkspecaxbase(specaxname(spec_base),
                  rmdups_instaxs(specaxinstaxs(spec_base).map(y=>apply_mapping_instaxbase(a_name,y,
                                                                                          mapp,spvars,avars))))

  /**
   * Stoperror is rethrown; any other throwable becomes a formatted error naming the instance, the
   * mapping and the record.
   */
  def  apply_mapping_specaxbase(a_name:String, spec_base:Specaxinstaxbase[String],mapp:Mapping,
                             spvars:List[Xov],avars:List[Xov]) =
    try(ap_mapping(a_name,spec_base,mapp,spvars,avars))
    catch   {
      case e:Throwable=>
        if(e == Stoperror) throw e else
        basicfuns.print_error_anyfail(prettyprint.xformat("The following error occurred while trying to load ~%~\n                        the lemmabase instance for ~A:~2%~A~2%.The mapping:~2%~A~2%~\n                        The lemmabases are ~2%~A",a_name,e,mapp,spec_base))}

  def  apply_mapping_specaxbases(a_name:String,spec_bases:List[Specaxinstaxbase[String]],mapp:Mapping,
                             spvars:List[Xov],avars:List[Xov]) =
    spec_bases.map(apply_mapping_specaxbase(a_name,_,mapp,spvars,avars))

  /**
   * Same spec-name-keyed insert as insert_speclemmabases, uniting the instance lists with
   * union_instaxs on a match and appending otherwise.
   */
  def  insert_specaxbases[A](spec_bases:Specaxinstaxbase[A],
                     all_spec_bases:List[Specaxinstaxbase[A]]):List[Specaxinstaxbase[A]] =
     if(all_spec_bases.isEmpty) List(spec_bases) else
     {if(specaxname(spec_bases) ==
        specaxname(all_spec_bases.head)) {
        mkspecaxbase(specaxname(spec_bases),
                      union_instaxs(specaxinstaxs(spec_bases),
                             specaxinstaxs(all_spec_bases.head)))::all_spec_bases.tail}
     else all_spec_bases.head::insert_specaxbases(spec_bases,all_spec_bases.tail)}

  /**
   * Folds each record of spec_bases1, in order, into spec_bases2.
   */
  def  merge_specaxbases_h[A](spec_bases1:List[Specaxinstaxbase[A]],
                          spec_bases2:List[Specaxinstaxbase[A]]):List[Specaxinstaxbase[A]] =
    if(spec_bases1.isEmpty) spec_bases2
    else{ val sb2 = insert_specaxbases(spec_bases1.head,spec_bases2)
    merge_specaxbases_h(spec_bases1.tail,sb2)}

  def  merge_specaxbases[A](spec_bases1:List[Specaxinstaxbase[A]],
                        spec_bases2:List[Specaxinstaxbase[A]]):List[Specaxinstaxbase[A]]=
    if(spec_bases2.isEmpty) spec_bases1
    else merge_specaxbases_h(spec_bases1,spec_bases2)

  /**
   * Looks up spnam in finbases, then the instance there with the same axioms as instlb, and
   * returns its name; if either lookup fails, a fatal internal error names spnam and the instance.
   */
  def  correct_instaxname[A,B,C,D](instlb:(A,B),spnam:C,finbases:List[(C,List[(D,B)])]):D =
   basicfuns.orl(()=>
    primitive.find((spb:(C,List[(D,B)])) =>  spnam == specaxname(spb), finbases)
     .pipe(specaxinstaxs).pipe(
       (cfi:List[(D,B)]) => primitive.find((ilb:(D,B))=>
         instaxaxioms(ilb)==instaxaxioms(instlb) ,cfi)).pipe(x=>instaxname(x))
   , ()=>basicfuns.print_error_anyfail(prettyprint.lformat("Fatal internal error: Merging removed subaxbase " ++
      "~A[~A] for instantiatedspec",spnam,instaxname(instlb))))

  type Pairnameaxioms = List[(String,Seq)]

  /**
   * Takes a_spec's named top axioms, replaces empty names by "ax", and passes them through
   * make_unique_theorems with an empty list before returning them as (name, sequent) pairs.
   */
  def top_pairnameaxioms(a_spec:Spec, lemmabaseversion:Int):List[(String,Seq)] =
    TheoremList.toTheoremList(a_spec.top_namedaxioms(lemmabaseversion).map(x=>
      if(x.theoremname == "")x.setTheoremname("ax") else x))
      .make_unique_theorems(Nil).map(th=>(th.theoremname,th.theoremseq))

  /**
   * Cache entry: spec name, instance names per used spec, and axiom bases.
   */
  type Alreadyloadednspec[A,B] = List[(String,List[(String,List[String])],List[Specaxinstaxbase[A]])]

  /**
   * Axiom-only counterpart of load_all_lemmabases_for_specs_til_ok with the same traversal and the
   * same batch split. It has no progress count, no Java source and no error tolerance. The spec's
   * own axioms come from loaded_bases or from its named top axioms.
   */
  def  all_namedspecaxioms_til_ok(spec_names:List[String],
                                already_loaded:Alreadyloadednspec[String,List[(String,Seq)]],
                                  loaded_bases:List[(String,Pairnameaxioms)],
                                    dvg:Devgraphordummy,baseversion:Int):
  (List[Specaxinstaxbase[String]],Alreadyloadednspec[String,List[(String,Seq)]]) =
    if(spec_names.isEmpty) (Nil,already_loaded)
    else {val spec_name = spec_names.head;
          // A cache hit reuses the stored bases and merges them with those of the remaining names;
          // a miss makes assoctriple1 fail, and orl moves to loading.
          basicfuns.orl(()=>{val bases1 = listfct.assoctriple1(spec_name,already_loaded)._3  //ignore already-specname part

                             val other_bases_p =
                               all_namedspecaxioms_til_ok(spec_names.tail, already_loaded,loaded_bases, dvg, baseversion)

                             (merge_specaxbases(bases1,other_bases_p._1),other_bases_p._2)}
                        ,()=>{val dev_spec = dvg.devget_spec(spec_name)
                              dev_spec.specspec.get.pipe(
                               the_spec => {val diru = dev_spec.specusing
                                            var base = basicfuns.orl(()=>listfct.assocsnd(spec_name,loaded_bases),
                                                    ()=>top_pairnameaxioms(the_spec, baseversion))

                                           // For an instantiated spec, axioms whose sequent is one
                                           // of the export conditions are removed.
                                           base= if(the_spec.instantiatedspecp)
                                         base.filterNot(x=>the_spec.export_conditions.contains(x._2)) else base

                                            // First batch, untransformed: none for renamed specs,
                                            // the used specs after the first (or the only one) for
                                            // actualized specs, those after the first 1+len for
                                            // instantiated specs, and all of them otherwise.
                                            val sub_res1_p =
                                              if(the_spec.renamedspecp)(Nil,already_loaded)
                                              else if(the_spec.actualizedspecp)
                                                all_namedspecaxioms_til_ok(
                                                  if(diru.tail.isEmpty) diru else diru.tail,
                                                    already_loaded, loaded_bases, dvg,baseversion)
                                              else if(the_spec.instantiatedspecp)
                                                the_spec.parameterspeclist.length.pipe(
                                                len => all_namedspecaxioms_til_ok(diru.drop(1+len), already_loaded, loaded_bases,
                                                                                  dvg,baseversion))
                                              else all_namedspecaxioms_til_ok(diru,already_loaded, loaded_bases, dvg,
                                                                              baseversion)
                                            val sub_res1 = sub_res1_p._1
                                            var already_loaded_new = sub_res1_p._2

                                            // Second batch, to be transformed: all used specs for
                                            // a renamed spec, the first or the reused first batch
                                            // for an actualized spec, the single entry at index
                                            // len for an instantiated spec, and none otherwise.
                                            val sub_res_morph_p =
                                         if(the_spec.renamedspecp)
                                           all_namedspecaxioms_til_ok(diru, already_loaded_new, loaded_bases, dvg,baseversion)
                                         else if(the_spec.actualizedspecp)
                                           if(diru.tail.isEmpty)
                                             sub_res1_p
                                           else all_namedspecaxioms_til_ok(List(diru.head),
                                             already_loaded_new, loaded_bases, dvg, baseversion)
                                         else if(the_spec.instantiatedspecp)
                                          the_spec.parameterspeclist.length.pipe(
                                            len =>all_namedspecaxioms_til_ok(List(diru(1+len-1)), already_loaded_new, loaded_bases, dvg,baseversion))
                                         else (Nil,already_loaded_new)

                                           val sub_res_morph = sub_res_morph_p._1
                                            already_loaded_new = sub_res_morph_p._2

                                            // Mapping uses the same variable choice as the lemma
                                            // loader; a morphism failure is always reported as an
                                            // error here.
                                            val sub_res2 =
                                              if(sub_res_morph.isEmpty)Nil
                                              else if(the_spec.instantiatedspecp)
                                                the_spec.parameterizedspec.specvars.pipe(
                                                  gvars => the_spec.actualspeclist.pipe(
                                                    asps =>  {val aspec = if(asps.tail.isEmpty) asps.head else generate.mkunionspec(asps,"")
                                                              aspec.specsorts.pipe(
                                                                asorts =>
                                                                  apply_mapping_specaxbases(spec_name, sub_res_morph,
                                                                    the_spec.mapping,gvars,
                                                                   primitive.detunion(gvars.filter(v=>primitive.subsetp(v.typ.sortsoftype(),asorts)),
                                                                             aspec.specvars)))}))
                                              else basicfuns.orl(
                                                ()=>apply_morphism_specaxbases(spec_name, sub_res_morph, the_spec.morphism)
                                                , ()=>basicfuns.print_error_anyfail("unexpected failure in all-namedspecaxioms-til-ok"))

                                            // Untransformed and transformed used bases are merged,
                                            // then the spec's own axioms are inserted as a
                                            // null_name instance under spec_name.
                                            val fin_bases = merge_specaxbases(sub_res1,sub_res2)
                                            val top_instbase=mkinstaxbase(globalfiledirnames.null_name, base)
                                            val final_bases=insert_specaxbases(mkspecaxbase(spec_name,List(top_instbase)), fin_bases)

                                            // Caches this spec, recording for an instantiated spec
                                            // the corrected instance names of its first-batch
                                            // specs. It then processes the remaining names and
                                            // merges their bases into final_bases.
                                            val other_bases_p =
                                              all_namedspecaxioms_til_ok(spec_names.tail,
                                                                         (spec_name,
                                                                           if(the_spec.instantiatedspecp)
                                                                             sub_res1.map(x=>(specaxname(x),x.pipe(specaxinstaxs).
                                                                              map(ilb=>correct_instaxname(ilb,
                                                                              specaxname(x), fin_bases))))
                                                                           else Nil,
                                                                          final_bases)::already_loaded_new, loaded_bases, dvg,baseversion)

                                          already_loaded_new = other_bases_p._2
                                            (merge_specaxbases(final_bases,other_bases_p._1),already_loaded_new)})})}

  /**
   * Starts with an empty cache and no preloaded axioms, and returns only the bases, so the cache
   * built along the way is discarded.
   */
  def namedspecaxioms(spec_names:List[String], dvg:Devgraphordummy,baseversion:Int):
  List[Specaxinstaxbase[String]] =  all_namedspecaxioms_til_ok(spec_names,Nil,Nil, dvg,baseversion)._1

}
