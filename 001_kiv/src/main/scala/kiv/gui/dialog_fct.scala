/*
 * Connects the prover to the GUI. Nearly every method sends an event object through the dialog
 * instance theJkivDialog. Where an answer is needed, the method then blocks in
 * jkiv_wait_for_command until a command of the expected class arrives. The selection dialogs run a
 * loop: typed text is parsed against a signature and rejected with input_error until it fits,
 * clicked entries are echoed into the input field, and only an OK or cancel answer ends the
 * dialog. Mutable fields remember the current window, the last selection arguments for repeated
 * prompts, the default save directory and the theorem bases last shown, so display_thmbase can
 * send only differences.
 */
package kiv.gui

import java.nio.file.Path
import kiv.basic.{Cancelerror, Fileerror, Parsererror, Stoperror, Usererror}
import kiv.communication._
import kiv.communication.SystemState.Busy
import kiv.communication.SystemState.Idle

import kiv.expr.{Expr, Type}
import kiv.fileio.{Directory, file, globalfiledirnames}
import kiv.graph.DevGraphUpdate
import kiv.kivstate.Booloption
import kiv.kivstate.KIVOption
import kiv.kivstate.Options
import kiv.lemmabase.Axiomlemma
import kiv.lemmabase.Extralemmainfo
import kiv.lemmabase.Generatedjavaaxiomtype
import kiv.lemmabase.Javaaxiomtype
import kiv.lemmabase.Javalemmatype
import kiv.lemmabase.Lemmainfo
import kiv.lemmabase.Obligationlemma
import kiv.lemmabase.Siginvalid
import kiv.lemmabase.Staticcheckedjavaaxiomtype
import kiv.lemmabase.Userlemma
import kiv.proof.{Comment, Goalinfo, Ntree, Tree}
import kiv.rule.Fmapos
import kiv.communication.GUITheorem.Status
import kiv.parser.Parse
import kiv.printer.prettyprint
import kiv.project.{Devunit, Unitname}
import kiv.signature.{Currentsig, globalsig}
import kiv.util.{ScalaExtensions, basicfuns, morestringfuns, primitive, string, stringfuns}
import kiv.util.basicfuns.fail

import scala.collection.mutable.HashMap
import scala.reflect.ClassTag

object dialog_fct {
  /**
   * Obtained once when the object is first used. Every event and blocking read below goes through
   * this one instance, except the few calls that ask dialogFactory or jkivdialog directly.
   */
  val theJkivDialog = dialogFactory.getInstance
  /**
   * When true, printdbg echoes its trace messages to standard output; otherwise they are dropped.
   */
  var debug = false

  def printdbg(s: String): Unit = if (debug) println(s)
  /**
   * Name of the window last announced by window, and below it the project or unit that window
   * shows. Both are null until the first announcement, so the first call to window always sends an
   * event.
   */
  var dialog_window: String = null
  var dialog_window_name: String = null

  def showDevgraph(projectName: String) = {
    val stat_file = string.concdir(new Directory(file.pwd()).truename, globalfiledirnames.devgraph_status_file_name)
    window("WindowProject", projectName, stat_file)
  }

  def window(w: String, projectname: String, statusfile: String) =  {
    printdbg("opening window " + w)
    // The event is sent only when the window or the unit or proof it shows changes, so repeated calls
    // for the current window are free. Any name not listed below throws a MatchError before dialog_window is updated.
    if (w != dialog_window || projectname != dialog_window_name) {
      val ev = w match {
        case "WindowKIV" => WindowKIVEvent
        case "WindowProject" => WindowProjectEvent(projectname, DevGraphUpdate.getGraphListenableByName(projectname))
        case "WindowSpecification" => WindowUnitEvent(projectname, DevGraphUpdate.getGraphListenableByName(projectname))
        case "WindowModule" => WindowUnitEvent(projectname, DevGraphUpdate.getGraphListenableByName(projectname))
        case "WindowSpecificationStrategy" => WindowStrategyEvent(projectname)
        case "WindowModuleStrategy" => WindowStrategyEvent(projectname)
        case "WindowSubproof" => WindowSubproofEvent(projectname)
      }
      theJkivDialog.jkiv_send_scala(ev)
      dialog_window = w
      dialog_window_name = projectname
    }
  }

  /**
   * Maps the unset state to an empty string, so callers can compare names without checking for
   * null.
   */
  def currentwindow(): String = {
    if (dialog_window == null) "" else dialog_window
  }

  var collect_messages: Option[Int] = None

  /**
   * Stores the setting and returns true exactly when collection is switched off, that is when x is
   * None.
   */
  def set_dialog_collect_messages(x: Option[Int]) = {
    collect_messages = x
    x.isEmpty
  }

  def close(): Unit = {
  }

  /**
   * Blocks until the GUI acknowledges the error with an ErrorOkCommand, so the caller does not go
   * on before the message has been seen.
   */
  def warn(str: String): Unit =  {
    printdbg("warn #" + str + "#")
    theJkivDialog.jkiv_send_scala(WriteErrorEvent(str))
    theJkivDialog.jkiv_wait_for_command[ErrorOkCommand]()
  }

  def write_status(str: String) =  theJkivDialog.jkiv_send_scala(WriteStatusEvent(str))

  def write_sysstate(state: SystemState) = theJkivDialog.jkiv_send_scala(SystemStateEvent(state))

  /**
   * Yes gives true and no gives false. A cancel answer aborts through fail instead of returning,
   * and the match covers only these three command classes.
   */
  def confirm(str : String): Boolean = {
    theJkivDialog.jkiv_send_scala(ReadConfirmEvent(str, false))
    val command = theJkivDialog.jkiv_wait_for_command[ConfirmCommand]()
    command match {
      case _: ConfirmYesCommand => true
      case _: ConfirmNoCommand => false
      case _: ConfirmCancelCommand => fail
    }
  }

  /**
   * Handles the answer exactly as confirm does; the only difference is the true flag sent in
   * ReadConfirmEvent.
   */
  def confirm_or_cancel(str : String): Boolean = {
    theJkivDialog.jkiv_send_scala(ReadConfirmEvent(str, true))
    val command = theJkivDialog.jkiv_wait_for_command[ConfirmCommand]()
    command match {
      case _: ConfirmYesCommand => true
      case _: ConfirmNoCommand => false
      case _: ConfirmCancelCommand => fail
    }
  }

  def display(title: String, msg: String) = {
    theJkivDialog.jkiv_send_scala(WriteDisplayEvent(title, msg))
  }

  var save_default_directory = ""

  /**
   * An empty name is stored unchanged and clears the prefix that adjust_dialog_filename adds.
   * Otherwise a trailing slash is added when missing, so plain concatenation with a file name
   * works; for example proofs becomes proofs/. The result of true_filename is then stored and
   * returned.
   */
  def set_save_default_directory(dirname: String): String = {
    if (dirname == "") {
      save_default_directory = dirname
      dirname
    } else {
    var str = if (!morestringfuns.string_ends_with(dirname, "/")) dirname + "/" else dirname
    val res = file.true_filename(str)
    save_default_directory = res
    res
    }
  }

