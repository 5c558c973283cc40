/*
 * Renames variables only inside logic literals, through Expr.repl with trp false; other literals
 * stay unchanged.
 */
package kiv.expr

import kiv.qvt._
import QvtConstrs._

trait SubstReplQvtliteral{self : Qvtliteral =>
def qvtrepl(old_vars:List[Xov], new_vars:List[Xov], forbs:List[Xov]) : Qvtliteral =
 if (self.qvtlogicliteralp) mkqvtlogicliteral(self.expr.repl(old_vars, new_vars, forbs,false))
 else self
}
