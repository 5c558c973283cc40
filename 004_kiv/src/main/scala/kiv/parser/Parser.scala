/*
 * Wraps a Beaver LR parser that uses one shared set of parsing tables, hands every grammar
 * reduction to a ParserActions object, and turns scanner and syntax errors into thrown Parsererror
 * exceptions. The two-argument constructor sets the lexer and actions, which must both be set
 * before parsing starts.
 */
package kiv.parser

import beaver.{ParsingTables, Scanner, Symbol}
import kiv.basic.Parsererror

object Parser {

  /**
   * Built once from the Parser class and shared by every parser instance.
   */
  val PARSING_TABLES = new beaver.ParsingTables(classOf[kiv.parser.Parser])

}

class Parser(tables : ParsingTables) extends beaver.Parser(tables) {
  /*Use Java lexical syntax*/
  private var use_java_lexical : Boolean = false
  /*allow Javadoc comments*/
  private var allow_javadoc : Boolean = true
  var thelexer : Scanner = null
  var actions : ParserActions = null
  /**
   * Fails with a null dereference unless actions was set, and hands over the parser's current
   * symbol stack.
   */
  protected def invokeReduceAction(rule_num : Int, offset : Int) : Symbol = actions.invokeReduceAction(rule_num, offset, _symbols)

  /*Error handling is done by supplying an own Events object*/
  object Events extends beaver.Parser.Events {
    override def scannerError(error: beaver.Scanner.Exception) {
      val errstring = "Scanner Error"
      val err = new Parsererror(List(errstring), null)
      throw (err)
    }
    override def syntaxError(token : Symbol) {
      val theToken = (token.asInstanceOf[Terminal])
      val lineno = theToken.getLine()
      val columnno = theToken.getColumn()
      // A token with a null value or only a Location falls back to the lexer's currently matched
      // text.
      val errstring = "Unexpected token \"" +
        (if (theToken.value == null)
          thelexer.asInstanceOf[CurrentRegexMatch].yytext()
        else {
          (theToken.value match {
            case s : String => s
            case s : StringAndLocation => s.str
            case s : Location => thelexer.asInstanceOf[CurrentRegexMatch].yytext()
            case _ => "Unknown token "+thelexer.asInstanceOf[CurrentRegexMatch].yytext()+" of type " + theToken.value.getClass
          })
        }) + "\""
      System.err.println("errstring = "+errstring)
      val err = new Parsererror(List(errstring), Some(new Location(lineno,columnno,theToken.getPosition(),theToken.getLength())))
      throw (err)
    }
  }
  // Installing Events makes errors abort parsing by throwing.
  report = Events
  /*Constructor taking a lexer and the parser actions*/
  def this(lex:Scanner,actions : ParserActions) = {
    this(Parser.PARSING_TABLES)
    thelexer = lex
    this.actions = actions
  }
}