  def open(str: String) = {}

  /**
   * Reads the next command of any kind. A command of another class raises Cancelerror, which
   * carries its printed form; the command is not kept for a later reader.
   */
  def read_toplevelcommand(): ToplevelCommand = {
    val command = theJkivDialog.jkiv_read_command()
    command match {
      case toplevelCommand: ToplevelCommand => toplevelCommand
      case _ => throw new Cancelerror(List("Command " + command + " is not a toplevel command."))
    }
  }

  /**
   * Makes the same check as read_toplevelcommand, but for CosiCommand.
   */
  def read_cosicommand(): CosiCommand = {
    val command = theJkivDialog.jkiv_read_command()
    command match {
      case cosiCommand: CosiCommand => cosiCommand
      case _ => throw new Cancelerror(List("Command " + command + " is not a cosi command."))
    }
  }

  /* Binding versions of select_elem */
  def select_elem[T: ClassTag](ownchoice: Boolean, title: String, lbl: String, argli: List[(String, T)],
                 optparsesig: Option[Currentsig]): T = 
    // Delegates with an empty type list. Typed input is then parsed by parse_any and checked only
    // against the runtime class of T.
    select_elem(ownchoice, title, lbl, argli, optparsesig, List())

  def select_elem_parse[T: ClassTag](ownchoice: Boolean, title: String, lbl: String, argli: List[(String, T)],
                       csig: Currentsig): T =
    // Parsing variant: the signature is always given, so own text input is parsed instead of being
    // returned as a raw string.
    select_elem[T](ownchoice, title, lbl, argli, Some(csig), List()) 

  /**
   * Opens the input prompt with the label, then blocks in read_input_aux for the answer.
   */
  def read_input(title: String, lbl: String): String = {
    theJkivDialog.jkiv_send_scala(ReadInputEvent(lbl))
    read_input_aux
  }

  /**
   * Works like read_input, but the optional prompt also returns a discard flag paired with the
   * text.
   */
  def read_input_opt(lbl: String): (String, Boolean) = {
    theJkivDialog.jkiv_send_scala(ReadOptinputEvent(lbl))
    read_input_opt_aux
  }

  /**
   * Only a TextAnswer yields a value. A cancel or any other answer first sends InputOkEvent
   * through input_ok, which also clears last_input_params, and then aborts through fail.
   * Unexpected answers are additionally logged to standard error.
   */
  def read_input_aux: String = {
    val res = theJkivDialog.jkiv_wait_for_command[AnswerCommand]().answer
    res match {
      case TextAnswer(str) => str
      case CancelAnswer => input_ok(); fail
      case _ =>
        System.err.println("Illegal input_opt answer " + res)
        input_ok(); fail
    }
  }

  /**
   * Counterpart of read_input_aux for optional prompts. It expects OptTextAnswer and returns the
   * text with its discard flag; cancel and unexpected answers end the same way as in
   * read_input_aux.
   */
  def read_input_opt_aux: (String, Boolean) = {
    val res = theJkivDialog.jkiv_wait_for_command[AnswerCommand]().answer
    res match {
      case OptTextAnswer(str, discard) => (str, discard)
      case CancelAnswer => input_ok(); fail
      case _ =>
        System.err.println("Illegal input_opt answer " + res)
        input_ok(); fail
    }
  }


  /* selector functions */
  var last_input_params:List[Any] = null

  /**
   * Main selection dialog; it returns the value of a chosen entry or a parsed own input.
   * last_input_params holds the arguments of the previous call, without the title. An identical
   * call with ownchoice set counts as a repeat: the GUI then only gets InputWaitEvent and keeps
   * its open prompt instead of receiving a new button list. input_ok resets the record to null, so
   * after a cancelled dialog the next call is never a repeat.
   */
  def select_elem[T: ClassTag](ownchoice: Boolean, title: String, lbl: String, argli: List[(String, T)],
                 optparsesig: Option[Currentsig], tys:List[Type]): T = 
  {
    val repeatinput: Boolean = ownchoice && (List(ownchoice, lbl, argli, optparsesig, tys) == last_input_params)
    if (!repeatinput) last_input_params = List(ownchoice, lbl, argli, optparsesig, tys)

    // With no entries only free input is possible, and without ownchoice the call aborts through
    // fail.
    if (argli == List()) {
      if (ownchoice) {
        var str = if (repeatinput) {
          printdbg("wait input")
          theJkivDialog.jkiv_send_scala(InputWaitEvent)
          read_input_aux
        } else read_input(title, lbl)
        // Without a signature the text is returned as it is. The cast is not checked at this point
        // because T is erased.
        if (optparsesig.isEmpty) return str.asInstanceOf[T]
        // Loops until parsing yields a value of T's runtime class, which is returned, or until a
        // cancel inside read_input_aux aborts. Every failure, including a parser exception, is
        // shown with input_error, and the next answer is read without reopening the prompt.
        while (true) {
          try {
            printdbg("input:parsing #" + str + "#")
            // With expected types the text is wrapped as a list, so several expressions can be
            // entered at once; for example x, y becomes [ x, y ].
            val parseres = if (tys.isEmpty) Parse.parse_any(str, optparsesig.get) else
              Parse.parse_typedexprlist("[ " + str + " ]", tys, optparsesig.get)

            // ClassTag.unapply tests only the erased runtime class, so for T = List[Expr] any List
            // passes this check.
            val tparseres = implicitly[ClassTag[T]].unapply(parseres)

            if (tparseres.isDefined) return tparseres.get
            else input_error("Error: parsing did not give expected type")
          } catch { case e1: Throwable => input_error(e1.toString) }
          str = read_input_aux
        }
      } else fail
    }

    printdbg("select_elem " + (if (repeatinput) "repeatedly " else "") + " called.")
    // For a repeat, the GUI is only told to wait on its current input. A new call sends the entry
    // labels, the prompt label and whether own text is allowed.
    if (repeatinput) {
      printdbg("wait input")
      theJkivDialog.jkiv_send_scala(InputWaitEvent)
    }
    else
      theJkivDialog.jkiv_send_scala(ButtonlistEvent(argli.map(_._1), lbl, ownchoice))
    var res = theJkivDialog.jkiv_wait_for_command[AnswerCommand]().answer
    printdbg("select_elem: returning #" + res + "#")
    // The loop runs again whenever the handler returns true: after rejected text, and after a
    // click on an entry that is only echoed into the input field. Any other answer leaves the loop
    // and is decided by the match below.
    while (res match {
      case TextAnswer(str) =>
        // Without a signature, typed text is returned unparsed as T.
        if (optparsesig.isEmpty) return str.asInstanceOf[T]
        try {
            printdbg("parsing #" + str + "#")
            val parseres = if (tys.isEmpty) Parse.parse_any(str, optparsesig.get) else
              Parse.parse_typedexprlist("[" + str + "]", tys, optparsesig.get)

            printdbg("parseres is " + prettyprint.pp(parseres))

            if(tys.isEmpty) {
              val tparseres = implicitly[ClassTag[T]].unapply(parseres)
              if (tparseres.isDefined) return tparseres.get
              else input_error("Error: parsing did not give expected type")
            } else {
              // With expected types, the result must be a list whose head, if there is one, is an
              // Expr. An empty list is returned directly.
              if(parseres.isInstanceOf[List[Expr]] && (parseres.asInstanceOf[List[Expr]].isEmpty || parseres.asInstanceOf[List[Expr]].head.isInstanceOf[Expr])) {

                if(parseres.asInstanceOf[List[Expr]].isEmpty) return parseres.asInstanceOf[T]

                // Each expression's type is compared with tys position by position. For example,
                // two expected types and a single parsed expression report 1 expressions against 2
                // and ask again.
                var etys = parseres.asInstanceOf[List[Expr]].map(e => e.typ)

                if(tys.length != etys.length) {
                  input_error("parsing returned " + etys.length + " expressions, but should give " + tys.length)
                } else {
                  // List equality needs equal length and pairwise equal types; the length check
                  // above only gives a more precise message.
                  if(tys.equals(etys))
                    return parseres.asInstanceOf[T]
                  else {
                    input_error("parsing returned values of types " + prettyprint.xpp(etys) + ", but should give value of types " + prettyprint.xpp(tys))
                  }
                }
              } else {
                input_error("Error: parsing did not return a nonempty expression list")
              }
            }
        } catch { case e1: Throwable => input_error(e1.toString) }
        // Returning true keeps the dialog open after a rejected input.
        true
      case SelectAnswer(pos) =>
        printdbg("select elem: index = " + pos)
        // Positions from the GUI are 1-based, so pos 1 picks the head of argli. The chosen value
        // is printed into the input field, list values as comma-separated items, where it can be
        // edited before confirming.
        val elem = argli(pos - 1)._2
        if(elem.isInstanceOf[List[Any]])
          theJkivDialog.jkiv_send_scala(InputSelectEvent(prettyprint.xformat("~{~A~^, ~}", elem)))
        else
          theJkivDialog.jkiv_send_scala(InputSelectEvent(prettyprint.xpp(elem)))
        theJkivDialog.jkiv_send_scala(InputWaitEvent)
        true
      case _ => false
    })
      res = theJkivDialog.jkiv_wait_for_command[AnswerCommand]().answer

    res match {
      // OKAnswer confirms an entry by its 1-based position and returns the stored value without
      // calling input_ok. last_input_params therefore still holds this call's arguments.
      case OKAnswer(pos) =>
        printdbg("select elem: index = " + pos)
        argli(pos - 1)._2
      // Cancel and unknown answers reset the input state through input_ok before aborting.
      case CancelAnswer => input_ok(); fail
      case _ =>
        System.err.println("Illegal select_elem answer " + res)
        input_ok(); fail
    }

  }

