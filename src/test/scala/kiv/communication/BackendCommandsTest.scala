package kiv.communication

import java.nio.file.{Files, Path}
import javax.swing.{JFrame, JScrollPane, JTabbedPane, SwingUtilities}

import org.junit.Test
import org.junit.Assert._

import kiv.command.Beginproofcmdparam
import kiv.communication.BackendDriver.cmd
import kiv.communication.SystemState.{Busy, Idle}
import kiv.project.Specname

/**
 * The commands of the theorem base, proofs, subproofs, rule lists and LaTeX on an open unit of a
 * copy of the test project, through the backend as kiv.Main starts it.
 */
class BackendCommandsTest {
  /** The events until the backend waits for the next command; an error shown is acknowledged. */
  private def answer(): List[Event] = TheEventQueue.take() match {
    case SystemStateEvent(Idle) => Nil
    case ev @ WriteErrorEvent(_) => TheCommandQueue.send(ErrorOkCommand()); ev :: answer()
    case ev => ev :: answer()
  }
  private def run(c: Command): List[Event] = { TheCommandQueue.send(c); answer() }
  private def stop(backend: Thread): Unit = BackendDriver.exit(backend)
  private def text(path: Path): String = new String(Files.readAllBytes(path), "UTF-8")

  /** Runs the body with the backend started in a copy of the test project, the unit elemq open with its theorem qf loaded. */
  private def onElemq(body: Path => Unit): Unit = {
    kiv.gui.dialog_fct.dlg_theorembases.clear()
    BackendDriver.inProject("/project") { dir =>
      val backend = kiv.Main.startBackend()
      try {
        assertEquals(Nil, answer().filterNot(_.isInstanceOf[WindowProjectEvent]))
        run(AddUnitsCommand())
        run(WorkOnUnitCommand(Some(Specname("elemq"))))
        run(LoadTheoremsCommand())
        body(dir)
      } finally stop(backend)
    }
  }

  @Test(timeout = 60000)
  def theoremFeaturesSetAndShown(): Unit = onElemq { dir =>
    assertEquals(List(SystemStateEvent(Busy), EnableTheorembaseSavebuttonEvent(true)), run(SetTheoremFeaturesCommand("qf", List("simp"))))
    // flags: proved state, simp, forward, cut, elim
    assertEquals(List(SystemStateEvent(Busy), ShowTheoremPopupEvent(dir.resolve("specs/elemq/sequents"), List(false, true, false, false, false))),
                 run(ShowTheoremPopupCommand("qf")))
    assertEquals(List(SystemStateEvent(Busy), WriteDisplayEvent("Local simp rules", "qf: q(f(a)) |- p(f(a))")),
                 run(ViewLocalSimplifierRulesCommand()))
    // a feature the theorem can't have is refused, the features stay
    assertEquals(Some("The command failed: qf: A `copied' theorem may have no other features."),
                 run(SetTheoremFeaturesCommand("qf", List("simp", "copied"))).collectFirst { case WriteStatusEvent(m) => m })
    assertEquals(ShowTheoremPopupEvent(dir.resolve("specs/elemq/sequents"), List(false, true, false, false, false)),
                 run(ShowTheoremPopupCommand("qf"))(1))
  }

  @Test(timeout = 60000)
  def localSimplifierRulesOfTheAxioms(): Unit = onElemq { _ =>
    // elem's axiom pf is "used for : s"
    run(WorkOnUnitCommand(Some(Specname("elem"))))
    assertEquals(List(SystemStateEvent(Busy), WriteDisplayEvent("Local simp rules", "pf: |- p(f(a))")),
                 run(ViewLocalSimplifierRulesCommand()))
  }

  @Test(timeout = 60000)
  def simplifierRulesOfTheUsedSpecification(): Unit = onElemq { _ =>
    assertEquals(List(SystemStateEvent(Busy), WriteDisplayEvent("simp rules", "1 simp rules from elem:\npf: |- p(f(a))")),
                 run(ViewSimplifierRulesCommand()))
  }

  @Test(timeout = 60000)
  def makeLemmaAndContinueWithItsProof(): Unit = onElemq { _ =>
    run(cmd(_.BeginProof("qf")))
    run(InsertLemmaCommand("qp"))
    // the commands the heuristic "make lemma + continue" queues: the third goal becomes the lemma qf-1, which closes it
    val made = run(MakeLemmaCommand(0, Some((kiv.proof.Treepath(List(3)), "qf-1"))))
    assertEquals(List(SystemStateEvent(Busy), NewRecentLemmaEvent("qf-1", "", ""), WriteStatusEvent("Specification elemq, proof of qf: apply lemma")), made.take(3))
    // the Theorems tab shows it at once
    assertTrue(made.exists { case e: BeginThmbaseEvent => e.addlemmas.exists(_.name == "qf-1"); case _ => false })
    // the lemmas qp and qf-1 are lemma goals, the rest of qf-1's step closed: qp's precondition is left
    assertEquals(List(SystemStateEvent(Busy), WriteDisplayEvent("Open goals", "2:  Open goal no. 2")), run(OpenGoalsCommand()))
    // saved, the base is shown (qf-1 was shown when made)
    assertEquals(List("qf"), run(FileSaveCommand()).collectFirst { case e: BeginThmbaseEvent => (e.addlemmas ++ e.updlemmas).map(_.name) }.get
                                       .filter(_.startsWith("qf")).sorted)
    assertTrue(run(BeginProofExtCommand("qf-1", false, true, false)).contains(BeginProofEvent))
    assertEquals(List(SystemStateEvent(Busy), WriteDisplayEvent("Open goals", "1:  Open goal no. 1")), run(OpenGoalsCommand()))
  }

