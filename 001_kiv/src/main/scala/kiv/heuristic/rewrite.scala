package kiv.heuristic

import kiv.expr.Expr
import kiv.instantiation.Substlist
import kiv.kivstate.Devinfo
import kiv.lemmabase.Instlemmabase
import kiv.lemmabase.Lemmabase
import kiv.lemmabase.Lemmainfo
import kiv.lemmabase.Speclemmabases
import kiv.rule.X0lemmaarg
import kiv.printer.prettyprint._
import kiv.project.Unitname
import kiv.proof.Goalinfo
import kiv.proof.Seq
import kiv.rule.Oktestres
import kiv.rule.Rulearg
import kiv.simplifier.Csimprule
import kiv.util.basicfuns
import kiv.util.primitive

object rewrite {

	def is_strong_rewrite_seq (lem : Lemmainfo, actspecp : Boolean) : Boolean = {
		// Only axioms whose sequent has an empty antecedent and exactly one succedent formula can
		// qualify.
		if (!lem.is_axiom || !lem.lemmagoal.seqgoalp || !lem.thelemma.ant.fmalist1.isEmpty || lem.thelemma.suc.fmalist1.length != 1) return false
		val phi = lem.thelemma.suc.fmalist1.head
		lem.thelemma.variables
		if (phi.impp) {
			//Implication with an equivalence as conclusion
			//Sufficient condition:
			//-all free variables of the formula occur in the left side of the equivalence
			//-the premisse is no weak subterm of the conclusion
			//-the conclusion contains no inner quantifier
			val phi1 = phi.fma1
			val phi2 = phi.fma2
			// Requiring every free variable in the left side means matching that side binds the
			// whole lemma, so no variables stay unbound.
			if(phi2.equivp && primitive.subsetp(phi.free,phi2.fma1.free) && (!phi1.weak_subtermp(phi2)) && phi2.is_no_inner_quantifier_fma)
				return true
			else
			//Implication with an equation as conclusion
			//Sufficient condition:
			//-all free variables of the formula occur in the left side l
			//-l is no weak subterm of the right side r
				if(phi2.eqp && primitive.subsetp(phi.free,phi2.term1.variables_expr) && !phi2.term1.weak_subtermp(phi2.term2))
					return true
				else
					return false
		}
		else {
			//Equivalence or equation
			//Sufficient condition:
			//-all free variables of the formula occur in the left side
			//-the left side is no weak subterm of the right side
			//-the right side of an equivalence contains no inner quantifier
			//-for a simp rule the right side of an equivalence is a conjunction or a disjunction
			//-an equation is no simp rule
			val simprulep = if(actspecp) lem.is_localsimprule else lem.is_simprule
			// For the current specification the local simp-rule flag decides; for instantiated
			// bases the global one does.
			if(phi.equivp && primitive.subsetp(phi.free,phi.fma1.free) && (!simprulep || phi.fma2.conp || phi.fma2.disp) && !phi.fma1.weak_subtermp(phi.fma2) && phi.fma2.is_no_inner_quantifier_fma)
				return true
			else
				if(phi.eqp && primitive.subsetp(phi.free,phi.term1.variables_expr) && !simprulep && !phi.term1.weak_subtermp(phi.term2))
					return true
				else
					return false
		}
	}

	def strong_rewrite_rules_from_base (unit_name : Unitname, base : Lemmabase) : List[Rulearg] =
		primitive.mapremove((x : Lemmainfo) =>
				if (is_strong_rewrite_seq (x, true))
					X0lemmaarg (unit_name.theuname, "", x.lemmaname, x.thelemma.ant,
							x.thelemma.suc, Substlist(Nil,Nil),false, true, true,false,true,Nil,Nil)
				else basicfuns.fail,
				base.theseqlemmas)

	//	Generates a list of rewrite-rules from axioms installed over the lemma-bases

