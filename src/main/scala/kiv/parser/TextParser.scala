package kiv.parser

import kiv.basic.Parsererror
import kiv.expr._
import kiv.expr.exprconstrs._
import kiv.printer.prettyprint.lformat
import kiv.proof.Seq
import kiv.prog._
import kiv.signature.{Sigentry, defnewsig, globalsig}
import kiv.spec.{Opren, Symren}
import kiv.util.stringfuns.string_right_trim

/**
 * A recursive-descent parser over the current signature. Formulas: quantifiers (all, ex) reach as
 * far right as possible; the modalities [p], \< p \>, \<| p \|>, \A, \E, \G and not take the next
 * atomic formula (an equation, a predicate), other prefix operations the next operand; infix
 * operations bind by their priority (higher binds tighter, -> to the right, <-> loosest); postfix
 * operations (priority 1) and applications f(t, ...) bind tightest.
 * $names are metavariables; ∀ ∃ ∧ ∨ ¬ → ↔ ⊦ stand for all ex and or not -> <-> |-; a name may end in ?s;
 * "..." is one token, a string (a string literal in a formula); it ends on its line.
 * Programs: skip, abort, { p }, p; p, if b then p else p, while b do p, calls q(values; vars; outs),
 * parallel assignments x := t, y := u, choose x with b in p [ifnone p], let x = t, y in p (local variables),
 * a Java statement x/[C(T y, ...)] stm. An operation name may be written of adjacent tokens (.mode, [], class∃).
 */
class TextParser(text : String, abbrevs : List[(Symbol, List[Expr])]) extends SpecText {
  private val synonyms = Map("∀" -> "all", "∃" -> "ex", "∧" -> "and", "∨" -> "or", "¬" -> "not", "→" -> "->", "↔" -> "<->", "⊦" -> "|-")
  /** The tokens with their offsets in the text; "..." is one token (a string), not closed on its line an error. */
  private[parser] val (toks : Vector[String], offsets : Vector[Int]) = {
    val b = Vector.newBuilder[String]
    val o = Vector.newBuilder[Int]
    var i = 0
    def word(c : Char) = c.isLetterOrDigit || c == '_' || c == '\''
    def delim(c : Char) = "()[]{},;".contains(c)
    while (i < text.length) {
      val c = text(i)
      val j =
        if (c.isWhitespace) i + 1
        else if (c == '"') { val k = text.indexOf('"', i + 1); val e = if (text.indexOf('\n', i) < 0) text.length else text.indexOf('\n', i)
                             if (k < 0 || k > e) errat(i, text.substring(i, e), "string not closed") else k + 1 }
        else if (c == '\\') List("\\<|", "\\|>", "\\<", "\\>").find(text.startsWith(_, i)).fold(math.min(i + 2, text.length))(i + _.length)
        else if (c == '$' || word(c)) { var k = i + 1; while (k < text.length && (word(text(k)) || text(k) == '?')) k += 1; k }
        else if (delim(c)) i + 1
        else { var k = i + 1
               while (k < text.length && !text(k).isWhitespace && !word(text(k)) && !delim(text(k)) && !"$\\\"".contains(text(k))) k += 1
               k }
      if (!c.isWhitespace) { val t = text.substring(i, j); b += synonyms.getOrElse(t, t); o += i }
      i = j
    }
    (b.result(), o.result())
  }
  private[parser] var pos = 0

  def peek : String = glued.fold(if (pos < toks.length) toks(pos) else "")(_._1)
  def at(t : String*) : Boolean = t.contains(peek)
  def next() : String = { val t = peek; if (t == "") err("unexpected end of input"); pos += glued.fold(1)(_._2); t }

