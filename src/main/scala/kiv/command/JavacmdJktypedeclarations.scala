/*
 * An empty mix-in; its self-type restricts it to Jktypedeclarations classes.
 */
package kiv.command

import kiv.java.Jktypedeclarations

trait JavacmdJktypedeclarations { this: Jktypedeclarations => }
