/*
 * Declares the command surface of the prover as one abstract trait in which every member is a
 * command method returning a KIVInterface, so a caller runs a sequence of commands by chaining
 * calls, each made on the value the previous call returned. The commands cover project and unit
 * management, proved and locked states, theorem bases, proofs, rule sets, heuristics, viewing and
 * export. Many come in families that share a prefix, where one member takes an explicit Unitname,
 * name list or Option argument and its siblings take none. The trait itself holds no state and
 * imposes no call order.
 */
package kiv.communication

import kiv.proof._
import kiv.proofreuse._
import kiv.expr._
import kiv.spec.Theorem
import kiv.project.Unitname
import kiv.heuristic.Heuinfo
import kiv.kivstate.Booloption
import kiv.command.Reusecompletecmdparam
import kiv.command.Beginproofcmdparam
import kiv.command.Applyrulecmdparam

/**
 * Every member is abstract, so an implementing class must define all of them; the KIVInterface
 * each returns is what the next chained command is invoked on.
 */
trait KIVInterface {
  def Save(): KIVInterface

  /**
   * The argument is optional, and when present it pairs one String with a list of Strings.
   */
  def Import(importSpec: Option[(String, List[String])]): KIVInterface

  def AddUnits(): KIVInterface

  /**
   * First of a family of four: this member names the unit through an Option[Unitname], while the
   * Specification, Module and Current variants after it take no argument at all.
   */
  def EnterProvedState(unit: Option[Unitname]): KIVInterface

  def EnterProvedStateSpecification(): KIVInterface

  def EnterProvedStateModule(): KIVInterface

  def EnterProvedStateCurrent(): KIVInterface

  /**
   * Same four-member shape as EnterProvedState, with the explicit Option[Unitname] form first and
   * three argument-free variants after it.
   */
  def EnterLockedState(unit: Option[Unitname]): KIVInterface

  def EnterLockedStateSpecification(): KIVInterface

  def EnterLockedStateModule(): KIVInterface

  def EnterLockedStateCurrent(): KIVInterface

  /**
   * Mirrors EnterProvedState; the matching LeaveLockedState family further down follows the same
   * pattern.
   */
  def LeaveProvedState(unit: Option[Unitname]): KIVInterface

  def LeaveProvedStateSpecification(): KIVInterface

  def LeaveProvedStateModule(): KIVInterface

  def LeaveProvedStateCurrent(): KIVInterface

  /**
   * Takes an optional Unitname, whereas WorkOnSpecification and WorkOnModule take nothing.
   */
  def WorkOnUnit(toWorkOn: Option[Unitname]): KIVInterface

  def WorkOnSpecification(): KIVInterface

  def WorkOnModule(): KIVInterface

  def PrintSpecification(): KIVInterface

  def PrintModule(): KIVInterface

  def LeaveLockedState(unit: Option[Unitname]): KIVInterface

  def LeaveLockedStateSpecification(): KIVInterface

  def LeaveLockedStateModule(): KIVInterface

  def LeaveLockedStateCurrent(): KIVInterface
  
  def checkLibraries(): KIVInterface

  def checkSpecifications(): KIVInterface

  def editProjectProperties(): KIVInterface

  def ExitKIV(): KIVInterface

  def latexPrintSpecifications(): KIVInterface

  def latexPrintModules(): KIVInterface

  def latexPrintShortLemmaInfos(): KIVInterface
  
  def latexPrintSymbolTable(): KIVInterface
  
  def viewProjectStatistics(): KIVInterface

  def viewStatistic(): KIVInterface

  def viewSpecifications(): KIVInterface

  def viewSpecification(): KIVInterface

  def viewSpecTheorems(): KIVInterface

  def viewModules(): KIVInterface

  def viewTheoremBases(): KIVInterface

  def viewProjectInfo(): KIVInterface

  def viewEverythingProved(): KIVInterface

  /**
   * Takes the new unit name as a plain String rather than a Unitname, unlike editUnit and the
   * other unit commands that follow.
   */
  def specificationCreate(unitName: String): KIVInterface

