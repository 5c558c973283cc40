/*
 * Builds the Prepobj trees the pretty printer lays out: each node carries its literal strings, a
 * print mode, its child nodes, its total width in characters and a path that locates it inside its
 * parent object. prep_any is the entry for a value of any kind; a KivType hands itself back
 * through its own prep to one of the prep_ methods here, and the other methods build the concrete
 * syntax of terms, programs, sequents and specification parts. Operands are built through
 * prep_term, which passes down the context priority that prep_opap uses to decide on parentheses.
 * Paths are relative to the parent node, so a child of a flattened chain can carry several steps.
 */
package kiv.printer

import kiv.util.KivType
import kiv.expr._
import kiv.prog._
import printmodes._

/** Turns objects into prepobjs: prep_<class> for each kind of object, prep_any for any value. */
class Prepenv {

  // The width on one line: lists repeat their separator (string 2) between the parts, the other
  // modes have one string per gap around the parts.
  def mkprepobj(path : List[Int], strs : List[String], mode : Int, subs : List[Prepobj]) : Prepobj = {
    // Example: a list mode with strs ("(", ", ", ")") and three parts has 1 + 1 + 2 * 2 = 6
    // characters of its own; one part adds no separator, and no parts gives (0 - 1).max(0) = 0
    // separators. These modes read strs(2), so they need at least three strings.
    val slen =
      if (List(list_print_no, list2_print_no, list3_print_no, infixl_print_no, infixr_print_no).contains(mode))
        strs.head.length + strs(2).length + (subs.length - 1).max(0) * strs(1).length
      else strs.map(_.length).sum
    // The total adds the children's own widths, so len of a node is the width of its whole subtree
    // on one line; the flag in Printinfo marks whether there are children.
    Prepobj(Printinfo(strs, subs.nonEmpty, mode), subs, slen + subs.map(_.len).sum, path)
  }

  /**
   * A leaf: a single string, no children, and a path of just its position in the container.
   */
  def prep_symbol(pos : Int, str : String) : Prepobj = mkprepobj(List(pos), List(str), symbol_print_no, Nil)

  // The part x of container at the given path from it.
  def prep_part(container : Any, path : List[Int], x : Any) : Prepobj =
    // prep_any only receives the last step as its position; the copy then puts back the full path,
    // so a part several fields deep (e.g. List(1, 0) for field 1, item 0) keeps its whole route.
    prep_any(container, path.last, x).copy(path = path)

  def prep_list(container : Any, pos : Int, l : List[Any], strs : List[String]) : Prepobj =
    // Each element gets the path of its index and the list itself as its container, not the list's
    // own container.
    mkprepobj(List(pos), strs, list_print_no, l.zipWithIndex.map { case (x, i) => prep_part(l, List(i), x) })

  def prep_any(container : Any, pos : Int, x : Any) : Prepobj = x match {
    // The object's own prep comes back to a prep_ method for its class, with this Prepenv passed
    // along.
    case k : KivType => k.prep(container, pos, this)
    case s : String => prep_symbol(pos, s)
    case s : Symbol => prep_symbol(pos, s.name)
    // Any collection prints as (a, b, c), an empty one as ().
    case l : Iterable[_] => prep_list(container, pos, l.toList, List("(", ", ", ")"))
    // Only the standard tuples, whose product prefix starts with Tuple, print as (a, b); other
    // case classes that are not KivTypes fall through to their string form.
    case p : Product if p.productArity > 0 && p.productPrefix.startsWith("Tuple") =>
      prep_list(container, pos, p.productIterator.toList, List("(", ", ", ")"))
    // Numbers, booleans and anything else print as their String.valueOf text; a null matches none
    // of the type patterns above and prints as null.
    case _ => prep_symbol(pos, String.valueOf(x))
  }

