/*
 * Turns the text of a Z3 trace file into readable quantifier instances in two passes. The first
 * pass is a character-level combinator parser that reads each bracket-tagged trace line into a
 * Block case class, with instance sections holding nested blocks. The second pass renumbers the
 * AST ids it meets into dense ids mapped to expressions, and records each new-match line as a
 * quantifier instance. ExprPrinter then renders those ids as strings, which Z3TraceFile.apply
 * packs into Solver quantifier records.
 */
package kiv.smt.solver

import kiv.smt.{Solver, NonfreeDatatypeConverter}

import scala.io.Source

import java.nio.file.Path

import scala.util.parsing.combinator._
import scala.util.parsing.input._

import scala.language.implicitConversions

/**
 * Immutable reader that indexes into one string by offset, so rest and drop just make a new
 * reader, and pos can report an OffsetPosition for the stuck-parse warning.
 */
case class IndexReader(str: String, override val offset: Int = 0) extends Reader[Char] {
  override def atEnd: Boolean = offset >= str.length
  override def first: Char = str(offset)
  override def pos: Position = OffsetPosition(str, offset)
  override def rest: IndexReader = IndexReader(str, offset + 1)
  override def drop(n: Int): IndexReader = IndexReader(str, offset + n)
  override def source: CharSequence = str
}

// Used to parse z3 trace files
object Z3TraceFileParser extends Parsers {
  type Elem = Char

  abstract class Block
  case class Ap(id: Int, op: String, argIds: List[Int]) extends Block
  case class Quant(id: Int, name: Option[String], patternIds: List[Int], formulaId: Int) extends Block
  case class Enode(astId: Int, generation: Int) extends Block
  case class BeginCheck(scopeLevel: Int) extends Block
  case class Push(scopeLevel: Int) extends Block
  case class Pop(scopeLevels: List[Int]) extends Block
  case class Assign(string: String) extends Block
  case class NewMatch(adress: String, quantId : Int, bindingIds: List[Int], enodeIds: List[Int]) extends Block
  case class Instance(adress: String, generation: Int, inner: List[Block]) extends Block
  case object ResolveProcess extends Block
  case object ResolveLiteral extends Block
  case object Conflict extends Block

  /**
   * Implicit conversion that lets the grammar use plain string literals as parsers, comparing them
   * straight against the underlying source from the reader's offset.
   */
  implicit def literal(s: String): Parser[String] =  new Parser[String] {
  def apply(in: Input) = {
    val source = in.source
    val offset = in.offset
    var i = 0
    var j = offset

    while (i < s.length && j < source.length && s.charAt(i) == source.charAt(j)) {
      i += 1
      j += 1
    }
    // It matches only if every character of s matched; the result is the matched slice, and the
    // reader advances by its length.
    if (i == s.length)
      Success(source.subSequence(offset, j).toString, in.drop(j - offset))
    else {
      // The error reports the character at the start offset, not the one where the comparison
      // stopped.
      val found = if (offset == source.length) "end of source" else "`"+source.charAt(offset)+"'"
      Failure("`" + s + "' expected but " + found + " found", in)
    }
  }
  }

  val boolean : Parser[Boolean] = (
    literal("true")  ^^ {_ => true}
  | literal("false") ^^ {_ => false}
  )
  val digit : Parser[Elem] = elem("digit", _.isDigit)
  val hexdigit : Parser[Elem] = elem("digit", _.isLetterOrDigit)
  val nonwhitespace : Parser[Elem] = elem("not whitespace", (c:Elem) => ! c.isWhitespace)
  val nonnewline : Parser[Elem] = elem("not newline", (c:Elem) => c != '\n')

  /**
   * A digit run too long for an Int makes toInt throw NumberFormatException instead of failing the
   * parse.
   */
  val number : Parser[Int] = rep1(digit) ^^ {_.mkString.toInt}
  val astId : Parser[Int] = "#" ~> number
  val opName : Parser[String] = rep1(nonwhitespace) ^^ {_.mkString}
  val quantifierName : Parser[String] = rep1(nonwhitespace) ^^ {_.mkString} // same as opName
  val hexAdress : Parser[String] = ("0x" ~ rep(hexdigit)) ^^ {case (s ~ l) => s + l.mkString}
  /**
   * Stops before the newline, leaving it for the trailing "\n" that noninstanceBlocks requires.
   */
  val tillNewline : Parser[String] = rep(elem("not newline", (c:Elem) => c != '\n')) ^^ {_.mkString}

  // AST creation
  def mkAp : Parser[Ap] = ("[mk-app] " ~ astId ~ " " ~ opName ~ rep(" " ~ astId)) ^^ {
    case _ ~ id ~ _ ~ opName ~ argIds => Ap(id, opName, argIds map {_._2})
  }

