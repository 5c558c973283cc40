/*
 * Bundles a catch clause's Jtype, string and Jstatement, mixing in AnnotateJcatch; jcatchp is
 * always true.
 */
package kiv.java
import kiv.util._




case class Jcatch(jtype :Jtype, jstring :String, jstm :Jstatement) extends KivType with AnnotateJcatch{
 def jcatchp = true
}
