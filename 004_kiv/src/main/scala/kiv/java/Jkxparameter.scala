/*
 * Bundles a parameter's type, variable expression and class-name expression; jkxov narrows the
 * stored variable expression to an Xov.
 */
package kiv.java


import kiv.basic._
import kiv.expr._
import kiv.util._
import kiv.signature._
import kiv.printer.prettyprint._




case class Jkxparameter(jkxparamtype: Jktype, xjkxov: Expr, jkclassname: Expr) extends KivType with LocvarsJkxparameter with CvarsJkxparameter with CurrentsigJkxparameter
{def jkxov = xjkxov match {
				case xjkxov:Xov =>xjkxov
				// Any expression that is not an Xov raises Typeerror, with the message formatted
				// from that expression.
				case _ => throw Typeerror(List(lformat("jkxov: Nonvariable ~A", xjkxov),
						"Type error in jkxov" ))}
                }