  @Test(timeout = 60000)
  def viewSpecTheoremAsksSpecificationAndTheorem(): Unit = onElemq { _ =>
    // Theorems -> View Spec Theorem: the used specification and its theorem chosen, the theorem shown and made a recent lemma
    TheCommandQueue.send(ViewSpecTheoremCommand("", ""))
    def choose(name: String): Unit = TheEventQueue.take() match {
      case InputOkEvent | SystemStateEvent(Busy) => choose(name)
      case ButtonlistEvent(buttons, _, _) => TheCommandQueue.send(AnswerCommand(OKAnswer(buttons.indexOf(name) + 1)))
      case ev => fail(ev.toString)
    }
    choose("elem")
    choose("pf")
    assertEquals(List(InputOkEvent, NewRecentLemmaEvent("pf", "elem", ""), WriteDisplayEvent("pf (elem)", "pf\n|- p(f(a))")), answer())
  }

  @Test(timeout = 60000)
  def applyHotLemmaAppliesTheFirstThatApplies(): Unit = onElemq { _ =>
    // Proof -> Apply Hot Lemma with the window's list: qf doesn't apply in its own proof, qp does
    run(cmd(_.BeginProof("qf")))
    assertEquals(List(SystemStateEvent(Busy), WriteStatusEvent("Specification elemq, proof of qf: apply lemma")), run(ApplyHotLemmaCommand(List("qf", "qp"))).take(2))
    assertEquals(List(SystemStateEvent(Busy), WriteStatusEvent("The command failed: The lemma qf does not apply.")), run(ApplyHotLemmaCommand(List("qf"))))
  }

  @Test(timeout = 60000)
  def treeCommentOfTheNodeRightClicked(): Unit = onElemq { _ =>
    // the window's "Comment ..." of a node sends the tree's id and the node's number, as painttree finds the node by them
    val tree = run(cmd(_.BeginProof("qf"))).collectFirst { case ProofTreeEvent(t) => t }.get
    run(UpdateTreeCommentCommand(tree.id, tree.nodelist.head.nodeno, "try pf"))
    assertEquals(List("try pf"), kiv.gui.painttree.find_treeinfo_bag(tree.id).get.support.poslist.map(_._3.comment))
    kiv.gui.painttree.delete_treeinfo(tree.id) // the shown tree would be closed by the next test's proof
  }

  @Test(timeout = 60000)
  def latexOfSpecificationAndProofProtocol(): Unit = onElemq { dir =>
    run(LatexSpecificationCommand())
    val spec = text(dir.resolve("specs/elemq/doc/elemq-spec.tex"))
    assertTrue(spec, spec.contains("\\begin{document}") && spec.contains("{\\bf predicates} q") && spec.contains("qp : q(a) \\Imp p(a)"))
    run(cmd(_.BeginProof("qf")))
    run(cmd(_.ApplyRule("simplifier")))
    run(LatexProofProtocolCommand())
    val protocol = text(dir.resolve("specs/elemq/doc/qf-protocol.tex"))
    assertTrue(protocol, protocol.contains("Applied {\\bf simplifier}") && protocol.contains("simplifier & 1 & 100.0 \\%") && protocol.contains("\\end{document}"))
  }

  @Test(timeout = 60000)
  def continueProofArgContinuesTheNamedProof(): Unit = onElemq { _ =>
    run(cmd(_.BeginProof("qf")))
    run(cmd(_.ApplyRule("simplifier")))
    run(SaveUnitCommand())
    BackendDriver.closeUnits()
    run(WorkOnUnitCommand(Some(Specname("elemq"))))
    // the saved proof, loaded: no goal is left
    run(ContinueProofArgCommand(Beginproofcmdparam("qf", true, false, false)))
    assertEquals(List(SystemStateEvent(Busy), WriteDisplayEvent("Open goals", "There is no open goal.")), run(OpenGoalsCommand()))
    // with the discard flag the proof begins anew at the theorem's goal
    BackendDriver.closeUnits()
    run(WorkOnUnitCommand(Some(Specname("elemq"))))
    run(ContinueProofArgCommand(Beginproofcmdparam("qf", true, true, false)))
    assertEquals(List(SystemStateEvent(Busy), WriteDisplayEvent("Open goals", "1:  Open goal no. 1")), run(OpenGoalsCommand()))
  }

