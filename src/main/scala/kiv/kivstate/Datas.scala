package kiv.kivstate

import kiv.expr.{Expr, Type}
import kiv.fileio.Directory
import kiv.heuristic.Modulespecific
import kiv.java.{BaseDatas, Jktypedeclaration}
import kiv.lemmabase.{Lemmainfo, Speclemmabases}
import kiv.module.Module
import kiv.rule.Cutrule
import kiv.simplifier.Datasimpstuff
import kiv.spec.Spec
import kiv.util.KivType

/** What a unit is built on besides its specification: nothing, or the module it implements. */
abstract class Data extends KivType
case object Dataempty extends Data
case class Datamodule(themodule : Module) extends Data

/**
 * The data of the unit a proof works in: its specification (or module), the theorem bases and
 * declarations of the used specifications, the simplifier and cut rules, the patterns of the unit,
 * its directories and the locks of its lemmas in proved state, the Java classes and the parser
 * abbreviations.
 */
case class Datas(datadata : Data, dataspec : Spec, speclemmabases : List[Speclemmabases],
                 speclemmabasesdecls : List[Lemmainfo], datasimp : Datasimpstuff,
                 cutrulelist : List[(Type, List[Cutrule])], modulespecific : Modulespecific,
                 moduledirectory : Directory, proofdirectory : Directory, provedstatelocks : List[(String, List[List[kiv.project.Unitname]])],
                 datajavatypedecls : List[Jktypedeclaration], dataparserabbrevs : List[(Symbol, List[Expr])])
  extends KivType with BaseDatas {
  def setCutrulelist(rules : List[(Type, List[Cutrule])]) : Datas = copy(cutrulelist = rules)
  def setProvedstatelocks(locks : List[(String, List[List[kiv.project.Unitname]])]) : Datas = copy(provedstatelocks = locks)
  def setDatajavatypedecls(tds : List[Jktypedeclaration]) : Datas = copy(datajavatypedecls = tds)
  def setDataparserabbrevs(abbrevs : List[(Symbol, List[Expr])]) : Datas = copy(dataparserabbrevs = abbrevs)
}
