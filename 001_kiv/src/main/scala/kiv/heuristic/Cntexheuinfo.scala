/*
 * Cntexheuinfo is the Heuinfo variant for a counterexample heuristic. It holds the constructor and
 * sort hierarchies, the recursive and non-recursive argument positions, the free and non-free
 * generators, the sorts with one constructor, the counterexample sequent, and the goal/operation
 * pairs that already have counterexamples. It answers true to cntexheuinfop. All of its reuse and
 * replay setters throw a Typeerror, so only the counterexample fields carry data in this variant.
 */
package kiv.heuristic

import kiv.basic._
import kiv.expr._
import kiv.spec._
import kiv.kivstate._
import kiv.prog._
import kiv.proof._
import kiv.rule._
import kiv.proofreuse.{Stmlpart, Stmpart, Replayinfo, Analogy, Reuseinfo, Treestruct}
import kiv.simplifier.Datasimpstuff

//specopshierarchy=dvk-ordered list of operations, creating a new element of this sort
//sortshierarchy=older sort is in first component
//free_gens are nonrecursive prevailing non-recursive constructors
//ignoredgenoppairs: gives pairs of goal-function-operation, to which the current heuristic has already found counterexamples
case class Cntexheuinfo(override val specopshierarchy:List[List[Expr]],override val sortshierarchy:List[List[Type]], override val recursiv_positions:List[Pair[Expr,List[Int]]], override val nonrecursive_positions:List[Pair[Expr,List[Int]]],override val free_gens:List[Gen],
			override val notfree_gens:List[Pair[Gen,Expr]],override val oneconstructor_sorts:List[Type],override val cntexseq:Seq, override val ignoredgenoppairs:List[Pair[Expr,Expr]]) extends Heuinfo{
  /**
   * Answers true to mark this value as the counterexample variant, so code holding a plain Heuinfo
   * can tell it apart before reading the fields above.
   */
  override def cntexheuinfop=true
  /**
   * The reuse setters from here down keep no state in this variant. Each one throws a Typeerror
   * whose message is the class and method name followed by "undefined", so reuse updates must not
   * reach a Cntexheuinfo.
   */
  override def setReuseoptions(x:Options): Heuinfo = throw new Typeerror(List("Cntexheuinfo.setReuseoptions " + "undefined"))
  override def setReuseused(x:List[Treepath]): Heuinfo = throw new Typeerror(List("Cntexheuinfo.setReuseused " + "undefined"))
  override def setReuseproc(x:Proc): Heuinfo = throw new Typeerror(List("Cntexheuinfo.setReuseproc " + "undefined"))
  override def setReuseparts(x:List[Stmlpart]): Heuinfo = throw new Typeerror(List("Cntexheuinfo.setReuseparts " + "undefined"))
  override def setReuseorgparts(x:List[Stmpart]): Heuinfo = throw new Typeerror(List("Cntexheuinfo.setReuseorgparts " + "undefined"))
  override def setReusestruct(x:Treestruct): Heuinfo = throw new Typeerror(List("Cntexheuinfo.setReusestruct " + "undefined"))
  override def setReusename(x:String): Heuinfo = throw new Typeerror(List("Cntexheuinfo.setReusename " + "undefined"))
  override def setReusetree(x:Tree): Heuinfo = throw new Typeerror(List("Cntexheuinfo.setReusetree " + "undefined"))
  override def setReuseorgstruct(x:Treestruct): Heuinfo = throw new Typeerror(List("Cntexheuinfo.setReuseorgstruct " + "undefined"))
  override def setReuseinfos (x:List[Goalinfo]): Heuinfo = throw new Typeerror(List("Cntexheuinfo.setReuseinfos " + "undefined"))
  override def setReusehist(x:List[Reuseinfo]): Heuinfo = throw new Typeerror(List("Cntexheuinfo.setReusehist " + "undefined")) 
  /**
   * The predicate-reuse setters for the whole tree and the used lemmata behave the same way: they
   * throw instead of returning an updated Heuinfo.
   */
  override def setPredreuseheuinfo_wholetree(x:Tree): Heuinfo = throw new Typeerror(List("Cntexheuinfo.setPredreuseheuinfo_wholetree " + "undefined"))
  override def setPredreuseheuinfo_usedlemmata(x:List[Pair[Goaltypeinfo,Analogy]]): Heuinfo = throw new Typeerror(List("Cntexheuinfo.setPredreuseheuinfo_usedlemmata " + "undefined"))
  /**
   * The replay setters from here to the end also throw rather than copy the case class, so replay
   * settings can't be stored here.
   */
  override def setReplayoptions(x:Options): Heuinfo = throw new Typeerror(List("Cntexheuinfo.setReplayoptions " + "undefined"))
  override def setReplayoldheuristics(x:List[Tuple3[String,Devinfo=>Devinfo,(Seq, Goalinfo, Devinfo) => Devinfo]]): Heuinfo = throw new Typeerror(List("Cntexheuinfo.setReplayoldheuristics " + "undefined"))
  override def setReplayquotient(x:Int): Heuinfo = throw new Typeerror(List("Cntexheuinfo.setReplayquotient " + "undefined"))
  override def setReplaydone(x:List[String]): Heuinfo = throw new Typeerror(List("Cntexheuinfo.setReplaydone " + "undefined"))
  override def setReplayinfos(x:List[Replayinfo]): Heuinfo = throw new Typeerror(List("Cntexheuinfo.setReplayinfos " + "undefined"))
  override def setReplaysimpstuff(x:Datasimpstuff): Heuinfo = throw new Typeerror(List("Cntexheuinfo.setReplaysimpstuff " + "undefined"))
  /**
   * Like the other replay setters, it takes the user function list only to match the Heuinfo
   * signature, ignores it and never returns.
   */
  override def setReplayuserfuns(x:List[(String,Rulearg,Seq,Goalinfo,Tree,Goalinfo,Devinfo,List[Anyrule],Options)=>(String,Rulearg,String)]): Heuinfo = throw new Typeerror(List("Cntexheuinfo.setReplayuserfuns " + "undefined"))
}
