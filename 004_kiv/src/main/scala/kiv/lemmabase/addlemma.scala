/*
 * Builds fresh lemma records for the lemma base from several sources: a sequent, a theorem, a
 * procedure declaration, a generator, or a (name, operation, comment) triple. It also offers
 * shortcuts that add lists of theorems under fixed prefixes. Each builder starts from
 * Lemmainfo.null_lemmainfo and chains setters on it. Proof and info file names are formed by
 * appending the suffixes from globalfiledirnames to the lemma name. Only create_new_linfo records
 * a creation history entry.
 */
package kiv.lemmabase

import kiv.proof.Seq
import kiv.lemmabase.lemmainfofct.lemma_history_string
import kiv.kivstate.Systeminfo
import kiv.spec.{Theorem, Cgen}
import kiv.expr.Op
import kiv.prog.Anydeclaration
import kiv.fileio.globalfiledirnames
import kiv.printer.prettyprint.lformat

object addlemma{
  def create_new_linfo(n : String, seq : Seq, lcom : String,
		       lemma_type : Lemmatype, simpfeatures: List[String], logp : Boolean) : Lemmainfo =
  {val prooffile = lformat("~A~A", n, globalfiledirnames.proof_string)
   val infofile = lformat("~A~A", n, globalfiledirnames.proof_info_string)
   // When logp is false the history stays empty rather than holding a "created" entry.
   val hist = if (logp)  List(("created", lemma_history_string())) else List()
   Lemmainfo.null_lemmainfo.setSimpfeatures(simpfeatures).setHistinfo(hist).setLemmacomment(lcom).
               setInfofilename(infofile).setProoffilename(prooffile).setLemmatype(lemma_type).
               setLemmaname(n).set_thelemma(seq)
  }

  /**
   * Copies the theorem's name, sequent and comment; its used-for list becomes the lemma's simp
   * features.
   */
  def create_new_theo_linfo(a_theo : Theorem, lemma_type : Lemmatype): Lemmainfo =
  {val the_name = a_theo.theoremname
   val the_seq = a_theo.theoremseq
   val the_comment = a_theo.theoremcomment
   val the_simpfeatures = a_theo.theoremusedfors
   val prooffile = lformat("~A~A", the_name,globalfiledirnames.proof_string)
   val infofile = lformat("~A~A", the_name, globalfiledirnames.proof_info_string)
   Lemmainfo.null_lemmainfo.setLemmacomment(the_comment).setInfofilename(infofile).     
   		setProoffilename(prooffile).setSimpfeatures(the_simpfeatures).setLemmaname(the_name).       
   		setLemmatype(lemma_type).set_thelemma(the_seq)
  }

  /**
   * Stores the procedure declaration through set_thedecllemma instead of a sequent, and sets no
   * simp features or history.
   */
  def create_new_decl_linfo(a_decl : Anydeclaration,
			    lem_type : Lemmatype) : Lemmainfo =
  {val the_name = a_decl.declname
   val the_procdecl = a_decl.declprocdecl
   val the_comment = a_decl.declcomment
   val prooffile = lformat("~A~A", the_name,globalfiledirnames.proof_string)
   val infofile = lformat("~A~A", the_name, globalfiledirnames.proof_info_string)
   Lemmainfo.null_lemmainfo.setLemmacomment(the_comment).setInfofilename(infofile).
   		setProoffilename(prooffile).setLemmatype(lem_type).set_thedecllemma(the_procdecl).setLemmaname(the_name)
  }

  def create_new_gen_linfo(a_cgen : Cgen ,
			    lem_type : Lemmatype) : Lemmainfo =
  {val the_name = a_cgen.genname
   val the_gen = a_cgen.gen
   val the_comment = a_cgen.gencomment
   val prooffile = lformat("~A~A", the_name,globalfiledirnames.proof_string)
   val infofile = lformat("~A~A", the_name, globalfiledirnames.proof_info_string)
   Lemmainfo.null_lemmainfo.setLemmacomment(the_comment).setInfofilename(infofile).
   		  setProoffilename(prooffile).setLemmatype(lem_type).set_thegenlemma(the_gen).setLemmaname(the_name)
  }

  /**
   * The triple is read positionally as (name, operation, comment).
   */
  def create_new_lprd_linfo( a_named_lprd : (String , Op , String),
			    lem_type : Lemmatype) : Lemmainfo =
  {val the_name = a_named_lprd._1
   val the_lprd = a_named_lprd._2
   val the_comment = a_named_lprd._3
   val prooffile = lformat("~A~A", the_name,globalfiledirnames.proof_string)
   val infofile = lformat("~A~A", the_name, globalfiledirnames.proof_info_string)
   Lemmainfo.null_lemmainfo.setLemmacomment(the_comment).setInfofilename(infofile).
   		  setProoffilename(prooffile).setLemmatype(lem_type).set_thenoethlemma(the_lprd).setLemmaname(the_name)
  }

  /**
   * The caller's prefix and the Axiomlemma type are passed on, so every theorem in the list enters
   * the base as an axiom.
   */
  def add_some_axioms(prefix : String,
		      th_axlist : List[Theorem],
		      base : Lemmabase,
		      sysinfo: Systeminfo) : Lemmabase = 
  base.add_some_theorems(prefix, th_axlist, Axiomlemma, true, sysinfo)
    
  /**
   * This and add_some_ft_vcs differ only in the prefix, "PO" or "ft-vc"; both add Obligationlemma
   * entries.
   */
  def add_some_obligations(th_obllist : List[Theorem], base : Lemmabase, sysinfo : Systeminfo) : Lemmabase = 
  base.add_some_theorems("PO" ,th_obllist, Obligationlemma, true, sysinfo)
    
  def add_some_ft_vcs(th_obllist : List[Theorem], base : Lemmabase, sysinfo : Systeminfo) : Lemmabase = 
  base.add_some_theorems("ft-vc" ,th_obllist, Obligationlemma, true, sysinfo)
    
  /**
   * Delegates to change.check_edit_theorem with true and an empty string, returning its list
   * unchanged.
   */
  def check_new_theorem(newtheorem : Theorem, otherlems : List[Lemmainfo], lemmabaseversion : Int) : List[String] = 
  change.check_edit_theorem(true, newtheorem, "", otherlems, lemmabaseversion)

}
