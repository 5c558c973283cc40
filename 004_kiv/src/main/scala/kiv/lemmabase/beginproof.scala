/*
 * Helpers for pruning a proof. They find cycles in a graph given as adjacency pairs, and walk a
 * tree's subtrees alongside a flat list of goal infos to pull out lemma goals. They then check
 * those goals against the local lemma infos and collect concrete simplifier rules from proof
 * extras. The two goalstar folds share one convention: a sequent subtree consumes exactly one goal
 * info, and any other subtree consumes premno of them. The output of compute_lemma_name_goalstar,
 * together with the cycles, is what compute_local_lem_statusstar takes in.
 */
package kiv.lemmabase


import kiv.proof._
import kiv.simplifier.Csimprule
import kiv.util.basicfuns._
import kiv.util.listfct._
import kiv.util.primitive._



object beginproof {
  
  /* ------------------------------- Utility Functions -----------------------------------*/
  /* ----------------------------- for detect_all_cycles ---------------------------------*/
  
  def detect_all_cycles_from_node_h[A](path: List[A], graph: List[(A,List[A])]) : List[List[A]] = {
    // Gathers the successor lists recorded for the path's last node into one list.
    val sucstar = mk_append(assocsnds(path.last,graph))
    // A successor equal to the start node closes a cycle, which is recorded with the start
    // repeated at the end; for example, path [a,b] with b->a gives [a,b,a].
    val cycl = if (sucstar.contains(path.head)) path ++ List(path.head) else Nil
    // Dropping nodes already on the path keeps each extension simple, so the recursion ends on a
    // finite graph; only cycles through the start node are reported.
    val suc_cycl_removedstar = remove_elems(path,sucstar)
    val rec_res = FlatMap((x:A) => detect_all_cycles_from_node_h(path ++ List(x),graph))(suc_cycl_removedstar)
    // Cycles found deeper come first, and the cycle closed at this path comes last.
    val res = if (cycl != Nil) rec_res ++ List(cycl) else rec_res
    res
  }
  
  /**
   * For example, the graph a->b, b->a, b->c from a gives [[a,b,a]], because the path [a,b,c] has
   * no successors.
   */
  def detect_all_cycles_from_node[A](node: A, graph: List[(A,List[A])]) : List[List[A]] = {
    detect_all_cycles_from_node_h[A](List(node),graph)
  }
  
  /* ---------------------- for lemma_name_goalstar ------------------------------------------*/
  
  // a subtree that is no goal consumes the goalinfos of its premises
  def compute_lemma_name_goalstar(right_goalinfos: List[Goalinfo], subtreestar: List[Tree]) : List[(String,Lemmagoal)] = {
    // The fold state is (result so far, goal infos not yet consumed), so the infos must line up in
    // order with the subtrees, and head throws if they run out while a sequent subtree remains.
    val (res,_) = subtreestar.foldLeft((List[(String,Lemmagoal)](),right_goalinfos))((res,x) => 
					(if (x.seqp) 
        if (res._2.head.goaltype == Lemmagoaltype && !res._2.head.goaltypeinfo.prooflemmagoaltypeinfop) {
					  val lemmaname = res._2.head.goaltypeinfo.thelemmagtinfo
            val gti = res._2.head.goaltypeinfo	 
					  (res._1 ++ List((lemmaname, gti match {
					    case l:Lemmagoaltypeinfo => Seqgoal(x.asInstanceOf[Seq])
					    case l:Localsimptypeinfo => Seqgoal(x.asInstanceOf[Seq])
					    case l:Localsimptypeinfowithfeature => Seqgoal(x.asInstanceOf[Seq])
					    case l:Localforwardtypeinfo => Seqgoal(x.asInstanceOf[Seq])
					    
					    case l:Localdecltypeinfo => Declgoal(l.theuseddecl)					    				  
			        case l:Localgentypeinfo => Gengoal(l.theusedgen)
			        case l:Locallessprdtypeinfo => Noethgoal(l.theusedlessprd)	

			        case _ => throw print_error_anyfail("While pruning in compute_lemma_name_goalstar: Illegal goaltypeinfo")  					    
					  }  					    					    
              )),res._2.tail)
					    } else (res._1,res._2.tail)
       else (res._1,res._2.drop(x.premno))))
    res
  }
  
  /* ---------------------- for spec lemma goaltypeinfos -------------------------------------*/
  
  def compute_spec_lemma_goaltypeinfo_goalstar(right_goalinfos: List[Goalinfo], subtreestar: List[Tree]) : List[(Goaltypeinfo,Lemmagoal)] = {
    // Uses the same consumption scheme as compute_lemma_name_goalstar, but keeps every
    // Speclemmagoaltype info and fails unless it is a pl lemma goal type info.
    val (res,_) = subtreestar.foldLeft((List[(Goaltypeinfo,Lemmagoal)](),right_goalinfos))((res,x) => 
					(if (x.seqp) 
						if (res._2.head.goaltype==Speclemmagoaltype) {
							if (res._2.head.goaltypeinfo.pllemmagoaltypeinfop) (res._1 ++ List((res._2.head.goaltypeinfo,Seqgoal(x.asInstanceOf[Seq]))),res._2.tail)
              else throw print_error_anyfail("compute_spec_lemma_goaltypeinfo_goalstar: speclemmagoal that does not have pllemmagoaltypeinfo")
              } else (res._1,res._2.tail) 
       else (res._1,res._2.drop(x.premno))))
    res
  }
  
  /* ---------------------- for the status of local lemmas --------------------------------*/
  
  def compute_local_lem_statusstar(lemma_name_goalstar: List[(String,Lemmagoal)],
      local_lems: List[Lemmainfo], cycles_from_tree: List[List[String]] ) = {
    lemma_name_goalstar.map(x => {
      // A single pass splits the local lemma infos into those with this name and those with this
      // goal.
      val leminfos_byname_byseq = local_lems.foldLeft(List[Lemmainfo](), List[Lemmainfo]())((res,y) =>
        (res._1 ++ (if (y.lemmaname==x._1) List(y) else List[Lemmainfo]()),
         res._2 ++ (if (y.lemmagoal==x._2) List(y) else List[Lemmainfo]())))
      
      val lemmainfo_by_namestar = leminfos_byname_byseq._1
      val lemmainfo_by_seqstar = leminfos_byname_byseq._2
      // More than one match is an error, so a true flag means exactly one match.
      val lem_namep = 
        if (!lemmainfo_by_namestar.isEmpty) {
          if (1 != lemmainfo_by_namestar.length) throw print_error_anyfail("While pruning in compute_local_lem_statusstar:\n  more than one local-lemmainfo with the same name.") else true} 
        else false
      val lem_seqp = 
        if (!lemmainfo_by_seqstar.isEmpty) {
          if (1 != lemmainfo_by_seqstar.length) throw print_error_anyfail("While pruning in compute_local_lem_statusstar:\n  more than one local-lemmainfo with the same seq.") else true} 
        else false
      (
        x,
        lem_namep,
        lem_seqp,
        (lem_namep && lem_seqp && x._2 == lemmainfo_by_namestar(0).lemmagoal && x._1 == lemmainfo_by_seqstar(0).lemmaname),
        cycles_from_tree.filter(y => y.contains(x._1))
        
      )  	  
	  })
  }  
  
  /**
   * Concatenates the concrete simp rules of the extras that carry them; all other extras add
   * nothing.
   */
  def get_simpresused_proofextras(extras : List[Proofextra]) : List[Csimprule] =
    FlatMap ((xtr:Proofextra) => if (xtr.concretesimprulesp) xtr.theconcretesimprules else List ()) (extras)
}
