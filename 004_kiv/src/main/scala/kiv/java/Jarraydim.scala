/*
 * An empty KivType case class whose jarraydimp check always returns true.
 */
package kiv.java

import kiv.util.KivType

/**
 * Having no fields, every instance equals every other and shares one hash code.
 */
case class Jarraydim() extends KivType { def jarraydimp: Boolean = true }
