/*
 * Extends a list of PatMatch bindings by one binding of a metavariable to an Fl, Vl, Prog, Vdl or
 * Expr object. Each adder looks for an entry of the same kind and metavariable. With none, it
 * prepends a new entry. With an equal object, it returns the list unchanged. With a different
 * object, it calls fail(). Callers pass the returned list to the next call, so each metavariable
 * keeps one binding.
 */
package kiv.mvmatch

import kiv.expr.{Expr, Fl, Flmv, Vl, Vlmv}
import kiv.prog.{Prog, Vdl, Vdlmv}
import kiv.util.basicfuns._
import kiv.simplifier.globalsimpopts._

 

object mv{

    /**
     * For example, with matcher List(PatFlmatch(m, a)), adding (m, a) returns matcher, adding (m,
     * b) where b != a calls fail(), and adding (n, b) returns PatFlmatch(n, b) :: matcher.
     */
    def add_flmatch_to_patmatch(matcher : List[PatMatch], mv : Flmv, obj : Fl) : List[PatMatch]= {
      val res =  matcher find (patmatch => patmatch.flmatchp && patmatch.flmatchmv == mv)
      if (res.isEmpty) PatFlmatch(mv, obj)::matcher
      else if (res.get.flmatchfl!=obj) fail()
      else matcher
    }

    def add_vlmatch_to_patmatch(matcher : List[PatMatch], mv : Vlmv, obj : Vl) : List[PatMatch]= {
      val res =  matcher find (patmatch => patmatch.vlmatchp && patmatch.vlmatchmv == mv)
      if (res.isEmpty) PatVlmatch(mv, obj)::matcher
      else if (res.get.vlmatchvl!=obj) fail()
      else matcher
    }
    
    def add_progmatch_to_patmatch(matcher : List[PatMatch], mv : PatProg, obj : Prog) : List[PatMatch]= {
      val res =  matcher find (patmatch => patmatch.progmatchp && patmatch.progmatchmv == mv)
      if (res.isEmpty) PatProgmatch(mv, obj)::matcher
      else if (res.get.progmatchprog!=obj) fail()
      else matcher
    }

    def add_vdlmatch_to_patmatch(matcher : List[PatMatch], mv : Vdlmv, obj : Vdl) : List[PatMatch]= {
      val res =  matcher find (patmatch => patmatch.vdlmatchp && patmatch.vdlmatchmv == mv)
      if (res.isEmpty) PatVdlmatch(mv, obj)::matcher
      else if (res.get.vdlmatchvdl!=obj) fail()
      else matcher
    }

    // associativity and commutativity are global options; with none set, plain equality is used

    def add_exprmatch_to_patmatch(matcher : List[PatMatch], mv : PatExpr, obj : Expr) : List[PatMatch] =
    { val res =  matcher find (patmatch => patmatch.exprmatchp && patmatch.exprmatchmv == mv)
      // When either global option list is non-empty, a repeated binding is compared with
      // eql_mod_ac instead of !=.
      if (res.isEmpty) PatExprmatch(mv, obj)::matcher
      else if (if (globalassocfcts().isEmpty && globalcommfcts().isEmpty) res.get.exprmatchexpr!=obj else 
	       !res.get.exprmatchexpr.eql_mod_ac(obj)) fail()
      else matcher
    }

}