  /** The text of token i as written (before the synonyms). */
  private def raw(i : Int) : String = synonyms.find(kv => kv._2 == toks(i) && text.startsWith(kv._1, offsets(i))).fold(toks(i))(_._1)
  /** The tokens from the current one written without blanks between them, up to one of stops. */
  private[parser] def adjacentrun(stops : String*) : List[String] = {
    var n = pos + 1
    while (n < toks.length && !stops.contains(toks(n)) && offsets(n) == offsets(n - 1) + raw(n - 1).length) n += 1
    (pos until n).toList.map(raw)
  }
  /** An operation whose name is written of several adjacent tokens (.mode, [], <_1, class∃): its name and its tokens. */
  private def glued : Option[(String, Int)] =
    if (pos + 1 >= toks.length || offsets(pos + 1) != offsets(pos) + raw(pos).length) None
    else { val run = adjacentrun()
           (run.length to 2 by -1).map(k => (run.take(k).mkString, k)).find(nk => ops(nk._1).nonEmpty) }
  def expect(t : String) : Unit = if (peek == t) pos += 1 else err(lformat("~S expected", t))
  def atend : Boolean = pos >= toks.length
  /** The error at the current token, with its line and the text of that line. */
  def err(msg : String) : Nothing = errat(if (pos < offsets.length) offsets(pos) else text.length, peek, msg)
  /** The error at the token tok at offset off of the text, with its line and the text of that line. */
  private def errat(off : Int, tok : String, msg : String) : Nothing = {
    val line = text.substring(0, off).count(_ == '\n') + 1
    val start = text.lastIndexOf('\n', off - 1) + 1
    val end = if (text.indexOf('\n', off) < 0) text.length else text.indexOf('\n', off)
    throw Parsererror(List(lformat("Parse error: ~A at line ~D, token ~S in~%~A", msg, line, tok, text.substring(start, end))))
  }
  def sep[A](item : () => A, seps : String*) : List[A] = { var l = List(item()); while (at(seps : _*)) { next(); l ::= item() }; l.reverse }
  def finish[A](a : A) : A = if (atend) a else err("end of input expected")

  private[parser] def ops(sym : String) : List[Expr] = globalsig.current_sig_entries(Symbol(sym)).collect { case e : Expr if e.opp || e.popp => e }
  private[parser] def isnum(t : String) = t.nonEmpty && t.forall(_.isDigit)
  private[parser] def ident(t : String) = t.nonEmpty && (t.head.isLetter || t.head == '_')

  /** The operation named sym that applies to args: the one of their types, else a polymorphic one. */
  def resolveop(sym : String, args : List[Expr]) : Expr = {
    val cands = ops(sym).filter(o => o.typ.funtypep && o.typ.typelist.length == args.length)
    cands.find(_.typ.typelist == args.map(_.typ)).orElse(cands.find(o => !(o.typ.typelist ::: List(o.typ.typ)).forall(_.sortp))).
      getOrElse(err(lformat("no operation ~A for arguments of types ~{~A~^, ~}", sym, args.map(_.typ))))
  }
  private def infixprio(t : String) : Option[Int] =
    if (t == "<->") Some(1) else ops(t).collect { case o if o.typ.funtypep && o.typ.typelist.length == 2 && (o.prioint >= 2 || o.prioint < 0) => math.abs(o.prioint) }.headOption
  private def fixop(t : String, prio : Int) : Option[Expr] = ops(t).find(o => o.prioint == prio && o.typ.funtypep && o.typ.typelist.length == 1)

  def expr() : Expr = bin(1)

  def bin(min : Int) : Expr = {
    var l = unary()
    var p = infixprio(peek)
    while (p.exists(_ >= min)) {
      val t = next()
      val r = bin(if (t == "->") p.get else p.get + 1)
      l = mkap(resolveop(t, List(l, r)), List(l, r))
      p = infixprio(peek)
    }
    l
  }

  /** The operand of a modality or of not: an atomic formula, e.g. the equation in [p] x = y. */
  private def fmaoperand() : Expr = bin(globalsig.eq_op.prioint)