  /** In a copy of src/test/resources/natadd: zero-add by structural induction, the simplifier, Close Proof, then add-one. */
  @Test(timeout = 60000)
  def goalAfterEachStepAndCloseProof(): Unit = BackendDriver.inProject("/natadd") { _ =>
    val backend = kiv.Main.startBackend()
    def goal(evs: List[Event]) = evs.collectFirst { case WriteGoalEvent(Left(g)) => kiv.printer.prettyprint.xpp(g.seq) }
    try {
      answer()
      run(AddUnitsCommand())
      run(WorkOnUnitCommand(Some(Specname("natadd"))))
      run(LoadTheoremsCommand())
      run(cmd(_.BeginProof("zero-add")))
      val n = kiv.signature.globalsig.current_sig_entries(Symbol("n")).collectFirst { case x: kiv.expr.Xov => x }.get
      // each step shows the current goal and the tree: the first premise, then (the simplifier closed it) the second
      val induction = run(cmd(_.ApplyRuleArg(kiv.command.Applyrulecmdparam(false, "structural induction", kiv.rule.Termarg(n), "", kiv.rule.Notestres))))
      assertEquals(Some("|- add(zero, zero) = zero"), goal(induction))
      assertTrue(induction.exists(_.isInstanceOf[ProofTreeEvent]))
      val second = goal(run(cmd(_.ApplyRule("simplifier"))))
      // n0 (n1 where a proof before, in the same run, made an n0 of another sort)
      val n0 = devinfo().devinfoseq.suc.head.free.head
      assertEquals(Some("add(zero, n0) = n0 |- add(zero, succ(n0)) = succ(n0)".replace("n0", n0.xovsym.name)), second)
      assertEquals(List(SystemStateEvent(Busy), WriteDisplayEvent("Open goals", "1:  Open goal no. 1")), run(OpenGoalsCommand()))
      // the tree grows a level (all its nodes move): the window is sent the whole tree, each node once, the root kept
      val grown = run(cmd(_.ApplyRuleArg(kiv.command.Applyrulecmdparam(false, "structural induction", kiv.rule.Termarg(n0), "", kiv.rule.Notestres))))
        .collectFirst { case ProofTreeEvent(t) => t }.get
      assertTrue(grown.kind.isInstanceOf[TreeDataBegin])
      assertEquals(List(1, 2, 3, 4, 5), grown.nodelist.map(_.nodeno).sorted)
      // Goal -> Show Tree with the tree unchanged: the window opens the tree (its tab in front)
      assertEquals(List(SystemStateEvent(Busy), TreeOpenEvent(grown.id)), run(ShowCurrentTreeCommand(false)))
      // nat's axiom ax-1 (succ(m) = succ(m0) <-> m = m0) rewrites the equations of succ: the simplifier closes both goals
      run(cmd(_.ApplyRule("simplifier")))
      run(cmd(_.ApplyRule("simplifier")))
      assertEquals(List(SystemStateEvent(Busy), WriteDisplayEvent("Open goals", "There is no open goal.")), run(OpenGoalsCommand()))
      // the proof, saved with the base (shown), ends; another begins; the window's title names the unit, then the proof
      val closed = run(CloseProofCommand(true))
      assertEquals(Some(GUITheorem.Status.Proved), closed.collectFirst { case e: BeginThmbaseEvent =>
        (e.addlemmas ++ e.updlemmas).find(_.name == "zero-add").get.status })
      assertEquals(List("natadd"), closed.collect { case WindowUnitEvent(u, _) => u })
      val begun = run(cmd(_.BeginProof("add-one")))
      assertEquals(Some("|- add(m, succ(zero)) = succ(m)"), goal(begun))
      assertEquals(List(WindowStrategyEvent("add-one")), begun.collect { case e: WindowStrategyEvent => e })
    } finally stop(backend)
  }

  /** The window's Proof tree tab shows the proof's tree, and nothing after Close Proof; the unit summary shows in Output (where there is a display). */
  @Test(timeout = 60000)
  def treeTabEmptyAfterCloseProof(): Unit = {
    org.junit.Assume.assumeFalse(java.awt.GraphicsEnvironment.isHeadless)
    onElemq { _ =>
      var window: jkiv.gui.MainWindow = null
      SwingUtilities.invokeAndWait(() => window = new jkiv.gui.MainWindow(kiv.Main.menubar))
      val frame = java.awt.Frame.getFrames.filter(_.isVisible).last.asInstanceOf[JFrame]
      val tabs = frame.getContentPane.getComponent(0).asInstanceOf[JTabbedPane]
      val tab = tabs.getComponentAt(2).asInstanceOf[JScrollPane]
      def shown(evs: List[Event]): AnyRef = { SwingUtilities.invokeAndWait(() => evs.foreach(_.apply(window))); tab.getViewport.getView.asInstanceOf[jkiv.gui.TreePanel].data }
      try {
        // View -> Unit Summary brings Output to the front, over the Theorems tab that Load Theorems brought there
        shown(run(LoadTheoremsCommand()))
        assertEquals(1, tabs.getSelectedIndex)
        shown(run(ShowUnitsummaryCommand()))
        assertEquals(0, tabs.getSelectedIndex)
        assertNotNull(shown(run(cmd(_.BeginProof("qf")))))
        assertNull(shown(run(CloseProofCommand(false))))
      } finally frame.dispose()
    }
  }