  /**
   * Parsing variant of select_elem_opt with no expected types. Here lbl comes before title, the
   * reverse of select_elem.
   */
  def select_elem_opt_parse[T: ClassTag](ownchoice: Boolean, lbl: String, title: String, argli: List[(String, T)],
                       csig: Currentsig): (T, Boolean) =
    select_elem_opt[T](ownchoice, lbl, title, argli, Some(csig), List())

  /**
   * Delegates with an empty type list.
   */
  def select_elem_opt[T: ClassTag](ownchoice: Boolean, lbl: String, title: String, argli: List[(String, T)],
                 optparsesig: Option[Currentsig]): (T, Boolean) = 
    select_elem_opt[T](ownchoice, lbl, title, argli, optparsesig, List())               


  /**
   * Optional counterpart of select_elem: each result is paired with the discard flag from the GUI
   * answer, and the dialog uses optional prompts and OptbutlistEvent. Unlike select_elem, the
   * repeat check includes the title, so the same prompt under another title opens a new dialog.
   */
  def select_elem_opt[T: ClassTag](ownchoice: Boolean, lbl: String, title: String, argli: List[(String, T)],
                 optparsesig: Option[Currentsig], tys:List[Type]): (T, Boolean) = {
    val repeatinput: Boolean =
      ownchoice && List(ownchoice, lbl, title, argli, optparsesig, tys) == last_input_params
    if (repeatinput == false)
      last_input_params = List(ownchoice, lbl, title, argli, optparsesig, tys)

    if (argli == List()) {
      if (ownchoice == true) {
        // The discard flag from the first answer is kept with the text and replaced on each retry.
        // The returned flag is therefore the one given with the accepted text.
        var (str, discard) = if (repeatinput) {
          printdbg("wait input")
          theJkivDialog.jkiv_send_scala(InputWaitEvent)
          read_input_opt_aux
        } else read_input_opt(lbl)

        if (optparsesig.isEmpty) return (str.asInstanceOf[T], discard)
        while (true) {
          try {
              printdbg("input:parsing #" + str + "#")
              val parseres = if (tys.isEmpty) Parse.parse_any(str, optparsesig.get) else
                Parse.parse_typedexprlist("[ " + str + " ]", tys, optparsesig.get)

              val tparseres = implicitly[ClassTag[T]].unapply(parseres)
              if (tparseres.isDefined) return (tparseres.get, discard)
              else input_error("Error: parsing did not give expected type")
          } catch {case e1: Throwable => input_error(e1.toString)}
          val str_discard = read_input_opt_aux
          str = str_discard._1
          discard = str_discard._2
        }
      } else fail
    }


    printdbg("select_elem_opt " + (if (repeatinput) "repeatedly " else "") + " called.")
    if (repeatinput) {
      printdbg("wait input"); theJkivDialog.jkiv_send_scala(InputWaitEvent)
    }
    else
      theJkivDialog.jkiv_send_scala(OptbutlistEvent(argli.map(_._1), lbl, ownchoice))
    var res = theJkivDialog.jkiv_wait_for_command[AnswerCommand]().answer
    printdbg("select_elem-opt: returning #" + res + "#")
    while (res match {
      // Only OptTextAnswer counts as text here. A plain TextAnswer leaves the loop and ends as an
      // illegal answer below.
      case OptTextAnswer(str, discard) =>
        if (optparsesig.isEmpty) return (str.asInstanceOf[T], discard)
        try {
            // Without types the text goes straight to parse_any. With types it is wrapped in
            // brackets and checked for count and types, as in select_elem.
            if(tys.isEmpty) {
              val parseres = Parse.parse_any(str, optparsesig.get)
              val tparseres = implicitly[ClassTag[T]].unapply(parseres)
              if (tparseres.isDefined) return (tparseres.get, discard)
              else input_error("Error: parsing did not give expected type")
            } else {
              val parseres = Parse.parse_typedexprlist("[ " + str + " ]", tys, optparsesig.get)
              if(parseres.isInstanceOf[List[Expr]] && (parseres.asInstanceOf[List[Expr]].isEmpty || parseres.asInstanceOf[List[Expr]].head.isInstanceOf[Expr])) {

                if(parseres.asInstanceOf[List[Expr]].isEmpty) return (parseres.asInstanceOf[T], discard)

                var etys = parseres.asInstanceOf[List[Expr]].map(e => e.typ)
                if(tys.length != etys.length) {
                  input_error("parsing returned " + etys.length + " expressions, but should give " + tys.length)
                } else {
                  if(tys.equals(etys))
                    return (parseres.asInstanceOf[T], discard)
                  else input_error("parsing returned values of types " + prettyprint.xpp(etys) + ", but should give value of types " + prettyprint.xpp(tys))
                }
              } else {
                input_error("Error: parsing did not return an expression list")
              }
            }
        } catch {case e1: Throwable => input_error(e1.toString)}
        true
      case SelectAnswer(pos) =>
        printdbg("select elem-opt: index = " + pos)
        val elem = argli(pos - 1)._2
        if(elem.isInstanceOf[List[Any]])
          theJkivDialog.jkiv_send_scala(InputSelectEvent(prettyprint.xformat("~{~A~^, ~}", elem)))
        else
          theJkivDialog.jkiv_send_scala(InputSelectEvent(prettyprint.xpp(elem)))
        theJkivDialog.jkiv_send_scala(InputWaitEvent)
        true
      case _ => false
    })
      res = theJkivDialog.jkiv_wait_for_command[AnswerCommand]().answer

    res match {
      // Returns the entry at the 1-based position together with the discard flag given with the
      // OK.
      case OptOKAnswer(pos, discard)=>
        printdbg("select elem-opt (discard): index = " + pos)
        (argli(pos - 1)._2, discard)
      case CancelAnswer => input_ok(); fail
      case _ =>
        System.err.println("Illegal select_elem_opt answer " + res)
        input_ok(); fail;
    }
  }