  def editUnit(unit: Unitname): KIVInterface

  def EditSpecification(): KIVInterface

  def EditThisSpecification(): KIVInterface

  def editModule(): KIVInterface

  /**
   * The unit to rename is required, but the new name is an Option, so a caller may pass None.
   */
  def renameUnit(unit: Unitname, newName: Option[String]): KIVInterface

  def renameSpecification(): KIVInterface

  def renameModule(): KIVInterface

  def renameEntireLibrary(): KIVInterface

  def renameLibrary(lib: Option[Unitname]): KIVInterface

  def DeleteUnit(unit: Unitname): KIVInterface

  def DeleteSpecification(): KIVInterface

  def DeleteModule(): KIVInterface

  def specificationPrint(unit: Unitname): KIVInterface

  def specificationAdd(): KIVInterface

  def moduleCreate(): KIVInterface

  def modulePrint(unit: Unitname): KIVInterface

  def moduleAdd(): KIVInterface

  def makeLibrary(): KIVInterface

  def unmakeLibrary(): KIVInterface

  def unlockProjectDir(): KIVInterface

  def CloseUnits(): KIVInterface

  /**
   * Opening identifies the unit by a String, while CloseUnit below takes a Unitname.
   */
  def OpenUnit(unit: String): KIVInterface

  def SaveUnit(): KIVInterface

  def CloseCurrentUnit(): KIVInterface

  def CloseUnit(unit: Unitname): KIVInterface

  def CloseProof(save: Boolean): KIVInterface

  def CloseThisUnit(): KIVInterface

  def LoadUnit(): KIVInterface

  def ReloadConfig(): KIVInterface

  def ReloadPatterns(): KIVInterface

  def LoadJavaFile(): KIVInterface

  def LoadJavaStaticChecks(): KIVInterface

  def UnlockTheorem(thname: String): KIVInterface

  def UnlockTheorems(): KIVInterface

  def UnlockProofdir(): KIVInterface

  def LoadNewTheorems(): KIVInterface

  def LoadTheorems(): KIVInterface

  def LoadChangedTheorems(): KIVInterface

  def EditSequentsFile(): KIVInterface

  def OverwriteSequentsFile(): KIVInterface

  /**
   * Takes an optional list of theorem names; DeleteTheorem below handles a single name given as a
   * String.
   */
  def DeleteTheorems(thnames: Option[List[String]]): KIVInterface

  def DeleteTheorem(thname: String): KIVInterface

  def CopyTheorem(toSpec: Option[String]): KIVInterface

  def AnalyzeTheorem(): KIVInterface

  def deleteProof(theoremName: String): KIVInterface

  def DeleteSomeProofs(): KIVInterface

  def BeginProof(theoremName: String): KIVInterface
  
  /**
   * Extended form of BeginProof with three Boolean replay flags passed by position; since all
   * share one type, a caller can swap them without a compile error, and the trait puts no
   * constraint on which combinations are passed.
   */
  def BeginProofExt(theoremName: String, shouldReplay: Boolean, noReplay: Boolean, fullReplay: Boolean): KIVInterface

  def BeginProofAsk(): KIVInterface

  /**
   * The parameter object is optional here but required in ProveSomeState; ReplaySomeProofs and
   * ReplaySomeState repeat that split.
   */
  def BeginSomeProofs(args: Option[Reusecompletecmdparam]): KIVInterface

  def ProveSomeState(arg: Reusecompletecmdparam): KIVInterface

  def ReproveSome(): KIVInterface

  def ReplaySomeProofs(args: Option[Reusecompletecmdparam]): KIVInterface

  def ReplaySomeState(arg: Reusecompletecmdparam): KIVInterface

  /**
   * One of three ways to continue a proof: an optional theorem name, an argument-free Ask variant,
   * or a full Beginproofcmdparam.
   */
  def ContinueProof(theoremName: Option[String]): KIVInterface