  /**
   * Terms, programs and sequents in their syntax, types by their text, any other object by its constructor:
   * Name(field1, ..., fieldn), or Name without fields.
   */
  def prep_kivtype(container : Any, pos : Int, x : KivType) : Prepobj = {
    val fields = x.factors
    // The order matters: an expression goes to its concrete syntax before any other check, a
    // sequent takes its antecedent from field 0 and its succedent from field 1, and only objects
    // that are none of these fall back to the constructor form.
    if (x.isInstanceOf[Expr]) prep_expr(pos, x.asInstanceOf[Expr])
    else if (x.isInstanceOf[Prog] || x.isInstanceOf[Assign] || x.isInstanceOf[Vdecl]) prep_prog(pos, x)
    else if (x.isInstanceOf[kiv.proof.Seq]) prep_sequent(pos, x, List(0), List(1))
    else if (x.isInstanceOf[Type]) prep_symbol(pos, x.toString)
    else if (fields.isEmpty) prep_symbol(pos, x.simpleClassName)
    else mkprepobj(List(pos), List(x.simpleClassName + "(", ", ", ")"), list_print_no,
                   fields.zipWithIndex.map { case (f, i) => prep_part(x, List(i), f) })
  }

  private def paren(p : Prepobj, path : List[Int]) : Prepobj =
    // The wrapped node gets path Nil and the parentheses node takes over its path, so the
    // parentheses add 2 to the width and no step to the path.
    mkprepobj(path, List("(", ")"), normal_print_no, List(p.copy(path = Nil)))

  // An operand of an operation: its path from the operation, its context priority outer (an infix
  // operand: negative on the left, positive on the right), prepostfix for the operand of a prefix
  // or postfix operation. Compound operands that bind weaker get parentheses.
  def prep_term(path : List[Int], e : Expr, outer : Int, prepostfix : Boolean) : Prepobj = e match {
    // Operations and predicates go through prep_opap, which chooses its own parentheses from outer
    // and prepostfix.
    case Ap(op, args) if op.opp || op.popp => prep_opap(path, op, args, outer, prepostfix)
    case _ =>
      // Everything else uses its own prep with a null container and the last step of the path,
      // then gets the full path back.
      val p = e.prep(null, path.last, this).copy(path = path)
      // A leaf (no children) and an application f(a) never get parentheses, and neither does a
      // term in a neutral context (outer 0, not under a prefix or postfix operation); e.g. all x.
      // p as operand of an infix operation is wrapped, since its formula reaches as far right as
      // possible when read back.
      if ((outer == 0 && !prepostfix) || p.prepobjs.isEmpty || e.app) p else paren(p, path)
  }

  // A symbol, numeral or application on its own.
  private def prep_expr(pos : Int, e : Expr) : Prepobj = e match {
    case Xov(sym, _, _) => prep_symbol(pos, sym.name)
    case Op(sym, _, _, _) => prep_symbol(pos, sym.name)
    case Numint(n, _) => prep_symbol(pos, n.toString)
    case Numstring(str, typ) =>
      // Only strings of the string sort get quotes, matching the "..." literal the parser reads
      // into that sort; other sorts print their text bare.
      prep_symbol(pos, if (typ == kiv.signature.globalsig.string_sort) "\"" + str + "\"" else str)
    case Ap(op, args) if op.opp || op.popp => prep_opap(List(pos), op, args, 0, false)
    case Ap(f, args) =>
      // An application of a function that is not an operation prints as (f)(a, b): f is at path
      // List(0), argument i at List(1, i), and for n ≥ 1 arguments there are n + 2 strings around
      // n + 1 children.
      mkprepobj(List(pos), "(" :: ")(" :: List.fill(args.length - 1)(", ") ::: List(")"), normal_print_no,
                prep_term(List(0), f, 0, false) :: args.zipWithIndex.map { case (a, i) => prep_term(List(1, i), a, 0, false) })
    case All(_, _) => prep_quant(pos, "all ", e)
    case Ex(_, _) => prep_quant(pos, "ex ", e)
    // The primed term is treated like the operand of a postfix operation (context 1, prepostfix),
    // so a compound operand such as an infix term gets parentheses: (x + y)'.
    case Prime(f) => mkprepobj(List(pos), List("", "'"), normal_print_no, List(prep_term(List(0), f, 1, true)))
    case Dprime(f) => mkprepobj(List(pos), List("", "''"), normal_print_no, List(prep_term(List(0), f, 1, true)))
    case _ =>
      val fields = e.factors
      mkprepobj(List(pos), List(e.simpleClassName + "(", ", ", ")"), list_print_no,
                fields.zipWithIndex.map { case (f, i) => prep_part(e, List(i), f) })
  }