  @Test(timeout = 60000)
  def goalCommandsWithNoProof(): Unit = onElemq { _ =>
    run(cmd(_.BeginProof("qf")))
    // the simplifier (elem's pf) closes the only goal: Apply Rule, asked or by name, and the Goal Popup say so
    run(ApplyRuleCommand("simplifier"))
    def failed(m: String) = List(SystemStateEvent(Busy), WriteStatusEvent("The command failed: " + m))
    assertEquals(failed("There is no current goal."), run(ApplyRuleCommand("")))
    assertEquals(failed("There is no current goal."), run(ApplyRuleCommand("simplifier")))
    assertEquals(failed("There is no open goal."), run(OpenGoalPopupCommand(false, Nil)))
    run(CloseProofCommand(false))
    val none = List(SystemStateEvent(Busy), WriteStatusEvent("The command failed: There is no proof under way."))
    assertEquals(none, run(OpenGoalsCommand()))
    assertEquals(none, run(NextGoalCommand()))
    assertEquals(none, run(ShowCurrentTreeCommand(false)))
    // Proof -> Close Proof answers so, without asking whether to save
    assertEquals(none, run(CloseProofAskCommand()))
    // Insert Lemma, Apply Hot Lemma and Counterexample too, before a lemma is asked for or tried, or a search begun
    assertEquals(none, run(InsertLemmaCommand("qp")))
    assertEquals(none, run(ApplyHotLemmaCommand(List("qp"))))
    assertEquals(none, run(CounterexampleCommand(None)))
  }

  /** The commands a heuristic queues run before the goal and the tree are shown, once, as they left the proof (the last one failed). */
  @Test(timeout = 60000)
  def queuedCommandsShowTheProofOnce(): Unit = onElemq { _ =>
    run(cmd(_.BeginProof("qf")))
    val evs = run(cmd { kiv => val dev = kiv.asInstanceOf[Backend].devinfo
      new Backend(dev.add_currentdevcommands(List(InsertLemmaCommand("qp"), NextGoalCommand(), ApplyRuleCommand("no such rule")))) })
    // the goal NextGoal made current and the tree, once, after the failed rule's message
    def shown(evs: List[Event]) = (evs.collect { case WriteGoalEvent(Left(g)) => g.seq }, evs.count(_.isInstanceOf[ProofTreeEvent]))
    assertEquals((List(devinfo().devinfoseq), 1), shown(evs))
    assertEquals(shown(evs), shown(evs.dropWhile(_ != WriteStatusEvent("The command failed."))))
  }

  /** Goal -> Counterexample on a goal that the search can neither split (elem is no generated sort) nor prove: it says so. */
  @Test(timeout = 60000)
  def counterexampleNeitherFoundNorProved(): Unit = onElemq { dir =>
    Files.write(dir.resolve("specs/elemq/sequents"), "  pa : |- p(a);\n".getBytes("UTF-8"), java.nio.file.StandardOpenOption.APPEND)
    run(LoadTheoremsCommand())
    run(cmd(_.BeginProof("pa")))
    assertEquals(List("Neither a counterexample nor a proof found for |- p(a)."),
                 run(CounterexampleCommand(None)).collect { case WriteDisplayEvent("Counterexample", text) => text })
  }

  @Test(timeout = 60000)
  def heuristicErrorKeepsTheProofBegun(): Unit = onElemq { _ =>
    // while the heuristics are on, one throws a type error: they end, the error shows, the proof is begun
    val broken: (kiv.proof.Seq, kiv.proof.Goalinfo, kiv.kivstate.Devinfo) => kiv.kivstate.Devinfo = (_, _, _) => throw kiv.basic.Typeerror(List("no type"))
    run(cmd { backend =>
      val dev = backend.asInstanceOf[Backend].devinfo
      new Backend(dev.set_devinfosysinfo(dev.devinfosysinfo.copy(currentheuristics = List(("broken", identity[kiv.kivstate.Devinfo], broken)),
                                                                  heuristicsoffp = false)))
    })
    assertTrue(run(cmd(_.BeginProof("qf"))).contains(WriteErrorEvent("no type")))
    assertEquals("qf", devinfo().devinfosysinfo.proofname)
  }

  /** Runs the body with the backend started in a copy of src/test/resources/natadd (on: of the project given), its units added. */
  private def onNatadd(body: Path => Unit): Unit = on("/natadd")(body)
  private def on(project: String)(body: Path => Unit): Unit = BackendDriver.inProject(project) { dir =>
    kiv.gui.dialog_fct.dlg_theorembases.clear()
    val backend = kiv.Main.startBackend()
    try { answer(); run(AddUnitsCommand()); body(dir) } finally stop(backend)
  }

  /** natboth, the union of natadd and nateven, which both enrich nat, installs. */
  @Test(timeout = 60000)
  def unionOfSpecificationsThatShareOne(): Unit = onNatadd { _ =>
    assertTrue(run(WorkOnUnitCommand(Some(Specname("natboth")))).contains(SwitchUnitEvent(Specname("natboth"))))
  }

  /** The partial selector pred of nat is in its signature: pred-succ parses; the LaTeX of nat is written. */
  @Test(timeout = 60000)
  def selectorInTheSignature(): Unit = onNatadd { dir =>
    run(WorkOnUnitCommand(Some(Specname("nat"))))
    assertTrue(run(SendCurrentSigEntriesCommand()).exists {
      case CurrentSigEntriesEvent(es) => es.contains(SigEntry("pred", "partial operation", "nat → nat", "")); case _ => false })
    assertTrue(run(LoadTheoremsCommand()).exists { case e: BeginThmbaseEvent => e.addlemmas.exists(_.name == "pred-succ"); case _ => false })
    assertTrue(run(LatexSpecificationCommand()).contains(WriteStatusEvent("Wrote " + dir.resolve("specs/nat/doc/nat-spec.tex") + ".")))
    assertTrue(text(dir.resolve("specs/nat/doc/nat-spec.tex")).contains("succ(pred"))
  }