	def strong_rewrite_rules_from_baselist(specbase : Speclemmabases) : List[Rulearg] =
		primitive.mapcan((ainstlbbase : Instlemmabase) =>
				primitive.mapremove((x : Lemmainfo) =>
						if(is_strong_rewrite_seq(x,false))
							X0lemmaarg (specbase.speclemmabasespec,ainstlbbase.instlbname, x.lemmaname, x.thelemma.ant,
								x.thelemma.suc, Substlist(Nil,Nil), false, true, false, false, true, Nil, Nil)
						else basicfuns.fail,
						ainstlbbase.instlbbase.theseqlemmas),
				specbase.speclemmabasebases)

	//		Initialize the heuristic info for rewriting

	def init_h_rewrite(devinfo : Devinfo) : Devinfo = {
		val sysinfo = devinfo.devinfosysinfo
		val base = devinfo.devinfobase
		val unit_name = devinfo.devinfounitname
		// If the rewrite info already exists, sysinfo is kept unchanged and the rule lists are not
		// recomputed.
		val newsysinfo = basicfuns.orl(
		{
			//fails if there is no rewrite info yet
			sysinfo.get_heuristic_info("rewrite")
			sysinfo
		},
		{
			var specbases = sysinfo.sysdatas.speclemmabases
			var LocRW = strong_rewrite_rules_from_base (unit_name, base)
			var SubRW = primitive.mapcan(strong_rewrite_rules_from_baselist,specbases)
			sysinfo.set_heuristic_info ("rewrite", new Rewriteheuinfo(LocRW,SubRW))
		})
		devinfo.set_devinfosysinfo(newsysinfo)
	}

	//		Generate the substitutions for using the rewrite lemma arg on seq

	def mk_rewrite_subst[A](seq : Seq, goalinfo : A, arg : Rulearg , afcts : List[(Expr,Csimprule)] , cfcts : List[(Expr,Csimprule)]) : List [(Rulearg, List[Substlist])]= {
		// Only the first succedent formula is used; strong rewrite lemmas have exactly one.
		val phi = arg.xlemmaargsuc.fmalist1.head
		val lemmaname = arg.xlemmaargname
		val all_free_in_g = seq.free
		val fvlem = phi.free

		val sulists =
			if(phi.equivp || (phi.impp && phi.fma2.equivp)) {
				val atphi = if(phi.equivp) phi.fma1 else phi.fma2.fma1
				val substphi = if(phi.equivp) phi.fma2 else phi.fma2.fma2
				val ats_ant = seq.ant.fmalist1
				val ats_suc = seq.suc.fmalist1
				// Lemma variables missing from the matched side could not be instantiated, so this
				// is reported as an error.
				val rv_atphi = primitive.detdifference(fvlem,atphi.variables_expr)
				if(!rv_atphi.isEmpty)
					basicfuns.print_error_fail(lformat("restvars not empty in 'mk-rewrite-subst'"))
				val substphiclauses = substphi.fma_to_clauses;
				{
					// Antecedent matches are allowed only if every clause literal is bxpp, an
					// exists over bxpp, or a negated all over bxpp.
					if(substphiclauses.exists(li => li.exists(phi => !((phi.exp && phi.fma.bxpp) || (phi.negp && phi.fma.allp && phi.fma.fma.bxpp) || phi.bxpp))))
						Nil
					else
						primitive.mapremove((at_ant : Expr) => at_ant.acmatch_expr(atphi,afcts,cfcts)._1,ats_ant)
				} ::: {
					// The succedent uses the dual test: all over bxpp, or a negated exists over
					// bxpp.
					if(substphiclauses.exists(li => li.exists(phi => !((phi.allp && phi.fma.bxpp) || (phi.negp && phi.fma.exp && phi.fma.fma.bxpp) || phi.bxpp))))
						Nil
					else
						primitive.mapremove((at_suc : Expr) => at_suc.acmatch_expr(atphi,afcts,cfcts)._1,ats_suc)
				}
			}
			else {
				val t1 = if(phi.eqp) phi.term1 else phi.fma2.term1
				val t2 = if(phi.eqp) phi.term2 else phi.fma2.term2
				val v_t1 = t1.variables_expr
				val v_t2 = t2.variables_expr
				val ts_seq = seq.terms_of_seq(false)
				val rv_t1 = primitive.detdifference(fvlem,v_t1)
				if(!rv_t1.isEmpty)
					basicfuns.print_error_fail(lformat("restvars not empty in 'mk-rewrite-subst'"))
				// A right side with variables absent from the left could not be instantiated by
				// the match, so such equations yield nothing.
				if(primitive.subsetp(v_t2,v_t1))
					primitive.mapremove((t_seq : Expr) => t_seq.acmatch_expr(t1,afcts,cfcts)._1,ts_seq)
				else
					Nil
			}

		// Returns Nil or exactly one pair, so mapcan over the rules skips rules without any match.
		if(sulists.isEmpty) Nil
		else List((arg,sulists.map(pa => Substlist(pa._1,pa._2))))
	}