  // all x, y. fma: the formula reaches to the end, as the parser reads it.
  private def prep_quant(pos : Int, word : String, e : Expr) : Prepobj =
    // The variable list sits at path List(0) and the formula at List(1) in context 0, so the body
    // never gets parentheses of its own.
    mkprepobj(List(pos), List(word, ". ", ""), normal_print_no, List(prep_part(e, List(0), e.vl), prep_term(List(1), e.fma, 0, false)))

  /**
   * The key is the first character of an outfix operation's name, its closing bracket, and the
   * value is the opening bracket printed before the arguments; a name beginning with any other
   * character has no entry here.
   */
  private val openbracket = Map('}' -> "{", ']' -> "[", '⌉' -> "⌈", '⌋' -> "⌊", '⌝' -> "⌜", '⟩' -> "⟨", '⟧' -> "⟦", '⦊' -> "⦉")

  // An operation applied to args: if-then-else (c ⊃ a; b), outfix a[i], prefix, postfix, infix
  // (chains of one operation flattened on the side it groups to: right for a positive priority,
  // left for a negative one; implications and equivalences are not), else f(a, b).
  private def prep_opap(path : List[Int], op : Expr, args : List[Expr], outer : Int, prepostfix : Boolean) : Prepobj = {
    val sym = op.opsym.name
    val prio = op.prioint
    def arg(i : Int, o : Int, ppf : Boolean) = prep_term(List(1, i), args(i), o, ppf)
    def normal(strs : List[String], subs : List[Prepobj]) = mkprepobj(path, strs, normal_print_no, subs)
    // if-then-else prints as (c ⊃ a; b) with all three parts in context 0; its parentheses are
    // part of the strings, so the context adds none.
    if (op == kiv.signature.globalsig.ite_op && args.length == 3) {
      normal(List("(", " ⊃ ", "; ", ")"), List(arg(0, 0, false), arg(1, 0, false), arg(2, 0, false)))
    } else if (outfixsym.outfixsymp(op.opsym) && args.nonEmpty) {
      // Outfix forms, e.g. for the name "]": one argument gives [a], priority 1 gives [a, b],
      // priority -1 gives [a]b, otherwise a[i] or a[i, j] with the first argument in front of the
      // brackets.
      val open = openbracket(sym.head)
      if (args.length == 1) normal(List(open, sym), List(arg(0, 0, false)))
      else if (prio == 1) normal(List(open, ", ", sym), List(arg(0, 0, false), arg(1, 0, false)))
      else if (prio == -1) normal(List(open, sym, ""), List(arg(0, 0, false), arg(1, 0, false)))
      else normal(List("", open) ::: List.fill(args.length - 2)(", ") ::: List(sym), args.indices.toList.map(arg(_, 0, false)))
    } else if (args.length == 1 && prio == -1) {
      // Prefix: sym x with the operand in context -1 and under a prefix operation, so an infix
      // operand gets parentheses, f (a + b), while a further prefix one does not, f g a.
      val p = normal(List(sym + " ", ""), List(arg(0, prio, true)))
      // Under a postfix operation or a prime (context 1, prepostfix) the prefix term is wrapped,
      // since the postfix side binds tighter: (f x)'.
      if (prepostfix && outer == 1) paren(p, path) else p
    } else if (args.length == 1 && prio == 1)
      // Postfix: x sym with its operand in context 1 under a postfix operation, so any compound
      // operand built by prep_opap gets parentheses.
      normal(List("", " " + sym), List(arg(0, prio, true)))
    else if (args.length == 2 && prio != 0) {
      val a = prio.abs
      val nested = sym == "->" || sym == "<->"
      def chain(e : Expr, left : Boolean) : List[Expr] = e match {
        // Only direct applications of the very same operation are flattened; implications and
        // equivalences stay nested, so each level keeps its own node.
        case Ap(`op`, List(l, r)) if !nested => if (left) chain(l, left) :+ r else l :: chain(r, left)
        case _ => List(e)
      }
      // For a positive priority a + (b + c) flattens to [a, b, c]; for a negative one (a + b) + c
      // does.
      val ops = if (prio > 0) args.head :: chain(args(1), false) else chain(args.head, true) :+ args(1)
      val n = ops.length
      // Paths lead through the skipped nodes: for a positive priority, a, b, c of a + (b + c) get
      // List(1, 0), List(1, 1, 1, 0), List(1, 1, 1, 1); for a negative one, (a + b) + c gives
      // List(1, 0, 1, 0), List(1, 0, 1, 1), List(1, 1). The last operand (positive) or the first
      // (negative) gets context +a or -a of its own side, all others the opposite.
      val subs = ops.zipWithIndex.map { case (e, i) =>
        if (prio > 0) prep_term(List.fill(i)(List(1, 1)).flatten ::: (if (i == n - 1) Nil else List(1, 0)), e, if (i == n - 1) a else -a, false)
        else prep_term(List.fill(n - 1 - i)(List(1, 0)).flatten ::: (if (i == 0) Nil else List(1, 1)), e, if (i == 0) -a else a, false) }
      // Nested implications and equivalences always keep their parentheses.
      val needbs = prepostfix || a < outer.abs || -prio == outer || (nested && (outer == 1 || prio == outer))
      // With or without parentheses the node has exactly three strings, so the list-mode width
      // counts the opening, n - 1 separators and the closing.
      mkprepobj(path, List(if (needbs) "(" else "", " " + sym + " ", if (needbs) ")" else ""),
                if (prio > 0) infixr_print_no else infixl_print_no, subs)
    } else if (args.isEmpty) prep_symbol(path.last, sym).copy(path = path)
    else mkprepobj(path, List(sym + "(", ", ", ")"), list_print_no, args.indices.toList.map(arg(_, 0, false)))
  }

