/*
 * Holds a pre-parsed Java file as an immutable record of a tag, a name, a file string, grouped
 * type declarations, method declarations, option strings and renamings. Each setter builds a new
 * instance through copy and leaves the receiver unchanged, so callers must keep the returned
 * value.
 */
package kiv.parser
import kiv.java._
import kiv.util._
import scala.collection.immutable._

case class PreJavafile(prejavafiletag: String,
                       prejavafilename: String,
                       prejavafilefile: String,
                       prejavafiletypedecls: List[(String,List[Jtypedeclaration],String)],
                       prejavafilejktds: List[(String, List[Jktypedeclaration])],
                       prejavafilesecentries: List[Janymethoddecl],
                       prejavafileoptions: List[String],
                       prejavafilerenlist: List[Javaren])
  extends KivType
{
  def setPrejavafiletag(x:String) = copy(prejavafiletag=x)
  def setPrejavafilename(x:String) = copy(prejavafilename=x)
  def setPrejavafilefile(x:String) = copy(prejavafilefile=x)
  /**
   * Replaces the whole list of triples rather than merging with the existing entries; each triple
   * pairs a declaration list with two strings.
   */
  def setPrejavafiletypedecls(x:List[(String,List[Jtypedeclaration],String)]) = copy(prejavafiletypedecls=x)
  def setPrejavafilejktds(x:List[(String, List[Jktypedeclaration])]) = copy(prejavafilejktds=x)
  def setPrejavafilesecentries(x:List[Janymethoddecl]) = copy(prejavafilesecentries=x)
  def setPrejavafileoptions(x:List[String]) = copy(prejavafileoptions=x)
  def setPrejavafilerenlist(x:List[Javaren]) = copy(prejavafilerenlist=x)
}
