package kiv.proof

import kiv.basic.Typeerror
import kiv.util.KivType
import kiv.util.basicfuns.fail

/**
 * A proof tree: a sequent (an open premise) or a node with the conclusion, the subtrees and the
 * comment of the rule applied. Premises are the open sequents at the leaves, counted from 1
 * left to right.
 */
abstract class Tree extends KivType with kiv.gui.PTTree with kiv.latex.LatexTree with kiv.latex.LatexReuseTree {
  def seqp = false
  /** A proof tree carries no validation tree. */
  def valtree : kiv.gui.PTTree = null
  def concl : Seq
  def subtr : List[Tree]
  def premno : Int
  def comment : Comment = throw Typeerror(List(simpleClassName + ".comment undefined"))

  def prems : List[Seq] = subtr.flatMap(_.prems)

  /** Premise i (1-based); fails if there is none. */
  def prem(i : Int) : Seq = if (1 <= i && i <= premno) prems(i - 1) else fail()

  /** Replaces premise i by the tree, whose conclusion must be that premise. */
  def combine(i : Int, tree : Tree) : Tree

  /** Applies a refinement (a function from a sequent to a tree with that conclusion) to premise i. */
  def refine(i : Int, refinement : Seq => Tree) : Tree = combine(i, refinement(prem(i)))

  /** The path of subtree numbers (1-based) from the root to premise i. */
  def treepath_to_prem(i : Int) : Treepath = {
    def path(t : Tree, i : Int) : List[Int] =
      if (t.seqp) Nil
      else {
        val (sub, k, rest) = t.select_subtree(i)
        k :: path(sub, rest)
      }
    if (1 <= i && i <= premno) Treepath(path(this, i)) else fail()
  }

  /** True if the path leads to a node of the tree. */
  def check_treepath(path : Treepath) : Boolean =
    path.thetreepath.isEmpty ||
    (path.thetreepath.head >= 1 && path.thetreepath.head <= subtr.length &&
     subtr(path.thetreepath.head - 1).check_treepath(Treepath(path.thetreepath.tail)))

  /** The inner nodes (rule steps), in preorder; node n of the tree is the n-th of them (from 1). */
  def nodes : List[Tree] = if (seqp) Nil else this :: subtr.flatMap(_.nodes)
  def nodecount : Int = nodes.length
  def tree_node(n : Int) : Tree = if (1 <= n && n <= nodecount) nodes(n - 1) else fail()

  /** The simplifier rules its steps used, as their histories keep them, each once. */
  def used_simprules : List[kiv.simplifier.Csimprule] =
    nodes.filter(_.comment.cosicommentp).flatMap(t => kiv.lemmabase.beginproof.get_simpresused_proofextras(t.comment.comhist.histextras)).distinct

  /** The number of the steps the user chose. */
  def interactioncount : Int =
    nodes.count(t => t.comment.cosicommentp && t.comment.comhist.histheuname == goalinfofct.interactive_heu)

  /** The node number of the node the path leads to. */
  def convert_treepath(path : Treepath) : Int = {
    def conv(t : Tree, p : List[Int], n : Int) : Int =
      if (p.isEmpty) n
      else if (t.seqp || p.head < 1 || p.head > t.subtr.length) fail()
      else conv(t.subtr(p.head - 1), p.tail, n + 1 + t.subtr.take(p.head - 1).map(_.nodecount).sum)
    if (seqp) fail() else conv(this, path.thetreepath, 1)
  }

  /** The first step alone: the node with its subtrees cut to their conclusions. */
  def firststep : Tree = if (seqp) this else treeconstrs.mkvtree(concl, subtr.map(_.concl), comment)