  // A part of a program that is itself a sequence or choice of programs goes in braces.
  private def prep_subprog(path : List[Int], p : Prog) : Prepobj = p match {
    case Comp(_, _) | Por(_, _) | If(_, _, _) =>
      // Sequences, choices and conditionals inside another program go in braces; the inner node
      // has path Nil and restarts at position 0 while the brace node carries the path.
      mkprepobj(path, List("{ ", " }"), normal_print_no, List(prep_any(null, 0, p).copy(path = Nil)))
    // Other programs are built with themselves as container.
    case _ => prep_part(p, path, p)
  }

  // p1 sep p2 sep ... for programs nested to the right; the i-th has the path 1 ... 1 0.
  private def prep_chain(pos : Int, sep : String, chain : List[Prog]) : Prepobj =
    // Comp(a, Comp(b, c)) gives a at List(0), b at List(1, 0) and c at List(1, 1); a left-nested
    // Comp(Comp(a, b), c) is not flattened and prints as { a; b }; c.
    mkprepobj(List(pos), List("", sep, ""), list_print_no, chain.zipWithIndex.map { case (p, i) =>
      prep_subprog(if (i == chain.length - 1) List.fill(i)(1) else List.fill(i)(1) :+ 0, p) })

  // Programs, assignments and declarations of local variables in their syntax.
  private def prep_prog(pos : Int, x : Any) : Prepobj = {
    def mk(strs : List[String], subs : List[Prepobj]) = mkprepobj(List(pos), strs, normal_print_no, subs)
    def term(i : Int, e : Expr) = prep_term(List(i), e, 0, false)
    x match {
      case Skip => prep_symbol(pos, "skip")
      case Abort => prep_symbol(pos, "abort")
      case Asg(v, t) => mk(List("", " := ", ""), List(term(0, v), term(1, t)))
      case Rasg(v) => mk(List("", " := ?"), List(term(0, v)))
      case Casg(v, t) => mk(List("", " :∈ ", ""), List(term(0, v), term(1, t)))
      case Vardecl(v, t) => mk(List("", " = ", ""), List(term(0, v), term(1, t)))
      case Rvardecl(v) => mk(List("", " = ?"), List(term(0, v)))
      case Parasg1(asgs) =>
        // Each assignment sits at List(0, i), item i of the list in field 0, with that list as
        // container.
        mkprepobj(List(pos), List("", ", ", ""), list_print_no, asgs.zipWithIndex.map { case (a, i) => prep_part(asgs, List(0, i), a) })
      case Comp(p1, p2) =>
        def comps(p : Prog) : List[Prog] = p match { case Comp(a, b) => a :: comps(b); case _ => List(p) }
        prep_chain(pos, "; ", p1 :: comps(p2))
      case Por(p1, p2) =>
        def pors(p : Prog) : List[Prog] = p match { case Por(a, b) => a :: pors(b); case _ => List(p) }
        prep_chain(pos, " or ", p1 :: pors(p2))
      // An if whose else branch is skip prints without else; the parser reads a missing else as
      // Skip.
      case If(b, p1, Skip) => mk(List("if ", " then ", ""), List(term(0, b), prep_subprog(List(1), p1)))
      case If(b, p1, p2) => mk(List("if ", " then ", " else ", ""), List(term(0, b), prep_subprog(List(1), p1), prep_subprog(List(2), p2)))
      case While(b, p) => mk(List("while ", " do ", ""), List(term(0, b), prep_subprog(List(1), p)))
      case Loop(p, c) => mk(List("loop ", " times ", ""), List(prep_subprog(List(0), p), term(1, c)))
      case Await(b) => mk(List("await ", ""), List(term(0, b)))
      case Call(proc, Apl(vals, vars, outs)) =>
        // p(values; variables) or p(values; variables; outputs): the strings before the arguments
        // take the separators of empty groups.
        val groups = List(vals, vars) ::: (if (outs.isEmpty) Nil else List(outs))
        // strs gets the text in front of each argument while pending collects text not yet placed,
        // each later group adding "; ". Example: p(a; x) gives p(, ; and ) around a and x; p(; x)
        // puts p(; in front of x; a call without arguments is the single string p(; ).
        var strs = List[String]()
        var pending = proc.procsym.name + "("
        groups.zipWithIndex.foreach { case (g, i) =>
          if (i > 0) pending += "; "
          g.indices.foreach { j => strs :+= (if (j > 0) ", " else pending); pending = "" }
        }
        // Argument j of group i is at List(1, i, j): field 1 of the call, then the group, then the
        // index in it.
        mk(strs :+ (pending + ")"),
           groups.zipWithIndex.flatMap { case (g, i) => g.zipWithIndex.map { case (e, j) => prep_term(List(1, i, j), e, 0, false) } })
      // Any other program, assignment or declaration prints by its constructor.
      case p : KivType =>
        mkprepobj(List(pos), List(p.simpleClassName + "(", ", ", ")"), list_print_no,
                  p.factors.zipWithIndex.map { case (f, i) => prep_part(p, List(i), f) })
    }
  }

