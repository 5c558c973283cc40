/*
 * Immutable case class holding three strings and four lists of other KIV types. Each setter builds
 * a new Javafile with one field replaced, so callers must keep the returned value because the
 * receiver itself never changes.
 */
package kiv.java

import kiv.util._

case class Javafile(javafiletag : String, javafilename : String, javafilefile : String, javafiletypedecls : List[Jktypedeclaration], javafilesecentries : List[Janymethoddecl], javafileoptions : List[String], javafilerenlist : List[Javaren]) extends KivType {
   /**
    * Returns true for every Javafile, with no field consulted.
    */
   def javafilep = true
   /**
    * Each setter copies the other six fields in constructor order, e.g. setJavafilename("B") on
    * Javafile(t, "A", f, ...) yields Javafile(t, "B", f, ...).
    */
   def setJavafiletag(x : String) = Javafile(x, javafilename, javafilefile, javafiletypedecls, javafilesecentries, javafileoptions, javafilerenlist)
   def setJavafilename(x : String) = Javafile(javafiletag, x, javafilefile, javafiletypedecls, javafilesecentries, javafileoptions, javafilerenlist)
   def setJavafilefile(x : String) = Javafile(javafiletag, javafilename, x, javafiletypedecls, javafilesecentries, javafileoptions, javafilerenlist)
   def setJavafiletypedecls(x : List[Jktypedeclaration]) = Javafile(javafiletag, javafilename, javafilefile, x, javafilesecentries, javafileoptions, javafilerenlist)
   def setJavafilesecentries(x : List[Janymethoddecl]) = Javafile(javafiletag, javafilename, javafilefile, javafiletypedecls, x, javafileoptions, javafilerenlist)
   def setJavafileoptions(x : List[String]) = Javafile(javafiletag, javafilename, javafilefile, javafiletypedecls, javafilesecentries, x, javafilerenlist)
   def setJavafilerenlist(x : List[Javaren]) = Javafile(javafiletag, javafilename, javafilefile, javafiletypedecls, javafilesecentries, javafileoptions, x)
}