  /**
   * Always allows own input and passes the expected types, so the result is either a parsed list
   * matching tys or a chosen entry.
   */
  def select_exprlist(tys: List[Type], fieldflag: Boolean, title: String, lbl: String, argli: List[(String, List[Expr])], csig: Currentsig): List[Expr] = {
    select_elem[List[Expr]](true, title, lbl, argli, Some(csig), tys)
  }

  def select_exprlist_opt(tys: List[Type], ownchoice: Boolean, title: String, lbl: String, argli: List[(String, List[Expr])], csig: Currentsig): (List[Expr], Boolean) = {

    // The newInputWindow setting chooses between two paths. One is a single ChoiceDialogEvent,
    // where the GUI parses input with the given function and prints entries without the first and
    // last character of the printed list. The other is the select_elem_opt loop. On the first path
    // a cancel arrives as None and aborts, and the discard flag is always false.
    if (kiv.config.newInputWindow) {
      jkivdialog.jkiv_send_scala(ChoiceDialogEvent(argli,
        lbl,
        title,
        (input: String) => Parse.parse_typedexprlist(input, tys, csig).asInstanceOf[(List[Expr], String)],
        (exprlist: List[Expr]) => prettyprint.xpp(exprlist).tail.init,
        List("Okay")))
      val result = jkivdialog.jkiv_wait_for_command[OwnchoiceDialogCommand]()
      result.item match {
        case None => fail
        case Some(item) => (item.asInstanceOf[List[Expr]], false)
      }
    } else {
      select_elem_opt[List[Expr]](true, lbl, title, argli, Some(csig), tys)
    }
  }

  /**
   * Selected names that are not among the offered heuristics are dropped before sending; for
   * example heuristics a, b with selected b, z shows only b as selected. A cancel resets the input
   * state and aborts; otherwise the names chosen in the GUI are returned.
   */
  def dialog_select_heuristics(lbl: String, heuristics: List[String], selected: List[String]): List[String] = {
    val corrected_selected = selected.filter(heuristics.contains(_))

    theJkivDialog.jkiv_send_scala(WriteHeuristicEvent(lbl, heuristics, corrected_selected))
    val res = theJkivDialog.jkiv_wait_for_command[WriteHeuristicResult]()
    if (res.canceled) {input_ok(); fail} else res.names
  }

  /**
   * Delegates without a signature, so typed text comes back as a one-element list holding the raw
   * string.
   */
  def select_set[T: ClassTag](ownchoice: Boolean, lbl: String, argli: List[(String, T)]): List[T] =
    select_set[T](ownchoice, lbl, argli, None)             

  def select_set_parse[T: ClassTag](ownchoice: Boolean, lbl: String, argli: List[(String, T)], csig: Currentsig): List[T] =
    select_set[T](ownchoice, lbl, argli, Some(csig))         

  /**
   * Shows the project graph for node selection and returns the names of the chosen nodes. A cancel
   * aborts without calling input_ok.
   */
  def select_node_set(nodes: List[String], projectDevgraph: GraphListenable[Unitname]): List[String] = {
    printdbg("select_set called.")
    theJkivDialog.jkiv_send_scala(NodechoicelistEvent(nodes, projectDevgraph))
    val res = theJkivDialog.jkiv_wait_for_command[NodechoiceResult]()
    printdbg("select_set: returning #" + res + "#")
    if (res.canceled) fail else
      res.selectedNodes.map(n => n.name)
  }

  /**
   * Multi-selection. Own choice is refused with a Usererror before anything is sent. Typed text is
   * parsed as in select_elem without types and returned as a one-element list, and clicked entries
   * are echoed to the input field. OKAnswers carries 1-based positions; for example List(1, 3)
   * returns the first and third values in that order. A cancel aborts without input_ok.
   */
  def select_set[T: ClassTag](ownchoice: Boolean, lbl: String, argli: List[(String, T)], optparsesig: Option[Currentsig]): List[T] = {
    if (ownchoice) throw new Usererror(List("select_set with own choice not implemented"))
    printdbg("select_set called.")
    theJkivDialog.jkiv_send_scala(ChoicelistEvent(argli.map(_._1), lbl, ownchoice))
    var res = theJkivDialog.jkiv_wait_for_command[AnswerCommand]().answer
    printdbg("select_set: returning #" + res + "#")

    while (res match {
      case TextAnswer(str) =>
        if (optparsesig.isEmpty) return List(str.asInstanceOf[T])
        try {
          printdbg("parsing #" + str + "#")

          val parseres = Parse.parse_any(str, optparsesig.get)

          printdbg("parseres is " + prettyprint.pp(parseres))

          val tparseres = implicitly[ClassTag[T]].unapply(parseres)
          if (tparseres.isDefined) return List(tparseres.get)
          else {
            input_error("Error: parsing did not give expected type")
          }
        } catch {case e1: Throwable => input_error(e1.toString)}
        true
      case SelectAnswer(pos) =>
        printdbg("select elem: index = " + pos)
        val elem = argli(pos - 1)._2
        theJkivDialog.jkiv_send_scala(InputSelectEvent(prettyprint.xpp(elem)))
        theJkivDialog.jkiv_send_scala(InputWaitEvent)
        true
      case _ => false

    })
      res = theJkivDialog.jkiv_wait_for_command[AnswerCommand]().answer

    res match {
      case OKAnswers(posses) =>
        printdbg("select set: indexes = " + posses)
        for (pos <- posses) yield argli(pos - 1)._2
      case CancelAnswer =>
        fail
      case _ =>
        System.err.println("Illegal select_set answer " + res)
        fail;
    }
  }

