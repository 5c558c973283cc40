/*
 * Helpers over stored lemma data. They list the suffixes of older proof versions of a lemma found
 * in a directory, and build a history string of date and user. They also look a lemma up in a
 * hierarchy table, and fold lists of extra lemma bases together.
 */
package kiv.lemmabase

import kiv.fileio.{Directory, file, globalfiledirnames}
import kiv.util.{basicfuns, primitive, string}
import scala.collection.mutable.HashMap
import kiv.printer.prettyprint
import kiv.util.morestringfuns

object lemmainfofct{

   def existing_old_versions(lem_str : String, dir : Directory) : List[String] = {
     val base_file = prettyprint.lformat("~A~A", lem_str, globalfiledirnames.proof_string);
     val base_info = prettyprint.lformat("~A~A", lem_str, globalfiledirnames.proof_info_string);
     val x_files   = List(base_file, base_info);
     val all_files = file.list_directory(dir.truename);
     // Keeps only names that start with the proof-file base, and drops the exact current proof and
     // info file names.
     val files     = all_files.filterNot(x => x_files.contains(x) || !morestringfuns.string_begins_with(x, base_file));
     // Strips the info base when a name starts with it, and the proof base otherwise. The same
     // suffix arising from a proof file and from an info file then collapses at remove_duplicates.
     val ends      = files.map(x => if(morestringfuns.string_begins_with(x, base_info))
                            morestringfuns.string_postfix(x, base_info) else morestringfuns.string_postfix(x, base_file));
     primitive.remove_duplicates(ends)
   }

   def lemma_history_string() : String =
     // basicfuns.orl supplies the date alone as the alternative to the date-and-user form.
     basicfuns.orl(prettyprint.lformat("~A by ~A",
                                       string.current_date_string, file.current_user), string.current_date_string)

   /* looks up the lemma in the hierarchy table, failing with an error if it is missing */
   def trans_uses_hierarchy[A,B,C](lem_name : A, lem_hier : (HashMap[A,B], C)) : B =
     // getOrElse evaluates the error call only when the name is missing from the table.
     lem_hier._1.getOrElse(lem_name,
                           basicfuns.print_error_anyfail(prettyprint.lformat("trans-uses-hierarchy: hashtablelookup failed for ~A!", lem_name)))

   def merge_javaextralemmabase(newli : List[Extralemmabase], oldli : List[Extralemmabase]) : List[Extralemmabase] =
     // Merges the old bases in order, each into the list accumulated so far via
     // merge_javaextralemmabase_h. An empty old list returns newli unchanged.
     if(oldli.isEmpty) newli
     else merge_javaextralemmabase(oldli.head.merge_javaextralemmabase_h(newli), oldli.tail)

}