  def unary() : Expr = peek match {
    case "all" | "ex" => val q = next(); val vl = vlist(); expect("."); val b = expr(); if (q == "all") mkall(vl, b) else mkex(vl, b)
    case "[" => next(); val p = prog(); expect("]"); mkbox(p, fmaoperand())
    case "\\<" => next(); val p = prog(); expect("\\>"); mkdia(p, fmaoperand())
    case "\\<|" => next(); val p = prog(); expect("\\|>"); mksdia(p, fmaoperand())
    case "\\A" => next(); mkpall(fmaoperand())
    case "\\E" => next(); mkpex(fmaoperand())
    case "\\G" => next(); mkalw(fmaoperand())
    case "not" => next(); mkap(globalsig.bool_not, List(fmaoperand()))
    case t if fixop(t, -1).isDefined => next(); val a = unary(); mkap(fixop(t, -1).get, List(a))
    case _ => var e = primary(); while (fixop(peek, 1).isDefined) e = mkap(fixop(next(), 1).get, List(e)); e
  }

  def primary() : Expr = {
    val t = next()
    if (t == "(") { val e = expr(); expect(")"); e }
    else if (t.startsWith("$") && ops(t).isEmpty) metavar(t, "expr").asInstanceOf[Expr]
    else if (isnum(t)) ops(t).find(!_.typ.funtypep).getOrElse(mknumint(BigInt(t), globalsig.nat_type))
    else if (t.startsWith("\"")) mknumstring(t.stripPrefix("\"").stripSuffix("\""), globalsig.string_sort)
    else if (!ident(t) && ops(t).isEmpty) { pos -= 1; err("expression expected") }
    else if (at("(")) { next(); val args = if (at(")")) Nil else sep(() => expr(), ","); expect(")"); mkap(resolveop(t, args), args) }
    else {
      val es = globalsig.current_sig_entries(Symbol(t))
      es.collectFirst { case x : Xov => x }.orElse(ops(t).find(!_.typ.funtypep)).orElse(ops(t).headOption).
        orElse(abbrevs.find(_._1 == Symbol(t)).collect { case (_, e :: _) => e }).
        getOrElse(opxovconstrs.mkxov(Symbol(t)))
    }
  }

  /** A metavariable: the entry of the signature of that name, else one of the kind the context needs. */
  def metavar(t : String, kind : String) : Sigentry = {
    val sym = Symbol(t)
    val base = Symbol(string_right_trim("0123456789", t).toLowerCase)
    (globalsig.all_sig_entries(sym) ::: globalsig.all_sig_entries(base)).collectFirst {
      case e : Exprmv if kind == "expr" => Exprmv(sym, e.typ)
      case _ : Parasgmv if kind == "prog" => Parasgmv(sym)
      case _ : Progmv if kind == "prog" => Progmv(sym)
      case _ : Vlmv if kind == "vl" => Vlmv(sym)
    }.getOrElse(kind match {
      case "expr" => Exprmv(sym, globalsig.bool_type)
      case "prog" => if (base.name == "$parasg") Parasgmv(sym) else Progmv(sym)
      case _ => Vlmv(sym)
    })
  }

  def vlist() : Vl = if (peek.startsWith("$")) metavar(next(), "vl").asInstanceOf[Vl] else Vl1(sep(() => primary(), ","))

  def prog() : Prog = { var p = prog1(); while (at(";")) { next(); p = Comp(p, prog1()) }; p }

