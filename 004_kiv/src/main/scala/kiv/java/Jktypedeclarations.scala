/*
 * Bundles type declarations with a list of expressions; jktypedeclarationsp always answers true,
 * and the mixed-in traits supply everything else.
 */
package kiv.java
import kiv.util.KivType
import kiv.expr._
import kiv.signature._
import kiv.command._

case class Jktypedeclarations(jktypedecls:List[Jktypedeclaration],variables_jktypedecls:List[Expr])
  extends KivType with JavacmdJktypedeclarations with CvarsJktypedeclarations with CurrentsigJktypedeclarations
  { def jktypedeclarationsp = true }