  def ContinueProofAsk(): KIVInterface

  def ContinueProofArg(arg: Beginproofcmdparam): KIVInterface

  def LoadProof(filename: Option[String]): KIVInterface

  def Reprove(arg: Option[String]): KIVInterface

  def ExportProof(filename: Option[String]): KIVInterface

  def showOptionsDialog(): KIVInterface

  def setOptions(options: List[Booloption]): KIVInterface

  def Backtrack(): KIVInterface

  /**
   * Simplifier and forward rules, each in global and Local form, make up eight members that all
   * take Option[List[String]]; cut and elimination rules further down instead take a plain
   * List[String] or nothing at all in their Ask variants.
   */
  def AddSimplifierRules(simpnames: Option[List[String]]): KIVInterface

  def DeleteSimplifierRules(simpnames: Option[List[String]]): KIVInterface

  def AddLocalSimplifierRules(simpnames: Option[List[String]]): KIVInterface

  def DeleteLocalSimplifierRules(simpnames: Option[List[String]]): KIVInterface

  def AddForwardRules(simpnames: Option[List[String]]): KIVInterface

  def DeleteForwardRules(simpnames: Option[List[String]]): KIVInterface

  def AddLocalForwardRules(simpnames: Option[List[String]]): KIVInterface

  def DeleteLocalForwardRules(simpnames: Option[List[String]]): KIVInterface

  def AddCutRulesAsk(): KIVInterface

  def DeleteCutRules(names: List[String]):KIVInterface

  def DeleteCutRulesAsk(): KIVInterface

  def AddLocalCutRules(names: List[String]):KIVInterface

  def AddLocalCutRulesAsk(): KIVInterface

  def DeleteLocalCutRules(names: List[String]):KIVInterface

  def DeleteLocalCutRulesAsk(): KIVInterface

  def AddEliminationRules(names: List[String]):KIVInterface

  def AddEliminationRulesAsk(): KIVInterface

  def DeleteEliminationRules(names: List[String]):KIVInterface

  def DeleteEliminationRulesAsk(): KIVInterface

  /**
   * A single Boolean switch, whereas SelectHeuristics takes an optional pair of an optional
   * Boolean and a list of names.
   */
  def EnableHeuristics(yes: Boolean):KIVInterface

  def SelectHeuristics(sel: Option[(Option[Boolean], List[String])]):KIVInterface

  def AddSpecheuinfo():KIVInterface

  def DeleteSpecheuinfo():KIVInterface

  def CheckSpecTheorems():KIVInterface

  def ReloadSpecTheorems():KIVInterface

  def renameTheorem(theorem : String, newTheoremName : String): KIVInterface

  def EditPatterns(): KIVInterface

  def EditFormulas(): KIVInterface

  def viewTheorembase(): KIVInterface

  def viewTheorem(thname: Option[String]): KIVInterface

  def viewProof(thname: Option[String]): KIVInterface

  def viewSimplifierRules(): KIVInterface

  def viewLocalSimplifierRules(): KIVInterface

  def viewForwardRules(): KIVInterface

  def viewLocalForwardRules(): KIVInterface

  def viewCutRules(): KIVInterface

  def viewLocalCutRules(): KIVInterface

  def viewEliminationRules(): KIVInterface

  def viewDependencyList(): KIVInterface

  def viewDependencyGraph(thname: Option[String]): KIVInterface

  def viewPatterns(): KIVInterface

  def viewConfigFile(): KIVInterface

  def viewHeuristicInfo(): KIVInterface

  def viewUsedSpecTheorems(): KIVInterface

  def viewUsedSimprules(): KIVInterface

  def viewProofinfo(thname: Option[String]): KIVInterface

  def viewSimprulesProof(): KIVInterface

  def viewExternProof(): KIVInterface

  def AddExternProof(): KIVInterface

  def viewProvedstateInfo(): KIVInterface

  def InstallUnit(unit: Unitname): KIVInterface

  def InstallSpecification(): KIVInterface

  def InstallModule(): KIVInterface