  def mkQuant: Parser[Quant] = ("[mk-quant] " ~ astId ~ " " ~ quantifierName ~ rep1(" " ~ astId)) ^^ {
    // For " #3 #4 #5" the patterns are [3, 4] and the formula is 5, and a name of "null" becomes
    // None.
    case _ ~ quantId ~ _ ~ quantName ~ patternIdsAndFormulaId =>
      Quant(
        quantId,
        if (quantName == "null") None else Some(quantName),
        // all but last are patterns, but rep1 returns nonempty list
        patternIdsAndFormulaId.init map {_._2},
        patternIdsAndFormulaId.last._2)
  }

  def attachEnode: Parser[Enode] = (("[attach-enode] " ~ astId) ~ " " ~ number) ^^ {
    case _ ~ astId ~ _ ~ generation => Enode(astId, generation)
  }

  // Search
  def beginCheck : Parser[BeginCheck] = ("[begin-check] " ~ number) ^^ {
    case _ ~ scopeLevel => BeginCheck(scopeLevel)}

  def push : Parser[Push] = ("[push] " ~ number) ^^ {
    case _ ~ scopeLevel => Push(scopeLevel)}

  /**
   * No space follows the tag, so a bare "[pop]" line gives an empty list and "[pop] 2" gives [2].
   */
  def pop : Parser[Pop] = (("[pop]" ~ rep(" " ~ number))) ^^ {
    case _ ~ scopes => Pop(scopes map {_._2})}

  def assign: Parser[Assign] = ("[assign] " ~ tillNewline) ^^ {
    case _ ~ string => Assign(string)
  }

  /**
   * The binding list stops at " ;" because each astId needs "#", so "[new-match] 0x1a #7 #2 #3 ;
   * #9" gives quantifier 7, bindings [2, 3] and enodes [9].
   */
  def newMatch: Parser[NewMatch] = (
    ("[new-match] " ~ hexAdress) ~ " " ~ astId ~ rep(" " ~ astId) ~ " ;" ~ rep(" " ~ astId)
  ) ^^ {
    case _ ~ adress ~ _ ~ quantId ~ bindingIds ~ _ ~ enodeIds =>
      NewMatch(adress, quantId, bindingIds map {_._2}, enodeIds map {_._2})
    }

  def resolveProcess: Parser[ResolveProcess.type] = ("[resolve-process] " ~ tillNewline) ^^ {
    _ => ResolveProcess
  }

  def resolveLiteral: Parser[ResolveLiteral.type] = ("[resolve-lit] " ~ tillNewline) ^^ {
    _ => ResolveLiteral
  }

  def conflict: Parser[Conflict.type] = ("[conflict] " ~ tillNewline) ^^ {
    _ => Conflict
  }

  /**
   * Each alternative starts with a different tag, so at most one can match a line, and every line
   * must end with a newline.
   */
  def noninstanceBlocks = (
    mkAp|mkQuant|attachEnode|beginCheck|push|pop|assign|newMatch|resolveProcess|resolveLiteral|conflict
    ) <~ "\n"

  /**
   * An instance header, then any number of ordinary lines, then the end marker; the generation is
   * the number after " ; ".
   */
  def instance: Parser[Instance] = (
    (("[instance] " ~ hexAdress) ~ " ; " ~ number ~ "\n") ~ rep(noninstanceBlocks) ~ "[end-of-instance]\n"
   ) ^^ {
    case _ ~ adress ~ _ ~ generation ~ _ ~ inner ~ _ =>
      Instance(adress, generation, inner)
  }

  def block: Parser[Block] = noninstanceBlocks | instance

  /**
   * rep stops at the first line no alternative accepts, so the parse still succeeds and the unread
   * rest shows up in the reader that apply checks.
   */
  def blocks : Parser[List[Block]] = rep(block) <~ opt("[eof]\n")
}

object Z3TraceFile {
  /**
   * Reads the whole file, parses it, then turns each recorded match into a
   * Solver.QuantifierInstance with its formula, patterns and bindings printed as strings.
   */
  def apply (tracefile : Path) : List[Solver.QuantifierInstance] = {
    println("smt: parsing trace file \"" + tracefile + "\"")
    val source = Source.fromFile(tracefile.toFile)
    val file = try source.mkString finally source.close()
    val parseref = Z3TraceFileParser.blocks(IndexReader(file, 0))
    // Input after the last parsed block is only reported; the blocks read up to that point are
    // still used.
    if (! parseref.next.atEnd)
      println(
        "WARNING: The trace file \"" + tracefile + "\" is incomplete " +
        " failed to parse complete file, stuck at position " + parseref.next.pos)
    val (printer, quantifierInstances) = ExtractQuantifierInstances.apply(parseref.get)
    val quantifiersCache = scala.collection.mutable.Map[Int, Solver.Quantifier]()
    val result = quantifierInstances.map(quantInstance => {
      // The cache is keyed by dense quantifier id, so a quantifier matched many times is built and
      // printed once and shared by its instances.
      val quantifier = quantifiersCache.getOrElseUpdate(quantInstance.id, {
        val quant = printer.getQuant(quantInstance.id)
        Solver.Quantifier(printer.apply(quant.formulaId), quant.name, quant.patternIds.map(printer.apply))
      })
      Solver.QuantifierInstance(quantifier, quantInstance.bindings.map(printer.apply))
    })
    println("smt: done parsing trace file")
    result
  }