  def prog1() : Prog = peek match {
    case "skip" => next(); Skip
    case "abort" => next(); Abort
    case "{" => next(); val p = prog(); expect("}"); p
    case "if" => next(); val b = expr(); expect("then"); val p1 = prog1()
      val p2 = if (at("else")) { next(); prog1() } else Skip
      progconstrs.mkif(b, p1, p2)
    case "while" => next(); val b = expr(); expect("do"); progconstrs.mkwhile(b, prog1())
    case "choose" => next(); val vl = vlist(); expect("with"); val b = expr(); expect("in"); val p = prog1()
      if (at("ifnone")) { next(); Fullchoose(vl, b, p, prog1()) } else Choose(vl, b, p)
    case "let" => next()
      val vds = sep(() => { val x = primary(); if (at("=")) { next(); Vardecl(x, expr()) } else Rvardecl(x) }, ",")
      expect("in"); Vblock(Vdl1(vds), prog1())
    case t if t.startsWith("$") => next(); metavar(t, "prog").asInstanceOf[Prog]
    case t if toks.lift(pos + 1).contains("/") && globalsig.current_sig_entries(Symbol(t)).exists(_.isInstanceOf[Xov]) => javaunit()
    case t if globalsig.current_sig_entries(Symbol(t)).exists(_.isInstanceOf[Proc]) =>
      val proc = globalsig.current_sig_entries(Symbol(t)).collectFirst { case p : Proc => p }.get
      next(); expect("(")
      def params() = if (at(";", ")")) Nil else sep(() => expr(), ",")
      val vals = params()
      val vars = if (at(";")) { next(); params() } else Nil
      val outs = if (at(";")) { next(); params() } else Nil
      expect(")")
      progconstrs.mkcall(proc, Apl(vals, vars, outs))
    case _ =>
      progconstrs.mkparasg1(sep(() => {
        val lhs = unary(); expect(":="); val (x, v) = new Parse().xshift_var_term(lhs, expr()); Asg(x, v) }, ","))
  }

  /**
   * A Java statement in a context, x/[C(T y, ...)] stm up to the end of the program formula:
   * the statement of class C (else the first class of the unit) with the local variables y, ...,
   * over the state x and the unit's loaded Java classes.
   */
  def javaunit() : Prog = {
    val x = primary().asInstanceOf[Xov]
    expect("/")
    val start = pos
    var depth = 0
    while (pos < toks.length && !(depth == 0 && List("\\>", "\\|>", "]").contains(toks(pos)))) {
      if (toks(pos) == "[") depth += 1; if (toks(pos) == "]") depth -= 1; pos += 1 }
    val jtext = text.substring(if (start < offsets.length) offsets(start) else text.length, if (pos < offsets.length) offsets(pos) else text.length)
    val ctx = """(?s)\s*([\w$.]+)\s*\(([^()]*)\)\s*(\{.*)""".r
    val (cls, params, stms) = jtext match { case ctx(c, ps, st) => (c.split('.').toList, ps, st); case _ => (Nil, "", jtext) }
    val (jparams, jstm) = kiv.java.javafct.parse_javastatement(params, stms, "statement " + jtext.trim)
    val xtra_tds = kiv.util.globaloptions.currentjktypedeclarations.collect { case td : kiv.java.Jktypedeclaration => td }
    // the font tags of the Java analysis' messages would show raw in the plain text of the parse error
    val stm = try kiv.java.Fullcontextjstatement(Nil, cls, offsets(start), jparams, jstm).jprestm2kiv(xtra_tds)
              catch { case e : kiv.basic.Usererror => err(lformat("~{~A~^ ~}", e.errorstringlist).replaceAll("</?font[^>]*>", "")) }
    kiv.java.jk.makejavaunit(x, Nil, true, stm)
  }

  /** A sequent; its succedent ends at the end, at ";" or at one of the stop words. */
  def seq(stops : String*) : Seq = {
    val ant = if (at("|-")) Nil else sep(() => expr(), ",")
    if (!at("|-")) err("|- expected")
    next()
    Seq(ant, if (atend || at(";") || at(stops : _*)) Nil else sep(() => expr(), ","))
  }

  /** A list [e1, ..., en] (the brackets may be left out). */
  def exprlist() : List[Expr] =
    if (at("[") && toks.last == "]") { next(); val l = if (at("]")) Nil else sep(() => expr(), ","); expect("]"); l }
    else sep(() => expr(), ",")

  /** The sorts a data specification defines, known before they are installed. */
  private[parser] var newsorts : List[Type] = Nil
  private def sort(t : String) : Type =
    globalsig.all_sig_entries(Symbol(t)).collectFirst { case s : Sort => s }.orElse(newsorts.find(_.sortsym.name == t)).getOrElse { pos -= 1; err(lformat("~A is no sort", t)) }
  private def atomtype() : Type = if (at("(")) { next(); val t = typ(); expect(")"); t } else sort(next())
  def typelist() : List[Type] = sep(() => atomtype(), ",", "×")
  def typ() : Type = {
    val args = typelist()
    if (at("->")) { next(); Funtype(args, typ()) } else if (args.length == 1) args.head else err("-> expected")
  }