  // ant1, ..., antn |- suc1, ..., sucm from the lists in the given fields of x.
  private def prep_sequent(pos : Int, x : Any, antfields : List[Int], sucfields : List[Int]) : Prepobj = {
    def items(fields : List[Int]) = fields.flatMap { f =>
      // Item i of field f is at List(f, i) with x as container; each of the given fields must hold
      // a list.
      x.asInstanceOf[Product].productElement(f).asInstanceOf[List[Any]].zipWithIndex.map { case (y, i) => prep_part(x, List(f, i), y) } }
    val (ant, suc) = (items(antfields), items(sucfields))
    def seps(n : Int) = List.fill((n - 1).max(0))(", ")
    // Example: a, b |- c gives "", ", ", " |- ", "" around three items; an empty succedent ends in
    // " |-", an empty antecedent starts with "|- ".
    val strs =
      if (ant.isEmpty) ("|- " :: seps(suc.length)) :+ ""
      else ("" :: seps(ant.length)) ::: (if (suc.isEmpty) List(" |-") else (" |- " :: seps(suc.length)) :+ "")
    mkprepobj(List(pos), strs, normal_print_no, ant ::: suc)
  }

  // [prog] fma, \< prog \> fma, \<| prog |\> fma: the formula binds like the operand of a prefix operation.
  private def prep_modal(pos : Int, open : String, close : String, x : Expr) : Prepobj =
    // The program is at List(0), the formula at List(1) in context -1 under a prefix operation, so
    // a prefix formula stays bare while an infix one, an equation included, is wrapped.
    mkprepobj(List(pos), List(open, close + " ", ""), boxdia_print_no,
              List(prep_part(x, List(0), x.prog), prep_term(List(1), x.fma, -1, true)))
  def prep_box(container : Any, pos : Int, x : Expr) : Prepobj = prep_modal(pos, "[", "]", x)
  def prep_dia(container : Any, pos : Int, x : Expr) : Prepobj = prep_modal(pos, "\\<", "\\>", x)
  def prep_sdia(container : Any, pos : Int, x : Expr) : Prepobj = prep_modal(pos, "\\<|", "|\\>", x)
  def prep_progexpr(container : Any, pos : Int, x : Expr) : Prepobj =
    // The program alone, with no text around it.
    mkprepobj(List(pos), List("", ""), normal_print_no, List(prep_part(x, List(0), x.prog)))