  def write_command(strli: List[String]) =  {
    // Commands are forwarded only while a strategy or subproof window is current; in any other
    // window the call does nothing.
    if (is_a_strategy_window(dialog_window))
      theJkivDialog.jkiv_send_scala(WriteCommandEvent(strli))
  }

  def xpp_without_abbrevs(x: Any): String = {
    prettyprint.xpp(x)
  }

  def edit_seq(title: String, message: String, toBeEdited: kiv.proof.Seq, csig: Currentsig): kiv.proof.Seq = {
    // The GUI receives a parse function that accepts only sequents, so invalid text is rejected
    // inside the editor with a Parsererror. A None result means the edit was abandoned, and the
    // call aborts through fail.
    theJkivDialog.jkiv_send_scala(EditSequentWindowEvent(
      title,
      message,
      toBeEdited,
      (str: String) => {
        val parseResult = Parse.parse_any(str, csig)
        parseResult match {
          case s: kiv.proof.Seq => s
          case _ => throw Parsererror(List("Parsed result is not a sequent"))
        }
      },
      xpp_without_abbrevs))
    val res = theJkivDialog.jkiv_wait_for_command[EditSequentWindowResult]().sequent
    res match {
      case None => fail
      case Some(seq) => seq.asInstanceOf[kiv.proof.Seq]
    }
  }

  def edit_fma(title: String, message: String, toBeEdited: Expr, csig: Currentsig): Expr = {
    // Precondition: the expression must be boolean. The parse callback applies the same test and
    // accepts only expressions of the bool sort; the result is cast back to Expr.
    assert(toBeEdited.typ == globalsig.bool_sort)
    theJkivDialog.jkiv_send_scala(EditSequentWindowEvent(
      title,
      message,
      toBeEdited,
      (str: String) => {
        val parseResult = Parse.parse_any(str, csig)
        parseResult match {
          case fma: Expr if fma.typ == globalsig.bool_sort => fma
          case _ => throw Parsererror(List("Parsed result is not a formula"))
        }
      },
      xpp_without_abbrevs))
    val res = theJkivDialog.jkiv_wait_for_command[EditSequentWindowResult]().sequent
    res match {
      case None => fail
      case Some(fma) => fma.asInstanceOf[Expr]
    }
  }

  /**
   * Clearing last_input_params here ends repeat mode in select_elem and select_elem_opt. It
   * returns true so it can close a boolean expression.
   */
  def input_ok(): Boolean = { last_input_params = null; theJkivDialog.jkiv_send_scala(InputOkEvent); true }

  def input_hide(): Unit = theJkivDialog.jkiv_send_scala(InputHideEvent)

  /**
   * Only shows the message; the calling dialog stays open and keeps waiting.
   */
  def input_error(errmsg: String) = {
    theJkivDialog.jkiv_send_scala(InputErrorEvent(errmsg))
  }
  /**
   * Shows the message and then aborts through fail.
   */
  def input_error_fail(errmsg: String) = { input_error(errmsg); fail }
  def input_error_anyfail(errmsg: String) = { input_error(errmsg); basicfuns.fail }

  /* Painttree */
  def close_treewin(id : Int) : Unit = painttree.close_tree(id)
  /**
   * The painttree wrappers keep their tree state in painttree. tree_hide and tree_open only send
   * the matching event for an id.
   */
  def hide_treewin(id : Int) : Unit = painttree.hide_tree(id)
  def tree_hide(id : Int) : Unit = theJkivDialog.jkiv_send_scala(TreeHideEvent(id))
  def open_treewin(id : Int) : Unit = painttree.open_tree(id)
  def tree_open(id : Int) : Unit = theJkivDialog.jkiv_send_scala(TreeOpenEvent(id))
  /**
   * Keeps closing any remaining tree window until painttree reports -1. The loop ends only if
   * close_treewin makes that id no longer returned.
   */
  def close_all_treewins() : Unit = {
    var id = painttree.get_some_treeinfoid
    while (id != -1) {close_treewin(id); id = painttree.get_some_treeinfoid}
  }

  def draw_text_right_to_node(id : Int, int_list : List[Int], str : String): Unit = painttree.ppl_draw_text_right_to_node(id, int_list, str)

  def paint_ntree[T](ntr : Ntree[T], title : String) = painttree.paint_ntree(ntr, title)
  def get_tree_coordinates(id : Int) = painttree.ppl_get_tree_coordinates(id)
  def send_tree(treedata: TreeData) : Unit =
    theJkivDialog.jkiv_send_scala(ProofTreeEvent(treedata))

  def display_popup_menu(strlist : List[String], path : List[Int]): String = {
    // An empty menu aborts before anything is shown. The system state is Idle while the user
    // chooses and goes back to Busy only after a choice. A dismissed menu gives None and aborts
    // with the state left Idle. The chosen index is looked up in strlist by basicfuns.get.
    if (strlist == List()) fail
    theJkivDialog.jkiv_send_scala(GoalPopupMenuEvent(strlist))
    write_sysstate(Idle)
    val res: GoalPopupResult = theJkivDialog.jkiv_wait_for_command[GoalPopupResult]()
    res.index match {
      case None => fail
      case Some(index) => write_sysstate(Busy); basicfuns.get(index, strlist)
    }
  }

  def kill_dialog(): Unit = {
    printdbg("Kill_dialog: nothing to do");
  }

  def display_send_wait(cmd: String, wait: String): List[String] = {
    throw new Usererror(List("display_send_wait not implemented"))
  }

  /* interface to kiv-help-system */
  def write_new_recent_lemma(lem_name: String, spec_name: String, inst_name: String) = {
    theJkivDialog.jkiv_send_scala(NewRecentLemmaEvent(lem_name, spec_name, inst_name))
  }

  /* painttree aux. functions */
  def focus_proof_tree(id: Int, prem_no: Int): Unit = {
    // painttree returns null when it has no coordinates for the node; in that case no focus event
    // is sent.
    val x_and_y = painttree.focus_proof_tree(id, prem_no)
    if (x_and_y != null)
      theJkivDialog.jkiv_send_scala(FocusTreeEvent(id, x_and_y._1, x_and_y._2))
  }

