/*
 * Turns a parsed config (a list of lines, each a list of tokens) into an association list from
 * section keywords to their lines, reads options and other sections back out of it, and merges two
 * such lists. adjust_configs is the entry point: it calls get_config_block once per known keyword,
 * and get_config_block reshapes each block through adjust_config_block. The four known section
 * headers are "simplifier:", "options:", "heuristics:" and "configs:". Every section except
 * "simplifier:" is stored as a one-element list of joined lines, and the get_config_* readers and
 * config_union rely on that shape.
 */
package kiv.kivstate

import kiv.util._
import kiv.util.basicfuns.{print_info, orl}
import kiv.util.primitive.mk_append
import kiv.printer.prettyprint._

object configfct {

   def adjust_config_block(blo:List[List[String]]) : List[List[String]] =
  {
    val header = blo.head.head // must be in whitelist of get_config_block
    val rest1 = blo.head.tail // allow space between keyword and option,
    // e.g. ("simplifier:" "decision") or ("simplifier:")

    val blonew = if (!rest1.isEmpty) rest1::blo.tail else blo.tail

    if (header=="simplifier:") blonew // simplifier-options do not have newlines
    else List(blonew map (x => lformat("~{~A~^ ~}", x) ))
  }

   def get_config_block(key_word:String, any_blockp:Boolean, configs:List[List[String]]) :
                                                     List[List[String]] =
  // Extracts from a config
  //   - the block starting with key_word, if any_blockp is false
  //   - the leading block if it does not start with a known keyword, if any_blockp is true
  //     (used to report outdated or misspelled config blocks)
   {
     // pos is one plus the block's index, and 0 means no block. In any-block mode a known header
     // at the start means nothing to report.
     val pos = if (any_blockp)
        if (!configs.isEmpty && List("simplifier:","options:","heuristics:","configs:")
                                       .contains(configs.head.head)) 0
        else 1
      else (configs indexWhere(_.head == key_word)) + 1

    if ((0 == pos) || configs.isEmpty) Nil
	else {
      val li = configs.drop(pos-1) // start at next header
      // next_pos counts from li, so take(next_pos) keeps the header and every line before the next
      // header, e.g. [options:, a, heuristics:] gives next_pos 2 and keeps [options:, a].
      val next_pos = (li.tail indexWhere (x =>
                    List("simplifier:","options:","heuristics:","configs:").contains(x.head))) + 1

      val blo = if (0 == next_pos) li
                else li.take(next_pos) // end before next header
      if (any_blockp) blo
      else if (blo.isEmpty) Nil
      else adjust_config_block(blo)
	}
  }

   def adjust_configs(configs:List[List[String]]) : List[(String,List[List[String]])] = {
    val simp_config = get_config_block("simplifier:", false, configs)
    val opt_config = get_config_block("options:", false, configs)
    val heu_config = get_config_block("heuristics:", false, configs)
    val con_config = get_config_block("configs:", false, configs)

    // An empty key with any_blockp set picks up only leading lines that come before the first
    // known header.
    val bad_config = get_config_block("", true, configs)

    if (!bad_config.isEmpty)
        print_info("Warning: The following configs are unknown:",
                   lformat("~{~A~%~}Known configs are:~%  - simplifier:~%  - options~%  - heuristics:~%  - configs:~2%comments",
                            bad_config map ((x:List[String]) => lformat("~{~A ~}", x))))

    // Sections that are absent are dropped, and the rest keep the fixed order simplifier, options,
    // heuristics, configs.
    mk_append(
      List(
        if (simp_config.isEmpty) Nil
        else List(("simplifier:",simp_config)),

        if (opt_config.isEmpty) Nil
        else List(("options:",opt_config)),

        if (heu_config.isEmpty) Nil
        else List(("heuristics:",heu_config)),

        if (con_config.isEmpty) Nil
        else List(("configs:",con_config))
      )
    )
  }

  def get_config_configs[A](configs:List[(String,List[List[A]])]) : List[A] =
    orl(() => listfct.assocsnd("configs:",configs).head,() => Nil)

  def get_config_heus[A](configs:List[(String,List[List[A]])]) : List[A] =
    orl(() => listfct.assocsnd("heuristics:",configs).head,() => Nil)

  def get_config_opts[A](configs:List[(String,List[List[A]])]) : List[A] =
    orl(() => listfct.assocsnd("options:",configs).head,() => Nil)

  def get_config_simp[A](configs:List[(String,List[A])]) : List[A] =
    orl(() => listfct.assocsnd("simplifier:",configs),() => Nil)

  def options_from_configs(configs:List[(String,List[List[String]])]) : Options = {
    val opts = get_config_opts(configs)
    val old_options = Options.default_options
    // A boolean option becomes true only if some options line equals its name exactly, because
    // lines were joined into single strings. Non-boolean options keep their defaults.
    val new_options = new Options(old_options.theoptions map (x => 
      if (x.booloptionp) x.setThebooloption( opts.contains(x.booloptionname) ) else x))
    new_options
  }
  
   def config_union[A](configs1:List[(String,List[List[A]])], configs2:List[(String,List[List[A]])]) :
         List[(String,List[List[A]])] =
  {
    if(configs1.isEmpty) configs2 else
     {
       val configp = configs1.head._1

       // "simplifier:" is merged with union_to_entry, all other entries with set_assoc_f
       val configs2p = if(configp !="simplifier:")
         // Both lists are flattened and united back into a single element, which keeps the
         // one-element shape that the .head readers expect.
         listfct.set_assoc_f(configp,configs1.head._2,configs2,
            (x:List[List[A]],y:List[List[A]]) =>
              if (x.isEmpty) y
              else if (y.isEmpty) x
              else List(primitive.detunion(primitive.mk_append(x),
                                           primitive.mk_append(y)))
         )
       else listfct.union_to_entry(configp,configs1.head._2,configs2)
       config_union(configs1.tail,configs2p)
     }
    }
}
