/*
 * Records metavariable bindings found during pattern matching, one function per kind of
 * metavariable (formula lists, variable lists, programs, declaration lists, expressions). Each
 * function looks up an existing binding of the same kind for the metavariable. If none is found,
 * it prepends a new binding. If one is found, the new object must agree with it, and the unchanged
 * list is returned.
 */
package kiv.mvmatch

import kiv.expr._
import kiv.prog._
import kiv.simplifier.globalsimpopts.{globalassocfcts, globalcommfcts}
import kiv.util.basicfuns.fail

object mv {

  def add_flmatch_to_patmatch(matcher : List[PatMatch], mv : Flmv, obj : List[Expr]) : List[PatMatch] = {
    // Only the first matching binding is checked, so going through these functions keeps at most
    // one binding per metavariable of each kind.
    val res = matcher.find((p) => p.flmatchp && p.flmatchmv == mv)
    if (res.isEmpty) {
      PatFlmatch(mv, obj) :: matcher
    } else {
      // A repeated metavariable must see the same list again; a differing list calls fail instead
      // of rebinding.
      if (res.get.flmatchfl != obj) fail
      matcher
    }};

  def add_vlmatch_to_patmatch(matcher : List[PatMatch], mv : Vlmv, obj : List[Xov]) : List[PatMatch] = {
    val res = matcher.find((p) => p.vlmatchp && p.vlmatchmv == mv)
    if (res.isEmpty) {
      PatVlmatch(mv, obj) :: matcher
    } else {
      if (res.get.vlmatchvl != obj) fail
      matcher
    }};

  def add_progmatch_to_patmatch(matcher : List[PatMatch], mv : PatProg, obj : Prog) : List[PatMatch] = {
    val res = matcher.find((p) => p.progmatchp && p.progmatchmv == mv)
    if (res.isEmpty) {
      PatProgmatch(mv, obj) :: matcher
    } else 
      {if (res.get.progmatchprog != obj) fail
      matcher}};

  def add_vdlmatch_to_patmatch(matcher : List[PatMatch], mv : Vdlmv, obj : List[Vdecl]) : List[PatMatch] = {
    val res = matcher.find((p) => p.vdlmatchp && p.vdlmatchmv == mv)
    if (res.isEmpty) {
      PatVdlmatch(mv, obj) :: matcher
    } else {
      if (res.get.vdlmatchvdl != obj) fail
      matcher
    }};

  // with associative or commutative functions set, expressions are compared modulo AC
  def add_exprmatch_to_patmatch(matcher : List[PatMatch], mv : PatExpr, obj : Expr) : List[PatMatch] = {
    val res = matcher.find((p) => p.exprmatchp && p.exprmatchmv == mv)
    if (res.isEmpty) {
      PatExprmatch(mv, obj) :: matcher
    } else
    // Plain equality suffices when no functions are declared associative or commutative;
    // otherwise, with + commutative, an earlier binding a+b is meant to accept b+a.
    if (if (globalassocfcts.isEmpty && globalcommfcts.isEmpty) res.get.exprmatchexpr == obj 
        else
        res.get.exprmatchexpr eql_mod_ac obj)
      matcher
    else fail};

};