  /** README's data specification with a size function, over README's nat (src/test/resources/readme), installs with its size axioms. */
  @Test(timeout = 60000)
  def sizeFunctionOverReadmesNat(): Unit = on("/readme") { _ =>
    val goals = run(WorkOnUnitCommand(Some(Specname("natlist")))).collectFirst { case e: BeginThmbaseEvent => e.addlemmas.map(_.goal) }
    assertTrue(goals.toString, goals.exists(g => g.contains("|- #(nl) = 0") && g.contains("|- #(cns(m0, x0)) = #(x0) +1")))
  }

  /** The simplifier proves hd-cns of natlist (chosen in Begin Proof's list) by the axiom of the selector hd that installing natlist states, and refutes cns-nl. */
  @Test(timeout = 60000)
  def simplifierProvesWhatASelectorGives(): Unit = onNatadd { _ =>
    run(WorkOnUnitCommand(Some(Specname("natlist"))))
    run(LoadTheoremsCommand())
    // Begin Proof offers the theorems that are sequents, not the unnamed generation principle
    TheCommandQueue.send(BeginProofAskCommand())
    val offered = Iterator.continually(TheEventQueue.take()).collectFirst { case ButtonlistEvent(bs, _, _) => bs }.get
    TheCommandQueue.send(AnswerCommand(OKAnswer(offered.indexOf("hd-cns") + 1)))
    answer()
    assertFalse(offered.toString, offered.contains(""))
    run(cmd(_.ApplyRule("simplifier")))
    assertEquals(List(SystemStateEvent(Busy), WriteDisplayEvent("Open goals", "There is no open goal.")), run(OpenGoalsCommand()))
    // the injectivity axiom of cns, a weak simplifier rule (ws), is listed with the unit's rules and proves cns-inj
    assertTrue(run(ViewLocalSimplifierRulesCommand()).exists {
      case WriteDisplayEvent("Local simp rules", rules) => rules.startsWith("ax-1: |- cns("); case _ => false })
    run(CloseProofCommand(false))
    run(cmd(_.BeginProof("cns-inj")))
    run(cmd(_.ApplyRule("simplifier")))
    assertEquals(List(SystemStateEvent(Busy), WriteDisplayEvent("Open goals", "There is no open goal.")), run(OpenGoalsCommand()))
    // natlist's axiom `not nl = cns(m0, x0)` makes cns-nl's `cns(m, x) = nl`, the other way round, false: the empty sequent stays
    run(CloseProofCommand(false))
    run(cmd(_.BeginProof("cns-nl")))
    run(cmd(_.ApplyRule("simplifier")))
    val seq = devinfo().devinfoseq
    assertEquals((Nil, Nil), (seq.ant, seq.suc))
  }

  /** The simplifier proves the injectivity of +1 on README's nat by the axioms that its "freely generated by" gives. */
  @Test(timeout = 60000)
  def simplifierProvesWhatAFreeGenerationGives(): Unit = on("/readme") { dir =>
    Files.write(dir.resolve("specs/nat/sequents"), "lemmas\n  post : n +1 = m +1 |- n = m;\n".getBytes)
    run(WorkOnUnitCommand(Some(Specname("nat"))))
    run(LoadTheoremsCommand())
    run(cmd(_.BeginProof("post")))
    run(cmd(_.ApplyRule("simplifier")))
    assertEquals(List(SystemStateEvent(Busy), WriteDisplayEvent("Open goals", "There is no open goal.")), run(OpenGoalsCommand()))
  }

  /** Theorem Popup -> Simplifier rule on ev-ss of nateven: the next simplifier step rewrites by it, with no reload. */
  @Test(timeout = 60000)
  def featureSetInThePopupUsedByTheNextSimplifierStep(): Unit = onNatadd { dir =>
    Files.write(dir.resolve("specs/nateven/sequents"),
                "lemmas\n  ev-ss : |- ev(succ(succ(n))) <-> ev(n);\n  ev-4 : |- ev(succ(succ(succ(succ(zero)))));\n".getBytes)
    run(WorkOnUnitCommand(Some(Specname("nateven"))))
    run(LoadTheoremsCommand())
    run(SetTheoremFeaturesCommand("ev-ss", List("simp")))
    run(cmd(_.BeginProof("ev-4")))
    run(cmd(_.ApplyRule("simplifier")))
    assertEquals("|- ev(zero)", kiv.printer.prettyprint.xpp(devinfo().devinfoseq))
  }

  /** The state of the backend. */
  private def devinfo(): kiv.kivstate.Devinfo = {
    var dev: kiv.kivstate.Devinfo = null
    run(cmd { kiv => dev = kiv.asInstanceOf[Backend].devinfo; kiv })
    dev
  }

