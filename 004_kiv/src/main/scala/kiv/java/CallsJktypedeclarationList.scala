package kiv.java
import kiv.expr._

trait CallsJktypedeclarationList{
   this : JktypedeclarationList =>

/* Returns (innerp,class-name) for the superclass of the input class: innerp tells whether
the superclass is a non-static inner class, in which case class-name is its enclosing class,
otherwise class-name is the superclass itself. For a predefined class the input is returned. */
    def enclosing_of_superclass(class_name:Expr) : (Boolean,Expr) = {
if (jk.is_predefined_jkclass(class_name)) (false,class_name) else {
val su_cla = jk jksuperclass (class_name,jktypedeclarationlist)
if (jk.is_predefined_jkclass(su_cla)) (false,su_cla) else {
val jktd = (jk get_jkclass (su_cla,jktypedeclarationlist))
val str = javafct jkclassname_name su_cla
/**
 * A nested class declared static has no enclosing instance, so innerp holds only for a non-static
 * inner class.
 */
val innerp = (javafct is_innerclassname str) && (!jktd.jkclassmodifiers.contains(JavaConstrs.mkjstatic))
val nam = if (!innerp) str else javafct enclosingclassname str
(innerp,javafct classname2jk(nam))}}
                     }
}
