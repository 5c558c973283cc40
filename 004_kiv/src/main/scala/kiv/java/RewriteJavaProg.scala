/*
 * Declares no members; only ties itself to Prog through a self-type.
 */
package kiv.java
import kiv.prog.Prog

trait RewriteJavaProg
{ self: Prog =>

}