	//Drops the substitutions already used with the same lemma; fails if none remain

	def remove_already_used_subst(pa : (Rulearg,List[Substlist]) , usedrws : List[Rulearg]) : (Rulearg,List[Substlist]) = {
		var rw_lem = pa._1
		val lem_name = rw_lem.xlemmaargname
		val used_suli = primitive.mapremove((rwarg : Rulearg) => if(lem_name == rwarg.xlemmaargname) rwarg.xlemmaargsulist else basicfuns.fail , usedrws)
		// Substitutions already applied with a lemma of the same name are dropped, so each
		// instance is used only once per goal.
		val newsuli = pa._2.filterNot(used_suli.contains(_))
		if(newsuli.isEmpty)
			basicfuns.fail
		else
			(rw_lem,newsuli)
	}

	def h_rewrite(seq : Seq , goalinfo : Goalinfo , devinfo : Devinfo) : Devinfo = {
		var sysinfo = devinfo.devinfosysinfo
		var rwinfo = basicfuns.orl(sysinfo.get_heuristic_info("rewrite"),basicfuns.print_error_anyfail(lformat("no rewrite Heuinfo in h-rewrite")))
		var rwginfo = basicfuns.orl(goalinfo.get_goal_heuristic_info("rewrite"),Lrewriteinfo(Nil,Nil))
		var locrws = rwinfo.localrewriterules
		var specrws = rwinfo.specrewriterules
		var simpstuff = sysinfo.sysdatas.datasimp
		var afcts = simpstuff.dsimplist.assocfcts
		var cfcts = simpstuff.dsimplist.commfcts
		var loclems = primitive.mapcan(mk_rewrite_subst(seq,goalinfo,_: Rulearg,afcts,cfcts),locrws)
		var speclems = primitive.mapcan(mk_rewrite_subst(seq,goalinfo,_: Rulearg,afcts,cfcts),specrws)
		var good_locs = primitive.mapremove(remove_already_used_subst(_: (Rulearg,List[Substlist]),rwginfo.localused),loclems)
		var good_specs = primitive.mapremove(remove_already_used_subst(_: (Rulearg,List[Substlist]),rwginfo.specused),speclems)
		var arg = {
			// Local rules take priority over specification rules; the first remaining substitution
			// of the first rule is used.
			if(good_locs.isEmpty) {
				if(good_specs.isEmpty)
					basicfuns.fail
				else {
					var rw_arg = good_specs.head._1
					rw_arg.setXlemmaargsulist(good_specs.head._2.head)
				}
			}
			else {
				var rw_arg = good_locs.head._1
				rw_arg.setXlemmaargsulist(good_locs.head._2.head)
			}
		}
		var nrwginfo = {
			// The chosen argument goes into the used list that matches its origin, which the next
			// call then filters against.
			if(arg.xlemmaargcurrentp)
				Lrewriteinfo(arg::rwginfo.localused, rwginfo.specused)
			else
				Lrewriteinfo(rwginfo.localused, arg::rwginfo.specused)
		}
		heuristicswitch.heu_switch(Nil,true,true,"insert rewrite lemma",arg,Oktestres,
				"rewrite",seq,goalinfo.set_goal_heuristic_info("rewrite",nrwginfo),devinfo)
	}
}
