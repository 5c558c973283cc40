/*
 * Renames a local QVT variable with repl_xov and keeps its qvttype; other variables are returned
 * unchanged.
 */
package kiv.expr

import kiv.qvt._
import QvtConstrs._

trait SubstReplQvtvariable {self : Qvtvariable =>

def qvtrepl(varlist:List[Xov], repllist:List[Xov], forbs:List[Xov]) : Qvtvariable = {
 if (self.qvtlocvarp) mkqvtlocvar(self.qvtlocvar.repl_xov(varlist, repllist), self.qvttype)
 else self
}
}
