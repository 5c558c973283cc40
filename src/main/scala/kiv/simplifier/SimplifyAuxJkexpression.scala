/*
 * Declares an empty trait, mixable only into Jkexpression, adding no members.
 */
package kiv.simplifier

import kiv.java.Jkexpression

trait SimplifyAuxJkexpression { this: Jkexpression => }