  def ViewUnit_2(unit: Unitname): KIVInterface

  def hideUnit(unit : Unitname): KIVInterface

  def ViewSignature(unit : Unitname): KIVInterface

  def EnrichSpecification(unit : Unitname): KIVInterface

  /**
   * Five positional Boolean flags of the same type; argument order must match the declaration,
   * since a swapped pair still compiles.
   */
  def ExportProjectHTML(export_spec: Boolean, export_mod: Boolean, export_proof: Boolean, open_browser: Boolean, css: Boolean): KIVInterface

  def RemoveExportedProjectHTML(): KIVInterface

  def ExportHTML(unit: Unitname, with_proofs: Boolean): KIVInterface

  def ViewUnitSignature(unit: Unitname): KIVInterface

  def CopySpecification(lib: Option[Unitname]): KIVInterface

  def UninstallUnit(unit: Unitname): KIVInterface

  def UninstallSpecification(): KIVInterface

  def UninstallModule(): KIVInterface

  def ReloadUnit(unit: Unitname): KIVInterface

  def ReloadSpecification(): KIVInterface

  def ReloadModule(): KIVInterface

  def ReloadonlythisUnit(unit: Unitname): KIVInterface

  def CreateSpecification(): KIVInterface

  def CreateModule(): KIVInterface

  def TransmitOpenUnits(): KIVInterface

  def TransmitCurrentUnits(): KIVInterface

  def TransmitHeuristicsState(): KIVInterface

  def ShowTheorembase(): KIVInterface

  def ShowUnitsummary(): KIVInterface

  def ShowTheoremPopup(theoremName: String): KIVInterface

  def ShowNewTheoremPopup(theoremName: String): KIVInterface

  /**
   * Pairs one selection String with the list of feature names.
   */
  def SetTheoremFeatures(feature_selection: String, features: List[String]): KIVInterface
  
  def checkTheoremWithKodkod(theoremName: String): KIVInterface

  def HideSimplifierRules(): KIVInterface

  /**
   * Takes a Boolean plus a list of Int positions.
   */
  def openGoalPopup(take_node_selection: Boolean, selection: List[Int]): KIVInterface

  def SwitchGoalMenu(): KIVInterface

  /**
   * The goal index is typed only as Int, so any range check belongs to the implementation.
   */
  def SwitchGoal(gindex: Int): KIVInterface

  def NextGoal(): KIVInterface

  def PreviousGoal(): KIVInterface

  def OpenGoals(): KIVInterface

  def ShowGoalinfo(): KIVInterface

  def GoalAgain(): KIVInterface

  def GoalAgainWithIndhyp(): KIVInterface

  /**
   * The counterexample is optional; inside it, a list of Expr is followed by two Any components
   * that the compiler does not type-check.
   */
  def Counterexample(counterex: Option[(List[Expr], Any, Any)]): KIVInterface

  def MakeCurrentLemma(): KIVInterface

  def ExportJavaSourceFiles(): KIVInterface
  
  def ExportPPJavaSource(): KIVInterface
  
  def PrintSpecificationXML(): KIVInterface

  def PrintSimplifierrules(): KIVInterface

  def ViewSpecheuinfo(): KIVInterface

  def ViewPatterns(): KIVInterface 

  def ViewConfigFile(): KIVInterface

  def AnalyzeBranch(): KIVInterface

  def LatexTheorems(): KIVInterface

  def LatexProofProtocol(): KIVInterface

  def LatexMegaStatistic(): KIVInterface

  def LatexUsedProperties(): KIVInterface

  def LatexSpecification(): KIVInterface

  def ShowCurrentTree(showAll: Boolean): KIVInterface

  def HtmlStatistics(): KIVInterface

  def HtmlSymbols(): KIVInterface

  def HtmlProofs(): KIVInterface

  def HtmlEverythingButproofs(): KIVInterface

  def DeleteHtml(): KIVInterface

