/*
 * Finds cycles in adjacency-list graphs, including the graph of lemma dependencies. Each search
 * runs graphfct.graph_detect_cycle_h and hands its (path, flag) result to give_cycle_res. That
 * method fails on a set flag and returns the path only when it shares a node with the start nodes.
 */
package kiv.lemmabase

import kiv.basic.Usererror
import kiv.graph.davinci
import kiv.util.{basicfuns, graphfct, primitive}
import kiv.printer.prettyprint

object detectcycle {

   def give_cycle_res[A,B,C](res : (List[A],Boolean), nodes : List[A], graph : List[(B,List[C])]) : List[A] =
     // A true flag from the search is turned into basicfuns.fail.
     if(res._2) basicfuns.fail
     else
       // A cycle that touches none of the start nodes already existed in the graph. The user is
       // asked whether to display the graph; declining throws a Usererror.
       if(primitive.detintersection(res._1,nodes).isEmpty) {
         val str = prettyprint.lformat("detect-cycle: the graph already contains the cycle ~A~%~\n" +
                                         "                                   (this shouldn't happen).", res._1);
         if(basicfuns.print_confirm(prettyprint.lformat("~A~2%Display the graph (~A nodes, ~A edges)?", str, graph.length,
                                                        davinci.edges(graph)))) ???
         else throw new Usererror(List(str))}
       else res._1

   def detect_any_cycle_from_nodes[A](nodes : List[A], graph : List[(A,List[A])]) : List[A] = {
     val res = graphfct.graph_detect_cycle_h[A](List(), nodes, graph, List());
     give_cycle_res(res, nodes, graph)
   }

   def detect_cycle[A](startnode : A, endnodes : List[A],
                       graph : List[(A,List[A])]) : List[A] =
     // A start node that is itself an end node counts as a one-node cycle, List(startnode),
     // without any search.
     if(endnodes.contains(startnode)) List(startnode)
     else give_cycle_res(graphfct.graph_detect_cycle_h[A](List(startnode),endnodes, graph, List()),
                         List(startnode), graph)

   def detect_any_circle_lemmas(detlems : List[Lemmainfo], lemmas : List[Lemmainfo]) : List[String] = {
     val detns   = detlems.map(_.lemmaname);
     // Lemmas that are not weakly valid get no outgoing edges, so their uses can never close a
     // cycle.
     val pais    = lemmas.map(x => (x.lemmaname, if(x.weakvalidp) x.usedlemmas else List()));
     detect_any_cycle_from_nodes(detns, pais)
   }
}
