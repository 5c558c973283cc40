/*
 * Holds the layout, sizing and color settings used to draw proof trees, plus helpers that turn
 * formula positions into markings. Colors are named by strings in _color_list_ and used elsewhere
 * by the zero-based index that colorindex computes. That index also keys the table that assigns
 * derivation rule names to colors. Formula positions are turned into paths by fmaposses_to_paths,
 * and paths_to_markings then looks each path up in a context tree. Most members are constants; the
 * four vars are display flags that can change at runtime.
 */
package kiv.gui

import kiv.communication.Marking
import kiv.proof.Goalinfo
import kiv.util.primitive._
import kiv.proof.Speclemmagoaltype
import kiv.proof.Lemmagoaltype

object painttree_basic {

val _max_sequent_lines_ : Int = 1000;

val _node_width_ : Int = 20; 
val _node_height_ : Int = 20;
val _dist_width_ : Int = 20;
val _dist_height_ : Int = 20;
val _line_width_ : Int = 5;
val _max_line_width_ : Int = 8; 
val _textnexttonodes_ : Boolean = false;

val _min_factor_ : Int = 1;
val _max_factor_ : Int = 1000;
val _max_win_height_ : Int = 4000;
val _max_win_width_ : Int = 2000;
val _max_map_height_ : Int = 100000;
val _max_map_width_ : Int = 100000;
val _max_tree_height_ : Int = 500;
val _min_win_height_ : Int = 159; //minimal heights such that all is visible
val _min_win_width_ : Int = 178;

var _reverse_ : Boolean = true;
var _latex_ : Boolean = false;
var _show_lemma_names_ : Boolean = true;
var _number_nodes_ : Boolean = false;
val _consider_text_length_ : Boolean = false;

// value of the boolean option with the given name; false if there is no such option
def bool_option(name : String, opts : kiv.kivstate.Options) : Boolean = if(opts == null) false else
  // A null opts returns false without searching. Otherwise find looks in opts.theoptions for an
  // option that is a boolean option and whose name equals the argument exactly, and its
  // thebooloption is passed to orl with false as the alternative.
  kiv.util.basicfuns.orl(find((opt : kiv.kivstate.KIVOption) => opt.booloptionp && opt.booloptionname == name,opts.theoptions).thebooloption,false)

val _reuse_old_proofs_ : Boolean = true;

/**
 * Open premises and interactive steps share the form name "open". The collapsed variants carry a
 * "col-" prefix in front of the matching plain name.
 */
val _open_premise_form_ : String = "open";
val _interactive_step_form_ : String = "open";
val _default_nodeform_ : String = "closed";
val _collapsed_interactive_step_form_ : String = "col-open";
val _default_collapsed_nodeform_ : String = "col-closed";
 //Files of fault tree analysis gates
val _fta_gate_acand_ : String = "fta-gate-acand";
val _fta_gate_scand_ : String = "fta-gate-scand";
val _fta_gate_dand_ : String = "fta-gate-dand";
val _fta_gate_cor_ : String = "fta-gate-cor";
val _fta_gate_dor_ : String = "fta-gate-dor";
val _fta_gate_cinhibit_ : String = "fta-gate-cinhibit";
val _fta_gate_dinhibit_ : String = "fta-gate-dinhibit";

//Files for basic modes of fault tree analysis events
val _fta_event_basic_ : String = "fta-event-basic" ;
val _fta_event_intermediate_ : String = "fta-event-intermediate" ;
val _fta_event_undev_ : String = "fta-event-undev" ;

/**
 * Entry order fixes every color index below, so inserting or reordering names here shifts all
 * derived indices, including the keys of _rulename_color_list_.
 */
val _color_list_ : List[String] = List("CTText", "CTClosed", "CTOpen", "CTNode", "CTOther", "CTWeak",
                                       "CTProofLem", "CTApplyVD", "CTSpecial",
                                       "CTSpecial1", "CTSpecial2", "CTSpecial3", "CTSpecial4", "CTSpecial5");

/**
 * Subtracts one from the position in _color_list_, so CTText gets index 0, CTOpen gets 2 and
 * CTSpecial5 gets 13.
 */
def colorindex(co: String) : Int = position(co, _color_list_) - 1;

val _default_color_ : Int = colorindex("CTText");
val _special_color_ : Int = colorindex("CTSpecial");
val _special_color_1_ : Int = colorindex("CTSpecial1");
val _special_color_2_ : Int = colorindex("CTSpecial2");
val _special_color_3_ : Int = colorindex("CTSpecial3");
val _special_color_4_ : Int = colorindex("CTSpecial4");
val _special_color_5_ : Int = colorindex("CTSpecial5");

val _sequent_finished_color_ : Int = colorindex("CTClosed");
/**
 * Finished sequents and lemma sequents share the CTClosed index, while spec lemma sequents use
 * CTNode.
 */
val _sequent_lemma_color_ : Int = colorindex("CTClosed");
val _sequent_speclemma_color_ : Int = colorindex("CTNode");
val _sequent_unfinished_color_ : Int = colorindex("CTOpen");

val _proof_lemma_line_color_ : Int = colorindex("CTProofLem");
val _apply_vd_line_color_ : Int = colorindex("CTApplyVD");

// Coloring of derivation steps
val _rulename_color_list_ : List[(Int, List[String])] =
  // Each pair holds a color index and the rule names drawn in that color. Entries with Nil assign
  // that color to no rule; of the special colors, only CTSpecial4 lists rules.
  List((colorindex("CTOpen"),
        List("induction", "apply induction", "structural induction", "jthrow", "jthrowit",
             "VD induction", "apply VD induction", "invariant right", "jfor induction",
             "jwhile invariant", "jfor invariant", "jwhile-invariant", "jfor-invariant",
             "junchecked")),
       (colorindex("CTNode"),
        List("call left", "call right",
             "split right", "case distinction", "cut formula",
             "conjunction right", "equivalence right", "disjunction left",
             "implication left", "equivalence left",
             "jcall", "jcall select", "qvtcall", "qvtobject", "qvtiterator-unwind",
             "tl call right", "tl call left",
             "tl ipar split right", "tl ipar split left",
             "tl nfipar split right", "tl nfipar split left", "tl while* right", "tl while* left",
             "tl if* right", "tl if* left")),
       (colorindex("CTClosed"),
        List("all left", "exists right", "all left onevar", "exists right onevar", "expand left",
             "jfinally")),
       (colorindex("CTWeak"),
        List("weakening", "weaken", "jstatic", "jendstatic")),
       (colorindex("CTOther"),
        List("while right", "while left", "proc omega left", "proc omega right", "omega right",
             "omega left", "loop right", "loop unwind right", "loop exit right", "loop left",
             "loop unwind left", "loop exit left", "execute loop", "execute while",
             "constructor cut", "while unwind right", "while unwind left",
             "while exit right", "while exit left", "jwhile", "jfor", "jdo", "jautoboxing",
             "step", "tl unwind", "tl calculate step", "execute",
             "tl or split right", "tl or split left", "tl await right", "tl await left",
             "tl while right", "tl while left", "tl while unwind right", "tl while unwind left",
             "tl while exit right", "tl while exit left", "tl if right", "tl if left",
             "tl if positive right", "tl if positive left", "tl if negative right", "tl if negative left",
             "pex step right", "pex step left", "tl assign right", "tl assign left",
             "tl skip right", "tl skip left", "tl abort right", "tl abort left")),
       (colorindex("CTSpecial"), Nil),
       (colorindex("CTSpecial1"), Nil),
       (colorindex("CTSpecial2"), Nil),
       (colorindex("CTSpecial3"), Nil),
       (colorindex("CTSpecial4"), List("isc step", "isc initiate", "sc step", "init sc", "sc wf", "jnew")),
       (colorindex("CTSpecial5"), Nil)
     );

/**
 * The Int version uses integer division, so floor(7,2) is 3. The Double version converts the
 * quotient with asInstanceOf[Int], which drops the fraction, so floor(7.0,2.0) is also 3.
 */
def floor(x : Int, y : Int) = x/y;
def floor(x : Double, y : Double) = (x/y).asInstanceOf[Int];
def floor(x : Float) = x.asInstanceOf[Int];

// left formulas map to the path (0, pos-1), right formulas to (1, pos-1)
def fmaposses_to_paths(fmaposli:List[kiv.rule.Fmapos]) : List[List[Int]] = {
  // The 1-based formula position becomes the 0-based last path element, e.g. position 3 on the
  // right gives List(1,2); any other location yields an empty path.
  fmaposli.map(fmapos => {if (fmapos.theloc == kiv.rule.Leftloc) List(0,fmapos.thepos-1)
                        else if (fmapos.theloc == kiv.rule.Rightloc) List(1,fmapos.thepos-1);
                        else Nil})
}

/**
 * Markings come back in the order of fma_posses, minus any whose path has no marking in ctree. A
 * position at neither Leftloc nor Rightloc reaches the lookup as an empty path.
 */
def fmaposses_to_markings(fma_posses:List[kiv.rule.Fmapos], ctree : kiv.communication.ContextNode) : List[Marking] = {
  paths_to_markings(fmaposses_to_paths(fma_posses),ctree);
}

// paths without a marking in the context tree are reported and dropped
def paths_to_markings(paths : List[List[Int]], c_tree : kiv.communication.ContextNode) : List[Marking] = {
  var mrk : Marking = null;
  // The buffer collects found markings in input order so the result lines up with the surviving
  // paths.
  var res : scala.collection.mutable.ListBuffer[Marking] = new scala.collection.mutable.ListBuffer;

  for(pth <- paths) {
    // A null result from the lookup is the only sign that the path has no marking.
    mrk = kiv.printer.PPContext.ctree_select_markings(c_tree,pth);
    if (mrk != null)
      res += mrk;
    else {
      // A missing path only prints a notice and does not stop the loop or throw, so callers get a
      // shorter list rather than an error.
      println("XXXXXXXXXXXXXXXXXXXX");
      println("paths_to_markings: removing illegal path "+pth);
      println("XXXXXXXXXXXXXXXXXXXX");
    }
  }

  return res.toList;
}

/**
 * Returns false for a null goal info. Otherwise it returns true only when the goal type is
 * Lemmagoaltype or Speclemmagoaltype, and every other goal type yields false.
 */
def is_closed_goal(preminfo:Goalinfo) : Boolean = {
  preminfo != null && (preminfo.goaltype == Lemmagoaltype || preminfo.goaltype == Speclemmagoaltype)
}

}
