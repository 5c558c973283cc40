/*
 * Declares a trait that only a Jkstatement can mix in; it adds no members.
 */
package kiv.rule

import kiv.java.Jkstatement

trait EquationJkstatement { this: Jkstatement => }