  /**
   * Cuts the tree at the node the path leads to: the tree with that node cut to its conclusion,
   * the node's subtree and the number of premises left of it.
   */
  def divide_tree(path : List[Int]) : (Tree, (Tree, Int)) =
    if (path.isEmpty) (concl, (this, 0))
    else if (seqp || path.head < 1 || path.head > subtr.length) fail()
    else {
      val (rest, (sub, leftno)) = subtr(path.head - 1).divide_tree(path.tail)
      (treeconstrs.mkvtree(concl, subtr.updated(path.head - 1, rest), comment),
       (sub, leftno + subtr.take(path.head - 1).map(_.premno).sum))
    }

  def concl_2 : Seq = concl

  /** The subtrees and the number of premises after premise i is replaced by the tree. */
  protected def combine_subtr(i : Int, tree : Tree) : (List[Tree], Int) = {
    val (sub, k, j) = select_subtree(i)
    (subtr.updated(k - 1, sub.combine(j, tree)), premno - 1 + tree.premno)
  }

  /** The subtree holding premise i, its number and the premise's number within it. */
  protected def select_subtree(i : Int) : (Tree, Int, Int) = {
    def sel(subs : List[Tree], k : Int, i : Int) : (Tree, Int, Int) =
      if (subs.isEmpty) fail()
      else if (i <= subs.head.premno) (subs.head, k, i)
      else sel(subs.tail, k + 1, i - subs.head.premno)
    sel(subtr, 1, i)
  }
}

/** A node made by a rule: the conclusion, the subtrees, the comment and the number of premises. */
case class Vtree(override val concl : Seq, override val subtr : List[Tree], override val comment : Comment,
                 override val premno : Int) extends Tree {
  def combine(i : Int, tree : Tree) : Tree = {
    val (newsubtr, newpremno) = combine_subtr(i, tree)
    Vtree(concl, newsubtr, comment, newpremno)
  }

  /**
   * The tree with, as further premises, the lemmas of the base among the simplifier rules that
   * the rule (rulename) used, the infos of these lemma goals, and the used rules as the test
   * result the rule hands on. A used lemma whose proof depends on the current proof is an error.
   */
  def mk_lemma_tree_plus(usedrules : List[kiv.simplifier.Csimprule], rulename : String, base : kiv.lemmabase.Lemmabase,
                         sysinfo : kiv.kivstate.Systeminfo) : (Tree, List[Goalinfo], kiv.rule.Testresult) = {
    val lems = usedrules.filter(_.isrewritep).flatMap(r => base.theseqlemmas.find(_.thelemma == r.thecsimpseq))
    lems.foreach(l => kiv.util.basicfuns.orl(l.fail_if_lemma_not_good_for_current_proof(sysinfo, base),
      kiv.util.basicfuns.print_error_anyfail(kiv.printer.prettyprint.lformat("~A: lemma ~A leads to a cyclic proof dependency", rulename, l.lemmaname))))
    (treeconstrs.mkvtree(concl, subtr ::: lems.map(_.thelemma), comment), lems.map(l => Goalinfo.lemma_goalinfo(l.lemmaname)),
     kiv.rule.Extrasimplifierresult(usedrules, Nil))
  }
}

/** A node with the tree that validates its step. */
case class Ttree(override val concl : Seq, override val subtr : List[Tree], valttree : Tree, override val comment : Comment,
                 override val premno : Int) extends Tree {
  override def valtree : kiv.gui.PTTree = valttree
  def combine(i : Int, tree : Tree) : Tree = {
    val (newsubtr, newpremno) = combine_subtr(i, tree)
    Ttree(concl, newsubtr, valttree, comment, newpremno)
  }
}
case class Btree(override val concl : Seq, override val subtr : List[Tree], valbtree : Tree, override val comment : Comment,
                 override val premno : Int) extends Tree {
  override def valtree : kiv.gui.PTTree = valbtree
  def combine(i : Int, tree : Tree) : Tree = {
    val (newsubtr, newpremno) = combine_subtr(i, tree)
    Btree(concl, newsubtr, valbtree, comment, newpremno)
  }
}
