/*
 * Declares a trait that only a Speclemmabases can mix in; it adds no members.
 */
package kiv.rule

import kiv.lemmabase.Speclemmabases

trait ElimFctSpeclemmabases {
  this: Speclemmabases =>
}