  @Test(timeout = 60000)
  def goalPopupChoiceBecomesCurrent(): Unit = onElemq { _ =>
    run(cmd(_.BeginProof("qf")))
    run(InsertLemmaCommand("qp"))
    run(cmd(_.SwitchGoal(3)))
    // Goal -> Goal Popup: the open goals offered (not the lemma qp, goal 1), the window answers with the number of the entry chosen (1: goal 2)
    val menu = run(OpenGoalPopupCommand(false, Nil)).collectFirst { case GoalPopupMenuEvent(goals) => goals }.get
    assertEquals(List("2:", "3:"), menu.map(_.take(2)))
    TheCommandQueue.send(GoalPopupResult(Some(1)))
    answer()
    assertEquals(2, devinfo().devinfosysinfo.currentgoal)
  }

  @Test(timeout = 60000)
  def stopEndsRunningHeuristics(): Unit = onElemq { _ =>
    run(cmd(_.BeginProof("qf")))
    val tree = devinfo().devinfoctree
    // a heuristic that applies again and again (qp inserted); Control -> Stop is pressed while it runs
    val inserting: (kiv.proof.Seq, kiv.proof.Goalinfo, kiv.kivstate.Devinfo) => kiv.kivstate.Devinfo =
      (_, _, dev) => { val next = BackendbackendD.apply_lemma(List("qp"), dev); TheCommandQueue.interruptBackend(); next }
    run(cmd { backend =>
      val dev = backend.asInstanceOf[Backend].devinfo
      new Backend(kiv.heuristic.heuloop.run_heuristics(dev.set_devinfosysinfo(dev.devinfosysinfo.copy(
        currentheuristics = List(("insert qp", identity[kiv.kivstate.Devinfo], inserting)), heuristicsoffp = false))))
    })
    // the heuristics ended after the step they made, which stays
    val stopped = devinfo()
    assertFalse(tree == stopped.devinfoctree)
    assertEquals(3, stopped.devinfoseqinfo.length)
    // a command that throws an exception fails as a Kiverror does; the backend goes on with the state it had
    assertEquals(List(SystemStateEvent(Busy), WriteStatusEvent("The command failed: java.lang.IllegalStateException: no")),
                 run(cmd(_ => throw new IllegalStateException("no"))))
    assertSame(stopped, devinfo())
  }

  @Test(timeout = 120000)
  def javaHeuristicsProveTheBodyWhereThisMayBeNull(): Unit = BackendDriver.inProject("/project") { _ =>
    val backend = kiv.Main.startBackend()
    try {
      answer()
      run(AddUnitsCommand())
      run(WorkOnUnitCommand(Some(Specname("jclass"))))
      run(LoadJavaFileCommand())
      run(LoadTheoremsCommand())
      // the body of inc with this possibly null: the branches that throw close (a new reference is not null)
      run(cmd(_.BeginProof("inc-this")))
      run(cmd(_.SelectHeuristics(Some((Some(true), List("simple java stuff", "after simplify java stuff",
        "always doit java stuff", "java jump", "Java: new <exception>", "simplifier", "smt (500ms)"))))))
      assertEquals(Nil, devinfo().devinfoseqinfo)
    } finally {
      stop(backend)
      new java.io.File("ann-all-01.cus").delete()
    }
  }

  /** Runs the body with the backend started in a copy of src/test/resources/natadd, the unit natadd open with its theorems loaded. */
  private def onNataddOpen(body: Path => Unit): Unit = onNatadd { dir =>
    run(WorkOnUnitCommand(Some(Specname("natadd"))))
    run(LoadTheoremsCommand())
    body(dir)
  }

  /** The events of a command that asks for a theorem, the theorem chosen. */
  private def runChoosing(c: Command, name: String): List[Event] = {
    TheCommandQueue.send(c)
    def choose(): List[Event] = TheEventQueue.take() match {
      case ButtonlistEvent(buttons, _, _) => TheCommandQueue.send(AnswerCommand(OKAnswer(buttons.indexOf(name) + 1))); answer()
      case ev => ev :: choose()
    }
    choose()
  }

  @Test(timeout = 60000)
  def simplifierRulesTheProofUsed(): Unit = onNataddOpen { _ =>
    val used = WriteDisplayEvent("Simplifier rules used in add-one", "|- add(m, zero) = m\n|- add(m, succ(n)) = succ(add(m, n))")
    run(cmd(_.BeginProof("add-one")))
    run(cmd(_.ApplyRule("simplifier")))
    // Proof -> Simplifier Rules of the Proof: of the proof under way
    assertEquals(List(SystemStateEvent(Busy), used), run(ViewSimprulesProofCommand()))
    // a rule that carries its theorem's name (painttree's local rules) prints with it
    val named = kiv.simplifier.Csimpnamedseq("add-zero", devinfo().devinfoctree.used_simprules.head.thecsimpseq)
    assertEquals("add-zero: |- add(m, zero) = m", kiv.printer.prettyprint.xpp(named))
    // Theorems -> Used Simplifier Rules: of the saved proof, also when the unit is opened again
    run(CloseProofCommand(true))
    run(CloseUnitsCommand())
    run(WorkOnUnitCommand(Some(Specname("natadd"))))
    assertEquals(List(SystemStateEvent(Busy), InputOkEvent, used), runChoosing(ViewUsedSimprulesCommand(), "add-one"))
  }