  def prep_sort(container : Any, pos : Int, x : Type) : Prepobj = prep_symbol(pos, x.sortsym.name)
  def prep_xmv(container : Any, pos : Int, x : Expr) : Prepobj = prep_symbol(pos, x.xmvsym.name)
  def prep_termmv(container : Any, pos : Int, x : Expr) : Prepobj = prep_symbol(pos, x.termmvsym.name)
  def prep_exprmv(container : Any, pos : Int, x : Expr) : Prepobj = prep_symbol(pos, x.exprmvsym.name)
  def prep_pop(container : Any, pos : Int, x : Expr) : Prepobj = prep_symbol(pos, x.popsym.name)
  def prep_parasgmv(container : Any, pos : Int, x : Prog) : Prepobj = prep_symbol(pos, x.parasgmvsym.name)
  def prep_progmv(container : Any, pos : Int, x : Prog) : Prepobj = prep_symbol(pos, x.progmvsym.name)

  // The items of the lists (or single items) in the given fields of x, joined by ", ".
  private def prep_items(pos : Int, x : Any, fields : List[Int]) : Prepobj =
    // A field holding a list gives its items at List(f, i), any other field its value at List(f);
    // all go into one flat list, so empty lists add no separators.
    mkprepobj(List(pos), List("", ", ", ""), list_print_no, fields.flatMap { f => x.asInstanceOf[Product].productElement(f) match {
      case l : List[_] => l.zipWithIndex.map { case (y, i) => prep_part(x, List(f, i), y) }
      case y => List(prep_part(x, List(f), y))
    } })
  def prep_fl1(container : Any, pos : Int, x : KivType) : Prepobj = prep_items(pos, x, List(0))
  def prep_fl3(container : Any, pos : Int, x : KivType) : Prepobj = prep_items(pos, x, List(0, 1, 2))
  def prep_vl1(container : Any, pos : Int, x : KivType) : Prepobj = prep_items(pos, x, List(0))
  def prep_vl3(container : Any, pos : Int, x : KivType) : Prepobj = prep_items(pos, x, List(0, 1, 2))
  def prep_vdl1(container : Any, pos : Int, x : KivType) : Prepobj = prep_items(pos, x, List(0))
  def prep_vdl3(container : Any, pos : Int, x : KivType) : Prepobj = prep_items(pos, x, List(0, 1, 2))
  def prep_parasg3(container : Any, pos : Int, x : Prog) : Prepobj = prep_items(pos, x, List(0, 1, 2))

