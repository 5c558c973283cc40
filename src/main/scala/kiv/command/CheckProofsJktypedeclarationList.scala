/*
 * An empty mix-in, usable only in classes that are JktypedeclarationList.
 */
package kiv.command

import kiv.java.JktypedeclarationList

trait CheckProofsJktypedeclarationList { this: JktypedeclarationList => }