  /**
   * The priority a name written with dots and without prio has, as the LaTeX printout writes it:
   * ". f ." infix of priority 5, ". f" postfix (1), "f ." prefix (-1).
   */
  private[parser] def dotprio(pre : Boolean, post : Boolean) : Int = if (pre && post) 5 else if (pre) 1 else if (post) -1 else 0
  /** "prio n [left|right]" (left: -n), else dflt. */
  private[parser] def readprio(dflt : Int) : Int = if (at("prio")) { next(); val n = next().toInt; if (at("left")) { next(); -n } else { if (at("right")) next(); n } } else dflt

  val declkeywords = List("sorts", "constants", "functions", "predicates", "variables", "procedures")

  /**
   * Sections "sorts s, ...;", "constants c : s;", "functions f : s × ... -> s [prio n [left|right]];",
   * "predicates p : s × ...;", "variables x, ... : s [flexible];", "procedures q s, ... [: s, ...] [nonfunctional];"
   * (value and var parameter sorts), until stop holds. An infix symbol may be written with dots (". + .");
   * prio n left gives the priority -n, no prio the one the dots give (dotprio). The entries are added to the
   * current signature and returned.
   */
  def declarations(stop : () => Boolean = () => atend) : List[Sigentry] = {
    var res = List[Sigentry]()
    while (!stop()) {
      val kw = next()
      if (!declkeywords.contains(kw)) { pos -= 1; err("declaration keyword expected") }
      while (!stop() && !at(declkeywords : _*)) {
        var dots = 0
        def prio() = readprio(dots)
        def opsym() = { val pre = at(".") && adjacentrun().length == 1; if (pre) next()
                        val run = adjacentrun(":", ";", ",", "::"); pos += run.length; val sym = Symbol(run.mkString)
                        val post = at("."); if (post) next(); dots = dotprio(pre, post); sym }
        val entries : List[Sigentry] = kw match {
          case "sorts" => sep(() => { val s = Symbol(next()); globalsig.add_cached_entry(s, Sort(s)) }, ",")
          case "variables" | "constants" =>
            val syms = sep(() => { val run = adjacentrun(":", ";", ",", "::"); pos += run.length; Symbol(run.mkString) }, ","); expect(":"); val ty = typ()
            val flex = at("flexible"); if (flex) next()
            if (kw == "variables") syms.map(Xov(_, ty, flex)) else syms.map(Op(_, ty, 0, Nil))
          case "functions" | "predicates" =>
            val sym = opsym(); expect(":"); val args = typelist()
            val res = if (kw == "predicates") globalsig.bool_type else { if (!at("->")) err("-> expected"); next(); typ() }
            List(Op(sym, Funtype(args, res), prio(), Nil))
          case _ =>
            val sym = Symbol(next())
            val vals = if (at(":", ";", "nonfunctional")) Nil else typelist()
            val vars = if (at(":")) { next(); typelist() } else Nil
            val functp = !at("nonfunctional")
            if (!functp) next()
            List(Proc(sym, Mode(vals, vars, Nil), functp, functp))
        }
        expect(";")
        defnewsig.setcurrentsig(globalsig.readcurrentsig.add_entries(entries))
        res = res ::: entries
      }
    }
    res
  }

  /** "morphism sym :: type -> sym2; ... end morphism" renames the operation sym of that type into sym2 of the same type. */
  def morphism() : List[Symren] = {
    expect("morphism")
    var res = List[Symren]()
    while (!at("end")) {
      val s1 = next(); expect("::"); val ty = atomtype(); if (!at("->")) err("-> expected"); next(); val s2 = next(); expect(";")
      def op(s : String) = ops(s).find(_.typ == ty).getOrElse(err(lformat("no operation ~A of type ~A", s, ty)))
      res = res :+ Opren(op(s1), op(s2), "")
    }
    expect("end"); expect("morphism")
    finish(res)
  }
}
