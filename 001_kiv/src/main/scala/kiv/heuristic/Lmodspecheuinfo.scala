/*
 * Wraps a list of pattern entries as one variant of heuristic info, with equality and hash taken
 * either on the raw entries or on their converted pattern forms. A mutable flag in the companion
 * object picks the mode, and equals and hashCode both read it on every call. Only the entry list
 * can be replaced through the setter interface; every other setter throws a Typeerror. Saving
 * always stores the converted forms, whatever the flag says.
 */
package kiv.heuristic

import kiv.basic.Typeerror
import kiv.proof.Goalinfo
import kiv.proof.Tree
import kiv.proofreuse._
import kiv.util.primitive._
import kiv.expr._
import kiv.instantiation.Substlist

//The equality method uses different comparison methods, depending
//on the global flag <testV21V22>
case class Lmodspecheuinfo(override val lmodspecentries: List[PatternEntry]) extends Lheuinfo{
  /**
   * Pairs the class name with a one-element list holding the entries converted through the
   * internal modspec form to pattern form; three entries give one list of three converted values.
   */
  override def convertSave = (getClass.getName, List(lmodspecentries.map(_.convert_to_intern_modspec.convert_to_patorpatinst)))
  /**
   * Hashes the same representation that equals compares under the current flag, so equal objects
   * hash alike as long as the flag is not switched in between.
   */
  override def hashCode: Int =
    if(Lmodspecheuinfo.testV21V22)
      lmodspecentries.map(_.convert_to_intern_modspec.convert_to_patorpatinst).hashCode
    else
      lmodspecentries.hashCode
  override def equals(other0: Any): Boolean = {
    other0 match{
      case other: Lmodspecheuinfo =>
    	// Lists of different length are unequal at once, before any entry is converted or
    	// compared.
    	if(lmodspecentries.length != other.lmodspecentries.length)
        	false
        else {
          //firstly we convert the entries and then use the equality method of patorpatinsts
          if(Lmodspecheuinfo.testV21V22){
          	// Both entries of each pair are converted before comparing, so entries that differ as
          	// raw values but convert to equal pattern forms count as equal.
          	val res = every2((x: PatternEntry, y: PatternEntry) => {
          						val entry = x.convert_to_intern_modspec.convert_to_patorpatinst
          						val entry1 = y.convert_to_intern_modspec.convert_to_patorpatinst
          						entry == entry1
          					},
          					lmodspecentries, other.lmodspecentries);
          	res
          }
          else{
          	//compare the entries directly, without converting them first
	          every2((x:PatternEntry, y: PatternEntry) => x==y, lmodspecentries, other.lmodspecentries)
          }
        }
      case _ => false
    }
  }
  //Lemmamodspec
  override def lmodspecheuinfop = true
  /**
   * Returns a fresh instance instead of changing this one, since the field is a val.
   */
  override def setLmodspecentries(lmodspecentries:List[PatternEntry]) = Lmodspecheuinfo(lmodspecentries)
  /**
   * This and the following setters serve other heuristic-info variants and raise a Typeerror whose
   * message names this class and the method.
   */
  override def setLreusemode(n:Reusemode) = throw new Typeerror(List("Lmodspecheuinfo.setLreusemode undefined"))
  override def setLreusepart(n:Partidentifier)  = throw new Typeerror(List("Lmodspecheuinfo.setLreusepart undefined"))
  override def setLreusemarker(n:Int) = throw new Typeerror(List("Lmodspecheuinfo.setLreusemarker undefined"))
  override def setLreusepointers(n:List[Any]) = throw new Typeerror(List("Lmodspecheuinfo.setLreusepointers undefined"))
  override def setLreuseinters(n:List[Partidentifier]) = throw new Typeerror(List("Lmodspecheuinfo.setLreuseinters undefined"))
  override def setLparticlepath_reltoconclusio(n:Sequencerelation) = throw new Typeerror(List("Lmodspecheuinfo.setLparticlepath_reltoconclusio undefined"))
  override def setLpredreuse_oldtree(n:Tree) = throw new Typeerror(List("Lmodspecheuinfo.setLpredreuse_oldtree undefined"))
  override def setLpredreuse_oldseqinfos(n:List[Goalinfo]) = throw new Typeerror(List("Lmodspecheuinfo.setLpredreuse_oldseqinfos undefined"))
  override def setLpredreuse_anatonewtree(n:Analogy) = throw new Typeerror(List("Lmodspecheuinfo.setLpredreuse_anatonewtree undefined"))
  //all the rest
  override def setThelquantinfo(n:List[(Expr, List[List[Expr]])]) = throw new Typeerror(List("Lmodspecheuinfo.setThelquantinfo undefined"))
  override def setThelvdindinfo(n:List[(List[Any],List[(Expr, Substlist)])]) = throw new Typeerror(List("Lmodspecheuinfo.setThelvdindinfo undefined"))
  override def setThesimpheuinfo(n:Boolean) = throw new Typeerror(List("Lmodspecheuinfo.setThesimpheuinfo undefined"))
  override def setThepredtestheuinfo(n:Boolean) = throw new Typeerror(List("Lmodspecheuinfo.setThepredtestheuinfo undefined"))
  override def setCutfmalist(n:List[Expr]) = throw new Typeerror(List("Lmodspecheuinfo.setCutfmalist undefined"))
  override def setCutvarlist(n:List[(Xov, List[Expr])]) = throw new Typeerror(List("Lmodspecheuinfo.setCutvarlist undefined"))
  override def setConlist(n:List[List[Expr]]) = throw new Typeerror(List("Lmodspecheuinfo.setConlist undefined"))
  override def setThegoalvalue(n:Int) = throw new Typeerror(List("Lmodspecheuinfo.setThegoalvalue undefined"))
  override def setThelexisttlheuinfo(n:List[(List[Expr],(Any, Any))]) = throw new Typeerror(List("Lmodspecheuinfo.setThelexisttlheuinfo undefined"))
}

/**
 * Holds the flag read by equals and hashCode; it starts false, meaning raw comparison, and as a
 * var one assignment switches the mode for all instances.
 */
object Lmodspecheuinfo{
  //the hack to turn on and off old or new equality
  var testV21V22 : Boolean = false
}
