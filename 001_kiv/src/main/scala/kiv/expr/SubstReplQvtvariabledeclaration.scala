/*
 * Renames a QVT variable declaration: its variable through qvtrepl, and each initial expression
 * through qvtrepl_exps.
 */
package kiv.expr

import kiv.qvt._
import QvtConstrs._
import substrepl._

trait SubstReplQvtvariabledeclaration{self : Qvtvariabledeclaration =>
def qvtrepl(varlist:List[Xov], repllist:List[Xov], forbs:List[Xov]) : Qvtvariabledeclaration = 
 mkqvtvariabledeclaration(self.qvtvariable.qvtrepl(varlist, repllist, forbs), qvtrepl_exps(self.qvtinits, varlist, repllist, forbs))
}
