/*
 * Catch clause value: class name expression, caught variable and handler statement.
 */
package kiv.java

import kiv.expr.{CvarsJkcatch, Expr, Xov}
import kiv.prog.AsgvJkcatch
import kiv.util.KivType

case class Jkcatch(jkclassname: Expr, jkxov: Xov, jkstm: Jkstatement) extends KivType
  with AsgvJkcatch with CvarsJkcatch
