/*
 * An empty mix-in; its self-type restricts it to Prejavafile classes.
 */
package kiv.command

import kiv.parser.Prejavafile

trait JavacmdPrejavafile { this: Prejavafile => }
