package kiv.printer

//print_modes contains functions for printing prepobjs. When printing
//prepobjs are traversed and for each prepobj, the print function stored
//in its printinfo (printmode) is called.
object printmodes {

  import kiv.util.basicfuns._
  import kiv.util.stringfuns._

  val normal_print_no = 0
  val normal2_print_no = 10
  val list_print_no = 1
  val list2_print_no = 2
  val line_print_no = 10
  val symbol_print_no = 3
  val infixr_print_no = 5
  val infixl_print_no = 6
  val ident_print_no = 7
  val list3_print_no = 9 //see comment in front of list3_print

  //printmode for printing in a single line (noted without
  //column information on the left).
  def line_print(prepobj: Prepobj, printenv: Printenv) {
    import printenv._
    val printstrings = prepobj.printinfo.printstrings
    print_string(printstrings, 1)
    var i = 2
    var paramlist = prepobj.prepobjs
    while (!paramlist.isEmpty) {
      set_tab; pp_prepobj(paramlist.head); unset_tab
      // With n prepobjs, strings 1..n+1 are used. The string at position k+1 follows the k-th
      // prepobj.
      print_string(printstrings, i); i += 1;
      paramlist = paramlist.tail
    }
  }
  //printmode that uses a single line if config allows, then indent, separate 
  //elements below each other (no free space after separator).
  def normal_print(prepobj: Prepobj, printenv: Printenv) {
    import printenv._
    if (fit_line(prepobj)) {
      line_print(prepobj, printenv)
      return
    }

    val printstrings = prepobj.printinfo.printstrings
    print_string(printstrings, 1)
    var paramlist = prepobj.prepobjs
    // Only the opening string is printed here, and no tab is set, so nothing needs unsetting.
    if (paramlist.isEmpty) return

    set_tab; //newlines shall look like: operation_name(y1,
             //                                         y2)
    var param = paramlist.head; paramlist = paramlist.tail
    var i = 2
    while (!paramlist.isEmpty) {
      pp_prepobj(param)
      unset_tab; goto_tab; print_trimmed_string(printstrings, i);
      set_tab
      i += 1; param = paramlist.head;
      paramlist = paramlist.tail
    }
    // An empty final string means no closing token. Otherwise the closing token goes on its own
    // line at the tab column.
    get(i, printstrings) match {
      case "" => { pp_prepobj(param); unset_tab }
      case s => { pp_prepobj(param); unset_tab; goto_tab; print_trimmed_string(printstrings, i) }
    }
  }

  //printmode that uses a single line if config allows, then indent, separate 
  //elements below each other (no free space after separator).
  def normal2_print(prepobj: Prepobj, printenv: Printenv) {
    import printenv._
    if (fit_line(prepobj)) {
      line_print(prepobj, printenv)
      return
    }
    val printstrings = prepobj.printinfo.printstrings
    print_string(printstrings, 1)
    val paramlist = prepobj.prepobjs
    if (paramlist.isEmpty) return

    set_tab;
    var param = paramlist.head
    var paramlist2 = paramlist.tail
    var i = 2
    while (!paramlist2.isEmpty) {
      pp_prepobj(param)
      unset_tab; return_tab; print_trimmed_string(printstrings, i);
      set_tab
      i += 1; param = paramlist2.head;
      paramlist2 = paramlist2.tail
    }
    pp_prepobj(param); print_trimmed_string(printstrings, i);
    unset_tab
  }

  //printmode that uses single line if config allows (then indentation
  //of beginning and end token plus one item below the other - not vertically
  //aligned), else if packs as many items as it can in one lines.
  def list_print(prepobj: Prepobj, printenv: Printenv) {
    import printenv._
    val printstrings = prepobj.printinfo.printstrings
    print_string(printstrings, 1)
    val paramlist = prepobj.prepobjs
    // An empty list prints only the opening and closing strings, with no tab set.
    if (paramlist.isEmpty) {
      print_string(printstrings, 3)
      return
    }
    set_tab
    var param = paramlist.head
    var paramlist2 = paramlist.tail
    // An item that does not fit forces a line break after itself as well as before.
    var dombreak = !fit_line(param)
    while (!paramlist2.isEmpty) {
      pp_prepobj(param); print_string(printstrings, 2);
      if (dombreak || !fit_line(paramlist2.head)) {
        return_tab; dombreak = !fit_line(paramlist2.head)
      }
      param = paramlist2.head; paramlist2 = paramlist2.tail
    }
    pp_prepobj(param); print_string(printstrings, 3);
    unset_tab
  }
  //printmode that uses single line if config allows (then indentation
  //of beginning and end token plus one item below the other - not vertically
  //aligned), else places each item in one line.
  def list2_print(prepobj: Prepobj, printenv: Printenv) {
    import printenv._
    val printstrings = prepobj.printinfo.printstrings
    print_string(printstrings, 1)
    val paramlist = prepobj.prepobjs
    if (paramlist.isEmpty) {
      print_string(printstrings, 3);
      return
    }
    set_tab
    var param = paramlist.head
    var paramlist2 = paramlist.tail
    while (!paramlist2.isEmpty) {
      pp_prepobj(param); print_string(printstrings, 2);
      return_tab
      param = paramlist2.head
      paramlist2 = paramlist2.tail
    }
    pp_prepobj(param); print_string(printstrings, 3);
    unset_tab
  }