  // let x = t, y = u in prog
  def prep_vblock(container : Any, pos : Int, x : Prog) : Prepobj =
    // The declarations at List(0), the body at List(1), braced if it is a sequence, choice or
    // conditional.
    mkprepobj(List(pos), List("let ", " in ", ""), normal_print_no, List(prep_part(x, List(0), x.vdl), prep_subprog(List(1), x.prog)))

  /**
   * Fields 0 to 3 form the antecedent and fields 4 to 7 the succedent, joined as one sequent.
   */
  def prep_structseq(container : Any, pos : Int, x : KivType) : Prepobj = prep_sequent(pos, x, List(0, 1, 2, 3), List(4, 5, 6, 7))

  // A simplifier rule a proof used, as painttree shows a step's rules: name: sequent (feature), the name and the
  // feature where the rule carries them, (forward) or (elim) after such a rule; a predicate, principle or declaration alone.
  def prep_csimprule(container : Any, pos : Int, x : kiv.simplifier.Csimprule) : Prepobj = {
    // A rule carries a name if it is a named sequent, a named forward rule or a named sequent with
    // feature; then the part shown is factor 1, otherwise factor 0.
    val named = x.csimpnamedseqp || x.csimpnamedforwardp || x.isInstanceOf[kiv.simplifier.Csimpnamedseqwithfeature]
    // The feature comes before forward and forward before elim: e.g. a named rule with feature f
    // prints as its name, ": ", the part, then " (f)".
    val after = if (x.csimpseqwithfeaturep || x.isInstanceOf[kiv.simplifier.Csimpnamedseqwithfeature]) " (" + x.thefeature + ")"
                else if (x.csimpforwardp || x.csimpnamedforwardp) " (forward)" else if (x.csimpelimp) " (elim)" else ""
    mkprepobj(List(pos), List(if (named) x.thecsimpname + ": " else "", after), normal_print_no,
              List(prep_part(x, List(if (named) 1 else 0), x.factors(if (named) 1 else 0))))
  }

  // s, ... [freely] generated by c, f, ... as a specification's clause has it (without its ";").
  def prep_gen(container : Any, pos : Int, x : kiv.spec.Gen) : Prepobj = {
    val (sorts, cs) = (x.gensortlist, x.genconstlist ::: x.genfctlist)
    // One string before the first sort, ", " between sorts, the generated by phrase, ", " between
    // the constants and functions, one at the end: s + c + 1 strings for s + c children. Sorts sit
    // at List(0, i), constants at List(1, i), functions at List(2, i).
    mkprepobj(List(pos), "" :: List.fill(sorts.length - 1)(", ") ::: (if (x.freep) " freely generated by " else " generated by ") ::
                         List.fill(cs.length - 1)(", ") ::: List(""), normal_print_no,
              sorts.indices.toList.map(i => prep_part(x, List(0, i), sorts(i))) :::
              x.genconstlist.indices.toList.map(i => prep_part(x, List(1, i), x.genconstlist(i))) :::
              x.genfctlist.indices.toList.map(i => prep_part(x, List(2, i), x.genfctlist(i))))
  }

