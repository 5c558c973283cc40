/*
 * Computes parser abbreviations from extra Java type declarations, installs them in the parser,
 * and returns the Datas that record them.
 */
package kiv.java

import kiv.java.JktypedeclarationList.toJktypedeclarationList
import kiv.kivstate._
import kiv.parser.Parse

trait BaseDatas { this: Datas =>
  
   def compute_parser_abbreviations_datas(xtra_tds : List[Jktypedeclaration]) = {
      val  sabbs = xtra_tds.compute_parser_abbreviations
      Parse.set_parser_abbreviations(sabbs)
     (setDataparserabbrevs(sabbs))}

} /* BaseDatas */