  /**
   * Goal -> Counterexample: the subproof's queued commands select and run the search's heuristics; on wrong its constructor
   * cuts reach the empty sequent, shown once with the values they chose, on add-one it proves the goal; the proof is as it was.
   */
  @Test(timeout = 60000)
  def counterexampleSubproofRunsItsQueuedCommands(): Unit = onNataddOpen { dir =>
    Files.write(dir.resolve("specs/natadd/sequents"), "  wrong : |- add(m, n) = m;\n  addc : |- add(m, n) = add(n, succ(m));\n".getBytes("UTF-8"),
                java.nio.file.StandardOpenOption.APPEND)
    run(LoadTheoremsCommand())
    def search(theorem: String, shown: String, status: String): Unit = {
      run(cmd(_.BeginProof(theorem)))
      val tree = devinfo().devinfoctree
      val evs = run(CounterexampleCommand(None))
      assertEquals(List(SystemStateEvent(Busy), WindowSubproofEvent(theorem)), evs.take(2))
      assertTrue(evs.exists(_.isInstanceOf[ChangeHeuristicsEvent]))
      assertEquals(List(shown), evs.collect { case WriteDisplayEvent("Counterexample", text) => text })
      // the proof's own tree and goal are shown again
      assertEquals(List(WindowStrategyEvent(theorem), TreeOpenEvent(devinfo().devinfosysinfo.treewindow), WriteStatusEvent(status)), evs.takeRight(4).init)
      assertEquals(Some(tree.concl), evs.lastOption.collect { case WriteGoalEvent(Left(g)) => g.seq })
      assertSame(tree, devinfo().devinfoctree)
      run(CloseProofCommand(false))
    }
    search("wrong", "Counterexample found for |- add(m, n) = m:\n\n  m = zero\n  n = succ(zero)\n", "The subproof was not successful.")
    // the simplifier makes the goal a side goal first, which the constructor cuts split too
    search("addc", "Counterexample found for |- add(m, n) = add(n, succ(m)):\n\n  m = zero\n  n = zero\n", "The subproof was not successful.")
    search("add-one", "No counterexample found for |- add(m, succ(zero)) = succ(m).", "The subproof was successful.")
  }

  /**
   * Heuristics chosen in the dialog (Proof -> Heuristics ...) are on, also after Continue Proof (heuristics off); a proof
   * begun, also by BeginProofExt (which runs them), counts its steps from 0.
   */
  @Test(timeout = 60000)
  def heuristicsChosenAfterContinueProofHeuristicsOffRun(): Unit = onNataddOpen { _ =>
    run(ContinueProofArgCommand(Beginproofcmdparam("add-one", true, false, true)))
    TheCommandQueue.send(SelectHeuristicsCommand(None))
    assertTrue(Iterator.continually(TheEventQueue.take()).exists(_.isInstanceOf[WriteHeuristicEvent]))
    TheCommandQueue.send(WriteHeuristicResult(false, List("simplifier")))
    answer()
    assertEquals(List(SystemStateEvent(Busy), WriteDisplayEvent("Open goals", "There is no open goal.")), run(OpenGoalsCommand()))
    run(BeginProofExtCommand("add-one", false, true, false))
    assertEquals(List(SystemStateEvent(Busy), WriteDisplayEvent("Open goals", "There is no open goal.")), run(OpenGoalsCommand()))
    assertEquals(1, devinfo().devinfosysinfo.sysproofsteps)
  }

  /** A proof tree 2000 nodes high (rotate right again and again), saved by Close Proof: the tree code recurses once a level. */
  @Test(timeout = 60000)
  def highTreeSaved(): Unit = onNataddOpen { _ =>
    run(cmd(_.BeginProof("add-one")))
    run(cmd { b => val dev = b.asInstanceOf[Backend].devinfo
      new Backend((1 to 2000).foldLeft(dev)((d, _) => kiv.heuristic.heufct.apply_rule_silent("rotate right", kiv.rule.Emptyarg, "", d.devinfoseq, d.devinfogoalinfo, d))) })
    assertEquals(Some(GUITheorem.Status.PartiallyProved), run(CloseProofCommand(true)).collectFirst { case e: BeginThmbaseEvent =>
      (e.addlemmas ++ e.updlemmas).find(_.name == "add-one").get.status })
  }

  @Test(timeout = 60000)
  def usedLemmasStoredWithTheProof(): Unit = onNataddOpen { _ =>
    def rule(name: String, arg: kiv.rule.Rulearg) = run(cmd(_.ApplyRuleArg(kiv.command.Applyrulecmdparam(false, name, arg, "", kiv.rule.Notestres))))
    def insert(name: String) = rule("insert lemma", kiv.rule.Lemmaarg(name, kiv.instantiation.Substlist(Nil, Nil)))
    // zero-add with add-one inserted, by induction and the simplifier (the axioms add-zero and add-succ)
    run(cmd(_.BeginProof("zero-add")))
    insert("add-one")
    rule("structural induction", kiv.rule.Termarg(kiv.signature.globalsig.current_sig_entries(Symbol("n")).collectFirst { case x: kiv.expr.Xov => x }.get))
    run(cmd(_.ApplyRule("simplifier")))
    run(cmd(_.ApplyRule("simplifier")))
    run(CloseProofCommand(true))
    // Theorems -> Dependency Graph of zero-add: its edges to the theorems its proof used
    val used = List("add-one", "add-succ", "add-zero")
    assertEquals(Some((("zero-add" :: used).map(AxiomGraphNode), used.map(AxiomGraphEdge("zero-add", _)))),
                 run(ViewDependencyGraphCommand(Some("zero-add"))).collectFirst { case ViewAxiomDependenciesEvent(nodes, edges, _) => (nodes, edges) })
    // a proof of add-one that uses zero-add would use itself: it is not stored
    run(cmd(_.BeginProof("add-one")))
    insert("zero-add")
    assertEquals(List(SystemStateEvent(Busy), WriteStatusEvent("The command failed: add-one: the proofs of the lemmas add-one, zero-add would use each other.")),
                 run(CloseProofCommand(true)))
  }

