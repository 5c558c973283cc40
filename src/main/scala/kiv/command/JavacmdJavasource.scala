/*
 * An empty mix-in; its self-type lets only Javasource classes include it.
 */
package kiv.command

import kiv.java.Javasource

trait JavacmdJavasource { this: Javasource => }