  /* run/interrupt handling */
  def defer[T](x : T): T =
    x

  /**
   * Thread.interrupted reads and clears the flag, so one interrupt causes exactly one Stoperror
   * here.
   */
  def checkInterrupted() {
    if (Thread.interrupted()) throw Stoperror
  }

  /**
   * Clears a pending interrupt so the next checkInterrupted does not stop; the returned value is
   * discarded.
   */
  def resetInterruptFlag() {
    Thread.interrupted()
  }

  /**
   * Limit in stack frames, shared by overflowp and slowoverflowp.
   */
  val max_allowed_stack_depth = 2000

  /**
   * Reads the frame count of a fresh Throwable through a reflective call to getStackTraceDepth,
   * which avoids building the frame array. The result is true above 2000 frames.
   */
  def overflowp = {
    val somethrowable = new Throwable
    val m = somethrowable.getClass.getDeclaredMethod("getStackTraceDepth")
    m.setAccessible(true)
    val depth = m.invoke(somethrowable).asInstanceOf[Int]

    depth > max_allowed_stack_depth
  }

  /**
   * Makes the same test by building the whole current stack trace and taking its length.
   */
  def slowoverflowp = {
    val thr = Thread.currentThread
    val depth = thr.getStackTrace.length
    depth > max_allowed_stack_depth
  }

  def check_stop_overflow(topsym: Any) = {
    checkInterrupted()
  }

  /* helpers */

  def is_a_strategy_window(win: String) = {
    // Strategy and subproof windows are the ones in which write_command forwards commands. null,
    // the value before any window was opened, counts as neither.
    if (win == null)
      false else
      win == "WindowModuleStrategy" || win == "WindowSpecificationStrategy" ||  win  == "WindowSubproof"
  }

  /* treewin */

  def tree_close(id: Int) =
    theJkivDialog.jkiv_send_scala(TreeCloseEvent(id))

  def rename_tree_window(id: Int, newtitle: String) = {
    dialogFactory.getInstance.jkiv_send_scala(RenameTreeEvent(id, newtitle))
  }

  def read_confirm(message : String) = confirm_or_cancel(message)

  /* tree window */
  def send_node_info(id : Int,
                     prune : Boolean,
                     switch : Boolean,
                     replay : Boolean,
                     history : Boolean,
                     ginfo : Boolean,
                     validation : Boolean,
                     collapsed : Boolean,
                     collapseable : Boolean,
                     has_comment : Boolean,
                     editable_comment : Boolean ) = {
    // Forwards the flags in the given order as the node information for tree window id.
    theJkivDialog.jkiv_send_scala(TreeNodeInfoEvent(id, prune, switch,
                                                     replay, history, ginfo,
                                                     validation, collapsed,
                                                     collapseable, has_comment,
                                                     editable_comment))
  }

  def c_draw_string(id: Int, x : Int, y : Int, s : String) =
    theJkivDialog.jkiv_send_scala(DrawStringEvent(id, x, y, "CTText", s))

  def dialog_read_filename(file: String): String = {
    // Offers the resolved default file as the only button and also accepts a typed name. The label
    // explains the accepted prefixes and shows save_default_directory. input_ok closes the input
    // state before the answer is normalised by adjust_dialog_filename.
    val file1 =  kiv.fileio.file.true_filename(file)
    val lbl = prettyprint.lformat("  Select a default filename or enter a filename~%  ~\n" ++
        "                          yourself. A leading / means an absolut pathname,~%  ~\n" ++
        "                          a leading ./ means a path relative to the current~%  ~\n" ++
        "                          working directory, */, ?/, &/ and !/ have their~%  ~\n" ++
        "                          usual meaning, otherwise the default directory ~%  ~A~%  ~\n" ++
        "                          is added to the filename."
       , save_default_directory)
     val butts = List((file1, file1))
     val res = select_elem[String](true, "Filename", lbl, butts, None)
     input_ok()
     if(res == null)
        throw Fileerror(List("dialog_read_filename", file));

     adjust_dialog_filename(res.asInstanceOf[String]);
  }

  def adjust_dialog_filename(file: String): String = {
     // Strips spaces and double quotes from both ends and resolves the name. A result starting
     // with / or ./ is returned as it is. Any other name gets save_default_directory as a prefix;
     // for example, with proofs/ stored, a.txt becomes proofs/a.txt if true_filename leaves it
     // unchanged. An empty result raises Fileerror.
     val file1 = stringfuns.string_left_trim(" \"",  stringfuns.string_right_trim(" \"",file))
     val file2 = kiv.fileio.file.true_filename(file1)
     if(file2 == "")
       throw Fileerror(List("adjust_dialog_filename", file));
     else if(file2(0) == '/' || (file2.length>1 && file2(0) == '.' && file2(1) == '/'))
       return file2
     else
       return save_default_directory + file2
  }

  def lemma_equal(linfo1: Lemmainfo, linfo2: Lemmainfo) = {
    // Identical references are equal at once. Otherwise the records must agree in name, goal,
    // type, validity, proved flag, comment, proof existence and extra info; for the proof bags
    // only emptiness is compared, not contents. display_thmbase uses this to find changed
    // theorems.
    if (linfo1 ne linfo2) {
      if (linfo1.lemmaname equals linfo2.lemmaname)
        if (linfo1.lemmagoal equals linfo2.lemmagoal)
          if (linfo1.lemmatype equals linfo2.lemmatype)
            if (linfo1.validity equals linfo2.validity)
              if (linfo1.provedp equals linfo2.provedp)
                if (linfo1.lemmacomment equals linfo2.lemmacomment)
                  if (linfo1.proofexistsp equals linfo2.proofexistsp)
                    if (linfo1.lemmaproofbag.isEmpty equals linfo2.lemmaproofbag.isEmpty)
                      if (linfo1.extralemmainfo equals linfo2.extralemmainfo)
                        true
                      else
                        false
                    else
                      false
                  else
                    false
                else
                  false
              else
                false
            else
              false
          else
            false
        else
          false
      else
        false
    } else
      true
  }

  /* Theoremlist */

  def dlg_simp(xtra: Extralemmainfo): (Array[Boolean], String) = {
    // Seven flag slots in fixed order: simp, localsimp, forward, localforward, cut, localcut,
    // elim. Any other feature is appended to the text with comma separators; for example simp,
    // foo, elim, bar sets slots 0 and 6 and yields foo, bar. A repeated known feature just sets
    // its slot again, while a repeated unknown one appears twice.
    val flags: Array[Boolean] = new Array(7)
    var str = ""

    var features = xtra.features
    while (!features.isEmpty) {
      var feature = features.head
      features = features.tail
      feature match {
        case "simp" =>
          flags(0) = true;
        case "localsimp" =>
          flags(1) = true;
        case "forward" =>
          flags(2) = true;
        case "localforward" =>
          flags(3) = true;
        case "cut" =>
          flags(4) = true;
        case "localcut" =>
          flags(5) = true;
        case "elim" =>
          flags(6) = true;
        case _ =>
          if(!str.equals("")) str += ", "
          str += feature
      }
    }
    (flags, str)
  }