  /** Insert Lemma: the lemma is a lemma goal, no open goal; the heuristics (on) run after it; even-two closed is stored as Proved. */
  @Test(timeout = 60000)
  def insertLemmaClosesEvenTwo(): Unit = onNataddOpen { _ =>
    run(cmd(_.SelectHeuristics(Some((Some(true), List("simplifier"))))))
    run(cmd(_.BeginProof("even-two")))
    // Proof -> Insert Lemma even-ss, n := zero: the simplifier closes the precondition
    TheCommandQueue.send(InsertLemmaCommand("even-ss"))
    assertEquals(ReadInputEvent("Lemma even-ss\nEnter terms for n"), List.fill(3)(TheEventQueue.take()).last)
    TheCommandQueue.send(AnswerCommand(TextAnswer("zero")))
    answer()
    assertEquals(List(SystemStateEvent(Busy), WriteDisplayEvent("Open goals", "2:  Open goal no. 2")), run(OpenGoalsCommand()))
    // stored and continued, the proof goes on at its open goal
    run(CloseProofCommand(true))
    run(cmd(_.ContinueProof(Some("even-two"))))
    assertEquals(2, devinfo().devinfosysinfo.currentgoal)
    run(cmd(_.ApplyRule("SMT")))
    assertEquals(List(SystemStateEvent(Busy), WriteDisplayEvent("Open goals", "There is no open goal.")), run(OpenGoalsCommand()))
    assertEquals(Some(GUITheorem.Status.Proved), run(CloseProofCommand(true)).collectFirst { case e: BeginThmbaseEvent =>
      (e.addlemmas ++ e.updlemmas).find(_.name == "even-two").get.status })
  }

  /** SMT (Debug) on add-one with cvc4: the input declares the selector pred of its axiom; cvc4 (where installed) closes the goal, no error line. */
  @Test(timeout = 60000)
  def smtDeclaresTheSelector(): Unit = {
    val out = new java.io.ByteArrayOutputStream
    val cvc4 = scala.util.Try(new ProcessBuilder(kiv.config.CVC4Path, "--version").start().waitFor()).isSuccess
    System.setProperty("kiv.smt.solver", "cvc4")
    try Console.withOut(out)(onNataddOpen { _ =>
      run(cmd(_.BeginProof("add-one")))
      run(cmd(_.ApplyRule("SMT (Debug)")))
      if (cvc4) assertEquals(List(SystemStateEvent(Busy), WriteDisplayEvent("Open goals", "There is no open goal.")), run(OpenGoalsCommand()))
    }) finally System.clearProperty("kiv.smt.solver")
    assertTrue(out.toString, out.toString.contains("(declare-fun |pred| (|nat|) |nat|)") && !out.toString.contains("(error"))
  }

  @Test(timeout = 60000)
  def loadTheoremsTakesATheoremAppended(): Unit = onNataddOpen { dir =>
    val sequents = dir.resolve("specs/natadd/sequents")
    Files.write(sequents, "  one-add : |- add(succ(zero), zero) = succ(zero);\n".getBytes("UTF-8"), java.nio.file.StandardOpenOption.APPEND)
    // the theorems loaded before are passed over, the new one comes in
    assertEquals(Some(List("one-add")), run(LoadTheoremsCommand()).collectFirst { case e: BeginThmbaseEvent => e.addlemmas.map(_.name) })
    // a known theorem with another sequent is still refused (Load Changed Theorems takes it)
    Files.write(sequents, text(sequents).replace("add-one : |- add(m, succ(zero))", "add-one : |- add(succ(zero), m)").getBytes("UTF-8"))
    TheCommandQueue.send(LoadTheoremsCommand())
    assertEquals(SystemStateEvent(Busy), TheEventQueue.take())
    val asked = TheEventQueue.take().asInstanceOf[ReadConfirmEvent].toString
    assertTrue(asked, asked.contains("add-one: There exists another lemma with the name 'add-one'"))
    TheCommandQueue.send(ConfirmNoCommand())
    assertEquals(List(WriteStatusEvent("The command failed.")), answer())
  }

  @Test(timeout = 60000)
  def latexWithNoUnitOpenFails(): Unit = {
    val backend = kiv.Main.startBackend()
    try {
      assertEquals(Nil, answer().filterNot(_.isInstanceOf[WindowProjectEvent]))
      assertEquals(List(SystemStateEvent(Busy), WriteStatusEvent("The command failed: No unit is open.")), run(LatexSpecificationCommand()))
    } finally {
      stop(backend)
    }
  }
}
