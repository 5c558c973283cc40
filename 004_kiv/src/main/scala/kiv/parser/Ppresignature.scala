/*
 * Immutable KivType record with four lists that pair TyCo, Op, Proc and Xov values with comment
 * strings, plus a list of Opdef entries.
 */
package kiv.parser
import kiv.util._
import kiv.expr._
import kiv.prog._




case class Ppresignature(sortcommentlist : List[(TyCo,String)], opcommentlist : List[(Op,String)],
                         proccommentlist : List[(Proc,String)], varcommentlist : List[(Xov,String)],
                         popdeflist : List[Opdef]) extends KivType
