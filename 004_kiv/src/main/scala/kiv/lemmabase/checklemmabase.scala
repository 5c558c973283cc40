/*
 * Checks a lemma base stored in a directory, and lets the user browse which specifications use a
 * chosen symbol. The directory check loads the base and returns the list of strings from its own
 * check. The symbol browser shows one button per operation, then prints the first component of
 * every usage entry whose signature lists the picked operation.
 */
package kiv.lemmabase

import kiv.expr.Expr
import kiv.fileio.Directory
import kiv.gui.{iofunctions, outputfunctions}
import kiv.printer.prettyprint
import kiv.signature.Currentsig
import kiv.util.{basicfuns, primitive}

object checklemmabase{

  /* -------------------------------------------------------------------------- *
   * Lemmabase validity                                                         *
   * -------------------------------------------------------------------------- */

  def check_lemmabase_dir(str : String) : List[String] =
    kiv.lemmabase.basicfuns.load_lemmabase_no_fuss(new Directory(str)).check_lemmabase_only

  val merge_keep_if_proven = "Keep current, if proven and valid";
  val merge_do_not_change_axioms = "Do not change axioms";

  def check_signature_view_used_symbols[A,B](used_ops : List[Expr],
                                             usedresult : List[(A,B,Currentsig)]) : Unit = {
    val buts = used_ops.map(iofunctions.format_op);
    val sel = outputfunctions.print_buttonlist("View Symbols", "View which symbol?", buts)._1;
    // The selection is treated as 1-based, so one is subtracted before indexing; picking the first
    // button gives used_ops(0).
    val the_op = used_ops(sel - 1);
    val used_specs =
      // Entries whose signature lacks the chosen operation hit basicfuns.fail instead of yielding
      // a name, and mapremove is relied on to leave them out.
      primitive.mapremove((x : (A,B,Currentsig)) =>
        if(x._3.oplist.contains(the_op)) x._1 else basicfuns.fail,usedresult);
    basicfuns.print_info(iofunctions.format_op(the_op), prettyprint.lformat("is used in specifications ~{~A~^, ~}", used_specs));
    // The method calls itself again with the same arguments, so the dialog reappears after each
    // report and the method has no return path of its own.
    check_signature_view_used_symbols(used_ops, usedresult);
  }

}