  def dlg_goal(linfo: Lemmainfo, trunc: Boolean): String = {
    val lgoal = linfo.lemmagoal
    // Picks the goal part that matches the goal kind, with the string No goal when no kind
    // matches. It prints that part, using the truncating printer when trunc is set.
    var goalcont = if (lgoal.seqgoalp) {
      lgoal.goalseq
    } else if (lgoal.gengoalp) {
      lgoal.goalgen
    } else if (lgoal.noethgoalp) {
      lgoal.goalnoeth
    } else if (lgoal.declgoalp) {
      lgoal.goaldecl
    } else if (lgoal.javagoalp) {

      linfo.lemmagoal
    } else if (lgoal.ecoremetamodelgoalp) {
      lgoal.goalmetamodel
    } else if (lgoal.qvtfilegoalp) {
      lgoal.goalqvt
    } else {
      "No goal"
    }

    if (trunc) prettyprint.xpp_truncated(goalcont, 0, 5, false)
    else prettyprint.xpp(goalcont)
  }

  def dlg_lemtype(linfo: Lemmainfo): GUITheorem.Type = {
    // The five axiom-like kinds, including the Java ones, all show as Axiom. A lemma type outside
    // the listed cases raises a MatchError.
    linfo.lemmatype match {
      case Axiomlemma => GUITheorem.Type.Axiom
      case Javalemmatype(stype) => GUITheorem.Type.Axiom
      case Javaaxiomtype => GUITheorem.Type.Axiom
      case Generatedjavaaxiomtype => GUITheorem.Type.Axiom
      case Staticcheckedjavaaxiomtype => GUITheorem.Type.Axiom
      case Obligationlemma => GUITheorem.Type.ProofObligation
      case Userlemma => GUITheorem.Type.UserLemma
    }
  }

  def dlg_lemtype_long(linfo: Lemmainfo): (String, Boolean) = {
    val ltype = linfo.lemmatype;
    // The flag is true only for user lemmas; every other kind, including unmatched ones, gives
    // false.
    if (ltype.userlemmap)
      ("Created by user (theorem)", true)
    else if (ltype.axiomlemmap
        || ltype.javalemmatypep
        || ltype.javaaxiomtypep
        || ltype.generatedjavaaxiomtypep
        || ltype.staticcheckedjavaaxiomtypep)
      ("An Axiom", false)
    else if (ltype.obligationlemmap)
      ("A Proof Obligation", false)
    else
      ("Not specified", false)
  }

  def dlg_proofstatus(linfo: Lemmainfo): Status = {
    val ltype = linfo.lemmatype
    val axiom = (ltype.axiomlemmap
      || ltype.javalemmatypep
      || ltype.javaaxiomtypep
      || ltype.generatedjavaaxiomtypep
      || ltype.staticcheckedjavaaxiomtypep)

    val inval = linfo.validity
    val siginv = inval.contains(Siginvalid)
    val usedinv = inval.forall(invalid =>
      invalid.simpchangedp || invalid.usedchangedp)

    val proof = linfo.proofexistsp || !linfo.lemmaproofbag.isEmpty
    val comp = linfo.provedp

    // Validity decides first. With no invalid entries, an axiom-like lemma is always Unproved;
    // otherwise a completed proof gives Proved, and any existing proof or non-empty proof bag
    // gives PartiallyProved. With entries present, Siginvalid wins. Next comes UsedInvalid, when
    // every entry has simpchangedp or usedchangedp set, and otherwise the result is Invalid.
    if (inval == List()) {
      if(axiom) Status.Unproved
      else if(comp) Status.Proved
      else if (proof) Status.PartiallyProved
      else Status.Unproved
    }
    else if(siginv) Status.SignatureInvalid
    else if(usedinv) Status.UsedInvalid
    else Status.Invalid
  }

  def dlg_proofstatus_text(linfo: Lemmainfo): String = {
    val ltype = linfo.lemmatype
    val axiom = (ltype.axiomlemmap
      || ltype.javalemmatypep
      || ltype.javaaxiomtypep
      || ltype.generatedjavaaxiomtypep
      || ltype.staticcheckedjavaaxiomtypep)

    val inval = linfo.validity
    val siginv = inval.contains(Siginvalid)
    val usedinv = inval.forall(invalid =>
      invalid.simpchangedp || invalid.usedchangedp)

    val proof = linfo.proofexistsp || !linfo.lemmaproofbag.isEmpty
    val comp = linfo.provedp

    // Uses the same order of tests as dlg_proofstatus, but axioms give an empty string and an
    // unproved obligation is told apart from an unproved lemma.
    if (inval == List()) {
      if(axiom) ""
      else if(comp) "proved"
      else if (proof) "partially proved"
      else if (ltype.obligationlemmap) "unproved obligation"
      else "unproved"
    }
    else if(siginv) "signature invalid"
    else if(usedinv) "used theorems invalid"
    else "invalid"
  }

  // theorem bases last sent to the GUI, keyed by unit type and name
  var dlg_theorembases: HashMap[String, List[Lemmainfo]] = new HashMap()

  def display_thmbase(uname: Unitname, filename: String, linfos : List[Lemmainfo]) : Unit = {
    // Theorem bases are stored under the unit kind and name, for example Module X. The first
    // display sends all theorems as additions; later displays send only differences. These are
    // names gone since the last display, new names, and kept names whose record no longer equals
    // the stored one by lemma_equal. For example, stored a, b and new b', c with b' changed sends
    // delete a, update b', add c.
    val utype = if(uname.modulenamep) "Module" else "Specification"
    val name = uname.theuname
    val hashName = utype+" "+name

    // if thmbase was already opened
    if(dlg_theorembases isDefinedAt hashName) {
      var stored_linfos = dlg_theorembases(hashName)

      // send diff
      val to_delete = primitive.difference_test(stored_linfos,linfos,(x : Lemmainfo, y : Lemmainfo) => x.lemmaname == y.lemmaname)
      val to_add = primitive.difference_test(linfos,stored_linfos,(x : Lemmainfo, y : Lemmainfo) => x.lemmaname == y.lemmaname)
      // we can deduce to_change from to_add, to_delete and linfos
      val to_update = primitive.difference_test(primitive.detdifference(primitive.detdifference(linfos,to_delete),to_add)
                                                                          ,stored_linfos
                                                                          ,lemma_equal)

      theJkivDialog.jkiv_send_scala(BeginThmbaseEvent(filename
                                                     ,uname
                                                     ,to_delete.map(linfo => linfo.lemmaname)
                                                     ,to_update.map(linfo_to_dlgthm)
                                                     ,to_add.map(linfo_to_dlgthm)))
    } else {
      // send the new thmbase
      val addli = linfos.map(linfo_to_dlgthm)
      theJkivDialog.jkiv_send_scala(BeginThmbaseEvent(filename
                                                     ,uname
                                                     ,List()
                                                     ,List()
                                                     ,addli))
    }
    // Store for computing diff
    dlg_theorembases += (hashName -> linfos)
  }