  /**
   * Starts from an explicit sequent and a list of CosiCommand tasks; EndSubproof takes no
   * arguments.
   */
  def BeginSubproof(seq: Seq, tasks: List[CosiCommand]): KIVInterface

  def EndSubproof(): KIVInterface

  def AddFeature(): KIVInterface

  def DeleteFeature(): KIVInterface

  def MergeExternBase(): KIVInterface

  def UpdateProof(): KIVInterface

  def Continue(): KIVInterface
  
  def TreeContinue(arg: Int): KIVInterface

  def HideFormulas(): KIVInterface

  def EditDocDirectory(): KIVInterface

  def ViewFeatures(): KIVInterface

  def ViewParserAbbreviations(): KIVInterface

  def ViewSysinfo(): KIVInterface

  def LatexReplay(): KIVInterface

  def LoadParserAbbrevations(): KIVInterface

  def SaveParserAbbrevations(): KIVInterface

  def PrintSpecifications(): KIVInterface

  def PrintModules(): KIVInterface

  def PrintShortLemmainfos(): KIVInterface

  def PrintSymbolTable(): KIVInterface

  /**
   * Like the other tree commands below, it takes an Int index; here an optional Treepath is passed
   * with it.
   */
  def PruneTree(index : Int, uptonode: Option[Treepath]): KIVInterface

  /**
   * The toall flag travels together with the index.
   */
  def KeepTree(index: Int, toall: Boolean): KIVInterface

  def QuitTree(index : Int): KIVInterface

  def CollapseTree(index : Int): KIVInterface

  def SavePruneViewTree(index : Int): KIVInterface

  def MarkSimprules(index: Int): KIVInterface

  def ApplyVDInduction(gindex: Int): KIVInterface

  /**
   * This member and ReplayTree take an Int count named protocollines, while ReplayProof takes a
   * proof name String.
   */
  def InsertProofLemma(protocollines: Int): KIVInterface

  def ReplayTree(protocollines: Int): KIVInterface

  def ReplayProof(proofName: String): KIVInterface

  /**
   * The lemma details are optional and, when present, pair a Treepath with a String.
   */
  def MakeLemma(protocolline: Int, lemmaInfo: Option[(Treepath, String)]): KIVInterface

  /**
   * Two Int positions precede the comment text; both share one type, so their order must follow
   * the declaration.
   */
  def UpdateTreeComment(lineNodeToStartFrom: Int, lineToAddComment: Int, comment: String): KIVInterface

  def SendCurrentSigEntries(): KIVInterface

  def SendCurrentSpecText(): KIVInterface

  def FileSave(): KIVInterface

  def ApplyRule(ruleName: String):KIVInterface

  def ApplyRuleArg(arg : Applyrulecmdparam):KIVInterface

  def ApplyHotLemma(lemmalist: List[String]): KIVInterface

  def ViewSpecTheorem(thname: String, specname: String): KIVInterface

  def InsertLemma(lemmaname: String): KIVInterface

  def InitVerify(): KIVInterface

  def ExitVerify(): KIVInterface

  /**
   * Backtrace, VerifyInfo and EvalCounterExample share one signature: a list of Expr lists plus
   * the clicked Nodeinfo entries.
   */
  def Backtrace(box: List[List[Expr]], clicked: List[Nodeinfo]): KIVInterface

  def VerifyInfo(box: List[List[Expr]], clicked: List[Nodeinfo]): KIVInterface

  def EvalCounterExample(box: List[List[Expr]], clicked: List[Nodeinfo]): KIVInterface

  /**
   * Takes an optional pair of a name String and a Heuinfo.
   */
  def AddGlobalHeuinfo(heuinfo: Option[(String,Heuinfo)]): KIVInterface

  def CntexContinueInfo(): KIVInterface

	def AddTheoremUnit(make_spec: Unitname): KIVInterface

  def SwitchWindowsFlag(): KIVInterface
  
  // Takes Theorem values themselves rather than theorem names.
  def ChangeLemmas(selectedLemmas : List[Theorem]): KIVInterface

}
