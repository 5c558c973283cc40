/*
 * Immutable record holding two strings, a Jtype and a Boolean flag.
 */
package kiv.java
import kiv.util.KivType






/**
 * jxparameterp always returns true for this type.
 */
case class Jxparameter(jstring1: String, jtype: Jtype, jstring2: String, jbool: Boolean) extends KivType {def jxparameterp = true }
