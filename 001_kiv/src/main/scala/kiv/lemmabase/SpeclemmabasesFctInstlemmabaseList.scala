/*
 * Treats a list of instantiated lemma bases as a set keyed by instlb_equal, with insert, union,
 * duplicate removal and a duplicate check built on each other.
 */
package kiv.lemmabase

import kiv.util._
import kiv.printer.prettyprint
import kiv.basic._

trait SpeclemmabasesFctInstlemmabaseList {
  self: InstlemmabaseList =>

    import InstlemmabaseList._

    def insert_instlb(ilb: Instlemmabase): List[Instlemmabase] = {
      if (instlemmabaselist.isEmpty) List(ilb)
      else {
        val carilbs = instlemmabaselist.head
        if (carilbs instlb_equal ilb)
          // When instances are equal the shorter name wins, e.g. "B" replaces "A-B"; on equal
          // length the existing entry stays. A new instance is appended at the end.
          if (ilb.instlbname.length < carilbs.instlbname.length) (ilb :: instlemmabaselist.tail)
          else instlemmabaselist
        else carilbs :: InstlemmabaseList.toInstlemmabaseList(instlemmabaselist.tail).insert_instlb(ilb)
      }
    }

    // Inserts each element of this list, first to last, into ilbs2.
    def union_instlbs(ilbs2: List[Instlemmabase]): List[Instlemmabase] =
      instlemmabaselist.foldLeft(ilbs2)((ilbs, ilb) => ilbs.insert_instlb(ilb))

    def rmdups_instlbs(): List[Instlemmabase] = instlemmabaselist.union_instlbs(Nil)

    // Returns true if removing duplicates leaves the length unchanged; otherwise fails with an
    // error listing both name lists.
    def nodups_ilbs[A](specname: A): Boolean =
      instlemmabaselist.rmdups_instlbs.pipe(
        remilbs =>
          if (remilbs.length == instlemmabaselist.length) true
          else basicfuns.print_error_anyfail(prettyprint.lformat("duplicates found for ~A: ~A vs ~A",
            specname, instlemmabaselist.map(_.instlbname), remilbs.map(_.instlbname))))
}
