/*
 * Bundles eight fields into one immutable record with value equality, as a case class. The eight
 * setters below each rebuild the whole record with one field swapped, so the receiver never
 * changes. Callers must chain setters and keep the returned value.
 */
package kiv.parser
import kiv.util._
import kiv.java._
import kiv.command._

/**
 * Field order fixes the constructor argument order that every setter repeats. Adding or reordering
 * a field means editing all eight setters.
 */
case class Prejavafile(prejavafiletag: String,
prejavafilename: String,
prejavafilefile: String,
prejavafiletypedecls: List[(String, List[Jtypedeclaration], String)],
prejavafilejktds: List[(String, List[Jktypedeclaration])],
prejavafilesecentries: List[Janymethoddecl],
prejavafileoptions: List[String],
prejavafilerenlist: List[Javaren]) extends KivType with JavacmdPrejavafile
 {
/**
 * Works like copy(prejavafiletag = x). The returned record gets x as its tag and passes the other
 * seven fields through unchanged, while the old record still holds its old tag.
 */
def setPrejavafiletag (x:String) : Prejavafile = Prejavafile(x, prejavafilename, prejavafilefile, prejavafiletypedecls, prejavafilejktds, prejavafilesecentries, prejavafileoptions, prejavafilerenlist)
def setPrejavafilename (x:String) : Prejavafile = Prejavafile(prejavafiletag, x, prejavafilefile, prejavafiletypedecls, prejavafilejktds, prejavafilesecentries, prejavafileoptions, prejavafilerenlist)
def setPrejavafilefile (x:String) : Prejavafile = Prejavafile(prejavafiletag, prejavafilename, x, prejavafiletypedecls, prejavafilejktds, prejavafilesecentries, prejavafileoptions, prejavafilerenlist)
def setPrejavafiletypedecls (x:List[(String, List[Jtypedeclaration], String)]) : Prejavafile = Prejavafile(prejavafiletag, prejavafilename, prejavafilefile, x, prejavafilejktds, prejavafilesecentries, prejavafileoptions, prejavafilerenlist)
def setPrejavafilejktds (x:List[(String, List[Jktypedeclaration])]) : Prejavafile = Prejavafile(prejavafiletag, prejavafilename, prejavafilefile, prejavafiletypedecls, x, prejavafilesecentries, prejavafileoptions, prejavafilerenlist)
def setPrejavafilesecentries (x:List[Janymethoddecl]) : Prejavafile = Prejavafile(prejavafiletag, prejavafilename, prejavafilefile, prejavafiletypedecls, prejavafilejktds, x, prejavafileoptions, prejavafilerenlist)
def setPrejavafileoptions (x:List[String]) : Prejavafile = Prejavafile(prejavafiletag, prejavafilename, prejavafilefile, prejavafiletypedecls, prejavafilejktds, prejavafilesecentries, x, prejavafilerenlist)
def setPrejavafilerenlist (x:List[Javaren]) : Prejavafile = Prejavafile(prejavafiletag, prejavafilename, prejavafilefile, prejavafiletypedecls, prejavafilejktds, prejavafilesecentries, prejavafileoptions, x)
}
