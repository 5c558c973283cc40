/*
 * Checks a proposed edit to a theorem in a lemma base and returns the error messages it finds; an
 * empty list means the edit passes. The single function compares the new theorem with the other
 * lemmas: it checks that the name is legal and not already taken, and then runs one of two groups
 * of checks, chosen by a flag. One group tests the sequent and its features, and the other tests
 * only the `copied' feature. Each check yields Nil or messages, and mk_append joins them in order.
 */
package kiv.lemmabase

import kiv.util.primitive._
import kiv.util.basicfuns._
import kiv.util.string._
import kiv.printer.prettyprint.lformat
import kiv.spec.Theorem
import kiv.simplifier.SeqWithFeatures

object change {


  /**
   * The seqp flag picks the branch. When it is true, the function checks that the sequent is new
   * and fits each requested feature. When it is false, it checks only the `copied' rules.
   * lemmabaseversion 0 uses the V0 simplifier test, limited to simp and localsimp. Any other
   * version uses the V1 test for every feature in allsimpfeatures and also checks ws and lws.
   */
  def check_edit_theorem(seqp : Boolean, newtheorem : Theorem,
                         oldname                  : String, otherlems : List[Lemmainfo], lemmabaseversion : Int)
  : List[String] = {

    val newname = newtheorem.theoremname
    // The edited theorem's old name is dropped from the list, so keeping the same name is not
    // reported as a clash.
    val othernames = remove(oldname, otherlems map (_.lemmaname))
    val newseq = newtheorem.theoremseq
    val used_fors = newtheorem.theoremusedfors

    mk_append(List(if (legal_name(newname)) Nil
    else
      List(lformat("The new name for the theorem contains invalid characters.\n  " +
        "(Legal characters are:\n   -_+=<>0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ)")),
      // the name must not exist in this theorembase
      if (member_downcase(newname, othernames map (_.toLowerCase))) {
        // The names are compared in lowercase, so renaming to "Foo" clashes with an existing
        // "foo".
        List(lformat("There exists another lemma with the name '~A' in this theorembase.~%\n" +
          "                              Please choose another one.", newname))
      }
      else
        Nil,
      if (seqp)
        mk_append(List( // theorem is not equal to theorems already in the base
          orl(() => {
            // The lookup runs inside orl with a Nil alternative, so it gives an error only when a
            // lemma with an equal sequent is found.
            val linfo = LemmainfoList.toLemmainfoList(otherlems).find_lemma_no_copy(newseq)
            // If the matching lemma is the one being edited, its own unchanged sequent is not
            // reported.
            if (oldname == linfo.lemmaname) Nil
            else List(lformat("The sequent is not new. There is another theorem" +
              "\n                \t\t\t  \t " +
              "              with this sequent in the theorembase."))
          }, () => Nil)
          ,
          if (used_fors contains "copied")
            if (used_fors != List("copied"))
              List("A `copied' theorem may have no other features.")
            else Nil
          else Nil
          ,
          if (lemmabaseversion == 0 &&
            (used_fors.contains("simp") || used_fors.contains("localsimp")) &&
            !newseq.good_as_simplifier_rule_V0)
            List("This sequent can not be used as a simplifier rule.")
          else Nil
          ,
          if (lemmabaseversion != 0 &&
            (used_fors.exists(x => SeqWithFeatures.allsimpfeatures.contains(x))) &&
            !newseq.good_as_simplifier_rule_V1)
            List("This sequent can not be used as a simplifier rule.")
          else Nil
          ,
          if (lemmabaseversion != 0 &&
            (used_fors.contains("ws") ||
              used_fors.contains("lws")) &&
            !newseq.good_as_weakrule)
            List("This sequent can not be used as a weak simplifier rule.")
          else Nil
          ,
          if ((used_fors.contains("forward") || used_fors.contains("localforward")) &&
            !newseq.good_as_forward_rule)
            List("This sequent can not be used as a forward rule.")
          else Nil
          ,
          if (used_fors.contains("elim") && !newseq.good_as_elim_rule)
            List("This sequent can not be used as an elimination rule.")
          else Nil
          ,
          if ((used_fors.contains("cut") ||
            used_fors.contains("localcut"))
            && !newseq.good_as_cut_rule)
            List("This sequent can not be used as a cut rule.")
          else Nil))
      else
        mk_append(List(if ((used_fors contains "copied"))
          if ((used_fors != List("copied")))
            List("A `copied' theorem may have no other features.")
          else Nil
        else Nil
        ,
        //the `copied' feature may only be removed if no other theorem has the same sequent
        orl(() => {
          // This branch is reached only when seqp is false, so this part checks the `copied'
          // feature rather than the sequent.
          val old_linfo = LemmainfoList.toLemmainfoList(otherlems).get_lemma(oldname)
          val old_features = old_linfo.simpfeatures
          if (old_features.contains("copied") &&
            !used_fors.contains("copied")) {


            {
              val go = old_linfo.lemmagoal
              val linfo =
                // The edited theorem itself is removed before the search, so the search finds only
                // other lemmas with the same goal.
                find((x: Lemmainfo) => go == x.lemmagoal,
                  LemmainfoList.toLemmainfoList(otherlems).remove_linfo(oldname))
              List(lformat("You removed the `copied' feature. ~%This can only be done if " +
                "there is no other theorem with the same sequent. ~%However, the theorem " +
                "named ~A has the same sequent. ~%This means the `copied' flag cannot be " +
                "removed.", linfo.lemmaname))
            }
          }
          else Nil
        }, () => Nil)))
    ))

  }

}