  // definitions for second pass
  abstract class Expr
  case class Xov(name: String) extends Expr
  case class Ap(id: Int, op: String, argIds: List[Int]) extends Expr
  case class Quant(id: Int, name: Option[String], patternIds: List[Int], formulaId: Int) extends Expr
  case class QuantifierInstance(id : Int, bindings: List[Int])

  /**
   * Membership is tested on the raw op, not on the symbol from opMap, so "or" is infix and prints
   * as "∨".
   */
  val infixOps  : Set[String] = Set("=", NonfreeDatatypeConverter.eqOpSymbol.name, "or", "iff", "<", "<=", ">", ">=", "+", "-", "*", "/")
  val prefixOps : Set[String] = Set("not")
  val opMap : Map[String, String] = Map(
    "or" -> "∨",
    "not" -> "¬",
    "iff" -> "↔")

  /**
   * Renders dense expression ids as strings, memoizing each rendered id in exprCache.
   */
  class ExprPrinter(val idToExpr: Map[Int, Expr]) {
    val exprCache = scala.collection.mutable.Map[Int, String]()
    // TODO needs parentheses logic
    def apply(id: Int): String = exprCache.getOrElseUpdate(id, idToExpr(id) match {
      case Xov(name) => name
      case Ap(_, op, argIds) => {
        val opName = opMap.getOrElse(op, op)
        // For a "+" node with arguments a, b and c this yields "( a + b + c )"; for "f" with a and
        // b, "f(a, b)"; with no arguments, just the op name.
        val argStrings = argIds map (argId => exprCache.getOrElseUpdate(argId, apply(argId)))
        argStrings match {
          case Nil => opName
          case _ if infixOps contains op => {
            assert(argStrings.size > 1)
            "( " + (argStrings mkString (" " + opName + " ")) + " )"
          }
          case _ if prefixOps contains op => {
            assert(argStrings.size == 1)
            opName + " " + argStrings(0)
          }
          // Ops starting with a dot print in method style: ".f" on x gives "x.f", and on x, y, z
          // gives "x.f(y, z)".
          case _ if op startsWith "." => {
            assert(argStrings.size != 0)
            if (argStrings.size == 1)
              argStrings(0) + opName
            else
              argStrings(0) + opName + "(" + (argStrings.tail mkString ", ") + ")"
          }
          case _ => opName + (argStrings mkString ("(", ", ", ")"))
        }
      }
      // Only the body formula is printed, wrapped as "( ∀?. body )"; the name and patterns are not
      // used here.
      case Quant(_, name, patternIds, formulaId) => {
        // TODO add variables
        "( ∀?. " + apply(formulaId) + " )"
      }
    })
    /**
     * Throws ClassCastException if the id does not belong to a quantifier.
     */
    def getQuant(id: Int) : Quant = idToExpr(id).asInstanceOf[Quant]
  }

  object ExtractQuantifierInstances {
    /**
     * Walks the blocks in file order, so a node's arguments must already be defined to print as
     * real terms.
     */
    def apply(blocks: List[Z3TraceFileParser.Block]) : (ExprPrinter, List[QuantifierInstance]) = {
      var curid = 0
      val idToExpr : scala.collection.mutable.Map[Int, Expr] = scala.collection.mutable.Map()
      val astIdToId : scala.collection.mutable.Map[Int, Int] = scala.collection.mutable.Map()
      val quantifierInstances : scala.collection.mutable.ListBuffer[QuantifierInstance] =
        scala.collection.mutable.ListBuffer()

      // An AST id that no earlier mk-app or mk-quant defined becomes a variable named "#" plus the
      // id, e.g. 12 becomes Xov("#12").
      def idify(astId: Int) : Int = astIdToId.contains(astId) match {
        case true => astIdToId(astId)
        case false => {
          val newId = curid
          curid = curid + 1
          idToExpr += (newId -> Xov("#" + astId))
          astIdToId += (astId -> newId)
          newId
        }}

      blocks.foreach(block => block match {
        case Z3TraceFileParser.Ap(id, op, argIds) => {
          val newId = curid
          curid = curid + 1
          // A later definition of the same AST id takes over the mapping, but nodes built earlier
          // keep the id they already got.
          idToExpr += (newId -> Ap(newId, op, argIds map idify))
          astIdToId += (id -> newId)
        }
        case Z3TraceFileParser.Quant(id, name, patternIds, formulaId) => {
          val newId = curid
          curid = curid + 1
          idToExpr += (newId -> Quant(newId, name, patternIds map idify, idify(formulaId)))
          astIdToId += (id -> newId)
        }
        // Only new-match lines produce instances; enode ids are dropped, and blocks nested inside
        // instances are never read here.
        case Z3TraceFileParser.NewMatch(_, quantId, bindingIds, _) =>
          quantifierInstances += QuantifierInstance(idify(quantId), bindingIds map idify)
        case _ => ()
      })
      (new ExprPrinter(idToExpr.toMap), quantifierInstances.toList)
    }
  }
}
