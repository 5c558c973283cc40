/*
 * Transforms the lemma bases stored for one specification under a morphism or mapping, and swaps
 * in a new base for that specification. Each transform maps every instance and then removes
 * duplicates, so instances that became equal collapse into the one with the shorter name. The
 * apply_ wrappers add error reporting around the ap_ versions.
 */
package kiv.lemmabase

import kiv.expr._
import kiv.util._
import kiv.printer.prettyprint
import kiv.basic._
import kiv.spec._

trait SpeclemmabasesFctSpeclemmabases { self: Speclemmabases =>

import InstlemmabaseList._
import SpeclemmabasesList._

  def ap_morphism(a_name: String, morph: Morphism, avars: List[Xov]): Speclemmabases =
    Speclemmabases(speclemmabasespec, speclemmabasejavasource,
      speclemmabasebases.map(_.apply_morphism(a_name, morph, avars)).pipe(
        slb => InstlemmabaseList.toInstlemmabaseList(slb).rmdups_instlbs()))

  def apply_morphism(a_name: String, morph: Morphism, avars: List[Xov]): Speclemmabases =
    try
    ap_morphism(a_name, morph, avars)
    catch {
      case e:Throwable =>
        // Stoperror is rethrown untouched, so a stop request is not reported as a load error; any
        // other throwable becomes a formatted error naming the instance, the error, the morphism
        // and these bases.
        if(e == Stoperror) throw e else
        basicfuns.print_error_anyfail(prettyprint.xformat("The following error occurred while trying to load ~%~\n                        the lemmabase instance for ~A:~2%~A~2%.The morphism:~2%~A~2%~\n                        The lemmabases are ~2%~A", a_name, e, morph, this))
    }

  def ap_mapping(a_name:String, mapp:Mapping, spvars:List[Xov], avars:List[Xov]):Speclemmabases =
    Speclemmabases(speclemmabasespec,speclemmabasejavasource,
      speclemmabasebases.map(_.apply_mapping(a_name,mapp,spvars,avars)).
        pipe(
          slb => InstlemmabaseList.toInstlemmabaseList(slb).rmdups_instlbs()))

  def apply_mapping(a_name:String, mapp:Mapping, spvars:List[Xov], avars:List[Xov]):Speclemmabases =
    try {
      ap_mapping(a_name, mapp, spvars, avars)
    }
    catch {
      case e:Throwable =>
        if(e == Stoperror) throw e else
        basicfuns.print_error_anyfail(prettyprint.xformat("The following error occurred while trying to load ~%~\n                        the lemmabase instance for ~A:~2%~A~2%.The mapping:~2%~A~2%~\n                        The lemmabases are ~2%~A", a_name, e, mapp, this))
    }

  // Only the record whose spec name matches spec_name is rebuilt, taking the new Java source and
  // rederiving every instance from base through its own history; all other records are returned as
  // they are.
  def subst_in_speclemmabase[A](spec_with_simprules:A, spec_name:String, base:Lemmabase,
                                jsource:Loadedjavasource):Speclemmabases =
    if(spec_name == speclemmabasespec)
      Speclemmabases(spec_name, jsource, speclemmabasebases.map(_.subst_in_instlemmabase(base)))
    else this
}
