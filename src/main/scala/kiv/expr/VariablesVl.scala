/*
 * An empty trait, mixable only into Vl; it adds no members.
 */
package kiv.expr

trait VariablesVl { this: Vl => }