  //printmode for enums.
  def gen_enum_printinfo(name_of_type: String) = Printinfo(List(name_of_type + "(", ",", ")"), true, list_print_no)
  //table: first string is the opening bracket, the next the element separator, the last the closing bracket.
  def gen_list_printinfo(first: String, second: String, third: String, list_print_no: Int) = Printinfo(List(first, second, third), true, list_print_no)

  //printmode for printing symbols.
  def symbol_print(prepobj: Prepobj, printenv: Printenv) {
    // The width passed is prepobj.len, not the string length.
    printenv.print(prepobj.printinfo.printstrings.head, prepobj.len)
  }
  //table: like without the parantheses.
  def gen_symbol_printinfo(str: String) = Printinfo(List(str), false, symbol_print_no)

  //printmode for printing infix operators (with fixed precedence) with 
  //left associativity. Fitting line config is extended by trimlen.
  def infixl_print(prepobj: Prepobj, printenv: Printenv) {
    gen_formula_print(prepobj, printenv, true)
  }
  //printmode for printing infix operators with right associativity.
  def infixr_print(prepobj: Prepobj, printenv: Printenv) {
    gen_formula_print(prepobj, printenv, false)
  }

  //generic printmode for printing infix operators (for left 
  //associativity set left = true; right=false). Separator is always on the
  //left of the line (can be configured to have one space on the right)
  def gen_formula_print(prepobj: Prepobj, printenv: Printenv, left: Boolean) {
    import printenv._
    val printstrings = prepobj.printinfo.printstrings
    print_string(printstrings, 1)
    set_tab
    // This is the indent applied when the formula does not fit: the length of the separator after
    // string_left_trim. It keeps the operands aligned past a separator placed at the line start.
    val trimlen = string_left_trim(" ", get(2, printstrings).asInstanceOf[String]).length
    if (!fit_line(prepobj))
      printenv.indent(trimlen)
    var paramlist = prepobj.prepobjs
    // The context node count is operands minus two, e.g. 4 operands give 2 nodes. For 0 or 1
    // operands the range below is empty.
    val ctxenvno = paramlist.length - 2
    var i = 1
    if (paramlist.isEmpty) {
      print_string(printstrings, 3)
      unset_tab
    } else {
      set_tab
      if (left)
        // For left association, all nodes are opened up front and each middle operand closes one.
        // With n operands that is n-2 opens and n-2 closes.
        1 to ctxenvno foreach (_ => ctxt.beginnode(List(1, 0), ctxt.lineindex + printenv.pos))
      var param = paramlist.head
      var paramlist2 = paramlist.tail
      var dombreak = !fit_line(param)
      while (!paramlist2.isEmpty) {
        // Inside the loop i is reset to 0, so this is true only for the first operand. The first
        // operand never opens or closes a context node.
        val firstorlastparam = (paramlist2.isEmpty || i != 0)
        i = 0
        if (!left && !firstorlastparam)
          // For right association, each middle operand opens a node and all are closed after the
          // last operand.
          ctxt.beginnode(List(1, 1), ctxt.lineindex + printenv.pos)
        pp_prepobj(param)
        if (left && !firstorlastparam)
          ctxt.endnode(ctxt.lineindex + printenv.pos)
        // The next operand stays on this line only if it fits together with the full separator.
        // Once an operand has broken, the following separator also breaks.
        if (!dombreak && fit_line_plus(paramlist2.head, get(2, printstrings).asInstanceOf[String].length)) {
          print_string(printstrings, 2);
        } else {
          // The separator starts the new line at the previous tab, and only its trimmed form is
          // printed there.
          return_prevtab; print_trimmed_string(printstrings, 2);
          dombreak = !fit_line(paramlist2.head);
        };
        param = paramlist2.head; paramlist2 = paramlist2.tail;
      }
      pp_prepobj(param)
      if (!left)
        1 to ctxenvno foreach (_ => ctxt.endnode(ctxt.lineindex + printenv.pos));
      print_string(printstrings, 3);
      // These two unsets match the set_tab calls at the start and in this branch. The empty branch
      // has only one to undo.
      unset_tab; unset_tab
    }
  }
  //printmode for printing a sequence of binders, like variable lists
  def ident_print(prepobj: Prepobj, printenv: Printenv) {
    import printenv._
    val printstrings = prepobj.printinfo.printstrings
    print_string(printstrings, 1); goto_tab; indent(3); set_tab;
    var param: Prepobj = null;
    var paramlist = prepobj.prepobjs
    if (paramlist.isEmpty) return
    param = paramlist.head; paramlist = paramlist.tail
    var i = 2
    while (!paramlist.isEmpty) {
      pp_prepobj(param); return_prevtab; print_trimmed_string(printstrings, i); return_tab;
      i += 1; param = paramlist.head; paramlist = paramlist.tail;
    }
    get(i, printstrings) match {
      case "" => { pp_prepobj(param); unset_tab }
      case s => { pp_prepobj(param); unset_tab; goto_tab; print_trimmed_string(printstrings, i) }
    }
  }