  def linfo_to_dlgthm(linfo : Lemmainfo) : GUITheorem = {
    // Builds one GUI row from the name, the truncated goal text, the comment, the feature set, and
    // the kind and status given by the helpers above.
    GUITheorem(linfo.lemmaname
      , dlg_goal(linfo, true)
      , linfo.lemmacomment
      , linfo.extralemmainfo.features.toSet
      , dlg_lemtype(linfo)
      , dlg_proofstatus(linfo))
  }

  def display_edit_theorem(linfo : Lemmainfo, inProvedState : Boolean) : Unit = ???

  /* Tree */
  def pptree(tree: Tree, id: Int, title: String, currentp: Boolean, curpremno: Int, goalinfos: List[Goalinfo], options: Options): Int = painttree.pptree(tree, id, title, currentp, curpremno, goalinfos, options)

  /**
   * Tree painting and updating are passed to painttree with the same arguments, and its integer
   * result is returned. ppntree and updatentree also pass false for one extra argument.
   */
  def updatetree(tree: Tree, id: Int, title: String, currentp: Boolean, curpremno: Int, goalinfos: List[Goalinfo], options: Options): Int = painttree.updatetree(tree, id, title, currentp, curpremno, goalinfos, options)

  def ppntree[T](ntree : Ntree[T], id : Int, title : String, goalinfos : List[Goalinfo], abbrev : Boolean, curpremno : Int) : Int = painttree.ppntree(ntree, id, title, goalinfos, abbrev, false, curpremno)

  def updatentree(ntree : Ntree[Comment], id : Int, title : String, goalinfos : List[Goalinfo], abbrev : Boolean, curpremno : Int) : Int = painttree.updatentree(ntree, id, title, goalinfos, abbrev, false, curpremno)

  def write_goal_sequent(seq: kiv.proof.Seq, fmaposses: List[Fmapos]) = {
    theJkivDialog.jkiv_send_scala(WriteGoalEvent(Goal(seq, fmaposses)))
  }

  def write_goal_string(s: String) =
    theJkivDialog.jkiv_send_scala(WriteGoalEvent(s))

  /* Buttonhhandling */
  def dialog_begin_proof() =
    // Button and unit events are one-way: each sends its event and does not wait for an answer.
    theJkivDialog.jkiv_send_scala(BeginProofEvent)

  def dialog_strategy_buttons(savep: Boolean, closep:Boolean, backtrackp:Boolean, prevnextp:Boolean) = {
    theJkivDialog.jkiv_send_scala(EnableStrategyButtonsEvent(savep, closep, backtrackp, prevnextp))
  }

  def dialog_thmbase_savebutton(modifiedp: Boolean) = {
    theJkivDialog.jkiv_send_scala(EnableTheorembaseSavebuttonEvent(modifiedp))
  }

  def dialog_send_open_units(units: List[Unitname]) = {
    theJkivDialog.jkiv_send_scala(OpenUnitsEvent(units))
  }

  def dialog_send_current_unit(unitname: Unitname) = {
    theJkivDialog.jkiv_send_scala(SwitchUnitEvent(unitname))
  }

  def dialog_switch_unit(unit : Unitname): Unit = {
    theJkivDialog.jkiv_send_scala(SwitchUnitEvent(unit))
  }

  def dialog_send_unit_summary(unit: Unitname, dirname: String, status: String, statdescr: String,
                               used: List[Devunit], users:List[Devunit], thecomment: String): Unit = {
    theJkivDialog.jkiv_send_scala(BeginUnitSummaryEvent(unit, dirname, status, statdescr, used.map(_.unitname), users.map(_.unitname), thecomment))
  }

  def dialog_send_heuristics(onp: Boolean, heusetname: String): Unit = {
    theJkivDialog.jkiv_send_scala(new ChangeHeuristicsEvent(onp, heusetname))
  }

  def dialog_send_simpflags(name: String, simpp: Boolean, forwardp: Boolean, cutp: Boolean, elimp: Boolean): Unit = ???

  def dialog_disable_simpflags(name: String): Unit = ???

  def dialog_editthm_error(name: String, errormsg: String): Unit = ???

  def dialog_editthm_accept(name: String): Unit = ???

  def dialog_enter_new_lemma(): Unit = ???

  def dialog_export_tree(id: Int, file: String): Unit = {
    theJkivDialog.jkiv_send_scala(new ExportTreeEvent(id, file))
  }

  def dialog_export_devgraph(file: String): Unit = {
    theJkivDialog.jkiv_send_scala(new ExportDevgraphEvent(file))
  }

  def dialog_send_curspec(text: String): Unit = {
    theJkivDialog.jkiv_send_scala(CurrentSpecTextEvent(text))
  }

  def dialog_send_options(options: List[KIVOption]): Unit = {
    // only boolean options are shown in the GUI
    val guiOptions = ScalaExtensions.ListExtensions(options).filterType[Booloption]
    theJkivDialog.jkiv_send_scala(new SelectOptionsEvent(guiOptions))
  }

  def dialog_theorem_popup(sequentsPath: Path, provedstate: Boolean, simpp: Boolean, forwardp: Boolean,
                           cutp: Boolean, elimp: Boolean): Unit = {
    // The five flags are sent as a list in parameter order.
    theJkivDialog.jkiv_send_scala(new ShowTheoremPopupEvent(sequentsPath,
      List(provedstate, simpp, forwardp, cutp, elimp)))
  }

  def new_dialog_theorem_popup(sequentsPath: Path, provedstate: Boolean, simpp: Boolean, rewritesimpp: Boolean,
                               weaksimpp: Boolean, forwardp: Boolean, cutp: Boolean, elimp: Boolean): Unit = {
    // Works like dialog_theorem_popup with two more flags, again sent in parameter order.
    theJkivDialog.jkiv_send_scala(ShowNewTheoremPopupEvent(sequentsPath,
      List(provedstate, simpp, rewritesimpp, weaksimpp, forwardp, cutp, elimp)))
  }

  def dialog_send_cursig(sigquads: List[(String, String, String, String)]): Unit = {
    // Each quadruple becomes one SigEntry, with its elements passed in tuple order.
    theJkivDialog.jkiv_send_scala(CurrentSigEntriesEvent(sigquads.map(q => new SigEntry(q._1, q._2, q._3, q._4))))
  }
}