  // These print by their constructor.
  def prep_abstractionc(container : Any, pos : Int, x : KivType) : Prepobj = prep_kivtype(container, pos, x)
  def prep_annotation(container : Any, pos : Int, x : KivType) : Prepobj = prep_kivtype(container, pos, x)
  def prep_atom(container : Any, pos : Int, x : KivType) : Prepobj = prep_kivtype(container, pos, x)
  def prep_cutassert(container : Any, pos : Int, x : KivType) : Prepobj = prep_kivtype(container, pos, x)
  def prep_fullchoose(container : Any, pos : Int, x : KivType) : Prepobj = prep_kivtype(container, pos, x)
  def prep_invassert(container : Any, pos : Int, x : KivType) : Prepobj = prep_kivtype(container, pos, x)
  def prep_ipar(container : Any, pos : Int, x : KivType) : Prepobj = prep_kivtype(container, pos, x)
  def prep_iparl(container : Any, pos : Int, x : KivType) : Prepobj = prep_kivtype(container, pos, x)
  def prep_iparlb(container : Any, pos : Int, x : KivType) : Prepobj = prep_kivtype(container, pos, x)
  def prep_iparr(container : Any, pos : Int, x : KivType) : Prepobj = prep_kivtype(container, pos, x)
  def prep_iparrb(container : Any, pos : Int, x : KivType) : Prepobj = prep_kivtype(container, pos, x)
  def prep_nfipar(container : Any, pos : Int, x : KivType) : Prepobj = prep_kivtype(container, pos, x)
  def prep_nfiparl(container : Any, pos : Int, x : KivType) : Prepobj = prep_kivtype(container, pos, x)
  def prep_nfiparlb(container : Any, pos : Int, x : KivType) : Prepobj = prep_kivtype(container, pos, x)
  def prep_nfiparr(container : Any, pos : Int, x : KivType) : Prepobj = prep_kivtype(container, pos, x)
  def prep_nfiparrb(container : Any, pos : Int, x : KivType) : Prepobj = prep_kivtype(container, pos, x)
  def prep_reddeclaration(container : Any, pos : Int, x : KivType) : Prepobj = prep_kivtype(container, pos, x)
  def prep_structassert(container : Any, pos : Int, x : KivType) : Prepobj = prep_kivtype(container, pos, x)
  def prep_structinvassert(container : Any, pos : Int, x : KivType) : Prepobj = prep_kivtype(container, pos, x)
  def prep_wfassert(container : Any, pos : Int, x : KivType) : Prepobj = prep_kivtype(container, pos, x)
  def prep_wfinvassert(container : Any, pos : Int, x : KivType) : Prepobj = prep_kivtype(container, pos, x)
  def prep_rgbox(container : Any, pos : Int, x : KivType) : Prepobj = prep_kivtype(container, pos, x)
  def prep_rgdia(container : Any, pos : Int, x : KivType) : Prepobj = prep_kivtype(container, pos, x)
  def prep_cconstrdef(container : Any, pos : Int, x : KivType) : Prepobj = prep_kivtype(container, pos, x)
  def prep_cconstrprddef(container : Any, pos : Int, x : KivType) : Prepobj = prep_kivtype(container, pos, x)
  def prep_constrdef(container : Any, pos : Int, x : KivType) : Prepobj = prep_kivtype(container, pos, x)
  def prep_constrprddef(container : Any, pos : Int, x : KivType) : Prepobj = prep_kivtype(container, pos, x)
  def prep_datasortsetdef(container : Any, pos : Int, x : KivType) : Prepobj = prep_kivtype(container, pos, x)
  def prep_csignature(container : Any, pos : Int, x : KivType) : Prepobj = prep_kivtype(container, pos, x)
  def prep_basicspec(container : Any, pos : Int, x : KivType) : Prepobj = prep_kivtype(container, pos, x)
  def prep_newasmspec(container : Any, pos : Int, x : KivType) : Prepobj = prep_kivtype(container, pos, x)
  def prep_unionspec(container : Any, pos : Int, x : KivType) : Prepobj = prep_kivtype(container, pos, x)
  def prep_declgoal(container : Any, pos : Int, x : KivType) : Prepobj = prep_kivtype(container, pos, x)
  def prep_ecoremetamodelgoal(container : Any, pos : Int, x : KivType) : Prepobj = prep_kivtype(container, pos, x)
  def prep_javagoal(container : Any, pos : Int, x : KivType) : Prepobj = prep_kivtype(container, pos, x)
  def prep_qvtfilegoal(container : Any, pos : Int, x : KivType) : Prepobj = prep_kivtype(container, pos, x)
}