  def boxdia_print_no = 8

  //printmode for two arguments: the second one follows on the same line if it
  //fits, else it is placed on a new line with an indentation of 3.
  def boxdia_print(prepobj: Prepobj, printenv: Printenv) {
    import printenv._
    val printstrings = prepobj.printinfo.printstrings
    print_string(printstrings, 1)
    // At least two prepobjs are expected; head and paramlist(1) throw otherwise.
    val paramlist = prepobj.prepobjs;
    { set_tab; pp_prepobj(paramlist.head); unset_tab; print_trimmed_string(printstrings, 2) };
    if (fit_line(paramlist(1)))
      pp_prepobj(paramlist(1))
    else { return_tab; indent(3); set_tab; pp_prepobj(paramlist(1)); unset_tab; print_trimmed_string(printstrings, 3) }
  }

  //similar to list_print. the difference is, that there is no space outside the brackets.
  def list3_print(prepobj: Prepobj, printenv: Printenv) {
    import printenv._
    val printstrings = prepobj.printinfo.printstrings
    print_string(printstrings, 1);
    var paramlist = prepobj.prepobjs
    if (paramlist.isEmpty) return

    set_tab;
    var param = paramlist.head; paramlist = paramlist.tail;
    while (!paramlist.isEmpty) {
      pp_prepobj(param); unset_tab; return_tab; print_string(printstrings, 2); set_tab
      param = paramlist.head; paramlist = paramlist.tail;
    }

    // Every separator uses string 2, and string 3 is the closing token.
    get(3, printstrings) match {
      case "" => { pp_prepobj(param); unset_tab }
      case s => { pp_prepobj(param); unset_tab; goto_tab; print_string(printstrings, 3) }
    }
  }

  /**
   * This must stay below the numeric vals above. Object vals initialise in order, so an earlier
   * position would index with 0s. boxdia_print_no is a def and is unaffected.
   */
  val print_modes = init_printmodes()

  def init_printmodes(): Array[(Prepobj, Printenv) => Unit] = {
    // Slots that are never assigned (4 and 11..19) stay null.
    var printmodes = new Array[(Prepobj, Printenv) => Unit](20)
    printmodes(normal_print_no) = normal_print _
    printmodes(list_print_no) = list_print _
    printmodes(list2_print_no) = list2_print _
    printmodes(symbol_print_no) = symbol_print _
    printmodes(infixl_print_no) = infixl_print _
    printmodes(infixr_print_no) = infixr_print _
    printmodes(ident_print_no) = ident_print _
    printmodes(boxdia_print_no) = boxdia_print _
    printmodes(list3_print_no) = list3_print _
    // line_print_no and normal2_print_no are both 10, so whichever of these two assignments runs
    // last owns slot 10. With this order, mode 10 dispatches to normal2_print and line_print is
    // reachable only by direct call.
    printmodes(line_print_no) = line_print _
    printmodes(normal2_print_no) = normal2_print _
    printmodes
  }

}
