/*
 * Checks each (goal type info, goal) pair against the lemma bases. It fetches the lemmas of the
 * named specification and instance, then splits them into those that match by name and those that
 * match by goal. It reports whether a name match exists, whether a goal match exists, and whether
 * both point to one lemma.
 */
package kiv.lemmabase

import kiv.proof.Goaltypeinfo
import kiv.printer.prettyprint._
import kiv.gui.dialog_fct
import kiv.util.basicfuns._
import kiv.lemmabase


trait BeginProofSpeclemmabasesList { self : lemmabase.SpeclemmabasesList =>

  // For every (goaltypeinfo, goal) pair returns the spec/instance/lemma name and goal,
  // whether a lemma with this name exists in the speclemmabase, whether a lemma with
  // this goal exists, and whether both denote the same lemma.
  def compute_spec_lem_statusstar(spec_lemma_goaltypeinfo_goalstar : List[(Goaltypeinfo,Lemmagoal)])
  : List[((String, String,String,Lemmagoal),Boolean,Boolean,Boolean)] =
    spec_lemma_goaltypeinfo_goalstar.map(x => {

      val goaltypeinf = x._1
      val lemmagoal = x._2

      val lemspec = goaltypeinf.pllemmagtispec
      val leminst = goaltypeinf.pllemmagtiinst
      val lemname = goaltypeinf.pllemmagtiname

      // The lemma list comes from the first of three alternatives that does not fail. The first is
      // the spec/instance lemma base. The second, used only when the spec and instance names are
      // equal, is the base looked up with an empty instance, and it also issues a warning. The
      // third is Nil.
      val lems =
        orl(() =>
          {SpeclemmabasesList.toSpeclemmabasesList(self.speclemmabaseslist).get_speclemmabase(lemspec,leminst).thelemmas},
          () =>
            if (lemspec == leminst)  {
              val res = SpeclemmabasesList.toSpeclemmabasesList(self.speclemmabaseslist).get_speclemmabase(lemspec,"")
              dialog_fct.warn(lformat("It seems, that this proof has probably been ~%~\n" +
                "                                                 constructed with a buggy version ~\n" +
                "                                                 of the system (in convert-to-speclemmaarg):~%~\n" +
                "                                                 I have found lemma ~A in the uninstantiated ~\n" +
                "                                                 specification ~A, ~%~\n" +
                "                                                 while speclemmaarg says it is instance ~A~%"
                  , lemname, lemspec, leminst))
              res.thelemmas}  //ok, letzte rettung

            else fail,

          () => Nil)

      // A single pass collects name matches and goal matches separately. Goals are compared after
      // remnumexpr, so one lemma may land in both lists.
      val (lemmainfo_by_namestar,lemmainfo_by_goalstar) = lems.
        foldLeft[(List[Lemmainfo], List[Lemmainfo])]((List(), List()))((res, y) => {
        val res1 =
          if (y.lemmaname == lemname) (res._1 :+ y, res._2) else res
        val res2 =
          if (y.lemmagoal.remnumexpr == lemmagoal) (res1._1, res._2 :+ y) else res1
        res2})

      val lem_namep =
        if (lemmainfo_by_namestar.isEmpty) false
        else  {
          if (1 != lemmainfo_by_namestar.length)
            print_error_anyfail(lformat("prune-invalid-parts-of-tree-h: ~\n" +
              "                                          more than one spec-lemmainfo with the same name:~%~A", lemmainfo_by_namestar))
          true}

      // The last flag needs both matches, and they must agree: the name match's goal equals the
      // goal, and the goal match's name equals lemname. For example, if lemma a has goal G1 and
      // lemma b has goal G, the pair (a, G) yields true, true, false.
      val lem_goalp =
        if (lemmainfo_by_goalstar.isEmpty) false
        else  {
          if (1 != lemmainfo_by_goalstar.length)
            print_error_anyfail(lformat("prune-invalid-parts-of-tree-h: ~\n" +
              "                                           more than one spec-lemmainfo with the same goal:~%~A", lemmainfo_by_goalstar))
          true}

      ((lemspec,leminst,lemname,lemmagoal),lem_namep,lem_goalp,
     lem_namep && lem_goalp && lemmagoal == lemmainfo_by_namestar.head.lemmagoal.remnumexpr
         && lemname == lemmainfo_by_goalstar.head.lemmaname)})

}
