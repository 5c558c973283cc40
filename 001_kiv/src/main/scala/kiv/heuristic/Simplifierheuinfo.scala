/*
 * Wraps an untyped List[Any] as heuristic info and reports its kind through simplifierheuinfop.
 * Each of the twenty reuse, predicate-reuse and replay setters it overrides throws a Typeerror
 * whose message names this class and the setter. Because the list holds Any, a reader of
 * thesimplifierheuinfo must match or cast each element itself, since nothing here checks element
 * types. No setter accepts the list, so changing it means building a new instance or using copy.
 */
package kiv.heuristic

import kiv.basic.Typeerror
import kiv.kivstate.{Devinfo, Options}
import kiv.prog.Proc
import kiv.proof._
import kiv.proofreuse.{Analogy, Replayinfo, Reuseinfo, Stmlpart, Stmpart, Treestruct}
import kiv.rule.{Anyrule, Rulearg}
import kiv.simplifier.Datasimpstuff


/* Heuristikinfos abgelegt im heuinfo-Feld des devinfo. Um immer zu wissen um
welche rp-procinfo et. es sich konkret handelt, wird fuer jede eine extra
Klasse angelegt.
*/

case class Simplifierheuinfo(override val thesimplifierheuinfo : List[Any]) extends Heuinfo {
  /**
   * Constant true, so code holding a plain Heuinfo can test this before reading
   * thesimplifierheuinfo.
   */
  override def simplifierheuinfop = true
  /**
   * Like every setter below, the argument is discarded and the call ends in an exception, so a
   * simplifier info value never takes on reuse state.
   */
  override def setReuseoptions(x : Options) : Heuinfo =
		     throw Typeerror(List("Simplifierheuinfo.setReuseoptions undefined"))
  override def setReuseused(x : List[Treepath]) : Heuinfo =
		     throw Typeerror(List("Simplifierheuinfo.setReuseused undefined"))
  override def setReuseproc(x : Proc) : Heuinfo =
		     throw Typeerror(List("Simplifierheuinfo.setReuseproc undefined"))
  override def setReuseparts(x : List[Stmlpart]) : Heuinfo =
		     throw Typeerror(List("Simplifierheuinfo.setReuseparts undefined"))
  override def setReuseorgparts(x : List[Stmpart]) : Heuinfo =
		     throw Typeerror(List("Simplifierheuinfo.setReuseorgparts undefined"))
  override def setReusestruct(x : Treestruct) : Heuinfo =
		     throw Typeerror(List("Simplifierheuinfo.setReusestruct undefined"))
  override def setReusename(x : String) : Heuinfo =
		     throw Typeerror(List("Simplifierheuinfo.setReusename undefined"))
  override def setReusetree(x : Tree) : Heuinfo =
		     throw Typeerror(List("Simplifierheuinfo.setReusetree undefined"))
  override def setReuseorgstruct(x : Treestruct) : Heuinfo =
		     throw Typeerror(List("Simplifierheuinfo.setReuseorgstruct undefined"))
  override def setReuseinfos(x : List[Goalinfo]) : Heuinfo =
		     throw Typeerror(List("Simplifierheuinfo.setReuseinfos undefined"))
  override def setReusehist(x : List[Reuseinfo]) : Heuinfo =
		     throw Typeerror(List("Simplifierheuinfo.setReusehist undefined"))
  /**
   * The predicate-reuse setters act the same way, ignoring the whole tree or the used-lemmata
   * pairs.
   */
  override def setPredreuseheuinfo_wholetree(x :  Tree) : Heuinfo =
	             throw Typeerror(List("Simplifierheuinfo.setPredreuseheuinfo_wholetree undefined"))
	 override def setPredreuseheuinfo_usedlemmata(x : List[(Goaltypeinfo, Analogy)]) : Heuinfo =
	             throw Typeerror(List("Simplifierheuinfo.setPredreuseheuinfo_usedlemmata undefined"))
  /**
   * Replay setters throw too. For example, setReplayquotient(3) raises
   * Typeerror(List("Simplifierheuinfo.setReplayquotient undefined")), and the number plays no
   * part.
   */
  override def setReplayoptions(x : Options) : Heuinfo =
		     throw Typeerror(List("Simplifierheuinfo.setReplayoptions undefined"))
  override def setReplayoldheuristics(x : List[(String, Devinfo => Devinfo, (Seq, Goalinfo, Devinfo) => Devinfo)]) : Heuinfo =
		     throw Typeerror(List("Simplifierheuinfo.setReplayoldheuristics undefined"))
  override def setReplayquotient(x : Int) : Heuinfo =
		     throw Typeerror(List("Simplifierheuinfo.setReplayquotient undefined"))
  override def setReplaydone(x : List[String]) : Heuinfo =
		     throw Typeerror(List("Simplifierheuinfo.setReplaydone undefined"))
  override def setReplayinfos(x : List[Replayinfo]) : Heuinfo =
		     throw Typeerror(List("Simplifierheuinfo.setReplayinfos undefined"))
  override def setReplaysimpstuff(x : Datasimpstuff) : Heuinfo =
		     throw Typeerror(List("Simplifierheuinfo.setReplaysimpstuff undefined"))
  /**
   * The final setter drops the user-function list and throws the same way.
   */
  override def setReplayuserfuns(x : List[(String,Rulearg,Seq,Goalinfo,Tree,Goalinfo,Devinfo,List[Anyrule],Options) => (String,Rulearg,String)]) : Heuinfo =
	             throw Typeerror(List("Simplifierheuinfo.setReplayuserfuns undefined"))
}
